package app.pattern.ui

import d.s.a0.b_2

/**
 * Ignores its block and always reports false.
 */
class ConstantFalseCondition(block: () -> Boolean) : b_2.b_3 {

    override fun a() = false
}
