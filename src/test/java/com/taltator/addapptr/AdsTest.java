/*
 * Robolectric tests that drive the game's real ads through AATKit. Each test starts a dealt game
 * with FakeGL, replaces placement configs, idles the main looper until the expected callback or
 * dialog appears, and asserts on it. Before each test, AdController's private delegate is wrapped
 * in a java.lang.reflect.Proxy. The proxy records every AATKit.Delegate call in calls and then
 * forwards it to the game's delegate, so tests can check both the order and the count of
 * callbacks. Reflection also reaches AATKit's static adController and the controller's debug
 * screen helper. Each test ends with gl.finish.
 */
package com.taltator.addapptr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import adrules.AdRulesServer;

import com.facebook.ads.AdView;
import com.taltator.addapptr.ad.fullscreens.AdMobFullscreen;
import com.taltator.addapptr.ad.fullscreens.DFPFullscreen;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.config.PlacementConfig;
import com.taltator.addapptr.module.DebugScreenHelper;
import com.taltator.crazyeights.CrazyEightsApplication;
import com.taltator.crazyeights.FakeGL;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** Delegate callbacks as "method:placementId", in the order the game received them. */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void recordDelegateCallbacks() throws Exception {
		// The game keeps its consent, and the Google adapters whether an ad is on screen, in
		// statics that outlive a test; each test starts as a fresh process would.
		CrazyEightsApplication.managedConsent = null;
		CrazyEightsApplication.cmp = null;
		for (Class<?> adapter : new Class<?>[]{AdMobFullscreen.class, DFPFullscreen.class}) {
			Field showing = adapter.getDeclaredField("isShowingAd");
			showing.setAccessible(true);
			showing.set(null, false);
		}
		// The game's delegate is read before the field is replaced, so the proxy has a target to
		// forward to.
		AdController controller = controller();
		Field field = AdController.class.getDeclaredField("delegate");
		field.setAccessible(true);
		Object game = field.get(controller);
		field.set(controller, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AATKit.Delegate.class}, (proxy, method, args) -> {
			// When the first argument is an Integer, the call is recorded with it. For example,
			// aatkitHaveAd for placement 7 becomes "aatkitHaveAd:7". Other calls are recorded by
			// name alone.
			calls.add(method.getName() + (args != null && args[0] instanceof Integer ? ":" + args[0] : ""));
			// Forwarding keeps the game's own ad handling unchanged and passes its return value
			// back.
			return method.invoke(game, args);
		}));
	}

	/**
	 * Checks four things: the banner is placed in the ad layout; it is detached and silent while
	 * paused; it is reattached with a fresh load on resume; and each BannerRequest gets exactly
	 * one answer.
	 */
	@Test
	public void bannerIsShownInTheGameAndStopsWhilePaused() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		int id = app(gl).getBannerPlacementId();
		String banner = "aatkitHaveAdForPlacementWithBannerView:" + id;
		FrameLayout container = (FrameLayout) AATKit.getPlacementView(id);
		// Loading completes asynchronously, so the test idles until this placement's banner
		// callback is recorded.
		gl.idleUntil(() -> calls.contains(banner));
		assertSame(gl.activity.findViewById(R.id.layout_ads), container.getParent());
		assertTrue(container.getChildAt(0) instanceof BannerPlacementLayout);

		gl.controller.pause();
		assertNull(container.getParent());
		int shown = count(banner);
		// Marks where the paused period starts in calls, so only later entries are checked.
		int events = calls.size();
		// Advances the looper by three reload intervals, which would allow three requests if
		// pausing did not stop them.
		ShadowLooper.idleMainLooper(3 * AdController.BANNER_RELOAD_INTERVAL, TimeUnit.MILLISECONDS);
		// No request while paused: neither a banner nor a refusal (aatkitNoAd).
		for (String call : calls.subList(events, calls.size())) {
			assertFalse(call, call.endsWith(":" + id));
		}

		gl.controller.resume();
		assertSame(gl.activity.findViewById(R.id.layout_ads), container.getParent());
		// A banner count above the one before the pause proves that a new load happened after
		// resume.
		gl.idleUntil(() -> count(banner) > shown);
		// A new banner replaces the old one.
		assertEquals(1, container.getChildCount());

		// A request is answered once: cancelling it after its answer, or twice, adds nothing.
		BannerPlacementImplementation placement = (BannerPlacementImplementation) controller().getPlacements().get(id);
		List<BannerRequestError> answers = new ArrayList<>();
		BannerRequest answered = new BannerRequest(null);
		// The first request gets its answer through the callback; the next line waits for it.
		placement.requestAd(answered, (layout, error) -> answers.add(error));
		gl.idleUntil(() -> answers.size() == 1);
		// Cancelling a request that was already answered must add no entry.
		placement.cancel(answered);
		BannerRequest cancelled = new BannerRequest(null);
		placement.requestAd(cancelled, (layout, error) -> answers.add(error));
		// The second request is cancelled before it is answered and then cancelled again. Together
		// with the first answer this must give exactly two entries: the cancel produces one
		// answer, and the repeat produces none.
		placement.cancel(cancelled);
		placement.cancel(cancelled);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, answers.size());
		gl.finish();
	}

	/**
	 * Checks that a new game shows the loaded fullscreen ad once, that a used ad cannot be shown
	 * again, that show limits are applied, and that resuming while an ad is up drops it.
	 */
	@Test
	public void newGameShowsTheFullscreenAdOnceAndReloadsAfterItCloses() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		int id = app(gl).getFullscreenPlacementId();
		FullscreenPlacement placement = (FullscreenPlacement) controller().getPlacements().get(id);
		// Every ad loaded from now on is AdMob's.
		placement.setConfigs(Arrays.asList(fullscreen(AdNetwork.ADMOB, "Fullscreen:ca-app-pub-4820376156213790/9124830117", 1)));
		// The first deal already shows the ad if it loaded in time.
		gl.idleUntil(() -> placement.hasUnusedAd() || showingAd() != null);
		// If the first deal already showed an ad, it is closed and the next one is awaited, so the
		// new-game click starts with an unused ad.
		if (showingAd() != null) {
			showingAd().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			gl.idleUntil(placement::hasUnusedAd);
		}
		// Cleared so the wait below matches only events caused by this click.
		calls.clear();
		// The click is run on the game logic's update thread, as a real button press would be.
		gl.gameLogic.runOnUpdateThread(() -> gl.gameLogic.onClick(R.id.button_new_game));
		gl.idleUntil(() -> calls.contains("aatkitPauseForAd:" + id));
		AlertDialog ad = showingAd();
		assertNotNull(ad);
		// A shown ad is used up.
		assertFalse(AATKit.showPlacement(id));
		assertSame(ad, showingAd());

		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gl.idleUntil(placement::hasUnusedAd);
		assertEquals(1, count("aatkitResumeAfterAd:" + id));

		// One or two ads were shown in this session and hour.
		placement.applyPlacementConfig(new PlacementConfig(1, 0, 0, 0));
		// Given the one or two ads already shown, the config with 1 refuses the show and opens no
		// dialog, while the one with 3 in second place allows it.
		assertFalse(AATKit.showPlacement(id));
		assertNull(showingAd());
		placement.applyPlacementConfig(new PlacementConfig(0, 3, 0, 0));
		assertTrue(AATKit.showPlacement(id));

		// The game resumes while the ad is up: resume-after-ad comes at once and the ad is dropped;
		// after it closes, the next new game shows the next ad.
		placement.applyPlacementConfig(null);
		// The show accepted just above produces the second pause-for-ad; calls was last cleared
		// before the first one.
		gl.idleUntil(() -> count("aatkitPauseForAd:" + id) == 2);
		ad = showingAd();
		// Leaving and returning while the ad is up must bring resume-after-ad without the ad being
		// closed.
		gl.controller.pause().resume();
		gl.idleUntil(() -> count("aatkitResumeAfterAd:" + id) == 2);
		// The dropped ad is closed afterwards, and the test waits for the next ad to load before
		// starting another game.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gl.idleUntil(placement::hasUnusedAd);
		calls.clear();
		gl.gameLogic.runOnUpdateThread(() -> gl.gameLogic.onClick(R.id.button_new_game));
		gl.idleUntil(() -> calls.contains("aatkitPauseForAd:" + id));
		assertNotNull(showingAd());
		gl.finish();
	}

	/**
	 * For each listed network in turn, shows one fullscreen ad and checks that dismissing its
	 * dialog brings resume-after-ad.
	 */
	@Test
	public void closingTheFullscreenAdOfEachNetworkResumesTheGame() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		int id = app(gl).getFullscreenPlacement2Id();
		FullscreenPlacement placement = (FullscreenPlacement) controller().getPlacements().get(id);
		List<AdConfig> configs = new ArrayList<>();
		// Keeps only the server rules for this placement that belong to the four listed networks,
		// then adds one rewarded-video config.
		for (AdConfig config : AdRulesServer.requestPlacementRules(placement.getRealName(), PlacementSize.Fullscreen)) {
			if (Arrays.asList(AdNetwork.AMAZONHB, AdNetwork.SMARTAD, AdNetwork.CRITEOSDK, AdNetwork.YANDEX).contains(config.getNetwork())) {
				configs.add(config);
			}
		}
		configs.add(fullscreen(AdNetwork.SMARTAD, "RewardedVideo:104808:663262:12168", 1));
		for (AdConfig config : configs) {
			// Each pass uses a single config and forces a reload, so the ad shown comes from that
			// network.
			placement.setConfigs(Arrays.asList(config));
			assertTrue(placement.reload(true));
			gl.idleUntil(placement::hasUnusedAd);
			// Cleared on every pass, so each wait matches only the current network's callbacks.
			calls.clear();
			assertTrue(AATKit.showPlacement(id));
			gl.idleUntil(() -> calls.contains("aatkitPauseForAd:" + id));
			// Dismissing the latest dialog closes the ad without pressing any of its buttons.
			ShadowDialog.getLatestDialog().dismiss();
			gl.idleUntil(() -> calls.contains("aatkitResumeAfterAd:" + id));
		}
		gl.finish();
	}

	/**
	 * Checks that a load falls through configs that cannot fill and reports aatkitNoAd only once
	 * the list is exhausted.
	 */
	@Test
	public void waterfallFallsThroughFailingConfigsAndReportsNoAdAtTheEnd() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		// The game never shows its second fullscreen placement, so nothing else loads it.
		int id = app(gl).getFullscreenPlacement2Id();
		FullscreenPlacement placement = (FullscreenPlacement) controller().getPlacements().get(id);
		// Both configs name units that cannot fill, so the first reload ends in aatkitNoAd with no
		// unused ad.
		AdConfig noFill = fullscreen(AdNetwork.ADMOB, "Fullscreen:no such unit", 2);
		placement.setConfigs(Arrays.asList(noFill, fullscreen(AdNetwork.DFP, "Fullscreen:/no such unit", 1)));
		assertTrue(placement.reload(true));
		gl.idleUntil(() -> calls.contains("aatkitNoAd:" + id));
		assertFalse(placement.hasUnusedAd());

		// Only the second config changes, to a unit that can fill, so the load passes the failing
		// config and loads from that network.
		placement.setConfigs(Arrays.asList(noFill, fullscreen(AdNetwork.DFP, "Fullscreen:/21798345012/crazy8_fullscreen", 1)));
		assertTrue(placement.reload(true));
		gl.idleUntil(() -> calls.contains("aatkitHaveAd:" + id));
		assertEquals("DFP", placement.getLoadedAdNames());
		// The count stays at one, which shows that falling through a failing config within a load
		// reports nothing.
		assertEquals(1, count("aatkitNoAd:" + id));
		gl.finish();
	}

	/**
	 * Checks that consent given or withdrawn in the form changes the consent reported for a
	 * network, and whether that network's banner loads.
	 */
	@Test
	public void consentFormAnswersReachTheNetworks() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		int id = app(gl).getBannerPlacementId();
		BannerPlacementImplementation banner = (BannerPlacementImplementation) controller().getPlacements().get(id);
		// A single banner config makes every load use that one network.
		banner.setConfigs(Arrays.asList(new AdConfig(PlacementSize.Banner320x53, AdNetwork.FACEBOOK, "Banner:284519667012345_284519987012346",
				1, 100, banner.getRealName(), BannerSize.Banner320x53, false, 0, false)));
		// Facebook refuses to load while consent is withheld.
		assertEquals(NonIABConsent.WITHHELD, ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK));
		// Lets one reload interval pass, so a request is made while consent is withheld, then
		// waits for its refusal.
		ShadowLooper.idleMainLooper(AdController.BANNER_RELOAD_INTERVAL, TimeUnit.MILLISECONDS);
		gl.idleUntil(() -> calls.contains("aatkitNoAd:" + id));

		// The splash end shows the form only if it had loaded by then; the next resume shows it
		// otherwise.
		gl.controller.pause().resume();
		// The positive button grants consent. The TC string written under the standard
		// IABTCF_TCString key must then match the managed consent's string.
		showing("Your privacy").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gl.idleUntil(() -> ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.OBTAINED);
		String tcString = PreferenceManager.getDefaultSharedPreferences(gl.activity).getString("IABTCF_TCString", null);
		assertNotNull(tcString);
		assertEquals(tcString, CrazyEightsApplication.managedConsent.getConsentString());
		FrameLayout container = (FrameLayout) AATKit.getPlacementView(id);
		// After another reload interval, the container must hold the network's AdView, which shows
		// the granted consent reached it.
		ShadowLooper.idleMainLooper(AdController.BANNER_RELOAD_INTERVAL, TimeUnit.MILLISECONDS);
		gl.idleUntil(() -> container.getChildCount() > 0 && ((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof AdView);

		// Opening the settings and clicking the privacy entry reopens the form, and its negative
		// button withdraws consent again.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference privacy = settings.findPreference("privacyAction");
		privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
		showing("Your privacy").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		gl.idleUntil(() -> ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD);
		gl.finish();
	}

	/**
	 * Checks that three strong readings in a row open the debug dialog, and that it lists every
	 * placement.
	 */
	@Test
	public void aShakeShowsTheDebugScreenListingThePlacements() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		// The emulated device has no accelerometer when the app starts: with one, the screen is
		// enabled as the engine's init does, and listens from the next resume on.
		SensorManager sensors = (SensorManager) gl.activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// ShakeDetector's share of 0.8 of this range is 15.68, below the readings of 19 sent
		// below.
		shadowOf(accelerometer).setMaximumRange(19.6f);
		shadowOf(sensors).addSensor(accelerometer);
		// The private DebugScreenHelper is reached by reflection to enable the screen now that an
		// accelerometer exists.
		Field field = AdController.class.getDeclaredField("debugScreenHelper");
		field.setAccessible(true);
		((DebugScreenHelper) field.get(controller())).enableDebugScreen(gl.activity.getApplication(), false);
		gl.controller.pause().resume();
		// Two strong movements are not yet a shake; the third is.
		for (int i = 1; i <= 3; i++) {
			assertNull(showing(AATKit.getFullVersion()));
			// Timestamps of 300, 600 and 900 ms sit between ShakeDetector's 150 ms minimum and 750
			// ms maximum gaps. The count therefore runs 1, 2, 3, and the third reading fires the
			// shake.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {19f, 0f, 0f})
					.setTimestamp(i * 300000000L).build());
			// Idles so a dialog opened by the shake is showing before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = showing(AATKit.getFullVersion());
		String text = ((TextView) dialog.findViewById(R.id.debugDialogMessage)).getText().toString();
		// Every placement must appear in the dialog text as its real name followed by ": ".
		for (Placement placement : controller().getPlacements()) {
			assertTrue(text, text.contains(placement.getRealName() + ": "));
		}
		gl.finish();
	}

	/**
	 * adController is a private static field, so get takes null as its instance.
	 */
	private static AdController controller() throws Exception {
		Field field = AATKit.class.getDeclaredField("adController");
		field.setAccessible(true);
		return (AdController) field.get(null);
	}

	/** The fullscreen ad on screen (the Google stand-ins name their network in the title), or null. */
	private static AlertDialog showingAd() {
		return showing("Google");
	}

	/** The consent form or ad on screen whose title starts so, or null. */
	private static AlertDialog showing(String title) {
		// The isShowing test skips dialogs that were shown earlier and closed since.
		// String.valueOf turns a missing title into "null".
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && String.valueOf(shadowOf(dialog).getTitle()).startsWith(title)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static CrazyEightsApplication app(FakeGL gl) {
		return (CrazyEightsApplication) gl.activity.getApplication();
	}

	/**
	 * Builds a fullscreen config for the given network and ad id. All other AdConfig arguments are
	 * fixed, including the placement name CrazyEights_FirstFullscreen.
	 */
	private static AdConfig fullscreen(AdNetwork network, String adId, int priority) {
		return new AdConfig(PlacementSize.Fullscreen, network, adId, priority, 100, "CrazyEights_FirstFullscreen", null, false, 0, false);
	}

	/**
	 * Counts exact matches only, so "aatkitNoAd:1" does not count an entry "aatkitNoAd:12".
	 */
	private int count(String call) {
		int result = 0;
		for (String c : calls) {
			if (c.equals(call)) {
				result++;
			}
		}
		return result;
	}
}
