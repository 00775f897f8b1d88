/*
 * Creates EventBuilder and EventReader views for the capnproto library at a given segment
 * position. It reports EventList's size of 2 data words and 13 pointers. asReader reuses the
 * builder's toReader.
 */
package app.protocol;

public final class EventFactory extends org.capnproto.StructFactory<EventBuilder, EventReader> {
  public EventFactory() {}

  @Override
  public final EventReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new EventReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final EventBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new EventBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return EventList.structSize;
  }
  
  @Override
  public final EventReader asReader(EventBuilder builder) {
    return builder.toReader();
  }
}
