/*
 * Shows a full-screen portrait grid of the images for whichever part type
 * AnalyticsMainApp.selectedPartType names, and draws a lock icon over entries whose state in the
 * matching MainSanta list is "lock". Tapping an open entry hands its position to
 * MainSanta.puzzleView and closes the screen. Tapping a locked one asks for confirmation and then
 * plays a rewarded ad, which is loaded when the screen is created. When the ad grants its reward,
 * the entry's state becomes "unlock", the lists are saved and the screen closes. For each type,
 * the id list in AnalyticsMainApp and the state list in MainSanta are read at the same position,
 * so they must line up entry for entry.
 */
package com.bradezo.monster.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import util.BitmapUtil;
import util.DisplayUtil;

public class levels extends Activity {
	private ImageView currentImage;
	private GridView gridView;
	private ItemAdapter adapter;
	public static boolean needsRefresh = false;
	private RewardedAd rewardedAd;
	boolean adLoading;
	/**
	 * Position of the locked entry the user tapped. It is kept here because onUserEarnedReward
	 * arrives later through the ad callback and needs to know which entry to unlock.
	 */
	int selectedPosition;


	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixes portrait orientation and hides the title and status bars. requestWindowFeature has
		// to run before setContentView, so this order matters.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choose_book);
		// Started before the grid is built so an ad has time to load before any locked entry is
		// tapped; until then rewardedAd is null and showRewardedAd does nothing.
		loadRewardedAd();

		gridView = findViewById(R.id.gridview);
		adapter = new ItemAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			boolean locked = false;
			// Looks up the tapped entry in the state list for the current part type. A type with
			// no case here leaves locked false and is treated as open.
			switch(AnalyticsMainApp.selectedPartType) {
				case head:
					locked = MainSanta.headList.get(position).getState().equals("lock");
					break;
				case body:
					locked = MainSanta.bodyList.get(position).getState().equals("lock");
					break;
				case eyes:
					locked = MainSanta.eyeList.get(position).getState().equals("lock");
					break;
				case hand:
					locked = MainSanta.handList.get(position).getState().equals("lock");
					break;
				case hat :
					locked = MainSanta.hatList.get(position).getState().equals("lock");
					break;
				case lips:
					locked = MainSanta.lipList.get(position).getState().equals("lock");
					break;
				case other:
					locked = MainSanta.otherList.get(position).getState().equals("lock");
					break;
				case msg:
					locked = MainSanta.msgList.get(position).getState().equals("lock");
					break;
				case hair:
					locked = MainSanta.hairList.get(position).getState().equals("lock");
					break;
				case boroda:
					locked = MainSanta.beardList.get(position).getState().equals("lock");
					break;
				case leg:
					locked = MainSanta.legList.get(position).getState().equals("lock");
					break;
				case nouse:
					locked = MainSanta.nouseList.get(position).getState().equals("lock");
					break;
				case wing:
					locked = MainSanta.wingList.get(position).getState().equals("lock");
					break;
			};
			if (locked) {
				selectedPosition = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.unlock_item_title);
				// Yes starts the rewarded ad. No only closes the dialog, because dismissDialog is
				// empty and an AlertDialog closes itself on a button press.
				builder.setMessage(R.string.unlock_item_msg)
						.setPositiveButton(R.string.yes_msg, (dialog, which) -> onUnlockConfirmed(dialog, which))

						.setNegativeButton(R.string.no_msg, (dialog, which) -> dismissDialog(dialog, which));

				builder.show();
			}else {
				// Every part type takes the same path: the puzzle view, when one exists, adds the
				// item by its position, and the picker closes in either case.
				switch (AnalyticsMainApp.selectedPartType) {
					case head:
					case body:
					case eyes:
					case hand:
					case hat:
					case lips:
					case other:
					case msg:
					case hair:
					case boroda:
					case leg:
					case nouse:
					case wing:
						if (MainSanta.puzzleView != null)
							MainSanta.puzzleView.addItemFromResource(position);
						finish();
						break;
				}
			}
		});
	}

	/**
	 * Ignores its dialog and button arguments. The entry is unlocked only later, in
	 * onUserEarnedReward, and only if the ad grants its reward.
	 */
	private void onUnlockConfirmed(DialogInterface dialog, int which) {
		showRewardedAd();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {

	}

	/**
	 * Supplies one square ImageView per entry of the current part type; getItem and getItemId both
	 * return the position itself.
	 */
	public class ItemAdapter extends BaseAdapter {
        private Context context;

        public ItemAdapter(Context context) {
                this.context = context;
        }

        @Override
        public int getCount() {
			// The count comes from the id list for the current part type, so a type with no case
			// here gives an empty grid.
			int sz = 0;
			switch(AnalyticsMainApp.selectedPartType) {
				case head:
					sz = AnalyticsMainApp.headIds.size();
					break;
				case body:
					sz = AnalyticsMainApp.bodyIds.size();
					break;
				case eyes:
					sz = AnalyticsMainApp.eyeIds.size();
					break;
				case hand:
					sz = AnalyticsMainApp.handIds.size();
					break;
				case hat :
					sz = AnalyticsMainApp.hatIds.size();
					break;
				case lips:
					sz = AnalyticsMainApp.mouthIds.size();
					break;
				case other:
					sz = AnalyticsMainApp.otherIds.size();
					break;
				case msg:
					sz = AnalyticsMainApp.msgIds.size();
					break;
				case hair:
					sz = AnalyticsMainApp.hairIds.size();
					break;
				case boroda:
					sz = AnalyticsMainApp.beardIds.size();
					break;
				case leg:
					sz = AnalyticsMainApp.legIds.size();
					break;
				case nouse:
					sz = AnalyticsMainApp.nouseIds.size();
					break;
				case wing:
					sz = AnalyticsMainApp.wingIds.size();
					break;
			};

			return sz;
        }

        @Override
        public Object getItem(int position) {
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			boolean locked = false;
			DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getWindowManager());
			// Each cell's side is a quarter of the screen width, so a 1080 px wide screen gives
			// 270 px squares. The 128x128 composite is scaled by CENTER_CROP to fill that cell.
			int width = (dm.widthPixels) / 4;
			// Recycles a cell the grid hands back. Only new cells get their size, scale type and
			// padding set.
			if (convertView == null) {
				currentImage = new ImageView(context);
				currentImage.setLayoutParams(new GridView.LayoutParams(
						width, width));
				currentImage.setScaleType(ScaleType.CENTER_CROP);
				currentImage.setPadding(2, 2, 2, 2);
			} else {
				currentImage = (ImageView) convertView;
			}
			int resId = 0;


			switch(AnalyticsMainApp.selectedPartType) {
				case head:
					resId = AnalyticsMainApp.headIds.get(position);
					locked = MainSanta.headList.get(position).getState().equals("lock");
					break;
				case body:
					resId = AnalyticsMainApp.bodyIds.get(position);
					locked = MainSanta.bodyList.get(position).getState().equals("lock");
					break;
				case eyes:
					resId = AnalyticsMainApp.eyeIds.get(position);
					locked = MainSanta.eyeList.get(position).getState().equals("lock");
					break;
				case hand:
					resId = AnalyticsMainApp.handIds.get(position);
					locked = MainSanta.handList.get(position).getState().equals("lock");
					break;
				case hat :
					resId = AnalyticsMainApp.hatIds.get(position);
					locked = MainSanta.hatList.get(position).getState().equals("lock");
					break;
				case lips:
					resId = AnalyticsMainApp.mouthIds.get(position);
					locked = MainSanta.lipList.get(position).getState().equals("lock");
					break;
				case other:
					resId = AnalyticsMainApp.otherIds.get(position);
					locked = MainSanta.otherList.get(position).getState().equals("lock");
					break;
				case msg:
					resId = AnalyticsMainApp.msgIds.get(position);
					locked = MainSanta.msgList.get(position).getState().equals("lock");
					break;
				case hair:
					resId = AnalyticsMainApp.hairIds.get(position);
					locked = MainSanta.hairList.get(position).getState().equals("lock");
					break;
				case boroda:
					resId = AnalyticsMainApp.beardIds.get(position);
					locked = MainSanta.beardList.get(position).getState().equals("lock");
					break;
				case leg:
					resId = AnalyticsMainApp.legIds.get(position);
					locked = MainSanta.legList.get(position).getState().equals("lock");
					break;
				case nouse:
					resId = AnalyticsMainApp.nouseIds.get(position);
					locked = MainSanta.nouseList.get(position).getState().equals("lock");
					break;
				case wing:
					resId = AnalyticsMainApp.wingIds.get(position);
					locked = MainSanta.wingList.get(position).getState().equals("lock");
					break;
			};
			Resources r = MainSanta.currentActivity.getResources();
			// The part image is decoded with a 128x128 target and then forced to exactly 128x128,
			// so the composite has a fixed size whatever the source.
			Bitmap scaledBack = BitmapUtil.loadScaled(r, resId, 128, 128);
			Bitmap newbmp = Bitmap.createScaledBitmap(scaledBack, 128, 128, true);
			Bitmap scaledLock = BitmapUtil.loadScaled(r, R.drawable.lock, 128, 128);

			// The lock icon is shrunk to 64x64, a quarter of the cell's area. Drawn at 0,0, it
			// sits in the top-left corner.
			Bitmap newlock = Bitmap.createScaledBitmap(scaledLock, 64, 64, true);
			Bitmap newBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newbmp);
			// Retargets the canvas to the blank ARGB_8888 bitmap, so the part image is copied into
			// newBitmap rather than drawn onto itself.
			canvas.setBitmap(newBitmap);
			canvas.drawBitmap(newbmp, 0,0, null);
			if (locked) {
				canvas.drawBitmap(newlock, 0, 0, null);
			}
			Paint p = new Paint();
			p.setColor(Color.BLUE);
			p.setAntiAlias(true);
			// The text size is 9/30 of the cell side, multiplied before dividing so integer
			// division loses less; a 270 px cell gives 2430 / 30 = 81.
			int texSize = width*9;
			texSize /= 30;
			p.setTextSize(texSize);
			p.setStrokeWidth(20);
			p.setTextAlign(Paint.Align.CENTER);
			BitmapDrawable bd = new BitmapDrawable(currentImage.getContext().getResources(), newBitmap);
			currentImage.setImageDrawable(bd);
			return currentImage;
        }

	}

	/**
	 * Drops the adapter and cell references and detaches each cell's drawable. getCount counts
	 * adapter entries, but getChildAt holds only the cells currently laid out, so positions past
	 * those return null and the null check skips them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		currentImage = null;
		GridView gw = findViewById(R.id.gridview);
        /* Walk the gridview and set each imageview image to null */
        final int totalChildren = gw.getCount();
        for (int tci = 0; tci < totalChildren; tci++) {
            ImageView iv = (ImageView)gw.getChildAt(tci);

            if ( iv != null ) {
                if (null != iv.getDrawable()) {
                    iv.getDrawable().setCallback(null);
                    iv.setImageDrawable(null);
                } // if we have an imageview thats also got a drawable
            } // if the imageview exists
        } // for each of the gridview kids
	}


	/**
	 * Within this class, needsRefresh is read and cleared only here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(needsRefresh) {
			needsRefresh = false;
			// Notifying and then reattaching the adapter makes the grid rebuild its cells, which
			// rereads the lock states.
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
		} 
	}
	/**
	 * Runs from the ad's reward callback. It changes the entry at selectedPosition in the current
	 * type's state list; because the click handler stored that position, the same type and index
	 * are used.
	 */
	private void onUserEarnedReward(RewardItem rewardItem) {
		Log.d("TAG", "The user earned the reward.");
		switch(AnalyticsMainApp.selectedPartType) {
			case head:
				// setState("unlock") replaces the "lock" marker that the grid and click handler test for.
				MainSanta.headList.get(selectedPosition).setState("unlock");
				break;
			case body:
				MainSanta.bodyList.get(selectedPosition).setState("unlock");
				break;
			case eyes:
				MainSanta.eyeList.get(selectedPosition).setState("unlock");
				break;
			case hand:
				MainSanta.handList.get(selectedPosition).setState("unlock");
				break;
			case hat :
				MainSanta.hatList.get(selectedPosition).setState("unlock");
				break;
			case lips:
				MainSanta.lipList.get(selectedPosition).setState("unlock");
				break;
			case other:
				MainSanta.otherList.get(selectedPosition).setState("unlock");
				break;
			case msg:
				MainSanta.msgList.get(selectedPosition).setState("unlock");
				break;
			case hair:
				MainSanta.hairList.get(selectedPosition).setState("unlock");
				break;
			case boroda:
				MainSanta.beardList.get(selectedPosition).setState("unlock");
				break;
			case leg:
				MainSanta.legList.get(selectedPosition).setState("unlock");
				break;
			case nouse:
				MainSanta.nouseList.get(selectedPosition).setState("unlock");
				break;
			case wing:
				MainSanta.wingList.get(selectedPosition).setState("unlock");
				break;
		};
		// Calls MainSanta.savePartLists before finishing. The user goes back to the previous
		// screen and must open the picker again to use the unlocked item.
		MainSanta.savePartLists();
		finish();
	}

	/**
	 * Requests one rewarded ad for Start.videoAdUnitId. The result arrives asynchronously, so
	 * rewardedAd stays null until onAdLoaded runs.
	 */
	private void loadRewardedAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(this, Start.videoAdUnitId, adRequest,
				new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						rewardedAd = ad;
						Log.d(MainSanta.adLogTag, "onAdLoaded");
						adLoading = false;
						Log.i(MainSanta.adLogTag, "Rewarded Ad Loaded");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError ae) {
						Log.d(MainSanta.adLogTag, ae.getMessage());
						// A failed load leaves rewardedAd null, so later unlock confirmations only
						// log until a load succeeds.
						rewardedAd = null;
						adLoading = false;
						Log.i(MainSanta.adLogTag, "Rewarded Ad failed toLoaded");
					}
				});
	}

	/**
	 * With no ad ready it only logs and returns; the dialog has already closed and the entry stays
	 * locked.
	 */
	private void showRewardedAd() {
		if (rewardedAd == null) {
			Log.d("TAG", "The rewarded ad wasn't ready yet.");
			return;
		}

		// The callback is set before show so that dismissal and show failures are both seen.
		rewardedAd.setFullScreenContentCallback(
				new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// A rewarded ad plays once, so it is cleared on dismissal and a new one is
						// requested for the next unlock.
						rewardedAd = null;
						Log.d(MainSanta.adLogTag, "onAdDismissedFullScreenContent");
						loadRewardedAd();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						Log.d(MainSanta.adLogTag, "onAdFailedToShowFullScreenContent");
						// After a failed show the ad is cleared, and unlike dismissal, this path
						// does not request a new one.
						rewardedAd = null;
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d(MainSanta.adLogTag, "onAdShowedFullScreenContent");
					}
				});
		// onUserEarnedReward runs only when the ads SDK reports the reward as earned; this is the
		// only path in the class that unlocks an entry.
		rewardedAd.show(this, item -> onUserEarnedReward(item));
	}
}
