/*
 * Relative layout that inflates network_element and shows a network element's name, vendor and
 * function in three text views. Each setter stores its value and writes it to the matching view,
 * so the getters return what is displayed; the fields are null until the matching setter runs.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

/**
 * This class represents Network Element as a layout
 */
public class NetworkElement extends RelativeLayout {

    private String networkElementName;
    private String networkElementVendor;
    private String networkElementFunc;
    private TextView networkNameView;
    private TextView networkVendorView;
    private TextView networkFuncView;

    public NetworkElement(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.network_element, this);
        networkNameView = (TextView) findViewById(R.id.NENameView);
        networkVendorView = (TextView) findViewById(R.id.NE_NMS);
        networkFuncView = (TextView) findViewById(R.id.NE_func);
    }

    public String getNetworkElementFunc() {
        return networkElementFunc;
    }

    public String getNetworkElementName() {
        return networkElementName;
    }

    public String getNetworkElementVendor() {
        return networkElementVendor;
    }

    public void setNetworkElementFunc(String networkElementFunc) {
        this.networkElementFunc = networkElementFunc;
        networkFuncView.setText(networkElementFunc);
    }

    public void setNetworkElementName(String networkElementName) {
        this.networkElementName = networkElementName;
        networkNameView.setText(networkElementName);
    }

    /**
     * Sets the vendor field and the NE_NMS view, and getNetworkElementVendor returns that same
     * value.
     */
    public void setNetworkElementNmsId(String networkElementVendor) {
        this.networkElementVendor = networkElementVendor;
        networkVendorView.setText(networkElementVendor);
    }
}
