/*
 * Covers TwoNav's Facebook paths: connecting through the TwoNavFacebook log-in activity, sending
 * the user's data to the engine, sharing through the feed dialog and handling native dialog
 * results. The active session and TwoNavActivity.facebookActivity are static, so start and stop
 * clear them around every test. stop also destroys each log-in activity that connect recorded. A
 * session either fails to open without an account or opens when a test signs a GraphUser in.
 * publishLock guards the feed dialogs, and its one permit is held while a dialog is open.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.calvitec.twonav.TwoNavFacebook;
import com.facebook.FacebookException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private ActivityController<TwoNavActivity> controller;
    private TwoNavActivity activity;
    private final List<ActivityController<TwoNavFacebook>> logins = new ArrayList<>();
    private EngineLog log;

    @Before
    public void start() throws InterruptedException {
        Session.setActiveSession(null);
        TwoNavActivity.facebookActivity = null;
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        idle();
        activity.workerThread.join(5000);
        log = new EngineLog();
    }

    @After
    public void stop() {
        for (ActivityController<TwoNavFacebook> login : logins)
            login.stop().destroy();
        controller.pause().stop().destroy();
        Session.setActiveSession(null);
        TwoNavActivity.facebookActivity = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a user with fixed fields, adding the email only when one is given, so the path
     * without an email can be tested.
     */
    private static GraphUser user(String email) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "42");
        fields.put("name", "Ann");
        fields.put("first_name", "A");
        fields.put("last_name", "N");
        fields.put("username", "ann");
        fields.put("link", "http://fb/ann");
        if (email != null)
            fields.put("email", email);
        return new GraphUser(fields);
    }

    /** JNI_FacebookConnect, then the log-in activity it starts. */
    private TwoNavFacebook connect() {
        // Cleared so that JNI_FacebookConnect starts a new session rather than reusing the last
        // one.
        Session.setActiveSession(null);
        activity.jni.JNI_FacebookConnect();
        // The JNI only asks for the log-in activity, so the test has to build it from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwoNavFacebook.class.getName(), started.getComponent().getClassName());
        // Created and started: the looper has not run yet, so the log-in is still under way.
        ActivityController<TwoNavFacebook> login = Robolectric.buildActivity(TwoNavFacebook.class, started).create().start();
        logins.add(login);
        // Creating the log-in activity registers it in the static facebookActivity and begins
        // opening the session.
        assertSame(login.get(), TwoNavActivity.facebookActivity);
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
        return login.get();
    }

    @Test
    public void connectFailsWithoutAnAccount() {
        assertEquals(0, activity.jni.JNI_IsFacebookConnected());
        TwoNavFacebook login = connect();
        // Running the looper lets the log-in without an account fail, which closes the session and
        // finishes the log-in activity.
        idle();
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertTrue(login.isFinishing());
        assertEquals(0, activity.jni.JNI_IsFacebookConnected());
        assertFalse(log.read().contains("SendFacebookData"));
        // Not a debuggable build: the SDK logs no access token.
        assertFalse(ReflectionHelpers.<Set<?>>getStaticField(Settings.class, "loggingBehaviors").contains(LoggingBehavior.INCLUDE_ACCESS_TOKENS));
    }

    @Test
    public void openedSessionSendsTheUserOnlyWithAnEmail() {
        TwoNavFacebook login = connect();
        // Signing in opens the session, and connected reads 1 at once; the engine message comes
        // only once the looper runs.
        Session.getActiveSession().signIn(user("ann@fb.org"));
        assertEquals(1, activity.jni.JNI_IsFacebookConnected());
        idle();
        // The fields go in the order name, link, username, email, id, first name, last name.
        assertEquals("SendFacebookData Ann http://fb/ann ann ann@fb.org 42 A N\n", log.read());
        assertTrue(login.isFinishing());

        login = connect();
        // Without an email nothing reaches the engine, yet the log-in still finishes.
        Session.getActiveSession().signIn(user(null));
        idle();
        assertEquals("", log.read());
        assertTrue(login.isFinishing());
    }

    private void share(String link) {
        // Only the link differs between shares, so feedParams shows which share a dialog belongs
        // to.
        activity.jni.JNI_FacebookShare("Route", "Caption", "Text", link, "http://p/1.png", "TwoNav");
    }

    @Test
    public void shareOpensTheSessionShowsTheFeedDialogAndFreesTheLockOnEachDismissal() throws InterruptedException {
        // No account: the session opened for the share fails and no dialog comes.
        share("http://l/0");
        idle();
        // The failed opening leaves no dialog and gives the permit back.
        assertNull(activity.feedDialog);
        assertEquals(1, activity.publishLock.availablePermits());

        // Opened through SessionOpenedCallback; the user publishes.
        share("http://l/1");
        Session.getActiveSession().signIn(user("ann@fb.org"));
        WebDialog dialog = activity.feedDialog;
        assertTrue(dialog.isShowing());
        // The open dialog holds the lock's single permit.
        assertEquals(0, activity.publishLock.availablePermits());
        Bundle posted = new Bundle();
        posted.putString("post_id", "42_1");
        // A post id with no error counts as published, and the dismissal gives the permit back.
        dialog.end(posted, null);
        idle();
        assertEquals("Message published", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.publishLock.availablePermits());

        // Session open: the dialog at once; the stand-in dismisses it as cancelled.
        share("http://l/2");
        assertNotSame(dialog, activity.feedDialog);
        idle();
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.publishLock.availablePermits());

        share("http://l/3");
        // An error on dismissal shows its own toast and still frees the lock.
        activity.feedDialog.end(new Bundle(), new FacebookException("Service down"));
        idle();
        assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.publishLock.availablePermits());

        // A share while the last dialog is open waits for it, then gets a dialog of its own route.
        share("http://l/4");
        Thread next = new Thread(() -> share("http://l/5"));
        next.start();
        // WAITING shows that the second share is blocked on the permit held by the open dialog.
        while (next.getState() != Thread.State.WAITING)
            Thread.yield();
        // The dialog's parameters still belong to the first share while the second waits.
        assertEquals("http://l/4", activity.feedParams.getString("link"));
        activity.feedDialog.end(new Bundle(), null);
        idle();
        // Ending the first dialog frees the permit, so the waiting share goes on and builds its
        // own parameters.
        next.join(5000);
        assertEquals("http://l/5", activity.feedParams.getString("link"));
        idle();
        // After the idle the second dialog is dismissed too, and the permit is back.
        assertEquals(1, activity.publishLock.availablePermits());
    }

    @Test
    public void nativeDialogResultsReachFacebookCallback() {
        // The same intent is changed in place below, so each result keeps the extras set before
        // it.
        Intent result = new Intent().putExtra(FacebookDialog.RESULT_DID_COMPLETE, true).putExtra(FacebookDialog.RESULT_COMPLETION_GESTURE, "post");
        activity.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("Message published", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1, Activity.RESULT_OK, result.putExtra(FacebookDialog.RESULT_COMPLETION_GESTURE, "cancel"));
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
        // With completion false, the gesture no longer matters and an error toast shows.
        activity.onActivityResult(1, Activity.RESULT_OK, result.putExtra(FacebookDialog.RESULT_DID_COMPLETE, false));
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        // A cancelled result with an error shows no toast; the exception is only logged under the
        // twonav tag.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra(FacebookDialog.RESULT_ERROR, "No app"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("twonav"))
            logged |= item.msg.equals("Error: com.facebook.FacebookException: No app");
        assertTrue(logged);
    }
}
