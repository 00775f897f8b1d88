package app.protocol;

/** List of Tag: 1 data word, 1 pointer each (bit 0 enabled, P0 name). */
public final class TagHolder {
  public static final org.capnproto.StructList.Factory<org.capnproto.StructBuilder, TagReader> factory =
      new org.capnproto.StructList.Factory<>(new HolderFactory<>(1, 1, TagReader::new));
}
