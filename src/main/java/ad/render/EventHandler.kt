/*
 * One-method interface taking an event name with its JSON payload.
 */
package ad.render

internal fun interface EventHandler {
    fun dispatch(name: String, json: String)
}
