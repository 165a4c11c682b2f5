/*
 * Percussion pattern whose title is just its percussion resource string.
 */
package h.a.b.r.f.pattern

import android.content.Context

data class PercussionPattern(
    override val id: String,
    override val steps: ArrayList<Step>,
    val percussionResId: Int
) : Pattern() {

    override fun getTitle(context: Context): String = context.getString(percussionResId)
}
