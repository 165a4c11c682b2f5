/*
 * Builds the billing screen's view model for the assisted-factory contract. Each create call asks
 * the provider for a BillingClientLifecycle and passes it in, leaving the SavedStateHandle unused.
 */
package app.core.di.ui.main

import androidx.hilt.lifecycle.ViewModelAssistedFactory
import androidx.lifecycle.SavedStateHandle
import javax.inject.Provider
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle
import net.raltenix.euclideansequencer.ui.main.BillingViewModel as BillingViewModelImpl

/**
 * Assisted factory of [BillingViewModelImpl].
 */
class BillingViewModel(
    private val billingClientLifecycle: Provider<BillingClientLifecycle>
) : ViewModelAssistedFactory<BillingViewModelImpl> {
    override fun create(handle: SavedStateHandle) = BillingViewModelImpl(billingClientLifecycle.get())
}
