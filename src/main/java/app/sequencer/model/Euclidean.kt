package app.sequencer.model

/**
 * The Euclidean rhythm of [size] steps with [pulses] onsets spread as evenly as possible (step i
 * is an onset when i * pulses mod size falls below pulses), rotated later by [offset] steps.
 */
fun euclidean(size: Int, pulses: Int, offset: Int): BooleanArray {
    // size 0 gives an empty array. A pulses value at or above size fills every step.
    val pattern = BooleanArray(size)
    for (i in 0 until size) {
        // For size 8 and pulses 3, onsets fall on steps 0, 3 and 6. Offset 1 moves them to 1, 4
        // and 7, and floorMod keeps negative offsets in range.
        pattern[Math.floorMod(i + offset, size)] = (i * pulses) % size < pulses
    }
    return pattern
}
