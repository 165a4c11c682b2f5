package h.a.b.r.viewmodel

import androidx.navigation.ui.AppBarConfiguration

/**
 * Always answers false; the given block is never invoked.
 */
class FalseSupplier(block: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    /**
     * The supplied block is ignored; the result is constant.
     */
    override fun onNavigateUp(): Boolean = false
}
