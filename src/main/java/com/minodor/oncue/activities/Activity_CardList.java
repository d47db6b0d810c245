/*
 * Shows the cards of one presentation and lets the user add, open, edit and delete them, with the
 * rows stored in the slides table through DBH. The layout chooses the mode: when card_container is
 * absent (phone), opening or creating a card starts Activity_EditCard; when it is present
 * (tablet), loadCard swaps a Fragment_EditCard or Fragment_NoCard into that pane and keeps the
 * list in step through callbacks. The presentation's color is read from the presentations table on
 * every resume, and a left-to-right fling, the Up button and deleting the presentation all finish
 * the activity with matching exit animations.
 */
package com.minodor.oncue.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.fragments.Fragment_CardsList;
import com.minodor.oncue.fragments.Fragment_EditCard;
import com.minodor.oncue.fragments.Fragment_NoCard;
import com.minodor.oncue.views.View_CardListItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class Activity_CardList extends Activity {

    /**
     * Created on a fresh start, or taken back from the fragment manager after recreation.
     */
    Fragment_CardsList cardListFragment;
    /**
     * Null when the tablet pane shows the no-card screen, and never set on a phone.
     */
    Fragment_EditCard editCardFragment;
    GestureDetector gesture;

    /**
     * Stays 0 until onResume finds the presentation's row or onActivityResult passes in a new
     * color.
     */
    private int presentationColor = 0;
    private String presentationName = "";

    /**
     * Picks the exit animation in onBackPressed.
     */
    private boolean hasBeenDeleted;

    /**
     * Null on the phone layout; every phone/tablet branch below tests this field.
     */
    FrameLayout cardContainer = null;

    /**
     * Makes only the first onCardsLoaded choose a card, so later list reloads keep the card that
     * is open. It is not saved with the instance state, so it is false again after the activity is
     * recreated.
     */
    private boolean hasLoadedFirstCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_list);

        forceShowOverflowMenu();

        cardContainer = (FrameLayout) findViewById(R.id.card_container);

        Bundle args = getIntent().getExtras();

        // On a fresh start the intent extras must carry presentationName; after recreation both
        // fragments come back under the keys written in onSaveInstanceState, and editCardFragment
        // is null if none was saved.
        if (savedInstanceState == null) {
            cardListFragment = new Fragment_CardsList();
            cardListFragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, cardListFragment).commit();

            presentationName = args.getString("presentationName");
        } else {
            presentationName = savedInstanceState.getString("presentationName");
            cardListFragment = (Fragment_CardsList) getFragmentManager().getFragment(savedInstanceState, "cardListFragment");
            editCardFragment = (Fragment_EditCard) getFragmentManager().getFragment(savedInstanceState, "editCardFragment");
        }
        // The callback is a field of this activity instance, so it is attached again on every
        // create, restored fragments included.
        cardListFragment.setCallback(cards_list_callback);

        // Swipe thresholds scale with the device. For example, with a touch slop of 8 px, a fling
        // that drifts more than 24 px vertically is ignored.
        final ViewConfiguration vc = ViewConfiguration.get(Activity_CardList.this);
        final int swipeMinDistance   = vc.getScaledPagingTouchSlop() / 2;
        final int swipeThresholdVelocity   = (int) (vc.getScaledMinimumFlingVelocity() * 0.6f);
        final int swipeMaxOffPath = vc.getScaledTouchSlop() * 3;

        gesture = new GestureDetector(Activity_CardList.this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Claims the down event so that the detector goes on to report the fling.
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
                    // A fling that drifts too far vertically is not a horizontal swipe and does
                    // nothing.
                    if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath)
                        return false;
                    if(e1.getX() - e2.getX() > swipeMinDistance
                            && Math.abs(velocityX) > swipeThresholdVelocity) {
                        // right to left swipe

                    } else if (e2.getX() - e1.getX() > swipeMinDistance
                            && Math.abs(velocityX) > swipeThresholdVelocity) {
                        // left to right swipe
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // nothing
                }
                // Always returns false, so the fling is never reported as consumed. Any exception
                // above is swallowed, and the fling is just ignored.
                return false;
            }
        });

        // The list fragment is given the detector; this activity attaches it to no view itself.
        cardListFragment.setGestureDetector(gesture);

        if (cardContainer != null) {
            // Tablet
            Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
            t.setScreenName("Card List - Tablet");
            t.send(new HitBuilders.AppViewBuilder().build());
        } else {
            // Phone
            Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
            t.setScreenName("Card List - Phone");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so that
     * the action bar shows its overflow button even on devices with a hardware menu key. Any
     * reflection failure is ignored and the menu stays as the platform decides.
     */
    private void forceShowOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) { }
    }

    private View_CardListItem.SlideListItemCallback cards_list_callback = new View_CardListItem.SlideListItemCallback() {
        @Override
        public void createNewCard() {
            // Without the upgraded preference a presentation holds at most five cards: with five
            // already present, the sixth request opens the upgrade screen and inserts nothing.
            if (!PreferenceManager.getDefaultSharedPreferences(Activity_CardList.this).getBoolean("upgraded", false) &&
                    cardListFragment.getCardsCount() >= 5) {
                startActivity(new Intent(Activity_CardList.this, Activity_Upgrade.class));
            } else {
                DBH dbh = new DBH(Activity_CardList.this);
                SQLiteDatabase db = dbh.getWritableDatabase();

                // Over zero rows max is null and coalesce turns it into 0, so the first card of a
                // presentation gets slideIndex 0.
                Cursor c = db.rawQuery("select coalesce(max(slideIndex) + 1, 0) from slides where presentationName=?", new String[]{presentationName});
                c.moveToFirst();
                // The new card goes after the highest index in use, e.g. slides 0 and 2 give
                // slideIndex 3, so it never takes the index of a card that is still there.
                int newSlideIndex = c.getInt(0);
                c.close();
                // A new row gets the placeholder title and content, the presentation's current
                // color and advance 0.
                ContentValues v = new ContentValues();
                v.put("title", getString(R.string.string_title));
                v.put("content", getString(R.string.string_default_content));
                v.put("color", presentationColor);
                v.put("slideIndex", newSlideIndex);
                v.put("advance", 0);
                v.put("presentationName", presentationName);
                db.insert("slides", null, v);
                db.close();

                // On a phone the new card opens at once in the editor activity, addressed by
                // presentation name and the new index.
                if (cardContainer == null) {
                    Intent action = new Intent(Activity_CardList.this, Activity_EditCard.class);
                    action.putExtra("presentationName", presentationName);
                    action.putExtra("color", presentationColor);
                    action.putExtra("index", newSlideIndex);
                    startActivity(action);

                    overridePendingTransition(R.animator.activity_slide_in_left, R.animator.activity_slide_out_left);
                } else {
                    // On a tablet the open card is saved before its fragment is replaced; the list
                    // is then refreshed so that the new row exists there before loadCard asks it
                    // for the card's bundle.
                    if (editCardFragment != null) {
                        editCardFragment.forceSaveCard();
                    }
                    cardListFragment.refreshList();
                    loadCard(newSlideIndex);
                }
            }
        }

        @Override
        public void onPlay() {
            Activity_Present.openPresentation(Activity_CardList.this, presentationName);
        }

        @Override
        public void onDelete() {
            // Marks the deletion first so that onBackPressed plays the delete animation.
            hasBeenDeleted = true;
            onBackPressed();
        }

        @Override
        public void onCardClicked(int i) {
            if (cardContainer == null) {
                Intent action = new Intent(Activity_CardList.this, Activity_EditCard.class);
                action.putExtra("presentationName", presentationName);
                action.putExtra("index", i);
                // The edit flag is set for an existing card; createNewCard sends no such extra.
                action.putExtra("edit", true);
                action.putExtra("color", presentationColor);
                startActivity(action);

                overridePendingTransition(R.animator.activity_slide_in_left, R.animator.activity_slide_out_left);
            } else {
                loadCard(i);
            }
        }

        @Override
        public void onCardsLoaded() {
            // Only the tablet pane needs a card picked when the list first loads; -1 selects the
            // no-card screen.
            if (cardContainer != null) {
                if (!hasLoadedFirstCard) {
                    if (cardListFragment.getCardsCount() <= 0) {
                        loadCard(-1);
                    } else {
                        loadCard(cardListFragment.getFirstCardIndex());
                    }

                    hasLoadedFirstCard = true;
                }
            }
        }

        @Override
        public void onCardLongPressed(int position) {
            // On a tablet a long press resets the pane to the first card, or to the no-card screen
            // when the list is empty.
            if (cardContainer != null) {
                if (cardListFragment.getCardsCount() <= 0) {
                    loadCard(-1);
                } else {
                    loadCard(cardListFragment.getFirstCardIndex());
                }
            }
        }
    };

    /**
     * A negative index shows Fragment_NoCard and drops the editor reference; any other index
     * builds a new editor from the list fragment's bundle for that card plus presentationName,
     * wires its callbacks and replaces the pane with the tablet animations.
     */
    private void loadCard(int i) {
        if (i < 0) {
            // No cards left, load 'No Card' screen
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_edit_card_enter_tablet, R.animator.fragment_edit_card_exit_tablet).replace(R.id.card_container, new Fragment_NoCard()).commit();

            editCardFragment = null;
        } else {
            editCardFragment = new Fragment_EditCard();

            Bundle args = cardListFragment.getCardBundle(i);
            args.putString("presentationName", presentationName);

            editCardFragment.setArguments(args);
            editCardFragment.setCallback(new Fragment_EditCard.EditCardCallback() {
                @Override
                public void onDeleteCard(int slideIndex) {
                    // Deletes only the row matching this presentation and slideIndex, refreshes
                    // the list, then shows the last remaining card, or the no-card screen if none
                    // is left.
                    DBH dbh = new DBH(Activity_CardList.this);
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    db.delete("slides", "presentationName=? and slideIndex=?", new String[]{presentationName, "" + slideIndex});

                    dbh.close();

                    cardListFragment.refreshList();

                    if (cardListFragment.getCardsCount() <= 0) {
                        loadCard(-1);
                    } else {
                        loadCard(cardListFragment.getLastCardIndex());
                    }
                }

                @Override
                public void onCardEdited(int slideIndex, String title, String content, int color) {
                    // Mirrors edits into the list row at once, so the list does not wait for a
                    // database reload.
                    cardListFragment.updateCardData(slideIndex, title, content, color);
                }
            });

            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_edit_card_enter_tablet, R.animator.fragment_edit_card_exit_tablet).replace(R.id.card_container, editCardFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading the color on every resume picks up changes made while another screen was in
        // front.
        try {
            DBH dbh = new DBH(this);
            SQLiteDatabase db = dbh.getReadableDatabase();

            // A missing row keeps the previous color; any other failure also keeps it, and the
            // error is logged.
            Cursor c = db.query("presentations", new String[]{"title", "color"}, "title=?", new String[]{presentationName}, null, null, null, null);
            if (c.moveToFirst()) {
                presentationColor = c.getInt(c.getColumnIndexOrThrow("color"));
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);

        // Looks up the platform's internal action bar title id by name; if the lookup fails,
        // findViewById finds nothing and the title keeps its default color.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null) {
            abTitle.setTextColor(Color.WHITE);
        }

        // The name is drawn with two spaces in front of it, on a bar filled with the
        // presentation's color.
        actionBar.setTitle("  " + presentationName);
        actionBar.setBackgroundDrawable(new ColorDrawable(presentationColor));

        // Pushes the current name and color down to the list, and on a tablet the name to the open
        // editor as well, since either may have changed.
        cardListFragment.setPresentationColor(presentationColor);
        cardListFragment.setPresentationName(presentationName);

        if (cardContainer != null) {
            // Tablet is present
            if (editCardFragment != null) {
                editCardFragment.setPresentationName(presentationName);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers the result before onResume, so a new name and color set here are
        // applied to the action bar and fragments on the resume that follows.
        if (requestCode == Activity_PresentationDetails.ACTIVITY_RESULTS_REQUEST) {
            if (data.getBooleanExtra("deleted", false)) {
                hasBeenDeleted = true;
                onBackPressed();
            } else {
                presentationName = data.getStringExtra("presentationName");
                presentationColor = data.getIntExtra("color", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition has to follow finish() to replace this activity's exit
        // transition.
        finish();

        if (!hasBeenDeleted) {
            // Animate out normally
            overridePendingTransition(R.animator.activity_slide_in_right, R.animator.activity_slide_out_right);
        } else {
            // Animate out because the presentation has been deleted
            overridePendingTransition(R.animator.activity_slide_in_right, R.animator.activity_slide_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Up/Home leaves the screen just as Back does; every other item goes to the default
        // handling.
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

        // The color is not saved, because onResume reads it again from the database.
        outState.putString("presentationName", presentationName);

        getFragmentManager().putFragment(outState, "cardListFragment", cardListFragment);

        if (editCardFragment != null) {
            getFragmentManager().putFragment(outState, "editCardFragment", editCardFragment);
        }
    }
}
