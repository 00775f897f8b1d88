package cache

import java.io.File

/** Oldest [File.lastModified] first, so [DiskCache.trim] evicts the least recently used files. */
class FileAgeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.lastModified().compareTo(b.lastModified())
}
