package app.protocol;

public abstract class SettingsList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)3,(short) 13);
  /**
   * RequestBuilder uses this kept list factory to allocate the Settings list in its pointer 2.
   */
  public static final org.capnproto.StructList.Factory<SettingsBuilder, SettingsReader> listFactory;

  static {
    SettingsFactory factory = new SettingsFactory();
    listFactory = new org.capnproto.StructList.Factory<>(
          factory);
  }
}
