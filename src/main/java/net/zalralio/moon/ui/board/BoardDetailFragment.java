/*
 * Lists the messages of one category and offers a button that opens BoardEditorActivity for it.
 * createInstance stores the Category in the arguments. onCreateView reads it, resolves its display
 * name, and wires a RecyclerView whose adapter observer switches the empty-state text. Each resume
 * calls getMessages, which shows progress and asks APIMessage for the configured number of
 * messages under that name. On success it hands them to the adapter; on error it offers a reload
 * snackbar. When offline, or when connections are to be skipped, it only shows a no-connection
 * snackbar.
 */
package net.zalralio.moon.ui.board;

import android.content.Intent;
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
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.providers.Category;
import net.zalralio.moon.ui.community.Message;
import net.zalralio.moon.ui.community.MessageAdapter;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

/**
 * The Fragment that display a channel detail with a list of messages and the title.
 */
public class BoardDetailFragment extends AdMobFragment {

    private static final String TAG = LogHelper.makeLogTag(BoardDetailFragment.class);

    private String mCategoryName;
    private View mNoDataTextView;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MessageAdapter mMessageAdapter;

    // Firebase instance variables
    private FirebaseAnalytics mFirebaseAnalytics;
    private APIMessage apiMessage = APIMessage.instance();

    /**
     * Create a new instance of {@link BoardDetailFragment}
     *
     * @param category
     * @return An instance of {@link BoardDetailFragment}
     */
    public static BoardDetailFragment createInstance(Category category) {
        BoardDetailFragment boardDetailFragment = new BoardDetailFragment();

        Bundle args = new Bundle();
        // The "category" key must match the one onCreateView reads back.
        args.putSerializable("category", category);
        boardDetailFragment.setArguments(args);

        return boardDetailFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle bundle) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_board_detail, container, false);
        // Assumes the fragment was built through createInstance; without those arguments
        // getArguments returns null and this line throws.
        Category category = (Category) getArguments().getSerializable("category");

        // This localized name is used both as the query key for messages and as the category
        // handed to the editor.
        mCategoryName = getString(category.nameId);

        mNoDataTextView = view.findViewById(R.id.tvNoData);
        mMessageRecyclerView = (RecyclerView) view.findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // With false, the list fills from the top rather than from the bottom.
        mLinearLayoutManager.setStackFromEnd(false);
        mMessageAdapter = createAdapter();
        mMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Scrolls to the last item, if any, after each full change.
                mMessageRecyclerView.scrollToPosition(Math.max(0, mMessageAdapter.getItemCount() - 1));

                // Shows the empty-state text when a full change leaves no items, and hides it
                // otherwise.
                verifyThereIsElements();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // Removals can also empty the list. Only these two callbacks update the
                // empty-state text; insertions do not.
                verifyThereIsElements();
            }
        });
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mMessageAdapter);
        view.findViewById(R.id.addPostFAB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the display name, not the Category, under the same "category" key,
                // because BoardEditorActivity reads it as a string extra.
                startActivity(new Intent(getActivity(), BoardEditorActivity.class).putExtra("category", mCategoryName));
            }
        });

        // Initialize Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        return view;
    }

    @NonNull
    private MessageAdapter createAdapter() {
        return new MessageAdapter(getActivity(), false, true, true);
    }

    /**
     * A null adapter falls into the else branch, so the empty text is hidden rather than shown.
     */
    private void verifyThereIsElements() {
        if(mMessageAdapter != null && mMessageAdapter.getItemCount() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from the editor, so a post that was just
        // published can appear.
        getMessages();
    }

    private void getMessages() {

        // When shouldSkipConnection is true, the offline branch runs even on a connected device.
        if(Utils.isOnline(getActivity()) && !MoonphasesApplication.shouldSkipConnection()) {
            showProgress();

            apiMessage.getCategoryByChannelMessages(Constants.getPostsChildReference(),
                    mCategoryName,
                    MoonphasesApplication.getMessagesCount(),
                    new APIMessage.APIGetMessageCallback() {
                @Override
                public void onSuccess(int code, List<Message> messages) {
                    // The fetched list goes to the adapter before the progress is dismissed.
                    mMessageAdapter.setItems(messages);
                    dismissProgress();
                    Log.d(TAG, "onSuccess " + code);
                }

                @Override
                public void onError(int code) {
                    dismissProgress();
                    try {
                        // If the callback arrives after the fragment has detached, getActivity is
                        // null; the resulting NullPointerException is caught and logged.
                        Snackbar.make(getActivity().findViewById(R.id.container),
                                R.string.dialog_option_error,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.app_action_reload,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retrying reruns the whole method, including the
                                                // connectivity check and the progress dialog.
                                                getMessages();
                                            }
                                        }).show();
                    } catch (NullPointerException nullPointerException) {
                        Log.e(TAG, nullPointerException.getMessage());
                    }

                    Log.e(TAG, "There is an error " + code);
                }
            });
        } else {
            // Dismisses any progress still showing from an earlier call before the no-connection
            // message appears.
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container),
                    R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG)
                    .show();
        }
    }
}
