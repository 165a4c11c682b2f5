package g.r


// Maps an inclusive index range to the matching part of the sequence
class RangeSubstring(
        val text: CharSequence
) : (IntRange) -> String {
    /**
     * An empty range such as 3..2 gives an empty string.
     */
    override fun invoke(range: IntRange): String {
        // The range is inclusive at both ends, so last + 1 becomes the exclusive end subSequence
        // expects; for example 2..4 gives three characters.
        return text.subSequence(range.first, range.last + 1).toString()
    }
}
