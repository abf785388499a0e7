/*
 * Wraps the message service's HTTP endpoints for creating, listing, counting and disabling
 * community messages. A lazily created singleton configures a static asynchronous client once.
 * Every public method builds a URL from the application's message service base, sends the request
 * and reports back through one of three small callback interfaces. Outgoing bodies are
 * Jackson-serialized contexts, incoming lists are decoded by parseJSON, and counts are read as
 * plain numbers. Only the size lookup can also run on the blocking client, which delivers its
 * callback before the call returns.
 */
package net.zalralio.moon.api;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.api.context.MessageContext;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.Message;
import net.zalralio.moon.util.LogHelper;

public class APIMessage {

    private static final String TAG = LogHelper.makeLogTag(APIMessage.class);

    /**
     * Shared by every request method except the blocking size lookup. Its timeouts are set in the
     * private constructor, so they apply once instance() has run.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient(MoonphasesApplication.getServicePort());
    /**
     * Blocking client used only by getChannelMessagesSizeSync. The constructor configures only the
     * asynchronous client, not this one.
     */
    private static final SyncHttpClient sclient = new SyncHttpClient(MoonphasesApplication.getServicePort());
    /**
     * Reads response lists in parseJSON. postMessage serializes with its own local mapper instead.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private static APIMessage instance;
    /**
     * Creates the single instance on the first call. Callers can reach the request methods only
     * through this, since the constructor is private.
     */
    public static APIMessage instance() {
        if (instance == null) {
            instance = new APIMessage();
        }
        return instance;
    }

    private APIMessage() {
        int timeOut = MoonphasesApplication.getServiceTimeOut();
        Log.d(TAG, "TimeOut " + timeOut);

        client.setResponseTimeout(timeOut);
        // With zero retries, a failed request goes straight to onFailure instead of being
        // repeated. The second argument reuses the same timeout setting.
        client.setMaxRetriesAndTimeout(0, MoonphasesApplication.getServiceTimeOut());
    }

    /**
     * Shared result contract for the create and disable calls, which report only the HTTP status
     * code.
     */
    public interface APIMessageCallback {
        void onSuccess(int code);
        void onError(int code);
    }

    /**
     * Wraps the message and its notification in one MessageContext, so the server receives both in
     * a single JSON body posted to the create endpoint.
     */
    public void postMessage(Message message, Notification notification, final APIMessageCallback callback) {
        HttpEntity stringEntity = null;
        ObjectMapper mapper = new ObjectMapper();
        MessageContext mc = new MessageContext(message, notification);
        try {
            stringEntity = new StringEntity(mapper.writeValueAsString(mc),
                    ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException jpe) {
            Log.e( TAG, jpe.getMessage() );
            // When serialization fails, nothing is sent and the callback is never called, so a
            // caller waiting on it gets no signal.
            return;
        }
        String url = MoonphasesApplication.getMessageServiceURL() + "/create";
        // The null context is passed through to the library. The raw response body is ignored and
        // only the status code reaches the callback.
        client.post(null, url, stringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d(TAG, "Started");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "Info " + statusCode);
                callback.onSuccess(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "Error -> " + statusCode + "  Name -> " + error.getMessage());
                Log.e(TAG, error.toString() );
                callback.onError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * List lookups deliver the parsed messages together with the status. A body that fails to
     * parse arrives as an empty list through onSuccess, not through onError.
     */
    public interface APIGetMessageCallback {
        void onSuccess(int statusCode, List<Message> messages);
        void onError(int code);
    }

    /**
     * Fetches up to limit messages of a channel. For example, channel "news" with limit 20
     * requests the message base URL plus "/channel/news?limit=20".
     */
    public void getChannelMessages(String channel, long limit, final APIGetMessageCallback callback) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        client.get(MoonphasesApplication.getMessageServiceURL() + "/channel/" + channel, params, new TextHttpResponseHandler() {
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
                callback.onSuccess(statusCode, parseJSON(responseString));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Size lookups report the count as a long. When the body is not a number, they report an error
     * code, which can be 0.
     */
    public interface APISizeMessageCallback {
        void onSuccess(int statusCode, long size);
        void onError(int code);
    }

    /**
     * Non-blocking variant: it returns at once, and the callback fires later from the shared
     * asynchronous client.
     */
    public void getChannelMessagesSizeAsync(String channel, final APISizeMessageCallback callback) {
        getChannelMessagesSize(channel, client, callback);
    }

    /**
     * Common body of both size lookups. The client passed in decides whether the call blocks; this
     * works because SyncHttpClient is an AsyncHttpClient.
     */
    private void getChannelMessagesSize(String channel, AsyncHttpClient httpClient, final APISizeMessageCallback callback) {
        httpClient.get(MoonphasesApplication.getMessageServiceURL() + "/size/" + channel, new TextHttpResponseHandler() {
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
                long size = 0;
                try {
                    // The body must be a bare decimal number. "42" yields 42, while "42 " or "abc"
                    // throws and is reported as error code 0, which is not an HTTP status.
                    size = Long.valueOf(responseString);
                } catch (Exception e){
                    Log.e(TAG,e.getMessage());
                    callback.onError(0);
                    return;
                }
                callback.onSuccess(statusCode, size);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Blocking variant: the request runs on the calling thread, and the callback has already fired
     * when this returns. It therefore belongs on a background thread.
     */
    public void getChannelMessagesSizeSync(String channel, final APISizeMessageCallback callback) {
        getChannelMessagesSize(channel, sclient, callback);
    }

    /**
     * Marks a message disabled with a PUT to "/disable/{id}" that carries no body. Success means
     * only that the server answered with a success status.
     */
    public void disableMessage(long id, final APIMessageCallback callback) {
        client.put(MoonphasesApplication.getMessageServiceURL() + "/disable/" + id, new TextHttpResponseHandler() {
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
                callback.onSuccess(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Works like the channel lookup but is keyed by user id. For example, user 7 with limit 10
     * requests "/user/7?limit=10".
     */
    public void getUserMessages(long userId, long limit, final APIGetMessageCallback callback) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        client.get(MoonphasesApplication.getMessageServiceURL() + "/user/" + userId, params, new TextHttpResponseHandler() {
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
                callback.onSuccess(statusCode, parseJSON(responseString));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Narrows a channel's messages to one user by adding the user id as a further path segment
     * after the channel.
     */
    public void getUserByChannelMessages(String channel, long userId, long limit, final APIGetMessageCallback callback) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        client.get(MoonphasesApplication.getMessageServiceURL() + "/channel/" + channel + "/" + userId, params, new TextHttpResponseHandler() {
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
                callback.onSuccess(statusCode, parseJSON(responseString));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Filters by category inside a channel. Both the channel and the category are inserted into
     * the path as given.
     */
    public void getCategoryByChannelMessages(String channel, String category, long limit, final APIGetMessageCallback callback) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        client.get(MoonphasesApplication.getMessageServiceURL() + "/category/" + channel + "/" + category, params, new TextHttpResponseHandler() {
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

                callback.onSuccess(statusCode, parseJSON(responseString));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Turns a JSON array body into Message objects using the shared mapper. On an IOException it
     * logs and returns the empty list created up front, so callers cannot tell a bad body from an
     * empty result.
     */
    private List<Message> parseJSON(String responseString) {
        List<Message> messages = new ArrayList<>();

        String jsonString = responseString;
        try {
            messages = mapper.readValue(jsonString, new TypeReference<ArrayList<Message>>(){});
        } catch (IOException ioe) {
            Log.e( TAG, "Error " + ioe.getMessage() );
        }
        return messages;
    }
}
