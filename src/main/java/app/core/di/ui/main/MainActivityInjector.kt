package app.core.di.ui.main

import net.raltenix.euclideansequencer.ui.main.MainActivity

/**
 * Fills the injected fields of the main activity.
 */
interface MainActivityInjector {
    /**
     * Fills fields of an activity created elsewhere and returns nothing.
     */
    fun injectMainActivity(mainActivity: MainActivity)
}
