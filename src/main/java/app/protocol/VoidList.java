/*
 * Has the same layout as TokenList, one pointer and no data, and its factory is a TokenFactory, so
 * it builds Token views.
 */
package app.protocol;

public abstract class VoidList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)0,(short) 1);
  public static final TokenFactory factory = new TokenFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
