package g.r


// Maps an inclusive index range to the matching part of the sequence
class f_2(
        val g_3: CharSequence
) : (IntRange) -> String {
    override fun invoke(range: IntRange): String {
        // The range is inclusive at both ends, so last + 1 becomes the exclusive end subSequence
        // expects; for example 2..4 gives three characters.
        return g_3.subSequence(range.first, range.last + 1).toString()
    }
}
