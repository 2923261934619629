/*
 * A custom view for one work time record row: it inflates its layout and binds the text views and
 * two buttons. setWtrEntryRestEntity stores the record and writes start time, end time, duration,
 * status id and task reference into the views, with Russian labels. Callers reach the public
 * buttons directly, for copy and change actions.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;
import com.jalrorio.access.mobileflm.entities.WTREntryRestEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WTREntry extends RelativeLayout {

    public Button button;
    public Button buttonChange;
    public TextView wtrDurationView;
    public TextView wtrFromDateView;
    public TextView wtrOrderReferenceView;
    public TextView wtrStatusView;
    public TextView wtrTaskReference;
    public TextView wtrToDateView;
    /**
     * The record last given to setWtrEntryRestEntity; it is null until then.
     */
    WTREntryRestEntity wtrEntryRestEntity;

    public WTREntry(Context context) {
        super(context);
        initComponent();
    }

    /**
     * инициализация view
     */
    private void initComponent() {
        LayoutInflater li =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.wtr_entry_layout, this);
        this.wtrFromDateView = (TextView) this.findViewById(R.id.WTREntryFromDateTextView);
        this.wtrToDateView = (TextView) this.findViewById(R.id.WTREntryToDateTextView);
        this.wtrDurationView = (TextView) this.findViewById(R.id.WTREntryDurationTextView);
        this.wtrStatusView = (TextView) this.findViewById(R.id.WTREntryStatusTextView);
        this.wtrOrderReferenceView = (TextView) this.findViewById(R.id.WTREntryOrderReferenceTextView);
        this.button = (Button) this.findViewById(R.id.WTREntryCopyButton);
        this.buttonChange = (Button) this.findViewById(R.id.WTREntryChangeButton);
    }

    /* getters and setters */

    public WTREntryRestEntity getWtrEntryRestEntity() {
        return wtrEntryRestEntity;
    }

    /**
     * Needs a record whose from and to dates are both set, because both are formatted and
     * subtracted. Start and end are formatted in the device's default time zone.
     */
    public void setWtrEntryRestEntity(WTREntryRestEntity wtrEntryRestEntity) {
        this.wtrEntryRestEntity = wtrEntryRestEntity;

        this.wtrFromDateView.setText("Время начала: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(this.wtrEntryRestEntity.getFromDate()));

        this.wtrToDateView.setText("Время конца: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(this.wtrEntryRestEntity.getToDate()));

        // The duration is a span of milliseconds placed on the epoch, so formatting it in UTC
        // keeps the local zone offset from being added to the hours. For example, from 10:00:00 to
        // 11:30:15 gives 5,415,000 ms, which shows as 01:30:15.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d = new Date(this.wtrEntryRestEntity.getToDate().getTime() - this.wtrEntryRestEntity.getFromDate().getTime());
        this.wtrDurationView.setText("Длительность: " + sdf.format(d));

        // Shows the raw status id, not a status name.
        this.wtrStatusView.setText("Статус: " + this.wtrEntryRestEntity.getStatusId());

        // A null task reference is shown as "-".
        this.wtrOrderReferenceView.setText("Подпроект: " + (this.wtrEntryRestEntity.getTaskReference() != null ? this.wtrEntryRestEntity.getTaskReference() : "-"));
    }
}
