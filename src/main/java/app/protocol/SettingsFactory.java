package app.protocol;

/**
 * Creates Settings readers and builders, sized by SettingsList: 3 data words and 13 pointers.
 */
public final class SettingsFactory extends org.capnproto.StructFactory<SettingsBuilder, SettingsReader> {
  public SettingsFactory() {}

  @Override
  public final SettingsReader constructReader(org.capnproto.SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
    return new SettingsReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
  }

  @Override
  public final SettingsBuilder constructBuilder(org.capnproto.SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
    return new SettingsBuilder(segment, data, pointers, dataSize, pointerCount);
  }
  @Override
  public final org.capnproto.StructSize structSize() {
    return SettingsList.structSize;
  }
  
  @Override
  public final SettingsReader asReader(SettingsBuilder builder) {
    // Throws ClassCastException unless it is given a SettingsBuilder.
    return builder.toReader();
  }
}
