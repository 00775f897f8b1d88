/*
 * Wraps fetchBidToken for coroutine callers, trims the token, and turns an empty or
 * whitespace-only result into null.
 */
package app.identity

import android.content.Context
import app.session.SessionTracker

suspend fun runBidTokenSuspend(
    context: Context,
    gaid: String,
    trackingLimited: Boolean,
    adIdStatus: AdIdStatus,
    session: SessionTracker,
    serverUrl: String
): String? = BidTokenClient.fetchBidToken(context, gaid, trackingLimited, adIdStatus, session, serverUrl)?.trim()?.takeIf { it.isNotEmpty() }
