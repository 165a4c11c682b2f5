package app.pattern.ui

import app.pattern.render.InstrumentPulseRenderer
import app.pattern.render.Pattern
import app.pattern.render.PercussionPulseRenderer
import app.pattern.ui.PatternViewModel.TrackSwitchMapper
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.TrackId
import app.sequencer.state.ProjectState
import c.a.i2.c_2
import c.a.i2.d_2

/**
 * Cold flow that turns each ProjectState into the Pattern for the view model's current sequence
 * and track.
 */
class PatternFlowCollector(
        private val source: c_2<ProjectState>,
        private val mapper: TrackSwitchMapper
) : c_2<Pattern?> {

    override suspend fun b(collector: d_2<Pattern?>) {
        source.b(PatternFlowCollectorStep(
                collector,
                this
        ))
    }

    class PatternFlowCollectorStep(
            private val collector: d_2<Pattern?>,
            private val owner: PatternFlowCollector,
    ) : d_2<ProjectState> {
        /**
         * Emits null when the sequence or pattern is missing. It throws IllegalStateException when
         * the pattern exists but its track is missing.
         */
        override suspend fun a(value: ProjectState) {
            collector.a(owner.mapper.viewModel.let { model ->
                value.sequences[TrackId(model.sequenceId)]?.patterns?.get(NameKey(model.trackId))?.let { pattern ->
                    value.tracks[NameKey(model.trackId)]?.let {
                        // The first call below throws NoSuchElementException if no channel preset
                        // matches the track's channel.
                        Pattern(
                                pattern.size,
                                pattern.pulses,
                                pattern.offset,
                                when (val renderer = pattern.pulseRenderer) {
                                    is NotePulseRenderer -> {
                                        // channel index 9 is the MIDI percussion channel
                                        when (it.channel) {
                                            // Channel 9 becomes a percussion renderer and every
                                            // other channel an instrument renderer, mirroring
                                            // applyPatternChange.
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
                                },
                                value.channelPresets.first { channelPuck ->
                                    channelPuck.channel == it.channel
                                }.preset
                        )

                    } ?: throw IllegalStateException()

                }
            })
        }
    }

}
