/*
 * Holds the header values that HttpSender.addHeaders reads on each trusted request. Every field is
 * volatile, so a write on one thread is seen by request threads. Until initialize runs, the app
 * and SDK values carry only their prefixes and bundleId is empty.
 */
package sdk.net

import android.content.Context
import android.os.Build

object SdkHeaders {

    @Volatile var appVersion: String = "AppVersion/"
    @Volatile var osVersion: String = "OS/Android; osv/" + (Build.VERSION.RELEASE ?: "")
    @Volatile var sdkVersion: String = "SdkVersion/"
    @Volatile var bundleId: String = ""
    /**
     * This is called on every trusted request, so its answer can change between calls.
     */
    @Volatile var clientOptProvider: () -> Boolean = { false }
    @Volatile var mrefValue: String = ""

    fun initialize(context: Context, sdkVersion: String) {
        val versionName = runCatching {
            // A lookup failure and a null versionName both end up as "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrDefault("") ?: ""
        appVersion = "AppVersion/" + versionName
        osVersion = "OS/Android; osv/" + (Build.VERSION.RELEASE ?: "")
        this.sdkVersion = "SdkVersion/" + sdkVersion
        bundleId = context.packageName ?: ""
    }
}
