/*
 * Drives the messages tab, the sign-up screen and the compose screen against the chat API server
 * that AppTest runs. A stored "user.email" decides the flow. Without it, the tab and the write
 * button start SignupActivity. With it, the button starts ScrapSend, and that user's rows get the
 * own-message look. Loads and sends run in the background, so each check first waits through
 * awaitBackground, drainTasks or idleUntil.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.brinerix.celebritymobile.activities.MainActivity;
import mobi.brinerix.celebritymobile.activities.ScrapListFragment;
import mobi.brinerix.celebritymobile.activities.ScrapSend;
import mobi.brinerix.celebritymobile.activities.SignupActivity;
import mobi.brinerix.celebritymobile.model.Message;

public class MessagesTest extends AppTest {

    /**
     * Binds a fresh view with nothing to recycle, so it shows the item's current data and styling.
     */
    static View row(ScrapListFragment scraps, int position) {
        ListView list = scraps.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnAndOthersRowsWithPicturesThenOlderThenReloads() throws Exception {
        // Stored before launch so the first load knows the user; row 0 is expected to be that
        // user's message and row 1 another user's.
        prefs().edit().putString("user.email", "ana@example.com").commit();
        ScrapListFragment scraps = tab(launch(), ScrapListFragment.class);
        assertEquals(5, rows(scraps).size());

        View own = row(scraps, 0);
        assertEquals("Ana Souza:", text(own, R.id.item_messages_user_date));
        assertEquals(scraps.getResources().getColor(R.color.own_message), ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(View.VISIBLE, own.findViewById(R.id.facebookProfilePicture).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.userPhoto).getVisibility());

        View other = row(scraps, 1);
        assertEquals("Carla Dias:", text(other, R.id.item_messages_user_date));
        assertEquals("14/12/2026 10:20", text(other, R.id.item_messages_date));
        assertEquals(null, other.getBackground());
        assertEquals(View.GONE, other.findViewById(R.id.facebookProfilePicture).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.userPhoto).getVisibility());

        scraps.getView().findViewById(R.id.btn_load_old_comments).performClick();
        // awaitBackground returns after the background fetch but before onPostExecute, so the
        // adapter still holds five rows plus the footer.
        awaitBackground();
        // The shown rows change only when the main thread sets the new page.
        assertEquals(6, scraps.getListView().getAdapter().getCount());
        // Idling the main looper appends two older rows, and the last of them has id "1".
        idleUntil(() -> rows(scraps).size() == 7);
        assertEquals("1", ((Message) rows(scraps).get(6)).getId());
        // Refreshing drops the older rows and reloads the first page.
        scraps.onOptionsItemSelected(new RoboMenuItem(R.id.action_atualizar_scraps));
        idleUntil(() -> rows(scraps).size() == 5);
    }

    @Test
    public void withoutUserTheTabAndWriteButtonLeadToSignup() {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is the messages tab, and with no user it starts sign-up. getNextStartedActivity
        // removes that intent, so the next check sees only the one from the write button.
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tab(activity, ScrapListFragment.class).getView().findViewById(R.id.fabWriteButon).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupRefusesEmptyEmailThenStoresUserAndSendsMessage() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.findViewById(R.id.btn_signup).performClick();
        // An empty e-mail only sets the field's error, and the screen stays open.
        assertEquals("Informe o e-mail", ((EditText) signup.findViewById(R.id.input_email)).getError().toString());
        assertEquals(false, signup.isFinishing());

        ((EditText) signup.findViewById(R.id.input_name)).setText("Dora Reis");
        ((EditText) signup.findViewById(R.id.input_nickname)).setText("dorinha");
        ((EditText) signup.findViewById(R.id.input_email)).setText("dora@example.com");
        signup.findViewById(R.id.btn_signup).performClick();
        // Sign-up completes in background work, so drainTasks must run before the screen finishes
        // and the e-mail is stored.
        drainTasks();
        assertTrue(signup.isFinishing());
        assertEquals("dora@example.com", prefs().getString("user.email", ""));

        MainActivity activity = launch();
        ScrapListFragment scraps = tab(activity, ScrapListFragment.class);
        // Waits for the first load; with a user stored, the write button starts ScrapSend.
        rows(scraps);
        scraps.getView().findViewById(R.id.fabWriteButon).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrapSend.class.getName(), compose.getComponent().getClassName());

        ActivityController<ScrapSend> send = Robolectric.buildActivity(ScrapSend.class, compose).setup();
        ((EditText) send.get().findViewById(R.id.input_message)).setText("Vai, \"Verdão\"\nrumo ao título");
        // Quotes, an accented letter and a line break must come back unchanged in row 0 after the
        // reload below.
        send.get().findViewById(R.id.btn_send_message).performClick();
        // The send ends in the background; the screen closes 3 s after.
        drainTasks();
        assertEquals(false, send.get().isFinishing());
        // idleFor advances the paused main looper's clock, which runs the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(send.get().isFinishing());

        // Invoking the callback directly, with zero codes and null data, makes the tab reload with
        // the new message first.
        scraps.onActivityResult(0, 0, null);
        drainTasks();
        View first = row(scraps, 0);
        assertEquals("Dora Reis:", text(first, R.id.item_messages_user_date));
        assertEquals("Vai, \"Verdão\"\nrumo ao título", text(first, R.id.item_messages_message));
        assertTrue(first.getBackground() instanceof ColorDrawable);

        // On a slow server the tap returns at once, with the dialog showing.
        CountDownLatch gate = new CountDownLatch(1);
        // An empty body goes out with length -1, meaning no body; the closed gate keeps each
        // request waiting up to 3 s.
        AtomicBoolean answered = serveInstead("", gate);
        ScrapSend slow = Robolectric.buildActivity(ScrapSend.class).setup().get();
        slow.findViewById(R.id.btn_send_message).performClick();
        // Still false: the click returned before the server began answering.
        assertFalse(answered.get());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the gate ends the held request at once instead of after the timeout, before
        // @After drains tasks and restarts the server.
        gate.countDown();
    }
}
