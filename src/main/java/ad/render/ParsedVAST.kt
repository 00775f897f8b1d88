package ad.render

/**
 * VAST 파싱 결과.
 */
internal data class ParsedVAST(
    /** 동영상 URL. */
    val videoUrl: String,
    /** 노출 추적 URL 목록. */
    val impressionUrls: ArrayList<String>,
    /** 클릭 목적지 URL. 없으면 null. */
    val clickUrl: String?,
    /** 클릭 추적 URL 목록. */
    val clickTrackingUrls: ArrayList<String>,
    /** 이벤트별 추적 URL 매핑. */
    val trackingUrls: LinkedHashMap<String, ArrayList<String>>,
    /** 에러 추적 URL 목록. */
    val errorUrls: ArrayList<String>,
)
