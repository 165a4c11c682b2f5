package app.di;

/**
 * Collects the interfaces the application component must implement.
 */
public abstract class ApplicationComponentBase
  implements
      e.a.a.b.c.b_2.c_2,
      e.a.a.b.c.e_2.a, e.a.b.a, ApplicationInjector {}
