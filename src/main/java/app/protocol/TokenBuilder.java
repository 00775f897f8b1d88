/*
 * Write view over a Token struct. It declares no setters, and toReader reopens the same memory for
 * reading with no nesting limit.
 */
package app.protocol;

public final class TokenBuilder extends org.capnproto.StructBuilder {
  

  public TokenBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final TokenReader toReader() {
    return new TokenReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  
}
