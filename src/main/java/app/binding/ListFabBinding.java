/*
 * Immutable holder for a list screen that also has a floating action button, keeping the
 * coordinator root, the button, the RecyclerView and the toolbar as public final fields set once
 * in the constructor.
 */
package app.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ListFabBinding {

  public final CoordinatorLayout coordinatorLayout;

  public final FloatingActionButton fab;

  public final RecyclerView recyclerView;

  public final Toolbar toolbar;

  /**
   * Arguments come in a different order than the fields: the fab second, then app bar, list and
   * toolbar.
   */
  public ListFabBinding(CoordinatorLayout coordinatorLayout, FloatingActionButton fab,
      AppBarLayout appBarLayout, RecyclerView recyclerView, Toolbar toolbar) {
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}
