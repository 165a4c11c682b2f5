package app.pattern.ui

/**
 * Empty holder; this screen defines no navigation actions.
 */
class PatternFragmentDirections { companion object }
