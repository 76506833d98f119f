/*
 * Runs one card-game session on the update thread. It loads meshes and sounds, deals or restores a
 * round, and on each update drains queued tasks, applies pending removals and additions, then
 * updates every live game object. Touch and button events reach Turn and Grab from here. Game
 * objects reach this instance and the shared services through the static GameObject.gameContext
 * filled in by the constructor. Scores, wins and total play time are kept in shared preferences,
 * and a snapshot of the round is refreshed after dealing and whenever Turn moves to the next hand.
 */
package com.taltator.crazyeights.game.logic;

import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.CrazyEightsActivity;
import com.taltator.crazyeights.CrazyEightsApplication;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameSettings;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.Mesh;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.RenderInfo;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.SoundEffectsSystem;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class GameLogic {

	static boolean firstTime = true;
	private static final String TAG = "GameLogic";
	/**
	 * Latest snapshot of the round, returned by getGameState. The AtomicReference lets a reader on
	 * another thread see a whole reference. It is null after cleanup and after a finished round
	 * has been scored.
	 */
	private AtomicReference<GameState> lastGameState = new AtomicReference<GameState>();
	/**
	 * elapsedRealtime at the last resume; stateGetTotalTimePlayedMillis adds the time since then
	 * to the stored total.
	 */
	private long gameResumedTimeMillis;
	long previousReportDate;
	/**
	 * Play-time thresholds for the rate dialog: 30, 90 and 240 minutes in milliseconds. Each
	 * showing moves the stored next threshold up one step, and past the last step it becomes -1,
	 * which switches the dialog off.
	 */
	private final static long RATE_THIS_GAME_TIME_1_MILLIS = 30*60*1000;
	private final static long RATE_THIS_GAME_TIME_2_MILLIS = 90*60*1000;
	private final static long RATE_THIS_GAME_TIME_3_MILLIS = 240*60*1000;
	
	/**
	 * Animation speed scale: setting "slow" gives 1.25, "fast" gives 0.75 and any other value
	 * gives 1. It is static and public, so a single value is shared by all instances.
	 */
	static public float globalGameSpeedMultiplier = 1f;
	static public final float globalDefaultCardAnimationDuration = 1f;
		
	/**
	 * Accumulated score per seat, with index 0 being the player's hand. The five slots match the
	 * five score keys saved in preferences, so seats 0 to 4 can be scored.
	 */
	final public int[] playerScore = new int[5];
	
	private GameView gameView;
	
	private final GameSettings settings;
	
	private final Rules rules;
	
	private GameObject actionShowRateThisGame;
	
	private final SoundEffectsSystem soundEffectsSystem;

	final private List<Renderable> renderables;
	final private GameResources gameResources;
	
	/**
	 * Runnables posted by requestNewGame, requestLoadGame and runOnUpdateThread. The concurrent
	 * queue accepts posts from any thread, and each update drains it first.
	 */
	final private ConcurrentLinkedQueue<Runnable> taskQueue;
	final private LinkedList<GameObject> gameObjects;
	/**
	 * Additions and removals are buffered here and applied at the next update, so game objects can
	 * add or remove themselves while gameObjects is being iterated.
	 */
	final private LinkedList<GameObject> gameObjectsPendingAdditions;
	final private LinkedList<GameObject> gameObjectsPendingRemovals;
	private LinkedList<Hand> hands;
	private Hand playerHand;
	private Deck deck;
	private DiscardPile pile;
	private Renderable gameBackground;
	private Turn turn;
	private Runnable onGameStarted;
	private RenderInfo renderInfo;
	
	private final ArrayList<Card> touchCardsToTest;
	private final ArrayList<Card> touchCardsHit;
	
	private TextView progressTextView;

	
	private Hud hud;
	private Grab grabber;
	
	
	/**
	 * Fills GameObject.gameContext before anything is loaded, so game objects created from here on
	 * can reach the shared services. It then loads meshes, buffers and sounds, applies the
	 * settings and reads the saved scores.
	 */
	public GameLogic(GameView view, GameResources resources) {
		gameView = view;
		settings = new GameSettings(view.getContext());
		rules = new Rules();
		gameResources = resources;
		renderables = view.getRenderables();
		renderInfo = view.getRenderInfo();
		soundEffectsSystem = new SoundEffectsSystem(resources.soundSystem);
		touchCardsToTest = new ArrayList<Card>(2);
		touchCardsHit = new ArrayList<Card>(20);
		hud = new Hud(view);

		// The three thresholds are fixed-point integer resources converted to floats: the drag
		// distance at which a card drops, the distance at which snapping starts, and the snap
		// blend multiplier.
		grabber = new Grab(renderInfo,
				resources.getFloatFromFixedPoint(R.integer.touch_drag_distance_to_drop_card_fp),
				resources.getFloatFromFixedPoint(R.integer.touch_drag_distance_snap_start_fp),
				resources.getFloatFromFixedPoint(R.integer.touch_drag_distance_snap_blend_multiplier_fp));
		taskQueue = new ConcurrentLinkedQueue<Runnable>();
		gameObjects = new LinkedList<GameObject>();
		gameObjectsPendingAdditions = new LinkedList<GameObject>();
		gameObjectsPendingRemovals = new LinkedList<GameObject>();

		hands = new LinkedList<Hand>();
		// Singleton like dependencies
		GameObject.gameContext.hud = hud;
		GameObject.gameContext.logic = this;
		GameObject.gameContext.grabber = grabber;
		GameObject.gameContext.rules = rules;
		GameObject.gameContext.settings = settings;
		GameObject.gameContext.resources = resources;
		GameObject.gameContext.soundEffectsSystem = soundEffectsSystem;
		
		//Initialize WINS
		if(settings.getLong(R.string.wins_counter, 0) == 0){
			settings.setLong(R.string.wins_counter, 0);
		}
		
		loadResources();
		applySettings();
		stateLoadScore(playerScore);
		
       // Kept for the fullscreen ad placement id that startNewGame uses.
       application = gameView.application;
		
	}

	CrazyEightsApplication application; 
	
	/**
	 * Runs at construction and on every settings change. rules.load refreshes the Rules object
	 * whose fields startNewGame, makeDeckBasedOnRules and scoring read.
	 */
	private void applySettings() {
		soundEffectsSystem.setEnabled(settings.getBoolean(
				R.string.setting_key_sound_effects_enabled, R.bool.setting_default_sound_effects_enabled));
		
		String animationSpeed = settings.getString(R.string.setting_key_speed, R.string.setting_default_speed);
		if (animationSpeed.equals("slow")) {
			globalGameSpeedMultiplier = 1.25f;
		} else if(animationSpeed.equals("fast")) {
			globalGameSpeedMultiplier = 0.75f;
		} else { // normal by default
			globalGameSpeedMultiplier = 1f;
		}
		
		rules.load(settings);
	}

	/**
	 * createBuffers runs only after both the card meshes and the element meshes are loaded. A card
	 * reload in onSettingsChanged repeats the card load and then createBuffers.
	 */
	private void loadResources() {
		loadCardMeshes();
		gameResources.loadMeshesFromXml(R.xml.elements);
		gameResources.createBuffers();
		gameResources.loadSounds();

		gameBackground = createGameBackground();
	}

	/**
	 * Only "french" and "international" are accepted; any other stored value throws a
	 * RuntimeException.
	 */
	private void loadCardMeshes() {
		String cardStyle = settings.getString(R.string.setting_key_card_style, R.string.setting_default_card_style);
		if (cardStyle.equals("french")) {
			gameResources.loadMeshesFromXml(R.xml.cards_french);
	    } else if (cardStyle.equals("international")) {
			gameResources.loadMeshesFromXml(R.xml.cards_international);
	    } else {
	    	throw new RuntimeException("Error parsing card style from preferences.");
	    }
	}
	
	private Renderable createGameBackground()
	{
		Mesh meshBackground = gameResources.getMesh(R.id.mesh_bg_game_table);
		Renderable renderable = new Renderable();
		renderable.mesh = meshBackground;
		renderable.drawFlat = true;
		renderable.depthSortInfo = new DepthSortInfo(null, null, -1);

		return renderable;
	}
	

	/**
	 * Releases sounds and buffers and clears every gameContext field the constructor set.
	 */
	public void deinit() {
		gameResources.unloadSounds();
		gameResources.releaseBuffers();
		GameObject.gameContext.soundEffectsSystem = null;
		GameObject.gameContext.resources = null;
		GameObject.gameContext.settings = null;
		GameObject.gameContext.rules = null;
		GameObject.gameContext.grabber = null;
		GameObject.gameContext.logic = null;
		GameObject.gameContext.hud = null;
	}

	/**
	 * On a reset, the saved scores are cleared before the new round starts, so it begins from
	 * zero. The card reload is split into two self-removing game objects. The first waits for a
	 * ready surface, shows the loading dialog, reloads meshes and buffers, then queues the second.
	 * The second hides the dialog on a later update.
	 */
	public void onSettingsChanged(final boolean reloadCards, final boolean resetGame) {
		applySettings();
		if (resetGame) {
			stateClearScore(playerScore);
			startNewGame();
		}
		if (reloadCards) {
			final GameObject loadFinishedAction = new GameObject() {

				@Override
				public void update(float deltaTime) {					
					// Returns without removing itself, so it retries on each update until the
					// surface is ready.
					if (!gameView.isSurfaceReady()) {
						return;
					}
					
					hud.hideLoadingDialog();
					requestRemoval(this);
				}
				
			};
			
			requestAddition(new GameObject() {
				@Override
				public void update(float deltaTime) {
					if (!gameView.isSurfaceReady()) {
						return;
					}
					
					hud.showLoadingDialog();
					
					loadCardMeshes();
					gameResources.createBuffers();
					requestRemoval(this);
					requestAddition(loadFinishedAction);
				}
			});
		}
    }

	public void onWaitForSurfaceStarted() {
		hud.showSplashScreen();
	}
	
	/**
	 * Posts a progress value to the main looper after the delay, because Android views are updated
	 * on the main thread.
	 */
	private void setProgressValueOnHandler(final int progressValue, final int millisDelay){
		
		((new Handler(gameView.getContext().getMainLooper()))).postDelayed(new Runnable() {

			@Override
			public void run() {
				
				hud.setProgressValue(progressValue);			
				
			}
		}
		,millisDelay);
		
	}
	/**
	 * Progress runs through 79 steps. 5000 / 80 is 62 in integer division, so the steps are 62 ms
	 * apart and step 79 lands at 4898 ms. At 5000 ms the splash is hidden and the consent dialog
	 * is shown if needed.
	 */
	public void onWaitForSurfaceFinished() {
		final int splashScreenDuration = 5 * 1000;
		
		requestAddition(new GameObject(true) {
			private int updateCounter = 1; // allow one update so the splash screen would be displayed for a bit

			@Override
			public void update(float deltaTime) {
				if (updateCounter != 0) {
					updateCounter--;
					return;
				}

				for(int i =1; i<80; ++i){
					
					setProgressValueOnHandler(i, i * (splashScreenDuration/80));
					
				}
				
				((new Handler(gameView.getContext().getMainLooper())))
				.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						hud.hideSplashScreen();
						CrazyEightsApplication.managedConsent.showIfNeeded(CrazyEightsActivity.cea);
						
					}
				}
				,splashScreenDuration);
				
				// Removes itself once everything is posted, so the timers are posted only once.
				requestRemoval(this);
					
			}
		});
	}

	/**
	 * Folds the play time since the last resume into the stored total.
	 */
	public void onGamePaused() {
		stateUpdateTotalTimePlayed();
	}

	/**
	 * Restarts the play-time clock and reloads the scores, which may have changed elsewhere. If
	 * the store name lacks the checked substring and play time has reached the stored threshold,
	 * it queues a deferred rate dialog. The action is created once and reused, and
	 * requestAdditionEnsureSingle keeps repeated resumes from queuing it twice.
	 */
	public void onGameResumed(String appStore) {
	    this.gameResumedTimeMillis = SystemClock.elapsedRealtime();
	    // The scores may have been cleared in the highscores screen meanwhile.
	    stateLoadScore(playerScore);
	    if (!appStore.contains("amazon")) {
	    	if (shouldShowRateThisGameDialog()) {
	    		if (actionShowRateThisGame == null) {
		    		actionShowRateThisGame = new DeferredAction(5f, true) {
		    			@Override
		    			public void onAction() {
		    				hud.showRateThisGameDialog();
		    				// Moves the threshold up by play time. For example, 100 minutes is at
		    				// least 90 but under 240, so the next threshold becomes 240 minutes.
		    				// At 240 minutes or more it stores -1, and
		    				// shouldShowRateThisGameDialog then always returns false.
		    				long totalTimePlayedMillis = stateGetTotalTimePlayedMillis();
		    				String nextRateThisGameTimeMillisKey = gameResources.getResources().getString(R.string.game_state_key_next_rate_this_game_time_millis);
		    				if (totalTimePlayedMillis >= RATE_THIS_GAME_TIME_3_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateThisGameTimeMillisKey, -1).commit();
		    				} else if (totalTimePlayedMillis >= RATE_THIS_GAME_TIME_2_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateThisGameTimeMillisKey, RATE_THIS_GAME_TIME_3_MILLIS).commit();
		    				} else if (totalTimePlayedMillis >= RATE_THIS_GAME_TIME_1_MILLIS) {
		    					settings.getSharedPreferences().edit().putLong(nextRateThisGameTimeMillisKey, RATE_THIS_GAME_TIME_2_MILLIS).commit();
		    				}
		    			}
		    		};
	    		}
		    	requestAdditionEnsureSingle(actionShowRateThisGame);
		    }
	    }
	}

	/**
	 * Drops the current round: renderables, queued tasks, non-persistent objects in all three
	 * lists, the deck, the hands, the turn and the snapshot. When called from a task inside
	 * update, clearing taskQueue discards any tasks queued behind it. pile is not reset here; both
	 * callers assign a new one.
	 */
	private void cleanupGame() {
		renderables.clear();
		taskQueue.clear();
		LinkedList<GameObject> tempList = new LinkedList<GameObject>();
		cleanupGameObjectList(gameObjects, tempList);
		cleanupGameObjectList(gameObjectsPendingAdditions, tempList);
		cleanupGameObjectList(gameObjectsPendingRemovals, tempList);
		tempList.clear();
		deck = null;
		playerHand = null;
		hands.clear();
		turn = null;
		lastGameState.set(null);
	}
	
	/**
	 * Keeps only persistent objects, in their original order. tempList is shared scratch space, so
	 * callers pass one list for all three calls.
	 */
	private void cleanupGameObjectList(List<GameObject> from, List<GameObject> tempList) {
		tempList.clear();
		for (GameObject go : from) {
			if (go.isPersistent) {
				tempList.add(go);
			}
		}
		from.clear();
		from.addAll(tempList);
	}
	
	/**
	 * Defers the new game to the next update, so it runs on the update thread instead of the
	 * caller's.
	 */
	public void requestNewGame() {
		taskQueue.add(new Runnable() {
			@Override
			public void run() {
				startNewGame();
			}
		});
	}
	
	public void requestLoadGame(final GameState savedState) {
		taskQueue.add(new Runnable() {
			@Override
			public void run() {
				startSaveGame(savedState);
			}
		});
	}

	/**
	 * Sets up the round through callbacks. When the deck reports its shuffle finished, the deal
	 * action is added and a deal icon is shown. When dealing finishes, one deck card starts the
	 * pile, a Turn starts with the chosen hand and the first snapshot is saved. Until then turn is
	 * null, so onTouch ignores touches.
	 */
	private void startNewGame() {
		cleanupGame();
		hud.hideActionIcon();
		hud.hideSortIcon();
		hud.hideSuitIcon();
		hud.hideSuitSelectionLayout();
		deck = makeDeckBasedOnRules();
		pile = new DiscardPile();
		playerHand = Hand.makePlayer();
		hands.add(playerHand);

		int numberOfHands = rules.numberOfPlayers;
		// Hand 0 is always the player. Each AI hand receives its seat index and the total hand
		// count.
		for (int i = 1; i < numberOfHands; i += 1) {
			hands.add(Hand.makeAi(i, numberOfHands));
		}
		
		renderables.add(gameBackground);
		deck.addCardsToRenderer(renderables);
		deck.shuffle();
		
		// The same index picks the hand that gets the first dealt card and the hand that starts
		// the turn.
		final int startHandIndex = Utils.randomInt(hands.size());
		final int dealAmount = rules.dealCards;
		
		final ActionDealCards deal = new ActionDealCards(startHandIndex, dealAmount, deck, hands);
		deck.setOnShuffleFinished(new Runnable() {
			@Override
			public void run() {
				requestAddition(deal);
				hudShowDealFloatingIcon(startHandIndex);
			}
		});
		deal.setOnActionFinished(new Runnable() {
			@Override
			public void run() {
				// The first pile card comes off the deck only after all hands are dealt, so it is
				// taken from the leftover cards.
				pile.putCard(deck.pickCard());
				turn = new Turn(hands, startHandIndex, deck, pile);
				turn.start(true);
        		registerSaveGameOnTurnNextHand(turn);
				requestAddition(turn);
				lastGameState.set(saveGameState());
				hud.showSortIcon();
			}
		});
		
		// Runs right away, before the shuffle callback has added the deal.
		if (onGameStarted != null) {
			onGameStarted.run();
		}
		
		(new Handler(gameView.getContext().getMainLooper()))
		.post(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the main looper and shows the fullscreen ad placement only when ads are
				// enabled.
				if (CrazyEightsApplication.ADS_ENABLED) {
					showFullscreen(application);
				}
			}
		}
		);
		
	}
	
	private void showFullscreen(CrazyEightsApplication application) {

		AATKit.showPlacement(application.getFullscreenPlacementId()); 

	}
        
	/**
	 * Each hand change replaces the snapshot, so getGameState reflects the most recent hand
	 * switch.
	 */
	private void registerSaveGameOnTurnNextHand(Turn turn) {
		turn.setOnNextHand(new Runnable() {
			@Override
			public void run() {
				lastGameState.set(saveGameState());
			}
		});
	}
	
	/**
	 * Rebuilds a round from a snapshot. gameState.hands is read by seat index with 0 as the
	 * player, so it must hold at least rules.numberOfPlayers entries. There is no deal: every card
	 * goes straight to the renderer, and the turn resumes through loadState and start(false). The
	 * given snapshot itself becomes lastGameState.
	 */
	private void startSaveGame(GameState gameState) {
		cleanupGame();
		lastGameState.set(gameState);
		hud.showSortIcon();
		hud.hideActionIcon();
		hud.hideSuitIcon();
		hud.hideSuitSelectionLayout();
		deck = Deck.make(gameState.deck);
		pile = DiscardPile.make(gameState.pile);

		playerHand = Hand.makePlayer();
		playerHand.setCards(gameState.hands[0]);
		hands.add(playerHand);
		
		int numberOfHands = rules.numberOfPlayers;
		for (int i = 1; i < numberOfHands; i += 1) {
			Hand hand = Hand.makeAi(i, numberOfHands);
			hand.setCards(gameState.hands[i]);
			hands.add(hand);
		}
		
		renderables.add(gameBackground);
		deck.addCardsToRenderer(renderables);
		pile.addCardsToRenderer(renderables);
		for (Hand hand : hands) {
			hand.addCardsToRenderer(renderables);
		}
		
		turn = new Turn(hands, gameState.turnCurrentHandIndex, deck, pile);
		turn.loadState(gameState);
		turn.start(false);
		registerSaveGameOnTurnNextHand(turn);
		requestAddition(turn);
		if (onGameStarted != null) {
			onGameStarted.run();
		}
	}

	/**
	 * Switches to the two-deck version of the set when the single set has no more cards than would
	 * be dealt, with jokers left out of the count. Equal counts also switch, because startNewGame
	 * takes one more card for the pile after dealing. For example, if getCardCountNoJokers returns
	 * 32 and 4 players get 8 cards each, 32 <= 32 selects two decks.
	 */
	private Deck makeDeckBasedOnRules() {
		int playerCount = rules.numberOfPlayers;
		int dealCount = rules.dealCards;
		int totalCardsToDeal = playerCount * dealCount;
		
		// Select larger deck if rules dictate too few cards in deck.
		int numberOfCardsNeeded = rules.cardSet.getCardCountNoJokers();
		CardSet selectedCardSet = rules.cardSet; 
		if (numberOfCardsNeeded <= totalCardsToDeal) {
			switch (rules.cardSet) {
			case TWO_TO_ACE: selectedCardSet = CardSet.TWO_TO_ACE_TWO_DECKS; break;
			case SIX_TO_ACE: selectedCardSet = CardSet.SIX_TO_ACE_TWO_DECKS; break;
			case SEVEN_TO_ACE: selectedCardSet = CardSet.SEVEN_TO_ACE_TWO_DECKS; break;
			default: break;
			}
		}
		switch (selectedCardSet) {
		case SIX_TO_ACE: return Deck.makeSingle(CardRank.SIX, CardRank.ACE, rules.useJoker);
		case SEVEN_TO_ACE: return Deck.makeSingle(CardRank.SEVEN, CardRank.ACE, rules.useJoker);
		case TWO_TO_ACE_TWO_DECKS: return Deck.makeDouble(CardRank.TWO, CardRank.ACE, rules.useJoker);
		case SIX_TO_ACE_TWO_DECKS: return Deck.makeDouble(CardRank.SIX, CardRank.ACE, rules.useJoker);
		case SEVEN_TO_ACE_TWO_DECKS: return Deck.makeDouble(CardRank.SEVEN, CardRank.ACE, rules.useJoker);
		case TWO_TO_ACE:
		default: return Deck.makeSingle(CardRank.TWO, CardRank.ACE, rules.useJoker);
		}
	}
	
	/**
	 * Copies card info from the deck, the pile and each hand in list order, so hands[i] matches
	 * seat i, then lets Turn add its own state. deck, pile and turn must already be set.
	 */
	private GameState saveGameState() {
		GameState gameState = new GameState();
		gameState.deck.addAll(deck.toCardInfoList());
		gameState.pile.addAll(pile.toCardInfoList());
		int handIndex = 0;
		for (Hand hand : hands) {
			gameState.hands[handIndex].addAll(hand.toCardInfoList());
			handIndex += 1;
		}
		turn.saveState(gameState);
		
		return gameState;
	}
	
	public void setOnGameStartedListener(Runnable action) {
		onGameStarted = action;
	}
	
	/**
	 * Uses a pooled array, which is released after use. The hand's projected window position
	 * places the floating icon.
	 */
	private void hudShowDealFloatingIcon(int cardReceivingHandIndex) {
		float[] windowPos = ObjectPool.float4.acquire();
		getHandWindowPosition(hands.get(cardReceivingHandIndex), windowPos, 0);
		hud.showFloatingIcon(R.drawable.hud_icon_deal, (int) windowPos[0], (int) windowPos[1]);
		ObjectPool.float4.release(windowPos);
	}

	/**
	 * Removes the turn, then has every hand reveal its cards, all sharing one counting callback.
	 * Scoring runs only when the last of hands.size() callbacks arrives, for the first hand found
	 * empty. With 4 hands, the count goes 3, 2, 1, and the fourth call reaches 0 and scores. If no
	 * hand is empty, nothing is scored and the snapshot is kept.
	 */
	public void onGameOver() {
		requestRemoval(turn); // no more turns in this round
		hud.hideActionIcon();
		hud.hideSortIcon();
		
		Runnable scoreAction = new Runnable() {
			int handsRemaining = hands.size();
			@Override
			public void run() {
				handsRemaining -= 1;
				if (handsRemaining <= 0) {
					int handIndex = 0;
					for (Hand h : hands) {
						if (h.cards.size() == 0) {
							processScoreAndWins(handIndex, h.isPlayer());
							lastGameState.set(null);
							break;
						}
						handIndex += 1;
					}
				}
			}
		};

		for (Hand h : hands) {
			h.revealCards(scoreAction);
		}
	}

	/**
	 * The round score is added to the winner's total. Reaching rules.winningScore ends the match:
	 * every score resets to zero and a win is saved for that seat. Otherwise the new totals are
	 * saved. For example, a winner at 80 who takes 30 with a winningScore of 100 reaches 110, so
	 * all scores clear.
	 */
	private void processScoreAndWins(int winningHandIndex, boolean isPlayer) {

		int score = calculateScore();
		// Passes a clone, so the hud shows the totals from before this round's points are added.
		hud.showScores(hands, playerScore.clone(), winningHandIndex, score);
		playerScore[winningHandIndex] += score;
		if (playerScore[winningHandIndex] >= rules.winningScore) {
			stateClearScore(playerScore);
			
			if(CrazyEightsApplication.isComTaltatorCrazyEightsLite){
				
				if(isPlayer){
					
					// Under the isComTaltatorCrazyEightsLite flag, the player's wins are counted.
					// A stored count of 0 logs the first-win event and 2 logs the third-win event,
					// each before the count is raised.
					long winsCount = settings.getLong(R.string.wins_counter, 0);
					
					if(winsCount == 0){ // No wins before
						
						HashMap<String, Object> eventValue = new HashMap<String, Object>();
						
						AppsFlyerLib.getInstance().logEvent(gameView.getContext(), "FirstGameWon", eventValue);
						
					}else if(winsCount == 2){ // Two wins before
						
						HashMap<String, Object> eventValue = new HashMap<String, Object>();
						
						AppsFlyerLib.getInstance().logEvent(gameView.getContext(), "ThirdGameWon", eventValue);
						
					}
					winsCount +=1;
					
					settings.setLong(R.string.wins_counter, winsCount);
					
				}

			}
			
			stateSaveWins(winningHandIndex);
		} else {
			stateSaveScore(playerScore);
		}
	}

	/**
	 * The order matters. Tasks run first, so a game loaded by a task has its turn added and
	 * updated in this same call. Removals come before additions, so an object removed and re-added
	 * in one frame stays live. Changes requested during the object updates land in the pending
	 * lists and take effect on the next call.
	 */
	public void update(float deltaTime) {
		while (!taskQueue.isEmpty()) {
			Runnable task = taskQueue.poll();
			task.run();
		}
		
		for (GameObject go : gameObjectsPendingRemovals) {
			gameObjects.remove(go);
		}
		gameObjectsPendingRemovals.clear();
		for (GameObject go : gameObjectsPendingAdditions) {
			gameObjects.add(go);
		}
		gameObjectsPendingAdditions.clear();
		
		for (GameObject go : gameObjects) {
			go.update(deltaTime);
		}
	}

	/**
	 * Shares the queue with requestNewGame; the runnable runs at the start of the next update.
	 */
	public void runOnUpdateThread(Runnable runnable) {
		taskQueue.add(runnable);
	}
	
	/**
	 * Takes effect at the next update and does not stop any update still to come in the current
	 * pass.
	 */
	public void requestRemoval(GameObject go) {
		gameObjectsPendingRemovals.add(go);
	}
	public void requestAddition(GameObject go) {
		gameObjectsPendingAdditions.add(go);
	}
	/**
	 * Cancels any pending removal, then adds the object only if it is neither live nor already
	 * pending. Repeated calls therefore leave a single copy.
	 */
	public void requestAdditionEnsureSingle(GameObject go) {
		gameObjectsPendingRemovals.remove(go);
		if (!(gameObjects.contains(go) || gameObjectsPendingAdditions.contains(go))) {
			gameObjectsPendingAdditions.add(go);
		}
	}
	
	/**
	 * On touch down during the player's turn with nothing grabbed, it tries the player's hand
	 * first. On a miss it tries the top pile card if an undo is possible. Separately, it tests the
	 * deck whenever a draw is allowed, even if a card was just grabbed. On touch up, a grabbed
	 * card is released and played if it was dragged far enough.
	 */
	public void onTouch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			if (turn != null && turn.isPlayerTurn() && !grabber.hasCard()) {
				if (!touchGrabCardFromPlayersHand(x, y) && turn.isUndoMovePossible()) {
					touchGrabCardFromDiscardPile(x, y);
				}
				if (turn.canDrawCard()) {
					touchDrawCardFromDeck(x, y);
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (grabber.hasCard()) {
				boolean drop = grabber.shouldDropCard(); // check before calling Grab.release()
				Card c = grabber.release();
				if (drop) {
					turn.playCard(c);
				}
			}
		}
	}

	/**
	 * Of the hit cards, the one highest in its holder is taken. A card that is still animating is
	 * not grabbed, and the touch counts as a miss.
	 */
	private boolean touchGrabCardFromPlayersHand(float x, float y) {
		getTouchedCards(x, y, playerHand.cards, touchCardsHit);
		if (touchCardsHit.size() > 0) {
			Card grabbedCard = getVisibleCard(touchCardsHit);
			if (!grabbedCard.isAnimating()) {
				grabber.grab(playerHand, grabbedCard, pile, x, y);
				return true;
			}
		}
		return false;
	}

	// Warning: only call when turn.isUndoMovePossible() returns true
	private boolean touchGrabCardFromDiscardPile(float x, float y) {
		// Only the top pile card is tested. On a hit, the undo runs first, then the card is
		// grabbed with the player's hand as its target.
		if (pile.getSize() == 0) {
			return false;
		}
		touchCardsToTest.clear();
		touchCardsToTest.add(pile.getTopCard());
		getTouchedCards(x, y, touchCardsToTest, touchCardsHit);
		if (touchCardsHit.size() > 0) {
			Card card = pile.getTopCard();
			turn.performUndoMove();
			grabber.grabFromPile(playerHand, card, x, y);
			return true;
		}
		return false;
	}
	
	/**
	 * Only the top deck card is tested; a hit draws or passes at once, with nothing grabbed.
	 */
	private boolean touchDrawCardFromDeck(float x, float y) {
		if (deck.getSize() == 0) {
			return false;
		}
		touchCardsToTest.clear();
		touchCardsToTest.add(deck.getTopCard());
		getTouchedCards(x, y, touchCardsToTest, touchCardsHit);
		if (touchCardsHit.size() > 0) {
			turn.drawCardOrPass();
			return true;
		}
		return false;
	}

	/**
	 * Only moves a grabbed card; the deltas are not used.
	 */
	public void onTouchMove(float x, float y, float deltaX, float deltaY) {		
		if (grabber.hasCard()) {
			grabber.update(x, y);
		}
	}

	/**
	 * New game and play again call startNewGame directly on the calling thread, unlike
	 * requestNewGame, which queues it.
	 */
	public void onClick(int id) {
		if (id == R.id.button_new_game) {
			Log.d("myTag", "new game button -> startNewGame");
			startNewGame();
		} else if (id == R.id.button_action) {
			turn.drawCardOrPass();
		} else if (id == R.id.button_sort) {
			playerHand.sortAuto();
		} else if (id == R.id.button_play_again) {
			hud.hideScores();
			Log.d("myTag", "playAgainButton -> startNewGame");
			startNewGame();
		} else if (id == R.id.button_suit_spades) {
			Log.d(TAG, "Selected spades.");
			turn.wishASuit(CardSuit.SPADES);
		} else if (id == R.id.button_suit_hearts) {
			turn.wishASuit(CardSuit.HEARTS);
			Log.d(TAG, "Selected hearts.");
		} else if (id == R.id.button_suit_diamonds) {
			turn.wishASuit(CardSuit.DIAMONDS);
			Log.d(TAG, "Selected diamonds.");
		} else if (id == R.id.button_suit_clubs) {
			turn.wishASuit(CardSuit.CLUBS);
			Log.d(TAG, "Selected clubs.");
		}
	}

	/**
	 * Projects the origin of the hand arranger's transform, then adds the view's location in the
	 * window, so the result is in window coordinates.
	 */
	public void getHandWindowPosition(Hand hand, float[] result, int resultOffset) {
		Utils.project(renderInfo, hand.arranger.getTransformationMatrix(), 0, 0, 0, 0, result, resultOffset);

		int[] viewLocation = ObjectPool.int4.acquire();
		gameView.getLocationInWindow(viewLocation);
		result[resultOffset+0] += viewLocation[0];
		result[resultOffset+1] += viewLocation[1];
		ObjectPool.int4.release(viewLocation);
	}
	
	/**
	 * Maps delta to 1 - 2 * delta: 0 gives 1, 0.5 gives 0 and 1 gives -1.
	 */
	public void onPlayerHandScroll(float delta) {
		if (playerHand != null) {
			playerHand.setScroll(1f - delta * 2f);
		}
	}

	/**
	 * Returns the card with the highest index in its holder, treated as the one on top. The >=
	 * comparison gives ties to the later card in the list, and an empty list returns null.
	 */
	private Card getVisibleCard(List<Card> cards) {
		Card card = null;
		int maxIndex = 0;
		for (Card c : cards) {
			int i = c.getHolder().getCardIndex(c);
			if (i >= maxIndex) {
				maxIndex = i;
				card = c;
			}
		}
		return card;
	}
		
	// Finds cards intersecting touch, into 1 card quad.
	private void getTouchedCards(float x, float y, List<Card> cardsToTest, List<Card> cardsHit) {
		Vec3 castPlaneIntersection = ObjectPool.vec3.acquire();
		Vec3 nearPlanePosition = ObjectPool.vec3.acquire();
		Vec3 farPlanePosition = ObjectPool.vec3.acquire();
		float[] unprojection = ObjectPool.float4.acquire();
		cardsHit.clear();
		for (Card card : cardsToTest) {
			Renderable rend = card.renderable;
			rend.applyTransformation();
			Utils.unproject(renderInfo, rend.transformationMatrix, 0, x, y, 0, unprojection, 0);
			nearPlanePosition.set(unprojection, 0);
			Utils.unproject(renderInfo, rend.transformationMatrix, 0, x, y, 1.0f, unprojection, 0);
			farPlanePosition.set(unprojection, 0);
			
			// t solves (near.z - far.z) * t + near.z = 0. For example, near z 2 and far z -6 give
			// t = -2 / 8 = -0.25, and 8 * -0.25 + 2 = 0.
			float t = -nearPlanePosition.z / (nearPlanePosition.z-farPlanePosition.z);
			castPlaneIntersection.set(nearPlanePosition);
			castPlaneIntersection.subtract(farPlanePosition);
			castPlaneIntersection.multiply(t);
			castPlaneIntersection.add(nearPlanePosition);
			 
			// Comparing |x| and |y| with half the mesh size treats the card as centred on its
			// local origin.
			float sizeX = rend.mesh.meshData.getSizeX() / 2f;
			float sizeY = rend.mesh.meshData.getSizeY() / 2f;
			if (Utils.abs(castPlaneIntersection.x) < sizeX && Utils.abs(castPlaneIntersection.y) < sizeY) {
				cardsHit.add(card);
			}
		}
		ObjectPool.vec3.release(castPlaneIntersection);
		ObjectPool.vec3.release(nearPlanePosition);
		ObjectPool.vec3.release(farPlanePosition);
		ObjectPool.float4.release(unprojection);
	}

	/**
	 * Sums every card left in all hands. When rules.wishCard is set, cards of that rank count the
	 * card_score_wish_card resource instead of their rank score. The winner's hand is empty, so
	 * only the other hands add points.
	 */
	private int calculateScore() {
		int totalScore = 0;
		Resources r = gameResources.getResources();
		for (Hand hand : hands) {
			for (Card card : hand.cards) {
				if (rules.wishCard != null && card.rank == rules.wishCard) {
					totalScore += r.getInteger(R.integer.card_score_wish_card);
				} else {
					totalScore += card.rank.score();
				}
			}
		}
		return totalScore;
	}

	/**
	 * Stores scores as decimal strings under five fixed keys, one per seat, in a single commit.
	 */
	private void stateSaveScore(int[] score) {
		Resources r = gameResources.getResources();
		settings.getSharedPreferences().edit()
			.putString(r.getString(R.string.game_state_key_score_player_1), String.format("%d", score[0]))
			.putString(r.getString(R.string.game_state_key_score_player_2), String.format("%d", score[1]))
			.putString(r.getString(R.string.game_state_key_score_player_3), String.format("%d", score[2]))
			.putString(r.getString(R.string.game_state_key_score_player_4), String.format("%d", score[3]))
			.putString(r.getString(R.string.game_state_key_score_player_5), String.format("%d", score[4]))
		.commit();
	}
	/**
	 * Zeroes all five seats and saves them at once.
	 */
	private void stateClearScore(int[] score) {
		for (int i = 0; i < 5; i++) {
			score[i] = 0;
		}
		stateSaveScore(score);
	}
	/**
	 * Reads each seat back with Integer.parseInt, so the stored values and the default must be
	 * plain integers.
	 */
	private void stateLoadScore(int[] score) {
		score[0] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_1, 
			R.string.game_state_default_score));
		score[1] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_2, 
			R.string.game_state_default_score));
		score[2] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_3, 
			R.string.game_state_default_score));
		score[3] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_4, 
			R.string.game_state_default_score));
		score[4] = Integer.parseInt(settings.getString(R.string.game_state_key_score_player_5, 
			R.string.game_state_default_score));
	}
	/**
	 * Adds one to the stored win count of one seat. playerIndex must be 0 to 4 to index the key
	 * table.
	 */
	private void stateSaveWins(int playerIndex) {
		Resources r = gameResources.getResources();
		int [] wonPlayerKeys = new int[] {R.string.game_state_key_wins_player_1,
											R.string.game_state_key_wins_player_2,
											R.string.game_state_key_wins_player_3,
											R.string.game_state_key_wins_player_4,
											R.string.game_state_key_wins_player_5 };
		int wins = Integer.parseInt(settings.getString(wonPlayerKeys[playerIndex], R.string.game_state_default_wins));
		settings.getSharedPreferences().edit()
			.putString(r.getString(wonPlayerKeys[playerIndex]), String.format("%d", wins+1))
		.commit();

	}	
	
	/**
	 * Null from the cleanup of a new game until its deal finishes, and after a finished round is
	 * scored.
	 */
	public GameState getGameState() {
		return lastGameState.get();
	}

	/**
	 * The threshold defaults to 30 minutes when none is stored, and a negative stored value turns
	 * the dialog off.
	 */
	private boolean shouldShowRateThisGameDialog() {
		long timeoutTimeMillis = settings.getLong(R.string.game_state_key_next_rate_this_game_time_millis, RATE_THIS_GAME_TIME_1_MILLIS);
		if (timeoutTimeMillis < 0) {
			return false;
		}
		long totalTimePlayedMillis = stateGetTotalTimePlayedMillis();
		return totalTimePlayedMillis >= timeoutTimeMillis;
	}

	/**
	 * The stored total changes only in stateUpdateTotalTimePlayed, so repeated reads between
	 * pauses do not add the same interval twice.
	 */
	private long stateGetTotalTimePlayedMillis() {
		long uptimeSinceResumeMillis = SystemClock.elapsedRealtime() - gameResumedTimeMillis;
		long totalTimePlayedMillis = settings.getLong(R.string.game_state_key_total_time_played_millis, 0);
		totalTimePlayedMillis += uptimeSinceResumeMillis;
		return totalTimePlayedMillis;
	}

	/**
	 * Saves the running total. The next onGameResumed restarts the clock that new time is measured
	 * from.
	 */
	private void stateUpdateTotalTimePlayed() {
		Resources r = gameResources.getResources();
		settings.getSharedPreferences().edit()
			.putLong(r.getString(R.string.game_state_key_total_time_played_millis), stateGetTotalTimePlayedMillis())
		.commit();
	}

}
