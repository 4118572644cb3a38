/*
 * Starts a libGDX solitaire game and acts as its platform bridge: it hosts the game, writes device
 * orientation into a shared DeviceState singleton, and provides Play Games sign-in, achievements,
 * leaderboards and snapshot saves. After a sign-in succeeds, three background loads compare the
 * server's score, victory count and rank achievements with the local User singleton. They use
 * currentPlayerId and prevPlayerId to decide whether server values replace local ones. Saves run
 * in an AsyncTask, while reads block the caller on a latch until a callback stores the bytes in
 * savedData. Sign-in is started in onRestart and sign-out in onStop.
 */
package com.welvera.churchill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;
import com.welvera.churchill.deviceinfo.DeviceInfo;
import com.welvera.churchill.models.User;
import com.welvera.churchill.playservice.PlayServices;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.utils.DeviceState;
import com.welvera.churchill.utils.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AndroidLauncher extends AndroidApplication implements PlayServices {

	private static final int THRESHOLD = 10;

	/**
	 * Created in onCreate and used for every Games API call through its client; signIn pairs its
	 * onStart with the onStop call in onStop.
	 */
	private GameHelper gameHelper;
	/**
	 * The one snapshot used for storage: saveGamesData opens it with create-if-missing, and
	 * readGamesData opens it without creating it.
	 */
	final String snapshotName = "SNAPSHOT_CHURCHILL";
	/**
	 * Both IDs are static and only change in onSignInSucceeded; the score and victory callbacks
	 * compare them to tell a repeat sign-in from a new account.
	 */
	public static String currentPlayerId;
	public static String prevPlayerId;
	/**
	 * Created lazily on the UI thread and then reused, so each show only replaces the message.
	 */
	private ProgressDialog mProgressDialog;

	DeviceInfo deviceInfo;

	/**
	 * Holds the last bytes read from the snapshot; readGamesData returns it, and it stays an empty
	 * array until a read succeeds.
	 */
	byte[] savedData = new byte[0];

	/**
	 * Server reconciliation reaches back into the game through game.playServices to resubmit local
	 * totals.
	 */
	ChurchillSolitaireGame game;

	OrientationEventListener orientationListener;
	/**
	 * Set only by the two landscape bands, so portrait or in-between readings keep and republish
	 * the last landscape value.
	 */
	private boolean deviceFlipped;

	AndroidShare androidShare;  // Social Media Integration

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());

		// Requests only the Games client; snapshots and achievements all go through this helper's
		// API client.
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		gameHelper.enableDebugLog(true);

		GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener()
		{
			@Override
			public void onSignInFailed()
			{

			}

			@Override
			public void onSignInSucceeded()
			{
				Log.d("DEBUG","onSignInSucceeded...");

				// Each load starts its own thread and registers a callback, and those callbacks
				// read prevPlayerId and currentPlayerId when they run.
				getScoreFromGMS();
				getVictoryFromGMS();
				getRankFromGMS();

				// On the first sign-in currentPlayerId is still empty, so it is seeded with the
				// signed-in player, and the next two lines then make both IDs equal. On a later
				// sign-in the old current ID moves into prevPlayerId, so switching accounts leaves
				// the two IDs different.
				if(currentPlayerId == null || currentPlayerId.equalsIgnoreCase(""))
					currentPlayerId = game.playServices.getCurrentPlayer();

				prevPlayerId = currentPlayerId;
				currentPlayerId = game.playServices.getCurrentPlayer();
			}
		};
		gameHelper.setup(gameHelperListener);

		// Readings arrive at the UI sensor rate, and only between onResume and onPause, which
		// enable and disable this listener.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

			@Override
			public void onOrientationChanged(int orientation) {

				// Converts to Clockwise orientation if device is rotated. An unknown reading (device
				// lying flat) is left at -1, so it falls in no band.
				if(isRotatedDevice() && orientation != ORIENTATION_UNKNOWN)
					orientation = (orientation + 270) % 360;

				// Bands are checked in order: 260–280 right, 80–100 left, 350–10 portrait, 170–190
				// upside down. For example, a rotated device reporting 10 becomes (10 + 270) % 360
				// = 280, which is landscape right. A reading such as 45 matches no band and leaves
				// the orientation unchanged.
				if(isLandscapeRight(orientation))
				{
					deviceFlipped = true;
					DeviceState.getInstance().setOrientation(DeviceState.Orientation.LANDSCAPE_RIGHT);
				}
				else if(isLandscapeLeft(orientation))
				{
					deviceFlipped = false;
					DeviceState.getInstance().setOrientation(DeviceState.Orientation.LANDSCAPE_LEFT);
				}
				else if(isPortrait(orientation))
					DeviceState.getInstance().setOrientation(DeviceState.Orientation.PORTRAIT_NORMAL);
				else if(isPortraitUpsideDown(orientation))
					DeviceState.getInstance().setOrientation(DeviceState.Orientation.PORTRAIT_UPSIDE_DOWN);

				// Published after every reading, including readings that fall in no band.
				DeviceState.getInstance().setDeviceFlipped(deviceFlipped);
			}
		};

		// The tablet flag is computed once, at creation, from the screen size class.
		DeviceState.getInstance().setTablet(isTablet(this));

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		androidShare = new AndroidShare(this);

		//Pass the device version
		deviceInfo = new DeviceInfo();

		//Pass all the objects to Game instance.
		game = new ChurchillSolitaireGame(androidShare, this, deviceInfo);

		// Starts libGDX with a default configuration; the game object already holds the share
		// helper, this activity and the device info.
		initialize(game, config);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Sign-out happens in onStop, so returning to the activity starts sign-in again.
		signIn();
	}

	@Override
	public void onResume(){
		super.onResume();

		orientationListener.enable();

	}

	@Override
	public void onPause(){
		super.onPause();

		orientationListener.disable();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the helper before signing out; signIn later calls gameHelper.onStart again to
		// reconnect.
		gameHelper.onStop();

		signOut();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gameHelper.onActivityResult(requestCode, resultCode, data);
	}


	// Checks if the device is Rotated or not.
	// This cane be Portrait or landscape
	// Each orientation will be different for
	// Mobile and Tablet
	private boolean isRotatedDevice() {
		// Returns true when the current display rotation is 0 or 180 degrees from the natural
		// orientation, and the listener then shifts sensor readings by 270 degrees.
		WindowManager wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
		int defaultDisplayOrientation = wm.getDefaultDisplay().getRotation();
		return defaultDisplayOrientation == Surface.ROTATION_0 ||
				defaultDisplayOrientation == Surface.ROTATION_180;
	}

	private boolean isLandscapeLeft(int orientation) {
		// Inclusive band of ten degrees either side of 90.
		return orientation >= 80 && orientation <= 100;
	}

	private boolean isLandscapeRight(int orientation) {
		// Inclusive band of ten degrees either side of 270.
		return orientation >= 260 && orientation <= 280;
	}

	private boolean isPortrait(int orientation) {
		// This band wraps through zero, so it is split into two ranges.
		return (orientation >= 350 && orientation <= 360) ||
				(orientation >= 0 && orientation <= 10) ;
	}

	private boolean isPortraitUpsideDown(int orientation){
		// Inclusive band of ten degrees either side of 180.
		return orientation >= 170 && orientation <= 190;
	}

	public boolean isTablet(Context context)
	{
		// Both large and xlarge screens count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@Override
	public void onBackPressed() {

		// The exit prompt appears only on HomeScreen; on any other screen this override does
		// nothing with the back press.
		if(game.getScreen() instanceof HomeScreen) {
			new AlertDialog.Builder(this)
					.setTitle("Exit game?")
					.setMessage("Are you sure you want to exit the game?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs the inherited back handling that this override otherwise skips.
							AndroidLauncher.super.onBackPressed();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//nothing needed here
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}


	@Override
	public void signIn() {
		// Connects the helper first, then posts the user-initiated sign-in to the UI thread. The
		// try only covers posting the runnable; an exception inside run happens later and is not
		// caught here.
		gameHelper.onStart(this);

		try {
			runOnUiThread(new Runnable() {
				public void run() {
					gameHelper.beginUserInitiatedSignIn();
				}
			});
		} catch (final Exception ex) {
		 	Logger.log("MainActivity","Log in failed: " + ex.getMessage() + ".");
		}
	}

	@Override
	public void signOut() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// As in signIn, the catch covers only the posting of the runnable, not the
					// sign-out itself.
					gameHelper.signOut();
				}
			});
		} catch (final Exception ex) {
			Logger.log("MainActivity", "Log out failed: " + ex.getMessage() + ".");
		}
	}

	@Override
	public void rateGame() {
		// Rating Plugin.
		SharedPreferences sharedPref = getContext().getSharedPreferences("Churchill_Solitaire", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		boolean userRating = sharedPref.getBoolean("user_rating", false);
		if (!userRating) {
			showRateDialog(getContext(), editor);
		}
	}

	@Override
	public void unlockAchievement(String keyId) {
		if (isSignedIn()) {
			int keyResId;
			try {
				// keyId must name a field of R.string, such as "achievement_captain", and
				// reflection reads its resource ID for the switch. An unknown name throws
				// NoSuchFieldException, which is printed, and nothing is sent.
				keyResId = R.string.class.getField(keyId).getInt(null);

				// Each rank achievement is first incremented by a fixed step count and then
				// unlocked; for example, captain gets 3 and major 4, and both lieutenant ranks get
				// 2. victory_200 is only unlocked, and a resource ID not listed here does nothing.
				switch (keyResId) {
					case R.string.achievement_brigadier:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
							getString(keyResId), 7);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_captain:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 3);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_colonel:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 6);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_field_marshal:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 11);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_first_lieutenant:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 2);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_first_lord_of_the_admiralty:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 12);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_general:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 10);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_lieutenant_colonel:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 5);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_lieutenant_general:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 9);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_major:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 4);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_major_general:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 8);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_member_of_parliament:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 13);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_prime_minister:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 14);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_second_lieutenant:
						Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
								getString(keyResId), 2);
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
					case R.string.achievement_victory_200:
						Games.Achievements.unlockImmediate(gameHelper.getApiClient(), getString(keyResId));
						break;
				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void submitScore(long score, int leaderboardId) {
		// signIn only starts the flow, so the second check passes only if the helper already
		// reports signed in; otherwise nothing is submitted.
		if (!isSignedIn()) {
			signIn();
		}

		if (isSignedIn()) {
			int keyResId = 0;
			Logger.log("DEBUG", "leaderboardId : " + leaderboardId );
			// Routing: an ID of 0 or less goes to the career board, 199 goes to the victory board,
			// and any other positive N goes to the resource named "leaderboard_deal_N", so 5 reads
			// leaderboard_deal_5. The two named boards use submitScoreImmediate, while deal boards
			// use submitScore without waiting for a result.
			if(leaderboardId <= 0)
				Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(),
								getString(R.string.leaderboard_career), score);
			else if(leaderboardId==199)
				Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(),
								getString(R.string.leaderboard_victory), score);
			else if(leaderboardId > 0) {
				try {
					keyResId = R.string.class.getField("leaderboard_deal_" + leaderboardId).getInt(null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				Games.Leaderboards.submitScore(gameHelper.getApiClient(),
						getString(keyResId), score);
			}
		}
	}

	@Override
	public void showAchievement() {
		if (isSignedIn()) {
			// Request code 1; onActivityResult forwards the result to the helper.
			startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
					1);
		} else {
			signIn();
		}
	}

	@Override
	public void showScore() {
		if (isSignedIn()) {
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()),
					1);
		} else {
			signIn();
		}
	}

	/**
	 * synchronized only covers starting the thread; the result callback runs later and outside
	 * that lock.
	 */
	public synchronized void getScoreFromGMS() {
		new Thread(new Runnable() {
			public void run()
			{
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gameHelper.getApiClient(), getString(R.string.leaderboard_career), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
						.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
								Logger.log("DEBUG","JRCH gotScoreFromGMS...");

								// Same player with server 500 and local 300: local becomes 500.
								// Another account: the server value replaces local whatever it is.
								// Same player with server 300 and local 500: the local 500 is
								// resubmitted to the career board through ID 0.
								if (isScoreResultValid(scoreResult))
								{
									// Cached in a static GameHelper field, which getCareerScore
									// returns.
									GameHelper.careerScore = scoreResult.getScore().getRawScore();

									/**
									 * This gets the sum of scores from the Player
									 * If current Player = previous Player sync the score
									 * If current Player != previous Player then forced update the score
									 */
									if (GameHelper.careerScore >= User.getInstance().getCareerScore() && prevPlayerId.equalsIgnoreCase(currentPlayerId)) {
										User.getInstance().setCareerScore(GameHelper.careerScore);
									} else if (!prevPlayerId.equalsIgnoreCase(currentPlayerId)) {
										User.getInstance().setCareerScore(GameHelper.careerScore);
									} else if (prevPlayerId.equalsIgnoreCase(currentPlayerId))
										game.playServices.submitScore(User.getInstance().getCareerScore(), 0);
								}
							}
						});
			}
		}).start();
	}

	private boolean isScoreResultValid(Leaderboards.LoadPlayerScoreResult scoreResult)
	{
		// A non-null result is logged before it is checked.
		if (scoreResult != null) {
			Logger.log("DEBUG", "JRCH scoreResult status: " + scoreResult.getStatus() + " with score=" + scoreResult.getScore() );
		}
		// Valid only when the result exists, its status is STATUS_OK and it carries a score entry.
		return (scoreResult != null) && (scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) && (scoreResult.getScore() != null);
	}

	@Override
	public synchronized long getCareerScore() { return GameHelper.careerScore; }

	public synchronized void getRankFromGMS() {
		new Thread(new Runnable() {
			public void run()
			{
				// The second argument forces a reload from the server instead of cached data.
				Games.Achievements.load(gameHelper.getApiClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>(){
					@Override
					public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
						AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
						Iterator<Achievement> aIterator = achievementBuffer.iterator();
						// The loop below proceeds only for a non-empty buffer and reads entries
						// again by index.
						if (aIterator.hasNext()) {
							Achievement achievement = aIterator.next();

							// Walks the first N achievements, where N is the ordinal of the local
							// rank; for example, ordinal 3 visits indices 0 to 2. This relies on
							// the buffer listing achievements in rank order. The last unlocked
							// entry visited sets achievedRank. Locked entries are fully
							// incremented and unlocked so the server catches up to the local rank.
							// A SANDHURST CADET never triggers increments.
							for(int i = 0;i < User.getInstance().getRank().getId().ordinal();i++) {
								Achievement ach = loadAchievementsResult.getAchievements().get(i);

								Logger.log("DEBUG", "JRCH gotRankFromGMS... " + ach + " " + ach.getState() );
								Logger.log("DEBUG", "User Rank :" + User.getInstance().getRank().getName() );


								if(User.getInstance().getRank().getName().equalsIgnoreCase("SANDHURST CADET") || ach.getState() == Achievement.STATE_UNLOCKED)
								{
									if(ach.getState() == Achievement.STATE_UNLOCKED)
									{
										// Stored upper-cased in a static GameHelper field, which
										// getAchievedRank returns, so the last unlocked entry
										// visited wins.
										GameHelper.achievedRank = ach.getName().toUpperCase();
									}
								}
								else
								{
									Logger.log("DEBUG", "Im here to increment.." +  ach.getName() );
									// Incrementing by the achievement's total step count completes
									// it, and the unlock then marks it achieved.
									Games.Achievements.incrementImmediate(gameHelper.getApiClient(),
											ach.getAchievementId(), ach.getTotalSteps());
									Games.Achievements.unlockImmediate(gameHelper.getApiClient(), ach.getAchievementId());
								}
							}
						}
						// The buffer is released whether or not it held any achievement.
						achievementBuffer.release();
					}
				});
			}
		}).start();
	}

	@Override
	public synchronized String getAchievedRank() { return GameHelper.achievedRank; }

	/**
	 * Mirrors getScoreFromGMS for the victory board: with the same player, a higher server value
	 * replaces local. For example, local 12 and server 15 gives 15. A lower server value makes the
	 * local count resubmit through ID 199, and a different player always takes the server value.
	 */
	public synchronized void getVictoryFromGMS() {
		new Thread(new Runnable() {
			public void run()
			{
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gameHelper.getApiClient(), getString(R.string.leaderboard_victory), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
						.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
								Logger.log("DEBUG", "JRCH gotVictoryFromGMS... " + scoreResult  );

								if (isScoreResultValid(scoreResult))
								{
									// Cached in a static GameHelper field, which getCareerVictory
									// returns.
									GameHelper.careerVictory = scoreResult.getScore().getRawScore();
									Logger.log("DEBUG", "JRCH getVictoryFromGMS..." + GameHelper.careerVictory);

									/**
									 * This gets the sum of scores from the Player
									 * If current Player = previous Player sync the score
									 * If current Player != previous Player then forced update the score
									 */
									if (GameHelper.careerVictory >= User.getInstance().getCareerVictory() && prevPlayerId.equalsIgnoreCase(currentPlayerId)) {
										User.getInstance().setCareerVictory(GameHelper.careerVictory);
									} else if (!prevPlayerId.equalsIgnoreCase(currentPlayerId)) {
										User.getInstance().setCareerVictory(GameHelper.careerVictory);
									} else
										game.playServices.submitScore(User.getInstance().getCareerVictory(), 199);
								}
							}
						});
			}
		}).start();
	}

	@Override
	public synchronized long getCareerVictory() { return GameHelper.careerVictory; }

	@Override
	public boolean isSignedIn() {
		return gameHelper.isSignedIn();
	}

	@Override
	public void openPlayGames() {
		// A null launch intent means the Play Games app is not installed. The code throws into its
		// own catch so that this case ends with no action.
		PackageManager pm = getPackageManager();
		try {
			Intent i = pm.getLaunchIntentForPackage("com.google.android.play.games");
			if(i != null) {
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(i);
			} else {
				throw new PackageManager.NameNotFoundException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Play Games app is not installed
		}
	}

	/**
	 * The dialog is built in code and posted to the UI thread. When editor is null, tapping rate
	 * opens the store without storing the flag. Cancelling the dialog, as with "Remind me later",
	 * leaves the flag unset.
	 */
	public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					final Dialog ratingDialog = new Dialog(mContext);
					ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.VERTICAL);

					TextView tv = new TextView(mContext);
					String ratingString = "<b>By George, you're getting the hang of this! </b> \n Would you do us the honour of a 5-star rating?";
					// Html.fromHtml treats the newline in the string as whitespace, so the line
					// only breaks where the text wraps.
					tv.setText(Html.fromHtml(ratingString));
					tv.setTextColor(Color.BLACK);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(0, 0, 0, 80);
					ll.addView(tv);

					Button b1 = new Button(mContext);
					b1.setText("Remind me later");
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ratingDialog.dismiss();
						}
					});
					ll.addView(b1);

					Button b2 = new Button(mContext);
					b2.setText("Rate Churchill Solitaire");
					b2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (editor != null) {
								editor.putBoolean("user_rating", true);
								editor.apply();
							}
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.welvera.churchill")));
							ratingDialog.dismiss();
						}
					});
					ll.addView(b2);

					ll.setBackgroundColor(Color.WHITE);
					ll.setPadding(40, 80, 40, 80);

					ratingDialog.setContentView(ll);

					ratingDialog.show();
				}
			});
		} catch (final Exception ex) {
			System.out.println("Rating dialog error: " + ex.getMessage() + ".");
		}
	}

	@Override
	public void saveGamesData(final byte[] data) {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
		// thread, where the blocking awaits are allowed. Each await allows up to 5 seconds, and a
		// timeout shows up as a non-success status, which returns false.
		AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// Temporary animated progress spinner...
				showProgressDialog("Saving game data...");
			}

			@Override
			protected Boolean doInBackground(Void... void1) {
				// Open the Snapshot...
				Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
						gameHelper.getApiClient(), snapshotName, true)
						.await(5, TimeUnit.SECONDS);

				// A conflict is resolved as in readGamesData, and the data is then written to the
				// snapshot that resolving opens.
				if (open.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					open = resolveToNewer(open);
				}
				if (!open.getStatus().isSuccess()) {
					Log.w("DEBUG", "Could not open Snapshot for update.");
					return false;
				}
				// Change data but leave existing metadata...
				Snapshot snapshot = open.getSnapshot();
				// Replaces the whole contents; EMPTY_CHANGE leaves description and other metadata
				// as they were.
				snapshot.getSnapshotContents().writeBytes(data);

				Snapshots.CommitSnapshotResult commit =
						Games.Snapshots.commitAndClose(
								gameHelper.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE)
								.await(5, TimeUnit.SECONDS);

				if (!commit.getStatus().isSuccess()) {
					Log.w("DEBUG", "Failed to commit Snapshot.");
					return false;
				}
				// No failures...
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Dismiss progress dialog
				if(success) {
				}
				// The spinner is dismissed whatever the outcome.
				dismissProgressDialog();
			}
		};

		// Returns at once; the caller is not told whether the save succeeded.
		updateTask.execute();
	}


	/**
	 * Resolves a snapshot conflict by keeping the most recently modified snapshot, and waits for
	 * the snapshot that resolving opens.
	 */
	private Snapshots.OpenSnapshotResult resolveToNewer(Snapshots.OpenSnapshotResult conflicted) {
		Snapshot snapshot = conflicted.getSnapshot();
		Snapshot conflictSnapshot = conflicted.getConflictingSnapshot();

		Snapshot resolvedSnapshot = snapshot;
		// A strictly newer conflicting copy wins, and equal timestamps keep the originally opened
		// snapshot.
		if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
			resolvedSnapshot = conflictSnapshot;
		}

		// The result can itself report another conflict, which saveGamesData then treats as a
		// failed open.
		return Games.Snapshots.resolveConflict(gameHelper.getApiClient(),
				conflicted.getConflictId(), resolvedSnapshot).await(5, TimeUnit.SECONDS);
	}

	@Override
	public byte[] readGamesData() {
		// Results arrive through the callback, which writes savedData and then counts down the
		// latch the caller waits on. A failed read leaves the previous value, and the initial
		// value is an empty array. When not connected, this only starts a connection and returns
		// the current value.
		if(gameHelper.getApiClient().isConnected()) {
			// Passing false means a missing snapshot is not created; that case reaches the final
			// else branch and just releases the latch.
			PendingResult<Snapshots.OpenSnapshotResult> pendingResult = Games.Snapshots.open(gameHelper.getApiClient(), snapshotName, false);
			showProgressDialog("Restoring Purchases");
			// Each branch counts down exactly once. The conflict branch moves to a new thread
			// because resolveToNewer blocks on await, which the Play services client does not
			// allow on the main thread that delivers callbacks.
			final CountDownLatch done = new CountDownLatch(1);
			ResultCallback<Snapshots.OpenSnapshotResult> callback = new ResultCallback<Snapshots.OpenSnapshotResult>() {
				@Override
				public void onResult(final Snapshots.OpenSnapshotResult openSnapshotResult) {
					System.out.println("Read Data Status.." + openSnapshotResult.getStatus().getStatus());
					if (openSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

						try {
							// An IOException leaves savedData at its previous value, and the latch
							// is still released.
							savedData = openSnapshotResult.getSnapshot().getSnapshotContents().readFully();
							System.out.println("saved Data readyFully() : " + new String(savedData));
						} catch (IOException e) {

						}
						done.countDown();
					} else if (openSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {

							// Resolve the conflict by keeping the most recently modified snapshot
							new Thread(new Runnable() {
								@Override
								public void run() {
									Snapshots.OpenSnapshotResult resolveResult = resolveToNewer(openSnapshotResult);

									if (resolveResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
										try {
											savedData = resolveResult.getSnapshot().getSnapshotContents().readFully();
											System.out.println("saved Data readyFully() after resolving conflict : " + new String(savedData));
										} catch (IOException e) {

										}
									}
									done.countDown();
								}
							}).start();
					} else {
						System.out.println("Status on else.." + openSnapshotResult.getStatus().getStatus());
						done.countDown();
					}
				}
			};
			pendingResult.setResultCallback(callback);
			try {
				// Waits with no timeout until one of the callback branches counts down.
				done.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Runs on the caller's thread rather than being posted to the UI thread.
			dismissProgressDialog();
			System.out.println("returning savedData : " + new String(savedData));
		} else {
			gameHelper.getApiClient().connect();
		}
		return savedData;
	}

	private void showProgressDialog(final String msg) {
		// Posted to the UI thread so that game or worker threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog == null){
					mProgressDialog = new ProgressDialog(AndroidLauncher.this);
					mProgressDialog.setIndeterminate(true);
				}
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
		});
	}

	private void dismissProgressDialog() {
		// Runs on the calling thread, and only when the dialog exists and is showing.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showToast(final String message) {
		// Posted to the UI thread so that the game thread can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network, because getActiveNetworkInfo then returns null.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public String getCurrentPlayer() {
		// Returns null while signed out, so callers must be signed in to get an ID.
		return isSignedIn() ? Games.Players.getCurrentPlayerId(gameHelper.getApiClient()) : null;
	}

	@Override
	public boolean comparePlayers() {
		// False until a sign-in completes, since prevPlayerId is only set in onSignInSucceeded.
		return prevPlayerId != null && prevPlayerId.equalsIgnoreCase(currentPlayerId);
	} //Verify the previous Player is same or different

}
