package app.protocol;

public final class ReportBuilder extends org.capnproto.StructBuilder {
  

  public ReportBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * Returns a ReportReader over the same memory as this builder, with no nesting-depth limit.
   */
  public final ReportReader toReader() {
    return new ReportReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  
}
