package app.identity

import java.io.File

/** Supplies the identity preferences file in the no-backup directory. */
internal class PreferencesFileProvider(private val store: IdentityStore) : () -> File {
    /**
     * Android auto backup skips noBackupFilesDir, so the ids are not restored onto another device.
     */
    override operator fun invoke(): File =
        File(store.context.noBackupFilesDir, "sc_dsp_sdk_identity.preferences_pb")
}
