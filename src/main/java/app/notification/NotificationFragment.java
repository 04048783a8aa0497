package app.notification;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.model.NotificationItem;
import retrofit2.Call;
import app.profile.BaseFragment2;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.SpanLinkMovementMethod;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment2 implements SpanLinkMovementMethod.TapListener{

	private int page = 1;
	private int lastNo;
	private boolean loading;
	private boolean endReached;
	private int requestSeq = 0;
	private int pageLimit = 50;
	private NotificationAdapter adapter;
	private JSONArray messageFormats;
	private ListView listView;
	private View unreadHeaderView;
	private ImageView noItemsImage;
	private SimpleDateFormat dateFormat, matchDateFormat, regDateFormat;
	private final int pageSize = 3;
	private Bundle extras = new Bundle();
	private String headerTitle = "", headerText = "";
	private JSONObject unreadHeader;
    private AnyTextView csText1, csText2, csButton;
    private JSONObject csInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getParentFragment() != null) {
			((NotificationFragment2) getParentFragment()).addFragment(3, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.peldavio.someday.R.layout.fragment_noti_unread, container, false);
        super.initView(rootView, inflater, container);
        screenName = "NotificationFrag";

		dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		matchDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		regDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getParentFragment() != null) {
			((NotificationFragment2) getParentFragment()).removeFragment(3, this);
		}
	}

	@Override
	public void onViewInit(View rootView) {
		listView = (ListView)rootView.findViewById(com.peldavio.someday.R.id.listView);
		noItemsImage = (ImageView) rootView.findViewById(com.peldavio.someday.R.id.IV_no_items);
		adapter = new NotificationAdapter(app, new ArrayList<>());
		listView.setAdapter(adapter);

		int headerCode = UserInfo.genderCode == 2 ? 54 : 53;
		LiveData<TextRecord> liveData = viewModel.getTextRecord(headerCode);
		liveData.observe(getViewLifecycleOwner(), entity -> applyHeaderInfo(entity));
	}

	private void applyHeaderInfo(TextRecord entity) {
		if (entity != null) {
			try {
				JSONObject j = new JSONObject(entity.getValueText());
				headerTitle = j.optString("title");
				headerText = j.optString("text");
			} catch (JSONException ignored) {}
		}
	}

	void loadList(boolean forceReload) {
		loading = true;
		final int seq = ++requestSeq;
		if (forceReload) {
			page = 1;
			endReached = false;
		}
		Call<com.google.gson.JsonObject> listCall = ((ApiService) ApiClient.getInstance().create(ApiService.class)).getUserList(
			"notification/list_unread",
			UserInfo.stepCount,
			String.valueOf(UserInfo.genderCode),
			String.valueOf(page),
			String.valueOf(pageLimit)
		);
		showLoadingDialog();
		listCall.enqueue(new ApiCallback(activity, "notification/list_unread") {
			@Override
			public void onSuccess(JSONObject body) {
				super.onSuccess(body);
				restartLoad();
				if (seq != requestSeq) {
					return;
				}
				parse: {
					try {
						JSONArray datas = body.getJSONArray("list_datas");
						messageFormats = body.optJSONArray("msg_format_arr");
						int deletedCount = 0;
						if (page == 1) {
							lastNo = 0;
							adapter.clear();
						}
						for (int i = 0; i < datas.length(); ++i) {
							JSONObject item = datas.getJSONObject(i);
							if (i == 0) {
								if (lastNo == item.optInt("no", 0)) {
									// same first item as the previous page: leave the list as it is
									break parse;
								} else {
									lastNo = item.optInt("no", 0);
								}
							}
							NotificationItem notificationItem = new NotificationItem();
							notificationItem.no = item.getInt("no");
							notificationItem.type = item.getInt("type");
							notificationItem.senderNo = item.getInt("sender_no");
							notificationItem.nickname = item.optString("nickname");
							notificationItem.photoUrl = item.optString("photo_url");
							notificationItem.content = item.optString("content", "");
							notificationItem.linkUrl = item.optString("link_url");
							notificationItem.read = item.optInt("is_read", 0) == 1;
							notificationItem.grade = item.optString("grade", "");
							notificationItem.joinState = item.optString("join_state", "");
							notificationItem.couple = item.optBoolean("couple", false);
							notificationItem.admYn = item.optString("admYN");
							notificationItem.matNo = item.optLong("mat_no", 0);
							notificationItem.photoIsPublic = item.optString("photo_is_public", "0");
							if ("N".equals(notificationItem.admYn) && notificationItem.matNo == 0) {
								++deletedCount;
								continue;
							}
							try {
								notificationItem.regDate = regDateFormat.parse(item.optString("reg_date"));
								if (!"".equals(item.optString("matchdate"))) {
									notificationItem.matchDate = matchDateFormat.parse(item.optString("matchdate"));
									Calendar cal = Calendar.getInstance();
									Calendar matchedate = Calendar.getInstance();
									matchedate.setTime(notificationItem.matchDate);
									notificationItem.matchedToday = false;
									if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
										cal.add(Calendar.DATE, -1);
									}
									String today = "" + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DATE);
									String matchday = "" + matchedate.get(Calendar.YEAR) + "-" + matchedate.get(Calendar.MONTH) + "-" + matchedate.get(Calendar.DATE);
									if (today.equals(matchday)) {
										notificationItem.matchedToday = true;
									}
								}
							} catch (ParseException e) {
								notificationItem.regDate = null;
								e.printStackTrace();
							}
							adapter.add(notificationItem);
						}
						adapter.notifyDataSetChanged();
						loading = false;
						page++;
						if (app.noticeCount <= 20) {
							notifyListCountChangedInternal(adapter.getCount(), -1);
						}
						if (datas.length() < pageLimit - deletedCount) {
							endReached = true;
						}
					} catch (JSONException e) {
						Logger.logException(e);
					}
				}
				if (adapter != null) {
					if (adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						noItemsImage.setVisibility(View.VISIBLE);
					} else {
						bindUnreadHeader();
					}
				}
			}

			@Override
			public void onFailure(Call apiCall, Throwable t) {
				super.onFailure(apiCall, t);
				restartLoad();
				if (seq != requestSeq) {
					return;
				}
				loading = false;
				if (adapter != null && adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					noItemsImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadMoreIfIdle() {
		if (endReached) {
			return;
		}
		if (!loading) {
			loadList(false);
		}
	}

	private void requestSection(int sectionType) {
		LiveData<TextRecord> liveData = viewModel.getTextRecord(sectionType);
		try {
			liveData.observe(getViewLifecycleOwner(), entity -> handleResponse(liveData, sectionType, entity));
		} catch (IllegalStateException ignored) {
		}
	}

	private void handleResponse(LiveData<TextRecord> liveData, int sectionType, TextRecord entity) {
		if (entity == null) {
			return;
		}
		liveData.removeObservers(getViewLifecycleOwner());
		try {
			if (sectionType == 71) {
				unreadHeader = new JSONObject(entity.getValueText()).optJSONObject("header_noti_unread");
				requestSection(47);
			} else if (sectionType == 47) {
				csInfo = new JSONObject(entity.getValueText());
				bindUnreadHeader();
			}
		} catch (JSONException ignored) {
		}
	}

	private void bindUnreadHeader() {
		if (unreadHeader == null) {
			requestSection(71);
			return;
		}
		if (unreadHeaderView != null) {
			listView.removeHeaderView(unreadHeaderView);
		}
		unreadHeaderView = View.inflate(activity, com.peldavio.someday.R.layout.header_noti_unread, null);
		TextView headerTextView = unreadHeaderView.findViewById(com.peldavio.someday.R.id.ATV_text);
		View container = unreadHeaderView.findViewById(com.peldavio.someday.R.id.container);
		Typeface boldFont = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
		String text = unreadHeader.optString("text", "");
		JSONArray boldArr = unreadHeader.optJSONArray("text_bold_arr");
		JSONArray colorArr = unreadHeader.optJSONArray("color_arr");
		JSONArray underArr = unreadHeader.optJSONArray("underline_arr");
		String colorValue = unreadHeader.optString("color_val");
		SpannableStringBuilder span = new SpannableStringBuilder(text);
		if (boldArr != null) {
			for (int i = 0; i < boldArr.length(); i++) {
				String targetStr = boldArr.optString(i);
				if (text.contains(targetStr)) {
					span.setSpan(new CustomTypefaceSpan("", boldFont), text.indexOf(targetStr), text.indexOf(targetStr) + targetStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}
		if (colorArr != null) {
			for (int i = 0; i < colorArr.length(); i++) {
				String targetStr = colorArr.optString(i);
				if (text.contains(targetStr)) {
					span.setSpan(new ForegroundColorSpan(Color.parseColor(colorValue)), text.indexOf(targetStr), text.indexOf(targetStr) + targetStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		if (underArr != null) {
			for (int i = 0; i < underArr.length(); i++) {
				String targetStr = underArr.optString(i);
				if (text.contains(targetStr)) {
					span.setSpan(new UnderlineSpan(), text.indexOf(targetStr), text.indexOf(targetStr) + targetStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
		}
		headerTextView.setText(span);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParentFragment() != null) {
					((NotificationFragment2) getParentFragment()).selectTab(0);
				}
			}
		});
        csText1 = unreadHeaderView.findViewById(com.peldavio.someday.R.id.ATV_cs_1);
        csText2 = unreadHeaderView.findViewById(com.peldavio.someday.R.id.ATV_cs_2);
        csButton = unreadHeaderView.findViewById(com.peldavio.someday.R.id.ATV_cs_btn);
		JSONObject cs = csInfo != null ? csInfo : new JSONObject();
		String csText1Value = cs.optString("text_cs1");
		String csText2Value = cs.optString("text_cs2");
		String btnTitle = cs.optString("cs_btn_title");
		String csText1Color = cs.optString("text_cs1_bold_color");
		JSONArray csText1Bold = cs.optJSONArray("text_cs1_bold_arr");
		JSONArray csText2Bold = cs.optJSONArray("text_cs2_bold_arr");
		SpannableStringBuilder span2 = new SpannableStringBuilder(csText1Value);
		if (csText1Bold != null) {
			for (int i = 0; i < csText1Bold.length(); i++) {
				String targetStr = csText1Bold.optString(i);
				AppUtils.setFontSpan(activity, span2, csText1Value, targetStr, AppUtils.fontStyleBold);
				AppUtils.setColorSpanByHex(span2, csText1Value, targetStr, csText1Color);
			}
		}
		if (span2.toString().length() > 0) {
			csText1.setText(span2);
		}
		SpannableStringBuilder span3 = new SpannableStringBuilder(csText2Value);
		if (csText2Bold != null) {
			for (int i = 0; i < csText2Bold.length(); i++) {
				String targetStr = csText2Bold.optString(i);
				AppUtils.setFontSpan(activity, span3, csText2Value, targetStr, AppUtils.fontStyleBold);
			}
		}
		if (span3.toString().length() > 0) {
			csText2.setText(span3);
		}
		if (btnTitle.length() > 0) {
			csButton.setText(btnTitle);
		}
		csButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
                bundle.putInt("from", pendingRequest);
                ((MainActivity) activity).navigateToPage(39, bundle);
			}
		});
		listView.addHeaderView(unreadHeaderView);
	}

	private void onItemClick(int position) {
		if (adapter.getCount() == 0) {
			return;
		}
		if (adapter.getCount() == position) {
			position--;
		}
		NotificationItem item = (NotificationItem) adapter.getItem(position);
		if (item == null) {
			return;
		}
		if ("Y".equals(item.admYn)) {
			markReadAndOpen(position);
			return;
		}
		if ("3".equals(item.joinState)) {
			String text = headerText.replace("nick", item.nickname);
			final int itemPosition = position;
			new CustomDialog.Builder(activity)
				.setTitle(headerTitle)
				.setTitleColor(ContextCompat.getColor(activity, com.peldavio.someday.R.color.text_black_4))
				.setMessage(text)
				.setPositiveButton(com.peldavio.someday.R.string.confirm)
				.setPositiveListener((d, w) -> onConfirmItem(item, itemPosition, d, w))
				.setCancelable(false)
				.show();
			return;
		}
		if ("4".equals(item.joinState) || "2".equals(item.grade)) {
			new AlertDialog.Builder(getActivity())
					.setMessage(item.nickname + " " + getString(com.peldavio.someday.R.string.cannot_open_profile_stop))
					.setPositiveButton(com.peldavio.someday.R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
			return;
		}
		checkUserStatus(item, position);
	}

	private void onConfirmItem(NotificationItem item, int position, CustomDialog dialog, DialogAction which) {
		if (item.couple) {
			checkUserStatus(item, position);
		}
	}

	private void checkUserStatus(NotificationItem item, int position) {
		int myNo = SomeDayPrefs.getUserNo(activity);
		int partnerNo = item.senderNo;
		Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).getPartnerMatch("user/user_status_v2", myNo, partnerNo);
		showLoadingDialog();
		call.enqueue(new ApiCallback(app, "user/user_status_v2") {
			@Override
			public void onFailure(Call apiCall, Throwable t) {
				super.onFailure(apiCall, t);
				restartLoad();
			}

			@Override
			public void onSuccess(JSONObject body) {
				super.onSuccess(body);
				restartLoad();
				boolean availableU = body.optBoolean("available_u", false);
				boolean availableP = body.optBoolean("available_p", false);
				if (!availableU) {
					String msg = body.optString("msg", "");
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.showAlert(activity, msg);
					return;
				}
				if (!availableP) {
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.showAlert(getContext(), item.nickname + " " + getString(com.peldavio.someday.R.string.cannot_open_profile_stop));
					return;
				}
				markReadAndOpen(position);
			}
		});
	}

	private void markReadAndOpen(int position) {
		if (adapter == null || adapter.getCount() <= position) {
			return;
		}
		NotificationItem item = (NotificationItem) adapter.getItem(position);
		if (item.read) {
			openItem(position, false);
			return;
		}
		Call<com.google.gson.JsonObject> apiCall = ((ApiService) ApiClient.getInstance().create(ApiService.class)).readNotice("notification/read", UserInfo.stepCount, item.no);
		showLoadingDialog();
		apiCall.enqueue(new MarkReadCallback(this, activity, "notification/read", item, position));
	}

	void openItem(int position, boolean isMarkedRead) {
		if (adapter.getCount() == 0) {
			return;
		}
		NotificationItem item;
		if (adapter.getCount() < position) {
			item = (NotificationItem) adapter.getItem(adapter.getCount() - 1);
		} else if (adapter.getCount() == position) {
			item = (NotificationItem) adapter.getItem(position - 1);
		} else if (position < 0) {
			return;
		} else {
			item = (NotificationItem) adapter.getItem(position);
		}
		loadList(isMarkedRead);
		if (getParentFragment() != null) {
			((NotificationFragment2) getParentFragment()).openNotificationItem(position, extras, item);
		}
	}

	void notifyBadgeChangedInternal(int id) {
		if (getParentFragment() != null) {
			((NotificationFragment2) getParentFragment()).notifyAllFragments(id);
		}
	}

	void notifyListCountChangedInternal(int noticeCount, int msgCount) {
		if (getParentFragment() != null) {
			((NotificationFragment2) getParentFragment()).handleAlertRead(3, noticeCount, msgCount);
		}
	}

	@Override
	public void onItemTapped(int position) {
		onItemClick(position);
	}

	public class NotificationAdapter extends ArrayAdapter {
		public NotificationAdapter(Context context, List objects) {
			super(context, 0, objects);
		}

		boolean isLastPosition(int position) {
			return position == getCount() - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationFragment.NotificationAdapter.ViewHolder holder;
			if (convertView == null) {
					convertView = layoutInflater.inflate(com.peldavio.someday.R.layout.item_notification, parent, false);
					holder = new NotificationFragment.NotificationAdapter.ViewHolder(convertView, position);
					convertView.setTag(holder);
			} else {
				holder = (NotificationFragment.NotificationAdapter.ViewHolder)convertView.getTag();
			}
			holder.bind(position);
			if (isLastPosition(position)) {
				loadMoreIfIdle();
			}
			return convertView;
		}

		private class ViewHolder implements View.OnClickListener {
			private View rowView;
			private CircleImageView photoView;
			private TextView contentView;
			private TextView dateView;
			private int position;
			private AnyTextView typeView;

			ViewHolder(View v, int position){
				rowView = v.findViewById(com.peldavio.someday.R.id.rly_background);
				photoView = (CircleImageView)v.findViewById(com.peldavio.someday.R.id.iv_photo);
				contentView = (TextView)v.findViewById(com.peldavio.someday.R.id.tv_content);
				dateView = (TextView)v.findViewById(com.peldavio.someday.R.id.tv_date);
				typeView = (AnyTextView) v.findViewById(com.peldavio.someday.R.id.ATV_type);
				v.findViewById(com.peldavio.someday.R.id.ib_background).setOnClickListener(this);
			}

			public void bind(int position) {
				this.position = position;
				NotificationItem item = (NotificationItem) adapter.getItem(position);
				if (!item.read) {
					rowView.setBackgroundColor(Color.parseColor("#E7F3FF"));
				} else {
					rowView.setBackgroundColor(Color.parseColor("#FBFAFA"));
				}
				if (item.type == 7) {
					typeView.setBackgroundColor(ContextCompat.getColor(activity, com.peldavio.someday.R.color.notification_type_7));
					typeView.setText("1:1 문의 답변");
					typeView.setVisibility(View.VISIBLE);
				} else if (item.type == 8) {
					typeView.setBackgroundColor(ContextCompat.getColor(activity, com.peldavio.someday.R.color.notification_type_8));
					typeView.setText("신고 내역 답변");
					typeView.setVisibility(View.VISIBLE);
				} else {
					typeView.setVisibility(View.GONE);
				}
				if (!"0".equals(item.photoIsPublic)) {
					photoView.setImageResource(com.peldavio.someday.R.drawable.img_secret_photo);
					photoView.setVisibility(View.VISIBLE);
				} else if (item.type == 0 || item.type == 1 || item.type == 9 || item.type == 10 || item.type == 11 || item.type == 13) {
					photoView.setVisibility(View.VISIBLE);
					String photoPath = item.photoUrl;
					Logger.logDebug("path : " + photoPath);
					Picasso.get().load(photoPath).resize(320, 320).error(com.peldavio.someday.R.drawable.bg_img).placeholder(com.peldavio.someday.R.drawable.bg_img).into(photoView);
				} else {
					photoView.setVisibility(View.GONE);
				}
				if (item.type >= 2 && item.type <= 8) {
					SpannableString linkText = DateUtils.linkifyText(activity, item.content, null);
					if (linkText != null) {
						contentView.setText(linkText, TextView.BufferType.SPANNABLE);
						SpanLinkMovementMethod movementMethod = new SpanLinkMovementMethod();
						movementMethod.tapListener = NotificationFragment.this;
						movementMethod.pendingPosition = this.position;
						contentView.setMovementMethod(movementMethod);
					} else {
						contentView.setText(item.content);
						contentView.setMovementMethod(null);
					}
				} else {
					String messageFormat = messageFormats.optString(item.type, "");
					if (messageFormat.equals("")) {
						contentView.setText(item.content);
					} else {
						contentView.setText(messageFormat.replace("nn", item.nickname));
					}
					contentView.setMovementMethod(null);
				}
				String dateStr = item.regDate != null ? dateFormat.format(item.regDate) : "";
				dateView.setText(dateStr);
				if (!item.read) {
					if (item.regDate == null || DateUtils.isOlderThanOneDay(item.regDate)) {
						dateView.setTextColor(Color.parseColor("#a3a3a3"));
					} else {
						Typeface mBoldFont = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
						SpannableStringBuilder boldStr = new SpannableStringBuilder(dateStr);
						boldStr.setSpan(new CustomTypefaceSpan("", mBoldFont), 0, dateStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						dateView.setText(boldStr);
						dateView.setTextColor(Color.parseColor("#C20049"));
					}
				} else {
					dateView.setTextColor(Color.parseColor("#a3a3a3"));
				}
			}

			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		}
	}

}
