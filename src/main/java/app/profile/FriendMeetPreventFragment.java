package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.peldavio.someday.R;

/**
 * 지인 만나지 않기 (page 25): the ways to avoid acquaintances, each opening its page: companies
 * (26), contacts from the address book (45 with type 1), a phone number typed in (27) and the
 * registered list (28). With "bottom" (the account page's 차단 방법보기) it opens scrolled to them.
 */
public class FriendMeetPreventFragment extends BaseFragment implements View.OnClickListener {

    public static FriendMeetPreventFragment newInstance(int position, Bundle args) {
        FriendMeetPreventFragment fragment = new FriendMeetPreventFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friend_meet_prevent, container, false);
        super.initFragment(v, inflater, container);
        screenName = "FriendMeetPreventFragment";
        if (getArguments() != null && getArguments().getBoolean("bottom", false)) {
            final ScrollView scrollView = v.findViewById(R.id.sv_meet_prevent);
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(getString(R.string.friend_meet_prevent));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setRightButton(false, 0, false, "");
        // The address book page hides the tab bar; it shows again when that page goes back here.
        super.setTabBarVisible(true);
    }

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.tv_company).setOnClickListener(this);
        v.findViewById(R.id.tv_address_book).setOnClickListener(this);
        v.findViewById(R.id.tv_phone_number).setOnClickListener(this);
        v.findViewById(R.id.tv_registered).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        int id = view.getId();
        if (id == R.id.tv_company) {
            showPage(26, bundle);
        } else if (id == R.id.tv_address_book) {
            // type 1: MainActivity asks for the contacts permission for AddressBookFragment
            bundle.putInt("type", 1);
            showPage(45, bundle);
        } else if (id == R.id.tv_phone_number) {
            showPage(27, bundle);
        } else if (id == R.id.tv_registered) {
            showPage(28, bundle);
        }
    }
}
