/*
 * Relative layout that shows an email's sender, topic and body, each parsed as HTML before it is
 * displayed. Each setter keeps the raw string it was given, so the getters return the markup, not
 * the rendered text.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

public class EmailElement extends RelativeLayout {

    String from;
    String topic;
    String body;

    TextView fromView;
    TextView topicView;
    TextView bodyView;

    public EmailElement(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.email_element, this);
        fromView = (TextView) findViewById(R.id.textViewFrom);
        topicView = (TextView) findViewById(R.id.textViewTopic);
        bodyView = (TextView) findViewById(R.id.textViewBody);
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTopic() {
        return topic;
    }

    public void setBody(String body) {
        this.body = body;
        // strip HTML comments before rendering
        bodyView.setText(Html.fromHtml(body.replaceAll("(?s)<!--.*?-->", "")));
    }

    public void setFrom(String from) {
        this.from = from;
        // Sender and topic are parsed as HTML as well, so entities such as "&lt;" show as the
        // characters they encode.
        fromView.setText(Html.fromHtml(from));
    }

    public void setTopic(String topic) {
        this.topic = topic;
        topicView.setText(Html.fromHtml(topic));
    }
}
