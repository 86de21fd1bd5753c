/*
 * Exposes keep-alive and permission functions to uni-app JavaScript, each answering through a
 * callback with a ResultJsonObject success or a failure carrying a code and message.
 * openAliveService validates its options, stores them in the AliveTools singleton and starts the
 * service, keeping its callback so the service listener and the notification listener can push a
 * stream of status events to that one JavaScript function. Permission and settings methods open
 * system screens and park their callback in one of four one-shot fields, which onActivityResult
 * picks by request code 100 to 103, answers once, then clears. Every JS-callable method first
 * calls TestUtils.isTest and turns a LevenException or any other exception into a failure result.
 */
package com.sylelix.uni.alive;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.alive.library.KeepLive;
import com.sylelix.uni.alive.library.config.ForegroundNotificationClickListener;
import com.sylelix.uni.alive.library.config.KeepLiveService;
import com.sylelix.uni.alive.library.service.AliveForegroundService;
import com.sylelix.uni.alive.tools.AliveTools;
import com.sylelix.uni.alive.utils.AutoStartUtils;
import com.sylelix.uni.alive.utils.ErrorEnum;
import com.sylelix.uni.alive.utils.LevenException;
import com.sylelix.uni.alive.utils.LogUtils;
import com.sylelix.uni.alive.utils.ResultJsonObject;
import com.sylelix.uni.alive.utils.TestUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * One module instance holds all callback fields, so status events and settings results reach
 * whichever callbacks were stored by the latest calls on this instance.
 */
public class AliveModule extends BaseModule {

    /**
     * Log tag for the LogUtils calls in the anonymous service listener.
     */
    private String TAG = "AliveModule";

    /**
     * 激活保持存活服务
     * @param jsonObject
     * hideNotification Boolean 是否隐藏前台通知
     * title String 前台通知标题,hideNotification = false 生效
     * description String 前台通知说明,hideNotification = false 生效
     * hideMultitask Boolean 是否隐藏多任务列表
     * isScreenOnSendStatus Boolean 是否屏幕激活定时发送存活状态的消息
     * screenOnStatusTime Number 发送存活状态的间隔
     * @param jsCallback  接收返回值事件
     * JSONObject data 成功回调参数
     *                  status String 返回状态
     *                                  notificationClick 通知栏被点击
     *                                  foreground 切换到前台
     *                                  back 从前台切换到后台
     *                                  screenOff 熄屏
     *                                  screenOn 亮屏
     *                                  startWorking 服务开始启动
     *                                  workingConnected 服务启动成功
     *                                  onWorking 服务运行中
     *                                  onStop 服务停止
     *                                  notificationChanged 更新通知
     *                                  onError 服务错误
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     *
     */
    @UniJSMethod
    public void openAliveService(JSONObject jsonObject, UniJSCallback jsCallback) {
        // The result builder and the empty map are created before the try so both catch blocks can
        // build a failure result; the map is never filled on this path.
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            // Called before any option is read; a LevenException from it reaches the first catch
            // and is reported with its own code.
            TestUtils.isTest();

            boolean hideNotification = false;
            // The run mode is fixed to ROGUE and is not read from the options object.
            KeepLive.RunMode runMode = KeepLive.RunMode.ROGUE;
            boolean hideMultitask = false;

            // hideNotification stays false unless the key is present; the boolean is read only
            // when the key exists.
            if(jsonObject.containsKey("hideNotification")){
                hideNotification = jsonObject.getBoolean("hideNotification");
            }
            // Title and description are required only when the notification is shown; a missing
            // key and an empty string are rejected alike. Example: {title:"A"} passes the title
            // check, then fails because description is absent.
            if(!hideNotification) {
                if (!jsonObject.containsKey("title") || TextUtils.isEmpty(jsonObject.getString("title"))) {
                    throw new LevenException("前台通知标题不能为空");
                }

                if (!jsonObject.containsKey("description") || TextUtils.isEmpty(jsonObject.getString("description"))) {
                    throw new LevenException("前台通知描述不能为空");
                }
            }

            // Repeat activation is refused only after the flag is set, which happens in
            // onWorkingConnected; a second call made before the service connects passes this
            // check.
            boolean aliveSuccess = AliveTools.getInstance().isAliveSuccess();
            if (aliveSuccess){
                throw new LevenException("服务已成功激活，请不要重复激活");
            }

            // With hideNotification true these may be null, and they are passed to AliveTools as
            // they are.
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");

            if(jsonObject.containsKey("hideMultitask")){
                hideMultitask = jsonObject.getBoolean("hideMultitask");
            }
            // The callback is stored before the service starts so that events fired during
            // startAlive already find it; each call that passes validation replaces the previous
            // one.
            this.aliveServiceCallback = jsCallback;
            AliveTools instance = AliveTools.getInstance();
            instance.setTitle(title);

            instance.setDescription(description);

            instance.setRunMode(runMode);

            instance.setHideMultitask(hideMultitask);

            instance.setHideNotification(hideNotification);

            if(jsonObject.containsKey("isScreenOnSendStatus")){
                instance.setIsScreenOnSendStatus(jsonObject.getBoolean("isScreenOnSendStatus"));
            }

            if(jsonObject.containsKey("screenOnStatusTime")){
                instance.setScreenOnStatusTime(jsonObject.getInteger("screenOnStatusTime"));
            }


            // The lifecycle callbacks and the service both use the Application, not the Activity;
            // the two listener fields carry events back to aliveServiceCallback.
            instance.registerActivityLifecycleCallbacks(getActivity().getApplication());

            instance.startAlive(getActivity().getApplication(), this.foregroundNotificationClickListener, this.keepLiveService);
        } catch (LevenException levenException) {
            // LevenException keeps its own code; any other exception is reported with
            // ErrorEnum.DEFAULT_ERROR and its message.
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));
        }
    }

    /**
     * Service listener passed to startAlive. Each method wraps a status string in a success result
     * and uses invokeAndKeepAlive so the same JavaScript callback can receive later events too.
     */
    KeepLiveService keepLiveService = new KeepLiveService() {


        /**
         * 屏幕熄灭
         */
        @Override
        public void screenOff() {
            LogUtils.d(TAG, "锁屏");
            // Before openAliveService has stored a callback, the event is logged and dropped.
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "screenOff");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 屏幕点亮
         */
        @Override
        public void screenOn() {
            LogUtils.d(TAG, "亮屏");
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "screenOn");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 服务开始启动
         */
        @Override
        public void startWorking() {
            LogUtils.d(TAG, "服务开始启动");
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "startWorking");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 服务启动成功
         */
        @Override
        public void onWorkingConnected() {
            LogUtils.d(TAG, "服务启动成功");
            if(aliveServiceCallback!=null){
                // This is the only place in this class that marks the service as active, and only
                // when a callback is present, so a connection with no callback leaves the flag
                // unchanged.
                AliveTools.getInstance().setAliveSuccess(true);
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "workingConnected");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 服务运行中
         */
        @Override
        public void onWorking() {
            LogUtils.d(TAG, "服务运行中");
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "onWorking");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 服务停止
         */
        @Override
        public void onStop() {
            LogUtils.d(TAG, "服务停止");
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "onStop");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 更新通知,更新通知时回调
         *
         * @param title       标题
         * @param description 描述
         */
        @Override
        public void onNotificationChanged(String title, String description) {
            LogUtils.d(TAG, "更新通知");
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "notificationChanged");
                // The new title and description travel with the event, so JavaScript sees the
                // values the service applied, not the ones it requested.
                hashMap.put("title",title);
                hashMap.put("description",description);
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 错误信息
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        @Override
        public void onError(int code, String msg) {
            // Errors are delivered as a success result whose status is onError, with the code and
            // message in the data map rather than in the error part.
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "onError");
                hashMap.put("code",code);
                hashMap.put("message",msg);
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }
    };


    /**
     * Long-lived callback for status events, set by openAliveService and never cleared in this
     * class.
     */
    private UniJSCallback aliveServiceCallback;
    /**
     * The next four are one-shot callbacks answered in onActivityResult for codes 100, 101, 102
     * and 103, and cleared together by initCallback.
     */
    private UniJSCallback requestOverlayCallback;
    private UniJSCallback ignoreBatteryCallback;
    private UniJSCallback batterySettingsCallback;
    private UniJSCallback overlaySettingsCallback;
    /**
     * 应用在后台运行
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void backgroundRun(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Success is reported as soon as the call returns, without waiting for any later
            // result.
            AliveTools.getInstance().backgroundRun(getContext());
            jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));
        }
    }

    /**
     * 设置允许应用悬浮窗权限
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void requestOverlay(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Clearing all pending one-shot callbacks first means only the latest settings request
            // is answered; an earlier callback still waiting is never invoked.
            initCallback();

            this.requestOverlayCallback = jsCallback;

            // A true result is answered at once; on false nothing is sent here and the stored
            // callback waits for onActivityResult with code 100.
            if (AliveTools.getInstance().requestAlertWindow(getActivity())) {
                jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));
            }

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }

    /**
     * 跳转到悬浮窗的设置界面
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     *                  status 已经授权就为true,否则false
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void overlaySettings(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            initCallback();

            this.overlaySettingsCallback = jsCallback;

            // No answer is sent here; the stored callback is answered in onActivityResult with
            // code 103, carrying the current overlay status.
            AliveTools.getInstance().openAlertWindow(getActivity());

        }catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }

    /**
     * 检查是否允许悬浮窗权限
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     *                  status 已经授权就为true,否则false
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void checkOverlay(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // The status is read synchronously, so this method answers at once and stores no
            // callback.
            hashMap.put("status",AliveTools.getInstance().isAlertWindow(getActivity()));
            jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }

    /**
     * 弹出电池优化
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void ignoreBattery(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            initCallback();

            this.ignoreBatteryCallback = jsCallback;

            // Same pattern as requestOverlay: true answers now, false leaves the answer to
            // onActivityResult with code 101.
            if (AliveTools.getInstance().ignoringBattery(getActivity())) {
                jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

            }

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }

    /**
     * 电池界面设置
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void batterySettings(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            initCallback();

            this.batterySettingsCallback = jsCallback;

            // The answer comes only from onActivityResult with code 102, as a status of whether
            // battery optimisation is ignored.
            AliveTools.getInstance().batterySettings(getActivity());

        }catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }


    /**
     * 是否忽略电池优化
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     *                  status 已经授权就为true,否则false
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void checkIgnoreBattery(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Answered at once with the current boolean status; no callback is stored.
            hashMap.put("status",AliveTools.getInstance().isIgnoringBattery(getActivity()));
            jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }



    /**
     * 自启动管理跳转
     * @param jsCallback  接收返回值事件
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void autoStartSettings(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Pending one-shot callbacks are cleared, but jsCallback is not stored or invoked on
            // success, so it is called only when an exception is caught.
            initCallback();

            AutoStartUtils.openAutoStartPage(getActivity());

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));

        }
    }

    /**
     * 停止存活服务
     *
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void stopAliveService(UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Success is reported once stopAlive returns; aliveServiceCallback is left in place.
            AliveTools.getInstance().stopAlive(getActivity().getApplication());
            jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));
        }
    }

    /**
     * 修改通知框内容
     *
     * @param jsonObject
     * title String 标题
     * description String 描述
     * @param jsCallback  接收返回值事件
     * JSONObject.data 成功回调参数
     * JSONObject.error  错误回调参数
     *                  code Number 错误码
     *                  message String 错误信息
     */
    @UniJSMethod
    public void changeNotification(JSONObject jsonObject,UniJSCallback jsCallback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            TestUtils.isTest();

            // Missing keys default to empty strings, so the broadcast extras are never null.
            String title = "";
            String description = "";

            if(jsonObject.containsKey("title")){
                title = jsonObject.getString("title");
            }

            if(jsonObject.containsKey("description")){
                description = jsonObject.getString("description");
            }

            // The running service listens for this action. Success means only that the broadcast
            // was sent. The actual change is reported later through the
            // "notificationChanged" status event.
            Intent intent = new Intent(AliveForegroundService.ACTION_CHANGE_NOTIFICATION);
            // Extras are keyed "title" and "description", which the receiver must read under the
            // same names.
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            getContext().sendBroadcast(intent);

            jsCallback.invoke(resultJsonObject.returnSuccess(hashMap, ""));

        } catch (LevenException levenException) {
            jsCallback.invoke(resultJsonObject.returnFailed(levenException.getCode(), hashMap, levenException.getMessage()));
        } catch (Exception e) {
            jsCallback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, hashMap, e.getMessage()));
        }
    }
    /**
     * Activity返回值
     * 100 请求悬浮窗，101 忽略电池优化，102 电池设置，103 悬浮窗设置
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handler runs first, before this module's own mapping of request codes.
        super.onActivityResult(requestCode, resultCode, data);

        // Codes other than 100 to 103 leave the callback null, so nothing is answered and nothing
        // is cleared.
        UniJSCallback callback = null;
        if(requestCode == 100){
            callback = this.requestOverlayCallback;
        }else if(requestCode == 101){
            callback = this.ignoreBatteryCallback;
        }else if(requestCode == 102){
            callback = this.batterySettingsCallback;
        }else if(requestCode == 103) {
            callback = this.overlaySettingsCallback;
        }

        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> hashMap = new HashMap<>();

        if(callback!= null ){
            try {
                // Codes 100 and 101 fail when the permission is still off, while 102 and 103
                // always succeed with a status. Example: returning from the battery screen without
                // a change gives status false under 102, but the failure "未开启电池优化" under 101.
                if(requestCode == 100){
                    if(!AliveTools.getInstance().isAlertWindow(getActivity())){
                        throw new Exception("未开启悬浮窗");
                    }
                    callback.invoke(resultJsonObject.returnSuccess(""));
                }else if(requestCode == 101){
                    if(!AliveTools.getInstance().isIgnoringBattery(getActivity())){
                        throw new Exception("未开启电池优化");
                    }
                    callback.invoke(resultJsonObject.returnSuccess(""));
                }else if(requestCode == 102){

                    hashMap.put("status",AliveTools.getInstance().isIgnoringBattery(getActivity()));
                    callback.invoke(resultJsonObject.returnSuccess(hashMap, ""));
                }else if(requestCode == 103) {
                    hashMap.put("status",AliveTools.getInstance().isAlertWindow(getActivity()));
                    callback.invoke(resultJsonObject.returnSuccess(hashMap, ""));
                }

            }catch(Exception exception){
                // Failures here carry only the message, with no explicit code or data map.
                callback.invoke(resultJsonObject.returnFailed(exception.getMessage()));
            }finally {
                // Clearing in finally ensures each stored callback is answered at most once, even
                // when the check throws.
                initCallback();
            }
        }
    }

    /**
     * 清空接口UniJSCallback回调事件
     */
    private void initCallback(){
        this.requestOverlayCallback = null;
        this.ignoreBatteryCallback = null;
        this.batterySettingsCallback = null;
        this.overlaySettingsCallback = null;
    }

    /**
     * Notification and foreground listener passed to startAlive; it reports notificationClick,
     * foreground and back through the same kept-alive callback and drops events when none is
     * stored.
     */
    ForegroundNotificationClickListener foregroundNotificationClickListener = new ForegroundNotificationClickListener() {
        /**
         * 通知栏被点击事件
         *
         * @param context 上下文
         * @param intent  前台服务启动的intent
         */
        @Override
        public void foregroundNotificationClick(Context context, Intent intent) {
            // The Context and the service Intent are not read; only the status string is sent.
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "notificationClick");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 切换到前台
         */
        @Override
        public void onForeground() {
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "foreground");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }

        /**
         * 退到后台
         */
        @Override
        public void onBack() {
            if(aliveServiceCallback!=null){
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "back");
                JSONObject resultJson = resultJsonObject.returnSuccess(hashMap, "");
                aliveServiceCallback .invokeAndKeepAlive(resultJson);
            }
        }
    };
}
