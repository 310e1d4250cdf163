/*
 * Shows a rental package detail screen, sends two requests through the request manager and handles
 * both results in onRequestFinished by matching request ids. On creation one request fetches the
 * package detail and one fetches the user's deposit status. The detail result fills the text
 * fields, the toy grid and an image carousel. The carousel is driven by a background thread that
 * posts page indices to a main-thread Handler every two seconds; it pauses while the pager is
 * touched and stops once onDestroy clears isRunning. The deposit result sets isDeposit, which
 * gates the rent, collect and free-trial buttons: null shows a reopen-page toast, "0" opens the
 * deposit screen, and anything else lets the action go ahead.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.R;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.adapter.GameIntroductionListAdapter;
import com.obbero.players.view.adapter.HomeToyDetailViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeSuperGameNameActivity extends Activity implements View.OnClickListener,
        Runnable, AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener {
    /**
     * Image loader passed the carousel URLs and also handed to the toy grid adapter.
     */
    private FinalBitmap finalBitmap;
    private TextView tv_head_title, tv_package_name, tv_market_price, tv_rent_price, tv_toy_nums;
    /**
     * Set only by a successful detail response; picList entries give the carousel URL under "pic",
     * toyList entries give the toy id under "id".
     */
    private ArrayList<Map<String, String>> picList, toyList;
    private Dialog loadProgressBar;
    /**
     * One indicator dot per carousel page; its length is the page count used to wrap the
     * auto-advance index.
     */
    private ImageView[] imageViews;
    private ImageView imageView, img_head_goback;
    private Button btn_rent, btn_collection, btn_super_name_free_experience;
    private ViewPager advPager;//图片轮播的viewpager
    private NoScrollGridView gv_game_introduction;//gridview 游戏介绍
    private RelativeLayout layout_share_qq, relative_share_sina, relative_share_tencent, relative_share_wechat;
    private PoCRequestManager mRequestManager;
    /**
     * Ids returned when each request is sent; onRequestFinished compares the incoming id against
     * them to tell which response arrived, and each stays 0 until its request is made.
     */
    private int getToysPKDetailRequestId, mGetDeposit, getCartRequestId;
    private String package_id, market_price, toy_nums, stock_nums, size, age_group, package_name, rent_show_price, rent_price, isFree,
            sensitive_period, growth_factors, top_carriage_time, is_use, isDeposit;
    private PopupWindow mPop;
    private ShareMenu shareMenu;
    private View popupwindowView;
    /**
     * Holds the next page the carousel will show; the background thread advances it and
     * onPageSelected overwrites it from the main thread.
     */
    private AtomicInteger what = new AtomicInteger(0);//原子计数，这里主要用来自动轮播图片的。一个原子类 可以不进行同步操作来保证操作的原子型和可见性
    /**
     * False while a finger is down or moving on the pager, so the auto-advance loop skips posting
     * pages.
     */
    private volatile boolean isContinue = true;
    /** Cleared in onDestroy, which ends the carousel loop. */
    private volatile boolean isRunning = true;
    private TextView tv_super_game_name_share;
    /**
     * Concatenated once when the activity is constructed, so it carries UserInfoBean.id as it is
     * at that moment.
     */
    private String shareUrl = "http://203.0.113.10/index.php?r=default/circle/sharePage&id=" + UserInfoBean.id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_super_game_name);
        initView();
    }

    private void initView() {
        // Runs before the share popup and ShareMenu are built, since sharing goes through this
        // SDK.
        ShareSDK.initSDK(this);

        Application.getInstance().addActivity(this);
        Application.getInstance().addBeforePaySuccessActivity(this);

        mRequestManager = PoCRequestManager.from(this);
        finalBitmap = FinalBitmap.create(this);

        // This local shadows the field of the same name; it only sets the title, and the field is
        // filled later from the detail response.
        String package_name = getIntent().getStringExtra("package_name");
        if (!StringUtil.isEmpty(package_name)) {
            tv_head_title = (TextView) findViewById(R.id.tv_head_title);
            tv_head_title.setText(package_name);
        }
        // Inflated up front rather than with the popup so addListener can attach click listeners
        // to the share rows before the popup exists.
        popupwindowView = getLayoutInflater().inflate(R.layout.activity_popupwindow_show, null);
        layout_share_qq = (RelativeLayout) popupwindowView.findViewById(R.id.layout_share_qq);//QZone
        relative_share_sina = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_sina);//新浪微博
        relative_share_tencent = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_tencent);//腾讯微博
        relative_share_wechat = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_wechat);//微信朋友圈

        // Any non-null, non-empty value makes the free-trial button visible; otherwise it keeps
        // the layout's visibility.
        isFree = getIntent().getStringExtra("isFree");
        btn_super_name_free_experience = (Button) findViewById(R.id.btn_super_name_free_experience);

        gv_game_introduction = (NoScrollGridView) findViewById(R.id.gv_game_introduction);
        gv_game_introduction.setFocusable(false);
        gv_game_introduction.setOnItemClickListener(this);

        tv_super_game_name_share = (TextView) findViewById(R.id.tv_super_game_name_share);
        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        advPager = (ViewPager) findViewById(R.id.vp_super_name_viewpager);
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);
        tv_market_price = (TextView) findViewById(R.id.tv_market_price);
        tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);
        tv_toy_nums = (TextView) findViewById(R.id.tv_toy_nums);
        btn_collection = (Button) findViewById(R.id.btn_collection);
        btn_rent = (Button) findViewById(R.id.btn_rent);
        if (isFree != null && !isFree.equals("")) {
            btn_super_name_free_experience.setVisibility(View.VISIBLE);
        }
        addListener();
        // The detail request shows the progress dialog; the deposit request sent next shows none.
        netOperate("");
        netOperate("deposit");

    }

    /**
     * @param methodName 请求类型，"deposit" 查询保证金，其他则请求专区详情
     */
    private void netOperate(String methodName) {
        // With no network only a toast appears, so the matching fields stay null; for the deposit
        // call this leaves isDeposit null and the buttons show the reopen-page toast.
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            if (methodName.equals("deposit")) {
                mGetDeposit = mRequestManager.getDeposit(UserInfoBean.id, UserInfoBean.token);
            } else {
                showLoadProgressBar(null);
                // Taken from the intent for the request, then replaced by the package_id in a
                // successful detail response.
                package_id = getIntent().getStringExtra("package_id");
                getToysPKDetailRequestId = mRequestManager.toyPKDetailList(UserInfoBean.id, UserInfoBean.token, package_id);
            }
        } else {
            NetUtil.setNetworkToast(this);
        }
    }

    private void addListener() {
        btn_rent.setOnClickListener(this);
        btn_collection.setOnClickListener(this);
        tv_super_game_name_share.setOnClickListener(this);
        img_head_goback.setOnClickListener(this);
        btn_super_name_free_experience.setOnClickListener(this);//免费体验
        layout_share_qq.setOnClickListener(this);//qqzone
        relative_share_sina.setOnClickListener(this);//新浪微博
        relative_share_tencent.setOnClickListener(this);//腾讯微博
        relative_share_wechat.setOnClickListener(this);//微信朋友圈
    }

    private void initPopMenu() {
        // Created on the first share click only; later clicks reuse the same popup and ShareMenu.
        if (mPop == null) {
            mPop = new PopupWindow(popupwindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setBackgroundDrawable(new BitmapDrawable());//设置响应返回键

            mPop.setOutsideTouchable(true);//设置点击Popwindow以外的地方Popwindow消失
            mPop.setFocusable(true);//获取焦点
            shareMenu = new ShareMenu(this, mPop, shareUrl);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_head_goback:
                finish();
                break;
            case R.id.tv_super_game_name_share://分享
                initPopMenu();
                // Drops the popup below the share text, shifted 30 pixels to the right.
                mPop.showAsDropDown(v, 30, 0);
                break;
            case R.id.btn_collection://收藏
                // Null means the deposit response has not arrived or did not succeed; the same
                // three-way check guards the rent and free-trial buttons.
                if (isDeposit == null) {
                    ToastUtil.show(HomeSuperGameNameActivity.this, "获取信息失败,请重新打开页面");
                } else {
                    if (isDeposit.equals("0")) {
                        //没有保证金
                        intent = new Intent(HomeSuperGameNameActivity.this, VipGetDepositActivity.class);
                        startActivity(intent);
                    } else {
                        if (NetUtil.getNetworkState(HomeSuperGameNameActivity.this) != NetUtil.NETWORK_NONE) {
                            showLoadProgressBar(null);
                            // The dialog shown above is dismissed in the getCartRequestId branch
                            // of onRequestFinished.
                            getCartRequestId = mRequestManager.cart(UserInfoBean.id, UserInfoBean.token, package_id);
                        } else {
                            NetUtil.setNetworkToast(HomeSuperGameNameActivity.this);
                        }
                    }
                }
                break;
            case R.id.btn_rent://租用
                if (isDeposit == null) {
                    ToastUtil.show(HomeSuperGameNameActivity.this, "获取信息失败,请重新打开页面");
                } else {
                    if (isDeposit.equals("0")) {
                        //没有保证金
                        intent = new Intent(HomeSuperGameNameActivity.this, VipGetDepositActivity.class);
                        startActivity(intent);
                    } else {
                        //有保证金可以租赁
                        intent = new Intent(HomeSuperGameNameActivity.this, RentAgreementAgreeActivity.class);//租赁协议
                        // package_name and rent_price come from the detail response, so they are
                        // null if it has not succeeded yet.
                        intent.putExtra("toy_package_id", package_id);//id
                        intent.putExtra("toy_package_name", package_name);//名称
                        intent.putExtra("toy_package_price", rent_price);//价格
                        // The quantity is always sent as "1".
                        intent.putExtra("nums", "1");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_super_name_free_experience://免费体验
                if (isDeposit == null) {
                    ToastUtil.show(HomeSuperGameNameActivity.this, "获取信息失败,请重新打开页面");
                } else {
                    if (isDeposit.equals("0")) {
                        //没有保证金
                        intent = new Intent(HomeSuperGameNameActivity.this, VipGetDepositActivity.class);
                        startActivity(intent);
                    } else {
                        // is_use is set only by the detail response; "1" blocks a second free
                        // trial.
                        if (is_use.equals("1")) {//是否被预约体验过
                            ToastUtil.show(HomeSuperGameNameActivity.this, "已经预约体验过，不能再体验");
                        } else {
                            intent = new Intent(HomeSuperGameNameActivity.this, FreeExperienceAgreeActivity.class);//体验协议
                            intent.putExtra("toy_package_id", package_id);//id
                            intent.putExtra("toy_package_price", rent_price);//价格
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.relative_share_wechat://微信朋友圈
                // These rows live inside the popup, which is only shown after initPopMenu has
                // created shareMenu.
                shareMenu.shareWeChat();
                break;
            case R.id.layout_share_qq://QQ（空间）
                shareMenu.shareQQ();
                break;
            case R.id.relative_share_sina://新浪微博
                shareMenu.shareSinaWeibo();
                break;
            case R.id.relative_share_tencent://腾讯微博
                shareMenu.shareTencentWeibo();
                break;
        }
    }

    //初始化viewPage的主页图片轮播
    private void initViewPager() {
        // Container that receives one indicator dot per page.
        ViewGroup group = (ViewGroup) findViewById(R.id.layout_home_viewpager_gallery_point_linear);

        List<View> advPics = new ArrayList<>();
        //进行预加载
        for (int i = 0; i < picList.size(); i++) {
            String pic = picList.get(i).get("pic");
            View view = getLayoutInflater().inflate(R.layout.activity_home_page_viewpager_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.img_home_page_viewpager_img);
            finalBitmap.display(iv, pic);

            advPics.add(view);

        }
        // Sized to the page count so dot index i matches page i.
        imageViews = new ImageView[advPics.size()];

        for (int i = 0; i < advPics.size(); i++) {
            imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A 15-pixel left margin spaces the dots apart.
            layoutParams.setMargins(15, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);

            imageViews[i] = imageView;
            if (i == 0) {
                //默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point_cur);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point);
            }

            group.addView(imageViews[i]);
        }

        advPager.setAdapter(new HomeToyDetailViewAdapter(HomeSuperGameNameActivity.this, advPics, picList));
        advPager.setOnPageChangeListener(homePageAdvChangListener);

        // Returning false leaves the event to the pager, so swiping still works while the flag
        // pauses auto-advance.
        advPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        //开启轮播
        new Thread(this).start();
    }

    private ViewPager.OnPageChangeListener homePageAdvChangListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Realigns the counter so auto-advance carries on from the page the user swiped to.
            what.getAndSet(position);

            // The selected page's dot gets the current drawable and every other dot is reset to
            // the plain one.
            for (int j = 0; j < imageViews.length; j++) {
                imageViews[position].setBackgroundResource(R.drawable.img_home_feature_point_cur);

                if (position != j) {
                    imageViews[j].setBackgroundResource(R.drawable.img_home_feature_point);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch the pager; msg.what carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what);

            super.handleMessage(msg);
        }
    };

    //自动轮播的处理事务
    private void whatOption() {
        // With 3 pages the index goes 0 to 1 to 2 to 3, and since 3 is above 2 it drops by 3 back
        // to 0.
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.getAndAdd(-imageViews.length);
        }
        try {
            // The two-second sleep sets the carousel interval; an interrupt just ends the wait
            // early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        // isRunning is checked on each pass, so after onDestroy the thread can still finish one
        // sleep before it exits.
        while (isRunning) {
            if (isContinue) {
                // Posts the current index before advancing it, so the first message shows page 0
                // and each later one shows the next page.
                viewHandler.sendEmptyMessage(what.get());
                whatOption();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(HomeSuperGameNameActivity.this, HomeSuperGameDetailsActivity.class);//玩具游戏详情
        // Grid positions follow toyList order, since the same list was given to
        // GameIntroductionListAdapter.
        intent.putExtra("toy_id", toyList.get(position).get("id"));
        intent.putExtra("package_id", package_id);
        startActivity(intent);
    }

    private void showLoadProgressBar(String proTitle) {
        // ProgressDialog.show already displays the dialog; with these settings back can cancel it
        // but touching outside cannot.
        loadProgressBar = ProgressDialog.show(HomeSuperGameNameActivity.this, "", (proTitle == null ? "请稍候....." : proTitle), false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        // On error the dialog is closed if showing, then the datadroid error extra is passed on
        // with -1 when it is absent; a null payload gives a generic server-error toast.
        if (resultCode == WorkerService.ERROR_CODE) {
            if (loadProgressBar != null && loadProgressBar.isShowing()) {
                loadProgressBar.dismiss();
            }
            if (null != payload) {
                int errorCode = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(HomeSuperGameNameActivity.this, errorCode);
            } else {
                Toast.makeText(HomeSuperGameNameActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
        } else {
            int state;
            // Three separate checks rather than else-if; each response runs only the block whose
            // stored id matches requestId.
            if (getToysPKDetailRequestId == requestId) {
                // In each block state 1 is success, 0 carries a server message, and any other
                // value gives a data-error toast.
                state = payload.getInt("state");
                if (state == 1) {
                    is_use = payload.getString("is_use");
                    package_id = payload.getString("package_id");
                    package_name = payload.getString("package_name");
                    market_price = payload.getString("market_price");
                    rent_show_price = payload.getString("rent_show_price");
                    rent_price = payload.getString("rent_price");
                    stock_nums = payload.getString("stock_nums");
                    size = payload.getString("size");
                    toy_nums = payload.getString("toy_nums");
                    age_group = payload.getString("age_group");
                    sensitive_period = payload.getString("sensitive_period");
                    growth_factors = payload.getString("growth_factors");
                    top_carriage_time = payload.getString("top_carriage_time");
                    // The lists come back as Serializable extras and are cast to the map list type
                    // used throughout.
                    picList = (ArrayList<Map<String, String>>) payload.getSerializable("picList");
                    toyList = (ArrayList<Map<String, String>>) payload.getSerializable("toyList");
                    initViewPager();//初始化图片轮播的Viewpager 默认要去网络请求完成后在初始化 免得报空指针异常
                    gv_game_introduction.setAdapter(new GameIntroductionListAdapter(HomeSuperGameNameActivity.this, toyList, finalBitmap));
                    tv_package_name.setText(package_name);//专区名称
                    tv_market_price.setText(market_price);//原价
                    // Only the rent price gets the currency sign; the market price is shown as
                    // received.
                    tv_rent_price.setText("￥" + rent_price);//租金
                    tv_toy_nums.setText(toy_nums);//玩具数量
                    loadProgressBar.dismiss();
                } else if (state == 0) {
                    loadProgressBar.dismiss();
                    String message = payload.getString("message");
                    Toast.makeText(HomeSuperGameNameActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    loadProgressBar.dismiss();
                    Toast.makeText(HomeSuperGameNameActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
            if (getCartRequestId == requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    ToastUtil.show(HomeSuperGameNameActivity.this, "收藏成功");
                    loadProgressBar.dismiss();
                } else if (state == 0) {
                    loadProgressBar.dismiss();
                    String message = payload.getString("message");
                    Toast.makeText(HomeSuperGameNameActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    loadProgressBar.dismiss();
                    Toast.makeText(HomeSuperGameNameActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
            if (mGetDeposit == requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    loadProgressBar.dismiss();
                    // Stored as the raw string; onClick treats "0" as no deposit and any other
                    // non-null value as deposit paid.
                    isDeposit = payload.getString("is_deposit");
                } else if (state == 0) {
                    loadProgressBar.dismiss();
                    String message = payload.getString("message");
                    Toast.makeText(HomeSuperGameNameActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    loadProgressBar.dismiss();
                    Toast.makeText(HomeSuperGameNameActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
                //判断窗口是否显示再退出,否则会报窗口泄漏
                if (loadProgressBar != null && loadProgressBar.isShowing()) {
                    loadProgressBar.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Listening starts when the screen resumes and stops in onDestroy.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the carousel thread's loop.
        isRunning = false;
        // Detaches this activity so the request manager no longer calls onRequestFinished on it.
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }
}
