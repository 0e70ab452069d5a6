// Stand-in for the ImagePopup library, which no registry here serves: only the members the app calls.
// initiatePopup takes the drawable; viewPopup shows it in a dialog with the size, background,
// full-screen, close-icon and close-on-tap settings given.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImagePopup {
    private final Context context;
    private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int backgroundColor;
    private boolean fullScreen;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;
    private Drawable drawable;

    public ImagePopup(Context context) {
        this.context = context;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void initiatePopup(Drawable drawable) {
        this.drawable = drawable;
    }

    public void viewPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(backgroundColor);
        ImageView image = new ImageView(context);
        image.setImageDrawable(drawable);
        frame.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        if (imageOnClickClose) {
            image.setOnClickListener(close);
        }
        if (!hideCloseIcon) {
            ImageView closeIcon = new ImageView(context);
            closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeIcon.setOnClickListener(close);
            frame.addView(closeIcon, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(frame);
        dialog.show();
        dialog.getWindow().setLayout(fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : windowWidth,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : windowHeight);
    }
}
