/*
 * Reads an SDK configuration struct. Pointer 0 holds the callback base URL as text. Int offsets 0
 * and 1, the two 32-bit halves of data word 0, hold max batch and then interval.
 */
package app.protocol;

public final class SdkConfig extends org.capnproto.StructReader {
  public SdkConfig(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  public final org.capnproto.Text.Reader getCallbackBaseUrl() { return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0); }
  public final int getMaxBatch() { return _getIntField(0); }
  public final int getIntervalSec() { return _getIntField(1); }
}
