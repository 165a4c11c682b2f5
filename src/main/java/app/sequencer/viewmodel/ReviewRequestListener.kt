/*
 * Handles completion of an in-app review info request. A successful result is posted to the view
 * model as a one-time event, and a failed task is ignored.
 */
package app.sequencer.viewmodel

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import h.a.b.livedata.ConsumableEvent
import net.raltenix.euclideansequencer.ui.main.MainActivityViewModel

@Suppress("UnstableApiUsage")
class ReviewRequestListener(private val viewModel: MainActivityViewModel) :
    OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            // postValue lets this callback run off the main thread.
            viewModel.mutableReviewInfo.postValue(ConsumableEvent(task.result))
        }
    }
}
