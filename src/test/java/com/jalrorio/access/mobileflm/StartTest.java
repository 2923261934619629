/*
 * Checks where booting the launcher leads. With Play Market installed it reaches the login screen
 * with both credential fields visible. Without it, a dialog appears whose message mentions Play
 * Market.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        App.installPlayMarket();
        Activity login = App.boot();
        assertEquals(AuthenticationActivity.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextLogin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextPassword).getVisibility());
    }

    @Test
    public void withoutPlayMarketTheLoginScreenAsksToInstallIt() {
        // There is no installPlayMarket call here, which is the only difference from the test
        // above.
        App.boot();
        // The latest dialog shown; it is null if none appeared, and the next line then fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Play Market"));
    }
}
