/*
 * Joins Hilt's application-level builder entry points with ApplicationInjector, forming the full
 * contract that AppComponent implements.
 */
package app.di;

public abstract class ApplicationComponentBase
  implements
      dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      dagger.hilt.internal.GeneratedComponent, ApplicationInjector {}
