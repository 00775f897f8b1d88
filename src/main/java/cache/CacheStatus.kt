package cache

/** Outcome of [DiskCache.fetch]: the file is present, the URL answered but nothing was kept, or it failed. */
enum class CacheStatus { CACHED, REACHABLE_NOT_CACHED, UNREACHABLE }
