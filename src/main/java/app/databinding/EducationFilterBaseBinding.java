/*
 * Holds public final references to the views of an education filter layout: five numbered groups,
 * each made of a LinearLayout, a plain AnyTextView and a Cnt AnyTextView, plus a root
 * LinearLayout. A concrete subclass finds and casts the views and passes them to the protected
 * constructor, which hands the binding component, root and local field count to ViewDataBinding
 * and then stores every view. No binding logic lives here, and the fields cannot change once
 * construction ends.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class EducationFilterBaseBinding extends ViewDataBinding {

    public final AnyTextView ATVEducation0;
    public final AnyTextView ATVEducation0Cnt;
    public final AnyTextView ATVEducation1;
    public final AnyTextView ATVEducation1Cnt;
    public final AnyTextView ATVEducation2;
    public final AnyTextView ATVEducation2Cnt;
    public final AnyTextView ATVEducation3;
    public final AnyTextView ATVEducation3Cnt;
    public final AnyTextView ATVEducation4;
    public final AnyTextView ATVEducation4Cnt;
    public final LinearLayout LLEducation0;
    public final LinearLayout LLEducation1;
    public final LinearLayout LLEducation2;
    public final LinearLayout LLEducation3;
    public final LinearLayout LLEducation4;
    public final LinearLayout rootLayout;

    /**
     * Subclasses must pass the views in exactly this parameter order; ten parameters share the
     * AnyTextView type, so swapping two still compiles but puts the wrong view in a field.
     */
    protected EducationFilterBaseBinding(Object bindingComponent, View root, int localFieldCount
        , AnyTextView ATVEducation0
        , AnyTextView ATVEducation0Cnt
        , AnyTextView ATVEducation1
        , AnyTextView ATVEducation1Cnt
        , AnyTextView ATVEducation2
        , AnyTextView ATVEducation2Cnt
        , AnyTextView ATVEducation3
        , AnyTextView ATVEducation3Cnt
        , AnyTextView ATVEducation4
        , AnyTextView ATVEducation4Cnt
        , LinearLayout LLEducation0
        , LinearLayout LLEducation1
        , LinearLayout LLEducation2
        , LinearLayout LLEducation3
        , LinearLayout LLEducation4
        , LinearLayout rootLayout
    ) {
        // The local field count is forwarded unchanged; EducationFilterBinding passes 0.
        super(bindingComponent, root, localFieldCount);
        this.ATVEducation0 = ATVEducation0;
        this.ATVEducation0Cnt = ATVEducation0Cnt;
        this.ATVEducation1 = ATVEducation1;
        this.ATVEducation1Cnt = ATVEducation1Cnt;
        this.ATVEducation2 = ATVEducation2;
        this.ATVEducation2Cnt = ATVEducation2Cnt;
        this.ATVEducation3 = ATVEducation3;
        this.ATVEducation3Cnt = ATVEducation3Cnt;
        this.ATVEducation4 = ATVEducation4;
        this.ATVEducation4Cnt = ATVEducation4Cnt;
        this.LLEducation0 = LLEducation0;
        this.LLEducation1 = LLEducation1;
        this.LLEducation2 = LLEducation2;
        this.LLEducation3 = LLEducation3;
        this.LLEducation4 = LLEducation4;
        this.rootLayout = rootLayout;
    }
}
