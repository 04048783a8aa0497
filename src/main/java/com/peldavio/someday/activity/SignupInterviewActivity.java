/*
 * Shows the signup interview questions as a list, taken either from the server
 * ("getInterviewLogin") on first start when UserSession.favoriteList is empty, or rebuilt from
 * that session list. Tapping a row opens SignupInterviewAnswerActivity with that question's data.
 * Its result writes answers and photo paths back into the row, copies every row into
 * UserSession.favoriteList, and rebuilds the list from it. onNext requires a first answer on every
 * row, sends all answers as "interview_a" fields, and opens photo selection on success.
 * UserSession.favoriteList is the state that carries answers between visits to this screen.
 */
package com.peldavio.someday.activity;

import app.util.AppState;
import app.util.AppUtils;
import app.util.SomeDayPrefs;
import app.util.UserSession;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import retrofit2.Call;

import app.model.InterviewHistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.FitHeightListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupInterviewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private FitHeightListView listView;
	private InterviewAdapter answerAdapter;

	/**
	 * Request code for the answer screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private final int requestCode = 1000;

	/**
	 * Guards the load so it runs once per instance. onStart runs again after returning from the
	 * answer screen, and loading again would append duplicate rows.
	 */
	private boolean started = false;

	private View photoLayout;
	private ImageView[] photoViews = new ImageView[5];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_interview);
	}

	@Override
	public void onClick(View view) {
		System.out.println("onClick");
	}

	@Override
	public void onContentReady() {
		// Each call installs a new, empty adapter, so onActivityResult can call this to clear the
		// list before restoreAnswers refills it.
		super.onContentReady();

		((TextView)findViewById(R.id.tv_ab_title)).setText(R.string.signup);
		findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
		findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
		findViewById(R.id.ATV_report).setVisibility(View.GONE);
		
		listView = (FitHeightListView) findViewById(R.id.listView);

		answerAdapter = new InterviewAdapter(this, new ArrayList<QuestionItem>());
		listView.setAdapter(answerAdapter);
		
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.analytics.logEvent("screen_signup_interview",null);	
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if(!started) {
			started = true;

			// An empty session list means there are no saved answers, so questions come from the
			// server; otherwise the session copy is shown so earlier edits survive.
			if( UserSession.favoriteList.size() == 0 ) {
				fetchInterviewQuestions();
			} else {
				restoreAnswers();
			}
			app.checkAvailablePopup("signup_interview", 0, false, 0, 0, 0);
		}
	}

	/**
	 * One question with five answer/photo slots. answers and photoPaths start as empty strings
	 * because bind calls length() on answers and checks paths for emptiness; photoUrls start null
	 * and are checked with TextUtils.isEmpty.
	 */
	class QuestionItem {
		int questionNo;
		String question;
		String detail;
		String answerSample;
		boolean needPhoto;
		String[] answers = {"", "", "", "", ""};
		String[] photoPaths = {"", "", "", "", ""};
		String[] photoUrls = {null, null, null, null, null};
		
		Bitmap[] previewBitmaps = new Bitmap[5];
		File[] photoFiles = new File[5];
	}

	/**
	 * Appends to the current adapter without clearing it, so callers must supply a fresh adapter
	 * first. Only answers and photoPaths are copied back; photoUrls stay null on restored rows, so
	 * remote photos are not shown after a rebuild.
	 */
	private void restoreAnswers() {
		QuestionItem item;
		InterviewHistory history;
		for(int i=0; i<UserSession.favoriteList.size(); ++i) {
			history = (InterviewHistory) UserSession.favoriteList.get(i);

			item = new QuestionItem();
			item.questionNo = history.questionNo;
			item.question = history.question;
			item.detail = history.detail;
			item.answerSample = history.answerSample;
			item.needPhoto = history.needPhoto;
			for(int j=0; j<item.answers.length; ++j) {
				item.answers[j] = history.answers[j];
				item.photoPaths[j] = history.photoPaths[j];
			}
			
			answerAdapter.add(item);
		}
	}

	/**
	 * Asks for the interview with UserSession.stepCount and shows a progress dialog; both
	 * callbacks call resetDismissTimer.
	 */
	private void fetchInterviewQuestions() {
		Call<JsonObject> call = ApiClient.getInstance()
				.create(ApiService.class)
				.getSecondaryStatus("getInterviewLogin", UserSession.stepCount);

		showProgressDialog();
		call.enqueue(new ApiCallback(this, "getInterviewLogin"){
			@Override
			public void onFailure(Call apiCall, Throwable t) {
				super.onFailure(apiCall, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject joResult) {
				super.onSuccess(joResult);
				resetDismissTimer();

				QuestionItem item;

				JSONArray results = joResult.optJSONArray("list_data");
				for( int i=0; i<results.length(); ++i ) {
					JSONObject joQuestion = results.optJSONObject(i);
					// Only questions numbered 1, 2, 3, 6 and 11 become rows; all others in
					// list_data are skipped.
					if(	joQuestion.optInt("no") == 1 || 
						joQuestion.optInt("no") == 2 || 
						joQuestion.optInt("no") == 3 || 
						joQuestion.optInt("no") == 6 || 
						joQuestion.optInt("no") == 11 ) {

						item = new QuestionItem();
						item.questionNo = joQuestion.optInt("no");
						item.question = joQuestion.optString("question");
						item.detail = joQuestion.optString("detail");
						// genderCode 1 takes answer_sample; any other value takes answer_sample_f.
						if( UserSession.genderCode == 1) {
							item.answerSample = joQuestion.optString("answer_sample");
						} else {
							item.answerSample = joQuestion.optString("answer_sample_f");
						}
						item.needPhoto = (joQuestion.optInt("is_need_photo") == 1);
						
						// The checks use i, the position in list_data, not the question number, so
						// photo URLs are read only for entries at positions 1, 2 and 3 whose
						// number also passed the filter. Each URL fills slot j in order, with a
						// File wrapping the same string.
						if(i==1&&joQuestion.optJSONArray("photo").length() > 0) {
							Log.i("SomeDay","3_item.no"+item.questionNo);
							for(int j = 0; j < joQuestion.optJSONArray("photo").length(); j++) {
								item.photoUrls[j] = joQuestion.optJSONArray("photo").opt(j).toString();
								Log.i("SomeDay","4_item.m_arrRemotePhotoUrl["+j+"]"+item.photoUrls[j]);
								Log.i("SomeDay","5_item.photoPath["+j+"]"+item.photoPaths[j]);
								item.photoFiles[j] = new File(item.photoUrls[j]);
							}
						}
						if(i==2&&joQuestion.optJSONArray("photo").length() > 0) {
							Log.i("SomeDay","6_item.no"+item.questionNo);
							for(int j = 0; j < joQuestion.optJSONArray("photo").length(); j++) {
								item.photoUrls[j] = joQuestion.optJSONArray("photo").opt(j).toString();
								Log.i("SomeDay","7_item.m_arrRemotePhotoUrl["+j+"]"+item.photoUrls[j]);
								item.photoFiles[j] = new File(item.photoUrls[j]);
							}
						}
						if(i==3&&joQuestion.optJSONArray("photo").length() > 0) {
							Log.i("SomeDay","8_item.no"+item.questionNo);
							for(int j = 0; j < joQuestion.optJSONArray("photo").length(); j++) {
								item.photoUrls[j] = joQuestion.optJSONArray("photo").opt(j).toString();
								Log.i("SomeDay","9_item.m_arrRemotePhotoUrl["+j+"]"+item.photoUrls[j]);
								item.photoFiles[j] = new File(item.photoUrls[j]);
							}
						}

						// optString returns "" for a missing key, so a missing or empty answerN
						// becomes "" in its slot.
						if(TextUtils.isEmpty(joQuestion.optString("answer1"))) {
							item.answers[0] = "";
						} else	item.answers[0] = joQuestion.optString("answer1");

						if(TextUtils.isEmpty(joQuestion.optString("answer2"))) {
							item.answers[1] = "";
						} else	item.answers[1] = joQuestion.optString("answer2");
						
						if(TextUtils.isEmpty(joQuestion.optString("answer3"))) {
							item.answers[2] = "";
						} else	item.answers[2] = joQuestion.optString("answer3");
						
						if(TextUtils.isEmpty(joQuestion.optString("answer4"))) {
							item.answers[3] = "";
						} else	item.answers[3] = joQuestion.optString("answer4");

						if(TextUtils.isEmpty(joQuestion.optString("answer5"))) {
							item.answers[4] = "";
						} else	item.answers[4] = joQuestion.optString("answer5");

						answerAdapter.add(item);
					}
				}
				// Refreshes the list once after all rows are added.
				answerAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position travels as question_idx so the result can be written back to the same
		// row.
		QuestionItem item = answerAdapter.getItem(position);

		// 질문로력 엑티비티 열기
		Intent intent = new Intent( this, SignupInterviewAnswerActivity.class);	
		intent.putExtra("question_idx", position);

		intent.putExtra("question", item.question);
		intent.putExtra("question_no", item.questionNo);
		intent.putExtra("question_detail", item.detail);
		intent.putExtra("answer_sample", item.answerSample);
		intent.putExtra("is_need_photo", item.needPhoto);

		// Slots go out as answer1..answer5, photo_url1..5 and photo_path1..5. The ""+
		// concatenation turns a null photoUrls entry into the text "null".
		for(int i=0; i<item.answers.length; ++i) {
			intent.putExtra("answer"+(i+1), ""+item.answers[i]);
			intent.putExtra("photo_url"+(i+1), ""+item.photoUrls[i]);
			intent.putExtra("photo_path"+(i+1), ""+item.photoPaths[i]);
			Log.i("SomeDay","13_photo_url"+(i+1)+item.photoUrls[i]);
			Log.i("SomeDay","14_photo_path"+(i+1)+item.photoPaths[i]);
		}
		
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode == this.requestCode ) {
			// Order matters here. Edits are copied into the row, then saved to the session, then
			// onContentReady swaps in an empty adapter, and restoreAnswers rebuilds the list from
			// the session. Skipping the save would rebuild from old data.
			if(resultCode == RESULT_OK) {
				// A missing index defaults to 0; the count check means an index beyond the list
				// changes nothing, though the list is still saved and rebuilt.
				int index = data.getIntExtra("question_idx", 0); 
				QuestionItem item;
				if(answerAdapter.getCount() > index) {
					item = answerAdapter.getItem(index);
					for(int i=0; i<item.answers.length; ++i) {
						item.answers[i] = data.getStringExtra("answer"+(i+1));
						item.photoPaths[i] = data.getStringExtra("photo_path"+(i+1));
						Log.i("SomeDay","17_item.photoPath["+i+"] = "+item.photoPaths[i]);
					}
				}
				
				// session에서 answer를 처리하기에 여기서 업데이트...
				saveAnswersToSession();
				// 화면 클리어
				onContentReady();
				// 모두 다시 
				restoreAnswers();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Answers are saved before leaving. When AppState.hasPendingSync is set,
		// SignupPersonalDetailsInputActivity is started and this screen is not finished.
		saveAnswersToSession();

		if(AppState.hasPendingSync) {
			Intent i = new Intent(this, SignupPersonalDetailsInputActivity.class);
			startActivity(i);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 작성 답변들을 션에 저장합니다.
	 */
	private void saveAnswersToSession() {
		// 기존의 개인정보 데이터를 클리어
		UserSession.favoriteList.clear();
		// Rebuilds the session list from scratch, one InterviewHistory per row in list order, with
		// answers and photo paths but no photo URLs.
		for(int i=0; i<answerAdapter.getCount(); ++i) {
			QuestionItem item = answerAdapter.getItem(i);
			InterviewHistory history;
			history = new InterviewHistory();
			history.questionNo = item.questionNo;
			history.question = item.question;
			history.detail = item.detail;
			history.answerSample = item.answerSample;
			history.needPhoto = item.needPhoto;
			for(int j=0; j<item.answers.length; ++j) {
				history.answers[j] = item.answers[j];
				history.photoPaths[j] = item.photoPaths[j];
			}
			
			UserSession.favoriteList.add(history);
		}
	}

	/**
	 * Goes through onBackPressed so the same save and routing apply.
	 */
	public void onPrev(View v) {
		System.out.println("onPrev");
		onBackPressed();
	}	

	/**
	 * Counts rows whose first answer is non-empty. With 5 rows and 4 answered, 4 != 5 shows the
	 * alert. An empty list gives 0 == 0 and goes on to submit.
	 */
	public void onNext(View v) {
		// check to client did  answer all
		int answeredCount = 0;
		String answer1;
		for(int i=0; i<answerAdapter.getCount(); ++i) {
			answer1 = answerAdapter.getItem(i).answers[0];
			if(answer1 != null && answer1.length() > 0)
				++answeredCount;
		}

		if(answeredCount != answerAdapter.getCount()) {
			AppUtils.showAlertRes(this, R.string.please_input_interview_answer);
		} else {
			// 기존의 개인정보 데이터를 클리어
			UserSession.favoriteList.clear();
			// Same copy into the session as saveAnswersToSession, done before the upload.
			for(int i=0; i<answerAdapter.getCount(); ++i) {
				QuestionItem item = answerAdapter.getItem(i);
				InterviewHistory history;
				history = new InterviewHistory();
				history.questionNo = item.questionNo;
				history.question = item.question;
				history.detail = item.detail;
				history.answerSample = item.answerSample;
				history.needPhoto = item.needPhoto;
				for(int j=0; j<item.answers.length; ++j) {
					history.answers[j] = item.answers[j];
					history.photoPaths[j] = item.photoPaths[j];
				}
				
				UserSession.favoriteList.add(history);
			}

			// 서버쪽으로 정리된 자료들을 보냄
			submitStep1();
		}
	}

	private void submitStep1() {
		HashMap<String, String> mapInterview;
		mapInterview = new HashMap<>();
		// ten starts at 1 and grows by 10 before each row, so row 0 sends interview_a11..a15, row
		// 1 sends a21..a25, and row 4 sends a51..a55. Keys follow row position, not question
		// number.
		int questionNo, ten = 1;
		for(int i=0; i<answerAdapter.getCount(); ++i) {
			QuestionItem item = answerAdapter.getItem(i);
			InterviewHistory history = new InterviewHistory();
			ten += 10;
			for(int j=0; j<item.answers.length; ++j) {
				history.answers[j] = item.answers[j];
				mapInterview.put("interview_a"+(ten+j), answerAdapter.getItem(i).answers[j]);
				Log.i("SomeDay","10_interview_a+(ten+j) : interview_a"+(ten+j)+answerAdapter.getItem(i).answers[j]);
			}
		}

		// questionNo is always 4 here, not taken from any item; the other literal arguments are
		// sent unchanged.
		questionNo = 4;
		Call<JsonObject> call = ApiClient.getInstance()
				.create(ApiService.class)
				.updateInterview("signup_step1_v2",
						SomeDayPrefs.getUserNo(this),
						""+questionNo, "1", "2", "6", "11", mapInterview, "5");

		showProgressDialog();
		// Photo selection opens only on success; on failure the user stays on this screen with
		// answers already in the session.
		call.enqueue(new ApiCallback(app, "signup_step1_v2"){
			@Override
			public void onFailure(Call apiCall, Throwable t) {
				super.onFailure(apiCall, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject joResult) {
				super.onSuccess(joResult);
				resetDismissTimer();

				openPhotoSelect();
			}
		});
	}

	private void openPhotoSelect() {
		Intent intent = new Intent(this, SignupPhotoSelectActivity.class);
		startActivity(intent);
	}


	/**
	 * Passes 0 as the layout resource because getView inflates item_profile_interview2 itself.
	 */
	public class InterviewAdapter extends ArrayAdapter<QuestionItem> {

		private LayoutInflater inflater;

		public InterviewAdapter(Context context, List<QuestionItem> objects) {
			super(context, 0, objects);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// A recycled row reuses the holder stored in its tag. bind runs on every call so the
			// row shows the item at the current position.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_profile_interview2, parent, false);
				holder = new ItemViewHolder(convertView, position);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.bind(position);

			return convertView;
		}

		private class ItemViewHolder implements View.OnClickListener{
			private TextView questionView, answerView;
			private ImageView lineView;
			private View photoLayout;
			private ImageView[] photoViews = new ImageView[5];

			public ItemViewHolder(View itemView, int position) {
				questionView = (TextView)itemView.findViewById(R.id.tv_question);
				answerView = (TextView)itemView.findViewById(R.id.tv_answer);
				lineView = (ImageView)itemView.findViewById(R.id.iv_item_line);
				lineView.setVisibility(View.GONE);

				// photoLayout and photoViews belong to this holder, so bind draws into this row's
				// own views.
				photoLayout = itemView.findViewById(R.id.lly_photos);
				// Sets the strip height to a fifth of the screen width minus 60dp. For example, at
				// 1080 px wide and density 3 this is (1080 - 180) / 5 = 180 px.
				photoLayout.getLayoutParams().height = ( AppUtils.getScreenSize(SignupInterviewActivity.this).x - AppUtils.dpToPx(getResources(), 60))/5;
				photoViews[0] = (ImageView)itemView.findViewById(R.id.iv_photo1);
				photoViews[1] = (ImageView)itemView.findViewById(R.id.iv_photo2);
				photoViews[2] = (ImageView)itemView.findViewById(R.id.iv_photo3);
				photoViews[3] = (ImageView)itemView.findViewById(R.id.iv_photo4);
				photoViews[4] = (ImageView)itemView.findViewById(R.id.iv_photo5);
			}

			public void bind(int position) {
				QuestionItem item = getItem(position);
				if(item != null) {
					questionView.setText(String.format(getString(R.string.question), item.question));

					// Joins non-empty slots after the first with ", ". For example, {"a", "", "c",
					// "", ""} gives "a, c".
					answerView.setText(item.answers[0]);
					if(item.answers[1].length() > 0)	answerView.append(", "+item.answers[1]);
					if(item.answers[2].length() > 0)	answerView.append(", "+item.answers[2]);
					if(item.answers[3].length() > 0)	answerView.append(", "+item.answers[3]);
					if(item.answers[4].length() > 0)	answerView.append(", "+item.answers[4]);

					// For each slot a remote URL loads through Picasso first. Otherwise the local
					// file at photoPaths is decoded and kept in previewBitmaps. Otherwise the
					// image is cleared so a recycled row does not keep an old photo.
					for(int i=0; i<5; ++i) {
						if(!TextUtils.isEmpty(item.photoUrls[i])) {
							Picasso.get().load(item.photoUrls[i]).into(photoViews[i]);
							Log.i("SomeDay","15_showData()_item.m_arrRemotePhotoUrl["+i+"] : " + item.photoUrls[i]);
						} else if(!TextUtils.isEmpty(item.photoPaths[i])) {
							item.previewBitmaps[i] = BitmapFactory.decodeFile(item.photoPaths[i]);
							Log.i("SomeDay","16_showData()_item.m_uploadBitmap["+i+"] : " + item.previewBitmaps[i]);
							photoViews[i].setImageBitmap(item.previewBitmaps[i]);
						} else
							photoViews[i].setImageBitmap(null);
					}
					// The strip is hidden after the images are set, whatever they hold.
					photoLayout.setVisibility(View.GONE);
				}
			}


			@Override
			public void onClick(View v) {

			}
		}
	}
}
