/*
 * A custom view for one site visit: it inflates its layout into itself and shows a customer image,
 * a site name, event and incident counters with their icons, a done marker and a circle background
 * that switches between active and inactive. initComponent runs once from the constructor and
 * binds every child view, so all setters can be called right after construction. Each value setter
 * saves the value in a field and pushes it into its child view in the same call, and each getter
 * returns the saved field, not what the view currently shows.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class VisitElement extends RelativeLayout {

    /**
     * Public and bound in initComponent, so outside code can reach these image views directly, for
     * example to attach listeners.
     */
    public ImageView doneIcon;
    public ImageView imageView;
    public ImageView imageViewEvents;
    public ImageView imageViewIncidents;

    /**
     * Holds the site name text and is written only through setSitename.
     */
    private TextView siteView;

    /* UI элементы */
    private TextView eventsCounterView;
    private TextView incidentsCounterView;
    /**
     * The container whose background setActive swaps; getRelativeLayoutAroundSVIcon hands it to
     * callers.
     */
    private RelativeLayout relativeLayoutAroundSVIcon;

    /* локальные переменные  */
    private Bitmap customerIcon;
    /**
     * Cached copies of what the setters last pushed into the views; they stay null until the
     * matching setter runs.
     */
    private String eventsCounter;
    private Bitmap eventIcon;
    private Bitmap incidentIcon;
    private String incidentsCounter;
    private String sitename;

    /**
     * The view is built only from code, since this is its only constructor; inflation happens
     * here, before any setter can run.
     */
    public VisitElement(Context context) {
        super(context);
        initComponent();
    }

    /* функции для инициализации view */
    private void initComponent() {
        LayoutInflater li =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below must come after it or they find nothing.
        li.inflate(R.layout.visit_element, this);
        this.imageView = (ImageView) this.findViewById(R.id.imageView);
        this.siteView = (TextView) this.findViewById(R.id.textView5);
        this.imageViewIncidents = (ImageView) this.findViewById(R.id.imageViewVisitElementIncidents);
        this.imageViewEvents = (ImageView) this.findViewById(R.id.imageViewVisitElementEvents);
        this.incidentsCounterView = (TextView) this.findViewById(R.id.textViewVisitElementIncidentsCounter);
        this.eventsCounterView = (TextView) this.findViewById(R.id.textViewVisitElementEventsCounter);
        this.siteView = (TextView) this.findViewById(R.id.textView5);
        this.relativeLayoutAroundSVIcon = (RelativeLayout) this.findViewById(R.id.relativeLayoutAroundSVIcon);
        this.doneIcon = (ImageView) this.findViewById(R.id.imageViewSiteVisitDone);
    }

   /* геттеры и сеттеры */

    public Bitmap getCustomerIcon() {
        return customerIcon;
    }

    public String getEventsCounter() {
        return eventsCounter;
    }

    public String getIncidentsCounter() {
        return incidentsCounter;
    }

    public RelativeLayout getRelativeLayoutAroundSVIcon() {
        return relativeLayoutAroundSVIcon;
    }

    public String getSitename() {
        return sitename;
    }

    /**
     * true shows the active circle drawable and false shows the plain one; calling it repeatedly
     * just replaces the background again.
     */
    public void setActive(boolean flag) {

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices go through
        // setBackgroundDrawable; both branches set the same drawable for the same flag.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            if(flag) {
                this.relativeLayoutAroundSVIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.sitevisit_cirecle_icon_active));
            }else{
                this.relativeLayoutAroundSVIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.sitevisit_circle_icon));
            }
        }else{
            if(flag) {
                this.relativeLayoutAroundSVIcon.setBackground(getResources().getDrawable(R.drawable.sitevisit_cirecle_icon_active));
            }else{
                this.relativeLayoutAroundSVIcon.setBackground(getResources().getDrawable(R.drawable.sitevisit_circle_icon));
            }
        }
    }

    /**
     * The same bitmap object is kept in the field and given to imageView, so getCustomerIcon
     * returns the bitmap currently on screen.
     */
    public void setCustomerIcon(Bitmap customerIcon) {
        this.customerIcon = customerIcon;
        this.imageView.setImageBitmap(this.customerIcon);
    }

    /**
     * Only true changes anything: it puts the done drawable behind doneIcon, and false leaves
     * whatever background the icon already has.
     */
    public void setDone(boolean done){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            if(done) {
                this.doneIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.done));
            }
        }else{
            if(done) {
                this.doneIcon.setBackground(getResources().getDrawable(R.drawable.done));
            }
        }
    }

    public void setEventIcon(Bitmap eventIcon) {
        this.eventIcon = eventIcon;
        this.imageViewEvents.setImageBitmap(this.eventIcon);
    }

    /**
     * The counter arrives already formatted as a String and is shown exactly as given.
     */
    public void setEventsCounter(String eventsCounter) {
        this.eventsCounter = eventsCounter;
        this.eventsCounterView.setText(eventsCounter);
    }

    public void setIncidentIcon(Bitmap incidentIcon) {
        this.incidentIcon = incidentIcon;
        this.imageViewIncidents.setImageBitmap(this.incidentIcon);
    }

    public void setIncidentsCounter(String incidentsCounter) {
        this.incidentsCounter = incidentsCounter;
        this.incidentsCounterView.setText(incidentsCounter);
    }

    /**
     * Updates both the stored name returned by getSitename and the visible text.
     */
    public void setSitename(String sitename) {
        this.sitename = sitename;
        this.siteView.setText(sitename);
    }
}
