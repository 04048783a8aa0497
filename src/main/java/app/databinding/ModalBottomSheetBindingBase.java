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

/**
 * Views of modal_bottom_sheet: an "all" checkbox with its text, five item rows each with a
 * checkbox and a text, a divider and a next button.
 */
public abstract class ModalBottomSheetBindingBase extends ViewDataBinding { 
  /**
   * Only items 1 to 3 have an ImageButton; items 4 and 5 have just a checkbox and a text.
   * Arguments are positional, so this order is the contract with every subclass.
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
    this.nextButton = nextButton;
    this.itemText1 = itemText1;
    this.itemText2 = itemText2;
    this.itemText3 = itemText3;
    this.itemText4 = itemText4;
    this.itemText5 = itemText5;
    this.allText = allText;
    this.itemButton1 = itemButton1;
    this.itemButton2 = itemButton2;
    this.itemButton3 = itemButton3;
    this.itemCheckBox1 = itemCheckBox1;
    this.itemCheckBox2 = itemCheckBox2;
    this.itemCheckBox3 = itemCheckBox3;
    this.itemCheckBox4 = itemCheckBox4;
    this.itemCheckBox5 = itemCheckBox5;
    this.allCheckBox = allCheckBox;
    this.dividerView = dividerView;
  }  

  public final AnyButton nextButton;
  public final AnyTextView itemText1;
  public final AnyTextView itemText2;
  public final AnyTextView itemText3;
  public final AnyTextView itemText4;
  public final AnyTextView itemText5;
  public final AnyTextView allText;
  public final ImageButton itemButton1;
  public final ImageButton itemButton2;
  public final ImageButton itemButton3;
  public final CheckBox itemCheckBox1;
  public final CheckBox itemCheckBox2;
  public final CheckBox itemCheckBox3;
  public final CheckBox itemCheckBox4;
  public final CheckBox itemCheckBox5;
  public final CheckBox allCheckBox;
  public final View dividerView;

  /**
   * Inflates R.layout.modal_bottom_sheet. The cast holds only while that layout's binding type
   * extends this class. With attachToRoot true, the inflated view is added to root.
   */
  @NonNull  public static ModalBottomSheetBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ModalBottomSheetBindingBase)inflateInternal(inflater, R.layout.modal_bottom_sheet, root, attachToRoot, component);  }  

  /**
   * Behaves like the four-argument form, with a null component.
   */
  @NonNull  public static ModalBottomSheetBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);  
  }  
}
