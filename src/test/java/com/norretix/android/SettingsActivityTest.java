/*
 * Robolectric tests of the settings screen and the screens it reaches, driving real activities and
 * reading back rows, dialogs, toasts, analytics logs and started intents. Each test starts from
 * fresh singletons and loaded server data. It then either leaves the premium product unpurchased
 * or marks it purchased before SettingsActivity is built, since the screen's rows, banner and
 * password prompt follow that state. The helpers always read the latest dialog and pop the next
 * started intent, so assertions depend on the order of clicks.
 */
package com.norretix.android;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.PasswordManager;
import com.norretix.android.utils.Reporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.norretix.android.TestSupport.answerDialog;
import static com.norretix.android.TestSupport.findEditText;
import static com.norretix.android.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The started-activity queue is cleared after loading so that started() in a test only sees
     * intents that the test's own clicks caused.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        TestSupport.loadServerData();
        shadowOf(App.getInstance()).clearNextStartedActivities();
    }

    /**
     * Runs create, start, resume and visible, so any dialog the screen shows on start is already
     * the latest dialog when this returns.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Returns the dialog shown last anywhere in the test, so after a new settings() call or a row
     * click it refers to the newer dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Button button(int which) {
        return dialog().getButton(which);
    }

    /**
     * Drains the main looper after the click so that posted work such as dismissals and toasts has
     * run before the next assertion.
     */
    private static void click(int which) {
        button(which).performClick();
        idle();
    }

    /**
     * Pops one intent per call and returns null when nothing was started, which tests use to prove
     * that a click started no activity.
     */
    private static String started() {
        Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * getDimension returns pixels as a float; the cast truncates it to compare with
     * getPaddingBottom's int.
     */
    private static int padding(int dimen) {
        return (int) App.getInstance().getResources().getDimension(dimen);
    }

    /** Default screen: 470 dp high. */
    private static void assertBanner(android.app.Activity activity) {
        // The container's bottom padding must equal ad_padding_50 while the banner reading "Ad" is
        // present.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(padding(R.dimen.ad_padding_50), activity.findViewById(R.id.container).getPaddingBottom());
    }

    /**
     * Returns the drawable resource the row background was created from, so locked rows
     * (ayarlar_yazi_bg_silik) and open rows (ayarlar_yazi_bg) are told apart by id.
     */
    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.settingsItemRelativeLayout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void notPremium_rowsLocked_buyReportsBillingUnavailable_banner_about() {
        // Only onCreate has run here, and the zero row count shows that the rows are added in a
        // later lifecycle step.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
        SettingsActivity settings = controller.get();
        assertEquals(0, settings.settingsLinearLayout.getChildCount());
        controller.start().resume().visible();
        ViewGroup rows = settings.settingsLinearLayout;
        // Non-premium layout: five children, with the buy prompt text at index 0, a Button at
        // index 1 and three locked rows at 2 to 4.
        assertEquals(5, rows.getChildCount());
        assertEquals(settings.getString(R.string.buy_premium_text),
                ((TextView) rows.getChildAt(0).findViewById(R.id.settingsTextView)).getText().toString());
        assertTrue(rows.getChildAt(1) instanceof Button);
        for (int i = 2; i < 5; i++) {
            // performClick returns false when no click listener is set, so each locked row ignores
            // taps; afterwards no activity or dialog has appeared.
            assertEquals(R.drawable.ayarlar_yazi_bg_silik, background(rows.getChildAt(i)));
            assertFalse(rows.getChildAt(i).performClick());
        }
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());
        assertBanner(settings);

        // Logs are cleared so the analytics check below only matches entries written by this buy
        // click.
        ShadowLog.clear();
        rows.getChildAt(1).performClick();
        // The buy click ends with the billing-unavailable response, shown as a toast and logged
        // with IN_APP_BILLING under the FirebaseAnalytics tag, and the row count stays at five.
        assertEquals(settings.getString(R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("IN_APP_BILLING") && l.msg.contains("BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE")));
        assertEquals(5, settings.settingsLinearLayout.getChildCount());

        settings.findViewById(R.id.aboutUsButton).performClick();
        assertEquals(AboutUsActivity.class.getName(), started());
    }

    @Test
    public void premium_setsPasswordOpensRows_removesBanner() {
        // The purchase is marked before the activity is built because the screen reads it when it
        // starts.
        BillingProcessor.setPurchasedForTest("kiddy_channel_premium", true);
        SettingsActivity settings = settings();
        ViewGroup rows = settings.settingsLinearLayout;
        // Premium layout: four rows, row 1 with the open background, and the ad view detached from
        // any parent, so the banner is gone.
        assertEquals(4, rows.getChildCount());
        assertEquals(R.drawable.ayarlar_yazi_bg, background(rows.getChildAt(1)));
        assertNull(settings.mAdView.getParent());

        // With no saved password, the first dialog asks for a new one and its OK button starts
        // disabled; answering 1234 stores it and dismisses the dialog.
        assertEquals(settings.getString(R.string.specify_password),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(button(DialogInterface.BUTTON_POSITIVE).isEnabled());
        answerDialog("1234");
        assertEquals("1234", PasswordManager.getInstance().getPassword());
        assertFalse(dialog().isShowing());

        // Row 1 opens CategoryActivity and row 3 opens TimerActivity; each started() call pops
        // only the intent from its own click, and settings stays open.
        rows.getChildAt(1).performClick();
        assertEquals(CategoryActivity.class.getName(), started());
        rows.getChildAt(3).performClick();
        assertEquals(TimerActivity.class.getName(), started());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void premium_enterPassword_matchStays_wrongOrCancelLeaves() {
        BillingProcessor.setPurchasedForTest("kiddy_channel_premium", true);
        // With a saved password the dialog asks for it. Three separate activities cover the three
        // answers: the matching password keeps settings open, a wrong one finishes it, and the
        // negative button finishes it too.
        PasswordManager.getInstance().setPassword("1234");
        SettingsActivity settings = settings();
        assertEquals(settings.getString(R.string.enter_password),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answerDialog("1234");
        assertFalse(settings.isFinishing());

        settings = settings();
        answerDialog("4321");
        assertTrue(settings.isFinishing());

        settings = settings();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void premium_behaviourReport() {
        BillingProcessor.setPurchasedForTest("kiddy_channel_premium", true);
        PasswordManager.getInstance().setPassword("1234");
        SettingsActivity settings = settings();
        answerDialog("1234");
        // Row 2 opens the behaviour report dialog; the same view is clicked again in later rounds,
        // so it is kept.
        View report = settings.settingsLinearLayout.getChildAt(2);

        report.performClick();
        assertFalse(button(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(button(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        findEditText(dialog().getWindow().getDecorView()).setText("parent@");
        assertFalse(button(DialogInterface.BUTTON_POSITIVE).isEnabled());
        findEditText(dialog().getWindow().getDecorView()).setText("parent@example.com");
        assertTrue(button(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Without camera permission, confirming requests CAMERA with code 123 and Reporter stays
        // inactive until a result arrives. A denial keeps it inactive and shows the dialog
        // explaining why the camera is needed; a grant for the same code activates it.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(123, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Reporter.getInstance().isActive());
        settings.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Reporter.getInstance().isActive());
        assertEquals(settings.getString(R.string.why_need_camera_permission),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        settings.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Reporter.getInstance().isActive());

        // Second round: the permission is granted up front and Reporter is reset. The dialog is
        // prefilled with the saved email, and confirming activates Reporter at once with the
        // activated toast.
        Reporter.getInstance().setActive(false);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        report.performClick();
        assertEquals("parent@example.com", findEditText(dialog().getWindow().getDecorView()).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Reporter.getInstance().isActive());
        assertEquals(settings.getString(R.string.activated), ShadowToast.getTextOfLatestToast());

        // Third round: the negative button clears the saved email to an empty string and
        // deactivates Reporter.
        report.performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", Reporter.getInstance().getUserEmail());
        assertFalse(Reporter.getInstance().isActive());
    }

    /**
     * Checks that the body text is rendered HTML: LinkMovementMethod makes links clickable, there
     * is exactly one https URLSpan, and no '<' is left as visible text. Returns the plain text for
     * language checks.
     */
    private static String aboutText() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertBanner(about);
        assertTrue(about.aboutUsBodyTextView.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) about.aboutUsBodyTextView.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL().startsWith("https://"));
        assertFalse(text.toString().contains("<"));
        return text.toString();
    }

    @Test
    public void aboutUs_textInSavedLanguage_withLink_banner() {
        // The default locale gives the English text; after setLocale with "tr", a newly built
        // AboutUsActivity shows the Turkish text.
        assertTrue(aboutText().startsWith("Kids Videos brings"));
        LocaleHelper.setLocale(App.getInstance(), "tr");
        assertTrue(aboutText().contains("Web sitemiz"));
    }

    @Test
    public void home_removesBannerOnReturnFromPremiumSettings() {
        // Even with premium marked before MainActivity is built, its banner starts inside
        // adsContainer. It is only detached after the settings screen, opened for result from the
        // settings button, returns RESULT_CANCELED to main.
        BillingProcessor.setPurchasedForTest("kiddy_channel_premium", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.adsContainer, main.mAdView.getParent());
        main.findViewById(R.id.settingsImageButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(main.mAdView.getParent());
    }
}
