/*
 * Holds sixteen typed view references: nine AnyTextView fields, a CircleImageView, two
 * ConstraintLayout containers, two ImageButton fields, an ImageView and a plain View. A subclass
 * passes them in through the protected constructor, which copies each one into the public final
 * field of the same name. Because the fields are final, the binding's set of views is fixed once
 * it is constructed.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;

public abstract class ProfileBindingBase extends ViewDataBinding { 
  /**
   * Arguments are positional and the first nine are all AnyTextView, so only the order in which a
   * subclass passes them decides which view lands in which field.
   */
  protected ProfileBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyTextView titleText, AnyTextView subtitleText, AnyTextView detailText, AnyTextView footerText
      , AnyTextView labelText, AnyTextView valueText, AnyTextView captionText, AnyTextView statusText
      , AnyTextView badgeText
      , CircleImageView avatarImage, ConstraintLayout profileContainer, ImageButton moreButton
      , ImageView photoImage, ConstraintLayout actionContainer, View dividerView, ImageButton closeButton) {
    // localFieldCount goes unchanged to ViewDataBinding; this class keeps no copy of it.
    super(bindingComponent, root, localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.footerText = footerText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.captionText = captionText;
    this.statusText = statusText;
    this.badgeText = badgeText;
    this.avatarImage = avatarImage;
    this.profileContainer = profileContainer;
    this.moreButton = moreButton;
    this.photoImage = photoImage;
    this.actionContainer = actionContainer;
    this.dividerView = dividerView;
    this.closeButton = closeButton;
  }  

  public final AnyTextView titleText;
  public final AnyTextView subtitleText;
  public final AnyTextView detailText;
  public final AnyTextView footerText;
  public final AnyTextView labelText;
  public final AnyTextView valueText;
  public final AnyTextView captionText;
  public final AnyTextView statusText;
  public final AnyTextView badgeText;
  public final CircleImageView avatarImage;
  public final ConstraintLayout profileContainer;
  public final ImageButton moreButton;
  public final ImageView photoImage;
  public final ConstraintLayout actionContainer;
  public final View dividerView;
  public final ImageButton closeButton;
}
