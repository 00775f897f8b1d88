package app.identity

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] under the store's id key. */
internal class PreferenceWriter(
    private val store: IdentityStore,
    private val value: String
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Unlike SessionIdEditor, this does no UUID check and leaves the baseline key unchanged.
        prefs[store.mrefKey] = value
    }
}
