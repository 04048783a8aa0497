/*
 * Opens page 39 through the fragment's MainActivity when the support button is tapped, passing the
 * fragment's position under "from"; the fragment is supplied at construction.
 */
package app.profile;

import android.os.Bundle;
import android.view.View;

import com.peldavio.someday.activity.MainActivity;

class CsButtonListener implements View.OnClickListener {
    final AccountSettingFragment fragment;

    CsButtonListener(AccountSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", fragment.position);
        ((MainActivity)fragment.activity).navigateToPage(39, bundle);
    }
}
