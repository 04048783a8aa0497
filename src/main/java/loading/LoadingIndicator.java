package loading;

import android.content.Context;

/**
 * The today screen's data source for its loading indicator: the context it shows on and the
 * size the fragment gives it (TodaySomeFragment creates it with the app and 20).
 */
public class LoadingIndicator {
    private final Context context;
    private final int size;

    public LoadingIndicator(Context context, int size) {
        this.context = context;
        this.size = size;
    }
}
