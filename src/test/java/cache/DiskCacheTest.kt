/*
 * Exercises DiskCache against a loopback MockWebServer and a temporary folder. fetch downloads a
 * URL into a file named from the SHA-256 hex of the URL plus the path's extension, returns a
 * CacheStatus and serves later hits from disk. getCachedFile maps a URL back to that file or null.
 * trim deletes files by age under a size cap. Each test builds its own cache directory under the
 * rule's folder.
 */
package cache

import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.security.MessageDigest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiskCacheTest {
    @get:Rule val tmp = TemporaryFolder()
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    @After fun stop() = server.shutdown()

    /**
     * Gives lowercase two-digit hex for each digest byte, 64 characters in all, the form the cache
     * uses for names.
     */
    private fun sha(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun storesOnceUnderHashedNameThenServesFromDisk() {
        val cache = DiskCache(File(tmp.root, "c"))
        val url = server.url("/media/Clip.MP4?sig=1").toString()
        server.enqueue(MockResponse().setBody("video"))
        assertEquals(CacheStatus.CACHED, cache.fetch(url))
        // The hash covers the whole URL, query included, while the extension comes from the path
        // with MP4 lowercased to .mp4.
        val file = File(cache.directory, sha(url) + ".mp4")
        assertEquals(file, cache.getCachedFile(url))
        assertEquals("video", file.readText())
        // Only the finished file remains; a download leaves nothing else in the directory.
        assertEquals(listOf(file.name), cache.directory.list()!!.toList())

        // An old timestamp makes the refresh on the next hit visible.
        file.setLastModified(1000L)
        assertEquals(CacheStatus.CACHED, cache.fetch(url))
        assertEquals(1, server.requestCount)
        assertTrue("a hit refreshes the LRU age", file.lastModified() > 1000L)
        // An extension longer than 5 characters is not kept.
        assertEquals(sha("http://h/v.toolongext"), DiskCache.keyToFileName("http://h/v.toolongext"))
    }

    @Test
    fun failuresKeepNothing() {
        val cache = DiskCache(File(tmp.root, "c"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("nope"))
        assertEquals(CacheStatus.UNREACHABLE, cache.fetch(server.url("/a.png").toString()))
        server.enqueue(MockResponse().setBody(""))
        assertEquals(CacheStatus.UNREACHABLE, cache.fetch(server.url("/b.png").toString()))
        // Declared larger than the cache may hold: answered, but not kept.
        server.enqueue(MockResponse().setBody("x").setHeader("Content-Length", 300L * 1024 * 1024))
        assertEquals(CacheStatus.REACHABLE_NOT_CACHED, cache.fetch(server.url("/c.png").toString()))
        // An empty URL fails without any request.
        assertEquals(CacheStatus.UNREACHABLE, cache.fetch(""))
        val dead = server.url("/d.png").toString()
        server.shutdown()
        assertEquals(CacheStatus.UNREACHABLE, cache.fetch(dead))
        assertNull(cache.getCachedFile(dead))
        // None of the failed fetches leaves a file behind, partial or complete.
        assertEquals(0, cache.directory.list()!!.size)
    }

    @Test
    fun trimEvictsOldestFirstAndSparesDownloads() {
        val cache = DiskCache(File(tmp.root, "c"))
        fun file(name: String, age: Long, size: Long) = File(cache.directory, name).apply {
            // setLength fixes the size without writing data, so the 201 MiB file costs little real
            // disk.
            RandomAccessFile(this, "rw").use { it.setLength(size) }
            setLastModified(System.currentTimeMillis() - age)
        }
        // Ages run from oldest to newest: p.tmp 5,000 s, old 4,000 s, big 3,000 s and recent 1 s.
        // The .tmp file is left alone although it is the oldest.
        val partial = file("p.tmp", 5_000_000, 10)
        val old = file("old", 4_000_000, 10)
        val big = file("big", 3_000_000, 201L * 1024 * 1024) // sparse; over the 200 MiB cap on its own
        val recent = file("recent", 1_000, 10)
        // Oldest first: old goes, then big, and 20 bytes remain, under the cap, so recent stays.
        cache.trim()
        assertFalse(old.exists())
        assertFalse(big.exists())
        assertTrue(recent.exists())
        assertTrue(partial.exists())
    }
}
