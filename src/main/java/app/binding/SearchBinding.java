/*
 * Holds a search screen's frame root and its text input field, both set once in the constructor.
 */
package app.binding;

import android.widget.EditText;
import android.widget.FrameLayout;

public final class SearchBinding {

  public final FrameLayout frameLayout;

  public final EditText searchInput;

  public SearchBinding(FrameLayout frameLayout, EditText searchInput) {
    this.frameLayout = frameLayout;
    this.searchInput = searchInput;
  }
}
