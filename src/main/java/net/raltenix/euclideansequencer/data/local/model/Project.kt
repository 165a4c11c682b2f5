/*
 * Serializable project snapshot bundling sequences, their string ordering, tracks, a clock source
 * and optional channel mappings and sound font. When these fields are missing from the input,
 * decoding falls back to a 120 bpm internal clock and nulls.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class Project(
    val id: String,
    val name: String? = null,
    val sequences: List<Sequence>,
    val sequencesOrder: List<String>,
    val tracks: List<Track>,
    val clockSource: ClockSource = InternalClockSource(120),
    val channelMappings: List<ChannelMapping>? = null,
    val soundFont: SoundFont? = null
)
