/*
 * Creates RequestBuilder and RequestReader views for the capnproto library. It reports
 * RequestList's layout of no data words and 7 pointers, and converts a builder through its
 * toReader.
 */
package app.protocol;

public final class RequestFactory extends org.capnproto.StructFactory<RequestBuilder, RequestReader> {
  public RequestFactory() {}

  @Override
  public final RequestReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new RequestReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final RequestBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new RequestBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * Seven pointers means slots 0 to 6, which covers every slot RequestBuilder writes.
   */
  @Override
  public final org.capnproto.StructSize structSize() {
    return RequestList.structSize;
  }
  
  @Override
  public final RequestReader asReader(RequestBuilder builder) {
    return builder.toReader();
  }
}
