/*
 * Serves as the process-wide ad SDK entry point: one shared instance initializes once, then issues
 * bid requests and reports events. initialize starts a single shared async job. That job resolves
 * the advertising ID and stored identity under initMutex, then sets the shared HTTP headers and
 * bid-token fields, fetches the remote config, and builds the bid client, ILRD reporter, tracker
 * and lifecycle observer. Each request method first needs both initParams and dspClient. It then
 * builds a bid request with a cached or freshly fetched token, fetches the response on IO,
 * pre-caches assets, and sends a "load" event before returning the wrapped ad. Ad ID refreshes
 * share initMutex with initialization, and they invalidate the cached bid token whenever the
 * identity changes.
 */
package io.pririto.dsp

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import bid.BidRequest
import bid.DspClient
import cache.DiskCache
import app.syrinia.SdkInitResponse
import app.ads.AdIdResolver
import app.ads.DefaultAdIdResolver
import app.ads.SCSDKOptionsStore
import app.ads.ServedIdentity
import app.ads.SessionElapsedLambda
import app.ads.registerLifecycleObserver
import ad.render.AdMarkupParser
import ad.render.AdType
import ad.render.BidResponse
import ad.render.NoAd
import ad.render.EventReporter
import ad.render.MraidCreative
import ad.render.NativeCreative
import ad.render.AdTracker
import ad.render.VastCreative
import app.identity.AdIdStatus
import app.identity.BidTokenClient
import app.ads.AssetCacheJob
import app.ads.fetchBidToken
import app.identity.GaidResult
import app.identity.IdentitySnapshot
import app.identity.IdentityStore
import app.identity.CacheMode
import app.identity.ModeHolder
import app.identity.SyncedValue
import app.event.SCILRDEvent
import app.event.SdkInitializer
import app.ads.IdentitySnapshotLambda
import io.pririto.dsp.ad.SCInterstitialAd
import io.pririto.dsp.ad.SCNativeAd
import io.pririto.dsp.ad.SCRewardedAd
import io.pririto.dsp.ilrd.SCAdFormat
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sdk.net.SdkHeaders
import sdk.net.UrlHosts
import org.json.JSONException
import org.json.JSONObject
import app.session.SessionTracker
import app.mmp.EnqueueTask
import app.mmp.UploadScheduler
import app.mmp.UploadQueueManager

/** DSP SDK 의 공개 진입점 */
class SCDspSDK {

    companion object {
        const val SDK_VERSION = "1.0.39"

        @JvmStatic
        val instance = SCDspSDK()
    }

    /**
     * Assigned at the very start of performInitialize, so it can be non-null while initialization
     * is still running or after it failed.
     */
    private var initParams: SCInitParams? = null
    private var ilrdReporter: SdkInitializer? = null
    /**
     * Non-null only once step 5 of performInitialize has run; until then every request method
     * returns NotInitialized.
     */
    private var dspClient: DspClient? = null
    /**
     * Guards the initCompleted check and the initDeferred slot together, so concurrent initialize
     * calls either return or join one job and never start two.
     */
    private val initLock = Any()

    /**
     * SupervisorJob keeps a failed child, such as a failed initialization, from cancelling the
     * scope, so later launches on it still run.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Set only as the last step of performInitialize, so any failure before that leaves it false
     * and the next initialize call starts over.
     */
    private val initCompleted = AtomicBoolean(false)
    private var initDeferred: Deferred<Unit>? = null
    /**
     * Serializes identity resolution during initialization with refreshAdId, so the two never
     * interleave their writes to sessionIdentity and the stored identity.
     */
    private val initMutex = Mutex()
    internal var processLifecycleObserver: DefaultLifecycleObserver? = null
    private var appContext: Context? = null
    /**
     * Set inside initMutex only after the headers are configured; applyAdId does nothing while it
     * is false.
     */
    @Volatile
    private var initialized = false

    /**
     * Always replaced as a whole object, so a caller that reads the reference once, as
     * currentIdentitySnapshot does, sees matching gaid, dnt and mref values; before initialization
     * it holds an empty ID with status OK.
     */
    @Volatile
    private var sessionIdentity: ServedIdentity = ServedIdentity("", false, AdIdStatus.OK, "")
    /**
     * Reused if already set when initialization runs; otherwise performInitialize creates it from
     * the application context.
     */
    internal var mrefService: IdentityStore? = null

    /**
     * Replaceable at runtime; resolveAdIdentity reads it on every call, so a new resolver takes
     * effect on the next resolution.
     */
    @Volatile
    internal var adIdResolver: AdIdResolver = DefaultAdIdResolver

    /**
     * Stays EMPTY until the config fetch returns, and is set to EMPTY again when the fetch yields
     * null.
     */
    private var remoteConfig: SdkInitResponse = SdkInitResponse.EMPTY
    internal val sessionTracker = SessionTracker()
    internal var creativeCache: DiskCache? = null

    internal val lastGaid: String
        get() = sessionIdentity.gaid

    internal val lastDnt: Boolean
        get() = sessionIdentity.dnt

    internal val lastAdIdStatus: AdIdStatus
        get() = sessionIdentity.status

    internal val endcardDefaultTemplate: String
        get() = remoteConfig.ctaHtmlEndCardTemplate

    // ── 초기화 ──────────────────────────────────────────────────────────────

    /**
     * SDK 초기화. 옵션 반영, dnt/gaid/mref 획득, 서버 설정 로드를 수행.
     * 완료 후 재호출 시 no-op, 진행 중이면 같은 작업을 기다린다.
     */
    suspend fun initialize(context: Context, params: SCInitParams) {
        // Runs before the lock, so new options are committed even when the call returns at once
        // because initialization already completed.
        SCSDKOptionsStore.commit(params.options)

        val ownDeferred: Deferred<Unit>
        synchronized(initLock) {
            if (initCompleted.get()) return
            val current = initDeferred
            if (current != null) {
                ownDeferred = current
            } else {
                // The job runs in the SDK scope, not the caller's, so cancelling one waiting
                // caller makes only its await throw; the shared job keeps running for the others.
                val created = scope.async {
                    performInitialize(context, params)
                }
                ownDeferred = created
                initDeferred = created
                // 완료 시(성공/cancel/예외) 진행 중 작업을 비워 다음 호출이 새로 기동할 수 있게 함
                created.invokeOnCompletion {
                    synchronized(initLock) {
                        if (initDeferred === created) initDeferred = null
                    }
                }
            }
        }

        // 실패/cancel 시 같은 예외를 재던진다.
        ownDeferred.await()
    }

    private suspend fun performInitialize(context: Context, params: SCInitParams) {
        initParams = params
        // Keeping only the application context keeps the singleton from holding on to an Activity
        // passed in by the caller.
        val appContext = context.applicationContext
        this.appContext = appContext
        // Rebuilt on every initialization run, pointing at a fixed folder under the app cache
        // directory.
        creativeCache = DiskCache(File(appContext.cacheDir, "sc_creative_cache"))
        val mref = mrefService ?: IdentityStore(appContext).also { mrefService = it }

        // 1. advertising ID/mref + HTTP 헤더 초기화
        initMutex.withLock {
            val ad = resolveAdIdentity(appContext, mref)
            // After a timeout the resolved ID is a cached fallback or nothing, so the stored
            // identity is read back rather than overwritten. With dnt set, an empty string is
            // saved in place of the advertising ID.
            val mrefValue = if (ad.status == AdIdStatus.TIMEOUT || ad.status == AdIdStatus.TIMEOUT_FALLBACK) {
                mref.getCachedIdentity()
            } else {
                mref.saveIdentity(if (ad.dnt) "" else ad.id)
            }
            sessionIdentity = ServedIdentity(ad.id, ad.dnt, ad.status, mrefValue)
            SdkHeaders.initialize(appContext, SDK_VERSION)
            // The lambda reads lastAdIdStatus each time it is called, so a later refreshAdId that
            // changes the status is reflected without touching the headers again.
            SdkHeaders.clientOptProvider = { lastAdIdStatus == AdIdStatus.USER_OPT_OUT }
            SdkHeaders.mrefValue = mrefValue
            initialized = true
        }

        // 2. 서버 호스트 등록
        val serverUrl = params.effectiveServerURL
        // If no host can be extracted from the server URL, the trusted host becomes the empty
        // string.
        UrlHosts.trustedHost = UrlHosts.extractHost(serverUrl) ?: ""

        // 3. 입찰 토큰용 정보 설정 (매 initialize 에서 갱신)
        val countryCode = Locale.getDefault().country.ifEmpty { "US" }
        val packageName = appContext.packageName ?: ""
        BidTokenClient.packageName = packageName
        BidTokenClient.countryCode = countryCode
        BidTokenClient.sdkKey = params.sdkKey
        // With dnt set, the token client and the tracker get an empty advertising ID.
        BidTokenClient.gaid = if (sessionIdentity.dnt) "" else sessionIdentity.gaid

        // 4. 서버 설정 fetch
        val config = fetchInitConfig(serverUrl)
            ?: SdkInitResponse.EMPTY
        remoteConfig = config
        // When the config has no key, BidTokenClient.eciesKey keeps whatever value it had.
        // Base64.decode throws IllegalArgumentException on malformed input, which fails this
        // initialization run and leaves initCompleted false.
        val eciesKeyB64 = config.eciesPublicKey.takeIf { it.isNotEmpty() }
        val eciesKeyBytes = eciesKeyB64?.let { Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP) }
        if (eciesKeyBytes != null) BidTokenClient.eciesKey = eciesKeyBytes

        // 5. 입찰 클라이언트 생성
        dspClient = DspClient(serverUrl)

        // callbackBaseUrl 이 허용 목록을 통과할 때만 ILRD 활성화
        val callbackBaseUrl = config.callbackBaseUrl
        // Without an accepted callback URL the reporter stays null, and trackILRD then skips
        // queuing events.
        ilrdReporter = if (UrlHosts.isSecureTrustedUrl(callbackBaseUrl)) {
            SdkInitializer(appContext, packageName, IdentitySnapshotLambda(this), callbackBaseUrl)
        } else {
            Log.w("SCDsp", "ILRD disabled \u2014 callbackBaseUrl rejected by allowlist (empty or non-https/non-sc-dsp host)")
            null
        }

        // 6. 트래킹 설정
        AdTracker.instance = AdTracker(EventReporter(appContext))
        AdTracker.instance.baseUrl = config.trackingBaseUrl
        AdTracker.instance.gaid = if (sessionIdentity.dnt) "" else sessionIdentity.gaid
        AdTracker.instance.foregroundMsProvider = SessionElapsedLambda(this)

        // Lifecycle observers must be added on the main thread, so this step switches to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            registerLifecycleObserver()
        }
        initCompleted.set(true)
    }

    /**
     * Runs on Dispatchers.IO; a null result is turned into SdkInitResponse.EMPTY by the caller.
     */
    private suspend fun fetchInitConfig(serverUrl: String): SdkInitResponse? =
        withContext(Dispatchers.IO) {
            SdkInitResponse.fetch(serverUrl)
        }

    private suspend fun registerLifecycleObserver() {
        // 포그라운드 진입 시 토큰 갱신·포그라운드/백그라운드 트래킹과 광고 ID 갱신 (AppLifecycleObserver)
        // Removes the previous observer so repeated initialization does not register it twice.
        processLifecycleObserver?.let {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        // Also fires onStart at registration when the process is already started.
        registerLifecycleObserver(appContext, initParams!!)
    }

    /**
     * Removes the observer and drops the reference, so a later initialization has nothing left to
     * remove.
     */
    internal fun removeProcessLifecycleObserverForTest() {
        processLifecycleObserver?.let {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        processLifecycleObserver = null
    }

    // ── 광고 ID ─────────────────────────────────────────────────────────────

    suspend fun refreshAdIdAuthorization(): Boolean = refreshAdId()

    /**
     * Returns false before initialization, when no context or identity store exists yet. Otherwise
     * it returns applyAdId's result, which is true only when the identity was actually applied.
     */
    internal suspend fun refreshAdId(): Boolean = initMutex.withLock {
        val context = appContext
        val mref = mrefService
        if (context == null || mref == null) return@withLock false
        val ad = resolveAdIdentity(context, mref)
        applyAdId(ad.id, ad.dnt, ad.status)
    }

    /**
     * Any status other than TIMEOUT passes through unchanged. A timeout becomes a TIMEOUT_FALLBACK
     * result only when a usable stored ID exists; otherwise the TIMEOUT result is returned as is.
     */
    private suspend fun resolveAdIdentity(context: Context, mref: IdentityStore): GaidResult {
        val result = adIdResolver.resolve(context)
        if (result.status != AdIdStatus.TIMEOUT) return result
        // 조회 시간 초과면 저장해 둔 광고 ID 로 대체 ("-" 는 저장값 없음)
        val cached = mref.loadCachedAdId()
        if (cached != null && cached != "-") {
            return GaidResult(cached, false, true, AdIdStatus.TIMEOUT_FALLBACK)
        }
        return result
    }

    /**
     * Derives the status from dnt: true maps to USER_OPT_OUT and false maps to OK.
     */
    internal suspend fun applyAdId(gaid: String, dnt: Boolean): Boolean =
        applyAdId(gaid, dnt, if (dnt) AdIdStatus.USER_OPT_OUT else AdIdStatus.OK)

    internal suspend fun applyAdId(gaid: String, dnt: Boolean, status: AdIdStatus): Boolean {
        if (!initialized) return false
        // A timeout keeps the current ID and stored identity and records only the status, so an
        // unreliable lookup never overwrites them.
        if (status == AdIdStatus.TIMEOUT || status == AdIdStatus.TIMEOUT_FALLBACK) {
            sessionIdentity = sessionIdentity.copy(status = status)
            return false
        }
        // When the ID and dnt are unchanged, only the status is updated and the bid token stays
        // valid. The one exception is when the previous status was a timeout: for example, after
        // an init that used a cached fallback, a later OK result with the same ID falls through,
        // saves the identity and returns true.
        if (gaid == sessionIdentity.gaid && dnt == sessionIdentity.dnt) {
            val previous = sessionIdentity.status
            if (previous != AdIdStatus.TIMEOUT && previous != AdIdStatus.TIMEOUT_FALLBACK) {
                sessionIdentity = sessionIdentity.copy(status = status)
                return false
            }
        }
        // With no identity store the result is null, and the previous mref value and header are
        // kept.
        val mrefValue = mrefService?.saveIdentity(if (dnt) "" else gaid)
        sessionIdentity = ServedIdentity(gaid, dnt, status, mrefValue ?: sessionIdentity.mref)
        if (mrefValue != null) {
            SdkHeaders.mrefValue = mrefValue
        }
        AdTracker.instance.gaid = if (dnt) "" else gaid
        BidTokenClient.gaid = if (dnt) "" else gaid
        // 광고 ID 가 바뀌었으므로 캐시된 입찰 토큰 무효화
        synchronized(SyncedValue.lock) {
            SyncedValue.value = null
            SyncedValue.generation += 1L
        }
        return true
    }

    // ── 광고 요청 ───────────────────────────────────────────────────────────

    suspend fun requestInterstitial(adUnitId: String): SCAdResult<SCInterstitialAd> {
        // Both fields must be set; initParams alone can exist while initialization is still
        // running or after it failed.
        val params = initParams ?: return SCAdResult.Error(SCError.NotInitialized)
        val client = dspClient ?: return SCAdResult.Error(SCError.NotInitialized)

        return try {
            val bidRequest = createBidRequest(params, adUnitId, "interstitial")
            // A null response from the client means no bid and is returned as NoBid, not as an
            // error.
            val bidResponse = withContext(Dispatchers.IO) {
                client.requestBidResponse(bidRequest)
            } ?: return SCAdResult.NoBid

            if (!prepareCreatives(bidResponse)) {
                return SCAdResult.Error(SCError.CreativeLoadFailed)
            }
            // The load event is sent only after asset caching succeeds, so a failed download
            // produces CreativeLoadFailed and no load event.
            AdTracker.instance.sendTrackingEvent("load", bidResponse.adId, "")

            SCAdResult.Loaded(
                SCInterstitialAd(bidResponse, sessionTracker, remoteConfig, adUnitId)
            )
        } catch (e: SCError) {
            SCAdResult.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SCAdResult.Error(SCError.NetworkError(e.message ?: "unknown"))
        }
    }

    /** 네이티브 광고를 요청. markup 이 네이티브가 아니거나 title/clickUrl 이 비어 있으면 NoBid. */
    suspend fun requestNative(
        adUnitId: String,
        placement: String? = null,
    ): SCAdResult<SCNativeAd> {
        val params = initParams ?: return SCAdResult.Error(SCError.NotInitialized)
        val client = dspClient ?: return SCAdResult.Error(SCError.NotInitialized)

        return try {
            val bidRequest = createBidRequest(params, adUnitId, "native")
            val bidResponse = withContext(Dispatchers.IO) {
                client.requestBidResponse(bidRequest)
            } ?: return SCAdResult.NoBid

            // Only a response with exactly one asset yields markup, taken from adm if it is
            // non-empty and otherwise from the asset URL. Zero or several assets give an empty
            // string, which cannot parse as native, so the result is NoBid.
            val adm = bidResponse.creativeAssets.singleOrNull()?.let { asset ->
                asset.adm?.takeIf { it.isNotEmpty() } ?: asset.url
            } ?: ""
            val creative = AdMarkupParser.parseAdMarkup(adm) as? NativeCreative
                ?: return SCAdResult.NoBid
            // These checks run before caching, so a rejected native ad never downloads its assets.
            if (creative.title.isEmpty() || creative.clickUrl.isEmpty()) return SCAdResult.NoBid

            if (!prepareCreatives(bidResponse)) return SCAdResult.Error(SCError.CreativeLoadFailed)
            AdTracker.instance.sendTrackingEvent("load", bidResponse.adId, "")

            SCAdResult.Loaded(SCNativeAd(bidResponse, creative, sessionTracker, placement, adUnitId))
        } catch (e: SCError) {
            SCAdResult.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SCAdResult.Error(SCError.NetworkError(e.message ?: "unknown"))
        }
    }

    suspend fun requestRewarded(adUnitId: String): SCAdResult<SCRewardedAd> {
        val params = initParams ?: return SCAdResult.Error(SCError.NotInitialized)
        val client = dspClient ?: return SCAdResult.Error(SCError.NotInitialized)

        return try {
            val bidRequest = createBidRequest(params, adUnitId, "rewarded")
            val bidResponse = withContext(Dispatchers.IO) {
                client.requestBidResponse(bidRequest)
            } ?: return SCAdResult.NoBid

            if (!prepareCreatives(bidResponse)) {
                return SCAdResult.Error(SCError.CreativeLoadFailed)
            }
            AdTracker.instance.sendTrackingEvent("load", bidResponse.adId, "")

            SCAdResult.Loaded(
                SCRewardedAd(bidResponse, sessionTracker, remoteConfig, adUnitId)
            )
        } catch (e: SCError) {
            SCAdResult.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SCAdResult.Error(SCError.NetworkError(e.message ?: "unknown"))
        }
    }

    internal suspend fun requestBanner(adUnitId: String): SCAdResult<BidResponse> =
        requestAd(adUnitId, "banner")

    internal suspend fun requestMrec(adUnitId: String): SCAdResult<BidResponse> =
        requestAd(adUnitId, "mrec")

    /**
     * Shared by banner and mrec, which follow the interstitial flow but return the raw BidResponse
     * for the caller to render.
     */
    private suspend fun requestAd(adUnitId: String, adType: String): SCAdResult<BidResponse> {
        val params = initParams ?: return SCAdResult.Error(SCError.NotInitialized)
        val client = dspClient ?: return SCAdResult.Error(SCError.NotInitialized)

        return try {
            val bidRequest = createBidRequest(params, adUnitId, adType)
            val bidResponse = withContext(Dispatchers.IO) {
                client.requestBidResponse(bidRequest)
            } ?: return SCAdResult.NoBid

            if (!prepareCreatives(bidResponse)) {
                return SCAdResult.Error(SCError.CreativeLoadFailed)
            }
            AdTracker.instance.sendTrackingEvent("load", bidResponse.adId, "")
            SCAdResult.Loaded(bidResponse)
        } catch (e: SCError) {
            SCAdResult.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SCAdResult.Error(SCError.NetworkError(e.message ?: "unknown"))
        }
    }

    /** 캐시된 파일이 있으면 local file URI, 없으면 원본 URL. */
    internal fun resolvePlaybackUri(url: String): String =
        creativeCache?.getCachedFile(url)?.let { Uri.fromFile(it).toString() } ?: url

    // ── ILRD 수익 추적 ──────────────────────────────────────────────────────

    /**
     * 광고 수익 이벤트를 ILRD 업로드 큐에 넣는다.
     * ILRD 가 비활성(callbackBaseUrl 거부)이면 큐에 넣지 않는다.
     */
    @Throws(JSONException::class)
    fun trackILRD(
        revenue: Double,
        adUnitId: String,
        adFormat: String,
        mediationNetworkName: String,
        countryCode: String,
        mediationAdUnit: String = "",
        mediationCreativeId: String = "",
        mediationDspName: String = "",
        mediationNetworkPlacement: String = "",
        mediationRevenuePrecision: String = "",
    ) {
        // While the reporter is null, no event is queued, but the background initialize below
        // still runs.
        if (ilrdReporter != null) {
            val normalizedFormat = SCAdFormat.normalize(adFormat)
            val timestamp = System.currentTimeMillis()
            val event = SCILRDEvent(
                adUnitId = adUnitId,
                adFormat = normalizedFormat,
                revenue = revenue,
                countryCode = countryCode,
                platform = "android",
                timestamp = timestamp,
                mediationNetworkName = mediationNetworkName,
                mediationCreativeId = mediationCreativeId,
                mediationDspName = mediationDspName,
                mediationNetworkPlacement = mediationNetworkPlacement,
                mediationRevenuePrecision = mediationRevenuePrecision,
                mediationAdUnit = mediationAdUnit,
            )
            // With no queue instance, the event is dropped without an error. The JSON line uses
            // the same timestamp and normalized format as the event object.
            UploadQueueManager.instance?.let { queue ->
                val eventLine = JSONObject().apply {
                    put("adUnitId", adUnitId)
                    put("adFormat", normalizedFormat)
                    // JSONObject.put throws JSONException for a NaN or infinite double, so a
                    // revenue of Double.NaN makes trackILRD throw; this is why the function
                    // declares @Throws.
                    put("revenue", revenue)
                    put("countryCode", countryCode)
                    put("platform", "android")
                    put("timestamp", timestamp)
                    put("mediationNetworkName", mediationNetworkName)
                    put("mediationCreativeId", mediationCreativeId)
                    put("mediationDspName", mediationDspName)
                    put("mediationNetworkPlacement", mediationNetworkPlacement)
                    put("mediationRevenuePrecision", mediationRevenuePrecision)
                    put("mediationAdUnit", mediationAdUnit)
                }.toString()
                val enqueuedAt = queue.nowMs()
                UploadScheduler.submit(queue.io, EnqueueTask(queue, 1, enqueuedAt, eventLine))
            }
        }

        // initialize() 를 백그라운드로 다시 호출 (이미 완료되었으면 no-op)
        val actx = appContext
        val params = initParams
        if (actx != null && params != null) {
            scope.launch {
                initialize(actx, params)
            }
        }
    }

    /** 광고 에셋을 미리 캐시. 캐시가 없으면(초기화 전) 바로 true. */
    internal suspend fun prepareCreatives(bidResponse: BidResponse): Boolean {
        // Before initialization there is no cache, so no assets are downloaded and the ad counts
        // as ready.
        val cache = creativeCache ?: return true

        return withContext(Dispatchers.IO) {
            AssetCacheJob(this@SCDspSDK, bidResponse, cache).run()
        }
    }

    /** 필수(영상·플레이어블) URL 목록과 선택(이미지 등) URL 목록을 모은다. */
    internal fun collectAssetUrls(resp: BidResponse): Pair<List<String>, List<String>> {
        val criticalUrls = ArrayList<String>()
        val optionalUrls = ArrayList<String>()
        for (asset in resp.creativeAssets) {
            asset.vastCtaImageUrl.takeIf { it.isNotEmpty() }?.let(optionalUrls::add)
            asset.endcardCtaImageUrl.takeIf { it.isNotEmpty() }?.let(optionalUrls::add)
            asset.endcardTitleImageUrl.takeIf { it.isNotEmpty() }?.let(optionalUrls::add)
        }
        // This uses the same single-asset markup rule as requestNative, so the parsed creative
        // matches what is rendered.
        val adm = resp.creativeAssets.singleOrNull()?.let { asset ->
            asset.adm?.takeIf { it.isNotEmpty() } ?: asset.url
        } ?: ""
        when (val creative = AdMarkupParser.parseAdMarkup(adm)) {
            is VastCreative -> {
                if (creative.videoUrl.isNotEmpty()) criticalUrls.add(creative.videoUrl)
            }
            is NativeCreative -> {
                creative.imageUrl.takeIf { it.isNotEmpty() }?.let(optionalUrls::add)
                creative.iconUrl.takeIf { it.isNotEmpty() }?.let(optionalUrls::add)
            }
            is MraidCreative -> {}
            NoAd -> {}
        }
        for (asset in resp.creativeAssets) {
            if (asset.type == AdType.PLAYABLE) {
                if (!asset.adm.isNullOrEmpty() || asset.url.isEmpty()) continue
                criticalUrls.add(asset.url)
            }
        }
        // With one asset, its URL is already handled through the parsed markup. With two or more,
        // each non-playable asset that has a URL and no adm is added as optional.
        if (resp.creativeAssets.size >= 2) {
            for (asset in resp.creativeAssets) {
                if (!asset.adm.isNullOrEmpty() || asset.url.isEmpty() || asset.type == AdType.PLAYABLE) continue
                optionalUrls.add(asset.url)
            }
        }
        return criticalUrls to optionalUrls
    }

    /**
     * The request ID is a fresh random UUID on every call. A null token is sent as an empty
     * string, and the country falls back to "US" exactly as in initialization.
     */
    private suspend fun createBidRequest(params: SCInitParams, adUnitId: String, adType: String): BidRequest {
        val appContext = appContext
        // Read under the same lock that applyAdId uses to clear it, so a token is never read while
        // it is being reset.
        val cachedToken = synchronized(SyncedValue.lock) { SyncedValue.value }
        val fetchToken: suspend () -> String? = { fetchBidToken(appContext, params) }
        // FOREGROUND_CACHED uses the cached token and fetches only when it is absent; IMMEDIATE
        // fetches every time and ignores the cache.
        val bidToken = when (ModeHolder.currentMode) {
            CacheMode.FOREGROUND_CACHED -> cachedToken ?: fetchToken()
            CacheMode.IMMEDIATE -> fetchToken()
        }
        logBidTokenCompare(cachedToken, bidToken)

        return BidRequest(
            UUID.randomUUID().toString(),
            adUnitId,
            adType,
            bidToken ?: "",
            Locale.getDefault().country.ifEmpty { "US" },
            SDK_VERSION,
        )
    }

    /** 캐시된 토큰과 실제 사용한 토큰의 존재·길이·일치 여부만 기록 (값은 남기지 않음). */
    private fun logBidTokenCompare(foregroundToken: String?, usedToken: String?) {
        // This is the generation counter that applyAdId increments each time it resets the token.
        val epoch = synchronized(SyncedValue.lock) { SyncedValue.generation }
        Log.d(
            "SCDsp",
            "bidtoken-compare strategy=" + ModeHolder.currentMode + " epoch=" + epoch +
                " fgPresent=" + (foregroundToken != null) + " fgLen=" + (foregroundToken?.length ?: 0) +
                " usedPresent=" + (usedToken != null) + " usedLen=" + (usedToken?.length ?: 0) +
                " same=" + (foregroundToken != null && foregroundToken == usedToken)
        )
    }

    /**
     * Reads sessionIdentity once so mref and gaid come from the same object; with dnt set, the
     * gaid is reported as empty.
     */
    internal fun currentIdentitySnapshot(): IdentitySnapshot {
        val identity = sessionIdentity
        return IdentitySnapshot(
            mref = identity.mref,
            gaid = if (identity.dnt) "" else identity.gaid,
        )
    }

}
