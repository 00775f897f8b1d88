package ad.render

/** The bid response under the name its callers use. */
typealias BidResponse = SCTrafficRouterBidResponse
