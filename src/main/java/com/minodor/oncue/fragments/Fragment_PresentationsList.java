package com.minodor.oncue.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.minodor.oncue.R;
import com.minodor.oncue.activities.Activity_PresentationDetails;
import com.minodor.oncue.activities.Activity_Settings;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.views.View_PresentationAddListItem;
import com.minodor.oncue.views.View_PresentationListItem;

/**
 * Lists saved presentations. With none saved it shows exactly two rows instead: a create row and a
 * tutorial row.
 */
public class Fragment_PresentationsList extends Fragment {

    public interface PresentationListCallback {
        public void onEditPresentation(View_PresentationListItem presentation);
        public void onCreateNewPresentation();
        public void onOpenPresentation(View_PresentationListItem presentation);
    }

        // Adapter to populate the listview
    private MyAdapter adapter = new MyAdapter();
	PresentationListCallback callback;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
		
		View view = inflater.inflate(R.layout.fragment_presentation_list, container, false);
		ListView scrollView = (ListView) view.findViewById(R.id.scrollView);
		scrollView.setAdapter(adapter);
		
		return view;
	}
	
	/**
	 * Data reloads before super.onResume on every resume, so returning from the details activity
	 * shows changes.
	 */
	public void onResume() {
		adapter.refreshData();
		super.onResume();
	}
	
	
	// Adds the buttons to the actionbar
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {		
		super.onCreateOptionsMenu(menu, inflator);
		inflator.inflate(R.menu.fragment_presentation_list, menu);
	}

    /**
     * The callback, if any, is told first; the details activity starts whether or not one is set.
     */
    private void launchCreateNewPresentationIntent() {
        if (callback != null)
            callback.onCreateNewPresentation();

        Intent intent = new Intent(getActivity(), Activity_PresentationDetails.class);
        // For this path the "edit" extra is always false.
        intent.putExtra("edit", false);

        // Started through the activity, so the result goes to the activity's onActivityResult
        // under ACTIVITY_RESULTS_REQUEST.
        getActivity().startActivityForResult(intent, Activity_PresentationDetails.ACTIVITY_RESULTS_REQUEST);
        // overridePendingTransition must come right after the start call to apply to it.
        getActivity().overridePendingTransition(R.animator.activity_new_presentation_enter,
                R.animator.activity_presentation_list_exit);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {

		boolean handled = true;

        int id = item.getItemId();
		if (id == R.id.button_create) {

            // Launch the ActivityPresentationDetails Activity
            launchCreateNewPresentationIntent();

		} else if (id == R.id.button_settings) {

            // Launch the Activity_Settings Activity
            Intent intent = new Intent(getActivity(), Activity_Settings.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.animator.activity_new_presentation_enter,
                    R.animator.activity_presentation_list_exit);

		} else if (id == R.id.button_help) {
            
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_website)));
            startActivity(browserIntent);

		} else {

            // Unhandled items fall back to the superclass, which returns false so the activity can
            // handle them.
            handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
		
	}
	

	
	// Adapter that supplies the presentation rows to the ListView
	public class MyAdapter extends BaseAdapter {
		
		/**
		 * Null until the first refreshData, which is why getCount and getView check for null.
		 */
		PresentationData[] presentations;
		View_PresentationListItem[] presentation_views;

		// Reload the presentation data from the database
		public void refreshData() {

			DBH dbh = new DBH(getActivity());
			SQLiteDatabase db = dbh.getReadableDatabase();

			// The columns we want
			String[] columnsWeWant = { "_id", "title", "color" };
			
			// Fetch all of the rows
			Cursor c = db.query("presentations", // table name
					columnsWeWant, // columns to return
					null, // columns for the WHERE clause
					null, // values for the WHERE clause
					null, // group the rows
					null, // filter by row groups
					null); // sort order
			
			// On an empty cursor this returns false, and the loop below runs zero times.
			c.moveToFirst();

			// Get the columns indicies
			int title_column = c.getColumnIndexOrThrow("title");
			int color_column = c.getColumnIndexOrThrow("color");

			// Set up the data arrays used by getCount() etc.
			int count = c.getCount();
			// Both arrays are replaced on each refresh and sized to the row count.
			// presentation_views fills only as rows are rendered.
			presentations = new PresentationData[count];
			presentation_views = new View_PresentationListItem[count];
			
			// Loop through all of the rows, pulling out the data we want to display
			for(int i = 0; i < count; i++) {
				// Get the data from the database
				String title = c.getString(title_column);
				int color = c.getInt(color_column);
				// Add it to our list
				presentations[i] = new PresentationData();
				presentations[i].title = title;
				presentations[i].color = color;
				
				c.moveToNext();
			}
			
			// The cursor is closed before the database it reads from.
			c.close();
			db.close();
			
			// Now that the data is loaded, we need to tell the adapter that we have 
			// new data so it can tell the ListView to refresh
			this.notifyDataSetChanged();
		}
		
		// Basic getter for how many rows we have
		public int getCount() {

            // Without presentations we show two rows: the "Create New" row and the tutorial row
            return (presentations != null ? presentations.length : 0) == 0 ? 2 : presentations.length;
        }

		// Basic getter for the data we have loaded
		public Object getItem(int i) {
			return presentations[i];
		}

		// Basic getter for the item id (which we don't use)
		public long getItemId(int i) {
			// Ids are always 0; nothing in this adapter relies on them.
			return 0;
		}

		// This function creates the views on the fly for every row.
		public View getView(int i, View convertview, ViewGroup parent) {

			// We no longer need this one
			if ((presentations != null ? presentations.length : 0) > 0)
                presentation_views[i] = null;

            // Empty mode: position 0 is the add row and position 1 the tutorial row, matching the
            // count of 2 from getCount.
            if ((presentations != null ? presentations.length : 0) == 0) {
                if (i == 0) {
                    // The empty (aka new presentation) row create
                    View_PresentationAddListItem v = new View_PresentationAddListItem(getActivity());
                    // Tapping the add row takes the same path as the create button in the action
                    // bar.
                    v.setCallback(new View_PresentationAddListItem.PresentationAddListItem() {
                        @Override
                        public void onClicked() {
                            launchCreateNewPresentationIntent();
                        }
                    });
                    return v;
                } else {
                    // convertview is not reused; a fresh tutorial view is inflated on every call.
                    convertview = View.inflate(getActivity(), R.layout.view_tutorial_presentation_list_item, null);
                    // Returning true consumes every touch, so taps on the tutorial row never reach
                    // the list.
                    convertview.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

                            // Prevent motion events from disappearing down to other views
                            return true;
						}
                    });
                }
            } else { // This is "render a row"

                // A new row view is built on every call; recycled views are ignored.
                View_PresentationListItem v = new View_PresentationListItem(getActivity(),
                        presentations[i].title,
                        presentations[i].color,
                        new View_PresentationListItem.PresentationViewCallback() {
                            @Override
                            public void OpenPresentation(View_PresentationListItem presentation) {
                                // When no callback is set, open and edit taps do nothing.
                                if (callback != null) {
                                    callback.onOpenPresentation(presentation);
                                }
                            }

                            @Override
                            public void EditPresentation(View_PresentationListItem presentation) {
                                if (callback != null) {
                                    callback.onEditPresentation(presentation);
                                }
                            }
                        });
                // Store a reference to the views so we easily can find out weather a view is active or not
                presentation_views[i] = v;

                return v;
            }

            // Return the view
            return convertview;
		}

	}

    /**
     * Can be set or replaced at any time; the field is read when each event fires.
     */
    public void setCallback(PresentationListCallback callback) {
        this.callback = callback;
    }
}
