package sdk.net

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Fire-and-forget outcome of [HttpSender.getAsync]: the response is closed, a failure logged. */
internal class ResponseCallback : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.d("AdNetSdk", "HTTP ${call.request().method} ${call.request().url} failed: ${e.message}")
    }
}
