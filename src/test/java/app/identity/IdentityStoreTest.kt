package app.identity

import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IdentityStoreTest {
    @Test
    fun mrefFollowsAdIdOwner() = runBlocking {
        val store = IdentityStore(RuntimeEnvironment.getApplication())
        // Nothing saved yet: the TIMEOUT fallback of refreshAdIdAuthorization finds no ad id.
        assertNull(store.loadCachedAdId())
        val first = store.getCachedIdentity()
        UUID.fromString(first)
        // First baseline keeps the install's id; the same (normalized) ad id keeps it again.
        assertEquals(first, store.saveIdentity("Gaid-A"))
        assertEquals(first, store.saveIdentity("  Gaid-A "))
        assertEquals("Gaid-A", store.loadCachedAdId())

        val second = store.saveIdentity("gaid-b")
        assertNotEquals(first, second)
        assertEquals(second, store.getCachedIdentity())

        // Opt-out and the zero id are the same owner "-", which the fallback treats as "no stored id".
        val optedOut = store.saveIdentity("")
        assertNotEquals(second, optedOut)
        assertEquals(optedOut, store.saveIdentity("00000000-0000-0000-0000-000000000000"))
        assertEquals("-", store.loadCachedAdId())
        assertEquals(optedOut, store.loadOrCreateIdentity())
    }
}
