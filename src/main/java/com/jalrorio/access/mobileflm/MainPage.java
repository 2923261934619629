/*
 * Screen that only inflates the activity_main_page layout and has no behaviour of its own.
 */
package com.jalrorio.access.mobileflm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
    }

}
