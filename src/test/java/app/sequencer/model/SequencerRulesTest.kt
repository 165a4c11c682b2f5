/*
 * Pins down the sequencer's model rules: the Euclidean step layout and its rotation, how size and
 * pulses clamp each other, a pattern's quantize and onset tick grid, and the tap-tempo state
 * machine driven by a hand-moved clock.
 */
package app.sequencer.model

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import util.provide.Provider

class SequencerRulesTest {
    /**
     * Turns a picture such as "x..x" into steps, where 'x' is a pulse and any other character is
     * silence.
     */
    private fun steps(text: String) = text.map { it == 'x' }.toBooleanArray()

    @Test
    fun euclideanPatternsSpreadPulsesEvenlyAndRotateByOffset() {
        assertArrayEquals(steps("x..x..x."), euclidean(8, 3, 0))
        assertArrayEquals(steps("x.x.xx.x"), euclidean(8, 5, 0))
        // Offset 1 moves every pulse one step later; offset 8 on size 8 is a full turn, the same
        // as offset 0.
        assertArrayEquals(steps(".x..x..x"), euclidean(8, 3, 1))
        assertArrayEquals(steps("x..x..x."), euclidean(8, 3, 8))
        assertArrayEquals(steps("........"), euclidean(8, 0, 3))
        assertArrayEquals(steps("xxxxxxxx"), euclidean(8, 8, 2))
        assertEquals(5, euclidean(8, 5, 0).count { it })
    }

    @Test
    fun sizeAndPulsesKeepEachOtherInBounds() {
        val pattern = StrictNotePattern(_size = 8, _pulses = 5, pulseRenderer = NotePulseRenderer(36, 100))
        // Shrinking size to 4 pulls pulses down to 4, so every step fires; raising pulses to 6
        // grows size to 6.
        pattern.size = 4
        assertEquals(4, pattern.pulses)
        assertArrayEquals(steps("xxxx"), pattern.pattern)
        pattern.pulses = 6
        assertEquals(6, pattern.size)
        pattern.pulses = 2
        pattern.offset = 1
        assertArrayEquals(euclidean(6, 2, 1), pattern.pattern)
    }

    @Test
    fun aStepSendsItsNoteOnAfterTheQuantizePointAndItsNoteOffOnIt() {
        // Steps are 6 ticks apart: ticks 0 and 6 are quantize points, each note-on falls one tick
        // later, and tick 96, sixteen steps on, wraps back to step 0.
        val pattern = StrictNotePattern(pulseRenderer = NotePulseRenderer(36, 100))
        assertTrue(pattern.isQuantizePoint(0) && pattern.isQuantizePoint(6))
        assertTrue(pattern.isNoteOnset(1) && pattern.isNoteOnset(7))
        assertTrue(!pattern.isNoteOnset(0) && !pattern.isQuantizePoint(1))
        assertEquals(0, pattern.indexAt(5))
        assertEquals(1, pattern.indexAt(6))
        assertEquals(0, pattern.indexAt(96))
    }

    @Test
    fun theTapperArmsMeasuresAveragesAndGoesIdleAfterTheLastTap() = runBlocking {
        var now = 0L
        // The Provider returns now, so the test moves time by hand; passing this runBlocking scope
        // runs the tapper's timeout on the test's own coroutine loop.
        val tapper = BpmTapper(object : Provider<Long> { override fun get() = now }, this)
        tapper.tap()
        assertEquals(BpmTapper.TapState.ArmedState, tapper.state.value)
        now += 500_000_000L
        tapper.tap()
        // One gap of 0.5 s gives 60 / 0.5 = 120 BPM; a second gap of 1 s averages with it to 0.75
        // s, which is 80 BPM.
        assertEquals(120, (tapper.state.value as BpmTapper.TapState.TappedState).bpm)
        now += 1_000_000_000L
        tapper.tap()
        assertEquals(80, (tapper.state.value as BpmTapper.TapState.TappedState).bpm)
        // Waiting past the idle timeout returns the tapper to idle and clears both the history and
        // the count.
        delay(2700)
        assertEquals(BpmTapper.TapState.IdleState, tapper.state.value)
        assertEquals(0, tapper.tapHistory.size)
        assertEquals(0, tapper.tapCount)
    }
}
