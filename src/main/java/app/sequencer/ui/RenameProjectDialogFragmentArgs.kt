/*
 * Reads the rename dialog's current name from a navigation Bundle into a typed argument object.
 */
package app.sequencer.ui

import android.os.Bundle
import androidx.navigation.NavArgs

public data class RenameProjectDialogFragmentArgs(
  public val currentName: String?
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): RenameProjectDialogFragmentArgs {
      bundle.setClassLoader(RenameProjectDialogFragmentArgs::class.java.classLoader)
      val __currentName : String?
      if (bundle.containsKey("current_name")) {
        __currentName = bundle.getString("current_name")
      } else {
        throw IllegalArgumentException("Required argument \"current_name\" is missing and does not have an android:defaultValue")
      }
      return RenameProjectDialogFragmentArgs(__currentName)
    }
  }
}
