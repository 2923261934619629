// Stand-in for Google Play services' App Invites: the invitation is the deep link that
// started the activity (its intent data); without one there is no invitation.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api API = new Api();
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }

    public static class AppInviteApi {
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                       boolean launchDeepLink) {
            Intent started = activity.getIntent();
            if (started == null || started.getData() == null) {
                return new PendingResult<>(new AppInviteInvitationResult(Status.FAILED, null));
            }
            // The client argument is ignored here, whereas the real API answers through the
            // connected client from Play services.
            Intent invitation = new Intent(Intent.ACTION_VIEW, started.getData());
            if (launchDeepLink) {
                activity.startActivity(invitation);
            }
            return new PendingResult<>(new AppInviteInvitationResult(Status.SUCCESS, invitation));
        }
    }
}
