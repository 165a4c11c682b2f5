/*
 * Injects MainActivity's members by hand from a lazily built ActivityComponentManager, and hands
 * view-model creation to Hilt's activity factory. Injection must finish before any of the
 * activity's own setup reads injected fields.
 */
package net.raltenix.euclideansequencer.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.core.di.ui.main.MainActivityInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Injects the activity through AppComponent's activity component before it is created, and
 * serves that component's view-model factory.
 */
abstract class BaseActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * The cast means only a MainActivity can use this base; any other subclass fails here with
     * ClassCastException. Injection runs before super.onCreate because fragments restored there
     * may already read injected members.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivityInjector).injectMainActivity(this as MainActivity)
        super.onCreate(savedInstanceState)
    }

    /**
     * Uses the inherited factory only when the Hilt lookup yields null.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this) ?: super.defaultViewModelProviderFactory
}
