/*
 * Shows the user's heart history in a ListView, filtered by four tabs (all, use, save, buy), and
 * loads it page by page with the getHeartHistory request. selectFilter clears the list and
 * requests page 0. Each successful response appends its rows, advances pageIndex and sets
 * hasMorePages, and the adapter's getView asks for the next page when it draws the last row.
 * loadGeneration tags each request so that replies for a filter no longer selected are ignored. An
 * empty first page shows one of four images, chosen by the server's message.
 */
package app.heart;

import app.util.AppUtils;
import app.util.Logger;
import app.util.UserInfo;
import app.util.WindowFlags;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.profile.BaseFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener
{
	// History List
	public class HeartHistoryItem {
		/**
		 * Each field keeps the server value as a string; date is the only parsed field and is null
		 * when parsing fails.
		 */
		public String type;
		public String useType;
		public String saveType;
		public String saveTitle;
		public String title;
		public String buyType;
		public String heartCount;
		public Date date;
	}

	private ListView historyList;
	private LinearLayout	historyLayout;
	private HeartHistoryAdapter	historyAdapter;
	private ArrayList	historyItems;
	private TextView[]	filterTabs = new TextView[4];
	private ImageView	noAllImage;
	private ImageView	noHeartImage;
	private ImageView	noBuyImage;
	/**
	 * Same order as filterTabs (all, use, save, buy); the server's empty-history message picks the
	 * entry.
	 */
	private int[] emptyImages = {R.drawable.img_no_heart_all_breakdown, R.drawable.img_no_heart_use_breakdown, R.drawable.img_no_heart_save_breakdown, R.drawable.img_no_heart_buy_breakdown};

	private ArrayList	allHistoryItems;
	/**
	 * -1 means no filter is chosen yet, so the first selectFilter call always loads.
	 */
	private int selectedFilter = -1;
	/**
	 * Count of pages already loaded for the current filter; the next request starts at pageIndex *
	 * pageSize.
	 */
	private int pageIndex = 0;
	private int pageSize = 30;
	/**
	 * Increased on every filter change; a reply is applied only if it carries the current value.
	 */
	private int loadGeneration = 0;
	/**
	 * Set while a request is in flight, so getView does not start a second request for the same
	 * last row.
	 */
	private boolean isLoading = false;
	/**
	 * True when the last page came back full; selectFilter does not reset it, and only a non-empty
	 * reply sets it again.
	 */
	private boolean hasMorePages = false;

	private void loadHistory() {
		ApiService apiService = ApiClient.getInstance().create(ApiService.class);

		// Converts the tab index to the request's type value: 0 (all) becomes -1, and 1, 2, 3
		// become 0, 1, 2.
		int temp = selectedFilter;
		if (temp == 0)
			temp = -1;
		else
			temp--;

		int totalCount, requestCount;
		// Both branches give an offset of pageIndex * pageSize: page 0 starts at 0, and page 2 at
		// (2-1)*30+30 = 60. One row more than pageSize is requested, to tell whether another page
		// exists.
		if (pageIndex == 0) {
			totalCount = 0;
			requestCount = pageSize + 1;
		} else {
			totalCount = (pageIndex - 1) * pageSize + pageSize;
			requestCount = pageSize + 1;
		}

		final Call<JsonObject> read = apiService.getHistory("getHeartHistory", UserInfo.stepCount, totalCount, requestCount, temp);
		// Captured so the callbacks can tell whether selectFilter has started a newer load in the
		// meantime.
		final int generation = loadGeneration;
		isLoading = true;
		showLoading();
		read.enqueue(new ApiCallback(activity, "getHeartHistory") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
				// A stale failure leaves isLoading alone, because the newer request owns it.
				if (generation == loadGeneration)
					isLoading = false;
			}

			@Override
			public void onSuccess(JSONObject jObject) {
				super.onSuccess(jObject);
				resetDismissTimer();
				// Stale rows are discarded, since the list now holds another filter's rows.
				if (generation != loadGeneration)
					return;
				isLoading = false;
				try {
					// A missing result_value reads as -1.
					int resultVal = jObject.optInt("result_value", -1);
					String resultMsg = jObject.getString("result_msg");

					if(resultVal == 0) { // OK
						// Parse the inner array "history_list"
						JSONArray jsArr = jObject.getJSONArray("history_list");
						Log.i("SomeDay", "jsArr.length() = " + jsArr.length());
						int listCount = jsArr.length();
						// An empty list changes nothing, and pageIndex and hasMorePages keep their
						// values.
						if (listCount < 1)
							return;

						// The extra 31st row belongs to the next page, which starts at it, so it is
						// dropped on every page.
						if (listCount == pageSize + 1)
							listCount--;
						// For example, 31 rows leave 30 kept and hasMorePages true, while 12 rows
						// leave 12 kept and false.
						hasMorePages = (listCount == pageSize);

						// Rows whose heart count is missing, or not above 0, are skipped, so a
						// page can add fewer rows than listCount while pageIndex still advances by
						// one.
						for (int i = 0; i < listCount; i++)
						{
							// Parse the inner object for each index
							JSONObject jsHeartHistory	= jsArr.getJSONObject(i);

							// Make a temporary item with the inner object values.
							HeartHistoryItem tempItem	= new HeartHistoryItem();
							tempItem.type				= jsHeartHistory.getString("type");
							tempItem.useType				= jsHeartHistory.getString("use_type");
							tempItem.saveType				= jsHeartHistory.getString("save_type");
							tempItem.saveTitle			= jsHeartHistory.getString("save_title");
							tempItem.title				= jsHeartHistory.optString("title");
							tempItem.buyType				= jsHeartHistory.getString("buy_type");
							tempItem.heartCount			= jsHeartHistory.getString("heart_cnt");
							// Dates use a 24-hour pattern; when parsing fails, date is left null
							// and the row shows an empty date.
							SimpleDateFormat sdf = new java.text.SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							try {
								tempItem.date = sdf.parse(jsHeartHistory.getString("date"));
							} catch (ParseException e) {
								tempItem.date = null;
								e.printStackTrace();
							}
							// Add the item to the adapter
							if (Integer.parseInt(AppUtils.getStringOrDefault(tempItem.heartCount, "0")) > 0)
								historyAdapter.add(tempItem);
						}
						historyAdapter.notifyDataSetChanged();
						Logger.logDebug("listCount : " + listCount);
						Logger.logDebug("m_nCurPage : " + pageIndex);
						// Advanced only after a successful non-empty page.
						pageIndex++;
						noHeartImage.setVisibility(View.GONE);
					}
					else if (resultVal < 1000) {
						// Any other nonzero code below 1000 hides the empty image; a code of
						// exactly 1000, or above 1000 after page 0, changes nothing.
						noHeartImage.setVisibility(View.GONE);
					}
					else if (resultVal > 1000 && pageIndex == 0) {
						// On the first page, the four known server messages pick emptyImages 0 to
						// 3 in turn; any other message hides the image.
						if("하트 전체 내역이 없습니다.".equals(resultMsg)) {
							noHeartImage.setVisibility(View.VISIBLE);
							noHeartImage.setBackgroundResource(emptyImages[0]);
						}
						else if("하트 사용 내역이 없습니다.".equals(resultMsg)) {
							noHeartImage.setVisibility(View.VISIBLE);
							noHeartImage.setBackgroundResource(emptyImages[1]);
						}
						else if("하트 적립 내역이 없습니다.".equals(resultMsg)) {
							noHeartImage.setVisibility(View.VISIBLE);
							noHeartImage.setBackgroundResource(emptyImages[2]);
						}
						else if("하트 구매 내역이 없습니다.".equals(resultMsg)) {
							noHeartImage.setVisibility(View.VISIBLE);
							noHeartImage.setBackgroundResource(emptyImages[3]);
						}
						else
							noHeartImage.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// History Adapter with Click event
	public class HeartHistoryAdapter extends ArrayAdapter
	{
		/**
		 * Stored as the row view's tag, so recycled rows skip the view lookups; position is
		 * updated on every bind.
		 */
		private class HistoryViewHolder implements View.OnClickListener
		{
			private ImageView			icon;
			private TextView			dateText;
			private TextView			titleText;
			private TextView			heartText;
			private int					position;

			public HistoryViewHolder(View itemView, int position)
			{
				this.icon							=	(ImageView)itemView.findViewById(R.id.iv_icon);
				this.dateText							=	(TextView)itemView.findViewById(R.id.tv_date);
				this.titleText							=	(TextView)itemView.findViewById(R.id.tv_title);
				this.heartText = (TextView)itemView.findViewById(R.id.tv_heart_cnt);
				View v = itemView.findViewById(R.id.ib_background);

				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{

			}


			/**
			 * The type sets the title and sign: 0 uses title with a minus, 1 and 5 use saveTitle
			 * with a plus, and 2 uses the heart_buy string with a plus. A heartCount that is null
			 * or the text null shows nothing.
			 */
			public void bindItem(int position)
			{
				this.position = position;
				HeartHistoryItem item = (HeartHistoryItem)HeartHistoryAdapter.this.getItem(position);

				SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy. MM. dd");
				String time_str = item.date != null ? sdf.format(item.date) : "";
				dateText.setText(time_str);

				// type must hold an integer string, and counts pass through
				// BaseFragment.formatNumber before the sign is added.
				switch(Integer.parseInt(item.type))
				{
				case 0:
					titleText.setText(item.title);
					if(item.heartCount != null && !"null".equals(item.heartCount)) {
						String heartCnt = item.heartCount;
						heartCnt = BaseFragment.formatNumber(heartCnt);
						heartText.setText("-" + heartCnt);
					} else {
						heartText.setText("");
					}
					break;
				case 1:
					titleText.setText(item.saveTitle);
					if(item.heartCount != null && !"null".equals(item.heartCount)) {
						String heartCnt = item.heartCount;
						heartCnt = BaseFragment.formatNumber(heartCnt);
						heartText.setText("+" + heartCnt);
					} else {
						heartText.setText("");
					}
					break;
				case 2:
					titleText.setText(R.string.heart_buy);
					if(item.heartCount != null && !"null".equals(item.heartCount)) {
						String heartCnt = item.heartCount;
						heartCnt = BaseFragment.formatNumber(heartCnt);
						heartText.setText("+" + heartCnt);
					} else {
						heartText.setText("");
					}
					break;
				case 5:
					titleText.setText(item.saveTitle);
					if(item.heartCount != null && !"null".equals(item.heartCount)) {
						String heartCnt = item.heartCount;
						heartCnt = BaseFragment.formatNumber(heartCnt);
						heartText.setText("+" + heartCnt);
					} else {
						heartText.setText("");
					}
					break;
				}
			}
		}

		/**
		 * Resource id 0 is passed because getView inflates item_heart_history itself.
		 */
		public HeartHistoryAdapter(Context context, List items)
		{
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder;

			// A new row gets a holder stored in its tag; a recycled row reuses its holder, and
			// every row is then rebound for the current position.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_heart_history, parent, false);
				holder = new HistoryViewHolder(convertView, position);
				convertView.setTag(holder);

			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}

			holder.bindItem(position);

			// Reaching the last row of the loaded pages requests the next page
			int lastIndex = getCount() - 1;
			// lastIndex is the last row held by the adapter. Before the first page arrives the
			// list is empty, so nothing triggers.
			if (position == lastIndex && hasMorePages && !isLoading) {
				// isLoading keeps repeated getView calls for the same last row from sending
				// duplicate requests.
				loadHistory();
			}

			return convertView;

		}
	}

	private void selectFilter(int index)
	{
		// Selecting the active filter again does nothing, so no reload happens.
		if(selectedFilter == index) {
			return;
		}

		selectedFilter = index;
		for(int i = 0; i < filterTabs.length; i++) {
			if(i == index) {
				filterTabs[i].setBackgroundColor(Color.parseColor("#12aeff"));
				filterTabs[i].setTextColor(Color.parseColor("#fefefe"));
			}
			else {
				filterTabs[i].setBackgroundColor(Color.parseColor("#e2e2e2"));
				filterTabs[i].setTextColor(Color.parseColor("#8a8a8a"));
			}
		}

		// Rows are cleared, paging is reset and loadGeneration is increased before the request, so
		// a reply for the old filter cannot append to the new list.
		historyAdapter.clear();
		historyAdapter.notifyDataSetChanged();
		pageIndex = 0;
		loadGeneration++;
		loadHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_heart_fragment, container,false);
		super.initFragment(view, inflater, container);
		Logger.logError("OnCreate myHeartFragment");

		screenName = "MyHeartFrag";
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the window setting is applied again each time this page
		// returns.
		WindowFlags.preventScreenshot(activity);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);

		noAllImage = (ImageView)v.findViewById(R.id.iv_no_all_history);
		noHeartImage = (ImageView)v.findViewById(R.id.iv_no_heart);
		noHeartImage.setVisibility(View.GONE);
		noBuyImage = (ImageView)v.findViewById(R.id.iv_no_buy_history);
		historyList = (ListView) v.findViewById(R.id.lv_heart_history);
		historyList.setOnScrollListener(this);
		historyLayout = (LinearLayout)v.findViewById(R.id.lly_heart_history);
		// The adapter starts with its own empty list; rows are added only through
		// historyAdapter.add in loadHistory.
		historyAdapter = new HeartHistoryAdapter(getActivity(), new ArrayList<>());
		historyList.setAdapter(historyAdapter);
		historyItems = new ArrayList<>();
		allHistoryItems = new ArrayList<>();

		filterTabs[0] = (TextView)v.findViewById(R.id.tv_all);
		filterTabs[1] = (TextView)v.findViewById(R.id.tv_use);
		filterTabs[2] = (TextView)v.findViewById(R.id.tv_save);
		filterTabs[3] = (TextView)v.findViewById(R.id.tv_buy);

		v.findViewById(R.id.ib_all).setOnClickListener(this);
		v.findViewById(R.id.ib_use).setOnClickListener(this);
		v.findViewById(R.id.ib_save).setOnClickListener(this);
		v.findViewById(R.id.ib_buy).setOnClickListener(this);

		// Reset so that selectFilter(0) is not skipped when the view is rebuilt while
		// selectedFilter still holds an earlier value; this call starts the first page load.
		selectedFilter = -1;
		selectFilter(0);
	}

	@Override
	public void onClick(View v)
	{
		// Buttons map to filterTabs indexes: all 0, use 1, save 2, buy 3.
		switch(v.getId())
		{
		case R.id.ib_all:
			selectFilter(0);
			break;
		case R.id.ib_save:
			selectFilter(2);
			break;
		case R.id.ib_use:
			selectFilter(1);
			break;
		case R.id.ib_buy:
			selectFilter(3);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Clear focus when scrolling
		if(view.hasFocus())
			view.clearFocus();
	}
}
