/*
 * Lets the user pick one of two Beijing areas and returns the choice to the launching screen as an
 * activity result. onCreate inflates the layout, then initViews binds the views and reads the
 * "action" extra, then initListener routes all three clickable views to onClick. onClick builds a
 * SortModel for the tapped area, puts it under "city", sets result code 1111 and finishes. The
 * back button finishes without setting a result.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.players.sortlistview.SortModel;

/**
 * <br/>
 * 功能描述：北京选择界面 <br/>
 */
public class SelectBeijingActivity extends Activity implements View.OnClickListener {
    // Intent事件标志
    private String action;

    private ImageView img_head_goback;
    private TextView tv_head_title;
    private TextView tv_head_title_finish;
    private TextView bj5Text,bj6Text;
    // oncreate事件
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_select_beijing);

        // initViews must run before initListener, since the listeners attach to fields that
        // initViews assigns; in the reverse order those fields would still be null.
        initViews();
        initListener();
    }

    // 初始化控件
    private void initViews() {
        // 获取传递过来的Action
        action = getIntent().getStringExtra("action");

        // 左上角的返回按钮
        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        // 页面的标题
        tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        tv_head_title.setText("地区列表");
        // 最右侧的完成按钮(隐藏)
        tv_head_title_finish = (TextView) findViewById(R.id.tv_head_title_finish);
        // The finish button is hidden because tapping an area already returns to the caller.
        tv_head_title_finish.setVisibility(View.GONE);

        // 北京五环内
        bj5Text = (TextView) findViewById(R.id.activity_super_select_beijing_5);
        // 北京五环到六环之间
        bj6Text = (TextView) findViewById(R.id.activity_super_select_beijing_6);
    }

    // 初始化监听事件
    private void initListener() {
        // 左上角的返回按钮点击事件
        img_head_goback.setOnClickListener(this);

        // 北京五环中的点击事件
        bj5Text.setOnClickListener(this);
        // 北京五环到六环的点击事件
        bj6Text.setOnClickListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // One listener serves all three views, so the view id picks the branch; any other id does
        // nothing.
        switch (v.getId()) {
            // 北京5-6环之间
            case R.id.activity_super_select_beijing_6:
                // 根据传入的action决定返回的页面
                if (action.equals("action")){
                    // 返回编辑地址页面时使用
                    Intent deliverIntent = new Intent(SelectBeijingActivity.this, DeliverAddressActivity.class);
                    // The area goes back as a SortModel under the key "city", so the caller reads
                    // that extra. Only the name and the third argument differ between the two
                    // areas.
                    SortModel deliverCity = new SortModel("北京五环到六环之间","b","999106");
                    deliverIntent.putExtra("city",deliverCity);
                    // The result code is set before finish so the caller's onActivityResult
                    // receives 1111 together with this Intent.
                    setResult(1111, deliverIntent);
                    finish();
                }else {
                    // 返回编辑地址页面时使用
                    Intent addressIntent = new Intent(SelectBeijingActivity.this, VipAddAddressActivity.class);
                    SortModel deliverCity = new SortModel("北京五环到六环之间","b","999106");
                    addressIntent.putExtra("city",deliverCity);
                    setResult(1111, addressIntent);
                    finish();
                }
                break;
            // 北京五环内
            case R.id.activity_super_select_beijing_5:
                // 根据传入的action决定返回的页面
                if (action.equals("action")){
                    // 返回编辑地址页面时使用
                    Intent deliverIntent = new Intent(SelectBeijingActivity.this, DeliverAddressActivity.class);
                    // Same steps as the fifth-to-sixth-ring case, with the inside-fifth-ring name
                    // and "999105".
                    SortModel deliverCity = new SortModel("北京五环内","b","999105");
                    deliverIntent.putExtra("city",deliverCity);
                    setResult(1111, deliverIntent);
                    finish();
                }else {
                    // 返回编辑地址页面时使用
                    Intent addressIntent = new Intent(SelectBeijingActivity.this, VipAddAddressActivity.class);
                    SortModel deliverCity = new SortModel("北京五环内","b","999105");
                    addressIntent.putExtra("city",deliverCity);
                    setResult(1111, addressIntent);
                    finish();
                }
                break;
            // 左上角返回按钮事件
            case R.id.img_head_goback:
                // Closing without setResult leaves the caller with the default cancelled result
                // and no "city" extra.
                finish();
                break;
        }
    }
}
