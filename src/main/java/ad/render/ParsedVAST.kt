package ad.render

/**
 * VAST 파싱 결과.
 */
internal data class ParsedVast(
    /** 동영상 URL. */
    val videoUrl: String,
    /** 노출 추적 URL 목록. */
    val impressionUrls: List<String>,
    /** 클릭 목적지 URL. 없으면 null. */
    val clickUrl: String?,
    /** 클릭 추적 URL 목록. */
    val clickTrackingUrls: List<String>,
    /** 이벤트별 추적 URL 매핑. */
    val trackingUrls: Map<String, List<String>>,
    /** 에러 추적 URL 목록. */
    val errorUrls: List<String>,
)
