package app.ui.load.project

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.load.project.model.Project
import net.raltenix.euclideansequencer.R

class ProjectListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    var projects: List<Project> = listOf()
    var onProjectClick: ((String?) -> Unit)? = null

    override fun getItemCount(): Int = projects.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder
    {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_project, parent, false)
        return ProjectViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    )
    {
        // Bind the view to the data
        val projectHolder = holder as ProjectViewHolder
        val project = projects[position]
        // A null name shows the localized placeholder instead of an empty row.
        projectHolder.nameView.text = project.name ?: projectHolder.itemView.context.getString(R.string.unnamed_project)
    }

    // NOTE: An inner class can see members it's parent
    inner class ProjectViewHolder(view: View): RecyclerView.ViewHolder(view)
    {
        val nameView: TextView = view.findViewById(R.id.name)

        init
        {
            // Add a click handler
            view.setOnClickListener()
            {
                // adapterPosition is NO_POSITION while the item is being removed or rebound, and
                // indexing with it would throw, so such a click is ignored.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val project = projects[position]
                // The id may be null, so the click handler receives a nullable value.
                onProjectClick?.invoke(project.id)
            }
        }
    }
}
