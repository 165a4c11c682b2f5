/*
 * Named, identified sequence holding an ordered list of patterns.
 */
package h.a.b.r.f.pattern

data class Sequence(
    val id: String,
    val name: String,
    val patterns: ArrayList<Pattern>
)
