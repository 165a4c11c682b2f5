// Stand-in for androidx.hilt's ViewModelAssistedFactory (androidx.hilt 1.0.0-alpha is not served):
// creates one view model with the SavedStateHandle of its owner.
package androidx.hilt.lifecycle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {
  T create(SavedStateHandle handle);
}
