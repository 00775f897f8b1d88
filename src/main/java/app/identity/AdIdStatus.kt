package app.identity

/** Outcome of the advertising id lookup; [value] is the code sent in the device info. */
enum class AdIdStatus(val value: Int) {
    OK(0),
    USER_OPT_OUT(1),
    PERMISSION_DENIED(2),
    PROVIDER_UNAVAILABLE(3),
    TIMEOUT(4),
    TIMEOUT_FALLBACK(5),
}
