/*
 * Serves cached creative files to a WebView through WebViewAssetLoader: the requested path is
 * resolved under the loader's cache directory, checked, then streamed back with an image MIME type
 * guessed from the file's first bytes.
 */
package ad.render

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.File
import java.io.FileInputStream

// Returns null for paths outside the cache directory and for missing or empty files.
internal class AssetPathHandler(private val source: CreativeAssetLoader) : WebViewAssetLoader.PathHandler {
    override fun handle(path: String): WebResourceResponse? {
        val root = source.cache.directory
        val file = File(root, path)
        // Cheap path-traversal guard.
        val prefix = root.canonicalPath + File.separator
        val canonical = file.canonicalPath
        // The appended separator stops a sibling directory such as cache2 from matching the root
        // prefix, and canonicalPath resolves any .. segments before the comparison.
        if (!canonical.startsWith(prefix)) return null
        if (!file.exists() || file.length() == 0L) return null
        val mime = run {
            // Magic bytes check (PNG / JPEG / GIF / WebP)
            val head = ByteArray(12)
            val read = runCatching { file.inputStream().use { it.read(head) } }.getOrDefault(0)
            // Only two bytes are compared per format (bytes 8 and 9 for WebP), and a failed read
            // counts as 0 bytes, so unrecognised or unreadable files fall through to image/jpeg.
            when {
                read >= 8 && head[0] == 0x89.toByte() && head[1] == 0x50.toByte() -> "image/png"
                read >= 3 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() -> "image/jpeg"
                read >= 6 && head[0] == 'G'.code.toByte() && head[1] == 'I'.code.toByte() -> "image/gif"
                read >= 12 && head[8] == 'W'.code.toByte() && head[9] == 'E'.code.toByte() -> "image/webp"
                else -> "image/jpeg"
            }
        }
        return WebResourceResponse(mime, null, FileInputStream(file))
    }
}
