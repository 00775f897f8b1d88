/*
 * Holds the Event layout, 2 data words and 13 pointers. It also holds a factory for Event struct
 * lists, built from a local EventFactory.
 */
package app.protocol;

public abstract class EventList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)2,(short) 13);
  public static final org.capnproto.StructList.Factory<EventBuilder, EventReader> listFactory;

  static {
    EventFactory factory = new EventFactory();
    listFactory = new org.capnproto.StructList.Factory<>(
          factory);
  }
}
