/*
 * Relative layout that inflates needed_position and shows an item's name and details. Each setter
 * stores its value and writes it to the view, so the getters return what is shown. The checkbox
 * and image view are left public for callers to set up and read directly.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

/**
 * Class that represents NeededPosition as an element
 */
public class NeededPosition extends RelativeLayout {

    TextView neededThingNameView;
    TextView neededThingDetailsView;
    String neededThingName;
    String neededThingDetails;

    /**
     * Public so callers can read the checked state or attach listeners; this class does not set
     * either one itself.
     */
    public CheckBox checkBox;
    public ImageView imageView;

    public NeededPosition(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.needed_position, this);
        neededThingNameView = (TextView) findViewById(R.id.neededThingNameView);
        neededThingDetailsView = (TextView) findViewById(R.id.neededThingDetailsView);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        imageView = (ImageView)findViewById(R.id.neededPositionImageView);
    }

    public String getNeededThingDetails() {
        return neededThingDetails;
    }

    public String getNeededThingName() {
        return neededThingName;
    }

    public void setNeededThingDetails(String neededThingDetails) {
        this.neededThingDetails = neededThingDetails;
        neededThingDetailsView.setText(neededThingDetails);
    }

    public void setNeededThingName(String neededThingName) {
        this.neededThingName = neededThingName;
        neededThingNameView.setText(neededThingName);
    }
}
