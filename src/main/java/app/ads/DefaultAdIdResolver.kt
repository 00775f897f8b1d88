package app.ads

import android.content.Context
import app.identity.AdIdPermissionChecker

/**
 * Default implementation of AdIdResolver: the AD_ID permission check, then Play services'
 * AdvertisingIdClient through GaidFetcher.
 */
object DefaultAdIdResolver : AdIdResolver {
    override suspend fun resolve(context: Context) = AdIdPermissionChecker.checkAdIdPermission(context)
}
