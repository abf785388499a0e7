/*
 * Lists the comments posted on one photo. createInstance stores the photo in the arguments.
 * onCreateView builds a RecyclerView with a MessageAdapter, and an observer that scrolls to the
 * last item and toggles a no-data view when the data changes. Every onResume fetches the channel's
 * messages through APIMessage, using the channel name PhotoCommentActivity posts to, so returning
 * to this screen reloads the list. Failures show a snackbar whose reload action repeats the fetch.
 */
package net.zalralio.moon.ui.photos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.ui.AppFragment;
import net.zalralio.moon.ui.community.Message;
import net.zalralio.moon.ui.community.MessageAdapter;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

public class PhotoDetailFragment extends AppFragment {

    private static final String TAG = LogHelper.makeLogTag(PhotoDetailFragment.class);
    private Photo mPhoto;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private View mNoDataTextView;
    private MessageAdapter mMessageAdapter;
    private APIMessage apiMessage = APIMessage.instance();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static PhotoDetailFragment createInstance(Photo photo) {
        PhotoDetailFragment dialogFragment = new PhotoDetailFragment();
        Bundle arguments = new Bundle();
        // The key "photo" must match the one read in onCreateView.
        arguments.putSerializable("photo", photo);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so its fields survive
        // while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages are fetched each time the fragment becomes visible, and mPhoto is already set
        // because onCreateView runs before onResume.
        getMessages();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        setHasOptionsMenu(true);
        mPhoto = (Photo) getArguments().getSerializable("photo");

        // Without a photo the host activity is finished and no view is returned.
        if (mPhoto == null) {
            getActivity().finish();
            return null;
        }

        mNoDataTextView = rootView.findViewById(R.id.tvNoData);
        mMessageRecyclerView = (RecyclerView) rootView.findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // The list fills from the top, and the data observer scrolls to the newest item instead.
        mLinearLayoutManager.setStackFromEnd(false);

        mMessageAdapter = this.getAdapter();
        mMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Math.max keeps the position valid for an empty list: 0 items gives 0 and 5 items
                // gives 4.
                mMessageRecyclerView.scrollToPosition(Math.max(0, mMessageAdapter.getItemCount() - 1));
                verifyThereIsElements();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // Removals only update the empty-state view and do not scroll.
                verifyThereIsElements();

            }
        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mMessageAdapter);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        return rootView;
    }

    private void getMessages() {
        // When offline, no request is made, any progress shown is dismissed and a snackbar
        // explains why.
        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection,
                    Snackbar.LENGTH_LONG).show();
            return;
        }
        showProgress();

        String channel = Constants.getPhotoChildReference();
        channel += "_" + mPhoto.getId() + "_" + mPhoto.getTitle();

        // The request is capped at the configured message count, and the result replaces the
        // adapter's items rather than adding to them.
        apiMessage.getChannelMessages(channel, MoonphasesApplication.getMessagesCount(), new APIMessage.APIGetMessageCallback() {
            @Override
            public void onSuccess(int statusCode, List<Message> messages) {
                mMessageAdapter.setItems(messages);
                dismissProgress();
                Log.d(TAG, "onSuccess " + statusCode);
            }

            @Override
            public void onError(int statusCode) {
                dismissProgress();
                try {
                    Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error,
                            Snackbar.LENGTH_LONG).setAction(R.string.app_action_reload, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reload repeats the whole fetch, including the connectivity check.
                            getMessages();
                        }
                    }).show();
                } catch (NullPointerException npe) {
                    Log.e(TAG, npe.getMessage());
                }
                Log.e(TAG, "onError " + statusCode);
            }
        });
    }


    @NonNull
    private MessageAdapter getAdapter() {
        // A new adapter is created each time onCreateView runs, so a retained fragment pairs its
        // rebuilt list with a fresh adapter.
        return new MessageAdapter(getActivity(), false);
    }

    private void verifyThereIsElements() {
        // The no-data view appears only for an adapter holding zero items, and INVISIBLE keeps its
        // layout space when it is hidden.
        if (mMessageAdapter != null && mMessageAdapter.getItemCount() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

}
