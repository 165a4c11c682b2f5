package app.di;

import app.core.di.service.SequencerServiceInjector;

/**
 * Collects the interfaces the service injector must implement.
 */
public abstract class ServiceInjectorBase implements e.a.b.a, SequencerServiceInjector {}
