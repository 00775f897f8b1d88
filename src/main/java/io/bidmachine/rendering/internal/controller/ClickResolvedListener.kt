/*
 * Handles a click-resolution result: if resolved, it launches the controller's "onClickResolved"
 * callback on the main dispatcher with the stored message, then notifies the controller's
 * listener.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ActionListener
import io.bidmachine.rendering.internal.VastAd
import kotlinx.coroutines.launch

internal class ClickResolvedListener(
    private val controller: RenderController,
    private val message: String
) : ActionListener<Boolean> {

    override fun onExecute(resolved: Boolean) {
        if (resolved) {
            controller.scope.launch(controller.dispatchers.main()) {
                // The callback action is built here and run at once by the trailing call.
                controller.callbackAction<VastAd>("onClickResolved", message, "TargetObject")()
            }
        }
        // Runs whether or not the click resolved; skipped when the controller has no listener.
        controller.getListener()?.onClickHandled()
    }
}
