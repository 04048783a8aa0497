/*
 * Shows a five-page swipeable guide, each page inflated from one entry of layoutIds, with a row of
 * dot indicators marking the selected page. initViews wraps each layout id in a GuidePage, adds
 * them to a GuidePagerAdapter and attaches it to the LoopViewPager, while a page-change listener
 * switches the dot images. The dot array is sized from layoutIds but filled by five fixed view
 * lookups, so the two must change together.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class ServiceGuideFragment extends BaseFragment {
    /**
     * Array order is page order; each id is inflated as one page.
     */
    private final int[] layoutIds = {
            R.layout.layout_service_guide1_4,
            R.layout.layout_service_guide2_4,
            R.layout.layout_service_guide3_4,
            R.layout.layout_service_guide4_4,
            R.layout.layout_service_guide5_4,
    };
    private LoopViewPager viewPager;
    /**
     * Sized from layoutIds, but the elements stay null until initViews looks up the dot views.
     */
    private ImageView[] dotViews = new ImageView[layoutIds.length];

    public static ServiceGuideFragment newInstance(int position, Bundle parameters) {
        ServiceGuideFragment fragment = new ServiceGuideFragment();
        fragment.setArguments(parameters);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_someday_guide, container, false);
        super.initFragment(rootView, inflater, container);

        super.setTitle(getString(R.string.someday_guide));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(false);

        screenName = "SomeDayGuideFragment";
        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        viewPager = (LoopViewPager) rootView.findViewById(R.id.viewpager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(app, new ArrayList());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Sets the "on" image only on the dot whose index equals the selected position and
                // the "off" image on every other dot.
                for (int i = 0; i < dotViews.length; i++) {
                    if (i == position) {
                        dotViews[i].setImageResource(R.drawable.dot_on_img);
                    } else {
                        dotViews[i].setImageResource(R.drawable.dot_off_img);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // One fixed lookup per page; adding a layout needs a matching dot view here or the
        // listener reaches a null element.
        dotViews[0] = rootView.findViewById(R.id.iv_dot1);
        dotViews[1] = rootView.findViewById(R.id.iv_dot2);
        dotViews[2] = rootView.findViewById(R.id.iv_dot3);
        dotViews[3] = rootView.findViewById(R.id.iv_dot4);
        dotViews[4] = rootView.findViewById(R.id.iv_dot5);

        for (int i = 0; i < layoutIds.length; i++) {
            GuidePage guidePage = new GuidePage();
            guidePage.layoutId = layoutIds[i];
            pagerAdapter.addItem(guidePage);
        }

        // The adapter is attached only after every page item is added, so getCount reports all
        // pages when the pager first asks.
        viewPager.setAdapter(pagerAdapter);
    }

    private class GuidePage {
        public int layoutId;
    }

    /**
     * Each page's inflated view is itself the key returned from instantiateItem, which is why
     * isViewFromObject compares the view directly with the object.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List items;

        public GuidePagerAdapter(Context context, List items) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            pager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuidePage callbackItem = getItem(position);
            View view = inflater.inflate(callbackItem.layoutId, container, false);
            ViewPager pager = (ViewPager) container;
            // Added at index 0 of the pager; destroyItem later removes the same view by reference.
            pager.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state, and restoreState ignores whatever it
            // receives.
            return null;
        }

        public void addItem(GuidePage item) {
            items.add(item);
        }

        public GuidePage getItem(int position) {
            // The list is raw, so items are cast back; addItem only ever adds GuidePage objects.
            return (GuidePage) items.get(position);
        }
    }
}
