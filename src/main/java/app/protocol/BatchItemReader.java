/*
 * Reads a batch item: 32-bit ints at data indices 0 and 1, which are bytes 0 to 3 and 4 to 7, and
 * a text in pointer 0.
 */
package app.protocol;

public final class BatchItemReader extends org.capnproto.StructReader {
  public BatchItemReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  public final int getIntervalSec() { return _getIntField(0); }
  public final int getMaxBatch() { return _getIntField(1); }
  public final org.capnproto.Text.Reader getStream() { return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0); }
}
