/*
 * Reads CTA settings: templates in pointers 0 and 1 and a delay in seconds at int index 0 (bytes 0
 * to 3), which reads 0 when the data section is too short to hold it.
 */
package app.protocol;

public final class CtaConfig extends org.capnproto.StructReader {
  public CtaConfig(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  public final org.capnproto.Text.Reader getEndCardTemplate() { return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0); }
  public final org.capnproto.Text.Reader getVastTemplate() { return _getPointerField(org.capnproto.Text.factory, 1, null, 0, 0); }
  public final int getShowDelaySec() { return _getIntField(0); }
}
