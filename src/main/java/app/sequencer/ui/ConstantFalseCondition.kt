/*
 * Navigate-up listener whose onNavigateUp always returns false.
 */
package app.sequencer.ui

import androidx.navigation.ui.AppBarConfiguration

class ConstantFalseCondition(action: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean = false
}
