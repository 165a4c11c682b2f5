package app.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of a panel with title, close and expand buttons; note the constructor takes panelTitle
 * before closeButton, unlike the field order.
 */
public final class PanelBinding {

  public final LinearLayout panelLayout;

  public final ImageButton closeButton;

  public final TextView panelTitle;

  public final ImageButton expandButton;

  public PanelBinding(LinearLayout panelLayout, TextView panelTitle, ImageButton closeButton, ImageButton expandButton) {
    this.panelLayout = panelLayout;
    this.panelTitle = panelTitle;
    this.closeButton = closeButton;
    this.expandButton = expandButton;
  }
}
