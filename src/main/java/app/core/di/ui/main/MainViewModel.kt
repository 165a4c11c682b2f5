/*
 * Builds MainActivityViewModel for the assisted-factory contract. The preferences, review manager,
 * billing lifecycle and application are held as providers and resolved only when create runs.
 */
package app.core.di.ui.main

import android.app.Application
import androidx.hilt.lifecycle.ViewModelAssistedFactory
import androidx.lifecycle.SavedStateHandle
import app.di.PreferenceStorage
import com.google.android.play.core.review.ReviewManager
import javax.inject.Provider
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle
import net.raltenix.euclideansequencer.ui.main.MainActivityViewModel

/**
 * Assisted factory of [MainActivityViewModel].
 */
class MainViewModel(
    private val preferences: Provider<PreferenceStorage>,
    private val reviewManager: Provider<ReviewManager>,
    private val billingClientLifecycle: Provider<BillingClientLifecycle>,
    private val application: Provider<Application>
) : ViewModelAssistedFactory<MainActivityViewModel> {
    /**
     * Each provider is asked once per call, in the order the view model's constructor takes them.
     * The handle is not passed on.
     */
    override fun create(handle: SavedStateHandle) = MainActivityViewModel(
        preferences.get(), reviewManager.get(), billingClientLifecycle.get(), application.get()
    )
}
