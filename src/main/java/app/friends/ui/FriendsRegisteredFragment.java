/*
 * Shows two lists of registered entries, phone numbers and company names, switched by two tabs,
 * and deletes entries after a confirmation dialog. selectTab clears the shared adapter, then
 * starts a count request and a list request for the chosen tab. Their asynchronous responses fill
 * the adapter and call updateListState, which switches between list and empty image and rewrites
 * the active tab's label. The selectedTab field and each tab's selected flag record the active
 * tab; callbacks and the delete flow read them to choose data and endpoint.
 */
package app.friends.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Call;
import app.profile.BaseFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRegisteredFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index of the active tab: 0 for phones, 1 for companies, -1 until the first selectTab call.
     * List callbacks compare it on arrival, so a response for a tab the user has since left is
     * dropped rather than added to the other tab's list.
     */
    public int selectedTab = -1;
    private TextView phoneTab;
    private TextView companyTab;
    private ImageView emptyImage;
    private ListView listView;
    private HistoryAdapter adapter;
    /**
     * Totals from the count response, stored and formatted into the tab labels.
     */
    private int phoneCount;
    private int companyCount;

    /**
     * Builds the fragment with the given arguments and stores position in the inherited field
     * before the fragment is attached.
     */
    public static FriendsRegisteredFragment newInstance(int position, Bundle args) {
        FriendsRegisteredFragment fragment = new FriendsRegisteredFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_registered, container, false);

        super.initFragment(view, inflater, container);
        screenName = "FriendsRegisteredFragment";

        return view;
    }

    /**
     * Switches to tab type: 0 for phones, any other value for companies. The adapter is emptied
     * first so the previous tab's rows never mix with the new ones, and the list view is shown
     * until a response proves the list empty. The count request and the list request then run
     * concurrently, so either may finish first.
     */
    public void selectTab(int type) {
        selectedTab = type;
        emptyImage.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.notifyDataSetChanged();
        loadPreventCounts();
        // The selected flag set here is what confirmDelete and updateListState read to pick the
        // endpoint and the label, so it must stay in step with selectedTab.
        if (type == 0) {
            phoneTab.setBackgroundColor(Color.parseColor("#12aeff"));
            phoneTab.setTextColor(Color.parseColor("#fefefe"));
            phoneTab.setSelected(true);
            companyTab.setBackgroundColor(Color.parseColor("#e2e2e2"));
            companyTab.setTextColor(Color.parseColor("#8a8a8a"));
            companyTab.setSelected(false);
            loadPhonePreventList();
        } else {
            phoneTab.setBackgroundColor(Color.parseColor("#e2e2e2"));
            phoneTab.setTextColor(Color.parseColor("#8a8a8a"));
            phoneTab.setSelected(false);
            companyTab.setBackgroundColor(Color.parseColor("#12aeff"));
            companyTab.setTextColor(Color.parseColor("#fefefe"));
            companyTab.setSelected(true);
            loadCompanyPreventList();
        }
    }

    @Override
    public void initViews(View view) {

        phoneTab = view.findViewById(R.id.tv_phone_tab);
        companyTab = view.findViewById(R.id.tv_company_tab);
        emptyImage = view.findViewById(R.id.iv_no_history);
        listView = view.findViewById(R.id.listView);

        // One adapter serves both tabs; its content is replaced on each tab switch.
        adapter = new HistoryAdapter(app, new ArrayList());
        listView.setAdapter(adapter);

        view.findViewById(R.id.ib_phone_tab).setOnClickListener(this);
        view.findViewById(R.id.ib_company_tab).setOnClickListener(this);


        // The phone tab opens by default once the views exist, which also starts the first
        // requests.
        selectTab(0);
    }

    @Override
    public void onClick(View view) {
        // Listeners sit only on the two tab buttons registered in initViews; any other id is
        // ignored.
        int id = view.getId();
        if (id == R.id.ib_company_tab) {
            selectTab(1);
        } else if (id == R.id.ib_phone_tab) {
            selectTab(0);
        }
    }

    /**
     * Fetches both totals in one request and writes both tab labels. updateListState also rewrites
     * the active label from the adapter size, so the text shown comes from whichever response
     * arrives last.
     */
    private void loadPreventCounts() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getUserSummary("getMeetPreventCount", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(activity, "getMeetPreventCount") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject s) {
                super.onSuccess(s);
                resetDismissTimer();
                try {
                    // A missing or non-numeric key throws before either label is set; the
                    // exception is logged.
                    phoneCount = s.getInt("list_count1");
                    companyCount = s.getInt("list_count2");

                    String phoneCountStr = AppUtils.formatWithCommas(String.valueOf(phoneCount));
                    phoneTab.setText(String.format(getString(R.string.phone_number_some_count), phoneCountStr));

                    String companyCountStr = AppUtils.formatWithCommas(String.valueOf(companyCount));
                    companyTab.setText(String.format(getString(R.string.company_name_some_count), companyCountStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Loads the phone entries and appends them to the adapter that selectTab cleared.
     */
    private void loadPhonePreventList() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getUserState("getMeetPreventPhones", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(app, "getMeetPreventPhones") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject s) {
                super.onSuccess(s);
                resetDismissTimer();
                try {
                    // Dropped if the user switched to the company tab while the request was in
                    // flight.
                    if (selectedTab != 0) {
                        return;
                    }
                    int count = s.getInt("list_count");
                    // A zero or negative count skips parsing; updateListState then shows the empty
                    // image because the adapter is still empty.
                    if (count < 1) {
                        updateListState();
                        return;
                    }

                    // Entries are collected first and added in one call. A JSONException partway
                    // through, for example when list_data holds fewer than count items, therefore
                    // leaves the adapter untouched.
                    List<ContactEntry> entries = new ArrayList();
                    JSONArray array = s.getJSONArray("list_data");
                    for (int i = 0; i < count; i++) {
                        ContactEntry entry = new ContactEntry();
                        JSONObject object = array.getJSONObject(i);
                        entry.number = object.getInt("no");
                        entry.name = object.getString("name");
                        // A missing phone becomes an empty string, which makes bind hide the phone
                        // line.
                        if (object.has("phone")) {
                            entry.phone = object.getString("phone");
                        } else {
                            entry.phone = "";
                        }
                        entries.add(entry);
                    }
                    adapter.addAll(entries);
                    adapter.notifyDataSetChanged();

                    updateListState();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Loads the company entries; each row uses the company field as its name and has no phone.
     */
    private void loadCompanyPreventList() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getRecentStatus("getMeetPreventCompanies", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(app, "getMeetPreventCompanies") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject s) {
                super.onSuccess(s);
                resetDismissTimer();
                try {
                    // Any value other than 0 counts as the company tab here, matching the else
                    // branch of selectTab.
                    if (selectedTab == 0) {
                        return;
                    }
                    int count = s.getInt("list_count");
                    if (count < 1) {
                        updateListState();
                        return;
                    }

                    JSONArray array = s.getJSONArray("list_data");
                    for (int i = 0; i < count; i++) {
                        ContactEntry entry = new ContactEntry();
                        JSONObject object = array.getJSONObject(i);
                        entry.number = object.getInt("no");
                        entry.name = object.getString("company");
                        entry.phone = "";
                        // Unlike the phone loader, this adds entries one by one. A JSONException
                        // mid-loop keeps the rows already added and skips notifyDataSetChanged and
                        // updateListState.
                        adapter.add(entry);
                    }
                    adapter.notifyDataSetChanged();

                    updateListState();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting the row at position, which comes from the row's view
     * holder.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.you_want_to_delete_register_history);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list may have shrunk, or been cleared by a tab switch, while the dialog was
                // open. An index past the end calls goBackDeferred and sends no request.
                if (adapter.getCount() <= position) {
                    goBackDeferred();
                    return;
                }

                // The entry object is captured so the success callback removes this exact item
                // even if row positions change meanwhile.
                final ContactEntry entry = (ContactEntry) adapter.getItem(position);
                HashMap<String, String> post = new HashMap<>();
                String key = "";
                // The tab's selected flag chooses the form field and endpoint. For example, on the
                // phone tab an entry with number 42 is posted as phone_no=42 to
                // deleteMeetPreventPhone.
                if (phoneTab.isSelected()) {
                    post.put("phone_no", entry.number + "");
                    key = "deleteMeetPreventPhone";
                } else {
                    post.put("company_no", entry.number + "");
                    key = "deleteMeetPreventCompany";
                }
                Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                        .postFormData(key, post);

                showLoading();
                call.enqueue(new ApiCallback(app, key) {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        resetDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject s) {
                        super.onSuccess(s);
                        resetDismissTimer();
                        // The row is removed locally only after the server accepts the delete; on
                        // failure the list stays as is.
                        adapter.remove(entry);
                        adapter.notifyDataSetChanged();

                        updateListState();
                    }
                });
            }
        });
        // A null listener lets the Cancel button just dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    // Shows the empty image when there are no entries and refreshes the selected tab's count.
    private void updateListState() {
        try {
            if (adapter.getCount() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // The label count comes from the adapter size, so after a delete it drops without
            // another count request; for example, 3 rows becoming 2 shows 2.
            String countStr = AppUtils.formatWithCommas(String.valueOf(adapter.getCount()));
            if (phoneTab.isSelected()) {
                phoneTab.setText(String.format(getString(R.string.phone_number_some_count), countStr));
            } else {
                companyTab.setText(String.format(getString(R.string.company_name_some_count), countStr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of either list: number is the server id sent when deleting, and name is a person or
     * company name. phone is empty for companies and for phone entries that have no phone.
     */
    public class ContactEntry {
        public String name;
        public String phone;
        public int number;
    }

    public class HistoryAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        public HistoryAdapter(Context context, List objects) {
            // Resource 0 is passed because getView inflates its own row layout, so ArrayAdapter
            // never uses it.
            super(context, 0, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_meet_prevent_register_history, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // bind runs on every call because a recycled holder may have shown a different
            // position before.
            holder.bind(position);
            return convertView;
        }

        private class ViewHolder implements View.OnClickListener {
            /**
             * Position last bound, read when the delete button is pressed.
             */
            private int position;
            private TextView nameView;
            private TextView phoneView;

            public ViewHolder(View v, int position) {
                nameView = v.findViewById(R.id.tv_name);
                phoneView = v.findViewById(R.id.tv_phone);
                v.findViewById(R.id.ib_delete).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                ContactEntry entry = (ContactEntry) getItem(position);
                nameView.setText(entry.name);

                // Rows without a phone hide the phone line instead of showing blank text.
                if (TextValidator.isEmpty(entry.phone)) {
                    phoneView.setVisibility(View.GONE);
                } else {
                    phoneView.setVisibility(View.VISIBLE);
                    phoneView.setText(entry.phone);
                }
            }

            @Override
            public void onClick(View view) {
                // Opens the confirmation for the row this holder currently shows.
                confirmDelete(position);
            }
        }
    }
}
