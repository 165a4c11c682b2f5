/*
 * Contract for filling the injected fields of the application instance.
 */
package app.di;

import net.raltenix.euclideansequencer.EuclideanSequencerApplication;

public interface ApplicationInjector {

  void inject(EuclideanSequencerApplication instance);

}
