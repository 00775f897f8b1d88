/*
 * Lets the capnproto library make MessageBuilder and MessageReader views at a struct's position.
 * structSize reports MessageList's layout of 1 data word and 4 pointers.
 */
package app.protocol;

/**
 * Pairs MessageBuilder for writing with MessageReader for reading, sized by MessageList.
 */
public final class MessageFactory extends org.capnproto.StructFactory<MessageBuilder, MessageReader> {
  public MessageFactory() {}

  /**
   * The nestingLimit is passed on unchanged, so reads from an incoming message keep the caller's
   * depth limit. asReader goes through toReader, which has no limit.
   */
  @Override
  public final MessageReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new MessageReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final MessageBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new MessageBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return MessageList.structSize;
  }
  
  @Override
  public final MessageReader asReader(MessageBuilder builder) {
    // Throws ClassCastException unless it is given a MessageBuilder.
    return builder.toReader();
  }
}
