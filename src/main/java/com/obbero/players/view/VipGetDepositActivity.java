/*
 * Shows the member's deposit amount and its explanation from a getDeposit request. It offers a
 * recharge button when the amount is "0", and opens the refund application only after a non-"0"
 * amount has arrived. The request is sent from onCreate through netOperate and again on every
 * onResume, and onRequestFinished handles only replies whose id matches mGetDeposit. The money
 * field, written by the reply handler and read by the click handler, decides whether the refund
 * screen can open. The request listener is added in onResume and removed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;

/**
 * vip押金
 */
public class VipGetDepositActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {
    private ImageView img_head_goback;
    private Button btn_deposit_recharge;
    private TextView tv_weeks, tv_head_submit, tv_deposit_explain;
    private Dialog loadProgressBar;
    private PoCRequestManager mRequestManager;
    private ImageView iv_xwj_online;

    /**
     * Id of the latest getDeposit request; each new request overwrites it.
     */
    private int mGetDeposit;
    /**
     * money holds the server's "money" value as a string and stays null until a successful answer.
     */
    private String money, isDeposit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit_money);
        initView();
        initListener();
        netOperate();
    }

    private void initView() {
        mRequestManager = PoCRequestManager.from(this);
        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        tv_weeks = (TextView) findViewById(R.id.tv_weeks);
        tv_head_submit = (TextView) findViewById(R.id.tv_head_submit);
        tv_deposit_explain = (TextView) findViewById(R.id.tv_deposit_explain);
        btn_deposit_recharge = (Button) findViewById(R.id.btn_deposit_recharge);
        iv_xwj_online= (ImageView) findViewById(R.id.iv_xwj_online);
    }

    private void initListener() {
        img_head_goback.setOnClickListener(this);
        btn_deposit_recharge.setOnClickListener(this);
        tv_head_submit.setOnClickListener(this);
        iv_xwj_online.setOnClickListener(this);
    }

    /**
     * This first load shows a progress dialog; the reload in onResume does not.
     */
    private void netOperate(){
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            showLoadProgressBar(null);
            UserInfoBean.getUserInfo(this);
            mGetDeposit = mRequestManager.getDeposit(UserInfoBean.id, UserInfoBean.token);
        } else {
            NetUtil.setNetworkToast(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_head_goback:
                finish();
                break;
            case R.id.tv_head_submit:
                // null means no successful reply yet and "0" means no deposit; both show a toast
                // instead of opening the refund screen.
                if (money == null || money.equals("0")) {
                    ToastUtil.show(VipGetDepositActivity.this, "对不起，您还没有充值押金");
                    return;
                }
                intent = new Intent(this, ApplyBackDepositActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_xwj_online:
                StringUtil.startKeFuChat(this);
                break;
            case R.id.btn_deposit_recharge:
                // The button is made visible in onRequestFinished when money is "0"; its starting
                // visibility comes from the layout.
                intent = new Intent(this, DepositRechargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示进度框
     *
     * @param proTitle
     */
    private void showLoadProgressBar(String proTitle) {
        // setCancelable(true) overrides the false passed to show, so the back key can close the
        // dialog but an outside touch cannot.
        loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, final Bundle payload) {
        // On error the datadroid error extra (-1 when absent) goes to NetworkErrorLog, or a
        // generic toast shows when there is no payload.
        if (resultCode == WorkerService.ERROR_CODE) {//访问出错
            if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(this, errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
            if (loadProgressBar != null && loadProgressBar.isShowing()) loadProgressBar.dismiss();
        } else {
            int state;
            // Only a reply to the latest getDeposit id is handled.
            if (mGetDeposit==requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    // Kept as a string; e.g. "0" shows "￥0" and reveals the recharge button, and
                    // "200" shows "￥200".
                    money = payload.getString("money");
                    String deposit_explain = payload.getString("content");
                    isDeposit = payload.getString("is_deposit");
                    if(money.equals("0")){
                        btn_deposit_recharge.setVisibility(View.VISIBLE);
                    }
                    tv_weeks.setText("￥" + money);
                    tv_deposit_explain.setText(deposit_explain);
                } else if (state == 0) {
                    String message = payload.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
                if (loadProgressBar != null && loadProgressBar.isShowing()) loadProgressBar.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        // The listener is added here rather than in onCreate, and the deposit is fetched again so
        // the amount is fresh after returning from another screen.
        mRequestManager.addOnRequestFinishedListener(this);
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            UserInfoBean.getUserInfo(this);
            mGetDeposit = mRequestManager.getDeposit(UserInfoBean.id, UserInfoBean.token);
        } else {
            NetUtil.setNetworkToast(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume, so no replies are delivered after destruction.
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

}
