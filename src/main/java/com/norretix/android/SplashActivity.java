/*
 * Plays a full-screen video bundled with the app while a Firebase Realtime Database listener loads
 * a Data model into the App singleton. Whichever of the two finishes second calls initStartLogic,
 * using the videoFinished and dataFinished flags that both callbacks share. initStartLogic may
 * first show a one-time disclaimer, then checks the max-minutes timer and then the schedule timer.
 * When the active limit does not allow use, askPassword asks for the stored password before start
 * opens MainActivity and closes the splash. A remote config fetch runs alongside and does not
 * affect this gate.
 */
package com.norretix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.norretix.android.models.Data;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.MaxTimerManager;
import com.norretix.android.utils.PasswordManager;
import com.norretix.android.utils.ScheduleTimerManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * Preference key that reads as true while unset, so the disclaimer keeps being offered until
     * the user presses OK on it once.
     */
    private static final String SHOULD_SHOW_DISCLAIMER = "SHOULD_SHOW_DISCLAIMER";
    VideoView videoView;
    /**
     * Each completion callback sets its own flag and then checks the other one, so initStartLogic
     * is reached from whichever event happens last, not from the first.
     */
    boolean videoFinished = false;
    boolean dataFinished = false;
    /**
     * Kept as a field so onDestroy can unregister this same listener instance; it is still null if
     * the posted Runnable has not run yet.
     */
    ValueEventListener postListener;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_splash );
        // Applies the stored language; initStartLogic reads the same LocaleHelper value again to
        // choose between the two disclaimer texts.
        LocaleHelper.setLocale ( this, LocaleHelper.getLanguage ( this ) );

        videoView = ( VideoView ) findViewById ( R.id.videoView );

        DisplayMetrics metrics = new DisplayMetrics ();
        getWindowManager ().getDefaultDisplay ().getMetrics ( metrics );

        // Sizes the video view to the full display in pixels with no left margin; for example, a
        // 1080 by 1920 display gives params of 1080 by 1920.
        RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) videoView.getLayoutParams ();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        params.leftMargin = 0;
        videoView.setLayoutParams ( params );

        // An android.resource URI built from the package name and a raw resource id lets VideoView
        // play a video packed inside the app.
        Uri path = Uri.parse ( "android.resource://" + getPackageName () + "/" + R.raw.videoo );
        videoView.setVideoURI ( path );
        // Puts the video's surface above the window, so it draws over the rest of the splash
        // layout.
        videoView.setZOrderOnTop ( true );
        // The start logic runs once both the video and the data have finished
        videoView.setOnCompletionListener ( new MediaPlayer.OnCompletionListener () {
            @Override
            public void onCompletion ( MediaPlayer mp ) {
                videoFinished = true;
                if ( dataFinished ) {
                    initStartLogic ();
                }
            }
        } );
        videoView.start ();

        Handler handler = new Handler ();
        // The listener is built and registered inside a Runnable posted to this thread's Handler,
        // so registration happens after onCreate returns, on a later pass of the main looper.
        handler.post ( new Runnable () {
            @Override
            public void run () {
                postListener = new ValueEventListener () {
                    @Override
                    public void onDataChange ( DataSnapshot dataSnapshot ) {
                        Data model = dataSnapshot.getValue ( Data.class );

                        // The model is stored on the App singleton before dataFinished is set, so
                        // initStartLogic and later screens can read the loaded data through App.
                        App.getInstance ().setData ( model );
                        App.getInstance ().getData ().addBoth ();

                        dataFinished = true;
                        Log.d ( "SplashActivity" ,"DATA GELDİ" );
                        if ( videoFinished ) {
                            initStartLogic ();
                        }
                    }

                    // Without data the start logic can't run, so the splash says so and closes
                    // instead of waiting.
                    @Override
                    public void onCancelled ( DatabaseError databaseError ) {
                        // Getting Post failed, log a message
                        Log.w ( "SplashActivity" , "loadPost:onCancelled" , databaseError.toException () );
                        Toast.makeText ( getApplicationContext () , getString ( R.string.data_load_failed ) , Toast.LENGTH_LONG ).show ();
                        finish ();
                    }
                };
                // The listener stays registered until onDestroy, so onDataChange runs again on
                // every data change until then. Once the video has finished, each change re-enters
                // initStartLogic.
                App.getInstance ().mDatabase.addValueEventListener ( postListener );
            }
        } );

        App.getInstance ().sendScreen ( "SplashActivity" );

        // Fetched values become active only when the fetch succeeds; on failure activateFetched is
        // not called and the values already active stay in place.
        App.getInstance ().getRemoteConfig ().fetch ().addOnCompleteListener ( this , new OnCompleteListener<Void>() {
            @Override
            public void onComplete ( @NonNull Task<Void> task ) {
                if ( task.isSuccessful () ) {
                    App.getInstance ().getRemoteConfig ().activateFetched ();
                }
            }
        } );

    }

    @Override
    protected void onDestroy () {
        // The null check covers a splash that is destroyed before the posted Runnable has created
        // and registered the listener.
        if ( postListener != null ) {
            App.getInstance ().mDatabase.removeEventListener ( postListener );
        }
        super.onDestroy ();
    }

    /**
     * Chooses the disclaimer text by the stored language code: "tr" takes the TR field and any
     * other code takes the EN field. It then applies the timer gate, either right away or after
     * the disclaimer is accepted.
     */
    public void initStartLogic() {
        String disclaimerText;
        if ( LocaleHelper.getLanguage ( getApplicationContext () ).equals ( "tr" ) ) {
            disclaimerText = App.getInstance ().disclaimerTextTR;
        } else {
            disclaimerText = App.getInstance ().disclaimerTextEN;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( App.getInstance ().getApplicationContext () );

        // When the flag is still true and text exists, a dialog that cannot be cancelled is shown.
        // Its OK button clears the flag and calls initStartLogic again, which this time goes to
        // the else branch. When the text is null, the timer gate runs without clearing the flag,
        // so the disclaimer can still appear on a later launch.
        if ( pref.getBoolean ( SHOULD_SHOW_DISCLAIMER , true ) ) {
            if ( disclaimerText != null ) {
                AlertDialog.Builder alert = new AlertDialog.Builder ( SplashActivity.this );
                alert.setCancelable ( false );
                alert.setMessage ( disclaimerText );
                alert.setTitle ( getString ( R.string.disclaimer ) );
                alert.setPositiveButton ( getString ( android.R.string.ok ),
                        new DialogInterface.OnClickListener () {
                            public void onClick ( DialogInterface dialog , int whichButton ) {
                                pref.edit ().putBoolean ( SHOULD_SHOW_DISCLAIMER , false ).apply ();
                                initStartLogic ();
                            }
                        } );

                final AlertDialog alertDialog = alert.create ();
                alertDialog.show ();
            } else {
                // The max timer takes precedence: the schedule timer is checked only when the max
                // timer is inactive. An active limit that still allows use leads to start, one
                // that does not leads to askPassword, and no active limit leads straight to start.
                if ( MaxTimerManager.getInstance ().isMaxTimerManagerActive () ) {
                    if ( MaxTimerManager.getInstance ().hasRemainingTime () ) {
                        start ();
                    } else {
                        askPassword ();
                    }
                } else if ( ScheduleTimerManager.getInstance ().isScheduleTimerManagerActive () ) {
                    if ( ScheduleTimerManager.getInstance ().isValidTime () ) {
                        start ();
                    } else {
                        askPassword ();
                    }
                } else {
                    start ();
                }
            }
        } else {
            // The same gate as in the null-text branch, reached once the disclaimer has been
            // accepted.
            if ( MaxTimerManager.getInstance ().isMaxTimerManagerActive () ) {
                if ( MaxTimerManager.getInstance ().hasRemainingTime () ) {
                    start ();
                } else {
                    askPassword ();
                }
            } else if ( ScheduleTimerManager.getInstance ().isScheduleTimerManagerActive () ) {
                if ( ScheduleTimerManager.getInstance ().isValidTime () ) {
                    start ();
                } else {
                    askPassword ();
                }
            } else {
                start ();
            }
        }
    }

    /**
     * With no stored password there is nothing to ask, so the blocked state still goes through to
     * start.
     */
    public void askPassword() {
        if ( PasswordManager.getInstance ().hasPassword () ) {
            enterPassword ();
        } else {
            start ();
        }
    }

    /**
     * Finishing the splash removes it from the back stack, so pressing back in MainActivity does
     * not return here and replay the gate.
     */
    public void start() {
        Intent intent = new Intent ( this , MainActivity.class );
        startActivity ( intent );
        finish ();
    }

    /**
     * Builds a dialog that cannot be cancelled and holds a password field. The right entry leads
     * to start; any other entry finishes the splash without opening MainActivity.
     */
    public void enterPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder ( SplashActivity.this );
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams ();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        final EditText passwordEditText = new EditText ( getApplicationContext () );
        passwordEditText.setHint ( getString ( R.string.password ) );
        passwordEditText.setLayoutParams ( layoutParams );
        passwordEditText.setTextColor ( ContextCompat.getColor ( getApplicationContext () , android.R.color.black ) );
        passwordEditText.setInputType ( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );

        alert.setCancelable ( false );
        alert.setMessage ( getString ( R.string.enter_password ) );
        alert.setTitle ( getString ( R.string.password ) );
        alert.setView ( passwordEditText );
        alert.setPositiveButton ( getString ( android.R.string.ok ),
                new DialogInterface.OnClickListener () {
                    public void onClick ( DialogInterface dialog , int whichButton ) {
                        // Exact, case-sensitive string comparison against the stored password;
                        // there is no retry, because a mismatch closes the activity.
                        if ( PasswordManager.getInstance ().getPassword ().equals ( passwordEditText.getText ().toString () ) ) {
                            start ();
                        } else {
                            finish ();
                        }
                    }
                } );

        final AlertDialog alertDialog = alert.create ();
        alertDialog.show ();

        // AlertDialog.getButton returns the button only after show() has installed the dialog's
        // views, so OK can be disabled only at this point; it starts disabled because the field is
        // empty.
        alertDialog.getButton ( DialogInterface.BUTTON_POSITIVE ).setEnabled ( false );

        // Enables OK whenever the field holds at least one character and disables it again when
        // the field is cleared, so an empty entry can never be submitted.
        passwordEditText.addTextChangedListener ( new TextWatcher () {
            @Override
            public void beforeTextChanged ( CharSequence s , int start , int count , int after ) {

            }

            @Override
            public void onTextChanged ( CharSequence s , int start , int before , int count ) {

            }

            @Override
            public void afterTextChanged ( Editable s ) {
                if ( s.toString ().length () > 0 ) {
                    alertDialog.getButton ( DialogInterface.BUTTON_POSITIVE ).setEnabled ( true );
                } else {
                    alertDialog.getButton ( DialogInterface.BUTTON_POSITIVE ).setEnabled ( false );

                }
            }
        } );
    }
}
