/*
 * Edits one row of the "slides" table, found by presentation name and slide index, and shows its
 * title and content as labels with edit fields that fade in over them on tap. The values come from
 * the saved state bundle when there is one, otherwise from the row named by the arguments. Text
 * watchers copy each keystroke into the title and content fields and labels, and save() writes
 * them back with an update when the fragment pauses. The host hears of changes through
 * EditCardCallback and may force an early save, after which the pause skips its own save until the
 * next resume. Menu items pick the color, confirm deletion (which also stops the pause save) and
 * toggle the advance flag.
 */
package com.minodor.oncue.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.minodor.oncue.R;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.dialogs.Dialog_PickColor;

/**
 * When there is no saved state, the arguments must be set and carry presentationName; the callback
 * and gesture detector are optional and may be set at any time.
 */
public class Fragment_EditCard extends Fragment {

    /**
     * Duration in milliseconds of every fade that swaps a label and its edit field.
     */
    public static final int ENTER_EXIT_EDIT_ANIMATIONTIME = 350;

    private TextView text_title;
    private TextView text_content;
    private EditText edit_content;
    private View color_bar;
    private AutoCompleteTextView edit_title;
    private EditCardCallback callback;

    private String presentationName = "";
    /**
     * Slide index of the row being edited; it is -1 until read, and it is also the fallback when
     * the arguments lack an index.
     */
    private int index = -1;
    /**
     * Stored in the row's advance column as 1 or 0; the menu toggles it and only save() writes it.
     */
    private boolean advancePresentation;
    /**
     * Title and content as last typed. Once a watcher has run, an empty value is held as its
     * placeholder string rather than as an empty string.
     */
    private String title;
    private String content;
    /**
     * Card color drawn on the color bar; Color.RED remains only when no row or saved value
     * supplies one.
     */
    private int color = Color.RED;

    /**
     * Supplied by the host; each touch listener checks it for null on every event, so it can be
     * set before or after the view exists.
     */
    GestureDetector gestureDetector;

    private TextWatcher edit_content_changed = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every change, including the setText calls in onCreateView and content_click,
            // so the label mirrors the field; deleting the last character sets content to the
            // default content string.
            content = charSequence.toString();
            if(content.contentEquals("")) {
                content = getString(R.string.string_default_content);
            }
            text_content.setText(content);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private TextWatcher edit_title_changed = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Same mirroring for the title, with the title placeholder standing in for an empty
            // field.
            title = charSequence.toString();
            if(title.contentEquals("")) {
                title = getString(R.string.string_title);
            }
            text_title.setText(title);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Set by forceSaveCard and cleared in onResume, so one forced save suppresses only the save of
     * the next pause.
     */
    boolean wasForceSaved = false;

    @Override
    public void onCreate(Bundle saved) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(saved);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_edit, container, false);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_content = (TextView) view.findViewById(R.id.text_content);
        edit_content = (EditText) view.findViewById(R.id.edit_content);
        color_bar = view.findViewById(R.id.layout_color_bar);
        edit_title = (AutoCompleteTextView) view.findViewById(R.id.edit_title);

        // Suggestions appear after the first typed character.
        edit_title.setThreshold(1);

        text_title.setOnClickListener(title_click);

        // Passes each touch to the host's gesture detector, then forwards it to the overlaid field
        // while the title is being edited. If the field consumes it, the true result keeps the
        // label's own click handling from running; false, when not editing, lets the tap reach
        // title_click.
        text_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean retval = false;
                if(gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                if(isEditingTitle) {
                    retval = edit_title.onTouchEvent(motionEvent);
                }
                return retval;
            }
        });
        // Same routing as the title label, forwarding to the content field while content is being
        // edited.
        text_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean retval = false;
                if(gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                if(isEditingContent) {
                    retval = edit_content.onTouchEvent(motionEvent);
                }
                return retval;
            }
        });
        text_content.setOnClickListener(content_click);

        edit_title.setOnEditorActionListener(edit_title_done);
        edit_content.setOnEditorActionListener(edit_content_done);
        edit_title.addTextChangedListener(edit_title_changed);
        edit_content.addTextChangedListener(edit_content_changed);
        // The root view only feeds the gesture detector and returns false, so its click listener,
        // this_click, still receives taps that end an edit.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                return false;
            }
        });
        view.setOnClickListener(this_click);

        // This database stays open for the row query below and is closed only after both queries.
        SQLiteDatabase db = new DBH(getActivity()).getReadableDatabase();
        // Titles of every slide in every presentation feed the title autocomplete.
        Cursor c = db.query("slides", new String[]{"_id", "title"}, null, null, null, null, null, null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, c, new String[]{"title"}, new int[]{android.R.id.text1}, Integer.MIN_VALUE);
        // A picked suggestion puts its title in the field.
        adapter.setStringConversionColumn(c.getColumnIndexOrThrow("title"));
        edit_title.setAdapter(adapter);
        // The adapter keeps this cursor, so its rows are read now, before the database is closed
        // below.
        c.getCount();
        // Saved state wins over the arguments, so text typed before a configuration change is not
        // replaced by the row's values.
        if(savedInstanceState != null) {
            presentationName = savedInstanceState.getString("presentationName");
            index = savedInstanceState.getInt("index");
            advancePresentation = savedInstanceState.getBoolean("advancePresentation");
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            color = savedInstanceState.getInt("color");
        }
        else {
            // Without saved state, the arguments must be present; index falls back to -1.
            Bundle args = getArguments();
            presentationName = args.getString("presentationName");
            index = args.getInt("index", -1);
            // Selects the row matching this presentation and index, with the index passed as a
            // string argument.
            c = db.query("slides", new String[]{"title", "content", "color", "slideIndex", "presentationName", "advance"}, "presentationName=? and slideIndex=?", new String[]{presentationName, "" + index}, null, null, null, null);
            c.moveToFirst();
            // If no row matches, the cursor has no current row and the first read throws, so the
            // fields keep their earlier values, such as Color.RED.
            try {
                title = c.getString(c.getColumnIndexOrThrow("title"));
                content = c.getString(c.getColumnIndexOrThrow("content"));
                color = c.getInt(c.getColumnIndexOrThrow("color"));
                // Any stored value other than 1 reads as false.
                advancePresentation = c.getInt(c.getColumnIndexOrThrow("advance")) == 1;
            } catch(Exception e) {
            }
            c.close();

        }
        db.close();

        // The watchers are already attached, so setting the edit fields also runs them and
        // rewrites title and content, turning an empty value into its placeholder.
        text_title.setText(title);
        edit_title.setText(title);
        text_content.setText(content);
        edit_content.setText(content);
        color_bar.setBackgroundColor(color);

        // The help hints are only shown the first few times the editor opens
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Starts at 2 and drops by one per opening while positive. The first opening reads 2 and
        // stores 1, the second reads 1 and stores 0, and from the third on the value read is 0 and
        // both hints are hidden.
        int hint_show_count = prefs.getInt("editCardHintCount", 2);
        if(hint_show_count > 0) {
            prefs.edit().putInt("editCardHintCount", hint_show_count - 1).commit();
        }
        if(hint_show_count <= 0) {
            view.findViewById(R.id.text_help_hint1).setVisibility(View.GONE);
            view.findViewById(R.id.text_help_hint2).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // An edit in progress is ended without animation, and its trimmed text (or the placeholder
        // when blank) goes into the label; this matters for content, whose saved value below is
        // read from the label.
        if(isEditingTitle) {
            String _title = edit_title.getText().toString().trim();
            if(_title.contentEquals("")) {
                text_title.setText(getString(R.string.string_title));
            }
            else {
                text_title.setText(_title);
            }
        }
        else if(isEditingContent) {
            String _content = edit_content.getText().toString().trim();
            if(_content.contentEquals("")) {
                text_content.setText(getString(R.string.string_default_content));
            }
            else {
                text_content.setText(_content);
            }
        }
        // Hides the keyboard, using the title field's window token for either field, and clears
        // both edit flags.
        if(isEditingTitle || isEditingContent) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit_title.getWindowToken(), 0);
            isEditingTitle = false;
            isEditingContent = false;
        }
        out.putString("presentationName", presentationName);
        out.putInt("index", index);
        out.putString("title", title);
        // Content is taken from the label, which holds the trimmed text if an edit was just ended
        // above; title comes from the field the watcher last set.
        out.putString("content", text_content.getText().toString());
        out.putInt("color", color);
        out.putBoolean("advancePresentation", advancePresentation);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No save after a confirmed delete, nor when forceSaveCard has already saved since the
        // last resume.
        if(!deleteCard) {
            if(!wasForceSaved) {
                save();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the pause save after a forced save.
        wasForceSaved = false;
    }

    /**
     * Updates the existing row keyed by presentationName and index and never inserts, so when no
     * row matches nothing is written, though the callback still runs.
     */
    private void save() {
        DBH dbh = new DBH(getActivity());
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("content", content);
        v.put("color", color);
        v.put("slideIndex", index);
        v.put("advance", advancePresentation ? 1 : 0);
        v.put("presentationName", presentationName);
        db.update("slides", v, "presentationName=? and slideIndex=?", new String[]{presentationName, "" + index});
        db.close();
        if(callback != null) {
            // The callback gets the label's text, which can differ from content, for example after
            // onSaveInstanceState trimmed it.
            callback.onCardEdited(index, title, text_content.getText().toString(), color);
        }
    }

    /**
     * Ends title editing with a cross-fade: the field fades out, hiding the keyboard as it starts,
     * and the label fades back in. The flag is cleared first so touches during the fade no longer
     * reach the field. Only the callback is told; nothing is written to the database here.
     */
    public void finishEditingTitle() {
        isEditingTitle = false;

        AlphaAnimation edit_title_animation = new AlphaAnimation(1, 0);
        edit_title_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
        edit_title_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_title.getWindowToken(), 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                edit_title.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        edit_title.startAnimation(edit_title_animation);

        AlphaAnimation text_title_animation = new AlphaAnimation(0, 1);
        text_title_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
        // Fill-before applies the starting alpha of 0 from the outset, so the label is already
        // transparent when it turns visible.
        text_title_animation.setFillBefore(true);
        text_title_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                text_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        text_title.startAnimation(text_title_animation);
        if(callback != null) {
            callback.onCardEdited(index, title, text_content.getText().toString(), color);
        }
    }

    /**
     * Same cross-fade as finishEditingTitle, for the content field and label.
     */
    public void finishEditingContent() {
        isEditingContent = false;

        AlphaAnimation edit_content_animation = new AlphaAnimation(1, 0);
        edit_content_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
        edit_content_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                edit_content.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        edit_content.startAnimation(edit_content_animation);

        AlphaAnimation text_content_animation = new AlphaAnimation(0, 1);
        text_content_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
        text_content_animation.setFillBefore(true);
        text_content_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                text_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        text_content.startAnimation(text_content_animation);
        if(callback != null) {
            callback.onCardEdited(index, title, text_content.getText().toString(), color);
        }
    }
    /**
     * Acts only on the keyboard's Done action and only while the title is being edited; returning
     * false leaves the event to the field's default handling as well.
     */
    TextView.OnEditorActionListener edit_title_done = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(isEditingTitle) {
                    finishEditingTitle();
                }
            }
            return false;
        }
    };
    /**
     * Same as edit_title_done, for the content field.
     */
    TextView.OnEditorActionListener edit_content_done = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(isEditingContent) {
                    finishEditingContent();
                }
            }
            return false;
        }
    };
    /**
     * While content is being edited, tapping the title only ends that edit, and a second tap is
     * needed to start editing the title. Otherwise the tap enters title edit mode unless it is
     * already active.
     */
    View.OnClickListener title_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isEditingContent) {
                finishEditingContent();
            }
            else {
                if (!isEditingTitle) {
                    isEditingTitle = true;
                    String _title = title;
                    // A placeholder title is cleared so typing starts from empty; this setText
                    // runs the title watcher, which keeps title at the placeholder until something
                    // is typed.
                    if (_title.contentEquals(getString(R.string.string_title))) {
                        edit_title.setText("");
                    } else {
                        edit_title.setText(_title);
                    }
                    // Puts the cursor at the end of the existing text.
                    edit_title.setSelection(edit_title.getText().length());

                    // The field fades in over the label, taking focus and forcing the keyboard up
                    // as the fade begins, while the label fades out and turns invisible at the
                    // end.
                    AlphaAnimation edit_title_animation = new AlphaAnimation(0, 1);
                    edit_title_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
                    edit_title_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            edit_title.setVisibility(View.VISIBLE);
                            edit_title.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_title, InputMethodManager.SHOW_FORCED);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    edit_title.startAnimation(edit_title_animation);

                    AlphaAnimation text_title_animation = new AlphaAnimation(1, 0);
                    text_title_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
                    text_title_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            text_title.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    text_title.startAnimation(text_title_animation);
                }
            }
        }
    };
    /**
     * Same flow as title_click with the roles swapped; the starting text is read from the content
     * label rather than the content field.
     */
    View.OnClickListener content_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isEditingTitle) {
                finishEditingTitle();
            }
            else {
                if(!isEditingContent) {
                    isEditingContent = true;
                    String _content = text_content.getText().toString();
                    if(_content.contentEquals(getString(R.string.string_default_content))) {
                        edit_content.setText("");
                    }
                    else {
                        edit_content.setText(_content);
                    }
                    edit_content.setSelection(edit_content.getText().length());

                    AlphaAnimation edit_content_animation = new AlphaAnimation(0, 1);
                    edit_content_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
                    edit_content_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            edit_content.setVisibility(View.VISIBLE);
                            edit_content.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_content, InputMethodManager.SHOW_FORCED);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            text_content.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    edit_content.startAnimation(edit_content_animation);

                    AlphaAnimation text_content_animation = new AlphaAnimation(1, 0);
                    text_content_animation.setDuration(ENTER_EXIT_EDIT_ANIMATIONTIME);
                    text_content_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            text_content.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    text_content.startAnimation(text_content_animation);
                }
            }
        }
    };
    /**
     * Taps on the background end whichever edit is active; outside edit mode they do nothing.
     */
    View.OnClickListener this_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isEditingTitle) {
                finishEditingTitle();
            }
            else if(isEditingContent) {
                finishEditingContent();
            }
        }
    };
    /**
     * At most one of these flags is true: each click handler starts an edit only when the other
     * flag is off, and every exit path clears them.
     */
    boolean isEditingTitle = false;
    boolean isEditingContent = false;
    /**
     * Set once the user confirms deletion and never cleared, so later pauses of this instance do
     * not write the row back.
     */
    private boolean deleteCard = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu, inflator);
        inflator.inflate(R.menu.fragment_edit_card, menu);
        // Kept in a field so onOptionsItemSelected can change its icon.
        button_advance = menu.findItem(R.id.button_advance_presentation);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean manualPresentationControl = prefs.getBoolean("manualadvance", false);
        boolean useConnectedPresentation = prefs.getBoolean("useconnectedpresentation", false);
        // Shown only when a connected presentation is in use and manual advance is off.
        button_advance.setVisible(useConnectedPresentation && !manualPresentationControl);
        if(advancePresentation) {
            button_advance.setIcon(R.drawable.ic_action_presentation_advance);
        }
        else {
            button_advance.setIcon(R.drawable.ic_action_presentation);
        }
    }

    MenuItem button_advance;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The chosen color updates only the bar and the host; it reaches the database on the next
        // save.
        if(item.getItemId() == R.id.item_color) {
            Dialog_PickColor.show(getActivity(), new Dialog_PickColor.ColorSelected() {
                @Override
                public void onColorSelected(int newColor) {
                    color = newColor;
                    color_bar.setBackgroundColor(color);
                    if(callback != null) {
                        // Unlike the other callback calls here, this one passes the content field
                        // rather than the label text.
                        callback.onCardEdited(index, title, content, color);
                    }
                }
            }, R.style.card_color_selector_dialog);
        }
        else if(item.getItemId() == R.id.button_delete) {

            // Deletion is confirmed first; on yes, the fragment stops saving on pause and passes
            // the index to the callback.
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle(R.string.delete_card_title);
            ad.setMessage(R.string.delete_card_message);
            ad.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    deleteCard = true;
                    if(callback != null) {
                        callback.onDeleteCard(index);
                    }
                }
            });
            ad.setNegativeButton(getString(android.R.string.no), null);
            ad.show();
        }
        else if(item.getItemId() == R.id.button_advance_presentation) {
            // Flips only the flag and the icon; the row is updated on the next save.
            advancePresentation = !advancePresentation;
            if(advancePresentation) {
                button_advance.setIcon(R.drawable.ic_action_presentation_advance);
            }
            else {
                button_advance.setIcon(R.drawable.ic_action_presentation);
            }
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Every call site checks for null, so without a callback, edits are only saved to the
     * database.
     */
    public void setCallback(EditCardCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to hear about edits and confirmed deletes, each keyed by the slide
     * index.
     */
    public interface EditCardCallback {
        void onDeleteCard(int index);
        /**
         * text is the content shown; most callers take it from the content label.
         */
        void onCardEdited(int index, String title, String text, int color);
    }

    public void setGestureDetector(GestureDetector gesture) {
        gestureDetector = gesture;
    }

    /**
     * Saves now and marks it, so the next onPause skips its own save; the fragment must be
     * attached, because save opens the database through getActivity.
     */
    public void forceSaveCard() {
        save();
        wasForceSaved = true;
    }

    /**
     * onCreateView reads the name from saved state or arguments, so a name set before the view is
     * created is replaced there; set afterwards, it changes which row save updates.
     */
    public void setPresentationName(String name) {
        presentationName = name;
    }
}
