/*
 * Runs the editor screen for assembling a picture from part images on a shared SantaView canvas.
 * onCreate restores one lock/unlock list per part category from shared preferences, tops each list
 * up to the number of available ids, loads an interstitial, builds the banner and buttons, and
 * starts a half-second timer. Category buttons store the chosen type in
 * AnalyticsMainApp.selectedPartType and open the levels activity; savePartLists writes the lists
 * back under the same keys. Saving renders the canvas through captureSnapshot into a JPEG in
 * MediaStore on Android 10 and later, or a PNG file before that, and sharing sends that saved
 * image. Interstitials are limited by a one-day window, a click counter and a two-minute gap.
 */
package com.bradezo.monster.maker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import util.DisplayUtil;
import util.FileScanner;
import util.ScreenSizeUtil;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Many fields are static, so they outlive a single instance of this activity and are reachable
 * from other classes without a reference to it; releaseAndFinish nulls the views and bitmaps among
 * them.
 */
public class MainSanta extends Activity {
    /**
     * Set in initViews and nulled by releaseAndFinish, so any use after the exit path sees null.
     */
    public static SantaView puzzleView;
    public AdView adView;
    public static Button bodyButton;
    public Button headButton,shareButton,textButton;
    public Button msgButton,otherButton,beardButton,legButton,nouseButton,wingButton;
    private Button eyesButton,hairButton;
    private Button lipsButton,hatButton;
    public Button handButton;
    /**
     * Control icons decoded and scaled in initViews: resizeBitmap to half of iconSize, the others
     * to a full iconSize square.
     */
    public static Bitmap resizeBitmap,rotateLeftBitmap,rotateRightBitmap,bringToFrontBitmap,flipBitmap,trashBitmap;
	public static Bitmap plusBitmap,minusBitmap,colorBitmap,fontBitmap;

    /**
     * initViews replaces iconSize with the pixel height of the part scroll bar. adHeight is the
     * banner container height in pixels, set by setupBannerAd and subtracted by captureSnapshot.
     */
    public static int iconSize=64,adHeight;
    static int scrollHeight;
    public static DisplayMetrics displayMetrics;
    /**
     * Debounce timestamp shared by onTextClick, openCategory and shareImage. A click on any of
     * them within 1000 ms of an accepted click on another is ignored.
     */
    private long lastClickTime = 0L;
    public static String adLogTag="ADMOB::";
    public static int brushSize;
    /**
     * Starts as white in onCreate and is replaced by the colour picker's choice.
     */
    public static int currentColor;
    public static int defaultColor;
    /**
     * Path of the last PNG written before Android 10; shareImage builds a FileProvider URI from
     * it.
     */
    public static String savedImagePath;
    public View clearButtonView;
    public View backColorView;
    HorizontalScrollView partScrollView;
    Configuration configuration;
    Date currentDate;

    /**
     * Polled every 500 ms by timerTickTask: 1 opens the font chooser and 2 finishes the activity.
     * Any other value does nothing. It is reset to 0 before acting, so each request runs once.
     */
    public static int pendingAction;
    private Timer timer;
    TimerTask timerTask;

    TextPaint textPaint;
    /**
     * Runs on the UI thread through runTimerTick. The font chooser is started with request code 2,
     * which onActivityResult answers by redrawing the canvas.
     */
    private Runnable timerTickTask = new Runnable() {
        @Override
        public void run() {
            if (pendingAction == 1) { // open the font chooser
                pendingAction = 0;
                Intent intent = new Intent(Start.staticAppContext, choose_font.class);
                MainSanta.this.startActivityForResult(intent, 2);
            } else if (pendingAction == 2) { // close the editor
                pendingAction = 0;
                MainSanta.this.finish();
            }
        }
    };
    public static long lastAdShownTime;
    public static boolean adAllowed=true;
    /**
     * 1000*60*60*24*1 = 86,400,000 ms, one day. Math.abs makes the window symmetric, so a
     * lastAdShownTime up to a day in the future also blocks ads.
     */
    public static long adIntervalMs =1000*60*60*24*1;
	static Activity currentActivity;
    /**
     * One list per part category, loaded in onCreate and saved by savePartLists. The two methods
     * must use the same key for each list.
     */
    public static ArrayList<PartItem> headList,bodyList,eyeList,handList,hatList,lipList,otherList,msgList,hairList,beardList,legList,nouseList,wingList;
    public static long lastInterstitialTime;
    /**
     * 2 * 60 * 1000 = 120,000 ms. Once this much elapsed time has passed since the last attempt,
     * an interstitial may show even before the counter reaches zero.
     */
    public static long interstitialMinIntervalMs = 2 * 60 * 1000;

    /**
     * The Timer calls this on its own background thread, so the tick is posted to the UI thread
     * rather than run here.
     */
    private void runTimerTick() { runOnUiThread(timerTickTask); }
    /**
     * Runtime permission requests exist only from Android 6.0 (M). Below that nothing is
     * requested.
     */
    private void requestWritePermission(DialogInterface dialog, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(Start.permissions, Start.permissionRequestCode);
        }
    }
    /**
     * Positive button of the erase dialog. It may show an interstitial, then empties the canvas
     * and redraws it.
     */
    private void onEraseConfirmed(DialogInterface dialog, int id) {
        showInterstitialIfDue();
        puzzleView.reset();
        puzzleView.invalidate();
    }
    private void onExitConfirmed(DialogInterface dialog, int id) {
        releaseAndFinish();
    }
    /**
     * Uses this class's permission array and code 200, which onRequestPermissionsResult matches;
     * requestWritePermission passes Start's array and code instead.
     */
    private void onPermissionRetry(DialogInterface dialog, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(MainSanta.permissions, MainSanta.permissionRequestCode);
        }
    }

    /**
     * Stops a second share while one is under way. Only the pre-Android 10 share path sets it;
     * onResume clears it, and so does a result with request code 1.
     */
    boolean shareInProgress = false;

    private void onClearClick(View v) { showEraseDialog(); }

    private void onColorClick(View v) { showColorPicker(); }

    /**
     * Each category handler below does nothing when its id list is empty, so no category screen
     * opens with nothing to choose from. Otherwise it hands off to openCategory, which applies the
     * shared debounce.
     */
    private void onMsgClick(View v) {
        if (AnalyticsMainApp.msgIds.size() != 0) {
            openCategory(AnalyticsMainApp.PartType.msg, v);
        }
    }

    /**
     * Uses the same 1000 ms debounce as openCategory. Instead of opening a category screen, it
     * selects the text type and calls addItemFromResource with 0 directly on the canvas.
     */
    private void onTextClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) return;
        lastClickTime = now;
        AnalyticsMainApp.selectedPartType = AnalyticsMainApp.PartType.text;
        puzzleView.addItemFromResource(0);
        puzzleView.invalidate();
    }

    private void onShareClick(View v) { shareImage(); }

    private void onBodyClick(View v) {
        if (AnalyticsMainApp.bodyIds.size() != 0) {
            openCategory(AnalyticsMainApp.PartType.body, v);
        }
    }

    private void onEyesClick(View v) {
        if (AnalyticsMainApp.eyeIds.size() != 0) {
            openCategory(AnalyticsMainApp.PartType.eyes, v);
        }
    }

    private void onHairClick(View v) {
        if(AnalyticsMainApp.hairIds.size()!=0) {
            openCategory(AnalyticsMainApp.PartType.hair, v);
        }
    }

    private void onLipsClick(View v) {
        if(AnalyticsMainApp.mouthIds.size()!=0) {
            openCategory(AnalyticsMainApp.PartType.lips, v);
        }
    }

    private void onBeardClick(View v) {
        if(AnalyticsMainApp.beardIds.size()!=0) {
            // The beard button maps to PartType.boroda, in line with the "borodas" preference key
            // used for beardList.
            openCategory(AnalyticsMainApp.PartType.boroda, v);
        }
    }

    private void onHatClick(View v) {
        if(AnalyticsMainApp.hatIds.size()!=0) {
            openCategory(AnalyticsMainApp.PartType.hat, v);
        }
    }

    private void onHandClick(View v) {
        if(AnalyticsMainApp.handIds.size()!=0) {
            openCategory(AnalyticsMainApp.PartType.hand, v);
        }
    }

    private void onOtherClick(View v) {
        if(AnalyticsMainApp.otherIds.size()!=0) {
            openCategory(AnalyticsMainApp.PartType.other, v);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this screen is in front, the hardware volume keys adjust media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The title feature has to be requested before any content view is set; setContentView
        // runs later, inside setupBannerAd.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		currentColor = Color.WHITE;
		defaultColor = Color.RED;

		configuration = getResources().getConfiguration();
		System.gc();

		displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());

		// Eyes stays the selected category until a button or the text action changes it.
		AnalyticsMainApp.selectedPartType=AnalyticsMainApp.PartType.eyes;
		currentActivity=this;
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_body_1_material));
	    textPaint.setColor(Color.RED);

	    Gson store = new Gson();

	    // Gson returns null for a null string, so a missing key gives null, which the next line
	    // replaces with an empty list. Each category below follows the same pattern.
	    String json = Start.prefs.getString("heads", null);
	    // The TypeToken keeps the generic element type, so Gson builds PartItem objects rather
	    // than generic maps.
	    Type type = new TypeToken<ArrayList<PartItem>>() {}.getType();

	    headList = store.fromJson(json, type);
	    if (headList == null) headList = new ArrayList<>();

	    json = Start.prefs.getString("bodys", null);
	    bodyList = store.fromJson(json, type);
	    if (bodyList == null) bodyList = new ArrayList<>();

	    json = Start.prefs.getString("eyes", null);
	    eyeList = store.fromJson(json, type);
	    if (eyeList == null) eyeList = new ArrayList<>();

	    json = Start.prefs.getString("hands", null);
	    handList = store.fromJson(json, type);
	    if (handList == null) handList = new ArrayList<>();

	    json = Start.prefs.getString("hats", null);
	    hatList = store.fromJson(json, type);
	    if (hatList == null) hatList = new ArrayList<>();

	    json = Start.prefs.getString("lips", null);
	    lipList = store.fromJson(json, type);
	    if (lipList == null) lipList = new ArrayList<>();

	    json = Start.prefs.getString("others", null);
	    otherList = store.fromJson(json, type);
	    if (otherList == null) otherList = new ArrayList<>();

	    json = Start.prefs.getString("msgs", null);
	    msgList = store.fromJson(json, type);
	    if (msgList == null) msgList = new ArrayList<>();

	    json = Start.prefs.getString("hairs", null);
	    hairList = store.fromJson(json, type);
	    if (hairList == null) hairList = new ArrayList<>();

	    json = Start.prefs.getString("borodas", null);
	    beardList = store.fromJson(json, type);
	    if (beardList == null) beardList = new ArrayList<>();

	    json = Start.prefs.getString("legs", null);
	    legList = store.fromJson(json, type);
	    if (legList == null) legList = new ArrayList<>();

	    json = Start.prefs.getString("nouses", null);
	    nouseList = store.fromJson(json, type);
	    if (nouseList == null) nouseList = new ArrayList<>();

	    json = Start.prefs.getString("wings", null);
	    wingList = store.fromJson(json, type);
	    if (wingList == null) wingList = new ArrayList<>();

	    // fillDefaultItems only appends, so entries already saved keep their lock state and only
	    // newly available ids get entries. Eyes start with the first 40 unlocked; every other
	    // category starts with 20.
	    fillDefaultItems(headList, AnalyticsMainApp.headIds, "heads", 20);
	    fillDefaultItems(bodyList, AnalyticsMainApp.bodyIds, "bodys", 20);
	    fillDefaultItems(eyeList, AnalyticsMainApp.eyeIds, "eyes", 40);
	    fillDefaultItems(handList, AnalyticsMainApp.handIds, "hands", 20);
	    fillDefaultItems(hatList, AnalyticsMainApp.hatIds, "hats", 20);
	    fillDefaultItems(lipList, AnalyticsMainApp.mouthIds, "lips", 20);
	    fillDefaultItems(otherList, AnalyticsMainApp.otherIds, "others", 20);
	    fillDefaultItems(msgList, AnalyticsMainApp.msgIds, "msgs", 20);
	    fillDefaultItems(hairList, AnalyticsMainApp.hairIds, "hairs", 20);
	    fillDefaultItems(beardList, AnalyticsMainApp.beardIds, "borodas", 20);
	    fillDefaultItems(legList, AnalyticsMainApp.legIds, "legs", 20);
	    fillDefaultItems(nouseList, AnalyticsMainApp.nouseIds, "nouses", 20);
	    fillDefaultItems(wingList, AnalyticsMainApp.wingIds, "wings", 20);
		// The load starts before the views are built, so an ad may already be ready when
		// showInterstitialIfDue first runs.
		loadInterstitialAd();
		// initViews assigns puzzleView. It must run before the reset below, or that call would
		// find no view.
		initViews();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override public void run() { runTimerTick(); }
        };
        // The first tick runs at once, then every 500 ms until onDestroy or releaseAndFinish
        // cancels the timer.
        timer.schedule(timerTask, 0, 500);
        // On OutOfMemoryError the reset is tried once more after a GC request. A second failure is
        // not caught.
        try {
            puzzleView.reset();
        } catch (OutOfMemoryError e) {
            System.gc();
            puzzleView.reset();
        }
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops ticks that would otherwise call finish or startActivityForResult
		// on a destroyed activity.
		if (timer != null)
			timer.cancel();
		if (adView!=null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Together with permissionRequestCode, used by onPermissionRetry. Code 200 is also the case
	 * label in onRequestPermissionsResult.
	 */
	static String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	static int permissionRequestCode = 200;

	// Adds an entry per available part; the first toUnlock entries start unlocked
	private void fillDefaultItems(ArrayList<PartItem> list, ArrayList<Integer> partIds, String prefKey, int toUnlock) {
	    // Only indexes past the current list size get new entries. Example: with 25 ids, an empty
	    // list and toUnlock 20, str1 to str20 are added as unlock and str21 to str25 as lock. With
	    // 22 saved entries, only indexes 22 to 24 are added, all as lock.
	    for (int i = 0; i < partIds.size(); i++) {
	        if (list.size() <= i) {
	            if (i < toUnlock) {
	                list.add(new PartItem("str" + (i + 1), "unlock"));
	            } else {
	                list.add(new PartItem("str" + (i + 1), "lock"));
	            }
	        }
	    }
	}

    /**
     * Sizes the banner container by screen class: 90 dp when ScreenSizeUtil.isScreenAtLeast passes
     * for 728, else 60 dp for 480, else 50 dp, each converted to pixels (50 dp is 100 px at
     * density 2.0). The ad itself always requests AdSize.BANNER. Any exception finishes the
     * activity.
     */
    private void setupBannerAd() {
        try {
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
            if (ScreenSizeUtil.isScreenAtLeast(728, getResources())) {
                adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, getResources().getDisplayMetrics());
            } else if (ScreenSizeUtil.isScreenAtLeast(480, getResources())) {
                adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics());
            }
            // This is the activity's only setContentView. Every findViewById in initViews depends
            // on it having run.
            setContentView(R.layout.santa_layout_admob);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Start.bannerAdUnitId);
            LinearLayout linearLayout = findViewById(R.id.ad);
            linearLayout.addView(adView);
            // captureSnapshot subtracts this container height, not the ad's own size.
            linearLayout.getLayoutParams().height = adHeight;
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Inside the one-day window nothing happens and the counter is left alone. Outside it, each
     * call decrements Start.counter. An ad is attempted when the counter hits zero or two minutes
     * have passed; the time is then stamped and the counter reset to 3, even if no ad is loaded.
     * Starting from 3 with calls in quick succession, the third call shows the ad.
     */
    private void showInterstitialIfDue() {
        currentDate = Calendar.getInstance().getTime();
        if (Math.abs(currentDate.getTime() - lastAdShownTime) < adIntervalMs) {
            adAllowed = false;
        } else {
            adAllowed = true;
        }
        if (adAllowed) {
            Start.counter--;
            long now = SystemClock.elapsedRealtime();
            boolean canShowByFrequency = (Start.counter == 0);
            // elapsedRealtime keeps running in deep sleep and is not affected by wall-clock
            // changes, so the two-minute gap cannot be skipped by changing the device time.
            boolean canShowByTime = (now - lastInterstitialTime) >= interstitialMinIntervalMs;
            if (canShowByFrequency || canShowByTime) {
                lastInterstitialTime = now;
                Start.counter = 3;
                // Start.interstitialAd stays null until a load succeeds, and is set back to null
                // after dismissal or a failed show.
                if (Start.interstitialAd != null) {
                    Start.interstitialAd.show(MainSanta.this);
                } else {
                    Log.i(adLogTag,"Interstitial Ad did not load");
                }
            }
        }
    }

    public void showColorPicker() {
        // Cancel keeps the previous colour. OK stores the new one in the static currentColor and
        // redraws the canvas.
        new AmbilWarnaDialog(this, currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                currentColor = color;
                puzzleView.invalidate();
            }
        }).show();
    }

	/**
	 * Gives the No button nothing extra to do; the dialog closes on its own.
	 */
	private static void dismissEraseDialog(DialogInterface dialog, int id) {
	}

	private static void dismissExitDialog(DialogInterface dialog, int id) {
	}

	private void initViews() {
        // Must come first: it sets the content view that all the lookups below search.
        setupBannerAd();
		puzzleView = findViewById(R.id.puzzle);
		partScrollView=findViewById(R.id.horizontalScrollView1);
		// The icons follow the scroll bar's pixel height. For example, at 120 px the resize icon
		// becomes 60x60 and the other icons 120x120.
		iconSize=scrollHeight=partScrollView.getLayoutParams().height;

		backColorView = findViewById(R.id.backColor);
        clearButtonView = findViewById(R.id.clear);
        headButton = findViewById(R.id.head);
        bodyButton = findViewById(R.id.body);
        eyesButton = findViewById(R.id.eyes);
        hairButton = findViewById(R.id.hair);
        lipsButton = findViewById(R.id.lips);
        beardButton = findViewById(R.id.beard);
        hatButton = findViewById(R.id.hat);
        handButton = findViewById(R.id.hand);
		otherButton = findViewById(R.id.other);
        msgButton = findViewById(R.id.msg);
       textButton = findViewById(R.id.text);
        shareButton=findViewById(R.id.share);
		legButton=findViewById(R.id.leg);
        nouseButton=findViewById(R.id.nouse);
        wingButton=findViewById(R.id.wing);

		resizeBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.resize);
        // Each scaled copy replaces the decoded original in the same field.
        resizeBitmap= Bitmap.createScaledBitmap(resizeBitmap, iconSize/2, iconSize/2, true);

        rotateLeftBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.rotatel);
        rotateLeftBitmap= Bitmap.createScaledBitmap(rotateLeftBitmap, iconSize, iconSize, true);

        rotateRightBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.rotater);
        rotateRightBitmap= Bitmap.createScaledBitmap(rotateRightBitmap, iconSize, iconSize, true);

        bringToFrontBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.bring_to_front);
        bringToFrontBitmap= Bitmap.createScaledBitmap(bringToFrontBitmap, iconSize, iconSize, true);

        flipBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.flip);
        flipBitmap= Bitmap.createScaledBitmap(flipBitmap, iconSize, iconSize, true);

        trashBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.trash);
        trashBitmap= Bitmap.createScaledBitmap(trashBitmap, iconSize, iconSize, true);

        plusBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.plus);
        plusBitmap= Bitmap.createScaledBitmap(plusBitmap, iconSize, iconSize, true);

        minusBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.minus);
        minusBitmap= Bitmap.createScaledBitmap(minusBitmap, iconSize, iconSize, true);

        colorBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.mc);
        colorBitmap= Bitmap.createScaledBitmap(colorBitmap, iconSize, iconSize, true);

        fontBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.font);
        fontBitmap= Bitmap.createScaledBitmap(fontBitmap, iconSize, iconSize, true);

		// Lambdas and anonymous listeners behave the same here. Every category listener checks its
		// id list before calling openCategory.
		clearButtonView.setOnClickListener(v -> onClearClick(v));
		headButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AnalyticsMainApp.headIds.size()!=0)
					openCategory(AnalyticsMainApp.PartType.head, v);
			}
		});
		backColorView.setOnClickListener(v -> onColorClick(v));
		bodyButton.setOnClickListener(v -> onBodyClick(v));
		eyesButton.setOnClickListener(v -> onEyesClick(v));
		hairButton.setOnClickListener(v -> onHairClick(v));
		lipsButton.setOnClickListener(v -> onLipsClick(v));
		beardButton.setOnClickListener(v -> onBeardClick(v));
		legButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AnalyticsMainApp.legIds.size()!=0)
					openCategory(AnalyticsMainApp.PartType.leg, v);
			}
		});
        nouseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AnalyticsMainApp.nouseIds.size()!=0)
                    openCategory(AnalyticsMainApp.PartType.nouse, v);
            }
        });

        wingButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (AnalyticsMainApp.wingIds.size()!=0)
                     openCategory(AnalyticsMainApp.PartType.wing, v);
              }
          });
		hatButton.setOnClickListener(v -> onHatClick(v));
		handButton.setOnClickListener(v -> onHandClick(v));
		otherButton.setOnClickListener(v -> onOtherClick(v));
        msgButton.setOnClickListener(v -> onMsgClick(v));
        textButton.setOnClickListener(v -> onTextClick(v));
        shareButton.setOnClickListener(v -> onShareClick(v));
	}

    /**
     * The chosen type is passed only through the static selectedPartType, because the intent
     * carries no extras. The debounce is checked first, so a rejected click does not change the
     * selection.
     */
    private void openCategory(AnalyticsMainApp.PartType type, View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) return;
        lastClickTime = now;
        AnalyticsMainApp.selectedPartType = type;
        Intent intent = new Intent(v.getContext(), levels.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * Writes every list under the key onCreate reads it from, then calls apply, which commits in
	 * memory at once and writes to disk in the background.
	 */
	public static void savePartLists() {
		Gson store = new Gson();
		String json = store.toJson(headList);
	    Start.prefsEditor.putString("heads", json);
	    json = store.toJson(bodyList);
	    Start.prefsEditor.putString("bodys", json);
	    json = store.toJson(eyeList);
	    Start.prefsEditor.putString("eyes", json);
	    json = store.toJson(handList);
	    Start.prefsEditor.putString("hands", json);
	    json = store.toJson(hatList);
	    Start.prefsEditor.putString("hats", json);
	    json = store.toJson(lipList);
	    Start.prefsEditor.putString("lips", json);
	    json = store.toJson(otherList);
	    Start.prefsEditor.putString("others", json);
	    json = store.toJson(msgList);
	    Start.prefsEditor.putString("msgs", json);
	    json = store.toJson(hairList);
	    Start.prefsEditor.putString("hairs", json);
	    json = store.toJson(beardList);
	    Start.prefsEditor.putString("borodas", json);
	    json = store.toJson(legList);
	    Start.prefsEditor.putString("legs", json);
	    json = store.toJson(nouseList);
	    Start.prefsEditor.putString("nouses", json);
	    json = store.toJson(wingList);
	    Start.prefsEditor.putString("wings", json);
	    Start.prefsEditor.apply();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Stops banner refresh while the activity is not visible; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200:
                // An empty result array, as from a cancelled request, is treated as denied. Case
                // 200 must stay equal to permissionRequestCode.
                Start.permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    @Override
    public void onResume() {
        // Returning from the share chooser lands here, which allows the next share.
        shareInProgress = false;
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Uses the shared debounce, then needs Start.permissionGranted. Without it, a dialog offers to
     * request the permission. With it, and no share under way, the image is saved first and the
     * result is shared.
     */
    public void shareImage() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) return;
        lastClickTime = now;
        if (Start.permissionGranted) {
            if (!shareInProgress) {
                // A false result means nothing was saved: the canvas was empty, and saveImage has
                // already shown its dialog, or the picture could not be written.
                if (!saveImage("EmojiMaker", true)) {
                    return;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpg");
                // From Android 10 the content URI that saveImage got from MediaStore is shared
                // directly, with read access granted to the receiving app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before Android 10 the file path is turned into a content URI; the authority
                    // string has to match the FileProvider declared for the app.
                    Uri uri = FileProvider.getUriForFile(this, "com.bradezo.monster.maker.provider", new File(savedImagePath));
                    shareInProgress = true;
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpg");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                startActivityForResult(Intent.createChooser(sendIntent, ""), 0);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission));
            builder.setPositiveButton(getString(R.string.yes_msg), (dialog, id) -> requestWritePermission(dialog, id));
            builder.create().show();
        }
    }

    public void showEraseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.erase_msg));

        builder.setPositiveButton(getString(R.string.yes_msg), (dialog, id) -> onEraseConfirmed(dialog, id));
        builder.setNegativeButton(getString(R.string.no_msg), (dialog, id) -> dismissEraseDialog(dialog, id));
        builder.create().show();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg));

        builder.setPositiveButton(getString(R.string.yes_msg), (dialog, id) -> onExitConfirmed(dialog, id));
        builder.setNegativeButton(getString(R.string.no_msg), (dialog, id) -> dismissExitDialog(dialog, id));
        builder.create().show();
    }

    Uri savedUri=null;
    /**
     * Returns true only after an image is written. An empty canvas shows a dialog and returns
     * false; an IOException is logged and returns false. Files are named who followed by the
     * current milliseconds.
     */
    public boolean saveImage(String who, boolean fromShare) {
        if (puzzleView.items.size() > 0) {
            try {
                OutputStream fos=null;
                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    String imageName=who + System.currentTimeMillis()+".jpg";
                    ContentResolver resolver = this.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    // MediaStore places the entry under Pictures and indexes it on insert, so this
                    // branch has no scanner step.
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // If the insert returned null, requireNonNull throws NullPointerException.
                    // That is not an IOException, so the catch below does not handle it.
                    fos = resolver.openOutputStream(Objects.requireNonNull(savedUri));
                    captureSnapshot();
                    savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    Objects.requireNonNull(fos).close();
                } else {
                    // Before Android 10 the PNG is written straight into an EmojiMaker folder
                    // under external storage; mkdirs makes no change when the folder already
                    // exists.
                    File mainDir = new File(Environment.getExternalStorageDirectory().getPath() + "/EmojiMaker");
                    mainDir.mkdirs();
                    String name = who + System.currentTimeMillis();
                    savedImagePath = mainDir.toString() + "/" + name + ".png";
                    fos = new FileOutputStream(mainDir.toString() + "/" + name + ".png");
                    captureSnapshot();
                    savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // A save made for sharing gets no toast, and the file is not passed to
                    // FileScanner.
                    if (!fromShare) {
                        Toast.makeText(getBaseContext(), this.getString(R.string.img_saved), Toast.LENGTH_SHORT).show();
                        File outFile = new File(mainDir.toString() + "/" + name + ".png");
                        new FileScanner(this, outFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission2));
            builder.setPositiveButton(getString(R.string.ok_msg), (dialog, id) -> onPermissionRetry(dialog, id));
            builder.create().show();
            return false;
        }
    }

    /**
     * Holds the latest snapshot until the next captureSnapshot replaces it.
     */
    static Bitmap savedBitmap;

	// Renders the drawing area (screen minus button bar and banner) into savedBitmap
	static void captureSnapshot()
	{
		int buttonBarHeight =MainSanta.bodyButton.getLayoutParams().height;
		savedBitmap=Bitmap.createBitmap(displayMetrics.widthPixels,(displayMetrics.heightPixels-buttonBarHeight-adHeight),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(savedBitmap);
		puzzleView.drawItems(canvas, false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			shareInProgress = false;
			showInterstitialIfDue();
		} else if (requestCode == 2) {
			puzzleView.invalidate();
		}
	}

	/**
	 * Static fields outlive the activity. Clearing the views, bitmaps and currentActivity lets
	 * them be collected after finish. Cancelling timer and timerTask stops further ticks and ends
	 * the timer's thread.
	 */
	public void releaseAndFinish() {
        // release runs before the field is nulled, while the reference is still held.
        if (puzzleView != null) {
            puzzleView.release();
            puzzleView = null;
        }
        // Runs before the timer is cancelled and the fields are cleared, so an ad can still show
        // over the closing screen.
        showInterstitialIfDue();
        if (timer != null)
            timer.cancel();
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        resizeBitmap = null;
        rotateLeftBitmap = null;
        rotateRightBitmap = null;
        bringToFrontBitmap = null;
        flipBitmap = null;
        trashBitmap = null;
        plusBitmap = null;
        minusBitmap = null;
        colorBitmap = null;
        fontBitmap = null;
        clearButtonView = null;
        backColorView = null;
        headButton = null;
        bodyButton = null;
        eyesButton = null;
        hairButton = null;
        lipsButton = null;
        beardButton = null;
        hatButton = null;
        handButton = null;
        otherButton = null;
        msgButton = null;
        textButton = null;
        shareButton = null;
        legButton = null;
        nouseButton = null;
        wingButton = null;
        currentActivity = null;
        super.finish();
    }

	/**
	 * The loaded ad goes into Start.interstitialAd. After dismissal it is cleared and a new load
	 * starts, so each ad shows once. A failed show clears it without reloading, and a failed load
	 * clears it and logs the error.
	 */
	public void loadInterstitialAd() {
	    //interstitial load
	    AdRequest adRequest = new AdRequest.Builder().build();
	    InterstitialAd.load(this,Start.interstitialAdUnitId, adRequest,
	        new InterstitialAdLoadCallback() {
	          @Override
	          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
	            // The interstitial ad reference stays null until
	            // an ad is loaded.
	            Start.interstitialAd = interstitialAd;
	            Log.i(adLogTag, "Interstitial Ad Loaded");
	            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
	                @Override
	                public void onAdDismissedFullScreenContent() {
	                  // Called when fullscreen content is dismissed.
	                  // Make sure to set your reference to null so you don't
	                  // show it a second time.
	                  Start.interstitialAd = null;
	                  Log.d("TAG", "The interstitial ad was dismissed.");
	                    // Starts the next load at once so that a later showInterstitialIfDue call
	                    // may find an ad ready.
	                    loadInterstitialAd();
	                }

	                @Override
	                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
	                  // Called when fullscreen content failed to show.
	                  // Make sure to set your reference to null so you don't
	                  // show it a second time.
	                  Start.interstitialAd = null;
	                  Log.d("TAG", "The interstitial ad failed to show.");
	                }

	                @Override
	                public void onAdShowedFullScreenContent() {
	                  // Called when fullscreen content is shown.
	                  Log.d("TAG", "The interstitial ad was shown.");
	                }
	              });
	          }
	          @Override
	          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
	            // Handle the error
	        	  Log.i(adLogTag, loadAdError.getMessage());
	            Start.interstitialAd = null;

	            // Puts the error's domain, numeric code and message into one log line.
	            String error =
	                String.format(
	                    "domain: %s, code: %d, message: %s",
	                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
	            Log.d("TAG",
	                "The interstitial ad failed to load with error:" + error);
	          }
	        });
	}
}
