package app.ads

import android.content.Context
import app.identity.AdIdPermissionChecker

/**
 * Default implementation of ConfigProvider: the AD_ID permission check, then Play services'
 * AdvertisingIdClient through GaidFetcher.
 */
object DefaultConfigProvider : ConfigProvider {
    override suspend fun resolve(context: Context) = AdIdPermissionChecker.checkAdIdPermission(context)
}
