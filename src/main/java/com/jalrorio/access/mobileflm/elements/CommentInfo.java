/*
 * Relative layout that inflates comment_card and shows a commenter's name, the comment text and
 * its time. Each setter stores its value and writes it to the matching view, so the getters return
 * what is shown. The time is stored as formatted text, not as the Date passed in.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents a comment as an element
 */
public class CommentInfo extends RelativeLayout {

    private String commentText;
    private String commenterName;
    /**
     * Holds the "dd.MM.yy HH:mm" text made by setCommentTime; null until that setter runs.
     */
    private String commentTime;
    private TextView commentTextView;
    /**
     * Public, unlike the other views, so callers can change the name view directly.
     */
    public TextView commenterNameView;
    private TextView commentTimeView;

    public CommentInfo(Context context) {
        super(context);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.comment_card, this);
        commenterNameView = (TextView) findViewById(R.id.commenterNameView);
        commentTextView = (TextView) findViewById(R.id.commentTextView);
        commentTimeView = (TextView) findViewById(R.id.commentTimeView);
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
        commentTextView.setText(commentText);
    }

    public void setCommentTime(Date commentTime) {
        // The format puts the day first, uses a two-digit year and a 24-hour clock, and a new
        // formatter is made on each call.
        this.commentTime = new SimpleDateFormat("dd.MM.yy HH:mm").format(commentTime);
        commentTimeView.setText(this.commentTime);
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
        commenterNameView.setText(commenterName);
    }
}
