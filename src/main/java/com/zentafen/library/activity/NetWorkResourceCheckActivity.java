/*
 * Reads a list of image URIs from the intent and pages through them in a ViewPager on a black
 * background. A tap on any photo closes the screen. onMyCreate returns false when the list is
 * missing, which makes the base class finish before any adapter is set.
 */
package com.zentafen.library.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zentafen.library.R;

import java.util.List;

/**
 * Shows the photos of "resourceUris" full screen, one a page, starting at "position".
 */
public class NetWorkResourceCheckActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<String> uris;

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onMyCreate(Bundle savedInstanceState) {
        uris = (List<String>) getIntent().getSerializableExtra("resourceUris");
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(0xFF000000);
        setContentView(viewPager);
        return uris != null;
    }

    @Override
    protected void initViews() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new ImageView that Glide loads, showing a placeholder until the
                // image arrives. The view itself is the page key, so isViewFromObject compares by
                // identity and destroyItem removes that same view.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(imageView).load(uris.get(position)).placeholder(R.mipmap.app_default_pic).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts at the "position" extra, or 0 when it is absent. ViewPager clamps a position
        // outside the list into its range.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void initListener() {
    }
}
