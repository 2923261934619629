/*
 * Linear layout that inflates logs_card and shows a log's name and its count. Unlike the other
 * elements it keeps no copy of the values; the setters only write to the views.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class LogsCount extends LinearLayout {

    TextView logNameView;
    TextView logCountView;

    public LogsCount(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.logs_card, this);
        logNameView = (TextView) findViewById(R.id.LogName);
        logCountView = (TextView) findViewById(R.id.LogCount);
    }

    /**
     * The count arrives as text, so the caller decides how the number is formatted.
     */
    public void setLogCount(String logCount) {
        logCountView.setText(logCount);
    }

    public void setLogName(String logName) {
        logNameView.setText(logName);
    }
}
