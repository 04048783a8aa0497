/*
 * Reporting screen for another user. The user picks a reason, writes at least three characters of
 * content and may attach up to five photos, which are sent as a multipart request. initViews seeds
 * default reason codes and calls getUserData, whose reply replaces those codes, can preselect a
 * reason passed in the arguments, and builds the reason chips. Two text records observed from
 * onCreateView supply the reason labels, the styled notes and the evidence prompt. A confirm tap
 * runs onConfirmClicked, which may show the evidence prompt or ask the server first, before
 * submitReport uploads the report and navigates away.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.afollestad.materialdialogs.CustomDialog;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SelectPhotoManager;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.C_ChipCloud2;
import com.peldavio.someday.widget.AnyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button in the layout and as the photo manager's callback,
 * so selected images arrive through onImageReady.
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {
	private TextView reasonView;
	private EditText contentInput;
	private String reportText;

	private C_ChipCloud2 chipCloud;
	private AnyTextView bottomText;
	/**
	 * Chip labels in display order; the position that the chip listener passes in indexes this
	 * list.
	 */
	private ArrayList chipData;
	private JSONObject noMannerJson;
	private JSONObject blockJson;
	/**
	 * Evidence prompt settings from text record 70. This stays null until that record parses, and
	 * while it is null the prompt is turned off.
	 */
	JSONObject evidenceJson;
	/**
	 * Vertical button dialog from the server pre-check, kept so that its button listeners can
	 * dismiss it.
	 */
	private CustomDialog dialog;

	/**
	 * Photo slots fill from index 0 with no gaps. Slots below photoCount hold a file, a bitmap and
	 * a visible delete button; the rest are empty.
	 */
	private ImageView[] photoViews = new ImageView[5];
	private View[] photoDeleteViews = new View[5];

	/**
	 * Server reason codes held as numeric strings; position i here matches position i of
	 * selectedReasons.
	 */
	private ArrayList reportReasonCodes = null;
	/**
	 * Reason labels indexed by reason code, not by list position, so code 9 reads element 9.
	 */
	private ArrayList reportReasonTexts = null;
	/**
	 * Labels for the codes in reportReasonCodes, in the same order, rebuilt by
	 * fillSelectedReasons.
	 */
	private ArrayList selectedReasons = null;
	/**
	 * Holds -1 until a reason is applied, and afterwards the parsed code of the chosen position.
	 */
	private int selectedReasonCode = -1;

	private Bitmap[] photoBitmaps = new Bitmap[5];
	private File[] photoFiles = new File[5];

	private int photoCount = 0;
	/**
	 * Slot that removePhoto clears; it is set just before each call.
	 */
	private int removeIndex = 0;

	/**
	 * Becomes 1 once the evidence prompt has been shown, so the prompt appears at most once per
	 * fragment instance.
	 */
	private int evidenceShown = 0;
	/**
	 * Holds -2 until initViews reads the argument, which defaults to -1. getUserData preselects
	 * only codes of 0 or more.
	 */
	private int initialReasonCode = -2;
	/**
	 * Sent with both the user lookup and the report calls. When it is 0, onCreateView also resets
	 * AppState.firstRunTime.
	 */
	private int fromSearchResult = 0;
	private int userNo = 0;

	/**
	 * Mutual like count from the server, -1 until getUserData succeeds. At 1 or more, codes 7 and
	 * 9 join the defaults and code 8 goes through the server pre-check.
	 */
	private int like_count = -1;

	/**
	 * Picks a decode sample size so that a file of the given byte length lands near the target.
	 * The size grows with the square root of the ratio because sampling by n cuts both width and
	 * height by n. For example, 1,800,000 bytes against a 200,000 target gives sqrt(9) = 3, so
	 * inSampleSize is 3. Files at or under the target keep 1.
	 */
	private BitmapFactory.Options calcBitmapSize(long length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// the target size never goes below 200,000 bytes
		int target_size = AppState.maxCacheBytes >= (200 * 1000) ? AppState.maxCacheBytes : (200 * 1000);
		if (length > target_size) {
			options.inSampleSize = (int) Math.ceil(Math.sqrt(((double) length) * 1.0 / target_size));
		}
		Logger.logError("size, target_size " + length + ", " + target_size + ", options.inSampleSize :" + options.inSampleSize);
		return options;
	}

	/**
	 * Loads the partner's like count and contact type, rebuilds reportReasonCodes from the reply,
	 * preselects the argument reason if it is listed, then builds the chips. It needs initViews to
	 * have created the lists and read initialReasonCode first.
	 */
	private void getUserData() {
		Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
				.getPartnerDetail("checkUserLikeEach", UserInfo.stepCount, getArguments().getInt("user_no"), fromSearchResult);
		showLoading();
		call.enqueue(new ApiCallback(activity, "checkUserLikeEach") {
			@Override
			public void onFailure(Call kcall, Throwable t) {
				super.onFailure(kcall, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject jo_result) {
				super.onSuccess(jo_result);
				resetDismissTimer();
				like_count = JsonUtils.getInt(jo_result, "count_like_each");
				int contact_type = jo_result.optInt("contact_type_yours");
				JSONArray reason_codes = jo_result.optJSONArray("reason_codes");

				// Clearing first means the seed codes from initViews are fully replaced, whichever
				// branch fills the list.
				reportReasonCodes.clear();

				if (reason_codes != null) {
					for (int i = 0; i < reason_codes.length(); i++) {
						String reason_code = reason_codes.optString(i);
						reportReasonCodes.add(reason_code);
					}
				} else {
					// default reason codes when the server sends none
					reportReasonCodes.add("0");
					reportReasonCodes.add("1");
					reportReasonCodes.add("2");
					reportReasonCodes.add("3");
					reportReasonCodes.add("4");
					reportReasonCodes.add("5");
					// Example: like_count 2 with contact_type 1 yields 0,1,2,3,4,5,9,8,6. With
					// contact_type 0, code 7 is added before 9.
					if (like_count >= 1) {
						if (contact_type != 1) {
							reportReasonCodes.add("7");
						}
						reportReasonCodes.add("9");
					}
					reportReasonCodes.add("8");
					reportReasonCodes.add("6");
				}

				// The argument holds a reason code, while applyReason takes a list position, so
				// the code is looked up here. For example, code 8 in 0,1,2,3,4,5,8,6 is at
				// position 6.
				if (initialReasonCode > -1) {
					int index = -1;
					int i = 0;
					Iterator it = reportReasonCodes.iterator();
					while (it.hasNext()) {
						// Every code must parse as an integer here; an unknown code leaves index
						// at -1 and nothing is preselected.
						int code = Integer.parseInt((String) it.next());
						if (code == initialReasonCode) {
							index = i;
							break;
						}
						i++;
					}
					if (index > -1) {
						// applyReason reads selectedReasons, which must be rebuilt for the new
						// code list before it runs.
						fillSelectedReasons();
						applyReason(index);
					}
				}
				// Runs inside the asynchronous callback, after initViews has assigned chipCloud,
				// and only on success, so a failed call leaves no chips.
				buildChips();
			}
		});
	}

	/**
	 * Parses text record 70 once. The first non-null record removes the observer, and a parse
	 * failure leaves evidenceJson null so the evidence prompt never shows.
	 */
	private void onEvidenceLoaded(LiveData liveData, TextRecord textRecord) {
		if (textRecord != null) {
			liveData.removeObservers(getViewLifecycleOwner());
			try {
				JSONObject json = new JSONObject(textRecord.getValueText());
				evidenceJson = json.optJSONObject("report_evidence");
			} catch (JSONException ignored) {
			}
		}
	}

	/**
	 * Parses text record 71 into the styled notes for codes 9 and 8 and into the reason labels.
	 * The resource labels are replaced only when report_arr has entries; an empty array keeps
	 * them.
	 */
	private void onReasonsLoaded(LiveData liveData, TextRecord textRecord) {
		if (textRecord != null) {
			liveData.removeObservers(getViewLifecycleOwner());
			try {
				JSONObject json = new JSONObject(textRecord.getValueText());
				noMannerJson = json.optJSONObject("report_no_manner");
				blockJson = json.optJSONObject("report_block");
				JSONArray reasonArr = json.optJSONArray("report_arr");
				if (reasonArr != null) {
					if (reportReasonTexts == null) {
						reportReasonTexts = new ArrayList<>();
					}
					if (reasonArr.length() > 0) {
						reportReasonTexts.clear();
					}
					for (int i = 0; i < reasonArr.length(); i++) {
						String reason = reasonArr.optString(i);
						reportReasonTexts.add(reason);
					}
				}
			} catch (JSONException ignored) {
			}
		}
	}

	/**
	 * Uses the given bundle itself as the arguments. The fragment later reads user_no,
	 * selected_reason_code and from_search_result from it.
	 */
	public static ReportFragment newInstance(int from, Bundle b) {
		ReportFragment fragment = new ReportFragment();
		Bundle args = b;
		fragment.setArguments(args);
		fragment.position = from;
		return fragment;
	}

	/**
	 * At the five-photo limit with the strip visible, an alert is shown. Otherwise the gallery
	 * opens, and the picked image comes back through onActivityResult and onImageReady.
	 */
	private void addPhoto() {
		if (rootView.findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE && photoCount == 5) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.you_can_register_max_5_photo2)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})
					.show();
		} else {
			SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
			photoManager.init(this, activity);
			photoManager.openGallery(false, 0);
		}
	}

	/**
	 * Validates before asking for confirmation: a reason must be shown and the trimmed content
	 * needs at least 3 characters, so "ab " is rejected. Only the confirm button calls
	 * submitReport.
	 */
	private void showReportConfirm() {
		if (reasonView.getText().toString().length() == 0) {
			AppUtils.showAlertRes(activity, R.string.please_select_report_reason);
		} else if (contentInput.getText().toString().trim().length() <= 2) {
			AppUtils.showAlertRes(activity, R.string.please_input_3_over_character_content);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setMessage(R.string.you_want_to_report)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							submitReport();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
		}
	}

	/**
	 * Maps a tapped chip to a reason by the keywords in its label, then to the position of that
	 * reason's label in selectedReasons. The fixed label texts come from buildChips. The block
	 * branch matches the chip built from reason text 8 only when that text contains its keyword.
	 * indexOf gives a position in the current code list.
	 */
	private void onReasonChipSelected(int which) {
		fillSelectedReasons();
		String reason = (String) chipData.get(which);

		if (reason.contains("전체보기")) {
			showReasonDialog();
		} else if (reason.contains("차단")) {
			int selected_reason_reason_index = selectedReasons.indexOf(reportReasonTexts.get(8));
			applyReason(selected_reason_reason_index);
		} else if (reason.contains("사진")) {
			int selected_reason_reason_index = selectedReasons.indexOf(reportReasonTexts.get(1));
			applyReason(selected_reason_reason_index);
		} else if (reason.contains("비매너")) {
			int selected_reason_reason_index = selectedReasons.indexOf(reportReasonTexts.get(9));
			applyReason(selected_reason_reason_index);
		}
	}

	/**
	 * Asks before deleting, and only when the slot holds an existing file. On confirm, removePhoto
	 * compacts the slots and the strip hides once none remain.
	 */
	private void confirmDeletePhoto(int index) {
		final int removed_photo_index = index;
		if (photoFiles[removed_photo_index] != null && photoFiles[removed_photo_index].exists()) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.you_want_to_delete_this_photo)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							removeIndex = removed_photo_index;
							removePhoto();
							if (photoCount == 0) {
								rootView.findViewById(R.id.lly_photos).setVisibility(View.GONE);
							}
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/**
	 * An empty slot starts a photo pick instead. The viewer opens only for a slot whose file has
	 * content, and it receives the paths of all photoCount photos plus the tapped index.
	 */
	private void openPhotoViewer(int index) {
		if (photoFiles[index] == null || !photoFiles[index].exists()) {
			addPhoto();
		}
		if (photoFiles[index] != null && photoFiles[index].length() > 0) {
			ArrayList<String> photo_path_list = new ArrayList();
			for (int i = 0; i < photoCount; i++) {
				if (!TextUtils.isEmpty(photoFiles[i].getPath())) {
					photo_path_list.add(photoFiles[i].getPath());
					Log.i("SomeDay", "m_uploadImageFile[" + i + "].getPath()" + photoFiles[i].getPath());
				}
			}
			Bundle b = new Bundle();
			b.putInt("from", position);
			b.putString("is_can_charm", "N");
			b.putStringArrayList("photo_paths", photo_path_list);
			b.putInt("index", index);
			((MainActivity) getActivity()).navigateToPage(42, b);
		}
	}

	/**
	 * Lists labels in the same order as reportReasonCodes, so the tapped position can go straight
	 * to applyReason.
	 */
	private void showReasonDialog() {
		fillSelectedReasons();
		CharSequence[] items = (CharSequence[]) selectedReasons.toArray(new CharSequence[0]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				applyReason(which);
			}
		});
		builder.show();
	}

	/**
	 * Uploads the report with photos in the parts photo1 to photo5. Slots fill in order, so photo
	 * i goes to part photo(i+1). The loop stops at the first missing file, and later parts stay
	 * null. The flag after firstRunTime is 0 here and 1 in the pre-check in onConfirmClicked.
	 */
	private void submitReport() {
		final String content = contentInput.getText().toString().trim();

		MultipartBody.Part[] photo_files = new MultipartBody.Part[]{null, null, null, null, null};

		for (int i = 0; i < photoCount; i++) {

			if (photoFiles[i] == null || !photoFiles[i].exists()) {
				break;
			}

			for (int j = 0; j < 5; j++) {

				if (photo_files[j] == null) {
					// re-encode the photo downsampled before uploading it
					try {
						// Overwrites the original file with the downsampled JPEG, so the request
						// body built below reads the rewritten, smaller file.
						BitmapFactory.Options options = calcBitmapSize(photoFiles[i].length());
						Bitmap photo_bitmap = BitmapFactory.decodeFile(photoFiles[i].getAbsolutePath(), options);
						FileOutputStream out = new FileOutputStream(photoFiles[i].getAbsolutePath());
						photo_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (FileNotFoundException e) {
						tracker.logActivity("exception", "report photo file not found");
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), photoFiles[i]);
					photo_files[j] = MultipartBody.Part.createFormData("photo" + (j + 1),
							photoFiles[i].getName(), requestFile);
					break;
				}
			}
		}

		RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"), content);

		Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
				.reportWithPhoto(RequestBody.create(MediaType.parse("text/plain"), "report_v2"),
				UserInfo.stepCount, getArguments().getInt("user_no"), selectedReasonCode,
				contentBody, AppState.firstRunTime, 0, fromSearchResult, photoCount, photo_files[0], photo_files[1], photo_files[2], photo_files[3], photo_files[4]);
		showLoading();
		call.enqueue(new ApiCallback(activity, "report_v2") {
			@Override
			public void onFailure(Call kcall, Throwable t) {
				super.onFailure(kcall, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject jo_result) {
				super.onSuccess(jo_result);
				resetDismissTimer();
				// The server's result_msg is shown when present; otherwise the local success text
				// is used.
				String msg = JsonUtils.getString(jo_result, "result_msg", getString(R.string.report_success));

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(msg).setCancelable(false)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										((MainActivity) activity).detachFragment(4);

										// A block report, code 8, adds the user to the local
										// invisible list and goes to page 2. Other reasons go to
										// page 41 on tab 2.
										if (selectedReasonCode == 8) {
											SomeDayPrefs.addInvisibleUser(activity, userNo+"");

											Bundle b = new Bundle();
											((MainActivity) activity).navigateToPage(2, b);
										} else {
											Bundle b = new Bundle();
											b.putInt("from", 4);
											b.putInt("tab", 2);
											((MainActivity) activity).navigateToPage(41, b);
										}
									}
								}).show();
			}
		});
	}

	/**
	 * Decides what a confirm tap does. Codes 5 or 9 with no photos show the evidence prompt once,
	 * when record 70 marks it available, and a later tap reaches showReportConfirm. Code 8 with a
	 * mutual like asks the server first. Every other case goes straight to showReportConfirm.
	 */
	private void onConfirmClicked() {
		if ((selectedReasonCode == 5 || selectedReasonCode == 9) && photoCount == 0 && evidenceShown == 0 && evidenceJson != null && evidenceJson.optInt("available", 0) == 1) {

			String msg = evidenceJson.optString("text");

			new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
					.setNegativeButton("            증거 사진 첨부하기",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									addPhoto();
								}
							})
					.setPositiveButton("            증거는 없어요",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
			// Set after show, so the next tap skips the prompt even if no photo was added.
			evidenceShown = 1;
		} else if (like_count >= 1 && selectedReasonCode == 8) {
			// first asks the server whether this report may be sent
			final String content = contentInput.getText().toString().trim();

			RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"), content);

			// Pre-check call to the same endpoint, with flag 1 and no photos.
			Call<com.google.gson.JsonObject> check_call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
					.reportWithPhoto(RequestBody.create(MediaType.parse("text/plain"), "report_v2"),
					UserInfo.stepCount, getArguments().getInt("user_no"), selectedReasonCode,
					contentBody, AppState.firstRunTime, 1, fromSearchResult, photoCount, null, null, null, null, null);
			showLoading();
			check_call.enqueue(new ApiCallback(activity, "report_v2") {
				@Override
				public void onFailure(Call kcall, Throwable t) {
					super.onFailure(kcall, t);
					resetDismissTimer();
				}

				@Override
				public void onSuccess(JSONObject jo_result) {
					super.onSuccess(jo_result);
					resetDismissTimer();
					boolean reportable = jo_result.optBoolean("reportable", false);
					String msg = jo_result.optString("msg");
					// When the server allows the report, the normal validation and confirmation
					// follow.
					if (reportable) {
						showReportConfirm();
					} else {
						String btn1 = jo_result.optString("btn1", "");
						String btn2 = jo_result.optString("btn2", "");
						// Without server button labels, a standard dialog lets the user switch
						// reasons: each button applies the first label containing its keyword, and
						// the neutral button only closes.
						if (btn1.equals("")) {
							new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
									.setPositiveButton(R.string.report_no_manner,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													fillSelectedReasons();
													int index = 0;
													for (String reason : (ArrayList<String>) selectedReasons) {
														if (reason.contains("비매너")) {
															applyReason(index);
															break;
														}
														index++;
													}
												}
											})
									.setNegativeButton(R.string.report_etc,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													fillSelectedReasons();
													int index = 0;
													for (String reason : (ArrayList<String>) selectedReasons) {
														if (reason.contains("기타")) {
															applyReason(index);
															break;
														}
														index++;
													}
												}
											})
									.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									})
									.show();
						} else {
							// With server labels, a vertical two-button dialog is used. Btn_1
							// submits code 8 as it is, and Btn_2 switches to the first label with
							// the no-manner keyword and then submits. Both call submitReport
							// directly, without the checks in showReportConfirm.
							CustomDialog.Builder builder = new CustomDialog.Builder(activity);
							builder.setCancelable(false);
							LayoutInflater inflater = LayoutInflater.from(activity);
							View view = inflater.inflate(R.layout.dialog_button_panel_vertical, null);
							((TextView) view.findViewById(R.id.TV_content)).setText(msg);
							((Button) view.findViewById(R.id.Btn_1)).setText(btn1);
							((Button) view.findViewById(R.id.Btn_2)).setText(btn2);
							((Button) view.findViewById(R.id.Btn_1)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									submitReport();

								}
							});

							((Button) view.findViewById(R.id.Btn_2)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									fillSelectedReasons();
									int index = 0;
									for (String reason : (ArrayList<String>) selectedReasons) {
										if (reason.contains("비매너")) {
											applyReason(index);
											break;
										}
										index++;
									}

									submitReport();
								}
							});
							builder.setView(view, false);
							// Stored so that the button listeners above can dismiss it.
							dialog = builder.show();
						}

					}
				}
			});
		} else {
			showReportConfirm();
		}
	}

	/**
	 * Shows the label at a list position and stores the matching code. The position is stored as
	 * the code first, then replaced by the parsed code when the position is in range and parses.
	 * For example, codes 0,1,2,3,4,5,9,8,6 with index 6 give code 9, its styled note and a visible
	 * bottomText. Code 8 shows its note only when like_count is at least 1.
	 */
	private void applyReason(int index) {
		Logger.logDebug("selectedReasonIndex , index : " + index);
		reasonView.setText((String) selectedReasons.get(index));
		selectedReasonCode = index;
		if (reportReasonCodes.size() > index) {
			try {
				selectedReasonCode = Integer.parseInt((String) reportReasonCodes.get(index));
				if (selectedReasonCode == 9) {
					applyReasonText(9);
					bottomText.setVisibility(View.VISIBLE);
				} else {
					if (selectedReasonCode == 8) {
						if (like_count >= 1) {
							applyReasonText(8);
							bottomText.setVisibility(View.VISIBLE);
						} else {
							bottomText.setVisibility(View.GONE);
						}
					} else {
						bottomText.setVisibility(View.GONE);
					}
				}
			} catch (NumberFormatException ignored) {
			}
		}
	}

	/**
	 * Builds the styled note for code 9 from noMannerJson, or for code 8 from blockJson. Each
	 * text_bold_arr entry is bolded at its first occurrence, each color_arr entry found in the
	 * text turns red, and font_size defaults to 14 dp. A missing JSON leaves bottomText unchanged.
	 */
	private void applyReasonText(int selectedReasonCode) {
		if (selectedReasonCode == 9) {
			if (noMannerJson != null) {

				String report_text = noMannerJson.optString("text");

				SpannableStringBuilder ssb = new SpannableStringBuilder(report_text);
				Typeface typeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);

				JSONArray text_bold_arr = noMannerJson.optJSONArray("text_bold_arr");

				if (text_bold_arr != null) {
					for (int i = 0; i < text_bold_arr.length(); i++) {
						String bold_v = text_bold_arr.optString(i);
						ssb.setSpan(new CustomTypefaceSpan("", typeface), report_text.indexOf(bold_v), report_text.indexOf(bold_v) + bold_v.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}

				JSONArray color_arr = noMannerJson.optJSONArray("color_arr");

				if (color_arr != null) {
					for (int i = 0; i < color_arr.length(); i++) {
						String color_v = color_arr.optString(i);
						if (report_text.contains(color_v)) {
							ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")),
									report_text.indexOf(color_v),
									report_text.indexOf(color_v) + color_v.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				int report_font_size = noMannerJson.optInt("font_size", 14);
				bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, report_font_size);
				bottomText.setText(ssb);
			}
		} else if (selectedReasonCode == 8) {
			if (blockJson != null) {
				String report_text = blockJson.optString("text");

				SpannableStringBuilder ssb = new SpannableStringBuilder(report_text);
				Typeface typeface = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);

				JSONArray text_bold_arr = blockJson.optJSONArray("text_bold_arr");

				if (text_bold_arr != null) {
					for (int i = 0; i < text_bold_arr.length(); i++) {
						String bold_v = text_bold_arr.optString(i);
						ssb.setSpan(new CustomTypefaceSpan("", typeface), report_text.indexOf(bold_v), report_text.indexOf(bold_v) + bold_v.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}

				JSONArray color_arr = blockJson.optJSONArray("color_arr");

				if (color_arr != null) {
					for (int i = 0; i < color_arr.length(); i++) {
						String color_v = color_arr.optString(i);
						if (report_text.contains(color_v)) {
							ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")),
									report_text.indexOf(color_v),
									report_text.indexOf(color_v) + color_v.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				int report_font_size = blockJson.optInt("font_size", 14);
				bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, report_font_size);
				bottomText.setText(ssb);
			}
		}
	}

	/**
	 * Chips appear only for reasons the server listed, in a fixed order, and a view-all chip is
	 * always last. For example, codes 0,1,2,3,4,5,8,6 give the reason 8 label, the photo chip and
	 * view-all.
	 */
	private void buildChips() {
		chipData = new ArrayList();
		if (reportReasonCodes.contains("8")) {
			chipData.add(reportReasonTexts.get(8));
		}
		if (reportReasonCodes.contains("1")) {
			chipData.add("사진 도용");
		}
		if (reportReasonCodes.contains("9")) {
			chipData.add("비매너");
		}
		chipData.add("신고사유 전체보기");

		String[] tagsArray = (String[]) chipData.toArray(new String[0]);
		new C_ChipCloud2.Builder()
				.chipCloud(chipCloud)
				.selectedColor(ContextCompat.getColor(activity, R.color.interview_answer_bg_red))
				.selectedFontColor(Color.parseColor("#ffffff"))
				.deselectedColor(ContextCompat.getColor(activity, R.color.interview_answer_bg_red))
				.deselectedFontColor(Color.parseColor("#fffffe"))
				.labels(tagsArray)
				.mode(C_ChipCloud2.Mode.NONE)
				.allCaps(false)
				.textSize(ScreenUtils.dpToPx(activity, 12.0F))
				.verticalSpacing(activity.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
				.minHorizontalSpacing(activity.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
				.typeface(Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
				.chipListener(new com.adroitandroid.chipcloud.ChipListener() {
					// Mode is NONE and both callbacks go to the same handler, so a tap acts the
					// same whichever state the chip toggles to.
					@Override
					public void chipDeselected(int which) {
						onReasonChipSelected(which);
					}

					@Override
					public void chipSelected(int i) {
						onReasonChipSelected(i);
					}
				})
				.build();
	}

	/**
	 * Rebuilds the labels from the code list, using each code as an index into reportReasonTexts.
	 * For example, codes 0,1,9 give texts 0, 1 and 9. Each code must parse as an integer and be
	 * below the label count.
	 */
	private void fillSelectedReasons() {
		selectedReasons.clear();
		for (String reason_code : (ArrayList<String>) reportReasonCodes) {
			int code = Integer.parseInt(reason_code);
			selectedReasons.add(reportReasonTexts.get(code));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		if (resultCode == Activity.RESULT_OK) {

			// A gallery result without data shows an error, but it still goes to the photo manager
			// below.
			if (requestCode == 2 && intent.getData() == null) {
				new CustomDialog.Builder(activity)
						.setMessageColor(ContextCompat.getColor(getContext(), R.color.text_black_4))
						.setMessage("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
						.setPositiveButton(R.string.confirm).show();
			}

			// Both request codes go to the photo manager, which reports back through
			// onImageReady.
			if (requestCode == 69 || requestCode == 2) {
				SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
				photoManager.init(this, activity);
				photoManager.setCircleCrop(true);
				photoManager.handleActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	/**
	 * Reads from_search_result and user_no, sets up the title bar, and subscribes to text records
	 * 70 and 71 for the lifetime of the fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_report, container, false);

		if (getArguments() != null) {
			fromSearchResult = getArguments().getInt("from_search_result", 0);
		}

		userNo = getArguments().getInt("user_no");

		super.initFragment(rootView, inflater, container);
		super.setTitle(getString(R.string.report));
		super.setLeftButton(true, R.drawable.ic_left_arrow);

		super.setTabBarVisible(false);

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		screenName = "ReportFragment";

		// Outside search results, the firstRunTime sent with reports is reset to 0.
		if (fromSearchResult == 0) AppState.firstRunTime = 0;

		LiveData textLiveData = viewModel.getTextRecord(70);
		textLiveData.observe(getViewLifecycleOwner(), record -> onEvidenceLoaded(textLiveData, (TextRecord) record));

		LiveData reasonLiveData = viewModel.getTextRecord(71);
		reasonLiveData.observe(getViewLifecycleOwner(), record -> onReasonsLoaded(reasonLiveData, (TextRecord) record));

		return rootView;
	}

	/**
	 * Appends to the first free slot, photoCount, recycling any bitmap left there. A null image or
	 * file clears that slot without changing photoCount.
	 */
	@Override
	public void onImageReady(Bitmap bmp, File tempFile) {
		if (bmp != null && tempFile != null) {
			rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
			photoViews[photoCount].setImageBitmap(bmp);
			photoFiles[photoCount] = tempFile;
			if (photoBitmaps[photoCount] != null) {
				photoBitmaps[photoCount].recycle();
			}
			photoBitmaps[photoCount] = bmp;
			photoDeleteViews[photoCount].setVisibility(View.VISIBLE);
			photoCount++;
		} else {
			photoViews[photoCount].setImageBitmap(null);
			photoFiles[photoCount] = null;
			if (photoBitmaps[photoCount] != null) {
				photoBitmaps[photoCount].recycle();
			}
			photoBitmaps[photoCount] = null;
			photoDeleteViews[photoCount].setVisibility(View.GONE);
		}
	}

	/**
	 * Clears slot removeIndex and shifts later photos left so that the filled slots stay
	 * contiguous. For example, with 3 photos and removeIndex 0, slots 1 and 2 move to 0 and 1,
	 * delete button 2 hides, and photoCount becomes 2. This requires photoCount to be at least 1.
	 */
	public void removePhoto() {
		photoViews[removeIndex].setImageBitmap(null);
		photoFiles[removeIndex] = null;
		if (photoBitmaps[removeIndex] != null) {
			photoBitmaps[removeIndex].recycle();
		}
		photoBitmaps[removeIndex] = null;
		// shift the following photos one slot to the left
		for (int i = removeIndex; i < photoCount; i++) {
			if (i == (photoCount - 1)) {
				break;
			}
			photoFiles[i] = photoFiles[i + 1];
			photoBitmaps[i] = photoBitmaps[i + 1];
			photoFiles[i + 1] = null;
			photoBitmaps[i + 1] = null;
			photoViews[i + 1].setImageBitmap(null);
			photoViews[i].setImageBitmap(photoBitmaps[i]);
		}

		photoDeleteViews[photoCount - 1].setVisibility(View.GONE);
		photoCount--;
	}

	@Override
	public void onError(int from) {

	}

	/**
	 * Loads the resource labels and the seed codes 0,1,2,3,4,5,8,6, which are used until the
	 * server replies. It also wires the five photo and delete views, limits the content length and
	 * registers clicks. initialReasonCode must be read before getUserData runs.
	 */
	@Override
	public void initViews(View view) {
		List list = Arrays.asList(getResources().getStringArray(R.array.report_reason));
		reportReasonTexts = new ArrayList<>(list);
		reportReasonCodes = new ArrayList<>();
		selectedReasons = new ArrayList<>();
		reportReasonCodes.add("0");
		reportReasonCodes.add("1");
		reportReasonCodes.add("2");
		reportReasonCodes.add("3");
		reportReasonCodes.add("4");
		reportReasonCodes.add("5");
		reportReasonCodes.add("8");
		reportReasonCodes.add("6");

		reasonView = (TextView) view.findViewById(R.id.tv_reason);

		int[] photo_ids = {R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4, R.id.iv_photo5};
		int[] delete_ids = {R.id.rly_photo1_delete, R.id.rly_photo2_delete, R.id.rly_photo3_delete,
				R.id.rly_photo4_delete, R.id.rly_photo5_delete};
		for (int i = 0; i < 5; i++) {
			photoViews[i] = (ImageView) view.findViewById(photo_ids[i]);
			photoDeleteViews[i] = view.findViewById(delete_ids[i]);
			photoDeleteViews[i].setOnClickListener(this);
			photoDeleteViews[i].setVisibility(View.GONE);
		}

		contentInput = (EditText) view.findViewById(R.id.et_content);
		contentInput.addTextChangedListener(new TextWatcher() {
			String beforeText;

			@Override
			public void afterTextChanged(Editable editable) {
				// content is limited to 800 characters
				if (editable.length() == 801) {
					// Drops the last character, bringing the text back to 800. The setText call
					// re-enters this watcher at length 800, so it does not loop. Only a length of
					// exactly 801 is trimmed.
					reportText = editable.toString().substring(0, editable.toString().length() - 1);
					contentInput.setText(reportText);
					new AlertDialog.Builder(getActivity())
							.setMessage("내용은 800자까지 작성할 수 있어요.")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Log.i("SomeDay", "et.getText().length() = " + contentInput.getText().toString().trim().length());
									// After the alert, the cursor moves to the end of the trimmed
									// text.
									contentInput.setSelection(contentInput.getText().toString().trim().length());
								}
							})
							.show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// The default of -1 means no preselection. It is set before getUserData below, whose
		// callback reads it.
		initialReasonCode = getArguments().getInt("selected_reason_code", -1);

		view.findViewById(R.id.ib_reason).setOnClickListener(this);
		view.findViewById(R.id.ib_attach).setOnClickListener(this);
		view.findViewById(R.id.ib_photo1).setOnClickListener(this);
		view.findViewById(R.id.ib_photo2).setOnClickListener(this);
		view.findViewById(R.id.ib_photo3).setOnClickListener(this);
		view.findViewById(R.id.ib_photo4).setOnClickListener(this);
		view.findViewById(R.id.ib_photo5).setOnClickListener(this);
		view.findViewById(R.id.ib_confirm).setOnClickListener(this);

		bottomText = (AnyTextView) view.findViewById(R.id.ATV_bottom);
		// The lookup is asynchronous, so chipCloud, assigned on the next line, is ready when
		// buildChips runs in the callback.
		getUserData();
		chipCloud = (C_ChipCloud2) view.findViewById(R.id.chip_cloud);
	}

	/**
	 * Delete buttons confirm removal of slots 0 to 4, and photo buttons open the viewer or start a
	 * pick for that slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_attach:
				addPhoto();
				break;
			case R.id.ib_confirm:
				onConfirmClicked();
				break;
			case R.id.ib_reason:
				showReasonDialog();
				break;
			case R.id.rly_photo1_delete:
				confirmDeletePhoto(0);
				break;
			case R.id.rly_photo2_delete:
				confirmDeletePhoto(1);
				break;
			case R.id.rly_photo3_delete:
				confirmDeletePhoto(2);
				break;
			case R.id.rly_photo4_delete:
				confirmDeletePhoto(3);
				break;
			case R.id.rly_photo5_delete:
				confirmDeletePhoto(4);
				break;
			case R.id.ib_photo1:
				openPhotoViewer(0);
				break;
			case R.id.ib_photo2:
				openPhotoViewer(1);
				break;
			case R.id.ib_photo3:
				openPhotoViewer(2);
				break;
			case R.id.ib_photo4:
				openPhotoViewer(3);
				break;
			case R.id.ib_photo5:
				openPhotoViewer(4);
				break;
			default:
				break;
		}
	}

	/**
	 * Reapplies the title, back button, hidden tab bar and pan input mode each time the fragment
	 * returns.
	 */
	@Override
	public void onFragResume() {
		super.onFragResume();
		super.setTitle(getString(R.string.report));
		super.setLeftButton(true, R.drawable.ic_left_arrow);
		super.setTabBarVisible(false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
}
