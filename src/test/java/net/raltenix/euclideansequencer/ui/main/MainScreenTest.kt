/*
 * Drives the whole app under Robolectric through AppHost to check the main screen: playback timing
 * and the notes it sends, the tempo dialog, tap tempo, and a project that outlives a service
 * restart. The tests run in real time, sleeping and then idling the main looper, so their counts
 * carry tolerances. A MidiRecorder replaces the service's sink before play, so every MIDI message
 * sent can be counted by its status nibble.
 */
package net.raltenix.euclideansequencer.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.sequencer.model.LocalMidiClock
import app.sequencer.model.NameKey
import app.sequencer.model.TrackId
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.MidiRecorder
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.service.SequencerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val host = AppHost()

    /**
     * Stopping after each test destroys the activity and both services, so nothing carries over
     * into the next test.
     */
    @After
    fun tearDown() = host.stop()

    /**
     * Counts the activated children in the second child of the first row's label container, or 0
     * when no row is laid out; this shows how many steps are highlighted.
     */
    private fun activePulses() = host.list(R.id.patterns).getChildAt(0)?.let { row ->
        (row.findViewById<View>(R.id.label).parent as ViewGroup).getChildAt(1).let { pulses ->
            (0 until (pulses as ViewGroup).childCount).count { pulses.getChildAt(it).isActivated }
        }
    } ?: 0

    private fun bpmText() = host.activity.findViewById<TextView>(R.id.bpm_value).text.toString()

    @Test
    fun playAdvancesStepsAndSendsNotesAtTheTempoAndStopSilencesEveryNote() {
        host.start()
        val service = host.sequencer
        val key = service.createNewAndAttachToAllTracks()!!
        val project = service.project!!
        // Setting pulses to 16 makes every step sound (pulses above size would grow the size to
        // 16), so note-ons should match the step count.
        project.tracks.values.forEach { it.patterns[NameKey(key)]!!.pulses = 16 }
        val recorder = MidiRecorder.attach(service)
        val play = host.activity.findViewById<ImageButton>(R.id.start_stop)

        // Timing starts before the click, so the expected count covers the whole time spent
        // playing.
        val started = System.nanoTime()
        play.performClick()
        assertTrue((project.clock as LocalMidiClock).isRunning)
        Thread.sleep(1000)
        host.idle()
        assertTrue(service.stepsState.value!!.patternPositions[NameKey(key)]!! > 0)
        // The sequence list follows the playing step.
        host.waitFor { activePulses() == 1 }
        host.waitFor { bpmText() == "120 BPM" }
        // Note-offs are counted before stopping, because stopping adds its own note-offs.
        val offsWhilePlaying = recorder.count(0x80)

        play.performClick()
        // 120 BPM in sixteenth steps: a step, with its note-on and note-off, every 125 ms.
        val steps = (System.nanoTime() - started) / 125_000_000.0
        assertFalse((project.clock as LocalMidiClock).isRunning)
        // For example, 1.3 s elapsed gives 10.4 steps; note-ons may differ from that by 2 and
        // note-offs by 3.
        assertEquals(steps, recorder.count(0x90).toDouble(), 2.0)
        assertEquals(steps, offsWhilePlaying.toDouble(), 3.0)
        // After stop there must be a velocity-0 note-off for each of the 128 notes on each of the
        // 16 channels; the loops check all 2048 pairs.
        val offs = recorder.messages.filter { it[0].toInt() and 0xf0 == 0x80 && it[2].toInt() == 0 }
        for (channel in 0..15) for (note in 0..127) {
            assertTrue(offs.any { (it[0].toInt() and 0x0f) == channel && it[1].toInt() == note })
        }
    }

    @Test
    fun tempoDialogStepsTheTempoAndRepeatsOnLongPress() {
        host.start()
        host.activity.findViewById<TextView>(R.id.bpm_value).performClick()
        host.idle(100)
        // The tempo dialog is the newest fragment under the nav host.
        val dialog = (host.navHost.childFragmentManager.fragments.last() as DialogFragment).dialog!!
        val title = dialog.findViewById<TextView>(R.id.bpm_value)
        val plus = dialog.findViewById<ImageButton>(R.id.increase_bpm)
        val minus = dialog.findViewById<ImageButton>(R.id.decrease_bpm)

        plus.performClick()
        // waitFor is used because the title changes only once the looper has run.
        host.waitFor { title.text == "121 BPM" }
        minus.performClick()
        minus.performClick()
        host.waitFor { title.text == "119 BPM" }
        assertEquals(119, (host.sequencer.project!!.clock as LocalMidiClock).bpm)

        // Keeping the button pressed through 500 ms of looper time after a long click lets the
        // repeat fire; from 119, reaching 125 takes at least six steps.
        plus.isPressed = true
        plus.performLongClick()
        host.idle(500)
        plus.isPressed = false
        host.idle(100)
        assertTrue((host.sequencer.project!!.clock as LocalMidiClock).bpm >= 125)
    }

    @Test
    fun fourTapsHalfASecondApartSetTheTempo() {
        host.start()
        // Starting from 90 makes a change to the tapped tempo detectable.
        host.sequencer.setTempo(90)
        val tap = host.activity.findViewById<TextView>(R.id.tap_tempo)
        val start = System.nanoTime()
        repeat(4) {
            // Sleeps until start plus n × 500 ms rather than a fixed 500 ms, so the time spent
            // clicking does not add up; taps 0.5 s apart mean 120 BPM, with 2 either way allowed.
            Thread.sleep(maxOf(0L, (start + it * 500_000_000L - System.nanoTime()) / 1_000_000))
            tap.performClick()
        }
        host.waitFor { (host.sequencer.project!!.clock as LocalMidiClock).bpm != 90 }
        assertTrue((host.sequencer.project!!.clock as LocalMidiClock).bpm in 118..122)
    }

    @Test
    fun aRestartedServiceShowsTheSameProject() {
        // Only the services are started, since the restart is checked at service level.
        host.startServices()
        val first = host.sequencer
        first.renameProject("Groove")
        val key = first.createNewAndAttachToAllTracks()!!
        val id = first.project!!.identity
        first.onDestroy()

        // This second instance is built without the host's bind registration; it must come up with
        // the same id, name and pattern.
        val second = Robolectric.buildService(SequencerService::class.java).create().get()
        host.waitFor { second.project != null }
        assertEquals(id, second.project!!.identity)
        assertEquals("Groove", second.project!!.name)
        val track = second.project!!.tracks[second.project!!.trackOrder[0]]!!
        assertTrue(track.patterns.containsKey(NameKey(key)))
        // Giving the new service to the host lets tearDown destroy it.
        host.sequencer = second
    }
}
