/*
 * Holds the Request layout, with no data section and pointers 0 to 6, along with a shared
 * RequestFactory.
 */
package app.protocol;

public abstract class RequestList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)0,(short) 7);
  public static final RequestFactory factory = new RequestFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
