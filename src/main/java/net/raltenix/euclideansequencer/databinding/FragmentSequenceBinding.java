/*
 * Holds the views of the fragment_sequence layout: the CoordinatorLayout root, the add-track
 * button, the pattern list and the toolbar. Inflate looks each one up once and hands them to the
 * private constructor, which only stores them.
 */
package net.raltenix.euclideansequencer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.raltenix.euclideansequencer.R;

/**
 * Views of fragment_sequence: the pattern list, the add button and the toolbar.
 */
public final class FragmentSequenceBinding {

  private final CoordinatorLayout rootView;

  public final FloatingActionButton addTrack;

  public final RecyclerView patterns;

  public final Toolbar toolbar;

  private FragmentSequenceBinding(CoordinatorLayout rootView, FloatingActionButton addTrack,
      RecyclerView patterns, Toolbar toolbar) {
    this.rootView = rootView;
    this.addTrack = addTrack;
    this.patterns = patterns;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static FragmentSequenceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sequence, parent, attachToParent);
    // The cast needs the inflated root to be a CoordinatorLayout. With attachToParent true,
    // inflate returns the parent instead, so the parent must be one as well.
    return new FragmentSequenceBinding((CoordinatorLayout) root,
        root.findViewById(R.id.add_track), root.findViewById(R.id.patterns),
        root.findViewById(R.id.toolbar));
  }
}
