/*
 * Accepts directories and files whose extension is sf2 in any case.
 */
package net.raltenix.euclideansequencer.ui.settings

import java.io.File

object Sf2Filter : (File) -> Boolean {
    override fun invoke(file: File) = file.isDirectory || file.name.substringAfterLast('.', "").equals("sf2", true)
}
