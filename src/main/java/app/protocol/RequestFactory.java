package app.protocol;

/**
 * Creates Request readers and builders, sized by RequestList: no data words and 7 pointers.
 */
public final class RequestFactory extends org.capnproto.StructFactory {
  public RequestFactory() {}

  @Override
  public final java.lang.Object constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new RequestReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final java.lang.Object constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new RequestBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return RequestList.structSize;
  }
  
  @Override
  public final org.capnproto.StructReader asReader(java.lang.Object builder) {
    // Throws ClassCastException unless it is given a RequestBuilder.
    return ((RequestBuilder) builder).toReader();
  }
}
