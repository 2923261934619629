/*
 * A custom view holding a site visit's details: site name, address, status text, a customer image,
 * a button and distance and duration fields. The constructor inflates the layout and binds the
 * child views, and after that each setter stores its text and shows it. setCustomer picks the
 * customer image from a whole-number customer id.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

import java.math.BigDecimal;

public class VisitInfoBlock extends RelativeLayout {
    public ImageButton imageButton;
    public TextView siteNameView;
    public TextView siteAddressView;
    /**
     * The status, name and address fields have package access, while the name and address views,
     * the button and the distance and duration views are public for callers to fill or wire up.
     */
    TextView siteVisitStatusView;
    String siteName;
    String siteAddress;
    String siteVisitStatus;
    ImageView siteIcon;
    /**
     * The last customer id given to setCustomer; it is 0 until a non-null value arrives.
     */
    int customerId;
    public TextView duranceView;
    public TextView distanceView;

    public VisitInfoBlock(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater li =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.site_visit_info, this);
        siteNameView = (TextView) this.findViewById(R.id.siteName);
        siteAddressView = (TextView) this.findViewById(R.id.siteAddress);
        siteVisitStatusView = (TextView) this.findViewById(R.id.siteVisitStatus);
        imageButton = (ImageButton) findViewById(R.id.imageButton);
        siteIcon = (ImageView) findViewById(R.id.imageSVDetailsSiteIcon);
        distanceView = (TextView) findViewById(R.id.distanceView);
        duranceView = (TextView) findViewById(R.id.duranceView);
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteVisitStatus() {
        return siteVisitStatus;
    }

    /**
     * Turns the BigDecimal into an int and picks a bitmap from drawable resources. Id 1 and id 2
     * each have their own drawable, and any other id, including 0, keeps the default one. For
     * example 2.7 truncates to 2 through intValue and gets the second customer image. A null
     * argument leaves customerId as it was, so the image shown is chosen by the previous id.
     */
    public void setCustomer(BigDecimal customer) {
        if (customer != null) {
            customerId = customer.intValue();
        }
        // The default image is decoded first, so the switch only has to replace it for the known
        // ids.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.nokia);
        switch (customerId) {
            case 1:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.mts_small);
                break;
            case 2:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.beeline_small);
                break;
        }
        siteIcon.setImageBitmap(icon);
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
        siteAddressView.setText(siteAddress);
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
        siteNameView.setText(siteName);
    }

    public void setSiteVisitStatus(String siteVisitStatus) {
        this.siteVisitStatus = siteVisitStatus;
        siteVisitStatusView.setText(siteVisitStatus);
    }
}
