/*
 * Shows a modal grid of round color buttons, one for each entry in Constants.COLORS, and reports
 * the tapped color through ColorSelected after dismissing the dialog. The static dialog field lets
 * the button callbacks reach the dialog that show just created.
 */
package com.minodor.oncue.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;
import com.minodor.oncue.Utilities;
import com.minodor.oncue.views.View_RoundColorButton;

public class Dialog_PickColor {

    public interface ColorSelected {
        public void onColorSelected(int color);
    }

    /**
     * Shared by every call, so buttons dismiss whichever dialog show created most recently.
     */
    static AlertDialog dialog = null;

    public static void show(final Context context, final ColorSelected callback, int dialogTheme) {

        // Create builder
        AlertDialog.Builder ad = new AlertDialog.Builder(context);

        ad.setTitle(R.string.select_color);
        ad.setIcon(R.drawable.ic_action_pick_color_dark);

        // Add contents
        RelativeLayout layout = new RelativeLayout(context);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(3);

        // Set gridview settings so that colors are fully shown
        int h = (int)Utilities.convertDpToPixel(15.0f, context);
        // 0 dp gives no horizontal gap between the three columns; the 15 dp vertical gap separates
        // the rows.
        int w = (int)Utilities.convertDpToPixel(0.0f,  context);
        gridView.setVerticalSpacing(h);
        gridView.setHorizontalSpacing(w);

        // Only getCount and getView carry data. Each getView call builds a new button instead of
        // reusing convertView.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Constants.COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View_RoundColorButton c = new View_RoundColorButton(context);
                c.setup(Constants.COLORS[position], new ColorSelected() {
                    @Override
                    public void onColorSelected(int color) {
                        // Dismisses the dialog before the callback runs, so the callback may open
                        // another dialog.
                        dialog.dismiss();

                        // Fire callback
                        if(callback != null) callback.onColorSelected(color);
                    }
                });

                return c;
            }
        });

        // Set gravity
        gridView.setGravity(Gravity.CENTER);

        // Add padding to outside
        int v = (int)Utilities.convertDpToPixel(30.0f, context);
        // The sides get half the padding of the top and bottom: 15 dp left and right, 30 dp top
        // and bottom.
        layout.setPadding(v / 2, v, v / 2, v);

        // Add views
        layout.addView(gridView);

        // Set contents
        ad.setView(layout);

        // Create
        dialog = ad.create();

        // Apply
        if (dialogTheme != 0) dialog.getWindow().getAttributes().windowAnimations = dialogTheme;

        // Show
        dialog.show();
    }
}
