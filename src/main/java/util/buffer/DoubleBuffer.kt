package util.buffer

class DoubleBuffer(private val capacity: Int) {
    /**
     * Holds up to capacity Double values.
     */
    val values = ArrayDeque<Double>(capacity)

    val size: Int get() = values.size

    /** Adds a value, dropping the oldest one when the buffer is full. */
    fun add(value: Double) {
        if (values.size == capacity) values.removeFirst()
        values.addLast(value)
    }

    fun average(): Double = values.average()

    fun clear() = values.clear()
}
