/*
 * Tells the two full-screen modes apart: interstitial and rewarded.
 */
package ad.render

enum class AdMode { INTERSTITIAL, REWARDED }
