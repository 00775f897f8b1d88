package app.ads

import android.content.Context
import app.identity.GaidResult

/** The SDK's ad id resolver: looks up the advertising id and its status. */
interface AdIdResolver {
    suspend fun resolve(context: Context): GaidResult
}
