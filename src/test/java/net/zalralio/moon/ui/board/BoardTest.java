/*
 * Runs a board round trip against the test server from `TestSupport.server()`: a post of another
 * category is stored through the API, the main activity opens on its category list, and the first
 * category must show none of it. The add button then opens the editor for that category, which
 * refuses an empty title and sends a titled post. After a pause and resume the list holds that one
 * post and the server's category listing contains it. `setUp` signs in and loads the remote-config
 * defaults before each test builds anything.
 */
package net.zalralio.moon.ui.board;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.TestSupport;
import net.zalralio.moon.api.APIMessage;
import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.community.Message;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.util.Constants;

import static net.zalralio.moon.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Wraps each test with TestSupport's server, the one `TestSupport.call` queries at the end.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    @Before
    public void setUp() throws Exception {
        // Done before the test builds its user from `getFirebaseUserId`.
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.default_config);
    }

    private static void posts(MoonphasesActivity activity, int count) {
        // Looked up once; when the view is missing, the null check keeps the condition false
        // instead of throwing.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        // Waits until the adapter holds exactly `count` posts, so both an empty list and a list of
        // one can be awaited.
        await(() -> list != null && list.getAdapter().getItemCount() == count);
    }

    @Test
    public void categoryShowsItsPostsAndTakesANewOne() throws Exception {
        User user = new User(1L, "Ann", "t1", MoonphasesApplication.getFirebaseUserId(), "d1", "gs://moonphases/avatars/a.png", "1");
        MoonphasesApplication.setUser(user);
        // A one-element array because the anonymous callback can only change state it reaches
        // through a final reference.
        final boolean[] done = {false};
        // A post of another category: the Moon category must not show it.
        APIMessage.instance().postMessage(new Message(Constants.getPostsChildReference(), "Diets", "Eat less", "Diet", 1L, 1L, 0L, 0, 0, false, "", "1", user.getFireBaseId(), user),
                new Notification(false, user, "Diet", "", Constants.getPostsChildReference(), "BOARD_POST_EVENT", "1", user.getFireBaseId()),
                new APIMessage.APIMessageCallback() {
                    public void onSuccess(int code) { done[0] = true; }
                    public void onError(int code) { throw new AssertionError(code); }
                });
        // Blocks until the server has accepted the post; an error callback fails the test with its
        // code.
        await(() -> done[0]);

        // Started with the same action name the notification above carries; the category list
        // looked up next must be part of the resulting layout.
        ActivityController<MoonphasesActivity> main = Robolectric.buildActivity(MoonphasesActivity.class, new Intent("BOARD_POST_EVENT")).setup();
        ListView categories = (ListView) main.get().findViewById(android.R.id.list);
        // Position 0 is the category whose name the editor intent later carries, "Moon".
        categories.performItemClick(null, 0, 0);
        // Runs the work the click queued on the main looper before the list is read.
        shadowOf(main.get().getMainLooper()).idle();
        // No posts: the stored post belongs to another category and must not be listed here.
        posts(main.get(), 0);

        main.get().findViewById(R.id.addPostFAB).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("Moon", open.getStringExtra("category"));
        BoardEditorActivity editor = Robolectric.buildActivity(BoardEditorActivity.class, open).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.editTextPostName);
        editor.findViewById(R.id.sendButton).performClick();
        // Sending with an empty title sets an error on the title field; the editor is only awaited
        // to finish after a valid send.
        assertNotNull(title.getError());
        title.setText("Full moon walk");
        ((EditText) editor.findViewById(R.id.messageEditText)).setText("Tonight at nine.");
        editor.findViewById(R.id.sendButton).performClick();
        // The editor finishes once the post has been sent.
        await(editor::isFinishing);

        // Cycling pause and resume is what the test relies on to have the list show the new post.
        main.pause().resume();
        posts(main.get(), 1);
        // The server's category listing, limited to 10, must contain the new title as well.
        assertTrue(TestSupport.call("GET", "/api/message/category/posts/Moon?limit=10", null).contains("Full moon walk"));
    }
}
