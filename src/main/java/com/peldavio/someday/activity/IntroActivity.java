/*
 * Runs the launch screen: it boots shared app state, refreshes server text records, loads area
 * data from the local database and routes the user to the next screen. onCreate attaches LiveData
 * observers to cached text records 9, 10, 4, 62, 70 and 47, which copy their values into prefs or
 * static AppState fields. It also registers a push-token receiver, prepares the database and
 * resets popup counters. The latest-text observer fires once: it records that record's updated_at
 * as textVersion and calls fetchTexts. A successful fetch stores every returned record, then
 * starts LoadAreaTask, which reads the area tables off the main thread and afterwards calls
 * decideStartScreen. Login results return through LoginHandler, which picks the next activity.
 */
package com.peldavio.someday.activity;

import app.area.AreaItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.db.DatabaseHelper;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Globals;
import app.util.Logger;
import app.util.NetworkMonitor;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인트로
 */
public class IntroActivity extends BaseSnsActivity implements BaseSnsActivity.LoginCallback {

	/************************************************************************
	 * inner variables
	 ************************************************************************/

	private Bundle savedState;

	/************************************************************************
	 * lifecyle
	 ************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate; the token receiver, preference helpers and login
		// callbacks all use it as their context.
		context2 = this;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);

		AppState.userName = getString(R.string.someday_api_key);

		LiveData g = viewModel.getLatestText();
		// This observer detaches itself in onTextLoaded, so it acts on the first emitted value
		// only.
		g.observe(this, (t) -> {

			onTextLoaded(g, (TextRecord) t);
		});

		// These record observers stay attached for the activity's lifetime and run again whenever
		// their record emits a new value.
		viewModel.getTextRecord(9).observe(this,(t)->{
			onErrorMessage((TextRecord) t);
		});

		viewModel.getTextRecord(10).observe(this,(t)->{
			onNoInternetMessage((TextRecord) t);
		});

		viewModel.getTextRecord(4).observe(this,(t)->{
			onServerNotice((TextRecord) t);
		});

		// Seeds the restart delay from prefs so it has a value before record 62 arrives;
		// onIntSettingReceived later overwrites both the field and the pref.
		AppState.delayMillis = SomeDayPrefs.getAppRestartDelayMillis(this);
		viewModel.getTextRecord(62).observe(this,(t)->{
			onIntSettingReceived((TextRecord) t);
		});

		viewModel.getTextRecord(70).observe(this,(t)->{
			onGmailDisabledReceived((TextRecord) t);
		});

		// The CS settings (record 47) that the pages' CS blocks read from AppState.settingsJson.
		viewModel.getTextRecord(47).observe(this,(t)->{
			try {
				// Malformed JSON is ignored, leaving the previous settingsJson in place.
				if (t != null) AppState.settingsJson = new JSONObject(((TextRecord) t).getValueText());
			} catch(JSONException e) {
			}
		});

		loadLogoImages();

		/* not to restart */

		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			// When the launcher reopens the app while this task already has activities below the
			// intro, finishing returns the user to that task instead of restarting the flow. The
			// observers and logo loading above have already been set up by this point.
			finish();
			return;
		}

		appHelper.logActivity("screen", "onCreate IntroActivity");
		appHelper.closeDatabase();

		app.currentActivity = this;

		// register push token receiver

		LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver_fresh"));
		savedState = new Bundle();

		// Runs before LoadAreaTask, which reads the same "db_someday5" database.
		initDatabase();

		if(Logger.debugEnabled){
			Toast toast = Toast.makeText(app,"테스트 서버에 연결\n테스트 서버에 연결\n4.2.0",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		/* data clearing */

		SomeDayPrefs.setPopupOpenCount(this,UserInfo.stepCount,"PopupNeedsItem",0);

		// Together with the call above, this zeroes both popup open counters stored under
		// UserInfo.stepCount every time the intro is created.
		SomeDayPrefs.setPopupOpenCount(this,UserInfo.stepCount,"POPUP_VERSION_CHECK",0);

		NetworkMonitor.registerNetworkCallback(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
		super.onDestroy();
	}

	/************************************************************************
	 * overriding functions (abstract)
	 ************************************************************************/

	private boolean exitPending = false;
	/**
	 * Sent as the version argument of text/fetch_text; it is 0 when no text record is cached.
	 */
	private int textVersion = 0;

	@Override
	public void onBackPressed() {

		System.out.println("IntroActivity onBackPressed");

		// Two-step exit: the first press arms the flag, and the handler clears it 2000 ms later. A
		// press at 0 s arms the flag and a press at 1.5 s exits, while a second press at 2.5 s
		// only re-arms it.
		if (exitPending == false) {

			exitPending = true;

			Toast.makeText(
							this,
							getResources().getString(R.string.app_finish_message),
							Toast.LENGTH_SHORT).show();

			backKeyHandler.sendEmptyMessageDelayed(0, 2000);

		} else {

			AppUtils.exitApp(this);
		}
	}

	@Override
	public void onLoginRequired() {

	}

	@Override
	public void onPhoneVerified() {

	}

	@Override
	public void onLoginTypeSelected(int snsType) {

		Intent intent = new Intent(context2, ServiceGuideActivity.class);

		startActivity(intent);
		finish();
	}

	/************************************************************************
	 * advanced UI logic
	 ************************************************************************/

	private void onTextLoaded(LiveData g, TextRecord t)
	{
		textVersion = 0;

		if(t != null)
		{
			textVersion = t.getUpdatedAt();
		}

		// Detaching here makes fetchTexts run once per onCreate, even if the latest-text record
		// emits again after the inserts it triggers.
		g.removeObservers(this);

		fetchTexts();
	}

	private String errorMessage;

	private void onErrorMessage(TextRecord record)
	{
		if(record != null)
		{
			errorMessage = record.getValueText();
			// Kept both in the field and in string prefs under "error_etc_msg"; a null record
			// leaves both unchanged.
			TextValidator.saveStringPref(context2, "error_etc_msg", errorMessage);
		}
	}

	private String noInternetMessage;

	private void onNoInternetMessage(TextRecord record)
	{
		if(record != null)
		{
			noInternetMessage = record.getValueText();
			TextValidator.saveStringPref(context2, "no_internet_connection_msg", noInternetMessage);
		}
	}

	private void onServerNotice(TextRecord t)
	{
		if(t != null)
			app.noticeText = t.getValueText();
	}

	private void onIntSettingReceived(TextRecord t)
	{
		if(t != null) {

			try {

				// A value such as "3000" stores 3000 in both AppState and prefs; a non-numeric
				// value leaves the earlier delay untouched.
				AppState.delayMillis = Integer.parseInt(t.getValueText());
				SomeDayPrefs.setAppRestartDelayMillis(this, AppState.delayMillis);

			} catch(NumberFormatException e) {

			}
		}
	}

	private static void onGmailDisabledReceived(TextRecord t)
	{
		if(t != null)
		{
			try {

				JSONObject query = new JSONObject(t.getValueText());
				// A missing key yields an empty string, and invalid JSON leaves lastQuery as it
				// was; being static, this method touches only static state.
				AppState.lastQuery = query.optString("gmail_disabled", "");

			} catch(JSONException e) {

			}
		}
	}


	private void fetchTexts()
	{
		ApiService service = ApiClient.getRetrofit().create(ApiService.class);
		Call call = service.getTextUpdate("text/fetch_text", textVersion, 0);

		call.enqueue(new ApiCallback(this, "text/fetch_text") {
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);

				// Each key whose value is a JSON object becomes a TextRecord with local id 0 and
				// the server id, tag, text and updated_at. Missing numbers default to 0 and
				// missing strings to "". Values that are not objects are skipped.
				Iterator<String> keys = data.keys();

				while(keys.hasNext())
				{
					String key = keys.next();
					JSONObject obj = data.optJSONObject(key);

					if(obj != null)
					{
						TextRecord textRecord = new TextRecord(0, obj.optInt("id", 0), obj.optString("tag_name", ""), obj.optString("value_text", ""), obj.optInt("updated_at"));
						viewModel.insertText(textRecord);
					}
				}

				// Area loading, and through it decideStartScreen, is started only from this
				// success callback.
				LoadAreaTask task = new LoadAreaTask(IntroActivity.this);
				task.execute();
			}
		});
	}

	/************************************************************************
	 * essential calls back
	 ************************************************************************/

	private String state="";

/**
 * Each broadcast stores the new token in prefs and immediately registers it with the server.
 */
BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String token = intent.getStringExtra("token");
			SomeDayPrefs.setFcmToken(context2, token);

			registerPushToken(token);


		}

	};

	private void decideStartScreen()
	{
		// Ensures Globals.count holds the screen width before routing.
		loadStoredValue();

		PurchasePrefs prefs = new PurchasePrefs(this);


		String email = prefs.getPrefs().getString("email", "");
		String pass = prefs.getPrefs().getString("password", "");
		int userNo = SomeDayPrefs.getUserNo(this);
		int loginType = SomeDayPrefs.getLoginType(context2);

		Logger.logError("email : "+email);
		Logger.logError("pass : "+(pass.length() != 0 ? "****" : ""));
		Logger.logError("login_type : "+loginType);

		// Read here so goServiceGuide can choose between the login and guide screens.
		state = prefs.getPrefs().getString("state","");

		// Routes by stored login type. Type 0 logs in when an email and a password are both
		// stored, and type 6 when a user number and a password are stored. Type 5 first converts
		// the account, and any other type is treated as an SNS login. For example, type 6 with
		// user number 0 goes to the guide.
		if(loginType == 0){

			if ((email.length() != 0) && (pass.length() != 0)) {
				loginWithSavedAccount();
			}
			else {
				resetDismissTimer();
				goServiceGuide();
			}
		}else if(loginType == 6){

			if ((userNo != 0) && (!pass.equals(""))) {
				loginWithSavedAccount();
			}
			else {
				resetDismissTimer();
				goServiceGuide();
			}

		}else if(loginType==5){
			convertSnsToEmail();
		} else
		{
			AppState.isSlotFilled = true;
			tryLoginSns(loginType);
		}
	}

	/************************************************************************
	 * normal calls back
	 ************************************************************************/

	private Context context2;

	private void loadStoredValue()
	{
		// The width is computed only while the value is unset or non-positive; a zero result
		// leaves it unset, so the next call retries.
		if(Globals.count <= 0)
		{
			int count = ScreenUtils.getScreenWidth(this);

			if(count > 0)
			{
				Globals.count = count;
			}
		}
	}

	private void goServiceGuide()
	{
		System.out.println("IntroActivity goServiceGuideActivity");
		// Only the exact state "logout" leads to LoginActivity; any other value, including empty,
		// leads to ServiceGuideActivity. Both paths finish the intro.
		if("logout".equals(state)){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, ServiceGuideActivity.class);
			startActivity(intent);
			finish();
		}

	}

	private PurchasePrefs prefs;

	private void initDatabase() {

		/**
		 * create DB
		 */

		DatabaseHelper dbSomeday = new DatabaseHelper(IntroActivity.this, "db_someday5", null, 1);
		dbSomeday.getReadableDatabase();
		dbSomeday.close();

		prefs = new PurchasePrefs(this);
		// The matching user list is cleared on every launch.
		prefs.savePref("matching_user_numbers", "");

		final String lastTime = new PurchasePrefs(this).getPrefs().getString("v_date_time", "");

		// Written only when empty, as epoch milliseconds, so later launches keep the first
		// recorded time.
		if (TextValidator.isEmpty(lastTime)) {
			final String crtTime = String.valueOf(System.currentTimeMillis());
			prefs.savePref("v_date_time", crtTime);
		}
	}

	private void registerPushToken(String token) {
		ApiService service = ApiClient.getRetrofit().create(ApiService.class);
		String apiName = "registerPushTokenBeforeSign_v2";
		// Sends the token with the device model, OS release, SDK level and app version string.
		Call call = service.registerDevice(apiName, token, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT, "4.2.0");

		call.enqueue(new ApiCallback(this, apiName) {
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
			}
		});
	}

	private void convertSnsToEmail() {

		ApiService api = ApiClient.getRetrofit().create(ApiService.class);
		Call<JsonObject> call = api.setAutoOption("convert_sns_to_email_v2",SomeDayPrefs.getUserNo(context2)+"",1);

		// Both callbacks below call resetDismissTimer.
		showProgressDialog();

		call.enqueue(new ApiCallback(this, "convert_sns_to_email_v2") {

			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				resetDismissTimer();

				String email = data.optString("email");
				String pass = data.optString("pass");

				PurchasePrefs prefs = new PurchasePrefs(context2);

				// A non-empty email switches the account to type 0 with the returned credentials.
				// An empty email with a positive stored user number switches it to type 6 and
				// keeps only the password. Otherwise the user goes to the guide.
				if(!email.equals("")){

					UserInfo.nameText = email;

					prefs.savePref("email", email);
					prefs.savePref("password", pass);

					SomeDayPrefs.setLoginType(context2,0);
					SomeDayPrefs.setPwSetByUser(context2, false);

					loginWithSavedAccount();
				}else{
					if(SomeDayPrefs.getUserNo(context2) > 0){
						prefs.savePref("password", pass);

						SomeDayPrefs.setLoginType(context2,6);

						loginWithSavedAccount();
					}else{
						goServiceGuide();
					}
				}
			}
		});
	}

	private void loginWithSavedAccount() {
		PurchasePrefs prefs = new PurchasePrefs(this);
		String email = prefs.getPrefs().getString("email", "");
		String pass = prefs.getPrefs().getString("password", "");

		AppState.isSlotFilled = true;
		// For type 6 the user number, as a string, is sent in place of the email.
		if(SomeDayPrefs.getLoginType(context2) == 6){
			email = SomeDayPrefs.getUserNo(this)+"";
		}
		app.login(email, pass, false, new LoginHandler(this));
	}

	/************************************************************************
	 * instance functions
	 ************************************************************************/

	private void loadLogoImages() {
		ImageView logoImage1 = findViewById(R.id.IV_logo_1);
		ImageView logoImage2 = findViewById(R.id.IV_logo_2);
		Picasso.get().load(R.drawable.intro_logo).into(logoImage1);
		Picasso.get().load(R.drawable.intro_loco_c).into(logoImage2);
	}

	Handler backKeyHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			System.out.println("m_hndBackKey handleMessage");

			switch (msg.what) {

				case 0:

					exitPending = false;

					break;
			}
		}
	};

	/************************************************************************
	 * inner Classes
	 ************************************************************************/

	private static class LoginHandler extends Handler
	{
		/**
		 * Held weakly so a pending login result does not keep a finished intro alive; if the
		 * activity is gone, the message is ignored.
		 */
		private final WeakReference activityRef;

		LoginHandler(IntroActivity introActivity)
		{
			// The no-argument Handler constructor binds to the looper of the thread that creates
			// it.
			super();

			activityRef = new WeakReference(introActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			IntroActivity introActivity = (IntroActivity) activityRef.get();
			if(introActivity != null) {

				introActivity.resetDismissTimer();

				// Codes 0 and 6 take the signed-in path, codes 5, 2 and 3 go to the guide, and any
				// other code is only logged.
				switch (msg.what) {
					case 0:
					case 6:

						// A pendingCount below 7 resumes signup. A "link" pref of "18" opens photo
						// selection with hasPendingSync set; anything else opens the info input
						// screen flagged "SignupUncomplete".
						if (UserInfo.pendingCount < 7) {

							Intent intent = null;

							PrefsHelper pref = new PrefsHelper(introActivity);

							if(pref.getString("link", "-1").equals("18")){

								AppState.hasPendingSync = true;

								intent = new Intent(introActivity, SignupPhotoSelectActivity.class);
							}else {

								intent = new Intent(introActivity, SignupMainInfoInputActivity.class);
								intent.putExtra("SignupUncomplete", 1);
							}

							introActivity.startActivity(intent);
							introActivity.finish();

						} else {
							// Gender 2 with score 2 or 3 goes to checkPowerOn. Otherwise score 2
							// goes to checkConditionAndGo and every other score opens
							// MainActivity. Scores 0 and 6 map to page_id 0, score 1 to 1, score 4
							// to 50, and any other score passes no page_id.
							if (UserInfo.genderCode == 2 && (
								UserInfo.scoreValue == 2 ||
								UserInfo.scoreValue == 3)) {
								introActivity.checkPowerOn();
							} else {

								if (UserInfo.scoreValue == 2) {
									introActivity.checkConditionAndGo();
									// Returns without finishing the intro; checkConditionAndGo
									// decides what follows.
									return;
								}

								Intent intent = new Intent(introActivity, MainActivity.class);
								if (UserInfo.scoreValue == 0) {
									intent.putExtra("page_id", 0);
								} else if (UserInfo.scoreValue == 1) {
									intent.putExtra("page_id", 1);
								} else if(UserInfo.scoreValue == 4) {

									intent.putExtra("page_id",50);

								} else if(UserInfo.scoreValue == 6) {
									intent.putExtra("page_id",0);
								}

								introActivity.startActivity(intent);
								introActivity.finish();
							}
						}

						break;
					case 5:

						Intent intent = new Intent(introActivity, ServiceGuideActivity.class);
						introActivity.startActivity(intent);

						introActivity.finish();
						break;

					case 2:
					case 3:
						introActivity.startActivity(new Intent(introActivity, ServiceGuideActivity.class));
						introActivity.finish();
						break;

					default:
						// The user stays on the intro for these codes.
						Logger.logCrashlytics("login from LoginActivity msg is " + msg.what);
				}
			}
		}
	}

	private static class LoadAreaTask extends AsyncTask<Void, Void, Void>
	{
		private WeakReference activityRef;

		LoadAreaTask(IntroActivity activity)
		{
			activityRef = new WeakReference(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			IntroActivity activity = (IntroActivity)activityRef.get();

			if(activity != null)
			{
				// Runs on the background thread and adds items to app.matchedList.
				activity.loadAreaData();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			IntroActivity activity = (IntroActivity)activityRef.get();

			if(activity != null)
			{
				// onPostExecute runs on the main thread, so routing starts only after the area
				// data is loaded.
				activity.decideStartScreen();
			}
		}
	}

	public void loadAreaData()
	{
		DatabaseHelper dbHelper = new DatabaseHelper(this, "db_someday5", null, 1);
		try {
		SQLiteDatabase areaDB = dbHelper.getReadableDatabase();
		// Each t_area row, ordered by f_no, becomes a top-level item: column 0 is the id, column 1
		// the name, and children starts empty.
		Cursor cursor = areaDB.rawQuery("SELECT * FROM t_area ORDER BY f_no ASC", null);

		if(cursor != null)
		{
			try
			{
				if(cursor.moveToFirst())
				{
					do{

						AreaItem item = new AreaItem();
						item.id = cursor.getInt(0);
						item.name = cursor.getString(1);
						item.children = new ArrayList<>();

						app.matchedList.add(item);
					}while(cursor.moveToNext());
				}
			}
			catch(SQLiteCantOpenDatabaseException e)
			{
				Logger.logException(e);
			}
			finally
			{
				cursor.close();
			}
		}

		cursor = areaDB.rawQuery("SELECT * FROM subareas ORDER BY f_no ASC", null);

		if(cursor != null)
		{
			try {
			if(cursor.moveToFirst())
			{
				do{

					AreaItem item = new AreaItem();
					item.id = cursor.getInt(0);
					item.parentId = cursor.getInt(1);
					item.name = cursor.getString(2);

					// The name of subarea 59 is replaced with a fixed string.
					if(item.id == 59)
					{
						item.name = "미추홀구";
					}

					// A linear search attaches the subarea to the first top-level item with a
					// matching id; a subarea with no matching parent is left out.
					for(int i = 0; i < app.matchedList.size(); i++)
					{
						AreaItem pItem = (AreaItem) app.matchedList.get(i);

						if(item.parentId == pItem.id)
						{
							pItem.children.add(item);
							break;
						}
					}
				}while(cursor.moveToNext());
			}
			} finally {
			cursor.close();
			}
		}

		cursor = areaDB.rawQuery("SELECT * FROM subarea_distance", null);
		HashMap<String, Integer> hashMap = new HashMap<>();

		if(cursor != null)
		{
			try {
			if(cursor.moveToFirst())
			{
				do{

					int subarea1 = cursor.getInt(1);
					int subarea2 = cursor.getInt(2);
					int distance = cursor.getInt(3);

					// The key is directional: subareas 12 and 34 give "12-34", distinct from
					// "34-12". For a repeated pair, the last row wins.
					hashMap.put(subarea1 + "-" + subarea2, distance);
				}while(cursor.moveToNext());
			}
			} finally {
			cursor.close();
			}
		}

		// Replaces the whole distance cache at once.
		AppState.cacheMap = hashMap;
		} finally {
			// The helper is closed even if a query throws.
			dbHelper.close();
		}
	}
}
