package ad.render

/** A parsed ad markup: [VastCreative], [MraidCreative], [NativeCreative] or [NoAd]. */
sealed class AdCreative

object NoAd : AdCreative()
