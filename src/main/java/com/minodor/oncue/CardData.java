package com.minodor.oncue;

import android.os.Bundle;

/**
 * One card (a row of the slides table).
 */
public class CardData {

    public String title;
    public String content;
    public int color;
    public int index;
    public boolean advance;

    /**
     * The card as fragment arguments: Fragment_EditCard reads "index", Fragment_Card the rest.
     */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("content", content);
        b.putInt("color", color);
        b.putInt("index", index);
        b.putBoolean("advance", advance);
        return b;
    }
}
