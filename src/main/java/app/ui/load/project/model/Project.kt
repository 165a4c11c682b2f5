package app.ui.load.project.model

// Describes a project to show in the UI
data class Project(
    val id: String?,
    val name: String?
)
