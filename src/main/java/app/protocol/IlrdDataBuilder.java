package app.protocol;

/**
 * IlrdData has 3 data words (24 bytes) and 13 pointers, with indices 0 to 12. This class writes
 * pointers 0 and 3 to 12 and data words 0 and 1. It never writes pointers 1 and 2 or data word 2.
 */
public final class IlrdDataBuilder extends org.capnproto.StructBuilder {
  

  public IlrdDataBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final IlrdDataReader toReader() {
    return new IlrdDataReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  /**
   * Each call stores new UTF-8 text with a trailing NUL and points the slot at it. For example,
   * "hello" needs 6 bytes, rounded up to one 8-byte word.
   */
  public final void                setTextPointer3(java.lang.String textPointer3) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer3);         _setPointerField(org.capnproto.Text.factory, 3, reader); }
  public final void                setTextPointer5(java.lang.String textPointer5) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer5);         _setPointerField(org.capnproto.Text.factory, 5, reader); }
  public final void                setTextPointer0(java.lang.String textPointer0) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer0);         _setPointerField(org.capnproto.Text.factory, 0, reader); }
  /**
   * Pointer 12 is the last of the 13 slots.
   */
  public final void                setTextPointer12(java.lang.String textPointer12) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer12);         _setPointerField(org.capnproto.Text.factory, 12, reader); }
  public final void                setTextPointer8(java.lang.String textPointer8) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer8);         _setPointerField(org.capnproto.Text.factory, 8, reader); }
  public final void                setTextPointer9(java.lang.String textPointer9) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer9);         _setPointerField(org.capnproto.Text.factory, 9, reader); }
  public final void                setTextPointer7(java.lang.String textPointer7) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer7);         _setPointerField(org.capnproto.Text.factory, 7, reader); }
  public final void                setTextPointer10(java.lang.String textPointer10) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer10);         _setPointerField(org.capnproto.Text.factory, 10, reader); }
  public final void                setTextPointer11(java.lang.String textPointer11) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer11);         _setPointerField(org.capnproto.Text.factory, 11, reader); }
  public final void                setTextPointer6(java.lang.String textPointer6) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer6);         _setPointerField(org.capnproto.Text.factory, 6, reader); }
  public final void                setTextPointer4(java.lang.String textPointer4) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer4);         _setPointerField(org.capnproto.Text.factory, 4, reader); }
  /**
   * Long offsets count 8-byte words: field 1 is bytes 8 to 15, and field 0 is bytes 0 to 7.
   */
  public final void                setLongField1(long longField1) {     _setLongField(1, longField1); }
  public final void                setLongField0(long longField0) {     _setLongField(0, longField0); }
  
}
