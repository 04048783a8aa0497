/*
 * Shows a heart store screen as one list: store products as rows, a header, a footer with
 * free-heart offers and advice text, and a couple-review block as the last footer. initViews
 * builds the list, creates the empty adapter and attaches both footers. onCreateView then fills
 * the adapter from app.storeItems and fetches couple reviews into the review block. So initViews
 * must run before those loads, since they need the adapter and coupleReviewBody it sets up.
 * Tapping a product row passes that row's SKU to MainActivity.launchPurchaseFlow; footer buttons
 * send server calls or open other pages of MainActivity.
 */
package app.heart;

import retrofit2.Call;
import app.profile.BaseFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import model.StoreItem;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;
import app.view.CoupleReviewView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens to list scrolling only to drop focus when the scroll state changes.
 */
public class BuyHeartFragment extends BaseFragment implements AbsListView.OnScrollListener
{
	/**
	 * Review block built by buildCoupleReviewHeader and added to the list as its last footer view.
	 */
	private View coupleReviewView;
	/**
	 * Container inside coupleReviewView that loadCoupleReviews fills with one CoupleReviewView per
	 * review; a non-empty container means reviews were already loaded.
	 */
	private LinearLayout coupleReviewBody;
	/**
	 * Created empty in initViews; loadHeartProducts fills it only while it is still empty.
	 */
	private BuyHeartAdapter adapter;
	/**
	 * One purchasable row, copied field by field from a visible StoreItem in loadHeartProducts.
	 */
	public class HeartProduct
	{
		/**
		 * Store SKU handed to launchPurchaseFlow when the row is tapped.
		 */
		public String target;
		/**
		 * Used directly as the adapter's view type, so it must stay below getViewTypeCount's 4;
		 * loadHeartProducts always sets 0, and bind draws only type 0.
		 */
		public int type;
		public int heartCount;
		public int extra;
		public int price;
		private boolean discounted;
		private int discountRate;
		private String discountTag;
		private int pricePerHeart;
		private String tag;
		private String tagColor;
		private boolean hasPricePerHeart;
		private boolean hasCountUnit;
	}
	private ListView listView;

	public BuyHeartFragment()
	{}

	/**
	 * Fetches couple reviews and appends one view per entry; needs buildCoupleReviewHeader to have
	 * set coupleReviewBody first.
	 */
	private void loadCoupleReviews()
	{
		// check data load
		if (coupleReviewBody == null || coupleReviewBody.getChildCount() > 0)
		{
			// Returning when the body already has children keeps a second call from appending the
			// same reviews twice.
			return;
		}


		Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class).getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);
		call.enqueue(new ApiCallback(app, "getCoupleReview")
		{
			@Override
			public void onSuccess(final JSONObject result)
			{
				super.onSuccess(result);

				// The reply can arrive after the fragment has left its context, so views are built
				// only while getContext is still non-null.
				if (coupleReviewBody == null || getContext() == null)
				{
					return;
				}

				JSONArray jsonArray = JsonUtils.getJsonArray(result, "list");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = JsonUtils.getJsonObject(jsonArray, i);

					CoupleReviewView view = new CoupleReviewView(getContext());
					view.setDataBinding(app, obj);
					coupleReviewBody.addView(view);
				}
			}
		});
	}

	/**
	 * Asks the server for the next photo target and opens page 42 of MainActivity with that user's
	 * number and photo list; the loading state started here is handled in both callbacks.
	 */
	private void loadPhotoCharmTarget()
	{
		Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class).getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);
		showLoading();
		call.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2")
		{
			@Override
			public void onFailure(final Call call, final Throwable t)
			{
				super.onFailure(call, t);
				// Called on failure as well as success, so the loading state from showLoading does
				// not depend on the reply arriving.
				resetDismissTimer();
			}

			@Override
			public void onSuccess(final JSONObject result)
			{
				super.onSuccess(result);
				resetDismissTimer();

				String photo = JsonUtils.getString(result, "photo");
				int targetUserNo = JsonUtils.getInt(result, "target_user_no");

				// 최신 프로필 사진 목록 재수신
				JSONArray jArray = JsonUtils.getJsonArray(result, "photo_list");
				ArrayList<String> photoPaths = new ArrayList<>();
				ArrayList<String> photoPathNos = new ArrayList<>();

				// "photo" is a comma-separated list of photo numbers.
				String[] parts = photo.split(",");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject obj = JsonUtils.getJsonObject(jArray, i);

					// 사진 경로 및 번호 구분 보내기 - 경로 / 번호
					String url = JsonUtils.getString(obj, "url");
					// Entries with an empty url are dropped together with their photo number.
					if (!TextValidator.isEmpty(url))
					{
						photoPaths.add(url);
						// Photo numbers pair with photo_list entries by index; for example photo
						// "11,12" with three non-empty urls gives three paths but only the numbers
						// 11 and 12.
						if (i < parts.length) photoPathNos.add(parts[i]);
					}
				}

				Bundle data = new Bundle();
				// position comes from the fragment base class and tells the next page where it was
				// opened from.
				data.putInt("from", position);
				data.putInt("user_no", targetUserNo);
				data.putString("is_more_alert_yn", "N");
				data.putStringArrayList("photo_paths", photoPaths);
				data.putStringArrayList("photo_paths_no", photoPathNos);

				// The host may be gone by the time the reply arrives, so navigation happens only
				// while it is still attached.
				if (getHostActivity() != null)
				{
					((MainActivity) getHostActivity()).navigateToPage(42, data);
				}
			}
		});
	}

	/**
	 * Builds the footer view: an optional price notice, then, only when vatTextVisible is set, the
	 * free-heart counts, the advice text and three buttons.
	 */
	private View buildChargeFooter()
	{
		MainActivity mainActivity = (MainActivity) getHostActivity();
		View view = View.inflate(getHostActivity(), R.layout.item_buy_charge, null);
		LinearLayout linearLayout = view.findViewById(R.id.LL_for_specific_condition);
		TextView tv_honest_price = view.findViewById(R.id.TV_honest_price);

		// The notice string is cut at fixed offsets 7, 14 and 57 into four parts that alternate
		// between the black and red text colors, so the resource text must be at least 57
		// characters long.
		if (app.showFooter)
		{
			tv_honest_price.setVisibility(View.VISIBLE);
			String honestPrice = getString(R.string.honest_price);
			SpannableStringBuilder span = AppUtils.createStyledText(honestPrice.substring(0, 7), 0, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
			tv_honest_price.setText(span);
			SpannableStringBuilder span1 = AppUtils.createStyledText(honestPrice.substring(7, 14), 0, ContextCompat.getColor(activity, R.color.text_red2), AppUtils.dpToPixels(getResources(), 12));
			tv_honest_price.append(span1);
			SpannableStringBuilder span2 = AppUtils.createStyledText(honestPrice.substring(14, 57), 0, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
			tv_honest_price.append(span2);
			SpannableStringBuilder span3 = AppUtils.createStyledText(honestPrice.substring(57, honestPrice.length()), 0, ContextCompat.getColor(activity, R.color.text_red2), AppUtils.dpToPixels(getResources(), 12));
			tv_honest_price.append(span3);
		} else
		{
			tv_honest_price.setVisibility(View.GONE);
		}

		// With vatTextVisible off the view returns here, so none of the counts, advice text or
		// click listeners below are set up.
		if (!app.vatTextVisible)
		{
			linearLayout.setVisibility(View.GONE);
			return view;
		} else
		{
			linearLayout.setVisibility(View.VISIBLE);
		}

		TextView category = view.findViewById(R.id.tv_category);

		ImageView review = view.findViewById(R.id.ib_review);
		ImageView recommend = view.findViewById(R.id.ib_recommend);
		TextView findAll = view.findViewById(R.id.ib_more);

		TextView text_get_review = view.findViewById(R.id.tv_msg);
		TextView text_review_count = view.findViewById(R.id.tv_count_review);
		TextView text_recommend_count = view.findViewById(R.id.tv_count_recommend);

		// Counts come from MainActivity.heartCounts by index; without a MainActivity host the two
		// count views keep their layout text.
		if (mainActivity != null)
		{
			String review_count = mainActivity.heartCounts[15];
			String recommend_count = mainActivity.heartCounts[6];

			text_get_review.setText("썸데이 페이스북 좋아요! 하기");

			// Gender code 2 replaces both the message and the first count, which then comes from
			// index 20 instead of 15.
			if (UserInfo.genderCode == 2)
			{
				text_get_review.setText("사진 평가 (50장당)");
				review_count = mainActivity.heartCounts[20];
			}

			SpannableStringBuilder span_review_count = AppUtils.createStyledText(review_count + "", 1, text_review_count.getCurrentTextColor(), AppUtils.dpToPixels(getResources(), 35));
			text_review_count.setText(span_review_count);
			SpannableStringBuilder span_review_count_unit = AppUtils.createStyledText(" " + getString(R.string.count_unit), 0, Color.parseColor("#888888"), AppUtils.dpToPixels(getResources(), 13));
			text_review_count.append(span_review_count_unit);

			// The recommend count takes its color from the review count view, so both counts share
			// one color.
			SpannableStringBuilder span_recommend_count = AppUtils.createStyledText(recommend_count + "", 1, text_review_count.getCurrentTextColor(), AppUtils.dpToPixels(getResources(), 35));
			text_recommend_count.setText(span_recommend_count);
			SpannableStringBuilder span_recommend_count_unit = AppUtils.createStyledText(" " + getString(R.string.count_unit), 0, Color.parseColor("#888888"), AppUtils.dpToPixels(getResources(), 13));
			text_recommend_count.append(span_recommend_count_unit);
		}

		TextView text_charge_advice = view.findViewById(R.id.tv__charge_advice);
		String adviceText = getString(R.string.txt_charge_advice);

		// A missing config is replaced by an empty object and stored back into AppState, so the
		// defaults below apply and later readers see a non-null object.
		if(AppState.configJson == null)
		{
			AppState.configJson = new JSONObject();
		}

		JSONObject configObj = AppState.configJson.optJSONObject("0");

		if (configObj == null)
		{
			configObj = new JSONObject();
		}

		String freeCount = configObj.optString("heart_cnt", "2");        // 장당 무료 하트 개수
		int rate = configObj.optInt("multiplier", 3);                 // 곱셈 값
		// With the defaults "2" and 3 this gives "6"; Integer.parseInt throws if heart_cnt is not
		// a whole number.
		String totalCount = String.valueOf(Integer.parseInt(freeCount) * rate);        // 하루 최대 하트 획득 개수
		// A multiplier of 0 switches to a range: with the defaults 2, 3 and 6 the total text runs
		// from 6 to 12.
		if (rate == 0)
		{
			int rateMin = configObj.optInt("multiplier_min", 3);            // 곱셈 최소값
			int rateMax = configObj.optInt("multiplier_max", 6);            // 곱셈 최대값

			// totalCount 가변 범위 텍스트로 변경
			totalCount = (Integer.parseInt(freeCount) * rateMin) + "개 ~ " + (Integer.parseInt(freeCount) * rateMax);
		}

		// text replace
		adviceText = adviceText.replace("[COUNT_01]", freeCount).replace("[COUNT_02]", totalCount);
		// Only the length of this phrase is used, to find where the daily-total part of the advice
		// text ends.
		String strThatDay = "하루에 [COUNT_02]개";
		strThatDay = strThatDay.replace("[COUNT_02]", totalCount);

		// The advice is styled in five fixed slices; the fourth starts at 28 and spans
		// strThatDay's length, so a total of "6" makes a six-character phrase covering characters
		// 28 to 34 in the second style.
		SpannableStringBuilder span_advice = AppUtils.createStyledText(adviceText.substring(0, 9), 0, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
		text_charge_advice.setText(span_advice);
		SpannableStringBuilder span_advice1 = AppUtils.createStyledText(adviceText.substring(9, 16), 1, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
		text_charge_advice.append(span_advice1);
		SpannableStringBuilder span_advice2 = AppUtils.createStyledText(adviceText.substring(16, 28), 0, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
		text_charge_advice.append(span_advice2);
		SpannableStringBuilder span_advice3 = AppUtils.createStyledText(adviceText.substring(28, strThatDay.length() + 28), 1, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
		text_charge_advice.append(span_advice3);
		SpannableStringBuilder span_advice4 = AppUtils.createStyledText(adviceText.substring(strThatDay.length() + 28, adviceText.length()), 0, ContextCompat.getColor(activity, R.color.text_black_8), AppUtils.dpToPixels(getResources(), 12));
		text_charge_advice.append(span_advice4);

		category.setText("무료 하트를 모을 수 있어요!");
		category.setGravity(Gravity.CENTER);
		// The first offer button: gender code 1 gets a confirmation dialog, any other code loads
		// the photo target page.
		review.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (UserInfo.genderCode == 1)
				{
					new AlertDialog.Builder(getHostActivity())
							.setMessage("하트는 좋아요! 하시면 운영자가 48시간 내 확인 후 바로 지급해드려요.")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{
									// The heart-count update is sent before the outside page
									// opens, and it is sent even if opening the page fails below.
									sendHeartCountUpdate(16);
									try
									{
										String facebookUrl = "https://m.facebook.com/examplepage";

										Intent intent = new Intent(Intent.ACTION_VIEW);
										facebookUrl = AppUtils.resolveFacebookUrl(getContext(), facebookUrl, "YOUR_FACEBOOK_PAGE_ID");
										intent.setData(Uri.parse(facebookUrl));

										// Any exception while building or starting the intent is
										// printed and swallowed, so the dialog just closes.
										startActivitySafely(intent);
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}).show();
				} else
				{
					loadPhotoCharmTarget();
				}
			}
		});

		// Opens page 24 of MainActivity with a fixed "from" value of 5.
		recommend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle data = new Bundle();
				data.putInt("from", 5);
				((MainActivity) getHostActivity()).navigateToPage(24, data);
			}
		});

		findAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switches tabs only when this fragment sits inside HeartChargingStationFragment;
				// under any other parent the tap does nothing.
				if (getParentFragment() instanceof HeartChargingStationFragment)
				{
					((HeartChargingStationFragment) getParentFragment()).selectTab(1);
				}
			}
		});

		return view;
	}

	/**
	 * Copies each visible store item into a HeartProduct row, keeping store order; hidden items
	 * are skipped and the list is filled only once, while it is empty.
	 */
	private void loadHeartProducts()
	{
		if(adapter.getCount() == 0)
		{
			for (int i = 0; i < app.storeItems.size(); i++)
			{
				// storeItems is cast on each read, so every entry must be a StoreItem.
				StoreItem storeItem = (StoreItem) app.storeItems.get(i);
				if (storeItem.visible)
				{
					HeartProduct p = new HeartProduct();
					p.type = 0;
					p.target = storeItem.sku;
					p.heartCount = storeItem.buyHeartCount;
					p.extra = storeItem.bonusHeartCount;
					p.price = storeItem.price;
					p.tag = storeItem.itemTag;
					p.tagColor = storeItem.itemTagColor;
					p.pricePerHeart = storeItem.pricePerHeart;
					p.discounted = storeItem.showDiscountRate;
					p.discountRate = storeItem.discountRate;
					p.hasPricePerHeart = storeItem.showPricePerHeart;
					p.hasCountUnit = storeItem.showAmountUnit;
					p.discountTag = storeItem.discountTag;
					adapter.add(p);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports a heart source code to the server with a fixed 0 for the last argument; nothing in
	 * the reply is read, only the loading state is handled.
	 */
	private void sendHeartCountUpdate(int sourceCode)
	{
		Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class).saveHeart("updateUserHeartCnt", UserInfo.stepCount, sourceCode, 0);
		showLoading();
		call.enqueue(new ApiCallback(activity, "updateUserHeartCnt")
		{
			@Override
			public void onFailure(final Call call, final Throwable t)
			{
				super.onFailure(call, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(final JSONObject result)
			{
				super.onSuccess(result);
				resetDismissTimer();
			}
		});
	}

	/**
	 * position is the adapter position stored by the row's holder, so it indexes the product list
	 * without the list's header.
	 */
	private void openPurchaseTarget(int position)
	{
		HeartProduct product = (HeartProduct) adapter.getItem(position);
		if(product != null)
		{
			((MainActivity)activity).launchPurchaseFlow(product.target);
		}
	}

	/**
	 * Inflates the couple review block, sets coupleReviewBody for loadCoupleReviews and fills the
	 * support section from AppState.settingsJson.
	 */
	private void buildCoupleReviewHeader()
	{
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater == null)
		{
			// Without an inflater, coupleReviewView and coupleReviewBody stay null;
			// loadCoupleReviews then returns at once.
			return;
		}
		coupleReviewView = layoutInflater.inflate(R.layout.layout_couple_review, null, false);

		View base_review = coupleReviewView.findViewById(R.id.base_review);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) base_review.getLayoutParams();
		// The margin is set in raw pixels, not converted from dp like the text sizes elsewhere.
		layoutParams.topMargin = 36;
		base_review.setLayoutParams(layoutParams);

		coupleReviewBody = coupleReviewView.findViewById(R.id.base_couple_review_body);

		TextView title = coupleReviewView.findViewById(R.id.ib_review_title);
		title.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

		LinearLayout LL_cs_root = coupleReviewView.findViewById(R.id.LL_cs_root);
		AnyTextView ATV_cs_1 = coupleReviewView.findViewById(R.id.ATV_cs_1);
		AnyTextView ATV_cs_2 = coupleReviewView.findViewById(R.id.ATV_cs_2);
		AnyTextView ATV_cs_btn = coupleReviewView.findViewById(R.id.ATV_cs_btn);

		// 커플연결 리뷰 페이지로 이동
		View btn_more_couple_review = coupleReviewView.findViewById(R.id.ib_more_couple_review);
		btn_more_couple_review.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(activity, CoupleReviewContainer.class);
				startActivitySafely(intent);
			}
		});

		// The support section is filled from settings only when they exist; otherwise its root is
		// hidden.
		if(AppState.settingsJson != null)
		{
			String cs1 = AppState.settingsJson.optString("text_cs1");
			String cs2 = AppState.settingsJson.optString("text_cs2");
			String btnTitle = AppState.settingsJson.optString("cs_btn_title");
			String boldTextColor = AppState.settingsJson.optString("text_cs1_bold_color");

			JSONArray array_cs1_bold = AppState.settingsJson.optJSONArray("text_cs1_bold_arr");
			JSONArray array_cs2_bold = AppState.settingsJson.optJSONArray("text_cs2_bold_arr");

			SpannableStringBuilder span1 = new SpannableStringBuilder(cs1);
			if(array_cs1_bold != null)
			{
				// Each listed substring of the first text gets a bold font and the configured hex
				// color; the second text below gets bold only.
				for(int i = 0; i < array_cs1_bold.length(); i++)
				{
					String boldStr = array_cs1_bold.optString(i);
					AppUtils.setFontSpan(activity, span1, cs1, boldStr, AppUtils.fontStyleBold);
					AppUtils.setColorSpanByHex(span1, cs1, boldStr, boldTextColor);
				}
			}
			ATV_cs_1.setText(span1);


			SpannableStringBuilder span2 = new SpannableStringBuilder(cs2);
			if(array_cs2_bold != null)
			{
				for(int i = 0; i < array_cs2_bold.length(); i++)
				{
					String boldStr = array_cs2_bold.optString(i);
					AppUtils.setFontSpan(activity, span2, cs2, boldStr, AppUtils.fontStyleBold);
				}
			}
			ATV_cs_2.setText(span2);

			ATV_cs_btn.setText(btnTitle);

			View RL_bottom_cs = coupleReviewView.findViewById(R.id.RL_bottom_cs);
			RL_bottom_cs.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Bundle data = new Bundle();
					// Sends the fragment's position so page 39 knows where it was opened from.
					data.putInt("from", position);

					((MainActivity) activity).navigateToPage(39, data);
				}
			});
		} else
		{
			LL_cs_root.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initFragment runs before the two loads below, which depend on the adapter and review
		// body created while the views are set up.
		View rootView = inflater.inflate(R.layout.buy_heart_fragment, container, false);
		super.initFragment(rootView, inflater, container);
		screenName = "BuyHeartFrag";

		Logger.logError("OnCreate buyHeartFragment");
		loadHeartProducts();
		loadCoupleReviews();

		return rootView;
	}

	@Override
	public void onResume2()
	{
		super.onResume2();

		// Allows screenshots again each time this screen resumes.
		WindowFlags.allowScreenshot(activity);
	}

	@Override
	public void initViews(View rootView)
	{
		super.initViews(rootView);

		listView = (ListView) rootView.findViewById(R.id.lv_heart_buy);
		listView.setOnScrollListener(this);

		// The header is added before the adapter is set, and both footers after it, in this order:
		// charge footer, then review block.
		View header = View.inflate(activity, R.layout.item_heart_buy_header, null);
		listView.addHeaderView(header);

		// Must run before buildChargeFooter and addFooterView so that coupleReviewView exists when
		// it is added as the last footer.
		buildCoupleReviewHeader();

		adapter = new BuyHeartAdapter(activity, new ArrayList<HeartProduct>());
		listView.setAdapter(adapter);

		View footer = buildChargeFooter();
		listView.addFooterView(footer);
		listView.addFooterView(coupleReviewView);
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Drops focus from the list whenever the scroll state changes, so a focused child does not
		// keep focus while scrolling.
		if(view.hasFocus())
		{
			view.clearFocus();
		}
	}

	/**
	 * Keeps HeartProduct rows and draws each one from item_heart_buy, binding it through an
	 * ItemViewHolder stored in the view's tag.
	 */
	public class BuyHeartAdapter extends ArrayAdapter
	{
		public BuyHeartAdapter(Context context, List objects)
		{
			super(context, 0, objects);
		}

		@Override
		public int getItemViewType(int position)
		{
			HeartProduct item = (HeartProduct)getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must stay above every HeartProduct.type value, since getItemViewType returns that
			// field directly.
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			Logger.logDebug("BuyAdapter getView, position : " + position);

			ItemViewHolder vh;
			// A fresh view always gets a holder and is bound; a recycled view is rebound only for
			// type 0, and other types are returned as they are.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_heart_buy, viewGroup, false);
				vh = new ItemViewHolder(convertView, position);
				convertView.setTag(vh);
			}
			else if(getItemViewType(position) == 0)
			{
				vh = (ItemViewHolder) convertView.getTag();
			}
			else
			{
				vh = null;
			}

			if(vh != null)
			{
				vh.bind(position);
			}

			return convertView;
		}

		/**
		 * Holds one row's views and its current position; the row background sends taps to
		 * openPurchaseTarget.
		 */
		private class ItemViewHolder implements View.OnClickListener
		{
			private ImageView icon;
			private TextView tagView;
			private TextView titleView;
			private TextView priceView;
			private TextView pricePerHeartView;

			private TextView messageView;

			private LinearLayout discountLayout;
			private TextView discountView;
			private TextView discountTagView;
			/**
			 * Overwritten on each bind, so a recycled row opens the product it now shows, not the
			 * one it was built for.
			 */
			private int position;

			public ItemViewHolder(View itemView, int position)
			{
				icon = (ImageView) itemView.findViewById(R.id.iv_icon);
				tagView = itemView.findViewById(R.id.TV_tag);
				titleView = itemView.findViewById(R.id.tv_title);
				priceView = itemView.findViewById(R.id.tv_price);
				pricePerHeartView = itemView.findViewById(R.id.TV_price_per_heart);
				messageView = itemView.findViewById(R.id.tv_msg);
				discountLayout = itemView.findViewById(R.id.LL_discount);
				discountView = itemView.findViewById(R.id.TV_discount);
				discountTagView = itemView.findViewById(R.id.TV_discount_tag);
				View background = itemView.findViewById(R.id.ib_background);
				background.setOnClickListener(this);
			}

			public void bind(int position)
			{
				this.position = position;
				HeartProduct item = (HeartProduct)getItem(position);

				// Only type 0 rows are drawn; for other types the row keeps whatever it showed
				// before.
				if(item.type == 0)
				{
					icon.setImageResource(R.drawable.ic_heart7);
					int textColor = Color.parseColor("#008aff");
					titleView.setTextColor(textColor);

					SpannableStringBuilder hearts = AppUtils.createStyledText(item.heartCount + "", 1, titleView.getCurrentTextColor(), AppUtils.dpToPixels(getResources(), 35));
					titleView.setText(hearts);

					if(item.hasCountUnit)
					{
						SpannableStringBuilder heartUnit = AppUtils.createStyledText(" " + getString(R.string.count_unit), 0, Color.parseColor("#999999"), AppUtils.dpToPixels(getResources(), 13));
						titleView.append(heartUnit);
					}

					// tag must not be null here, since equals is called on it directly.
					if(item.tag.equals(""))
					{
						tagView.setVisibility(View.GONE);
					}
					else
					{
						tagView.setVisibility(View.VISIBLE);
						tagView.setText(item.tag);
						// tagColor is stored without a leading '#', so it is prefixed before
						// parsing; parseColor throws on text that is not a valid color.
						tagView.setTextColor(Color.parseColor("#" + item.tagColor));
					}

					// The discount block shows only when the rate is positive and the item is
					// flagged discounted. An empty tag clears the tag text.
					if(item.discountRate > 0)
					{
						if(item.discounted)
						{
							discountLayout.setVisibility(View.VISIBLE);
							discountView.setText(item.discountRate + "%");
							if(!item.discountTag.equals(""))
							{
								discountTagView.setText(item.discountTag);
							}
							else
							{
								discountTagView.setText("");
							}
						}
						else
						{
							discountLayout.setVisibility(View.GONE);
						}
					}
					else
					{
						discountLayout.setVisibility(View.GONE);
					}

					String price = String.valueOf(item.price);
					// The price is formatted by BaseFragment.formatNumber and followed by the
					// currency unit string; for example 1200 becomes formatNumber("1200") plus
					// that unit.
					priceView.setText(BaseFragment.formatNumber(price) + getString(R.string.currency_unit));

					if(item.hasPricePerHeart)
					{
						pricePerHeartView.setVisibility(View.VISIBLE);
						pricePerHeartView.setText("(개당 " + item.pricePerHeart + "원)");
					}
					else
					{
						pricePerHeartView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onClick(View v)
			{
				// Uses the position from the latest bind, so the tap matches the row as it is
				// currently shown.
				openPurchaseTarget(position);
			}
		}
	}
}
