/*
 * Abstract type joining the Hilt activity-retained interfaces, so one subclass serves as retained
 * component, lifecycle holder and source of activity component builders.
 */
package app.di;

public abstract class ActivityBuilderBase implements dagger.hilt.android.components.ActivityRetainedComponent,
    dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    dagger.hilt.internal.GeneratedComponent {}
