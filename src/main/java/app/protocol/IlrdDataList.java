package app.protocol;

public abstract class IlrdDataList {
  public static final org.capnproto.StructSize  structSize =
      new org.capnproto.StructSize((short)3,(short) 13);
  /**
   * RequestBuilder uses this kept list factory to allocate the IlrdData list in its pointer 2.
   */
  public static final org.capnproto.StructList.Factory<IlrdDataBuilder, IlrdDataReader> listFactory;

  static {
    IlrdDataFactory factory = new IlrdDataFactory();
    listFactory = new org.capnproto.StructList.Factory<>(
          factory);
  }
}
