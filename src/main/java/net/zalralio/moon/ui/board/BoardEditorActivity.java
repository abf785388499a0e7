/*
 * A form for writing a new board post in the category whose name arrives as the "category" extra.
 * onCreate wires the views. A length filter and a text watcher drive the send button and the
 * remaining-character counter. It also loads a background image from Firebase Storage through
 * Glide and clears the form. A click on send first requires a title; postNewContribution then
 * checks connectivity and the user, builds a Message and a Notification, and posts them through
 * APIMessage. Success logs an analytics event and finishes the activity; an error restores the
 * form for another try. The AppStartTrace calls record lifecycle timings for this activity.
 */
package net.zalralio.moon.ui.board;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.Message;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.ui.util.FirebaseImageLoader;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

/**
 * Activity that display channel editor
 */
public class BoardEditorActivity extends AppCompatActivity {

    private static final String TAG = LogHelper.makeLogTag(BoardEditorActivity.class);
    private String mCategory;

    private FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    private DatabaseReference mFirebaseDatabaseReference;

    // Firebase instance variables
    private FirebaseAnalytics mFirebaseAnalytics;

    private EditText mTitle;
    private EditText mMessageEditText;
    private TextView mMessageLimitText;
    private TextView mCategoryName;
    private ImageView mSendButton;
    private ProgressBar mProgress;

    private String mUserId;
    private String mPhotoUrl;
    private String mAliasName;
    /**
     * Read once per instance when the activity is constructed and cast from long to int, so later
     * changes to the setting reach only new instances.
     */
    private final int DEFAULT_TEXT_LENGTH_LIMIT = (int)MoonphasesApplication.getBoardTextLengthLimit();
    private final int DEFAULT_TEXT_LENGTH_ALERT_LIMIT = (int)MoonphasesApplication.getNotificationMessageLengthLimit(); // Remaining characters below which the counter turns yellow

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // The start time is recorded before super.onCreate, so the trace includes the framework's
        // own creation work.
        AppStartTrace.setLauncherActivityOnCreateTime(
                BoardEditorActivity.class.getCanonicalName());
        super.onCreate(bundle);

        // Place the container of the main layout
        setContentView(R.layout.activity_edit_post);
        // Without the extra this is null, and the post would carry a null category.
        mCategory = getIntent().getStringExtra("category");

        // Initialize Database Reference and Analytics
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mUserId = MoonphasesApplication.getFirebaseUserId();

        mProgress = (ProgressBar) findViewById(R.id.progress);
        mSendButton = (ImageView) findViewById(R.id.sendButton);
        // The listener refers to mTitle before it is assigned further down; that works because
        // clicks can only arrive after onCreate has returned.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the title is checked here. Whether the body may be sent is decided by the
                // text watcher enabling or disabling the button.
                if(StringUtils.isEmpty(mTitle.getText().toString())) {
                    mTitle.setError(getString(R.string.dialog_message_no_empty));
                } else {
                    postNewContribution();
                }
            }
        });
        mPhotoUrl = MoonphasesApplication.getAvatar();
        mAliasName = MoonphasesApplication.getAlias();
        mTitle = (EditText) findViewById(R.id.editTextPostName);
        mCategoryName = (TextView) findViewById(R.id.textViewCategory);
        mCategoryName.setText(mCategory);
        mMessageLimitText = (TextView) findViewById(R.id.messageLimitText);
        // The counter starts at the full limit; for example, a limit of 300 shows 300 before any
        // typing.
        mMessageLimitText.setText(String.valueOf(DEFAULT_TEXT_LENGTH_LIMIT));
        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        // The LengthFilter blocks typing or pasting past the limit, so the remaining count
        // normally stops at 0 instead of going negative.
        mMessageEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(DEFAULT_TEXT_LENGTH_LIMIT)});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                // With a limit of 300 and 295 characters typed, remainingLimit is 5.
                int remainingLimit = DEFAULT_TEXT_LENGTH_LIMIT - charSequence.length();
                // Whitespace-only text disables sending. Text at exactly the limit, which leaves 0,
                // can be sent.
                if (charSequence.toString().trim().length() > 0 && remainingLimit >= 0) {
                    mSendButton.setEnabled(true);
                    mSendButton.setColorFilter(ContextCompat.getColor(BoardEditorActivity.this, R.color.colorAccent));
                } else {
                    mSendButton.setEnabled(false);
                    mSendButton.setColorFilter(ContextCompat.getColor(BoardEditorActivity.this, R.color.colorText));
                }

                // With an alert limit of 20: 5 remaining turns the counter yellow, 0 turns it red,
                // and 20 or 25 keep it light, because the yellow test is strictly less than the
                // alert limit.
                if (remainingLimit > 0 && remainingLimit < DEFAULT_TEXT_LENGTH_ALERT_LIMIT) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (remainingLimit <= 0) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorTextLight));
                }

                //Update remaining chars
                mMessageLimitText.setText(String.valueOf(remainingLimit));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Load background
        loadBackground();

        // Clean the form
        cleanForm();
    }

    private void postNewContribution() {
        // Offline or skipping connections, only a snackbar appears, and the button and form stay
        // as they are.
        if(Utils.isOnline(this) && !MoonphasesApplication.shouldSkipConnection()) {
            User user = MoonphasesApplication.getUser_2();
            // Without a stored user, nothing is posted and a generic error is shown.
            if (user == null) {
                Snackbar.make(findViewById(R.id.container),
                        R.string.dialog_option_error, Snackbar.LENGTH_LONG)
                        .show();
            } else {
                // Send stays disabled while the request is in flight, so a second tap cannot post
                // twice; the error callback enables it again.
                mProgress.setVisibility(ProgressBar.VISIBLE);
                mSendButton.setEnabled(false);

                APIMessage apiMessage = APIMessage.instance();

                LatLng latLng = Utils.getLocation(this);
                // When no location is available, the post carries 0,0, and getLocality is still
                // called with a null LatLng.
                double lat = 0L;
                double lon = 0L;
                if (latLng != null) {
                    lat = Utils.getLatitude(latLng);
                    lon = Utils.getLongitude(latLng);
                }

                // Title and body are trimmed, so surrounding whitespace is never stored.
                final String categoryTitle = parseText(mTitle);
                final String message = parseText(mMessageEditText);
                // The time is epoch milliseconds from the device clock, paired with the offset
                // from DateUtils.
                final Message mensaje = new Message(Constants.getPostsChildReference(),
                        mCategory, message, categoryTitle,
                        user.getId(), System.currentTimeMillis(), DateUtils.getOffsetTime(),
                        lat, lon, MoonphasesApplication.isSharedLocationEnabled(), Utils.getLocality(this, latLng),
                        MoonphasesApplication.appVersion(), user.getFireBaseId(), user);

                // The body is the contribution string resource with the user's alias filled in.
                String body = String.format(getString(R.string.board_contribution_new_by), user == null ? "" : user.getAlias());
                // The notification carries the feature flag and the same "BOARD_POST_EVENT" name
                // that the analytics event uses on success.
                Notification notificacion = new Notification(MoonphasesApplication.isContributionNotificationFeatureEnabled(),
                        user, body, categoryTitle, Constants.getPostsChildReference(), "BOARD_POST_EVENT",
                        MoonphasesApplication.appVersion(), user.getFireBaseId());

                apiMessage.postMessage(mensaje, notificacion, new APIMessage.APIMessageCallback() {
                    @Override
                    public void onSuccess(int code) {
                        // The event is logged only after the server accepts the post.
                        mFirebaseAnalytics.logEvent("BOARD_POST_EVENT", null);
                        Log.d(TAG, "A new post has been published");
                        // The form is cleared before finishing, so nothing typed stays in it.
                        cleanForm();
                        finish();
                    }

                    @Override
                    public void onError(int code) {
                        // Re-enables send and hides the progress so the user can retry; the typed
                        // title and body are kept.
                        mSendButton.setEnabled(true);
                        mProgress.setVisibility(ProgressBar.INVISIBLE);
                        try {
                            Snackbar.make(findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                        } catch (NullPointerException nullPointerException) {
                            // A NullPointerException while building the snackbar is logged instead
                            // of crashing the activity.
                            Log.e(TAG, nullPointerException.getMessage());
                        }

                        Log.e(TAG, "There is an error");
                    }
                });
            }
        } else {
            // Tells the user that nothing was sent because there is no connection.
            Snackbar.make(findViewById(R.id.container),
                    R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @NonNull
    private String parseText(EditText editText) {
        // Trims the text, so whitespace-only input becomes an empty string.
        return editText.getText().toString().trim();
    }

    /**
     * Resets the form: progress hidden, send enabled, title and body cleared. It runs at the end
     * of onCreate and after a successful post.
     */
    private void cleanForm() {
        mProgress.setVisibility(ProgressBar.INVISIBLE);
        mSendButton.setEnabled(true);
        mMessageEditText.setText("");
        mTitle.setText("");
    }

    /**
     * Any exception while resolving the storage URL or starting the load, such as the
     * IllegalArgumentException that getReferenceFromUrl throws for a malformed URL, is swallowed,
     * and the default background stays.
     */
    private void loadBackground() {
        try {
            Log.d(TAG, "Loading Background...");

            StorageReference storageReference =
                    firebaseStorage.getReferenceFromUrl(MoonphasesApplication.getBackgoundImageUrl());
            Glide.with(this)
                    .using(new FirebaseImageLoader())
                    .load(storageReference)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_photo)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            try {
                                // View.setBackground exists from API 16, so older devices keep
                                // their default background.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // getCurrent passes the drawable's current frame or state
                                    // rather than the wrapper itself.
                                    findViewById(R.id.container).setBackground(resource.getCurrent());
                                }
                            } catch (Exception exception) {
                            }
                        }
                    });
        } catch (Exception exception) {
            // Error al obtener la imagen de fondo
        }
    }

    @Override
    protected void onResume() {
        // Recorded before super.onResume, as in onCreate and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime(
                BoardEditorActivity.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Marks the start time for this activity before the framework's own onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime(
                BoardEditorActivity.class.getCanonicalName());
        super.onStart();
    }
}
