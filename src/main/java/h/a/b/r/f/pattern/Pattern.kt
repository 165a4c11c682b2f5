/*
 * Base of step patterns with an id, steps and a resource-based title; the diff callback matches
 * items by id and compares their contents by equality.
 */
package h.a.b.r.f.pattern

import android.content.Context

import androidx.recyclerview.widget.DiffUtil

sealed class Pattern {
    abstract val id: String
    abstract val steps: ArrayList<Step>
    abstract fun getTitle(context: Context): String

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<Pattern>() {
            override fun areContentsTheSame(oldItem: Pattern, newItem: Pattern): Boolean = oldItem == newItem
            override fun areItemsTheSame(oldItem: Pattern, newItem: Pattern): Boolean = oldItem.id == newItem.id
        }
    }
}
