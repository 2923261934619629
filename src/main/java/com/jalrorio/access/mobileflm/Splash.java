/*
 * Shows a splash screen that fades in the logo, then after one second opens AuthenticationActivity
 * and closes itself.
 */
package com.jalrorio.access.mobileflm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Splash extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener{
	private static final int SPLASH_TIME_OUT = 3000;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		img = (ImageView)findViewById(R.id.imgLogo);

		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fadein_img_view);

		img.startAnimation(fadeIn);
		// The Handler posts to this thread's main looper, so the switch runs on the UI thread one
		// second after onCreate, whether or not the fade-in has ended.
		new Handler().postDelayed(new OpenAuthenticationRunnable(), 1000L);

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	class OpenAuthenticationRunnable implements Runnable{
		@Override
		public void run() {
			Intent i = new Intent(Splash.this, AuthenticationActivity.class);
			startActivity(i);
			// finish removes the splash from the back stack, so Back from authentication does not
			// return here.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the options menu empty.
		return true;
	}

}
