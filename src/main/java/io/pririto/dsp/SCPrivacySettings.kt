/*
 * Holds process-wide privacy flags in one object. Each field is volatile, so a write from one
 * thread is seen by later reads on others, and only the matching setter can change it. Strings
 * start empty and booleans false.
 */
package io.pririto.dsp

/** Privacy signals sent in the device info of the bid token. */
object SCPrivacySettings {
    @Volatile var tcfConsentString: String = ""
        private set
    @Volatile var usPrivacyString: String = ""
        private set
    @Volatile var hasUserConsent: Boolean = false
        private set
    @Volatile var isAgeRestrictedUser: Boolean = false
        private set
    @Volatile var isDoNotSell: Boolean = false
        private set

    fun setTcfConsentString(value: String) { tcfConsentString = value }
    fun setUsPrivacyString(value: String) { usPrivacyString = value }
    fun setHasUserConsent(value: Boolean) { hasUserConsent = value }
    fun setAgeRestrictedUser(value: Boolean) { isAgeRestrictedUser = value }
    fun setDoNotSell(value: Boolean) { isDoNotSell = value }
}
