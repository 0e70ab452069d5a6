package com.alnolia.soldano;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkshopAdaptersTest {

    private static String row(ArrayAdapter<?> adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.textItem)).getText().toString();
    }

    @Test
    public void rowsShowTheItemsTexts() {
        WorkshopAdapter2 items = new WorkshopAdapter2(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new WorkshopItem(WorkshopItem.GROUP, "Pottery"), new WorkshopItem(WorkshopItem.WORKSHOP, "Glazing"))));
        WorkshopAdapter spanned = new WorkshopAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(Html.fromHtml("<b>Weaving</b>"))));

        assertEquals("Pottery", row(items, 0));
        assertEquals("Glazing", row(items, 1));
        assertEquals("Weaving", row(spanned, 0));
    }
}
