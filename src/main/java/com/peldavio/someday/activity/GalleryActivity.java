/*
 * Shows a swipeable, zoomable full-screen pager of photos whose file paths arrive in the launching
 * intent, with a label showing the current photo number and the total. onContentReady reads the
 * extras and copies the path list into an array. It then builds the adapter, jumps to the selected
 * page and wires the close button to back navigation. The inner adapter inflates one zoomable
 * image view per page and loads each file with Picasso. It also writes imageView, scaledBitmap and
 * screenWidth into the activity's fields, so those hold values from the most recently created
 * page, which is not necessarily the visible one.
 */
package com.peldavio.someday.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 사진 상세보기 화면
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	/************************************************************************
	 * inner variables
	 ************************************************************************/

	private ViewPager viewPager = null;

	@SuppressWarnings("rawtypes")
private List photoList = new ArrayList(); // 사진 목록
	private String[] photoPaths; // 사진 파일명 배열

	/**
	 * Changed only by onPageSelected, so it stays 0 until the first swipe, even when the pager
	 * opened on another index.
	 */
	private int currentPosition; // 현재 위치

	private TextView photoNumberText; // 사진 번호 표시
	/**
	 * The label's total comes from the "photo_count" extra, not from the number of paths, so it
	 * can differ from the number of pages.
	 */
	private int photoCount; // 사진 총 개수

	/**
	 * Overwritten each time the adapter creates a page; the pager also creates neighbouring pages,
	 * so this is the latest one built.
	 */
	private ImageViewTouch imageView;
	private Bitmap scaledBitmap;

	private int screenWidth;
	private int referenceWidth;

	private double ratioA = 1.0;
	private double ratioB = 1.0;

	/************************************************************************
	 * lifecyle
	 ************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);
	}

	/************************************************************************
	 * overriding functions (abstract)
	 ************************************************************************/

	@Override
	public void onContentReady() {

		super.onContentReady();

		// The "photo_paths" extra is required: a missing extra gives null, and the size() call
		// below then throws.
		photoList = getIntent().getStringArrayListExtra("photo_paths");
		final int position = getIntent().getIntExtra("photo_select", 0);
		photoCount = getIntent().getIntExtra("photo_count", 0);
		photoPaths = new String[photoList.size()];

		Log.i("SomeDay", "list.size() = " + photoList.size());
		int i = 0;

		// Copies the paths in list order, so page index i shows list entry i.
		for (Object obj : photoList) {
			photoPaths[i] = (String) obj;
			i++;
		}

		photoNumberText = findViewById(R.id.tv_photo_num);
		// The first number is one-based: "photo_select" 2 with "photo_count" 5 passes 3 and 5 to
		// the format.
		photoNumberText.setText(String.format(
				getString(R.string.photo_number),
				position + 1,
				photoCount));

		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(new PhotoPagerAdapter(photoPaths));
		// The listener is added only after this call, so it is not notified of the initial page;
		// the label above already covers that page.
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				photoNumberText.setText(
						String.format(
								getString(R.string.photo_number),
								currentPosition + 1,
								photoCount));
			}
		});

		findViewById(R.id.ib_close).setOnClickListener(this);
	}

	/************************************************************************
	 * user interaction
	 ************************************************************************/

	@Override
	public void onClick(View v) {
		// The close button behaves exactly like the system back key.
		onBackPressed();
	}

	/************************************************************************
	 * classes
	 ************************************************************************/

	private class PhotoPagerAdapter extends PagerAdapter {

		private String[] photoPaths;
		private LayoutInflater inflater;

		PhotoPagerAdapter(String[] photos) {
			photoPaths = photos;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return photoPaths.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as removed on
			// notifyDataSetChanged and rebuild it through instantiateItem.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so the view and
			// its key are the same object.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// With this returning null and restoreState empty, the adapter keeps no page state
			// across recreation.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// attachToRoot is false because the view is added to the container explicitly at the
			// end of this method.
			View itemView = inflater.inflate(R.layout.item_gallery_image, container, false);
			imageView = itemView.findViewById(R.id.image);
			
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds= true;

			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;

			Log.i("SomeDay", "width = " + screenWidth);

			// decodeFile returns null when the path is not a readable image file
			Bitmap decoded = BitmapFactory.decodeFile(GalleryActivity.this.photoPaths[position]);
			if (decoded != null) {
				// Stretches the decoded image to a square of the screen width, for example
				// 1080x1080 on a 1080-pixel-wide display, regardless of aspect ratio; the
				// displayed image is loaded separately by Picasso below.
				scaledBitmap = Bitmap.createScaledBitmap(decoded, screenWidth, screenWidth, true);
			}

			// Each branch loads the same file into imageView with Picasso; they differ only in
			// what they log.
			if(new File(photoPaths[position]).exists()){
				if(screenWidth > referenceWidth){
					Picasso.get().load(new File(photoPaths[position])).into(imageView);
					Log.e("SomeDay","bounds.outWidth1 = "+ bounds.outWidth);
					Log.e("SomeDay","bounds.outHeight1 = "+ bounds.outHeight);
				}else{
					Picasso.get().load(new File(photoPaths[position])).into(imageView);
					Log.e("SomeDay","bounds.outWidth2 = "+ bounds.outWidth);
					Log.e("SomeDay","bounds.outHeight2 = "+ bounds.outHeight);
				}
			}else {
				Picasso.get().load(new File(photoPaths[position])).into(imageView);
			}

			// The view is both added here and returned as the key that isViewFromObject compares
			// against.
			container.addView(itemView, 0);

			return itemView;
		}
	}
}
