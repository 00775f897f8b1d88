/*
 * Creates TokenBuilder and TokenReader views for the capnproto library. It reports TokenList's
 * layout of one pointer and no data, and converts a builder through its toReader.
 */
package app.protocol;

public final class TokenFactory extends org.capnproto.StructFactory<TokenBuilder, TokenReader> {
  public TokenFactory() {}

  @Override
  public final TokenReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new TokenReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final TokenBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new TokenBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return TokenList.structSize;
  }
  
  @Override
  public final TokenReader asReader(TokenBuilder builder) {
    return builder.toReader();
  }
}
