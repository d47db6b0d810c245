/*
 * Hosts one Fragment_EditCard for a single card, used on phones, and hands it the intent's extras
 * unchanged (presentation name, card index, color and edit flag). A left-to-right fling on the
 * container closes the title and content editors and then leaves. Deleting the card removes its
 * slides row and leaves with the delete animation. The action bar takes the intent's color as its
 * background and shows a blank title.
 */
package com.minodor.oncue.activities;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.fragments.Fragment_EditCard;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class Activity_EditCard extends Activity {

    /**
     * Selects which exit transition onBackPressed plays.
     */
    public enum OutAnimation {
        Normal,
        Deleted
    }

    Fragment_EditCard editCard;

    GestureDetector gesture;

    /**
     * Normal unless the card is deleted.
     */
    OutAnimation outAnimation = OutAnimation.Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);

        forceShowOverflowMenu();

        final ViewConfiguration vc = ViewConfiguration.get(this);
        // The same scaled swipe thresholds as on the card list, so a swipe feels alike on both
        // screens.
        final int swipeMinDistance = vc.getScaledPagingTouchSlop() / 2;
        final int swipeThresholdVelocity = (int) (vc.getScaledMinimumFlingVelocity() * 0.6f);
        final int swipeMaxOffPath = vc.getScaledTouchSlop() * 3;

        gesture = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath)
                        return false;
                    if (e1.getX() - e2.getX() > swipeMinDistance
                            && Math.abs(velocityX) > swipeThresholdVelocity) {
                        // right to left swipe

                    } else if (e2.getX() - e1.getX() > swipeMinDistance
                            && Math.abs(velocityX) > swipeThresholdVelocity) {
                        // left to right swipe

                        editCard.finishEditingTitle();
                        editCard.finishEditingContent();

                        // The title and content editing is ended first, and only then does the
                        // activity finish.
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // nothing
                }
                return false;
            }
        });

        // Feeds every touch on the container to the detector; its onDown returns true, so the down
        // is claimed and the fling can follow.
        findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            editCard = new Fragment_EditCard();

            Bundle b = getIntent().getExtras();
            editCard.setArguments(b);
            getFragmentManager().beginTransaction().add(R.id.container, editCard).commit();
        } else {
            // Comes back under the key written in onSaveInstanceState.
            editCard = (Fragment_EditCard) getFragmentManager().getFragment(savedInstanceState, "editCardFragment");
        }
        // The callback is not part of the saved fragment state, so it is attached on every create.
        editCard.setCallback(card_callback);
        editCard.setGestureDetector(gesture);

        // With no color extra the action bar falls back to white.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra("color", Color.WHITE)));

        getActionBar().setDisplayShowHomeEnabled(false);
        // A title of only spaces leaves the bar blank without removing the title area.
        getActionBar().setTitle("          ");

        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        t.setScreenName("Edit Card");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Forces the overflow button as on the card list, with reflection on ViewConfiguration's
     * private menu-key flag, and ignores any failure.
     */
    private void forceShowOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }


    Fragment_EditCard.EditCardCallback card_callback = new Fragment_EditCard.EditCardCallback() {

        @Override
        public void onDeleteCard(int slideIndex) {
            // Set before onBackPressed runs, so that the delete transition is the one played.
            outAnimation = OutAnimation.Deleted;

            DBH dbh = new DBH(Activity_EditCard.this);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // Removes only this presentation's slide with this slideIndex.
            db.delete("slides", "presentationName=? and slideIndex=?", new String[]{getIntent().getStringExtra("presentationName"), "" + slideIndex});

            dbh.close();

            onBackPressed();
        }

        // This activity has no list to keep in step, so edits need nothing here.
        @Override
        public void onCardEdited(int slideIndex, String title, String content, int color) {

        }
    };

    @Override
    public void onBackPressed() {
        // overridePendingTransition follows finish() so that it replaces this activity's exit
        // transition.
        finish();

        if (outAnimation == OutAnimation.Normal) {
            overridePendingTransition(R.animator.activity_slide_in_right, R.animator.activity_slide_out_right);
        } else if (outAnimation == OutAnimation.Deleted) {
            overridePendingTransition(R.animator.activity_slide_in_right, R.animator.activity_slide_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save fragment
        getFragmentManager().putFragment(outState, "editCardFragment", editCard);
    }
}
