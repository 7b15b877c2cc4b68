/*
 * Shows the list of tests as a grid of image buttons, plus a floating boom menu for play,
 * purchase, settings, feedback, sharing and more apps, and handles unlocking the full version
 * through Play Billing. onCreate reads preferences and the repository's purchase flag, starts
 * billing only when not purchased, adds the menu entries, then calls loadTests, which fetches the
 * tests and has layoutTestButtons size and bind one button per test. Billing callbacks and the
 * purchase entry lead to unlockFullVersion, which updates the repository, rearranges the menu and
 * reloads the tests. The hardness and feedback dialogs persist their choice in shared preferences.
 * onPause, onResume and onDestroy pause, start and release a looping background track.
 */
package com.bribenor.readingplantsua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bribenor.readingplantsua.data.TestRepository;
import com.bribenor.readingplantsua.model.PromptMode;
import com.bribenor.readingplantsua.model.TestItem;
import com.bribenor.readingplantsua.model.TestStatus;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.c.e_2;
import com.nightonke.boommenu.c.g.b_2;
import com.nightonke.boommenu.c.i;
import com.nightonke.boommenu.h.d_2;

import java.util.ArrayList;
import java.util.List;

public class TestListActivity extends AppCompatActivity {
    /**
     * Singleton set in onCreate; supplies the test list and the stored purchase flag, and receives
     * the last-test-passed flag on unlock.
     */
    TestRepository repository;
    BoomMenuButton boomButton;
    Context context;
    /**
     * Used both for non-fatal exceptions and, through c(), for breadcrumb messages that trace the
     * billing path.
     */
    FirebaseCrashlytics crashLogger = FirebaseCrashlytics.getInstance();
    /**
     * Null until loadTests runs; replaced on every reload. unlockFullVersion reads index 5, so it
     * expects at least six entries.
     */
    List<TestItem> tests;
    /**
     * Passed unchanged to TestActivity as the "language" extra.
     */
    String language = "ru";
    /**
     * Final value comes from R.dimen.top_btn_layout_height in onCreate; layoutTestButtons
     * subtracts it twice from the screen height.
     */
    int topBarHeight;
    /**
     * Re-read on every onResume, so a change made in settings takes effect on return; defaults to
     * true.
     */
    boolean backMusicEnabled;
    MediaPlayer backgroundPlayer;
    /**
     * Persisted under pref_feedbackStatus as the enum constant's name; Check means no prompt has
     * been decided yet.
     */
    PromptMode feedbackStatus = PromptMode.Check;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchaseListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Set once in onCreate; it decides whether billing is set up and whether the buy entry is
     * added.
     */
    Boolean purchased = false;
    /**
     * Null until the asynchronous details query returns; the buy entry cannot start a purchase
     * without it.
     */
    private SkuDetails skuDetails;
    /**
     * Kept so the menu's anonymous listener can pass the activity to launchBillingFlow.
     */
    private Activity activity;
    private float buttonMargin;
    /**
     * Assigned in onCreate before any load or save method reads it.
     */
    private SharedPreferences prefs;

    /**
     * Called from onCreate, onRestart, the hardness dialog and unlockFullVersion, so the buttons
     * are re-laid and their drawables refreshed each time the repository changes; a null list
     * skips the layout.
     */
    private void loadTests() {
        tests = repository.getTests();
        if (tests != null) layoutTestButtons();
    }

    /**
     * Opens StoreLinks.marketUri without keeping the opened activity in history; if no app handles
     * it, the failure is logged and StoreLinks.playStoreUri is opened instead, outside the try
     * block.
     */
    private void openMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, StoreLinks.marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            crashLogger.recordException(new Throwable("GoToMarket error: " + e.getMessage()));
            startActivity(new Intent(Intent.ACTION_VIEW, StoreLinks.playStoreUri));
        }
    }

    /**
     * Defers boomButton.I() until the next global layout pass, when the view has its size. The
     * listener removes itself after its first run, so it fires once per call.
     */
    private void scheduleBoomLayout() {
        try {
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (boomButton != null) {
                        boomButton.I();
                        boomButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        crashLogger.recordException(new Throwable("Bmb is null"));
                    }
                }
            };
            // With a null boomButton nothing is registered and nothing is logged here; only the
            // listener logs the null case.
            if (boomButton != null)
                boomButton.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
            crashLogger.recordException(new Throwable("Bmb failed: " + e.getMessage()));
        }
    }

    /**
     * Fits the buttons into three columns and up to five rows. Example: screen 1080x1920 with
     * topBarHeight 100 gives vHeight 1720 and bHeight 1080/4 = 270, which is under 1720/6 = 286
     * and so stays. Then bTopMargin = (1720 - 1350) / 6 = 61 and bHorizontalMargin = (1080 - 810)
     * / 4 = 67.
     */
    private void layoutTestButtons() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int vHeight = size.y - 2*topBarHeight;
        int vWidth = size.x;
        int bHeight = vWidth / 4;
        // Caps the square size at one sixth of the usable height, so five rows plus six top
        // margins fit when the width-based size would be too tall.
        if (bHeight >= vHeight/6) bHeight = vHeight/6;
        int bTopMargin = (vHeight - 5*bHeight) / 6;
        int bHorizontalMargin = (vWidth - 3*bHeight) / 4;
        if (tests != null) {
            for(int i=0; i<tests.size(); i++) {
                final TestItem test = tests.get(i);
                // Each test id needs a view with the id name "test" plus that id; the button's
                // params are cast to RelativeLayout.LayoutParams.
                ImageButton imageButton = findViewById(getResources().getIdentifier("test" + test.getId(), "id", getApplicationContext().getPackageName()));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
                params.width = bHeight;
                params.height = bHeight;
                // Only the first button gets a left margin, only index 2 a right margin, and
                // indexes 0, 3, 6 and so on a top margin. Other margins keep the values already in
                // the view's params.
                if (i == 0) {
                    params.leftMargin = bHorizontalMargin;
                    params.topMargin = bTopMargin;
                }
                else if(i % 3 == 0) {
                    params.topMargin = bTopMargin;
                }
                if (i == 2) params.rightMargin = bHorizontalMargin;
                imageButton.setLayoutParams(params);

                // Picks the drawable "test<id>" plus a status suffix, for example id 4 and Passed
                // gives test4_p. A status not listed in the switch leaves the suffix empty.
                String suffix = "";
                switch (test.getStatus()) {
                    case New:
                        suffix = "_n";
                        break;
                    case Passed:
                        suffix = "_p";
                        break;
                    case Disabled:
                        suffix = "_d";
                        break;
                    case Closed:
                        suffix = "_c";
                        break;
                }
                imageButton.setImageResource(getResources().getIdentifier("test" + test.getId() + suffix, "drawable", getPackageName()));

                // Disabled and Closed tests get no new click handler here.
                if (test.getStatus() != TestStatus.Disabled && test.getStatus() != TestStatus.Closed) {
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("Info", "testId=" + test.getId());
                            // Hands the test's fields to TestActivity as extras, with the status
                            // passed as its enum name string.
                            Intent testIntent = new Intent(getApplicationContext(), TestActivity.class);
                            testIntent.putExtra("language", language);
                            testIntent.putExtra("testId", test.getId());
                            testIntent.putExtra("fakeSyllsNo", test.getFakeSyllsNo());
                            testIntent.putExtra("score", test.getScore());
                            testIntent.putExtra("status", test.getStatus().toString());
                            testIntent.putExtra("category", test.getCategory());
                            Log.d("Info", "TestActivity is created");
                            startActivity(testIntent);
                        }
                    });
                }
            }
        }
        else {
            // Reached only when the method is called directly with a null list; loadTests checks
            // for null first.
            crashLogger.recordException(new Throwable("Tests are null"));
        }
    }

    /**
     * Any exception from the repository is logged and treated as not purchased, which leads
     * onCreate to set up billing.
     */
    private Boolean checkIfPurchased() {
        try {
            return repository.isPurchased();
        }
        catch (Exception e) {
            crashLogger.recordException(new Throwable("CheckIfPurchased crashed: " + e.getMessage()));
            return false;
        }
    }

    /**
     * Runs after billing setup succeeds. If queryPurchases returns a non-null result with a
     * non-null a(), it picks the purchase with the largest c() and unlocks when its b() equals
     * PURCHASED. Otherwise it queries the purchase history asynchronously, filtered by sku. The
     * sku argument is used only in the history branch.
     */
    private void checkPurchaseHistory(String sku) {
        Purchase.PurchasesResult result = billingClient.queryPurchases("com.bribenor.readingplantsua");
        // Each stage is recorded both as a non-fatal and as a c() message, so crash reports show
        // which branch ran.
        crashLogger.recordException(new Throwable("billingClient.queryPurchases gave " + result));
        crashLogger.c("billingClient.queryPurchases gave " + result);
        if (result != null && result.a() != null) {
            crashLogger.recordException(new Throwable("result.getPurchasesList gave " + result.a().size() + " items"));
            crashLogger.c("result.getPurchasesList gave " + result.a().size() + " items");
            Purchase lastPurchase = null;
            for (Purchase purchase : result.a()) {
                // An empty list leaves lastPurchase null, so nothing is unlocked.
                if (lastPurchase == null || lastPurchase.c() < purchase.c()) {
                    lastPurchase = purchase;
                }
            }
            if (lastPurchase != null) {
                crashLogger.recordException(new Throwable("queryPurchaseHistoryAsync gave " + result.a().size() + " items. The last one is " + lastPurchase.d() + " with State = " + lastPurchase.b() + ". Json is " + lastPurchase.a()));
                crashLogger.c("queryPurchaseHistoryAsync gave " + result.a().size() + " items. The last one is " + lastPurchase.d() + " with State = " + lastPurchase.b() + ". Json is " + lastPurchase.a());
                if (lastPurchase.b() == Purchase.PurchaseState.PURCHASED) {
                    unlockFullVersion();
                }
            }
        }
        else {
            // The callback runs later; unlocking happens from there, not from this method.
            billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    crashLogger.recordException(new Throwable("billingClient.queryPurchaseHistoryAsync gave code " + billingResult.a()));
                    crashLogger.c("billingClient.queryPurchaseHistoryAsync gave code " + billingResult.a());
                    // A non-OK code, a null list or an empty list ends the check without any
                    // change.
                    if (billingResult.a() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        crashLogger.recordException(new Throwable("list gave " + list.size() + " items"));
                        crashLogger.c("list gave " + list.size() + " items");
                        PurchaseHistoryRecord lastPurchase = null;
                        for (PurchaseHistoryRecord purchase : list) {
                            if (purchase.e().equals(sku)) {
                                // Strict comparison, so among records with equal b() the first one
                                // in the list is kept.
                                if (lastPurchase == null || lastPurchase.b() < purchase.b()) {
                                    lastPurchase = purchase;
                                }
                            }
                        }
                        if (lastPurchase != null) {
                            crashLogger.recordException(new Throwable("queryPurchaseHistoryAsync gave " + list.size() + " items. The last one is " + lastPurchase.c() + ". Json is " + lastPurchase.a()));
                            crashLogger.c("queryPurchaseHistoryAsync gave " + list.size() + " items. The last one is " + lastPurchase.c() + ". Json is " + lastPurchase.a());
                            //Ищем в Json поле purchaseState равное нулю (purchased), если такое поле найдено, то разблокируем полную версию,
                            //иначе - не разблокируем.
                            if (lastPurchase.a().contains(String.format("\"purchaseState\":%s", 0)))
                                unlockFullVersion();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for the details of the single in-app product and stores the matching entry in the
     * field. The response code is not checked: any non-null list is scanned, and a null list
     * leaves the field as it was.
     */
    private void loadSkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("com.bribenor.readingplantsua");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    for( SkuDetails skuDetails : skuDetailsList ){
                        if(skuDetails.b().equals("com.bribenor.readingplantsua")) {
                            TestListActivity.this.skuDetails = skuDetails;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the billing client with the purchase listener, which must be set before build(); the
     * library also requires enablePendingPurchases() before build(). The connection is
     * asynchronous, and only a successful setup runs the purchase check and then the details
     * query.
     */
    private void setupBilling() {
        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                crashLogger.c("User tried to purchase an item with ResponseCode = " + billingResult.a());
                // Only purchases whose f() matches the product and whose state is PURCHASED are
                // acknowledged and unlocked; other states fall through.
                if (billingResult.a() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty() && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.f().equals("com.bribenor.readingplantsua") && purchase.b() == Purchase.PurchaseState.PURCHASED) {
                            acknowledgePurchase(purchase);
                        }
                    }
                } else if (billingResult.a() == BillingClient.BillingResponseCode.USER_CANCELED) {
                } else if (billingResult.a() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already-owned item unlocks directly, without acknowledging anything.
                    unlockFullVersion();
                }
            }
        };

        BillingClient.Builder billingParams = BillingClient.newBuilder(this);
        billingParams.setListener(this.purchaseListener);
        billingParams.enablePendingPurchases();
        this.billingClient = billingParams.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() { }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                    checkPurchaseHistory("com.bribenor.readingplantsua");
                    loadSkuDetails();
                }
            }
        });

        // Assigned in the same main-thread call as startConnection, so it is set before any
        // purchase callback can reach acknowledgePurchase; the response itself is ignored.
        this.acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };
    }

    private void showToast( String msg ) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each button first schedules the boom layout, then stores its choice. "Do not ask" and OK
     * store Never, which stops future prompts; "Later" stores Ask, so the prompt returns on the
     * next onCreate. Cancelling the dialog runs none of these.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.feedback_dialog_title);
        builder.setMessage(R.string.feedback_dialog_message);
        builder.setNegativeButton(R.string.donotask, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                scheduleBoomLayout();
                feedbackStatus = PromptMode.Never;
                saveFeedbackStatus();
            }
        });
        builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                scheduleBoomLayout();
                feedbackStatus = PromptMode.Ask;
                saveFeedbackStatus();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openMarket();
                scheduleBoomLayout();
                feedbackStatus = PromptMode.Never;
                saveFeedbackStatus();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clamps any font scale above 1 back to 1 and mutates the passed configuration. Example:
     * fontScale 1.3 and density 2.0 become fontScale 1 and scaledDensity 2.0. Scales of 1 or less
     * are left as they are.
     */
    public void limitFontScale(Configuration configuration) {
        //если шрифт увеличен, то возвращаем его к нормальному
        if (configuration.fontScale > 1) {
            Log.d("Warning", "fontScale=" + configuration.fontScale);
            Log.d("Warning", "font too big. scale down...");
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = null;
            if (wm != null) defaultDisplay = wm.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                // Applied to the base context's resources so later lookups through them use the
                // clamped scale.
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        }
    }

    /**
     * Reads pref_fakeSyllsNo with an empty default; onCreate shows the hardness dialog when this
     * returns false.
     */
    protected boolean hasHardnessSet() {
        return prefs.getString("pref_fakeSyllsNo", "") != "";
    }

    /**
     * Acknowledges only when g() is false, then unlocks in every case, without waiting for the
     * acknowledgement response.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (!purchase.g()) {
            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =  AcknowledgePurchaseParams.newBuilder();
            acknowledgePurchaseParams.b(purchase.d());
            AcknowledgePurchaseParams acknowledgePurchase = acknowledgePurchaseParams.build();
            this.billingClient.acknowledgePurchase( acknowledgePurchase, acknowledgeListener );
        }
        unlockFullVersion();
    }

    /**
     * A missing key gives Check. A stored string that names no PromptMode constant makes valueOf
     * throw; saveFeedbackStatus writes constant names, so its values read back.
     */
    protected void loadFeedbackStatus() {
        feedbackStatus = PromptMode.valueOf(prefs.getString("pref_feedbackStatus", "Check"));
    }

    /**
     * Only backMusicEnabled is kept; the pref_score value is read and not stored.
     */
    protected void loadPreferences() {
        backMusicEnabled = prefs.getBoolean("pref_backmusic", true);
        prefs.getInt("pref_score", 0);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    protected void saveFeedbackStatus() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("pref_feedbackStatus", String.valueOf(feedbackStatus));
        ed.commit();
    }

    /**
     * Maps the chosen list position to a stored string, so position 0 gives "3" and position 2
     * gives "5".
     */
    public void showHardnessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_hardness);
        builder.setItems(getResources().getStringArray(R.array.pref_syllsNo_entries), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                scheduleBoomLayout();
                SharedPreferences.Editor spe = prefs.edit();
                spe.putString("pref_fakeSyllsNo", String.valueOf(pos+3));
                spe.commit();
                // With readAgain false, defaults are applied only if they were never applied
                // before, and existing keys, including the one just written, keep their values.
                PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
                loadTests();
            }
        });
        builder.create().show();
    }

    /**
     * Needs tests to be loaded with at least six entries. Stores whether the sixth test is Passed,
     * calls w0(1) on the menu, and sets the button and piece placement to the HAM value matching
     * the number of entries left. Counts outside 1 to 6 keep the current placement. The test grid
     * is then reloaded.
     */
    protected void unlockFullVersion() {
        boolean lastTestPassed = false;
        if (tests.get(5).getStatus() == TestStatus.Passed) {
            lastTestPassed = true;
        }
        repository.setLastTestPassed(lastTestPassed);
        if (boomButton != null && boomButton.getBuilders() != null) {
            boomButton.w0(1);
            switch (boomButton.getBuilders().size()) {
                case 1:
                    boomButton.setButtonPlaceEnum(e_2.HAM_1);
                    boomButton.setPiecePlaceEnum(d_2.HAM_1);
                    break;
                case 2:
                    boomButton.setButtonPlaceEnum(e_2.HAM_2);
                    boomButton.setPiecePlaceEnum(d_2.HAM_2);
                    break;
                case 3:
                    boomButton.setButtonPlaceEnum(e_2.HAM_3);
                    boomButton.setPiecePlaceEnum(d_2.HAM_3);
                    break;
                case 4:
                    boomButton.setButtonPlaceEnum(e_2.HAM_4);
                    boomButton.setPiecePlaceEnum(d_2.HAM_4);
                    break;
                case 5:
                    boomButton.setButtonPlaceEnum(e_2.HAM_5);
                    boomButton.setPiecePlaceEnum(d_2.HAM_5);
                    break;
                case 6:
                    boomButton.setButtonPlaceEnum(e_2.HAM_6);
                    boomButton.setPiecePlaceEnum(d_2.HAM_6);
                    break;
            }
        }
        loadTests();
    }

    /**
     * Order matters here: the window feature must be requested before setContentView, prefs must
     * exist before the load methods, and the repository must exist before the purchase check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (s() != null) s().l();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.activity = this;
        this.buttonMargin = getResources().getDimension(R.dimen.bmb_button_vertical_margin);
        loadFeedbackStatus();
        setContentView(R.layout.activity_test_list);
        repository = TestRepository.getInstance(this);
        loadPreferences();
        purchased = checkIfPurchased();
        if (!purchased) setupBilling();
        if (purchased) {
            // Only purchased users move from Check to Ask, so the feedback prompt can appear on
            // this launch; unpurchased users stay at Check and are not prompted.
            if (feedbackStatus == PromptMode.Check || feedbackStatus == null) {
                feedbackStatus = PromptMode.Ask;
            }
        }
        topBarHeight = 0;
        Resources myResources = context.getResources();
        int resourceId = myResources.getIdentifier("top_btn_layout_height", "dimen", "android");
        if (resourceId > 0) topBarHeight = myResources.getDimensionPixelSize(resourceId);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Entry size derives from screen width. Example: 1080 px gives bmbWidth 635 and bmbHeight
        // 158, with a square icon of 158 and the text area from x 158 to 635.
        int bmbWidth = (int) (displayMetrics.widthPixels / 1.7);
        int bmbHeight = bmbWidth / 4;
        // Overwrites the value found just above, so this dimension is the one layoutTestButtons
        // uses.
        topBarHeight = (int) getResources().getDimension(R.dimen.top_btn_layout_height);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Converts the text-size dimension from pixels using the system density, for example 36 px
        // at density 2.0 gives 18.
        int bmbFontSize = (int) (getResources().getDimension(R.dimen.bmb_text_size) / density);
        String returnActivity = getIntent().getStringExtra("returnActivity");
        boomButton = findViewById(R.id.bmb);
        boomButton.setBackgroundResource(R.drawable.default_btn);
        boomButton.setButtonRadius((int) getResources().getDimension(R.dimen.act_btn_size) / 2);
        boomButton.setHamWidth(getResources().getDimension(R.dimen.act_btn_size) / 2);
        boomButton.setHamHeight(getResources().getInteger(R.integer.ham_button_height));

        // The play entry is added only when the activity was started without a returnActivity
        // extra.
        if (returnActivity == null) {
            boomButton.H(new b_2()
                    .h(R.drawable.m_play)
                    .k(Color.rgb(186, 32, 6))
                    .g(Color.rgb(186, 32, 6))
                    .n(R.string.text_ham_button_text_play)
                    .r(bmbHeight)
                    .s(bmbWidth)
                    .p(bmbFontSize)
                    .m(1)
                    .c(new Rect(0, 0, bmbHeight, bmbHeight))
                    .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                    .t(false)
                    .f(new i() {
                        @Override
                        public void a(int index) {
                        }
                    })
            );
        }

        // Entries are added in order: play, buy, settings, feedback, share and more games, so up
        // to six entries match the HAM_6 placement set here.
        if (!purchased) {
            boomButton.setButtonPlaceEnum(e_2.HAM_6);
            boomButton.setPiecePlaceEnum(d_2.HAM_6);
            boomButton.H(new b_2()
                    .h(R.drawable.m_buy)
                    .k(Color.rgb(113, 58, 168))
                    .g(Color.rgb(113, 58, 168))
                    .n(R.string.text_ham_button_text_buy)
                    .r(bmbHeight)
                    .s(bmbWidth)
                    .p(bmbFontSize)
                    .m(1)
                    .c(new Rect(0, 0, bmbHeight, bmbHeight))
                    .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                    .t(false)
                    .f(new i() {
                        @Override
                        public void a(int index) {
                            try {
                                // A missing details object starts a new asynchronous query, so
                                // this tap shows the toast and a later tap can find the details.
                                if (skuDetails == null) loadSkuDetails();
                                if (skuDetails != null) {
                                    BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
                                    purchaseParams.setSkuDetails(skuDetails);
                                    BillingFlowParams flowParams = purchaseParams.build();
                                    // The purchase result comes back through purchaseListener, not
                                    // through this call.
                                    billingClient.launchBillingFlow(activity, flowParams);
                                } else {
                                    showToast(getString(R.string.billingProblem));
                                }
                            } catch (Exception e) {
                                crashLogger.recordException(new Throwable("Billing error " + e.getMessage()));
                            }
                        }
                    })
            );
        }
        boomButton.setButtonVerticalMargin(buttonMargin);
        boomButton.H(new b_2()
                .h(R.drawable.m_settings)
                .k(Color.rgb(46, 97, 186))
                .g(Color.rgb(46, 97, 186))
                .n(R.string.text_ham_button_text_settings)
                .r(bmbHeight)
                .s(bmbWidth)
                .p(bmbFontSize)
                .m(1)
                .c(new Rect(0, 0, bmbHeight, bmbHeight))
                .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                .t(false)
                .f(new i() {
                    @Override
                    public void a(int index) {
                        try {
                            // Tells SettingsActivity which screen opened it through the
                            // returnActivity extra.
                            Intent intent = new Intent(context, SettingsActivity.class);
                            intent.putExtra("returnActivity", "testList");
                            startActivity(intent);
                        } catch (Exception e) {
                            crashLogger.recordException(new Throwable("Open app settings failed: " + e.getMessage()));
                        }
                    }
                })
        );

        boomButton.H(new b_2()
                .h(R.drawable.m_feedback)
                .k(Color.rgb(97, 162, 53))
                .g(Color.rgb(97, 162, 53))
                .n(R.string.text_ham_button_text_feedback)
                .r(bmbHeight)
                .s(bmbWidth)
                .p(bmbFontSize)
                .m(1)
                .c(new Rect(0, 0, bmbHeight, bmbHeight))
                .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                .t(false)
                .f(new i() {
                    @Override
                    public void a(int index) {
                        // Opens the store directly, without changing feedbackStatus.
                        openMarket();
                    }
                })
        );

        boomButton.H(new b_2()
                .h(R.drawable.m_share)
                .k(Color.rgb(229, 182, 0))
                .g(Color.rgb(229, 182, 0))
                .n(R.string.text_ham_button_text_share)
                .r(bmbHeight)
                .s(bmbWidth)
                .p(bmbFontSize)
                .m(1)
                .c(new Rect(0, 0, bmbHeight, bmbHeight))
                .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                .t(false)
                .f(new i() {
                    @Override
                    public void a(int index) {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title_text));
                            // The message body is the shared text followed by a space and
                            // StoreLinks.playStoreUri.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_text) + " " + StoreLinks.playStoreUri);
                            startActivity(Intent.createChooser(shareIntent, "Поділитися з друзями"));
                        } catch (Exception e) {
                            crashLogger.recordException(new Throwable("Share with friends failed: " + e.getMessage()));
                        }
                    }
                })
        );

        boomButton.H(new b_2()
                .h(R.drawable.m_games)
                .k(Color.rgb(237, 125, 49))
                .g(Color.rgb(237, 125, 49))
                .n(R.string.text_ham_button_text_more_games)
                .r(bmbHeight)
                .s(bmbWidth)
                .p(bmbFontSize)
                .m(1)
                .c(new Rect(0, 0, bmbHeight, bmbHeight))
                .o(new Rect(bmbHeight, 0, bmbWidth, bmbHeight))
                .t(false)
                .f(new i() {
                    @Override
                    public void a(int index) {
                        // Opens StoreLinks.developerUri, falling back to StoreLinks.playStoreUri
                        // when no app handles it.
                        Intent devIntent = new Intent(Intent.ACTION_VIEW, StoreLinks.developerUri);
                        devIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(devIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, StoreLinks.playStoreUri));
                            crashLogger.recordException(new Throwable("Market error" + e.getMessage()));
                        }
                    }
                })
        );

        // Runs after the menu is built, so unlockFullVersion, if a billing callback calls it
        // later, finds both the tests and the menu entries.
        loadTests();

        // At most one dialog is shown. Each dialog button and the last branch schedule the boom
        // layout, so the menu is laid out once a choice is made.
        if (!hasHardnessSet()) {
            showHardnessDialog();
        } else if (feedbackStatus == PromptMode.Ask) {
            showFeedbackDialog();
        } else {
            scheduleBoomLayout();
        }

        // A raw resource named "background" replaces this player with a looping one at half
        // volume; without it, the plain player stays and a failed start in onResume is caught
        // there.
        backgroundPlayer = new MediaPlayer();
        int id = getResources().getIdentifier("background", "raw", getPackageName());
        if (id != 0) {
            if (backgroundPlayer != null) {
                if (backgroundPlayer.isPlaying() || backgroundPlayer.isLooping()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.reset();
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
            backgroundPlayer = MediaPlayer.create(context, id);
            backgroundPlayer.setLooping(true);
            backgroundPlayer.setVolume(0.5f, 0.5f);
        }
    }

    /**
     * Reports the menu as handled without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stops, resets and releases the player and nulls the field, so any later callback skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (backgroundPlayer != null) {
            if(backgroundPlayer.isPlaying() || backgroundPlayer.isLooping()) {
                backgroundPlayer.stop();
            }
            backgroundPlayer.reset();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    /**
     * Only pauses; onResume starts the same player again from where it stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Reloads the tests when coming back to this activity, so statuses the repository changed in
     * the meantime are shown.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        loadTests();
    }

    /**
     * Runs on every return to the foreground. With music turned off, a player paused in onPause
     * stays paused, because it is started only when not playing and enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Hides the status and navigation bars. With the sticky immersive flag, a swipe shows them
        // briefly without clearing these flags.
        getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Re-applied on each resume, since the system font size may have been changed while the
        // activity was in the background.
        limitFontScale(getResources().getConfiguration());
        loadPreferences();
        if (backgroundPlayer != null && !backgroundPlayer.isPlaying() && backMusicEnabled) {
            try {
                backgroundPlayer.start();
            } catch (Exception e) {
                Log.d("Error", "Can't start backPlayer: " + e.getMessage());
                crashLogger.recordException(new Throwable("Can't start backPlayer " + e.getMessage()));
            }
        }
    }
}
