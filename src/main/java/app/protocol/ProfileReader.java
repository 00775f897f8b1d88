package app.protocol;

/**
 * Reads the pointer fields of a Profile. Every index must stay below its 10 pointers.
 */
public final class ProfileReader extends org.capnproto.StructReader {
  public ProfileReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  

  /**
   * A null pointer with no default gives an empty struct, not a Java null.
   */
  public final AccountReader      getAccount() {
    return _getPointerField(AccountHolder.factory, 6, null, 0);
  }
  public final TokenReader      getToken() {
    return _getPointerField(TokenList.factory, 7, null, 0);
  }
  public final SdkConfig      getSession() {
    return _getPointerField(SessionHolder.factory, 4, null, 0);
  }
  /**
   * Pointer 2 holds a list of structs, typed by TagHolder.factory.
   */
  public final org.capnproto.StructList.Reader<TagReader>    getTags() {
    return _getPointerField(TagHolder.factory, 2, null, 0);
  }
  public final CtaConfig      getPreferences() {
    return _getPointerField(PreferencesHolder.factory, 8, null, 0);
  }
  /**
   * Pointer 9 is the last of the ten slots.
   */
  public final org.capnproto.StructList.Reader<BatchItemReader>    getItems() {
    return _getPointerField(ItemHolder.factory, 9, null, 0);
  }
}
