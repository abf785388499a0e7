package net.zalralio.moon.ui.community;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Iterator;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.LogHelper;

/**
 * Service that listens for new community messages and shows a notification
 * when the app is not in the foreground.
 */
public class CommunityNotificationService extends IntentService {

    private static final String TAG = LogHelper.makeLogTag(CommunityNotificationService.class);

    private DatabaseReference mFirebaseDatabaseReference;

    public CommunityNotificationService() {
        super(TAG);
    }

    /**
     * Attaches a listener to the database root only when community is enabled, and only once for
     * this service however often it is started; the incoming intent is only handed back to the
     * receiver to release its wake lock, so a null intent is accepted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (MoonphasesApplication.isCommunityEnabled() && mFirebaseDatabaseReference == null) {

            // Create child event listener
            mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
            ChildEventListener childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    String key = dataSnapshot.getKey();
                    Log.d(TAG, "New Message Arrived: " + key);

                    // Only changes to the messages child are handled; its child count is passed on
                    // as the unread total.
                    if (Constants.MESSAGES_CHILD.equals(key)) {

                        Log.d(TAG, "Processing Message: " + key);
                        Log.d(TAG, "Updating message info and show notification");

                        // Update community unread messages
                        MoonphasesApplication.updateUnreadMessages(dataSnapshot.getChildrenCount());
                        // Show new message notification
                        showNewMessageNotification(dataSnapshot);

                    } else {

                        Log.d(TAG, "Skipping Message: " + key);
                    }

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            mFirebaseDatabaseReference.addChildEventListener(childEventListener);

        }
        // The listener is attached, so the wake lock the receiver took for this start is released.
        if (intent != null)
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Notifies only while the app is in the background and only for messages from other users.
     * Each message must have userId and alias values, or toString() throws.
     */
    private void showNewMessageNotification(DataSnapshot dataSnapshot) {

        boolean isAppOnForeground = isAppOnForeground(this);
        if (!isAppOnForeground) {

            // The notification uses the last message in the snapshot's iteration order.
            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
            DataSnapshot last = null;
            while (iterator.hasNext()) {

                last = iterator.next(); // pick last record
            }

            if (last!=null) {
                String userId = last.child("userId").getValue().toString();
                String alias = last.child("alias").getValue().toString();
                if (!MoonphasesApplication.getFirebaseUserId().equals(userId)) {

                    // Send notification
                    String message = String.format(getString(R.string.text_notification_new), alias);
                    DialogBuilder.sendNotification(getApplicationContext(), message, "_SHOW_COMMUNITY_KEY");
                }
            }
        }

    }

    /**
     * Counts the app as foreground only if the process named after the package has
     * IMPORTANCE_FOREGROUND. A null process list is treated as background.
     */
    private boolean isAppOnForeground(Context context) {

        boolean isOnForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {

                return true;
            }
        }
        return isOnForeground;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs onHandleIntent directly on the calling thread instead of the IntentService worker
        // queue. START_STICKY lets the system restart the service with a null intent.
        onHandleIntent(intent);

        return START_STICKY; // explicitly specify that we want this
        // service to implement the "restarting" behaviour.
    }
}
