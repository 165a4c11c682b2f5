/*
 * Exercises the FluidSynth service through the app host: live playback into the audio file named
 * by a system property, WAV recording, rendering a MIDI file, and the font, preset, effect and
 * settings queries. Most tests start only the services through synth(), which waits until a font
 * is loaded, while the first starts the whole app and presses play. Loudness is judged by rms,
 * which reads 16-bit little-endian samples straight from the file after a 44-byte header, so those
 * checks depend on that layout.
 */
package net.raltenix.fluidsynth

import android.widget.ImageButton
import app.sequencer.model.NameKey
import kotlinx.coroutines.runBlocking
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class FluidSynthServiceTest {
    private val host = AppHost()
    /**
     * Shared by the tests in this class and never cleared here, so files from earlier runs may
     * remain; tune.wav is deleted before rendering for that reason.
     */
    private val dir = File(System.getProperty("java.io.tmpdir"), "synth-test").apply { mkdirs() }

    @After
    fun tearDown() = host.stop()

    /** The started synth, once the project's font is loaded and its channel presets re-sent. */
    private fun synth() = host.startServices().synth.also { s ->
        host.waitFor { s.getSoundFontCount() > 0 }
        Thread.sleep(300)
    }

    @Test
    fun playingAPatternPutsSoundIntoTheAudioFile() {
        host.start()
        host.waitFor { host.synth.getSoundFontCount() > 0 }
        val key = host.sequencer.createNewAndAttachToAllTracks()!!
        // Setting pulses to 16 on each track's copy of the new pattern gives playback something to
        // sound.
        host.sequencer.project!!.tracks.values.forEach { it.patterns[NameKey(key)]!!.pulses = 16 }
        val audio = File(System.getProperty("midisynth.audio.file"))
        Thread.sleep(500)
        val before = audio.length()
        // The last 44100 bytes written before playback must be near silence, so sound found later
        // can only come from playing.
        assertTrue(rms(audio, before - 44100, before) < 1e-3)
        host.activity.findViewById<ImageButton>(R.id.start_stop).performClick()
        Thread.sleep(2000)
        host.activity.findViewById<ImageButton>(R.id.start_stop).performClick()
        // Only bytes written since before are measured, which covers the two seconds of playback.
        assertTrue(rms(audio, before, audio.length()) > 3e-3)
    }

    @Test
    fun aRecordingIsAValidWavWithSound() {
        val synth = synth()
        val file = File(dir, "recording.wav")
        synth.startRecording(file)
        synth.send(byteArrayOf(0x90.toByte(), 60, 110), 0, 3)
        Thread.sleep(800)
        synth.stopRecording()
        val bytes = file.readBytes()
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WAVE", String(bytes, 8, 4))
        // The RIFF size at offset 4 is the file length minus 8, and the data size at offset 40 is
        // the length minus the 44-byte header.
        assertEquals(bytes.size - 8, header.getInt(4))
        assertEquals(bytes.size - 44, header.getInt(40))
        assertEquals(44100, header.getInt(24))
        // 44 + 44100 * 4 / 2 = 88244, so the file must hold more than 88200 bytes of samples after
        // its header.
        assertTrue(bytes.size > 44 + 44100 * 4 / 2)
        assertTrue(rms(file, 44, file.length()) > 3e-3)
    }

    @Test
    fun aMidiFileRendersToAWav() {
        val synth = synth()
        val midi = File(dir, "tune.mid")
        midi.writeBytes(smf())
        val wav = File(dir, "tune.wav").apply { delete() }
        // render takes an intermediate PCM path besides the MIDI input and the WAV output.
        synth.render(midi.path, File(dir, "tune.pcm").path, wav.path)
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        assertTrue(wav.length() > 44 + 44100)
        assertTrue(rms(wav, 44, wav.length()) > 3e-3)
    }

    @Test
    fun presetsBanksAndSettingsOfTheLoadedFont() {
        val synth = synth()
        val presets = synth.getPresets()!!
        assertTrue(presets.size > 100)
        assertTrue(presets.any { it.banknum == 0 && it.prognum == 0 && it.name.isNotBlank() })
        val banks = synth.getBanksList(null, false).map { it.banknum }
        assertTrue(banks.contains(0) && banks.contains(128))
        assertEquals(banks.size, synth.getBanksCount(null, true))
        val font = synth.getSoundFont(0)!!
        assertTrue(font.name.endsWith("Chaos_V20.sf2"))
        assertEquals(font.name, synth.getSoundFontById(font.id)!!.name)

        synth.setChannelPreset(3, 0, 25)
        assertEquals(25, synth.getChannelPreset(3)!!.prognum)
        synth.setGain(0.5f)
        assertEquals(0.5f, synth.getGain(), 1e-6f)
        synth.setReverb(0.4, 0.3, 0.6, 0.7)
        assertEquals(0.7, synth.getReverbLevel(), 1e-6)
        synth.setChorus(4, 1.5, 0.5, 6.0, 0)
        assertEquals(4, synth.getChorusNr())
        synth.settingsSetInt("synth.polyphony", 100)
        assertEquals(100, synth.settingsGetInt("synth.polyphony"))
        assertEquals(44100.0, synth.settingsGetNum("synth.sample-rate"), 0.0)
        // unloadAllSoundFonts is a suspend function, so runBlocking waits for it before the count
        // is checked.
        runBlocking { synth.unloadAllSoundFonts() }
        assertEquals(0, synth.getSoundFontCount())
    }

    @Test
    fun sendPassesChannelMessagesOnlyAndTakesTwoOrThreeBytes() {
        val synth = synth()
        synth.send(byteArrayOf(0xB2.toByte(), 7, 99), 0, 3)
        // The low four bits of the status byte select channel 2, where controller 7 now reads 99.
        assertEquals(99, synth.getCC(2, 7))
        synth.send(byteArrayOf(0xC4.toByte(), 40), 0, 2)
        assertEquals(40, synth.getChannelPreset(4)!!.prognum)
        // A status byte of 0xF2 must leave the channel state alone: controller 7 on channel 2
        // stays at 99.
        synth.send(byteArrayOf(0xF2.toByte(), 7, 12), 0, 3)
        assertEquals(99, synth.getCC(2, 7))
        // Lengths of one and four bytes are both rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { synth.send(byteArrayOf(0x90.toByte()), 0, 1) }
        assertThrows(IllegalArgumentException::class.java) { synth.send(ByteArray(4), 0, 4) }
    }

    /** A one-track standard MIDI file: a C major chord for one second at 120 BPM. */
    private fun smf(): ByteArray {
        val track = byteArrayOf(
            0x00, 0xC0.toByte(), 0x00,
            0x00, 0x90.toByte(), 60, 100, 0x00, 64, 100, 0x00, 67, 100,
            0x83.toByte(), 0x60, 0x80.toByte(), 60, 0, 0x00, 64, 0, 0x00, 67, 0,
            0x00, 0xFF.toByte(), 0x2F, 0x00
        )
        // The track length is written as a single byte after three zero bytes, which holds only
        // while the track stays at most 255 bytes.
        return byteArrayOf(0x4D, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0x01, 0xE0.toByte()) +
            byteArrayOf(0x4D, 0x54, 0x72, 0x6B, 0, 0, 0, track.size.toByte()) + track
    }

    companion object {
        /** The RMS of the 16-bit samples between two byte offsets of a WAV file, from 0 to 1. */
        fun rms(file: File, from: Long, to: Long): Double {
            // Starts no earlier than the 44-byte header and rounds down to a multiple of 4: from
            // 1000003 gives 1000000.
            val start = maxOf(44L, from) and 3L.inv()
            // The length is rounded down to a multiple of 4 as well, so 10 readable bytes give 8
            // bytes, four samples.
            val bytes = ByteArray((to - start).toInt() and 3.inv())
            RandomAccessFile(file, "r").use { it.seek(start); it.readFully(bytes) }
            val samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            var sum = 0.0
            // Each Short is squared as a Double, so the sum of 16-bit squares cannot overflow.
            for (i in 0 until samples.limit()) sum += samples[i] * samples[i].toDouble()
            // maxOf(1, …) keeps an empty range from dividing by zero and yields 0; dividing by
            // 32768 scales a full-scale signal to about 1.
            return sqrt(sum / maxOf(1, samples.limit())) / 32768.0
        }
    }
}
