/*
 * Uploads a bitmap as a posting picture and reports the server's answer through a listener.
 * uploadImg starts a worker thread that encodes the bitmap as PNG, saves it to a file and passes
 * the file to upload. upload sends the file as a multipart POST with the user's id and token and
 * hands the reply, or a failure, to doWorkResult. doWorkResult maps the reply's pic_id and pic
 * fields onto the listener's logo_id and logo parameters. decodeUri separately loads a chosen
 * image downscaled by a power of two.
 */
package com.obbero.players.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.obbero.players.config.UrlConfig;
import com.obbero.players.model.UserInfoBean;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传帖子图片
 *
 */
public class UploadPostingFileProductPic {

    /**
     * Both timeouts are static fields, so setting them on one instance changes every later upload
     * from any instance; values are milliseconds.
     */
    public  void setTimeOut(int CTO,int STO){
        CONNECTION_TIME_OUT = CTO;
        SOCKET_TIME_OUT = STO;
    }
    private static int CONNECTION_TIME_OUT = 30000;
    private static int SOCKET_TIME_OUT = 30000;

    /**
     * Each call starts a new thread, so overlapping calls upload in parallel and their listener
     * callbacks may arrive in any order.
     */
    public void uploadImg(final Context context, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoBean.getUserInfo(context);
                // FileBody needs a file on disk, so the PNG bytes are saved first.
                byte[] byt = ImageOperate.getBitmapByte(bitmap, "png");
                File file = FileOperation.saveImg(context, byt);
                upload(file);
            }
        }).start();
    }

    private void upload(File file) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIME_OUT);
        try {
            String uriAPI = UrlConfig.XWJ_START_UPLOADPIC_URL;
            URI uri = new URI(uriAPI);
            HttpPost httpPost = new HttpPost(uri);
            MultipartEntity multipartEntity = new MultipartEntity();
            FileBody fd = new FileBody(file);
            StringBody token = new StringBody(UserInfoBean.token);
            StringBody user_id = new StringBody(UserInfoBean.id);

            // Form fields id, token and pic; id and token come from UserInfoBean's static fields,
            // filled after getUserInfo runs.
            multipartEntity.addPart("id", user_id);
            multipartEntity.addPart("token", token);
            multipartEntity.addPart("pic", fd);

            httpPost.setEntity(multipartEntity);

            HttpResponse response = httpClient.execute(httpPost);
            int state = response.getStatusLine().getStatusCode();
            HttpEntity httpEntity = response.getEntity();
            Log.i(UPLOAD_FILE_TAG, String.valueOf(state));
            if (state == 200) {
                // The cast and the 4096 fallback only size the buffer's starting capacity; -1
                // means the reply gave no length.
                int len = (int) httpEntity.getContentLength();
                if(len<0){
                    len = 4096;
                }
                InputStream is = httpEntity.getContent();
                // Decodes the body with the platform default charset.
                Reader reader = new InputStreamReader(is);
                CharArrayBuffer buffer = new CharArrayBuffer(len);
                char[] b = new char[1024];
                int count;
                while ((count = reader.read(b)) != -1) {
                    buffer.append(b, 0, count);
                }
                String content = buffer.toString();
                Log.e(UPLOAD_FILE_TAG, "content:" + content);
                // A runtime exception from the listener during this success call is caught below,
                // which then reports a failure as well.
                doWorkResult(content, true);
            } else {
                doWorkResult(null, false);
            }
        } catch (Exception e) {
            Log.e(UPLOAD_FILE_TAG, e.toString());
            doWorkResult(null, false);
        } finally {
            // Shuts the connection manager on every path, since each upload creates its own
            // client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 解析发送数据结果
     *
     * @param result 接收到的数据
     */
    private void doWorkResult(String result, boolean isUpdate) {
        // With no reply or a missing key the listener sees state -1 and empty strings; a reply
        // {"state":0,"pic_id":"7"} gives state 0, logo_id 7, empty message and logo.
        int state = -1;
        String logo_id = "", message = "", logo = "";
        try {
            if (isUpdate) {
                // Parse errors, including a null body, are turned into a single failure callback
                // by the catch, whose call takes the branch that parses nothing.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("state")) {
                    state = jsonObject.getInt("state");
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }
                if (jsonObject.has("pic_id")) {
                    logo_id = jsonObject.getString("pic_id");
                }
                if (jsonObject.has("pic")) {
                    logo = jsonObject.getString("pic");
                }
            }
            if (listener != null) {
                listener.onResultListener(isUpdate, state, logo_id, message, logo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            doWorkResult(null, false);
        }
    }
    /**
     * Holds at most one listener; after removeListener, results are dropped.
     */
    private OnUploadFileForResultListener listener;

    public void setListener(OnUploadFileForResultListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public interface OnUploadFileForResultListener {
        public void onResultListener(boolean isUpdateSuccess, int state, String logo_id, String message, String logo);
    }

    /**
     * Reads the image bounds first, then decodes it with the chosen sample size; returns null when
     * the URI cannot be opened or read.
     */
    public Bitmap decodeUri(Activity activity, Uri selectedImage,boolean isYaSuo) {

        ParcelFileDescriptor parcelFD = null;
        try {
            parcelFD = activity.getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor imageSource = parcelFD.getFileDescriptor();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(imageSource, null, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            final int REQUIRED_SIZE = 1024;
            // Each halving doubles scale until both sides are under 1024; a 3000x2000 image
            // reaches 750x500 after two halvings, so inSampleSize is 4.
            while (true) {
                if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            Bitmap bm = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);

            return bm;

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (parcelFD != null)
                try {
                    parcelFD.close();
                } catch (IOException e) {
                    // ignored
                }
        }
        return null;
    }


    private static final String UPLOAD_FILE_TAG = "upload_file_info";
}
