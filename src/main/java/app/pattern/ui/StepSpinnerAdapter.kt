/*
 * Spinner adapter over a fixed array of Percussion values that shows each one as the string
 * resource its resourceId names. Dropdown rows and the collapsed view follow the same steps: reuse
 * convertView or inflate a layout, cast it to TextView, set the label and tag the item. They
 * differ only in the layout used, the support library's dropdown item versus the platform's simple
 * spinner item.
 */
package app.pattern.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.midi.Percussion
import net.raltenix.euclideansequencer.R

class StepSpinnerAdapter(private val items: Array<Percussion>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Every position reports id 0, so ids do not distinguish items.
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
        // The cast requires the view to be a TextView; a recycled view of another type throws
        // ClassCastException.
        return (view as TextView).apply {
            text = parent.context.resources.getString(item.resourceId)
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
            // The tag holds the Percussion value, so a selection listener can read the item back
            // from the view.
            tag = item
        }
    }
}
