/*
 * Shows an order amount and sends a payment with the entered password. The launching intent
 * supplies indent_id, money and an optional isOrderPay flag, and it is kept in the intent field
 * for later reads. The pay button checks for a non-empty password and a network, then sends toPay
 * and stores its id in mToPay. onRequestFinished matches that id. On state 1 it sets a result for
 * the order list when isOrderPay is "true", then opens the success screen with the returned
 * balance.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;

/**
 * @category 订单支付页面
 */
public class VipOrderPayActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

    private Button btn_vip_order_pay_next;
    private TextView tv_super_vip_myorder;
    private EditText tv_super_vip_myorder_pwd;
    private ImageView img_head_goback;
    private PoCRequestManager mRequestManager;
    /**
     * Id of the payment request. onRequestFinished handles only the response that matches it.
     */
    private int mToPay;
    /**
     * Launch intent, read again at pay time for indent_id and money, and at response time for
     * isOrderPay.
     */
    private Intent intent;
    private ImageView iv_xwj_online;//在线客服
    private Dialog loadProgressBar;//加载
    private Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order_pay);
        initView();
        setData();
    }
    private void initView() {
        application = Application.getInstance();
        application.addActivity(this);
        application.addBeforePaySuccessActivity(this);
        mRequestManager=PoCRequestManager.from(this);
        btn_vip_order_pay_next= (Button) findViewById(R.id.btn_vip_order_pay_next);
        tv_super_vip_myorder= (TextView) findViewById(R.id.tv_super_vip_myorder);
        tv_super_vip_myorder_pwd= (EditText) findViewById(R.id.tv_super_vip_myorder_pwd);
        iv_xwj_online= (ImageView) findViewById(R.id.iv_xwj_online);
        img_head_goback= (ImageView) findViewById(R.id.img_head_goback);
        addListener();
    }
    private void addListener() {
        btn_vip_order_pay_next.setOnClickListener(this);
        img_head_goback.setOnClickListener(this);
        iv_xwj_online.setOnClickListener(this);
    }
    private void setData() {
        intent=getIntent();
        // The amount is shown exactly as passed, with a yen prefix: "88.00" becomes "￥88.00". The
        // same string is what gets sent for payment.
        tv_super_vip_myorder.setText("￥" + intent.getStringExtra("money"));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head_goback:
                finish();
                break;
            case R.id.iv_xwj_online:
                StringUtil.startKeFuChat(this);
                break;
            case R.id.btn_vip_order_pay_next:
                String pwd=tv_super_vip_myorder_pwd.getText().toString();
                // An empty password stops here with a toast, before any network check or request.
                if (StringUtil.isEmpty(pwd)) {
                    Toast.makeText(VipOrderPayActivity.this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
                        showLoadProgressBar(null);
                        UserInfoBean.getUserInfo(this);
                        // The dialog is shown before sending, and onRequestFinished dismisses it
                        // on success or error.
                        mToPay=mRequestManager.toPay(UserInfoBean.id, UserInfoBean.token, intent.getStringExtra("indent_id"), intent.getStringExtra("money"), pwd);
                    }
                    else {
                        NetUtil.setNetworkToast(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        if (resultCode == WorkerService.ERROR_CODE) {
            if (loadProgressBar!=null&&loadProgressBar.isShowing()) {
                loadProgressBar.dismiss();
            }
            if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(this, errorType);
            }
            else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if (loadProgressBar != null && loadProgressBar.isShowing()) {
                loadProgressBar.dismiss();
            }
            if (mToPay==requestId) {
                int state = payload.getInt("state");
                if (state == 1) {
                    // Launches without isOrderPay set no result. The value must equal "true"
                    // exactly.
                    if (intent.hasExtra("isOrderPay")) {
                        if (intent.getStringExtra("isOrderPay").equals("true")) {
                            // This local intent hides the field, so the launch intent stays
                            // unchanged for other reads.
                            Intent intent=new Intent(this,VipOrderActivity.class);
                            intent.putExtra("paysuccess",1);
                            // VipOrderActivity reads the paysuccess extra and its own request
                            // code, not this result code.
                            setResult(VipOrderActivity.PAY_SUCCESS, intent);
                        }
                    }
                    // The success screen opens on every state 1 response. This activity does not
                    // finish itself here.
                    Intent successIntent=new Intent(this, OrderPaySuccessActivity.class);
                    // The balance shown next comes from the response's "money", not from the
                    // launch amount.
                    successIntent.putExtra("balance", payload.getString("money"));
                    startActivity(successIntent);
                }
                else if (state == 0) {
                    String message = payload.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The listener is added on resume and removed on destroy, so it receives the toPay
        // response even while the screen is paused.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }
    private void showLoadProgressBar(String proTitle) {
        // Back cancels the dialog, but an outside touch does not.
        loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
    }
}
