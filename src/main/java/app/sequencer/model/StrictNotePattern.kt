/*
 * A step pattern whose size, pulses and offset setters keep pulses no larger than size and rebuild
 * the array through euclidean on every change. The constructor does not enforce that rule. Ticks
 * map to steps by integer division by quantize.
 */
package app.sequencer.model

data class StrictNotePattern(
    private var _size: Int = 16,
    private var _pulses: Int = 1,
    private var _offset: Int = 0,
    var quantize: Int = 6,
    var noteLength: Int = 1,
    override var pulseRenderer: PulseRenderer2,
) : NotePattern() {
    override var size: Int
        get() = _size
        set(value) {
            // For example, with size 16 and pulses 5, setting size to 4 lowers pulses to 4.
            if(value < _pulses) {
                _pulses = value
            }
            _size = value
            recalculatePattern()
        }
    override var pulses: Int
        get() = _pulses
        set(value) {
            // Setting pulses to 20 on a size of 16 grows size to 20.
            if(value > _size) {
                _size = value
            }
            _pulses = value
            recalculatePattern()
        }
    override var offset: Int
        get() = _offset
        set(value) {
            _offset = value
            recalculatePattern()
        }
    private var _pattern: BooleanArray = euclidean(_size, _pulses, _offset)
    override val pattern: BooleanArray
        get() = _pattern
    private fun recalculatePattern() { _pattern = euclidean(_size, _pulses, _offset) }

    /**
     * With quantize 6 and noteLength 1, ticks 1, 7 and 13 match here, while ticks 0, 6 and 12 are
     * quantize points.
     */
    override fun isNoteOnset(index: Int): Boolean =
        (index % quantize) == noteLength

    override fun isQuantizePoint(index: Int): Boolean =
        (index % quantize) == 0

    /**
     * With quantize 6 and 16 steps, tick 13 gives step 2 and tick 96 wraps to step 0.
     */
    override fun indexAt(index: Int): Int =
        (index / quantize) % pattern.size
}
