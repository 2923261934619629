/*
 * Shows a full-screen numeric keypad that either sets up a PIN or checks one before opening
 * MapsActivity. Whether the shared preferences file holds a "PIN" key decides the mode, and each
 * click handler reads it again, so the mode switches as soon as setup commits a code. The digit
 * listener, the delete button and the exit button share enteredPin, storedPin, pinLength,
 * attemptCount and locked. In setup the code is entered twice and confirmed through the exit
 * button before it is saved. In check mode a full-length entry is compared, and a miss locks the
 * keypad until LockKeyPadOperation clears it about two seconds later.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

public class PINActivity extends AppCompatActivity {
	
	/**
	 * Compared value in check mode, replaced from preferences when a PIN is stored; during setup
	 * it holds the first entry awaiting confirmation.
	 */
	String storedPin = "8888";
	/**
	 * Entry length that triggers a check; it is set to the stored PIN's length, so a code of any
	 * length saved in setup is checked at its own length.
	 */
	int pinLength = 4;
	EditText pinField;
	Button exitButton;
	Button deleteButton;
	TextView statusView;
	/**
	 * Digits typed so far in plain form, while pinField shows one asterisk per digit.
	 */
	String enteredPin;
	/**
	 * Set on a wrong PIN; digit and delete clicks return early while it is true.
	 */
	boolean locked = false;
	/**
	 * Setup step: 0 means the next confirm captures a first entry, above 0 means the next confirm
	 * must match storedPin.
	 */
	int attemptCount = 0;

	@Override
	public void onBackPressed() {
	    // This leaves the exit button or a correct PIN as the only ways off this screen.
	    return;  // Disable Back button
	}

	/**
	 * Activity onCreate method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enteredPin = "";

		// HIDE STATUS BAR AND KEYBOARD
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Comes after requestWindowFeature, which Android accepts only before content is set.
		setContentView(R.layout.activity_pin);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(myToolbar);
		myToolbar.setTitle("");
		myToolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
		myToolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
		
		// Let's initialize the logo
	    ActionBar ab = getSupportActionBar();
	    ab.setLogo(getResources().getDrawable(R.drawable.nokia_dispatch));
	    
	    SharedPreferences prefs = getSharedPreferences(
			"com.jalrorio.access.mobileflm", Context.MODE_PRIVATE);

	    statusView = (TextView) findViewById(R.id.statusview);
	    
	    pinField = (EditText) findViewById(R.id.editText);
	    exitButton = (Button) findViewById(R.id.buttonExit);
	    
	    statusView.setText("Задайте код для быстрого доступа");
	    
	    // A stored PIN switches to check mode and sizes the expected entry to it.
	    if (prefs.contains("PIN")) {
	    	storedPin = prefs.getString("PIN", "");
	    	pinLength = storedPin.length();
	    	statusView.setText("Введите код");
	    }

		// Without a stored PIN this button confirms the new code, otherwise it closes the screen
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences prefs = getSharedPreferences(
						"com.jalrorio.access.mobileflm", Context.MODE_PRIVATE);
			    if (!prefs.contains("PIN")) {
			    	// At least two digits are needed to confirm; a shorter entry disables the
			    	// button until the next digit press enables it again.
			    	if (enteredPin.length() >= 2){
						int sdkVersion = Build.VERSION.SDK_INT;
						statusView.setText("Введите код");
				    	// Example: a first confirm with 1234 keeps it and sets attemptCount to 1;
				    	// a second confirm with 1234 commits it, so later clicks take the check
				    	// path; 1235 instead resets attemptCount to 0 and setup starts over.
				    	if (attemptCount > 0 && storedPin.equals(enteredPin))
				    	{
				    		prefs.edit().putString("PIN", enteredPin).commit();
					    	
				    	}
				    	else if (attemptCount == 0)
				    	{
				    		storedPin = enteredPin;
				    		attemptCount++;
				    		statusView.setText("Подтвердите код.");
				    	}
				    	else if (attemptCount > 0 && !storedPin.equals(enteredPin))
				    	{
				    		statusView.setText("Ошибка! Коды не совпадают.");
				    		attemptCount = 0;
				    	}
						// Runs after every branch, so storedPin always ends as the last entry and
						// the fields are cleared for the next one.
						storedPin = enteredPin;
						pinLength = storedPin.length();
						pinField.setText("");
						enteredPin="";
						// setBackground exists only from API 16, so older devices use
						// setBackgroundDrawable.
						if(sdkVersion < 16)
							exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.logout));
						else
							exitButton.setBackground(getResources().getDrawable(R.drawable.logout));
			    	}
			    	else
			    	{
			    		exitButton.setEnabled(false);
			    	}
			    }
			    else {
			    	// With a PIN stored, this button simply closes the activity.
			    	finish();
			    }
            }
              
        });

		deleteButton = (Button) findViewById(R.id.buttonDeleteBack);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (locked)  // Key pad locked
					return;
				// Both the plain digits and the masked field drop their last character, and the
				// cursor moves back to the end.
				if(enteredPin.length() > 0)
				{
					enteredPin = enteredPin.substring(0, enteredPin.length()-1);
					pinField.setText(pinField.getText().toString().substring(0, pinField.getText().toString().length()-1));
					pinField.setSelection(pinField.getText().toString().length());
				}
				
			}
              
        });

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (locked)  // Key pad locked
					return;
				Button myButton = (Button) view;
				SharedPreferences prefs = getSharedPreferences(
						"com.jalrorio.access.mobileflm", Context.MODE_PRIVATE);
			    // In setup mode digits are taken with no length cap, and the exit button's icon
			    // changes with the entry length.
			    if (!prefs.contains("PIN")) {
					int sdkVersion = Build.VERSION.SDK_INT;
					exitButton.setEnabled(true);
				    if (enteredPin.length() >= 2){
						if(sdkVersion < 16)
							exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_circle));
						else
							exitButton.setBackground(getResources().getDrawable(R.drawable.check_circle));
			    	}
					else {
						if(sdkVersion < 16)
							exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.logout));
						else
							exitButton.setBackground(getResources().getDrawable(R.drawable.logout));
			    	}
						
					enteredPin = enteredPin + myButton.getText();
					Log.v("PinView", "User entered digits: " + enteredPin.length());
					pinField.setText(pinField.getText().toString() + "*");
					pinField.setSelection(pinField.getText().toString().length());
			    }
			    else if (enteredPin.length() < pinLength) {
					enteredPin = enteredPin + myButton.getText();
					Log.v("PinView", "User entered digits: " + enteredPin.length());
					pinField.setText(pinField.getText().toString() + "*");
					pinField.setSelection(pinField.getText().toString().length());

					if (enteredPin.length() == pinLength) {
						if (enteredPin.equals(storedPin)) {
							statusView.setTextColor(Color.GREEN);
							statusView.setText("Разблокировано.");
							Log.v("PinView", "Correct PIN");
		
							// Now launch the MapsActivity
							Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
		
							// Forwards the token extra this activity was started with; getExtras()
							// is used directly, so the starting intent must carry extras.
							MobileAuthTokenRestEntity mobileAuthToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");
		
							intent.putExtra("token", mobileAuthToken);
							// Brings an existing MapsActivity instance to the front instead of
							// stacking a new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish();
						} else {
							statusView.setTextColor(Color.RED);
							statusView.setText("Неверный PIN-код!");
							// Blocks further input before the background task starts, so no digits
							// land during the lockout.
							locked = true;
							Log.v("PinView", "Wrong PIN");
							// Calling the LockKeyPadOperation class 
							// As AsyncTasks can be run only once, 
							// we need to create a class object every time we task it
							new LockKeyPadOperation().execute("");
						}
					}
			    }
			    else {
					// Reached when enteredPin already holds pinLength digits in check mode; the
					// entry restarts with just the pressed digit.
					pinField.setText("");
					enteredPin = "";
					statusView.setText("");
					enteredPin = enteredPin + myButton.getText();
					Log.v("PinView", "User entered digits: " + enteredPin.length());
					pinField.setText("8");
			    }
			   
			}
		};

		// All ten digit buttons share one listener, which appends the pressed button's text as the
		// digit.
		keyButton0 = (Button) findViewById(R.id.button0);
		keyButton0.setOnClickListener(listener);
		keyButton1 = (Button) findViewById(R.id.button1);
		keyButton1.setOnClickListener(listener);
		keyButton2 = (Button) findViewById(R.id.button2);
		keyButton2.setOnClickListener(listener);
		keyButton3 = (Button) findViewById(R.id.button3);
		keyButton3.setOnClickListener(listener);
		keyButton4 = (Button) findViewById(R.id.button4);
		keyButton4.setOnClickListener(listener);
		keyButton5 = (Button) findViewById(R.id.button5);
		keyButton5.setOnClickListener(listener);
		keyButton6 = (Button) findViewById(R.id.button6);
		keyButton6.setOnClickListener(listener);
		keyButton7 = (Button) findViewById(R.id.button7);
		keyButton7.setOnClickListener(listener);
		keyButton8 = (Button) findViewById(R.id.button8);
		keyButton8.setOnClickListener(listener);
		keyButton9 = (Button) findViewById(R.id.button9);
		keyButton9.setOnClickListener(listener);
		deleteButton = (Button) findViewById(R.id.buttonDeleteBack);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	Button keyButton0;
	Button keyButton1;
	Button keyButton2;
	Button keyButton3;
	Button keyButton4;
	Button keyButton5;
	Button keyButton6;
	Button keyButton7;
	Button keyButton8;
	Button keyButton9;

	/**
	 * Waits off the UI thread, then resets the entry in onPostExecute; a new instance is made for
	 * each wrong PIN.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String>{

	    @Override
	    protected void onPreExecute() {
	        
	    }

	    @Override
	    protected String doInBackground(String... params) {
	        // Two one-second sleeps give a lockout of about two seconds; an interrupt only ends
	        // the current sleep early.
	        for (int i = 0; i < 2; i++) {
	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	        return "Executed";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        
	    	// onPostExecute runs on the UI thread, so it can change the views and shared fields
	    	// directly; clearing locked last reopens the keypad.
	    	statusView.setText("");
			pinField.setText("");
			enteredPin = "";
	    	
	        locked = false;  // Unlock key pad
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }

	}
}
