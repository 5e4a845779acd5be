/*
 * Turns each incoming Firebase data message into a system notification. The payload's content,
 * title, id and type fields drive it: the id is stored through DataBaseHandler and serves as both
 * the notification id and the PendingIntent request code. The type picks the screen the
 * notification opens: a product for "P", a category for "C", or a generic notification view for
 * anything else. After posting, a local "my-event" broadcast tells in-app receivers that a message
 * arrived. The title and message fields carry the current message from onPostExecute into
 * sendNotification, so for any one message those two must run in that order.
 */
package com.lorvilia.mobikul_cs_cart.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvilia.mobikul_cs_cart.CategoryActivity;
import com.lorvilia.mobikul_cs_cart.DataBaseHandler;
import com.lorvilia.mobikul_cs_cart.NotificationActivity;
import com.lorvilia.mobikul_cs_cart.R;
import com.lorvilia.mobikul_cs_cart.ViewProductSimple;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService{
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Parsed from the payload's id field; a repeated id replaces the earlier notification with
     * that id rather than adding a new one.
     */
    int notificationId=0;
    private String title,message;
    private SharedPreferences drawerData;
    private JSONObject drawerDataObject;
    private Map<String, String> data;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message: " + remoteMessage.getData().get("content"));
        Log.d(TAG, "Data: " + remoteMessage.getData());
        message = remoteMessage.getData().get("content");
        // Decoding twice unwraps doubly escaped text, e.g. "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;"
        // and then the literal text "<b>".
        message = Html.fromHtml(message).toString();
        message = Html.fromHtml(message).toString();
        // onPostExecute reads and decodes the payload again, so the message set above is
        // overwritten.
        onPostExecute(remoteMessage);
    }

    /**
     * Expects id to be a decimal integer and type to be present: Integer.parseInt throws
     * NumberFormatException on a non-numeric id, and a missing type makes the equals call throw.
     */
    protected void onPostExecute(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();
        message = data.get("content");
        message = Html.fromHtml(message).toString();
        message = Html.fromHtml(message).toString();
        title = data.get("title");
        notificationId = Integer.parseInt(data.get("id"));
        // Each id is written to the notification database before anything is shown, and the
        // handler is closed right after that single write.
        DataBaseHandler db = new DataBaseHandler(this);
        db.addNotificationID(notificationId+"");
        Log.d("DEBUG: ", "Reading all notificationId..");
        db.close();
        String notificationType = data.get("type");
        if (notificationType.equals("P")){
            Intent intent = new Intent(this, ViewProductSimple.class);
            intent.putExtra("idOfProduct", data.get("type_data"));
            intent.putExtra("nameOfProduct", title);
            intent.putExtra("isNotification", "");
            intent.putExtra("notificationId", ""+notificationId);
            sendNotification(intent);
        } else if (notificationType.equals("C")) {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("ID", data.get("type_data"));
            intent.putExtra("CATEGORY_NAME", title);
            intent.putExtra("type", "category");
            intent.putExtra("isNotification", "");
            intent.putExtra("notificationId", ""+notificationId);
            // The category screen also gets the cached navigation drawer JSON. If it is empty or
            // can't be parsed, the catch leaves drawerDataObject unchanged, so the previous
            // message's object is sent, or the string "null" if there was none.
            drawerData = getSharedPreferences("drawerData", MODE_PRIVATE);
            String drawerString = drawerData.getString("drawerData", "");
            try {
                drawerDataObject=new JSONObject(drawerString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("drawerData", "" + drawerDataObject);
            sendNotification(intent);
        } else {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("shortDiscription", message);
            intent.putExtra("type", "other");
            intent.putExtra("isNotification", "");
            intent.putExtra("notificationId", ""+notificationId);
            sendNotification(intent);
        }
        sendMessage();
    }


    /**
     * A LocalBroadcastManager broadcast reaches only receivers registered in this app's process
     * for the "my-event" action.
     */
    private void sendMessage() {
        Intent intent = new Intent("my-event");
        intent.putExtra("message", "from broad cast reviever");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendNotification(Intent intent) {
        // Because notificationId is the request code, pending intents for different ids stay
        // separate, while FLAG_UPDATE_CURRENT puts the new extras into the existing one when an id
        // repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // These field settings make the notification clear itself when tapped, and vibrate and
        // play the default sound when it arrives.
        notification.flags = notification.flags | android.app.Notification.FLAG_AUTO_CANCEL;
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        notification.tickerText = title;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
