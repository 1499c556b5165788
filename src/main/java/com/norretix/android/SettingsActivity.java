/*
 * Builds the app's settings screen, whose rows depend on whether the premium product has been
 * bought. Billing callbacks drive the screen: each one calls loadLayout, which asks the billing
 * processor about the purchase, stores the answer in the Premium singleton, and rebuilds every row
 * from that flag. Premium unlocks the category, timer and behaviour-report rows, hides the buy
 * button and banner, and opens a password prompt. The behaviour-report dialog saves an email in
 * Reporter and, on Android M and later, turns reporting on only once camera permission is granted.
 */
package com.norretix.android;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.PasswordManager;
import com.norretix.android.utils.Premium;
import com.norretix.android.utils.Reporter;

public class SettingsActivity extends AppCompatActivity
        implements BillingProcessor.IBillingHandler {
    RelativeLayout adsContainer;
    /**
     * Assigned only in onCreate when the banner is shown, so it stays null for premium users or
     * when the remote flag is off; loadLayout checks for that null before removing it.
     */
    AdView mAdView;
    /**
     * Remote-config key whose boolean value decides whether the banner is requested in onCreate.
     */
    private static final String settings_banner_ad = "settings_banner_ad";
    LinearLayout settingsLinearLayout;
    ImageView info, backImageView;
    /**
     * Rows inflated anew on every loadLayout call; they are kept in fields, but each rebuild
     * replaces them.
     */
    View buyButton, orderCategory, childBehaviourReport, buyPremium, timer;
    /**
     * Null when the in-app billing service is unavailable on the device, because onCreate creates
     * it only after that check.
     */
    BillingProcessor bp;
    /**
     * Click sound replayed by most buttons and dialog actions on this screen; created in onCreate
     * and released in onDestroy.
     */
    MediaPlayer mPlayer2;
    private static final String PRODUCT_ID = "kiddy_channel_premium";
    AutoResizeTextView settingsTextView;
    /**
     * Request code passed with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 123;
    /**
     * Becomes true only in onBillingInitialized; until then the buy button shows a toast instead
     * of starting a purchase.
     */
    private boolean readyToPurchase = false;

    /**
     * Called once the billing connection is ready; it unlocks purchasing and builds the first
     * version of the rows.
     */
    @Override
    public void onBillingInitialized() {
        Log.d("TAG", "onBillingInitialized");
        readyToPurchase = true;

        loadLayout();
    }

    /**
     * After a successful purchase the rows are rebuilt, so loadLayout reads the new purchase state
     * and switches the screen to premium.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("TAG", "onProductPurchased");

        loadLayout();
    }

    /**
     * Maps codes 0 to 8 to an analytics label, and shows a toast for every one except 1, the
     * cancel case, which is only logged. Any other code skips both and just rebuilds the rows.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (errorCode == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_OK), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_OK");
        }

        if (errorCode == 1) {
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_USER_CANCELED");
        }

        if (errorCode == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE");
        }

        if (errorCode == 3) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
        }

        if (errorCode == 4) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
        }

        if (errorCode == 5) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
        }

        if (errorCode == 6) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_ERROR), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_ERROR");
        }

        if (errorCode == 7) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
        }

        if (errorCode == 8) {
            Toast.makeText(getApplicationContext(), getString(R.string.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED), Toast.LENGTH_SHORT).show();
            App.getInstance().sendEvent("IN_APP_BILLING", "ERROR", "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
        }

        // Rebuilds even after an error, so the screen still reflects whatever purchase state the
        // processor holds.
        loadLayout();
    }

    /**
     * Restored purchases may change the premium flag, so the rows are rebuilt to match.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        loadLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes the result of its own purchase flow and returns true; any
        // other result goes to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection and the click sound before the activity goes
        // away.
        if (bp != null) {
            bp.release();
        }
        mPlayer2.release();
        super.onDestroy();
    }

    /**
     * Sets up the static parts of the screen: header, back and info buttons, click sound, and the
     * optional banner. The settings rows themselves come later, from loadLayout, once billing
     * reports back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        LocaleHelper.onCreate(this, "en");
        // Within this class, loadLayout is reached only through billing callbacks, so without this
        // processor the settings list is never filled.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            bp = new BillingProcessor(this, getString(R.string.licence_key), this);
        }

        info = (ImageView) findViewById(R.id.aboutUsButton);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SettingsActivity.this, AboutUsActivity.class);
                startActivity(i);
            }
        });
        adsContainer = (RelativeLayout) findViewById(R.id.adsContainer);
        // Created once and shared by all click handlers; each start() replays the same short clip.
        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        settingsTextView = (AutoResizeTextView) findViewById(R.id.settingsTextView);
        settingsTextView.setTypeface(App.getInstance().getFont());
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                onBackPressed();
            }
        });
        settingsLinearLayout = (LinearLayout) findViewById(R.id.settingsLinearLayout);
        App.getInstance().sendScreen("SettingsActivity");
        // The banner is requested only when remote config enables it and the account is not
        // already premium.
        if (App.getInstance().getRemoteConfig().getBoolean(settings_banner_ad) && !(Premium.getInstance().getIsAccountPremium())) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);

            // Converts the screen height from pixels to dp. For example, 1920 px at density 3.0
            // gives 640 dp, which falls in the 400 to 720 band and selects the 50 padding.
            int height_dp = (int) (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density);

            // Adds bottom padding to the container so the banner does not cover the last rows.
            // Below 400 dp uses the 32 dimension, 400 to 720 inclusive uses 50, and anything
            // taller uses 90.
            if (height_dp < 400) {
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_32));
            } else if (height_dp >= 400 && height_dp <= 720) {
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_50));
            } else {
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_90));
            }

        }
    }

    /**
     * Rebuilds the whole settings list from the current purchase state: buy premium, then the buy
     * button if not premium, then the category, behaviour-report and timer rows. It is called from
     * each billing callback, so it must produce the same result however many times it runs.
     */
    public void loadLayout() {
        // Reads the purchase from the billing processor and writes it into Premium; every branch
        // below reads that singleton, not this local.
        boolean isPurchased = bp.isPurchased(PRODUCT_ID);
        Premium.getInstance().setAccountPremium(isPurchased);
        // Without clearing first, every repeated billing callback would append another copy of the
        // rows.
        settingsLinearLayout.removeAllViews();

        // Inflated with no parent, so the view has no layout params until it is added to
        // settingsLinearLayout below.
        buyPremium = getLayoutInflater().inflate(R.layout.item_setting, null);
        TextView titleTextViewTitle = (TextView) buyPremium.findViewById(R.id.settingsTextViewTitle);
        titleTextViewTitle.setTypeface(App.getInstance().getFont());
        titleTextViewTitle.setText(getString(R.string.buy_premium_title));
        TextView titleTextView = (TextView) buyPremium.findViewById(R.id.settingsTextView);
        titleTextView.setTypeface(App.getInstance().getFont());
        // The same row shows either an already-bought text in yellow or the sales text, depending
        // on the flag.
        titleTextView.setText(Premium.getInstance().getIsAccountPremium() ? getString(R.string.already_bought_premium_text) : getString(R.string.buy_premium_text));

        if (Premium.getInstance().getIsAccountPremium()) {
            titleTextViewTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
            titleTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
        }
        LinearLayout layout = (LinearLayout) buyPremium.findViewById(R.id.settingsLinearLayout);

        // Always inflated, but it gets a listener only when not premium, and it is added to the
        // list only in that case.
        buyButton = getLayoutInflater().inflate(R.layout.item_buy_button, null);
        if (!Premium.getInstance().getIsAccountPremium()) {
            Button btn = (Button) buyButton.findViewById(R.id.buyButton);
            btn.setTypeface(App.getInstance().getFont());
            btn.getBackground().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.yellow), PorterDuff.Mode.SRC_ATOP);
            btn.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayer2.start();
                    // If billing has not initialised, tapping shows a toast and no purchase
                    // starts.
                    if (readyToPurchase) {
                        bp.purchase(SettingsActivity.this, PRODUCT_ID);
                    } else {
                        Toast.makeText(SettingsActivity.this, getString(R.string.can_not_reach_google_play), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // For non-premium users the category row gets the alternative background and no click
        // listener, so it is visible but inert.
        orderCategory = getLayoutInflater().inflate(R.layout.item_setting, null);
        TextView titleTextViewTitle1 = (TextView) orderCategory.findViewById(R.id.settingsTextViewTitle);
        titleTextViewTitle1.setTypeface(App.getInstance().getFont());
        titleTextViewTitle1.setText(getString(R.string.category_selection_title));
        RelativeLayout textContainer = (RelativeLayout) orderCategory.findViewById(R.id.settingsItemRelativeLayout);
        // Premium picks the first drawable; otherwise the second one, which marks the row as
        // unavailable.
        textContainer.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), Premium.getInstance().getIsAccountPremium() ? R.drawable.ayarlar_yazi_bg : R.drawable.ayarlar_yazi_bg_silik));
        TextView titleTextView1 = (TextView) orderCategory.findViewById(R.id.settingsTextView);
        titleTextView1.setTypeface(App.getInstance().getFont());
        titleTextView1.setText(getString(R.string.category_selection_text));
        LinearLayout linearLayout1 = (LinearLayout) orderCategory.findViewById(R.id.settingsLinearLayout);
        if (Premium.getInstance().getIsAccountPremium()) {
            linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayer2.start();
                    Intent i = new Intent(SettingsActivity.this, CategoryActivity.class);
                    startActivity(i);
                }
            });
        }

        childBehaviourReport = getLayoutInflater().inflate(R.layout.item_setting, null);
        TextView titleTextViewTitle2 = (TextView) childBehaviourReport.findViewById(R.id.settingsTextViewTitle);
        titleTextViewTitle2.setTypeface(App.getInstance().getFont());
        titleTextViewTitle2.setText(getString(R.string.child_behaviour_report_title));
        RelativeLayout textContainer2 = (RelativeLayout) childBehaviourReport.findViewById(R.id.settingsItemRelativeLayout);
        textContainer2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), Premium.getInstance().getIsAccountPremium() ? R.drawable.ayarlar_yazi_bg : R.drawable.ayarlar_yazi_bg_silik));
        TextView titleTextView2 = (TextView) childBehaviourReport.findViewById(R.id.settingsTextView);
        titleTextView2.setTypeface(App.getInstance().getFont());
        titleTextView2.setText(getString(R.string.child_behaviour_report_text));

        LinearLayout linearLayout2 = (LinearLayout) childBehaviourReport.findViewById(R.id.settingsLinearLayout);
        // Only premium users get the report dialog. Its buttons activate reporting, deactivate it,
        // or cancel.
        if (Premium.getInstance().getIsAccountPremium()) {
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayer2.start();
                    // The EditText is prefilled with the stored email, so reopening the dialog
                    // shows the current address.
                    AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    final EditText emailEditText = new EditText(getApplicationContext());
                    emailEditText.setHint(getString(R.string.child_behaviour_report_placeholder));
                    emailEditText.setLayoutParams(lp);
                    emailEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
                    emailEditText.setText(Reporter.getInstance().getUserEmail());

                    // Not cancelable, so it closes only through one of its three buttons.
                    alert.setCancelable(false);
                    alert.setMessage(getString(R.string.child_behaviour_report_warning));
                    alert.setTitle(getString(R.string.child_behaviour_report_title));
                    alert.setView(emailEditText);
                    alert.setPositiveButton(getString(R.string.activate), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mPlayer2.start();
                            // On M and later the email is saved first, but reporting is switched
                            // on only after camera permission is confirmed in
                            // checkCameraPermission or onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Reporter.getInstance().setUserEmail(emailEditText.getText().toString());
                                checkCameraPermission();
                            } else {
                                Toast t = Toast.makeText(getApplicationContext(), getString(R.string.activated), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP, 0, 0);
                                t.show();

                                // Before M, permissions are granted at install time, so reporting
                                // is activated immediately with the typed email.
                                Reporter.getInstance().setUserEmail(emailEditText.getText().toString());
                                Reporter.getInstance().setActive(true);
                            }
                        }
                    });

                    // Deactivation clears the stored email to an empty string and turns reporting
                    // off.
                    alert.setNegativeButton(getString(R.string.child_behaviour_report_deactivate), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mPlayer2.start();
                            Reporter.getInstance().setUserEmail("");
                            Reporter.getInstance().setActive(false);
                        }
                    });

                    // Cancel only plays the click sound and leaves Reporter unchanged.
                    alert.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mPlayer2.start();
                        }
                    });

                    final AlertDialog alertDialog = alert.create();

                    // The dialog buttons exist only after show(), so the enabling below must come
                    // after this call.
                    alertDialog.show();

                    // The initial state comes from the stored email, not the field. A saved valid
                    // address enables Activate at once; otherwise it stays disabled until the
                    // watcher sees a valid address.
                    final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setEnabled(isEmailValid(Reporter.getInstance().getUserEmail()));

                    // Deactivate is available only while reporting is currently active.
                    final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setEnabled(Reporter.getInstance().isActive());

                    emailEditText.clearFocus();
                    emailEditText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // On every edit, a valid address enables Activate and clears the warning
                        // message; an invalid one restores the warning and disables the button.
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (isEmailValid(s.toString())) {
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                alertDialog.setMessage("");
                            } else {
                                alertDialog.setMessage(getString(R.string.child_behaviour_report_warning));
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        }
                    });
                }
            });
        }

        timer = getLayoutInflater().inflate(R.layout.item_setting, null);
        TextView titleTextViewTitle3 = (TextView) timer.findViewById(R.id.settingsTextViewTitle);
        titleTextViewTitle3.setTypeface(App.getInstance().getFont());
        titleTextViewTitle3.setText(getString(R.string.time_limitation_title));
        RelativeLayout textContainer3 = (RelativeLayout) timer.findViewById(R.id.settingsItemRelativeLayout);
        textContainer3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), Premium.getInstance().getIsAccountPremium() ? R.drawable.ayarlar_yazi_bg : R.drawable.ayarlar_yazi_bg_silik));
        TextView titleTextView3 = (TextView) timer.findViewById(R.id.settingsTextView);
        titleTextView3.setTypeface(App.getInstance().getFont());
        titleTextView3.setText(R.string.time_limitation_text);
        LinearLayout linearLayout3 = (LinearLayout) timer.findViewById(R.id.settingsLinearLayout);
        // Like the category row, the timer row opens its screen only for premium users.
        if (Premium.getInstance().getIsAccountPremium()) {
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayer2.start();
                    Intent i = new Intent(SettingsActivity.this, TimerActivity.class);
                    startActivity(i);
                }
            });
        }

        // getDimension already converts the margin to pixels; the bottom margin of 30 is in raw
        // pixels.
        int pix = (int) getResources().getDimension(R.dimen.favorite_item_left_right_margin);

        // Margins are set after addView because a view inflated without a parent gets its
        // LinearLayout.LayoutParams only when added; before that, getLayoutParams returns null.
        settingsLinearLayout.addView(buyPremium);
        ((LinearLayout.LayoutParams) buyPremium.getLayoutParams()).setMargins(pix, 0, pix, 30);
        // The buy button row is added only for non-premium accounts.
        if (!Premium.getInstance().getIsAccountPremium()) {
            settingsLinearLayout.addView(buyButton);
            ((LinearLayout.LayoutParams) buyButton.getLayoutParams()).setMargins(pix, 0, pix, 30);
        }

        settingsLinearLayout.addView(orderCategory);
        ((LinearLayout.LayoutParams) orderCategory.getLayoutParams()).setMargins(pix, 0, pix, 30);

        settingsLinearLayout.addView(childBehaviourReport);
        ((LinearLayout.LayoutParams) childBehaviourReport.getLayoutParams()).setMargins(pix, 0, pix, 30);

        settingsLinearLayout.addView(timer);
        ((LinearLayout.LayoutParams) timer.getLayoutParams()).setMargins(pix, 0, pix, 30);

        // Premium users must set a password the first time and enter it on later rebuilds. Because
        // loadLayout runs on every billing callback, this prompt can open more than once per
        // visit.
        if (Premium.getInstance().getIsAccountPremium()) {
            if (!PasswordManager.getInstance().hasPassword()) {
                specifyPassword();
            } else {
                enterPassword();
            }

            // Removes the banner if one was created before the account became premium.
            if (mAdView != null) adsContainer.removeView(mAdView);
        }
    }

    /**
     * Activates reporting only with camera permission. If permission is already granted it
     * activates at once. Otherwise it requests permission, first showing an explanation when the
     * system says one is due. The outcome arrives in onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // When this is true, the request is made only after the user taps OK in the
            // explanation dialog; Cancel makes no request.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showMessageOKCancel(getString(R.string.why_need_camera_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SettingsActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_CAMERA_PERMISSION);
                            }
                        });
            } else {
                // No explanation is needed, so the system permission prompt opens directly.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_CAMERA_PERMISSION);
            }
        } else {
            Toast t = Toast.makeText(getApplicationContext(), getString(R.string.activated), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();

            Reporter.getInstance().setActive(true);
        }
    }

    /**
     * Handles only the camera request code and sends every other code to the default
     * implementation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSION: {
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Reporter.getInstance().setActive(true);

                    Toast t = Toast.makeText(getApplicationContext(), getString(R.string.activated), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                } else {
                    // On denial reporting is not activated. The explanation is shown again, with
                    // an OK listener that does nothing, so either button just closes it. The email
                    // saved earlier remains stored.
                    showMessageOKCancel(getString(R.string.why_need_camera_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean isEmailValid(String email) {
        return email != null && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A two-button dialog; OK runs the given listener, and Cancel has no listener, so it only
     * dismisses.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * First-time password setup. OK stores the typed text through PasswordManager, and Cancel
     * leaves the screen through onBackPressed. The dialog cannot be dismissed any other way.
     */
    public void specifyPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        final EditText passwordEditText = new EditText(getApplicationContext());
        passwordEditText.setHint(getString(R.string.password));
        passwordEditText.setLayoutParams(lp);
        passwordEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        alert.setCancelable(false);
        alert.setMessage(getString(R.string.specify_password));
        alert.setTitle(getString(R.string.password));
        alert.setView(passwordEditText);
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mPlayer2.start();
                PasswordManager.getInstance().setPassword(passwordEditText.getText().toString());
            }
        });
        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mPlayer2.start();
                onBackPressed();
            }
        });
        // OK starts disabled right after show(), so an empty password cannot be saved; the watcher
        // enables it once at least one character is typed.
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any text of length one or more enables OK; clearing the field disables it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }

    /**
     * Password check for premium settings. It uses the same dialog setup as specifyPassword, but
     * OK compares instead of storing.
     */
    public void enterPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        final EditText passwordEditText = new EditText(getApplicationContext());
        passwordEditText.setHint(getString(R.string.password));
        passwordEditText.setLayoutParams(lp);
        passwordEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        alert.setCancelable(false);
        alert.setMessage(getString(R.string.enter_password));
        alert.setTitle(getString(R.string.password));
        alert.setView(passwordEditText);
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A wrong password closes the activity; a matching one only dismisses the dialog,
                // so the settings stay usable. Unlike the other buttons, this one plays no click
                // sound.
                if (!PasswordManager.getInstance().getPassword().equals(passwordEditText.getText().toString())) {
                    SettingsActivity.this.finish();
                }
            }
        });
        alert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mPlayer2.start();
                onBackPressed();
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // As in specifyPassword, OK stays disabled until the field is non-empty, so an empty entry
        // can't be submitted.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }
}
