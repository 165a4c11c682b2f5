/*
 * When a task succeeds, this listener ignores its result and bumps the stored launch counter
 * through the main view model.
 */
package app.sequencer.viewmodel

import com.google.android.play.core.tasks.OnSuccessListener
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.raltenix.euclideansequencer.ui.main.MainActivity

class ReviewSuccessListener<ResultT>(
    private val activity: MainActivity
) : OnSuccessListener<ResultT> {

    override fun onSuccess(result: ResultT) {
        with(activity.mainViewModel) {
            // Because the increment suspends, it runs in viewModelScope, which cancels it if the
            // view model is cleared.
            viewModelScope.launch {
                preferences.incrementLaunchCounter()
            }
        }
    }
}
