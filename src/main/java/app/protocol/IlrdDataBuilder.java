/*
 * Writes an IlrdData element, typically one entry of the list that RequestBuilder.initEvents
 * allocates. Text setters copy a UTF-8 encoding of each string into the message and aim one
 * pointer at it. The setters are not in pointer order, so the slot index inside each one is what
 * fixes the layout. The two long setters store raw values in data words 0 and 1.
 */
package app.protocol;

/**
 * IlrdData has 3 data words (24 bytes) and 13 pointers, with indices 0 to 12. This class writes
 * pointers 0 and 3 to 12 and data words 0 and 1. It never writes pointers 1 and 2 or data word 2.
 */
public final class IlrdDataBuilder extends org.capnproto.StructBuilder {
  

  public IlrdDataBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * Uses Integer.MAX_VALUE so that reads through this view are not limited by nesting depth.
   */
  public final IlrdDataReader toReader() {
    return new IlrdDataReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  /**
   * The pointer numbers run 0 and then 3 to 12. Pointer 3 is the first slot after the two that
   * this class never writes.
   */
  public final void                setAdUnitId(java.lang.String adUnitId) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(adUnitId);         _setPointerField(org.capnproto.Text.factory, 3, reader); }
  public final void                setCountryCode(java.lang.String countryCode) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(countryCode);         _setPointerField(org.capnproto.Text.factory, 5, reader); }
  /**
   * The event id goes in pointer 0. Setting it again repoints the slot at a fresh copy.
   */
  public final void                setEventId(java.lang.String eventId) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(eventId);         _setPointerField(org.capnproto.Text.factory, 0, reader); }
  public final void                setMediationAdUnit(java.lang.String mediationAdUnit) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationAdUnit);         _setPointerField(org.capnproto.Text.factory, 12, reader); }
  public final void                setMediationCreativeId(java.lang.String mediationCreativeId) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationCreativeId);         _setPointerField(org.capnproto.Text.factory, 8, reader); }
  public final void                setMediationDspName(java.lang.String mediationDspName) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationDspName);         _setPointerField(org.capnproto.Text.factory, 9, reader); }
  public final void                setMediationNetworkName(java.lang.String mediationNetworkName) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationNetworkName);         _setPointerField(org.capnproto.Text.factory, 7, reader); }
  public final void                setMediationNetworkPlacement(java.lang.String mediationNetworkPlacement) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationNetworkPlacement);         _setPointerField(org.capnproto.Text.factory, 10, reader); }
  public final void                setMediationRevenuePrecision(java.lang.String mediationRevenuePrecision) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(mediationRevenuePrecision);         _setPointerField(org.capnproto.Text.factory, 11, reader); }
  public final void                setPlatform(java.lang.String platform) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(platform);         _setPointerField(org.capnproto.Text.factory, 6, reader); }
  public final void                setAdFormat(java.lang.String adFormat) {     org.capnproto.Text.Reader reader = new org.capnproto.Text.Reader(adFormat);         _setPointerField(org.capnproto.Text.factory, 4, reader); }
  /**
   * Offset 1 counts in 8-byte units, so the timestamp occupies bytes 8–15 as a little-endian long.
   */
  public final void                setTimestampMs(long timestampMs) {     _setLongField(1, timestampMs); }
  /**
   * Offset 0 covers bytes 0–7. The value is stored as given, with no scaling or range check.
   */
  public final void                setRevenueMicroUsd(long revenueMicroUsd) {     _setLongField(0, revenueMicroUsd); }
  
}
