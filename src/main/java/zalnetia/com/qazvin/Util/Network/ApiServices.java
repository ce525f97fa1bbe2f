/*
 * Wraps each server endpoint of the app in one method that builds a request map, sends it through
 * the private sendRequest helper and turns the JSON reply into model objects with Gson before
 * handing them to a listener interface for that endpoint. Every endpoint is NetHandler.BASE_URL
 * plus a service path and is sent by POST. sendRequest adds the server key, shows an error dialog
 * for some failure replies, sets a 60-second timeout with retries, and passes the reply text on,
 * or an empty string after a network error. Many methods read the current user id from SpHandler,
 * and several store the last reply there; three of them answer first from that stored reply and
 * then again from the network. The instance is a lazily created singleton, and getQueue keeps one
 * application-wide RequestQueue in static fields for callers to pass in.
 */
package zalnetia.com.qazvin.Util.Network;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnetia.com.qazvin.Activities.Cookie.CookieInsertResponseModel;
import zalnetia.com.qazvin.Activities.Nav.Cartable.SimpleRoleModel;
import zalnetia.com.qazvin.Activities.Nav.Persuit.CookieDetailModel;
import zalnetia.com.qazvin.Activities.Nav.Persuit.CookieFloaModel;
import zalnetia.com.qazvin.Models.AppVersionModel;
import zalnetia.com.qazvin.Models.AreaModel;
import zalnetia.com.qazvin.Models.AttachmentInfoModel;
import zalnetia.com.qazvin.Models.AttachmentType;
import zalnetia.com.qazvin.Models.BasicResponseModel;
import zalnetia.com.qazvin.Models.BestUser;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.ChatModel;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.CookieModel;
import zalnetia.com.qazvin.Models.CookieProfileModel;
import zalnetia.com.qazvin.Models.CookieSearchModel;
import zalnetia.com.qazvin.Models.DepartmentModel;
import zalnetia.com.qazvin.Models.GeneralConfigModel;
import zalnetia.com.qazvin.Models.GiftTyoeModel;
import zalnetia.com.qazvin.Models.InformerModel;
import zalnetia.com.qazvin.Models.LastCartableReceived;
import zalnetia.com.qazvin.Models.NeshanLocation;
import zalnetia.com.qazvin.Models.NextCookieStatusResponseModel;
import zalnetia.com.qazvin.Models.NotificationModel;
import zalnetia.com.qazvin.Models.PoolComment;
import zalnetia.com.qazvin.Models.PriorityModel;
import zalnetia.com.qazvin.Models.ReferUSerModel;
import zalnetia.com.qazvin.Models.SearchMapResult;
import zalnetia.com.qazvin.Models.StatusModel;
import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.Models.UserModel;
import zalnetia.com.qazvin.Util.Base64Helper;
import zalnetia.com.qazvin.Util.BaseUtils;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Views.NotifDialog;

public class ApiServices {

    /**
     * Private so that instances come only from getShared; the class has no instance fields, so the
     * single instance just groups the endpoint methods.
     */
    private  ApiServices(){

    }
    /**
     * Set on the first getShared call and then kept for the life of the process.
     */
    private static ApiServices shared;

    /**
     * Creates the instance on the first call and turns on Volley's debug logging at that moment;
     * every later call returns the same object and leaves the logging flag alone.
     */
    public static ApiServices getShared(){
        if(shared==null){
            VolleyLog.DEBUG=true;
            shared=new ApiServices();
        }
        return  shared;
    }

    /**
     * The cached queue and the application context it was built with; getQueue compares against
     * this context to decide whether the queue must be rebuilt.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    // one queue for the application, so that its dispatcher threads are started once
    public static RequestQueue getQueue(Context context){
        // The comparison is by reference against the application context, which Android keeps as
        // one object for the whole process, so the queue is normally built once; any Activity can
        // be passed because only its application context is kept.
        if(queue==null || queueContext!=context.getApplicationContext()){
            queueContext=context.getApplicationContext();
            queue=Volley.newRequestQueue(queueContext);
        }
        return queue;
    }

    /**
     * Receives the reply text from sendRequest: the JSON object's toString on success, or an empty
     * string after a Volley error, so an implementer that calls new JSONObject on it gets a
     * JSONException in the error case and must handle it.
     */
    public interface BasicOnResponseListener{
        public void onResponse(String response);
    }

    /**
     * When called, either error is null and comments holds the list, or comments is null and error
     * holds the server Description, or an error with no message when the reply could not be
     * parsed.
     */
    public interface OnCookieCommentsReceived{
        public void onRecieve(NetErrorModel error, List<PoolComment> comments);
    }

    /**
     * Posts the cookie id and, when IsValidResult is true, maps the resultvalue array to
     * PoolComment objects. Any exception while parsing, including the JSONException from the empty
     * string that follows a network error, is turned into a NetErrorModel without a message, so
     * the caller is told about failures as well as successes.
     */
    public void getCookieComments(final Context context, RequestQueue requestQueue, final OnCookieCommentsReceived listener, String id){
        final String url=NetHandler.BASE_URL + "BaseInfoService/CookieComments";
        HashMap<String,Object> body=new HashMap<>();
        body.put("CookieId",id);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{

                    Gson g=new Gson();
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){
                        // Arrays.asList gives a fixed-size list backed by the array, so a caller
                        // that tries to add or remove items gets UnsupportedOperationException.
                        PoolComment[] array= g.fromJson(obj.getJSONArray("resultvalue").toString(),PoolComment[].class);
                        listener.onRecieve(null, Arrays.asList(array));
                    }
                    else
                    {
                        listener.onRecieve(new NetErrorModel(obj.getString("Description")),null);
                    }

                }catch (Exception e){
                    listener.onRecieve(new NetErrorModel(),null);
                }

            }
        });
    }

    /**
     * The message is the plain resultvalue string on success and null whenever error is set.
     */
    public interface OnForgotPasswordDone {
        public void onDone(NetErrorModel error, String Message);
    }

    /**
     * Sends the user name and phone number together; on a valid reply the resultvalue string is
     * passed on as the message, and the failure handling follows the same three outcomes as
     * getCookieComments.
     */
    public void forgotPassword(final Context context, RequestQueue requestQueue, final OnForgotPasswordDone listener, String userName,String phone){
        final String url=NetHandler.BASE_URL + "BaseInfoService/ForgotPassword";
        HashMap<String,Object> body=new HashMap<>();
        body.put("Username",userName);
        body.put("PhoneNumber",phone);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        String result= obj.getString("resultvalue");
                        listener.onDone(null, result);
                    }
                    else
                    {
                        listener.onDone(new NetErrorModel(obj.getString("Description")),null);
                    }

                }catch (Exception e){
                    listener.onDone(new NetErrorModel(),null);
                }

            }
        });
    }

    public interface OnBestUsersRecieved {
        public void onRecieve(NetErrorModel error, List<BestUser> users);
    }

    /**
     * The body map is empty but still sent, because sendRequest adds the server key to it before
     * the request is built.
     */
    public void getBestUsers(final Context context, RequestQueue requestQueue, final OnBestUsersRecieved listener){
        final String url=NetHandler.BASE_URL + "BaseInfoService/BestUserList";
        HashMap<String,Object> body=new HashMap<>();
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{

                    Gson g=new Gson();
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){
                        BestUser[] array= g.fromJson(obj.getJSONArray("resultvalue").toString(),BestUser[].class);
                        listener.onRecieve(null, Arrays.asList(array));
                    }
                    else
                    {
                        listener.onRecieve(new NetErrorModel(obj.getString("Description")),null);
                    }

                }catch (Exception e){
                    listener.onRecieve(new NetErrorModel(),null);
                }

            }
        });
    }

    /**
     * A null error means the password was changed; there is no other payload.
     */
    public interface OnPasswordChanged{
        public void onChange(NetErrorModel error);
    }

    /**
     * Parses the reply twice: Gson into BasicResponseModel for the validity flag, and org.json for
     * the Description on failure. Only JSONException is caught, which covers the empty string
     * after a network error because new JSONObject throws on it before Gson runs.
     */
    public void changePassword(final Context context,RequestQueue requestQueue,final OnPasswordChanged listener,String username, String oldPass, String newPass) {

        String url = NetHandler.BASE_URL + "BaseInfoService/ChangePassword";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("UserName",username);
        hashMap.put("OldPassword", oldPass);
        hashMap.put("NewPassword", newPass);
        // The address comes from BaseUtils, not from the getLocalIpAddress defined at the end of
        // this class, and the value is put into the body as returned.
        hashMap.put("UserIP", BaseUtils.getLocalIpAddress());
        sendRequest(context, requestQueue, url, Request.Method.POST, hashMap, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);
                    if (model.getIsValidResult()) {
                        listener.onChange(null);
                    } else {
                        listener.onChange(new NetErrorModel(object.getString("Description")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onChange(new NetErrorModel());
                }
            }
        });
    }
    public interface OnMesseageVisited{
        public void onVisited(NetErrorModel error);
    }
    /**
     * UserId is parsed to an int, so a stored id that is not numeric throws NumberFormatException
     * here, before any request is queued, and it reaches the caller. On the reply side the
     * listener hears only a parsed answer; when parsing fails, as with the empty network-error
     * reply, the catch calls nothing.
     */
    public void updateMessageVisited(final Context context, RequestQueue requestQueue, final OnMesseageVisited listener, int messageId){
        final String url=NetHandler.BASE_URL + "BaseInfoService/UpdateMessageVisited";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId", Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("MessageId",messageId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{

                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        listener.onVisited(null);
                    }
                    else
                    {
                        listener.onVisited(new NetErrorModel(obj.getString("Description")));
                    }

                }catch (Exception e){

                }

            }
        });
    }
    public interface OnCartableVisitedReceivied{
        public void onReceive(NetErrorModel error);
    }
    /**
     * All three ids are parsed to ints before the request, so an empty or non-numeric roleId or
     * cartableId, for example "", throws NumberFormatException to the caller. As in
     * updateMessageVisited, the listener is not called when the reply cannot be parsed.
     */
    public void updateCartableVisited(final Context context,RequestQueue requestQueue,final OnCartableVisitedReceivied listener,String roleId, String cartableId ){
        final String url=NetHandler.BASE_URL + "BaseInfoService/UpdateCartableVisited";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("RoleId",Integer.parseInt(roleId));
        body.put("CartableId",Integer.parseInt(cartableId));
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{

                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        listener.onReceive(null);
                    }
                    else
                    {
                        listener.onReceive(new NetErrorModel(obj.getString("Description")));
                    }

                }catch (Exception e){

                }

            }
        });
    }

    public interface OnSearchMapReceived {
        public void onReceive(NetErrorModel error, List<SearchMapResult> area);
    }

    /**
     * Sends the keyword as UserKeyword and returns the resultvalue array as SearchMapResult items.
     * On an invalid reply the list is null and the error carries the Description; an unparsable
     * reply, including the empty network-error string, gives an error without a message.
     */
    public void searchMap(final Context context, RequestQueue requestQueue, String keyword, final OnSearchMapReceived listener){
        final Gson g=new Gson();
        final String url= NetHandler.BASE_URL + "BaseInfoService/SearchMap";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserKeyword",keyword);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        if(listener!=null){
                             SearchMapResult[] list=g.fromJson(obj.getJSONArray("resultvalue").toString(), SearchMapResult[].class);
                            listener.onReceive(null, Arrays.asList(list));
                        }

                    }
                    else
                    {
                        listener.onReceive(new NetErrorModel(obj.getString("Description")),null);
                    }

                }catch (Exception e){
                    listener.onReceive(new NetErrorModel(),null);
                    Log.d("heyhey", "error parsing json:"+e.getMessage());
                }
            }
        });
    }

    public interface OnAddressReceived{
        public void onReceive(NetErrorModel error,NeshanLocation location);
    }

    /**
     * Latitude and Longitude go as doubles taken from the LatLng. Unlike searchMap, resultvalue is
     * read as a single object, so a reply holding an array there fails parsing and reports an
     * error without a message.
     */
    public void getLocation(final Context context, RequestQueue requestQueue, LatLng latLng, final OnAddressReceived listener){
        final Gson g=new Gson();
        final String url= NetHandler.BASE_URL + "BaseInfoService/GetLocation";
        HashMap<String,Object> body=new HashMap<>();
        body.put("Latitude",latLng.latitude);
        body.put("Longitude",latLng.longitude);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        if(listener!=null){
                           NeshanLocation loc=g.fromJson(obj.getJSONObject("resultvalue").toString(), NeshanLocation.class );
                            listener.onReceive(null,loc );
                        }

                    }
                    else
                    {
                        listener.onReceive(new NetErrorModel(obj.getString("Description")),null);
                    }

                }catch (Exception e){
                    listener.onReceive(new NetErrorModel(),null);
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }


    /**
     * Has no error argument, so callers learn of a failure only by never being called.
     */
    public interface OnAppVersionReceived{
        public void onReceive(List<AppVersionModel> appVersionModel);
    }

    /**
     * A null body is passed, and sendRequest replaces it with a map holding only the key. The
     * listener is called only for a valid reply; an invalid one is ignored and a parse failure is
     * only logged.
     */
    public void getLatestAppVersion(final Context context, RequestQueue requestQueue, final OnAppVersionReceived listener){

        final Gson g=new Gson();
        final String url= NetHandler.BASE_URL + "BaseInfoService/AppVersionList";

        sendRequest(context, requestQueue, url, Request.Method.POST, null, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){

                        if(listener!=null){
                            AppVersionModel[] verModel=g.fromJson(obj.getJSONArray("resultvalue").toString(), AppVersionModel[].class );
                            listener.onReceive(Arrays.asList(verModel) );
                        }

                    }
                }catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    public interface OnAttachmentTypeListReceived{
        public void onReceive(List<AttachmentType> attachnmentList);
    }

    /**
     * A valid reply gives the parsed AttachmentType list, an invalid one gives onReceive(null),
     * and a parse failure, including the empty reply after a network error, gives no call at all.
     */
    public void getAttachmentTypeList(final Context context, RequestQueue requestQueue,String tableName, final OnAttachmentTypeListReceived listener)
    {
        final Gson g=new Gson();
        final String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentTypeList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("TableName",tableName);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getBoolean("IsValidResult")){
                        AttachmentType[] attachmentLis=g.fromJson(obj.getJSONArray("resultvalue").toString(),
                                                                AttachmentType[].class );

                            listener.onReceive(Arrays.asList(attachmentLis));


                    }
                    else
                    {
                        listener.onReceive(null);
                    }

                }catch (Exception e){
                    Log.i("attachment_type_debug","onResponse catch: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Uploads one file for a personal message: the last dot-separated part of the file name
     * becomes the extension, sent with a leading dot, and the whole file, encoded by Base64Helper,
     * goes in filebyte. UserId stays the stored string and RoleId is put as null. The reply text
     * is handed to the listener unchanged, or an empty string after a network error.
     */
    public void sendAttachmentIntoPersonalMessage(final Context context, RequestQueue requestQueue,String attachmentTypeId,
                                                  File file,final BasicOnResponseListener listener){

        String fullName=file.getName();
        String extension="";
        // Only names containing a dot are split; "scan.final.pdf" splits into scan, final and pdf,
        // giving "pdf" and then ".pdf" below. A name without a dot keeps the empty extension, so
        // only "." is sent as AttachmentExtention.
        if(fullName.contains(".")){
            try{
                String[] type=fullName.split("\\.");
                extension=type[type.length-1];
            }catch (Exception e){

            }

        }

        // The whole file is encoded in memory before the request is built, so the request body is
        // at least about four thirds of the file size.
        String base64=Base64Helper.encodeToBase64(context,file);
        String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentPersonalMessage";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("RoleId", null);
        body.put("AttachmentExtention" , "."+extension);
        body.put("AttachmentFileName" ,file.getName());
        body.put("AttachmentTypeId" , attachmentTypeId);
        body.put("filebyte" , base64);
        Log.d("heyhey", "the full body is: "+body.toString());
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (listener!=null) listener.onResponse(response);
                }
                catch (Exception e)
                {
                    Log.d("heyheyhey2" , e.getMessage());
                }
            }
        });

    }


    /**
     * Same upload shape as sendAttachmentIntoPersonalMessage but to the cartable endpoint, with an
     * int UserId, the given RoleId and OwnerId, and an int AttachmentTypeId. The stored user id is
     * parsed before the request, so a non-numeric one throws NumberFormatException to the caller.
     */
    public void sendAttachmentIntoChangeStatus(final Context context, RequestQueue requestQueue,
                                               int attachmentTypeId,
                                               String ownerId,
                                               File file,String roleId,
                                               final BasicOnResponseListener listener)
    {
        String fullName=file.getName();
        String extension="";
        if(fullName.contains(".")){
            try{
                String[] type=fullName.split("\\.");
                extension=type[type.length-1];
            }catch (Exception e){

            }

        }


        String base64=Base64Helper.encodeToBase64(context,file);
         String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentCartableSubmit";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("RoleId", roleId);
        body.put("AttachmentExtention" , "."+extension);
        body.put("AttachmentFileName" ,file.getName());
        body.put("AttachmentTypeId" , attachmentTypeId);
        body.put("filebyte" , base64);
        body.put("OwnerId" , ownerId);

        // Logs only the encoded length modulo four, as a quick check of whether the string length
        // is a multiple of four.
        Log.i("==>","Base64 length: "+base64.length()%4);

        Log.i("==>","sendAttachmentIntoChangeStatus: \n\n\n"+base64);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if(listener!=null) {
                        Log.i("==>","onResponse: listener should call! "+response);
                        listener.onResponse(response);
                    }
                }
                catch (Exception e)
                {
                    Log.i("==>","onResponse: "+e.getMessage());
                }
            }
        });

    }

    /**
     * CartableId goes as a long and the other ids as ints, while attachmentDeleteFromFeedback
     * sends its ids as strings, so the JSON types of the same field names differ between the two
     * delete calls. The reply text is passed on unchanged.
     */
    public void attachmentDeleteFromChangeStatus(final Context context, RequestQueue requestQueue,long cartableId ,int roleId,int statusId,int attachmentId,
                                                                    final BasicOnResponseListener listener){
      final String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentDelete";
      HashMap<String,Object>body =new HashMap<>();
      body.put("CartableId",cartableId);
      body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
      body.put("RoleId",roleId);
      body.put("StatusId",statusId);
      body.put("AttachmentId",attachmentId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    if(listener!=null) listener.onResponse(response);
                }
                catch (Exception e){

                }
            }
        });
    }
    /**
     * Deletes a feedback attachment; OwnerId, StatusId and AttachmentId go as the strings given,
     * and only UserId is parsed to an int, which throws for a non-numeric stored id.
     */
    public void attachmentDeleteFromFeedback(final Context context, RequestQueue requestQueue,String ownerId ,String statusId,String attachmentId,
                                             final BasicOnResponseListener listener)
    {

        final String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentDeleteFeedback";
        HashMap<String,Object>body =new HashMap<>();
        body.put("OwnerId",ownerId);
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("StatusId",statusId);
        body.put("AttachmentId",attachmentId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    if(listener!=null) listener.onResponse(response);
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * The error argument is null whenever this is called, because getLastCartableReceived calls it
     * only on success.
     */
    public interface OnLastCartableRecieved{
        public void lastCartableRecieved(NetErrorModel error , LastCartableReceived cartableReceived );
    }
    /**
     * Success is decided by the Description text being exactly "Succeed", not by IsValidResult;
     * any other Description, a parse failure or a network error gives no callback, so the caller
     * cannot tell those cases apart from a slow reply.
     */
    public void getLastCartableReceived(final Context context, RequestQueue requestQueue, final OnLastCartableRecieved listener, String roleId)
    {
        final String url=NetHandler.BASE_URL + "BaseInfoService/LastCartableReceived";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("RoleId", roleId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson=new Gson();
                    JSONObject object=new JSONObject(response);
                    if(object.getString("Description").equals("Succeed")){
                        LastCartableReceived cartableReceived=gson.fromJson(object.getJSONObject("resultvalue").toString(),LastCartableReceived.class);
                        listener.lastCartableRecieved(null ,cartableReceived);
                    }

                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * Feedback variant of the upload: it sends OwnerId but no RoleId, parses the stored user id to
     * an int, and passes the reply text on unchanged.
     */
    public void sendAttachmentFeedback(final Context context, RequestQueue requestQueue,
                                               int attachmentTypeId,
                                               String ownerId,
                                               File file,
                                               final BasicOnResponseListener listener)
    {
        String fullName=file.getName();
        String extension="";
        if(fullName.contains(".")){
            try{
                String[] type=fullName.split("\\.");
                extension=type[type.length-1];
            }catch (Exception e){

            }

        }


        String base64=Base64Helper.encodeToBase64(context,file);
        String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentFeedbackSubmit";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("AttachmentExtention" , "."+extension);
        body.put("AttachmentFileName" ,file.getName());
        body.put("AttachmentTypeId" , attachmentTypeId);
        body.put("filebyte" , base64);
        body.put("OwnerId" , ownerId);

        Log.i("==>","Base64 length: "+base64.length()%4);

        Log.i("==>","sendAttachmentIntoChangeStatus: \n\n\n"+base64);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if(listener!=null) {
                        Log.i("==>","onResponse: listener should call! "+response);
                        listener.onResponse(response);
                    }
                }
                catch (Exception e)
                {
                    Log.i("==>","onResponse: "+e.getMessage());
                }
            }
        });

    }

    /**
     * informerModel is set when error is null, and null when error carries the server Description.
     */
    public interface OnInformerInfoRecieved{
        public void onInformerInfoRecieved(
                                            NetErrorModel error,
                                            InformerModel informerModel);

    }

    /**
     * Posts the user, role and cookie ids and maps the resultvalue object to InformerModel. An
     * invalid reply gives the Description as an error; a parse failure, including the empty reply
     * after a network error, gives no callback.
     */
    public void getCartableInformer(Context context, RequestQueue requestQueue, final OnInformerInfoRecieved listener,
                                    String roleId, String cookieId)
    {
        final String url=NetHandler.BASE_URL + "BaseInfoService/InformerCartableInfo";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("RoleId", roleId);
        body.put("CookieId", cookieId);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson=new Gson();
                    final JSONObject object=new JSONObject(response);
                    if(object.getBoolean("IsValidResult")){

                       InformerModel model=gson.fromJson(object.getJSONObject("resultvalue").toString(),
                                                        InformerModel.class);

                            listener.onInformerInfoRecieved(null ,model);
                    }
                    else {
                            listener.onInformerInfoRecieved(new NetErrorModel(object.getString("Description")), null);
                        }
                }
                catch (Exception e)
                {

                }
            }
        });

    }

    public interface OnMessagesRecieved{
        public void onMessagesRecieved(NetErrorModel netErrorModel ,
                                       ArrayList<ChatModel> chatModelsList );
    }
    /**
     * Does not check IsValidResult; it reads resultvalue directly and stamps every ChatModel with
     * the numeric form of type, so type "2" sets type 2 on each message. A type that is not
     * numeric, or a reply without resultvalue, ends in the empty catch with no callback.
     */
    public void getPersonalMessages(Context context, RequestQueue requestQueue, final OnMessagesRecieved listener, final String type )
    {
        final String url=NetHandler.BASE_URL + "BaseInfoService/PersonalMessageList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("UserType", type);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    ChatModel[] chatModelList;
                    chatModelList=new Gson().fromJson(new JSONObject(response).getJSONArray("resultvalue").toString(),
                            ChatModel[].class);
                    // The server does not set the type on each message, so it is copied in here
                    // from the request argument.
                    for(int i=0;i<chatModelList.length;i++)
                        chatModelList[i].type=Integer.parseInt(type);
                    listener.onMessagesRecieved(null,
                                                new ArrayList<>(Arrays.asList(chatModelList)));
                }
                catch (Exception e){

                }
            }
        });
    }

    public interface OnCookieFlowResponseRecieved{

        public void  onCookieFlowResponseRecieved(NetErrorModel error,ArrayList<CookieFloaModel> details);

    }
    /**
     * Left-pads a one-character string with a zero: "7" becomes "07", while "12" and the empty
     * string come back unchanged; a null input throws NullPointerException.
     */
    private String makeDigit2Count(String input){
        if(input.length()==1)
            return "0"+input;
        else
            return input;
    }

    public interface OnSearchCookieResponseRecieved{

        public void  onReceived(NetErrorModel error, List<CookieSearchModel> details);

    }
    /**
     * Each filter is sent only when its string is non-empty, so the server sees missing keys, not
     * empty values, for unused filters. Every argument must be non-null because length() is called
     * on each, and RoleId is parsed to an int when present, which throws NumberFormatException for
     * a non-numeric id.
     */
    public void searchList(Context context, RequestQueue requestQueue, final OnSearchCookieResponseRecieved listener,  String roleId,
                           String trackingNo,
                           String cartableText,
                           String letterDateStart,
                           String letterDateEnd,
                           String cartableDateStart,
                           String cartableDateEnd,
                           String cilentMobile,
                           String clientName  )
    {
        final Gson g=new Gson();
        final String url=NetHandler.BASE_URL + "BaseInfoService/CookieFastSearch";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId", Integer.parseInt(SpHandler.get(context).getUserId()));
        Log.d("heyhey" , "the roleId in searchList() is: "+roleId);

        if(roleId.length()>0) body.put("RoleId", Integer.parseInt(roleId));
        if(trackingNo.length()>0) body.put("CookieTrackingNo", trackingNo);
        if(cartableText.length()>0) body.put("CookieText", cartableText);
        if(letterDateStart.length()>0) body.put("ActionTimeSolarFrom", letterDateStart);
        if(letterDateEnd.length()>0) body.put("ActionTimeSolarTo", letterDateEnd);
        if(cartableDateStart.length()>0) body.put("CartableTimeSolarFrom", cartableDateStart);
        if(cartableDateEnd.length()>0) body.put("CartableTimeSolarTo", cartableDateEnd);
        if(cilentMobile.length()>0) body.put("InformerPhone", cilentMobile);
        if(clientName.length()>0) body.put("InformerLastName", clientName);

        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);

                    if(object.getBoolean("IsValidResult")) {
                        // The array is copied into a new ArrayList, so unlike the Arrays.asList
                        // results above the caller may add or remove items.
                        CookieSearchModel[] models = g.fromJson(object.getJSONArray("resultvalue").toString(), CookieSearchModel[].class);
                        listener.onReceived(null, new ArrayList<>(Arrays.asList(models)));
                    }
                    else{
                        listener.onReceived(new NetErrorModel(object.getString("Description")),null);
                    }
                }
                catch (Exception e){
                    listener.onReceived(new NetErrorModel(),null);
                }

            }
        });
    }

    public interface OnSentCookiesResponseRecieved  { public void onSentCookiestResponseRecieved (NetErrorModel error, ArrayList<CookieModel>cookieModelList);}

    /**
     * Reads resultvalue without checking IsValidResult; a reply without that array, including the
     * empty reply after a network error, lands in the empty catch and the listener is not called.
     */
    public void getSentCookiesList(Context context, RequestQueue requestQueue, final OnSentCookiesResponseRecieved listener)
    {
        final Gson g=new Gson();
        final String url=NetHandler.BASE_URL + "BaseInfoService/CookieUserSubmitList ";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId", SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    CookieModel[] cookieModelsList=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                            CookieModel[].class);
                    ArrayList<CookieModel> cookieModelArrayList=new ArrayList<>();
                    cookieModelArrayList.addAll(Arrays.asList(cookieModelsList));
                    listener.onSentCookiestResponseRecieved(null,cookieModelArrayList );
                }
                catch (Exception e){

                }
            }
        });
    }
    public interface OnCookieDetailsResponseRecieved{
        public void onGetSubjectResponseRecieved(NetErrorModel error,ArrayList<CookieDetailModel> details);

    }
    /**
     * Goes to the CookieService path rather than BaseInfoService and reads the list from Value
     * rather than resultvalue, the same field insertCookie reads. Validity is not checked, and any
     * parse failure gives no callback.
     */
    public void getCookieDetails(Context context, RequestQueue requestQueue, final OnCookieDetailsResponseRecieved listener,String cookieTrakingId )
    {
        final String url=NetHandler.BASE_URL + "CookieService/CookiePursuit";
        HashMap<String,Object> body=new HashMap<>();
        // Key is set here, so sendRequest keeps this value and does not add its own.
        body.put("Key", NetHandler.getServerKey());
        body.put("CookieTrackingNo",cookieTrakingId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);

                    CookieDetailModel[] detailModelList=new Gson().fromJson(object.getJSONArray("Value").toString(),
                                                        CookieDetailModel[].class);
                    ArrayList<CookieDetailModel> detailModelArrayList=new ArrayList<>();
                    detailModelArrayList.addAll(Arrays.asList(detailModelList));
                    listener.onGetSubjectResponseRecieved(null,detailModelArrayList );
                }
                catch (Exception e){

                }
            }
        });

    }


    public interface OnRolesRecieved {
        public void onRolesRecieved(NetErrorModel error , ArrayList<SimpleRoleModel>roles);
    }
    /**
     * Stores the raw reply under "getRoles" in SpHandler after calling the listener; this class
     * does not read that entry back, and if parsing or the listener throws, the reply is not
     * stored.
     */
    public void getRoles(Context context, RequestQueue requestQueue, final OnRolesRecieved listener)
    {
        final Gson g=new Gson();
        final String url=NetHandler.BASE_URL + "BaseInfoService/RoleList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId", SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    SimpleRoleModel[] roleModels=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                    SimpleRoleModel[].class);
                    listener.onRolesRecieved(null , new ArrayList<>(Arrays.asList(roleModels)));
                    SpHandler.get(context).setData("getRoles",response);

                }
                catch (Exception e){

                }
            }
        });
    }

    public interface OnGiftTypesRecieved {
        public void onGiftTypesRecieved(NetErrorModel error , ArrayList<GiftTyoeModel>giftTyoeModels);

    }
    /**
     * Can answer twice: first at once from the reply stored under "getGiftTypes", then again when
     * the server replies, after which the stored copy is replaced. Callers must therefore accept
     * repeated calls and replace, not append to, the list they show.
     */
    public void getGiftTypes(Context context, RequestQueue requestQueue, final OnGiftTypesRecieved listener)
    {
        final Gson g=new Gson();
        //get local list then load from server

        String local_giftList=SpHandler.get(context).getData("getGiftTypes");
        // A stored string longer than ten characters counts as a cached reply; shorter ones, such
        // as an empty string, skip straight to the network call.
        if(local_giftList.length()>10){
            try{
                JSONObject object=new JSONObject(local_giftList);
                if(listener!=null)
                {
                    GiftTyoeModel[] giftTyoeModels=g.fromJson(object.getJSONArray("resultvalue").toString(),
                            GiftTyoeModel[].class);
                    listener.onGiftTypesRecieved(null , new ArrayList<>(Arrays.asList(giftTyoeModels)));
                }
            }
            catch (Exception e){

            }
        }


         final String url=NetHandler.BASE_URL + "BaseInfoService/GetGiftList";

        sendRequest(context, requestQueue, url, Request.Method.POST, new HashMap<String, Object>(),  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    GiftTyoeModel[] giftTyoeModels=g.fromJson(object.getJSONArray("resultvalue").toString(),
                            GiftTyoeModel[].class);
                    listener.onGiftTypesRecieved(null , new ArrayList<>(Arrays.asList(giftTyoeModels)));
                    // The cache is written only after the reply parsed and the listener returned,
                    // so a reply without resultvalue, including the empty network-error reply,
                    // never replaces a good cached copy.
                    SpHandler.get(context).setData("getGiftTypes",response);
                }
                catch (Exception e){

                }
            }
        });
    }

    public interface OnReferUsersRecieved{
        public void onReferUsersRecieeved(NetErrorModel error, ArrayList<ReferUSerModel>referUSerModels);
    }

    /**
     * Same endpoint as getReferUsers; this one always sends NextCookieStatusId, even when it is
     * empty, and adds SubjectClassId when it is non-empty, so subjectClassId must not be null.
     * Validity is not checked and failures give no callback.
     */
    public void getSms(Context context, RequestQueue requestQueue, final OnReferUsersRecieved listener,
                       String nextCookieId,
                       String subjectClassId)
    {
        final String url=NetHandler.BASE_URL + "BaseInfoService/ReferUserIdList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("NextCookieStatusId", nextCookieId);
        if(subjectClassId.length()>0) body.put("SubjectClassId", subjectClassId);

        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object= new JSONObject(response);
                    ReferUSerModel[] referUSerModels=new Gson().fromJson(object.getJSONArray("resultvalue").toString(),
                            ReferUSerModel[].class);
                    listener.onReferUsersRecieeved(null,new ArrayList<>(Arrays.asList(referUSerModels)));
                }
                catch (Exception e){

                }

            }
        });
    }

    /**
     * Each id is sent only when non-null and non-empty, so both may be null; with both absent the
     * request carries only the key added by sendRequest.
     */
    public  void getReferUsers(Context context, RequestQueue requestQueue, final  OnReferUsersRecieved listener,
                               String nextCookieStatusId,
                               String departmentId)
    {
        final String url=NetHandler.BASE_URL + "BaseInfoService/ReferUserIdList";
        HashMap<String,Object> body=new HashMap<>();
        if(nextCookieStatusId!=null && nextCookieStatusId.length()>0) body.put("NextCookieStatusId", nextCookieStatusId);
        if(departmentId!=null && departmentId.length()>0) body.put("DepartmentId", departmentId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object= new JSONObject(response);
                    ReferUSerModel[] referUSerModels=new Gson().fromJson(object.getJSONArray("resultvalue").toString(),
                            ReferUSerModel[].class);
                    listener.onReferUsersRecieeved(null,new ArrayList<>(Arrays.asList(referUSerModels)));

                }
                catch (Exception e) {

                }
            }
        });

    }
    public interface OnAreaRecieved{
        public void onAreaRecieved(NetErrorModel error, ArrayList<AreaModel> areaModels);
    }
    /**
     * Same cache-then-network pattern as getGiftTypes, under the key "getAllArea", but the list
     * sits in Value instead of resultvalue, both in the stored reply and in the fresh one.
     */
    public void getAllArea(Context context, RequestQueue requestQueue, final OnAreaRecieved listener)
    {
        final Gson g=new Gson();
        String local_AreaModels=SpHandler.get(context).getData("getAllArea");
        if(local_AreaModels.length()>10){
            try{
                JSONObject object=new JSONObject(local_AreaModels);
                if(listener!=null)
                {
                    AreaModel[] list=g.fromJson(object.getJSONArray("Value").toString(),
                            AreaModel[].class);
                    listener.onAreaRecieved(null , new ArrayList<>(Arrays.asList(list)));
                }
            }
            catch (Exception e){

            }
        }

        final String url=NetHandler.BASE_URL + "BaseInfoService/GeographicArea";
        sendRequest(context, requestQueue, url, Request.Method.POST, new HashMap<String, Object>(),  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    AreaModel[] areaModels=g.fromJson(object.getJSONArray("Value").toString(),
                            AreaModel[].class);
                    listener.onAreaRecieved(null , new ArrayList<>(Arrays.asList(areaModels)));
                    // Written only after a successful parse and listener call, so a failed reply
                    // leaves the cached areas in place.
                    SpHandler.get(context).setData("getAllArea",response);
                }
                catch (Exception e){

                }
            }
        });

    }

    /**
     * Streams the file through Base64OutputStream in 2048-byte reads; for a 5000-byte file the
     * reads return 2048, 2048 and 904 bytes before read returns -1. Base64.DEFAULT inserts line
     * breaks into the output. Any failure, such as a missing file, is printed and gives an empty
     * string, which the caller then sends as filebyte.
     */
    private  String  encodeFile(File f){
        String encodedString="";

        try{
            InputStream  inputStream=new FileInputStream(f.getAbsolutePath());
            byte[] buffer=new byte[2048];
            ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream=new Base64OutputStream(outputStream,Base64.DEFAULT);
            int i=-1;
            while ((i=inputStream.read(buffer))!=-1)
                base64OutputStream.write(buffer,0,i);
            // Closing the Base64 stream flushes the last partial group of input and its padding;
            // reading outputStream before this would miss the final characters.
            base64OutputStream.close();
            encodedString=outputStream.toString();
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Has no error argument; the caller is told only about a config that parsed.
     */
    public interface OnGeneralConfigReceived{
        public void onReceived(GeneralConfigModel generalConfig);
    }

    /**
     * A null body becomes a key-only map in sendRequest. Only JSONException is caught, so the
     * empty reply after a network error is logged and the listener is not called; a Gson failure
     * on a malformed resultvalue is not caught here.
     */
    public void getGeneralConfig(Context context, RequestQueue requestQueue, final OnGeneralConfigReceived listener){
        final String url=NetHandler.BASE_URL + "BaseInfoService/GetGeneralConfig";
        final Gson g=new Gson();
        sendRequest(context, requestQueue, url, Request.Method.POST, null, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object= new JSONObject(response);
                    GeneralConfigModel config= g.fromJson(object.getJSONObject("resultvalue").toString(), GeneralConfigModel.class);


                    if(listener!=null){
                        listener.onReceived(config);
                    }

                }
                catch (JSONException e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }


    /**
     * user is set only when error is null.
     */
    public interface OnLoginResponseListener {
        public void onLoginResponse(NetErrorModel error,UserModel user);
    }

    /**
     * Decides success by IsValidResult through BasicResponseModel, then maps the whole reply
     * object, not resultvalue, onto UserModel. A rejected login, a network error and a parse
     * failure all give a NetErrorModel with an empty message, so the error alone does not tell the
     * caller which one happened.
     */
    public void login(final Context context, RequestQueue requestQueue, final OnLoginResponseListener listener, String username, final String pass){
        final String url=NetHandler.BASE_URL + "BaseInfoService/login";
        HashMap<String,Object> body=new HashMap<String,Object>();
        body.put("UserName", username);
        body.put("UserPassword", pass);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.d("heyhey_serverResponse" , response);
                    JSONObject object= new JSONObject(response);
                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);
                    if(model.getIsValidResult()) {
                        UserModel user = g.fromJson(object.toString(), UserModel.class);
                        listener.onLoginResponse(null,user);
                    }
                    else
                        listener.onLoginResponse(new NetErrorModel(""),null);
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                    listener.onLoginResponse(new NetErrorModel(""),null);
                }
            }
        });
    }

    public interface OnUserProfileImageRecieved{
        public void onUserProfileImageRecieved(NetErrorModel error,String userlImage);
    }

    /**
     * Returns the resultvalue.filebyte string as is, the same field name uploadProfileImage fills
     * with Base64 text. RoleId is put as null. Any failure, including a network error, gives no
     * callback.
     */
    public void getUserImage(final Context context, RequestQueue requestQueue, final OnUserProfileImageRecieved listener){
        final String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentUserImage_Get";
        HashMap<String,Object> body=new HashMap<>();
        body.put("RoleId",null);
        body.put("UserId", SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    String userImage=object.getJSONObject("resultvalue").getString("filebyte");
                    listener.onUserProfileImageRecieved(null, userImage);
                }
                catch (Exception e){

                }
            }
        });

    }

    /**
     * Uses this class's encodeFile instead of Base64Helper, so filebyte carries the line breaks of
     * Base64.DEFAULT, and an unreadable file sends an empty filebyte. The listener is called
     * directly with the reply text, or an empty string after a network error, so it must not be
     * null.
     */
    public void uploadProfileImage(final Context context, RequestQueue requestQueue, final BasicOnResponseListener listener,
                                   String desc, File file){
        String base64=encodeFile(file);
        String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentUserImage";
        String fullName=file.getName();
        String extension=".jpg";

        // The split runs without the contains check the other uploads use: "me.jpg" gives "jpg", a
        // name without a dot gives the whole name, and the initial value survives only when the
        // split returns no parts, as for a name made only of dots.
        try{
            String[] type=fullName.split("\\.");
            extension=type[type.length-1];
        }catch (Exception e){

        }

        HashMap<String,Object> body=new HashMap<>(); 
        body.put("RoleId",null);
        body.put("UserId", SpHandler.get(context).getUserId());
        body.put("AttachmentExtention",  "."+extension);
        // AttachmentDesc is a fixed text, not a value taken from the arguments.
        body.put("AttachmentDesc", "توضیحات");
        body.put("AttachmentFileName", file.getName());
        body.put("filebyte", base64);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        });
    }

    public interface OnCookieInserted{
        public void onCookieInserted(NetErrorModel error,CookieInsertResponseModel responseModel);
    }

    /**
     * Optional location and text fields are left out when empty, while InformAddress is always
     * sent, as an empty string when blank. Every string argument must be non-null because length()
     * is called on it. Attachment ids are parsed to ints into a JSONArray, so one non-numeric id
     * throws NumberFormatException before the request is queued.
     */
    public void insertCookie(Context context, RequestQueue requestQueue, final OnCookieInserted listener,
                             String subjectlassId,
                             String subjectGroupId,
                             String subjectId,
                             String regionId,
                             String areaId,
                             String districtId,
                             String cookieDesc,
                             String informerAddress,
                             String lat,
                             String lng,
                             String informerCellPhone,
                             ArrayList<String> attachments){

        String url=NetHandler.BASE_URL + "BaseInfoService/CookieInsert";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("SubjectClassId",subjectlassId);
        body.put("SubjectGroupId",subjectGroupId);
        body.put("SubjectId",subjectId);
        if(regionId.length()>0)  body.put("RegionId",regionId);
        if(districtId.length()>0)  body.put("DistrictId",districtId);
        if(areaId.length()>0)  body.put("AreaId",areaId);
        if(cookieDesc.length()>0)
            body.put("CookieText",cookieDesc);
        body.put("InformAddress",informerAddress.length()>0?informerAddress:"");
        if(lat.length()>0) body.put("InformLatitude",lat);
        if(lng.length()>0)   body.put("InformLongitude",lng);
        // The client address field is always this fixed loopback text rather than a looked-up
        // address.
        body.put("CookieUserIP",  "127.0.0.1");
        JSONArray array=new JSONArray();
        for(int i =0;i<attachments.size();i++){
            array.put(Integer.parseInt(attachments.get(i)));
        }
        body.put("AttachmentIds",array);




        Log.d("heyheyhey", "the body is : "+body.toString());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        // This endpoint reports through IsSuccess and a Value array, and only the
                        // first element is used, so an empty Value array throws inside the try and
                        // no callback follows. When IsSuccess is false, sendRequest may already
                        // have shown a dialog with the Description, and the listener still gets it
                        // as an error.
                        if(object.has("IsSuccess")&& object.getBoolean("IsSuccess")) {

                            CookieInsertResponseModel[] array=new Gson().
                                                    fromJson(object.getJSONArray("Value").toString(),CookieInsertResponseModel[].class);
                            listener.onCookieInserted(null, array[0]);
                        }
                        else
                        {
                            listener.onCookieInserted(new NetErrorModel(object.getString("Description")), null);
                        }
                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }
    public interface OnGetSubjectSuggestionRecieved{
        public void onGetSubjectSuggestionRecieved(NetErrorModel error,ArrayList<SubjectSuggestModel> list);
    }
    /**
     * Caches the raw reply under "GetSubjectSuggestion" before parsing, so any reply, including
     * the empty string after a network error, replaces the stored one; this class does not read it
     * back. IsValidResult is not checked.
     */
    public void getSubjectsSuggestion(final  Context context, RequestQueue requestQueue, final OnGetSubjectSuggestionRecieved listener){
        String  url=NetHandler.BASE_URL + "BaseInfoService/GetSubjectSuggestion";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<>();
        body.put("Key",NetHandler.getServerKey());
        body.put("UserId",SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    SpHandler.get(context).setData("GetSubjectSuggestion",response);
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        SubjectSuggestModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                SubjectSuggestModel[].class);
                        listener.onGetSubjectSuggestionRecieved(null, new ArrayList<>(Arrays.asList(models))  );
                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }
    public interface OnGetAllSubjectsRecieved{
        public void onAllSubjectsRecieved(NetErrorModel error,ArrayList<SubjectModel> list);
    }
    /**
     * Stores the reply under "getSubjectsAll_" plus the role id, for example "getSubjectsAll_3",
     * before parsing, so failed replies are stored too. The listener is called only when
     * Description is exactly "Success".
     */
    public void getSubjectsAll(final Context context, RequestQueue requestQueue, final OnGetAllSubjectsRecieved listener,int roleId){
        String  url=NetHandler.BASE_URL + "BaseInfoService/GetSubjectAndSubjectClassAll";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<>();
        body.put("Key",NetHandler.getServerKey());
        body.put("RoleId",roleId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    SpHandler.get(context).setData("getSubjectsAll_"+roleId,response);
                    JSONObject object=new JSONObject(response);
                    if(object.getString("Description").equals("Success")){
                        if(listener!=null){
                            SubjectModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                                            SubjectModel[].class);
                            listener.onAllSubjectsRecieved(null, new ArrayList<>(Arrays.asList(models))  );
                        }

                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * A null body becomes a key-only map in sendRequest. The listener is called only for a valid
     * reply and when it is non-null; invalid replies and parse failures give no callback.
     */
    public void getSubjectPriorityList(final Context context,RequestQueue requestQueue,final OnSubjectPriorityReceived listener){
        String url=NetHandler.BASE_URL + "BaseInfoService/SubjectPriorityList";
        Gson g=new Gson();

        sendRequest(context, requestQueue, url, Request.Method.POST, null, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(object.getBoolean("IsValidResult")){
                        if(listener!=null){
                        PriorityModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                PriorityModel[].class);
                        listener.onReceive(new ArrayList<>(Arrays.asList(models)));
                    }


                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }

            }
        });
    }

    public interface OnSubjectPriorityReceived{
        public void onReceive(List<PriorityModel> list);
    }

    public interface OnDepartementListRecieced{
        public void onDepartementListRecieved(NetErrorModel error,ArrayList<DepartmentModel> list);
    }
    /**
     * Unlike getDepartementList, this reports every outcome: the parsed list, the server
     * Description on an invalid reply, or a fixed error message when parsing fails, including
     * after a network error.
     */
    public void getDepartementListInChangeStatus(Context context, RequestQueue requestQueue, final OnDepartementListRecieced listener,String roleId,String subjectClassId,String subjectId){

        String url=NetHandler.BASE_URL + "BaseInfoService/ChangeCartableDepartmentList";
        final Gson g=new Gson();

        HashMap<String,Object> body=new HashMap<>();
        body.put("RoleId" , roleId);
        body.put("SubjectClassId" ,subjectClassId);
        body.put("SubjectId" , subjectId);
        body.put("UserId",SpHandler.get(context).getUserId());

        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(object.getBoolean("IsValidResult")){
                        if(listener!=null){
                            DepartmentModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                    DepartmentModel[].class);
                            listener.onDepartementListRecieved(null, new ArrayList<>(Arrays.asList(models)));
                        }

                    }else{
                        if(listener!=null){
                            listener.onDepartementListRecieved(new NetErrorModel(object.getString("Description")),null);
                        }
                    }
                }
                catch (Exception e){
                    if(listener!=null){
                        listener.onDepartementListRecieved(new NetErrorModel("خطایی رخ داده است لطفا مجددا امتحان کنید"),null);
                    }
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });

    }

    /**
     * With an empty roleId it sends neither RoleId nor ForCartable and caches under
     * "getDepartementList_" with nothing after the underscore; a non-empty id, such as "5", adds
     * both keys and caches under "getDepartementList_5". The reply is stored before parsing, and
     * IsValidResult is not checked.
     */
    public void getDepartementList(Context context, RequestQueue requestQueue, final  OnDepartementListRecieced listener,String roleId){
        String url=NetHandler.BASE_URL + "BaseInfoService/DepartmentList";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<>();
        if(roleId.length()>0) {
            body.put("RoleId", roleId);
            body.put("ForCartable", "true");
        }
        body.put("UserId",SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    SpHandler.get(context).setData("getDepartementList_"+roleId,response);
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        DepartmentModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                                                DepartmentModel[].class);
                        listener.onDepartementListRecieved(null, new ArrayList<>(Arrays.asList(models)));
                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });

    }
    public  interface OnStatusListRecieved{
        public void onStatusListRecieved(NetErrorModel error,ArrayList<StatusModel> list);
    }
    /**
     * Caches each reply under "getStatusList_" plus the role id before parsing, and reads the
     * counts from resultvalue without checking validity; failures give no callback.
     */
    public void getStatusList(final Context context, RequestQueue requestQueue,final OnStatusListRecieved listener, String roleId){
        String url=NetHandler.BASE_URL + "BaseInfoService/CookieStatusCountCartable";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<String,Object>();


            body.put("RoleId", roleId);
            body.put("UserId",SpHandler.get(context).getUserId());


        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
                @Override
                public void onResponse(String response) {
                    try{
                        SpHandler.get(context).setData("getStatusList_"+roleId, response);
                        JSONObject object=new JSONObject(response);

                        if(listener!=null){
                            StatusModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                    StatusModel[].class);
                            listener.onStatusListRecieved(null, new ArrayList<>(Arrays.asList(models)));
                        }

                    }
                    catch (Exception e){
                        Log.d("heyhey", "error parsing json:"+e.toString());
                    }
                }
            });

    }

    public interface OnNextCookieStatusRecieved{
        public void onNextCookieStatusRecieved(NetErrorModel error,ArrayList<NextCookieStatusResponseModel> list);
    }

    /**
     * Posts the role, cartable and user ids and returns the allowed next statuses from
     * resultvalue; nothing is cached, and a parse failure gives no callback.
     */
    public void getNextCookieStatus(Context context, RequestQueue requestQueue,final OnNextCookieStatusRecieved listener
                                                                        , String roleId, String cartableId){
        String url=NetHandler.BASE_URL + "BaseInfoService/NextCookieStatus";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<String,Object>();
            body.put("RoleId", roleId);
            body.put("CartableId",cartableId);
            body.put("UserId",SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.d("heyhey", "this is not life 0: "+roleId+" "+cartableId);
                    Log.d("heyhey", "this is not life 1: "+response);
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        NextCookieStatusResponseModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                NextCookieStatusResponseModel[].class);
                        listener.onNextCookieStatusRecieved(null, new ArrayList<>(Arrays.asList(models)));
                    }

                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });

    }
    public interface OnNotificationsRecieved{
        public void onNotificationsRecieved(NetErrorModel error,ArrayList<NotificationModel> list);
    }

    /**
     * Fetches the user's messages from the Message endpoint; IsValidResult is not checked, and a
     * reply without resultvalue gives no callback.
     */
    public void getNotifications(Context context, RequestQueue requestQueue,final OnNotificationsRecieved listener){
        String url=NetHandler.BASE_URL + "BaseInfoService/Message";
        final Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{

                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        NotificationModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                NotificationModel[].class);
                        listener.onNotificationsRecieved(null, new ArrayList<>(Arrays.asList(models)));
                    }

                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });

    }
    public interface OnCookieProfileRecieved{
        public void onCookieProfileRecieved(NetErrorModel error,CookieProfileModel cookieProfileModel);
    }
    /**
     * Reads the resultvalue object straight into CookieProfileModel without checking
     * IsValidResult; an invalid or empty reply gives no callback.
     */
    public void getCookieProfile(Context context, RequestQueue requestQueue,final OnCookieProfileRecieved listener,String cookieId){
        String url=NetHandler.BASE_URL + "BaseInfoService/ProfileCartable";
        HashMap<String ,Object>body=new HashMap<>();
        body.put("CookieId",cookieId);

        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson g=new Gson();

                    if(listener!=null){
                        JSONObject object=new JSONObject(response).getJSONObject("resultvalue");
                        listener.onCookieProfileRecieved(null,
                                g.fromJson(object.toString(),CookieProfileModel.class));
                    }

                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Builds the change-status request from many optional strings, each put only when non-null and
     * non-empty, so an empty argument means the field is left out, not cleared. CartableId, Key,
     * UserId, IsFeedback, SubjectPriorityId and CookieIsCritical are always sent, and because Key
     * is already present sendRequest does not add it again. The reply text is passed to the
     * listener unchanged.
     */
    public void updateCookie(Context context, RequestQueue requestQueue, final BasicOnResponseListener listener,
                             String cartableId,
                             String nextCookieStatusId,
                             String roleId,
                             String cartableUserIp,
                             String requiredTime,
                             String responsibleId,
                             String cookieCauseId,
                             String cookieFlowDesc,
                             String duplicateTrackingNo,
                             String informFirstName,
                             String informLastName,
                             String informCellPhone,
                             String informPhone,
                             String executerId,
                             String referToUserId,
                             String departmentId,
                             String zoneId,
                             String regionId,
                             String areaId,
                             String districtId,
                             String subjectClassId,
                             String subjectGroupId,
                             String subjectId,
                             String address,
                             String replayCitizen,
                             String cookieText,
                             String cookieFlowScore,
                             String cookieScoreFinal,
                             String giftTypeId,
                             String giftId,
                             String giftPrice,
                             String latitude,
                             String longitude,
                             ArrayList<ReferUSerModel> smsUsers,
                             String satisfactionScore,
                             boolean isFeedback,
                             int priorityId,
                             boolean isCritical)
    {
        String url=NetHandler.BASE_URL + "BaseInfoService/CartableChangeStatus";
        HashMap<String,Object> body=new HashMap<>();
        body.put("CartableId",cartableId);
        body.put("Key",NetHandler.getServerKey());
        body.put("UserId",SpHandler.get(context).getUserId());
        // IsFeedback is sent as the text "true" or "false", while CookieIsCritical below goes as a
        // JSON boolean.
        body.put("IsFeedback",isFeedback?"true":"false");
        if(satisfactionScore!=null && satisfactionScore.length()>0) body.put("SatisfactionScore",satisfactionScore);
        if(roleId!=null && roleId.length()>0) body.put("RoleId",roleId);
        if(nextCookieStatusId!=null && nextCookieStatusId.length()>0) body.put("NextCookieStatusId",nextCookieStatusId);
        if(cartableUserIp!=null && cartableUserIp.length()>0) body.put("CartableUserIP",cartableUserIp);
        if(requiredTime!=null && requiredTime.length()>0) body.put("CartableRequiredTime",requiredTime);
        if(responsibleId!=null && responsibleId.length()>0) body.put("ResponsibleId",responsibleId);
        if(cookieCauseId!=null && cookieCauseId.length()>0) body.put("CookieCauseId",cookieCauseId);
        if(cookieFlowDesc!=null && cookieFlowDesc.length()>0) body.put("CookieFlowDesc",cookieFlowDesc);
        if(duplicateTrackingNo!=null && duplicateTrackingNo.length()>0) body.put("CookieDublicateTrackingNo",duplicateTrackingNo);
        if(informFirstName!=null && informFirstName.length()>0) body.put("InformFirstName",informFirstName);
        if(informLastName!=null && informLastName.length()>0) body.put("InformLastName",informLastName);
        if(informPhone!=null && informPhone.length()>0) body.put("InformPhone1",informPhone);
        if(informCellPhone!=null && informCellPhone.length()>0) body.put("InformCellPhone1",informCellPhone);
        if(executerId!=null && executerId.length()>0) body.put("ExecuterId",executerId);
        if(referToUserId!=null && referToUserId.length()>0) body.put("ReferToUserId",referToUserId);
        if(departmentId!=null && departmentId.length()>0) body.put("DepartmentId",departmentId);
        if(regionId!=null && regionId.length()>0) body.put("RegionId",regionId);
        if(areaId!=null && areaId.length()>0) body.put("AreaId",areaId);
        if(zoneId!=null && zoneId.length()>0) body.put("ZoneId",zoneId);
        if(districtId!=null && districtId.length()>0) body.put("DistrictId",districtId);
        if(subjectClassId!=null && subjectClassId.length()>0) body.put("SubjectClassId",subjectClassId);
        if(subjectGroupId!=null && subjectGroupId.length()>0) body.put("SubjectGroupId",subjectGroupId);
        if(subjectId!=null && subjectId.length()>0) body.put("SubjectId",subjectId);
        if(address!=null && address.length()>0) body.put("Address",address);
        if(cookieText!=null && cookieText.length()>0) body.put("CookieText",cookieText);
        if(cookieFlowScore!=null && cookieFlowScore.length()>0) body.put("CookieFlowScore",cookieFlowScore);
        if(cookieScoreFinal!=null && cookieScoreFinal.length()>0) body.put("CookieScoreFinal",cookieScoreFinal);
        if(giftTypeId!=null && giftTypeId.length()>0) body.put("GiftTypeId",giftTypeId);
        if(giftId!=null && giftId.length()>0) body.put("GiftId",giftId);
        if(giftPrice!=null && giftPrice.length()>0) body.put("CookieGiftPrice",giftPrice);
        if(replayCitizen!=null && replayCitizen.length()>0) body.put("CookieReplayCitizen",replayCitizen);
        // SmsUserIdList is sent as one string holding a JSON array rather than as an array; if the
        // users' ids are the numbers 4 and 9 this gives the text [4,9]. Any exception while
        // building it drops the whole field and the request still goes out.
        if(smsUsers!=null && smsUsers.size()>0){
            try{
                JSONArray array=new JSONArray();
                for(ReferUSerModel user:smsUsers){
                    array.put(user.UserId);
                }
                body.put("SmsUserIdList",array.toString());
            }
            catch (Exception e){

            }
        }
        // One latitude fills both the device and the inform position, and the longitude below does
        // the same, so the two positions are equal whenever they are sent.
        if(latitude!=null && latitude.length()>0){
            body.put("DeviceLatitude",latitude);
            body.put("InformLatitude",latitude);
        }
        if(longitude!=null && longitude.length()>0){
            body.put("DeviceLongitude",longitude);
            body.put("InformLongitude",longitude);
        }
        body.put("SubjectPriorityId",priorityId);
        body.put("CookieIsCritical",isCritical);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    if(listener!=null) listener.onResponse(response);
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    public interface OnRecieveChannelsRecieved{
        public void onRecieveChannelsRecieved(NetErrorModel error,ArrayList<ChannelModel> list);
    }
    /**
     * Same cache-then-network pattern as getGiftTypes, stored per role under
     * "getRecieverChannelList_" plus the role id. The fresh reply is stored before parsing, so
     * even a failed reply, including the empty network-error string, replaces the cached list;
     * shorter than eleven characters, it is then skipped on the next call.
     */
    public void getRecieverChannelList(final Context context, RequestQueue requestQueue, final OnRecieveChannelsRecieved listener, final String roleId){
        final Gson g=new Gson();
        //get local list then load from server
        String local_channels=SpHandler.get(context).getData("getRecieverChannelList_"+roleId);
        if(local_channels.length()>10){
            try{
                JSONObject object=new JSONObject(local_channels);
                if(listener!=null){
                    ChannelModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                            ChannelModel[].class);
                    listener.onRecieveChannelsRecieved(null, new ArrayList<>(Arrays.asList(models)));
                }
            }
            catch (Exception e){

            }
        }

        String url=NetHandler.BASE_URL + "BaseInfoService/CookieChannelList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("RoleId", roleId);
        body.put("ForCartable", "true");
        body.put("UserId",SpHandler.get(context).getUserId());
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    SpHandler.get(context).setData("getRecieverChannelList_"+roleId, response);
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        ChannelModel[] models=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                ChannelModel[].class);
                        listener.onRecieveChannelsRecieved(null, new ArrayList<>(Arrays.asList(models)));
                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    public  interface OnCartableRecievedListener{
        public  void onCartableRecieved(NetErrorModel error,ArrayList<CartableReportModel> list);
    }
    /**
     * Requests one page of the cartable list with optional filters; PageNumber goes as a string
     * such as "2". Only a valid reply calls the listener; an invalid one is ignored, unlike
     * getCartableOnMap, which reports the Description.
     */
    public void getCartable(Context context, RequestQueue requestQueue,final OnCartableRecievedListener listener,String roleId,
                            int pagenumber, SubjectModel subjectModel,
                            SubjectModel subjectClassModel,
                            DepartmentModel departmentModel,
                            ChannelModel channelModel,
                            String cartableDate1,
                            String cartableDate2,
                            String cookieDate1,
                            String cookieDate2,
                            StatusModel statusModel,
                            String trackingNo)
    {

        HashMap<String,Object> body=new HashMap<>();
        body.put("RoleId",roleId);
        body.put("UserId", SpHandler.get(context).getUserId());
        body.put("PageNumber",""+pagenumber);
        // SubjectId is sent only inside the subjectModel check, so a subjectClassModel passed
        // without a subjectModel is ignored; both take the Id field of their model.
        if(subjectModel!=null){
            body.put("SubjectGroupId",subjectModel.Id);
            if(subjectClassModel!=null){
                body.put("SubjectId",subjectClassModel.Id);
            }
        }
        if(departmentModel!=null)  body.put("DepartmentId",""+departmentModel.DepartmentId);
        if(channelModel!=null)  body.put("CookieChannelId",""+channelModel.CookieChannelId);
        if(cartableDate1 !=null && cartableDate1.length()>0)  body.put("CartableTimeSolarFrom",cartableDate1 );
        if(cartableDate2!=null && cartableDate2.length()>0)  body.put("CartableTimeSolarTo",cartableDate2 );
        if(cookieDate1!=null && cookieDate1.length()>0)  body.put("ActionTimeSolarFrom",cookieDate1 );
        if(cookieDate2!=null && cookieDate2.length()>0)  body.put("ActionTimeSolarTo",cookieDate2 );
        if(statusModel!=null)   body.put("CookieStatusId",""+statusModel.CookieStatusId );
        // A tracking number is sent only from five characters up: "1234" is left out, "12345" is
        // sent.
        if(trackingNo!=null && trackingNo.length()>4)   body.put("CartableTrackingNo",""+trackingNo );
        Log.d("heyehy", "the body is :"+body.toString());


        String url=NetHandler.BASE_URL + "BaseInfoService/CartableListPaging";
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.d("heyhey_serverResponse" , response);
                    JSONObject object= new JSONObject(response);
                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);
                    if(model.getIsValidResult())
                    {
                        if(listener!=null){
                            CartableReportModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString() ,
                                    CartableReportModel[].class);
                            listener.onCartableRecieved(null,new ArrayList<>(Arrays.asList(array)));
                        }
                    }


                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Same filters as getCartable without paging, plus the map centre as CartableLatitude and
     * CartableLongitude doubles when given. An invalid reply calls the listener with the
     * Description as an error, and a parse failure is only logged.
     */
    public void getCartableOnMap(Context context, RequestQueue requestQueue, final OnCartableRecievedListener listener,
                                 String roleId,
                                       SubjectModel subjectModel, SubjectModel subjectClassModel,
                                       DepartmentModel departmentModel, ChannelModel channelModel,
                                       String cartableDate1, String cartableDate2, String cookieDate1,
                                       String cookieDate2, StatusModel statusModel, String trackingNo,
                                       LatLng mapCenter) {


        HashMap<String,Object> body=new HashMap<>();
        body.put("RoleId",roleId);
        body.put("UserId", SpHandler.get(context).getUserId());
        if(subjectModel!=null){
            body.put("SubjectGroupId",subjectModel.Id);
            if(subjectClassModel!=null){
                body.put("SubjectId",subjectClassModel.Id);
            }
        }
        if(departmentModel!=null)  body.put("DepartmentId",""+departmentModel.DepartmentId);
        if(channelModel!=null)  body.put("CookieChannelId",""+channelModel.CookieChannelId);
        if(cartableDate1 !=null && cartableDate1.length()>0)  body.put("CartableTimeSolarFrom",cartableDate1 );
        if(cartableDate2!=null && cartableDate2.length()>0)  body.put("CartableTimeSolarTo",cartableDate2 );
        if(cookieDate1!=null && cookieDate1.length()>0)  body.put("ActionTimeSolarFrom",cookieDate1 );
        if(cookieDate2!=null && cookieDate2.length()>0)  body.put("ActionTimeSolarTo",cookieDate2 );
        if(statusModel!=null)   body.put("CookieStatusId",""+statusModel.CookieStatusId );
        if(trackingNo!=null && trackingNo.length()>4)   body.put("CartableTrackingNo",""+trackingNo );

        if(mapCenter!=null){
            body.put("CartableLatitude", mapCenter.latitude);
            body.put("CartableLongitude", mapCenter.longitude);
        }


        String url=NetHandler.BASE_URL + "BaseInfoService/CartableOnMapList";
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.d("heyhey_serverResponse" , response);
                    JSONObject object= new JSONObject(response);
                    Gson g=new Gson();

                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);
                    if(model.getIsValidResult())
                    {
                        if(listener!=null){
                            CartableReportModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString() ,
                                    CartableReportModel[].class);
                            listener.onCartableRecieved(null,new ArrayList<>(Arrays.asList(array)));
                        }
                    }
                    else{
                        listener.onCartableRecieved(new NetErrorModel(model.getDescription()),null);
                    }

                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });

    }

    /**
     * list is set when the error is null; four attachment-list methods below share this listener.
     */
    public interface OnCartableAttachmentListListener {
        public void onAttachmentListResponse(NetErrorModel netErrorModel,ArrayList<CartbaleAttachmentModel> list);
    }

    /**
     * AttachmentIds is put as the ArrayList itself; Android's org.json turns a collection into a
     * JSON array when the map is copied into the request, so the ids go as strings, unlike
     * insertCookie, which sends numbers. The reply text is passed on unchanged.
     */
    public void sendMessageToAdmin(final Context context, RequestQueue requestQueue,
                                   final BasicOnResponseListener listener,
                                   String message,
                                   ArrayList<String> attachmentIds
                                   ){
        String url= NetHandler.BASE_URL + "BaseInfoService/MessageSendAdmin";
        HashMap<String ,Object> body=new HashMap<>();

        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("MessageDesc", message);
        body.put("AttachmentIds" , attachmentIds);


        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (listener!=null) listener.onResponse(response);
                }
                catch (Exception e)
                {
                    Log.d("heyhey" , "error parsing json:"+e.toString());
                }
            }
        });



    }

    /**
     * Takes the user id as an argument instead of reading SpHandler. RoleId is left out when
     * empty, so roleId must not be null, while CartableId and StatusId are always sent. A valid
     * reply gives the list, an invalid one the Description, and a parse failure only a log line.
     */
    public void getAttachmentsOfCartable(Context context, RequestQueue requestQueue, final OnCartableAttachmentListListener listener,
                                         String userId,
                                         String roleId,
                                         String cartableId,
                                         String currentStatusId){
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",userId);
        if(roleId.length()>0) body.put("RoleId",roleId);
        body.put("CartableId",cartableId);
        body.put("StatusId", currentStatusId);
        Log.i("==>","getAttachmentsOfCartable: "+"roleID: "+roleId+" , cartableId: "+cartableId+" , statusId: "+currentStatusId);
        String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentCartableList";
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("heyhey_attachResponse" , response);
                    JSONObject object = new JSONObject(response);
                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);

                    if (model.getIsValidResult()) {
                        CartbaleAttachmentModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                    CartbaleAttachmentModel[].class);
                        Log.i("==>","onResponse: attachnmentSize: "+array.length);
                        listener.onAttachmentListResponse(null,new ArrayList<>(Arrays.asList(array)));
                    }
                    else
                    {
                        listener.onAttachmentListResponse(new NetErrorModel(object.getString("Description")),null);
                    }
                }
                catch (Exception e)
                {
                    Log.d("heyhey" , "error parsing json:"+e.toString());
                }
            }
        });

    }

    /**
     * Checks for the empty reply that sendRequest delivers after a network error and reports it as
     * an error with an empty message before any parsing; other replies follow the valid, invalid
     * and parse-failure paths of getAttachmentsOfCartable.
     */
    public void getattachmentOfMessage(final Context context, RequestQueue requestQueue,
                                       final OnCartableAttachmentListListener listener,
                                       String ownerId){
        HashMap<String,Object> body=new HashMap<>();
        body.put("OwnerId",ownerId);
        String url2=NetHandler.BASE_URL + "BaseInfoService/AttachmentPersonalList";
        sendRequest(context, requestQueue, url2, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("heyhey_attachResponse" , response);
                    if(response.equals("")) {
                        listener.onAttachmentListResponse(new NetErrorModel(""), null);
                        return;
                    }
                        JSONObject object = new JSONObject(response);
                        Gson g=new Gson();
                        BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);

                        if(model.getIsValidResult()) {
                            CartbaleAttachmentModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                                                    CartbaleAttachmentModel[].class);
                            listener.onAttachmentListResponse(null,new ArrayList<>(
                                                                        Arrays.asList(array)));
                        }
                        else {
                            listener.onAttachmentListResponse(new NetErrorModel(object.getString("Description")),null);
                        }


                }
                catch (Exception e)
                {
                    Log.d("heyhey" , "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Same handling as getattachmentOfMessage but for attachments of a submitted cookie; the key
     * is put here explicitly and the stored user id is sent as a string.
     */
    public void getattachmentOfSentCookie(final Context context, RequestQueue requestQueue,
                                       final OnCartableAttachmentListListener listener,
                                       String ownerId){
        HashMap<String,Object> body=new HashMap<>();
        body.put("Key",NetHandler.getServerKey());
        body.put("OwnerId",ownerId);
        body.put("UserId",SpHandler.get(context).getUserId());
        String url2=NetHandler.BASE_URL + "BaseInfoService/AttachmentUserSubmitList";
        sendRequest(context, requestQueue, url2, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("heyhey_attachResponse" , response);
                    if(response.equals("")) {
                        listener.onAttachmentListResponse(new NetErrorModel(""), null);
                        return;
                    }
                    JSONObject object = new JSONObject(response);
                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);

                    if(model.getIsValidResult()) {
                        CartbaleAttachmentModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                CartbaleAttachmentModel[].class);
                        listener.onAttachmentListResponse(null,new ArrayList<>(
                                Arrays.asList(array)));
                    }
                    else {
                        listener.onAttachmentListResponse(new NetErrorModel(object.getString("Description")),null);
                    }


                }
                catch (Exception e)
                {
                    Log.d("heyhey" , "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Same handling as getattachmentOfMessage for attachments found through the fast search,
     * sending the role id along with the owner and user ids.
     */
    public void getattachmentOfSearch(final Context context, RequestQueue requestQueue,
                                      final OnCartableAttachmentListListener listener,
                                      String ownerId,String roleId){
        HashMap<String,Object> body=new HashMap<>();

        body.put("RoleId",roleId);
        body.put("OwnerId",ownerId);
        body.put("UserId",SpHandler.get(context).getUserId());
        String url2=NetHandler.BASE_URL + "BaseInfoService/AttachmentFastSearchList";
        sendRequest(context, requestQueue, url2, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("heyhey_attachResponse" , response);
                    if(response.equals("")) {
                        listener.onAttachmentListResponse(new NetErrorModel(""), null);
                        return;
                    }
                    JSONObject object = new JSONObject(response);
                    Gson g=new Gson();
                    BasicResponseModel model=g.fromJson(response,BasicResponseModel.class);

                    if(model.getIsValidResult()) {
                        CartbaleAttachmentModel[] array=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                CartbaleAttachmentModel[].class);
                        listener.onAttachmentListResponse(null,new ArrayList<>(
                                Arrays.asList(array)));
                    }
                    else {
                        listener.onAttachmentListResponse(new NetErrorModel(object.getString("Description")),null);
                    }


                }
                catch (Exception e)
                {
                    Log.d("heyhey" , "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Every endpoint goes through here. It fills in the server key, wraps the map in a
     * JsonObjectRequest, shows error dialogs for some failure replies, attaches a fixed retry
     * policy and queues the request. The listener always receives text: the reply JSON on success
     * or an empty string on any Volley error. The header argument is accepted but not added to the
     * request.
     */
    private void sendRequest(final Context context ,RequestQueue requestQueue , String url , int Method ,
                             HashMap<String,Object> body  , final HashMap<String ,Object> header , final BasicOnResponseListener listener){

        try{
            // The key is added only when the caller has not already set it in either spelling; a
            // caller-supplied Key, as in updateCookie, is kept as it is.
            if(body!=null){
                if(!body.containsKey("Key") && !body.containsKey("key") )
                    body.put("Key", NetHandler.getServerKey());
            }
            else
              {
                // A null body, as passed by the endpoints without parameters, becomes a map
                // holding only the key.
                body=new HashMap<>();
                body.put("Key", NetHandler.getServerKey());
              }

            // the body holds the server key and passwords, so only the url is logged
            Log.i("request_body","sendRequest: url: "+url);
            // new JSONObject(body) copies the map into the request at this point, so changes to
            // the map after this line do not reach the server.
            final JsonObjectRequest request=new JsonObjectRequest(Method, url, new JSONObject(body), new Response.Listener<JSONObject>() {



                @Override
                public void onResponse(JSONObject response) {
                    // Volley delivers this callback on the main thread, which lets the checks
                    // below build a NotifDialog directly. They only decide whether to show a
                    // dialog; whatever they find, the reply is then passed to the listener.
                    try{
                        //if it has valid result
                        if(response.has("IsValidResult"))
                        {
                            // For replies with IsValidResult false, a dialog appears only when
                            // Description is missing; when a Description is present, whatever its
                            // text, nothing is shown here and the endpoint's own code handles the
                            // message.
                            if(!response.getBoolean("IsValidResult"))
                            {

                                if(response.has("Description"))
                                {
                                    if(!(response.getString("Description").toLowerCase().equals("Succeed".toLowerCase())
                                            ||response.getString("Description").toLowerCase().equals("Success".toLowerCase()))) {
                                    }
                                }
                                else
                                {
                                    new NotifDialog(context).setMessage("خطایی پیش آمد").setType(NotifDialog.ERROR).show();
                                }



                            }

                        }
                        else if(response.has("IsSuccess")){

                            // For replies with IsSuccess false, a Description other than "Succeed"
                            // or "Success", compared without case, and longer than one character
                            // is shown as an error; IsSuccess false with Description "Invalid
                            // data" shows that text, while "success" or a one-character text shows
                            // nothing.
                            if(!response.getBoolean("IsSuccess"))
                            {
                                if(response.has("Description"))
                                {
                                    if(!(response.getString("Description").toLowerCase().equals("Succeed".toLowerCase())
                                            ||response.getString("Description").toLowerCase().equals("Success".toLowerCase()))) {
                                        if(response.getString("Description").length()>1){
                                            new NotifDialog(context).setMessage(response.getString("Description"))
                                                    .setType(NotifDialog.ERROR)
                                                    .show();
                                        }

                                    }
                                }
                                else
                                {
                                    // Without a Description, the text of Value is shown when that
                                    // field exists, otherwise a fixed error message.
                                    if(response.has("Value")){
                                        new NotifDialog(context).setMessage(response.getString("Value")).setType(NotifDialog.ERROR).show();
                                    }
                                    else
                                    {
                                        new NotifDialog(context).setMessage("خطایی پیش آمد").setType(NotifDialog.ERROR).show();
                                    }

                                }



                            }
                        }
                    }catch (Exception e){
                        // A read error in the dialog checks is only logged, so the listener below
                        // still receives the reply.
                        Log.d("heyhey", "onResponse: "+e.getMessage());
                    }
                    if(listener!=null){
                        Log.d("heyhey", "the server response is: "+response);
                        listener.onResponse(response.toString());
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures, timeouts after the last retry, HTTP error codes and replies
                // that are not JSON all end here; the listener gets an empty string instead of the
                // error, so each endpoint's JSON parsing fails and takes its catch path.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("heyhey", "onErrorResponse: "+error.getLocalizedMessage()+" / "+error.getCause());
                    if(listener!=null)
                        listener.onResponse("");
                }
            });
            // Each request gets its own policy object, so the retries counter starts at zero for
            // every request. The timeout stays at 60 seconds on every attempt instead of growing
            // between them.
            request.setRetryPolicy(new RetryPolicy() {
                private int retries;

                @Override
                public int getCurrentTimeout() {
                    return 60000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 3;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    Log.i("volley_error","retry: "+error.toString());
                    // retries is compared before it is incremented: the first three failures see
                    // 0, 1 and 2 and allow another attempt, the fourth sees 3 and rethrows, so a
                    // request is tried at most four times, up to about four minutes before the
                    // error listener runs.
                    if(retries++>=getCurrentRetryCount())
                        throw error;
                }

            });
            // Adding to the queue only schedules the request; this method returns at once and the
            // listener runs later on the main thread.
            requestQueue.add(request);
        }
        catch (Exception e){
            // A failure while building or queueing, such as a null queue, is only logged, and no
            // listener call follows.
            Log.d("FETCH:ERROR", e.toString());
        }
    }
    /**
     * Has no error argument; callers are called only with a parsed list.
     */
    public interface OnPlacesReceived{
        public  void onPlacesReceived(List<CookieLinkedModel> list);
    }
    /**
     * A subjectId of "0" means no subject filter and is left out; any other value is parsed to an
     * int, which throws for a non-numeric one. UserId is parsed too, and both throws happen before
     * the request is queued.
     */
    public void getPlacesFromServer(final Context context,RequestQueue requestQueue, LatLng center, String subjectId, final OnPlacesReceived listener){
        final String url=NetHandler.BASE_URL + "BaseInfoService/CookieLinkedList";
        Gson g=new Gson();
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("Latitude",center.latitude);
        body.put("Longitude",center.longitude);
        Log.d("heyhey", "onResponse: "+body.toString());
        if(!subjectId.equals("0"))
            body.put("SubjectId",Integer.parseInt(subjectId));
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        CookieLinkedModel[] cookies=g.fromJson(object.getJSONArray("resultvalue").toString(), CookieLinkedModel[].class);
                        Log.d("heyhey", "onResponse: "+cookies.length);
                        listener.onPlacesReceived(new ArrayList<>(Arrays.asList(cookies)));
                    }
                }
                catch (Exception e){
                    Log.d("heyhey", "my error parsing json:"+e.toString());
                }
            }
        });

    }
    public interface OnDialogDetailsReceived{
        public void onReceived(CookieLinkedModel cookieLinked);
    }
    /**
     * Reads the resultvalue object into one CookieLinkedModel; only JSONException is caught, so
     * the empty network-error reply is logged with no callback.
     */
    public void getDialogDetails(Context context, RequestQueue requestQueue,String cookieId,final OnDialogDetailsReceived listener){
        Gson g=new Gson();
        String url=NetHandler.BASE_URL + "BaseInfoService/CookieLinkedMoreInfo";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("CookieId",cookieId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        CookieLinkedModel cookie=g.fromJson(object.getJSONObject("resultvalue").toString(), CookieLinkedModel.class);
                        listener.onReceived(cookie);
                    }
                }
                catch (JSONException e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * On a valid reply the server Description is passed as the success message with a null error;
     * otherwise the message is null and the Description becomes the error. The listener takes the
     * message first and the error second, the reverse of most listeners in this class.
     */
    public void confirmCookie(final Context context ,RequestQueue requestQueue,boolean like , String cookieId, String comment , final OnConfirmResponseReceived listener)
    {
        String url=NetHandler.BASE_URL + "BaseInfoService/SubmitCommentCookieLinked";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",Integer.parseInt(SpHandler.get(context).getUserId()));
        body.put("CookieId",Integer.valueOf(cookieId));
        // Uses this class's getLocalIpAddress, which can return null when the device has no IPv4
        // address, in which case UserIP is put as null.
        body.put("UserIP", getLocalIpAddress());
        body.put("IsCommentAgree" , like);
        body.put("Comment" , comment);
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);

                    if(object.getBoolean("IsValidResult")){
                        listener.onReceived(object.getString("Description"), null);
                    }else{

                        listener.onReceived(null,new NetErrorModel(object.getString("Description")));
                    }

                }
                catch (Exception e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }
    /**
     * Sends the device position and IMEI for tracking; callers get no callback, and the reply, or
     * the empty string after a network error, is only logged.
     */
    public void sendUserLocation(Context context, RequestQueue requestQueue,double lat, double lng, String imei){
        String url=NetHandler.BASE_URL + "BaseInfoService/TrackUserApp";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("LatitudeDevice",lat);
        body.put("LongitudeDevice",lng);
        body.put("UserImei",imei);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("heyhey","send loc onResponse: "+response);
            }
        });
    }
    /**
     * message is set on success and error on failure; the other is null.
     */
    public interface OnConfirmResponseReceived{
        public void onReceived(String message,NetErrorModel error);
    }

    public interface OnSpecialUserPlacesReceived{
        public void onReceived(List<CookieLinkedModel> list);
    }




    /**
     * Returns the resultvalue array as CookieLinkedModel items without checking IsValidResult;
     * only JSONException is caught, so the empty network-error reply is just logged.
     */
    public void getSpecialUserPlaces(Context context, RequestQueue requestQueue,final OnSpecialUserPlacesReceived listener)
    {
        String url=NetHandler.BASE_URL + "BaseInfoService/CookieNotificationList";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("Key",NetHandler.getServerKey());
        Gson g=new Gson();
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        CookieLinkedModel[] cookies=g.fromJson(object.getJSONArray("resultvalue").toString(),
                                CookieLinkedModel[].class);
                        listener.onReceived(new ArrayList<>(Arrays.asList(cookies)));
                    }
                }
                catch (JSONException e){
                    Log.i("heyhey","onResponse: "+response);
                }
            }
        });
    }


    public interface OnUserSubmitInfoReceived{
        public void onReceived(CartbaleAttachmentModel attachmentModel);
    }

    public interface OnFastSearchInfoReceived{
        public void onReceived(CartbaleAttachmentModel attachmentModel);
    }
    /**
     * Reads the resultvalue object into one attachment model; validity is not checked, and the
     * empty network-error reply ends in the JSONException catch with no callback.
     */
    public void getAttachmentFastSearchInfo(final  Context context, RequestQueue requestQueue,
                                            String roleId, String ownerId , String attachmentId,
                                            final OnFastSearchInfoReceived listener){
        final String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentFastSearchInfo";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("OwnerId",ownerId);
        body.put("RoleId", roleId);
        body.put("AttachmentId",attachmentId);
        Gson gson=new Gson();
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object= new JSONObject(response);
                    if(listener!=null){
                        CartbaleAttachmentModel attachment=gson.fromJson(object.getJSONObject("resultvalue").toString(), CartbaleAttachmentModel.class);
                        listener.onReceived(attachment);
                    }
                }
                catch (JSONException error)
                {
                Log.d("heyhey", "error parsing json:"+error.toString());
                }

            }
        });
    }


    /**
     * Shared by the three attachment-info calls below; a null attachment is passed only by
     * getAttachmentCartableInfo, for an invalid reply.
     */
    public interface OnUserAttachmentReceived{
        public void onReceived(AttachmentInfoModel attachment);
    }
    /**
     * Unlike the other two info calls, this one checks IsValidResult and calls onReceived(null)
     * when it is false, so the caller can react to a refusal; a parse failure is only logged.
     */
    public void getAttachmentCartableInfo(Context context, RequestQueue requestQueue,String roldId,
                                          String cartableId, String StatusId, String AttachmentId,
                                          final OnUserAttachmentReceived listener){
        String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentCartableInfo";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("AttachmentId",AttachmentId);
        body.put("RoleId",roldId);
        body.put("CartableId",cartableId);
        body.put("StatusId",StatusId);
        Gson g=new Gson();
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(object.getBoolean("IsValidResult")){
                        if(listener!=null){
                            AttachmentInfoModel attachment=g.fromJson(object.getJSONObject("resultvalue").toString(),
                                    AttachmentInfoModel.class);
                            listener.onReceived(attachment);
                        }
                    }else {
                        if(listener!=null){

                            listener.onReceived(null);
                        }
                    }

                }
                catch (JSONException e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Same as getAttachmentPersonalInfo but for a submitted cookie and with the user id added; an
     * invalid reply without a resultvalue object gives no callback.
     */
    public void getAttachmentUserSubmitInfo(Context context, RequestQueue requestQueue,String OwnerId,
                                          String AttachmentId,
                                          final OnUserAttachmentReceived listener){
         String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentUserSubmitInfo";
        HashMap<String,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("OwnerId",OwnerId);
        body.put("AttachmentId",AttachmentId);
        Gson g=new Gson();
        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        AttachmentInfoModel attachment=g.fromJson(object.getJSONObject("resultvalue").toString(), AttachmentInfoModel.class);
                        listener.onReceived(attachment);
                    }
                }
                catch (JSONException e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Sends only the owner and attachment ids besides the key; validity is not checked, and parse
     * failures give no callback.
     */
    public void getAttachmentPersonalInfo(Context context, RequestQueue requestQueue,String OwnerId,
                                            String AttachmentId,
                                            final OnUserAttachmentReceived listener){
        String url=NetHandler.BASE_URL + "BaseInfoService/AttachmentPersonalInfo";
        HashMap<String,Object> body=new HashMap<>();
        body.put("OwnerId",OwnerId);
        body.put("AttachmentId",AttachmentId);
        Gson g=new Gson();

        sendRequest(context, requestQueue, url, Request.Method.POST, body,  null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object=new JSONObject(response);
                    if(listener!=null){
                        AttachmentInfoModel attachment=g.fromJson(object.getJSONObject("resultvalue").toString(),
                                                                    AttachmentInfoModel.class);
                        listener.onReceived(attachment);
                    }
                }
                catch (JSONException e){
                    Log.d("heyhey", "error parsing json:"+e.toString());
                }
            }
        });
    }

    /**
     * Upload for a cookie being submitted: OwnerId is left out when empty, so ownderId must not be
     * null, and the device latitude and longitude strings are sent as given. The file goes through
     * Base64Helper and the reply text is passed on unchanged.
     */
    public void sendAttachmentIntoCookie(Context context, RequestQueue requestQueue,
                                               int attachmentTypeId,
                                               File file,
                                               String ownderId,
                                               String latitude,
                                               String longtitude,
                                               final BasicOnResponseListener listener)
    {
        String fullName=file.getName();
        String extension="";
        if(fullName.contains(".")){
            try{
                String[] type=fullName.split("\\.");
                extension=type[type.length-1];
            }catch (Exception e){

            }

        }


        String base64=Base64Helper.encodeToBase64(context,file);
        String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentUserSubmit";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId", SpHandler.get(context).getUserId());
        if(!ownderId.equals("")) body.put("OwnerId", ownderId);
        body.put("AttachmentExtention" , "."+extension);
        body.put("AttachmentFileName" ,file.getName());
        body.put("AttachmentTypeId" , attachmentTypeId);
        body.put("AttachmentLatitudeDevice", latitude);
        body.put("AttachmentLongitudeDevice", longtitude);
        body.put("filebyte" , base64);

        Log.i("==>","sendAttachmentIntoChangeStatus: \n\n\n"+base64);

        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if(listener!=null) {
                        Log.i("==>","onResponse: listener should call! "+response);
                        listener.onResponse(response);
                    }
                }
                catch (Exception e)
                {
                    Log.i("==>","onResponse: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the attachment id with the stored user id and passes the reply text on unchanged.
     */
    public void attachmentDeleteFromCookie(Context context, RequestQueue requestQueue,String attachmentId,
                                          final BasicOnResponseListener listener){
        String url= NetHandler.BASE_URL + "BaseInfoService/AttachmentDeleteCookie";
        HashMap<String ,Object> body=new HashMap<>();
        body.put("UserId",SpHandler.get(context).getUserId());
        body.put("AttachmentId",attachmentId);
        sendRequest(context, requestQueue, url, Request.Method.POST, body, null, new BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if(listener!=null) {
                        Log.i("==>","onResponse: listener should call! "+response);
                        listener.onResponse(response);
                    }
                }
                catch (Exception e)
                {
                    Log.i("==>","onResponse: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Walks the network interfaces in the order the system reports them and returns the first
     * non-loopback IPv4 address as text; IPv6 addresses are skipped. It returns null when no
     * interface has such an address or when the interface list cannot be read.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        boolean isIPv4 = inetAddress instanceof Inet4Address;
                        String ip = inetAddress.getHostAddress();
                        if (isIPv4) {
                            Log.i("==>","getLocalIpAddress: device ip : "+ip);
                            return ip;
                        }
                    }

                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }


}
