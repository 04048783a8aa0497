/*
 * Shows the device's phone contacts in a searchable list with sticky letter headers, lets the user
 * tick contacts, and opens the SMS app addressed to them with an invite message. Contacts are read
 * from the contacts provider on a background thread, then handed to ContactAdapter on the UI
 * thread. Hiding the loading bar at that point is also what allows search filtering to run. Two
 * server calls run alongside: one fills preventPhoneCount, and row taps are ignored while it is
 * still -1; the other fills the invite text templates. Each tap toggles Contact.selected, rebuilds
 * selectedNumbers and calls updateRegisterButton, which counts the selections to show or hide the
 * send bar.
 */
package app.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.HangulUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressBookInviteSmsFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private EditText searchField;

    private ImageButton clearButton;

    /**
     * Full list of every contact read from the provider. The adapter's items list is a filtered
     * subset holding the same Contact objects, so a selected flag survives filtering and clearing
     * the search.
     */
    private List contacts = new ArrayList();

    private StickyListHeadersListView contactList;

    private ContactAdapter adapter;

    private TextView registerButton;

    private RelativeLayout registerLayout;

    private ProgressBar loadingBar;

    /**
     * Stays -1 until getMeetPreventPhones succeeds; only the -1 value is tested, and while it
     * holds, row taps do nothing.
     */
    private int preventPhoneCount = -1;
    // phone numbers of the selected contacts, each followed by ';'
    private String selectedNumbers = "";

    /**
     * Both texts are filled by loadInviteMessage; an empty smsMessage makes sendInviteSms fall
     * back to its built-in template.
     */
    private String smsMessage = "";
    private String inviteText = "";

    @Override
    public void onResume() {
        super.onResume();

        // Title bar and tab bar settings are reapplied on every resume, so they hold after
        // returning from the SMS app.
        super.setTitle(getString(R.string.invite_from_sms));
        super.setTabBarVisible(false);
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setRightButton(false, 0, false, "");
    }

    @Override
    public void initViews(View view) {
        // The shared layout's select-all control is not offered on this screen.
        view.findViewById(R.id.base_select_all).setVisibility(View.GONE);

        searchField = (EditText) view.findViewById(R.id.et_search_key);
        this.searchField.addTextChangedListener(this);

        clearButton = (ImageButton) view.findViewById(R.id.ib_clear);
        clearButton.setOnClickListener(this);

        contactList = (StickyListHeadersListView) view.findViewById(R.id.listView);
        registerButton = (TextView) view.findViewById(R.id.tv_register);
        registerButton.setOnClickListener(this);
        registerLayout = (RelativeLayout) view.findViewById(R.id.rly_register);

        // The adapter starts empty and is filled only when loadContacts posts its result to the UI
        // thread.
        adapter = new ContactAdapter(getActivity());
        contactList.setAdapter(adapter);

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_list);

        // The contact thread and both network calls run concurrently with no ordering between
        // them. Taps made before getMeetPreventPhones answers are ignored, and a send made before
        // getInviteMessage answers uses the default template.
        loadContacts();
        loadPreventPhones();

        // No contact is selected yet, so the count is 0 and the send bar starts hidden.
        updateRegisterButton();

        loadInviteMessage();
    }

    // region 연락처 추출

    private void loadContacts() {
        // Queries phone-kind data rows, so a person with two numbers yields two Contact entries.
        // Rows arrive in the provider's localized sort-key order.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver cr = getActivity().getContentResolver();
                    // 이름을 기준으로 오름차순 정렬
                    String sortOrder = ContactsContract.Data.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
                    Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
                    // With no rows, the loading bar is hidden and the method returns; contacts
                    // stays empty, and filtering becomes active over an empty list.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int sortOrderIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);

                    try {
                        while (cursor.getCount() > 0 && cursor.moveToNext()) {
                            String phone = cursor.getString(phoneIdx);
                            // Rows without a number are skipped, so every stored Contact has a
                            // non-empty phone.
                            if (TextUtils.isEmpty(phone)) {
                                continue;
                            }
                            String name = cursor.getString(nameIdx);

                            Contact contact = new Contact();
                            contact.name = name;
                            contact.phone = phone;
                            // Contacts are added to the fragment's list on the background thread;
                            // the adapter sees them only through the UI-thread hand-off below.
                            contacts.add(contact);
                        }
                    } finally {
                        cursor.close();
                    }

                    // On the UI thread the adapter sorts the list, copies it in and computes its
                    // sections. Hiding the loading bar then enables filtering in onTextChanged and
                    // clearSearch.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("loadContacts", "Done");
                            adapter.addContacts(contacts);
                            adapter.notifyDataSetChanged();
                            loadingBar.setVisibility(View.GONE);
                        }
                    });

                } catch (Exception e) {
                    Logger.logException(e);

                    Log.e("loadContacts", e.getLocalizedMessage());
                }

            }
        });
        myThread.start();
    }

    public static AddressBookInviteSmsFragment newInstance(int position, Bundle args) {
        AddressBookInviteSmsFragment fragment = new AddressBookInviteSmsFragment();
        fragment.setArguments(args);

        // position is a field of the base fragment, set here alongside the arguments bundle.
        fragment.position = position;

        return fragment;
    }

    private void clearSearch() {
        searchField.setText("");
        // As in onTextChanged, the list is filtered only once the contacts have loaded.
        if (loadingBar.getVisibility() == View.GONE)
            adapter.filter("");
    }

    /**
     * One instance per phone row; selected is the single source for check marks, the send-bar
     * count and the rebuilt number list.
     */
    class Contact {
        String phone, name;
        boolean selected;
    }

    /**
     * Backs the sticky-header list and its fast-scroll index. items is the currently shown, sorted
     * list. sectionPositions holds the start index of each run of names sharing a first character,
     * and sectionTitles holds those characters.
     */
    public class ContactAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

        private final Context context;

        private LayoutInflater inflater;
        private List items;
        private int[] sectionPositions;
        private Character[] sectionTitles;

        public ContactAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList();
        }

        /**
         * Sorts the passed list in place, so the fragment's contacts list becomes sorted too. If
         * sorting throws, the error is only printed and the list is appended unsorted.
         */
        public void addContacts(List items) {
            try {
                Collections.sort(items, new NameComparator());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            this.items.addAll(items);
            this.sectionPositions = computeSectionPositions();
            this.sectionTitles = computeSectionTitles();
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the numeric value of the name's first character, so adjacent rows
            // such as "Kim" and "Kang" share the 'K' header (id 75).
            return firstCharOf(((Contact)items.get(position)).name);
        }

        /**
         * Rebuilds items from the full contacts list on every call. A contact matches when its
         * lowercased name or phone, or the string from HangulUtils.toSearchable, contains the
         * text; empty text restores everything.
         */
        public void filter(String text) {
            text = text.toLowerCase();

            items.clear();
            if(text.length() == 0) {
                items.addAll(contacts);
            }
            else {

                for(Object o : contacts) {
                    Contact c = (Contact)o;
                    String chosung = HangulUtils.toSearchable(c.name, text);

                    if(c.name.toLowerCase().contains(text) || c.phone.toLowerCase().contains(text) || chosung.indexOf(text) >= 0) {
                        items.add(c);
                    }
                }

            }

            // Re-sorting and recomputing both section arrays keeps the headers and fast-scroll
            // index consistent with the new items.
            Collections.sort(items, new NameComparator());

            this.sectionPositions = computeSectionPositions();
            this.sectionTitles = computeSectionTitles();
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            char headerChar;

            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.item_address_book_header, parent, false);

                holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            headerChar = firstCharOf(((Contact)items.get(position)).name);
            holder.categoryView.setText(String.valueOf(headerChar));

            return convertView;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the requested section into range and returns 0 when there are no sections.
            // For example, with starts [0,3,7], section 5 becomes 2 and yields position 7.
            if (sectionPositions.length == 0) {
                return 0;
            }
            if (section >= sectionPositions.length) {
                section = sectionPositions.length - 1;
            }
            else if (section < 0) {
                section = 0;
            }
            return sectionPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the last section whose start is at or before the position. With starts
            // [0,3,7], position 5 stops at 7 and returns 1, position 0 returns 0, and position 9
            // falls through to 2.
            for (int i = 0; i < sectionPositions.length; i++) {
                if (position < sectionPositions[i]) {
                    return i - 1;
                }
            }
            return sectionPositions.length - 1;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            final Contact contact;

            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = inflater.inflate(R.layout.item_address_book, parent, false);

                holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
                holder.phoneView = (TextView)convertView.findViewById(R.id.tv_phone);
                holder.checkView = (ImageView)convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            contact = (Contact) getItem(position);

            holder.nameView.setText(contact.name);
            holder.phoneView.setText(contact.phone);
            holder.checkView.setSelected(contact.selected);

            // The listener is reattached on every bind so it captures this row's contact; a
            // recycled view would otherwise toggle the contact it showed before.
            convertView.findViewById(R.id.lly_background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(preventPhoneCount == -1) {
                        return;
                    }

                    // Selecting appends one number; deselecting rebuilds the whole string from the
                    // full contacts list, which drops the removed number even when it is not
                    // currently visible.
                    contact.selected = !contact.selected;
                    if (contact.selected) {
                        selectedNumbers += contact.phone + ";";
                    }
                    else {
                        selectedNumbers = "";
                        for (Object o : contacts) {
                            Contact c = (Contact) o;
                            if (c.selected) {
                                selectedNumbers += c.phone + ";";
                            }
                        }
                    }
                    // Redraws the rows so the check icon follows the new selected state.
                    adapter.notifyDataSetChanged();

                    updateRegisterButton();
                }
            });

            return convertView;
        }

        /**
         * Scans the sorted items once and records each index where the first character changes.
         * For names A, A, B, C, C this gives [0,2,3].
         */
        private int[] computeSectionPositions() {
            if (items.size() == 0) {
                return new int[0];
            }
            ArrayList<Integer> positionsList = new ArrayList<>();
            char previous = firstCharOf(((Contact)items.get(0)).name);
            positionsList.add(0);
            for (int i = 1; i < items.size(); i++) {
                if (firstCharOf(((Contact)items.get(i)).name) != previous) {
                    previous = firstCharOf(((Contact)items.get(i)).name);
                    positionsList.add(i);
                }
            }
            int[] positions = new int[positionsList.size()];
            for (int i = 0; i < positionsList.size(); i++) {
                positions[i] = positionsList.get(i);
            }
            return positions;
        }

        /**
         * Reads the sectionPositions field, so it must run after that field is reassigned, as
         * addContacts and filter do. For the same example it gives ['A','B','C'].
         */
        private Character[] computeSectionTitles() {
            if (items.size() == 0) {
                return new Character[0];
            }
            Character[] titles = new Character[sectionPositions.length];
            for (int i = 0; i < sectionPositions.length; i++) {
                titles[i] = ((Contact)items.get(sectionPositions[i])).name.charAt(0);
            }
            return titles;
        }

        private char firstCharOf(String name) {
            // Throws StringIndexOutOfBoundsException for an empty name.
            return name.charAt(0);
        }

        /**
         * Orders contacts only by the char code of the first character, so names that share it
         * compare equal. Collections.sort is stable, so those names keep their earlier order,
         * which is the provider's localized order.
         */
        public class NameComparator implements Comparator
        {
            public int compare(Object left, Object right) {
                Contact leftOfgoods = (Contact) left;
                Contact rightOfgoods = (Contact) right;
                return firstCharOf(leftOfgoods.name) - firstCharOf(rightOfgoods.name);
            }

            public boolean equals(Object obj) {
                return true;
            }
        }

        class HeaderViewHolder {
            TextView categoryView;
        }

        class ContactViewHolder {
            TextView nameView;
            TextView phoneView;
            ImageView checkView;
        }

    }
    // endregion

    private void loadPreventPhones() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // On success, list_count becomes preventPhoneCount. optInt gives 0 when the field is
        // absent, which still unlocks selection; on failure the count stays -1 and taps stay
        // ignored.
        Call<JsonObject> apiCall = apiService.getUserState("getMeetPreventPhones", UserInfo.stepCount);
        showLoading();
        apiCall.enqueue(new ApiCallback(app, "getMeetPreventPhones") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                resetDismissTimer();

                preventPhoneCount = jsonObject.optInt("list_count");
            }
        });
    }

    private void loadInviteMessage() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getSettingsList("getInviteMessage", UserInfo.stepCount);
        showLoading();
        apiCall.enqueue(new ApiCallback(app, "getInviteMessage") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                resetDismissTimer();

                // optString returns an empty string for a missing key; an empty invite_message
                // triggers the default template at send time.
                smsMessage = jsonObject.optString("invite_message");
                inviteText = jsonObject.optString("text_add_to_sms");
            }
        });
    }

    /**
     * Substitutes [CODE] with UserInfo.answerText and [HEART_COUNT] with the seventh entry of
     * MainActivity.heartCounts, then appends inviteText. It opens an smsto: view intent for every
     * selected number, with the text in the sms_body extra.
     */
    private void sendInviteSms() {
        if(TextValidator.isEmpty(smsMessage)) {
            // The fallback template contains both placeholders, so the replacements below apply to
            // it as well.
            smsMessage = "소개팅해주고 싶은데, 주변에 해줄 사람은 없고.. 그런데 여기에 괜찮은 사람들이 진짜 많아! 가입하면 우리 둘다 하트 [HEART_COUNT]개씩 받을 수 있어! @추천인 코드(가입시 입력) : [CODE]";
        }

        String message = smsMessage.replace("[CODE]", UserInfo.answerText);
        message = message.replace("[HEART_COUNT]", ((MainActivity)getActivity()).heartCounts[6]);
        message += inviteText;
        Uri uri = Uri.parse("smsto:" + selectedNumbers);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", message);
        // Request code 1000 has no special handling; onActivityResult only defers to the base
        // class.
        startActivityForResult(intent, 1000);
    }

    private void updateRegisterButton() {
        int count = 0;
        // Counts selections over the full contacts list rather than the filtered items, so
        // selections hidden by a search still count.
        for(int i = 0; i < contacts.size(); i++) {
            if(((Contact)contacts.get(i)).selected) count++;
        }

        // With zero selections the bar is grey, not clickable and hidden; otherwise it is blue,
        // clickable and shown. The label is formatted with the count either way.
        if (count == 0) {
            rootView.findViewById(R.id.rly_register).setBackgroundColor(Color.parseColor("#dbdbdb"));
            registerButton.setClickable(false);
            registerLayout.setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.rly_register).setBackgroundColor(Color.parseColor("#41beff"));
            registerButton.setClickable(true);
            registerLayout.setVisibility(View.VISIBLE);
        }

        registerButton.setText(String.format(getString(R.string.some_user_invite), count));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_book, container, false);

        super.initFragment(view, inflater, container);
        this.screenName = "AddressBookInviteSmsFragment";

        return view;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than the callback's text. The list is filtered only once the
        // loading bar is hidden, meaning the contacts have reached the adapter.
        String search = searchField.getText().toString().toLowerCase();

        if(loadingBar.getVisibility() == View.GONE) {
            adapter.filter(search);
        }

        // An empty query shows the inert search icon; any text turns it into a clickable clear
        // button that calls clearSearch.
        if (search.length() == 0) {
            clearButton.setClickable(false);
            clearButton.setImageResource(R.drawable.ic_search);
        }
        else {
            clearButton.setClickable(true);
            clearButton.setImageResource(R.drawable.ic_close2);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ib_clear:
                clearSearch();
                break;

            case R.id.tv_register:
                sendInviteSms();
                break;

        }
    }

}
