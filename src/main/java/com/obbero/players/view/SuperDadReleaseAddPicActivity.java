/*
 * Lists the current user's rented or collected pictures and returns the checked ones to the
 * caller. The "action" extra chooses the first list ("rent" or anything else). Tapping a tab
 * changes action and calls netOperate again, which shows a wait dialog, sends the matching request
 * and colours the active tab. onRequestFinished replaces picList and builds a new adapter. Tapping
 * the title collects the checked entries and returns them under "selectedPic" with result code 1.
 */
package com.obbero.players.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.SuperReleaseAddPicGridViewListAdapter;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class SuperDadReleaseAddPicActivity extends Activity implements View.OnClickListener,
        PoCRequestManager.OnRequestFinishedListener {

    private TextView tv_head_title;
    private ImageView img_head_goback;

    private FinalBitmap fb;
    /**
     * "rent" loads rented pictures and any other value loads the collection; the tabs set it to
     * "rent" or "cart".
     */
    private String action;
    //收藏、租领切换按钮
    private TextView tv_layout_addpic_shoucang, tv_layout_addpic_zuling;

    /**
     * Shown by showLoadProgressBar before each request and dismissed at the start of
     * onRequestFinished.
     */
    private Dialog loadProgressBar;
    //请求管理类
    private PoCRequestManager mRequestManager;

    //租领GradView主机
    private NoScrollGridView gv_release_add_pic;
    //图片集合集合
    private ArrayList<Map<String, String>> picList;

    /**
     * Holds the id of the latest request of either kind. Each tab tap overwrites it, so only the
     * latest request's data is shown.
     */
    private int getRentRequestId;

    //租领图片适配器
    private SuperReleaseAddPicGridViewListAdapter picAdapter;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_super_dad_add_pic);

        initView();
    }

    private void initView() {

        Application.getInstance().addActivity(SuperDadReleaseAddPicActivity.this);
        //绑定Http请求样式
        fb = FinalBitmap.create(this);
        //绑定请求管理类
        mRequestManager = PoCRequestManager.from(this);

        // The caller passes "rent" or "".
        action = getIntent().getStringExtra("action");
        //收藏、租领切换按钮
        tv_layout_addpic_shoucang = (TextView) findViewById(R.id.tv_layout_addpic_shoucang);
        tv_layout_addpic_zuling = (TextView) findViewById(R.id.tv_layout_addpic_zuling);

        tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        //租领GridView控件
        gv_release_add_pic = (NoScrollGridView) findViewById(R.id.gv_release_add_pic);
        gv_release_add_pic.setFocusable(false);

        addListener();
        //进行网络请求
        netOperate();
    }

    private void netOperate() {

        //判断网络
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            //显示加载等待条
            showLoadProgressBar(null);
            //租领请求
            if (action.equals("rent")) {

                // Any action other than "rent" falls through to the collection request.
                getRentRequestId = mRequestManager.rentPictures(UserInfoBean.id, UserInfoBean.token);

                tv_layout_addpic_zuling.setTextColor(getResources().getColor(R.color.dad_add_pic_text_color_blue));

                tv_layout_addpic_shoucang.setTextColor(getResources().getColor(R.color.pull_refresh_textview));

            } else {
                //收藏请求
                getRentRequestId = mRequestManager.cartPictures(UserInfoBean.id, UserInfoBean.token);

                tv_layout_addpic_shoucang.setTextColor(getResources().getColor(R.color.dad_add_pic_text_color_blue));

                tv_layout_addpic_zuling.setTextColor(getResources().getColor(R.color.pull_refresh_textview));
            }

        } else {

            NetUtil.setNetworkToast(this);
        }
    }

    /**
     * @desc 显示加载等待框
     */
    private void showLoadProgressBar(String proTitle) {
        // A null title falls back to the default wait text. The dialog can be cancelled with back
        // but not by touching outside it.
        loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();

    }

    /**
     * @desc 给按钮添加监听
     */
    private void addListener() {

        tv_layout_addpic_shoucang.setOnClickListener(this);
        tv_layout_addpic_zuling.setOnClickListener(this);
        img_head_goback.setOnClickListener(this);
        tv_head_title.setOnClickListener(this);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_head_title: //发表
                // picAdapter stays null until a list has loaded, so tapping the title before then
                // does nothing.
                if (picAdapter != null) {
                    ArrayList<Boolean> isSelected = picAdapter.getCheckedState();
                    //全明星发布选中图片
                    ArrayList<Map<String, String>> selectedPic = new ArrayList<Map<String, String>>();

                    // The checked flags line up with picList by index. Flags [true, false, true]
                    // return entries 0 and 2.
                    for (int i = 0; i < isSelected.size(); i++) {

                        if (isSelected.get(i)) {

                            selectedPic.add(picList.get(i));
                        }
                    }
                    // The explicit class plays no part in delivery; setResult returns this intent
                    // to whichever activity started this one for a result.
                    Intent intent = new Intent(this, SuperDadReleaseActivity.class);

                    intent.putExtra("selectedPic", selectedPic);

                    setResult(1, intent);

                    finish();
                }
                break;

            case R.id.img_head_goback: //返回
                // Finishing without setResult returns RESULT_CANCELED, which the release screen
                // ignores.
                finish();
                break;

            case R.id.tv_layout_addpic_zuling: //租领

                tv_layout_addpic_zuling.setTextColor(getResources().getColor(R.color.dad_add_pic_text_color_blue));

                tv_layout_addpic_shoucang.setTextColor(getResources().getColor(R.color.pull_refresh_textview));

                action = "rent";

                netOperate();
                break;

            case R.id.tv_layout_addpic_shoucang: //我的收藏

                tv_layout_addpic_shoucang.setTextColor(getResources().getColor(R.color.dad_add_pic_text_color_blue));

                tv_layout_addpic_zuling.setTextColor(getResources().getColor(R.color.pull_refresh_textview));

                action = "cart";

                netOperate();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {

        // Dismissed for every result the manager delivers, before the request id is checked.
        loadProgressBar.dismiss();

        if (resultCode == WorkerService.ERROR_CODE) {

            if (payload != null) {
                // 网络请求失败
                int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(this, error);

            } else {

                Toast.makeText(SuperDadReleaseAddPicActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }

        } else if (getRentRequestId == requestId) {

            int state = payload.getInt("state");

            if (state == 1) {

                // The list and adapter are both replaced, so checked states from the previous tab
                // are dropped.
                picList = (ArrayList<Map<String, String>>) payload.getSerializable("picList");

                picAdapter = new SuperReleaseAddPicGridViewListAdapter(this, picList, fb);

                gv_release_add_pic.setAdapter(picAdapter);

            } else if (state == 0) {

                String message = payload.getString("message");

                Toast.makeText(SuperDadReleaseAddPicActivity.this, message, Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(SuperDadReleaseAddPicActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {

        // Registered on resume and removed only in onDestroy, so a result that arrives while
        // paused still updates the grid.
        mRequestManager.addOnRequestFinishedListener(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        mRequestManager.removeOnRequestFinishedListener(this);

        super.onDestroy();
    }
}
