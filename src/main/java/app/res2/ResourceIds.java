/*
 * Holds one view id from the generated R class as a static constant.
 */
package app.res2;

import com.peldavio.someday.R;

public abstract class ResourceIds {
    public static final int resourceId = R.id.datatypeIcon;
}
