/*
 * Immutable holder for the main screen's views: the drawer root, the BPM readout, the side drawer,
 * the navigation menu, and the start/stop and tap-tempo buttons, all fixed at construction.
 */
package app.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public final class MainBinding {

  public final DrawerLayout drawerLayout;

  public final TextView bpmValue;

  public final DrawerLayout sideDrawer;

  public final NavigationView navigationView;

  public final ImageButton startStop;

  public final Button tapTempo;

  /**
   * drawerLayout and sideDrawer share the type DrawerLayout, so swapping those two arguments still
   * compiles but binds each field to the other view.
   */
  public MainBinding(DrawerLayout drawerLayout, TextView bpmValue,
      DrawerLayout sideDrawer, Guideline navigationBarGuideline, NavigationView navigationView,
      ImageButton startStop, Button tapTempo) {
    this.drawerLayout = drawerLayout;
    this.bpmValue = bpmValue;
    this.sideDrawer = sideDrawer;
    this.navigationView = navigationView;
    this.startStop = startStop;
    this.tapTempo = tapTempo;
  }
}
