/*
 * Collects the ninety views and nested bindings of the ps_search layout into public final fields,
 * so code can reach them without walking the view tree. The protected constructor takes them in
 * one long positional list and copies each into the field of the same name. The list holds
 * twenty-three AnyTextView labels; sixteen each of Button, ImageView and LinearLayout panel;
 * thirteen nested bindings; a RelativeLayout, a divider View and a ScrollView; and three
 * C_CrystalRangeSeekbar. The two inflate methods create the binding for R.layout.ps_search and
 * return it as this type. Nested bindings give access to their own views through their own fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.C_CrystalRangeSeekbar;
import com.peldavio.someday.widget.AnyTextView;

/**
 * Abstract, so every instance comes from a subclass that calls the protected constructor with all
 * ninety arguments.
 */
public abstract class PsSearchBindingBase extends ViewDataBinding { 
  /**
   * The 23 AnyTextView, 16 Button and 16 ImageView arguments come first, in numbered order. Panels
   * mixed with nested bindings follow, then the root layouts, and the three seekbars come last. So
   * many neighbours share a type that a misplaced argument compiles and binds the wrong view.
   */
  protected PsSearchBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyTextView searchText1, AnyTextView searchText2, AnyTextView searchText3, AnyTextView searchText4
      , AnyTextView searchText5, AnyTextView searchText6, AnyTextView searchText7, AnyTextView searchText8
      , AnyTextView searchText9, AnyTextView searchText10, AnyTextView searchText11, AnyTextView searchText12
      , AnyTextView searchText13, AnyTextView searchText14, AnyTextView searchText15, AnyTextView searchText16
      , AnyTextView searchText17, AnyTextView searchText18, AnyTextView searchText19, AnyTextView searchText20
      , AnyTextView searchText21, AnyTextView searchText22, AnyTextView searchText23
      , Button searchButton1, Button searchButton2, Button searchButton3, Button searchButton4
      , Button searchButton5, Button searchButton6, Button searchButton7, Button searchButton8
      , Button searchButton9, Button searchButton10, Button searchButton11, Button searchButton12
      , Button searchButton13, Button searchButton14, Button searchButton15, Button searchButton16
      , ImageView searchIcon1, ImageView searchIcon2, ImageView searchIcon3, ImageView searchIcon4
      , ImageView searchIcon5, ImageView searchIcon6, ImageView searchIcon7, ImageView searchIcon8
      , ImageView searchIcon9, ImageView searchIcon10, ImageView searchIcon11, ImageView searchIcon12
      , ImageView searchIcon13, ImageView searchIcon14, ImageView searchIcon15, ImageView searchIcon16
      , LinearLayout searchPanel1, EducationFilterBaseBinding searchHeader
      , LinearLayout searchPanel2, LinearLayout searchPanel3, SalaryFilterBaseBinding searchFilter
      , LinearLayout searchPanel4, DistanceOptionsBaseBinding searchSortPrimary
      , LinearLayout searchPanel5, DistanceOptionsBaseBinding searchSortSecondary
      , LinearLayout searchPanel6, AreaOptionsBaseBinding searchRange
      , LinearLayout searchPanel7, BloodTypeBaseBinding searchOption
      , LinearLayout searchPanel8, DrinkAmountBaseBinding searchCategory
      , LinearLayout searchPanel9, ExtraDistanceOptionsBaseBinding searchTag
      , LinearLayout searchPanel10, LinearLayout searchPanel11, AbstractJobBinding searchPersonality
      , LinearLayout searchPanel12, AbstractMarriageBinding searchLifestyle
      , LinearLayout searchPanel13, AbstractCheckedBinding searchInterest
      , LinearLayout searchPanel14, ReligionBindingBase searchReligionPanel
      , LinearLayout searchPanel15, SmokeBindingBase searchSmokePanel
      , LinearLayout searchPanel16, RelativeLayout searchRelativeRoot, View searchDivider, ScrollView searchScroll
      , C_CrystalRangeSeekbar searchRangeAge, C_CrystalRangeSeekbar searchRangeHeight
      , C_CrystalRangeSeekbar searchRangeIncome) {
    // localFieldCount goes only to ViewDataBinding; no field in this class depends on it.
    super(bindingComponent, root, localFieldCount);
    // Each assignment copies the parameter of the same name unchanged, so a null argument is
    // stored as null.
    this.searchText1 = searchText1;
    this.searchText2 = searchText2;
    this.searchText3 = searchText3;
    this.searchText4 = searchText4;
    this.searchText5 = searchText5;
    this.searchText6 = searchText6;
    this.searchText7 = searchText7;
    this.searchText8 = searchText8;
    this.searchText9 = searchText9;
    this.searchText10 = searchText10;
    this.searchText11 = searchText11;
    this.searchText12 = searchText12;
    this.searchText13 = searchText13;
    this.searchText14 = searchText14;
    this.searchText15 = searchText15;
    this.searchText16 = searchText16;
    this.searchText17 = searchText17;
    this.searchText18 = searchText18;
    this.searchText19 = searchText19;
    this.searchText20 = searchText20;
    this.searchText21 = searchText21;
    this.searchText22 = searchText22;
    this.searchText23 = searchText23;
    // The Button fields begin a second numbered series; their numbers count only within the Button
    // group.
    this.searchButton1 = searchButton1;
    this.searchButton2 = searchButton2;
    this.searchButton3 = searchButton3;
    this.searchButton4 = searchButton4;
    this.searchButton5 = searchButton5;
    this.searchButton6 = searchButton6;
    this.searchButton7 = searchButton7;
    this.searchButton8 = searchButton8;
    this.searchButton9 = searchButton9;
    this.searchButton10 = searchButton10;
    this.searchButton11 = searchButton11;
    this.searchButton12 = searchButton12;
    this.searchButton13 = searchButton13;
    this.searchButton14 = searchButton14;
    this.searchButton15 = searchButton15;
    this.searchButton16 = searchButton16;
    this.searchIcon1 = searchIcon1;
    this.searchIcon2 = searchIcon2;
    this.searchIcon3 = searchIcon3;
    this.searchIcon4 = searchIcon4;
    this.searchIcon5 = searchIcon5;
    this.searchIcon6 = searchIcon6;
    this.searchIcon7 = searchIcon7;
    this.searchIcon8 = searchIcon8;
    this.searchIcon9 = searchIcon9;
    this.searchIcon10 = searchIcon10;
    this.searchIcon11 = searchIcon11;
    this.searchIcon12 = searchIcon12;
    this.searchIcon13 = searchIcon13;
    this.searchIcon14 = searchIcon14;
    this.searchIcon15 = searchIcon15;
    this.searchIcon16 = searchIcon16;
    // From here the list mostly alternates a LinearLayout panel with a nested ViewDataBinding, but
    // searchPanel2 and searchPanel3 are adjacent with no binding between them.
    this.searchPanel1 = searchPanel1;
    // searchHeader is a child binding, not a view; its views are reached through its own fields,
    // as in searchReligionPanel.religion0Name for the religion child.
    this.searchHeader = searchHeader;
    this.searchPanel2 = searchPanel2;
    this.searchPanel3 = searchPanel3;
    this.searchFilter = searchFilter;
    this.searchPanel4 = searchPanel4;
    // searchSortPrimary and searchSortSecondary share the DistanceOptionsBaseBinding type, so only
    // their parameter position tells them apart.
    this.searchSortPrimary = searchSortPrimary;
    this.searchPanel5 = searchPanel5;
    this.searchSortSecondary = searchSortSecondary;
    this.searchPanel6 = searchPanel6;
    this.searchRange = searchRange;
    this.searchPanel7 = searchPanel7;
    this.searchOption = searchOption;
    this.searchPanel8 = searchPanel8;
    this.searchCategory = searchCategory;
    this.searchPanel9 = searchPanel9;
    this.searchTag = searchTag;
    // searchPanel10 and searchPanel11 are also adjacent; after searchPanel11, each panel is again
    // followed by one child binding until searchPanel16.
    this.searchPanel10 = searchPanel10;
    this.searchPanel11 = searchPanel11;
    this.searchPersonality = searchPersonality;
    this.searchPanel12 = searchPanel12;
    this.searchLifestyle = searchLifestyle;
    this.searchPanel13 = searchPanel13;
    this.searchInterest = searchInterest;
    this.searchPanel14 = searchPanel14;
    // Holds a ReligionBindingBase: five rows, each with a LinearLayout and name and count
    // AnyTextView fields, under the root LinearLayout religionRoot.
    this.searchReligionPanel = searchReligionPanel;
    this.searchPanel15 = searchPanel15;
    // Holds a SmokeBindingBase with two name and count pairs under smokeRoot.
    this.searchSmokePanel = searchSmokePanel;
    // searchPanel16 is the last panel and has no child binding after it.
    this.searchPanel16 = searchPanel16;
    this.searchRelativeRoot = searchRelativeRoot;
    this.searchDivider = searchDivider;
    this.searchScroll = searchScroll;
    // The three range seekbars are the last arguments, in the order age, height, income.
    this.searchRangeAge = searchRangeAge;
    this.searchRangeHeight = searchRangeHeight;
    this.searchRangeIncome = searchRangeIncome;
  }  

  /**
   * Public and final, so callers may use each view but cannot replace it after construction.
   */
  public final AnyTextView searchText1;
  public final AnyTextView searchText2;
  public final AnyTextView searchText3;
  public final AnyTextView searchText4;
  public final AnyTextView searchText5;
  public final AnyTextView searchText6;
  public final AnyTextView searchText7;
  public final AnyTextView searchText8;
  public final AnyTextView searchText9;
  public final AnyTextView searchText10;
  public final AnyTextView searchText11;
  public final AnyTextView searchText12;
  public final AnyTextView searchText13;
  public final AnyTextView searchText14;
  public final AnyTextView searchText15;
  public final AnyTextView searchText16;
  public final AnyTextView searchText17;
  public final AnyTextView searchText18;
  public final AnyTextView searchText19;
  public final AnyTextView searchText20;
  public final AnyTextView searchText21;
  public final AnyTextView searchText22;
  public final AnyTextView searchText23;
  public final Button searchButton1;
  public final Button searchButton2;
  public final Button searchButton3;
  public final Button searchButton4;
  public final Button searchButton5;
  public final Button searchButton6;
  public final Button searchButton7;
  public final Button searchButton8;
  public final Button searchButton9;
  public final Button searchButton10;
  public final Button searchButton11;
  public final Button searchButton12;
  public final Button searchButton13;
  public final Button searchButton14;
  public final Button searchButton15;
  public final Button searchButton16;
  public final ImageView searchIcon1;
  public final ImageView searchIcon2;
  public final ImageView searchIcon3;
  public final ImageView searchIcon4;
  public final ImageView searchIcon5;
  public final ImageView searchIcon6;
  public final ImageView searchIcon7;
  public final ImageView searchIcon8;
  public final ImageView searchIcon9;
  public final ImageView searchIcon10;
  public final ImageView searchIcon11;
  public final ImageView searchIcon12;
  public final ImageView searchIcon13;
  public final ImageView searchIcon14;
  public final ImageView searchIcon15;
  public final ImageView searchIcon16;
  public final LinearLayout searchPanel1;
  /**
   * The field type, not the name, says which binding is held: for example, searchOption holds a
   * BloodTypeBaseBinding and searchCategory holds a DrinkAmountBaseBinding.
   */
  public final EducationFilterBaseBinding searchHeader;
  public final LinearLayout searchPanel2;
  public final LinearLayout searchPanel3;
  public final SalaryFilterBaseBinding searchFilter;
  public final LinearLayout searchPanel4;
  public final DistanceOptionsBaseBinding searchSortPrimary;
  public final LinearLayout searchPanel5;
  public final DistanceOptionsBaseBinding searchSortSecondary;
  public final LinearLayout searchPanel6;
  public final AreaOptionsBaseBinding searchRange;
  public final LinearLayout searchPanel7;
  public final BloodTypeBaseBinding searchOption;
  public final LinearLayout searchPanel8;
  public final DrinkAmountBaseBinding searchCategory;
  public final LinearLayout searchPanel9;
  public final ExtraDistanceOptionsBaseBinding searchTag;
  public final LinearLayout searchPanel10;
  public final LinearLayout searchPanel11;
  public final AbstractJobBinding searchPersonality;
  public final LinearLayout searchPanel12;
  public final AbstractMarriageBinding searchLifestyle;
  public final LinearLayout searchPanel13;
  public final AbstractCheckedBinding searchInterest;
  public final LinearLayout searchPanel14;
  public final ReligionBindingBase searchReligionPanel;
  public final LinearLayout searchPanel15;
  public final SmokeBindingBase searchSmokePanel;
  public final LinearLayout searchPanel16;
  public final RelativeLayout searchRelativeRoot;
  public final View searchDivider;
  public final ScrollView searchScroll;
  /**
   * Three fields share the C_CrystalRangeSeekbar type; assignment by name keeps them distinct once
   * the arguments are in the right positions.
   */
  public final C_CrystalRangeSeekbar searchRangeAge;
  public final C_CrystalRangeSeekbar searchRangeHeight;
  public final C_CrystalRangeSeekbar searchRangeIncome;

  @NonNull  public static PsSearchBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.ps_search. The cast assumes the binding the library creates for that
    // layout extends this class, which also means its constructor supplies all ninety fields.
    return (PsSearchBindingBase)inflateInternal(inflater, R.layout.ps_search, root, attachToRoot, component);  }  

  /**
   * Behaves like the four-argument form, with the default component passed through.
   */
  @NonNull  public static PsSearchBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot) {
    // The component comes from the most recent DataBindingUtil.setDefaultComponent call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());  
  }  
}
