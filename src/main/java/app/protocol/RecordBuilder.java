package app.protocol;

import org.capnproto.SegmentBuilder;
import org.capnproto.StructBuilder;

public final class RecordBuilder extends StructBuilder {
    public RecordBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        super(segment, data, pointers, dataSize, pointerCount);
    }

    /**
     * Hands this builder's segment and offsets to a reader, with the nesting limit at
     * Integer.MAX_VALUE.
     */
    public final AccountReader asNestedView() {
        return new AccountReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
    }
}
