/*
 * Holds the Message layout, 1 data word and 4 pointers, along with a shared MessageFactory.
 */
package app.protocol;

public abstract class MessageList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)1,(short) 4);
  public static final MessageFactory factory = new MessageFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
