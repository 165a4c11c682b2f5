/*
 * Checks that the project settings screen can swap the synth's sound font for an .sf2 file from
 * external storage and then back to the built-in one. The test seeds storage with a copy of the
 * built-in font file and with a text file, opens the settings from the toolbar, grants the read
 * permission by hand, then picks the font in a dialog. After each step it waits until both the
 * preference summary and the synth's loaded font have changed, and then reads the project's
 * soundFont.
 */
package net.raltenix.euclideansequencer.ui.settings

import android.Manifest
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.sequencer.model.SoundFont
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProjectSettingsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Walks the view tree depth first and pairs each TextView's text with its view so dialog rows
     * can be found by label; views of other kinds yield nothing.
     */
    private fun texts(view: View): List<Pair<String, View>> = when (view) {
        is TextView -> listOf(view.text.toString() to view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anExternalSf2ChosenInSettingsIsLoadedAndTheSwitchBringsBackTheBuiltInFont() {
        val storage = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val external = File(storage, "external.sf2")
        File("target/assets/Chaos_V20.sf2").copyTo(external, overwrite = true)
        // A file that is not a sound font, used to check that the chooser leaves it out.
        File(storage, "notes.txt").writeText("not a sound font")
        host.start()
        host.waitFor { host.synth.getSoundFontCount() > 0 }

        host.activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.project_settings, 0)
        host.idle(200)
        val settings = host.navHost.childFragmentManager.primaryNavigationFragment as ProjectSettingsFragment
        val fontItem = settings.findPreference<Preference>(settings.getString(R.string.pref_sound_font_key))!!
        val builtIn = settings.findPreference<SwitchPreference>(settings.getString(R.string.pref_fluidsynth_internal_soundfont_key))!!
        host.waitFor { fontItem.summary == settings.getString(R.string.no_sound_font) }

        fontItem.performClick()
        host.idle(200)
        // The chooser opens once the permission that the settings screen asked for is granted.
        val request = shadowOf(host.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions)
        shadowOf(host.app).grantPermissions(*request.requestedPermissions)
        // The result array holds one 0 per requested permission, the value Android uses for
        // granted, as the real permission callback would deliver.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(1))
        host.idle(200)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        host.waitFor { texts(dialog.window!!.decorView).any { it.first == "external.sf2" } }
        val list = texts(dialog.window!!.decorView)
        assertTrue(list.any { it.first == "external.sf2" })
        assertFalse(list.any { it.first == "notes.txt" })
        // The click goes to the label's parent, the row that holds it.
        list.first { it.first == "external.sf2" }.second.let { (it.parent as View).performClick() }
        host.idle()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        host.waitFor { fontItem.summary == external.absolutePath }
        host.waitFor { host.synth.getSoundFont(0)?.name == external.absolutePath }
        assertEquals(SoundFont.ExternalSoundFont(external.absolutePath), host.sequencer.project!!.soundFont)
        assertFalse(builtIn.isChecked)

        // Turning the switch on drops the external file and reloads the built-in font, and the
        // summary goes back to the no-font text.
        builtIn.performClick()
        host.waitFor { host.synth.getSoundFont(0)?.name?.endsWith("Chaos_V20.sf2") == true }
        assertTrue(host.sequencer.project!!.soundFont is SoundFont.BuiltInSoundFont)
        host.waitFor { fontItem.summary == settings.getString(R.string.no_sound_font) }
    }
}
