package com.alnolia.soldano;

/**
 * Pairs a row's text with a type, meant to be GROUP, DATE or WORKSHOP.
 */
public class WorkshopItem {
    String text;
    int type;

    public static final int GROUP = 1;
    public static final int DATE = 2;
    public static final int WORKSHOP = 3;
    public WorkshopItem(int type, String text)
    {
        this.type = type;
        this.text = text;
    }
}
