package com.alnolia.soldano;

import static com.alnolia.soldano.EventServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    private static final String NOT_REGISTERED = "Attention: The scanned code does not correspond to a registered user!";

    @Rule
    public EventServerRule server = new EventServerRule();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the admin screen of a connected event and waits for its workshops and tickets. */
    private AdminActivity open(String event, Intent intent) throws Exception {
        prefs.edit().putString("identifier", event).putString("eventUrl", "https://fair.example.org/2026").apply();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
        waitFor(() -> admin.workshopList.getText().length() > 0 && admin.ticketList.getVisibility() == View.INVISIBLE);
        return admin;
    }

    private AdminActivity open(String event) throws Exception {
        return open(event, new Intent(RuntimeEnvironment.getApplication(), AdminActivity.class));
    }

    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString().trim());
        }
        return rows;
    }

    /** Opens the workshop drop-down, chooses the row at position, and returns the rows it showed. */
    private static List<String> chooseWorkshop(AdminActivity admin, int position) {
        admin.workshopList.performClick();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        List<String> shown = rows(list.getAdapter());
        list.performItemClick(null, position, position);
        return shown;
    }

    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void lookUp(AdminActivity admin, String code) throws Exception {
        ListAdapter card = admin.userFieldsList.getAdapter();
        ShadowAlertDialog.reset();
        admin.editUserCode.setText(code);
        admin.submitUserCode.performClick();
        waitFor(() -> admin.userFieldsList.getAdapter() != card || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private static String alert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertSearchMode(AdminActivity admin) {
        assertEquals(View.VISIBLE, admin.scanQR.getVisibility());
        assertEquals(View.VISIBLE, admin.editUserCode.getVisibility());
        assertEquals(View.VISIBLE, admin.submitUserCode.getVisibility());
        assertEquals(View.INVISIBLE, admin.signin.getVisibility());
        assertEquals(View.INVISIBLE, admin.dismiss.getVisibility());
        assertEquals(View.INVISIBLE, admin.userFieldsList.getVisibility());
    }

    @Test
    public void workshopsAreListedAndTheChoiceIsSavedAndRestored() throws Exception {
        AdminActivity admin = open("FAIR2026");
        assertEquals("https://fair.example.org/2026", admin.eventUrl.getText().toString());
        assertEquals(View.VISIBLE, admin.workshopList.getVisibility());
        assertEquals(View.VISIBLE, admin.workshopsLabel.getVisibility());

        assertEquals(Arrays.asList("No workshop", "Pottery for beginners", "Weaving", "Glass painting", "Running a small studio"),
                chooseWorkshop(admin, 2));
        assertEquals("w12", prefs.getString("workshopId", ""));

        assertEquals("Weaving", open("FAIR2026").workshopList.getText().toString());

        prefs.edit().putString("workshopId", "w99").apply();
        assertEquals("No workshop", open("FAIR2026").workshopList.getText().toString().trim());
        assertEquals("-1", prefs.getString("workshopId", ""));
    }

    @Test
    public void eventWithoutWorkshopsHidesSpinnerAndLabel() throws Exception {
        AdminActivity admin = open("MEETUP7");

        assertEquals(View.INVISIBLE, admin.workshopList.getVisibility());
        assertEquals(View.INVISIBLE, admin.workshopsLabel.getVisibility());
    }

    @Test
    public void typedCodeShowsTheAttendeeCard() throws Exception {
        long dispatchersBefore = networkDispatchers();
        AdminActivity admin = open("FAIR2026");
        lookUp(admin, " QR-1001 \n");

        assertEquals(Arrays.asList("Name: Ana Pereira", "Company: Clay & Co", "workshop: Pottery for beginners"),
                rows(admin.userFieldsList.getAdapter()));
        assertEquals(Arrays.asList("Weekend pass - 40€", "Dinner - 30€ - 2026-03-14"), rows(admin.ticketList.getAdapter()));
        assertEquals(View.VISIBLE, admin.ticketList.getVisibility());
        assertEquals(View.VISIBLE, admin.userFieldsList.getVisibility());
        assertEquals(View.VISIBLE, admin.dismiss.getVisibility());
        assertEquals(View.VISIBLE, admin.signin.getVisibility());
        assertEquals(View.INVISIBLE, admin.scanQR.getVisibility());

        lookUp(admin, "QR-1002");
        assertTrue(rows(admin.userFieldsList.getAdapter()).contains("Checked in: YES"));
        // all of the screen's requests share one queue and its four network threads
        assertEquals(4, networkDispatchers() - dispatchersBefore);
    }

    @Test
    public void cancelledOrUnknownCodeShowsTheNotRegisteredAlert() throws Exception {
        for (String code : new String[] {"QR-1003", "QR-9999"}) {
            AdminActivity admin = open("FAIR2026");
            lookUp(admin, code);

            assertEquals(NOT_REGISTERED, alert());
            assertSearchMode(admin);
        }
    }

    @Test
    public void scannedCodeExtraShowsTheAttendeeWithOrWithoutEventTickets() throws Exception {
        String[][] cases = {{"FAIR2026", "QR-1004", "Name: Dev Patel"}, {"MEETUP7", "M-01", "Name: Eva Novak"}};
        for (String[] c : cases) {
            AdminActivity admin = open(c[0], new Intent(RuntimeEnvironment.getApplication(), AdminActivity.class).putExtra("qrCode", c[1]));
            waitFor(() -> admin.signin.getVisibility() == View.VISIBLE);

            assertEquals(c[2], rows(admin.userFieldsList.getAdapter()).get(0));
        }
    }

    @Test
    public void signInIsRefusedForAnUnbookedWorkshopAndChecksInForABookedOne() throws Exception {
        AdminActivity admin = open("FAIR2026");
        chooseWorkshop(admin, 2);
        lookUp(admin, "QR-1001");
        admin.signin.performClick();
        assertEquals("Attention: Sign in failed! Please try again or contact the administrators.", alert());

        chooseWorkshop(admin, 1);
        ShadowAlertDialog.reset();
        admin.signin.performClick();
        assertEquals("The user has been successfully signed in!", alert());
        assertSearchMode(admin);

        lookUp(admin, "QR-1001");
        assertTrue(rows(admin.userFieldsList.getAdapter()).contains("Checked in: YES"));
    }

    @Test
    public void dismissShowsItsAlertAndTheSearchControls() throws Exception {
        AdminActivity admin = open("FAIR2026");
        lookUp(admin, "QR-1001");
        admin.dismiss.performClick();

        assertEquals("The user has been dismissed.", alert());
        assertSearchMode(admin);
    }

    @Test
    public void disconnectClearsTheEventAndOpensTheConnectScreen() throws Exception {
        AdminActivity admin = open("FAIR2026");
        chooseWorkshop(admin, 1);
        admin.disconnect.performClick();

        assertEquals("", prefs.getString("identifier", null));
        assertEquals("", prefs.getString("eventUrl", null));
        assertEquals("", prefs.getString("workshopId", null));
        assertEquals(MainActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }
}
