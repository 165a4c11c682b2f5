/*
 * Turns a stream of ProjectState into a stream of the Pattern being edited. It is a cold Flow:
 * each collect starts its own collection of the source and wraps the downstream collector in a
 * step object. For each state, the step reads the sequence and track ids from the view model
 * reached through the mapper and looks up the pattern and its track. It then emits a Pattern built
 * from the pattern's size, pulses, offset and renderer and from the preset of the track's channel,
 * or null when there is no such pattern.
 */
package app.pattern.ui

import app.pattern.render.InstrumentPulseRenderer
import app.pattern.render.Pattern
import app.pattern.render.PercussionPulseRenderer
import app.pattern.ui.PatternViewModel.TrackSwitchMapper
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.TrackId
import app.sequencer.state.ProjectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PatternFlowCollector(
        private val source: Flow<ProjectState>,
        private val mapper: TrackSwitchMapper
) : Flow<Pattern?> {

    override suspend fun collect(collector: FlowCollector<Pattern?>) {
        source.collect(PatternFlowCollectorStep(
                collector,
                this
        ))
    }

    class PatternFlowCollectorStep(
            private val collector: FlowCollector<Pattern?>,
            private val owner: PatternFlowCollector,
    ) : FlowCollector<ProjectState> {
        /**
         * A state with no sequences, no patterns or no matching pattern emits null. A pattern
         * whose track is missing throws IllegalStateException instead.
         */
        override suspend fun emit(value: ProjectState) {
            collector.emit(owner.mapper.viewModel.let { model ->
                value.sequences?.get(TrackId(model.sequenceId))?.patterns?.get(NameKey(model.trackId))?.let { pattern ->
                    value.tracks?.get(NameKey(model.trackId))?.let {
                        // The preset is taken from the first channel preset whose channel matches
                        // the track's. first throws NoSuchElementException when none matches, and
                        // also when channelPresets is null.
                        Pattern(
                                pattern.size,
                                pattern.pulses,
                                pattern.offset,
                                when (val renderer = pattern.pulseRenderer) {
                                    is NotePulseRenderer -> {
                                        // channel index 9 is the MIDI percussion channel
                                        when (it.channel) {
                                            // Example: a NotePulseRenderer on a track with channel
                                            // 9 becomes a PercussionPulseRenderer with the same
                                            // key and velocity. On channel 3 it becomes an
                                            // InstrumentPulseRenderer that keeps channel 3.
                                            9 -> PercussionPulseRenderer(
                                                    renderer.key,
                                                    renderer.velocity
                                            )

                                            else -> InstrumentPulseRenderer(
                                                    it.channel,
                                                    renderer.key,
                                                    renderer.velocity
                                            )
                                        }

                                    }
                                    // A pattern with no renderer yields a Pattern whose renderer
                                    // is null.
                                    null -> null
                                },
                                value.channelPresets.orEmpty().first { channelPreset ->
                                    channelPreset.channel == it.channel
                                }.preset
                        )

                    } ?: throw IllegalStateException()

                }
            })
        }
    }

}
