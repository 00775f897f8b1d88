package app.identity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the AD_ID permission and runs the lookup on the IO dispatcher.
 */
internal object AdIdPermissionChecker {
    /**
     * The permission is checked on the calling thread; only the lookup moves to the IO dispatcher.
     */
    suspend fun checkAdIdPermission(context: Context): GaidResult {
        // The AD_ID permission exists only from Android 13 (API 33); older versions count as granted.
        val hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission("com.google.android.gms.permission.AD_ID") == PackageManager.PERMISSION_GRANTED
        // The lookup receives the permission result computed above rather than checking again.
        return withContext(Dispatchers.IO) { GaidFetcher(hasPermission, context).fetch() }
    }
}
