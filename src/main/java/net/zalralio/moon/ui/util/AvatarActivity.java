/*
 * Lets the user pick an avatar from a grid of images kept in Firebase Storage. AvatarProvider
 * gives the count and the Storage URL for each position, and Glide loads each cell through
 * FirebaseImageLoader. Tapping a cell returns that URL to the caller as the "avatar" extra with
 * RESULT_OK and closes the screen. A connectivity receiver lives from onCreate to onDestroy and
 * warns when the device goes offline, while loadBackground sets the container's background from an
 * image URL held by the application.
 */
package net.zalralio.moon.ui.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.providers.AvatarProvider;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.Utils;

public class AvatarActivity extends AppCompatActivity {

    private static final String TAG = LogHelper.makeLogTag(AvatarActivity.class);
    /**
     * One progress bar is shared by every cell; it is shown whenever a cell starts loading and
     * hidden when any single load ends, even if other loads are still running.
     */
    private ProgressBar mProgressBar;
    /**
     * The Storage instance is fetched once, at construction, and reused for every reference built
     * here.
     */
    private FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.ui.util.AvatarActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatars);

        GridView gridview = (GridView) findViewById(R.id.avatargridview);
        gridview.setAdapter(new ImageAdapter(this));
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes AvatarProvider just as getView does, so the string returned
                // is the URL the tapped cell displayed.
                avatarSelected(AvatarProvider.getAvatar(position));
            }
        });
        // The receiver stays registered for the activity's whole life, even while it is stopped,
        // and is released only in onDestroy.
        registerReceiver(mConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mConnectivityChangeReceiver);
    }

    /**
     * An inner class, so it reaches the outer activity's resources, progress bar and Storage
     * instance directly.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return AvatarProvider.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks are resolved by position through AvatarProvider rather than through these
            // item and id values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The same pixel size fixes the cell's layout and Glide's decode size, so images are
            // decoded at the size the cell shows them.
            final int imageSize = getResources().getDimensionPixelSize(R.dimen.image_size);
            // Only new cells get layout, scaling and padding; a recycled view keeps the settings
            // it was given when first built.
            if (convertView == null) {
                int imagePadding = getResources().getDimensionPixelSize(R.dimen.small_margin);
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(imageSize, imageSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            } else {
                imageView = (ImageView) convertView;
            }
            mProgressBar.setVisibility(View.VISIBLE);
            // The avatar string has to be a Firebase Storage URL for a reference to be built from
            // it.
            StorageReference avatarReference = firebaseStorage.getReferenceFromUrl(AvatarProvider.getAvatar(position));
            // Loading into a recycled ImageView replaces any request still pending for it, and
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk for later
            // scrolling.
            Glide.with(AvatarActivity.this).using(new FirebaseImageLoader()).load(avatarReference).crossFade()
                    .placeholder(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).override(imageSize, imageSize)
                    .listener(new RequestListener<StorageReference, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide carry on with its normal handling of the
                            // target after a failure.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide still place the image into the cell
                            // itself.
                            return false;
                        }
                    }
                    )
                    .into(imageView);
            return imageView;
        }
    }

    private final BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change triggers this, but the message appears only when the
            // device is offline at that moment.
            if (!Utils.isOnline(context))
              Snackbar.make(findViewById(R.id.container), R.string.dialog_message_no_conection, Snackbar.LENGTH_SHORT).show();
        }
    };

    private void avatarSelected(String avatar) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("avatar", avatar);
        // The result is set before finish so the caller receives it.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void loadBackground() {
        // Any exception while building the reference or the request is swallowed, leaving the
        // background as the layout defines it.
        try {
            Log.d(TAG, "Loading Background...");
            StorageReference backgroundReference = firebaseStorage
                    .getReferenceFromUrl(MoonphasesApplication.getBackgoundImageUrl());
            Glide.with(this).using(new FirebaseImageLoader()).load(backgroundReference).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.empty_photo).into(
                            new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    try {
                                    // setBackground exists only from API 16 (JELLY_BEAN), so older
                                    // devices keep the layout's background.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        findViewById(R.id.container)
                                                .setBackground(resource.getCurrent());
                                    }
                                    }
                                    catch (Exception fe){}
                                }
                            }
                    );
        }
        catch (Exception fe){}
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.ui.util.AvatarActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.ui.util.AvatarActivity");
        super.onStart();
    }
}
