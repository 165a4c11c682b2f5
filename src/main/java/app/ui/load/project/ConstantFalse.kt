package app.ui.load.project

import androidx.navigation.ui.AppBarConfiguration

// Navigate-up listener that never handles the event
class ConstantFalse(fallback: () -> Boolean): AppBarConfiguration.OnNavigateUpListener
{
    // Returning false lets navigation fall back to its default up handling; the fallback passed in
    // is never called.
    override fun onNavigateUp(): Boolean
    {
        return false
    }
}
