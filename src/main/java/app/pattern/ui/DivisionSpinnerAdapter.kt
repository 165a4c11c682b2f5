/*
 * Spinner adapter over a fixed array of Instrument values that shows each item as the string
 * resource its resourceId names. Both views reuse the recycled view when one is given and
 * otherwise inflate a layout. Both cast the result to TextView, so each layout's root must be a
 * TextView.
 */
package app.pattern.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.midi.Instrument
import net.raltenix.euclideansequencer.R

class DivisionSpinnerAdapter(
        private val items: Array<Instrument>
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Every position reports id 0, so ids cannot tell items apart.
     */
    override fun getItemId(position: Int): Long = 0

    /**
     * Dropdown rows use the support library's dropdown item layout and carry only the label text,
     * with no tag.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = (if (
            convertView == null
    )LayoutInflater.from(parent.context).inflate(R.layout.support_simple_spinner_dropdown_item, parent, false)
    else convertView).also { (it as TextView).text = parent.context.resources.getString(items[position].resourceId) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val view = if (convertView == null) {
            LayoutInflater.from(parent.context)
                    .inflate(
                            android.R.layout.simple_spinner_item,
                            parent,
                            false)
        } else convertView
        return (view as TextView).apply {
            text = parent.context.resources.getString(item.resourceId)
            // Tagging the Instrument lets code holding the collapsed view read the selected item
            // back from it.
            tag = item
        }
    }
}
