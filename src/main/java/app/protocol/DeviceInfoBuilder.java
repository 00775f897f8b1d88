/*
 * Writes the fields of a DeviceInfo struct whose size, from DeviceInfoList.structSize, is 15 data
 * words (120 bytes) and 17 pointers. Text setters turn a Java string into text, copy it into the
 * message, and point one pointer slot at the copy. Primitive setters store a value directly in the
 * data section, at an offset counted in units of that value's width. No two setters share a slot
 * or a byte, so they may be called in any order, and calling the same setter again overwrites its
 * earlier value. toReader gives a read view of the same memory for checking what was written.
 */
package app.protocol;

public final class DeviceInfoBuilder extends org.capnproto.StructBuilder {
  

  public DeviceInfoBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * The reader shares this builder's segment and offsets, so later setter calls show through it.
   * Passing Integer.MAX_VALUE turns off the nesting-depth limit for reads through this view.
   */
  public final DeviceInfoReader toReader() {
    return new DeviceInfoReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  /**
   * Text.Reader encodes the string as UTF-8. _setPointerField copies those bytes into a new text
   * object in the message and aims pointer 3 at it. A second call aims the slot at a fresh copy.
   */
  public final void                setTextPointer3(java.lang.String textPointer3) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer3);         _setPointerField(org.capnproto.Text.factory, 3, reader); }
  public final void                setTextPointer2(java.lang.String textPointer2) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer2);         _setPointerField(org.capnproto.Text.factory, 2, reader); }
  public final void                setTextPointer1(java.lang.String textPointer1) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer1);         _setPointerField(org.capnproto.Text.factory, 1, reader); }
  public final void                setTextPointer0(java.lang.String textPointer0) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer0);         _setPointerField(org.capnproto.Text.factory, 0, reader); }
  public final void                setTextPointer13(java.lang.String textPointer13) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer13);         _setPointerField(org.capnproto.Text.factory, 13, reader); }
  public final void                setTextPointer12(java.lang.String textPointer12) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer12);         _setPointerField(org.capnproto.Text.factory, 12, reader); }
  public final void                setTextPointer10(java.lang.String textPointer10) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer10);         _setPointerField(org.capnproto.Text.factory, 10, reader); }
  /**
   * Always writes the fixed text "android" into pointer 11. No setter here takes a caller's string
   * for this slot.
   */
  public final void                setTextPointer11Android() {     final java.lang.String textPointer11 = "android"; org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer11);         _setPointerField(org.capnproto.Text.factory, 11, reader); }
  public final void                setTextPointer8(java.lang.String textPointer8) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer8);         _setPointerField(org.capnproto.Text.factory, 8, reader); }
  /**
   * Stores a zero-length text in pointer 15 rather than zeroing the pointer.
   */
  public final void                clearTextPointer15() { final java.lang.String textPointer15 = ""; org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer15);         _setPointerField(org.capnproto.Text.factory, 15, reader); }
  public final void                setTextPointer6(java.lang.String textPointer6) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer6);         _setPointerField(org.capnproto.Text.factory, 6, reader); }
  public final void                setTextPointer7(java.lang.String textPointer7) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer7);         _setPointerField(org.capnproto.Text.factory, 7, reader); }
  /**
   * Pointer 16 is the last of the 17 slots, indices 0 to 16, that the struct size allows.
   */
  public final void                setTextPointer16(java.lang.String textPointer16) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer16);         _setPointerField(org.capnproto.Text.factory, 16, reader); }
  public final void                setTextPointer5(java.lang.String textPointer5) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer5);         _setPointerField(org.capnproto.Text.factory, 5, reader); }
  public final void                setTextPointer14(java.lang.String textPointer14) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer14);         _setPointerField(org.capnproto.Text.factory, 14, reader); }
  public final void                setTextPointer4(java.lang.String textPointer4) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(textPointer4);         _setPointerField(org.capnproto.Text.factory, 4, reader); }
  /**
   * Boolean offsets count bits from the start of the data section. 377 = 47 × 8 + 1, so this sets
   * bit 1 of byte 47, and fields 376 to 378 share that byte. Each call changes only its own bit.
   */
  public final void                setBoolField377(boolean boolField377) {     _setBooleanField(377, boolField377); }
  public final void                setBoolField376(boolean boolField376) {     _setBooleanField(376, boolField376); }
  public final void                setBoolField378(boolean boolField378) {     _setBooleanField(378, boolField378); }
  /**
   * Can only set bit 1 of byte 0 to true. No setter here writes false to that bit.
   */
  public final void                setBoolField1True() {     _setBooleanField(1, true); }
  public final void                setBoolField2(boolean boolField2) {     _setBooleanField(2, boolField2); }
  public final void                setBoolField3(boolean boolField3) {     _setBooleanField(3, boolField3); }
  /**
   * Boolean fields 0 to 7 all live in byte 0, beside byteField1 in byte 1.
   */
  public final void                setBoolField0(boolean boolField0) {     _setBooleanField(0, boolField0); }
  public final void                setBoolField5(boolean boolField5) {     _setBooleanField(5, boolField5); }
  public final void                setBoolField7(boolean boolField7) {     _setBooleanField(7, boolField7); }
  /**
   * Short offsets count 2-byte units. Offset 2 means bytes 4–5 and offset 22 means bytes 44–45.
   * Values are stored little-endian.
   */
  public final void                setShortField2(short shortField2) {     _setShortField(2, shortField2); }
  public final void                setShortField22(short shortField22) {     _setShortField(22, shortField22); }
  public final void                setShortField1(short shortField1) {     _setShortField(1, shortField1); }
  public final void                setShortField13(short shortField13) {     _setShortField(13, shortField13); }
  /**
   * Byte offsets are plain byte indices. Byte 1 lies between the boolean byte 0 and shortField1 at
   * bytes 2–3.
   */
  public final void                setByteField1(byte byteField1) {     _setByteField(1, byteField1); }
  public final void                setByteField6(byte byteField6) {     _setByteField(6, byteField6); }
  public final void                setByteField24(byte byteField24) {     _setByteField(24, byteField24); }
  public final void                setByteField25(byte byteField25) {     _setByteField(25, byteField25); }
  /**
   * Byte 112 is in the last data word, bytes 112–119 of the 120.
   */
  public final void                setByteField112(byte byteField112) {     _setByteField(112, byteField112); }
  public final void                setByteField46(byte byteField46) {     _setByteField(46, byteField46); }
  /**
   * Always stores the fixed value 100 in byte 7, next to byteField6 in byte 6.
   */
  public final void                setByteField7Default() { final byte byteField7 = (byte)100; _setByteField(7, byteField7); }
  /**
   * Int offsets count 4-byte units. Offset 22 means bytes 88–91, and ints 18 to 23 together fill
   * bytes 72–95.
   */
  public final void                setIntField22(int intField22) {     _setIntField(22, intField22); }
  public final void                setIntField18(int intField18) {     _setIntField(18, intField18); }
  public final void                setIntField21(int intField21) {     _setIntField(21, intField21); }
  public final void                setIntField19(int intField19) {     _setIntField(19, intField19); }
  public final void                setIntField23(int intField23) {     _setIntField(23, intField23); }
  public final void                setIntField20(int intField20) {     _setIntField(20, intField20); }
  /**
   * Long offsets count 8-byte units. Offset 2 means bytes 16–23, and longs 12 and 13 fill bytes
   * 96–111.
   */
  public final void                setLongField2(long longField2) {     _setLongField(2, longField2); }
  public final void                setLongField1(long longField1) {     _setLongField(1, longField1); }
  public final void                setLongField7(long longField7) {     _setLongField(7, longField7); }
  public final void                setLongField8(long longField8) {     _setLongField(8, longField8); }
  public final void                setLongField12(long longField12) {     _setLongField(12, longField12); }
  public final void                setLongField13(long longField13) {     _setLongField(13, longField13); }
  /**
   * Stores the float's IEEE 754 single-precision bits in 4-byte units. Offset 9 means bytes 36–39.
   * Floats 7 to 10 fill bytes 28–43, and floats 12 and 13 fill bytes 48–55.
   */
  public final void                setFloatField9(float floatField9) {     _setFloatField(9, floatField9); }
  public final void                setFloatField13(float floatField13) {     _setFloatField(13, floatField13); }
  public final void                setFloatField7(float floatField7) {     _setFloatField(7, floatField7); }
  public final void                setFloatField10(float floatField10) {     _setFloatField(10, floatField10); }
  public final void                setFloatField12(float floatField12) {     _setFloatField(12, floatField12); }
  public final void                setFloatField8(float floatField8) {     _setFloatField(8, floatField8); }
  
}
