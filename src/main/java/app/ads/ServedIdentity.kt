package app.ads

import app.identity.AdIdStatus

/**
 * Identity values: GAID, DNT flag, ad-id status and mref.
 */
data class ServedIdentity(
    val gaid: String,
    val dnt: Boolean,
    val status: AdIdStatus,
    val mref: String,
)
