/*
 * Client for the photo service: it posts new photos, lists a channel's photos and deletes a photo
 * by id. A lazily created singleton configures a static asynchronous client once. Each method
 * builds a URL from the photo service base and forwards the HTTP status to the caller's callback,
 * together with the parsed photos for listings. Listing responses are decoded by parseJSON with
 * the shared mapper, while posting serializes with a local one.
 */
package net.zalralio.moon.api;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.api.context.PhotoContext;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.photos.Photo;
import net.zalralio.moon.util.LogHelper;

public class APIPhoto {

    private static final String TAG = LogHelper.makeLogTag(APIPhoto.class);

    /**
     * Shared by all three request methods. Its timeouts are applied when instance() first builds
     * the object.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient(MoonphasesApplication.getServicePort());
    private static final ObjectMapper mapper = new ObjectMapper();

    private static APIPhoto instance;
    /**
     * The first call builds the object and so configures the client. There is no other way to
     * obtain an instance.
     */
    public static APIPhoto instance() {
        if (instance == null) {
            instance = new APIPhoto();
        }
        return instance;
    }

    private APIPhoto() {
        int timeOut = MoonphasesApplication.getServiceTimeOut();
        Log.d(TAG, "TimeOut " + timeOut);

        client.setResponseTimeout(timeOut);
        // No retries are allowed, so a timeout or refused connection reaches onFailure after a
        // single attempt.
        client.setMaxRetriesAndTimeout(0, MoonphasesApplication.getServiceTimeOut());
    }

    public interface APIPhotoCallback {
        void onSuccess(int code);
        void onError(int code);
    }

    /**
     * Sends the photo and its notification together as one PhotoContext JSON body to "/create". If
     * serialization fails, the method logs and returns without calling the callback.
     */
    public void postPhoto(Photo photo, Notification notification, final APIPhotoCallback callback) {
        HttpEntity stringEntity = null;
        ObjectMapper mapper = new ObjectMapper();
        PhotoContext mc = new PhotoContext(photo, notification);
        try {
            stringEntity = new StringEntity(mapper.writeValueAsString(mc),
                    ContentType.APPLICATION_JSON);
        } catch (JsonProcessingException jpe) {
            Log.e( TAG, jpe.getMessage() );
            return;
        }
        String url = MoonphasesApplication.getPhotoServiceURL() + "/create";
        // Only the status code leaves this handler; the response body bytes are not read.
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
                Log.e(TAG, "Error " + statusCode);
                callback.onError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "Retry " + retryNo);
            }
        });
    }

    /**
     * Listing results carry the status and the decoded photos. An unparsable body still arrives
     * through onSuccess, as an empty list.
     */
    public interface APIGetPhotoCallback {
        void onSuccess(int statusCode, List<Photo> photos);
        void onError(int code);
    }

    /**
     * Unlike the message listings, this sends no limit parameter, so the server decides how many
     * photos come back.
     */
    public void getChannelPhotos(String channel, final APIGetPhotoCallback callback) {
        client.get(MoonphasesApplication.getPhotoServiceURL() + "/channel/" + channel, new TextHttpResponseHandler() {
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

    public void deletePhoto(long id, final APIPhotoCallback callback) {
        // Uses HTTP DELETE on "/delete/{id}"; for example, id 15 targets the photo base URL plus
        // "/delete/15". The response text is ignored.
        client.delete(MoonphasesApplication.getPhotoServiceURL() + "/delete/" + id, new TextHttpResponseHandler() {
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
     * Decodes a JSON array into Photo objects. On an IOException it logs and returns the empty
     * list created first.
     */
    private List<Photo> parseJSON(String responseString) {
        List<Photo> photos = new ArrayList<>();

        String jsonString = responseString;
        try {
            photos = mapper.readValue(jsonString, new TypeReference<ArrayList<Photo>>(){});
        } catch (IOException ioe) {
            Log.e( TAG, "Error " + ioe.getMessage() );
        }
        return photos;
    }
}
