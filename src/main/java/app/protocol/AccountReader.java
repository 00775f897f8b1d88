/*
 * Reads an account struct from a Cap'n Proto message; the two getters return the token structs
 * stored in pointer slots 0 and 1.
 */
package app.protocol;

public final class AccountReader extends org.capnproto.StructReader {
  public AccountReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  public final TokenReader getEciesPublicKey() { return _getPointerField(TokenList.factory, 0, null, 0); }
  public final TokenReader getRsaPublicKey() { return _getPointerField(TokenList.factory, 1, null, 0); }
}
