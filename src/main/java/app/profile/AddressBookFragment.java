/*
 * Shows the device's phone contacts in a searchable list with a sticky header per first character,
 * so the user can tick numbers and upload them to the server. Once READ_CONTACTS is granted, the
 * permission state is reported and a background task reads the contacts. That task rewrites each
 * number into a 01x mobile form, drops duplicates and other numbers, and hands the result to the
 * adapter. When loading ends, the progress bar hides, which enables search, and the server's list
 * count is requested; row taps are ignored until that count has arrived. The shared contacts list
 * is the master copy, while the adapter's items are the filtered, sorted view that select-all, the
 * register button state and the upload all read.
 */
package app.profile;

import app.util.WordComparator;
import app.util.Logger;
import app.util.TextValidator;
import app.util.HangulUtils;
import app.util.UserInfo;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.remote.ApiCallback;
import app.contact.ContactItem;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 전화번호 연락처
 */
public class AddressBookFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    private TextView registerButton;                        // 등록 button
    private ImageButton clearButton;                        // clear button
    private ImageButton selectAllButton;                    // select button
    private ProgressBar progressBar;
    private StickyListHeadersListView listView;             // listview
    private EditText searchEditText;
    private TextView selectAllText;
    private RelativeLayout registerLayout;
    /**
     * Set to true only by the confirm button of the dialog shown after a successful upload; the
     * cancel button leaves it unchanged.
     */
    public boolean registered;
    private AddressBookAdapter adapter;
    /**
     * Master list, filled by ContactsLoadTask off the main thread. filter rebuilds the adapter's
     * items from it, so searching never removes anything from here.
     */
    private List contacts = new ArrayList<>();             // contact phone 정보
    /**
     * Overwritten by a successful getMeetPreventPhones response. While it is still -1, the row
     * click listener in getView returns without toggling, so nothing can be checked before that
     * response.
     */
    private int listCount = -1;                // -1이면 아직 서버에서 가져오지 않았다는 뜻
    /**
     * Normalized numbers already seen during loading, used to skip a number that appears under
     * more than one contact.
     */
    private List phoneNumbers = new ArrayList<>();

    /**
     * The bundle becomes the fragment arguments, and fragmentId is stored in the position field
     * inherited from the base fragment.
     */
    public static AddressBookFragment newInstance(int fragmentId, Bundle bundle) {
        AddressBookFragment fragment = new AddressBookFragment();
        fragment.setArguments(bundle);
        fragment.position = fragmentId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_address_book, container, false);
        super.initFragment(parent, inflater, container);

        screenName = "AddressBookFragment";

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: screen title, hidden tab bar, back arrow on the left and no
        // right button.
        super.setTitle(getString(R.string.friend_meet_prevent));
        super.setTabBarVisible(false);
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setRightButton(false, 0, false, "");
    }

    @Override
    public void initViews(View parentView) {

        parentView.findViewById(R.id.base_select_all).setVisibility(View.VISIBLE);

        searchEditText = (EditText) parentView.findViewById(R.id.et_search_key);
        // listview로 부터 filter를 가져오위 위해서 filter를 제어하기 위해 textchangedlister를 연결한다.
        searchEditText.addTextChangedListener(this);
        // clear icon 제어
        clearButton = (ImageButton) parentView.findViewById(R.id.ib_clear);
        clearButton.setOnClickListener(this);
        // 모두선택 button
        selectAllText = parentView.findViewById(R.id.tv_all);
        selectAllButton = (ImageButton) parentView.findViewById(R.id.ib_all);
        selectAllButton.setOnClickListener(this);
        // contact list
        listView = (StickyListHeadersListView) parentView.findViewById(R.id.listView);
        // 등록버튼
        registerButton = (TextView) parentView.findViewById(R.id.tv_register);
        registerButton.setOnClickListener(this);
        registerLayout = (RelativeLayout) parentView.findViewById(R.id.rly_register);

        // The adapter starts empty, so the list stays blank until ContactsLoadTask delivers the
        // contacts in onPostExecute.
        adapter = new AddressBookAdapter(getActivity());

        listView.setAdapter(adapter);
        progressBar = (ProgressBar) parentView.findViewById(R.id.pb_list);


        // Only the granted branch loads contacts. It first reports permission 2 as on and then
        // starts the load task. The denied branch leaves the screen through a back press, so
        // nothing is ever loaded or shown.
        com.gun0912.tedpermission.TedPermission.with(activity)
                .setPermissionListener(new com.gun0912.tedpermission.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // granted permissions 주소록읽기 허용했을때
                        updatePermission(2, true);

                        // execute() is posted onto the main looper because an AsyncTask is started
                        // from the UI thread, whichever thread the listener runs on.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                new ContactsLoadTask().execute();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // not granted permissions
                        // 주소록읽기를 허용하지 않았을때 fragment를 닫는다.
                        activity.onBackPressed();
                    }
                })
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .check();
    }


    // 서버에서 list_count 가져오기
    private void loadMeetPreventPhones() {
        // Requests the list count for the current user, identified by UserInfo.stepCount. The
        // loading indicator goes up before enqueue, and both callbacks call resetDismissTimer. On
        // failure listCount stays -1, so rows cannot be checked.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.getUserState("getMeetPreventPhones",
                UserInfo.stepCount
        );
        showLoading();
        call.enqueue(new ApiCallback(app, "getMeetPreventPhones") {
            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();

                // optInt yields 0 when the key is missing, and that still counts as loaded,
                // because only -1 blocks row taps.
                listCount = response.optInt("list_count");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; these three ids are the only views registered with
        // this listener in initViews.
        switch (view.getId()) {
            case R.id.tv_register: {      // 등록
                registerPhones();
                break;
            }
            case R.id.ib_all: {           // 모두선택
                Log.i("SomeDay", "ib_all");
                toggleSelectAll();
                break;
            }
            case R.id.ib_clear: {         // 입력한 searchkeyword를 삭제한다.
                clearSearch();
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // searchkeyword를 가지고 온다.
        String keyword = searchEditText.getText().toString().toLowerCase();
        // Skipped while the progress bar is visible, that is, before onPostExecute has run, so the
        // adapter is not rebuilt from contacts while the background task is still adding to it.
        if (progressBar.getVisibility() == View.GONE){
            // searchkeyword를 가지고 headerlistview를 filter한다.
            // 아무것도 입력하지 않았으면 전체목록으로 listview 설정된다.
            adapter.filter(keyword);
        }

        // The clear button doubles as the search icon: with empty text it shows the search
        // drawable and ignores clicks, otherwise it shows the close drawable and clears the field.
        if (keyword.length() == 0) {
            clearButton.setClickable(false);
            clearButton.setImageResource(R.drawable.ic_search);
        } else {
            clearButton.setClickable(true);
            clearButton.setImageResource(R.drawable.ic_close2);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /** * 주소록 내용을 불러오는 thread, 따로 처리하게 된다*/
    private class ContactsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Rows come back ordered by the primary sort key with locale-aware collation, so
            // numbers are met in name order and the first contact in that order keeps a shared
            // number.
            String sort_order = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";

            // 주소록 DB 가져오기
            Cursor phoneCursor = activity.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                            , ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                    null, null, sort_order);
            // A null cursor leaves contacts untouched, and onPostExecute still runs with whatever
            // the list already holds.
            if (phoneCursor != null) {
                int phone_col = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int name_col = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                // The seen-numbers list is reset only when the cursor actually has rows.
                if (phoneCursor.getCount() > 0)
                    phoneNumbers.clear();
                while (phoneCursor.moveToNext()) {
                    // Each row is handled inside its own try, so an exception, such as a null
                    // display name reaching replace, logs and skips that row while the loop goes
                    // on.
                    try {
                        String phoneNumber = phoneCursor.getString(phone_col);
                        if (TextUtils.isEmpty(phoneNumber))
                            continue;
                        // Example trace: "+82 10-1234-5678" loses the plus to become "82
                        // 10-1234-5678", and the "82 10" rule turns it into "010-1234-5678".
                        // "8201012345678" becomes "01012345678", and "1012345678" gains a leading
                        // 0 to become "01012345678". Hyphens and inner spaces are kept.
                        phoneNumber = phoneNumber.replace("+", "");
                        //전화번호의 앞 자리 값이 8210이면 010으로 변경해준다.
                        if(phoneNumber.startsWith("8210")){
                            phoneNumber = phoneNumber.replaceFirst("8210", "010");
                        }
                        if(phoneNumber.startsWith("82 10")){
                            phoneNumber = phoneNumber.replaceFirst("82 10", "010");
                        }
                        //전화번호의 앞 자리 값이 8201이면 01로 변경해준다.
                        if (phoneNumber.startsWith("8201")) {
                            phoneNumber = phoneNumber.replaceFirst("8201", "01");
                        }
                        if (phoneNumber.startsWith("82 01")) {
                            phoneNumber = phoneNumber.replaceFirst("82 01", "01");
                        }
                        //전화번호의 앞 자리 값이 10이면 앞에 한자리 추가한다.
                        if (phoneNumber.startsWith("10")) {
                            phoneNumber = "0" + phoneNumber;
                        }

                        // Only numbers starting with 010, 011, 016, 017, 018 or 019 survive, so a
                        // number such as "02-123-4567" is skipped. Because hyphens are kept,
                        // "010-1234-5678" and "01012345678" count as different numbers in the
                        // duplicate check below.
                        if (false == phoneNumber.startsWith("010")
                                && false == phoneNumber.startsWith("011")
                                && false == phoneNumber.startsWith("016")
                                && false == phoneNumber.startsWith("017")
                                && false == phoneNumber.startsWith("018")
                                && false == phoneNumber.startsWith("019"))
                            continue;

                        if (phoneNumbers.contains(phoneNumber)) {
                            continue;
                        }


                        // The number is recorded before the name is processed, so a later row with
                        // the same number is skipped even if this row then throws.
                        phoneNumbers.add(phoneNumber);

                        String phoneName = phoneCursor.getString(name_col);
                        // 불법문자를 처리
                        phoneName = phoneName.replace("#", "").replace("'", "").replace("&", "");
                        phoneName = TextValidator.removeEmoji(phoneName);
                        phoneName = TextValidator.removeSpecialChars(phoneName);


                        ContactItem contactItem = new ContactItem();
                        // 이름
                        contactItem.name = phoneName;
                        // 전화번호
                        contactItem.phone = phoneNumber;
                        // 주소록목록에 추가
                        contacts.add(contactItem);
                    }
                    catch (Exception e){
                        Logger.logException(e);
                        e.printStackTrace();
                    }
                }
                // Closed after the loop finishes; contacts and phoneNumbers are only written here,
                // off the main thread.
                phoneCursor.close();
            }
            return null;
        }

        /**
         * Runs on the main thread after the load. setItems sorts contacts in place and copies them
         * into the adapter. Hiding the progress bar is what lets onTextChanged filter. The list
         * count is then requested, and the register bar is refreshed; with nothing checked yet it
         * stays hidden.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 주소록 목록을 headerlistview에 설정한다.
            adapter.setItems(contacts);
            // 어댑터에 설정한것을 내용에 반영한다.
            adapter.notifyDataSetChanged();
            // progress bar 숨기기
            progressBar.setVisibility(View.GONE);
            // list_count 얻기
            loadMeetPreventPhones();
            // 등록버튼상태 갱신
            updateRegisterState();
        }
    }

    // StickyListHeadersListView용 adapter
    public class AddressBookAdapter extends BaseAdapter implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter, SectionIndexer {
        private final Context context;
        /**
         * Rows currently shown, either all contacts or a search result. sectionPositions and
         * sectionLabels are recomputed from it whenever filter or setItems change it.
         */
        private List items;
        /**
         * sectionLabels[i] is the first character of the item at sectionPositions[i]; both arrays
         * always have the same length.
         */
        private Character[] sectionLabels;
        private int[] sectionPositions;
        private LayoutInflater inflater;

        public AddressBookAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList();
        }

        // header id: 이름의 첫 글자
        @Override
        public long getHeaderId(int position) {
            // The header id is the char code of the first character of the name, so "Kim" and
            // "Kang" both get 75 ('K') and share one header, and an empty name gets 32 (' ').
            return firstChar(((ContactItem) items.get(position))
                    .name);
        }

        /**
         * Records the start index of each run of equal first characters. Example: names "Ann",
         * "Amy", "Bob", "Cy" give [0, 2, 3]. Runs are found only between neighbours, so this
         * relies on items being sorted; otherwise one letter would start several sections.
         */
        private int[] computeSectionPositions() {
            if(items.size()==0)
                return new int[0];
            ArrayList<Integer> posList = new ArrayList<>();
            char curChar = firstChar(((ContactItem) items.get(0)).name);
            posList.add(0);

            for (int i = 1; i < items.size(); ++i) {
                if (firstChar(((ContactItem) items.get(i)).name) != curChar) {
                    curChar = firstChar(((ContactItem) items.get(i)).name);
                    posList.add(i);
                }
            }

            int[] sections = new int[posList.size()];

            for (int i = 0; i < posList.size(); ++i)
                sections[i] = posList.get(i);
            return sections;
        }

        /**
         * Must run after computeSectionPositions because it reads sectionPositions; for the
         * example above it yields ['A', 'B', 'C'].
         */
        private Character[] computeSectionLabels() {
            if(items.size()==0){
                return new Character[0];
            }
            Character[] sections = new Character[sectionPositions.length];

            for (int i = 0; i < sectionPositions.length; ++i) {
                sections[i] = firstChar(((ContactItem) items.get(sectionPositions[i])).name);
            }
            return sections;
        }

        /**
         * Falls back to a space when TextValidator.isEmpty accepts s or charAt throws, so every
         * row still gets a header key.
         */
        private char firstChar(String s) {
            try {
                if (TextValidator.isEmpty(s))
                    return ' ';
                return s.charAt(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return ' ';
            }
        }

        /**
         * Rebuilds items from the full contacts list. An empty keyword restores everything.
         * Otherwise a contact matches when its lowercased name or phone contains the keyword, or
         * when HangulUtils.toSearchable's output for the name contains it; for example "1234"
         * matches phone "010-1234-5678". The result is then re-sorted, the sections are recomputed
         * and the list is redrawn.
         */
        public void filter(String keyword) {
            keyword = keyword.toLowerCase();

            items.clear();

            if (keyword.length() == 0) {
                items.addAll(contacts);
            } else {
                for (Iterator it = contacts.iterator(); it.hasNext(); ) {
                    ContactItem obj = (ContactItem) it.next();
                    String text = HangulUtils.toSearchable(obj.name, keyword);
                    if (obj.name.toLowerCase().contains(keyword)
                            || obj.phone.toLowerCase().contains(keyword)
                            || text.indexOf(keyword) >= 0)
                        items.add(obj);
                }
            }
            // A sort failure is only printed, and the matches stay in contacts order, which
            // setItems has already sorted.
            try {
                Collections.sort(items, WordComparator.getComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            sectionPositions = computeSectionPositions();
            sectionLabels = computeSectionLabels();
            notifyDataSetChanged();
        }

        // header view
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            // Recycled header views keep their holder in the tag, so only freshly inflated views
            // do the findViewById lookup.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.item_address_book_header, parent, false);
                holder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            //set header text as first char in name
            char headerChar = firstChar(((ContactItem) items.get(position)).name);
            holder.categoryView.setText(String.valueOf(headerChar));

            return convertView;
        }

        @Override
        public int getCount() {
            // Returns 0 when items is null, so the list can ask for a count before any data is
            // set.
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
            // Out-of-range sections are clamped. With starts [0, 2, 3], section 5 maps to position
            // 3, section -1 maps to position 0, and with no sections the answer is 0.
            if (sectionPositions.length == 0)
                return 0;
            if (section >= sectionPositions.length) {
                section = sectionPositions.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the first section that starts after the position and returns the one before
            // it. With starts [0, 2, 3], position 2 stops at index 2 (3 > 2) and returns 1;
            // position 5 finds none and returns the last section, 2.
            for (int i = 0; i < sectionPositions.length; i++) {
                if (position < sectionPositions[i]) {
                    return i - 1;
                }
            }
            return sectionPositions.length - 1;
        }

        @Override
        public Object[] getSections() {
            // These labels feed the SectionIndexer that the list view uses for section navigation.
            return sectionLabels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.item_address_book, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final ContactItem item = (ContactItem) getItem(position);

            holder.nameView.setText(item.name);
            holder.phoneView.setText(item.phone);
            // The check icon's selected state mirrors item.checked, so a recycled row always shows
            // its current item's state.
            holder.checkView.setSelected(item.checked);

            // A new listener is attached on every bind because recycled rows change items; the
            // captured final item is the one toggled. The toggle flips checked, redraws the list
            // and recomputes the register bar.
            convertView.findViewById(R.id.lly_background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listCount == -1)
                        return;
                    item.checked = !item.checked;
                    notifyDataSetChanged();
                    // 등록버튼 상태 설정
                    updateRegisterState();
                }
            });
            return convertView;
        }


        /**
         * Marks only the rows currently shown, so with an active search, hidden contacts keep
         * their state. The caller must call notifyDataSetChanged.
         */
        public void setAllChecked(boolean checked) {
            if (items == null)
                return;
            for (Object contact : items) {
                ((ContactItem) contact).checked = checked;
            }
        }

        /**
         * Sorts the passed list in place, so contacts itself ends up sorted, and falls back to
         * NameComparator if the WordComparator sort throws. The rows are appended to items rather
         * than replacing them. The caller must call notifyDataSetChanged.
         */
        public void setItems(List items) {
            try {
                Collections.sort(items, WordComparator.getComparator());
                Logger.logDebug("Collections.sort : OrderingByKoreanEnglishNumbuerSpecial");
            } catch (Exception e) {
                try {
                    Collections.sort(items, new NameComparator());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Logger.logDebug("Collections.sort : NameComparator");
                e.printStackTrace();
            }
            this.items.addAll(items);
            sectionPositions = computeSectionPositions();
            sectionLabels = computeSectionLabels();
        }

        // 기본 정렬이 실패했을때 쓰는 이름 첫 글자 기준 정렬규칙
        public class NameComparator implements Comparator {

            /**
             * Each name scores +1 if it contains any Hangul and -1 if it consists only of ASCII
             * word characters. When the two scores sum to 0, 1 is returned without looking
             * further; otherwise the first char codes are subtracted. Example: "Bob" vs "Amy"
             * score -2 in total and give 'B' - 'A' = 1, while "Bob" vs "김" sum to 0 and give 1.
             */
            public int compare(Object obj1, Object obj2) {
                ContactItem user1 = (ContactItem) obj1;
                ContactItem user2 = (ContactItem) obj2;
                int prior1 = 0;
                int prior2 = 0;
                // for Korean
                if (user1.name.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
                    prior1++;
                // for English
                if (user1.name.matches("\\w+"))
                    prior1--;

                // for Korean
                if (user2.name.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
                    prior2++;
                // for English
                if (user2.name.matches("\\w+"))
                    prior2--;
                if (prior1 + prior2 == 0)
                    return 1;

                prior1 = firstChar(user1.name);
                prior2 = firstChar(user2.name);
                return prior1 - prior2;
            }

            public boolean equals(Object obj) {
                return true;
            }
        }

        /**
         * Caches the header's text view inside a recycled header row.
         */
        class HeaderViewHolder {
            TextView categoryView;
        }

        /**
         * Caches a row's name, phone and check views so rebinding avoids findViewById.
         */
        class ItemViewHolder {
            TextView nameView;
            TextView phoneView;
            ImageView checkView;
        }
    }

    // 클릭해서 모두선택 상태를 토글한다
    private void toggleSelectAll() {
        // The new state is the opposite of the label's selected flag. It applies only to the rows
        // currently shown, and then the list and the register bar are refreshed.
        boolean selected = !selectAllText.isSelected();
        // 모두선택상태 설정
        setSelectAllState(selected);
        // 주소정보목록의 체크상태를 설정한다.
        adapter.setAllChecked(selected);
        // listview상태 갱신
        adapter.notifyDataSetChanged();
        // 등록버튼 상태 설정
        updateRegisterState();
    }

    // 모두선택상태 설정
    private void setSelectAllState(boolean selected) {
        // The label text and background resource switch together with the selected flag, which
        // toggleSelectAll reads back as the current state.
        selectAllText.setSelected(selected);
        selectAllText.setText(selected?"전체 해제":"전체 선택");
        selectAllText.setBackgroundResource(selected?R.color.btn_gray_color:R.color.btn_red_color);
    }

    // searchkeyword를 지운다.
    private void clearSearch() {
        // Setting the text to "" fires onTextChanged. The explicit filter("") below waits, as
        // onTextChanged does, for the load to finish.
        searchEditText.setText("");

        if (progressBar.getVisibility() == View.GONE)
            adapter.filter("");
    }

    // 퍼미션상태 전송하기
    private void updatePermission(int permissionId, boolean state) {

        // Sends the permission id with 1 for granted or 0 for denied under "permissionUpdated".
        // Beyond the base callback's handling, the response is ignored. The only caller in this
        // class passes 2 after contacts access is granted.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.setPermission("permissionUpdated",
                UserInfo.stepCount,
                permissionId,
                state ? 1 : 0
        );
        call.enqueue(new ApiCallback(activity, "permissionUpdated") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }


    // 등록버튼상태 설정
    private void updateRegisterState() {
        // Counts the checked rows among those currently shown, not among all contacts.
        int selCount = 0;

        for (int i = 0; i < adapter.items.size(); i++) {
            if (((ContactItem) adapter.items.get(i)).checked)
                selCount++;
        }

        Log.i("SomeDay", "m_adapter.m_arrData.size() : " + adapter.items.size());
        Log.i("SomeDay", "count : " + selCount);

        // With nothing checked, the bar is hidden and the button stops taking clicks, so
        // registerPhones cannot be triggered from here. The select-all state is left as it was in
        // this branch.
        if (selCount == 0){
            rootView.findViewById(R.id.rly_register).setBackgroundColor(Color.parseColor("#dbdbdb"));
            registerButton.setClickable(false);

            registerLayout.setVisibility(View.GONE);
        }
        else
        {
            rootView.findViewById(R.id.rly_register).setBackgroundColor(Color.parseColor("#41beff"));
            registerButton.setClickable(true);
            registerLayout.setVisibility(View.VISIBLE);

            // When every shown row is checked, the select-all label turns on, so checking rows one
            // by one has the same effect as pressing select-all.
            if (adapter.items.size() == selCount){
                setSelectAllState(true);
            }
            else
                setSelectAllState(false);
        }

        // The button text is the string resource formatted with the count, for example 3 when
        // three rows are checked.
        registerButton.setText(String.format(getString(R.string.some_user_register), selCount));
    }

    // 등록하기
    private void registerPhones() {
        // Collects the checked rows among those shown. Each name loses '#', ''' and '&' plus
        // emoji, and the cleaned name is written back into the item. Phones lose their hyphens.
        // Example: "010-1234-5678"/"Ann" and "01098765432"/"Bob" give "01012345678|01098765432",
        // "Ann|Bob" and a count of 2.
        StringBuilder phone = new StringBuilder();
        StringBuilder name = new StringBuilder();
        int count = 0;

        for (int i = 0; i < adapter.items.size(); i++) {
            ContactItem item = (ContactItem) adapter.items.get(i);
            if (item != null && item.checked) {
                count++;
                String str_name = item.name;
                str_name = str_name.replace("#", "").replace("'", "").replace("&", "");
                str_name = TextValidator.removeEmoji(str_name);
                item.name = str_name;

                phone.append(item.phone.replaceAll("-", "") + "|");
                name.append(item.name + "|");
            }
        }

        String uploadPhoneList = phone.toString();
        String uploadNameList = name.toString();

        // Trims the final '|'; with nothing checked, both strings stay empty and the count is 0.
        if (uploadPhoneList.length() > 0)
            uploadPhoneList = uploadPhoneList.substring(0, uploadPhoneList.length() - 1);
        if (uploadNameList.length() > 0)
            uploadNameList = uploadNameList.substring(0, uploadNameList.length() - 1);

        Logger.logDebug("onRegister. name : " + uploadNameList);
        Logger.logDebug("onRegister. phone : " + uploadPhoneList);
        Logger.logDebug("onRegister. count : " + count);

        // 서버에 주소록 전화정보를 등록
        String BASE_URL;
        // The upload uses its own Retrofit client whose base URL is chosen by Logger.debugEnabled,
        // instead of the shared ApiClient.getRetrofit() client used by the other calls.
        if(Logger.debugEnabled){
            BASE_URL = "https://dev.api.example";
        }
        else{
            BASE_URL = "https://api.example/";
        }

        ApiService service = ApiClient.getRetrofitFor(BASE_URL, 300).create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.uploadPhoneList("registerMeetPreventPhone_v2",
                UserInfo.stepCount,
                count,
                uploadPhoneList,
                uploadNameList
        );

        Logger.logDebug("onRegister. call.request().method() : "+call.request().method());
        Logger.logDebug("onRegister. call.request().toString() : "+call.request().toString());

        showLoading();
        call.enqueue(new ApiCallback(activity, "registerMeetPreventPhone_v2") {

            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                Logger.logDebug("onFailure. call : "+call.toString());
                Logger.logDebug("onFailure. t : "+t.toString());

                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                resetDismissTimer();

                // Result code 0 opens the confirmation dialog. Code 2 shows a non-cancelable
                // message with a single confirm button. Any other code gets nothing beyond the
                // base callback's handling.
                int resultCode = ApiClient.parseResult(response).resultValue;
                if (resultCode == 0) {
                    showAlertDialog();
                } else if (resultCode == 2) {
                    new AlertDialog.Builder(AddressBookFragment.this.getActivity())
                            .setMessage(R.string.you_can_register_max_50_phone_number)
                            .setPositiveButton(R.string.confirm, null)
                            .setCancelable(false)
                            .show();
                }
            }
        });
    }

    // 알림창 표시
    private void showAlertDialog() {
        Logger.logDebug("showAlertDialog activity : "+(activity == null ? "null" : "ok"));
        Logger.logDebug("showAlertDialog getActivity() : "+(getActivity() == null ? "null" : "ok"));

        // activity is preferred and getActivity() is the fallback context for the dialog.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity != null ? activity : getActivity());

        // Both buttons leave the screen through MainActivity.onBackPressed, but only confirm sets
        // registered. A failed cast or a missing context is caught and logged, and the dialog
        // cannot be dismissed without choosing a button.
        dlgAlert.setMessage(R.string.you_want_to_confirm_register_history);
        dlgAlert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                registered = true;
                try {
                    ((MainActivity) AddressBookFragment.this.getContext()).onBackPressed();
                }
                catch (Exception e){
                    Logger.logException(e);
                }
            }
        });

        dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ((MainActivity) AddressBookFragment.this.getContext()).onBackPressed();
                }
                catch (Exception e){
                    Logger.logException(e);
                }
            }
        });
        dlgAlert.setCancelable(false);
        dlgAlert.show();
    }

}
