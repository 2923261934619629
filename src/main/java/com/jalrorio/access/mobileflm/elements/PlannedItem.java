/*
 * Inflates one list entry for either an incident or an event. Callers fill it through the
 * overloaded setPlannedName and setPlannedDesc, which pick the icon and text by entity type. Each
 * setter keeps a string field and writes the matching view. enableSwitch reveals a switch whose
 * state swaps the shown future-status text. setTaskDone adds a done mark, and no method here
 * removes it or hides the switch again.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorio.access.mobileflm.R;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlannedItem extends LinearLayout {
	
	TextView plannedDescView;

	TextView plannedNameView;
	
	TextView plannedSiteView;

	String plannedName;
	
	String plannedSite;

	String plannedDesc;
	
	public ImageView taskIconView;
	
	public ImageView taskIconDoneView;
	
	Switch closeSwitch;
	
	TextView plannedFutureStatusView;

	public PlannedItem(Context context) {
		super(context);
		this.initComponent();
	}
	
	private void initComponent(){
		 LayoutInflater inflater = (LayoutInflater) getContext()
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.planned_layout, this);
		 
		 plannedNameView = (TextView)findViewById(R.id.plannedNameView);
		 plannedDescView = (TextView)findViewById(R.id.plannedDescView);
		 taskIconView = (ImageView)findViewById(R.id.imageView);
		 taskIconDoneView = (ImageView)findViewById(R.id.imageViewTaskDoneIcon);
		 plannedSiteView = (TextView)findViewById(R.id.plannedSite);
		 closeSwitch  =(Switch)findViewById(R.id.switchCloseorAssigned);
		 plannedFutureStatusView = (TextView)findViewById(R.id.plannedDescFutureStatus);
	}
	
	public String getPlannedDesc() {
		return plannedDesc;
	}
	
	private void setTaskIcon(Bitmap iconBitmap){
		this.taskIconView.setImageBitmap(iconBitmap);
	}
	
	private void setTaskIconToEvent(){
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ivent);
		setTaskIcon(iconBitmap);
	}
	
	private void setTaskIconToIncident(){
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.incident);
		setTaskIcon(iconBitmap);
	}
	
	/**
	 * Until this is called, the switch and status line keep the visibility set by the layout. The
	 * labels are blanked so the switch shows no on/off text. The status line starts with the same
	 * text the unchecked branch sets.
	 */
	public void enableSwitch(){
		this.closeSwitch.setVisibility(Switch.VISIBLE);
		this.closeSwitch.setTextOff("");
		this.closeSwitch.setTextOn("");
		this.plannedFutureStatusView.setVisibility(TextView.VISIBLE);
		this.plannedFutureStatusView.setText("Будущий статус - \"Закрыт\"");
		this.closeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each branch shows a long toast and rewrites the status line. The checked state
				// is not stored in this class, so it must be read from closeSwitch itself.
				if (isChecked) {
					Toast.makeText(getContext(),
							"Объект будет переназначен на группу.",
							Toast.LENGTH_LONG).show();
					plannedFutureStatusView.setText("Будущий статус - \"Назначен на группу\"");

					
				}else {
					
					Toast.makeText(getContext(),
							"Объект будет закрыт.",
							Toast.LENGTH_LONG).show();
					plannedFutureStatusView.setText("Будущий статус - \"Закрыт\"");

				}
				
				
			}

			
			
		});
	}

	public String getPlannedName() {
		return plannedName;
	}

	public void setPlannedDesc(IncidentRestEntity incident) {
		// A missing deadline shows as Integer.MAX_VALUE seconds, a far-future time, instead of
		// failing. It is formatted in the device's default time zone.
		Date deadDate = incident.getDeadLine() == null ? new Date(Integer.MAX_VALUE * 1000L)
				: incident.getDeadLine();
		// The pattern gives 24-hour time first, then day, month and four-digit year separated by
		// dots. A new formatter is created on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss, dd.MM.yyyy");
		String deadString = sdf.format(deadDate);
		
		this.plannedDesc = "Исправить до "+deadString;
		this.plannedDescView.setText(this.plannedDesc);
		// Incident descriptions are always shown in red; the event overload never sets a color.
		this.plannedDescView.setTextColor(Color.RED);
	}

	public void setPlannedDesc(EventRestEntity event) {
		// With no urgency, only the field is cleared, and the view keeps whatever text it had
		// before.
		if (event.getUrgency() != null) {
			this.plannedDesc = event.getUrgency()+" приоритет";
			this.plannedDescView.setText(this.plannedDesc);
		}else this.plannedDesc = null;
		
	}
	
	public void setPlannedName(IncidentRestEntity incident) {
		// For title "Pump", id 42 and priority 3 the name becomes "Pump (42) (3)"; without a
		// priority it ends after the id. A null title or id prints as "null" through string
		// concatenation.
		this.plannedName = incident.getTitle()+" ("+incident.getId()+")";
		if (incident.getSusPriority() != null) {
			this.plannedName+=" ("+incident.getSusPriority().toString()+")";
		}
		this.plannedNameView.setText(this.plannedName);
		this.setTaskIconToIncident();
	}
	
	public void setPlannedName(EventRestEntity event) {
		this.plannedName = event.getDescription();
		this.plannedNameView.setText(this.plannedName);
		// For a null or blank description, the view falls back to the activity type while the
		// field still holds the original description. In that case getPlannedName can differ from
		// what is shown.
		if (event.getDescription() == null || event.getDescription().trim().equals("")) {
			this.plannedNameView.setText(event.getActivityType());
		}
		this.setTaskIconToEvent();
	}

	public void setPlannedSite(String plannedSite) {
		// A null site leaves both the field and the view unchanged, so the view keeps its layout
		// visibility.
		if (plannedSite != null) {
			this.plannedSiteView.setVisibility(TextView.VISIBLE);
			this.plannedSite = plannedSite;
			this.plannedSiteView.setText(this.plannedSite);
		}
	}

	public void setTaskDone(boolean isDone) {
		if (isDone) {
			// setBackground exists from API 16; older releases use setBackgroundDrawable instead.
			// Passing false does nothing, so a done mark that was set stays visible.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				this.taskIconDoneView.setBackground(this.getResources().getDrawable(R.drawable.done));
			} else {
				this.taskIconDoneView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.done));
			}
		}
	}

	
}
