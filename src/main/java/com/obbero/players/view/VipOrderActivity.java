/*
 * Lists the user's orders and lets each row start a payment, a cancellation or a change of recycle
 * time. onCreate builds the list and sends the order request. The request manager answers through
 * onRequestFinished, which compares requestId with the id stored when each request was sent, then
 * fills or edits the shared list. Row buttons get their handlers through the adapter's callback. A
 * handler either sends a cancel request or opens the pay or recycle-time screen for a result, and
 * onActivityResult then updates the row remembered in orderItemPosition.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.interfac.ListItemClickHelpButton;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.ScrollBackListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.view.adapter.VipOrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category 我的订单展示
 */
public class VipOrderActivity extends Activity implements View.OnClickListener,PoCRequestManager.OnRequestFinishedListener, ListItemClickHelpButton{

    private ScrollBackListView list_vip_order_list;
    private VipOrderListAdapter adapter;
    /**
     * These ids come back from the request manager when each call is sent. onRequestFinished
     * matches a response to its call only by comparing its requestId with them.
     */
    private int mMyOrder;//我的订单列表
    private int mUnSetIndent;//取消订单
    private int mSetBackTime;//修改预约回收时间
    private PoCRequestManager mRequestManager;
    /**
     * Order rows as key/value maps. The order response replaces this reference, and the adapter is
     * refreshed with the same object after every change, so button positions index into it.
     */
    private ArrayList<HashMap> list=null;
    private ImageView img_head_goback;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the pay screen's answer
     * from the recycle-time screen's answer by these, not by the result code.
     */
    public static final int PAY_SUCCESS = 1345;
    public static final int BACKTIME_SUCCESS = 2325;
    /**
     * Shown only while the order list loads. Both branches of onRequestFinished dismiss it if it
     * is still showing.
     */
    private Dialog loadProgressBar;
    private FinalBitmap fb;
    private ImageView iv_xwj_online;//在线客服
    /**
     * Index into list of the row last paid or given a recycle time; those results read it. A
     * cancel response reads cancelOrder instead.
     */
    private int orderItemPosition;
    /**
     * The exact map sent for cancellation. ArrayList.remove(Object) uses HashMap equality, so the
     * first row with the same keys and values is the one removed.
     */
    private HashMap cancelOrder;//取消中的订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order);
        // initView must come first, because operateNet uses mRequestManager, which initView
        // creates.
        initView();
        operateNet();
    }
    private void initView() {
        mRequestManager = PoCRequestManager.from(this);
        Application.getInstance().addBeforePaySuccessActivity(this);
        fb=FinalBitmap.create(this);
        img_head_goback= (ImageView) findViewById(R.id.img_head_goback);
        list_vip_order_list= (ScrollBackListView) findViewById(R.id.list_vip_order_list);
        iv_xwj_online= (ImageView) findViewById(R.id.iv_xwj_online);
        list= new ArrayList<HashMap>();
        // The adapter gets this activity as its ListItemClickHelpButton, so it calls
        // onClick(position, index, btn) to let this class wire each row button.
        adapter=new VipOrderListAdapter(this, list, fb, this);
        list_vip_order_list.setAdapter(adapter);
        addListener();
    }

    private void addListener() {
        img_head_goback.setOnClickListener(this);
        iv_xwj_online.setOnClickListener(this);
    }
    private void operateNet() {
        // With no network, only a toast is shown and the list stays empty. Nothing retries later.
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            showLoadProgressBar(null);
            // Called before the static id and token are read as request arguments. Every request
            // in this file follows this order.
            UserInfoBean.getUserInfo(this);
            mMyOrder = mRequestManager.myOrder(UserInfoBean.id, UserInfoBean.token);
        }
        else {
            NetUtil.setNetworkToast(this);
        }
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
        }
    }
    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        // Failures dismiss the dialog and hand the error type to NetworkErrorLog, defaulting to -1
        // when the extra is missing. A null payload gets a generic toast instead.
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
            if (loadProgressBar!=null&&loadProgressBar.isShowing()) {
                loadProgressBar.dismiss();
            }
            int state;
            // state 1 with a "list" extra replaces the rows. state 1 without it keeps the old
            // rows, state 0 shows the server's message, and any other state shows a generic error.
            if (mMyOrder == requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    if (payload.containsKey("list")) {
                        list = (ArrayList<HashMap>) payload.getSerializable("list");
                        Log.d("ordersList", "list.size()= " + list.size());
                        adapter.refresh(list);
                    }
                }
                else if (state == 0) {
                    String message = payload.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
            // These are separate ifs rather than else-ifs, so each stored id is checked against
            // every successful response.
            if (mUnSetIndent==requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    Toast.makeText(this, "成功取消订单", Toast.LENGTH_SHORT).show();
                    // Removes the row whose cancel was sent, wherever it is now.
                    list.remove(cancelOrder);
                    adapter.refresh(list);
                }
                else if (state == 0) {
                    String message = payload.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
            if (mSetBackTime==requestId) {
                state = payload.getInt("state");
                if (state == 1) {
                    Toast.makeText(this, "预约回收时间成功", Toast.LENGTH_SHORT).show();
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
        // The listener is added in onResume and removed only in onDestroy, so responses that
        // arrive while the screen is paused are still handled here.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

    private void showLoadProgressBar(String proTitle) {
        // Back can cancel the dialog, but touching outside it cannot.
        loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
    }
    @Override
    public void onClick(final int position, int index, Button btn) {
        switch (index) {
            case 0:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list!=null&&list.size()>position) {
                            HashMap<String, String> map = list.get(position);
                            if (map.containsKey("id")&&map.containsKey("total_fee")) {
                                // Remembered so that onActivityResult marks this row when the pay
                                // screen reports success.
                                orderItemPosition=position;
                                UserInfoBean.getUserInfo(VipOrderActivity.this);
                                Intent intent=new Intent(VipOrderActivity.this, VipOrderPayActivity.class);
                                intent.putExtra("indent_id", map.get("id"));
                                intent.putExtra("money", map.get("total_fee"));
                                // VipOrderPayActivity sets a paysuccess result only when this
                                // extra is the string "true".
                                intent.putExtra("isOrderPay", "true");
                                startActivityForResult(intent, PAY_SUCCESS);
                            }
                        }
                    }
                });
                break;
            case 1:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetUtil.getNetworkState(VipOrderActivity.this) != NetUtil.NETWORK_NONE) {
                            if (list!=null&&list.size()>position) {
                                HashMap<String, String> map = list.get(position);
                                if (map.containsKey("id")) {
                                    UserInfoBean.getUserInfo(VipOrderActivity.this);
                                    // Cancel shows no progress dialog. The response is matched
                                    // through mUnSetIndent.
                                    mUnSetIndent=mRequestManager.unSetIndent(UserInfoBean.id, UserInfoBean.token, map.get("id"));
                                    // Kept so the state 1 response can remove this very row, even
                                    // if the list has changed since.
                                    cancelOrder=map;
                                }
                            }
                        }
                        else {
                            NetUtil.setNetworkToast(VipOrderActivity.this);
                        }
                    }
                });
                break;
            case 3:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetUtil.getNetworkState(VipOrderActivity.this) != NetUtil.NETWORK_NONE) {
                            if (list!=null&&list.size()>position) {
                                // This is set before the key check, so it changes even when no
                                // screen ends up being opened.
                                orderItemPosition=position;
                                HashMap<String, String> map = list.get(position);
                                if (map.containsKey("id")&&map.containsKey("type")) {
                                    UserInfoBean.getUserInfo(VipOrderActivity.this);
                                    Intent intent=new Intent(VipOrderActivity.this,ModifyBackTimeActivity.class);
                                    // Only type "0" or "1" opens the screen, and both send the
                                    // same extras apart from type. Any other type does nothing.
                                    if(map.get("type").equals("0")){
                                        intent.putExtra("indent_number", map.get("indent_number"));
                                        intent.putExtra("end_time", map.get("end_time"));
                                        intent.putExtra("id", map.get("id"));
                                        intent.putExtra("type", "0");
                                        startActivityForResult(intent,BACKTIME_SUCCESS);
                                    } else if(map.get("type").equals("1")){
                                        intent.putExtra("indent_number", map.get("indent_number"));
                                        intent.putExtra("end_time", map.get("end_time"));
                                        intent.putExtra("id", map.get("id"));
                                        intent.putExtra("type", "1");
                                        startActivityForResult(intent,BACKTIME_SUCCESS);
                                    }
                                }
                            }
                        }
                        else {
                            NetUtil.setNetworkToast(VipOrderActivity.this);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs non-null data whose paysuccess extra is 1; resultCode is not read. The row then
        // gets status "2", for example {"id":"7","status":"1"} becomes status "2".
        if (requestCode==PAY_SUCCESS&&data!=null) {
            if (data.hasExtra("paysuccess")&&data.getIntExtra("paysuccess", 0)==1) {
                HashMap<String, String> map = list.get(orderItemPosition);
                map.put("status", String.valueOf(2));
                adapter.refresh(list);
            }
        }
        // Any non-null data from the recycle-time screen sets the remembered row's status to "3",
        // whatever the result code.
        if (requestCode==BACKTIME_SUCCESS&&data!=null) {
            HashMap<String, String> map = list.get(orderItemPosition);
            map.put("status", String.valueOf(3));
            adapter.refresh(list);
        }
    }
}
