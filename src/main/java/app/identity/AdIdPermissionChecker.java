package app.identity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.ads.InitContinuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Checks the AD_ID permission and runs the lookup on the IO dispatcher.
 */
public abstract class AdIdPermissionChecker {
    /**
     * The permission is checked on the calling thread; only the lookup moves to the IO dispatcher.
     * Returns whatever withContext returns for this continuation.
     */
    public static Object checkAdIdPermission(Context context, InitContinuation continuation) {
        // The AD_ID permission exists only from Android 13 (API 33); older versions count as granted.
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission("com.google.android.gms.permission.AD_ID")
                == PackageManager.PERMISSION_GRANTED;
        // The task receives the permission result computed above rather than checking again.
        return BuildersKt.withContext(Dispatchers.getIO(), new AdIdLookupTask(hasPermission, context, null), continuation);
    }
}
