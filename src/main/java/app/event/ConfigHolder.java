package app.event;

/**
 * Holds the SDK initializer.
 */
public final class ConfigHolder {
    /**
     * Set once at construction; the constructor does not check for null.
     */
    public final SdkInitializer config;

    public ConfigHolder(SdkInitializer config) {
        this.config = config;
    }
}
