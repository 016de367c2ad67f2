/*
 * Sends requests to one fixed endpoint, where the X-Target header rather than the path picks the
 * server action. It does this through a single shared OkHttp client. getInstance rebuilds that
 * client with longer timeouts on its first call, and postData and PostAvatar then run synchronous
 * calls on it, so both must be called off the main thread. postData returns the parsed JSON
 * without checking its Code, leaving that to the caller. PostAvatar checks the Code itself.
 * loadImage is a static helper for Glide.
 */
package com.alnetix.bbsr.bband.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.JcsException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class URLClient {
    private static URLClient sURLClient;
    /**
     * Shared by every request; getInstance replaces it once with a copy that has the longer
     * timeouts.
     */
    private static OkHttpClient client =  new  OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    public static URLClient getInstance() {
        if(sURLClient == null) {
            sURLClient = new URLClient();
            // the shared client takes the longer timeouts
            client = client.newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sURLClient;
    }
    /**
     * Blocks until the whole response is read. A non-2xx status closes the response and throws
     * IOException. A 2xx body is cast to JSONObject, so a body that is a JSON array or a scalar
     * fails with ClassCastException.
     */
    public JSONObject postData(String actionName, JSONObject bodyData) throws Exception {
        // The OS header joins the brand, device, SDK and release with "::", then prefixes it with
        // "Android," and appends the build serial after a comma.
        String OS_version = Build.BRAND+"::"+Build.DEVICE+"::"+Build.VERSION.SDK+"::"+Build.VERSION.RELEASE;
        String OS = "Android"+","+OS_version+","+Build.SERIAL;
        Request request = new Request.Builder()
        .url("http://api.lottery.example")
        .header("OS",OS)
        .header("X-Target",actionName)
        .post(RequestBody.create(JSON_TYPE, bodyData.toJSONString()))
        .build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败");
        }
        return (JSONObject) JSON.parse(response.body().string());
    }
    /**
     * Uploads the avatar as a multipart form with three parts: UserId, SecurityCode and the JPEG
     * file under the fixed file name avatar_upload.jpg.
     */
    public JSONObject PostAvatar(File file,String UserId,String SecurityCode) throws Exception {
        RequestBody requestBody = new MultipartBody.Builder()
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"UserId\""),
                        RequestBody.create(null,UserId))
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"SecurityCode\""),
                        RequestBody.create(null, SecurityCode))
                .addFormDataPart("File", "avatar_upload.jpg", RequestBody.create(MediaType.parse("image/jpeg"), file))
                .setType(MultipartBody.FORM)
                .build();

        Request request = new Request.Builder()
                .header("X-Target","UrentService.UpdateUserPic")
                .url("http://api.lottery.example")
                .post(requestBody)
                .build();
        Response response;
        // Any failure while executing the call, such as no connectivity, is turned into an
        // IOException that carries a user-facing message, and the original cause is dropped.
        try {
            response = client.newCall(request).execute();
        } catch (Exception e) {
            throw new IOException ("请检查网络状态");
        }

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败");
        }
        JSONObject jsonObj = (JSONObject) JSON.parse(response.body().string());
        // A non-success Code is turned into a JcsException with the mapped message. A non-numeric
        // Code makes Integer.valueOf throw NumberFormatException instead, and a code missing from
        // CodeMessage gives an exception with a null message.
        if (!Constants.SuccessCode.equals(jsonObj.getString("Code"))) {
            Log.i("::Response Error Code:",jsonObj.getString("Code"));
            Integer error_code = Integer.valueOf(jsonObj.getString("Code"));
            throw new JcsException(Constants.CodeMessage.get(error_code));
        }
        return jsonObj;
    }
    /**
     * Null or empty URLs are skipped, so the view keeps whatever image it already shows.
     */
    public static void loadImage(String url, ImageView view, Context context) {
        if(url!=null && !"".equals(url))
            Glide.with(context).load(url).into(view);
    }

}
