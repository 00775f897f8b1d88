package app.protocol;

/** List of BatchItem: 1 data word, 1 pointer each (int 0 interval, int 1 max batch, P0 stream). */
public final class ItemHolder {
  public static final org.capnproto.StructList.Factory<org.capnproto.StructBuilder, BatchItemReader> factory =
      new org.capnproto.StructList.Factory<>(new HolderFactory<>(1, 1, BatchItemReader::new));
}
