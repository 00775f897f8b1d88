package app.protocol;

/**
 * Request has no data section and 7 pointers (0 to 6), so every field here is a pointer.
 */
public final class RequestBuilder extends org.capnproto.StructBuilder {
  

  public RequestBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final RequestReader toReader() {
    return new RequestReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  public final void                setMref(java.lang.String mref) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mref);         _setPointerField(org.capnproto.Text.factory, 3, reader); }
  public final void                setPackageName(java.lang.String packageName) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(packageName);         _setPointerField(org.capnproto.Text.factory, 1, reader); }
  /**
   * Allocates a fresh list of n IlrdData structs in pointer 2 and replaces whatever it held. Each
   * element is 3 data words plus 13 pointers, or 16 words, and the list adds one tag word, so n =
   * 4 takes 65 words.
   */
  public final org.capnproto.StructList.Builder<IlrdDataBuilder>    initEvents(int n) { return _initPointerField(IlrdDataList.listFactory, 2, n); }
  public final void                setGaid(java.lang.String gaid) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(gaid);         _setPointerField(org.capnproto.Text.factory, 5, reader); }
  /**
   * These store zero-length text in pointers 4 and 6 instead of taking an argument.
   */
  public final void                clearMmpName() { org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader("");         _setPointerField(org.capnproto.Text.factory, 4, reader); }
  public final void                clearExtraTag() { org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader("");         _setPointerField(org.capnproto.Text.factory, 6, reader); }
  
}
