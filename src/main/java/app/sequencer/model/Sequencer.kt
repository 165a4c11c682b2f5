/*
 * A project with tracks keyed by TrackId, their play order, instruments keyed by name, a clock,
 * sixteen channel presets and a sound font, all under a SequencerId. Its maps and list are wrapped
 * as synchronized collections.
 */
package app.sequencer.model

import util.identity.Identity
import java.util.Collections

class Sequencer (
    id: String,
    var name: String? = null,
    trackList: List<Track> = listOf(),
    initialTrackOrder: List<TrackId> = listOf(),
    instrumentList: List<Instrument> = listOf(),
    var clock: ClockBase,
    val channelPresets: Array<MidiChannelPreset>,
    var soundFont: SoundFont,
) : Identity<SequencerId>(SequencerId(id)) {
    val tracks = trackList
        .associateBy {
            it.identity
        }
        .run(
            Collections::synchronizedMap
        )

    val trackOrder =
        initialTrackOrder
            .toMutableList()
            .run(Collections::synchronizedList)

    init {
        // Together with the next check, this means trackOrder names exactly the track ids;
        // duplicates in trackOrder still pass, and nothing is checked after construction.
        require(tracks.keys.minus(trackOrder).isEmpty())
        require(tracks.keys.containsAll(trackOrder))
        require(channelPresets.size == 16)
    }

    val instruments =
        instrumentList
            .associateBy { it.identity }
            .run(
                Collections::synchronizedMap
            )
}
