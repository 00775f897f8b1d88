package app.protocol;

/**
 * Creates IlrdData readers and builders, sized by IlrdDataList: 3 data words and 13 pointers.
 */
public final class IlrdDataFactory extends org.capnproto.StructFactory<IlrdDataBuilder, IlrdDataReader> {
  public IlrdDataFactory() {}

  @Override
  public final IlrdDataReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new IlrdDataReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final IlrdDataBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new IlrdDataBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return IlrdDataList.structSize;
  }
  
  @Override
  public final IlrdDataReader asReader(IlrdDataBuilder builder) {
    // Throws ClassCastException unless it is given an IlrdDataBuilder.
    return builder.toReader();
  }
}
