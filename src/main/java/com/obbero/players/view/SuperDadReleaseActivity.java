/*
 * Lets the user write a post, attach pictures and submit it. Camera and gallery pictures are
 * decoded, turned upright by their stored rotation and uploaded through
 * UploadPostingFileProductPic. Its callback is forwarded to mHandler, which appends the returned
 * picture to picList. Pictures chosen in SuperDadReleaseAddPicActivity are appended to picList
 * directly. picList is the same list the grid adapter shows, and every change to it is followed by
 * refresh. Submitting joins the pic_id values and sends a posting request, and onRequestFinished
 * ends the screen with result code 1 and an "isRe" flag for the caller.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.BitmapUtil;
import com.obbero.players.util.ImageDispose;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.util.Tools;
import com.obbero.players.util.UploadPostingFileProductPic;
import com.obbero.players.view.adapter.SuperReleaseGridViewListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @desc 全明星发布页面
 * 
 */
public class SuperDadReleaseActivity extends Activity implements View.OnClickListener,
        UploadPostingFileProductPic.OnUploadFileForResultListener, SuperReleaseGridViewListAdapter.ReleaseAdapterHelp,
        PoCRequestManager.OnRequestFinishedListener {

    private ImageView img_head_goback, iv_super_dad_release_add;
    //GridView展示数据
    private NoScrollGridView gv_super_dad_release_pic;
    //http请求图片样式
    private FinalBitmap fb;
    //请求封装类
    private PoCRequestManager mRequestManager;
    //封装上传的图片到服务器并获得返回值
    private UploadPostingFileProductPic uploadFile;
    /**
     * Entries come from uploads (keys "pic" and "pic_id") or from the picker. Entries are removed
     * only by DelePic. Submit reads "pic_id" from each entry.
     */
    private ArrayList<Map<String, String>> picList;
    /**
     * Created before each upload in onActivityResult and dismissed by mHandler when the upload
     * result arrives.
     */
    private ProgressDialog dialog;
    /**
     * Bottom popup that holds the source buttons: camera, album, rented, collection and cancel.
     */
    private PopupWindow pw;
    private View view;

    private Button take_photo, from_album, take_zuling, take_shoucang, btn_release_submit, cancel;
    /**
     * Id of the latest posting request, so onRequestFinished can tell its result apart from other
     * requests sent through the shared request manager.
     */
    private int getPostingRequestId;
    private EditText et_release_context;
    //全明星发表选中的图片
    private ArrayList<Map<String, String>> selectedPic;
    //发表图片适配器
    private SuperReleaseGridViewListAdapter releaseAdapter;

    //选择系统相册、拍照、租领/收藏选图的请求码
    private static final int PICK_IMAGE = 1, CAPTURE_IMAGE = 2, RENT_IMAGE = 3;
    //选装照片标志符
    private String selectedImagePath = "", pic_id;
    /**
     * Absolute path the camera was told to write to, set by setImageUri and read back when
     * CAPTURE_IMAGE returns.
     */
    private String pic_path;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_super_dad_release);

        initView();

    }

    /**
     * @desc 初始化控件
     */
    private void initView() {
        Application.getInstance().addActivity(SuperDadReleaseActivity.this);

        img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
        iv_super_dad_release_add = (ImageView) findViewById(R.id.iv_super_dad_release_add);

        // Giving the add button focus in touch mode makes it the view focused when the screen
        // opens, instead of another focusable view such as the text box.
        iv_super_dad_release_add.setFocusable(true);
        iv_super_dad_release_add.setFocusableInTouchMode(true);
        iv_super_dad_release_add.requestFocus();

        gv_super_dad_release_pic = (NoScrollGridView) findViewById(R.id.gv_super_dad_release_pic);
        gv_super_dad_release_pic.setFocusable(false);

        //绑定Http请求样式
        fb = FinalBitmap.create(this);

        mRequestManager = PoCRequestManager.from(this);

        //绑定上传接口类
        uploadFile = new UploadPostingFileProductPic();

        // Inflated with no parent, so the popup's buttons are looked up on this view, not on the
        // activity layout.
        view = LayoutInflater.from(this).inflate(R.layout.release_change_img, null);

        take_photo = (Button) view.findViewById(R.id.take_photo);
        from_album = (Button) view.findViewById(R.id.from_album);
        take_zuling = (Button) view.findViewById(R.id.take_zuling);
        take_shoucang = (Button) view.findViewById(R.id.take_shoucang);
        et_release_context = (EditText) findViewById(R.id.et_release_context);
        btn_release_submit = (Button) findViewById(R.id.btn_release_submit);

        cancel = (Button) view.findViewById(R.id.cancel);

        picList = new ArrayList<Map<String, String>>();

        // Passing this as the ReleaseAdapterHelp lets the adapter's delete control call back into
        // DelePic.
        releaseAdapter = new SuperReleaseGridViewListAdapter(SuperDadReleaseActivity.this, picList, fb, this);

        gv_super_dad_release_pic.setAdapter(releaseAdapter);

        pw = new PopupWindow(view);
        // PopupWindow needs a background drawable for outside touches to dismiss it, so this line
        // works together with setOutsideTouchable.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setAnimationStyle(R.style.PopupAnimation);

        addListener();
    }

    /**
     * @desc 给按钮添加监听
     */
    private void addListener() {

        iv_super_dad_release_add.setOnClickListener(this);
        //拍照
        take_photo.setOnClickListener(this);
        //相册选择
        from_album.setOnClickListener(this);
        //取消
        cancel.setOnClickListener(this);
        //发表
        btn_release_submit.setOnClickListener(this);
        //返回
        img_head_goback.setOnClickListener(this);
        //租领
        take_zuling.setOnClickListener(this);
        //收藏
        take_shoucang.setOnClickListener(this);

    }

    // 创建一个以当前时间为名称的文件
    public Uri setImageUri() {
        // The directory is only named here and not created.
        File out = new File(Tools.genMuLu(this) + "/DCIM/");
        long timestamp = new Date().getTime();
        // The millisecond timestamp gives each capture its own name of the form image<ms>.png.
        File file = new File(out, "image" + timestamp + ".png");
        Uri imageUri = Uri.fromFile(file);
        // Stored as a side effect because the camera writes the picture into this file instead of
        // handing it back in the result intent.
        pic_path = file.getAbsolutePath();
        return imageUri;
    }

    /**
     * @desc 返回图片路径
     * @return String
     */
    public String getImagePath() {
        return pic_path;
    }

    /**
     * @desc 上传接口回掉方法
     * @param isUploadSuccess
     * @param code
     * @param logo_id
     * @param message
     * @param logo
     * @see com.obbero.players.util.UploadPostingFileProductPic.OnUploadFileForResultListener#onResultListener(boolean, int, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onResultListener(boolean isUploadSuccess, int code, String logo_id, String message, String logo) {

        // The handler reads only the bundle, not msg.what. A code of 1 means success; any other
        // code shows the message as a toast.
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("pic_id", logo_id);
        bundle.putString("message", message);
        bundle.putString("pic", logo);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Built as a field, so it is bound to the thread that creates the activity (the main thread),
     * and the list and adapter are changed there. The dialog is dismissed first, whatever the
     * upload outcome.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dialog.dismiss();

            Bundle bundle = msg.getData();

            if (bundle != null) {

                int state = bundle.getInt("code");
                String message = bundle.getString("message");
                String pic_id = bundle.getString("pic_id");
                String pic = bundle.getString("pic");

                if (state == 1) {

                    Map<String, String> picMap = new HashMap<String, String>();

                    picMap.put("pic", pic);

                    picMap.put("pic_id", pic_id);

                    picList.add(picMap);

                    releaseAdapter.refresh(picList);

                    SuperDadReleaseActivity.this.pic_id = pic_id;

                    // Both upload paths call setListener again before uploading, so a later upload
                    // still reports back after the listener is removed here.
                    uploadFile.removeListener();

                } else if (state == 0) {

                    Toast.makeText(SuperDadReleaseActivity.this, message, Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(SuperDadReleaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result skips every branch, including the call to super.
        if (resultCode != RESULT_CANCELED) {

            if (requestCode == PICK_IMAGE) {

                // ACTION_GET_CONTENT returns the chosen picture as the intent's data URI.
                if (data != null && data.getData() != null) {

                    Bitmap bitmap = uploadFile.decodeUri(this, data.getData(), false);

                    // The bitmap is decoded before the network check. With no network the user
                    // only sees a toast and nothing is uploaded.
                    if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {

                        // The rotation is read from the URI's path and applied to the bitmap, so
                        // an image tagged 90 degrees is uploaded upright.
                        int degree = ImageDispose.readPictureDegree(data.getData().getPath());

                        bitmap = ImageDispose.rotaingImageView(degree, bitmap);

                        dialog = ProgressDialog.show(this, "", "正在上传", false, false);
                        dialog.setCanceledOnTouchOutside(true);
                        uploadFile.setListener(this);
                        uploadFile.uploadImg(this, bitmap);
                    } else {

                        NetUtil.setNetworkToast(this);
                    }

                } else {

                    ToastUtil.show(this, "添加失败，请重新添加");
                }

            } else if (requestCode == CAPTURE_IMAGE) {

                selectedImagePath = getImagePath();

                // Reads the file named by pic_path, which setImageUri set before the camera was
                // launched.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);

                if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {

                    int degree = ImageDispose.readPictureDegree(selectedImagePath);
                    bitmap = ImageDispose.rotaingImageView(degree, bitmap);
                    dialog = ProgressDialog.show(this, "", "正在上传", false, false);
                    dialog.setCanceledOnTouchOutside(true);
                    uploadFile.setListener(this);
                    // Unlike the gallery path, the camera bitmap is passed through BitmapUtil.comp
                    // before upload.
                    uploadFile.uploadImg(this, BitmapUtil.comp(bitmap));

                } else {

                    NetUtil.setNetworkToast(this);
                }

            } else if (requestCode == RENT_IMAGE) {

                // The picker returns its checked entries under "selectedPic". They are appended
                // after the existing pictures in their returned order, with no check for
                // duplicates.
                selectedPic = (ArrayList<Map<String, String>>) data.getSerializableExtra("selectedPic");

                for (int i = 0; i < selectedPic.size(); i++) {

                    picList.add(selectedPic.get(i));
                }

                releaseAdapter.refresh(picList);
            } else

                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_head_goback: {
                // Result code 1 with "isRe" = "0" tells the caller nothing was posted; the success
                // path sends "1".
                Intent intent = new Intent(SuperDadReleaseActivity.this, SuperDadActivity.class);
                intent.putExtra("isRe", "0");
                setResult(1, intent);
                finish();
            }
                break;

            case R.id.iv_super_dad_release_add:
                // The size is set on every open: full window width, height of the content,
                // anchored to the bottom.
                pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.btn_release_submit:
                // Each id gets a leading comma and the first comma is dropped afterwards. For ids
                // "12" and "15": ",12,15" becomes "12,15". With no pictures an empty string is
                // sent.
                String description = et_release_context.getText().toString().trim();
                String pic_ids = "";
                for (int i = 0; i < picList.size(); i++) {
                    pic_ids += "," + picList.get(i).get("pic_id");
                }
                // 去掉开头的逗号
                if (pic_ids.length() > 0) {
                    pic_ids = pic_ids.substring(1);
                }
                getPostingRequestId = mRequestManager.posting(UserInfoBean.id, UserInfoBean.token, description, pic_ids);
                break;

            case R.id.take_photo:
                // setImageUri also records pic_path for the CAPTURE_IMAGE branch.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(intent, CAPTURE_IMAGE);
                pw.dismiss();
                break;

            case R.id.from_album:
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent1, PICK_IMAGE);
                pw.dismiss();
                break;

            case R.id.cancel:
                pw.dismiss();
                break;

            // The rented and collection buttons both use request code RENT_IMAGE. They differ only
            // in the "action" extra, "rent" or "", and the picker treats any value other than
            // "rent" as the collection.
            case R.id.take_zuling:
                // 跳转到租领图片选择界面
                Intent intent3 = new Intent(SuperDadReleaseActivity.this, SuperDadReleaseAddPicActivity.class);
                intent3.putExtra("action", "rent");
                startActivityForResult(intent3, RENT_IMAGE);
                pw.dismiss();
                break;

            case R.id.take_shoucang:
                // 跳转到收藏图片选择界面
                Intent intent4 = new Intent(SuperDadReleaseActivity.this, SuperDadReleaseAddPicActivity.class);
                intent4.putExtra("action", "");
                startActivityForResult(intent4, RENT_IMAGE);
                pw.dismiss();
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {

        // Errors are handled before the request id is checked, so a failure of any request from
        // the shared manager shows here.
        if (resultCode == WorkerService.ERROR_CODE) {

            if (payload != null) {
                // 网络请求失败
                int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(SuperDadReleaseActivity.this, error);

            } else {

                Toast.makeText(SuperDadReleaseActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }

        } else if (getPostingRequestId == requestId) {

            // state 1 means posted, state 0 carries a server message, and any other value gets a
            // generic error toast.
            int state = payload.getInt("state");

            if (state == 1) {

                ToastUtil.show(this, "发表成功");

                Intent intent = new Intent(SuperDadReleaseActivity.this, SuperDadActivity.class);
                intent.putExtra("isRe", "1");
                setResult(1, intent);
                finish();

            } else if (state == 0) {

                String message = payload.getString("message");

                Toast.makeText(SuperDadReleaseActivity.this, message, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(SuperDadReleaseActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {

        // Registered on every resume but removed only in onDestroy, so results still arrive while
        // the screen is paused.
        mRequestManager.addOnRequestFinishedListener(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        mRequestManager.removeOnRequestFinishedListener(this);

        super.onDestroy();
    }

    @Override
    public void DelePic(View view) {
        // The adapter tags each delete view with its row position, and the picture at that index
        // is removed.
        int position = (Integer) view.getTag();

        picList.remove(position);

        releaseAdapter.refresh(picList);
    }
}
