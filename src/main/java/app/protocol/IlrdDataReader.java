/*
 * Reader over one IlrdData struct, built by IlrdDataFactory, which passes its position straight to
 * StructReader.
 */
package app.protocol;

public final class IlrdDataReader extends org.capnproto.StructReader {
  public IlrdDataReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }
  

  
}
