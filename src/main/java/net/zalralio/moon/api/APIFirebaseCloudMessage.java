package net.zalralio.moon.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.util.LogHelper;

/**
 * Client for the notification registration service; every call is asynchronous and reports back
 * only through APIFCMCallback.
 */
public class APIFirebaseCloudMessage {
    /**
     * Log tag for this class.
     */
    private static final String TAG = LogHelper.makeLogTag(APIFirebaseCloudMessage.class);

    /**
     * A single instance of this class, to have just one httpclient.
     */
    private static APIFirebaseCloudMessage instance;

    /**
     * The http client
     */
    private static final AsyncHttpClient client = new AsyncHttpClient(8080);

    /**
     * Gets a single instance.
     *
     * @return Single instance of this class.
     */
    public static APIFirebaseCloudMessage instance() {
        if (null == instance) {
            instance = new APIFirebaseCloudMessage();
        }
        return instance;
    }

    /**
     * This class is a singleton, different initialization than by default.
     */
    private APIFirebaseCloudMessage() {
        // The client is static and shared, so these settings are applied once, when the single
        // instance is first created; until then it runs with library defaults.
        int serviceTimeOut = MoonphasesApplication.getServiceTimeOut();
        Log.d(TAG, "TimeOut " + serviceTimeOut);
        client.setResponseTimeout(serviceTimeOut);
        // At most one retry; in this library the second argument is the pause before retrying,
        // which reuses the service timeout.
        client.setMaxRetriesAndTimeout(1, MoonphasesApplication.getServiceTimeOut());
    }

    /**
     * Without a callback the outcome is only logged.
     */
    public void register(String channel, String token, String deviceId, String legacyId) {
        register(channel, token, deviceId, legacyId, null);
    }

    /**
     * Sends an asynchronous http request registering the token on a channel.
     *
     * @param channel  Channel to register on.
     * @param token Registration token to get notified.
     * @param deviceId Device identifier.
     * @param legacyId Legacy identifier.
     */
    public void register(String channel, String token, String deviceId, String legacyId, final APIFCMCallback apiFCMCallback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("legacyId", legacyId);
        params.put("deviceId", deviceId);
        params.put("appId", String.valueOf(MoonphasesApplication.appVersion()));
        // Other parameters.
        params.put("tag", "REGISTER_NEW_EVENT");

        Log.d(TAG, "Register {" + channel + "} With: " + params.toString());

        // The channel is added to the path as given; all other values go as query parameters of
        // the GET.
        client.get(MoonphasesApplication.getRegisterServiceURL() + "/register/add/" + channel, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // Started asynchronously.
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "Error " + statusCode);
                if (null != apiFCMCallback) {
                    apiFCMCallback.onError(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "Info " + statusCode);
                if (null != apiFCMCallback) {
                    apiFCMCallback.onSuccess(statusCode);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried.
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Without a callback the outcome is only logged.
     */
    public void unRegister(String channel, String token) {
        unRegister(channel, token, null);
    }

    /**
     * Sends an asynchronous http request disabling the token on a channel.
     *
     * @param channel  Channel to unregister from.
     * @param token Registration token that was used for existing registration.
     */
    public void unRegister(String channel, String token, final APIFCMCallback apiFCMCallback) {
        RequestParams params = new RequestParams();
        params.put("token", token);

        // The token is sent twice, in the query string and in the request body.
        client.put(MoonphasesApplication.getRegisterServiceURL() + "/register/disable/" + channel + "?token=" + token, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // Started asynchronously.
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "Error " + statusCode);
                if (null != apiFCMCallback) {
                    apiFCMCallback.onError(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "Info " + statusCode);
                if (null != apiFCMCallback) {
                    apiFCMCallback.onSuccess(statusCode);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried.
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * CallBack notification response.
     */
    public interface APIFCMCallback {
        /**
         * Receives the HTTP status code of the failed request.
         */
        void onError(int httpStatus);

        /**
         * Receives the HTTP status code of the successful request.
         */
        void onSuccess(int httpStatus);
    }
}
