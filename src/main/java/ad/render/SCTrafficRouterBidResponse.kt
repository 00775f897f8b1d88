package ad.render

import io.pririto.dsp.ad.SCAdInfo

/**
 * 입찰 응답. 노출/클릭 추적 URL과 크리에이티브 자산 목록을 포함한다.
 */
public data class SCTrafficRouterBidResponse(
    val adId: String,
    val ttlSec: Int,
    val impressionTrackingUrls: List<String>,
    val clickTrackingUrls: List<String>,
    val revenueMicroUsd: Long,
    val expectedRevenueMicroUsd: Long = 0L,
    /**
     * 크리에이티브 식별자. 빈 문자열이면 [toAdInfo] 가 null 로 넘긴다.
     */
    val creativeAssetId: String = "",
    /**
     * 가격 정밀도 플래그. 빈 문자열이면 [toAdInfo] 가 null 로 넘긴다.
     */
    val revenuePrecision: String = "",
    /**
     * 응찰에 사용된 DSP 식별자. 빈 문자열이면 [toAdInfo] 가 null 로 넘긴다.
     */
    val dspName: String = "",
    /**
     * 국가 코드. 빈 문자열이면 [toAdInfo] 가 null 로 넘긴다.
     */
    val countryCode: String = "",
    /**
     * 클릭 시 이동할 목적지 URL.
     */
    val clickDestinationUrl: String = "",
    /**
     * ad markup 에서 풀어낸 크리에이티브 자산 목록.
     */
    val creativeAssets: ArrayList<CreativeAsset> = ArrayList(),
) {
    /**
     * 외부로 전달할 [SCAdInfo] 스냅샷 생성.
     *
     * 값은 변환 없이 그대로 전달하며, 빈 문자열 필드는 null 로 둔다.
     */
    fun toAdInfo(
        adUnitId: String,
        mediation: String?,
        format: String,
    ): SCAdInfo {
        // 빈 문자열은 null 로 매핑한다.
        return SCAdInfo(
            adUnitId,
            "SC DSP",
            mediation,
            null,
            revenueMicroUsd,
            0L,
            revenuePrecision.takeIf { it.isNotEmpty() },
            creativeAssetId.takeIf { it.isNotEmpty() },
            dspName.takeIf { it.isNotEmpty() },
            format,
            countryCode.takeIf { it.isNotEmpty() },
        )
    }
}
