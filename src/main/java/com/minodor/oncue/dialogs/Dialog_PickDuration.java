/*
 * Shows a modal keypad dialog for entering a duration and reports the result as hours, minutes and
 * seconds. show() seeds a View_TimeView with the preset time, then attaches a touch listener to
 * each digit key, the delete key and the accept key. Digit keys append digits through addDigit,
 * delete calls removeDigit, and accept passes the view's current values to the callback before
 * dismissing. Two static fields are shared by the listeners: the dialog, used to dismiss, and
 * shouldClear, which makes the first key press wipe the preset time to zero.
 */
package com.minodor.oncue.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.minodor.oncue.R;
import com.minodor.oncue.views.View_TimeView;

/**
 * Has only static members, so show() is the sole entry point, and each call replaces the stored
 * dialog reference and resets the shared flag.
 */
public class Dialog_PickDuration
{
  /**
   * Assigned in show() just before display; the accept listener reads it to dismiss, so it points
   * at the most recently shown dialog.
   */
  private static Dialog dialog = null;
  /**
   * Resting key background; every listener restores it on release or cancel.
   */
  public static final int COLOR_DEFAULT = Color.parseColor("#ececec");
  /**
   * Background applied while a finger is down on a key, giving press feedback because the
   * listeners consume the touch events themselves.
   */
  public static final int COLOR_TOUCHED = Color.parseColor("#d4d4d4");
  
  /**
   * Receives the duration once accept is released; the values are read from the time view at that
   * moment, not from the preset passed to show().
   */
  public interface DurationSelected
  {
    void onDurationSelected(int hours, int minutes, int seconds);
  }
  
  // The first key press replaces the preset time instead of editing it
  private static boolean shouldClear = true;
  /**
   * Builds and shows the dialog with hours, minutes and seconds as the initial display. The
   * callback may be null, in which case accept only dismisses.
   */
  public static void show(Context context, final DurationSelected callback, int hours, int minutes, int seconds)
  {
    // The flag is static and outlives earlier dialogs, so it is reset here; otherwise a later
    // dialog would append to its preset instead of replacing it.
    shouldClear = true;
    AlertDialog.Builder ad = new AlertDialog.Builder(context);
    ad.setTitle(R.string.string_pick_duration);
    // Inflated with no parent because the AlertDialog hosts it through setView below.
    View view = View.inflate(context, R.layout.dialog_pick_time_duration, null);
    final View_TimeView time_duration = (View_TimeView)view.findViewById(R.id.timeDisplay);
    time_duration.setTime(hours, minutes, seconds);
    // Each key listener follows one pattern: highlight on ACTION_DOWN, restore on ACTION_UP or
    // ACTION_CANCEL, and act only on ACTION_UP, so a cancelled gesture changes nothing. Returning
    // true consumes ACTION_DOWN, which Android requires for the view to keep receiving the later
    // UP and CANCEL events.
    OnTouchListener key_0 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          // The key is looked up again by id rather than through v; both refer to the same view
          // because each listener is attached only to its own key.
          view.findViewById(R.id.key_0).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_0).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            // Example: with a preset of 0:05:00, the first release of this key sets 0:00:00 and
            // then adds "0"; later presses skip the clearing and only add digits.
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("0");
          }
        }
        return true;
      }  
    };
    // Same pattern as key 0, appending "1".
    OnTouchListener key_1 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_1).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_1).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("1");
          }
        }
        return true;
      }  
    };
    // Same pattern, appending "2"; keys 3 through 9 below repeat it with their own digit and id.
    OnTouchListener key_2 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_2).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_2).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("2");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_3 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_3).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_3).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("3");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_4 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_4).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_4).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("4");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_5 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_5).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_5).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("5");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_6 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_6).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_6).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("6");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_7 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_7).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_7).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("7");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_8 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_8).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_8).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("8");
          }
        }
        return true;
      }  
    };
    OnTouchListener key_9 = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_9).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_9).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}
            time_duration.addDigit("9");
          }
        }
        return true;
      }  
    };
    // Unlike the digit keys, the first release of delete only clears the preset and removes
    // nothing.
    OnTouchListener key_delete = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_delete).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_delete).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            // Example: preset 1:30:00, first delete gives 0:00:00; each further delete calls
            // removeDigit on whatever digits have been entered since.
            if(shouldClear){time_duration.setTime(0,0,0);shouldClear = false;}else{time_duration.removeDigit();}
          }
        }
        return true;
      }  
    };
    // Accept reads the current display and closes the dialog; the shouldClear state is left as is
    // because the next show() resets it.
    OnTouchListener key_accept = new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
          view.findViewById(R.id.key_accept).setBackgroundColor(COLOR_TOUCHED);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
          view.findViewById(R.id.key_accept).setBackgroundColor(COLOR_DEFAULT);
          if(event.getAction() == MotionEvent.ACTION_UP)
          {
            // A null callback is skipped so the dialog can still be closed.
            if(callback != null)
               callback.onDurationSelected(time_duration.getHours(), time_duration.getMinutes(), time_duration.getSeconds());
            
            // Uses the static field set at creation; the listener can only fire after
            // dialog.show(), so the field is already assigned.
            dialog.dismiss();
          }
        }
        return true;
      }  
    };
  
    // Binds each listener to the key with the matching id; a key missing from the layout would
    // make findViewById return null here.
    view.findViewById(R.id.key_0).setOnTouchListener(key_0);
    view.findViewById(R.id.key_1).setOnTouchListener(key_1);
    view.findViewById(R.id.key_2).setOnTouchListener(key_2);
    view.findViewById(R.id.key_3).setOnTouchListener(key_3);
    view.findViewById(R.id.key_4).setOnTouchListener(key_4);
    view.findViewById(R.id.key_5).setOnTouchListener(key_5);
    view.findViewById(R.id.key_6).setOnTouchListener(key_6);
    view.findViewById(R.id.key_7).setOnTouchListener(key_7);
    view.findViewById(R.id.key_8).setOnTouchListener(key_8);
    view.findViewById(R.id.key_9).setOnTouchListener(key_9);
    view.findViewById(R.id.key_delete).setOnTouchListener(key_delete);
    view.findViewById(R.id.key_accept).setOnTouchListener(key_accept);
    
    // The view must be set before create() so the built dialog contains the keypad.
    ad.setView(view);
    dialog = ad.create();
    // The animation style is written into the window attributes before show() so that it applies
    // to the opening of this dialog.
    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_time_picker;
    dialog.show();
  }
  
}
