/*
 * Reads a Token struct. getValue returns the text in pointer 0, or empty text when that pointer is
 * null.
 */
package app.protocol;

public final class TokenReader extends org.capnproto.StructReader {
  public TokenReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  

  public final org.capnproto.Text.Reader getValue() {
    return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0);
  }
}
