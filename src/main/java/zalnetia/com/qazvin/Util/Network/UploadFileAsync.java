/*
 * Uploads one file as a multipart POST on a fresh OkHttp client with one-minute timeouts, and
 * reports the result asynchronously. setListener must come before upload: the progress listener is
 * bound into the request body when it is built, while onResponseListener is read only when a
 * callback fires. Failures are posted to the main looper. Server replies are parsed on OkHttp's
 * background thread and handed straight to onResponse. cancel acts only on the call made by the
 * most recent upload.
 */
package zalnetia.com.qazvin.Util.Network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.maps.model.LatLng;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import zalnetia.com.qazvin.AttachmentHandler;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Util.Cache.SpHandler;

public class UploadFileAsync {

    private ProgressUIListener listener = null;
    /**
     * Both are replaced on each upload, so an earlier upload can no longer be cancelled once a
     * later one starts.
     */
    OkHttpClient okHttpClient = null;
    Call call = null;
    private Context context;

    public UploadFileAsync(Context context) {
        this.context = context;
    }

    public UploadFileAsync.OnResponse onResponseListener = null;

    public void setListener(ProgressUIListener listener, UploadFileAsync.OnResponse onResponseListener) {
        this.listener = listener;
        this.onResponseListener = onResponseListener;
    }

    public void upload(String url, final InternalFileModel file, String ruleId, LatLng location) {

        Log.d("heyhey", " i will upload to link: " + url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES);
        okHttpClient = builder.build();


        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);



        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The MIME type comes from the path's extension, for example "a.jpg" gives "jpg", which
        // maps to "image/jpeg". Unknown or empty extensions fall back to a generic binary type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getFile().getPath());
        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (fileType == null || fileType.length() < 1) fileType = "application/octet-stream";

            // A sound file sends CookieVoice, a video file sends CookieVideo, and any other type
            // sends CookiePic.
            bodyBuilder.addFormDataPart("TypeId", file.getType() == InternalFileModel.FileType.sound?AttachmentHandler.CookieVoice
            :file.getType() == InternalFileModel.FileType.video?AttachmentHandler.CookieVideo:AttachmentHandler.CookiePic);
            bodyBuilder.addFormDataPart("UserId", SpHandler.get(context).getUserId());
            // The key is recomputed for each upload, so it matches the current month.
            bodyBuilder.addFormDataPart("Key",NetHandler.getServerKey());

        bodyBuilder.addFormDataPart("elements", file.getFile().getName(), RequestBody.create(MediaType.parse(fileType), file.getFile()));

        // The progress wrapper reports bytes written to listener as the body is sent.
        requestBuilder.post(ProgressHelper.withProgress(bodyBuilder.build(), listener));


        call = okHttpClient.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Posting through a Handler on the main looper makes onFail run on the UI thread.
                // A cancelled call also ends up here.
                if (onResponseListener != null)
                    new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onResponseListener.onFail(call, e);

                        }
                    }, 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                String res = response.body().string();
                Log.d("heyhey", "upload response code: " + responseCode);
                Log.d("heyhey", "upload response body: " + res);
                try {
                    // Only a 200 reply whose Description equals "Success" exactly yields the
                    // server's AttachmentId. Any other description is passed on with "0". A
                    // non-200 code, non-JSON text or a missing field gives "0" and a fixed
                    // message.
                    if (responseCode == 200) {
                        JSONObject object = new JSONObject(res);
                        String message = object.getString("Description");
                        if (message.equals("Success")) {
                            String attachmentId = object.getString("AttachmentId");
                            if (onResponseListener != null)
                                onResponseListener.onResponse(attachmentId, message);
                        }else {
                            if (onResponseListener != null)
                                onResponseListener.onResponse("0",message);
                        }
                    }else{
                        if (onResponseListener != null)
                            onResponseListener.onResponse("0","خطایی پیش آمد");
                    }
                } catch (Exception e) {
                    Log.d("heyhey", "error is: "+e.toString());
                    if (onResponseListener != null)
                        onResponseListener.onResponse("0","خطایی پیش آمد");
                }
            }
        });

    }


    /**
     * Before any upload, call is null; the resulting exception is caught and printed rather than
     * thrown.
     */
    public void cancel() {
        try {
            call.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An attachmentId of "0" marks a failed upload, and description carries the reason.
     */
    public interface OnResponse {
        void onFail(Call call, IOException e);

        void onResponse(String attachmentId, String description);

    }
}
