/*
 * Shows one banner or MREC creative in a WebView and runs its load, display, tracking and refresh
 * cycle. load() starts BannerLoadLambda with this view on a main-thread coroutine. showAd() picks
 * the creative asset that matches isMrec and wraps its markup in an MRAID shell inside a new
 * WebView, which replaces the old one. fireImpressionOnce() and fireClick() send tracking and
 * notify the listeners. Each showAd() outcome posts refreshRunnable, which calls load() again
 * after 30 seconds, so the cycle repeats until detach or destroy(). The ad id, tracking URL lists
 * and the impression, display and interaction flags all belong to the creative currently shown.
 */
package io.pririto.dsp.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import ad.render.AdType
import ad.render.AdWebViewClient
import ad.render.AdMarkupParser
import ad.render.BannerJsBridge
import ad.render.BannerLoadLambda
import ad.render.BidResponse
import ad.render.MraidCreative
import ad.render.AdTracker
import ad.render.WebViewFactory

import app.session.AdFormat

import io.pririto.dsp.SCDspSDK

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SCBannerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * This one flag chooses the asset type in showAd(), the AdFormat recorded on impression, and
     * the "mrec" or "banner" format string in SCAdInfo, so set it before load().
     */
    var isMrec: Boolean = false
    /**
     * Passed unchanged into SCAdInfo on impression; null is allowed there.
     */
    var placement: String? = null
    var listener: SCBannerAdListener? = null
    var revenueListener: SCAdRevenueListener? = null

    /**
     * Copied into every SCAdInfo this view reports.
     */
    var adUnitId: String = ""
    /**
     * The coroutine scope runs on the main thread, and SupervisorJob keeps one failed load from
     * cancelling the scope. After destroy() cancels the scope, any later launch is cancelled at
     * once, so load() does nothing.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds only the latest load; load() cancels the previous one before replacing it.
     */
    private var loadJob: Job? = null
    /**
     * Set only when a detach cancels a load that was still active; consumed by the next attach.
     */
    private var reloadOnAttach = false
    /**
     * Both refresh posting and removal go through this handler, so they run on the main looper.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    private var webView: WebView? = null
    /**
     * Bound in showAd() and used by fireClick(). fireImpressionOnce() takes its own adId argument
     * instead.
     */
    private var adId: String = ""

    // Impression/Click tracking URLs of the current ad.
    internal var currentImpressionTrackingUrls: List<String> = emptyList()
    /**
     * Replaced on each successful showAd(). fireClick() pings the whole list on every call.
     */
    internal var currentClickTrackingUrls: List<String> = emptyList()

    // OMID adapter is not wired here: reads return null and writes are ignored.
    internal var omidAdapter: Any?
        get() = null
        set(value) {}

    /**
     * A single Runnable instance is kept so that removeCallbacks() can find and drop the exact one
     * that was posted.
     */
    private val refreshRunnable = Runnable {
        load()
    }

    /**
     * Guards fireImpressionOnce() so that it reports at most once per creative; showAd() resets
     * it.
     */
    private var impressionRecorded: Boolean = false
    /**
     * Set true by the first impression; cleared by destroy() and by each newly shown creative.
     */
    private var displayed: Boolean = false
    /**
     * Set by the WebView touch listener on ACTION_DOWN and reset when a new creative is shown.
     */
    internal var hasUserInteracted: Boolean = false

    // ── Public API ─────────────────────────────────────────────

    /** 광고 리소스 정리. WebView/handler/scope 해제. */
    fun destroy() {
        // The pending refresh is removed first, so it cannot call load() on a view that is being
        // torn down.
        mainHandler.removeCallbacks(refreshRunnable)
        if (displayed) {
            displayed = false
        }
        // The active load is cancelled before the scope itself, so no load coroutine outlives the
        // view.
        loadJob?.cancel()
        scope.cancel()
        webView?.destroy()
        // Nulling the field means a later showAd() has no old WebView to destroy a second time.
        webView = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops the pending refresh. The WebView is kept, and nothing here reposts
        // the refresh on reattach, so reloading needs an explicit load().
        mainHandler.removeCallbacks(refreshRunnable)
        // A load still in flight is dropped too, so it cannot queue refreshes for a detached view;
        // reattaching starts it again.
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
            reloadOnAttach = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh load starts from the beginning; the cancelled job is not resumed.
        if (reloadOnAttach) {
            reloadOnAttach = false
            load()
        }
    }

    internal fun fireClick() {
        // Sent on every call, with no once-guard; the asset parameters are an empty id and -1
        // values.
        AdTracker.instance.sendTrackingEvent("click", adId, AdTracker.assetQueryParams("", -1, -1L))
        AdTracker.instance.sendUrls(currentClickTrackingUrls)
        listener?.bannerAdDidClick(this)
    }

    /**
     * Sends the impression event and URL pings, records the session impression, marks the view
     * displayed, then notifies the display and revenue listeners, in that order. Empty strings
     * become null in SCAdInfo. For example, dspName "" gives null and countryCode "KR" stays "KR".
     * The revenue values default to 0.
     */
    internal fun fireImpressionOnce(adId: String, revenueMicroUsd: Long = 0L, expectedRevenueMicroUsd: Long = 0L, creativeAssetId: String = "", revenuePrecision: String = "", dspName: String = "", countryCode: String = "") {
        if (impressionRecorded) return
        impressionRecorded = true
        AdTracker.instance.sendTrackingEvent("impression", adId, "")
        AdTracker.instance.sendUrls(currentImpressionTrackingUrls)
        SCDspSDK.instance.sessionTracker.recordImpression(if (isMrec) AdFormat.MREC else AdFormat.BANNER)
        displayed = true
        listener?.bannerAdDidDisplay(this)
        // SCAdInfo is built positionally; the fourth argument is always null here.
        revenueListener?.adDidPayRevenue(
            SCAdInfo(
                adUnitId,
                "SC DSP",
                placement,
                null,
                revenueMicroUsd,
                expectedRevenueMicroUsd,
                revenuePrecision.ifEmpty { null },
                creativeAssetId.ifEmpty { null },
                dspName.ifEmpty { null },
                if (isMrec) "mrec" else "banner",
                countryCode.ifEmpty { null }
            )
        )
    }

    // ── Ad Load Flow ──────────────────────────────────────────

    fun load() {
        // If load() is called twice in a row, the first job is cancelled, so only one
        // BannerLoadLambda runs at a time.
        loadJob?.cancel()
        // The lambda receives this view and is invoked inside the coroutine, on the main
        // dispatcher.
        loadJob = scope.launch { BannerLoadLambda(this@SCBannerAdView)() }
    }

    /**
     * Removing before posting keeps at most one refresh pending. Several calls within 30 seconds
     * only push the refresh later.
     */
    internal fun scheduleRefresh() {
        mainHandler.removeCallbacks(refreshRunnable)
        // The delay is 30000 ms, which means 30 seconds.
        mainHandler.postDelayed(refreshRunnable, 30000L)
    }

    // ── Ad Display ─────────────────────────────────────────────

    internal fun showAd(resp: BidResponse) {
        // Extract creative based on ad type
        val expectedType = if (isMrec) AdType.MREC else AdType.BANNER
        // Takes the first asset whose type matches isMrec. Empty markup counts as missing, so the
        // parser receives "".
        val adm = resp.creativeAssets
            .firstOrNull { it.type == expectedType }
            ?.adm?.takeIf { it.isNotEmpty() }

        // Only MraidCreative is displayed; any other result counts as a failure.
        val creative = AdMarkupParser.parseAdMarkup(adm ?: "")
        when (creative) {
            is MraidCreative -> {
                // If no WebView can be created, the current ad, its WebView and its state stay as
                // they are. The failure is reported and a retry is scheduled.
                val newWebView = createWebView(resp, creative.html) ?: run {
                    listener?.bannerAdDidFailToLoad(this@SCBannerAdView, "webview unavailable")
                    scheduleRefresh()
                    return
                }
                // Reset per-load display state + bind this load's adId, once its WebView exists.
                displayed = false
                impressionRecorded = false
                hasUserInteracted = false
                adId = resp.adId
                currentImpressionTrackingUrls = resp.impressionTrackingUrls
                currentClickTrackingUrls = resp.clickTrackingUrls
                // The old views are removed and the old WebView destroyed before the new one is
                // added, so only one ad WebView is attached at a time.
                removeAllViews()
                webView?.destroy()
                webView = newWebView.also { addView(it) }
                // Load is reported once the new WebView is in the hierarchy. The impression comes
                // later, through fireImpressionOnce().
                listener?.bannerAdDidLoad(this@SCBannerAdView)
            }
            else -> {
                // Fails and schedules a refresh. The return skips the scheduleRefresh() at the end
                // of the method.
                listener?.bannerAdDidFailToLoad(this@SCBannerAdView, "unsupported creative type for banner")
                scheduleRefresh()
                return
            }
        }

        // Reached only on success, so each outcome of showAd() posts exactly one refresh.
        scheduleRefresh()
    }

    private fun createWebView(resp: BidResponse, html: String): WebView? {
        // The factory may return null, and in that case this method returns null too. Otherwise
        // apply() configures the new instance before it is returned.
        return WebViewFactory.createWebView(context)?.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // JavaScript must be on for the MRAID shell and the creative. DOM storage is enabled,
            // and the cache is bypassed on every load.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Appends " PriritoSDK" to the WebView's default user agent.
            settings.userAgentString = settings.userAgentString + " PriritoSDK"

            webChromeClient = WebChromeClient()
            // The client gets this banner view, the bid response and the WebView itself.
            webViewClient = AdWebViewClient(this@SCBannerAdView, resp, this)

            // Only ACTION_DOWN sets the interaction flag. Moves and ups are ignored.
            setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    hasUserInteracted = true
                }
                // Returning false lets the touch continue to the WebView, so the creative still
                // receives taps and scrolls.
                false
            }

            // MRAID JS interface
            addJavascriptInterface(BannerJsBridge(this@SCBannerAdView), "mraidBridge")

            // Wrap HTML in MRAID-compliant shell
            val shell = """<html><head><script>window.mraid=(function(){
  var state='loading',_viewable=false,listeners={};
  function fire(e,d){(listeners[e]||[]).forEach(function(f){f(d);});}
  function on(e,f){
    if(!listeners[e])listeners[e]=[];listeners[e].push(f);
    // 견고성 (IAB MRAID: initial state delivered when the ad registers its listener).
    // 늦은 로딩으로 creative 가 setViewable/ready **이후에** 리스너를 등록해도 등록 즉시
    // 현재 상태를 전달해 이벤트 유실로 인한 무한 대기(검은 화면)를 막는다 (iOS 정합).
    try{
      if(e==='viewableChange'&&_viewable){f(_viewable);}
      else if(e==='ready'&&state!=='loading'){f();}
      else if(e==='stateChange'&&state!=='loading'){f(state);}
    }catch(_e){}
  }
  function off(e,f){listeners[e]=(listeners[e]||[]).filter(function(x){return x!==f;});}
  function getState(){return state;}
  function isReady(){return state==='default';}
  function getVersion(){return'2.0';}
  function getPlacementType(){return'inline';}
  function isViewable(){return _viewable;}
  function setViewable(v){_viewable=v;fire('viewableChange',v);}
  function setState(s){state=s;fire('stateChange',s);}
  function getScreenSize(){return{width:screen.width,height:screen.height};}
  function getMaxSize(){return{width:screen.width,height:screen.height};}
  function supports(f){
    // inlineVideo true, sms/tel/calendar/storePicture 명시적 false.
    if(f==='inlineVideo')return true;
    if(f==='sms'||f==='tel'||f==='calendar'||f==='storePicture')return false;
    return false;
  }
  // IAB MRAID 2.0 선택 메서드. native ExoPlayer 오버레이.
  function playVideo(u){window.mraidBridge.playVideo(u);}
  function notifySizeChange(w,h){fire('sizeChange',{width:w,height:h});}
  function notifyError(m,a){
    fire('error',{message:m,action:a});
    // JS 측 error 도 native 로 통지 → playable_runtime_error.
    try{window.mraidBridge.error(String(m||''),String(a||''));}catch(e){}
  }
  (function(){
    var _xhrOpen=XMLHttpRequest.prototype.open;
    XMLHttpRequest.prototype.open=function(method,url){
      if(typeof url==='string'&&(url.indexOf('http://')===0||url.indexOf('https://')===0))return;
      return _xhrOpen.apply(this,arguments);
    };
    window.fetch=function(){return Promise.reject(new Error('fetch disabled'));};
  })();
  // 오디오 음소거 (mute 버튼) — playable 은 대개 WebAudio(AudioContext) 로 소리를 낸다.
  // <video>/<audio> muted 만으로는 음소거되지 않으므로 AudioContext 마다 master GainNode 를
  // destination 앞에 끼워(connect 후킹) gain=0 으로 무음. gain 방식이라 게임이 user gesture 로
  // ctx.resume() 해도 음소거 유지. native 는 window.__scSetMuted(bool) 로 제어 (iOS 정합).
  (function(){
    var AC=window.AudioContext||window.webkitAudioContext;
    window.__scAudioMuted=window.__scAudioMuted||false;
    window.__scAudioCtxs=window.__scAudioCtxs||[];
    if(AC&&AC.prototype&&AC.prototype.__scPatched!==true){
      var origConnect=AudioNode.prototype.connect;
      AudioNode.prototype.connect=function(dest){
        try{var c=this.context;if(c&&c.__scGain&&dest===c.destination){arguments[0]=c.__scGain;}}catch(e){}
        return origConnect.apply(this,arguments);
      };
      ['AudioContext','webkitAudioContext'].forEach(function(name){
        var Orig=window[name];if(!Orig)return;
        function Patched(){
          var ctx=new Orig(...arguments);
          try{ctx.__scGain=ctx.createGain();ctx.__scGain.gain.value=window.__scAudioMuted?0:1;origConnect.call(ctx.__scGain,ctx.destination);window.__scAudioCtxs.push(ctx);
            // interrupted↔running 전이 때 WebKit 이 gain 을 되돌릴 수 있어 상태 전이마다 현재
            // mute 상태 재적용 (음소거 resume 누수 방지). addEventListener 라 게임 onstatechange 유지.
            ctx.addEventListener('statechange',function(){try{if(ctx.__scGain)ctx.__scGain.gain.value=window.__scAudioMuted?0:1;}catch(e){}});}catch(e){}
          return ctx;
        }
        Patched.prototype=Orig.prototype;
        try{Object.setPrototypeOf(Patched,Orig);}catch(e){}
        window[name]=Patched;
      });
      AC.prototype.__scPatched=true;
    }
    window.__scSetMuted=function(m){
      window.__scAudioMuted=!!m;
      try{document.querySelectorAll('video,audio').forEach(function(el){el.muted=!!m;});}catch(e){}
      (window.__scAudioCtxs||[]).forEach(function(ctx){try{if(ctx.__scGain)ctx.__scGain.gain.value=m?0:1;}catch(e){}});
      // 중첩 iframe 전파 — 소리 내는 AudioContext 가 child frame 에 있으면 native 의
      // main-frame evaluateJavascript 로는 못 닿는다. 각 child frame 으로 postMessage
      // 브로드캐스트 → 그 프레임 shim 리스너가 로컬 적용(재귀 하강, cross-origin 도 도달).
      for(var i=0;i<window.frames.length;i++){try{window.frames[i].postMessage({__scMute:!!m},'*');}catch(e){}}
    };
    // 부모 브로드캐스트를 이 프레임에 로컬 적용 (프레임당 1회 등록).
    if(!window.__scMuteListener){window.__scMuteListener=true;
      try{window.addEventListener('message',function(e){try{if(e&&e.data&&typeof e.data.__scMute==='boolean'&&window.__scSetMuted){window.__scSetMuted(e.data.__scMute);}}catch(err){}},false);}catch(e){}
    }
    // 첫 사용자 제스처(touchend/pointerup)에 오디오 unlock — 제스처 없이는 AudioContext 를
    // running 으로 못 올린다. 기존 컨텍스트 resume + 1-sample 무음 버퍼 prime 으로 "첫 터치에
    // 즉시 재생 가능" 상태. gain(mute)은 불변 → 음소거면 무음, 언뮤트면 즉시 소리 (iOS 정합).
    if(!window.__scAudioUnlockHooked){window.__scAudioUnlockHooked=true;
      var __scUnlock=function(){
        // running 아닌 컨텍스트만 resume+prime, 매 제스처마다 재시도(첫 1회로 안 풀리는 경우
        // 대비). 모두 running 되면 리스너 해제. gain(mute)은 불변.
        var allRunning=true;var ctxs=window.__scAudioCtxs||[];
        try{ctxs.forEach(function(ctx){try{if(ctx.state!=='running'){allRunning=false;if(ctx.resume){ctx.resume();}var s=ctx.createBufferSource();s.buffer=ctx.createBuffer(1,1,22050);s.connect(ctx.destination);s.start(0);}}catch(e){}});}catch(e){allRunning=false;}
        if(allRunning&&ctxs.length>0){['touchstart','touchend','pointerdown','pointerup'].forEach(function(ev){document.removeEventListener(ev,__scUnlock,true);});}
      };
      // touchstart 까지 거는 이유: resume() 은 비동기라 첫 탭 touchend 만으로는 그 탭에서
      // 아직 running 이 안 돼 소리가 유실된다(실기기: 2번째 터치에야 소리). 탭 시작(touchstart)에
      // 미리 resume 을 걸어 같은 첫 탭의 touchend 즈음 running 이 되도록 앞당긴다.
      try{['touchstart','touchend','pointerdown','pointerup'].forEach(function(ev){document.addEventListener(ev,__scUnlock,true);});}catch(e){}
    }
  })();
  // 첫 사용자 인터랙션을 capture-phase 로 감지해 native 로 통지.
  // 인터랙티브 콘텐츠가 탭을 흡수해도 document capture 단계가 먼저 잡으므로 견고.
  // try/catch — interaction() 없는 bridge(banner 등)에서는 no-op.
  var _interacted=false;
  function _notifyInteraction(){
    if(_interacted)return;_interacted=true;
    try{window.mraidBridge.interaction();}catch(e){}
  }
  ['touchstart','pointerdown','click'].forEach(function(e){
    document.addEventListener(e,_notifyInteraction,true);
  });
  // shim 은 onPageFinished(=DOMContentLoaded 이후) 에 주입되므로 readyState 를 확인해
  // 즉시 실행 — DOMContentLoaded 리스너만 걸면 영원히 실행되지 않는다.
  function _init(){
    setState('default');
    fire('ready');
    try{window.mraidBridge.ready();}catch(e){}
    document.querySelectorAll('video').forEach(function(v){v.muted=true;});
  }
  if(document.readyState==='loading'){document.addEventListener('DOMContentLoaded',_init);}
  else{_init();}
  return{
    addEventListener:on,removeEventListener:off,
    getState:getState,isReady:isReady,getVersion:getVersion,
    getPlacementType:getPlacementType,isViewable:isViewable,
    setViewable:setViewable,setState:setState,
    getScreenSize:getScreenSize,getMaxSize:getMaxSize,
    supports:supports,notifySizeChange:notifySizeChange,notifyError:notifyError,
    playVideo:playVideo,
    close:function(){window.mraidBridge.close();},
    open:function(u){window.mraidBridge.open(u);},
    reward:function(){window.mraidBridge.reward();}
  };
})();</script></head><body>$html</body></html>"""

            // Base URL is null. The shell's JavaScript rejects every fetch and returns early from
            // XHR open for absolute http(s) URLs, reports placement type 'inline', and calls
            // mraidBridge.ready() once the DOM is parsed. The bridge was added above, so it is
            // reachable when the shell runs.
            loadDataWithBaseURL(null, shell, "text/html", "UTF-8", null)
        }
    }
}
