/*
 * Read view over a DeviceInfo struct. It declares no accessors of its own beyond the constructor.
 */
package app.protocol;

public final class DeviceInfoReader extends org.capnproto.StructReader {
  public DeviceInfoReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  

  
}
