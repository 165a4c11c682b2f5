/*
 * Navigate-up listener whose onNavigateUp always returns false, so the up request is reported as
 * not handled.
 */
package app.pattern.ui

import androidx.navigation.ui.AppBarConfiguration

class ConstantFalseCondition(block: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {

    override fun onNavigateUp() = false
}
