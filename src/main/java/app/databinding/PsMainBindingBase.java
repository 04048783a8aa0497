/*
 * Exposes the views of the ps_main layout: four LinearLayout rows for the sort control and three
 * tabs, four AnyTextView labels, three indicator views and a NonSwipeViewPager. PsMainBindingImpl
 * supplies the views through the protected constructor, which stores each in the public final
 * field of the same name. The two static inflate methods create a binding for R.layout.ps_main and
 * return it as this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.NonSwipeViewPager;
import com.peldavio.someday.widget.AnyTextView;

public abstract class PsMainBindingBase extends ViewDataBinding { 
  /**
   * The order is fixed: the sort text, then the three tab texts, then sortLayout, then the three
   * tab layouts. A subclass must match each argument by position, since each group shares one
   * type.
   */
  protected PsMainBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyTextView sortText, AnyTextView dibsTabText, AnyTextView likesTabText, AnyTextView searchTabText
      , LinearLayout sortLayout, LinearLayout searchTabLayout, LinearLayout dibsTabLayout, LinearLayout likesTabLayout
      , NonSwipeViewPager viewPager
      , View indicator0, View indicator1, View indicator2) {
    super(bindingComponent, root, localFieldCount);
    this.sortText = sortText;
    this.dibsTabText = dibsTabText;
    this.likesTabText = likesTabText;
    this.searchTabText = searchTabText;
    this.sortLayout = sortLayout;
    this.searchTabLayout = searchTabLayout;
    this.dibsTabLayout = dibsTabLayout;
    this.likesTabLayout = likesTabLayout;
    this.viewPager = viewPager;
    this.indicator0 = indicator0;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
  }  

  public final AnyTextView sortText;
  public final AnyTextView dibsTabText;
  public final AnyTextView likesTabText;
  public final AnyTextView searchTabText;
  public final LinearLayout sortLayout;
  public final LinearLayout searchTabLayout;
  public final LinearLayout dibsTabLayout;
  public final LinearLayout likesTabLayout;
  public final NonSwipeViewPager viewPager;
  public final View indicator0;
  public final View indicator1;
  public final View indicator2;

  @NonNull  public static PsMainBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast assumes the binding the library creates for R.layout.ps_main extends this class;
    // otherwise a ClassCastException is thrown here.
    return (PsMainBindingBase)inflateInternal(inflater, R.layout.ps_main, root, attachToRoot, component);  }  

  /**
   * Behaves like the four-argument form, with the default component.
   */
  @NonNull  public static PsMainBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable  ViewGroup root, boolean attachToRoot) {
    // Passes the component that DataBindingUtil.setDefaultComponent last stored.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());  
  }  
}
