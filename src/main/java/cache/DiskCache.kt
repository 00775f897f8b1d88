/*
 * Caches URL downloads on disk under SHA-256-derived names, limiting each file and the whole
 * directory to the smaller of 200 MiB and a tenth of usable space. fetch returns hits directly,
 * otherwise downloads into a .tmp file, checks its size, renames it into place, then calls trim.
 * trim deletes files in FileAgeComparator order until the total fits; only trim runs under the
 * lock.
 */
package cache

import android.net.Uri
import okhttp3.Request
import sdk.net.HttpSender
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlin.math.min

class DiskCache(val directory: File) {

    private val maxBytes = 200L * 1024 * 1024
    private val freeSpaceProvider = FreeSpaceProvider(directory)
    private val lock = Any()

    init {
        directory.mkdirs()
    }

    fun getCachedFile(url: String): File? {
        // An empty URL cannot name an entry, so it is treated as a miss.
        if (url.isEmpty()) return null
        val file = File(directory, keyToFileName(url))
        return if (file.exists() && file.length() > 0L) file else null
    }

    fun fetch(url: String): CacheStatus {
        if (url.isEmpty()) return CacheStatus.UNREACHABLE

        val file = File(directory, keyToFileName(url))
        if (file.exists() && file.length() > 0) {
            // A hit only refreshes the modification time; no network request is made.
            file.setLastModified(System.currentTimeMillis())
            return CacheStatus.CACHED
        }

        // Writing to a .tmp name keeps partial downloads off the final name, and trim skips such
        // files.
        val temp = File(directory, "${keyToFileName(url)}.tmp")
        // At most a tenth of the free space, capped at maxBytes
        val allowedBytes = min(maxBytes, freeSpaceProvider() / 10).coerceAtLeast(0L)

        try {
            val request = Request.Builder().url(url).get()
            HttpSender.addHeaders(request, url, true)
            HttpSender.httpClient.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) return CacheStatus.UNREACHABLE

                val body = response.body ?: return CacheStatus.UNREACHABLE
                val contentLength = body.contentLength()

                // OkHttp reports -1 for an unknown length, which skips this early check; the check
                // after copying covers that case.
                if (contentLength > 0L && contentLength > allowedBytes) {
                    return CacheStatus.REACHABLE_NOT_CACHED
                }

                try {
                    body.byteStream().use { input ->
                        FileOutputStream(temp).use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: IOException) {
                    // A failed copy leaves a partial temp file, so it is removed.
                    temp.delete()
                    return CacheStatus.REACHABLE_NOT_CACHED
                }

                // An empty body counts as unreachable, consistent with getCachedFile ignoring
                // zero-length files.
                if (temp.length() == 0L) {
                    temp.delete()
                    return CacheStatus.UNREACHABLE
                }

                if (temp.length() > allowedBytes) {
                    temp.delete()
                    return CacheStatus.REACHABLE_NOT_CACHED
                }

                return if (temp.renameTo(file)) {
                    // trim runs only once the new file is in place, so its size is counted.
                    trim()
                    CacheStatus.CACHED
                } else {
                    temp.delete()
                    CacheStatus.REACHABLE_NOT_CACHED
                }
            }
        } catch (e: Exception) {
            // Other failures, such as a malformed URL or a network error, also discard the temp
            // file.
            temp.delete()
            return CacheStatus.UNREACHABLE
        }
    }

    fun trim() {
        synchronized(lock) {
            // Example: with 1 GiB usable the limit is 107,374,182 bytes; with 5 GiB it is capped
            // at 209,715,200.
            val allowedBytes = min(maxBytes, freeSpaceProvider() / 10).coerceAtLeast(0L)
            // If the directory cannot be listed, nothing is trimmed.
            val files = directory.listFiles()
                ?.filter { it.isFile && !it.name.endsWith(".tmp") }
                ?.sortedWith(FileAgeComparator())
                ?: return

            var total = 0L
            for (file in files) {
                total += file.length()
            }

            for (file in files) {
                // Files are deleted from the front of the sorted list; a failed delete leaves the
                // total unchanged.
                if (total <= allowedBytes) break
                val size = file.length()
                if (file.delete()) total -= size
            }
        }
    }

    companion object {
        @JvmStatic
        fun keyToFileName(url: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(url.toByteArray()).joinToString("", transform = HexByteFormatter)
            // The extension is the text after the last dot of the last path segment, lowercased;
            // parse errors give an empty one.
            val ext = runCatching {
                Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.lowercase()
            }.getOrNull().orEmpty()
            // Example: ".../Photo.JPG" gives "<hash>.jpg", while a name with no dot or with a
            // six-character extension gives the bare hash.
            return if (ext.matches(Regex("[a-z0-9]{1,5}"))) "$hash.$ext" else hash
        }
    }
}
