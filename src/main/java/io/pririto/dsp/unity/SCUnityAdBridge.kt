package io.pririto.dsp.unity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ad.render.AdState
import ad.render.BidResponse
import ad.render.AdTracker
import io.pririto.dsp.SCAdResult
import io.pririto.dsp.SCDspSDK
import io.pririto.dsp.SCError
import io.pririto.dsp.SCInitParams
import io.pririto.dsp.SCPrivacySettings
import io.pririto.dsp.ad.SCAdInfo
import io.pririto.dsp.ad.SCBannerAdListener
import io.pririto.dsp.ad.SCBannerAdView
import io.pririto.dsp.ad.SCInterstitialAd
import io.pririto.dsp.ad.SCInterstitialAdListener
import io.pririto.dsp.ad.SCRewardedAd
import io.pririto.dsp.ad.SCRewardedAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Static facade called from Unity. Every SDK and ad event is reported to the
 * registered [Callback] as a JSON string.
 *
 * Threading:
 *   - Banner APIs (`createBanner`, `showBanner`, ...) post to the UI
 *     thread via `currentActivity().runOnUiThread { ... }`.
 *   - Async APIs (`initialize`, `loadInterstitial`, `loadRewarded`) run
 *     on `Dispatchers.Main`.
 */
object SCUnityAdBridge {

    /**
     * Receives every bridge event as a JSON string; the `event` field names it.
     */
    fun interface Callback {
        fun onEvent(json: String)
    }

    /**
     * Written from the Unity thread through setCallback and read when events are emitted on the
     * main or UI thread, so a swapped handler is seen without locking.
     */
    @Volatile private var callback: Callback? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later loads and
     * initializes still run. Dispatchers.Main delivers SDK results and listener setup on the main
     * thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Keyed by the Unity instanceId. The main-thread coroutines write these maps and the Unity
     * calling thread reads them, hence ConcurrentHashMap. Holds at most one ready ad per id.
     */
    internal val interstitials = ConcurrentHashMap<String, SCInterstitialAd>()
    internal val rewardeds = ConcurrentHashMap<String, SCRewardedAd>()
    private val banners = ConcurrentHashMap<String, SCBannerAdView>()

    /**
     * Process-foreground gate for ad presentation.
     */
    internal var foregroundGate: ForegroundGate = LifecycleForegroundGate

    /**
     * Per-instance show state: [PendingShows.loading] marks a load in
     * progress, [PendingShows.pendingPlacements] keeps the placement of a
     * show requested before the ad finished loading.
     */
    internal val interstitialShows = PendingShows()
    /**
     * Same protocol as interstitialShows, kept separately so one id may be used for both formats.
     */
    internal val rewardedShows = PendingShows()

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    /**
     * Registers the event callback. Calling again swaps the handler; passing
     * `null` detaches it and later events are dropped.
     */
    @JvmStatic fun setCallback(cb: Callback?) {
        callback = cb
    }

    @JvmStatic fun initialize(sdkKey: String, serverURL: String) {
        // Only the application context is captured, so the launched coroutine does not hold the
        // Unity activity.
        val app = currentActivity()?.applicationContext
        if (app == null) {
            // No Unity activity means the SDK is never called. Unity still gets the same 1001
            // failure as a thrown initialize.
            emitErrorEvent(event = "OnSdkInitializeFailed", instanceId = "", errorCode = 1001, error = "no_activity")
            return
        }
        val params = SCInitParams(sdkKey, serverURL)
        scope.launch {
            try {
                SCDspSDK.instance.initialize(app, params)
                emitEvent(event = "OnSdkInitialized")   // instanceId empty - SDK-wide
            } catch (e: Exception) {
                emitErrorEvent(event = "OnSdkInitializeFailed", instanceId = "", errorCode = 1001, error = e.message ?: "unknown")
            }
        }
    }

    // ---------------------------------------------------------------------
    // Privacy facades
    // ---------------------------------------------------------------------

    @JvmStatic fun setTCFConsentString(value: String) = SCPrivacySettings.setTcfConsentString(value)
    @JvmStatic fun setUSPrivacyString(value: String) = SCPrivacySettings.setUsPrivacyString(value)
    @JvmStatic fun setHasUserConsent(value: Boolean) = SCPrivacySettings.setHasUserConsent(value)
    @JvmStatic fun setIsAgeRestrictedUser(value: Boolean) = SCPrivacySettings.setAgeRestrictedUser(value)
    @JvmStatic fun setIsDoNotSell(value: Boolean) = SCPrivacySettings.setDoNotSell(value)

    // ---------------------------------------------------------------------
    // Interstitial - split request/show
    // ---------------------------------------------------------------------

    /**
     * Requests an interstitial. Emits `OnInterstitialLoaded` on success and
     * `OnInterstitialLoadFailed` on error or when there is no bid (code 2000).
     * A show requested while loading is presented once the ad is ready.
     */
    @JvmStatic fun loadInterstitial(instanceId: String, adUnitId: String) {
        // Mark the load as in progress before launching, so a
        // [showInterstitial] arriving before the result is deferred
        // instead of failing with "not_loaded".
        interstitialShows.loading.add(instanceId)
        scope.launch {
            // Suspends on the main dispatcher until the SDK returns Loaded, Error or NoBid.
            when (val r = SCDspSDK.instance.requestInterstitial(adUnitId)) {
                is SCAdResult.Loaded -> {
                    val ad = r.ad
                    // The listener is attached before the ad is cached or announced, so a show
                    // made from Unity's OnInterstitialLoaded handler still reports its events.
                    ad.listener = object : SCInterstitialAdListener {
                        override fun interstitialAdDidShow(ad: SCInterstitialAd) = emitRevenueEvent("OnInterstitialShown", instanceId, ad.bidResponse)
                        override fun interstitialAdDidHide(ad: SCInterstitialAd) {
                            emitRevenueEvent("OnInterstitialHidden", instanceId, ad.bidResponse)
                            // An interstitial is shown once. After the Hidden event a new
                            // showInterstitial fails with not_loaded until loadInterstitial runs
                            // again; an ad reloaded meanwhile under the same id stays.
                            interstitials.remove(instanceId, ad)   // single-shot
                        }
                        override fun interstitialAdDidFailToShow(ad: SCInterstitialAd, error: SCError) =
                            emitErrorEvent("OnInterstitialShowFailed", instanceId, error.toUnityCode(), error.toUnityMessage())
                        override fun interstitialAdDidClick(ad: SCInterstitialAd) = emitRevenueEvent("OnInterstitialClicked", instanceId, ad.bidResponse)
                    }
                    // The SCAdInfo argument is ignored. Revenue fields come from the bid response,
                    // like every other interstitial event.
                    ad.revenueListener = { info -> emitRevenueEvent("OnInterstitialRevenuePaid", instanceId, ad.bidResponse) }
                    // Cache first, then emit Loaded, then flush the pending show. A show called
                    // from the Loaded handler finds the cached ad and presents directly; its
                    // placement is not queued.
                    interstitials[instanceId] = ad
                    emitRevenueEvent("OnInterstitialLoaded", instanceId, ad.bidResponse)
                    // Clears the loading marker. Any placement deferred while loading is presented
                    // now.
                    onInterstitialReady(instanceId, ad)
                }
                is SCAdResult.Error -> {
                    onInterstitialLoadFailed(instanceId, r.error.toUnityCode(), r.error.toUnityMessage())
                }
                // A no-bid result is reported like a load error, with the bridge's own code 2000.
                SCAdResult.NoBid -> {
                    // 2000 = no bid
                    onInterstitialLoadFailed(instanceId, 2000, "no_bid")
                }
            }
        }
    }

    /**
     * Shows the cached interstitial, or defers the show until a pending load
     * finishes. Emits `OnInterstitialShowFailed` with `not_loaded` when no
     * load is cached or in progress.
     */
    @JvmStatic fun showInterstitial(instanceId: String, placement: String) {
        // A cached ad wins over a pending load, so a show during a reload presents the older ad.
        val ad = interstitials[instanceId]
        if (ad != null) {
            presentInterstitial(instanceId, ad, placement)
            return
        }
        if (instanceId !in interstitialShows.loading) {
            // Neither a pending load nor a cached ad.
            emitErrorEvent("OnInterstitialShowFailed", instanceId, 3000, "not_loaded")
            return
        }
        // Load in progress: keep the first requested placement; the load
        // result drives the show or the failure event.
        interstitialShows.pendingPlacements.putIfAbsent(instanceId, placement)
        // The load may have finished and drained meanwhile: take the placement back and show again.
        if (instanceId !in interstitialShows.loading && interstitialShows.pendingPlacements.remove(instanceId, placement)) {
            showInterstitial(instanceId, placement)
        }
    }

    /**
     * Presents [ad] through [PresentInterstitial], which waits for the
     * process to be at least `Lifecycle.State.STARTED`.
     */
    private fun presentInterstitial(instanceId: String, ad: SCInterstitialAd, placement: String) {
        AdPresenter.present(PresentInterstitial(instanceId, ad, placement))
    }

    /**
     * With no deferred show the ad only stays cached and waits for an explicit showInterstitial.
     */
    internal fun onInterstitialReady(instanceId: String, ad: SCInterstitialAd) {
        // Clear the load marker and present any show requested while loading.
        interstitialShows.loading.remove(instanceId)
        val placement = interstitialShows.pendingPlacements.remove(instanceId) ?: return
        presentInterstitial(instanceId, ad, placement)
    }

    /**
     * The marker is dropped before the events are sent, so a show called from the failure handler
     * gets not_loaded rather than being queued.
     */
    internal fun onInterstitialLoadFailed(instanceId: String, code: Int, message: String) {
        interstitialShows.loading.remove(instanceId)
        val pending = interstitialShows.pendingPlacements.remove(instanceId)
        // The load failure is always sent before the deferred show failure.
        emitErrorEvent("OnInterstitialLoadFailed", instanceId, code, message)
        // A show deferred during the load fails with the same error.
        if (pending != null) {
            emitErrorEvent("OnInterstitialShowFailed", instanceId, code, message)
        }
    }

    internal fun onRewardedReady(instanceId: String, ad: SCRewardedAd) {
        rewardedShows.loading.remove(instanceId)
        val placement = rewardedShows.pendingPlacements.remove(instanceId) ?: return
        presentRewarded(instanceId, ad, placement)
    }

    internal fun onRewardedLoadFailed(instanceId: String, code: Int, message: String) {
        rewardedShows.loading.remove(instanceId)
        val pending = rewardedShows.pendingPlacements.remove(instanceId)
        emitErrorEvent("OnRewardedLoadFailed", instanceId, code, message)
        // A show deferred during the load fails with the same error.
        if (pending != null) {
            emitErrorEvent("OnRewardedShowFailed", instanceId, code, message)
        }
    }

    /**
     * Presents [ad] through [PresentRewarded], which waits for the process
     * to be at least `Lifecycle.State.STARTED`.
     */
    private fun presentRewarded(instanceId: String, ad: SCRewardedAd, placement: String) {
        AdPresenter.present(PresentRewarded(instanceId, ad, placement))
    }

    /**
     * All three entries are cleared. A later show then gets not_loaded, and an already queued
     * present action finds no matching ad and does nothing.
     */
    @JvmStatic fun destroyInterstitial(instanceId: String) {
        interstitials.remove(instanceId)
        interstitialShows.loading.remove(instanceId)
        interstitialShows.pendingPlacements.remove(instanceId)
    }

    // ---------------------------------------------------------------------
    // Rewarded - split request/show
    // ---------------------------------------------------------------------

    /**
     * Requests a rewarded ad. Emits `OnRewardedLoaded` on success and
     * `OnRewardedLoadFailed` on error or when there is no bid (code 2000).
     * A show requested while loading is presented once the ad is ready.
     */
    @JvmStatic fun loadRewarded(instanceId: String, adUnitId: String) {
        // Mark the load as in progress before launching (see [loadInterstitial]).
        rewardedShows.loading.add(instanceId)
        // Same flow as loadInterstitial: listener, cache, Loaded event, then any deferred show.
        scope.launch {
            when (val r = SCDspSDK.instance.requestRewarded(adUnitId)) {
                is SCAdResult.Loaded -> {
                    val ad = r.ad
                    ad.listener = object : SCRewardedAdListener {
                        override fun rewardedAdDidShow(ad: SCRewardedAd) = emitRevenueEvent("OnRewardedShown", instanceId, ad.bidResponse)
                        override fun rewardedAdDidHide(ad: SCRewardedAd, userEarnedReward: Boolean) {
                            if (userEarnedReward) {
                                // Earned is emitted before Hidden, and only when the SDK reports
                                // the reward.
                                emitRevenueEvent("OnRewardedEarned", instanceId, ad.bidResponse)
                            }
                            emitRevenueEvent("OnRewardedHidden", instanceId, ad.bidResponse)
                            // Single-shot like interstitials: the slot is freed after Hidden.
                            rewardeds.remove(instanceId, ad)   // single-shot
                        }
                        override fun rewardedAdDidFailToShow(ad: SCRewardedAd, error: SCError) =
                            emitErrorEvent("OnRewardedShowFailed", instanceId, error.toUnityCode(), error.toUnityMessage())
                        override fun rewardedAdDidClick(ad: SCRewardedAd) = emitRevenueEvent("OnRewardedClicked", instanceId, ad.bidResponse)
                        override fun rewardedAdVideoDidStart(ad: SCRewardedAd) = emitRevenueEvent("OnRewardedVideoStarted", instanceId, ad.bidResponse)
                        override fun rewardedAdVideoDidComplete(ad: SCRewardedAd) = emitRevenueEvent("OnRewardedVideoCompleted", instanceId, ad.bidResponse)
                    }
                    // The SCAdInfo argument is ignored; revenue comes from the bid response.
                    ad.revenueListener = { info -> emitRevenueEvent("OnRewardedRevenuePaid", instanceId, ad.bidResponse) }
                    rewardeds[instanceId] = ad
                    emitRevenueEvent("OnRewardedLoaded", instanceId, ad.bidResponse)
                    onRewardedReady(instanceId, ad)
                }
                is SCAdResult.Error -> {
                    onRewardedLoadFailed(instanceId, r.error.toUnityCode(), r.error.toUnityMessage())
                }
                SCAdResult.NoBid -> {
                    // 2000 = no bid
                    onRewardedLoadFailed(instanceId, 2000, "no_bid")
                }
            }
        }
    }

    /**
     * Shows the cached rewarded ad, or defers the show until a pending load
     * finishes. Emits `OnRewardedShowFailed` with `not_loaded` when no load
     * is cached or in progress.
     */
    @JvmStatic fun showRewarded(instanceId: String, placement: String) {
        val ad = rewardeds[instanceId]
        if (ad != null) {
            presentRewarded(instanceId, ad, placement)
            return
        }
        // Neither a cached ad nor a load in progress. A show deferred during a load keeps its
        // first placement.
        if (instanceId !in rewardedShows.loading) {
            emitErrorEvent("OnRewardedShowFailed", instanceId, 3000, "not_loaded")
            return
        }
        rewardedShows.pendingPlacements.putIfAbsent(instanceId, placement)
        // The load may have finished and drained meanwhile: take the placement back and show again.
        if (instanceId !in rewardedShows.loading && rewardedShows.pendingPlacements.remove(instanceId, placement)) {
            showRewarded(instanceId, placement)
        }
    }

    /**
     * Called when a show times out: reports a `watchdog_timeout` tracking
     * event, drops all state for [instanceId] and closes the ad activity.
     */
    @JvmStatic fun onShowWatchdogTimeout(
        instanceId: String,
        adUnitId: String,
        adFormat: String,
        phase: String,
        elapsedMs: Long,
    ) {
        // The interstitial slot is checked first. The adId is empty when neither slot holds an ad
        // for this id.
        val adId = interstitials[instanceId]?.bidResponse?.adId
            ?: rewardeds[instanceId]?.bidResponse?.adId
            ?: ""
        val tracker = AdTracker.instance
        // With an empty baseUrl nothing is reported, but the cleanup below still runs.
        if (tracker.baseUrl.isNotEmpty()) {
            // For example "&ad_unit_id=u1&format=rewarded&phase=show&elapsed_ms=5000". Values are
            // appended as given.
            val extra = "&ad_unit_id=$adUnitId&format=$adFormat&phase=$phase&elapsed_ms=$elapsedMs"
            if (adId.isEmpty()) {
                // Without an adId the URL is built here. fg_ms is -1 when no foreground provider
                // is set.
                val url = tracker.baseUrl +
                    "/v1/tr/tracking/watchdog_timeout?ts=${tracker.nowMsProvider()}" +
                    "&fg_ms=${tracker.foregroundMsProvider?.invoke() ?: -1L}" +
                    extra + tracker.gaidQueryParam()
                tracker.sender.send(url, true)
            } else {
                tracker.sendTrackingEvent("watchdog_timeout", adId, extra)
            }
        }
        // adFormat is not used to pick a slot. Both formats are cleared for this id, and any
        // queued present action will find no matching ad.
        interstitialShows.loading.remove(instanceId)
        interstitialShows.pendingPlacements.remove(instanceId)
        rewardedShows.loading.remove(instanceId)
        rewardedShows.pendingPlacements.remove(instanceId)
        interstitials.remove(instanceId)
        rewardeds.remove(instanceId)
        // The activity is finished on the main thread. If AdState holds no live activity, nothing
        // happens.
        scope.launch {
            AdState.activityRef?.get()?.finish()
        }
    }

    /**
     * Pass-through to [SCDspSDK.trackILRD].
     */
    @JvmStatic fun trackILRD(
        revenue: Double,
        adUnitId: String,
        adFormat: String,
        mediationNetworkName: String,
        countryCode: String,
        mediationAdUnit: String,
        mediationCreativeId: String,
        mediationDspName: String,
        mediationNetworkPlacement: String,
        mediationRevenuePrecision: String,
    ) {
        io.pririto.dsp.SCDspSDK.instance.trackILRD(
            revenue,
            adUnitId,
            adFormat,
            mediationNetworkName,
            countryCode,
            mediationAdUnit,
            mediationCreativeId,
            mediationDspName,
            mediationNetworkPlacement,
            mediationRevenuePrecision,
        )
    }

    @JvmStatic fun destroyRewarded(instanceId: String) {
        rewardeds.remove(instanceId)
        rewardedShows.loading.remove(instanceId)
        rewardedShows.pendingPlacements.remove(instanceId)
    }

    // ---------------------------------------------------------------------
    // Banner
    // ---------------------------------------------------------------------

    @JvmStatic fun createBanner(instanceId: String, adUnitId: String, isMrec: Boolean, position: Int, placement: String) {
        // With no Unity activity the call is dropped and no event is sent. All banner work runs on
        // the UI thread.
        val activity = currentActivity() ?: return
        activity.runOnUiThread {
            createBannerView(instanceId, activity, position, adUnitId, isMrec, placement)
        }
    }

    @JvmStatic fun showBanner(instanceId: String) {
        val activity = currentActivity() ?: return
        activity.runOnUiThread {
            showBannerView(instanceId)
        }
    }

    @JvmStatic fun hideBanner(instanceId: String) {
        val activity = currentActivity() ?: return
        activity.runOnUiThread {
            hideBannerView(instanceId)
        }
    }

    @JvmStatic fun destroyBanner(instanceId: String) {
        val activity = currentActivity() ?: return
        activity.runOnUiThread {
            destroyBannerView(instanceId)
        }
    }

    private fun createBannerView(instanceId: String, activity: Activity, position: Int, adUnitId: String, isMrec: Boolean, placement: String) {
        // Idempotent: destroy any existing view for this id first.
        banners.remove(instanceId)?.also {
            // The old view is destroyed and detached from the hierarchy before a replacement is
            // added, so one id never leaves two views on screen.
            it.destroy()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        val view = SCBannerAdView(activity)
        view.adUnitId = adUnitId
        view.isMrec = isMrec
        // An empty placement from Unity is passed to the view as null.
        view.placement = placement.takeIf { it.isNotEmpty() }
        view.listener = object : SCBannerAdListener {
            override fun bannerAdDidLoad(view: SCBannerAdView) = emitEvent("OnBannerLoaded", instanceId)
            // The view's error string is forwarded under the bridge's fixed code 2001.
            override fun bannerAdDidFailToLoad(view: SCBannerAdView, error: String) = emitErrorEvent("OnBannerLoadFailed", instanceId, 2001, error)
            override fun bannerAdDidClick(view: SCBannerAdView) = emitEvent("OnBannerClicked", instanceId)
        }
        view.revenueListener = { info ->
            emitBannerRevenue(instanceId, info)
        }
        // Position 0 anchors to the top; any other value anchors to the bottom. The banner is
        // always centred horizontally.
        val gravity = if (position == 0) android.view.Gravity.TOP else android.view.Gravity.BOTTOM
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            gravity or android.view.Gravity.CENTER_HORIZONTAL,
        )
        // Added straight to the window's decor view, so the banner overlays Unity's content
        // without a layout of its own.
        val decorView = activity.window.decorView as ViewGroup
        decorView.addView(view, lp)
        // Registered before load() so showBanner, hideBanner or destroyBanner calls made while
        // loading reach this view.
        banners[instanceId] = view
        view.load()
    }

    private fun showBannerView(instanceId: String) {
        // An unknown id does nothing and sends no event.
        banners[instanceId]?.visibility = View.VISIBLE
    }

    private fun hideBannerView(instanceId: String) {
        // GONE also frees the banner's layout space, unlike INVISIBLE.
        banners[instanceId]?.visibility = View.GONE
    }

    private fun destroyBannerView(instanceId: String) {
        banners.remove(instanceId)?.also {
            it.destroy()
            (it.parent as? ViewGroup)?.removeView(it)
        }
    }

    // ---------------------------------------------------------------------
    // JSON wire (Kotlin -> Unity)
    // ---------------------------------------------------------------------

    private fun emitRevenueEvent(event: String, instanceId: String, bid: BidResponse) {
        // Full-screen formats always report 0 expected revenue; only banners carry a value.
        emitEvent(
            event = event,
            instanceId = instanceId,
            adId = bid.adId,
            revenueMicroUsd = bid.revenueMicroUsd,
            expectedRevenueMicroUsd = 0,
            creativeId = bid.creativeAssetId,
            revenuePrecision = bid.revenuePrecision,
            dspName = bid.dspName,
            countryCode = bid.countryCode,
        )
    }

    private fun emitBannerRevenue(instanceId: String, info: SCAdInfo) {
        // Null SCAdInfo fields become empty strings, and emitEvent then leaves them out of the
        // JSON.
        emitEvent(
            event = "OnBannerRevenuePaid",
            instanceId = instanceId,
            adId = "",   // banners don't carry adId
            revenueMicroUsd = info.revenueMicroUsd,
            expectedRevenueMicroUsd = info.expectedRevenueMicroUsd,
            creativeId = info.creativeIdentifier ?: "",
            revenuePrecision = info.revenuePrecision ?: "",
            dspName = info.dspName ?: "",
            countryCode = info.countryCode ?: "",
        )
    }

    internal fun emitErrorEvent(event: String, instanceId: String, errorCode: Int, error: String) {
        emitEvent(event, instanceId, errorCode = errorCode, error = error)
    }

    /**
     * Builds the event JSON and forwards it to the registered [Callback].
     * Empty strings and a zero error code are left out; with no callback
     * the event is dropped.
     */
    private fun emitEvent(
        event: String,
        instanceId: String = "",
        adId: String = "",
        revenueMicroUsd: Long = 0L,
        expectedRevenueMicroUsd: Long = 0L,
        creativeId: String = "",
        revenuePrecision: String = "",
        dspName: String = "",
        countryCode: String = "",
        errorCode: Int = 0,
        error: String = "",
    ) {
        // Both revenue fields are always present, even when 0. For example
        // {"event":"OnInterstitialShowFailed","instanceId":"i1","revenueMicroUsd":0,"expectedRevenueMicroUsd":0,"errorCode":3000,"error":"not_loaded"}.
        val json = JSONObject().apply {
            put("event", event)
            if (instanceId.isNotEmpty()) put("instanceId", instanceId)
            if (adId.isNotEmpty()) put("adId", adId)
            put("revenueMicroUsd", revenueMicroUsd)
            put("expectedRevenueMicroUsd", expectedRevenueMicroUsd)
            if (creativeId.isNotEmpty()) put("creativeId", creativeId)
            if (revenuePrecision.isNotEmpty()) put("revenuePrecision", revenuePrecision)
            if (dspName.isNotEmpty()) put("dspName", dspName)
            if (countryCode.isNotEmpty()) put("countryCode", countryCode)
            if (errorCode != 0) put("errorCode", errorCode)
            if (error.isNotEmpty()) put("error", error)
        }.toString()
        // A throwing callback must not propagate to the caller; the event
        // is dropped in that case.
        runCatching { callback?.onEvent(json) }
    }

    /**
     * Any reflection failure, including a missing UnityPlayer class, gives null. Callers treat
     * null as no activity.
     */
    internal fun currentActivity(): Activity? {
        // Reads the static UnityPlayer.currentActivity field via reflection.
        return try {
            val clazz = Class.forName("com.unity3d.player.UnityPlayer")
            val field = clazz.getDeclaredField("currentActivity")
            field.isAccessible = true
            field.get(null) as? Activity
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Code ranges: 1xxx SDK and init, 2xxx load and network, 3xxx show. The bridge itself also
     * uses 2000 (no bid), 2001 (banner load), 3000 (not loaded) and 3003 (no activity).
     */
    private fun SCError.toUnityCode(): Int = when (this) {
        is SCError.NotInitialized -> 1000
        is SCError.AdExpired -> 3001
        is SCError.AdAlreadyShowing -> 3002
        is SCError.NetworkError -> 2002
        is SCError.SdkInitFailed -> 1001
        is SCError.CreativeLoadFailed -> 2004
    }

    /**
     * Only the network and init errors append the SDK's detail text after the prefix.
     */
    private fun SCError.toUnityMessage(): String = when (this) {
        is SCError.NotInitialized -> "not_initialized"
        is SCError.AdExpired -> "ad_expired"
        is SCError.AdAlreadyShowing -> "ad_already_showing"
        is SCError.NetworkError -> "network: $detail"
        is SCError.SdkInitFailed -> "init_failed: $detail"
        is SCError.CreativeLoadFailed -> "creative_load_failed"
    }
}
