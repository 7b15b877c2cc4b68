/*
 * Robolectric tests that drive TestListActivity through its lifecycle and check the test buttons'
 * art, the intents it starts, its menu, buying and the rating prompt. BillingClient answers 100 ms
 * later on the main looper, so tests run that looper to the end of its tasks before checking
 * anything the store decides. Art is compared by drawable resource id, found by name as test<id>
 * plus a status suffix.
 */
package com.bribenor.readingplantsua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestListActivityTest {
    private static final String SKU = "com.bribenor.readingplantsua";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // ShadowMediaPlayer cannot prepare a data source it has no media info for; this gives the
        // background track 2000 ms length and no preparation delay, so the player can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.background),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The held purchases live in a static list, so without this they would carry over from one
        // test to the next.
        BillingClient.clearPurchases();
    }

    /** Starts the screen as the launcher does and lets the store answer. */
    private ActivityController<TestListActivity> start() {
        // setup() runs create, start and resume; the looper run then delivers the delayed store
        // answers.
        ActivityController<TestListActivity> controller = Robolectric.buildActivity(TestListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return controller;
    }

    private ActivityController<TestListActivity> startWithHardness() {
        // With the setting stored before the start, no hardness dialog is opened, as the second
        // start in firstStartAsksHardnessThenTestOpensWithIt shows.
        prefs.edit().putString("pref_fakeSyllsNo", "3").commit();
        return start();
    }

    private ImageButton testButton(TestListActivity activity, int id) {
        // Buttons are looked up by the id names test1 to test15 at run time.
        return activity.findViewById(activity.getResources().getIdentifier("test" + id, "id", activity.getPackageName()));
    }

    private int art(TestListActivity activity, int id) {
        // The drawable's source resource id, so the check does not depend on pixels.
        return shadowOf(testButton(activity, id).getDrawable()).getCreatedFromResId();
    }

    private int art(int id, String suffix) {
        return app.getResources().getIdentifier("test" + id + suffix, "drawable", app.getPackageName());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private ViewGroup openMenu(TestListActivity activity) {
        activity.findViewById(R.id.bmb).performClick();
        // The menu tap opens a Dialog whose content view's first child is the vertical list of
        // buttons.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts of the menu's buttons, in order. */
    private List<String> menu(TestListActivity activity) {
        ViewGroup list = openMenu(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each button is a frame holding the image at index 0 and the label at index 1.
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private void tapMenu(TestListActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The match is the label; its parent frame holds the click listener. With no such text, as
        // with Buy once purchased, get(0) throws IndexOutOfBoundsException.
        openMenu(activity).findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    private Intent afterTapping(int text) {
        // Starts a fresh screen on each call, so one test can use it twice.
        tapMenu(startWithHardness().get(), text);
        return nextStarted();
    }

    /** The rating prompt that a new start shows, or null. */
    private AlertDialog ratingAtStart() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An earlier start's dialog can still be the latest one, so it counts only while still
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted to the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertUnlocked(TestListActivity activity, String test7Art) {
        // After unlocking, test 7 shows the given art, tests 8 to 15 show Disabled art, and the
        // menu drops Buy, going from six buttons to five.
        assertEquals(art(7, test7Art), art(activity, 7));
        for (int id = 8; id <= 15; id++) assertEquals(art(id, "_d"), art(activity, id));
        List<String> menu = menu(activity);
        assertEquals(5, menu.size());
        assertFalse(menu.contains(activity.getString(R.string.text_ham_button_text_buy)));
    }

    @Test
    public void startShowsFifteenButtonsWithStatusArt() {
        TestListActivity activity = startWithHardness().get();
        // All buttons share the first one's positive width as both width and height, so they are
        // square and equal.
        int width = testButton(activity, 1).getLayoutParams().width;
        assertTrue(width > 0);
        for (int id = 1; id <= 15; id++) {
            assertEquals(width, testButton(activity, id).getLayoutParams().width);
            assertEquals(width, testButton(activity, id).getLayoutParams().height);
        }
        // The repository's defaults: test 1 New, test 2 Disabled, test 7 Closed.
        assertEquals(art(1, "_n"), art(activity, 1));
        assertEquals(art(2, "_d"), art(activity, 2));
        assertEquals(art(7, "_c"), art(activity, 7));
    }

    @Test
    public void firstStartAsksHardnessThenTestOpensWithIt() {
        TestListActivity activity = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The third choice stores fakeSyllsNo "5" and also turns background music on.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("5", prefs.getString("pref_fakeSyllsNo", null));
        assertTrue(prefs.getBoolean("pref_backmusic", false));

        testButton(activity, 1).performClick();
        Intent intent = nextStarted();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("testId", 0));
        assertEquals(5, intent.getIntExtra("fakeSyllsNo", 0));
        assertEquals("New", intent.getStringExtra("status"));
        assertEquals(0, intent.getIntExtra("score", -1));
        assertEquals(1, intent.getIntExtra("category", 0));
        assertEquals("ru", intent.getStringExtra("language"));

        // With the setting now stored, a new start opens no dialog, so the latest is still the
        // first one.
        start();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lockedTestsShowTheirArtAndOpenNothing() {
        TestListActivity activity = startWithHardness().get();
        for (int id = 2; id <= 15; id++) {
            // Tests 2 to 6 are Disabled and 7 to 15 Closed by default; tapping any of them starts
            // nothing.
            assertEquals(art(id, id <= 6 ? "_d" : "_c"), art(activity, id));
            testButton(activity, id).performClick();
        }
        assertNull(nextStarted());
    }

    @Test
    public void restartShowsStoredStatus() {
        ActivityController<TestListActivity> controller = startWithHardness();
        // The status changes behind the screen; after restarting, test 2 shows Passed art and
        // opens, so the restart reads the stored status again.
        prefs.edit().putString("test2_status", "Passed").commit();
        controller.pause().stop().restart().start().resume();
        assertEquals(art(2, "_p"), art(controller.get(), 2));
        testButton(controller.get(), 2).performClick();
        assertEquals(2, nextStarted().getIntExtra("testId", 0));
    }

    @Test
    public void musicPlaysAfterResumeWhenOnAndPausesOnPause() {
        ActivityController<TestListActivity> controller = startWithHardness();
        // pref_backmusic was never stored here, yet the music plays after start.
        assertTrue(controller.get().backgroundPlayer.isPlaying());
        controller.pause();
        assertFalse(controller.get().backgroundPlayer.isPlaying());
        // Turning music off while paused keeps the resume from starting the player again.
        prefs.edit().putBoolean("pref_backmusic", false).commit();
        controller.resume();
        assertFalse(controller.get().backgroundPlayer.isPlaying());
    }

    @Test
    public void fontScaleIsBackAtOneAfterResume() {
        RuntimeEnvironment.setFontScale(1.5f);
        // Even with the system font scale at 1.5, the screen's configuration ends at 1.
        assertEquals(1f, startWithHardness().get().getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void unpaidMenuListsSixButtonsAndPlayOnlyCloses() {
        TestListActivity activity = startWithHardness().get();
        List<String> expected = new ArrayList<>();
        for (int text : new int[]{R.string.text_ham_button_text_play, R.string.text_ham_button_text_buy,
                R.string.text_ham_button_text_settings, R.string.text_ham_button_text_feedback,
                R.string.text_ham_button_text_share, R.string.text_ham_button_text_more_games}) {
            expected.add(activity.getString(text));
        }
        assertEquals(expected, menu(activity));
        // Play only dismisses the menu dialog and starts no screen.
        tapMenu(activity, R.string.text_ham_button_text_play);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void settingsOpensTheirScreen() {
        Intent intent = afterTapping(R.string.text_ham_button_text_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("testList", intent.getStringExtra("returnActivity"));
        // Building the settings screen from the same intent checks that both preferences load with
        // their types.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(settings.findPreference("pref_fakeSyllsNo") instanceof ListPreference);
        assertTrue(settings.findPreference("pref_backmusic") instanceof CheckBoxPreference);
    }

    @Test
    public void feedbackOpensMarket() {
        Intent intent = afterTapping(R.string.text_ham_button_text_feedback);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(StoreLinks.marketUri, intent.getData());
    }

    @Test
    public void shareOffersTextWithStoreLink() {
        Intent chooser = afterTapping(R.string.text_ham_button_text_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_title_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.share_body_text)));
        assertTrue(text.contains(StoreLinks.playStoreUri.toString()));
    }

    @Test
    public void moreGamesOpensDeveloperPage() {
        Intent intent = afterTapping(R.string.text_ham_button_text_more_games);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(StoreLinks.developerUri, intent.getData());
    }

    @Test
    public void withoutStoreAppFeedbackAndMoreGamesOpenStorePageInBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the web page, and checkActivities makes a start with no matching
        // activity throw, so the market address cannot open and both taps fall back to
        // playStoreUri.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, StoreLinks.playStoreUri), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(StoreLinks.playStoreUri, afterTapping(R.string.text_ham_button_text_feedback).getData());
        assertEquals(StoreLinks.playStoreUri, afterTapping(R.string.text_ham_button_text_more_games).getData());
    }

    @Test
    public void buyBeforeStoreAnswersShowsBillingProblem() {
        prefs.edit().putString("pref_fakeSyllsNo", "3").commit();
        // The looper is not run after setup, so the store's connection answer has not arrived when
        // Buy is tapped, and a billing-problem toast is shown.
        TestListActivity activity = Robolectric.buildActivity(TestListActivity.class).setup().get();
        tapMenu(activity, R.string.text_ham_button_text_buy);
        assertEquals(activity.getString(R.string.billingProblem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyCancelledChangesNothing() {
        TestListActivity activity = startWithHardness().get();
        tapMenu(activity, R.string.text_ham_button_text_buy);
        // With no purchase held, the flow answers USER_CANCELED: art, menu size and a fresh
        // start's purchased flag all stay as before.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(art(7, "_c"), art(activity, 7));
        assertEquals(6, menu(activity).size());
        assertFalse(start().get().purchased);
    }

    @Test
    public void buyAcknowledgesAndUnlocksOpeningTest7AfterTest6Passed() {
        // With test 6 Passed, unlocking opens test 7 as New instead of Disabled.
        prefs.edit().putString("test6_status", "Passed").commit();
        TestListActivity activity = startWithHardness().get();
        // An unacknowledged purchase makes the flow answer OK with it; the activity must then
        // acknowledge it.
        BillingClient.addPurchase(SKU, false);
        tapMenu(activity, R.string.text_ham_button_text_buy);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // a() is the purchase list and g() its acknowledged flag, which the acknowledge call set
        // on the held purchase.
        assertTrue(BillingClient.newBuilder(app).build().queryPurchases("inapp").a().get(0).g());
        assertUnlocked(activity, "_n");
        assertTrue(start().get().purchased);
    }

    @Test
    public void purchaseInStoreAtStartUnlocks() {
        BillingClient.addPurchase(SKU, true);
        // An acknowledged purchase held before the start unlocks during the start; test 6 is not
        // Passed, so test 7 shows Disabled art.
        assertUnlocked(startWithHardness().get(), "_d");
    }

    @Test
    public void alreadyOwnedOnBuyUnlocks() {
        TestListActivity activity = startWithHardness().get();
        // An acknowledged purchase makes the flow answer ITEM_ALREADY_OWNED, which also unlocks.
        BillingClient.addPurchase(SKU, true);
        tapMenu(activity, R.string.text_ham_button_text_buy);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertUnlocked(activity, "_d");
    }

    @Test
    public void ratingLaterAsksAgainAndOkOpensMarketOnce() {
        // Both rating tests hold a purchase and store the setting with a first start; the prompt
        // is then looked for on each later start.
        BillingClient.addPurchase(SKU, false);
        startWithHardness();
        // Neutral leaves the prompt to come back on the next start; positive opens the market
        // page, and after it no prompt is shown.
        click(ratingAtStart(), AlertDialog.BUTTON_NEUTRAL);
        click(ratingAtStart(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(StoreLinks.marketUri, nextStarted().getData());
        assertNull(ratingAtStart());
    }

    @Test
    public void ratingDoNotAskNeverShowsAgain() {
        BillingClient.addPurchase(SKU, false);
        startWithHardness();
        // Negative keeps the prompt from showing on later starts.
        click(ratingAtStart(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(ratingAtStart());
    }
}
