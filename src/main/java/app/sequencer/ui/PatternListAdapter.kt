/*
 * Binds patterns to recycled rows of sixteen pulse icons plus a title label, diffing submitted
 * lists with Pattern.diffCallback. onCreateViewHolder inflates a row, and its holder looks up the
 * pulse and label views once. onBindViewHolder then maps each step's active and tied flags onto
 * the enabled and activated states of the matching pulse view. A row click resolves the clicked
 * pattern at that moment and passes its id to onPatternClick.
 */
package app.sequencer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import h.a.b.r.f.pattern.Pattern
import net.raltenix.euclideansequencer.R

class PatternListAdapter : ListAdapter<Pattern, PatternListAdapter.PatternViewHolder>(Pattern.diffCallback) {

    /**
     * Set by the owner; while it is null, row clicks do nothing.
     */
    var onPatternClick: ((patternId: String) -> Unit)? = null

    override fun onBindViewHolder(holder: PatternListAdapter.PatternViewHolder, position: Int) {
        val pattern = getItem(position)

        // Each step needs its own pulse view, so a pattern can show at most 16 steps.
        for (pulseIndex in pattern.steps.indices) {
            pattern.steps[pulseIndex].also { step ->
                holder.pulseViews[pulseIndex].isEnabled = step.active
                holder.pulseViews[pulseIndex].isActivated = step.tied
                // Visibility is only written when it differs from the current value.
                if (holder.pulseViews[pulseIndex].visibility != View.VISIBLE) {
                    holder.pulseViews[pulseIndex].visibility = View.VISIBLE
                }
            }
        }

        // Recycled rows may still show pulses from a longer pattern, so the rest are hidden;
        // INVISIBLE keeps their space. For example, 12 steps leaves views 12 to 15 hidden.
        for (pulseIndex in pattern.steps.size until holder.pulseViews.size) {
            if (holder.pulseViews[pulseIndex].visibility != View.INVISIBLE) {
                holder.pulseViews[pulseIndex].visibility = View.INVISIBLE
            }
        }

        holder.labelView.text = pattern.getTitle(holder.itemView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatternListAdapter.PatternViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return PatternViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pattern, parent, false))
    }

    inner class PatternViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val pulseViews = arrayOf(
            itemView.findViewById<ImageView>(R.id.pulse_1),
            itemView.findViewById(R.id.pulse_2),
            itemView.findViewById(R.id.pulse_3),
            itemView.findViewById(R.id.pulse_4),
            itemView.findViewById(R.id.pulse_5),
            itemView.findViewById(R.id.pulse_6),
            itemView.findViewById(R.id.pulse_7),
            itemView.findViewById(R.id.pulse_8),
            itemView.findViewById(R.id.pulse_9),
            itemView.findViewById(R.id.pulse_10),
            itemView.findViewById(R.id.pulse_11),
            itemView.findViewById(R.id.pulse_12),
            itemView.findViewById(R.id.pulse_13),
            itemView.findViewById(R.id.pulse_14),
            itemView.findViewById(R.id.pulse_15),
            itemView.findViewById(R.id.pulse_16)
        )

        val labelView = itemView.findViewById<TextView>(R.id.label)

        init {
            // The position is read at click time, not captured at bind time, so clicks stay
            // correct after list changes. A click during removal sees NO_POSITION and is ignored.
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val pattern = getItem(adapterPosition)
                onPatternClick?.invoke(pattern.id) ?: Unit
            }
        }
    }
}
