package app.identity

/** Bid token strategy: use the foreground-cached token (fetch when cleared), or always fetch. */
enum class CacheMode { FOREGROUND_CACHED, IMMEDIATE }
