/*
 * Runs a full-screen slide presentation read from the local SQLite database, showing one card at a
 * time with a slide progress tracker, a running timer and, optionally, a network link that steers
 * a remote presentation. onCreate fixes the orientation, builds the views, takes the presentation
 * name from saved state or the intent, then loadPresentation fills the cards array before
 * loadSlide shows the current card. Back and forward touches and card taps go through previousCard
 * and nextCard into loadSlide, which is also where commands are sent over the link. When connected
 * presentation is on, onStart either reconnects to the address onStop remembered or runs UDP
 * discovery, and onStop closes the link.
 */
package com.minodor.oncue.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minodor.oncue.CardData;
import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.minodor.oncue.Timer;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.fragments.Fragment_Card;
import com.minodor.oncue.network.MyCueSocketConnection;
import com.minodor.oncue.network.Network;
import com.minodor.oncue.server.MyCueBoxConnection;
import com.minodor.oncue.server.UDPDetectionUtilities;
import com.minodor.oncue.views.View_PresentationControl;
import com.minodor.oncue.views.View_ProgressTracker;
import com.minodor.oncue.views.View_TimeProgress;
import com.minodor.oncue.views.View_TimeViewBase;
import com.minodor.oncue.views.View_TimeViewSimple;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Activity_Present extends Activity
{
    /**
     * Command codes passed to MyCueBoxConnection.sendCommand: the home code goes out once on the
     * first ready link, and the next and back codes on slide moves or from the manual control.
     */
    public static final int PRESENTATION_HOME_COMMAND = 0x24;
    public static final int PRESENTATION_BACK_COMMAND = 0x25;
    public static final int PRESENTATION_NEXT_COMMAND = 0x27;

    View_ProgressTracker progress_tracker;
    View_TimeViewSimple time_view;
    View_TimeProgress time_progress;
    View_PresentationControl presentation_control;
    View button_back, button_forward;
    /**
     * Index into cards of the card on screen. loadSlide compares it with the new index to choose
     * between a next and a back command before overwriting it, and onSaveInstanceState keeps it
     * across recreation.
     */
    private int currentSlide = 0;
    CardData[] cards;
    Timer timer = new Timer();
    /**
     * Set in onCreate when the requested orientation differs from the current one, which makes the
     * system recreate the activity; this instance then skips building views, onStart skips
     * connecting and onSaveInstanceState writes nothing.
     */
    boolean isRestartingToChangeOrientation = false;
    /**
     * The live link, or null when there is none. Assigned in connectToMyCueBox, and cleared by
     * onStop or by the onClosed callback of this same link.
     */
    private MyCueBoxConnection myCueBox = null;

    private View_PresentationControl.PresentationControlCallback presentation_control_callback = new View_PresentationControl.PresentationControlCallback()
    {
        // Manual control sends its command straight away, without checking the card advance flags;
        // nothing is sent while there is no link.
        @Override
        public void onNext()
        {
            if(myCueBox != null)
            {
                myCueBox.sendCommand(PRESENTATION_NEXT_COMMAND);
            }
        }

        @Override
        public void onClicked()
        {
            // The control is hidden only when the exit animation ends, so it stays visible while
            // sliding out; GONE also drops it from the layout until the time view click brings it
            // back.
            Animation animation = AnimationUtils.loadAnimation(Activity_Present.this, R.animator.view_presentation_controls_exit);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    presentation_control.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            presentation_control.startAnimation(animation);
        }

        @Override
        public void onBack()
        {
            if(myCueBox != null)
            {
                myCueBox.sendCommand(PRESENTATION_BACK_COMMAND);
            }
        }
    };
    /**
     * Address of the last link, kept by onStop so that onStart can reconnect without discovery;
     * wasConnected says whether these two values were ever set.
     */
    String ip = "";
    int port = 0;
    boolean wasConnected = false;
    /**
     * Reread from the manualadvance preference on every onResume. When true, loadSlide sends no
     * commands and a time view click shows the manual control.
     */
    boolean manualPresentationControl = false;
    /**
     * Becomes true once the home command has gone out on the first ready link. It is saved under
     * the key hasSentResetCommand so a recreated activity does not send home again, and it gates
     * the commands in loadSlide.
     */
    boolean hasConnectedToService = false;

    /**
     * Highlights the back button on press and fades the highlight on release or cancel, but only a
     * release moves to the previous card. Returning true consumes the press, which keeps the rest
     * of the gesture, including the release, coming to this listener.
     */
    View.OnTouchListener button_back_touch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                button_back.setBackgroundColor(Color.argb(50, 255, 255, 255));
            }
            else if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // Fades the white overlay alpha from 50 to 0 over 250 ms, so a cancelled touch
                // also clears the highlight without changing slides.
                ValueAnimator animator = ValueAnimator.ofInt(50, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        button_back.setBackgroundColor(Color.argb((int)animation.getAnimatedValue(), 255, 255, 255));
                    }
                });
                animator.setDuration(250);
                animator.start();
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    previousCard();
                }
            }
            return true;
        }
    };
    /**
     * Same press highlight and fade as the back listener; a release here calls nextCard.
     */
    View.OnTouchListener button_forward_touch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                button_forward.setBackgroundColor(Color.argb(50, 255, 255, 255));
            }
            else if(event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                ValueAnimator animator = ValueAnimator.ofInt(50, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        button_forward.setBackgroundColor(Color.argb((int) animation.getAnimatedValue(), 255, 255, 255));
                    }
                });
                animator.setDuration(250);
                animator.start();
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    nextCard();
                }
            }
            return true;
        }
    };
    /**
     * onTick posts the time to the UI thread before touching the views, because views must be
     * changed on that thread.
     */
    Timer.TimerEventCallback timer_callback = new Timer.TimerEventCallback()
    {
        @Override
        public void onTick(final int time)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    time_progress.setProgress(time);
                    time_view.setTime(time);
                }
            });
        }

        @Override
        public void onEnabledChanged(boolean enabled)
        {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        // The presentorientation preference: "l", the default, locks landscape and "p" locks
        // portrait; any other value leaves the orientation free and never sets the restarting
        // flag.
        String requestedOrientation = prefs.getString("presentorientation", "l");
        if(requestedOrientation.contentEquals("l"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // A mismatch means this instance will be replaced, so the launch event is only logged
            // by the instance that already has the right orientation, once per launch.
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                isRestartingToChangeOrientation = true;
            }
            else
            {
                Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Present launched in Landscape").build());
            }
        }
        else if(requestedOrientation.contentEquals("p"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                isRestartingToChangeOrientation = true;
            }
            else
            {
                Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Present launched in Portrait").build());
            }
        }
        if(!isRestartingToChangeOrientation)
        {
            // The title feature must be requested before setContentView, or the request throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_play);
            progress_tracker = (View_ProgressTracker) findViewById(R.id.progress_tracker);
            time_view = (View_TimeViewSimple) findViewById(R.id.timeDisplay);
            time_view.setCallback(time_view_callback);
            time_progress = (View_TimeProgress) findViewById(R.id.time_progress);
            presentation_control = (View_PresentationControl) findViewById(R.id.presentation_control);
            // The manual control starts hidden; INVISIBLE keeps its layout space until the time
            // view click animates it in.
            presentation_control.setVisibility(View.INVISIBLE);
            presentation_control.setCallback(presentation_control_callback);
            button_back = findViewById(R.id.button_back);
            button_forward = findViewById(R.id.button_forward);
            button_back.setOnTouchListener(button_back_touch);
            button_forward.setOnTouchListener(button_forward_touch);
            // Read once per creation, unlike manualPresentationControl and advanceWithTap, which
            // onResume rereads every time.
            useConnectedPresentation = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("useconnectedpresentation", false);
            // An empty bundle, as left by an instance that was only changing orientation, takes
            // the intent path below. Restoring sets currentSlide before loadSlide, so loadSlide(3,
            // false) with currentSlide at 3 matches neither branch and sends no command.
            if(savedInstanceState != null && !savedInstanceState.isEmpty())
            {
                currentSlide = savedInstanceState.getInt("currentSlide");
                presentationName = savedInstanceState.getString("presentationName");
                progress_tracker.onRestoreInstanceState(savedInstanceState);
                time_progress.onRestoreInstanceState(savedInstanceState);
                time_view.onRestoreInstanceState(savedInstanceState);
                timer.onRestoreInstanceState(savedInstanceState);
                hasConnectedToService = savedInstanceState.getBoolean("hasSentResetCommand");
            }
            else
            {
                // On a fresh launch the name comes from the extra that openPresentation puts in
                // the intent.
                presentationName = getIntent().getStringExtra("presentationName");
                time_progress.setProgress(0);
                time_view.setTime(0);
            }
            // loadPresentation must run before loadSlide, which indexes cards; openPresentation
            // only starts this screen when the presentation has at least one slide.
            loadPresentation();
            loadSlide(currentSlide, false);
            timer.setCallback(timer_callback);

            Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
            t.setScreenName("Present");
            t.send(new HitBuilders.AppViewBuilder().build());

            // Analytics only: records whether this launch connects and which advance mode the
            // manualadvance preference selects.
            if(useConnectedPresentation)
            {
                t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Connecting to presentation").build());
                if(prefs.getBoolean("manualadvance", false))
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Manual advance mode").build());
                }
                else
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Auto advance mode").build());
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // On the first start wasConnected is false, so discovery runs; after onStop has stored the
        // address, the link is reopened directly to the same ip and port.
        if(useConnectedPresentation && !isRestartingToChangeOrientation)
        {
            if(wasConnected)
            {
                connectToMyCueBox(ip, port);
            }
            else
            {
                findPresentationToConnect();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stores the address before closing so the next onStart can reconnect. Nulling the field
        // also makes a late onClosed from this link return early, so no dialog appears.
        if(myCueBox != null)
        {
            wasConnected = true;
            ip = myCueBox.getIp();
            port = myCueBox.getPort();
            myCueBox.close();
            myCueBox = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The timer is closed only here, so it keeps counting while the activity is stopped and
        // restarted.
        timer.close();
    }

    private void loadPresentation()
    {
        // Reads the slides of presentationName in slideIndex order into cards, and sizes the
        // progress tracker to the row count. A total time of zero or less hides the time bar. An
        // advance column of exactly 1 marks the card as one that sends commands; any other value
        // does not.
        DBH dbh = new DBH(this);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query("slides", new String[]{"presentationName", "title", "content", "color", "slideIndex", "advance"}, "presentationName=?", new String[]{presentationName}, null, null, "slideIndex ASC");
        c.moveToFirst();
        final int size = c.getCount();
        progress_tracker.setTotalProgress(size);
        final int presentationTime = getPresentationTime();
        time_progress.setTotalProgress(presentationTime);
        if(presentationTime <= 0)
        {
            time_progress.setVisibility(View.GONE);
        }
        cards = new CardData[size];
        for(int i = 0; i < size; i++)
        {
            cards[i] = new CardData();
            cards[i].title = c.getString(c.getColumnIndexOrThrow("title"));
            cards[i].content = c.getString(c.getColumnIndexOrThrow("content"));
            cards[i].color = c.getInt(c.getColumnIndexOrThrow("color"));
            cards[i].advance = c.getInt(c.getColumnIndexOrThrow("advance")) == 1;
            c.moveToNext();
        }
        c.close();
        db.close();
    }

    /**
     * Returns the time column of the first presentations row whose title equals presentationName;
     * loadPresentation uses it as the total for the time bar.
     */
    private int getPresentationTime()
    {
        DBH dbh = new DBH(this);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query("presentations",
                new String[]{"title", "time"}, "title=?", new String[]{presentationName}, null, null, null);
        c.moveToFirst();
        int time = c.getInt(c.getColumnIndexOrThrow("time"));
        c.close();
        db.close();
        return time;
    }

    /**
     * Counts the slides before starting the screen, so a presentation with no slides only shows a
     * toast and never reaches loadSlide, which needs at least one card.
     */
    public static void openPresentation(Activity context, String presentationName)
    {
        DBH dbh = new DBH(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query("slides", new String[]{"presentationName"}, "presentationName=?", new String[]{presentationName}, null,
                               null, null, null);
        int size = c.getCount();
        c.close();
        db.close();
        if(size < 1)
        {
            Toast.makeText(context, context.getString(R.string.string_no_slides), Toast.LENGTH_LONG).show();
        }
        else
        {
            Intent action = new Intent(context, Activity_Present.class);
            action.putExtra("presentationName", presentationName);
            context.startActivity(action);
            context.overridePendingTransition(R.animator.activity_openpresentation_enter, R.animator.activity_openpresentation_exit);
        }
    }

    /**
     * Finishes with the reverse pair of the transitions used by openPresentation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.animator.activity_openpresentation_exit_reverse, R.animator.activity_openpresentation_enter_reverse);
    }

    /**
     * An instance that was only changing orientation never built its views, so it writes nothing
     * and the next instance starts from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if(!isRestartingToChangeOrientation)
        {
            progress_tracker.onSaveInstanceState(outState);
            timer.onSaveInstanceState(outState);
            time_progress.onSaveInstanceState(outState);
            time_view.onSaveInstanceState(outState);
            outState.putBoolean("hasSentResetCommand", hasConnectedToService);
            outState.putString("presentationName", presentationName);
            outState.putInt("currentSlide", currentSlide);
        }
    }

    /**
     * advanceWithTap comes from advanceOnTouch, default true, and decides whether a tap on the
     * card calls nextCard.
     */
    boolean advanceWithTap = false;
    /**
     * True between onResume and onPause; onClosed only shows the not-connected dialog while this
     * holds.
     */
    boolean isActivityVisible = false;
    @Override
    public void onPause()
    {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isActivityVisible = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        advanceWithTap = prefs.getBoolean("advanceOnTouch", true);
        manualPresentationControl = prefs.getBoolean("manualadvance", false);
    }


    /**
     * Shows a blocking progress dialog and runs discovery on a background thread, because network
     * work may not run on the UI thread, then returns to the UI thread with the results. Each
     * entry is colon-separated: field 0 is the code shown to the user, field 1 the ip and field 2
     * the port. No entries opens the retry dialog, one asks the user to confirm its code, and more
     * than one lists the codes to choose from.
     */
    private void findPresentationToConnect()
    {
        final ProgressDialog progress = new ProgressDialog(Activity_Present.this);
        progress.setMessage(getString(R.string.dialog_waiting_for_connect));
        progress.setCancelable(false);
        progress.show();
        new Thread("UDPDetectionUtilities")
        {
            @Override
            public void run()
            {
                final String[] servers = UDPDetectionUtilities.getServers();
                {
                    Tracker t = ((OnCue)Activity_Present.this.getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                    // Logs how many servers discovery returned.
                    t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Number of My Cue Box servers found").setValue(servers.length).build());
                }
                Activity_Present.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The progress dialog is dismissed before any follow-up dialog so the two
                        // do not stack.
                        if(progress != null && progress.isShowing())
                        {
                            progress.dismiss();
                        }
                        if(servers.length == 0)
                        {
                            showCouldentFindMyCueBoxDialog();
                        }
                        else if(servers.length == 1)
                        {
                            AlertDialog.Builder ad = new AlertDialog.Builder(Activity_Present.this);
                            ad.setTitle(R.string.dialog_check_mycuebox_code_title);
                            View root = View.inflate(Activity_Present.this, R.layout.dialog_check_my_cue_box_code, null);
                            ad.setView(root);
                            ad.setCancelable(false);
                            ((TextView) root.findViewById(R.id.text_code)).setText(servers[0].split(":")[0]);
                            ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Yes connects to the host in field 1 and the port parsed from
                                    // field 2; No falls back to the retry dialog.
                                    connectToMyCueBox(servers[0].split(":")[1], Integer.parseInt(servers[0].split(":")[2]));
                                }
                            });
                            ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    showCouldentFindMyCueBoxDialog();
                                }
                            });
                            ad.show();
                        }
                        else
                        {

                            //Put the servers on screen so they can be selected from
                            String[] secureCodes = new String[servers.length];
                            for(int i = 0; i < servers.length; i++)
                            {
                                // Only the codes are listed; since the adapter keeps the array
                                // order, a list position is also the index into servers.
                                secureCodes[i] = servers[i].split(":")[0];
                            }
                            AlertDialog.Builder ad = new AlertDialog.Builder(Activity_Present.this);
                            ad.setTitle(R.string.dialog_select_my_cue_box_title);
                            ad.setCancelable(false);
                            View root = View.inflate(Activity_Present.this, R.layout.dialog_select_my_cue_box_code, null);
                            ad.setView(root);
                            // Choosing none leads to the same retry dialog as finding no server.
                            ad.setNegativeButton(R.string.none, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    showCouldentFindMyCueBoxDialog();
                                }
                            });
                            ListView list = (ListView) root.findViewById(R.id.list);
                            list.setAdapter(new ArrayAdapter<String>(Activity_Present.this, R.layout.view_list_item_cuebox_code, R.id.text, secureCodes));
                            // The item listener is attached after show because it needs the
                            // returned dialog in order to dismiss it.
                            final Dialog d = ad.show();
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int which, long id)
                                {
                                    connectToMyCueBox(servers[which].split(":")[1], Integer.parseInt(servers[which].split(":")[2]));
                                    d.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Cancel leaves the presentation running without a link; Retry runs discovery again, so this
     * dialog and findPresentationToConnect can alternate until a connection is made or the user
     * cancels.
     */
    private void showCouldentFindMyCueBoxDialog()
    {
        {
            Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Couldent connect to My Cue Box").build());
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(Activity_Present.this);
        ad.setTitle(R.string.dialog_not_connected_title);
        ad.setMessage(R.string.dialog_not_connected_message);
        ad.setNegativeButton(android.R.string.cancel, null);
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                findPresentationToConnect();
            }
        });
        ad.show();
    }
    /**
     * The field is assigned before any callback arrives, so onStop and loadSlide see the link at
     * once; the callbacks compare against the local connection to tell this link from later ones.
     */
    private void connectToMyCueBox(String ip, int port)
    {
        {
            Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Connecting to My Cue Box...").build());
        }
        final MyCueBoxConnection connection = new MyCueBoxConnection(ip, port, Network.LOCAL_SOCKET_TIMEOUT);
        myCueBox = connection;
        myCueBox.setCallback(new MyCueSocketConnection.Callback()
        {
            @Override
            public void onClosed()
            {
                // A link that onStop closed can report after onStart has opened the next one; only
                // the current link counts.
                if(myCueBox != connection)
                {
                    return;
                }
                // The dialog is only raised while the screen is visible. Clearing the field
                // afterwards means loadSlide sends nothing more and onStop does not record this
                // link address.
                if(isActivityVisible)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showCouldentFindMyCueBoxDialog();
                        }
                    });
                }
                myCueBox = null;
            }

            @Override
            public void onReady()
            {
                // The first connection of the presentation brings the slides to the start, once; a
                // reconnect after the screen was stopped keeps them where they are.
                if(!hasConnectedToService && myCueBox != null)
                {
                    myCueBox.sendCommand(PRESENTATION_HOME_COMMAND);
                    hasConnectedToService = true;
                }
                // The toast and log run on the UI thread because onReady may be called from
                // elsewhere.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(Activity_Present.this, getString(R.string.string_connected), Toast.LENGTH_SHORT).show();
                        Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("Present").setAction("Connected to My Cue Box").build());
                    }
                });
            }
        });
    }

    boolean useConnectedPresentation = false;
    boolean isConnectedToPresentation = false;
    /**
     * Starts the timer on the first move away from slide 0. Moving forward sends next when the
     * destination card has advance set; moving back sends back when the card being left has it, so
     * each remote step is undone by the reverse move. For example, with only card 2 flagged, going
     * 1 to 2 sends next and 2 to 1 sends back, while 0 to 1 sends nothing.
     */
    public void loadSlide(int index, boolean animate)
    {
        if(currentSlide == 0 && index > 0)
        {
            timer.start();
        }
        if(currentSlide < index)
        {
            if(cards[index].advance && !manualPresentationControl)
            {
                if(hasConnectedToService && myCueBox != null)
                {
                    myCueBox.sendCommand(PRESENTATION_NEXT_COMMAND);
                }
            }
        }
        else if(currentSlide > index)
        {
            if(cards[currentSlide].advance && !manualPresentationControl)
            {
                if(hasConnectedToService && myCueBox != null)
                {
                    myCueBox.sendCommand(PRESENTATION_BACK_COMMAND);
                }
            }
        }
        // The tracker and time bar take the new card color, animated unless this is the first
        // load.
        progress_tracker.setCurrentProgress(index, cards[index].color, animate);
        time_progress.setColor(cards[index].color, animate);
        // Each move builds a new card fragment from the card bundle and replaces the old one with
        // a fade.
        Fragment_Card card = new Fragment_Card();
        card.setArguments(cards[index].getBundle());
        card.setCallback(card_callback);
        getFragmentManager().beginTransaction()
        .setCustomAnimations(R.animator.fragment_card_fade_in, R.animator.fragment_card_fade_out).replace(R.id.card_container, card).commit();
        // Updated last because both branches above compare against the old index.
        currentSlide = index;
    }

    /**
     * Does nothing on the last card, so the forward button and card taps stop there.
     */
    public void nextCard()
    {
        if(currentSlide < cards.length - 1)
        {
            loadSlide(currentSlide + 1, true);
        }
    }

    /**
     * Does nothing on the first card, so no back command can be sent from slide 0.
     */
    public void previousCard()
    {
        if(currentSlide > 0)
        {
            loadSlide(currentSlide - 1, true);
        }
    }

    /**
     * A tap on the card advances only when the advanceOnTouch preference allows it.
     */
    Fragment_Card.Fragment_CardCallback card_callback = new Fragment_Card.Fragment_CardCallback()
    {
        @Override
        public void onClicked()
        {
            if(advanceWithTap)
            {
                nextCard();
            }
        }
    };
    /**
     * Key for both database queries and for the saved state; set in onCreate from the bundle or
     * the intent.
     */
    String presentationName = "";

    /**
     * With a link enabled, a click on the time view shows the manual control in manual mode, or a
     * toast saying manual advance is off otherwise; without connected presentation it does
     * nothing. The control is made visible when its enter animation starts, so the animation is
     * seen.
     */
    View_TimeViewBase.TimeViewCallback time_view_callback = new View_TimeViewBase.TimeViewCallback()
    {
        @Override
        public void onClick()
        {
            if(manualPresentationControl && useConnectedPresentation)
            {
                Animation animation = AnimationUtils.loadAnimation(Activity_Present.this, R.animator.view_presentation_controls_enter);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        presentation_control.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                presentation_control.startAnimation(animation);
            }
            else if(useConnectedPresentation)
            {
                Toast.makeText(Activity_Present.this, getString(R.string.string_manual_advance_disabled_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSwipe()
        {

        }
    };


}
