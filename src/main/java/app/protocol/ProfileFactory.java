/*
 * Creates ProfileBuilder and ProfileReader views for the capnproto library. It reports
 * ProfileList's layout of no data words and 10 pointers, and converts a builder to a reader
 * through the builder's toReader.
 */
package app.protocol;

public final class ProfileFactory extends org.capnproto.StructFactory<ProfileBuilder, ProfileReader> {
  public ProfileFactory() {}

  @Override
  public final ProfileReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new ProfileReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final ProfileBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new ProfileBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * The size is shared with ProfileList rather than repeated here.
   */
  @Override
  public final org.capnproto.StructSize structSize() {
    return ProfileList.structSize;
  }
  
  @Override
  public final ProfileReader asReader(ProfileBuilder builder) {
    return builder.toReader();
  }
}
