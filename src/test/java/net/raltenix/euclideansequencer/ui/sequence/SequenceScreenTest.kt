/*
 * Drives the sequence list and pattern editor screens through an AppHost under Robolectric, then
 * checks both the views and the sequencer project they edit. Each test starts the host, and the
 * helpers reach whatever fragment the nav host shows, so view lookups work only after navigation
 * has settled. Input goes through real touches, spinner selections, clicks and dialogs, each
 * followed by settle, idle or waitFor on the host before anything is asserted. tearDown stops the
 * host after every test.
 */
package net.raltenix.euclideansequencer.ui.sequence

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.midi.MidiChannel
import app.midi.Percussion
import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.Track
import app.sequencer.model.TrackId
import com.google.android.material.slider.Slider
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.MidiRecorder
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.ui.pattern.PatternFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SequenceScreenTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private val navHost get() = host.navHost
    /**
     * The primary navigation fragment of the nav host; the !! throws when nothing has been
     * navigated to, so helpers using it work only after host.start.
     */
    private val current: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!
    private fun <T : View> view(id: Int): T = current.requireView().findViewById(id)
    private val project get() = host.sequencer.project!!

    private fun rows(): RecyclerView = host.list(R.id.patterns)

    /**
     * The list starts with a placeholder 0 so that pulse_N sits at index N; mapping 1..16 puts
     * pulse_1 at index 0 of the result, so listed[8] below is pulse_9.
     */
    private fun rowPulses(row: View) = (1..16).map { row.findViewById<ImageView>(listOf(0, R.id.pulse_1, R.id.pulse_2, R.id.pulse_3, R.id.pulse_4, R.id.pulse_5, R.id.pulse_6, R.id.pulse_7, R.id.pulse_8, R.id.pulse_9, R.id.pulse_10, R.id.pulse_11, R.id.pulse_12, R.id.pulse_13, R.id.pulse_14, R.id.pulse_15, R.id.pulse_16)[it]) }

    /** Touches the slider where [value] lies, as a finger would. */
    private fun slide(id: Int, value: Float) {
        val slider = view<Slider>(id)
        // Maps value linearly onto the track: with valueFrom 1, valueTo 16, trackWidth 300 and
        // trackSidePadding 20, value 8 lands at 20 + 7/15 * 300 = 160 pixels.
        val x = slider.trackSidePadding + (value - slider.valueFrom) / (slider.valueTo - slider.valueFrom) * slider.trackWidth
        val time = SystemClock.uptimeMillis()
        // Down and up at the same point make a tap, not a drag; both sit at half the height so
        // they hit the track.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
        host.settle()
    }

    private fun select(id: Int, position: Int) {
        // host.settle lets the screen handle the new selection before the caller asserts on it.
        view<Spinner>(id).setSelection(position)
        host.settle()
    }

    private fun addPattern(): String {
        view<View>(R.id.add_track).performClick()
        host.idle(200)
        // The key is read from the editor's track_id argument; the cast throws if the click did
        // not open a PatternFragment.
        return (current as PatternFragment).requireArguments().getString("track_id")!!
    }

    @Test
    fun addOpensTheEditorOfANewPatternThatTheListThenShows() {
        host.start()
        val key = addPattern()
        assertTrue(current is PatternFragment)
        // A new pattern is registered under the same key in every track and as an instrument.
        assertTrue(project.tracks.values.all { it.patterns.containsKey(NameKey(key)) })
        assertTrue(project.instruments.containsKey(NameKey(key)))
        navHost.navController.popBackStack()
        host.settle()
        // The list may fill after the pop returns, so the row count is polled instead of read
        // once.
        host.waitFor { rows().childCount == 1 }
        assertEquals("Side Stick Rimshot", rows().getChildAt(0).findViewById<TextView>(R.id.label).text)

        rows().getChildAt(0).performClick()
        host.idle(200)
        assertEquals(key, (current as PatternFragment).requireArguments().getString("track_id"))
    }

    @Test
    fun slidersSetTheEuclideanStepsInTheEditorAndTheList() {
        host.start()
        val key = addPattern()
        slide(R.id.size_slider, 8f)
        slide(R.id.pulses_slider, 3f)
        val pattern = project.tracks.values.first().patterns[NameKey(key)]!!
        assertEquals(8, pattern.size)
        assertEquals(3, pattern.pulses)
        // The pulses slider's maximum follows the pattern size, so it reaches 8 only once the size
        // change has been applied.
        host.waitFor { view<Slider>(R.id.pulses_slider).valueTo == 8f }
        val editor = listOf(R.id.pulse_1, R.id.pulse_2, R.id.pulse_3, R.id.pulse_4, R.id.pulse_5, R.id.pulse_6, R.id.pulse_7, R.id.pulse_8).map { view<ImageView>(it) }
        // Enabled pulse views mark the hits: 3 pulses over 8 steps read as x..x..x., compared here
        // as a list of booleans.
        host.waitFor { editor.map { it.isEnabled } == "x..x..x.".map { it == 'x' } }
        // Steps past the pattern size are hidden, not removed.
        assertEquals(View.INVISIBLE, view<ImageView>(R.id.pulse_9).visibility)

        slide(R.id.offset_slider, 1f)
        // An offset of 1 moves every hit one step later, giving .x..x..x.
        host.waitFor { editor.map { it.isEnabled } == ".x..x..x".map { it == 'x' } }
        slide(R.id.velocity_slider, 64f)
        assertEquals(64, (pattern.pulseRenderer as NotePulseRenderer).velocity)

        navHost.navController.popBackStack()
        host.settle()
        // Waiting until the second pulse is enabled makes sure the row has been bound with the
        // offset pattern, where that step is a hit, before it is read.
        host.waitFor { rows().childCount == 1 && rowPulses(rows().getChildAt(0))[1].isEnabled }
        val listed = rowPulses(rows().getChildAt(0))
        assertEquals(".x..x..x".map { it == 'x' }, listed.take(8).map { it.isEnabled })
        assertEquals(View.INVISIBLE, listed[8].visibility)
    }

    @Test
    fun percussionDrumAndInstrumentProgramChangeWhatPlaySends() {
        host.start()
        val key = addPattern()
        // The recorder is attached after the pattern exists, so it holds only messages sent from
        // here on.
        val recorder = MidiRecorder.attach(host.sequencer)
        view<RadioButton>(R.id.pulse_renderer_perc).performClick()
        host.settle()
        // The spinner position is the enum ordinal, so this relies on the drum list being in
        // Percussion order.
        select(R.id.drum_note, Percussion.AcousticSnare.ordinal)
        assertEquals(Percussion.AcousticSnare.midiNumber, (project.tracks.values.first().patterns[NameKey(key)]!!.pulseRenderer as NotePulseRenderer).key)
        assertEquals(9, project.instruments[NameKey(key)]!!.program)
        // The sent bytes are checked after two manual ticks of the sequencer, without starting
        // playback.
        host.sequencer.onMidiTick()
        host.sequencer.onMidiTick()
        assertArrayEquals(byteArrayOf(0x99.toByte(), 38, 127), recorder.messages.last())

        view<RadioButton>(R.id.pulse_renderer_instr).performClick()
        host.settle()
        select(R.id.channel, MidiChannel.Channel11.ordinal)
        assertEquals(10, project.instruments[NameKey(key)]!!.program)
        // Clearing here leaves only the messages caused by the program selection below.
        recorder.messages.clear()
        select(R.id.program, 25)
        assertEquals(MidiChannelPreset(10, 0, 25), project.channelPresets[10])
        // Bytes are masked with 0xff so values above 0x7f compare as unsigned ints instead of
        // negative numbers.
        assertEquals(listOf(listOf(0xBA, 0, 0), listOf(0xBA, 0x20, 0), listOf(0xCA, 25)),
            recorder.messages.map { m -> m.map { it.toInt() and 0xff } })
    }

    @Test
    fun deleteConfirmedRemovesThePatternFromEverySequence() {
        host.start()
        val key = addPattern()
        // A second track built by hand shows that the delete reaches tracks the screen did not
        // create.
        project.tracks[TrackId("second")] = Track("second", patterns = emptyMap()).apply { addPattern(key) }
        project.trackOrder.add(TrackId("second"))
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete_pattern, 0)
        host.idle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.waitFor { current is SequenceFragment }
        assertFalse(project.instruments.containsKey(NameKey(key)))
        assertTrue(project.tracks.values.none { it.patterns.containsKey(NameKey(key)) })
    }

    @Test
    fun renameShowsTheNewNameAndABlankNameTheUnnamedTitle() {
        host.start()
        fun rename(name: String) {
            view<Toolbar>(R.id.toolbar).performClick()
            host.idle(200)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.project_name)!!.setText(name)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            host.idle(200)
        }
        rename("Groove")
        host.waitFor { view<Toolbar>(R.id.toolbar).title == "Groove" }
        assertEquals("Groove", project.name)
        // A name of only spaces counts as blank: the project name becomes null and the toolbar
        // shows the unnamed title.
        rename("  ")
        host.waitFor { view<Toolbar>(R.id.toolbar).title == "Unnamed project" }
        assertEquals(null, project.name)
    }
}
