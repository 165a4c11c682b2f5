package app.di;

import app.core.di.ui.main.MainActivityInjector;

/**
 * Collects the interfaces the activity component must implement.
 */
public abstract class ViewModelInjectorBase implements e.a.a.b.b.a, e.a.b.a, MainActivityInjector {}
