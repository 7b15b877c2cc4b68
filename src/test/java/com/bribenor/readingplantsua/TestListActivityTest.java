package com.bribenor.readingplantsua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + SKU + "/" + R.raw.background),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        BillingClient.clearPurchases();
    }

    private ActivityController<TestListActivity> start() {
        ActivityController<TestListActivity> controller = Robolectric.buildActivity(TestListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return controller;
    }

    private ActivityController<TestListActivity> startWithHardness() {
        prefs.edit().putString("pref_fakeSyllsNo", "3").commit();
        return start();
    }

    private ImageButton testButton(TestListActivity activity, int id) {
        return activity.findViewById(activity.getResources().getIdentifier("test" + id, "id", SKU));
    }

    private int art(TestListActivity activity, int id) {
        return shadowOf(testButton(activity, id).getDrawable()).getCreatedFromResId();
    }

    private int art(int id, String suffix) {
        return app.getResources().getIdentifier("test" + id + suffix, "drawable", SKU);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the menu and lists its buttons' texts. */
    private List<String> menu(TestListActivity activity) {
        activity.findViewById(R.id.bmb).performClick();
        ViewGroup list = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private void tapMenu(TestListActivity activity, int text) {
        int index = menu(activity).indexOf(activity.getString(text));
        ViewGroup list = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsFifteenButtonsWithStatusArt() {
        TestListActivity activity = startWithHardness().get();
        int width = testButton(activity, 1).getLayoutParams().width;
        assertTrue(width > 0);
        for (int id = 1; id <= 15; id++) {
            assertEquals(width, testButton(activity, id).getLayoutParams().width);
            assertEquals(width, testButton(activity, id).getLayoutParams().height);
        }
        assertEquals(art(1, "_n"), art(activity, 1));
        assertEquals(art(2, "_d"), art(activity, 2));
        assertEquals(art(7, "_c"), art(activity, 7));
    }

    @Test
    public void buyBeforeStoreAnswersShowsBillingProblem() {
        prefs.edit().putString("pref_fakeSyllsNo", "3").commit();
        TestListActivity activity = Robolectric.buildActivity(TestListActivity.class).setup().get();
                tapMenu(activity, R.string.text_ham_button_text_buy);
        assertEquals(activity.getString(R.string.billingProblem), ShadowToast.getTextOfLatestToast());
    }
}
