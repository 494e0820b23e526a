/*
 * Shows a dialog with no title bar whose layout holds a logo, a title and a message. onCreate
 * fills the two text views from the static title and message, or from fixed sample text when
 * either is null, and then starts a shake animation on the logo. Because the text comes from
 * statics, whichever caller set them last before the dialog is first shown decides what it
 * displays.
 */
package app.dialog;

import a.b.a.q;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalor.tisscabs_partner.R;

/**
 * Progress dialog with a shaking logo, whose title and message come from the static fields below.
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {
    /**
     * Read only in onCreate, so set them before show(). Both must be non-null, otherwise both
     * views show placeholder text.
     */
    public static String title;
    public static String message;
    
    public ImageView logoImage;
    public TextView titleView, messageView;
    public Context context;

    /**
     * The q argument goes to Dialog and is also kept in context.
     */
    public LoadingDialog(q activity) {
        super(activity);
        this.context = activity;
    }

    /**
     * No view is given this listener, so clicks are never routed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because the platform rejects window features
        // once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        logoImage = findViewById(R.id.holdingBriefImg);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        if (title != null && message != null) {
            titleView.setText(title);
            messageView.setText(message);
        } else {
            titleView.setText("Title");
            messageView.setText("Dialog Sample Message");
        }
        // Loaded with the activity passed to the constructor.
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_shake);
        logoImage.startAnimation(shakeAnimation);
    }
    
    
}
