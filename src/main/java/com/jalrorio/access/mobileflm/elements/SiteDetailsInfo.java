/*
 * Inflates a site details card and pairs six string fields with six text views. Each setter stores
 * the string and shows it, and each getter returns the stored value, which is null until set.
 * Values such as distance arrive as text and are shown unchanged. The customer image has no setter
 * and is left public for callers to fill.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class SiteDetailsInfo extends RelativeLayout {
	
	public ImageView imageViewCustomer;
	
	TextView siteNameView;
	
	TextView siteDistanceView;
	
	TextView siteAddressView;
	
	TextView siteCampaignsView;
	
	TextView siteDetailsView;
	
	TextView siteNumberView;
	
	String siteName;
	
	String siteDistance;
	
	String siteAddress;
	
	String siteNumber;
	
	String siteDetails;
	
	String siteCampaigns;
	
	public SiteDetailsInfo(Context context) {
		super(context);
		this.initComponent();
	}
	
	private void initComponent(){
		 LayoutInflater inflater = (LayoutInflater) getContext()
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.site_details_info, this);
		 
		 siteNameView = (TextView)findViewById(R.id.textViewSiteDetailsName);
		 // setSiteDetails writes to this view, so the field name rather than the layout id decides
		 // which setter feeds it.
		 siteDetailsView = (TextView)findViewById(R.id.textViewSiteDetailsType);
		 // Public so callers can set the image directly; nothing in this class writes to it.
		 imageViewCustomer = (ImageView)findViewById(R.id.imageViewSiteDetails2);
		 siteDistanceView = (TextView)findViewById(R.id.textViewSiteDetailsDistance);
		 siteAddressView = (TextView)findViewById(R.id.textViewSiteDetailsAddress);
		 siteNumberView = (TextView)findViewById(R.id.textViewSiteDetailsId);
		 siteCampaignsView = (TextView)findViewById(R.id.textViewSiteDetailsCompaigns);
	}


	public String getSiteAddress() {
		return siteAddress;
	}


	public String getSiteDetails() {
		return siteDetails;
	}


	public String getSiteDistance() {
		return siteDistance;
	}


	public String getSiteName() {
		return siteName;
	}


	public String getSiteNumber() {
		return siteNumber;
	}


	public String getSiteCampaigns() {
		return siteCampaigns;
	}


	/**
	 * Field and view stay in step only through these setters. Writing a view directly makes the
	 * matching getter return an outdated value.
	 */
	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
		this.siteAddressView.setText(this.siteAddress);
	}


	public void setSiteDetails(String siteDetails) {
		this.siteDetails = siteDetails;
		this.siteDetailsView.setText(this.siteDetails);
	}


	public void setSiteDistance(String siteDistance) {
		this.siteDistance = siteDistance;
		this.siteDistanceView.setText(this.siteDistance);
	}


	public void setSiteName(String siteName) {
		this.siteName = siteName;
		this.siteNameView.setText(this.siteName);
	}


	public void setSiteNumber(String siteNumber) {
		this.siteNumber = siteNumber;
		this.siteNumberView.setText(this.siteNumber);
	}


	public void setSiteCampaigns(String siteCampaigns) {
		this.siteCampaigns = siteCampaigns;
		this.siteCampaignsView.setText(this.siteCampaigns);
	}
	
	
	

}
