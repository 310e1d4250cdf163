/*
 * Shows the privacy settings screen. On creation it adds itself to Application's activity
 * collection and wires the back arrow, whose click finishes the activity.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbero.players.city.Application;

/**
 * @ClassName: PrivacySetInfoActivity
 * @Description: 隐私设置界面
 */
public class PrivacySetInfoActivity extends Activity implements View.OnClickListener {

    private ImageView img_head_goback;
    private RelativeLayout layout_update_pay_pwd, layout_update_login_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setinfo);
        initView();
        initListener();
    }

    private void initView() {
        // 将当前acticity实例添加到集合中
        Application.getInstance().addActivity(this);

        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
    }

    private void initListener() {
        img_head_goback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has a listener, so its id is the only one handled here.
        switch (v.getId()) {
            case R.id.img_head_goback:
                finish();
                break;
        }
    }
}
