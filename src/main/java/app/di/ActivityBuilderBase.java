package app.di;

/**
 * Collects the interfaces the activity builder must implement.
 */
public abstract class ActivityBuilderBase implements e.a.a.a.a, e.a.a.b.c.a.a_2, e.a.b.a {}
