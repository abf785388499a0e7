/*
 * Creates or looks up a community user through the user service and hands back the User decoded
 * from the JSON reply. A lazily created singleton configures a static asynchronous client.
 * saveOrCreateUser posts the serialized user to "/create", and getUser asks for the user tied to a
 * token. Both success handlers parse the body with a mapper created in the calling method. They
 * turn a parse failure into an error callback with status 500, so onSuccess is reached only after
 * the body has parsed.
 */
package net.zalralio.moon.api;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.util.LogHelper;

public class APIUser {

    private static final String TAG = LogHelper.makeLogTag(APIUser.class);

    private static APIUser instance;
    /**
     * The first call builds the object, which applies the configured timeouts to the static
     * client.
     */
    public static APIUser instance() {
        if (instance == null) {
            instance = new APIUser();
        }
        return instance;
    }

    private static final AsyncHttpClient client = new AsyncHttpClient(MoonphasesApplication.getServicePort());

    private APIUser() {
        int timeOut = MoonphasesApplication.getServiceTimeOut();
        Log.d(TAG, "TimeOut " + timeOut);

        client.setResponseTimeout(timeOut);
        // No retries are allowed, so a failed attempt reports through onFailure at once.
        client.setMaxRetriesAndTimeout(0, MoonphasesApplication.getServiceTimeOut());
    }

    /**
     * Both operations report either the status with the server's User, or just an error code.
     */
    public interface APIUserCallback {
        void onSuccess(int code, User user);
        void onError(int code);
    }

    /**
     * The server's reply is decoded into a new User; the User passed in is not changed.
     */
    public void saveOrCreateUser(User user, final APIUserCallback callback) throws UnsupportedEncodingException {
        HttpEntity stringEntity = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            stringEntity = new StringEntity(mapper.writeValueAsString(user),
                    ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException jpe) {
            jpe.printStackTrace();
        }
        String url = MoonphasesApplication.getUserServiceURL() + "/create";
        client.post(null, url, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "Error " + statusCode);
                callback.onError(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "Info " + statusCode);
                User apiUser = null;
                try {
                    // A reply that is not valid user JSON becomes error 500, even though the HTTP
                    // call itself succeeded.
                    apiUser = mapper.readValue(responseString, User.class);
                } catch (IOException ioe) {
                    callback.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
                callback.onSuccess(statusCode, apiUser);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    public void getUser(String token, final APIUserCallback callback) {
        final ObjectMapper mapper = new ObjectMapper();

        // The token is placed directly in the path; for example, "abc" requests the user base URL
        // plus "/token/abc".
        client.get(MoonphasesApplication.getUserServiceURL() + "/token/" + token, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(TAG, "Started");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 204 reply has no body to decode, so it is reported through onError with code
                // 204 instead of through onSuccess.
                if (statusCode == HttpStatus.SC_NO_CONTENT) {
                    callback.onError(statusCode);
                } else {
                    User apiUser = null;
                    try {
                        apiUser = mapper.readValue(responseString, User.class);
                    } catch (IOException ioe) {
                        // Same mapping as in saveOrCreateUser: an unreadable body is reported as
                        // 500.
                        callback.onError(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                        return;
                    }
                    callback.onSuccess(statusCode, apiUser);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

}
