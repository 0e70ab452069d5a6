package com.alnolia.soldano;

import static com.alnolia.soldano.EventServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CONNECTED = "Successfully connected to https://fair.example.org/2026";

    @Rule
    public EventServerRule server = new EventServerRule();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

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

    @Test
    public void typedCodeConnectsAndOpensTheAdminScreen() throws Exception {
        MainActivity activity = launch();
        ((TextView) activity.findViewById(R.id.eventCode)).setText("fair2026");
        activity.findViewById(R.id.connect).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(CONNECTED, ShadowToast.getTextOfLatestToast());
        assertEquals("https://fair.example.org/2026", prefs.getString("eventUrl", null));
        assertEquals("FAIR2026", prefs.getString("identifier", null));
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void wrongOrEmptyCodeGivesTheErrorToastAndStartsNothing() throws Exception {
        for (String code : new String[] {"NO-SUCH-EVENT", ""}) {
            MainActivity activity = launch();
            int toasts = ShadowToast.shownToastCount();
            ((TextView) activity.findViewById(R.id.eventCode)).setText(code);
            activity.findViewById(R.id.connect).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);

            assertEquals("Connection error, please make sure the event code is correct and you are connected to the internet.",
                    ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("", prefs.getString("identifier", ""));
        }
    }

    @Test
    public void savedIdentifierReconnectsOnStart() throws Exception {
        prefs.edit().putString("identifier", "FAIR2026").apply();
        MainActivity activity = launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(CONNECTED, ShadowToast.getTextOfLatestToast());
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
