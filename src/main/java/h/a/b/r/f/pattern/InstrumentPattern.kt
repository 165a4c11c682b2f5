/*
 * Instrument pattern titled as the preset's string resource followed by its note name in
 * parentheses.
 */
package h.a.b.r.f.pattern

import android.content.Context

data class InstrumentPattern(
    override val id: String,
    override val steps: ArrayList<Step>,
    val presetResId: Int,
    val noteName: String
) : Pattern() {
    override fun getTitle(context: Context): String {
        return "${context.getString(presetResId)} ($noteName)"
    }
}
