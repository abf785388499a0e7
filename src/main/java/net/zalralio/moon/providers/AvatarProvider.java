/*
 * Loads a list of avatar strings from a JSON file in Firebase Storage into a static list that
 * callers read by position. init starts a load only while the list is empty, and fetch asks
 * Storage for a download URL. A JSONParserTask then downloads and parses the file on a background
 * thread and fills the list on the main thread. Until that completes size() is 0, and failures are
 * only logged.
 */
package net.zalralio.moon.providers;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarProvider {

    private static final String TAG = LogHelper.makeLogTag(AvatarProvider.class);
    /**
     * Shared by all instances and filled only in onPostExecute. getAvatar throws
     * IndexOutOfBoundsException for any position outside 0 to size() − 1, which covers every
     * position before a load ends.
     */
    private static final ArrayList<String> mThumbIds = new ArrayList<String>();
    private final FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

    public static String getAvatar(int position) {
        return mThumbIds.get(position);
    }

    public static int size() {
        return mThumbIds.size();
    }

    public static void init() {
        // The test looks at the list contents, not at a load in progress, so a second call before
        // the first download finishes starts another fetch.
        if (mThumbIds.isEmpty()) new AvatarProvider().fetch();
        else
            Log.e(TAG, "All Avatars are already loaded... skipping a new load");
    }

    private void fetch() {
        StorageReference mStorageRef = firebaseStorage.getReferenceFromUrl(MoonphasesApplication.getAvatarsJSONUrl());

        // Only success is handled; if no download URL is obtained, nothing further runs and the
        // list stays as it was.
        Task<Uri> task = mStorageRef.getDownloadUrl();
        task.addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.d(TAG, "Fetching Download URL Success");
                new JSONParserTask() {
                    // Runs on the main thread once the background download is done; on failure
                    // JSON is null.
                    @Override
                    protected void onPostExecute(JSONObject JSON) {
                        try {
                            Log.d(TAG, "Fetching JSON from URL Success");

                            if (JSON != null) {
                                // The file must be a JSON object with a "values" array, stored
                                // element by element through toString; {"values":["a","b"]} yields
                                // ["a", "b"]. A missing array throws JSONException, which is
                                // caught below.
                                JSONArray values = JSON.getJSONArray("values");
                                if (values != null) {
                                    int len = values.length();
                                    // Clearing only after the array is read means a failed parse
                                    // keeps any earlier list.
                                    mThumbIds.clear();
                                    for (int i=0;i<len;i++) {
                                        mThumbIds.add(values.get(i).toString());
                                        Log.d(TAG, values.get(i).toString());
                                    }
                                }
                                Log.d(TAG, "All avatars loaded " + mThumbIds.size());
                            } else Log.e(TAG, "There is an error");
                        } catch (JSONException | NullPointerException e) {
                            Log.e(TAG, "There is a hugh error " + e.getMessage());
                        }
                    }
                }.execute(uri.toString());
            }
        });
    }

    //------------------------------------------------
    // Json Parser from URL
    //------------------------------------------------

    private class JSONParserTask extends AsyncTask<String, String, JSONObject> {

        final JSONUrlParser jParser = new JSONUrlParser();

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jObj = null;
            try {
                jObj = jParser.getJSONFromUrl(args[0]);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
            return jObj;
        }
    }

    public class JSONUrlParser {

       private JSONObject getJSONFromUrl(String url) throws JSONException {
           JSONObject jObj = null;

           BufferedReader reader = null;
           try {
               URL siteUrl = new URL(url);
               URLConnection siteConnection = siteUrl.openConnection();
               // Wrapping lets Firebase Performance Monitoring record this request, and the
               // returned connection replaces the original for the read.
               siteConnection = (URLConnection) FirebasePerfUrlConnection.instrument(siteConnection);

               // Download content
               reader = new BufferedReader(new InputStreamReader(siteConnection.getInputStream(), "iso-8859-1"));
               StringBuilder sb = new StringBuilder();
               String line = null;
               // readLine drops the line breaks, so the lines are joined directly; JSON treats
               // those breaks as whitespace.
               while ((line = reader.readLine()) != null) {
                   sb.append(line);
               }

               jObj = new JSONObject(sb.toString());
           } catch (JSONException e) {
               Log.e(TAG, e.getMessage());
           } catch (Exception e) {
               Log.e(TAG, e.getMessage());
           } finally {
               try {
                   if (reader != null) {
                       reader.close();
                   }
               } catch (IOException e) {
               }
           }
            return jObj;
        }
    }
}
