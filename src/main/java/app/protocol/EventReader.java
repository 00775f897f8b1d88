/*
 * Reads an Event struct. Getters for pointers 0 to 12 return text or text lists. Getters for the
 * 2-word data section return a short, two ints and one bit, and XOR each with its default. Every
 * pointer getter passes a null default, so a null pointer reads as empty text or an empty list,
 * not as a Java null.
 */
package app.protocol;

public final class EventReader extends org.capnproto.StructReader {
  public EventReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  

  /**
   * When pointer 0 is null, this returns empty text. A caller cannot tell a missing URL from an
   * empty one.
   */
  public final org.capnproto.Text.Reader getUrl() {
    return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getAdm() {
    return _getPointerField(org.capnproto.Text.factory, 1, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getClickDestinationUrl() {
    return _getPointerField(org.capnproto.Text.factory, 4, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getVastCtaText() {
    return _getPointerField(org.capnproto.Text.factory, 5, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getVastCtaImageUrl() {
    return _getPointerField(org.capnproto.Text.factory, 6, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getVastCtaTemplateHtml() {
    return _getPointerField(org.capnproto.Text.factory, 7, null, 0, 0);
  }
  /**
   * Pointer 2 holds a list of texts. When the pointer is null, the result is an empty list.
   */
  public final org.capnproto.TextList.Reader getImpressionTrackingUrls() {
    return _getPointerField(org.capnproto.TextList.factory, 2, null, 0);
  }
  public final org.capnproto.TextList.Reader getClickTrackingUrls() {
    return _getPointerField(org.capnproto.TextList.factory, 3, null, 0);
  }
  /**
   * Reads the int at bytes 4–7 and XORs it with 30, so a stored 0 reads as 30. A struct whose data
   * section is too short to hold those bytes also reads 30. For the getter to return 45, the
   * writer must store 45 ^ 30 = 51.
   */
  public final int                getPlayableTimeoutSec() { return _getIntField(1, 30); }
  /**
   * XOR with -1 flips every bit. A stored 0 reads as -1 and a stored 5 reads as -6.
   */
  public final int                getCloseAfterSec() { return _getIntField(2, -1); }
  // maps the stored enum ordinal 0..6 to 1..7; any other value gives 8
  public final int                getKindCode() { 
    switch (_getShortField(0)) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 3;
      case 3: return 4;
      case 4: return 5;
      case 5: return 6;
      case 6: return 7;
      default: return 8;
    }
  }
  /**
   * Reads bit 16, which is bit 0 of byte 2, and XORs it with true. A zero bit, or a data section
   * too short to hold it, reads as enabled.
   */
  public final boolean            isVastCtaEnabled() { return _getBooleanField(16, true); }
  public final org.capnproto.Text.Reader getEndcardCtaText() {
    return _getPointerField(org.capnproto.Text.factory, 8, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getEndcardCtaImageUrl() {
    return _getPointerField(org.capnproto.Text.factory, 9, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getEndcardTemplateHtml() {
    return _getPointerField(org.capnproto.Text.factory, 10, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getEndcardTitle() {
    return _getPointerField(org.capnproto.Text.factory, 11, null, 0, 0);
  }
  public final org.capnproto.Text.Reader getEndcardTitleImageUrl() {
    return _getPointerField(org.capnproto.Text.factory, 12, null, 0, 0);
  }
}
