package app.protocol;

/** CtaConfig: 1 data word, 2 pointers (P0 end-card template, P1 VAST CTA template, int 0 delay). */
public final class PreferencesHolder {
  public static final HolderFactory<CtaConfig> factory = new HolderFactory<>(1, 2, CtaConfig::new);
}
