/*
 * Drives the upload queue against a MockWebServer with one single-thread executor. Both scheduler
 * executors are that same executor, so drain() can run whole chains of work to the end. The wall
 * clock, the monotonic clock and record ids all come from fields the test sets: ids are r1, r2,
 * ... in creation order. Rows are inserted directly or through EventReporter and EnqueueTask, and
 * then read back as attempts and next_at. This covers backoff, removal on 2xx only, housekeeping,
 * flushing when the network comes back, and ILRD posting.
 */
package app.mmp

import ad.render.EventReporter
import android.content.Context
import app.ads.IdentitySnapshotLambda
import app.event.SdkInitializer
import io.pririto.dsp.SCDspSDK
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.capnproto.Serialize
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetwork
import stubs.sf

@RunWith(RobolectricTestRunner::class)
class UploadQueueTest {
    private val server = MockWebServer()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * A single thread means tasks run strictly in submission order, which drain depends on.
     */
    private val io = Executors.newSingleThreadScheduledExecutor()
    private val holder = LazyHolder(ctx) {}
    /**
     * Wall-clock ms compared with the rows' at and next_at.
     */
    private var now = 1_700_000_000_000L
    /**
     * Kept in ms here and turned into ns for monoNs, so tests can move it apart from the wall
     * clock.
     */
    private var monoMs = 0L
    private var seq = 0

    // Uploads run on the io thread too, so draining io runs whole chains of cycle -> send -> bookkeeping.
    private val q = UploadScheduler(holder, io, io, UploadQueueConfig(), nowMs = { now }, monoNs = { monoMs * 1_000_000 }, makeId = { "r${++seq}" })

    @Before fun setUp() { server.start(); UploadQueueManager.instance = q }

    @After fun tearDown() {
        UploadQueueManager.instance = null
        UploadQueueManager.dispatcher.apply { urlHandler = null; ilrdSender = null }
        io.shutdownNow()
        server.shutdown()
    }

    /**
     * Each empty task waits for everything queued before it, including follow-up tasks queued
     * meanwhile; 30 rounds is simply enough for the chains these tests start.
     */
    private fun drain() = repeat(30) { io.submit {}.get() }
    private fun flush() { UploadScheduler.submit(io, FlushTask(q)); drain() }
    private fun taken() = server.takeRequest(5, TimeUnit.SECONDS)!!
    private fun url(path: String) = server.url(path).toString()
    /**
     * Inserts a row whose payload JSON holds the server URL for path, so any send goes to the mock
     * server.
     */
    private fun put(id: String, kind: Int, at: Long = now, attempts: Int = 0, nextAt: Long = 0, path: String = "/$id") =
        holder.getOrCreate().insert(QueueRecord(id, kind, if (kind == 1) 1 else 0, at, attempts, nextAt, JSONObject().put("url", url(path)).toString()))

    /** id -> (attempts, next_at) */
    private fun rows(): Map<String, Pair<Int, Long>> =
        holder.getOrCreate().dbHelper.readableDatabase.rawQuery("SELECT id, attempts, next_at FROM upload_queue", null).use { c ->
            buildMap { while (c.moveToNext()) put(c.getString(0), c.getInt(1) to c.getLong(2)) }
        }

    @Test
    fun failedSendIsBackedOffWithJitterCappedAndRetriedWhenDue() {
        // Creating an EventReporter is what allows queued kind-0 rows to be sent; the second test
        // flushes without one and nothing goes out.
        val reporter = EventReporter(ctx)
        // One 503 for the new event and one for "old".
        repeat(2) { server.enqueue(MockResponse().setResponseCode(503)) }
        // "old" already has 12 attempts, so its next delay hits the cap.
        put("old", 0, attempts = 12)
        reporter.send(url("/t"), true)
        drain()
        val (attempts, nextAt) = rows().getValue("r1")
        assertEquals(1, attempts)
        // Base 30 s times a jitter factor in [0.5, 1.5) gives 15 s to 45 s.
        assertTrue(nextAt - now in 15_000L until 45_000L) // 30 s x [0.5, 1.5)
        val old = rows().getValue("old")
        assertEquals(13, old.first)
        // The 6 h cap is 21,600,000 ms; times 0.5 and 1.5 that gives this range.
        assertTrue(old.second - now in 10_800_000L until 32_400_000L) // 6 h cap x [0.5, 1.5)

        // One ms before due, nothing is sent and the count stays at 2; exactly at next_at, r1 goes
        // out, gets 200 and is removed.
        now = nextAt - 1; flush()
        assertEquals(2, server.requestCount)
        server.enqueue(MockResponse())
        now = nextAt; flush()
        assertEquals(3, server.requestCount)
        assertEquals(setOf("old"), rows().keys)
    }

    @Test
    fun onlyTwoHundredsAreRemovedAndKindZeroCarriesEventId() {
        put("early", 0)
        // Running a flush before any URL handler exists still counts an attempt on the row.
        flush() // no URL handler registered yet: kept and backed off, nothing sent
        assertEquals(1, rows().getValue("early").first)
        assertEquals(0, server.requestCount)

        server.dispatcher = object : Dispatcher() {
            // Paths under /c fail with 500; everything else gets 204.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(if (request.path!!.startsWith("/c")) 500 else 204)
        }
        val reporter = EventReporter(ctx)
        // true rows are kind 0 and get event_id added with ? or &, depending on whether there is
        // already a query; the false row's URL is sent as it is.
        reporter.send(url("/a"), true)
        reporter.send(url("/b?x=1"), true)
        reporter.send(url("/c?y=2"), false)
        drain()
        assertEquals(setOf("/a?event_id=r1", "/b?x=1&event_id=r2", "/c?y=2"), List(3) { taken().path }.toSet())
        // The 204 rows are removed and the 500 row is kept with one attempt.
        assertEquals(setOf("early", "r3"), rows().keys)
        assertEquals(1, rows().getValue("r3").first)
    }

    @Test
    fun housekeepingDropsWeekOldKindTwoAndPrunesEachKindToFiveThousand() {
        // 604,800,000 ms.
        val week = 7L * 24 * 3600 * 1000
        val never = Long.MAX_VALUE // not due, so nothing is sent
        // A row of kind 2 one ms older than a week is dropped; one exactly a week old is kept.
        put("stale", 2, at = now - week - 1, nextAt = never)
        put("fresh", 2, at = now - week, nextAt = never)
        // Kind 0 is not aged out, even at four weeks.
        put("old0", 0, at = now - 4 * week, nextAt = never)
        val db = holder.getOrCreate().dbHelper.writableDatabase
        // One transaction keeps 5002 inserts fast.
        db.beginTransaction()
        // The timestamps rise with the index, so k0 and k1 are the oldest and the only ones
        // removed when kind 1 is pruned to 5000; 5000 + fresh + old0 = 5002 rows.
        repeat(5002) { put("k$it", 1, at = now - 10_000 + it, nextAt = never) }
        db.setTransactionSuccessful(); db.endTransaction()
        flush()
        val r = rows()
        assertNull(r["stale"]); assertNull(r["k0"]); assertNull(r["k1"])
        assertNotNull(r["fresh"]); assertNotNull(r["old0"]); assertNotNull(r["k2"])
        assertEquals(5002, r.size)

        // At most once a minute; the monotonic clock alone passing a minute is enough.
        put("stale2", 2, at = now - 2 * week, nextAt = never)
        // 59,999 ms on both clocks is still inside the minute, so stale2 survives.
        now += 59_999; monoMs += 59_999; flush()
        assertNotNull(rows()["stale2"])
        // Only the monotonic clock moves here, and that alone starts housekeeping.
        monoMs += 1; flush()
        assertNull(rows()["stale2"])
    }

    @Test
    fun networkAvailableMakesRetriableRowsDueAndFlushes() {
        EventReporter(ctx)
        // Both rows are an hour from due; after onAvailable only "a", with 10 attempts, is sent,
        // while "b", with 11, keeps its attempts and next_at.
        put("a", 0, attempts = 10, nextAt = now + 3_600_000)
        put("b", 0, attempts = 11, nextAt = now + 3_600_000)
        server.enqueue(MockResponse())
        NetworkAvailableCallback(q).onAvailable(ShadowNetwork.newInstance(1))
        drain()
        assertEquals("/a?event_id=a", taken().path)
        assertEquals(mapOf("b" to (11 to now + 3_600_000)), rows())
    }

    @Test
    fun ilrdRowIsPostedAsCapnpRequestAndKeptUntilTwoHundred() {
        // An ILRD event as JSON, with the revenue in currency units.
        val event = JSONObject().put("adUnitId", "unit-1").put("adFormat", "REWARDED_VIDEO").put("revenue", 0.0015)
            .put("countryCode", "KR").put("platform", "android").put("timestamp", 1234L)
            .put("mediationNetworkName", "max").put("mediationAdUnit", "mu").toString()
        UploadScheduler.submit(io, EnqueueTask(q, 1, now, event))
        drain()
        // Kind 1 rows wait for an ILRD sender; with none set, a flush only counts an attempt.
        assertEquals(1, rows().getValue("r1").first) // no ILRD sender yet

        // Built with the /cb callback base, SdkInitializer is what lets the kind-1 row be posted.
        SdkInitializer(ctx, "com.example.game", IdentitySnapshotLambda(SCDspSDK.instance), url("/cb"))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse())
        // Moving now to the row's next_at makes it due; the 500 raises attempts to 2, and the 200
        // after it removes the row.
        now = rows().getValue("r1").second; flush()
        assertEquals(2, rows().getValue("r1").first)
        now = rows().getValue("r1").second; flush()
        assertTrue(rows().isEmpty())

        // The first request is the one that got 500; it is skipped.
        taken()
        val req = taken()
        assertEquals("POST /cb/v1/tr/ilrd", "${req.method} ${req.path}")
        assertEquals("application/x-capnp", req.getHeader("Content-Type"))
        val root = Serialize.read(ByteBuffer.wrap(req.body.readByteArray())).getRoot(sf(0, 7))
        assertEquals("com.example.game", root.text(1))
        val events = root.list(2, 3, 13)
        assertEquals(1, events.size())
        val e = events[0]
        // The row id r1 is the event's first text field, followed by the event's own strings.
        assertEquals(listOf("r1", "unit-1", "REWARDED_VIDEO", "KR", "android", "max", "mu"), listOf(0, 3, 4, 5, 6, 7, 12).map { e.text(it) })
        // 0.0015 × 1,000,000 = 1500, so revenue is sent in millionths.
        assertEquals(1500L, e.long(0))
        assertEquals(1234L, e.long(1))
    }
}
