package ad.render

/**
 * MRAID 2.0 shim 주입 전담.
 */
object MraidScriptInjector {

    /**
     * MRAID 2.0 shim 을 HTML 의 `<head ...>` 태그 직후에 삽입한다.
     * `<head` 가 없거나 닫는 `>` 가 없으면 문서 맨 앞에 붙인다.
     * shim 실행 직후 `window.mraid.setViewable(true)` 를 호출한다.
     */
    @JvmStatic
    fun injectMraidShim(original: String): String {
        // Kotlin raw string, so any dollar sign followed by a name or a brace added to this script
        // would be read as a template. The script tag is left open on purpose: both return paths
        // append the same suffix, which calls setViewable(true) and then closes the tag. Because
        // on() replays the current viewable state to listeners added later, calling
        // setViewable(true) before the creative registers its listeners does not lose the event.
        val shim = """<script>window.mraid=(function(){
  var state='loading',_viewable=false,listeners={};
  function fire(e,d){(listeners[e]||[]).forEach(function(f){f(d);});}
  function on(e,f){
    if(!listeners[e])listeners[e]=[];listeners[e].push(f);
    // 견고성 (IAB MRAID: initial state delivered when the ad registers its listener).
    // 느린 로딩으로 creative 가 setViewable/ready **이후에** 리스너를 등록해도 등록 즉시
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
  function getPlacementType(){return'interstitial';}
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
})();"""
        // The match ignores case, so "<HEAD" and "<Head" also match. Only the first occurrence is
        // used.
        val headIdx = original.indexOf("<head", ignoreCase = true)
        if (headIdx >= 0) {
            // The search starts at the tag's own position, so the first '>' found closes this head
            // tag, including any attributes. For example, in "<html><HEAD lang=ko><title>" headIdx
            // is 6 and closeIdx is 19.
            val closeIdx = original.indexOf('>', headIdx)
            if (closeIdx >= 0) {
                // The shim goes directly after the head's '>', so it runs before any later script
                // in the document. The leading ';' ends the IIFE assignment statement before the
                // setViewable call. With the example above, the output starts with "<html><HEAD
                // lang=ko>" followed by the shim, and the rest starts at "<title>".
                return original.substring(0, closeIdx + 1) + shim +
                    ";if(window.mraid)window.mraid.setViewable(true);</script>" +
                    original.substring(closeIdx + 1)
            }
        }
        // This runs when there is no "<head", or when one exists with no '>' after it. The shim
        // and suffix are prepended to the whole input, so an empty input returns only the script.
        // In either case the shim still precedes the document content.
        return "$shim;if(window.mraid)window.mraid.setViewable(true);</script>$original"
    }
}
