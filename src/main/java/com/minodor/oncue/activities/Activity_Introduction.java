/*
 * Shows an introduction screen whose start button animates in after a 1500 ms delay. Back is
 * ignored, so the start button is the only way out. Leaving sends the time spent on the screen to
 * the app's analytics tracker as a timing hit.
 */
package com.minodor.oncue.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Activity_Introduction extends Activity {

    /**
     * Set in onCreate; the timing hit measures from this moment.
     */
    private long startTime = 0L;

    private Button start_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        start_button = (Button) findViewById(R.id.button_start);
        Animation animation = AnimationUtils.loadAnimation(this, R.animator.view_button_start_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button becomes visible only when the animation really begins, after the
                // start offset.
                start_button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setStartOffset(1500);

        start_button.startAnimation(animation);

        startTime = System.currentTimeMillis();

        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        t.setScreenName("Introduction");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();

    }

    public void button_start(View v) {
        finish();

        overridePendingTransition(0, R.animator.activity_introduction_exit);

        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        // The value is milliseconds since onCreate; for example, a tap 4.2 s after the screen
        // opened sends 4200.
        t.send(new HitBuilders.TimingBuilder().setCategory("Introduction").setValue(System.currentTimeMillis() - startTime).setVariable("Time spent on introduction screen").build());
    }
}
