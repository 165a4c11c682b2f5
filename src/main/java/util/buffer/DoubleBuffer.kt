package util.buffer

import g.i.c_2

class DoubleBuffer(capacity: Int) {
    /**
     * Holds up to capacity Double values.
     */
    val values = c_2<Double>(capacity)
}
