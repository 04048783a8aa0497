/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package app.widget;

public abstract class WidgetResIds {
    public static final int RES_ID;

    static {
        RES_ID = 2130969678;
    }
}
