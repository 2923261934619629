/*
 * Linear layout that inflates alarm_info into itself and shows a single text built from one
 * AlarmRestEntity.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;
import com.jalrorio.access.mobileflm.entities.AlarmRestEntity;

/**
 * Class that represents an alarm as an element
 */
public class AlarmInfo extends LinearLayout {

    /**
     * The composed text last shown, as returned by getAlarm; null until setAlarm runs.
     */
    String alarm;
    TextView alarmTextView;

    public AlarmInfo(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.alarm_info, this);
        alarmTextView = (TextView) findViewById(R.id.alarmInfoView);
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(AlarmRestEntity alarmRestEntity) {
        // Starts with the fixed label, then adds ": " and the dn, or a fixed fallback phrase when
        // dn is null. The alarm text and the extra text are each added on a new line only when
        // they are not null. For example, dn "X", alarm text "Y" and no extra text give label + ":
        // X\nY".
        alarm = "Подсистема" + (alarmRestEntity.getDn() != null ? ": " + alarmRestEntity.getDn() : " не указана") + (alarmRestEntity.getAlarmText() != null? "\n" + alarmRestEntity.getAlarmText() : "") + (alarmRestEntity.getExtraText() != null? "\n" + alarmRestEntity.getExtraText() : "");
        alarmTextView.setText(alarm);
    }
}
