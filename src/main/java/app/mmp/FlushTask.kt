/*
 * Starts an upload cycle without adding a record.
 */
package app.mmp

class FlushTask(
    private val owner: UploadScheduler
) : () -> Unit {
    override fun invoke() = owner.runUploadCycle()
}
