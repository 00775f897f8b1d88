/*
 * Gives the capnproto library constructors for Report views at a segment position, plus
 * ReportList's size.
 */
package app.protocol;

/**
 * Pairs ReportBuilder for writing with ReportReader for reading. Both must agree with
 * ReportList.structSize.
 */
public final class ReportFactory extends org.capnproto.StructFactory<ReportBuilder, ReportReader> {
  public ReportFactory() {}

  /**
   * The nestingLimit is passed on unchanged, so pointer depth is still checked when reading from
   * the wire. A reader made by asReader, through toReader, has no depth limit.
   */
  @Override
  public final ReportReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new ReportReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final ReportBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new ReportBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return ReportList.structSize;
  }
  
  @Override
  public final ReportReader asReader(ReportBuilder builder) {
    return builder.toReader();
  }
}
