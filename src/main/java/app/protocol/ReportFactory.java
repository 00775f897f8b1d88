package app.protocol;

/**
 * Pairs ReportBuilder for writing with ItemReader for reading. Both must agree with
 * Schema.structSize.
 */
public final class ReportFactory extends org.capnproto.StructFactory {
  public ReportFactory() {}

  @Override
  public final java.lang.Object constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new ItemReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final java.lang.Object constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new ReportBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return Schema.structSize;
  }
  
  @Override
  public final org.capnproto.StructReader asReader(java.lang.Object builder) {
    // Throws ClassCastException unless it is given a ReportBuilder.
    return ((ReportBuilder) builder).toReader();
  }
}
