/*
 * Builds the per-step display states for one pattern from a project snapshot and the playback
 * cursor.
 */
package app.pattern.ui

import app.sequencer.model.NameKey
import app.sequencer.model.PlaybackCursor.PlaybackState
import app.sequencer.model.TrackId
import app.sequencer.state.ProjectState
import app.pattern.render.PulseState

class PatternStateMapper(
    private val projectState: ProjectState,
    private val playback: PlaybackState?,
    private val viewModel: PatternViewModel
) {
    /**
     * Returns null when the sequence, the pattern or its steps are missing. A null playback, or no
     * position for this track, means no step is marked as playing.
     */
    fun map(): ArrayList<PulseState>? = projectState.sequences?.get(TrackId(viewModel.sequenceId))?.patterns?.get(NameKey(viewModel.trackId))?.let { state ->
        val position = playback?.patternPositions?.get(NameKey(viewModel.trackId))
        // Example: steps [true, false, true] at position 1 give [Enabled, Activated, Enabled]; at
        // position 2 the last becomes EnabledActive. 16 is only the starting capacity.
        state.steps?.mapIndexedTo(ArrayList(16)) { index, step ->
            when {
                step && position != null && index == position -> PulseState.EnabledActive
                step -> PulseState.Enabled
                position != null && index == position -> PulseState.Activated
                else -> PulseState.Disabled
            }
        }
    }

}
