/*
 * Shows a bottom-sheet consent form with four required checkboxes, one optional checkbox, and an
 * "all" checkbox that mirrors them. One shared click handler keeps the "all" box and the confirm
 * button colour in step with the individual boxes. Tapping a label text is forwarded as a click on
 * its checkbox, so labels and boxes share that same logic. Confirm, reject, policy and settings
 * clicks reach the host through the ActionListener, which should be set before the user interacts.
 * Confirm also requires every required box to be checked.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.databinding.ModalBottomSheetBindingBase;
import app.util.DialogHelper;
import app.util.Logger;

import com.peldavio.someday.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class TermsBottomSheet extends BottomSheetDialogFragment {
    /**
     * This holder has no members and only a private constructor, so it carries no state.
     */
    public static final Companion COMPANION = new Companion();

    /**
     * The binding is assigned in onCreateView and read by both click listeners and
     * updateBackground. None of them may run before the view is created.
     */
    private ModalBottomSheetBindingBase binding;
    private ActionListener listener;

    /**
     * The confirm button turns red when passed true and grey otherwise. Nothing changes while the
     * fragment is detached from an activity, because no colour can be resolved without a context.
     */
    public final void updateBackground(boolean isAllChecked) {
        if (isAllChecked) {
            FragmentActivity context = getActivity();
            if (context != null) {
                int bgColor = ContextCompat.getColor(context, R.color.bg_red);
                binding.buttonConfirm.setBackgroundColor(bgColor);
            }
        } else {
            FragmentActivity context = getActivity();
            if (context != null) {
                int bgColor = ContextCompat.getColor(context, R.color.bg_grey_out);
                binding.buttonConfirm.setBackgroundColor(bgColor);
            }
        }
    }

    public final ActionListener getListener() {
        return this.listener;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater LayoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned root view to the
        // container itself.
        ModalBottomSheetBindingBase inflate = ModalBottomSheetBindingBase.inflate(LayoutInflater, container, false);
        binding = inflate;
        // One listener instance serves the checkboxes and all four buttons, and tells them apart
        // by comparing the clicked view with the binding's views.
        MainClickListener mainClickListener = new MainClickListener();
        binding.checkboxAll.setOnClickListener(mainClickListener);
        binding.checkboxRequiredFirst.setOnClickListener(mainClickListener);
        binding.checkboxRequiredSecond.setOnClickListener(mainClickListener);
        binding.checkboxRequiredThird.setOnClickListener(mainClickListener);
        binding.checkboxOptional.setOnClickListener(mainClickListener);
        binding.checkboxRequiredFourth.setOnClickListener(mainClickListener);
        binding.buttonConfirm.setOnClickListener(mainClickListener);
        binding.buttonReject.setOnClickListener(mainClickListener);
        binding.buttonPolicy.setOnClickListener(mainClickListener);
        binding.buttonSettings.setOnClickListener(mainClickListener);
        // Label texts get a separate listener that only forwards the click to the matching
        // checkbox.
        ForwardClickListener forwardClickListener = new ForwardClickListener();
        binding.textAll.setOnClickListener(forwardClickListener);
        binding.textRequiredFirst.setOnClickListener(forwardClickListener);
        binding.textRequiredSecond.setOnClickListener(forwardClickListener);
        binding.textRequiredThird.setOnClickListener(forwardClickListener);
        binding.textOptional.setOnClickListener(forwardClickListener);
        binding.textRequiredFourth.setOnClickListener(forwardClickListener);
        return binding.getRoot();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialog;
    }

    public interface ActionListener {
        void onConsentChanged(boolean consent);

        void onPolicyClick();

        void onRejectClick();

        void onSettingsClick();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view != null) {
                // By the time this listener runs, the "all" box has already toggled. Its new state
                // is copied to all five boxes, including the optional one. setChecked does not
                // fire click listeners, so this causes no re-entry.
                if (view.equals(binding.checkboxAll)) {
                    Logger.logDebug("checkbox_all.isChecked " + binding.checkboxAll.isChecked());
                    if (binding.checkboxAll.isChecked()) {
                        binding.checkboxRequiredFirst.setChecked(true);
                        binding.checkboxRequiredSecond.setChecked(true);
                        binding.checkboxRequiredThird.setChecked(true);
                        binding.checkboxOptional.setChecked(true);
                        binding.checkboxRequiredFourth.setChecked(true);
                        updateBackground(true);
                    } else {
                        binding.checkboxRequiredFirst.setChecked(false);
                        binding.checkboxRequiredSecond.setChecked(false);
                        binding.checkboxRequiredThird.setChecked(false);
                        binding.checkboxOptional.setChecked(false);
                        binding.checkboxRequiredFourth.setChecked(false);
                        updateBackground(false);
                    }
                } else if (view.equals(binding.buttonConfirm)) {
                    // Only the required boxes must be checked; the optional one is passed on as the consent
                    if (binding.checkboxRequiredFirst.isChecked() && binding.checkboxRequiredSecond.isChecked() && binding.checkboxRequiredThird.isChecked() && binding.checkboxRequiredFourth.isChecked()) {
                        if (getListener() != null) {
                            getListener().onConsentChanged(binding.checkboxOptional.isChecked());
                        }
                        dismiss();
                    } else {
                        // When a required box is unchecked, an alert is shown and the sheet stays
                        // open.
                        new DialogHelper().showAlert(getContext(), getString(R.string.should_accept_essential));
                    }
                } else if (view.equals(binding.buttonReject)) {
                    // Reject, policy and settings only notify the listener and leave the sheet
                    // open. Closing it is left to the host.
                    if (getListener() != null) {
                        getListener().onRejectClick();
                    }
                } else if (view.equals(binding.buttonPolicy)) {
                    if (getListener() != null) {
                        getListener().onPolicyClick();
                    }
                } else if (view.equals(binding.buttonSettings)) {
                    if (getListener() != null) {
                        getListener().onSettingsClick();
                    }
                } else if (view instanceof CheckBox) {
                    if (((CheckBox) view).isChecked()) {
                        if (binding.checkboxRequiredFirst.isChecked() && binding.checkboxRequiredSecond.isChecked() && binding.checkboxRequiredThird.isChecked() && binding.checkboxOptional.isChecked() && binding.checkboxRequiredFourth.isChecked()) {
                            binding.checkboxAll.setChecked(true);
                        }
                    } else {
                        binding.checkboxAll.setChecked(false);
                    }
                    // The button colour depends only on the four required boxes. For example, with
                    // all four required boxes checked and the optional one unchecked, the button
                    // turns red while "all" stays unchecked.
                    if (binding.checkboxRequiredFirst.isChecked() && binding.checkboxRequiredSecond.isChecked() && binding.checkboxRequiredThird.isChecked() && binding.checkboxRequiredFourth.isChecked()) {
                        updateBackground(true);
                    } else {
                        updateBackground(false);
                    }
                }
            }
        }
    }

    /**
     * Tapping a label toggles the checkbox next to it.
     */
    public final class ForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            // performClick toggles the checkbox and then runs its click listener. The
            // MainClickListener therefore receives the checkbox as the clicked view, already in
            // its new state.
            if (v != null) {
                if (v.equals(binding.textAll)) {
                    binding.checkboxAll.performClick();
                } else if (v.equals(binding.textRequiredFirst)) {
                    binding.checkboxRequiredFirst.performClick();
                } else if (v.equals(binding.textRequiredSecond)) {
                    binding.checkboxRequiredSecond.performClick();
                } else if (v.equals(binding.textRequiredThird)) {
                    binding.checkboxRequiredThird.performClick();
                } else if (v.equals(binding.textOptional)) {
                    binding.checkboxOptional.performClick();
                } else if (v.equals(binding.textRequiredFourth)) {
                    binding.checkboxRequiredFourth.performClick();
                }
            }
        }
    }
}
