/*
 * Runs the whole app under Robolectric through GameRunner and checks Play Games from outside. Each
 * test writes the local career into stored settings before the launch, then drives the launcher on
 * the GL thread and polls with frameUntil until the effect shows. Checks go through the best,
 * unlocked and snapshot helpers at the bottom. The User singleton, the static
 * AndroidLauncher.currentPlayerId and the cloud are state shared between the app and the test.
 * Sign-in and saving finish over later frames, so they are waited for, never assumed.
 */
package com.welvera.churchill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.models.User;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.screens.HomeScreen;
import com.welvera.churchill.views.MyLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play Games as the launcher runs it: sign-in with the career sync, leaderboards,
 * achievements and the cloud save. The test reads and seeds the cloud through a client of its
 * own, as another device of the same player would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	/**
	 * These are resource names, not board ids; id() and best() resolve them through R.string to
	 * the id the launcher submits to.
	 */
	private static final String CAREER = "leaderboard_career";
	private static final String VICTORY = "leaderboard_victory";

	// The first start signs in; a higher cloud score replaces the local one, more local
	// victories are submitted, and the rank achievements up to the local rank are caught up.
	@Test
	public void signInSyncsTheCareerBothWays() {
		// This must run before launch because the app reads its settings at start. firstStart true
		// makes the home screen sign in by itself, so this test never calls signIn.
		saveLocalCareer(3500, 3, true);	// a captain
		GameRunner run = GameRunner.launch();
		GoogleApiClient cloud = cloud(run);
		// The cloud holds a higher career (4000 over the local 3500), fewer victories (2 under the
		// local 3) and only the lowest rank achievement, so each direction of the sync is
		// exercised.
		Games.Leaderboards.submitScoreImmediate(cloud, id(run, CAREER), 4000);
		Games.Leaderboards.submitScoreImmediate(cloud, id(run, VICTORY), 2);
		Games.Achievements.unlockImmediate(cloud, id(run, "achievement_second_lieutenant"));

		HomeScreen home = run.waitFor(HomeScreen.class);
		// The sync spreads over frames, so all three results are polled together: the local score
		// raised to 4000, the cloud victory count raised to 3 and Captain unlocked.
		assertTrue("no sync", run.frameUntil(() -> User.getInstance().getCareerScore() == 4000
				&& Long.valueOf(3).equals(best(run, cloud, VICTORY)) && unlocked(cloud).contains("Captain"), 10000));
		// Two more frames let the home screen redraw its labels after the sync, before they are
		// read below.
		run.frames(2);

		assertTrue(run.launcher.isSignedIn());
		assertEquals(4000, run.launcher.getCareerScore());
		assertEquals(3, User.getInstance().getCareerVictory());
		assertEquals(Long.valueOf(4000), best(run, cloud, CAREER));
		// The catch-up unlocks every rank from the lowest up to the local Captain, not only
		// Captain; the expected list is in the order the cloud returns them.
		assertEquals(Arrays.asList("Second Lieutenant", "First Lieutenant", "Captain"), unlocked(cloud));
		// The achieved rank matches the single achievement in the cloud before sign-in, not the
		// Captain now shown on screen.
		assertEquals("SECOND LIEUTENANT", run.launcher.getAchievedRank());
		// GameRunner.field reads the screen's private label by name.
		assertEquals("4000", GameRunner.<MyLabel>field(home, "lblCarScoreVal").getText().toString());
		assertEquals("CAPTAIN", GameRunner.<MyLabel>field(home, "lblRankVal").getText().toString());

		// Leaving the app signs out; coming back signs in again.
		run.whileDrawing(() -> run.controller.pause().stop());
		assertFalse(run.launcher.isSignedIn());
		assertNull(run.launcher.getCurrentPlayer());
		// Returning runs restart, start and resume in that order; sign-in then completes
		// asynchronously, so it is polled.
		run.whileDrawing(() -> run.controller.restart().start().resume());
		assertTrue(run.frameUntil(() -> run.launcher.isSignedIn(), 5000));
	}

	// When another player signs in on this device, the cloud career replaces the local one
	// even when lower.
	@Test
	public void anotherPlayerTakesTheCloudCareer() {
		// firstStart is false, so the home screen stays signed out until the explicit signIn
		// below.
		saveLocalCareer(3500, 3, false);
		GameRunner run = GameRunner.home();
		GoogleApiClient cloud = cloud(run);
		// The cloud career (1200) is lower than the local 3500, so only a player change can
		// explain the local score dropping.
		Games.Leaderboards.submitScoreImmediate(cloud, id(run, CAREER), 1200);
		Games.Leaderboards.submitScoreImmediate(cloud, id(run, VICTORY), 1);
		// The launcher compares this static id with the player who signs in ("local_player"), so
		// the mismatch makes comparePlayers false.
		AndroidLauncher.currentPlayerId = "someone_else";

		run.onGlThread(() -> run.launcher.signIn());
		assertTrue(run.frameUntil(() -> User.getInstance().getCareerScore() == 1200
				&& User.getInstance().getCareerVictory() == 1, 10000));
		assertEquals("local_player", run.launcher.getCurrentPlayer());
		assertFalse(run.launcher.comparePlayers());
		assertEquals(1, run.launcher.getCareerVictory());
		// At 1200 the rank falls from the local Captain to Second Lieutenant.
		assertEquals(Rank.RankID.SECOND_LIEUTENANT, User.getInstance().getRank().getId());
		// The cloud still shows 1200, so the higher local 3500 was not pushed for the new player.
		assertEquals(Long.valueOf(1200), best(run, cloud, CAREER));
	}

	// Signed out there is no player; without cloud entries the local career stays and nothing
	// is submitted, while the rank achievements still catch up.
	@Test
	public void signInWithoutCloudEntriesKeepsTheLocalCareer() {
		saveLocalCareer(3500, 3, false);
		GameRunner run = GameRunner.home();
		GoogleApiClient cloud = cloud(run);
		// Before any sign-in there is no current player.
		assertFalse(run.launcher.isSignedIn());
		assertNull(run.launcher.getCurrentPlayer());

		run.onGlThread(() -> run.launcher.signIn());
		// The achievement catch-up is the only visible sign the sync ran; five more frames give a
		// late submission time to appear before the absences are asserted.
		assertTrue(run.frameUntil(() -> unlocked(cloud).contains("Captain"), 10000));
		run.frames(5);
		assertEquals(3500, User.getInstance().getCareerScore());
		assertEquals(3, User.getInstance().getCareerVictory());
		// best gives null when the player has no entry on that board.
		assertNull(best(run, cloud, CAREER));
		assertNull(best(run, cloud, VICTORY));
		// With no cloud entries the launcher keeps 0 and an empty rank rather than the local
		// values.
		assertEquals(0, run.launcher.getCareerScore());
		assertEquals("", run.launcher.getAchievedRank());
		assertEquals("local_player", run.launcher.getCurrentPlayer());
		assertTrue(run.launcher.comparePlayers());
	}

	// Scores go to the career board (0 and below), the victory board (199) or the deal's board.
	@Test
	public void submittedScoresReachTheirBoards() {
		GameRunner run = signedIn();
		GoogleApiClient cloud = cloud(run);
		run.onGlThread(() -> {
			// The second argument picks the board: 0 and -2 both go to the career board, where 800
			// beats 700.
			run.launcher.submitScore(700, 0);
			run.launcher.submitScore(800, -2);
			// 199 goes to the victory board, while 198 and 1 still reach their own deal boards.
			run.launcher.submitScore(5, 199);
			run.launcher.submitScore(950, 12);
			run.launcher.submitScore(90, 1);
			run.launcher.submitScore(60, 198);
		});
		assertEquals(Long.valueOf(800), best(run, cloud, CAREER));
		assertEquals(Long.valueOf(5), best(run, cloud, VICTORY));
		assertEquals(Long.valueOf(950), best(run, cloud, "leaderboard_deal_12"));
		assertEquals(Long.valueOf(90), best(run, cloud, "leaderboard_deal_1"));
		assertEquals(Long.valueOf(60), best(run, cloud, "leaderboard_deal_198"));
	}

	// The boards and achievements open when signed in; signed out they sign in instead.
	@Test
	public void showingBoardsAndAchievementsSignsInFirst() {
		saveLocalCareer(0, 0, false);
		GameRunner run = GameRunner.home();
		ShadowActivity activity = shadowOf(run.launcher);
		// Signed out, showScore starts no activity; it starts a sign-in instead, which is then
		// polled.
		run.onGlThread(() -> run.launcher.showScore());
		assertNull(activity.getNextStartedActivityForResult());
		assertTrue(run.frameUntil(() -> run.launcher.isSignedIn(), 5000));

		run.onGlThread(() -> run.launcher.showScore());
		ShadowActivity.IntentForResult boards = activity.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", boards.intent.getAction());
		// The leaderboards screen is started for a result with request code 1.
		assertEquals(1, boards.requestCode);

		// signOut is called directly, off the GL thread.
		run.launcher.signOut();
		run.onGlThread(() -> run.launcher.showAchievement());
		assertNull(activity.getNextStartedActivityForResult());
		assertTrue(run.frameUntil(() -> run.launcher.isSignedIn(), 5000));
		run.onGlThread(() -> run.launcher.showAchievement());
		ShadowActivity.IntentForResult achievements = activity.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
	}

	// A promotion unlocks its rank's achievement.
	@Test
	public void promotionUnlocksItsAchievement() {
		GameRunner run = signedIn();
		GoogleApiClient cloud = cloud(run);
		// The rank supplies the achievement id, as a promotion would.
		run.onGlThread(() -> run.launcher.unlockAchievement(new Rank(Rank.RankID.CAPTAIN).getAchievementId()));
		assertEquals(Arrays.asList("Captain"), unlocked(cloud));
	}

	// Every rank's id reaches its own achievement; unknown names, the cadet's empty id and a
	// signed-out player send nothing.
	@Test
	public void achievementsByName() {
		saveLocalCareer(0, 0, false);
		GameRunner run = GameRunner.home();
		GoogleApiClient cloud = cloud(run);
		// This unlock happens signed out; the empty list at the later check shows it was dropped,
		// not queued until the sign-in.
		run.onGlThread(() -> run.launcher.unlockAchievement("achievement_major"));
		assertEquals(new ArrayList<String>(), unlocked(cloud));

		run.onGlThread(() -> run.launcher.signIn());
		assertTrue(run.frameUntil(() -> run.launcher.isSignedIn(), 5000));
		run.onGlThread(() -> {
			run.launcher.unlockAchievement("achievement_nobody");
			// The cadet's achievement id is empty, and unlocking it sends nothing.
			run.launcher.unlockAchievement(new Rank(Rank.RankID.CADET).getAchievementId());
		});
		assertEquals(new ArrayList<String>(), unlocked(cloud));

		List<String> expected = new ArrayList<>();
		// Going through RankID in order, each step checks that exactly the ranks so far are
		// unlocked and in that order; the cadet is skipped because it has no achievement.
		for (Rank.RankID id : Rank.RankID.values()) {
			if (id == Rank.RankID.CADET) continue;
			Rank rank = new Rank(id);
			run.onGlThread(() -> run.launcher.unlockAchievement(rank.getAchievementId()));
			expected.add(rank.getName());
			assertEquals(expected, unlocked(cloud));
		}
		// Achievement ids that are not ranks go through the same call.
		run.onGlThread(() -> run.launcher.unlockAchievement("achievement_victory_200"));
		expected.add("Victory 200");
		assertEquals(expected, unlocked(cloud));
	}

	// The game's save data written to the cloud comes back the same.
	@Test
	public void cloudSaveRoundTrip() {
		GameRunner run = signedIn();
		GoogleApiClient cloud = cloud(run);
		// SaveData takes arrays of 204 entries here; only index 8 is set, so the round trip also
		// checks that positions are kept.
		int[] scores = new int[204];
		long[] times = new long[204];
		scores[8] = 1450;
		times[8] = 312L;
		byte[] bytes = SaveData.serialize(new SaveData(17, 23, scores, times));

		run.onGlThread(() -> run.launcher.saveGamesData(bytes));
		// The save completes asynchronously, so it is polled by reading the snapshot through the
		// other client.
		assertTrue("not saved", run.frameUntil(() -> Arrays.equals(bytes, snapshot(cloud)), 10000));

		// A one-element array lets the lambda hand its result back, since it cannot assign a
		// local.
		byte[][] read = new byte[1][];
		run.onGlThread(() -> read[0] = run.launcher.readGamesData());
		assertArrayEquals(bytes, read[0]);
		SaveData data = SaveData.deserialize(read[0]);
		assertEquals(17, data.getUndos());
		assertEquals(23, data.getHints());
		assertArrayEquals(scores, data.getDealScore());
		assertArrayEquals(times, data.getDealTime());
		// readGamesData showed a ProgressDialog while waiting and has dismissed it before
		// returning.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
	}

	// A save from another device that conflicts with this one is resolved to the newer.
	@Test
	public void aConflictingSaveResolvesToTheNewer() {
		GameRunner run = signedIn();
		GoogleApiClient otherDevice = cloud(run);
		byte[] mine = {1, 2, 3};
		byte[] theirs = {7, 8, 9};
		// The other device opens the snapshot before this device saves, so its commit afterwards
		// conflicts with that save.
		Snapshot opened = Games.Snapshots.open(otherDevice, "SNAPSHOT_CHURCHILL", true).await(1, TimeUnit.SECONDS).getSnapshot();
		run.onGlThread(() -> run.launcher.saveGamesData(mine));
		assertTrue("not saved", run.frameUntil(() -> Arrays.equals(mine, snapshot(otherDevice)), 10000));
		// The short sleep gives the other device's commit a later time, making it the newer side
		// that the read must pick.
		GameRunner.sleep(5);
		opened.getSnapshotContents().writeBytes(theirs);
		Games.Snapshots.commitAndClose(otherDevice, opened, SnapshotMetadataChange.EMPTY_CHANGE);

		byte[][] read = new byte[1][];
		run.onGlThread(() -> read[0] = run.launcher.readGamesData());
		assertArrayEquals(theirs, read[0]);
		// The resolution is also written back, so the cloud now holds theirs.
		assertArrayEquals(theirs, snapshot(otherDevice));
	}

	// A read answered late, here behind a busy main thread, still gives the save.
	@Test
	public void aLateReadStillGivesTheSave() {
		GameRunner run = signedIn();
		byte[] mine = {1, 2, 3};
		run.onGlThread(() -> run.launcher.saveGamesData(mine));
		assertTrue("not saved", run.frameUntil(() -> Arrays.equals(mine, snapshot(cloud(run))), 10000));

		// A long sleep posted to the main looper delays anything answered through the main thread;
		// the read must still wait for and return the save.
		new Handler(Looper.getMainLooper()).post(() -> GameRunner.sleep(5000));
		byte[][] read = new byte[1][];
		run.onGlThread(() -> read[0] = run.launcher.readGamesData());
		assertArrayEquals(mine, read[0]);
	}

	// A save made while two saves of another device conflict resolves the conflict and is kept.
	@Test
	public void savingOverAConflictKeepsTheSave() {
		GameRunner run = signedIn();
		GoogleApiClient otherDevice = cloud(run);
		// Two opens of the same snapshot committed in reverse order leave a conflict in the cloud
		// for the next save to resolve.
		Snapshot first = Games.Snapshots.open(otherDevice, "SNAPSHOT_CHURCHILL", true).await(1, TimeUnit.SECONDS).getSnapshot();
		Snapshot second = Games.Snapshots.open(otherDevice, "SNAPSHOT_CHURCHILL", true).await(1, TimeUnit.SECONDS).getSnapshot();
		Games.Snapshots.commitAndClose(otherDevice, second, SnapshotMetadataChange.EMPTY_CHANGE);
		Games.Snapshots.commitAndClose(otherDevice, first, SnapshotMetadataChange.EMPTY_CHANGE);

		byte[] mine = {4, 5, 6};
		run.onGlThread(() -> run.launcher.saveGamesData(mine));
		assertTrue("not saved", run.frameUntil(() -> Arrays.equals(mine, snapshot(otherDevice)), 10000));
	}

	// With nothing saved the read gives nothing; signed out it gives at once and signs in.
	@Test
	public void readingWithoutASave() {
		GameRunner run = signedIn();
		byte[][] read = new byte[1][];
		run.onGlThread(() -> read[0] = run.launcher.readGamesData());
		// With nothing saved the read gives an empty array, not null.
		assertEquals(0, read[0].length);

		run.launcher.signOut();
		long start = System.currentTimeMillis();
		run.onGlThread(() -> read[0] = run.launcher.readGamesData());
		// Signed out, the read returns within 3000 ms without waiting, and the sign-in it starts
		// completes afterwards.
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertEquals(0, read[0].length);
		assertTrue(run.frameUntil(() -> run.launcher.isSignedIn(), 5000));
	}

	/** The home screen after the first start, which signs in. */
	private static GameRunner signedIn() {
		GameRunner run = GameRunner.home();
		assertTrue("not signed in", run.frameUntil(() -> run.launcher.isSignedIn(), 5000));
		return run;
	}

	/**
	 * The career the app keeps in its settings, written before the start; without firstStart the
	 * home screen does not sign in by itself.
	 */
	private static void saveLocalCareer(long score, long victories, boolean firstStart) {
		// The career is stored as JSON under user_data, and commit writes it before the app starts
		// and reads it.
		MenuTest.stored().putString("user_data", "{\"careerScore\":" + score + ",\"careerVictory\":" + victories + "}")
				.putBoolean("isfirsttime", firstStart)
				.commit();
	}

	/** A client of the same player on another device. */
	private static GoogleApiClient cloud(GameRunner run) {
		GoogleApiClient client = new GoogleApiClient(run.launcher, null);
		// The client must be connected before the Games calls below use it.
		client.connect();
		return client;
	}

	private static String id(GameRunner run, String resource) {
		try {
			// R.string's field named by the resource gives the resource id, and getString turns
			// that into the board or achievement id; an unknown name fails the test through
			// AssertionError.
			return run.launcher.getString(R.string.class.getField(resource).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Long best(GameRunner run, GoogleApiClient cloud, String board) {
		// getIdentifier gives 0 for a name with no string resource, so an undefined board reads as
		// null instead of throwing.
		int resource = run.launcher.getResources().getIdentifier(board, "string", run.launcher.getPackageName());
		if (resource == 0) return null;
		LeaderboardScore score = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(cloud, run.launcher.getString(resource),
				LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).await(1, TimeUnit.SECONDS).getScore();
		// A null score means the player has no entry on that board.
		return score == null ? null : score.getRawScore();
	}

	private static List<String> unlocked(GoogleApiClient cloud) {
		List<String> names = new ArrayList<>();
		// Only unlocked achievements are named, in the order the cloud returns them.
		for (Achievement each : Games.Achievements.load(cloud, true).await(1, TimeUnit.SECONDS).getAchievements()) {
			if (each.getState() == Achievement.STATE_UNLOCKED) names.add(each.getName());
		}
		return names;
	}

	static byte[] snapshot(GoogleApiClient cloud) {
		// The snapshot is opened without creating it, so a missing save fails the status and gives
		// null, which is not the same as empty contents.
		Snapshots.OpenSnapshotResult open = Games.Snapshots.open(cloud, "SNAPSHOT_CHURCHILL", false).await(1, TimeUnit.SECONDS);
		try {
			return open.getStatus().isSuccess() ? open.getSnapshot().getSnapshotContents().readFully() : null;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
