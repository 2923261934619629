/*
 * Inflates a status card that shows the current status, the time elapsed since it began, details
 * and an optional log line. setStatus turns a start date into a relative elapsed-time string
 * through timeDiffToString. setLogText scans the log for eight bracketed tags, removes each tag it
 * finds and adds a matching icon to the card, chaining the icons vertically. Values passed to the
 * setters are kept in fields for the getters.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

import java.util.Date;

public class StatusInfo extends RelativeLayout {

	TextView statusView;

	TextView statusDetailsView;

	TextView statusTimeView;

	TextView statusLogView;

	String status;

	String statusDetails;

	String logText;

	/**
	 * setLogText adds its tag icons to this container. RelativeLayout BELOW rules only resolve
	 * against siblings in the same RelativeLayout, so placement depends on statusLogText sharing
	 * this parent.
	 */
	RelativeLayout statusLayout;

	public StatusInfo(Context context) {
		super(context);
		this.initComponent();
	}

	private void initComponent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.status_card, this);
		statusLayout = (RelativeLayout) findViewById(R.id.relativeLayoutStatusInfo);
		statusView = (TextView) findViewById(R.id.statusView);
		statusTimeView = (TextView) findViewById(R.id.statusTimeView);

		statusDetailsView = (TextView) findViewById(R.id.statusDetailsView);

		statusLogView = (TextView) findViewById(R.id.statusLogText);

	}

	/**
	 * Splits the elapsed milliseconds into whole days, hours within the day and minutes within the
	 * hour. Zero days or hours are omitted, but minutes always appear. For example, 90,060,000 ms
	 * gives day 1, hour 1, min 1, producing "1 дней 1 часов 1 минут назад", while 30,000 ms gives
	 * "0 минут назад". A start date in the future yields negative parts.
	 */
	private String timeDiffToString(Date startPoint) {
		long elapsed = new Date().getTime() - startPoint.getTime();
		long min = (elapsed / (1000 * 60)) % 60L;
		long hour = (elapsed / (1000 * 60 * 60)) % 24L;
		long day = elapsed / (1000 * 60 * 60 * 24);
		return (day != 0 ? day + " дней " : "") + (hour != 0 ? hour + " часов " : "")
				+ min + " минут назад";
	}

	public String getLogText() {
		return logText;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDetails() {
		return statusDetails;
	}

	/**
	 * logText must be non-null because contains is called on it. Every call adds new icons to
	 * statusLayout.
	 */
	public void setLogText(String logText) {
		// each known tag is stripped from the text and shown as an icon stacked below the log text
		if (logText.contains("<SPARE>") || logText.contains("<WEATHER>") || logText.contains("<ACCESS>")
				|| logText.contains("<TIME>") || logText.contains("<PRIORITY>") || logText.contains("<POWER>")
				|| logText.contains("<SUBCO>") || logText.contains("<OPS>")) {

			// irv tracks the last icon added, so each following icon is laid out below it. The
			// order of the tag checks below fixes the top-to-bottom order of the icons. For
			// example, "<TIME>Late <OPS>" puts the time icon below the log text and the OPS icon
			// below the time icon, leaving the text "Late ".
			RelativeLayout.LayoutParams lp = null;
			ImageView irv = null;

			if (logText.contains("<SPARE>")) {
				irv = new ImageView(getContext());
				// Each tag gets a fixed view id so the next icon can reference it in its BELOW
				// rule. replace removes every occurrence of the tag, so a tag repeated in the text
				// still yields only one icon.
				irv.setId(123456);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.raspberry));
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);

				irv.setLayoutParams(lp);
				logText = logText.replace("<SPARE>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<WEATHER>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// If no SPARE icon was added, this icon anchors to the log text; otherwise it goes
				// below the previous icon. Every later tag follows the same pattern.
				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123457);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather));
				irv.setLayoutParams(lp);
				logText = logText.replace("<WEATHER>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<ACCESS>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123458);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.access));
				irv.setLayoutParams(lp);
				logText = logText.replace("<ACCESS>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<TIME>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123459);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.late));
				irv.setLayoutParams(lp);
				logText = logText.replace("<TIME>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<PRIORITY>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123460);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.priority));
				irv.setLayoutParams(lp);
				logText = logText.replace("<PRIORITY>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<POWER>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123461);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.power));
				irv.setLayoutParams(lp);
				logText = logText.replace("<POWER>", "");
				statusLayout.addView(irv);
			}

			if (logText.contains("<SUBCO>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123462);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.worker));
				irv.setLayoutParams(lp);
				logText = logText.replace("<SUBCO>", "");
				statusLayout.addView(irv);
			}
			if (logText.contains("<OPS>")) {
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (irv == null) {
					lp.addRule(RelativeLayout.BELOW, R.id.statusLogText);
				} else {
					lp.addRule(RelativeLayout.BELOW, irv.getId());
				}
				irv = new ImageView(getContext());
				irv.setId(123463);
				irv.setBackgroundDrawable(getResources().getDrawable(R.drawable.maintenance));

				irv.setLayoutParams(lp);
				logText = logText.replace("<OPS>", "");
				statusLayout.addView(irv);
			}

		}
		// When the text held only tags, it is empty after stripping, so the log view is left
		// untouched and keeps its earlier text and visibility. The stored field still receives the
		// stripped text.
		if (!logText.equals("")) {
			statusLogView.setText(logText);

			statusLogView.setVisibility(TextView.VISIBLE);
		}
		this.logText = logText;
	}

	public void setStatus(String status, Date startDatePoint) {
		// startDatePoint must be non-null. The elapsed text is computed once here and does not
		// update on its own afterwards.
		statusTimeView.setText(this.timeDiffToString(startDatePoint));
		statusView.setText(status);
		this.status = status;
	}

	public void setStatusDetails(String statusDetails) {
		this.statusDetails = statusDetails;
		statusDetailsView.setText(this.statusDetails);
	}

}
