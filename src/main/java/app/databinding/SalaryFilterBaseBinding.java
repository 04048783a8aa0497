/*
 * Holds public final references to the views of a salary filter layout: six numbered groups, each
 * a LinearLayout, a plain AnyTextView and a Cnt AnyTextView, plus a root LinearLayout. A concrete
 * subclass finds and casts the views and passes them to the protected constructor, which forwards
 * the binding component, root and local field count to ViewDataBinding before storing each view.
 * The class holds no binding logic, and its fields are fixed once construction ends.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class SalaryFilterBaseBinding extends ViewDataBinding {

    public final AnyTextView ATVSalary0;
    public final AnyTextView ATVSalary0Cnt;
    public final AnyTextView ATVSalary1;
    public final AnyTextView ATVSalary1Cnt;
    public final AnyTextView ATVSalary2;
    public final AnyTextView ATVSalary2Cnt;
    public final AnyTextView ATVSalary3;
    public final AnyTextView ATVSalary3Cnt;
    public final AnyTextView ATVSalary4;
    public final AnyTextView ATVSalary4Cnt;
    public final AnyTextView ATVSalary5;
    public final AnyTextView ATVSalary5Cnt;
    public final LinearLayout LLSalary0;
    public final LinearLayout LLSalary1;
    public final LinearLayout LLSalary2;
    public final LinearLayout LLSalary3;
    public final LinearLayout LLSalary4;
    public final LinearLayout LLSalary5;
    public final LinearLayout rootLayout;

    /**
     * Twelve parameters share the AnyTextView type and seven the LinearLayout type, so passing two
     * in swapped order compiles but binds the wrong view; SalaryFilterBinding passes them in this
     * exact order.
     */
    protected SalaryFilterBaseBinding(Object bindingComponent, View root, int localFieldCount
        , AnyTextView ATVSalary0
        , AnyTextView ATVSalary0Cnt
        , AnyTextView ATVSalary1
        , AnyTextView ATVSalary1Cnt
        , AnyTextView ATVSalary2
        , AnyTextView ATVSalary2Cnt
        , AnyTextView ATVSalary3
        , AnyTextView ATVSalary3Cnt
        , AnyTextView ATVSalary4
        , AnyTextView ATVSalary4Cnt
        , AnyTextView ATVSalary5
        , AnyTextView ATVSalary5Cnt
        , LinearLayout LLSalary0
        , LinearLayout LLSalary1
        , LinearLayout LLSalary2
        , LinearLayout LLSalary3
        , LinearLayout LLSalary4
        , LinearLayout LLSalary5
        , LinearLayout rootLayout
    ) {
        // The local field count is forwarded unchanged; SalaryFilterBinding passes 0.
        super(bindingComponent, root, localFieldCount);
        this.ATVSalary0 = ATVSalary0;
        this.ATVSalary0Cnt = ATVSalary0Cnt;
        this.ATVSalary1 = ATVSalary1;
        this.ATVSalary1Cnt = ATVSalary1Cnt;
        this.ATVSalary2 = ATVSalary2;
        this.ATVSalary2Cnt = ATVSalary2Cnt;
        this.ATVSalary3 = ATVSalary3;
        this.ATVSalary3Cnt = ATVSalary3Cnt;
        this.ATVSalary4 = ATVSalary4;
        this.ATVSalary4Cnt = ATVSalary4Cnt;
        this.ATVSalary5 = ATVSalary5;
        this.ATVSalary5Cnt = ATVSalary5Cnt;
        this.LLSalary0 = LLSalary0;
        this.LLSalary1 = LLSalary1;
        this.LLSalary2 = LLSalary2;
        this.LLSalary3 = LLSalary3;
        this.LLSalary4 = LLSalary4;
        this.LLSalary5 = LLSalary5;
        this.rootLayout = rootLayout;
    }
}
