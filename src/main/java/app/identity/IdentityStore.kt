package app.identity

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps a per-install random UUID and an advertising ID baseline in a
 * DataStore owned by this integration.
 */
internal class IdentityStore(internal val context: Context) {

    internal val mrefKey = stringPreferencesKey("com.sc-dsp.mref")
    internal val adidBaselineKey = stringPreferencesKey("com.sc-dsp.adid_baseline")
    /**
     * DataStore allows only one active instance per file in a process, so more than one
     * IdentityStore per process would conflict.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        produceFile = PreferencesFileProvider(this)
    )

    @Volatile
    private var cachedId: String? = null
    private val mutex = Mutex()

    /** Return the stable ID for this installation, generating one if needed. */
    suspend fun getCachedIdentity(): String {
        // Lock-free fast path; cachedId is volatile, so a value set under the mutex is seen by
        // other threads.
        cachedId?.let { return it }
        return mutex.withLock {
            // Checked again under the lock so concurrent first callers load or create only one ID.
            cachedId ?: loadOrCreateIdentity().also { cachedId = it }
        }
    }

    /**
     * Normalize and persist the advertising identifier as the baseline; return and cache the
     * per-install id, which [SessionIdEditor] renews when the baseline owner changed.
     */
    suspend fun saveIdentity(value: String): String {
        val normalized = AdIdNormalizer.normalize(value)
        return mutex.withLock {
            val result = Ref.ObjectRef<String>()
            dataStore.edit { prefs -> SessionIdEditor(this@IdentityStore, normalized, result)(prefs) }
            cachedId = result.element
            result.element
        }
    }

    /** Read the currently stored advertising baseline. */
    suspend fun loadCachedAdId(): String? {
        return dataStore.data.first()[adidBaselineKey]
    }

    /**
     * Load the persisted ID, generating and storing a new UUID when none
     * valid is present.
     */
    suspend fun loadOrCreateIdentity(): String {
        // Remove the old copy at the default datastore path; failures are ignored.
        runCatching {
            val staleFile = File(File(context.filesDir, "datastore"), FILE_NAME)
            if (staleFile.exists()) staleFile.delete()
        }

        val existing = dataStore.data.first()[mrefKey]
        // A stored value that is empty or does not parse as a UUID is treated as absent.
        if (!existing.isNullOrEmpty() && runCatching { UUID.fromString(existing) }.isSuccess) {
            return existing
        }

        // The new UUID overwrites whatever invalid value was stored under mrefKey.
        val newId = UUID.randomUUID().toString()
        dataStore.edit { prefs ->
            PreferenceWriter(this@IdentityStore, newId)(prefs)
        }
        return newId
    }

    companion object {
        /**
         * The old store lived under this name in the datastore directory of filesDir.
         */
        private const val FILE_NAME = "sc_dsp_sdk_identity.preferences_pb"
    }
}
