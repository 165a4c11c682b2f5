/*
 * Application base that builds the app-wide AppComponent through Hilt's
 * ApplicationComponentManager and injects the application at startup. The manager creates the
 * component on its first request and returns that same one on later calls, so every
 * generatedComponent call sees one component.
 */
package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

import net.raltenix.euclideansequencer.EuclideanSequencerApplication;

/**
 * Android {@link Application} base class that holds the component manager and injects the
 * application when it is created.
 */
public abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {

  /**
   * The supplier runs only when the manager first needs the component, wrapping this application
   * in an ApplicationContextModule as its context source.
   */
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return AppComponent.builder()
          .applicationContextModule(new ApplicationContextModule(BaseApplication.this))
          .build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  /**
   * Injects before calling super.onCreate and casts this to EuclideanSequencerApplication, so any
   * other subclass fails here with ClassCastException.
   */
  @Override
  public void onCreate() {
    ((ApplicationInjector) generatedComponent()).inject((EuclideanSequencerApplication) this);
    super.onCreate();
  }
}
