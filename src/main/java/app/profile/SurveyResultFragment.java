/*
 * Shows, for one survey, what share of respondents picked each option, both overall and split by
 * men and women, and lets the user go back to vote or move on. When the view is created, the
 * fragment reads option numbers and contents from its arguments and asks the server for counts. It
 * turns each entry of the reply into an OptionResult and adds it to the adapter. The adapter's row
 * holder computes percentages from the fragment's total counters, which the same reply sets, and
 * draws them. The last row's buttons either reopen the voting page with the same arguments or
 * fetch the next survey, write it into the arguments and navigate on.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import app.model.SurveyOption;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.Logger;
import app.util.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyResultFragment extends BaseFragment {
	private ListView listView;

	private SurveyResultAdapter adapter;
	/**
	 * Static, so each newInstance call replaces it for every instance. Navigation uses the
	 * fragment's own arguments instead.
	 */
	private static Bundle surveyArgs;
	
	/**
	 * Set from the percent reply just before rows are added, so bind reads the totals of the
	 * current survey; they stay 0 until that reply arrives.
	 */
	private int totalUsers = 0, totalMen = 0, totalWomen = 0;

	/**
	 * The bundle is kept both as the arguments and in the static field. It must hold survey_no,
	 * question, option_nos and option_contents, since loadVotePercents and bind read them without
	 * defaults.
	 */
	public static SurveyResultFragment newInstance(int instNo, Bundle bundle) {
		SurveyResultFragment frag = new SurveyResultFragment();
		frag.setArguments(bundle);
		frag.position = instNo;
		surveyArgs = bundle;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_survey_result, container, false);
        super.initFragment(view, inflater, container);

		super.setTitle(getString(R.string.result_view));

		super.setLeftButton(true, R.drawable.ic_left_arrow);

		// Starts the count request every time the view is created.
		loadVotePercents();

		screenName = "SurveyResultFragment";

		return view;
	}

	@Override
	public void initViews(View view) {
		listView = (ListView)view.findViewById(R.id.listView);

		adapter = new SurveyResultAdapter(getActivity(), new ArrayList());
		listView.setAdapter(adapter);
	}

	/**
	 * Asks the server for the survey after this one, sending the step count, the current survey
	 * number, a zero-based tab index and the logging code.
	 */
	private void loadNextSurvey() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);

		// 1 when verbose logging is on, 2 otherwise
		int dev_code = 1;

		if (!Logger.verbose) dev_code = 2;

		// -1 when there are no arguments; otherwise selected_tab minus one, so a selected_tab of 2
		// sends order 1.
		int order = -1;

		if (getArguments() != null) {
			order = getArguments().getInt("selected_tab") - 1;
		}

		Call<com.google.gson.JsonObject> surveyCall =
				service.submitSurvey("survey/next_survey", UserInfo.stepCount, getArguments().getInt("survey_no"), order, dev_code);

		showLoading();

		surveyCall.enqueue(new ApiCallback(activity, "survey/next_survey") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);

				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);

				resetDismissTimer();

				// This local shadows the static field, so the fragment's own arguments bundle is
				// edited in place and then handed to the next page.
				final Bundle surveyArgs = getArguments();

				int surveyNo = result.optInt("next_no");
				String question = result.optString("question");
				boolean voted = result.optBoolean("voted");

				JSONArray opts = result.optJSONArray("vote_option");
				ArrayList<SurveyOption> optList = new ArrayList<>();

				// A missing vote_option makes opts null, so the list stays empty.
				for (int i = 0; opts != null && i < opts.length(); i++) {
					SurveyOption option = new SurveyOption();

					JSONObject obj = opts.optJSONObject(i);

					option.no = obj.optInt("no");
					option.content = obj.optString("content");

					optList.add(option);
				}

				ArrayList<Integer> optionNos = new ArrayList();
				ArrayList<String> optionContents = new ArrayList();

				for (int i = 0; i < optList.size(); i++) {
					optionNos.add(optList.get(i).no);
					optionContents.add("" + optList.get(i).content);
				}

				// a next_no of 0 means there is no further survey; keep the current arguments
				if (surveyNo != 0) {
					surveyArgs.putInt("survey_no", surveyNo);
					surveyArgs.putString("question", question);
					surveyArgs.putIntegerArrayList("option_nos", optionNos);
					surveyArgs.putStringArrayList("option_contents", optionContents);
				}

				// Closes this page with a back press before navigating, so the next page is opened
				// from the previous screen.
				activity.onBackPressed();

				// A true voted flag opens page 10 and a false one opens page 9; both get the
				// possibly updated arguments.
				if (voted) {
					((MainActivity) activity).navigateToPage(10, surveyArgs);
				}
				else {
					((MainActivity) activity).navigateToPage(9, surveyArgs);
				}
			}
		});
	}

	/**
	 * Goes back and reopens page 9 with this fragment's unchanged arguments, so the same survey
	 * comes up again.
	 */
	private void returnToVote() {
		activity.onBackPressed();

		((MainActivity)activity).navigateToPage(9, getArguments());
	}

	private void loadVotePercents() {
		final List<Integer> optionNos = getArguments().getIntegerArrayList("option_nos");

		// comma-separated option numbers
		String option_nos = "";

		// Appends a comma after each number except the last. For example, [3, 5, 8] gives "3,5,8",
		// and an empty list gives "".
		for (int i = 0; i < optionNos.size(); i++) {
			option_nos += optionNos.get(i);
			if (i == optionNos.size() - 1) {
				break;
			} else {
				option_nos += ",";
			}
		}

		ApiService service = ApiClient.getInstance().create(ApiService.class);

		Call<com.google.gson.JsonObject> surveyCall =
				service.answerSurvey("getSurveyVotePercents", UserInfo.stepCount, ""+getArguments().getInt("survey_no"), option_nos);

		showLoading();

		surveyCall.enqueue(new ApiCallback(activity, "getSurveyVotePercents") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);

				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);

				resetDismissTimer();

				// A missing key or a wrong type in the reply throws JSONException. Options added
				// before the throw stay in the adapter, and the exception is printed and logged.
				try {
					totalUsers = result.getInt("total_user_cnt");
					totalMen = result.getInt("total_man_cnt");
					totalWomen = result.getInt("total_woman_cnt");

					JSONArray vote_data = result.getJSONArray("list_datas");

					List<String> optionContents = getArguments().getStringArrayList("option_contents");

					for (int i = 0; i < vote_data.length(); i++) {
						JSONObject data = vote_data.getJSONObject(i);

						OptionResult option = new OptionResult();

						// Reply entries are matched to options by index, so list_datas must follow
						// the order of option_nos and be no longer than it; an extra entry makes
						// get throw IndexOutOfBoundsException, which this catch does not handle.
						option.optionNo = optionNos.get(i);

						// content stays null when there are fewer stored contents than reply
						// entries.
						if (optionContents.size() > i) {
							option.content = optionContents.get(i);
						}

						option.manCount = data.getInt("man_cnt");
						option.womanCount = data.getInt("woman_cnt");
						option.isMySelect = data.getBoolean("is_my_select");

						adapter.add(option);
					}

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.logException(e);
				}

			}
		});
	}

	/**
	 * Holds the data for one row: the option's man and woman vote counts and whether the current
	 * user picked it.
	 */
	public class OptionResult {
		public int optionNo;
		public String content;
		public int manCount;
		public int womanCount;

		public boolean isMySelect;
	}

    /**
     * Rows use the fragment's inflater, arguments and totals, so this adapter depends on the
     * enclosing fragment's state.
     */
    public class SurveyResultAdapter extends ArrayAdapter {

		public SurveyResultAdapter(Context context, List list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_survey_result, parent, false);

				viewHolder = new ViewHolder(convertView, position);
				convertView.setTag(viewHolder);
			}
			else {
				// A reused row keeps its holder and click listeners. bind resets every view whose
				// state depends on position, so no stale visibility carries over.
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.bind(position);

			return convertView;
		}

		private class ViewHolder implements View.OnClickListener {
			private AnyTextView questionView;
			private TextView titleView;
			private ImageView percentLine1;
			private ImageView percentLine2;
			private TextView allPercentView;
			private TextView sexPercentView;
			private View dividerView;
			private LinearLayout buttonsLayout;
			private ImageButton voteAgainButton;
			private ImageButton nextSurveyButton;

			public ViewHolder(View view, int position) {
				questionView = (AnyTextView)view.findViewById(R.id.ATV_question);
				titleView = (TextView)view.findViewById(R.id.tv_title);
				percentLine1 = (ImageView)view.findViewById(R.id.iv_percent_line1);
				percentLine2 = (ImageView)view.findViewById(R.id.iv_percent_line2);
				allPercentView = (TextView)view.findViewById(R.id.tv_all_percent);
				sexPercentView = (TextView)view.findViewById(R.id.tv_sex_percent);
				dividerView = view.findViewById(R.id.View_divider);
				buttonsLayout = (LinearLayout)view.findViewById(R.id.LL_buttons);
				voteAgainButton = (ImageButton)view.findViewById(R.id.IB_vote_again);
				nextSurveyButton = (ImageButton)view.findViewById(R.id.IB_show_next_survey);

				voteAgainButton.setOnClickListener(this);
				nextSurveyButton.setOnClickListener(this);
			}

			public void bind(int position) {
				OptionResult option = (OptionResult)getItem(position);
				// the question is shown only above the first option
				if (position == 0) {
					questionView.setVisibility(View.VISIBLE);
					questionView.setText("Q. " + getArguments().getString("question"));
				}
				else {
					questionView.setVisibility(View.GONE);
				}

				// the buttons are shown only below the last option
				if (position == adapter.getCount() - 1) {
					buttonsLayout.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.GONE);
				}
				else {
					buttonsLayout.setVisibility(View.GONE);
					dividerView.setVisibility(View.VISIBLE);
				}

				titleView.setText(AppUtils.createStyledText(option.content, 0, Color.parseColor("#3f3f3f"), (int)titleView.getTextSize()));

				if (option.isMySelect) {
					titleView.append(AppUtils.createStyledText(" (" + getString(R.string.my_choice) + ")", 0, Color.parseColor("#ff1e1d"), AppUtils.dpToPixels(getResources(), 12)));
				}

				// Share of all users. For example, 12 men plus 18 women out of 120 users gives 30
				// / 120 * 100 = 25, shown as 25%. The float cast keeps the division from
				// truncating to 0.
				int allPercent = Math.round((float)(option.manCount + option.womanCount) / totalUsers * 100);
				allPercentView.setText(allPercent + "%");

				// The sex percentages divide by that sex's own total rather than by all users; for
				// example, 12 of 40 men gives 30%.
				int manPercent = Math.round((float)option.manCount / totalMen * 100);

				sexPercentView.setText(AppUtils.createStyledText(getString(R.string.man), 0, Color.parseColor("#a4a4a4"), (int)sexPercentView.getTextSize()));
				sexPercentView.append(AppUtils.createStyledText(" " + manPercent + "%\n", 0, Color.parseColor("#4d4d4d"), (int)sexPercentView.getTextSize()));

				int womanPercent = Math.round((float)option.womanCount / totalWomen * 100);

				sexPercentView.append(AppUtils.createStyledText(getString(R.string.woman), 0, Color.parseColor("#a4a4a4"), (int)sexPercentView.getTextSize()));
				sexPercentView.append(AppUtils.createStyledText(" " + womanPercent + "%", 0, Color.parseColor("#4d4d4d"), (int)sexPercentView.getTextSize()));

				// bar split by layout weight out of 100
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) percentLine1.getLayoutParams();
				param.weight = allPercent;

				param = (LinearLayout.LayoutParams) percentLine2.getLayoutParams();
				param.weight = 100 - allPercent;
			}

			@Override
			public void onClick(View v) {
				// Both buttons are created in every row but shown only in the last one. Either
				// click acts on the whole survey, not on the row's option.
				if (v == voteAgainButton) {
					returnToVote();
				}
				else if (v == nextSurveyButton) {
					loadNextSurvey();
				}
			}
		}
    }
}
