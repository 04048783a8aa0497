/*
 * List adapter contract that adds getView2 and getItemId2 alongside the standard ListAdapter
 * methods.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface ExtendedListAdapter extends ListAdapter
{
    View getView2(int position, View convertView, ViewGroup parent);

    long getItemId2(int position);
}
