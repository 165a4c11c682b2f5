/*
 * Spinner adapter over a fixed array of MidiChannel values that shows each channel as the string
 * resource its resourceId names. The dropdown rows and the collapsed view are built the same way:
 * reuse convertView, otherwise inflate. The dropdown uses the support library's dropdown layout
 * and the collapsed view uses the platform's simple spinner item.
 */
package app.pattern.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.midi.MidiChannel
import net.raltenix.euclideansequencer.R

class LabelSpinnerAdapter(
        private val items: Array<MidiChannel>
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Every position reports id 0, so ids do not distinguish channels.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val view = if (convertView == null) {
            LayoutInflater.from(parent.context)
                    .inflate(
                            R.layout.support_simple_spinner_dropdown_item,
                            parent,
                            false)
        } else convertView
        // The cast requires the inflated or recycled view to be a TextView; any other root throws
        // ClassCastException.
        return (view as TextView).apply {
            text = parent.context.resources.getString(item.resourceId)
            // Both views carry their MidiChannel in the tag, so a listener can recover the item
            // from the view alone.
            tag = item
        }
    }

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
            tag = item
        }
    }
}
