/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package app.res;

public abstract class AppResIds {
    public static final int RES_ID;

    static {
        RES_ID = 2131886364;
    }
}
