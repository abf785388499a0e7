package net.zalralio.moon.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.util.LogHelper;

/**
 * Receives Firebase Instance ID token changes, including the first token issued.
 */
public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = LogHelper.makeLogTag(InstanceIDService.class);

    /**
     * Called if InstanceID token is updated, including when the token is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogHelper.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token in the application.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
         // Passes the token to MoonphasesApplication; this method makes no network request itself.
         MoonphasesApplication.setToken(token);
    }
}
