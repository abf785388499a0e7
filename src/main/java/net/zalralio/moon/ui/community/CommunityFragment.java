/*
 * Shows one community message channel as a chat list with a text box for posting to it.
 * onCreateView builds the list so that it stacks from the end, with new messages at the bottom. It
 * also wires a watcher that enables sending and colours a remaining-character counter, plus a
 * click handler that locks the send area and posts. onResume clears unread state and
 * notifications, then getMessages fetches the channel and replaces the adapter's items; a
 * successful post reloads the same way. Every failure path of a post re-enables the send area and
 * dismisses the progress indicator that the post started.
 */
package net.zalralio.moon.ui.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

public class CommunityFragment extends AdMobFragment implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LogHelper.makeLogTag(CommunityFragment.class);

    private static CommunityFragment _instance = null;

    /**
     * Both limits are read once, when the fragment is constructed, from application config, and
     * the cast to int drops any fraction.
     */
    private final int DEFAULT_MESSAGE_LENGTH_LIMIT = (int) MoonphasesApplication.getCommunityMessageLengthLimit();
    /**
     * Threshold for the yellow counter: the remaining count turns yellow when it is above zero but
     * below this value.
     */
    private final int DEFAULT_MESSAGE_LENGTH_ALERT_LIMIT = (int) MoonphasesApplication.getNotificationMessageLengthLimit();

    private MessageAdapter mMessageAdapter;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private EditText mMessageEditText;
    private TextView mMessageLimitText;
    private ImageView mSendButton;

    private FirebaseAnalytics mFirebaseAnalytics;

    private View mNoDataTextView;
    private View mSendArea;
    /**
     * Taken from APIMessage.instance() in the constructor and used both to post messages and to
     * fetch the channel.
     */
    private APIMessage apiMessage;

    public CommunityFragment() {
        apiMessage = APIMessage.instance();
    }

    /**
     * Each call builds a new fragment; nothing is cached or reused.
     */
    public static Fragment instance() {
        return new CommunityFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        mNoDataTextView = view.findViewById(R.id.tvNoData);
        mMessageRecyclerView = (RecyclerView) view.findViewById(R.id.messageRecyclerView);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mMessageAdapter = getAdapter();
        // setItems in the adapter fires onChanged, and a delete fires onItemRangeRemoved; both
        // paths refresh the empty-list label.
        mMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Math.max keeps the target valid on an empty list, where getItemCount() - 1 would
                // be -1; for example, with 0 items it scrolls to 0.
                mMessageRecyclerView.scrollToPosition(Math.max(0, mMessageAdapter.getItemCount() - 1));
                verifyThereIsElements();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                verifyThereIsElements();
            }
        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mMessageAdapter);

        mMessageEditText = (EditText) view.findViewById(R.id.messageEditText);

        mMessageLimitText = (TextView) view.findViewById(R.id.messageLimitText);
        // The box starts empty, so the counter starts at the full limit.
        mMessageLimitText.setText(String.valueOf(DEFAULT_MESSAGE_LENGTH_LIMIT));

        // The filter stops typing past the limit, so the remaining count bottoms out at zero. At
        // zero the counter is red and a message exactly at the limit can still be sent.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_MESSAGE_LENGTH_LIMIT)});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Characters left before the limit; with a limit of 200 and 150 characters typed,
                // this gives 50.
                final int currentCount = DEFAULT_MESSAGE_LENGTH_LIMIT - charSequence.length();

                // Whitespace-only input leaves the send area disabled because trimming leaves
                // nothing, and the send icon's colour mirrors the enabled state.
                if (charSequence.toString().trim().length() > 0 && currentCount >= 0) {
                    mSendArea.setEnabled(true);
                    mSendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                } else {
                    mSendArea.setEnabled(false);
                    mSendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorText));
                }

                // Assuming an alert limit of 20, 15 remaining gives yellow, 0 gives red and 50
                // gives the light default colour.
                if (currentCount > 0 && currentCount < DEFAULT_MESSAGE_LENGTH_ALERT_LIMIT) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (currentCount <= 0) {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    mMessageLimitText.setTextColor(getResources().getColor(R.color.colorTextLight));
                }

                mMessageLimitText.setText(String.valueOf(currentCount));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        setMessageStackDirection();

        mSendButton = (ImageView) view.findViewById(R.id.sendButton);
        mSendArea = view.findViewById(R.id.sendArea);
        // Starts disabled because the box is empty and the watcher has not run yet.
        mSendArea.setEnabled(false);
        mSendArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking the area before the request goes out stops a second tap from posting the
                // same text while the first request is still in flight.
                disableSendArea();
                createAndPostUserMessage();
            }
        });

        // Needed so that onPrepareOptionsMenu is called and can hide the badge item.
        setHasOptionsMenu(true);

        createAdView(view, R.id.adView);
        // Loads an interstitial ahead of time; onResume decides whether to show it.
        requestNewInterstitial();

        return view;
    }

    private void setMessageStackDirection() {
        mLinearLayoutManager.setStackFromEnd(true);
    }

    @NonNull
    private MessageAdapter getAdapter() {
        return new MessageAdapter(getActivity(), true);
    }

    /**
     * Checks connectivity and the current user, then builds a Message and a matching Notification
     * from the trimmed text, location and user, and posts both through apiMessage.
     */
    private void createAndPostUserMessage() {

        // The click handler already disabled the send area, so this early exit has to re-enable
        // it.
        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            enableSendArea();
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }

        showProgress();
        LatLng location = Utils.getLocation(getActivity());
        // With no known location, the message is sent with coordinates 0, 0.
        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = Utils.getLatitude(location);
            longitude = Utils.getLongitude(location);
        }
        // Without a user there is no id or alias to attach, so the post is dropped with an error
        // snackbar.
        User user = MoonphasesApplication.getUser_2();
        if (user == null) {
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
            enableSendArea();
            dismissProgress();
            return;
        }

        final String text = parseText();

        // The notification title is the text_notification_new string with the user's alias
        // formatted into it.
        final String title = String.format(getString(R.string.text_notification_new), user == null ? "" : user.getAlias());

        // Carries the channel reference, the send time in milliseconds with the local offset, the
        // coordinates, the location-sharing setting, the locality looked up from the same
        // location, the app version and the user's ids.
        Message friendlyMessage = new Message(Constants.getMessagesChildReference(), Constants.getMessagesChildReference(), text, "NA", user.getId(), System.currentTimeMillis(), DateUtils.getOffsetTime(), latitude, longitude, MoonphasesApplication.isSharedLocationEnabled(), Utils.getLocality(getActivity(), location), MoonphasesApplication.appVersion(), user.getFireBaseId(), user);

        // The notification reuses the message text and channel reference; its first argument is
        // the contribution-notification feature flag from application config.
        Notification notification = new Notification(MoonphasesApplication.isContributionNotificationFeatureEnabled(), user, title, text, Constants.getMessagesChildReference(), "MESSAGE_SENT_EVENT", MoonphasesApplication.appVersion(), user.getFireBaseId());

        apiMessage.postMessage(friendlyMessage, notification, new APIMessage.APIMessageCallback() {
            @Override
            public void onSuccess(int statusCode) {
                // Logged with no parameters, under the same event name that the notification
                // carries.
                mFirebaseAnalytics.logEvent("MESSAGE_SENT_EVENT", null);
                // Clearing the text runs the watcher again, which disables the send area enabled
                // here until new text is typed. getMessages then reloads the list and dismisses
                // the progress indicator started here.
                enableSendArea();
                mMessageEditText.setText("");
                Log.d(TAG, "Info On Success " + statusCode);
                getMessages();
            }

            @Override
            public void onError(int statusCode) {
                // A failed post keeps the typed text, so the user can tap send again.
                Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, "Error Posting Message " + statusCode);
                enableSendArea();
                dismissProgress();
            }
        });
    }

    /**
     * The button and its surrounding area are toggled together, so both the click target and the
     * icon change state.
     */
    private void enableSendArea() {
        mSendArea.setEnabled(true);
        mSendButton.setEnabled(true);
    }

    private void disableSendArea() {
        mSendButton.setEnabled(false);
        mSendArea.setEnabled(false);
    }

    @NonNull
    private String parseText() {
        final String emoticon_text = mMessageEditText.getText().toString();

        final StringBuffer sb = new StringBuffer();

        sb.append(emoticon_text.trim());
        return sb.toString();
    }

    /**
     * Shows the empty-list label only when the adapter exists and holds zero items; INVISIBLE
     * keeps the label's layout space.
     */
    private void verifyThereIsElements() {
        if (mMessageAdapter != null && mMessageAdapter.getItemCount() == 0)
            mNoDataTextView.setVisibility(View.VISIBLE);
        else
            mNoDataTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Requires the host's menu to contain the badge item, since findItem returns null
        // otherwise.
        menu.findItem(R.id.badge).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the unread counter from this activity to zero
        MoonphasesApplication.resetUnreadMessages();
        // Clean notifications
        DialogBuilder.cancelNotifications(getActivity());

        // Runs on every resume, so returning to the screen always refreshes the channel.
        getMessages();

        //display the interstitial ad here
        showInterstitial(MoonphasesApplication.isAdInterstitialCommunityEnabled());
    }

    /**
     * Fetches the latest messages of the channel, up to the count from application config, and
     * replaces the adapter's list. It also dismisses the progress indicator that a successful post
     * left running.
     */
    private void getMessages() {
        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }

        showProgress();
        apiMessage.getChannelMessages(Constants.getMessagesChildReference(), MoonphasesApplication.getMessagesCount(), new APIMessage.APIGetMessageCallback() {
            @Override
            public void onSuccess(int statusCode, List<Message> messages) {
                // Replacing the items fires onChanged in the observer, which scrolls to the newest
                // message and updates the empty label.
                mMessageAdapter.setItems(messages);
                dismissProgress();
                Log.d(TAG, "Info On Success Getting Message " + statusCode);
            }

            @Override
            public void onError(int statusCode) {
                dismissProgress();
                // getActivity() returns null once the fragment is detached, and the snackbar
                // lookup then throws; the exception is caught and logged.
                try {
                    Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG)
                            .setAction(R.string.app_action_reload, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The reload action simply runs the whole fetch again,
                                    // including its connectivity check.
                                    getMessages();
                                }
                            })
                            .show();
                } catch (NullPointerException ex) {
                    Log.e(TAG, ex.getMessage());
                }
                Log.e(TAG, "Error Getting Message " + statusCode);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset the unread counter from this activity to zero
        MoonphasesApplication.resetUnreadMessages();
    }

    /**
     * Connection failures reported through this listener are only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
}
