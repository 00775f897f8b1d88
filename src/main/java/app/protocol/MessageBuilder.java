/*
 * Writes a Message struct of 1 data word and 4 pointers. Pointer 0 holds raw bytes, pointers 1 to
 * 3 hold text, and the first 4 bytes of the data word hold an int. Each setter touches only its
 * own slot, so the order of calls does not matter.
 */
package app.protocol;

public final class MessageBuilder extends org.capnproto.StructBuilder {
  

  public MessageBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final MessageReader toReader() {
    return new MessageReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  public final void                setTextPointer1(java.lang.String textPointer1) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer1);         _setPointerField(org.capnproto.Text.factory, 1, reader); }
  public final void                setTextPointer2(java.lang.String textPointer2) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer2);         _setPointerField(org.capnproto.Text.factory, 2, reader); }
  /**
   * Data.Reader wraps the array, and _setPointerField copies it into the message as raw bytes with
   * no text encoding. Changing the array after this call does not change the message.
   */
  public final void                setDataPointer0(byte[] dataPointer0) {     org.capnproto.Data.Reader reader = new org.capnproto.Data.Reader(dataPointer0);         _setPointerField(org.capnproto.Data.factory, 0, reader); }
  /**
   * Writes 0 into bytes 0–3. A reader with no default value would see 0 there, the same as in a
   * freshly allocated struct.
   */
  public final void                clearIntField0() { _setIntField(0, 0); }
  public final void                setTextPointer3(java.lang.String textPointer3) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer3);         _setPointerField(org.capnproto.Text.factory, 3, reader); }
  
}
