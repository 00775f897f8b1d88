/*
 * Cap'n Proto builder for an account struct. toReader views the same segment and offsets through
 * an AccountReader with nesting limit Integer.MAX_VALUE.
 */
package app.protocol;

import org.capnproto.SegmentBuilder;
import org.capnproto.StructBuilder;

public final class AccountBuilder extends StructBuilder {
    public AccountBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        super(segment, data, pointers, dataSize, pointerCount);
    }

    public final AccountReader toReader() {
        return new AccountReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
    }
}
