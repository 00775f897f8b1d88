/*
 * Gives the capnproto library a way to create DeviceInfoBuilder and DeviceInfoReader views at a
 * struct's position. It reports the struct size from DeviceInfoList, and asReader converts a
 * builder through its toReader.
 */
package app.protocol;

public final class DeviceInfoFactory extends org.capnproto.StructFactory<DeviceInfoBuilder, DeviceInfoReader> {
  public DeviceInfoFactory() {}

  @Override
  public final DeviceInfoReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new DeviceInfoReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final DeviceInfoBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new DeviceInfoBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  /**
   * The size comes from DeviceInfoList, so the factory and the list share one value.
   */
  @Override
  public final org.capnproto.StructSize structSize() {
    return DeviceInfoList.structSize;
  }
  
  @Override
  public final DeviceInfoReader asReader(DeviceInfoBuilder builder) {
    return builder.toReader();
  }
}
