/*
 * Shows a swipeable, zoomable gallery of posted images. The caller passes a Serializable list of
 * GImagePostedList.FileImage under "fileList" and a start index under "currentPosition". onCreate
 * inflates the layout, initView looks up the views, and initData wires up the pager and the
 * "n/total" title. MyImageAdapter builds one PhotoView per page and loads NetUrl.SERVICE3 plus the
 * file path into it through Glide, showing the base activity's progress dialog while it loads.
 */
package com.dortevio.cd.sales.client2.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.photoview.PhotoView;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GImagePostedList;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.PhotoViewPager;

import java.util.ArrayList;

public class ImageLookActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ImageLookActivity.class.getSimpleName();

    private ImageView imageViewback;
    private TextView mTvImageCount;
    private PhotoViewPager mViewPager;
    private MyImageAdapter adapter;

    /**
     * Zero-based index of the page on screen; the title shows it plus one.
     */
    private int currentPosition;
    private ArrayList<GImagePostedList.FileImage> fileImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dortevio.cd.sales.client.R.layout.activity_image_look);
        // The views must be looked up after setContentView and before initData, because initData
        // uses the pager and the title.
        initView();
        initData();
    }

    private void initView() {
        mViewPager = findViewById(com.dortevio.cd.sales.client.R.id.photo_view_pager);
        // This id comes from com.veldatix.record.R, so activity_image_look must contain a view with
        // that id or this lookup returns null.
        mTvImageCount = findViewById(com.veldatix.record.R.id.tv_title);
        imageViewback = findViewById(com.dortevio.cd.sales.client.R.id.iv_back);
        imageViewback.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to 0, the first image, when the caller passes no index.
        currentPosition = intent.getIntExtra("currentPosition", 0);
        fileImageList = (ArrayList<GImagePostedList.FileImage>) intent.getSerializableExtra("fileList");
        adapter = new MyImageAdapter(fileImageList, this);
        mViewPager.setAdapter(adapter);
        // false jumps straight to the page with no scroll animation. The listener is added
        // afterwards, so the title for this first page is set by hand on the next line.
        mViewPager.setCurrentItem(currentPosition, false);
        // Integer addition runs before the strings are joined, so index 2 of 5 images shows "3/5".
        mTvImageCount.setText(currentPosition +1  +"/"+ fileImageList.size());

        // Keeps currentPosition and the title in step as the user swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                mTvImageCount.setText(currentPosition+1 +"/"+ fileImageList.size());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.dortevio.cd.sales.client.R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Non-static inner class, so it can call the enclosing activity's progress dialog methods
     * directly. It keeps its own reference to the list it was given.
     */
    public class MyImageAdapter extends PagerAdapter {
        public final String TAG = MyImageAdapter.class.getSimpleName();

        private ArrayList<GImagePostedList.FileImage> fileImageList = new ArrayList<>();

        private Activity activity;

        public MyImageAdapter(ArrayList<GImagePostedList.FileImage> fileImageList, Activity activity){
            this.fileImageList = fileImageList;
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The full URL is NetUrl.SERVICE3 followed directly by filePath, and no separator is
            // inserted between them.
            String url = NetUrl.SERVICE3+fileImageList.get(position).filePath;
            PhotoView photoView = new PhotoView(activity);
            // The dialog is shown before each load, and both listener callbacks dismiss it, so a
            // failed load does not leave it open.
            showDefProgressDialog("");
            Glide.with(activity)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            dismissDefProgressDialog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            dismissDefProgressDialog();
                            // Returning false, here and on failure, keeps Glide's normal handling,
                            // so a loaded image is still set into the PhotoView.
                            return false;
                        }
                    })
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public int getCount() {
            // A null list yields no pages rather than an exception.
            return fileImageList != null ? fileImageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as changed, so a call to notifyDataSetChanged
            // rebuilds all pages.
            return POSITION_NONE;
        }
    }

}
