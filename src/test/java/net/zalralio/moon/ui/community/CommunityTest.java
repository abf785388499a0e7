/*
 * Tests the community features end to end against TestSupport's server: profile and avatar choice,
 * the chat list and its length limit, deleting, listing one author's messages, channel
 * registration per notification preference, restarts, error answers, token refresh, background
 * notifications, JSON mapping and the server's own query rules. Helpers post messages through
 * `APIMessage` and wait for success, upload files to the server's storage endpoint, build the
 * activities, and lay out a RecyclerView so its rows exist. `me` is rebuilt in `setUp` after the
 * anonymous sign-in, so it carries the signed-in id. Several tests call `TestSupport.restart()` to
 * start the application again with the preferences kept.
 */
package net.zalralio.moon.ui.community;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.api.APIUser;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.notifications.InstanceIDService;
import net.zalralio.moon.providers.AvatarProvider;
import net.zalralio.moon.ui.board.BoardEditorActivity;
import net.zalralio.moon.ui.photos.Photo;
import net.zalralio.moon.ui.photos.PhotoCommentActivity;
import net.zalralio.moon.ui.util.AvatarActivity;

import static net.zalralio.moon.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    /**
     * One minute in milliseconds; `message` subtracts minutesAgo * MINUTE from now, so 5 gives a
     * timestamp 300000 ms in the past.
     */
    private static final long MINUTE = 60000;

    @Rule
    public final ExternalResource server = TestSupport.server();
    private User me;
    /**
     * Fixed Firebase id "bob-uid", which the author listing and the photo owner are compared
     * against.
     */
    private final User other = new User(2L, "Bob", "t2", "bob-uid", "d2", "gs://moonphases/avatars/bob.png", "1");
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
        FirebaseAuth.getInstance().signInAnonymously();
        // Built after the sign-in so its Firebase id is the signed-in user's; it has no avatar.
        me = new User(1L, "Ann", "t1", MoonphasesApplication.getFirebaseUserId(), "d1", null, "1");
    }

    private static Message message(User author, String channel, String text, long minutesAgo, String place) {
        // A non-null place sets the show-location flag and stores the place; for example "Madrid"
        // gives a message whose `canShowLocation` is true, as the JSON test checks.
        return new Message(channel, "moon", text, "NA", author.getId(), System.currentTimeMillis() - minutesAgo * MINUTE, 0,
                0, 0, place != null, place, "1", author.getFireBaseId(), author);
    }

    private static void post(Message message) {
        final boolean[] done = {false};
        // The notification carries the message's channel and text; the call blocks until success,
        // and an error fails the test with its code.
        APIMessage.instance().postMessage(message, new Notification(false, null, "", message.getText(), message.getChannel(), "MESSAGE_SENT_EVENT", "1", ""),
                new APIMessage.APIMessageCallback() {
                    public void onSuccess(int code) { done[0] = true; }
                    public void onError(int code) { throw new AssertionError(code); }
                });
        await(() -> done[0]);
    }

    private static void store(String name, byte[] bytes) throws IOException {
        // The name is URL-encoded, so a path such as "avatars/a2.png" travels as one query value,
        // slash included.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.SERVER + "/v0/b/moonphases/o?name=" + Uri.encode(name)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(bytes);
        // Reading the response code sends the request; anything other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to PNG: a small valid image for the server to store and
        // for the app to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static RecyclerView list(Activity activity, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        // Waits for the item count first, then measures and lays out at a fixed 480x800, because a
        // RecyclerView creates view holders only during layout.
        await(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View item(RecyclerView list, int position) {
        // Only positions laid out within the 800-pixel height made by `list` have a view holder to
        // return.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MoonphasesActivity community() {
        // The intent action makes the main activity open on the community screen, whose message
        // list and send area the tests then use.
        return Robolectric.buildActivity(MoonphasesActivity.class, new Intent("_SHOW_COMMUNITY_KEY")).setup().get();
    }

    private static ProfileActivity profile() throws Exception {
        // Policies accepted and storage permission granted before the profile screen is built.
        MoonphasesApplication.setAcceptPolicies(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The avatars are kept for the whole process; this test's storage has its own.
        Field avatars = AvatarProvider.class.getDeclaredField("mThumbIds");
        // Emptying the list makes `AvatarProvider.size()` start at 0, which the avatar-list test
        // asserts.
        avatars.setAccessible(true);
        ((List<?>) avatars.get(null)).clear();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static boolean registered(String channel, String token) {
        try {
            // Membership is a text check for the token in quotes within the channel's registration
            // listing.
            return TestSupport.call("GET", "/api/register/channel/" + channel, null).contains("\"" + token + "\"");
        } catch (IOException e) {
            // Rethrown unchecked, so callers need not handle IOException.
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileSavesTheAliasWithAnAppAvatarAndRefusesAnEmptyOne() throws Exception {
        // The list names two avatars but only the second gets an image; grid position 1 is that
        // avatar, the URL the saved user must carry.
        store("avatars/avatars.json", "{\"values\":[\"gs://moonphases/avatars/a1.png\",\"gs://moonphases/avatars/a2.png\"]}".getBytes("UTF-8"));
        store("avatars/a2.png", png());
        ProfileActivity activity = profile();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.ivAppAvatar).performClick();
        // The profile asks for an avatar with a result; that request builds the picker activity.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        AvatarActivity avatars = Robolectric.buildActivity(AvatarActivity.class, pick).setup().get();
        GridView grid = (GridView) avatars.findViewById(R.id.avatargridview);
        // Two entries, one for each URL in the stored list.
        await(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        // Delivers the picker's result intent to the profile as RESULT_OK, as the system would.
        shadow.receiveResult(pick, Activity.RESULT_OK, shadowOf(avatars).getResultIntent());
        // A first-time user, with no alias yet, sees the avatar picked.
        ImageView avatar = (ImageView) activity.findViewById(R.id.ivUserAvatar);
        // The avatar view shows a Glide image, alone or fading in.
        await(() -> shows(avatar));

        EditText alias = (EditText) activity.findViewById(R.id.etUserAlias);
        alias.setText("");
        activity.findViewById(R.id.buttonAccept).performClick();
        // An empty alias sets an error and keeps the screen open.
        assertNotNull(alias.getError());
        assertFalse(activity.isFinishing());

        alias.setText("Ann");
        activity.findViewById(R.id.buttonAccept).performClick();
        await(activity::isFinishing);
        // After a valid save the application's user holds the alias, the picked avatar URL and id
        // 1.
        User user = MoonphasesApplication.getUser_2();
        assertEquals("Ann", user.getAlias());
        assertEquals("gs://moonphases/avatars/a2.png", user.getAvatar());
        assertEquals(Long.valueOf(1), user.getId());
        // The server's record for this device's token has the alias too.
        assertTrue(TestSupport.call("GET", "/api/user/token/" + MoonphasesApplication.getToken(), null).contains("\"alias\":\"Ann\""));
    }

    @Test
    public void theAvatarListLoadsWhileTheMainThreadRunsOn() throws Exception {
        // A single avatar, so the list is complete at size 1.
        store("avatars/avatars.json", "{\"values\":[\"gs://moonphases/avatars/a1.png\"]}".getBytes("UTF-8"));
        // The download waits until the test releases it (at most 20 s).
        CountDownLatch release = new CountDownLatch(1);
        // Counts AsyncTask submissions, to prove the download was started while it is still held.
        AtomicInteger downloads = new AtomicInteger();
        // Each AsyncTask is counted and run on its own thread, which first waits for the latch, so
        // the download can be held while the main thread goes on.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            downloads.incrementAndGet();
            // A daemon thread, so one still waiting when the test ends does not keep the JVM
            // alive; the 20-second wait also ends it.
            Thread thread = new Thread(() -> {
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait quits without running the task.
                    return;
                }
                work.run();
            });
            thread.setDaemon(true);
            thread.start();
        });
        // Returns with the activity fully set up while the download is still held, so loading the
        // avatars does not block the main thread.
        profile();
        await(() -> downloads.get() > 0);
        // Nothing is loaded while the task waits.
        assertEquals(0, AvatarProvider.size());
        release.countDown();
        // Once released, the single listed avatar arrives.
        await(() -> AvatarProvider.size() == 1);
    }

    @Test
    public void profileUploadsACustomAvatarToStorage() throws Exception {
        ProfileActivity activity = profile();
        // A small PNG in the cache directory stands for the cropped picture.
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        activity.findViewById(R.id.ivCustomAvatar).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the crop request with the file's URI, as the cropping activity would.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.etUserAlias)).setText("Ann");
        activity.findViewById(R.id.buttonAccept).performClick();

        await(activity::isFinishing);
        String avatar = MoonphasesApplication.getUser_2().getAvatar();
        // Custom avatars are stored under the users folder, named by the user's Firebase id
        // followed by a dash.
        String folder = "gs://avatar-store.example/avatars/users/" + me.getFireBaseId() + "-";
        assertTrue(avatar, avatar.startsWith(folder));
        assertTrue(TestSupport.call("GET", "/v0/b/avatar-store.example/o/" + Uri.encode(avatar.substring(26)), null).contains("\"size\":"));
    }

    @Test
    public void chatShowsTheNewestMessagesAndSendsWithinTheLimit() throws Exception {
        // Stored so the other user's avatar URL resolves and Glide can load it.
        store("avatars/bob.png", png());
        MoonphasesApplication.setUser(me);
        // Limits the chat to two messages; commit writes it before the community screen reads it.
        prefs.edit().putInt("pref_messages_count", 2).commit();
        // Three messages on the chat channel, 30, 10 and 5 minutes old, and one on a photo
        // channel; only the two newest chat ones may appear.
        post(message(other, "messages", "Too old", 30, null));
        post(message(other, "messages", "Earlier", 10, null));
        post(message(other, "messages", "Hello", 5, "Madrid"));
        post(message(other, "photos_1_Moon", "Elsewhere", 1, null));
        MoonphasesActivity main = community();
        RecyclerView list = list(main, 2);
        // Oldest of the shown two first: "Earlier", then "Hello".
        assertEquals("Earlier", text(item(list, 0), R.id.messageTextView));
        View row = item(list, 1);
        assertEquals("Bob", text(row, R.id.messengerTextView));
        assertEquals("Hello", text(row, R.id.messageTextView));
        assertEquals("5 minutes ago", text(row, R.id.timeTextView));
        // The location icon shows because "Hello" was posted with a place.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivLocation).getVisibility());
        ImageView avatar = (ImageView) row.findViewById(R.id.messengerImageView);
        // The row's avatar ends as a Glide drawable loaded from the stored image.
        await(() -> avatar.getDrawable() instanceof GlideDrawable);

        EditText edit = (EditText) main.findViewById(R.id.messageEditText);
        TextView counter = (TextView) main.findViewById(R.id.messageLimitText);
        View send = main.findViewById(R.id.sendArea);
        // The length limit comes from the application's configuration, so the test is independent
        // of its value.
        int limit = (int) MoonphasesApplication.getCommunityMessageLengthLimit();
        edit.setText("   ");
        // Whitespace only leaves sending disabled.
        assertFalse(send.isEnabled());
        // Builds limit + 5 'x' characters; a counter of 0 left shows the field cut the text to the
        // limit.
        edit.setText(new String(new char[limit + 5]).replace('\0', 'x'));
        assertEquals("0", counter.getText().toString());
        // The field keeps the limit's length, which can be sent.
        assertTrue(send.isEnabled());
        edit.setText("Hi Bob");
        // "Hi Bob" has 6 characters, so the counter shows the limit minus 6.
        assertEquals(String.valueOf(limit - 6), counter.getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();

        // The list stays at the two-message limit, and its newest row, at position 1, becomes the
        // sent text; `list` lays out again on each poll so the row reflects new data.
        await(() -> "Hi Bob".equals(text(item(list(main, 2), 1), R.id.messageTextView)));
        // Sent without a place, the own message hides the location icon.
        assertEquals(View.GONE, item(list(main, 2), 1).findViewById(R.id.ivLocation).getVisibility());
        // The field is cleared, and sending stays off until something is typed again.
        assertEquals("", edit.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void ownMessagesAndAnyAsAdminCanBeDeleted() throws Exception {
        MoonphasesApplication.setUser(me);
        post(message(other, "messages", "Bob's", 4, null));
        post(message(me, "messages", "Mine", 3, null));
        post(message(me, "messages", "Mine too", 2, null));
        post(message(other, "messages", "Bob's again", 1, null));
        MoonphasesActivity main = community();
        RecyclerView list = list(main, 4);
        // The menu is hidden on another user's message.
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.ivMenu).getVisibility());

        item(list, 1).findViewById(R.id.ivMenu).performClick();
        // Confirms the delete dialog for `me`'s first message; the list drops to three.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(main, 3);
        // The next row moved up without being bound again; deleting it removes that row.
        assertEquals("Mine too", text(item(list, 1), R.id.messageTextView));
        item(list, 1).findViewById(R.id.ivMenu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the moved row leaves only the other user's two messages.
        list(main, 2);
        assertEquals("Bob's", text(item(list, 0), R.id.messageTextView));
        assertEquals("Bob's again", text(item(list, 1), R.id.messageTextView));
        // Neither deleted text remains on the server's channel.
        assertFalse(TestSupport.call("GET", "/api/message/channel/messages", null).contains("Mine"));

        // Naming `me` an admin in remote config shows the menu on another user's row in a freshly
        // built community screen.
        TestSupport.remoteConfig("{\"app_admin_users\":\"" + me.getFireBaseId() + "\"}");
        assertEquals(View.VISIBLE, item(list(community(), 2), 0).findViewById(R.id.ivMenu).getVisibility());
    }

    @Test
    public void tappingAnAuthorListsThatUsersMessages() {
        post(message(other, "messages", "First", 3, null));
        post(message(me, "messages", "Mine", 2, null));
        post(message(other, "messages", "Second", 1, null));
        MoonphasesActivity main = community();
        // Row 0 is the other user's "First"; tapping its author area starts the message listing
        // for that user.
        item(list(main, 3), 0).findViewById(R.id.userIdLayout).performClick();

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen names the tapped author's Firebase id.
        assertEquals("User id: bob-uid", text(messages.getWindow().getDecorView(), R.id.tvUserId));
        // Only that author's two messages are listed, not `me`'s.
        RecyclerView list = list(messages, 2);
        assertEquals("First", text(item(list, 0), R.id.messageTextView));
        assertEquals("Second", text(item(list, 1), R.id.messageTextView));
    }

    @Test
    public void notificationSettingsRegisterAndUnregisterTheTokenPerChannel() {
        String token = MoonphasesApplication.getToken();
        // Each preference key is followed by the channels it controls; the photo preference
        // controls two.
        String[][] settings = {{"pref_notifications_new_message_enable", "messages"},
                {"pref_notifications_new_photo_enable", "photos", "photo_comments"},
                {"pref_notifications_new_contribution_enable", "posts"}};
        for (String[] setting : settings) {
            // Each commit reaches the application's preference listener, which registers the
            // token; the wait covers every channel of that key.
            prefs.edit().putBoolean(setting[0], true).commit();
            for (int i = 1; i < setting.length; i++) {
                // Copied to a local because a lambda can only capture effectively final variables,
                // and `i` changes.
                String channel = setting[i];
                await(() -> registered(channel, token));
            }
            // Turning the preference off must remove the token from each of its channels again.
            prefs.edit().putBoolean(setting[0], false).commit();
            for (int i = 1; i < setting.length; i++) {
                String channel = setting[i];
                await(() -> !registered(channel, token));
            }
        }
    }

    @Test
    public void aSecondStartRegistersTheTokenOnTheChannelsTurnedOn() throws Exception {
        // Turned on in an earlier run: the change itself registers nothing here.
        MoonphasesApplication.unregisterOnSharedPreferenceChangeListener((MoonphasesApplication) app);
        // With the listener removed, these values look like ones saved by an earlier run.
        prefs.edit().putBoolean("pref_notifications_new_message_enable", true)
                .putBoolean("pref_notifications_new_photo_enable", true)
                .putBoolean("pref_notifications_new_contribution_enable", true).commit();
        // The restarted application must register the token on all four channels from the stored
        // preferences alone.
        TestSupport.restart();
        String token = MoonphasesApplication.getToken();
        for (String channel : new String[]{"messages", "photos", "photo_comments", "posts"})
            await(() -> registered(channel, token));
    }

    @Test
    public void aNewStartRestoresTheSavedUserWhoPostsUnderItsAlias() throws Exception {
        // Saves a profile, then restarts, so the user must come back from storage rather than from
        // memory.
        ProfileActivity profile = profile();
        ((EditText) profile.findViewById(R.id.etUserAlias)).setText("Ann");
        profile.findViewById(R.id.buttonAccept).performClick();
        await(profile::isFinishing);
        TestSupport.restart();

        MoonphasesActivity main = community();
        // Waits for the restored user before sending.
        await(() -> MoonphasesApplication.getUser_2() != null);
        ((EditText) main.findViewById(R.id.messageEditText)).setText("Hi all");
        main.findViewById(R.id.sendArea).performClick();
        list(main, 1);

        // Photo id 7 in category "Moon"; its comment is expected on the channel "photos_7_Moon".
        Photo photo = new Photo(7L, 2L, "t2", "1", "0", "f", "Moon", "gs://b/p", "photos", "bob-uid", "1", other);
        PhotoCommentActivity comment = Robolectric.buildActivity(PhotoCommentActivity.class,
                new Intent(app, PhotoCommentActivity.class).putExtra("photo", photo)).setup().get();
        ((EditText) comment.findViewById(R.id.messageEditText)).setText("Lovely");
        comment.findViewById(R.id.sendButton).performClick();
        await(comment::isFinishing);

        BoardEditorActivity editor = Robolectric.buildActivity(BoardEditorActivity.class,
                new Intent(app, BoardEditorActivity.class).putExtra("category", "Moon")).setup().get();
        ((EditText) editor.findViewById(R.id.editTextPostName)).setText("Walk");
        ((EditText) editor.findViewById(R.id.messageEditText)).setText("Tonight");
        editor.findViewById(R.id.sendButton).performClick();
        await(editor::isFinishing);

        // The chat, the photo comment and the board post must each be stored with the restored
        // alias.
        for (String sent : new String[]{"/channel/messages", "/channel/photos_7_Moon", "/category/posts/Moon"})
            assertTrue(sent, TestSupport.call("GET", "/api/message" + sent + "?limit=5", null).contains("\"alias\":\"Ann\""));
    }

    @Test
    public void sendWithoutAProfileShowsTheErrorAndPostsNothing() throws Exception {
        // No user was set, so sending has no profile.
        MoonphasesActivity main = community();
        // The messages have loaded and their spinner is gone.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_ID") == null);
        ((EditText) main.findViewById(R.id.messageEditText)).setText("Hi all");
        main.findViewById(R.id.sendArea).performClick();
        // The error text appears somewhere in the activity's view tree.
        await(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.dialog_option_error)));
        // The spinner shown for the send is gone with it.
        shadowOf(Looper.getMainLooper()).idle();
        // The send's spinner is removed along with the error.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_ID"));
        // Nothing was stored on the chat channel.
        assertEquals("[]", TestSupport.call("GET", "/api/message/channel/messages", null));
    }

    @Test
    public void anAnswerThatIsNotAUserOrACountReportsOnlyTheError() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URLs.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and a plain text body, which is neither a user nor a
        // count.
        busy.createContext("/", exchange -> {
            byte[] page = "Service busy".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        try {
            String url = "http://127.0.0.1:" + busy.getAddress().getPort();
            // Points the user and message APIs at this stub through remote config.
            TestSupport.remoteConfig("{\"service_api_user\":\"" + url + "/api/user\",\"service_api_message\":\"" + url + "/api/message\"}");
            ProfileActivity profile = profile();
            ((EditText) profile.findViewById(R.id.etUserAlias)).setText("Ann");
            profile.findViewById(R.id.buttonAccept).performClick();
            await(() -> shows(profile.getWindow().getDecorView(), profile.getString(R.string.dialog_option_error)));
            // The failed save keeps the profile open.
            assertFalse(profile.isFinishing());

            List<String> calls = new ArrayList<>();
            APIUser.instance().getUser("t1", new APIUser.APIUserCallback() {
                public void onSuccess(int code, User user) { calls.add("user " + user); }
                public void onError(int code) { calls.add("user error " + code); }
            });
            APIMessage.instance().getChannelMessagesSizeAsync("messages", new APIMessage.APISizeMessageCallback() {
                public void onSuccess(int code, long size) { calls.add("size " + size); }
                public void onError(int code) { calls.add("size error " + code); }
            });
            // Both callbacks arrive asynchronously; sorting makes their order irrelevant.
            await(() -> calls.size() >= 2);
            Collections.sort(calls);
            // Each call reports only its error: 500 for the user lookup and 0 for the size, with
            // no success callback.
            assertEquals("[size error 0, user error 500]", calls.toString());
        } finally {
            // Stopped with no delay even when an assertion fails.
            busy.stop(0);
        }
    }

    @Test
    public void aUsersMessagesAreReadWithinTheLimit() {
        post(message(other, "messages", "First", 3, null));
        post(message(me, "messages", "Mine", 2, null));
        // The other user's newest message is on a photo channel; the user listing spans channels.
        post(message(other, "photos_1_Moon", "Second", 1, null));
        List<String> texts = new ArrayList<>();
        // A limit of 1 returns only that user's newest message, "Second".
        APIMessage.instance().getUserMessages(other.getId(), 1, new APIMessage.APIGetMessageCallback() {
            public void onSuccess(int code, List<Message> messages) {
                for (Message message : messages)
                    texts.add(message.getText());
                // Marks that the callback finished, so the wait knows the list is complete.
                texts.add("done");
            }
            public void onError(int code) { throw new AssertionError(code); }
        });
        await(() -> texts.contains("done"));
        // The older "First" is left out by the limit, and `me`'s message was never a candidate.
        assertEquals("[Second, done]", texts.toString());
    }

    /** Whether the image view shows an image Glide loaded, alone or fading in over the placeholder. */
    private static boolean shows(ImageView view) {
        Drawable drawable = view.getDrawable();
        // During a crossfade, layer 1 is the incoming image.
        if (drawable instanceof TransitionDrawable)
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        return drawable instanceof GlideDrawable;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView with exactly this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    @Test
    public void refreshedTokenIsStored() {
        // The app's start made the token, which started the service.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent refresh;
        // Skips services started earlier until the one with the instance-id event action.
        do {
            refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.google.firebase.INSTANCE_ID_EVENT".equals(refresh.getAction()));
        // The package manager resolves that intent to InstanceIDService, so the manifest routes
        // token refreshes to it.
        assertEquals(InstanceIDService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);

        Robolectric.buildService(InstanceIDService.class, refresh).create().startCommand(0, 1);
        // Running the service stores the current token under the user-token preference key.
        assertEquals(token, prefs.getString("_PREF_USER_TOKEN_KEY", null));
    }

    @Test
    public void anotherUsersNewMessageIsNotifiedInTheBackgroundAndOpensCommunity() throws Exception {
        prefs.edit().putBoolean("pref_notifications_new_message_enable", true).commit();
        // Reports the app's process as cached, so it counts as running in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Posted before the restart, so it is already present when the service starts listening.
        post(message(other, "messages", "Before", 3, null));

        // The device restarts: a new process, with the remote config that the earlier start kept.
        TestSupport.restart();
        // The boot broadcast must lead to the notification service being started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start.getComponent() == null || !CommunityNotificationService.class.getName().equals(start.getComponent().getClassName()));
        // Started a second time, as by a repeated broadcast: it still listens once.
        Robolectric.buildService(CommunityNotificationService.class, start).create().startCommand(0, 1).startCommand(0, 2);

        // Own messages until the service has seen one arrive: none of them is notified.
        await(() -> {
            // Each poll posts one more own message until the unread count exceeds 1, which shows
            // the service's listener is live.
            post(message(me, "messages", "Mine", 0, null));
            return MoonphasesApplication.getUnreadMessages() > 1;
        });
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // None of `me`'s own messages raised a notification.
        assertEquals(0, shadowOf(manager).size());

        post(message(other, "messages", "Hello", 0, null));
        // The other user's message raises exactly one notification, naming its author.
        await(() -> shadowOf(manager).size() == 1);
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New message from Bob", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // Each total of messages the service has seen was seen once: one more message, once seen,
        // follows every earlier one in the listener's order.
        post(message(me, "messages", "Last", 0, null));
        // The server's current total after the last post; that total's log line must appear.
        String last = "Update Unread Messages: " + TestSupport.call("GET", "/api/message/size/messages", null);
        await(() -> seen().contains(last));
        List<String> seen = seen();
        // A set of the same size as the list means no total appears twice in the log.
        assertEquals(seen.toString(), new HashSet<>(seen).size(), seen.size());
        // The notification's content intent opens the main activity with the community fragment in
        // its container.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        MoonphasesActivity main = Robolectric.buildActivity(MoonphasesActivity.class, tap).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CommunityFragment);
    }

    /** The totals of messages the service has handed on, as logged, in order. */
    private static List<String> seen() {
        // Kept in log order, so the duplicate check compares totals across the whole run.
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith("Update Unread Messages: "))
                seen.add(item.msg);
        return seen;
    }

    @Test
    public void messageAndUserSurviveJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Round-trips a message through Jackson; alias, avatar URL, ids, place and the location
        // flag must survive.
        Message read = mapper.readValue(mapper.writeValueAsString(message(other, "messages", "Hi", 0, "Madrid")), Message.class);
        assertEquals("Hi", read.getText());
        assertEquals("Bob", read.getAlias());
        assertEquals("gs://moonphases/avatars/bob.png", read.getPhotoUrl());
        assertEquals(2L, read.getUserId());
        assertEquals("bob-uid", read.getUserLegacyId());
        assertEquals("Madrid", read.getPlace());
        assertTrue(read.canShowLocation());
        // JSON with only an id and the disabled flag still reads into a message with that id.
        assertEquals(7L, mapper.readValue("{\"id\":7,\"disabled\":true}", Message.class).getId());

        // A user round-trips with id, alias, Firebase id and avatar intact.
        User user = mapper.readValue(mapper.writeValueAsString(other), User.class);
        assertEquals(Long.valueOf(2), user.getId());
        assertEquals("Bob", user.getAlias());
        assertEquals("bob-uid", user.getFireBaseId());
        assertEquals("gs://moonphases/avatars/bob.png", user.getAvatar());
    }

    @Test
    public void serverAnswersTheNewestOfTheSelectionInTimeOrderWithoutDisabledOnes() throws Exception {
        // Posted out of time order: B 10 minutes ago, A 30 and C 20, plus one on the posts
        // channel.
        post(message(other, "messages", "B", 10, null));
        post(message(other, "messages", "A", 30, null));
        post(message(me, "messages", "C", 20, null));
        post(message(me, "posts", "Post", 0, null));
        // A channel with no messages answers an empty JSON array.
        assertEquals("[]", TestSupport.call("GET", "/api/message/channel/nothing?limit=5", null));
        // Limit 2 keeps the two newest, C and B, returned oldest first; A, the oldest, is dropped.
        assertEquals("[\"C\",\"B\"]", texts("/channel/messages?limit=2"));
        // With 1 appended only C comes back, the single message on that channel from the user
        // whose id is 1.
        assertEquals("[\"C\"]", texts("/channel/messages/1?limit=5"));
        // The posts channel message is found through the category lookup.
        assertEquals("[\"Post\"]", texts("/category/posts/moon?limit=5"));

        TestSupport.call("PUT", "/api/message/disable/1", null);
        // After disabling message 1, B disappears from the listing, and the size endpoint counts
        // the remaining 2.
        assertEquals("[\"A\",\"C\"]", texts("/channel/messages?limit=5"));
        assertEquals("2", TestSupport.call("GET", "/api/message/size/messages", null));
    }

    private static String texts(String path) throws IOException {
        List<String> texts = new ArrayList<>();
        // Reads the JSON array answered by the message endpoint and wraps each text in quotes.
        for (com.fasterxml.jackson.databind.JsonNode m : new ObjectMapper().readTree(TestSupport.call("GET", "/api/message" + path, null))) {
            texts.add("\"" + m.get("text").asText() + "\"");
        }
        // Removing the spaces that List.toString adds gives the compact form, for example
        // ["C","B"].
        return texts.toString().replace(" ", "");
    }
}
