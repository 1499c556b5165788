/*
 * Settings screen for two usage limits that cannot be active at the same time: a maximum number of
 * minutes held by MaxTimerManager and a start–end time window held by ScheduleTimerManager.
 * onCreate binds the views, applies the app font and tints, and restores each section from its
 * manager: an active limit shows the deactivate label and locks its inputs. Each button toggles
 * its own manager, and activating one limit deactivates the other and unlocks that one's inputs.
 * SplashActivity reads the same manager state at launch to decide whether a password is needed.
 * One click-sound player is created in onCreate and released in onDestroy.
 */
package com.norretix.android;

import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.MaxTimerManager;
import com.norretix.android.utils.ScheduleTimerManager;

public class TimerActivity extends AppCompatActivity {

    AutoResizeTextView timerTextView;
    ImageView backImageView;
    LinearLayout timerLinearLayout;
    AutoResizeTextView timer1TextView;
    EditText timer1EditText;
    Button timer1Button;
    AutoResizeTextView timer2TextView;
    EditText timer2EditText1;
    EditText timer2EditText2;
    Button timer2Button;
    AutoResizeTextView timer1ExpTextView;
    AutoResizeTextView timer2ExpTextView;
    AutoResizeTextView noteTextView;

    /**
     * Single player reused for every click sound; it is owned by this activity and released in
     * onDestroy.
     */
    MediaPlayer mPlayer2;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_timer );

        // MediaPlayer.create returns an already prepared player, so the click handlers can call
        // start() without a prepare step.
        mPlayer2 = MediaPlayer.create ( getApplicationContext () , R.raw.button_click );
        mPlayer2.setAudioStreamType ( AudioManager.STREAM_MUSIC );

        backImageView = findViewById ( R.id.backImageView );

        timerTextView = findViewById ( R.id.settingsTextView );
        timerTextView.setTypeface ( App.getInstance ().getFont () );

        backImageView.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                mPlayer2.start ();
                // The sound is started just before leaving; it plays from the application context
                // player until onDestroy releases it.
                onBackPressed ();
            }
        } );

        timerLinearLayout = findViewById ( R.id.settingsLinearLayout );

        timer1TextView = findViewById ( R.id.timer1TextView );
        timer1TextView.setTypeface ( App.getInstance ().getFont () );

        timer1ExpTextView = findViewById ( R.id.timer1ExpTextView );
        timer1ExpTextView.setTypeface ( App.getInstance ().getFont () );

        timer1EditText = findViewById ( R.id.timer1EditText );
        timer1EditText.setTypeface ( App.getInstance ().getFont () );
        // Tinting the background drawable with SRC_ATOP recolours the field's underline to dark
        // blue while keeping its shape.
        timer1EditText
                .getBackground ()
                .setColorFilter ( ContextCompat.getColor ( getApplicationContext () , R.color.darkblue ) ,
                        PorterDuff.Mode.SRC_ATOP );

        timer1Button = findViewById ( R.id.timer1Button );
        timer1Button.setTypeface ( App.getInstance ().getFont () );
        // The button background gets the accent tint and white text, and the same pattern is
        // repeated for the schedule button.
        timer1Button
                .getBackground ()
                .setColorFilter ( ContextCompat.getColor ( getApplicationContext () , R.color.colorAccent ) ,
                        PorterDuff.Mode.SRC_ATOP );
        timer1Button.setTextColor ( ContextCompat.getColor ( getApplicationContext () , android.R.color.white ) );

        // Restores the max-timer section: when the limit is active, the button offers deactivation
        // and the minutes field is locked so the stored value cannot be edited.
        if ( MaxTimerManager.getInstance ().isMaxTimerManagerActive () ) {
            timer1Button.setText ( getString ( R.string.child_behaviour_report_deactivate ) );
            timer1EditText.setEnabled ( false );
        } else {
            timer1Button.setText ( getString ( R.string.activate ) );
        }

        // Zero is treated as unset, so the field stays empty instead of showing "0"; a stored
        // value of 45 is shown as "45".
        if(MaxTimerManager.getInstance ().getMaxMinutes () != 0){
            timer1EditText.setText ( MaxTimerManager.getInstance ().getMaxMinutes () + "" );
        }

        timer2TextView = findViewById ( R.id.timer2TextView );
        timer2TextView.setTypeface ( App.getInstance ().getFont () );

        timer2ExpTextView = findViewById ( R.id.timer2ExpTextView );
        timer2ExpTextView.setTypeface ( App.getInstance ().getFont () );

        timer2EditText1 = findViewById ( R.id.timer2EditText1 );
        timer2EditText1.setTypeface ( App.getInstance ().getFont () );
        timer2EditText1
                .getBackground ()
                .setColorFilter ( ContextCompat.getColor ( getApplicationContext () , R.color.darkblue ) ,
                        PorterDuff.Mode.SRC_ATOP );
        // Both time fields are filled from the stored start and end strings whether or not the
        // schedule is active.
        timer2EditText1.setText ( ScheduleTimerManager.getInstance ().getStartTime () );

        timer2EditText2 = findViewById ( R.id.timer2EditText2 );
        timer2EditText2.setTypeface ( App.getInstance ().getFont () );
        timer2EditText2
                .getBackground ()
                .setColorFilter ( ContextCompat.getColor ( getApplicationContext () , R.color.darkblue ) ,
                        PorterDuff.Mode.SRC_ATOP );
        timer2EditText2.setText ( ScheduleTimerManager.getInstance ().getEndTime () );

        timer2Button = findViewById ( R.id.timer2Button );
        timer2Button.setTypeface ( App.getInstance ().getFont () );
        timer2Button
                .getBackground ()
                .setColorFilter ( ContextCompat.getColor ( getApplicationContext () , R.color.colorAccent ) ,
                        PorterDuff.Mode.SRC_ATOP );
        timer2Button.setTextColor ( ContextCompat.getColor ( getApplicationContext () , android.R.color.white ) );

        noteTextView = findViewById ( R.id.noteTextView );
        noteTextView.setTypeface ( App.getInstance ().getFont () );

        // Restores the schedule section in the same way: when it is active, both time fields are
        // locked and the button offers deactivation.
        if ( ScheduleTimerManager.getInstance ().isScheduleTimerManagerActive () ) {
            timer2Button.setText ( getString ( R.string.child_behaviour_report_deactivate ) );
            timer2EditText1.setEnabled ( false );
            timer2EditText2.setEnabled ( false );
        } else {
            timer2Button.setText ( getString ( R.string.activate ) );
        }

        // Activating one timer deactivates the other
        timer1Button.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                mPlayer2.start ();

                if ( !MaxTimerManager.getInstance ().isMaxTimerManagerActive () ) {
                    // Rejects empty input and any all-zero entry ("0", "00", "000", ...) without
                    // any message; the click simply does nothing.
                    if ( !timer1EditText.getText ().toString ().matches ( "0*" ) ) {
                        // Values of 1440 or more are refused with a toast and nothing changes; for
                        // example, 1439 passes and 1440 does not.
                        if ( Integer.valueOf ( timer1EditText.getText ().toString () ) >= 1440 ) {
                            Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.please_enter_smaller ) , Toast.LENGTH_SHORT );
                            t.setGravity ( Gravity.TOP , 0 , 0 );
                            t.show ();
                        } else {
                            // The schedule limit is switched off first and its button and fields
                            // are reset, so only the max timer remains active.
                            ScheduleTimerManager.getInstance ().setIsScheduleTimerManagerActive ( false );
                            timer2Button.setText ( getString ( R.string.activate ) );
                            timer2EditText1.setEnabled ( true );
                            timer2EditText2.setEnabled ( true );

                            Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.activated ) , Toast.LENGTH_SHORT );
                            t.setGravity ( Gravity.TOP , 0 , 0 );
                            t.show ();

                            // The minutes are stored before the active flag is set, so the manager
                            // already holds the new limit when it becomes active.
                            MaxTimerManager.getInstance ().setMaxMinutes ( Integer.valueOf ( timer1EditText.getText ().toString () ) );
                            MaxTimerManager.getInstance ().setMaxTimerManagerActive ( true );

                            timer1Button.setText ( getString ( R.string.child_behaviour_report_deactivate ) );
                            timer1EditText.setEnabled ( false );
                        }
                    }
                } else {
                    // Deactivation only clears the active flag and unlocks the field;
                    // setMaxMinutes is not called, so the stored minutes are left as they were.
                    timer1EditText.setEnabled ( true );

                    Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.child_behaviour_report_deactivate ) , Toast.LENGTH_SHORT );
                    t.setGravity ( Gravity.TOP , 0 , 0 );
                    t.show ();
                    MaxTimerManager.getInstance ().setMaxTimerManagerActive ( false );
                    timer1Button.setText ( getString ( R.string.activate ) );
                }
            }
        } );

        timer2Button.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                if ( !ScheduleTimerManager.getInstance ().isScheduleTimerManagerActive () ) {
                    String startTime = timer2EditText1.getText ().toString ();
                    String endTime = timer2EditText2.getText ().toString ();

                    // Both strings must pass ScheduleTimerManager.isValidTime, and then the start
                    // must be smallerThan the end. Each failed check shows its own toast and
                    // leaves the managers and views unchanged.
                    if ( ScheduleTimerManager.isValidTime ( startTime ) && ScheduleTimerManager.isValidTime ( endTime ) ) {
                        if ( ScheduleTimerManager.smallerThan ( startTime , endTime ) ) {
                            // Mirrors the exclusivity rule: the max timer is switched off and its
                            // section is unlocked before the schedule is marked active with the
                            // new times.
                            MaxTimerManager.getInstance ().setMaxTimerManagerActive ( false );
                            timer1Button.setText ( getString ( R.string.activate ) );
                            timer1EditText.setEnabled ( true );
                            timer2Button.setText ( getString ( R.string.child_behaviour_report_deactivate ) );
                            ScheduleTimerManager.getInstance ().setIsScheduleTimerManagerActive ( true );
                            ScheduleTimerManager.getInstance ().setStartTime ( startTime );
                            ScheduleTimerManager.getInstance ().setEndTime ( endTime );

                            Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.activated ) , Toast.LENGTH_SHORT );
                            t.setGravity ( Gravity.TOP , 0 , 0 );

                            // The fields are locked only after the times have been stored, so the
                            // values the manager holds are the ones left visible.
                            timer2EditText1.setEnabled ( false );
                            timer2EditText2.setEnabled ( false );

                            t.show ();
                        } else {
                            Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.start_time_must_be_smaller_than_end_time ) , Toast.LENGTH_SHORT );
                            t.setGravity ( Gravity.TOP , 0 , 0 );
                            t.show ();
                        }
                    } else {
                        Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.please_enter_valid_time ) , Toast.LENGTH_SHORT );
                        t.setGravity ( Gravity.TOP , 0 , 0 );
                        t.show ();
                    }
                } else {
                    // Deactivation clears only the active flag; the stored start and end times
                    // stay in place and the fields become editable again.
                    Toast t = Toast.makeText ( getApplicationContext () , getString ( R.string.child_behaviour_report_deactivate ) , Toast.LENGTH_SHORT );
                    t.setGravity ( Gravity.TOP , 0 , 0 );
                    t.show ();

                    timer2EditText1.setEnabled ( true );
                    timer2EditText2.setEnabled ( true );

                    ScheduleTimerManager.getInstance ().setIsScheduleTimerManagerActive ( false );

                    timer2Button.setText ( getString ( R.string.activate ) );
                }
            }
        } );
    }

    @Override
    protected void onDestroy () {
        // Frees the native media player; mPlayer2 must not be used after this, which holds because
        // every click listener belongs to this activity's views.
        mPlayer2.release ();
        super.onDestroy ();
    }
}
