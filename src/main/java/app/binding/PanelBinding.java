package app.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the tempo panel: the BPM text and the buttons that lower and raise it; note the
 * constructor takes bpmValue before decreaseBpm, unlike the field order.
 */
public final class PanelBinding {

  public final LinearLayout panelLayout;

  public final ImageButton decreaseBpm;

  public final TextView bpmValue;

  public final ImageButton increaseBpm;

  public PanelBinding(LinearLayout panelLayout, TextView bpmValue, ImageButton decreaseBpm, ImageButton increaseBpm) {
    this.panelLayout = panelLayout;
    this.bpmValue = bpmValue;
    this.decreaseBpm = decreaseBpm;
    this.increaseBpm = increaseBpm;
  }
}
