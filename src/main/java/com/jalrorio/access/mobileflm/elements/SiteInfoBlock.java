/*
 * Inflates a site summary with a name, address, description and customer icon. The setters write
 * straight to the views and keep no copies, so no value can be read back. The icon is chosen from
 * a small numeric customer code.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

import java.math.BigDecimal;

public class SiteInfoBlock extends RelativeLayout {

	TextView siteNameView;

	TextView siteAddressView;

	TextView siteDescriptionView;

	ImageView customerIconView;

	public SiteInfoBlock(Context context) {
		super(context);
		this.initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.site_info, this);
		siteNameView = (TextView) findViewById(R.id.siteName);
		siteAddressView = (TextView) findViewById(R.id.siteAddress);
		siteDescriptionView = (TextView) findViewById(R.id.siteDescription);
		customerIconView = (ImageView) findViewById(R.id.iconCustomer);


	}

	/**
	 * The customer value must be non-null. intValue drops the fraction, so 2.7 selects case 2 and
	 * 3.0 selects case 3. Codes 1 to 3 each replace the icon, and the bitmap decoded before the
	 * switch is overwritten in every case that reaches setImageBitmap.
	 */
	public void setCustomer(BigDecimal customer) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nokia);
		switch (customer.intValue()) {
			case 1:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mts_small);
				break;
			case 2:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beeline_small);
				break;
			case 3:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nokia);
				break;
			default:
				// unknown customer: keep the current icon
				return;
		}
		customerIconView.setImageBitmap(bitmap);
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddressView.setText(siteAddress);
	}

	public void setSiteDescription(String siteDescription) {
		this.siteDescriptionView.setText(siteDescription);
	}

	public void setSiteName(String siteName) {
		this.siteNameView.setText(siteName);
	}

}
