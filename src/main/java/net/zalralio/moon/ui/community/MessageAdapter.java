/*
 * Binds a list of Message objects to chat rows, with the name, time text, avatar, location icon
 * and delete menu for each message. Three constructor flags decide whether the user-detail area is
 * enabled, whether the title or the alias is shown, and whether a row shows relative time or the
 * date with the author. Avatars load through Glide from Firebase Storage URLs. The delete flow
 * goes through a confirmation dialog and then the disableMessage API, and removes the message
 * locally only on success. The list is replaced by setItems or paged in by addMoreItems.
 */
package net.zalralio.moon.ui.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.ui.util.ConfirmationCallback;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.FirebaseImageLoader;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private static final String TAG = LogHelper.makeLogTag(MessageAdapter.class);

    /**
     * Pixel size of the icon dimension, used as both the width and the height of the avatar load.
     */
    private final int imageSize;
    private final Activity context;
    private final boolean isUserDetailEnabled;
    private final boolean isShowTitleEnabled;
    private final boolean isShowUserInTimeEnabled;
    private final FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

    /**
     * After setItems this is the caller's own list, so later removals and appends change that list
     * as well.
     */
    private List<Message> messages = new ArrayList<Message>();

    /**
     * Leaves both title display and date-with-author display turned off.
     */
    public MessageAdapter(Activity c, boolean openUserDetail) {
        this(c, openUserDetail, false, false);
    }

    public MessageAdapter(Activity c, boolean openUserDetail, boolean showTitle, boolean showUserDetail) {
        context = c;
        isUserDetailEnabled = openUserDetail;
        isShowTitleEnabled = showTitle;
        isShowUserInTimeEnabled = showUserDetail;
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message, null);
        // The flag is passed to the holder, which enables or disables the user-detail area once,
        // when the row is created.
        return new MessageViewHolder(mView, isUserDetailEnabled);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, final int position) {

        // A NullPointerException at any step is logged, and the remaining binding steps for that
        // row are skipped.
        try {
            final Message message = getItem(position);

            viewHolder.messageTextView.setText(message.getText());
            viewHolder.messengerTextView.setText(isShowTitleEnabled ? message.getTitle() : message.getAlias());
            // Only admins and the message's own author get the delete menu; see showUserMenu.
            viewHolder.menuImageView.setVisibility(showUserMenu(message) ? View.VISIBLE : View.GONE);
            viewHolder.locationImageView.setVisibility(!message.canShowLocation() ? View.GONE : View.VISIBLE);
            // The location listener is set even when the icon is hidden, and a tap shows the alias
            // and place in a tooltip.
            viewHolder.locationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Create the text message with a string
                    final String text = String.format(context.getString(R.string.text_user_send_from), message.getAlias(), message.getPlace());
                    DialogBuilder.showTooltipDialog(context, text);
                }
            });

            final long timestamp = message.getTimestamp();
            // Show the date and author instead of the relative time when enabled
            if (!isShowUserInTimeEnabled)
                viewHolder.timeTextView.setText(DateUtils.getTimeString(context, DateUtils.getTime() - timestamp));
            else
                viewHolder.timeTextView.setText(String.format(context.getString(R.string.board_contribution_by), StringUtils.formatDate(timestamp), message.getAlias()));

            // The default avatar is set explicitly so that a recycled row does not keep the
            // previous message's picture.
            if (message.getPhotoUrl() == null)
                viewHolder.messengerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_avatar));
            else {
                StorageReference storageReference = firebaseStorage.getReferenceFromUrl(message.getPhotoUrl());

                // Loads through the application context, resized to a square icon, with the
                // original downloaded data cached on disk and no animation.
                Glide.with(MoonphasesApplication.getAppContext())
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .dontAnimate()
                        .override(imageSize, imageSize)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.default_avatar)
                        .into(viewHolder.messengerImageView);
            }

            viewHolder.messengerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo URL passed here may be null, in which case the row shows the
                    // default avatar.
                    DialogBuilder.showImageTooltipDialog(context, message.getAlias(), message.getPhotoUrl());
                }
            });
            viewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteMessage(message);
                }
            });
            // The listener is always attached, but whether it fires depends on the enabled state
            // the holder set from openUserDetail.
            viewHolder.userDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MessagesActivity.class);
                    intent.putExtra("USER_ID", message.getUserId());
                    intent.putExtra("USER_LEGACY_ID", message.getUserLegacyId());
                    context.startActivity(intent);
                }
            });
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Checks connectivity before asking for confirmation; after a confirmed yes it disables the
     * message through the API and, on success, drops it from the local list.
     */
    private void deleteMessage(final Message message) {
        if (!Utils.isOnline(context) || MoonphasesApplication.shouldSkipConnection()) {
            Snackbar.make(context.findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }
        DialogBuilder.showConfirmationDialog(context, context.getString(R.string.app_action_delete), context.getString(R.string.dialog_option_delete), new ConfirmationCallback() {
            @Override
            public void onYes(DialogInterface dialog) {
                // Shown right away so the user sees that the request has started.
                Snackbar.make(context.findViewById(R.id.container), R.string.dialog_option_working, Snackbar.LENGTH_SHORT).show();

                final APIMessage apiMessage = APIMessage.instance();
                apiMessage.disableMessage(message.getId(), new APIMessage.APIMessageCallback() {
                    @Override
                    public void onSuccess(int statusCode) {
                        // The message's current index: earlier removals or a reload may have
                        // moved it since its row was bound.
                        final int pos = messages.indexOf(message);
                        // indexOf returns -1 when no equal element remains, for example after a
                        // reload, and in that case the local removal is skipped.
                        if (pos >= 0) {
                            messages.remove(pos);
                            // This notification reaches the fragment's observer, which updates the
                            // empty-list label.
                            notifyItemRangeRemoved(pos, 1);
                        }
                        Snackbar.make(context.findViewById(R.id.container), R.string.dialog_option_done, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(int statusCode) {
                        try {
                            Snackbar.make(context.findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG).show();
                        } catch (NullPointerException ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private boolean showUserMenu(Message message) {
        // A message without a legacy id shows the menu only to admins, because the isEmpty check
        // makes the author match fail.
        return MoonphasesApplication.isAdmin() || (!StringUtils.isEmpty(message.getUserLegacyId()) && MoonphasesApplication.getFirebaseUserId().equals(message.getUserLegacyId()));
    }

    private Message getItem(int position) {
        // No bounds check: the position comes from RecyclerView and must be below getItemCount().
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setItems(List<Message> list) {
        // Keeps the reference to the given list rather than copying it, then redraws every row.
        messages = list;
        notifyDataSetChanged();
    }

    /**
     * Appends one page of messages; a nonzero start is expected to equal the current size so that
     * the inserted range matches the new positions.
     */
    public void addMoreItems(List<Message> list, int start) {
        // A start of 0 means a fresh page, so the old items are dropped first and their removal
        // is notified.
        if (start == 0) {
            final int count = messages.size();
            reset();
            // For example, with 10 old items this notifies the removal of positions 0 to 9 before
            // the new page is inserted at 0.
            notifyItemRangeRemoved(0, count);
        }
        try {
            // A null list makes addAll throw, and the exception is caught and logged, so nothing
            // is inserted.
            messages.addAll(list);
            notifyItemRangeInserted(start, list.size());
        } catch (NullPointerException ex) {
            Log.e(TAG, "Info " + ex.getMessage());
        }
    }

    /**
     * Clears the list without notifying; callers must notify the change themselves, as
     * addMoreItems does.
     */
    public void reset() {
        messages.clear();
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        //layout items
        private TextView messageTextView, messengerTextView, timeTextView;
        private CircleImageView messengerImageView;
        private ImageView locationImageView;
        private ImageView menuImageView;
        private View userDetails;

        //constructor
        MessageViewHolder(View v, boolean openUserDetail) {
            super(v);

            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            messengerTextView = (TextView) itemView.findViewById(R.id.messengerTextView);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);

            messengerImageView = (CircleImageView) itemView.findViewById(R.id.messengerImageView);
            locationImageView = (ImageView) itemView.findViewById(R.id.ivLocation);
            userDetails = itemView.findViewById(R.id.userIdLayout);

            menuImageView = (ImageView) itemView.findViewById(R.id.ivMenu);
            // Disables the user-detail area when the adapter was built without openUserDetail,
            // which stops its click listener from firing.
            userDetails.setEnabled(openUserDetail);
        }
    }
}
