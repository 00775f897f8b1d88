package ad.render

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class VastFetchCallback(private val renderer: AdRenderer) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // OkHttp calls back on a background thread, so each result is posted to the renderer's
        // handler.
        renderer.handler.post { reportFetchFailure(renderer, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read before closing the response. A missing or empty body, or a read that
        // breaks off, fails with the same code 301 as a network failure.
        val xml = try {
            response.body?.string()
        } catch (e: IOException) {
            renderer.handler.post { reportFetchFailure(renderer, e) }
            return
        } finally {
            response.close()
        }
        if (xml.isNullOrEmpty()) {
            renderer.handler.post { reportEmptyBody(renderer) }
        } else {
            renderer.handler.post { deliverVast(renderer, xml) }
        }
    }

    companion object {
        private fun reportFetchFailure(renderer: AdRenderer, e: IOException) {
            renderer.fail(301, "VAST XML fetch failed: ${e.message}", e)
        }
        private fun reportEmptyBody(renderer: AdRenderer) {
            renderer.fail(301, "VAST XML empty body", null)
        }
        private fun deliverVast(renderer: AdRenderer, xml: String) {
            renderer.loadVast(xml)
        }
    }
}
