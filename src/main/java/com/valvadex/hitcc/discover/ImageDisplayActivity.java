/*
 * Shows one image full screen in a pager, with pinch zoom, an expand animation on open and a
 * shrink animation on tap. onCreate records the screen size, stores the imageUrl extra in pathList
 * and gives the pager one inflated loading page. When the adapter instantiates that page, it sets
 * up the SmoothImageView, attaches PhotoViewAttacher and loads the image with AQuery, either from
 * a local file or from a URL. MyMatrixChangedListener compares the zoomed bounds with the stored
 * screen width to switch pager touch interception, and a tap runs onBack, which finishes the
 * activity once the exit transform completes.
 */
package com.valvadex.hitcc.discover;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valvadex.hitcc.view.CustomViewPager;
import com.valvadex.hitcc.view.SmoothImageView;
import com.hitcc.tcchr.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDisplayActivity extends AppCompatActivity {

    AQuery aQuery;
    Handler handler = new Handler();
    int currentPage = 0;
    CustomViewPager viewPager;
    MyViewPagerAdapter pagerAdapter;
    PopupWindow popWindow;
    ImageView showImage;
    int width;
    int height;
    String filePath = "";
    String imageurl;
    List<String> pathList = new ArrayList<>();

    // 图片原始位置和尺寸
    private int mLocationX = 0;
    private int mLocationY = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Reads the whole stream into a byte array in 1024-byte chunks and closes the input it was
     * given; an empty stream yields an empty array.
     */
    public static byte[] readInputStream(InputStream is) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        is.close();
        return outStream.toByteArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android accepts window features only before the
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_imagedisplay);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;

        aQuery = new AQuery(this);
        // The window spans the full width, and its height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // pathList and the views list must have the same length, because instantiateItem indexes
        // both with the same position; here each holds one entry.
        pathList.add(getIntent().getStringExtra("imageUrl"));

        getIntent();

        viewPager = (CustomViewPager) findViewById(R.id.image_pager);
        List<View> views = new ArrayList<View>();
        views.add(LayoutInflater.from(this).inflate(R.layout.loading_imgviewpage, null));
        pagerAdapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {
            // Suppresses the system exit animation when finishing, since onBack has already played
            // the shrink transform.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * v must be a SmoothImageView. The activity finishes when the transform listener reports mode
     * 2 after transformOut.
     */
    public void onBack(View v) {
        SmoothImageView smoothImageView = (SmoothImageView) v;
        smoothImageView.setOnTransformListener(new SmoothImageView.TransformListener() {

            @Override
            public void onTransformComplete(int mode) {
                if (mode == 2) {
                    finish();
                }
            }
        });
        smoothImageView.transformOut();
    }

    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page from the container but keeps it in the list, so instantiateItem can
            // add it again.
            container.removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(mListViews.get(position), 0);
            SmoothImageView img = (SmoothImageView) mListViews.get(position).findViewById(R.id.showImage);

            // When no source position was recorded, the animation starts from a zero-size origin
            // at the screen centre; for example, a 1080x1920 screen gives (540, 960).
            if (mLocationX == 0) {
                img.setOriginalInfo(0, 0, width / 2, height / 2);
            } else {
                img.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            }
            img.transformIn();
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
            mAttacher.setAllowParentInterceptOnEdge(false);
            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mAttacher.setOnMatrixChangeListener(new MyMatrixChangedListener(viewPager));
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    // The attacher is released before the exit animation starts.
                    mAttacher.cleanup();
                    onBack(view);
                }
            });


            // AQuery sets the bitmap through the parent callback first, and then update lets the
            // attacher recompute its matrix for the new image size.
            BitmapAjaxCallback cb = new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    mAttacher.update();
                }

            };
            cb.rotate(true);
            filePath = pathList.get(position);

            if (filePath.startsWith("file://")) {
                filePath = filePath.replaceFirst("file://", "");
            }

            File file = new File(filePath);

            // An existing local file is loaded at target width 600. Otherwise the entry is treated
            // as a URL, any cached bitmap is preset for display while loading, memory and file
            // caching are on, and there is no fallback image.
            if (file.exists()) {
                aQuery.id(img).image(file, true, 600, cb);
            } else {
                try {

                    cb.preset(aQuery.getCachedImage(pathList.get(position)));
                    aQuery.id(img).image(pathList.get(position), true, true, 600, 0, cb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    class MyMatrixChangedListener implements PhotoViewAttacher.OnMatrixChangedListener {

        float left = 0;
        float right = 0;
        CustomViewPager viewPager;


        public MyMatrixChangedListener(CustomViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onMatrixChanged(RectF rect) {
            if (rect.left < 0 && rect.right > width)
                viewPager.setTouchIntercept(false);
            else
                viewPager.setTouchIntercept(true);
        }


    }

}
