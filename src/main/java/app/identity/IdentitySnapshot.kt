package app.identity

/** Point-in-time view of the mref and device ad id (GAID on Android). */
data class IdentitySnapshot(
    val mref: String,
    val idfa: String = "",
    val gaid: String = "",
    val idfv: String = "",
) {
    override fun toString(): String =
        "SCIdentitySnapshot(mref=$mref, idfa=$idfa, gaid=$gaid, idfv=$idfv)"

    companion object {
        /**
         * All four fields are empty, including mref.
         */
        val Empty = IdentitySnapshot(mref = "")
    }
}
