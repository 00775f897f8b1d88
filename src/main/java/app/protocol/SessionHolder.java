package app.protocol;

/** SdkConfig: 1 data word, 1 pointer (P0 callback base URL, int 0 max batch, int 1 interval). */
public final class SessionHolder {
  public static final HolderFactory<SdkConfig> factory = new HolderFactory<>(1, 1, SdkConfig::new);
}
