/*
 * Registers and unregisters a device token for a channel with the register service. A lazily
 * created singleton sets timeouts on a static asynchronous client. register posts a
 * Jackson-serialized Register object, while unRegister sends the token and channel as request
 * parameters with a PUT. Each operation has an overload without a callback that passes null, and
 * every handler checks for null before reporting, so fire-and-forget calls work.
 */
package net.zalralio.moon.api;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.model.Register;
import net.zalralio.moon.util.LogHelper;

public class APIRegister {

    private static final String TAG = LogHelper.makeLogTag(APIRegister.class);

    private static APIRegister instance;
    /**
     * The first call creates the object, and that constructor run is what applies the timeouts to
     * the static client.
     */
    public static APIRegister instance() {
        if (instance == null) {
            instance = new APIRegister();
        }
        return instance;
    }

    /**
     * Although it is declared after instance(), this static field is initialized when the class
     * loads, so it exists before the constructor configures it.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient(MoonphasesApplication.getServicePort());

    private APIRegister() {
        int timeOut = MoonphasesApplication.getServiceTimeOut();
        Log.d(TAG, "TimeOut " + timeOut);

        client.setResponseTimeout(timeOut);
        // Zero retries means one attempt per request, with failures going directly to onFailure.
        client.setMaxRetriesAndTimeout(0, MoonphasesApplication.getServiceTimeOut());
    }

    public interface APIFCMCallback {
        void onSuccess(int code);
        void onError(int code);
    }

    /**
     * Fire-and-forget form: the result is only logged.
     */
    public void register(Register register) {
        register(register, null);
    }

    /**
     * Serializes the Register object to JSON and posts it to "/create". A serialization failure
     * logs and returns before any request is made, so the callback is not called.
     */
    public void register(Register register, final APIFCMCallback callback) {
        HttpEntity stringEntity = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            stringEntity = new StringEntity(mapper.writeValueAsString(register),
                    ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException jpe) {
            Log.e( TAG, jpe.getMessage() );
            return;
        }
        String url = MoonphasesApplication.getRegisterServiceURL() + "/create";
        client.post(null, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "Error " + statusCode);
                if (callback != null) {
                    callback.onError(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "Info " + statusCode);
                if (callback != null) {
                    callback.onSuccess(statusCode);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    public void unRegister(String channel, String token) {
        unRegister(channel, token, null);
    }

    public void unRegister(String channel, String token, final APIFCMCallback callback) {
        // If either value is missing, nothing is sent and the callback, if any, is not called.
        if ((token == null) || (channel == null)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("channel", channel);
        // Unlike register, this sends the token and channel as request parameters rather than as a
        // JSON body.
        client.put(MoonphasesApplication.getRegisterServiceURL() + "/unregister", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "Error " + statusCode);
                if (callback != null) {
                    callback.onError(statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "Info " + statusCode);
                if (callback != null) {
                    callback.onSuccess(statusCode);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

}
