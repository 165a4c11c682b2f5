/*
 * Checks that LocalProjectRepository round-trips projects through files: a full save and reload,
 * the separate temp-project slot, and null for an unknown id. It also covers JSON written straight
 * into its directory: older projects that lack channel mappings, and a clock source it rejects.
 * The repository is wired with the real mappers in both directions. Hand-written files use the
 * same Project serializer and Json settings, so the repository parses them like its own output.
 */
package app.project.local

import app.data.mapping.ChannelMappingToDomain
import app.data.mapping.ChannelMappingToModel
import app.data.mapping.ClockSourceToDomain
import app.data.mapping.ClockSourceToModel
import app.data.mapping.EuclideanPatternToDomain
import app.data.mapping.EuclideanPatternToModel
import app.data.mapping.MidiPulseRendererToDomain
import app.data.mapping.MidiPulseRendererToModel
import app.data.mapping.ProjectToDomain
import app.data.mapping.ProjectToModel
import app.data.mapping.SequenceToDomain
import app.data.mapping.SequenceToModel
import app.data.mapping.SoundFontToDomain
import app.data.mapping.SoundFontToModel
import app.data.mapping.TrackToDomain
import app.data.mapping.TrackToModel
import app.sequencer.SequencerFactory
import app.sequencer.model.Instrument
import app.sequencer.model.LocalMidiClock
import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.SequencerId
import app.sequencer.model.SoundFont
import app.sequencer.model.Track
import app.sequencer.model.TrackId
import app.sequencer.state.toProjectState
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import net.raltenix.euclideansequencer.data.local.model.ExternalClockSource
import net.raltenix.euclideansequencer.data.local.model.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.nio.file.Files

class LocalProjectRepositoryTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own empty temp
     * directory.
     */
    private val dir = Files.createTempDirectory("projects").toFile()
    private val repository = LocalProjectRepository(
        dir.resolve("projects"), dir.resolve("temp"),
        ProjectToDomain(SequenceToDomain(EuclideanPatternToDomain(MidiPulseRendererToDomain())),
            ClockSourceToDomain(), ChannelMappingToDomain(), TrackToDomain(), SoundFontToDomain()),
        ProjectToModel(SequenceToModel(EuclideanPatternToModel(MidiPulseRendererToModel())),
            ClockSourceToModel(), ChannelMappingToModel(), TrackToModel(), SoundFontToModel()))
    /**
     * allowStructuredMapKeys lets maps with non-primitive keys encode as arrays of key and value
     * pairs instead of failing.
     */
    private val json = Json { allowStructuredMapKeys = true }

    @Test
    fun aSavedAndReloadedProjectKeepsEverything() = runBlocking {
        // Starts from the factory's default project and adds non-default data: a second track, two
        // instruments, patterns on every track, a tempo, a channel preset and an external sound
        // font, so each mapper has something to carry.
        val project = SequencerFactory().createSequencer().apply {
            name = "Groove"
            tracks[TrackId("b")] = Track("b", patterns = emptyMap())
            // Putting "b" at index 0 checks that the stored order, not map iteration, decides
            // track order after reload.
            trackOrder.add(0, TrackId("b"))
            instruments[NameKey("kick")] = Instrument("kick", 9)
            instruments[NameKey("bass")] = Instrument("bass", 2)
            tracks.values.forEach { track ->
                track.addPattern("kick").apply { size = 8; pulses = 3; offset = 2 }
                track.addPattern("bass").pulseRenderer = NotePulseRenderer(40, 90)
            }
            (clock as LocalMidiClock).bpm = 97
            channelPresets[2] = MidiChannelPreset(2, 0, 33)
            soundFont = SoundFont.ExternalSoundFont("/sdcard/piano.sf2")
        }
        repository.save(project)
        // The !! makes a missing file fail with a NullPointerException here rather than at the
        // comparison.
        val loaded = repository.findById(project.identity)!!
        // Compares the two projects through toProjectState rather than as objects.
        assertEquals(project.toProjectState(), loaded.toProjectState())
        // The factory's first track was at index 0 before "b" was inserted, so it now sits at
        // index 1.
        assertEquals(listOf(TrackId("b"), project.trackOrder[1]), loaded.trackOrder)
        assertEquals(listOf("Groove"), repository.findAll().map { it.name })

        repository.saveTempProject(project)
        assertEquals(project.toProjectState(), repository.loadTempProject()!!.toProjectState())
        // An id with no file yields null, not an exception.
        assertEquals(null, repository.findById(SequencerId("missing")))
    }

    @Test
    fun aStoredProjectWithoutChannelMappingsGetsTheDefaultPresets() = runBlocking {
        // The directory may not exist yet, since nothing has been saved in this test.
        dir.resolve("projects").mkdirs()
        // The file is named after the project id, which is how findById("old") finds it below.
        dir.resolve("projects/old").writeText(json.encodeToString(Project.serializer(),
            Project(id = "old", sequences = emptyList(), sequencesOrder = emptyList(), tracks = emptyList())))
        val loaded = repository.findById(SequencerId("old"))!!
        // The missing mappings load as the default channel presets and sound font, and the clock
        // loads as a local clock at 120 BPM.
        assertEquals(MidiChannelPreset.PRESETS, loaded.channelPresets.toList())
        assertEquals(SoundFont.BuiltInSoundFont.ChaosSoundFont.DEFAULT, loaded.soundFont)
        assertEquals(120, (loaded.clock as LocalMidiClock).bpm)
    }

    @Test
    fun aStoredExternalClockSourceIsRefused() {
        dir.resolve("projects").mkdirs()
        dir.resolve("projects/ext").writeText(json.encodeToString(Project.serializer(),
            Project(id = "ext", sequences = emptyList(), sequencesOrder = emptyList(), tracks = emptyList(),
                clockSource = ExternalClockSource)))
        // Loading an external clock source throws IllegalStateException; runBlocking inside the
        // lambda rethrows it so assertThrows sees it.
        assertThrows(IllegalStateException::class.java) { runBlocking { repository.findById(SequencerId("ext")) } }
    }
}
