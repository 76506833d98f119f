package com.taltator.crazyeights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.game.Game;
import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.ThreadLocker;
import com.taltator.crazyeights.game.logic.GameLogic;
import com.taltator.crazyeights.game.logic.GameState;
import com.taltator.crazyeights.timeutils.TimeTracker;
import com.taltator.crazyeights.timeutils.TimeTrackerListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the game view. Touch, click and scroll input is captured on the UI thread and handed to
 * the game's update thread through runOnUpdateThread, so gameLogic receives input only there.
 */
public final class CrazyEightsActivity extends Activity implements View.OnTouchListener {

  /**
   * Reassigned on every onStart and never cleared. The application passes it to the consent
   * reload.
   */
  public static CrazyEightsActivity cea;
  private Game game;
  private GameResources gameResources;
  private GameView gameView;
  private GameLogic gameLogic;
  private ThreadLocker locker;
  private Context theContext;

  /** The request code of the Settings activity. */
  private static final int REQUEST_SHOW_SETTINGS = 1;

  /** The name of the file where the game is saved to (or read from). */
  private static final String SAVE_GAME_FILENAME = "gamestate";

  /** Debug tag. */
  private static final String TAG = "CrazyEights";

  /** (Used in onTouch) The x coordinate of the last touch event. */
  private static float lastTouchX;

  /** (Used in onTouch) The y coordinate of the last touch event. */
  private static float lastTouchY;

  /** Android activity (re)createion lifecycle event. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    theContext = this;

    setContentView(R.layout.game);

    // Lite and original builds only: playing time is tracked, and the 15 and 30 minute marks are
    // logged to AppsFlyer with empty event values.
    if (CrazyEightsApplication.isComTaltatorCrazyEightsLite) {
      TimeTracker.Init(this, new TimeTrackerListener() {
        @Override
        public void onTimerFinished(TimeTracker.Interval interval) {
          if (interval == TimeTracker.Interval.INTERVAL_15_MIN) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(theContext, "playingDuration_15minutes", eventValue);
          }
          if (interval == TimeTracker.Interval.INTERVAL_30_MIN) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(theContext, "playingDuration_30minutes", eventValue);
          }
        }
      });
      // Called once here, right after Init. This activity's onResume does not call it again.
      TimeTracker.onResume(this);
    }

    final String packageName = getPackageName();
    // One locker is shared by the renderer and the game, so it must exist before either is
    // created.
    locker = new ThreadLocker();

    gameResources = new GameResources(packageName, getResources());

    gameView = (GameView) findViewById(R.id.gameView);
    // The renderer is created before the Game is constructed, because the Game is given the same
    // view, locker and resources.
    gameView.createRenderer(locker, gameResources);

    CrazyEightsApplication application = (CrazyEightsApplication) getApplication();
    gameView.application = application;

    game = new Game(gameView, locker, gameResources, this);
    game.start();

    // gameLogic must be set before the listeners below can fire and before the load/new-game
    // request.
    gameLogic = game.getGameLogic();

    // Bind the button click events.
    bindViewEvents();

    // A missing, unreadable or incompatible save yields null, which starts a fresh game.
    GameState loadedState = loadGame();
    if (loadedState == null) {
      gameLogic.requestNewGame();
    } else {
      gameLogic.requestLoadGame(loadedState);
    }

    // Set the progress % label to 0%.
    ((TextView) findViewById(R.id.progress)).setText(getString(R.string.loading_dialog_message) + " 0%");
  }

  /** Binds the in-game action button listeners to gameLogic. */
  private void bindViewEvents() {
    // One listener is shared by all in-game buttons. The view id is read on the UI thread, and the
    // click is then queued for the update thread.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final int viewId = v.getId();
        gameLogic.runOnUpdateThread(new Runnable() {
          public void run() {
            gameLogic.onClick(viewId);
          }
        });
      }
    };

    findViewById(R.id.button_new_game).setOnClickListener(clickListener);
    findViewById(R.id.button_action).setOnClickListener(clickListener);
    findViewById(R.id.button_sort).setOnClickListener(clickListener);
    findViewById(R.id.button_play_again).setOnClickListener(clickListener);
    findViewById(R.id.button_play_again).setClickable(false);

    // Suit buttons get the shared listener but start out non-clickable. setOnClickListener makes a
    // view clickable, so setClickable(false) has to come after it.
    findViewById(R.id.button_suit_spades).setOnClickListener(clickListener);
    findViewById(R.id.button_suit_spades).setClickable(false);
    findViewById(R.id.button_suit_hearts).setOnClickListener(clickListener);
    findViewById(R.id.button_suit_hearts).setClickable(false);
    findViewById(R.id.button_suit_diamonds).setOnClickListener(clickListener);
    findViewById(R.id.button_suit_diamonds).setClickable(false);
    findViewById(R.id.button_suit_clubs).setOnClickListener(clickListener);
    findViewById(R.id.button_suit_clubs).setClickable(false);

    findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CrazyEightsActivity.this, LocalizedHtmlActivity.class);
        intent.putExtra(LocalizedHtmlActivity.EXTRA_HTML_BASE_NAME, "help");
        startActivity(intent);
      }
    });

    findViewById(R.id.button_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CrazyEightsActivity.this, LocalizedHtmlActivity.class);
        intent.putExtra(LocalizedHtmlActivity.EXTRA_HTML_BASE_NAME, "about");
        startActivity(intent);
      }
    });

    findViewById(R.id.button_highscores).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CrazyEightsActivity.this, HighscoresActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CrazyEightsActivity.this, SettingsActivity.class);
        startActivityForResult(intent, REQUEST_SHOW_SETTINGS);
      }
    });

    // The more-games button is wired only when the package name contains "amazon". Otherwise it
    // gets no listener here.
    if (getApplicationContext().getPackageName().contains("amazon")){
      findViewById(R.id.button_moregames).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
          String amazonUrl = UrlConstants.GMG_AMAZ_URL;
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazonUrl));
          startActivity(intent);
        }
      });
    }

    gameView.setOnTouchListener(this);

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    final DragImageView cardsScroller = (DragImageView) findViewById(R.id.drag_hand);

    // Dragging across the full screen width scrolls by 0.5. For example, on a 1080 px wide screen
    // the scale is 0.5/1080 per pixel, so a 540 px drag gives 0.25.
    cardsScroller.setScrollScale(0.5f / metrics.widthPixels);
    cardsScroller.setOnScrollListener(new DragImageView.OnScrollListener() {
      @Override
      public void onScroll(final float scroll) {
        gameLogic.runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            gameLogic.onPlayerHandScroll(scroll);
          }
        });
      }
    });

    // Each time a game starts, the hand scroller is reset and then moved to 0.7.
    final Runnable resetScroller = new Runnable() {
      @Override
      public void run() {
        cardsScroller.resetScroll();
        cardsScroller.scrollTo(0.7f);
      }
    };
    gameLogic.setOnGameStartedListener(new Runnable() {
      @Override
      public void run() {
        // The scroller is a view, so the reset is posted to the UI thread.
        runOnUiThread(resetScroller);
      }
    });
  }

  /**
   * Called when an activity you launched exits, giving you the requestCode you started it with, the
   * resultCode it returned, and any additional data from it. The resultCode will be RESULT_CANCELED
   * if the activity explicitly returned that, didn't return any result, or crashed during its
   * operation.
   *
   * @param requestCode The integer request code originally supplied to startActivityForResult(),
   *        allowing you to identify who this result came from.
   * @param resultCode The integer result code returned by the child activity through its
   *        setResult().
   * @param data An Intent, which can return result data to the caller (various data can be attached
   *        to Intent "extras").
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the settings result is handled. Its result code packs the reload-cards and restart-game
    // flags, and SettingsActivity decodes them.
    switch (requestCode) {
      case REQUEST_SHOW_SETTINGS:
        final boolean reloadCardStyle = SettingsActivity.decodeResultIsReloadCards(resultCode);
        final boolean restartGame = SettingsActivity.decodeResultIsRestartGame(resultCode);
        // The flags are decoded on the UI thread and applied on the update thread.
        gameLogic.runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            gameLogic.onSettingsChanged(reloadCardStyle, restartGame);
          }
        });
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    cea = this;

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /** Android activity pause lifecycle event. */
  @Override
  protected void onPause() {

    CrazyEightsApplication application = (CrazyEightsApplication) getApplication();

    // Banner and fullscreen auto-reload stop while paused. The banner view is detached because
    // onResume adds it again, and addView fails for a view that still has a parent.
    if (CrazyEightsApplication.ADS_ENABLED) {
      int bannerPlacementId = application.getBannerPlacementId();
      AATKit.stopPlacementAutoReload(bannerPlacementId);
      removePlacementView(bannerPlacementId);

      int fullscreenPlacementId = application.getFullscreenPlacementId();
      AATKit.stopPlacementAutoReload(fullscreenPlacementId);
    }


    AATKit.onActivityPause(this);
    super.onPause();

    // The state is captured before the game and view are paused. A null state deletes the save
    // file.
    saveGame(gameLogic.getGameState());
    game.onPause();
    gameView.onPause();
  }

  /**
   * Places the banner at the bottom centre of the ad container, at its own wrap-content size.
   */
  private void addPlacementView(int placementId) {
    FrameLayout adContainer = (FrameLayout) findViewById(R.id.layout_ads);
    View placementView = AATKit.getPlacementView(placementId);
    FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    adContainerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    adContainer.addView(placementView, adContainerParams);
  }


  private void removePlacementView(int placementId) {
    View placementView = AATKit.getPlacementView(placementId);
    // Detaches only if attached, so repeated calls are harmless.
    if (placementView.getParent() != null) {
      ((ViewGroup) placementView.getParent()).removeView(placementView);
    }
  }

  /** Android activity resume lifecycle event. */
  @Override
  protected void onResume() {
    super.onResume();
    AATKit.onActivityResume(this);
    CrazyEightsApplication application = (CrazyEightsApplication) getApplication();

    // Mirrors onPause: both placements reload again, and the banner is reattached.
    if (CrazyEightsApplication.ADS_ENABLED) {
      int fullscreenPlacementId = application.getFullscreenPlacementId();
      AATKit.startPlacementAutoReload(fullscreenPlacementId);

      int bannerPlacementId = application.getBannerPlacementId();
      AATKit.startPlacementAutoReload(bannerPlacementId);
      addPlacementView(bannerPlacementId);
    }
    gameView.onResume();
    game.onResume();
    Log.d("manco", "activity -> resume");

    ((CrazyEightsApplication) this.getApplication()).showConsentDialogIfNeeded(this);
    Log.d("manco", "SHOOOW actv");
  }

  /** Android activity destroy lifecycle event. */
  @Override
  protected void onDestroy() {
    // The game is stopped before its resources are released.
    game.stop();
    game.deinit();
    gameResources.deinit();
    super.onDestroy();
  }

  /** Instead of closing the app on Back press just minimizes it (like on Home press). */
  @Override
  public void onBackPressed() {
    // Hide the app without destroying it.
    moveTaskToBack(true);
  }

  /**
   * Captures the touch event and converts it into in-game interaction.
   *
   * @param view The view on which the touch event was detected.
   * @param event The detected touch event.
   * @return The value true means the event was consumed and won't be further processed.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Handle the touch events sent to this app.
    final float x = event.getX();
    final float y = event.getY();
    // The move delta is taken from the previous event now, before this event replaces it.
    final float deltaX = lastTouchX - x;
    final float deltaY = lastTouchY - y;
    lastTouchX = x;
    lastTouchY = y;

    // Only DOWN, UP and MOVE are forwarded. Any other action is consumed and ignored.
    final int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        // x, y and action are final copies, so the queued task uses this event's values.
        gameLogic.runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            gameLogic.onTouch(action, x, y);
          }
        });
        break;
      case MotionEvent.ACTION_MOVE:
        // A motion event.
        gameLogic.runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            gameLogic.onTouchMove(x, y, deltaX, deltaY);
          }
        });
        break;
    }
    // Always returns true, because a view that declines ACTION_DOWN stops receiving the rest of
    // the gesture.
    return true;
  }

  /**
   * Saves the game to the SAVE_GAME_FILENAME file.
   *
   * @param gameState The state to save, or null to delete the saved game.
   */
  private void saveGame(GameState gameState) {
    Log.d(TAG, "Saving the game state.");
    try {
      if (gameState == null) {
        // Having no save file is fine; deleteFile then just returns false.
        deleteFile(SAVE_GAME_FILENAME);
      } else {
        FileOutputStream fos = openFileOutput(SAVE_GAME_FILENAME, MODE_PRIVATE);
        // GameState must be Serializable. Otherwise writeObject throws an IOException, which is
        // only logged.
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(gameState);
        os.close();
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Couldn't write to the internal storage.");
    } catch (IOException e) {
      Log.e(TAG, "Couldn't write the game state to the internal storage.");
    }
  }

  /**
   * Returns null on any failure: no file, an unreadable stream, or a class that can't be resolved.
   */
  private GameState loadGame() {
    Log.d(TAG, "Loading the game state.");
    GameState readState = null;
    try (FileInputStream fis = openFileInput(SAVE_GAME_FILENAME);
        ObjectInputStream is = new ObjectInputStream(fis)) {
      readState = (GameState) is.readObject();
    } catch (FileNotFoundException e) {
      Log.w(TAG, "Couldn't read from the internal storage. Game wasn't saved?");
    } catch (IOException e) {
      Log.e(TAG, "Couldn't read the game state from the internal storage.");
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Error while reading the game state.");
    }

    return readState;
  }
}
