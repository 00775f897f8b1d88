/*
 * Holds the Token layout, one pointer and no data words, along with a shared TokenFactory.
 */
package app.protocol;

public abstract class TokenList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)0,(short) 1);
  public static final TokenFactory factory = new TokenFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
