/*
 * Drives the game's secondary screens under Robolectric: every test starts a dealt game through
 * FakeGL, and most click a main-screen button to capture the Intent it would start, then build the
 * target activity from that intent. Checks then read the visible rows, dialogs, WebView data or
 * the default SharedPreferences. Dialog clicks reach their listeners only after the main looper is
 * idled, and time-based behaviour is driven by advancing the looper clock. Every test calls
 * gl.finish() so the GL thread ends.
 */
package com.taltator.crazyeights;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.game.logic.GameState;
import com.taltator.crazyeights.timeutils.TimeTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Preference-key string ids indexed by player, so SCORES[1] is the second listed player (Anna
	 * in the highscores rows) and store fills them in this order.
	 */
	private static final int[] SCORES = {R.string.game_state_key_score_player_1, R.string.game_state_key_score_player_2,
			R.string.game_state_key_score_player_3, R.string.game_state_key_score_player_4, R.string.game_state_key_score_player_5};
	private static final int[] WINS = {R.string.game_state_key_wins_player_1, R.string.game_state_key_wins_player_2,
			R.string.game_state_key_wins_player_3, R.string.game_state_key_wins_player_4, R.string.game_state_key_wins_player_5};

	@Test
	public void helpAndAboutPagesHaveEveryPlaceholderFilled() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		// Both pages are captured in the default locale first; the German load below is compared
		// against this help text.
		String help = loadedPage(gl, R.id.button_help);
		String about = loadedPage(gl, R.id.button_info);
		// A language without its own help file gets the filled default page.
		Locale locale = Locale.getDefault();
		// The default locale is process-wide, so the finally restores it even when the assertion
		// fails.
		Locale.setDefault(Locale.GERMAN);
		try {
			assertEquals(help, loadedPage(gl, R.id.button_help));
		} finally {
			Locale.setDefault(locale);
		}
		gl.finish();
		for (String page : new String[] {help, about}) {
			// Any %name% token or base-URL marker left in the page means a placeholder was not
			// replaced.
			assertFalse(page, Pattern.compile("%[a-z0-9_-]+%|LITEGAMES_BASE|FACEBOOK_BASE").matcher(page).find());
		}
		assertTrue(help.contains(string(R.string.help_point4_1)));
		// Newlines in the string resource must appear as <br/> in the HTML.
		assertTrue(help.contains(string(R.string.help_point2_1).replace("\n", "<br/>")));
		assertTrue(about.contains("App version: 1.6.106"));
		assertTrue(about.contains("AATKit version: " + AATKit.getFullVersion() + "-"));
		assertTrue(about.contains("market://details?id=" + gl.activity.getPackageName()));
	}

	@Test
	public void highscoresListHighestFirstAndClearOnlyAfterOk() throws Exception {
		// Only four scores are stored, so the fifth score key stays unset; five wins are stored to
		// show the list stops at the player count.
		store(SCORES, "3", "10", "0", "7");
		store(WINS, "1", "0", "4", "2", "9");
		FakeGL gl = FakeGL.startDealtGame();
		Intent intent = clicked(gl, R.id.button_highscores);
		// The main screen is paused while the highscores screen runs, as when it is covered.
		gl.controller.pause();
		HighscoresActivity screen = Robolectric.buildActivity(HighscoresActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.highscores_listView);
		// Four players by default, so the fifth stored win is not listed.
		assertEquals(Arrays.asList(string(R.string.highscores_current_game), "Anna - 10", "Clara - 7", "You - 3", "Ben - 0",
				string(R.string.highscores_total), "Ben - 4", "Clara - 2", "You - 1", "Anna - 0",
				string(R.string.highscores_options), string(R.string.highscores_clear_current), string(R.string.highscores_clear_total)),
				rows(list));

		// Row 11 is "clear current"; cancelling its dialog must leave Anna's stored 10 as it was.
		press(clickRow(list, 11), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("10", prefs().getString(string(SCORES[1]), null));
		AlertDialog confirm = clickRow(list, 12);
		assertEquals(string(R.string.highscores_question_clear_total), shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		// All five win keys are reset, including the fifth one that is never listed.
		for (int i = 0; i < 5; i++) {
			assertEquals("0", prefs().getString(string(WINS[i]), null));
		}
		// Clearing totals leaves current scores alone, and the rebuilt list still starts with Anna
		// - 10.
		assertEquals("10", prefs().getString(string(SCORES[1]), null));
		assertEquals("Anna - 10", rows(list).get(1));
		// All totals tie at 0, so only membership in rows 6 to 9 is checked, not their order.
		assertTrue(rows(list).subList(6, 10).containsAll(Arrays.asList("You - 0", "Anna - 0", "Ben - 0", "Clara - 0")));

		// Cleared scores stay cleared when the game comes back.
		assertEquals(10, gl.gameLogic.playerScore[1]);
		// The game still holds 10 in memory; once the clear is confirmed and the game resumed,
		// idleUntil waits for it to read 0.
		press(clickRow(list, 11), DialogInterface.BUTTON_POSITIVE);
		gl.controller.resume();
		gl.idleUntil(() -> gl.gameLogic.playerScore[1] == 0);
		gl.finish();
	}

	@Test
	public void settingsRefuseUsedSpecialCardAndRestartWithNewPlayerCountAfterOk() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		Intent intent = clicked(gl, R.id.button_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		// The lose-turn card is the queen by default, so the wish card may not take it.
		String wishKey = string(R.string.setting_key_wish_card);
		// pick returns the listener's verdict; false leaves the stored wish card at "eight".
		assertFalse(pick(settings, wishKey, "queen"));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.settings_dialog_special_card_already_used), shadowOf(refused).getMessage().toString());
		press(refused, DialogInterface.BUTTON_POSITIVE);
		assertEquals("eight", prefs().getString(wishKey, null));

		String playersKey = string(R.string.setting_key_number_of_players);
		// A player-count change is refused at first; "4" stays until the restart dialog is
		// confirmed.
		assertFalse(pick(settings, playersKey, "2"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.settings_question_change_setting_requres_game_restart), shadowOf(confirm).getMessage().toString());
		assertEquals("4", prefs().getString(playersKey, null));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", prefs().getString(playersKey, null));

		// The result code carries flags that the decode methods read: restart yes, card reload no.
		int result = shadowOf(settings).getResultCode();
		assertTrue(SettingsActivity.decodeResultIsRestartGame(result));
		assertFalse(SettingsActivity.decodeResultIsReloadCards(result));
		// Handing the result back as if settings had finished; with two players hands[2] is empty
		// after the redeal, which is what the wait looks for.
		shadowOf(gl.activity).receiveResult(intent, result, null);
		gl.idleUntil(() -> {
			GameState s = gl.gameLogic.getGameState();
			return s != null && s.hands[2].isEmpty();
		});
		GameState state = gl.gameLogic.getGameState();
		assertEquals(5, state.hands[0].size());
		assertFalse(state.hands[1].isEmpty());
		// The two hands, pile and deck together still hold all 52 cards.
		assertEquals(52, state.hands[0].size() + state.hands[1].size() + state.pile.size() + state.deck.size());
		gl.finish();
	}

	@Test
	public void timeTrackerLogsFifteenAndThirtyMinutesOfForegroundOnce() throws Exception {
		// The tracker is static and outlives the Application of an earlier test in this JVM.
		setStatic("application", null);
		// The three static fields are reset before the game starts, so the counts below come only
		// from this test's time.
		setStatic("accumulatedMillis", 0L);
		setStatic("resumedAtMillis", -1L);
		FakeGL gl = FakeGL.startDealtGame();
		idleMinutes(10);
		gl.controller.pause();
		idleMinutes(20);
		// Only 10 foreground minutes so far; the 20 paused minutes must not count.
		assertEquals(0, logged("playingDuration_15minutes") + logged("playingDuration_30minutes"));
		gl.controller.resume();
		idleMinutes(6);
		// 10 + 6 = 16 foreground minutes passes 15, so that event is logged exactly once.
		assertEquals(1, logged("playingDuration_15minutes"));
		assertEquals(0, logged("playingDuration_30minutes"));
		// 16 + 15 + 30 = 61 minutes passes 30; neither event is logged a second time.
		idleMinutes(15);
		idleMinutes(30);
		assertEquals(1, logged("playingDuration_15minutes"));
		assertEquals(1, logged("playingDuration_30minutes"));
		gl.finish();
	}

	@Test
	public void rateDialogFiveSecondsAfterResumeOnceThirtyMinutesArePlayed() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		String totalKey = string(R.string.game_state_key_total_time_played_millis);
		String nextKey = string(R.string.game_state_key_next_rate_this_game_time_millis);
		gl.controller.pause();
		// Pausing stores the total play time; the wait ends once the key exists.
		gl.idleUntil(() -> prefs().contains(totalKey));
		// The splash alone kept the game on screen for 5 s.
		assertTrue(prefs().getLong(totalKey, 0) >= 5000);
		assertFalse(rateDialogShown());

		// 30 minutes of stored play makes the next resume eligible for the rate dialog.
		prefs().edit().putLong(totalKey, 30 * 60000L).commit();
		// A minute away must not count towards the 5 s.
		idleMinutes(1);
		// Taken just before resume so the check below measures the 5 s delay from resume, not from
		// the paused minute.
		long resumedAt = SystemClock.elapsedRealtime();
		gl.controller.resume();
		gl.idleUntil(ScreensTest::rateDialogShown);
		assertTrue(SystemClock.elapsedRealtime() - resumedAt >= 5000);
		// The time for the next prompt is stored as 90 minutes' worth of play.
		assertEquals(90 * 60000L, prefs().getLong(nextKey, 0));

		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Accepting stores -1 and opens the store page for this package.
		assertEquals(-1L, prefs().getLong(nextKey, 0));
		assertEquals("market://details?id=" + gl.activity.getPackageName(),
				shadowOf(gl.activity).getNextStartedActivity().getDataString());
		gl.finish();
	}

	/**
	 * Used as a polling condition: true only while the latest dialog is showing with the rate
	 * title.
	 */
	private static boolean rateDialogShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& string(R.string.rate_this_game_dialog_title).equals(String.valueOf(shadowOf(dialog).getTitle()));
	}

	/** The dialog hands the click to its listener through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The click queues the Intent without launching anything, so the caller builds the activity
	 * itself.
	 */
	private static Intent clicked(FakeGL gl, int buttonId) {
		gl.activity.findViewById(buttonId).performClick();
		return shadowOf(gl.activity).getNextStartedActivity();
	}

	/**
	 * The page is read from the data last passed to loadDataWithBaseURL, since nothing is
	 * rendered.
	 */
	private static String loadedPage(FakeGL gl, int buttonId) {
		LocalizedHtmlActivity page = Robolectric.buildActivity(LocalizedHtmlActivity.class, clicked(gl, buttonId)).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	/** As a choice in the list dialog reaches the preference: the change listener decides whether it is stored. */
	private static boolean pick(SettingsActivity settings, String key, String value) {
		Preference preference = settings.findPreference(key);
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	/**
	 * Each row view is built fresh from the adapter and read as a TextView.
	 */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	/**
	 * If the click shows no dialog, the latest earlier dialog is returned instead.
	 */
	private static AlertDialog clickRow(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * idleFor moves the looper clock forward and runs every task that falls due within those
	 * minutes.
	 */
	private static void idleMinutes(int minutes) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	/**
	 * The trailing space keeps one event name from matching a longer name that starts with it.
	 */
	private static int logged(String event) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
			count += item.msg.contains(event + " ") ? 1 : 0;
		}
		return count;
	}

	/**
	 * TimeTracker's fields are static, so they are set on no instance.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = TimeTracker.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Fewer values than keys leave the remaining keys untouched; commit writes them before the
	 * activity starts.
	 */
	private static void store(int[] keys, String... values) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < values.length; i++) {
			editor.putString(string(keys[i]), values[i]);
		}
		editor.commit();
	}

	/**
	 * The same default preferences the activities read, taken from the test Application.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
