/*
 * Holds the Profile layout, with no data section and 10 pointers, along with a shared
 * ProfileFactory.
 */
package app.protocol;

public abstract class ProfileList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)0,(short) 10);
  public static final ProfileFactory factory = new ProfileFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
