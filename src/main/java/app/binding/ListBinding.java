/*
 * Immutable holder for a list screen's views: the coordinator root, the RecyclerView and the
 * toolbar, each passed once to the constructor and exposed as a public final field.
 */
package app.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class ListBinding {

  public final CoordinatorLayout coordinatorLayout;

  public final RecyclerView recyclerView;

  public final Toolbar toolbar;

  public ListBinding(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout,
      RecyclerView recyclerView, Toolbar toolbar) {
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}
