/*
 * Robolectric tests of the login flow against an in-process backend, run through the real login
 * and PIN screens. They cover typed credentials, the token saved to token.txt and passed to the
 * PIN screen, Firebase token registration on user row 1, the skip-login path when a token is
 * stored, invite links, and tokens the backend refuses. start() prepares the backend and the app
 * before each test. logIn and logInAsIvanov are also used by the other test classes to reach the
 * PIN screen. savedToken reads the token file back, so it only works after a login has written it.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Backend backend;
    Application app;

    @Before
    public void start() throws Exception {
        // The backend is obtained before any screen boots, because every test later reads or edits
        // its rows.
        backend = App.backend();
        App.installPlayMarket();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Boots the login screen, fills both fields and taps the login menu item, then returns at once
     * without waiting for the backend's answer, so each caller waits for whichever outcome it
     * expects.
     */
    static Activity logIn(String login, String password) {
        Activity screen = App.boot();
        App.type(screen, R.id.editTextLogin, login);
        App.type(screen, R.id.editTextPassword, password);
        App.tapMenu(screen, R.id.toolbar_actionbar, R.id.item_login);
        return screen;
    }

    /** Logs in as ivanov through the login screen and answers the PIN screen it opens. */
    static PINActivity logInAsIvanov() {
        logIn("ivanov", "flm-2019");
        // The PIN screen starts only after the backend answers. peek leaves the started intent
        // queued, so App.next can still take it.
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return App.next(PINActivity.class);
    }

    /**
     * Deserializes token.txt from the app's files directory as a MobileAuthTokenRestEntity. It
     * throws if no login has written the file yet.
     */
    static MobileAuthTokenRestEntity savedToken() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "token.txt")))) {
            return (MobileAuthTokenRestEntity) in.readObject();
        }
    }

    @Test
    public void loginSavesTheTokenRegistersFirebaseAndOpensThePinScreen() throws Exception {
        PINActivity pin = logInAsIvanov();
        // The token handed to the PIN screen must carry the same token string as the copy written
        // to disk.
        MobileAuthTokenRestEntity token = (MobileAuthTokenRestEntity) pin.getIntent().getSerializableExtra("token");
        assertEquals("ivanov", token.getUser().getLogin());
        assertEquals(token.getToken(), savedToken().getToken());
        // Registration of the Firebase token reaches the backend later than the PIN screen, so the
        // test waits for the fbToken field on user row 1 to appear.
        App.waitFor(() -> backend.row("users", 1).has("fbToken"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.row("users", 1).get("fbToken").asText());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndKeepsTheFormUsable() {
        Activity screen = logIn("ivanov", "wrong");
        TextView info = screen.findViewById(R.id.textViewAuthorizationInfo);
        // Waiting on the prefix alone and then comparing the whole text makes a different refusal
        // reason fail the assertion rather than stall the wait.
        App.waitFor(() -> info.getText().toString().startsWith("Ошибка авторизации!"));
        assertEquals("Ошибка авторизации! Неверный пароль", info.getText().toString());
        // A refused login must leave no token file, start no screen and re-enable the login item
        // so the user can retry.
        assertFalse(new File(app.getFilesDir(), "token.txt").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.getMenu().findItem(R.id.item_login).isEnabled());
    }

    @Test
    public void aSavedTokenSkipsTheLoginForm() throws Exception {
        logInAsIvanov();
        // On the second boot token.txt exists, so the login screen finishes itself and hands over
        // to the PIN screen.
        Activity login = App.boot();
        assertTrue(login.isFinishing());
        assertEquals(PINActivity.class, App.next().getClass());
    }

    @Test
    public void anInviteLinkFillsTheFormAndLogsIn() {
        Intent loginOnly = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/invite?login=ivanov"));
        // setup() runs the whole lifecycle, so any auto-login the link triggers would already have
        // queued a screen.
        Robolectric.buildActivity(AuthenticationActivity.class, loginOnly).setup();
        assertNull("a link without both fields logs nobody in", shadowOf(app).getNextStartedActivity());
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/invite?login=ivanov&password=flm-2019"));
        Activity screen = Robolectric.buildActivity(AuthenticationActivity.class, invite).setup().get();
        App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("ivanov", ((TextView) screen.findViewById(R.id.editTextLogin)).getText().toString());
        assertEquals(PINActivity.class, App.next().getClass());
    }

    @Test
    public void aRefreshedFirebaseTokenIsSentWithTheSavedToken() throws Exception {
        logInAsIvanov();
        // Removing fbToken first means only the service's refresh can put it back.
        backend.row("users", 1).remove("fbToken");
        // startCommand drives the service as if the system had started it, which triggers the
        // resend with the saved token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        App.waitFor(() -> backend.row("users", 1).has("fbToken"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.row("users", 1).get("fbToken").asText());
    }

    @Test
    public void theBackendRefusesExpiredAndUnknownTokens() throws Exception {
        logInAsIvanov();
        String token = savedToken().getToken();
        backend.expire(token);
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // ParseTaskUseToken is an inner class, so it needs a screen instance to run against.
        screen.new ParseTaskUseToken().execute(token);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Token expired", ShadowToast.getTextOfLatestToast());
        screen.new ParseTaskUseToken().execute("no-such-token");
        // This waits on the exact text, because the "Token expired" toast is still the latest one
        // until the second reply arrives.
        App.waitFor(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
    }
}
