/*
 * Hands an ad off to SCAdActivity. The bid response, listener, reward flag and a creative set
 * built from the response (REWARDED or INTERSTITIAL mode) are written into the shared AdState
 * first, so that state is in place before the activity is started in a new task.
 */
package ad.render

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.syrinia.SdkInitResponse
import com.safedk.android.utils.Logger
import io.pririto.dsp.ad.SCAdActivity

object AdActivityLauncher {

    fun launch(context: Activity, resp: BidResponse, rewarded: Boolean, cb: AdListener, ctaConfig: SdkInitResponse) {
        AdState.response         = resp
        AdState.listener         = cb
        AdState.rewarded         = rewarded
        AdState.creativeSet      = CreativeSetFactory.createCreativeSet(resp, if (rewarded) AdMode.REWARDED else AdMode.INTERSTITIAL)
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, Intent(context, SCAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent returns without starting anything.
            if (intent == null)
                return;
            
            context.startActivity(intent);
        }
}
