/*
 * Shows a grid of photos from one remote channel and lets the user add or delete them. getPhotos
 * fetches the list through APIPhoto and hands it to PhotoAdapter, whose changes reach an observer
 * that scrolls the grid and toggles the empty label. Adding runs from the button through
 * selectAndCropPhoto, ProfileActivity if needed, CropActivity and onActivityResult into
 * uploadAndSavePhoto, which stores the image bytes in Firebase Storage.
 * handleSuccessUploadingImage then posts the photo record and reloads the list. The adapter is
 * created in onCreateView, so getPhotos is only started afterwards, from onViewCreated.
 */
package net.zalralio.moon.ui.photos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.api.APIPhoto;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.ui.util.ConfirmationCallback;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.FirebaseImageLoader;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.util.Constants;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

/**
 * Fragment hosting the photo grid; it builds on AdMobFragment, whose banner, interstitial and
 * progress helpers are called throughout.
 */
public class PhotoFragment extends AdMobFragment {

    /**
     * Request code for CropActivity; onActivityResult matches it to upload the returned image, and
     * the profile branch reuses it to open the crop screen.
     */
    public static final int REQUEST_PICK_PHOTO_CODE = 999;
    private static final String TAG = LogHelper.makeLogTag(PhotoFragment.class);
    private static PhotoFragment _instance;
    private PhotoAdapter mPhotoAdapter;
    private FloatingActionButton mAddPictureButton;
    private RecyclerView mPhotoRecyclerView;
    private View mNoDataTextView;
    private APIPhoto apiPhoto;
    private FirebaseStorage firebaseStorage;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GridLayoutManager mGridlayoutManager;
    /**
     * The user currently logged
     */
    User user = MoonphasesApplication.getUser_2();

    /**
     * Takes the API and storage instances up front; no view work happens here because the views
     * only exist after onCreateView.
     */
    public PhotoFragment() {
        apiPhoto = APIPhoto.instance();
        firebaseStorage = FirebaseStorage.getInstance();
    }

    /**
     * Returns a new fragment on every call.
     */
    public static Fragment instance() {
        return new PhotoFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the interstitial setting is checked again each time the screen
        // comes back.
        showInterstitial(MoonphasesApplication.isAdInterstitialPhotosEnabled());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_photo, container, false);
        mNoDataTextView = view.findViewById(R.id.tvNoData);
        // The empty label starts visible and stays so until the first load reports items through
        // the observer below.
        mNoDataTextView.setVisibility(View.VISIBLE);

        mPhotoRecyclerView = (RecyclerView) view.findViewById(R.id.messageRecyclerView);
        // The column count comes from the activity's current screen, so the grid width adapts per
        // device.
        mGridlayoutManager = new GridLayoutManager(getActivity(), Utils.calculateNoOfColumns(getActivity()));
        mPhotoRecyclerView.setLayoutManager(mGridlayoutManager);
        mPhotoAdapter = createAdapter();
        // Only full refreshes and removals are observed: setItems fires onChanged and a successful
        // delete fires onItemRangeRemoved, which are the adapter's only ways of changing its data.
        mPhotoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // After each full refresh the grid is scrolled to its last item, if any.
                mPhotoRecyclerView.scrollToPosition(Math.max(0, mPhotoAdapter.getItemCount() - 1));
                // Re-evaluated after each refresh so an empty result shows the label again.
                verifyThereIsElements();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                verifyThereIsElements();
            }
        });
        mPhotoRecyclerView.setAdapter(mPhotoAdapter);

        mAddPictureButton = (FloatingActionButton) view.findViewById(R.id.addPhotoFAB);
        mAddPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAndCropPhoto();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Requested when the view is built, ahead of onResume, which is where showInterstitial is
        // called.
        requestNewInterstitial();

        return view;
    }

    private PhotoAdapter createAdapter() {
        return new PhotoAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAdView(view, R.id.adView);
        // First load runs after the ad view is attached and the adapter is in place, since the
        // load callback writes into mPhotoAdapter.
        getPhotos();
    }


    /**
     * Uploads a picked image: checks connectivity, resizes the image from its Uri, encodes it and
     * puts the bytes in storage; the outcome is routed to the two handlers below, which both end
     * the progress indicator.
     */
    private void uploadAndSavePhoto(String resourcePhotoUrl) {
        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }

        showProgress();
        // Each upload gets a new random object name, so two uploads never write to the same
        // storage object.
        StorageReference storageRef = firebaseStorage.getReferenceFromUrl("gs://storage-bucket.example/photos/-" + UUID.randomUUID());

        final Bitmap bmp = ImageUtils.getImageResized(getActivity(), Uri.parse(resourcePhotoUrl));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] data = baos.toByteArray();

        // The anonymous success listener can only capture a final variable, hence this copy of
        // storageRef.
        final StorageReference finalStorageRef = storageRef;
        UploadTask uploadTask = storageRef.putBytes(data);
        uploadTask.
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        handleErrorUploadingImage(exception);
                    }
                }).
                addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        handleSuccessUploadingImage(finalStorageRef);
                    }
                });
    }

    /**
     * Saves the metadata for an uploaded image: builds a Photo with the current time and time
     * offset as strings plus the storage reference's string form, and a Notification for the same
     * channel. Progress stays on after a successful post because getPhotos shows it again and
     * dismisses it when the reload ends.
     */
    private void handleSuccessUploadingImage(StorageReference finalStorageRef) {

        long when = System.currentTimeMillis();
        String title = String.format(getString(R.string.photo_new_by), MoonphasesApplication.getAlias());
        // A second random UUID, independent of the storage object name chosen in
        // uploadAndSavePhoto.
        String fileName = UUID.randomUUID().toString();
        User user = MoonphasesApplication.getUser_2();
        // Without a logged-in user no record can be built, so the flow stops here with an error
        // message.
        if (user == null) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.text_avatar_error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        apiPhoto.postPhoto(new Photo(0L, user.getId(), user.getToken(), String.valueOf(when), String.valueOf(DateUtils.getOffsetTime()), fileName, title, finalStorageRef.toString(), Constants.getPhotoChildReference(), user.getFireBaseId(), MoonphasesApplication.appVersion(), user),
                new Notification(MoonphasesApplication.isGalleryNotificationFeatureEnabled(), user, title, "", Constants.getPhotoChildReference(), "PHOTO_NEW_EVENT", MoonphasesApplication.appVersion(), user.getFireBaseId()),
                new APIPhoto.APIPhotoCallback() {
                    @Override
                    public void onSuccess(int statusCode) {
                        getPhotos();
                    }

                    @Override
                    public void onError(int statusCode) {
                        dismissProgress();
                        Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_SHORT).show();
                    }
                });
        // Logged as soon as the request is issued, whether or not the post later succeeds.
        mFirebaseAnalytics.logEvent("PHOTO_NEW_EVENT", null);
    }

    /**
     * Ends the progress shown by uploadAndSavePhoto and reports the failure both to the user and
     * to the log.
     */
    private void handleErrorUploadingImage(@NonNull Exception exception) {
        dismissProgress();
        Snackbar.make(getActivity().findViewById(R.id.container), R.string.text_avatar_error, Snackbar.LENGTH_SHORT).show();
        Log.e(TAG, exception.getMessage());
    }

    /**
     * Entry point of the add-photo button; offline it only shows a message, otherwise it opens
     * either the profile or the crop screen.
     */
    private void selectAndCropPhoto() {
        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isEmpty(MoonphasesApplication.getAlias())) {
            // No alias yet: the profile has to be completed before uploading
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // Request code 2207 is matched in onActivityResult, which continues to the crop screen
            // once the profile returns RESULT_OK.
            startActivityForResult(intent, 2207);
        } else {
            Intent intent = new Intent(getActivity(), CropActivity.class);
            startActivityForResult(intent, REQUEST_PICK_PHOTO_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK crop result carrying a data Uri starts an upload; cancelled results and
        // other request codes are ignored.
        if (requestCode == REQUEST_PICK_PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri file = data.getData();
                uploadAndSavePhoto(file.toString());
            }
        } else if (requestCode == 2207) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), CropActivity.class);
                startActivityForResult(intent, REQUEST_PICK_PHOTO_CODE);
            }
        }
    }

    /**
     * True for admins, or when the photo's Firebase user id is non-empty and equals the current
     * user's; for example, a non-admin sees the menu on a photo owned by id "abc" only if their
     * own id is "abc".
     */
    private boolean showUserMenu(Photo post) {
        return MoonphasesApplication.isAdmin() || (!StringUtils.isEmpty(post.getFireBaseUserId()) && MoonphasesApplication.getFirebaseUserId().equals(post.getFireBaseUserId()));
    }

    /**
     * A null adapter falls to the else branch, so the label is hidden before the adapter exists.
     */
    private void verifyThereIsElements() {
        if (mPhotoAdapter != null && mPhotoAdapter.getItemCount() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Assumes the menu has already been inflated with an item R.id.badge, which is hidden on
        // this screen.
        menu.findItem(R.id.badge).setVisible(false);
    }

    /**
     * The view holder for each photo.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView nameText;
        public ImageView menu;

        public PhotoViewHolder(View v) {
            super(v);
            nameText = (TextView) itemView.findViewById(android.R.id.text1);
            image = (ImageView) itemView.findViewById(android.R.id.icon);
            menu = (ImageView) itemView.findViewById(R.id.ivMenu);
        }
    }

    /**
     * Loads the channel's photos: shows progress, then replaces the adapter's items on success or
     * offers a reload action on error, which simply calls this method again.
     */
    private void getPhotos() {

        if (!Utils.isOnline(getActivity()) || MoonphasesApplication.shouldSkipConnection()) {
            dismissProgress();
            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_LONG).show();
            return;
        }

        showProgress();

        apiPhoto.getChannelPhotos(Constants.getPhotoChildReference(), new APIPhoto.APIGetPhotoCallback() {
            @Override
            public void onSuccess(int statusCode, List<Photo> photos) {
                // setItems triggers the observer's onChanged, which scrolls to the end and updates
                // the empty label.
                mPhotoAdapter.setItems(photos);
                dismissProgress();
            }

            @Override
            public void onError(int statusCode) {
                dismissProgress();
                // getActivity() returns null once the fragment is detached, so a late error
                // callback would throw here; the exception is caught and logged instead.
                try {
                    Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_error, Snackbar.LENGTH_LONG)
                            .setAction(R.string.app_action_reload, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getPhotos();
                                }
                            }).show();
                } catch (NullPointerException ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Adapter over the list of Photo records; it reads the fragment's storage, API and analytics
     * fields, hence an inner class rather than a static one.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        int imageSize;
        List<Photo> photos = new ArrayList<>();

        Context context;

        /**
         * The icon size is read from resources once, when the adapter is built.
         */
        public PhotoAdapter(Context c) {
            super();
            context = c;
            imageSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
        }

        /**
         * Gets called automatically when the RecyclerView detects that it needs more view
         * holders.
         */
        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, null);
            return new PhotoViewHolder(view);
        }

        /**
         * Gets called automatically when the RecyclerView detects that a view needs
         * to be loaded.
         */
        @Override
        public void onBindViewHolder(final PhotoViewHolder viewHolder, final int position) {

            // Captured final so the click listeners below keep the photo bound to this position.
            final Photo photo = getItem(position);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View heroView = view.findViewById(android.R.id.icon);
                    // Opens the detail screen for this photo, handing over the icon view together
                    // with it.
                    PhotoDetailActivity.launch(getActivity(), photo, heroView);
                }
            });

            // Set on every bind, in both directions, because recycled holders keep the visibility
            // of the photo they showed before.
            viewHolder.menu.setVisibility(showUserMenu(photo) ? View.VISIBLE : View.GONE);
            viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePhoto(photo);
                }
            });
            viewHolder.nameText.setText(String.format(getString(R.string.board_contribution_by_user), photo.getAlias()));
            // Photos without a URL get the placeholder drawable directly; otherwise Glide resolves
            // the storage reference through FirebaseImageLoader, tied to this fragment's
            // lifecycle, and caches on disk with DiskCacheStrategy.ALL.
            if (photo.getPhotoUrl() == null) {
                viewHolder.image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.empty_photo));
            } else {
                StorageReference storageReference = firebaseStorage.getReferenceFromUrl(photo.getPhotoUrl());
                Glide.with(PhotoFragment.this)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .crossFade()
                        .placeholder(R.drawable.empty_photo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.image);
            }
        }

        /**
         * Returns the item at the specified position.
         */
        private Photo getItem(int position) {
            return photos.get(position);
        }

        /**
         * Returns the number of items in the data adapter.
         */
        @Override
        public int getItemCount() {
            return photos.size();
        }

        /**
         * Replaces the contents of the adapter with new items and notifies any observer (e.g.
         * RecyclerView) that the data set has changed.
         */
        public void setItems(List<Photo> items) {
            // Keeps the caller's list itself rather than a copy, so the removals made by
            // deletePhoto change that same list.
            photos = items;
            notifyDataSetChanged();
        }

        /**
         * Asks for confirmation and, on yes, deletes the photo through the API; removal from the
         * grid happens only once the API reports success.
         */
        private void deletePhoto(final Photo photo) {
            DialogBuilder.showConfirmationDialog(getActivity(), getString(R.string.app_action_delete), getString(R.string.dialog_option_delete), new ConfirmationCallback() {
                @Override
                public void onYes(DialogInterface dialog) {
                    Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_working, Snackbar.LENGTH_SHORT).show();
                    apiPhoto.deletePhoto(photo.getId(), new APIPhoto.APIPhotoCallback() {
                        @Override
                        public void onSuccess(int statusCode) {
                            // The photo's current index: earlier removals or a reload may have
                            // moved it since its item was bound. The range notification reaches
                            // the fragment's observer, which updates the empty label.
                            final int pos = photos.indexOf(photo);
                            if (pos >= 0) {
                                photos.remove(pos);
                                notifyItemRangeRemoved(pos, 1);
                            }
                            Snackbar.make(getActivity().findViewById(R.id.container), R.string.dialog_option_done, Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(int statusCode) {
                            // The error path only dismisses progress; no message is shown and the
                            // item stays in the list.
                            dismissProgress();
                        }
                    });
                    // Logged once the delete request is issued, before its result is known.
                    mFirebaseAnalytics.logEvent("PHOTO_DELETE_EVENT", null);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling only closes the dialog; the photo and the list are left
                    // unchanged.
                    dialog.dismiss();
                }
            });
        }

    }

}
