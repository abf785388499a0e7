/*
 * Detail screen for the Photo passed in the "photo" extra. The activity fills in the image, alias
 * and title itself, hands the same Photo to PhotoDetailFragment for the comment list, and passes
 * it on to the comment screen.
 */
package net.zalralio.moon.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.FirebaseImageLoader;

/**
 * One photo with its alias and title over its comments ({@link PhotoDetailFragment}); the
 * comment button opens {@link PhotoCommentActivity}.
 */
public class PhotoDetailActivity extends AppCompatActivity {

    /**
     * Opens the photo, the hero view (its thumbnail) moving into the large image.
     */
    public static void launch(Activity activity, Photo photo, View heroView) {
        Intent intent = new Intent(activity, PhotoDetailActivity.class);
        intent.putExtra("photo", photo);
        // The matching view in the detail layout must carry the transition name "photo" for the
        // shared-element move to pair with heroView.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, heroView, "photo");
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // launch and the comment button both use the "photo" key; onCreate assumes the extra is
        // present.
        final Photo photo = (Photo) getIntent().getSerializableExtra("photo");

        ImageView image = (ImageView) findViewById(R.id.ivPhoto);
        // Without a storage URL, the empty placeholder is set directly and Glide is skipped.
        if (photo.getPhotoUrl() == null) {
            image.setImageResource(R.drawable.empty_photo);
        } else {
            // The URL becomes a StorageReference that FirebaseImageLoader streams.
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, and
            // the placeholder shows until loading ends.
            Glide.with(this)
                    .using(new FirebaseImageLoader())
                    .load(FirebaseStorage.getInstance().getReferenceFromUrl(photo.getPhotoUrl()))
                    .placeholder(R.drawable.empty_photo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
        ((TextView) findViewById(R.id.tvAlias)).setText(String.format(getString(R.string.board_contribution_by_user), photo.getAlias()));
        ((TextView) findViewById(R.id.tvTitle)).setText(photo.getTitle());

        findViewById(R.id.commentFAB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // photo is final so this listener can capture it; the comment screen receives it
                // under the same key.
                startActivity(new Intent(PhotoDetailActivity.this, PhotoCommentActivity.class).putExtra("photo", photo));
            }
        });

        // The fragment manager restores the fragment on recreation, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PhotoDetailFragment.createInstance(photo))
                    .commit();
        }
    }
}
