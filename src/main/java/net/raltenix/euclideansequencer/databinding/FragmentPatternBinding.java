/*
 * Holds direct references to the views of the fragment_pattern layout, so the pattern screen can
 * reach its toolbar, sixteen pulse images, four sliders, renderer radio buttons and flipper,
 * drum-note spinner and nested instrument block without repeated lookups. Only inflate creates it.
 * Inflate inflates the layout, and the private constructor then finds each view by id and binds
 * the nested instrument_parameters block through InstrumentParametersBinding.
 */
package net.raltenix.euclideansequencer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.slider.Slider;

import net.raltenix.euclideansequencer.R;

/**
 * Views of fragment_pattern: the 16 pulses, the pattern sliders and the sound controls.
 */
public final class FragmentPatternBinding {

  /**
   * Whatever view inflate returned. Every lookup in the constructor searches below it.
   */
  private final View rootView;

  public final Toolbar toolbar;

  public final ImageView pulse1;

  public final ImageView pulse2;

  public final ImageView pulse3;

  public final ImageView pulse4;

  public final ImageView pulse5;

  public final ImageView pulse6;

  public final ImageView pulse7;

  public final ImageView pulse8;

  public final ImageView pulse9;

  public final ImageView pulse10;

  public final ImageView pulse11;

  public final ImageView pulse12;

  public final ImageView pulse13;

  public final ImageView pulse14;

  public final ImageView pulse15;

  public final ImageView pulse16;

  public final Slider sizeSlider;

  public final Slider pulsesSlider;

  public final Slider offsetSlider;

  public final Slider velocitySlider;

  public final RadioButton pulseRendererPerc;

  public final RadioButton pulseRendererInstr;

  public final ViewFlipper pulseRendererType;

  public final Spinner drumNote;

  public final InstrumentParametersBinding instrumentParameters;

  /**
   * Finds each view once, at construction, so a view missing from the layout leaves its field
   * null.
   */
  private FragmentPatternBinding(View root) {
    this.rootView = root;
    // Fields assigned without a cast rely on the generic findViewById to infer the field's type.
    this.toolbar = root.findViewById(R.id.toolbar);
    this.pulse1 = (ImageView) root.findViewById(R.id.pulse_1);
    this.pulse2 = (ImageView) root.findViewById(R.id.pulse_2);
    this.pulse3 = (ImageView) root.findViewById(R.id.pulse_3);
    this.pulse4 = (ImageView) root.findViewById(R.id.pulse_4);
    this.pulse5 = (ImageView) root.findViewById(R.id.pulse_5);
    this.pulse6 = (ImageView) root.findViewById(R.id.pulse_6);
    this.pulse7 = (ImageView) root.findViewById(R.id.pulse_7);
    this.pulse8 = (ImageView) root.findViewById(R.id.pulse_8);
    this.pulse9 = (ImageView) root.findViewById(R.id.pulse_9);
    this.pulse10 = (ImageView) root.findViewById(R.id.pulse_10);
    this.pulse11 = (ImageView) root.findViewById(R.id.pulse_11);
    this.pulse12 = (ImageView) root.findViewById(R.id.pulse_12);
    this.pulse13 = (ImageView) root.findViewById(R.id.pulse_13);
    this.pulse14 = (ImageView) root.findViewById(R.id.pulse_14);
    this.pulse15 = (ImageView) root.findViewById(R.id.pulse_15);
    this.pulse16 = (ImageView) root.findViewById(R.id.pulse_16);
    this.sizeSlider = root.findViewById(R.id.size_slider);
    this.pulsesSlider = root.findViewById(R.id.pulses_slider);
    this.offsetSlider = root.findViewById(R.id.offset_slider);
    this.velocitySlider = root.findViewById(R.id.velocity_slider);
    this.pulseRendererPerc = root.findViewById(R.id.pulse_renderer_perc);
    this.pulseRendererInstr = root.findViewById(R.id.pulse_renderer_instr);
    this.pulseRendererType = root.findViewById(R.id.pulse_renderer_type);
    this.drumNote = root.findViewById(R.id.drum_note);
    // The nested block's root is looked up first, then bound, so its three spinners are found
    // inside it.
    this.instrumentParameters = InstrumentParametersBinding.bind(root.findViewById(R.id.instrument_parameters));
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentPatternBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, LayoutInflater returns the parent rather than the layout's root,
    // and the lookups then search the parent.
    return new FragmentPatternBinding(inflater.inflate(R.layout.fragment_pattern, parent, attachToParent));
  }
}
