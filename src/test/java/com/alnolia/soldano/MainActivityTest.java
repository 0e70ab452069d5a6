package com.alnolia.soldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnolia.soldano");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherOpensTheConnectScreen() {
        MainActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.eventCode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void helpImageShowsTheInstructionsPopup() {
        MainActivity activity = launch();
        ImageView instr = activity.findViewById(R.id.instrImageView);

        activity.findViewById(R.id.helpImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ViewGroup frame = (ViewGroup) popup.findViewById(android.R.id.content);
        ImageView shown = (ImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        assertSame(instr.getDrawable(), shown.getDrawable());
    }
}
