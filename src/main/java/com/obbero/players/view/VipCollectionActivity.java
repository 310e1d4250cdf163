/*
 * Shows the member's saved items as a list, lets the user choose one row for checkout, change a
 * row's quantity or delete a row, and shows the chosen row's price times quantity. Data arrives
 * through PoCRequestManager. myCarts is requested from addListener and again in every onResume,
 * and onRequestFinished tells replies apart by comparing the request id with mMyCarts,
 * mDeleteMyCart and mChangeCart. The adapter calls back through showChooseDialog(TextView,
 * TextView), checkMyCart and deleteMyCart to hook up row views. Those handlers edit list and
 * checkMyCart, which are kept index-aligned and both indexed by checkedMyCartPosition, then
 * refresh the adapter. Quantity edits and deletes change the local list at once, without waiting
 * for the server reply.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.ScrollBackListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.VipCollectionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会员收藏
 */
public class VipCollectionActivity extends Activity implements View.OnClickListener, VipCollectionListAdapter.ChooseNum, PoCRequestManager.OnRequestFinishedListener {

    private ScrollBackListView listview;
    private VipCollectionListAdapter adapter;
    private Button btn_vip_collection_accounts, btn_determine, btn_cancel;
    private ImageView img_head_goback, iv_vip_collection_plus, iv_vip_collection_reduce;
    private TextView tv_collection_item_sum, tv_total_money;

    /**
     * Rows from the myCarts reply, read by the keys "id", "nums", "toy_package_id",
     * "toy_package_name" and "toy_package_price"; each successful non-empty load replaces the
     * whole list.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Holds one flag per row of list at the same index; the handlers here mark only the flag at
     * checkedMyCartPosition as true.
     */
    private ArrayList<Boolean> checkMyCart;
    private FinalBitmap fb;
    private Application application;
    private AlertDialog chooseNumDialog;
    private View layout_total_money;
    private Dialog loadProgressBar;//进度框
    private PoCRequestManager mRequestManager;

    /**
     * Request ids returned by PoCRequestManager; onRequestFinished compares the callback's
     * requestId with these to know which reply arrived.
     */
    private int mMyCarts, mDeleteMyCart, mChangeCart;
    /**
     * Starts at 0, so the first row is chosen after the first load; it is kept across reloads and
     * pulled back to the last row when the list shrinks.
     */
    private int checkedMyCartPosition; //被选中的项position

    /**
     * The row's quantity TextView captured when the dialog opened; the confirm button writes the
     * new quantity into it.
     */
    private TextView chooseNumTextView;
    private int currentNum = 1;//当前项的选择数量
    /**
     * Changes while + and - are pressed and is copied to currentNum only on confirm, so cancel
     * leaves the row untouched.
     */
    private int dialogNum = 1;//dialog显示的数量
    /**
     * -1 means no row has opened the dialog yet, and confirm then skips the update.
     */
    private int chooseNumPosition = -1;//被选择的项

    /**
     * Recomputed from scratch on every setTotalMoney call.
     */
    private Double totalMoney = 0d;//总价格是商品数*单价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_collection);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        application = Application.getInstance();
        // The activity registers itself with the Application's two activity lists before anything
        // else is set up.
        application.addActivity(this);
        application.addBeforePaySuccessActivity(this);

        mRequestManager = PoCRequestManager.from(this);
        fb = FinalBitmap.create(this);
        btn_vip_collection_accounts = (Button) findViewById(R.id.btn_vip_collection_accounts);
        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        listview = (ScrollBackListView) findViewById(R.id.list_home_vip_collecton);
        layout_total_money = (RelativeLayout) findViewById(R.id.layout_total_money);
        list = new ArrayList<HashMap<String, String>>();
        checkMyCart = new ArrayList<Boolean>();
        // This activity is passed as the adapter's callback, so binding a row leads into the three
        // handlers below. The adapter is built with the first, empty list; later loads replace the
        // list field, so new data reaches the adapter only through refresh.
        adapter = new VipCollectionListAdapter(this, list, fb, this);
        listview.setAdapter(adapter);
        addListener();
    }

    /**
     * 监听
     */
    private void addListener() {
        img_head_goback.setOnClickListener(this);
        btn_vip_collection_accounts.setOnClickListener(this);
        // Registered before the first request so its reply reaches onRequestFinished; removed
        // again in onDestroy.
        mRequestManager.addOnRequestFinishedListener(this);
        // With no network no request is made, and the list stays empty.
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            showLoadProgressBar(null);
            // UserInfoBean.getUserInfo runs before its static id and token are read for the
            // request.
            UserInfoBean.getUserInfo(this);
            mMyCarts = mRequestManager.myCarts(UserInfoBean.id, UserInfoBean.token);
        } else {
            NetUtil.setNetworkToast(this);
        }
    }

    /**
     * 显示选择数量的dialog
     */
    private void showChooseDialog() {
        // The dialog is shown before its window content is set, because an AlertDialog builds its
        // own content when first shown and that would replace a layout set earlier.
        chooseNumDialog = new AlertDialog.Builder(this).create();
        chooseNumDialog.show();
        chooseNumDialog.setCanceledOnTouchOutside(false);
        //设置显示内容
        chooseNumDialog.getWindow().setContentView(R.layout.activity_collection_dialog);
        // A new dialog and new view references are created on each open, so these fields always
        // point at the dialog currently on screen.
        btn_determine = (Button) chooseNumDialog.findViewById(R.id.btn_determine);
        btn_cancel = (Button) chooseNumDialog.findViewById(R.id.btn_cancel);
        iv_vip_collection_reduce = (ImageView) chooseNumDialog.findViewById(R.id.iv_vip_collection_reduce);
        iv_vip_collection_plus = (ImageView) chooseNumDialog.findViewById(R.id.iv_vip_collection_plus);
        tv_collection_item_sum = (TextView) chooseNumDialog.findViewById(R.id.tv_collection_sum);
        // Starts from dialogNum, which the row's click handler took from the row's current text.
        tv_collection_item_sum.setText(String.valueOf(dialogNum));
        iv_vip_collection_reduce.setOnClickListener(this);
        iv_vip_collection_plus.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head_goback://返回
                finish();
                break;
            case R.id.iv_vip_collection_reduce://dialog 商品减少
                // The quantity never drops below 1; the plus button has no upper bound.
                if (dialogNum > 1) {
                    dialogNum--;
                    tv_collection_item_sum.setText(String.valueOf(dialogNum));
                }
                break;
            case R.id.iv_vip_collection_plus://dialog 商品增加
                dialogNum++;
                tv_collection_item_sum.setText(String.valueOf(dialogNum));
                break;
            case R.id.btn_determine://dialog确定按钮
                chooseNumDialog.dismiss();
                // dialogNum is copied even when offline, but the row itself is only updated when
                // there is a network.
                currentNum = dialogNum;
                if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
                    // A position of -1 means no row tag has been read yet.
                    if (list == null || chooseNumPosition <= -1) {
                        break;
                    }
                    // The progress dialog is closed in onRequestFinished when a reply comes back.
                    showLoadProgressBar(null);
                    UserInfoBean.getUserInfo(this);
                    HashMap<String, String> map = list.get(chooseNumPosition);
                    // The server is told only when the row has an "id"; the local update below
                    // happens either way.
                    if (map.containsKey("id")) {
                        mChangeCart = mRequestManager.changeCart(UserInfoBean.id, UserInfoBean.token, map.get("id"), String.valueOf(currentNum));
                    }
                    // The local row changes before the reply arrives; a failed reply only shows a
                    // toast and does not undo this.
                    map.put("nums", String.valueOf(currentNum));
                    adapter.refresh(list, checkMyCart);
                    Double price = Double.valueOf(map.get("toy_package_price"));
                    chooseNumTextView.setText(String.valueOf(currentNum));
                    // The total changes only when the edited row is the chosen one; e.g. price
                    // "12.5" and quantity 3 shows "37.5".
                    if (chooseNumPosition == checkedMyCartPosition) {
                        tv_total_money.setText(String.valueOf(price * currentNum));
                    }
                } else {
                    NetUtil.setNetworkToast(this);
                }
                break;
            case R.id.btn_cancel://dialog取消按钮
                chooseNumDialog.dismiss();
                break;
            case R.id.btn_vip_collection_accounts://去结算按钮
                Intent accountIntent = new Intent(this, VipSubmitOrderActivity.class);
                if (list != null) {
                    // Checkout always uses the chosen row and passes its four string values to
                    // VipSubmitOrderActivity.
                    HashMap<String, String> checkedCart = list.get(checkedMyCartPosition);
                    accountIntent.putExtra("toy_package_id", checkedCart.get("toy_package_id"));
                    accountIntent.putExtra("toy_package_name", checkedCart.get("toy_package_name"));
                    accountIntent.putExtra("nums", checkedCart.get("nums"));
                    accountIntent.putExtra("toy_package_price", checkedCart.get("toy_package_price"));
                    startActivity(accountIntent);
                }
                break;
        }
    }


    /**
     * 选择数量的弹出窗
     *
     * @param tv
     * @param money
     */
    @Override
    public void showChooseDialog(final TextView tv, TextView money) {
        // Only installs a click listener on the row's quantity view; the dialog opens when that
        // view is tapped.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNumTextView = tv;//指定当前的文本，以便产生作用
                // The row position comes from the view's tag, which must hold an Integer.
                chooseNumPosition = (Integer) tv.getTag();
                // The row text must be an integer string, or parseInt throws.
                dialogNum = Integer.parseInt(chooseNumTextView.getText().toString());
                showChooseDialog();//显示Dialog
            }
        });
    }

    /**
     * 删除我的礼品
     *
     * @param position
     */
    @Override
    public void deleteMyCart(int position) {
        // When offline, nothing is removed locally and no request is sent.
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            showLoadProgressBar(null);
            UserInfoBean.getUserInfo(this);
            if (list != null) {
                HashMap<String, String> deleteMap = list.get(position);
                // As with quantity changes, the server request needs an "id", but the row is
                // removed locally regardless.
                if (deleteMap.containsKey("id")) {
                    mDeleteMyCart = mRequestManager.delCart(UserInfoBean.id, UserInfoBean.token, deleteMap.get("id"));
                }
                // Both lists lose the same index so they stay aligned.
                list.remove(position);
                checkMyCart.remove(position);
                // Keeps the same row chosen when an earlier row goes, e.g. chosen 3 and delete 1
                // makes it 2; deleting a later row changes nothing.
                if (position < checkedMyCartPosition) {
                    checkedMyCartPosition--;
                } else if (position == checkedMyCartPosition && list.size() > 0) {
                    // The chosen row went: as the reload does, the row now at its place is chosen,
                    // or the last row when it was past the end.
                    checkedMyCartPosition = Math.min(checkedMyCartPosition, list.size() - 1);
                    checkMyCart.set(checkedMyCartPosition, true);
                }
                adapter.refresh(list, checkMyCart);
                //计算总金额
                if (list.size() <= 0) {
                    // No rows left hides the total bar.
                    layout_total_money.setVisibility(View.GONE);
                } else {
                    // With rows left, the total shows the chosen row's amount.
                    setTotalMoney(checkedMyCartPosition);
                }
            }
        } else {
            NetUtil.setNetworkToast(this);
        }
    }

    /**
     * 记录选择我的礼品状态
     *
     * @param position
     * @param checkbox
     */
    @Override
    public void checkMyCart(final int position, ImageButton checkbox) {
        // The position is captured when the row is bound, so the listener always selects that
        // index.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedMyCartPosition = position;//记录被选择的项
                //遍历修改被选择项的值
                for (int i = 0; i < list.size(); i++) {
                    // Every flag is cleared first so that only the tapped row ends up marked.
                    checkMyCart.set(i, false);
                }
                checkMyCart.set(position, true);
                adapter.refresh(list, checkMyCart);
                // The total follows the newly chosen row.
                setTotalMoney(checkedMyCartPosition);
            }
        });
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, final Bundle payload) {
        // On error the progress closes, and the datadroid error extra (-1 when absent) goes to
        // NetworkErrorLog.
        if (resultCode == WorkerService.ERROR_CODE) {//访问出错
            if (loadProgressBar != null && loadProgressBar.isShowing()) loadProgressBar.dismiss();
            if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(this, errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (loadProgressBar != null && loadProgressBar.isShowing()) loadProgressBar.dismiss();
            int state;
            // state 1 is success, 0 carries a server message, and any other value shows a generic
            // error.
            if (mMyCarts == requestId) {//查询收藏返回数据
                state = payload.getInt("state");
                if (state == 1) {
                    // A success reply without "list" leaves the current rows as they were.
                    if (payload.containsKey("list")) {
                        list = (ArrayList<HashMap<String, String>>) payload.getSerializable("list");
                        if (list != null && list.size() > 0) {
                            // One fresh flag per row of this list, so no flag of an earlier load stays.
                            checkMyCart.clear();
                            for (int i = 0; i < list.size(); i++) {
                                checkMyCart.add(false);
                            }
                            //设置被选择的项
                            if (checkedMyCartPosition >= list.size()) {
                                // A selection past the end falls back to the last row, e.g. 3 rows
                                // and remembered position 5 selects row 2.
                                checkedMyCartPosition = list.size() - 1;
                                checkMyCart.set(checkedMyCartPosition, true);
                            } else {
                                // A remembered position still inside the list is kept, e.g.
                                // position 1 with 3 rows stays on row 1.
                                checkMyCart.set(checkedMyCartPosition, true);
                            }
                            layout_total_money.setVisibility(View.VISIBLE);
                            adapter.refresh(list, checkMyCart);
                            setTotalMoney(checkedMyCartPosition);
                        } else {
                            Toast.makeText(this, "你还没有收藏", Toast.LENGTH_SHORT).show();
                            // The adapter gets a fresh empty list, since list itself may be null
                            // here.
                            adapter.refresh(new ArrayList<HashMap<String, String>>(), checkMyCart);
                            layout_total_money.setVisibility(View.GONE);
                        }
                    }
                } else if (state == 0) {
                    String message = payload.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                }
            }
            // Checked separately from the load reply. Delete and change replies only report
            // failures, because the local list was already updated when the request was sent.
            if (mDeleteMyCart == requestId || mChangeCart == requestId) {
                state = payload.getInt("state");
                //成功时无需处理
                if (state != 1) {
                    if (state == 0) {
                        String message = payload.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * 设置价格
     *
     * @param position
     */
    private void setTotalMoney(int position) {
        // Does nothing while list is null.
        if (list != null) {
            totalMoney=0d;
            if (position >= list.size()) {
                // E.g. 2 rows and position 3 uses row 1, the last.
                position = list.size() - 1;//position超出列表长度时取最后一项
            }
            HashMap<String, String> map = list.get(position);
            Double price = Double.valueOf(map.get("toy_package_price"));
            // "nums" must be an integer string; e.g. price "12.5" and nums "2" gives 25.0, shown
            // as "25.0".
            int nums = Integer.parseInt(map.get("nums"));
            totalMoney = price * nums;
            tv_total_money.setText(String.valueOf(totalMoney));
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so coming back from checkout shows fresh rows; unlike
        // addListener, no progress dialog is shown here.
        if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
            UserInfoBean.getUserInfo(this);
            mMyCarts = mRequestManager.myCarts(UserInfoBean.id, UserInfoBean.token);
        } else {
            NetUtil.setNetworkToast(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in addListener, so no replies are delivered after
        // destruction.
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

    /**
     * 加载进度条
     *
     * @param proTitle
     */
    private void showLoadProgressBar(String proTitle) {
        // ProgressDialog.show is passed false for cancelable, but the setCancelable(true) below
        // overrides it, so the back key closes the dialog and an outside touch does not; with no
        // title the message is "请稍候.....".
        loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
    }


}
