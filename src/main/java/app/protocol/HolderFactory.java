package app.protocol;

/**
 * Factory for the nested init-reply structs that the SDK only reads. The size given here is the one
 * layout the parser and the stand-in server share.
 */
public final class HolderFactory<R extends org.capnproto.StructReader> extends org.capnproto.StructFactory<org.capnproto.StructBuilder, R> {
  public interface Ctor<R> { R make(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit); }
  private final org.capnproto.StructSize size;
  private final Ctor<R> ctor;
  public HolderFactory(int dataWords, int pointers, Ctor<R> ctor) { this.size = new org.capnproto.StructSize((short) dataWords, (short) pointers); this.ctor = ctor; }

  @Override
  public final R constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return ctor.make(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  @Override
  public final org.capnproto.StructBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new org.capnproto.StructBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() { return size; }
  @Override
  public final R asReader(org.capnproto.StructBuilder builder) { throw new UnsupportedOperationException(); }
}
