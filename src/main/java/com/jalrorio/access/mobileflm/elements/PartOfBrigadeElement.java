/*
 * Inflates a row layout that shows a teammate's name, role and phone number. Each value is kept in
 * a field next to the view that displays it, and the delete icon is exposed directly. The phone
 * line starts hidden and appears only after a non-null number is set.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class PartOfBrigadeElement extends LinearLayout {

	private TextView phoneView;

	private TextView teammateView;

	private String teammateName;

	private String teammateNumber;

	private String teammateRole;

	private TextView teammateRoleView;

	public ImageView imageViewClose;

	public PartOfBrigadeElement(Context context) {
		super(context);
		this.initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.part_of_brigade, this);

		phoneView = (TextView) findViewById(R.id.teammatePhone);
		// Stays hidden until setTeammateNumber receives a non-null value.
		phoneView.setVisibility(View.GONE);
		teammateView = (TextView) findViewById(R.id.teammateName);
		teammateRoleView = (TextView) findViewById(R.id.teammateRoles);
		imageViewClose = (ImageView) findViewById(R.id.imageViewDelete);
	}

	

	public TextView getPhoneView() {
		return phoneView;
	}

	public String getTeammateName() {
		return teammateName;
	}

	public String getTeammateNumber() {
		return teammateNumber;
	}

	public String getTeammateRole() {
		return teammateRole;
	}

	public TextView getTeammateView() {
		return teammateView;
	}

	/**
	 * Only swaps the reference, so later setTeammateNumber calls write to the new view rather than
	 * the inflated one.
	 */
	public void setPhoneView(TextView phoneView) {
		this.phoneView = phoneView;
	}

	public void setTeammateName(String teammateName) {
		this.teammateName = teammateName;
		this.teammateView.setText(teammateName);
	}

	/**
	 * A null number clears the text and hides the view; any non-null value, even an empty one,
	 * makes it visible.
	 */
	public void setTeammateNumber(String teammateNumber) {
		this.teammateNumber = teammateNumber;
		this.phoneView.setText(teammateNumber);
		if (teammateNumber == null) {
			this.phoneView.setVisibility(TextView.GONE);
		} else {
			this.phoneView.setVisibility(TextView.VISIBLE);
		}

	}

	public void setTeammateRole(String teammateRole) {
		// The role must be non-null because trim is called on it; surrounding whitespace is
		// dropped before it is stored and shown.
		this.teammateRole = teammateRole.trim();
		this.teammateRoleView.setText(this.teammateRole);
	}

	/**
	 * Only swaps the reference, so later setTeammateName calls write to the given view instead.
	 */
	public void setTeammateView(TextView teammateView) {
		this.teammateView = teammateView;
	}

}
