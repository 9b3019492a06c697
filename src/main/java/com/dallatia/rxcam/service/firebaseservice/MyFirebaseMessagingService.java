/*
 * Receives Firebase Cloud Messaging messages and turns a message's data payload into a start
 * request for PNotificationService. For a non-empty data map it converts the map to a JSONObject
 * and, if a notification part is present, takes a channel name from its second body localization
 * argument. sendData then reads known keys with defaults, remaps some alarm codes and passes
 * everything as Intent extras. It then schedules a MyJobService job through FirebaseJobDispatcher.
 * A message that carries only a notification part is just logged.
 */
package com.dallatia.rxcam.service.firebaseservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallatia.rxcam.service.PNotificationService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "==============>>>>>>>>>>>>>>>>>>>>>> onMessageReceived");
        Log.e(TAG, "==============>>>>>>>>>>>>>>>>>>>>>> remoteMessage.getData().size()" + remoteMessage.getData().size());

        // Stays empty unless the notification has at least two body localization arguments and the
        // second one contains " - ".
        String channelName = "";

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> params = remoteMessage.getData();
            JSONObject object = new JSONObject(params);

            Log.e(TAG, "=========>> object: " + object);

            if (remoteMessage.getNotification() != null) {
                String[] args = remoteMessage.getNotification().getBodyLocalizationArgs();
                if (args != null && args.length > 1) {
                    if (args[1] != null) {

                        // Only the second piece is used: "Lobby - Channel 3" gives "Channel 3",
                        // and "A - B - C" gives "B".
                        String[] channel = args[1].split(" - ");
                        if (channel != null && channel.length > 1) {
                            // The substring spans the whole second piece, so it equals channel[1].
                            channelName = channel[1].substring(0, channel[1].length());
                        }
                    }
                }

            }

            // The notification service is started before the job is scheduled, and both happen
            // only for messages with data.
            sendData(object, channelName);

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification-only message reaches just this log; nothing is started or scheduled
            // for it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());


        }


    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * A key that is missing or JSON null keeps its default: empty strings, alarmType 0 and
     * hddSubType -1. FCM data values are strings, so getInt parses them ("13" becomes 13). A
     * non-numeric value throws JSONException.
     */
    private void sendData(JSONObject object, String channelName){

        if (object != null) {
            String pushID = "";
            String channelID = "";
            int alarmType = 0;
            String alarmTime = "";
            int hddSubType = -1;
            String HDDSN = "";
            String HDDModel = "";

            try {
                if (!object.isNull("pushID")) {

                    pushID = object.getString("pushID");

                }

                if (!object.isNull("channelID")) {

                        channelID = object.getString("channelID");

                }

                if (!object.isNull("alarmType")) {

                        alarmType = object.getInt("alarmType");

                }

                if (!object.isNull("alarmTime")) {

                        alarmTime = object.getString("alarmTime");

                }

                if (!object.isNull("hddSubType")) {

                        hddSubType = object.getInt("hddSubType");

                }

                if (!object.isNull("HDDSN")) {

                    HDDSN = object.getString("HDDSN");

                }

                if (!object.isNull("HDDModel")) {

                    HDDModel = object.getString("HDDModel");

                }

                Log.e(TAG, "============>> alarmType: " + alarmType);

                // Remap the pushed alarm type codes to the app's own codes
                if (alarmType == 13) {

                    alarmType = 6;

                } else if (alarmType == 31) {


                    alarmType = 15;

                } else if (alarmType == 35) {

                    alarmType = 14;

                } else if (alarmType == 38) {

                    alarmType = 16;

                }


                // The explicit intent carries this action string, and every extra below is put,
                // defaults included, so the service always finds all eight keys.
                Intent intent = new Intent(MyFirebaseMessagingService.this, PNotificationService.class);
                intent.setAction("com.dallatia.intent.action.gcm.RECEIVE");
                Bundle data = new Bundle();
                data.putString("pushID", pushID);
                data.putString("channelID", channelID);

                data.putInt("alarmType", alarmType);
                data.putString("alarmTime", alarmTime);
                data.putInt("hddSubType", hddSubType);
                data.putString("HDDSN", HDDSN);
                data.putString("HDDModel", HDDModel);
                data.putString("channelName", channelName);

                Log.e(TAG, "=====>> data: " + data.toString());

                intent.putExtras(data);
                startService(intent);


            } catch (JSONException e) {
                // Because the intent is built inside the try, any JSONException skips startService
                // completely and the message produces no notification request.
                e.printStackTrace();
            }


        }
    }
}
