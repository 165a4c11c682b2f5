package g.r

import g.o.c_2

// Maps an inclusive index range to the matching part of the sequence
class f_2(
        val g_3: CharSequence
) : (c_2) -> String {
    override fun invoke(range: c_2): String {
        // The range is inclusive at both ends, so g + 1 becomes the exclusive end subSequence
        // expects; for example 2..4 gives three characters.
        return g_3.subSequence(range.f, range.g + 1).toString()
    }
}
