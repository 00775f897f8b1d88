package app.protocol;

import org.capnproto.SegmentReader;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.Text;
import org.capnproto.TextList;

/**
 * Getters read pointer slots by fixed index, not in declaration order; moving a method changes
 * nothing, but changing an index reads a different field.
 */
public final class ItemReader extends StructReader {
    public ItemReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
        super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
    }

    public final Text.Reader getTitle() {
        return _getPointerField(Text.factory, 0, null, 0, 0);
    }

    public final Text.Reader getDescription() {
        return _getPointerField(Text.factory, 1, null, 0, 0);
    }

    public final TextList.Reader getTags() {
        return _getPointerField(TextList.factory, 3, null, 0);
    }

    public final Text.Reader getIconUrl() {
        return _getPointerField(Text.factory, 9, null, 0, 0);
    }

    public final Text.Reader getAuthor() {
        return _getPointerField(Text.factory, 5, null, 0, 0);
    }

    public final StructList.Reader<EventReader> getItems() {
        return _getPointerField(EventList.listFactory, 6, null, 0);
    }

    public final Text.Reader getSummary() {
        return _getPointerField(Text.factory, 8, null, 0, 0);
    }

    public final long getCreatedAt() {
        // Long offsets count 64-bit words of the data section, so index 3 is the fourth word.
        return _getLongField(3);
    }

    public final long getUpdatedAt() {
        return _getLongField(1);
    }

    public final TextList.Reader getLabels() {
        return _getPointerField(TextList.factory, 2, null, 0);
    }

    public final boolean isEnabled() {
        // Boolean offsets count bits; bit 0 lies in word 0, which no long getter here reads.
        return _getBooleanField(0);
    }

    public final long getVersion() {
        return _getLongField(2);
    }

    public final Text.Reader getLink() {
        return _getPointerField(Text.factory, 7, null, 0, 0);
    }
}
