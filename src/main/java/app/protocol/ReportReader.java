/*
 * Read-only Cap'n Proto view of an ad report. Each getter decodes one field straight from the
 * segment by slot index: text and text lists from pointer slots 0 to 3 and 5 to 9, a struct list
 * from slot 6, 64-bit numbers from data words 1 to 3, and a flag from bit 0.
 */
package app.protocol;

import org.capnproto.SegmentReader;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.Text;
import org.capnproto.TextList;

public final class ReportReader extends StructReader {
    public ReportReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
        super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
    }

    public final Text.Reader getAdId() {
        return _getPointerField(Text.factory, 0, null, 0, 0);
    }

    public final Text.Reader getCreativeAssetId() {
        return _getPointerField(Text.factory, 1, null, 0, 0);
    }

    public final TextList.Reader getClickTrackingUrls() {
        return _getPointerField(TextList.factory, 3, null, 0);
    }

    public final Text.Reader getClickDestinationUrl() {
        return _getPointerField(Text.factory, 9, null, 0, 0);
    }

    public final Text.Reader getRevenuePrecision() {
        return _getPointerField(Text.factory, 5, null, 0, 0);
    }

    /**
     * Pointer 6 holds a struct list whose elements are decoded as EventReader through
     * EventList.listFactory.
     */
    public final StructList.Reader<EventReader> getCreativeAssets() {
        return _getPointerField(EventList.listFactory, 6, null, 0);
    }

    public final Text.Reader getCountryCode() {
        return _getPointerField(Text.factory, 8, null, 0, 0);
    }

    public final long getExpectedRevenueMicroUsd() {
        return _getLongField(3);
    }

    public final long getTtlSec() {
        return _getLongField(1);
    }

    public final TextList.Reader getImpressionTrackingUrls() {
        return _getPointerField(TextList.factory, 2, null, 0);
    }

    /**
     * Bit 0 lies in data word 0, which the long fields at words 1 to 3 leave free. Together they
     * fill the four data words that ReportList declares.
     */
    public final boolean isNoBid() {
        return _getBooleanField(0);
    }

    public final long getRevenueMicroUsd() {
        return _getLongField(2);
    }

    public final Text.Reader getDspName() {
        return _getPointerField(Text.factory, 7, null, 0, 0);
    }
}
