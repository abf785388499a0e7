/*
 * Shows one user's messages in a scrolling list, with a placeholder text when the list is empty.
 * onCreate reads the user ids from the launching intent, wires the RecyclerView to a
 * MessageAdapter whose observer keeps the scroll position and the empty-state view in step with
 * the data, logs an analytics event and starts loading a background image from Firebase Storage.
 * onResume fetches the messages again each time, through APIMessage, and the result replaces the
 * adapter's items. A Snackbar reports request errors and the offline case.
 */
package net.zalralio.moon.ui.community;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.ui.util.FirebaseImageLoader;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

/**
 * Registered as a Google API connection-failure listener; the callback below only logs the result.
 */
public class MessagesActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LogHelper.makeLogTag(MessagesActivity.class);

    private ProgressBar mProgressBar;
    private View mNoDataTextView;
    private RecyclerView mMessageRecyclerView;

    private MessageAdapter mMessageAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Id sent to the message query; 0 when the intent has no "USER_ID" extra.
     */
    private long userId;
    /**
     * Shown in the header only; it is null when the extra is absent.
     */
    private String userLegacyId;

    private APIMessage apiMessage;

    private FirebaseStorage firebaseStorage;

    /**
     * Both singletons are taken at construction, so they are ready before onCreate runs.
     */
    public MessagesActivity() {
        apiMessage = APIMessage.instance();
        firebaseStorage = FirebaseStorage.getInstance();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.ui.community.MessagesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        userId = getIntent().getLongExtra("USER_ID", 0);
        userLegacyId = getIntent().getStringExtra("USER_LEGACY_ID");
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mNoDataTextView = findViewById(R.id.tvNoData);
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);

        TextView tVUserId = (TextView) findViewById(R.id.tvUserId);
        // The text_user_id format string receives the legacy id, not the numeric userId.
        tVUserId.setText(String.format(getString(R.string.text_user_id), userLegacyId));

        //Setup RecyclerView
        mLinearLayoutManager = new LinearLayoutManager(this);
        // false makes the list fill from the top; the observer below handles scrolling to the
        // newest item.
        mLinearLayoutManager.setStackFromEnd(false);
        mMessageAdapter = createAdapter();
        // The observer is registered before the adapter is attached, so it also sees the first
        // data set.
        mMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // After each full refresh, moves the list to its last item, if any, then updates
                // the empty-state view.
                mMessageRecyclerView.scrollToPosition(Math.max(0, mMessageAdapter.getItemCount() - 1));
                verifyThereIsElements();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // A removal can leave the list empty, so the placeholder is checked again; the
                // scroll position is left unchanged.
                verifyThereIsElements();
            }

        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mMessageAdapter);

        //Init Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("MESSAGE_OPEN_USERS", null);

        loadBackground();
    }

    /**
     * Resolves the configured background URL to a StorageReference and has Glide fetch it through
     * FirebaseImageLoader, caching both source and result on disk. Any exception, from the URL
     * lookup or from applying the image, is caught and ignored, so the layout keeps its own
     * background.
     */
    private void loadBackground() {
        try{

            Log.d(TAG, "Loading Background...");

            StorageReference gsReference = firebaseStorage
                    .getReferenceFromUrl(MoonphasesApplication.getBackgoundImageUrl());

            Glide.with(this)
                    .using(new FirebaseImageLoader())
                    .load(gsReference)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_photo)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            try {
                                // View.setBackground exists only from API 16 (Jelly Bean), so
                                // older devices load the image but don't show it.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    findViewById(R.id.container)
                                            .setBackground(resource.getCurrent());
                            }catch(Exception e){}
                        }
                    });
        }catch(Exception e){}
    }

    @NonNull
    private MessageAdapter createAdapter() {
        return new MessageAdapter(MessagesActivity.this, false);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.ui.community.MessagesActivity");
        super.onResume();
        // Fetching in onResume rather than onCreate means the list is re-queried each time the
        // screen comes back to the foreground.
        getMessages();
    }

    private void getMessages() {
        // The request goes out only when the device is online and the app isn't set to skip
        // network access; otherwise the offline Snackbar is shown.
        if(Utils.isOnline(this) && !MoonphasesApplication.shouldSkipConnection()) {

            mProgressBar.setVisibility(View.VISIBLE);

            // The message count from application settings is passed as the third argument,
            // alongside the messages path and userId.
            apiMessage.getUserByChannelMessages(
                    Constants.getMessagesChildReference(),
                    userId,
                    MoonphasesApplication.getUserMessagesCount(),
                    new APIMessage.APIGetMessageCallback() {
                        @Override
                        public void onSuccess(int status, List<Message> messages) {
                            // Replaces the whole list; the observer above then scrolls to the last
                            // message and updates the placeholder.
                            mMessageAdapter.setItems(messages);
                            mProgressBar.setVisibility(View.INVISIBLE);

                            Log.d(TAG, "onSuccess " + status);
                        }

                        @Override
                        public void onError(int status) {
                            // On failure any items already shown stay in the adapter; only the
                            // spinner is hidden.
                            mProgressBar.setVisibility(View.INVISIBLE);

                            Snackbar.make(findViewById(R.id.container),
                                    R.string.dialog_option_error,
                                    Snackbar.LENGTH_LONG).show();

                            Log.e(TAG, "onError " + status);
                        }
                    });
        }else{
            mProgressBar.setVisibility(View.INVISIBLE);

            Snackbar.make(findViewById(R.id.container),
                    R.string.dialog_message_no_conection,
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * With zero items, the spinner is hidden as well, because an empty result means nothing more
     * is coming. Otherwise only the placeholder is hidden and the spinner is left as it is.
     */
    private void verifyThereIsElements(){
        if(mMessageAdapter != null && mMessageAdapter.getItemCount() == 0){
            mProgressBar.setVisibility(View.INVISIBLE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        }else{
            mNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.ui.community.MessagesActivity");
        super.onStart();
    }
}
