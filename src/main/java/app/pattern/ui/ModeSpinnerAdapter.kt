/*
 * Spinner adapter over Note values that shows each note's label text directly rather than looking
 * up a string resource.
 */
package app.pattern.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.midi.Note
import net.raltenix.euclideansequencer.R

class ModeSpinnerAdapter(private val items: Array<Note>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Every position reports id 0.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // A recycled view is reused as is and only its text is replaced, so the recycled view must
        // already be a TextView.
        return (if (convertView == null) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.support_simple_spinner_dropdown_item, parent, false)
        } else convertView).also {
            (it as TextView).text = item.label
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        return (if (convertView == null) {
            LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_spinner_item, parent, false)
        } else convertView).apply {
            (this as TextView).text = item.label
            // Only the collapsed view is tagged with its Note; dropdown rows carry just the text.
            tag = item
        }
    }
}
