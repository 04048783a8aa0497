/*
 * Gives typed access to the views of the modal_bottom_sheet layout: one confirm button, six text
 * views, three image buttons, six check boxes and a divider. A concrete subclass such as
 * ModalBottomSheetBindingImpl takes these views from its bindings array and passes them by
 * position to the protected constructor. That constructor stores each view in a public final
 * field. The static inflate methods build a binding for that layout and return it as this base
 * type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

public abstract class ModalBottomSheetBindingBase extends ViewDataBinding { 
  /**
   * Many parameters share a type, so swapping two CheckBox or AnyTextView arguments still compiles
   * but wires the wrong view into a field.
   */
  protected ModalBottomSheetBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyButton nextButton
      , AnyTextView itemText1, AnyTextView itemText2, AnyTextView itemText3, AnyTextView itemText4
      , AnyTextView itemText5, AnyTextView allText
      , ImageButton itemButton1, ImageButton itemButton2, ImageButton itemButton3
      , CheckBox itemCheckBox1, CheckBox itemCheckBox2, CheckBox itemCheckBox3, CheckBox itemCheckBox4
      , CheckBox itemCheckBox5, CheckBox allCheckBox
      , View dividerView) {
    super(bindingComponent, root, localFieldCount);
    // Names change here: nextButton becomes buttonConfirm, itemText5 becomes textOptional, and
    // itemButton1 to itemButton3 become buttonReject, buttonPolicy and buttonSettings.
    this.buttonConfirm = nextButton;
    this.textRequiredFirst = itemText1;
    this.textRequiredSecond = itemText2;
    this.textRequiredThird = itemText3;
    this.textRequiredFourth = itemText4;
    this.textOptional = itemText5;
    this.textAll = allText;
    this.buttonReject = itemButton1;
    this.buttonPolicy = itemButton2;
    this.buttonSettings = itemButton3;
    this.checkboxRequiredFirst = itemCheckBox1;
    this.checkboxRequiredSecond = itemCheckBox2;
    this.checkboxRequiredThird = itemCheckBox3;
    this.checkboxRequiredFourth = itemCheckBox4;
    this.checkboxOptional = itemCheckBox5;
    this.checkboxAll = allCheckBox;
    this.dividerView = dividerView;
  }  

  /**
   * Each field is final and set once in the constructor, so it keeps the same view for the
   * binding's lifetime; a null argument stays null.
   */
  public final AnyButton buttonConfirm;
  public final AnyTextView textRequiredFirst;
  public final AnyTextView textRequiredSecond;
  public final AnyTextView textRequiredThird;
  public final AnyTextView textRequiredFourth;
  public final AnyTextView textOptional;
  public final AnyTextView textAll;
  public final ImageButton buttonReject;
  public final ImageButton buttonPolicy;
  public final ImageButton buttonSettings;
  public final CheckBox checkboxRequiredFirst;
  public final CheckBox checkboxRequiredSecond;
  public final CheckBox checkboxRequiredThird;
  public final CheckBox checkboxRequiredFourth;
  public final CheckBox checkboxOptional;
  public final CheckBox checkboxAll;
  public final View dividerView;

  @NonNull  public static ModalBottomSheetBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.modal_bottom_sheet and returns the binding the library
    // makes for it; the cast assumes that binding extends this class.
    return (ModalBottomSheetBindingBase)inflateInternal(inflater, R.layout.modal_bottom_sheet, root, attachToRoot, component);  }  

  /**
   * Behaves like the four-argument form, with the default component.
   */
  @NonNull  public static ModalBottomSheetBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot) {
    // The default component is whatever DataBindingUtil.setDefaultComponent last stored.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());  
  }  
}
