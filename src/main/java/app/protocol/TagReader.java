/*
 * Reads one Tag entry of a struct list: bit 0 of the data section is the enabled flag, and pointer
 * 0 holds the name as text.
 */
package app.protocol;

public final class TagReader extends org.capnproto.StructReader {
  public TagReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  public final boolean isEnabled() { return _getBooleanField(0); }
  public final org.capnproto.Text.Reader getName() { return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0); }
}
