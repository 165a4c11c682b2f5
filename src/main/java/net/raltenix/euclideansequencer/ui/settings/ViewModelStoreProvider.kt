/*
 * Adapts a function that returns a store owner into one that returns that owner's view model
 * store.
 */
package net.raltenix.euclideansequencer.ui.settings

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val owner: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke() = owner().viewModelStore
}
