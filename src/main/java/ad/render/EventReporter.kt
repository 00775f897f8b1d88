package ad.render

import android.content.Context
import app.mmp.EnqueueTask
import app.mmp.UploadQueueConfig
import app.mmp.UploadQueueManager
import app.mmp.UploadScheduler
import org.json.JSONObject

/**
 * URL 추적 요청을 업로드 큐에 적재하는 [TrackingSender] 구현체.
 *
 * 생성 시 [UploadQueueManager] 를 시작하고 [Uploader] 를 등록한다.
 * URL 검사는 [UrlValidator] 에 위임한다.
 */
internal class EventReporter(
    context: Context,
) : TrackingSender {
    init {
        // send drops URLs silently while UploadQueueManager.instance is null, so this must run
        // before any tracking.
        UploadQueueManager.start(context, UploadQueueConfig())
        UploadQueueManager.dispatcher.urlHandler = Uploader
    }

    override fun send(
        url: String,
        reliable: Boolean,
    ) {
        // reliable 이면 0, 아니면 2.
        val action = if (reliable) 0 else 2
        // With no manager, the URL is dropped with no retry and no error.
        val manager = UploadQueueManager.instance ?: return
        val payload = JSONObject().put("url", url).toString()
        // The timestamp comes from the manager's clock, not System time, so queued tasks share one
        // time source.
        val now = manager.nowMs()
        val task = EnqueueTask(manager, action, now, payload)
        UploadScheduler.submit(manager.io, task)
    }

    override fun accepts(url: String): Boolean = UrlValidator.isUrlBroken(url)
}
