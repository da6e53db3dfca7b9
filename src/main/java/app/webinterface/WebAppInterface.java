/*
 * Exposes native methods to JavaScript in a WebView through @JavascriptInterface and sends each
 * call to one of three places: the listener given to the constructor (cast to BridgeEventHandler),
 * local preferences in PrefUtils and ConfigStore, or outside services such as Branch, Firebase
 * Messaging and the push API helpers. Login and logout write their preference flags at once, then
 * post the remaining work through a Handler. That posted work resets the message database and
 * ConfigStore keys before it sends login.m or logout.m. When that request answers with code 000,
 * the push agreement is fetched or written back so that MKT_PUSH_YN stays in step with the server.
 */
package app.webinterface;

import api.ApiHelper;
import api.PushListCallback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import app.util2.UrlUtils;

import java.util.ArrayList;

import kr.co.zaltatra.missha.ui.BridgeEventHandler;

import tms.dialog.DeviceInfo;

import app.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.LoginContext;
import app.message.LoginResultListener;
import app.message.LogoutContext;
import app.message.LogoutResultListener;
import app.message.MessageListFetcher;

import listener.BridgeEventListener;
import app.listener.CallbackListener;

import app.store.ConfigStore;

import tracking.TrackingEvent;

import support.PrefUtils;

import app.log.AppLogger;

import app.config.TmsLog;

import com.google.gson.JsonObject;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;

public class WebAppInterface {
    /**
     * Used for toasts, Branch logging, API helpers and the login and logout contexts; it is passed
     * straight through and never checked except in requestShowToast.
     */
    public Context context;
    /**
     * Every bridge call that uses it checks for null first and then casts it to
     * BridgeEventHandler. Any other implementation would throw ClassCastException at that cast.
     */
    public BridgeEventListener callback;

    /**
     * Keeps both references as given, so a null callback turns every handler-routed bridge call
     * into a no-op.
     */
    public WebAppInterface(Context context, BridgeEventListener callback){
        this.context = context;
        this.callback = callback;
    }

    /*
        푸시 수신여부 체크
    * */
    @JavascriptInterface
    public void appSettings(String data){

        // The data argument is ignored; only the handler's getPushAgreement is triggered.
        if(callback != null)
            ((BridgeEventHandler) callback).getPushAgreement();
    }

    /*Opens the barcode scanner*/
    @JavascriptInterface
    public void callBacord(){
        // Without a callback the scanner request is silently dropped.
        if(callback!=null)
        {
            ((BridgeEventHandler) callback).callBacord();
        }

    }

    /*Stores the marketing push flag and lets the activity update the push agreement*/
    @JavascriptInterface
    public void changeMKTFlag(String flag){

        // The flag is saved before the handler is told, so it persists even when callback is null.
        PrefUtils.putString("MKT_PUSH_YN", flag);

        // The handler is given the same flag string that was just stored.
        if(callback!=null){

            ((BridgeEventHandler) callback).changeMKTFlag(flag);
            }


    }

    /*
        Requests the push message list
    * */
    @JavascriptInterface
    public void getPushList(){

        // Uses fixed arguments and lets PushListCallback handle the result, so nothing is returned
        // to JavaScript here.
        MessageListFetcher listFetcher = new MessageListFetcher(context);
        listFetcher.fetchMessages("P", "-1", "-1", "1", "50", new PushListCallback(context));
    }

    /*Updates the push agreement with the stored marketing flag*/
    @JavascriptInterface
    public void changeNotiFlag(String flag){
        // The flag from JavaScript goes in the same argument position where login and logout pass
        // "Y". The second argument is the mkt_flag value read from ConfigStore, not the
        // MKT_PUSH_YN preference. No listener is given, so the outcome is not reported.
        String pushYn = ConfigStore.get(DeviceInfo.getInstance(context).context,"mkt_flag");
        ApiHelper.updatePushAgreement(context,flag,pushYn,null);
    }

    /*Bridge for opening 1: 1 chat in a sub web view*/
    @JavascriptInterface
    public void openChat(String url){
        // Only the overload with a URL does anything; the no-argument overload below has an empty
        // body.
        if(callback!=null) {
           ((BridgeEventHandler) callback).openChat(url);
        }
    }

    @JavascriptInterface
    public void openChat(){
    }

    /*Bridge with request show the toast message*/
    @JavascriptInterface
    public void requestShowToast(String message){
        try {
            Toast toast;

            // The toast is only created and shown here, so it runs on whatever thread the bridge
            // call arrives on.
            if(context!=null)
                toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
            else
                toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);

            toast.show();
        }
        catch (NullPointerException exception){
            exception.printStackTrace();
        }
    }

    /*Branch handler
    * receive the event from WebPage and log it to Branch*/
    @JavascriptInterface
    public void branchHandler(String data){
        // new Handler() binds to the calling thread's Looper, so the parsing and logging run later
        // on that thread rather than inside the bridge call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AppLogger.log("tester branch : "+data);
                // A null or empty string returns before TrackingEvent parses anything, so no
                // Branch event is logged.
                if(data==null || data.length()<=0) return;
                //send tracking event to branch
                //parse the parameter which was sent from JS and convert the object to branch event
                TrackingEvent event = new TrackingEvent(data);
                // Registration is logged by name only, with no products, currency or custom data.
                // The match ignores case, so "complete_registration" takes this branch too.
                if(event.eventName.equalsIgnoreCase("COMPLETE_REGISTRATION"))
                {
                    BranchEvent completeRegistrationEvent = new BranchEvent("COMPLETE_REGISTRATION");
                    completeRegistrationEvent.logEvent(context);
                }
                else
                {
                    // Every other event is reported in KRW, both on each product and on the event
                    // itself.
                    CurrencyType currency = CurrencyType.KRW;
                    BranchEvent analyticsEvent = new BranchEvent(event.eventName);
                    ArrayList<BranchUniversalObject> productItems = new ArrayList<>();

                    //finding products from the event and creating Product List
                    if(event.products.size()>0)
                    {

                        // Each product becomes one BranchUniversalObject carrying sku, price,
                        // quantity and a product_category custom entry. For example, an event with
                        // two products adds two content items.
                        for (int i = 0; i < event.products.size(); i++) {
                            ContentMetadata productItem = new ContentMetadata();
                            productItem.sku = event.products.get(i).id;
                            productItem.price = event.products.get(i).price;
                            productItem.currencyType = currency;
                            productItem.quantity = event.products.get(i).quantity;
                            productItem.addCustomMetadata("product_category", event.products.get(i).category);

                            //creating product item
                            BranchUniversalObject product = new BranchUniversalObject();
                            product.setContentMetadata(productItem);
                            productItems.add(product);
                        }

                        //append the product items to the event
                        analyticsEvent.addContentItems(productItems);
                    }

                    // Branch keeps the name as given, so these checks ignore case just like the
                    // registration check above.
                    if(analyticsEvent.getEventName().equalsIgnoreCase("SEARCH"))
                        analyticsEvent.setSearchQuery(event.keyword);
                    // Both purchase names carry revenue and order id. A "PURCHASE" event with
                    // revenue 15000 and two products is sent with revenue 15000.0, its transaction
                    // id, two content items and KRW.
                    if(analyticsEvent.getEventName().equalsIgnoreCase("PURCHASE") || analyticsEvent.getEventName().equalsIgnoreCase("INITIATE_PURCHASE")){
                        analyticsEvent.setRevenue(event.revenue.doubleValue());
                        analyticsEvent.setTransactionID(event.orderId);
                    }
                    // Only ADD_PAYMENT_INFO gets the extra fb_success property, set to "1".
                    if(analyticsEvent.getEventName().equalsIgnoreCase("ADD_PAYMENT_INFO")){
                            analyticsEvent.addCustomDataProperty("fb_success","1");
                    }

                    analyticsEvent.setCurrency(currency);

                    //sending
                   analyticsEvent.logEvent(context);
                }
            }
        });

    }

    /*TMS log in */
    @JavascriptInterface
    public void setTMSUserId(final String userId){
        // MBR_ID and TMS_FLAG are written at once, before the posted server login runs.
        PrefUtils.putString("MBR_ID", userId);
        PrefUtils.putBoolean("TMS_FLAG", false);
        AppLogger.log("tester cookie 로그 브릿지 불렀다 !!! ");
        //Branch login event
        BranchEvent analyticsEvent = new BranchEvent("LOGIN");
        // The Branch LOGIN event is logged synchronously, whatever the server login later returns.
        analyticsEvent.logEvent(context);

        Handler handler = new Handler();
        // Everything below runs later on the calling thread's Looper and shares userId and context
        // through the enclosing method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoginContext loginContext = new LoginContext(context);
                ApiClient.ResponseCallback responseCallback = new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String responseCode, JSONObject responseData) {
                        // Only code 000 starts the push agreement sync; any other code ends the
                        // flow with no further action.
                        if(responseCode.equals("000")){
                                ApiHelper.fetchPushAgreement(context, new CallbackListener() {
                                    @Override
                                    public void onResult(String result) {

                                    }

                                    @Override
                                    public void onEvent(JsonObject data) {

                                        // The server's pushYn is cached in MKT_PUSH_YN and then
                                        // sent back with "Y" as the first argument. Both helper
                                        // callbacks ignore their onResult.
                                        String pushYn = data.get("pushYn").getAsString();
                                        PrefUtils.putString("MKT_PUSH_YN", pushYn);
                                        ApiHelper.updatePushAgreement(context, "Y", pushYn, new CallbackListener() {
                                            @Override
                                            public void onResult(String result) {

                                            }

                                            @Override
                                            public void onEvent(JsonObject data) {

                                            }
                                        });
                                    }
                                });
                        }
                    }
                };
                try {
                    // cust_id is stored before the new-user check, so it is already set even if a
                    // later step throws.
                    ConfigStore.put(loginContext.context, "cust_id", userId);
                    // a different user than the last login starts with a cleared message store
                    if (!userId.equals(ConfigStore.get(loginContext.context, "logined_cust_id"))) {
                        TmsLog.info("Login:new user");
                        loginContext.database.clearAll();
                        ConfigStore.put(loginContext.context, "max_user_msg_id", "-1");
                    }
                    JSONObject params;
                    try {
                        params = new JSONObject();
                        params.put("custId", userId);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        // If building the JSON fails, the request still goes out, with null
                        // params.
                        params = null;
                    }
                    // LoginResultListener wraps responseCallback, and that callback is what
                    // reaches the push agreement steps above.
                    loginContext.client.request("login.m", params, new LoginResultListener(loginContext, responseCallback));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /*TMS log out*/
    @JavascriptInterface
    public void tmsLogout(String data){
        // The stored member id is cleared and TMS_FLAG is set to true, the reverse of
        // setTMSUserId.
        PrefUtils.putString("MBR_ID", "");
        PrefUtils.putBoolean("TMS_FLAG", true);
        AppLogger.log("tester cookie 로그아웃 브릿지 불렀다 !!! ");
        //Branch log out
        Branch.getInstance().logout();
        // As in login, the server logout is deferred to the calling thread's Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final LogoutContext logoutContext = new LogoutContext(context);
                ApiClient.ResponseCallback responseCallback = new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String responseCode, JSONObject responseData) {
                        if(responseCode.equals("000")){
                            // A missing MKT_PUSH_YN counts as "N". Only a stored "Y", in any case,
                            // fetches the server value first.
                            if(PrefUtils.getString("MKT_PUSH_YN","N").equalsIgnoreCase("Y")){

                                ApiHelper.fetchPushAgreement(context, new CallbackListener() {

                                    @Override
                                    public void onResult(String result) {

                                    }

                                    @Override
                                    public void onEvent(JsonObject data) {

                                        String pushYn = data.get("pushYn").getAsString();
                                        PrefUtils.putString("MKT_PUSH_YN", pushYn);
                                        ApiHelper.updatePushAgreement(context, "Y", pushYn, new CallbackListener() {
                                            @Override
                                            public void onResult(String result) {

                                            }

                                            @Override
                                            public void onEvent(JsonObject data) {

                                            }
                                        });
                                    }
                                });
                            }
                            else{
                                // Otherwise "N" is stored locally and sent without asking the
                                // server.
                                PrefUtils.putString("MKT_PUSH_YN","N");
                                ApiHelper.updatePushAgreement(context,"Y","N",new CallbackListener() {
                                    @Override
                                    public void onResult(String result) {

                                    }

                                    @Override
                                    public void onEvent(JsonObject data) {

                                    }
                                });
                            }
                        }
                    }
                };
                // The local state is cleared before the request, so it stays cleared even when
                // logout.m fails or its code is not 000.
                try {
                    ConfigStore.put(logoutContext.context, "cust_id", "");
                    ConfigStore.put(logoutContext.context, "max_user_msg_id", "-1");
                    logoutContext.database.clearAll();
                    logoutContext.client.request("logout.m", new JSONObject(), new LogoutResultListener(logoutContext, responseCallback));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void FBEventParam(String data){
        // Intentionally left empty
    }

    /*Shows a native dialog with the given message*/
    @JavascriptInterface
    public void openNativePopup(String message){
        // Forwards the raw message string to the handler; nothing happens without a callback.
        if(callback != null) {
           ((BridgeEventHandler) callback).openNativePopup(message);
        }

    }

    @JavascriptInterface
    public void openWebPopup(String message){
        // Same pattern as openNativePopup, routed to the handler's web popup instead.
        if(callback != null) {
            ((BridgeEventHandler) callback).openWebPopup(message);

        }
    }

    @JavascriptInterface
    public void subscribeTopic(String topic){
        // A topic is only subscribed if UrlUtils.isValidUrl accepts the string; anything else is
        // dropped silently.
        if(UrlUtils.isValidUrl(topic))
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @JavascriptInterface
    public void unsubscribeTopic(String topic){
        // Uses the same check as subscribeTopic, so only strings that pass it can be unsubscribed.
        if(UrlUtils.isValidUrl(topic))
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    @JavascriptInterface
    public void redirectExternal(String url){
        // Invalid URLs are ignored. A valid one opens only if a callback exists to start the
        // ACTION_VIEW activity.
        if(UrlUtils.isValidUrl(url)) {
            Uri webpage = Uri.parse(url);
            if (callback != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                ((BridgeEventHandler) callback).startActivity(intent);
            }
        }
    }
}
