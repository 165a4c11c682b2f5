// Stand-in for androidx.hilt's HiltViewModelFactory (androidx.hilt 1.0.0-alpha is not served): view
// models that have an assisted factory in the map, keyed by class name, are built by it; all others
// by the delegate factory.
package androidx.hilt.lifecycle;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;
import java.util.Map;
import javax.inject.Provider;

public final class HiltViewModelFactory extends AbstractSavedStateViewModelFactory {
  private final SavedStateViewModelFactory delegateFactory;
  private final Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> factories;

  public HiltViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs,
      SavedStateViewModelFactory delegateFactory,
      Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> factories) {
    super(owner, defaultArgs);
    this.delegateFactory = delegateFactory;
    this.factories = factories;
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass,
      @NonNull SavedStateHandle handle) {
    Provider<ViewModelAssistedFactory<? extends ViewModel>> factory = factories.get(modelClass.getName());
    if (factory == null) {
      return delegateFactory.create(key, modelClass);
    }
    return (T) factory.get().create(handle);
  }
}
