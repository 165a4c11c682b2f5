/*
 * Holds the three Spinner views of a picker layout; the constructor receives them interleaved with
 * the root and text views, so argument position decides which spinner lands in which field.
 */
package app.binding;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SpinnerBinding {

  public final Spinner firstSpinner;

  public final Spinner secondSpinner;

  public final Spinner thirdSpinner;

  public SpinnerBinding(ConstraintLayout rootView, Spinner firstSpinner, TextView firstPickerText,
      Spinner secondSpinner, TextView divider1, Spinner thirdSpinner, TextView divider2) {
    this.firstSpinner = firstSpinner;
    this.secondSpinner = secondSpinner;
    this.thirdSpinner = thirdSpinner;
  }
}
