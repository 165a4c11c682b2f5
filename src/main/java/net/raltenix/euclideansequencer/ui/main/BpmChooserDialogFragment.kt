/*
 * Shows a tempo dialog with a value label and two buttons that step the sequencer view model
 * forward and backward. The views are bound by hand in onCreateDialog, where taps, long presses
 * and an observer on the view model's state are wired up. The observer writes the bpm into the
 * label whenever the state is a LocalClock, and onDestroyView clears the binding and detaches that
 * observer.
 */
package net.raltenix.euclideansequencer.ui.main

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.binding.PanelBinding
import app.sequencer.viewmodel.SequencerViewModel
import app.clock.Clock
import app.clock.LocalClock
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.raltenix.euclideansequencer.R

class BpmChooserDialogFragment : DialogFragment() {

    private var binding: PanelBinding? = null

    /**
     * This instance is scoped to the dialog fragment and built by a factory that takes the
     * application.
     */
    val viewModel: SequencerViewModel by viewModels {
        SequencerViewModel.ViewModelFactory(
            requireActivity().application
        )
    }

    /**
     * Throws IllegalStateException if called before onCreateDialog binds the views or after
     * onDestroyView clears them.
     */
    fun getBinding() = binding ?: throw IllegalStateException()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val root = layoutInflater.inflate(R.layout.dialog_bpm_chooser, null, false)

        // id of the first required view that could not be found
        var missingId = R.id.bpm_value
        // missingId tracks the view being looked up, so the exception below names the first one
        // that is absent.
        val bpmValue: TextView? = root.findViewById(R.id.bpm_value)
        if (bpmValue != null) {
            missingId = R.id.decrease_bpm
            val decreaseBpm: ImageButton? = root.findViewById(R.id.decrease_bpm)
            if (decreaseBpm != null) {
                missingId = R.id.increase_bpm
                val increaseBpm: ImageButton? = root.findViewById(R.id.increase_bpm)
                if (increaseBpm != null) {

                    binding = PanelBinding(
                        root as LinearLayout,
                        bpmValue,
                        decreaseBpm,
                        increaseBpm
                    )

                    val panelBinding = getBinding()

                    // Both controls change the tempo by one BPM and the title shows it.
                    panelBinding.increaseBpm.setOnClickListener { viewModel.stepForward() }

                    // Holding the button calls stepForward at once and then every 50 ms until the
                    // press ends. Returning true keeps the normal click from also firing.
                    panelBinding.increaseBpm.setOnLongClickListener {
                        lifecycleScope.launch {
                            while (panelBinding.increaseBpm.isPressed) {
                                viewModel.stepForward()
                                delay(50L)
                            }
                        }
                        true
                    }

                    panelBinding.decreaseBpm.setOnClickListener { viewModel.stepBackward() }

                    // Here each repeat waits 50 ms before calling stepBackward, so the first step
                    // comes 50 ms after the long press is detected.
                    panelBinding.decreaseBpm.setOnLongClickListener {
                        lifecycleScope.launch {
                            while (panelBinding.decreaseBpm.isPressed) {
                                delay(50L)
                                viewModel.stepBackward()
                            }
                        }
                        true
                    }

                    // The fragment itself is the owner here, so the observer must be removed by
                    // hand in onDestroyView.
                    viewModel.state.observe(this, stateObserver)


                    val builder = MaterialAlertDialogBuilder(requireContext())
                    builder.setView(getBinding().panelLayout)

                    return builder.create()
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        internal const val ZERO = 0
    }

    /**
     * Other Clock types leave the label unchanged.
     */
    private val stateObserver = Observer<Clock> { state ->
        if (state is LocalClock) {
            getBinding().bpmValue.text = getString(R.string.bpm_with_value, state.bpm)
        }
    }

    override fun onDestroyView() {
        binding = null
        // Without this, a later state change would call getBinding on the cleared binding and
        // throw.
        viewModel.state.removeObserver(stateObserver)
        super.onDestroyView()
    }

}
