package app.ads;

/**
 * Default implementation of ConfigProvider.
 */
public final class DefaultConfigProvider implements ConfigProvider {

    /**
     * Shared instance.
     */
    public static final DefaultConfigProvider INSTANCE = new DefaultConfigProvider();

}
