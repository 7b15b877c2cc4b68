/*
 * Keeps the state of the fifteen tests in the default shared preferences, with one repository per
 * application context. getTests builds a TestItem for each test from its stored status name, its
 * score and the fakeSyllsNo setting. setLastTestPassed marks the app purchased and settles every
 * test still Closed, opening test 7 only when the flag is true.
 */
package com.bribenor.readingplantsua.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribenor.readingplantsua.model.TestItem;
import com.bribenor.readingplantsua.model.TestStatus;

import java.util.ArrayList;
import java.util.List;

public class TestRepository {
    private static final int TESTS_COUNT = 15;
    private static final int FREE_TESTS_COUNT = 6;
    private static TestRepository instance;
    private final Context context;
    private final SharedPreferences prefs;

    private TestRepository(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized TestRepository getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The singleton is rebuilt whenever the application context differs from the one it was
        // made with.
        if (instance == null || instance.context != appContext) instance = new TestRepository(appContext);
        return instance;
    }

    public List<TestItem> getTests() {
        // The setting is kept as a string, default "3"; parseInt throws NumberFormatException on a
        // non-number.
        int fakeSyllsNo = Integer.parseInt(prefs.getString("pref_fakeSyllsNo", "3"));
        List<TestItem> tests = new ArrayList<>();
        for (int id = 1; id <= TESTS_COUNT; id++) {
            // Categories come in threes: id 1 to 3 gives 1, 4 gives (3/3)+1 = 2, 15 gives (14/3)+1
            // = 5.
            tests.add(new TestItem(id, getStatus(id), fakeSyllsNo, prefs.getInt("test" + id + "_score", 0), (id - 1) / 3 + 1));
        }
        return tests;
    }

    public boolean isPurchased() {
        return prefs.getBoolean("pref_purchased", false);
    }

    public void setLastTestPassed(boolean lastTestPassed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_purchased", true);
        for (int id = 1; id <= TESTS_COUNT; id++) {
            if (getStatus(id) == TestStatus.Closed) {
                // Test 7 is the only one that can become New; tests 8 to 15, and test 7 when the
                // flag is false, become Disabled.
                TestStatus status = lastTestPassed && id == FREE_TESTS_COUNT + 1 ? TestStatus.New : TestStatus.Disabled;
                editor.putString("test" + id + "_status", status.toString());
            }
        }
        editor.commit();
    }

    private TestStatus getStatus(int id) {
        // With nothing stored, test 1 is New, 2 to 6 Disabled and 7 to 15 Closed; valueOf throws
        // on an unknown stored name.
        TestStatus byDefault = id == 1 ? TestStatus.New : id <= FREE_TESTS_COUNT ? TestStatus.Disabled : TestStatus.Closed;
        return TestStatus.valueOf(prefs.getString("test" + id + "_status", byDefault.toString()));
    }
}
