/*
 * Receives Baidu push callbacks: bind and unbind results toggle a stored bind flag through
 * Utils.setBind, and a successful bind also puts the channel ID in the static
 * PushRegisterIntentService.baiduToken. Pass-through messages are parsed from JSON into alarm
 * fields. Those fields are sent to PNotificationService by startService with the action
 * com.dallatia.intent.action.bd.RECEIVE. Notification clicks go to the same service with the raw
 * custom content, while tag and arrival callbacks only log.
 */
package com.dallatia.rxcam.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收百度推送的回调，并将报警消息转发给 PNotificationService。
 */
public class BaiDuPushMessageReceiver extends PushMessageReceiver {

    /** TAG to Log */
    public static final String TAG = BaiDuPushMessageReceiver.class.getSimpleName();

    /**
     * Called with the result of a bind request; errorCode 0 means success, and any other code
     * leaves both the flag and the token untouched.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,String userId, String channelId, String requestId) {
        String responseString = "**********onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;

        Log.i(TAG,"==onBind==="+responseString);

        // 绑定成功，设置已绑定flag
        if (errorCode == 0) {
            Utils.setBind(context, true);
            // Stores the channel ID in a static field shared with PushRegisterIntentService, so it
            // stays set until overwritten; onUnbind here does not clear it.
            PushRegisterIntentService.baiduToken = channelId;
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "************透传消息 message=\"" + message + "\" customContentString=" + customContentString;

        Log.i(TAG,"==onMessage==="+messageString);

        // Empty or null messages are dropped without starting the service.
        if (!TextUtils.isEmpty(message)) {

            JSONObject ps = null;

            // Any JSONException, including a key present with the wrong type such as a title given
            // as a string instead of an object, aborts the whole message so nothing is forwarded.
            try {
                ps = new JSONObject(message);

                String pushID = "";
                String devId = "";
                int alarmType = 0;
                String alarmTime = "";
                String HDDSN = "";
                String HDDModel = "";
                String channelName = "";

                String title = "";

                // Empty placeholder objects let the lookups below run unchanged when
                // custom_content, key or title is missing or JSON null; each missing field then
                // keeps its default of an empty string or 0.
                JSONObject customContent = new JSONObject();
                JSONObject keyObject = new JSONObject();
                JSONObject titleObject = new JSONObject();

                if (!ps.isNull("custom_content")) {
                    customContent = ps.getJSONObject("custom_content");
                }

                if (!customContent.isNull("key")) {
                    keyObject = customContent.getJSONObject("key");
                }

                if (!ps.isNull("title")) {
                    titleObject = ps.getJSONObject("title");
                }
                if (!titleObject.isNull("loc-key")) {
                    title = titleObject.getString("loc-key");
                }

                // Fields are read only from custom_content.key, so a message lacking that nesting
                // forwards all defaults, for example {"title":{}} yields alarmType 0 and empty
                // strings.
                if (!keyObject.isNull("pushID")) {
                    pushID = keyObject.getString("pushID");
                }
                if (!keyObject.isNull("channelID")) {
                    devId = keyObject.getString("channelID");
                }
                if (!keyObject.isNull("alarmType")) {
                    alarmType = keyObject.getInt("alarmType");
                }
                if (!keyObject.isNull("alarmTime")) {
                    alarmTime = keyObject.getString("alarmTime");
                }
                if (!keyObject.isNull("HDDSN")) {
                    HDDSN = keyObject.getString("HDDSN");
                }
                if (!keyObject.isNull("HDDModel")) {
                    HDDModel = keyObject.getString("HDDModel");
                }
                if (!keyObject.isNull("channelName")) {
                    channelName = keyObject.getString("channelName");
                }


                // The title loc-key overrides whatever alarmType the payload carried, e.g.
                // key.alarmType 3 with title MSG_PUSH_PIRDALARM is forwarded as 14.
                if("MSG_PUSH_PIRDALARM".equals(title)){
                    alarmType = 14;//14表示 人体红外
                }else if("MSG_PUSH_INTELLECT".equals(title)){
                    alarmType = 15;//15表示 ipc pir
                }

                // Runs after the title override, so only a payload alarmType of 13 under another
                // title is remapped to 6; the values 14 and 15 set above are never affected.
                if(alarmType == 13){//13表示视频丢失 转为界面判断规则 6
                    alarmType = 6;
                }

                // The bundle keys match those read from the payload, with devId sent under
                // channelID; every key is always present, holding its default when absent from the
                // message.
                Intent intent = new Intent(context,PNotificationService.class);
                intent.setAction("com.dallatia.intent.action.bd.RECEIVE");
                Bundle outBundle = new Bundle();
                outBundle.putString("pushID", pushID);
                outBundle.putString("channelID", devId);
                outBundle.putInt("alarmType", alarmType);
                outBundle.putString("alarmTime", alarmTime);
                outBundle.putString("HDDSN", HDDSN);
                outBundle.putString("HDDModel", HDDModel);
                outBundle.putString("channelName", channelName);
                intent.putExtras(outBundle);
                context.startService(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards a tapped notification to PNotificationService with the same action as onMessage but
     * only the raw custom content string.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, "==onNotificationClicked==="+notifyString);


        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Started even when customContentString is empty or fails to parse, so the service may
        // receive a null or unparsable customContent extra.
        Intent intent = new Intent(context,PNotificationService.class);
        intent.setAction("com.dallatia.intent.action.bd.RECEIVE");
        Bundle outBundle = new Bundle();
        outBundle.putString("customContent", customContentString);
        intent.putExtras(outBundle);
        context.startService(intent);
    }

    /**
     * Tag results are only logged; nothing is stored or retried.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;

        Log.d(TAG, "===onSetTags==="+responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;

        Log.d(TAG, "===onDelTags==="+responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;

        Log.d(TAG, "===onListTags==="+responseString);
    }

    /**
     * Mirror of onBind: only errorCode 0 clears the bind flag.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;

        Log.d(TAG, "===onUnbind==="+responseString);

        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            Utils.setBind(context, false);
        }
    }

    /**
     * Arrival is only logged; alarm handling happens in onMessage and taps in
     * onNotificationClicked.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        Log.d(TAG, "===onNotificationArrived==="+title+"/ "+description+" / "+customContentString);
    }


}
