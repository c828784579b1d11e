/*
 * Shows a full-screen, swipeable gallery of images whose URLs come in one comma-separated intent
 * extra, opening at a given position. mPosition and mCount drive three views together: the dot
 * indicator, the gallery selection, and the left and right arrow buttons. refreshArrowState hides
 * each arrow at its end of the list. The position changes through the gallery's selection callback
 * or the arrow listener, and both then call refreshArrowState. onCreate runs initView before
 * initData and setViewEvent, because those use the views it looks up.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.FullScreenGalleryAdapter;
import com.fenvanor.redpacket.utils.ClickLimit;
import com.fenvanor.redpacket.widget.BoyaaAutoSlidGallery;
import com.fenvanor.redpacket.widget.BoyaaDots;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FullScreenGalleryActivity extends Activity {
    /**
     * All image URLs joined by commas, from the "appEntity" extra.
     */
    private String mlargeImage;
    /**
     * mCount is the number of non-empty URLs; mPosition is the index shown now, starting from the
     * "position" extra or 0.
     */
    private int mCount, mPosition;
    private BoyaaDots mDotsView;
    private BoyaaAutoSlidGallery mGallery;
    private Button mBtnLeftArrow;
    private Button mBtnRightArrow;
    private Activity mActivity;
    private final String pageName = "FullScreenGalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.full_screen_gallery_layout);
        Intent intent = getIntent();
        if (intent != null) {
            mlargeImage = intent.getStringExtra("appEntity");
            mPosition = intent.getIntExtra("position",0);
        }
        initView();
        initData();
        setViewEvent();

    }

    private void initView() {
        mGallery = (BoyaaAutoSlidGallery)findViewById(R.id.gallery_full_screem);
        mDotsView = (BoyaaDots)findViewById(R.id.dots_full_screen);
        mBtnLeftArrow = (Button) findViewById(R.id.btn_left_arrow);
        mBtnRightArrow = (Button) findViewById(R.id.btn_right_arrow);
    }

    private void initData() {
        // mCount is still 0 here, so the right arrow test compares against -1. The state is set
        // right when refreshArrowState runs again from the selection listener or an arrow click.
        refreshArrowState();
        final ArrayList<String> imageUrlList = new ArrayList<String>();
        if (!TextUtils.isEmpty(mlargeImage)) {
            // Empty pieces are skipped: "a.jpg,,b.jpg" gives two URLs, so mCount is 2.
            final String[] images = mlargeImage.split(",");
            for (final String bigImageUrl : images) {
                if (!TextUtils.isEmpty(bigImageUrl)) {
                    imageUrlList.add(bigImageUrl);
                }
            }
        }

        mCount = imageUrlList.size();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.dot_blue);
        Bitmap blackBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.dot_black);

        mDotsView.setDot(bitmap, blackBitmap);
        mDotsView.setMarginPs(8);
        // One dot per image, with the starting position marked.
        mDotsView.setDotcount(mCount);
        mDotsView.setSelectIndex(mPosition);

        // Hidden at first; refreshArrowState shows it again once the position is above 0.
        mBtnLeftArrow.setVisibility(View.GONE);
        final FullScreenGalleryAdapter mImageAdapter = new FullScreenGalleryAdapter(
                this, imageUrlList);
        mGallery.setAdapter(mImageAdapter);
        mGallery.setSelection(mPosition);
    }

    private void setViewEvent() {
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on an image closes the screen, but only when ClickLimit.mutipleClick()
                // allows it.
                if (ClickLimit.mutipleClick()) {
                    finish();
                }
            }
        });

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Swipes update mPosition as well, so the dots and arrows follow the gallery.
                mPosition = position;
                mDotsView.setSelectIndex(mPosition);
                refreshArrowState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBtnRightArrow.setOnClickListener(arrowListener);
        mBtnLeftArrow.setOnClickListener(arrowListener);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shared by both arrows; any view other than the right arrow is treated as left. The bounds
     * checks keep mPosition within 0 to mCount - 1. For example, with 3 images at index 2, a right
     * click moves nothing and only refreshes the arrows.
     */
    View.OnClickListener arrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnRightArrow) {
                if ((mPosition < (mCount - 1))) {
                    mGallery.move(1);
                    mPosition++;
                }
            } else {
                if (mPosition > 0) {
                    mGallery.move(-1);
                    mPosition--;
                }
            }
            refreshArrowState();
        }
    };

    private void refreshArrowState() {
        // Both arrows are shown first and then hidden at the ends. With 3 images, index 0 hides
        // left, 1 shows both, and 2 hides right.
        mBtnRightArrow.setVisibility(View.VISIBLE);
        mBtnLeftArrow.setVisibility(View.VISIBLE);
        // With one image, mPosition is both the last index and 0, and both arrows are hidden.
        if (mPosition == (mCount - 1)) {
            mBtnRightArrow.setVisibility(View.GONE);
        }
        if (mPosition == 0) {
            mBtnLeftArrow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);

    }
}
