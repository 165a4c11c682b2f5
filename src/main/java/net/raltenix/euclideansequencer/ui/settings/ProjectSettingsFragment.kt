/*
 * Shows project settings for choosing the sound font that is published to a sequencer view model,
 * which lives in this fragment's own view model store with the default factory. Tapping the
 * sound-font preference checks storage read permission, then opens a file chooser filtered by
 * Sf2Filter, and the picked path is published. Turning the switch on publishes the default
 * built-in font. The UI never updates itself on a pick: the observer set up in onViewCreated
 * reacts to the view model state and sets the switch and summary.
 */
package net.raltenix.euclideansequencer.ui.settings

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.annotation.Keep
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser

import net.raltenix.euclideansequencer.R
import app.sequencer.model.SoundFont
import h.a.b.r.viewmodel.SequencerViewModel

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Keep
class ProjectSettingsFragment : PreferenceFragmentCompat() {
    private val viewModel: SequencerViewModel by createViewModelLazy(
        SequencerViewModel::class,
        ViewModelStoreProvider(FragmentHolder(this)),
        factoryProducer = null
    )
    /**
     * Both fields stay null until onCreatePreferences finds them, so every use goes through safe
     * calls.
     */
    private var soundFontPreference: Preference? = null
    private var useInternalSoundFont: SwitchPreference? = null

    /**
     * EasyPermissions calls this again once request code 1 is granted, which only works because
     * onRequestPermissionsResult forwards the result below.
     */
    @AfterPermissionGranted(REQUEST_READ_PERMISSION)
    private fun showSoundFontSelector() {
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MaterialDialog(requireContext()).apply {
                val initialFolder = Environment.getExternalStorageDirectory()
                // Lists only directories and .sf2 files; the callback just publishes, and the
                // summary changes later through updateSoundFont.
                fileChooser(requireContext(), initialFolder, Sf2Filter) { _, file ->
                    viewModel.publish(SoundFont.ExternalSoundFont(file.absolutePath))
                }
                show()
            }
        } else {
            // Shows the rationale and asks; after a grant, the annotation re-enters this method,
            // which then opens the chooser.
            EasyPermissions.requestPermissions(
                this@ProjectSettingsFragment,
                getString(R.string.read_permission_rational),
                REQUEST_READ_PERMISSION,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Mirrors view model state onto the preferences; the built-in case shows a fixed summary, the
     * external case shows the file path.
     */
    private fun updateSoundFont(soundFont: SoundFont) {
        when (soundFont) {
            is SoundFont.BuiltInSoundFont -> {
                // Setting isChecked from code does not run the change listener, so this does not
                // publish again.
                useInternalSoundFont?.isChecked = true
                soundFontPreference?.summary = getString(R.string.no_sound_font)
            }
            is SoundFont.ExternalSoundFont -> {
                useInternalSoundFont?.isChecked = false
                soundFontPreference?.summary = soundFont.filePath
            }
        }
    }

    /**
     * Returns a new theme wrapper on each call, or null while detached, so preferences built from
     * this context use the overlay style.
     */
    override fun getContext(): Context? {
        return super.getContext()?.run {
            ContextThemeWrapper(this, R.style.AppTheme_ProjectSettingsThemeOverlay)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.project_preferences)
        soundFontPreference = findPreference(getString(R.string.pref_sound_font_key))
        useInternalSoundFont = findPreference(getString(R.string.pref_fluidsynth_internal_soundfont_key))
        soundFontPreference?.setOnPreferenceClickListener {
            showSoundFontSelector()
            true
        }
        // Only a switch to true publishes; turning it off leaves the state unchanged until a file
        // is picked, and returning true lets the switch keep its new value.
        useInternalSoundFont?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                viewModel.publish(SoundFont.BuiltInSoundFont.ChaosSoundFont.DEFAULT)
            }
            true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what lets it call the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val navController = findNavController()
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        // With the drawer given, the graph's start destination counts as top level, so the toolbar
        // shows the drawer icon there and an up arrow elsewhere.
        val appBarConfiguration = AppBarConfiguration(navController.graph, drawerLayout)

        toolbar.setupWithNavController(navController, appBarConfiguration)

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // gets the current state when it starts.
        viewModel.state.observe(viewLifecycleOwner, Observer(::updateSoundFont))
    }

    companion object {
        /**
         * Must match the code in the annotation on showSoundFontSelector.
         */
        const val REQUEST_READ_PERMISSION = 1
    }

}
