package com.minodor.oncue.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minodor.oncue.database.DBH;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the screen tests: a finger tap, rows put straight into the app's database, and
 * the stored cards read back.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** A press and a release on the view, as a finger gives them to its touch listener. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog's views, laid out. */
    static View latestDialogView() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Answers yes to the latest alert. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of the given type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Everything logged under the tag, a line each. */
    static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** Whether the screen's view hit went through the app's tracker. */
    static boolean viewed(String screen) {
        return log("Tracker").contains("screen=" + screen + ", type=screenview");
    }

    static void addPresentation(Context context, String title, int color, int seconds) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("color", color);
        v.put("time", seconds);
        insert(context, "presentations", v);
    }

    static void addCard(Context context, String presentation, int index, String title, boolean advance) {
        ContentValues v = new ContentValues();
        v.put("presentationName", presentation);
        v.put("slideIndex", index);
        v.put("title", title);
        v.put("content", title + " notes");
        v.put("color", 0xff33b5e5);
        v.put("advance", advance ? 1 : 0);
        insert(context, "slides", v);
    }

    /** The stored cards of a presentation in index order, as "index:title", "*" marking advance. */
    static List<String> cards(Context context, String presentation) {
        List<String> cards = new ArrayList<String>();
        SQLiteDatabase db = new DBH(context).getReadableDatabase();
        Cursor c = db.query("slides", new String[]{"slideIndex", "title", "advance"}, "presentationName=?",
                new String[]{presentation}, null, null, "slideIndex ASC");
        while (c.moveToNext()) {
            cards.add(c.getInt(0) + ":" + c.getString(1) + (c.getInt(2) == 1 ? "*" : ""));
        }
        c.close();
        db.close();
        return cards;
    }

    private static void insert(Context context, String table, ContentValues values) {
        SQLiteDatabase db = new DBH(context).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }
}
