package com.alnolia.soldano;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkshopAdapter2Test {

    @Test
    public void rowsShowTheItemsTexts() {
        WorkshopAdapter2 adapter = new WorkshopAdapter2(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new WorkshopItem(WorkshopItem.GROUP, "Pottery"), new WorkshopItem(WorkshopItem.WORKSHOP, "Glazing"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals("Pottery", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.textItem)).getText().toString());
        assertEquals("Glazing", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.textItem)).getText().toString());
    }
}
