/*
 * Holds the request's status code, or -1 on encryption failure, and an optional token.
 */
package app.identity

data class BidTokenResponse(val code: Int, val token: String?)
