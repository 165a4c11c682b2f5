package h.a.b.r.viewmodel

import d.s.a0.b_2

/**
 * Always answers false; the given block is never invoked.
 */
class FalseSupplier(block: () -> Boolean) : b_2.b_3 {
    /**
     * The supplied block is ignored; the result is constant.
     */
    override fun a(): Boolean = false
}
