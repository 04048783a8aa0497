/*
 * Single-status certificate upload screen. A link-styled text opens an external court website in a
 * browser. The publish button opens the gallery through the SelectPhotoManager singleton, and
 * onActivityResult hands the gallery and crop results back to that manager. The manager then calls
 * onImageReady with the chosen file. That file is downsampled, re-encoded as JPEG in place and
 * sent as a multipart upload; a success alert then returns to the previous page.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.SelectPhotoManager;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UnmarriedCertificationFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {
	public static UnmarriedCertificationFragment newInstance(int pageNo, Bundle args) {
		UnmarriedCertificationFragment fragment = new UnmarriedCertificationFragment();
		fragment.setArguments(args);
		fragment.position = pageNo;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_unmarried_certification, container, false);
		super.initFragment(v, inflater, container);
		super.setTitle(getString(R.string.unmarried_certification));
		super.setLeftButton(true, R.drawable.ic_left_arrow);

		// screenName labels this screen for the fragment's tracking.
		screenName = "UnmarriedCertificationFragment";

		return v;
	}

	@Override
	public void initViews(View v) {
		TextView tvIssue = v.findViewById(R.id.tv_issue);
		final String linkUrlText = getString(R.string.unmarried_certification_tip5);

		// The first three characters of the tip stay plain, and the rest is appended colored and
		// underlined; the string must be at least three characters long, or substring throws.
		tvIssue.setText(linkUrlText.substring(0, 3));
		SpannableStringBuilder ssb = AppUtils.createStyledText(
				linkUrlText.substring(3, linkUrlText.length()), 0, Color.parseColor("#14a7f3"), (int) tvIssue.getTextSize());
		// The underline runs from 0 to length - 3, which covers the whole appended part.
		ssb.setSpan(new UnderlineSpan(), 0, linkUrlText.length() - 3, 0);
		tvIssue.append(ssb);

		v.findViewById(R.id.tv_issue).setOnClickListener(this);
		v.findViewById(R.id.ib_publish).setOnClickListener(this);
	}

	/**
	 * Errors reported by SelectPhotoManager are ignored.
	 */
	@Override
	public void onError(int progress) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_publish:
				startPhotoPicker();
				break;
			case R.id.tv_issue:
				openCourtSite();
				break;
		}
	}

	/**
	 * Picks a decode sample size that brings the file size close to the target. The target is
	 * 200,000 bytes, or AppState.maxCacheBytes when that is larger. Because the sample size
	 * divides both width and height, pixel count falls by its square, hence the square root. For
	 * example, 1,800,000 bytes against 200,000 gives a ratio of 9, a square root of 3 and a sample
	 * size of 3. Files at or under the target keep a sample size of 1.
	 */
	private BitmapFactory.Options createSampledOptions(long fileSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		final int TARGET_SIZE = 200*1000; // 200 kilobyte
		int targetSize = TARGET_SIZE;

		if (AppState.maxCacheBytes > TARGET_SIZE)
			targetSize = AppState.maxCacheBytes;

		if (fileSize > targetSize)
			options.inSampleSize = (int)Math.ceil(Math.sqrt(fileSize*1.0 / targetSize));

		Logger.logError("size, target_size " + fileSize + ", " +
				targetSize + ", options.inSampleSize :" + options.inSampleSize);

		return options;
	}

	@Override
	public void onImageReady(Bitmap photo, File photoFile) {
		// No upload is attempted when the picker returns no file or a missing one; the passed
		// Bitmap is replaced by a fresh decode below.
		if (photoFile == null || !photoFile.exists()) {
			return;
		}

		// The "type" part is sent as empty plain text.
		RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "");

		try {
			BitmapFactory.Options options = createSampledOptions(photoFile.length());
			photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
			// The picked file is overwritten in place, so the upload below sends the downsampled
			// JPEG at quality 100.
			try (FileOutputStream fos = new FileOutputStream(photoFile.getAbsolutePath())) {
				if (photo == null)
					return;

				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
		} catch (FileNotFoundException e) {
			tracker.logActivity("exception", "single cert photo file not found");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		RequestBody imageBody = RequestBody.create(photoFile,
				MediaType.parse("multipart/form-data"));
		MultipartBody.Part photoPart = MultipartBody.Part
				.createFormData("photo", photoFile.getName(), imageBody);

		ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
		// The certificate goes to publishCertFile with the current stepCount and 0 as the second
		// argument.
		Call<com.google.gson.JsonObject> call = apiService.publishCertFile(UserInfo.stepCount, 0, type, photoPart);
		// The loading state shown here is cleared through resetDismissTimer in both callbacks.
		showLoading();
		call.enqueue(new ApiCallback(activity, "publishCertFile") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				resetDismissTimer();

				// When the response has no "result_msg", a local completion message is used.
				String resultMessage = JsonUtils.getString(obj, "result_msg",
						getString(R.string.file_publish_complete_msg));

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(resultMessage);

				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity)getActivity()).onBackPressed();
					}
				});

				builder.show();
			}
		});
	}

	private void openCourtSite() {
		String uriGoogle = "http://efamily.scourt.go.kr";
		// ACTION_VIEW with an http URI lets the system open the site in a browser.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(uriGoogle));
		startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A gallery result with no URI shows a hard-coded error dialog, yet the result is
			// still passed to the manager below.
			if (requestCode == 2 && data.getData() == null) {
				new com.afollestad.materialdialogs.CustomDialog.Builder(getContext())
						.contentColor(ContextCompat.getColor(getContext(), R.color.text_black_4))
						.content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
						.positiveText(R.string.confirm).show();
			}
			// request codes handled by SelectPhotoManager
			if (requestCode == 69
					|| requestCode == 2) {
				// Request codes 69 and 2 are the ones routed to SelectPhotoManager; it is
				// re-initialized with this fragment first, so onImageReady is called on this
				// fragment.
				SelectPhotoManager manager = SelectPhotoManager.getInstance();
				manager.init(this, activity);
				manager.setCircleCrop(true);
				manager.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Opens the gallery; the chosen photo comes back through onActivityResult, then onImageReady.
	 */
	private void startPhotoPicker() {
		SelectPhotoManager manager = SelectPhotoManager.getInstance();
		manager.init(this, activity);
		manager.openGallery(false, 0);
	}
}
