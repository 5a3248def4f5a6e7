/*
 * Full-screen image viewer. Callers pass a list of image URLs and a start position in the Intent,
 * and a pager shows one fragment per URL with a "current/total" counter. The arguments are parsed
 * before any layout is set, so bad input ends the screen early with a toast. Each page fragment
 * carries its URL in its arguments and loads it with Glide. Tapping a photo closes the viewer, and
 * each page change updates the stored index and the counter.
 */
package cn.sytalor.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.core.util.CoreWindowUtil;
import cn.sytalor.photo.R;
import cn.sytalor.photo.widget.PhotoView;
import cn.sytalor.photo.widget.PhotoViewAttacher;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class PhotoViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    ViewPager vPager;
    ImageAdapter mAdapter;

    private static final String KEY_URLS = "key_urls";
    private static final String KEY_START = "key_start";
    private static final String KEY_URL = "key_url";

    private ArrayList<String> mPhotoUrlList;
    /**
     * Holds the start index from the Intent, then the current page after each swipe;
     * refreshIndexText reads it.
     */
    private int mStartIndex;
    private TextView vIndex;

    public static void jump(Context context, ArrayList<String> urls, int index) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        i.putStringArrayListExtra(KEY_URLS, urls);
        i.putExtra(KEY_START, index);
        context.startActivity(i);
    }

    /**
     * Single-image shortcut: wraps the URL in a one-element list and opens it at position 0.
     */
    public static void simple(Context context, String url) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        jump(context, urls, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing URL list makes size() throw inside parseArgus, which lands here. The
            // activity then shows a toast and finishes before any view is created.
            parseArgus();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CoreWindowUtil.setFullScreen(getWindow());
        setContentView(R.layout.photo_act_view_photo);
        vPager = findViewById(R.id.img_display_viewpager);
        vIndex = findViewById(R.id.img_display_index);
        mAdapter = new ImageAdapter(getSupportFragmentManager());
        vPager.setAdapter(mAdapter);
        // This is set before the listener is attached, so no onPageSelected fires for it. The
        // explicit refresh below fills in the counter instead.
        vPager.setCurrentItem(mStartIndex);
        vPager.setOnPageChangeListener(this);
        refreshIndexText();
    }

    private void parseArgus() throws Exception {
        Intent i = getIntent();
        mPhotoUrlList = i.getStringArrayListExtra(KEY_URLS);
        mStartIndex = i.getIntExtra(KEY_START, 0);
        // An index past the end falls back to the first image, e.g. index 5 with three URLs opens
        // at 0.
        if (mStartIndex >= mPhotoUrlList.size())
            mStartIndex = 0;
    }

    private class ImageAdapter extends FragmentStatePagerAdapter {
        ImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for its position, which the adapter may destroy and
            // recreate as pages scroll.
            ImageFragment f = new ImageFragment();
            f.setImageUrl(mPhotoUrlList.get(position));
            return f;
        }

        @Override
        public int getCount() {
            return mPhotoUrlList.size();
        }
    }

    /**
     * Public, static and with an empty constructor, so the fragment manager can recreate it on its
     * own. Its only input is the URL in its arguments.
     */
    public static class ImageFragment extends Fragment {

        private String mImgUrl = "";
        private PhotoView vImg;

        public ImageFragment() {
        }

        /**
         * Kept in the arguments, which the fragment manager restores with the fragment.
         */
        public void setImageUrl(String imgUrl) {
            Bundle args = new Bundle();
            args.putString(KEY_URL, imgUrl);
            setArguments(args);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                // The URL is read from the arguments here rather than kept in a field by
                // setImageUrl, so a recreated fragment still gets it. Missing arguments leave it
                // empty.
                mImgUrl = getArguments().getString(KEY_URL, "");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.photo_fragment_view_photo, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            vImg = view.findViewById(R.id.frag_imageview);
            vImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Any tap on the photo closes the whole viewer, not just this page.
                    getActivity().finish();
                }
            });
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(mImgUrl).asBitmap().into(vImg);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mStartIndex = position;
        refreshIndexText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void refreshIndexText() {
        // Converts the zero-based index to one-based, e.g. position 1 of three URLs shows "2/3".
        String text = (mStartIndex + 1) + "/" + mPhotoUrlList.size();
        vIndex.setText(text);
    }
}
