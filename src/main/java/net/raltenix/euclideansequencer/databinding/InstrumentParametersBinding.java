/*
 * Holds the three spinners of the instrument_parameters block: note, program and channel. Unlike
 * the other bindings it inflates nothing, and bind wraps a view that already exists, as
 * FragmentPatternBinding does for its nested block.
 */
package net.raltenix.euclideansequencer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import net.raltenix.euclideansequencer.R;

/**
 * Views of instrument_parameters: the note, program and channel spinners.
 */
public final class InstrumentParametersBinding {

  private final LinearLayout rootView;

  public final Spinner note;

  public final Spinner program;

  public final Spinner channel;

  private InstrumentParametersBinding(LinearLayout rootView, Spinner note, Spinner program,
      Spinner channel) {
    this.rootView = rootView;
    this.note = note;
    this.program = program;
    this.channel = channel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The given view must be a LinearLayout, or the cast throws. The spinners are searched for below
   * it.
   */
  public static InstrumentParametersBinding bind(View root) {
    return new InstrumentParametersBinding((LinearLayout) root, root.findViewById(R.id.note),
        root.findViewById(R.id.program), root.findViewById(R.id.channel));
  }
}
