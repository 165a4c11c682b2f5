/*
 * Joins Hilt's activity component interfaces, including the view-model factory entry point, with
 * MainActivityInjector.
 */
package app.di;

import app.core.di.ui.main.MainActivityInjector;

public abstract class ViewModelInjectorBase implements
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
    dagger.hilt.internal.GeneratedComponent, dagger.hilt.android.components.ActivityComponent,
    MainActivityInjector {}
