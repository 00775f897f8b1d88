package app.identity

import androidx.datastore.preferences.core.MutablePreferences
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Keeps the stored id when it is a valid UUID, otherwise creates a fresh one; also creates a fresh
 * one when the stored baseline differs from [expectedOwner]. Writes both back and reports the id
 * through [result].
 */
internal class SessionIdEditor(
    private val store: IdentityStore,
    private val expectedOwner: String,
    private val result: Ref.ObjectRef<String>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val storedId = prefs[store.mrefKey]
        // A stored value that doesn't parse as a UUID is replaced rather than kept.
        var id = if (storedId != null && runCatching { UUID.fromString(storedId) }.isSuccess) {
            storedId
        } else {
            UUID.randomUUID().toString()
        }
        val prevOwner = prefs[store.adidBaselineKey]
        // A missing baseline, as on first run, keeps the id. Only a different recorded owner
        // forces a new one.
        if (prevOwner != null && prevOwner != expectedOwner) {
            id = UUID.randomUUID().toString()
        }
        prefs[store.mrefKey] = id
        // The baseline is written every time, so the next call compares against this owner.
        prefs[store.adidBaselineKey] = expectedOwner
        result.element = id
    }
}
