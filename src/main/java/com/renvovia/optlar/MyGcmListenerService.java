/*
 * Turns incoming GCM pushes into tap-to-open notifications. onMessageReceived pulls the message
 * text, a type code and an optional large-image value from the data bundle and hands them to
 * sendNotification. That method builds nothing unless UserData holds a non-empty auth token;
 * otherwise it makes an intent to MainActivity carrying a noti_type extra derived from the type
 * code, picks the large icon and posts the notification. getBitmapFromURL downloads the icon when
 * the image value is a URL.
 */
package com.renvovia.optlar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.myclasses.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param messageData Data bundle containing message data as key/value pairs.
     *                    For Set of keys use messageData.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle messageData) {

        Log.d("MyGcmListenerService", "messageData"+messageData);

        String message = messageData.getString("message");
        // "optlar" is the default meaning no large_image was sent; sendNotification maps it to the
        // app icon.
        String image_url = "optlar";
        String co_type = null;
        int conv_id = 0;
        // Bundle.getString gives null for an absent key, so co_type stays null then.
        if(messageData.getString("co_type")!=null){
            co_type = messageData.getString("co_type");
        }
        // Bundle.getInt yields 0 for an absent key, so conv_id stays 0 when none is sent.
        if(messageData.getInt("conv_id")!=0){
            conv_id = messageData.getInt("conv_id");
        }
        if(messageData.getString("large_image")!=null){
            image_url = messageData.getString("large_image");
        }

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message, image_url, co_type, conv_id);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String image_url , String co_type, int conv_id) {


        Bitmap notibitmap;
        // A fixed id of 0 means each new push replaces the notification this service showed
        // before.
        int notificationId = 0;

        UserData userData = new UserData(MyGcmListenerService.this);
        String authToken = userData.getAuth();


        // A null or empty stored auth token means no notification at all for this push.
        if(authToken!=null && !authToken.isEmpty() ){

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Mapping: msg to msg, trust to rq, noti to nots, view to vs; any other type adds no
            // extra.
            if(co_type!=null && !co_type.isEmpty() ) {
                Log.d("testoNoty", co_type);
                // message type
                if (co_type.equals("msg")) {
                    intent.putExtra("noti_type", "msg");
                }
                // self question
                else if (co_type.equals("trust")) {
                    intent.putExtra("noti_type", "rq");
                }
                // other notifications
                else if (co_type.equals("noti")) {
                    intent.putExtra("noti_type", "nots");
                }
                // views
                else if (co_type.equals("view")) {
                    intent.putExtra("noti_type", "vs");
                }

            }


            // FLAG_ONE_SHOT lets this intent be fired only once; FLAG_UPDATE_CURRENT gives it this push's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // Two sentinel values pick bundled images; anything else is treated as a URL and
            // fetched on the calling thread.
            if(image_url.equals("optlar")){
                notibitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
            }else if(image_url.equals("empty")){
                notibitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank_avatar4);
            }else{
                // Null on a download or decode failure, and that null is passed on to
                // setLargeIcon.
                notibitmap = getBitmapFromURL(image_url);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.notification)
                    .setLargeIcon(notibitmap)
                    .setContentTitle("Optlar")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = notificationBuilder.build();
            // Auto-cancel is set again on the flags, and default lights, vibration and sound are
            // added on top of the builder's explicit sound.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL ;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            notificationManager.notify(notificationId, notification);

        }
    }





    /**
     * Opens a URL connection and decodes the response body; malformed URLs and I/O errors are
     * caught and return null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
