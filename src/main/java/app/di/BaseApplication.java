package app.di;

import android.app.Application;

import net.raltenix.euclideansequencer.EuclideanSequencerApplication;

/**
 * Android {@link Application} base class that holds the component manager and injects the
 * application when it is created.
 */
public abstract class BaseApplication extends Application implements e.a.b.b_2<Object> {

  /**
   * Created with the instance, so it exists before onCreate asks it for the component.
   */
  public final e.a.a.b.c.c_2 componentManager = new e.a.a.b.c.c_2(new e.a.a.b.c.d_2() {});

  @Override
  public final Object c() {
    return componentManager.c();
  }

  @Override
  public void onCreate() {
    ((ApplicationInjector) c()).inject((EuclideanSequencerApplication) this);
    super.onCreate();
  }
}
