/*
 * Lets the user pick a community alias and avatar, then saves them as a user record. onCreateView
 * fills the form from stored values, wires two avatar pickers (a crop screen for a custom image
 * and a screen of built-in avatars) and tracks edits in two change flags. On save, changed data
 * goes through validateAndSave, then uploadImage, which either records a built-in avatar URL
 * directly or uploads a resized custom image to Firebase Storage. The flow then reaches
 * saveOrCreateUser, and on success nextStep finishes the host activity with RESULT_OK. The avatar
 * options card is shown once write-external-storage permission is granted.
 */
package net.zalralio.moon.ui.community;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.api.APIUser;
import net.zalralio.moon.providers.AvatarProvider;
import net.zalralio.moon.ui.photos.CropActivity;
import net.zalralio.moon.ui.util.AvatarActivity;
import net.zalralio.moon.ui.util.FirebaseImageLoader;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

public class ProfileFragment extends AdMobFragment {

    private static final String TAG = LogHelper.makeLogTag(ProfileFragment.class);

    /**
     * Request codes are matched in onActivityResult to tell the crop picker's result from the
     * built-in avatar picker's result.
     */
    public static final int REQUEST_CUSTOM_AVATAR_CODE = 991;
    public static final int REQUEST_APP_AVATAR_CODE = 999;
    /**
     * Matched in onRequestPermissionsResult for the storage permission request.
     */
    private static final int REQUEST_APP_PERMISSION = 101;

    private FirebaseStorage mFirebaseStorage;

    private EditText mEditTextAlias;
    private TextView mTextViewId;
    private ImageView mImageViewAvatar;
    /**
     * Read from the fragment arguments; it selects the intro text and whether nextStep opens
     * MoonphasesActivity before finishing.
     */
    private boolean isFromPolicy;
    /**
     * Holds the stored avatar URL, the content URI string returned by the crop screen, or the
     * "avatar" extra from AvatarActivity, depending on the last pick.
     */
    private String mCurrentAvatarURL;
    /**
     * true only after a crop result; it routes uploadImage to the storage upload instead of using
     * the URL as is.
     */
    private boolean isAvatarCustom;
    private View mOptionsCard;

    private boolean isAliasChanged = false;
    private boolean isAvatarChanged = false;

    public ProfileFragment() {
        mFirebaseStorage = FirebaseStorage.getInstance();
    }

    /**
     * onCreateView reads "_SHOW_PROFILE_KEY" from getArguments(), so the fragment must be created
     * through this factory for that bundle to exist.
     */
    public static ProfileFragment getInstance(boolean isFromPolicy) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("_SHOW_PROFILE_KEY", isFromPolicy);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, null, false);
        isFromPolicy = getArguments().getBoolean("_SHOW_PROFILE_KEY");
        mTextViewId = (TextView) v.findViewById(R.id.tvUserId);
        TextView tvProfileIntro = (TextView) v.findViewById(R.id.tvProfileIntro);
        // Html.fromHtml renders markup contained in the string resource instead of showing it
        // literally.
        tvProfileIntro.setText(Html.fromHtml(isFromPolicy ?
                getString(R.string.text_sign_in_description_intro) :
                getString(R.string.text_sign_in_description)));

        mImageViewAvatar = (ImageView)v.findViewById(R.id.ivUserAvatar);
        View.OnClickListener onClickCustomAvatar = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCustomAvatar();
            }
        };

        View customAvatar = v.findViewById(R.id.ivCustomAvatar);
        customAvatar.setOnClickListener(onClickCustomAvatar);
        // GONE rather than INVISIBLE, so the layout doesn't keep space for the custom-avatar
        // button when the feature is off.
        customAvatar.setVisibility(MoonphasesApplication.isCustomAvatarEnabled() ? View.VISIBLE : View.GONE);

        View appAvatar = v.findViewById(R.id.ivAppAvatar);
        appAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAvatar();
            }
        });
        
        mEditTextAlias = (EditText)v.findViewById(R.id.etUserAlias);
        // Caps typed input at the configured alias length, which is narrowed from long to int
        // here.
        mEditTextAlias.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int)MoonphasesApplication.getAliasLengthLimit())});

        mOptionsCard = v.findViewById(R.id.moonCardOption);

        String alias = MoonphasesApplication.getAlias();

        // The stored alias is put into the field only when one exists, so a first-time user sees
        // the empty field.
        if(!StringUtils.isEmpty(alias))
            mEditTextAlias.setText(alias);

        mTextViewId.setText(String.format(getString(R.string.text_user_id),
                MoonphasesApplication.getFirebaseUserId()));

        View buttonCancel = v.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the stored avatar URL, discards any pick and ends the activity
                // with RESULT_CANCELED, without saving.
                mCurrentAvatarURL = MoonphasesApplication.getAvatar();
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                getActivity().finish();
            }
        });

        View buttonSave = v.findViewById(R.id.buttonAccept);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When neither the alias nor the avatar changed, no network call is made and the
                // flow goes straight to nextStep.
                if(isAvatarChanged || isAliasChanged) {
                    validateAndSave();
                }else
                    nextStep();
            }
        });

        // Reset on each view creation, so a newly built view starts with no unsaved changes.
        isAvatarChanged = false;
        isAliasChanged = false;

        // The saved state is passed so the permission is requested only on a fresh start, not
        // again after recreation.
        checkAppPermission(savedInstanceState);

        mCurrentAvatarURL = MoonphasesApplication.getAvatar();

        // The watcher is attached after the stored alias is filled in, so that prefill doesn't
        // count as an edit. Any later keystroke sets the flag, even one that restores the original
        // text.
        mEditTextAlias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isAliasChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView, once the view tree exists; the stored
        // avatar and the background load independently.
        loadAvatarImageFromStorage(mCurrentAvatarURL);
        loadBackground();
    }

    /**
     * Needs connectivity and a non-empty alias; an empty alias shows an error on the field and
     * nothing is sent.
     */
    private void validateAndSave() {
        if(Utils.isOnline(getActivity())) {
            String alias = mEditTextAlias.getText().toString();
            if(StringUtils.isEmpty(alias)) {
                mEditTextAlias.setError(getString(R.string.dialog_message_no_empty));
            }else{
                uploadImage(mCurrentAvatarURL, alias);
            }
        }else{
            Snackbar.make(getView().findViewById(R.id.profileView),
                    R.string.dialog_message_no_conection,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop result carries a content URI, which is previewed straight from the device rather
        // than from storage.
        if (requestCode == REQUEST_CUSTOM_AVATAR_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null && data.getData() != null) {
                Uri uri = data.getData();
                mCurrentAvatarURL = uri.toString();
                isAvatarChanged = true;
                isAvatarCustom = true;
                loadAvatarImageFromFile(mCurrentAvatarURL);
            }
        }else if(requestCode == REQUEST_APP_AVATAR_CODE && resultCode == Activity.RESULT_OK){
            if(data != null) {
                mCurrentAvatarURL = data.getStringExtra("avatar");
                isAvatarChanged = true;
                isAvatarCustom = false;
                loadAvatarImageFromStorage(mCurrentAvatarURL);
            }
        }
    }

    private void selectCustomAvatar() {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        startActivityForResult(intent, REQUEST_CUSTOM_AVATAR_CODE);
    }

    private void selectAvatar() {
        Intent intent = new Intent(getActivity(), AvatarActivity.class);
        startActivityForResult(intent, REQUEST_APP_AVATAR_CODE);
    }

    /**
     * The upload branch runs when the avatar changed or the current one counts as the default. For
     * example, an alias-only edit with a non-default stored avatar goes straight to
     * saveOrCreateUser. With the default avatar, the same edit first passes through
     * uploadAnAppImage, which stores that URL again.
     */
    private void uploadImage(String file, final String alias) {
        if(isAvatarChanged || MoonphasesApplication.isDefaultAvatar(file)) {
            showProgress();
            if (!isAvatarCustom) {
                uploadAnAppImage(file, alias);
            } else {
                // The object name joins the Firebase user id and a random UUID, so each upload
                // writes a new object instead of replacing an earlier one.
                StorageReference storageRef = mFirebaseStorage
                        .getReferenceFromUrl("gs://avatar-store.example/avatars/users/"
                                + MoonphasesApplication.getFirebaseUserId()
                                + "-" + UUID.randomUUID());

                uploadNewCustomImage(file, alias, storageRef);
            }

        }else{
            saveOrCreateUser(alias);
        }
    }

    /**
     * Built-in avatars already exist in storage, so nothing is uploaded; the given URL is recorded
     * as the avatar directly.
     */
    private void uploadAnAppImage(final String file, final String alias) {
        handleSucessUploadingImage(file, alias);
    }

    private void uploadNewCustomImage(final String file, final String alias, final StorageReference reference) {
        // The picked image is resized, then encoded as PNG; PNG is lossless, so Bitmap.compress
        // ignores the quality value 80.
        Bitmap bmp = ImageUtils.getImageResized(getActivity(), Uri.parse(file));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 80, stream);
        byte byteArray[] = stream.toByteArray();

        // The upload runs asynchronously. On success the new object's reference string becomes the
        // avatar URL; on failure the spinner is dismissed and a Snackbar is shown.
        reference.putBytes(byteArray)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleErrorUploadingImage(e);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        handleSucessUploadingImage(reference.toString(), alias);
                    }
                });
    }

    /**
     * The avatar is stored before saveOrCreateUser because that method builds the User from
     * MoonphasesApplication.getAvatar(); reversing the two calls would send the old avatar.
     */
    private void handleSucessUploadingImage(String imageUrl, String alias) {
        Log.d(TAG, "Avatar Uploaded: " + imageUrl);
        MoonphasesApplication.setAvatar(imageUrl);
        saveOrCreateUser(alias);
    }

    private void handleErrorUploadingImage(@NonNull Exception e) {
        dismissProgress();
        Snackbar.make(getView().findViewById(R.id.profileView),
                R.string.text_avatar_error,
                Snackbar.LENGTH_SHORT).show();
        Log.e(TAG, e.getMessage());
    }

    /**
     * From the policy flow, MoonphasesActivity is started first with this activity's intent extras
     * forwarded, then the host finishes with RESULT_OK. If the fragment is detached and
     * getActivity() returns null, the resulting NullPointerException is logged instead.
     */
    private void nextStep() {
        dismissProgress();
        try {
            FragmentActivity activity = getActivity();
            if (isFromPolicy) {
                Intent next = new Intent(activity, MoonphasesActivity.class);
                next.putExtras(activity.getIntent().getExtras());
                startActivity(next);
            }

            Intent returnIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }catch(NullPointerException npe){
            Log.e(TAG, npe.getMessage());
        }
    }

    /**
     * Sends a User with id 0 built from the alias and values held by MoonphasesApplication (token,
     * Firebase id, device id, avatar, app version). The record is applied locally only after the
     * server answers.
     */
    private void saveOrCreateUser(final String alias) {
        APIUser apiUser = APIUser.instance();
        try {
            apiUser.saveOrCreateUser(new User(0l,
                    alias,
                    MoonphasesApplication.getToken(),
                    MoonphasesApplication.getFirebaseUserId(),
                    MoonphasesApplication.getDeviceId_2(),
                    MoonphasesApplication.getAvatar(),
                    MoonphasesApplication.appVersion()), new APIUser.APIUserCallback() {
                @Override
                public void onSuccess(int status, User user) {
                    // Notifications are configured and the returned user and alias are stored
                    // before nextStep closes the screen, so the next screen sees them.
                    MoonphasesApplication.configureCommunityNotifications();

                    MoonphasesApplication.setUser(user);
                    MoonphasesApplication.setAlias(alias);

                    Log.e(TAG, "New user created... ");

                    nextStep();
                }

                @Override
                public void onError(int status) {
                    Log.e(TAG, "Unable to create user... ");
                    dismissProgress();
                    // The fragment's view may be gone by the time the callback runs; the
                    // NullPointerException from getView() is caught so nothing is shown.
                    try {
                        Snackbar.make(getView().findViewById(R.id.profileView),
                                R.string.dialog_option_error,
                                Snackbar.LENGTH_SHORT).show();
                    }catch(NullPointerException npe){}
                }
            });
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed; no callback runs, so the progress indicator
            // isn't dismissed here.
            e.printStackTrace();
        }
    }

    /**
     * Loads the local content URI into the avatar view, caching only the source data on disk. Both
     * listener methods dismiss progress and return false, so Glide still places the image or
     * handles the error on the target.
     */
    private void loadAvatarImageFromFile(String file){
        Glide.with(this)
                .load(file)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.empty_photo)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        dismissProgress();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        dismissProgress();
                        return false;
                    }
                })
                .into(mImageViewAvatar);
    }

    private void loadAvatarImageFromStorage(String storageUrl){
        // Only loads when online and an alias is already stored or an avatar was just picked. A
        // user without an alias keeps whatever the view currently shows until picking one.
        if(Utils.isOnline(getContext()) && (isAvatarChanged || !StringUtils.isEmpty(MoonphasesApplication.getAlias()))) {
            StorageReference gsReference = mFirebaseStorage
                    .getReferenceFromUrl(storageUrl);

            // The request is bound to the application context rather than the fragment, so Glide
            // doesn't cancel it when the fragment stops.
            Context context =  MoonphasesApplication.getAppContext();

            Glide.with(context)
                    .using(new FirebaseImageLoader())
                    .load(gsReference)
                    .crossFade()
                    .placeholder(R.drawable.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<StorageReference, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                            dismissProgress();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            dismissProgress();
                            return false;
                        }
                    })
                    .into(mImageViewAvatar);
        }
    }

    /**
     * With the permission already granted, the options card is shown at once. Without it, the
     * request is made only on a fresh start (null saved state), so a recreated fragment doesn't
     * ask again.
     */
    private void checkAppPermission(Bundle savedInstanceState) {
        if (!Utils.checkWriteExternalStoragenPermission(getActivity())) {
            if (savedInstanceState == null) {
                requestAppPermission();
            }
        } else {
            appPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_APP_PERMISSION:
                try {
                    // An empty grantResults array, as when the request is interrupted, throws and
                    // is logged; a denial leaves the options card hidden.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        appPermissionGranted();
                    }
                } catch (ArrayIndexOutOfBoundsException aioe) {
                    Log.e(TAG, aioe.getMessage());
                }
                return;
        }
    }

    /**
     * AvatarProvider is initialised before the options card is shown, so the pickers become
     * reachable only after the permission is granted.
     */
    private void appPermissionGranted(){
        AvatarProvider.init();
        mOptionsCard.setVisibility(View.VISIBLE);
    }

    private void requestAppPermission() {
        // Calling the fragment's requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_APP_PERMISSION);
    }

    /**
     * Same loading as in MessagesActivity, but the image goes onto this fragment's profileView.
     * getView() can be null by the time Glide calls back; that and any other exception is caught
     * and ignored.
     */
    private void loadBackground() {
        try {

            Log.d(TAG, "Loading Background...");

            StorageReference gsReference = mFirebaseStorage
                    .getReferenceFromUrl(MoonphasesApplication.getBackgoundImageUrl());

            Glide.with(getActivity())
                    .using(new FirebaseImageLoader())
                    .load(gsReference)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_photo)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    getView().findViewById(R.id.profileView)
                                            .setBackground(resource.getCurrent());
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

}
