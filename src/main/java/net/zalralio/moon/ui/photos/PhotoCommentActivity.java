/*
 * Screen where the user writes a comment on a photo, received in the intent under "photo", and
 * posts it. onCreate wires the send button, a live remaining-character counter and a length
 * filter, loads a remote background image and resets the form. Sending first checks connectivity
 * and a current user. It then builds a Message on a channel keyed by the photo's id and title,
 * plus a matching Notification, and posts both through APIMessage. On success it logs an analytics
 * event and closes the screen. On failure it restores the send button and shows a snackbar, and
 * the progress bar and send button are always toggled together.
 */
package net.zalralio.moon.ui.photos;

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

public class PhotoCommentActivity extends AppCompatActivity {
    private static final String TAG = LogHelper.makeLogTag(PhotoCommentActivity.class);

    private EditText mMessageEditText;
    /**
     * The photo's alias fills the header, and its id and title form the channel name the comment
     * is posted to.
     */
    private Photo mPhoto;
    private TextView mCategoryName;
    private ProgressBar mProgress;
    private ImageView mSendButton;
    private TextView mMessageLimitText;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    /**
     * Both limits are read from application configuration when the activity is constructed and
     * cast to int. This one caps input through the filter and seeds the counter.
     */
    private final int DEFAULT_TEXT_LENGTH_LIMIT = (int) MoonphasesApplication.getPhotoCommentLengthLimit();
    /**
     * This is the number of remaining characters below which the counter turns yellow.
     */
    private final int DEFAULT_TEXT_LENGTH_ALERT_LIMIT = (int) MoonphasesApplication.getNotificationMessageLengthLimit();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.ui.photos.PhotoCommentActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo_comment);
        mPhoto = (Photo) getIntent().getSerializableExtra("photo");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        mProgress = (ProgressBar) findViewById(R.id.progress);
        mSendButton = (ImageView) findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cleanForm re-enables the button while the field is empty, so this check still
                // rejects a click on an empty field before anything is sent.
                if (StringUtils.isEmpty(mMessageEditText.getText().toString())) {
                    mMessageEditText.setError(getString(R.string.dialog_message_no_empty));
                    return;
                }
                createAndPostUserMessage();
            }
        });

        mCategoryName = (TextView) findViewById(R.id.textViewCategory);
        mCategoryName.setText(String.format(getString(R.string.board_contribution_by_user), mPhoto.getAlias()));

        mMessageLimitText = (TextView) findViewById(R.id.messageLimitText);
        // This shows the full limit before any typing, because onTextChanged has not yet run.
        mMessageLimitText.setText(String.valueOf(DEFAULT_TEXT_LENGTH_LIMIT));

        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        // The LengthFilter stops input past the limit, so in normal typing the remaining count
        // stops at zero.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_TEXT_LENGTH_LIMIT)});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This is the remaining character count: for example, a limit of 140 with 130
                // characters typed gives 10.
                int textChars = DEFAULT_TEXT_LENGTH_LIMIT - charSequence.length();

                // Whitespace-only text disables sending even though it counts toward the length,
                // because the check trims while the count does not.
                if (charSequence.toString().trim().length() > 0 && textChars >= 0) {
                    mSendButton.setEnabled(true);
                    mSendButton.setColorFilter(ContextCompat.getColor(PhotoCommentActivity.this, R.color.colorAccent));
                } else {
                    mSendButton.setEnabled(false);
                    mSendButton.setColorFilter(ContextCompat.getColor(PhotoCommentActivity.this, R.color.colorText));
                }

                // With a limit of 140 and an alert limit of 20, typing 130 characters leaves 10
                // and turns the counter yellow, and typing 140 leaves 0 and turns it red. Typing
                // 100 leaves 40 and uses the light colour.
                if (textChars > 0 && textChars < DEFAULT_TEXT_LENGTH_ALERT_LIMIT) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (textChars <= 0) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorTextLight));
                }

                mMessageLimitText.setText(String.valueOf(textChars));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Both calls run only after every view has been looked up, since cleanForm touches the
        // progress bar, the send button and the text field.
        loadBackground();
        cleanForm();
    }

    private void loadBackground() {
        try {
            Log.d(TAG, "Loading Background...");
            // The configured URL is turned into a storage reference, and Glide loads it through
            // FirebaseImageLoader with full disk caching.
            StorageReference imageRef = firebaseStorage.getReferenceFromUrl(MoonphasesApplication.getBackgoundImageUrl());
            Glide.with(this)
                    .using(new FirebaseImageLoader())
                    .load(imageRef)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_photo)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            try {
                                // View.setBackground needs API 16, so on older devices the loaded
                                // image is not applied.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    findViewById(R.id.container).setBackground(resource.getCurrent());
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void createAndPostUserMessage() {

        // When offline, or when the app is told to skip connections, only a snackbar is shown, and
        // the progress bar and button are left as they are.
        if (!Utils.isOnline(this) || MoonphasesApplication.shouldSkipConnection()) {
            Snackbar.make(findViewById(R.id.container), R.string.dialog_message_no_conection,
                    Snackbar.LENGTH_LONG).show();
            return;
        }
        User user = MoonphasesApplication.getUser_2();

        if (user == null) {
            Snackbar.make(findViewById(R.id.container), R.string.dialog_option_error,
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        // The button is disabled for the duration of the request so repeated taps do not post
        // again, and onError re-enables it.
        mProgress.setVisibility(View.VISIBLE);
        mSendButton.setEnabled(false);

        APIMessage apiMessage = APIMessage.instance();
        LatLng location = Utils.getLocation(this);

        // Without a known location the message carries 0,0, while the possibly null location is
        // still passed to getLocality.
        double latitud = 0;
        double longitude = 0;

        if (location != null) {
            latitud = Utils.getLatitude(location);
            longitude = Utils.getLongitude(location);
        }
        String titlecomment = String.format(getString(R.string.photo_new_comment));
        String messageText = parseText();

        // The channel is the photo reference, then "_" and the id, then "_" and the title.
        // PhotoDetailFragment reads comments from a channel built the same way, so both formats
        // must stay identical.
        String channel = Constants.getPhotoChildReference();
        channel += "_" + mPhoto.getId() + "_" + mPhoto.getTitle();

        Message message = new Message(channel, Constants.getMessagesChildReference(), messageText, titlecomment, user.getId().longValue(), System.currentTimeMillis(), DateUtils.getOffsetTime(), latitud, longitude, MoonphasesApplication.isSharedLocationEnabled(), Utils.getLocality(this, location), MoonphasesApplication.appVersion(), user.getFireBaseId(), user);
        // Unlike the message, the notification is tagged with the base photo reference rather than
        // the per-photo channel.
        Notification notification = new Notification(MoonphasesApplication.isGalleryNotificationFeatureEnabled(), user, titlecomment, messageText, Constants.getPhotoChildReference(), "PHOTO_MESSAGE_SENT_EVENT", MoonphasesApplication.appVersion(), user.getFireBaseId());
        apiMessage.postMessage(message, notification, new APIMessage.APIMessageCallback() {
            @Override
            public void onSuccess(int statusCode) {
                mFirebaseAnalytics.logEvent("PHOTO_MESSAGE_SENT_EVENT", null);
                Log.d(TAG, "A new comment has been published");
                cleanForm();
                finish();
            }

            @Override
            public void onError(int statusCode) {
                mProgress.setVisibility(View.INVISIBLE);
                mSendButton.setEnabled(true);
                try {
                    Snackbar.make(findViewById(R.id.container), R.string.dialog_option_error,
                            Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException npe) {
                    Log.e(TAG, npe.getMessage());
                }
                Log.e(TAG, "There is an error");
            }
        });

    }

    @NonNull
    private String parseText() {
        String messageText = mMessageEditText.getText().toString();
        return messageText.trim();
    }

    /**
     * Returns the form to its idle state: progress hidden, send enabled and the field emptied.
     */
    private void cleanForm() {
        mProgress.setVisibility(View.INVISIBLE);
        mSendButton.setEnabled(true);
        mMessageEditText.setText("");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.ui.photos.PhotoCommentActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.ui.photos.PhotoCommentActivity");
        super.onStart();
    }
}
