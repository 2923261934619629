/*
 * Inflates a layout with four text slots and mirrors each slot's string in a field. Each setInfoN
 * both stores and shows its value, and each getInfoN returns the last value set, or null before
 * any call.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class ShortInfo extends RelativeLayout {
	
	TextView info1View;
	
	TextView info2View;
	
	TextView info3View;
	
	TextView info4View;
	
	String info1;
	
	String info2;
	
	String info3;
	
	String info4;
	
	public ShortInfo(Context context) {
		super(context);
		this.initComponent();
	}
	
	private void initComponent(){
		 LayoutInflater inflater = (LayoutInflater) getContext()
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.short_information_layout, this);	
		 info1View = (TextView)findViewById(R.id.textViewInfo1);
		 info2View = (TextView)findViewById(R.id.textViewInfo2);
		 info3View = (TextView)findViewById(R.id.textViewInfo3);
		 info4View = (TextView)findViewById(R.id.textViewInfo4);
	}
	
	
	
	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}

	public String getInfo3() {
		return info3;
	}

	public String getInfo4() {
		return info4;
	}

	/**
	 * All four setters work the same way with no checks, so an empty or null string is passed to
	 * setText as given. Writing a view by any other route leaves the matching getter stale.
	 */
	public void setInfo1(String info1) {
		this.info1 = info1;
		this.info1View.setText(info1);
	}
	
	public void setInfo2(String info2) {
		this.info2 = info2;
		this.info2View.setText(info2);
	}
	
	public void setInfo3(String info3) {
		this.info3 = info3;
		this.info3View.setText(info3);
	}
	
	public void setInfo4(String info4) {
		this.info4 = info4;
		this.info4View.setText(info4);
	}

}
