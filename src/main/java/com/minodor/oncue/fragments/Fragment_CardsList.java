/*
 * Shows the cards of one presentation as a list, loading them from the "slides" table through DBH
 * and reporting user actions to an outside SlideListItemCallback. Callers should set
 * presentationName through the fragment arguments before onCreate, and the adapter reloads the
 * rows on each onResume or refreshList call. MyAdapter's slides array is the shared state: the
 * card lookups, the move dialog and moveCard all read it, so they depend on a load having happened
 * first. Options menu items add, play, edit or delete the presentation. A long press on a card
 * opens a dialog that reorders cards and rewrites every slide row.
 */
package com.minodor.oncue.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minodor.oncue.CardData;
import com.minodor.oncue.R;
import com.minodor.oncue.activities.Activity_PresentationDetails;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.views.View_CardAddListItem;
import com.minodor.oncue.views.View_CardListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing the list of cards of a presentation.
 */
public class Fragment_CardsList extends Fragment {

    /**
     * Kept in sync with the arguments in onCreate and with setPresentationName; every query,
     * delete and insert on the tables filters by this value.
     */
    private String presentationName = "";
    /**
     * Tint passed to the add-card row that is shown when the list is empty; it must be set before
     * the adapter builds that row to take effect.
     */
    private int presentationColor;
    /**
     * Optional, set from outside; while it is null the root view consumes no touches.
     */
    private GestureDetector gestureDetector;

    // context used for this fragment
    private Context context;

    //adapter used by the list view.
    private MyAdapter adapter = new MyAdapter();

    // Callback used
    View_CardListItem.SlideListItemCallback callback;

    /**
     * To get data from the arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, or the getString call below
        // fails.
        super.onCreate(savedInstanceState);

        // enable options menu items
        setHasOptionsMenu(true);

        //get the context for the fragment
        context = getActivity();

        //Set the presentation name for this fragment
        presentationName = getArguments().getString("presentationName");
    }

    /**
     * Inflates the card list layout and attaches the adapter.
     *
     * @param inflater           Layout inflater
     * @param container          View group ( parent container )
     * @param savedInstanceState savedInstance State
     * @return View for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate the fragments view//
        View root = inflater.inflate(R.layout.fragment_cards_list, container, false);
        // The adapter field exists from construction, so the same instance and its loaded data
        // survive view recreation.
        ListView listView = (ListView) root.findViewById(R.id.listview);

        // Forward touches to the gesture detector, if one is set
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only when a detector is set and reports the event as
                // handled; otherwise it passes on to child views.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });

        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment becomes visible, so changes made in
        // other screens show up.
        adapter.refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshList() {
        adapter.refreshData();
    }


    /**
     * Searches by stored slideIndex, not by list position, and returns null when no card matches;
     * slides must already be loaded.
     */
    public Bundle getCardBundle(int slideIndex) {
        Bundle bundle = null;
        for (int i = 0; i < adapter.slides.length; i++) {
            if (adapter.slides[i].index == slideIndex) {
                bundle = adapter.slides[i].getBundle();
                return bundle;
            }
        }

        return bundle;
    }

    public void setPresentationColor(int color) {
        presentationColor = color;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setCallback(View_CardListItem.SlideListItemCallback callback) {
        this.callback = callback;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu, inflator);
        inflator.inflate(R.menu.fragment_card_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;

        // Add and play are only forwarded to the callback, and nothing happens if none is set;
        // each known item still reports the event as handled.
        if (item.getItemId() == R.id.button_add) {
            state = true;
            if (callback != null) {
                callback.createNewCard();
            }
        } else if (item.getItemId() == R.id.button_play) {
            state = true;
            if (callback != null) {
                callback.onPlay();
            }

        } else if (item.getItemId() == R.id.button_edit) {
            state = true;

            Intent action = new Intent(getActivity(), Activity_PresentationDetails.class);
            action.putExtra("presentationName", presentationName);
            action.putExtra("edit", true);
            // Started through the activity rather than the fragment, so the result is delivered to
            // the activity's onActivityResult.
            getActivity().startActivityForResult(action, Activity_PresentationDetails.ACTIVITY_RESULTS_REQUEST);
            getActivity().overridePendingTransition(R.animator.activity_new_presentation_enter, R.animator.activity_presentation_list_exit);

        } else if (item.getItemId() == R.id.button_delete_presentation) {
            state = true;
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle(R.string.delete_presentation_title);
            ad.setMessage(R.string.delete_presentation_message);

            ad.setNegativeButton(getString(android.R.string.no), null);
            // Deletion happens only on confirmation: the presentation row is matched by its title
            // and its cards by presentationName, then the callback is told so the host can leave
            // this screen.
            ad.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DBH dbh = new DBH(getActivity());
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    db.delete("presentations",
                            "title=?", new String[]{presentationName});

                    db.delete("slides",
                            "presentationName=?", new String[]{presentationName});

                    db.close();

                    if (callback != null)
                        callback.onDelete();
                }
            });

            ad.show();
        } else {
            state = super.onOptionsItemSelected(item);
        }

        return state;
    }


    public String getPresentationName() {
        return presentationName;
    }

    /**
     * currentSlide is a list position, because the long-press handlers pass the adapter position.
     */
    private void showMoveCardDialog(final int currentSlide) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(R.string.string_move_card_title);
        // Titles are listed in list order, so the chosen row index "which" is also a list position
        // that moveCard can use directly.
        String[] titles = new String[adapter.slides.length];
        for (int i = 0; i < adapter.slides.length; i++) {
            titles[i] = adapter.slides[i].title;
        }
        // This local ListAdapter shadows the field; the field was only read above, and moveCard
        // reads the field again.
        ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.list_view_item, R.id.text, titles);
        ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveCard(currentSlide, which);
            }
        });
        ad.setNegativeButton(android.R.string.cancel, null);
        ad.show();
    }

    /**
     * Rebuilds the order and then rewrites all slide rows of the presentation with contiguous
     * slideIndex values 0..n-1.
     */
    private void moveCard(int from, int to) {
        List<CardData> cardData = new ArrayList<CardData>();
        CardData moveingData = adapter.slides[from];
        // j advances once per iteration, so it always equals i when read; the loop copies every
        // card except the moved one, in order.
        int j = 0;
        for (int i = 0; i < adapter.slides.length; i++) {
            // The moved card is inserted just before the card originally at to + 1, which places
            // it right after the chosen card. Example with A,B,C,D: from=0, to=2 gives B,C,A,D;
            // from=3, to=0 gives A,D,B,C; from equal to to leaves the order unchanged.
            if (i == to + 1) {
                cardData.add(moveingData);
            }

            if (i == from) {
                j++;
            } else if (i != from) {
                cardData.add(adapter.slides[j]);
                j++;
            }
        }

        // When the chosen card is the last one, the loop never reaches to + 1, so the moved card
        // is appended here; the list always ends with n entries.
        if (to + 1 == adapter.slides.length) {
            cardData.add(moveingData);
        }

        CardData[] array = new CardData[cardData.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = cardData.get(i);
        }

        DBH dbh = new DBH(getActivity());
        SQLiteDatabase db = dbh.getWritableDatabase();
        // All rows are deleted and reinserted, which also closes any gaps left in slideIndex by
        // earlier deletes.
        db.delete("slides",
                "presentationName=?", new String[]{presentationName});
        for (int i = 0; i < cardData.size(); i++) {
            CardData cdata = cardData.get(i);
            ContentValues v = new ContentValues();
            v.put("presentationName", presentationName);
            v.put("title", cdata.title);
            v.put("content", cdata.content);
            v.put("color", cdata.color);
            v.put("slideIndex", i);
            v.put("advance", cdata.advance ? 1 : 0);
            db.insert("slides", null, v);

        }

        db.close();
        dbh.close();

        // Reload so slides reflects the new stored order before the callback runs; the callback
        // receives the old position "from".
        adapter.refreshData();
        if (callback != null) {
            callback.onCardLongPressed(from);
        }
    }

    /**
     * Backs the ListView with the slides array; when that array is empty it shows two fixed rows
     * instead of cards.
     */
    public class MyAdapter extends BaseAdapter {

        // Dataset used for this view
        CardData[] slides;
        // card views
        View_CardListItem[] card_views;

        /**
         * Replaces both arrays with fresh ones sized to the query result, ordered by slideIndex.
         * An empty result gives zero-length arrays, not null.
         */
        public void refreshData() {
            DBH dbh = new DBH(context);
            SQLiteDatabase database = dbh.getReadableDatabase();
            Cursor cursor = database.query("slides",
                    new String[]{"title", "content", "color", "slideIndex", "advance"},
                    "presentationName=?", new String[]{presentationName}, null, null, "slideIndex ASC", null);
            cursor.moveToFirst();
            //Load the sildes
            int slide_count = cursor.getCount();
            slides = new CardData[slide_count];
            card_views = new View_CardListItem[slide_count];
            for (int i = 0; i < slide_count; i++) {
                CardData newData = new CardData();
                newData.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                newData.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                newData.color = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
                newData.index = cursor.getInt(cursor.getColumnIndexOrThrow("slideIndex"));
                // advance is stored as an integer, and only the value 1 counts as true.
                newData.advance = cursor.getInt(cursor.getColumnIndexOrThrow("advance")) == 1;
                slides[i] = newData;
                cursor.moveToNext();
            }

            cursor.close();
            database.close();

            //Notify the callback that the cards are loaded
            if (callback != null) {
                // Runs before notifyDataSetChanged, so the callback sees the new slides while the
                // list still shows the old rows.
                callback.onCardsLoaded();
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // slides is null before the first refreshData. With no cards the list reports two
            // rows: the add-card row and the tutorial row.
            int size = (slides == null ? 0 : slides.length);
            if (size == 0) {
                size = 2;
            } else {
                size = (slides == null ? 0 : slides.length);
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return slides[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell cards apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View root = null;
            // Lets cache the views onto an array
            if ((slides == null ? 0 : slides.length) > 0) {
                // Clears the cached view for this position; it is set again below once the card
                // view is built or reused.
                card_views[position] = null;
            }

            if ((slides == null ? 0 : slides.length) == 0) {
                // Empty state: position 0 is the add-card button, which forwards its click as
                // createNewCard, and any other position is the tutorial layout.
                if (position == 0) {
                    View_CardAddListItem view = new View_CardAddListItem(getActivity(), presentationColor);
                    view.setCallback(new View_CardAddListItem.CardAddListItem() {
                        @Override
                        public void onClicked() {
                            if (callback != null) {
                                callback.createNewCard();
                            }
                        }
                    });
                    root = view;
                } else {
                    root = View.inflate(getActivity(), R.layout.view_tutorial_card_list, null);
                }

            } else {
                // A recycled view is reused only if it is a card view, because in the empty state
                // the list holds add-card and tutorial rows.
                if (convertView == null || !(convertView instanceof View_CardListItem)) {
                    CardData content = slides[position];

                    View_CardListItem view = new View_CardListItem(getActivity());
                    view.setTitle(content.title);
                    view.setColor(content.color);
                    view.setSlideIndex(content.index);
                    view.setContent(content.content);
                    // Clicks are forwarded with the card's slideIndex, while long presses use the
                    // list position, so the callback and the move dialog use different numbering.
                    view.setCallback(new View_CardListItem.SlideListItemCallback(){

                        @Override
                        public void onCardClicked(int slideIndex) {
                            if (callback != null) {
                                callback.onCardClicked(slideIndex);
                            }
                        }

                        @Override
                        public void createNewCard() {

                        }

                        @Override
                        public void onPlay() {

                        }

                        @Override
                        public void onDelete() {

                        }

                        @Override
                        public void onCardsLoaded() {

                        }

                        @Override
                        public void onCardLongPressed(int slideIndex) {
                            // The move works on list positions; slide indexes can have gaps
                            // after a delete.
                            showMoveCardDialog(position);
                        }
                    });
                    root = view;
                    card_views[position] = view;
                } else {


                    View_CardListItem view = (View_CardListItem) convertView;
                    view.setTitle(slides[position].title);
                    view.setColor(slides[position].color);
                    view.setSlideIndex(slides[position].index);
                    view.setContent(slides[position].content);
                    // The callback is replaced on each bind, because the recycled view still holds
                    // the one from its earlier position; this one also forwards onDelete.
                    view.setCallback(new View_CardListItem.SlideListItemCallback(){

                        @Override
                        public void onCardClicked(int slideIndex) {
                            if (callback != null) {
                                callback.onCardClicked(slideIndex);
                            }
                        }

                        @Override
                        public void createNewCard() {

                        }

                        @Override
                        public void onPlay() {

                        }

                        @Override
                        public void onDelete() {
                            if (callback != null) {
                                callback.onDelete();
                            }
                        }

                        @Override
                        public void onCardsLoaded() {

                        }

                        @Override
                        public void onCardLongPressed(int slideIndex) {
                            // The move works on list positions; slide indexes can have gaps
                            // after a delete.
                            showMoveCardDialog(position);
                        }
                    });
                    root = view;
                    card_views[position] = view;
                }
            }

            return root;
        }
    }

    /**
     * Touches reach the detector through the listener set in onCreateView, so it can be set before
     * or after the view is created.
     */
    public void setGestureDetector(GestureDetector gesture) {
        this.gestureDetector = gesture;
    }

    /**
     * Counts the real cards, unlike getCount, which reports 2 when there are none; slides must
     * already be loaded.
     */
    public int getCardsCount() {
        return adapter.slides.length;
    }

    /**
     * Finds the first card whose stored slideIndex matches and changes only the in-memory copy,
     * not the database; with no match, nothing changes.
     */
    public void updateCardData(int index, String updatedTitle, String updateContent, int color) {
        for (int i = 0; i < adapter.slides.length; i++) {
            if (index == adapter.slides[i].index) {
                adapter.slides[i].title = updatedTitle;
                adapter.slides[i].content = updateContent;
                adapter.slides[i].color = color;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Needs at least one loaded card, and returns the stored slideIndex of the last row, which is
     * the highest since rows are ordered by slideIndex.
     */
    public int getLastCardIndex() {
        return adapter.slides[adapter.slides.length - 1].index;
    }

    public int getFirstCardIndex() {
        return adapter.slides[0].index;
    }

    /**
     * Later loads and database writes use the new name, but the rows already loaded stay until the
     * next refresh.
     */
    public void setPresentationName(String newPresentationName) {
        presentationName = newPresentationName;
    }
}
