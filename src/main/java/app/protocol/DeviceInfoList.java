/*
 * Holds the DeviceInfo layout, 15 data words and 17 pointers, along with a shared
 * DeviceInfoFactory.
 */
package app.protocol;

public abstract class DeviceInfoList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)15,(short) 17);
  public static final DeviceInfoFactory factory = new DeviceInfoFactory();

  static {
    new org.capnproto.StructList.Factory<>(
          factory);
  }
}
