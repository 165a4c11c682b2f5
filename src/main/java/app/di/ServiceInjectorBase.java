/*
 * Joins Hilt's service component interfaces with SequencerServiceInjector for the per-service
 * injector.
 */
package app.di;

import app.core.di.service.SequencerServiceInjector;

public abstract class ServiceInjectorBase implements dagger.hilt.internal.GeneratedComponent,
    dagger.hilt.android.components.ServiceComponent, SequencerServiceInjector {}
