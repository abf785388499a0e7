/*
 * Robolectric tests of the photo gallery, run against the stub server from TestSupport.server().
 * Photos are posted through APIPhoto, then MoonphasesActivity is built and its RecyclerView is
 * read. post() blocks until the server acknowledges. list() waits for an exact item count and lays
 * the list out so rows exist, and item() reads one of those laid-out rows, so list() must run
 * before item(). Other tests follow the upload path from the add button through ProfileActivity
 * and CropActivity, the delete and admin rules, the comment screens, and Photo's JSON and Parcel
 * round trips.
 */
package net.zalralio.moon.ui.photos;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.api.APIPhoto;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.ProfileActivity;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.util.Constants;

import static net.zalralio.moon.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The rule's server backs both APIPhoto and TestSupport.call, which is how a photo posted here
     * shows up in the activity's list and in the checks of server state.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();
    /**
     * Set in setUp after the anonymous sign-in, from MoonphasesApplication.getFirebaseUserId(), so
     * its Firebase id is the signed-in user's; other has a fixed id that does not match it.
     */
    private User me;
    private final User other = new User(2L, "Bob", "t2", "bob-uid", "d2", "gs://moonphases/avatars/b.png", "1");

    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        // Remote config starts from the app's default XML in each test; the admin case later
        // overrides it through TestSupport.remoteConfig.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        me = new User(1L, "Ann", "t1", MoonphasesApplication.getFirebaseUserId(), "d1", "gs://moonphases/avatars/a.png", "1");
    }

    private void post(User owner, String title, String channel) {
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        final boolean[] done = {false};
        // The photo has id 0 and a null URL, while the poster's id, token, Firebase id and the
        // User itself come from owner, so the list later shows the owner's name.
        APIPhoto.instance().postPhoto(new Photo(0L, owner.getId(), owner.getToken(), "1", "0", "f", title, null, channel, owner.getFireBaseId(), "1", owner),
                new Notification(false, owner, title, "", channel, "PHOTO_NEW_EVENT", "1", owner.getFireBaseId()),
                new APIPhoto.APIPhotoCallback() {
                    public void onSuccess(int code) { done[0] = true; }
                    // Any error code fails the test by throwing an AssertionError that carries the
                    // code.
                    public void onError(int code) { throw new AssertionError(code); }
                });
        // Blocking until onSuccess keeps the posts in call order on the server, which the
        // oldest-first checks depend on.
        await(() -> done[0]);
    }

    private static RecyclerView list(Activity activity, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        // The count must match exactly rather than be at least the given number, so a caller also
        // waits out deletions: list(main, 3) returns only once the removed row is gone.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A fixed 480x800 measure and layout makes the RecyclerView create view holders for its
        // visible rows; without it findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View item(RecyclerView list, int position) {
        // Only rows placed within the 800-pixel layout have a holder; a position off screen or
        // past the end gives null, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ActivityController<MoonphasesActivity> gallery() {
        // Built with the same action string that post() puts on its notifications; setup() takes
        // the activity through create, start and resume.
        return Robolectric.buildActivity(MoonphasesActivity.class, new Intent("PHOTO_NEW_EVENT")).setup();
    }

    @Test
    public void browseListsTheChannelsPhotosOldestFirst() {
        // Of the three posts, the one in other_channel must not show, which leaves two rows in
        // posting order: Ann's first, then Bob's.
        post(me, "First", Constants.getPhotoChildReference());
        post(other, "Elsewhere", "other_channel");
        post(other, "Second", Constants.getPhotoChildReference());

        RecyclerView list = list(gallery().get(), 2);
        assertEquals("By Ann", ((TextView) item(list, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("By Bob", ((TextView) item(list, 1).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void uploadGoesThroughProfileAndCropToStorageAndServer() throws Exception {
        // With an empty alias, the add button sends the user to ProfileActivity first instead of
        // straight to cropping.
        MoonphasesApplication.setAlias("");
        MoonphasesActivity main = gallery().get();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.addPhotoFAB).performClick();
        Intent profile = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Alias and user are set before the profile result arrives, as if the profile had been
        // filled in; the OK result then leads on to CropActivity.
        MoonphasesApplication.setAlias("Ann");
        MoonphasesApplication.setUser(me);
        shadow.receiveResult(profile, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        // Storage permissions are granted before CropActivity is built, because it starts the
        // picker as soon as it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The picked image is a 2400x1600 PNG written to the cache dir and returned to the
            // crop screen as a file Uri.
            Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertTrue(cropActivity.isFinishing());
        // The crop's result Intent carries the Uri of the cropped image in its data.
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        // Worked through: 2400x1600 read at a quarter is 600x400, and the centre square takes the
        // shorter side, so it is 400 by 400.
        Bitmap square = ImageUtils.getImageResized(RuntimeEnvironment.getApplication(), cropped.getData());
        // 2400x1600 is read at a quarter (longest side at most 1024), then cut to its centre square.
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());

        // Handing the crop result back to the main activity starts the upload; list(main, 1) then
        // waits until the new photo is listed.
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);
        list(main, 1);
        String photos = TestSupport.call("GET", "/api/photo/channel/photos", null);
        // The channel's only photo on the server is the one just uploaded, and its photoUrl points
        // into the storage bucket.
        String url = new ObjectMapper().readTree(photos).get(0).get("photoUrl").asText();
        assertTrue(url, url.startsWith("gs://storage-bucket.example/photos/-"));
        String stored = TestSupport.call("GET", "/v0/b/storage-bucket.example/o/" + Uri.encode(url.substring(28)), null);
        assertTrue(stored, stored.contains("\"size\":"));
    }

    @Test
    public void cropCancelledGivesNoResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built with no Intent and only read permission, it still starts its picker, and
        // cancelling that makes it finish with RESULT_CANCELED.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class).setup().get();
        shadowOf(cropActivity).receiveResult(shadowOf(cropActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cropActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropActivity).getResultCode());
    }

    @Test
    public void ownPhotoCanBeDeletedAndOthersOnlyByAnAdmin() throws Exception {
        // me is the signed-in user, so its two photos get the row menu and Bob's do not.
        MoonphasesApplication.setUser(me);
        post(other, "Bob's", Constants.getPhotoChildReference());
        post(me, "Mine", Constants.getPhotoChildReference());
        post(me, "Mine too", Constants.getPhotoChildReference());
        post(other, "Bob's again", Constants.getPhotoChildReference());
        MoonphasesActivity main = gallery().get();
        RecyclerView list = list(main, 4);
        // Row 0 is Bob's photo and shows no menu to a non-admin.
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.ivMenu).getVisibility());

        // Row 1 is Mine; the positive button confirms the delete.
        item(list, 1).findViewById(R.id.ivMenu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(main, 3);
        // The next photo moved up without being bound again; deleting it removes that photo.
        item(list, 1).findViewById(R.id.ivMenu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(main, 2);
        // Bob's two photos are left, and row 1 is Bob's again, still without a menu.
        assertEquals("By Bob", ((TextView) item(list, 1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.ivMenu).getVisibility());
        assertTrue(TestSupport.call("GET", "/api/photo/channel/photos", null).contains("Bob's"));
        // No title containing Mine remains on the server, which covers both Mine and Mine too.
        assertTrue(!TestSupport.call("GET", "/api/photo/channel/photos", null).contains("Mine"));

        // Listing me's Firebase id under app_admin_users makes a freshly built gallery show the
        // menu on Bob's photo as well.
        TestSupport.remoteConfig("{\"app_admin_users\":\"" + me.getFireBaseId() + "\"}");
        assertEquals(View.VISIBLE, item(list(gallery().get(), 2), 0).findViewById(R.id.ivMenu).getVisibility());
    }

    @Test
    public void openedPhotoShowsItsCommentsAndTakesANewOne() throws Exception {
        MoonphasesApplication.setUser(me);
        post(other, "Full moon", Constants.getPhotoChildReference());
        MoonphasesActivity main = gallery().get();
        // The Intent started by tapping the row is then used to build PhotoDetailActivity.
        item(list(main, 1), 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<PhotoDetailActivity> detail = Robolectric.buildActivity(PhotoDetailActivity.class, open).setup();
        assertEquals("Full moon", ((TextView) detail.get().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("By Bob", ((TextView) detail.get().findViewById(R.id.tvAlias)).getText().toString());
        // The comment list must be empty before any comment is sent.
        list(detail.get(), 0);

        detail.get().findViewById(R.id.commentFAB).performClick();
        PhotoCommentActivity comment = Robolectric.buildActivity(PhotoCommentActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        EditText text = (EditText) comment.findViewById(R.id.messageEditText);
        // Sending empty text sets an error on the field instead of sending.
        comment.findViewById(R.id.sendButton).performClick();
        assertNotNull(text.getError());
        text.setText("Lovely");
        // The counter shows what is left of the length limit: Lovely has 6 characters, so it reads
        // the limit minus 6.
        assertEquals(String.valueOf(MoonphasesApplication.getPhotoCommentLengthLimit() - 6), ((TextView) comment.findViewById(R.id.messageLimitText)).getText().toString());
        comment.findViewById(R.id.sendButton).performClick();
        await(comment::isFinishing);

        // Pausing and resuming the detail screen makes it load the comments again, and there is
        // now one.
        detail.pause().resume();
        list(detail.get(), 1);
        // Comments live in the message service under the channel "photos_<id>_<title>".
        assertTrue(TestSupport.call("GET", "/api/message/channel/photos_1_Full%20moon?limit=10", null).contains("Lovely"));
    }

    @Test
    public void photoSurvivesJsonAndTheIntentExtra() throws Exception {
        Photo photo = new Photo(7L, 1L, "t1", "1", "0", "f", "Moon", "gs://b/p", "photos", "uid", "1", me);
        // A Jackson round trip: the Photo is written to JSON and read back as a Photo.
        Photo read = new ObjectMapper().readValue(new ObjectMapper().writeValueAsString(photo), Photo.class);
        assertEquals(7L, read.getId());
        assertEquals("Moon", read.getTitle());
        assertEquals("gs://b/p", read.getPhotoUrl());
        assertEquals("uid", read.getFireBaseUserId());
        // The alias comes from the nested User, whose name is Ann.
        assertEquals("Ann", read.getAlias());

        Parcel parcel = Parcel.obtain();
        // The Photo goes into the Intent as a Serializable extra, and the whole Intent is written
        // to a Parcel.
        new Intent().putExtra("photo", photo).writeToParcel(parcel, 0);
        // Reading must start from position 0; otherwise createFromParcel would begin at the end of
        // the written data.
        parcel.setDataPosition(0);
        Photo extra = (Photo) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("photo");
        assertEquals("Moon", extra.getTitle());
        assertEquals("Ann", extra.getAlias());
    }
}
