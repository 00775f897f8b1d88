/*
 * Write view over an Event struct. It declares no setters, and toReader reopens the same memory
 * for reading with no nesting limit.
 */
package app.protocol;

public final class EventBuilder extends org.capnproto.StructBuilder {
  

  public EventBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final EventReader toReader() {
    return new EventReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  
}
