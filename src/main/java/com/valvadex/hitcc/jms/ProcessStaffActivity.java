/*
 * Shows three tabbed pages for the ProcessOrderModel passed in the launching intent. The three
 * fragments share one argument bundle and sit in a view pager, with a cursor image under the three
 * labels. Label clicks and AddStaffSucces only change the pager's current item. onPageSelected
 * then slides the cursor from the old tab's x position to the new one and highlights the matching
 * label. currIndex holds the last selected page, and onPageSelected reads it before overwriting
 * it.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valvadex.hitcc.adapter.jms.ProcessFragmentPagerAdapter;
import com.valvadex.hitcc.listener.AddStaffCallback;
import com.valvadex.hitcc.model.ProcessOrderModel;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.view.CustomViewPager;
import com.valvadex.hitcc.view.PullToRefreshView;
import com.hitcc.tcchr.R;

import java.util.ArrayList;

public class ProcessStaffActivity extends AppCompatActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AddStaffCallback {
    private TextView tvTitle;
    private CustomViewPager mViewPager;
    private ImageView cursor;
    private TextView bookTextView, staffTextView, selectedTextView;
    private ArrayList<Fragment> fragmentArrayList;
    private int bmpW;                            //游标宽度
    private int offset = 0;                        //动画图片偏移量
    private int currIndex = 0;                // 当前页卡编号
    private int position_one, position_two;    //移动条图片的偏移量
    private ProcessOrderModel mProcessOrderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_staff_activity);

        // Without the extra, the activity finishes and returns before initView, so no views,
        // fragments or listeners are set up.
        if (!getIntent().hasExtra("ProcessOrderModel")) {
            MyToast.showToast("No ProcessOrderModel");
            this.finish();
            return;
        }
        mProcessOrderModel = (ProcessOrderModel) getIntent().getSerializableExtra("ProcessOrderModel");

        initView();
    }

    private void initView() {
        tvTitle = (TextView) this.findViewById(R.id.title_text);
        tvTitle.setText(getResources().getText(R.string.staff_list));
        this.findViewById(com.makeramen.R.id.left).setOnClickListener(this);
        // The labels must be found first, because InitViewPager calls resetTextViewTextColor,
        // which colors all three of them.
        InitTextView();
        InitImageView();
        InitViewPager();
    }

    /**
     * 初始化三个标签并设置点击监听
     */
    private void InitTextView() {
        bookTextView = (TextView) findViewById(R.id.picture_text);
        staffTextView = (TextView) findViewById(R.id.movie_text);
        selectedTextView = (TextView) findViewById(R.id.music_text);

        bookTextView.setOnClickListener(new MyOnClickListener(0));
        staffTextView.setOnClickListener(new MyOnClickListener(1));
        selectedTextView.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 初始化viewpager
     * 将三个页面添加进viewpager
     */
    private void InitViewPager() {
        mViewPager = (CustomViewPager) findViewById(R.id.vPager);

        // This must run before the adapter is built, since it fills fragmentArrayList.
        InitFragment();

        mViewPager.setTouchIntercept(false);

        ProcessFragmentPagerAdapter adapter = new ProcessFragmentPagerAdapter(getSupportFragmentManager(), fragmentArrayList);

        mViewPager.setAdapter(adapter);

        //设置viewpager中页面的缓存个数
        mViewPager.setOffscreenPageLimit(2);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never recreates
        // a fragment.
        mViewPager.setCurrentItem(0);

        // The page change listener is attached only afterwards, so the first label's starting
        // highlight is set here by hand.
        resetTextViewTextColor();
        bookTextView.setTextColor(getResources().getColor(R.color.color_3391ec));

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化游标
     * 计算三个标签的宽度
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);

        //获取屏幕宽度，用来重新设定游标的宽度
        DisplayMetrics dm = new DisplayMetrics();

        //getWindowManager()--activity类的方法，获取windowmanager，继而获取屏幕显示器
        //.getDefaultDisplay()----WindowManager接口的方法，获取屏幕显示
        //.getMetrics(dm)----Display类的方法，用来获取屏幕的相关信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // For a width of 1080, bmpW is 360, position_one is 360 and position_two is 720.
        int width = dm.widthPixels;

        //将宽度三等分
        bmpW = width / 3;

        //根据宽度设定游标图片的宽度
        setBmpW(cursor, bmpW);

        //offset为每次滑动后的偏移量，
        //设置为0，因为开始游标是从0开始的
        offset = 0;

        //一个和两个三等分的距离,即游标x方向的偏移位置
        double onethree = width / 3.0;
        // position_two doubles the truncated third rather than rounding two thirds. For a width of
        // 1000, position_one is 333 and position_two is 666.
        position_one = (int) onethree;
        position_two = position_one * 2;
    }

    private void InitFragment() {
        fragmentArrayList = new ArrayList<Fragment>();

        Bundle bundle = new Bundle();
        // The same Bundle instance goes to all three fragments. The list order 0, 1, 2 matches the
        // label indexes given to MyOnClickListener and the cases in onPageSelected.
        bundle.putSerializable("ProcessOrderModel", mProcessOrderModel);

        BookedFragment mBookFragment = new BookedFragment();
        mBookFragment.setArguments(bundle);

        InformationFragment mStaffFragment = new InformationFragment();
        mStaffFragment.setArguments(bundle);

        SelectedFragment mSelectedFragment = new SelectedFragment();
        mSelectedFragment.setArguments(bundle);

        fragmentArrayList.add(mBookFragment);
        fragmentArrayList.add(mStaffFragment);
        fragmentArrayList.add(mSelectedFragment);
    }

    /**
     * viewpage选择器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case builds a translation from the previous tab's x offset to the new tab's x
            // offset. For example, going from page 2 to page 0 at width 1080 moves the cursor from
            // 720 to 0.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        resetTextViewTextColor();
                        bookTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                        resetTextViewTextColor();
                        bookTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        // offset stays 0, so this starts from tab 0's position.
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        resetTextViewTextColor();
                        staffTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        resetTextViewTextColor();
                        staffTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                        resetTextViewTextColor();
                        selectedTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        resetTextViewTextColor();
                        selectedTextView.setTextColor(getResources().getColor(R.color.color_3391ec));
                    }
                    break;
            }

            // Stored before the animation starts, so the next selection uses this page as its
            // starting point.
            currIndex = position;

            //将此属性设置为true可以使动画结束后，保持动画的状态
            animation.setFillAfter(true);

            //设置动画播放的时长
            animation.setDuration(300);

            //开始动画效果
            cursor.startAnimation(animation);
        }

    }

    /**
     * 游标宽度
     */
    private void setBmpW(ImageView img, int width) {
        // The existing layout params are changed in place, and setLayoutParams is called so the
        // new width is applied.
        ViewGroup.LayoutParams para = img.getLayoutParams();
        para.width = width;
        img.setLayoutParams(para);
    }

    /**
     * 重置文字颜色
     */
    private void resetTextViewTextColor() {
        // All three labels are reset before the chosen one is colored, so only one label is
        // highlighted at a time.
        bookTextView.setTextColor(getResources().getColor(R.color.paymentselect));
        staffTextView.setTextColor(getResources().getColor(R.color.paymentselect));
        selectedTextView.setTextColor(getResources().getColor(R.color.paymentselect));
    }

    /**
     * 头标点击监听 根据传下来的index判断跳转到哪个页面
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        /**
         * subscript is the page index, from 0 to 2, in the order the fragments were added.
         */
        public MyOnClickListener(int subscript) {
            index = subscript;
        }

        @Override
        public void onClick(View v) {
            // If index differs from the current page, ViewPager calls onPageSelected, which moves
            // the cursor and recolors the labels. Clicking the current tab changes nothing.
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    @Override
    public void onClick(View v) {
        // Only the left header control is registered with this listener in initView, and it closes
        // the screen.
        if (v.getId() == com.makeramen.R.id.left) {
            this.finish();
        }
    }

    @Override
    public void AddStaffSucces() {
        // Page 2 holds the SelectedFragment. Changing the item here goes through onPageSelected
        // like a label click.
        mViewPager.setCurrentItem(2);
    }
}
