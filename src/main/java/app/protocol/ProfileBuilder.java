/*
 * Write view over a Profile struct. It declares no setters, and toReader reopens the same memory
 * with no nesting limit.
 */
package app.protocol;

public final class ProfileBuilder extends org.capnproto.StructBuilder {
  

  public ProfileBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    super(segment, data, pointers, dataSize, pointerCount);
  }
  public final ProfileReader toReader() {
    return new ProfileReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
  }

  
}
