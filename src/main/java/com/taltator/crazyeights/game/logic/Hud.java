/*
 * Drives the game's on-screen overlay: action and sort buttons, short-lived floating, direction
 * and suit icons, the suit picker, the end-of-round score board, the splash frame, a loading
 * dialog and a rate prompt. The constructor looks up every view once from the activity behind the
 * game view and sets the start state. Most methods post their view work through runOnUiThread, so
 * game code can call them from another thread. The suit icon and suit picker each keep a shown
 * flag that their show and hide methods check. Scores appear in a chain: the best-score panel
 * fades in, then a count-up runs, and only when it ends is Play Again made clickable and each
 * player's box shown.
 */
package com.taltator.crazyeights.game.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltator.addapptr.AATKit;
import com.taltator.crazyeights.CrazyEightsApplication;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameSettings;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.ObjectPool;

import java.util.List;

public class Hud {

	/**
	 * Length in milliseconds of every count-up, both the best-score value in showScores and the
	 * winner's box in showPlayerScoreBox.
	 */
	private static final int SCORE_ANIMATION_DURATION = 2000;

	private Activity activity;
	private ImageButton actionButton;
	private ImageButton sortButton;
	private RelativeLayout screenCenterLayout;
	private ImageView floatingIconImage;
	private ImageView directionIconImage;
	private ImageView suitIconImage;
	private ViewGroup suitSelectionLayout;
	private View scoresLayout;
	private View scoresBgLayout;
	private ViewGroup bestScoreLayout;
	private TextView bestScoreValue;
	private ImageView playAgainButton;
	private ProgressDialog loadingDialog;
	private AlertDialog rateThisGameDialog;
	private ImageView splashImage;
	private TextView progress;
	/**
	 * Last value passed to setProgressValue; it is written on the caller's thread, and the label
	 * is updated separately on the UI thread.
	 */
	int progressValue = 0;
	private FrameLayout splashFrame;

	/**
	 * Both flags are read and changed only inside posted runnables, so their checks and updates
	 * run in posting order on the UI thread.
	 */
	private boolean suitIconImageIsShown;
	private boolean suitSelectionLayoutIsShown;

	public Hud(GameView gameView) {
		// The game view must be hosted directly by an Activity, or this cast throws
		// ClassCastException.
		activity = (Activity) gameView.getContext();

		actionButton = (ImageButton) activity.findViewById(R.id.button_action);
		sortButton = (ImageButton) activity.findViewById(R.id.button_sort);
		screenCenterLayout = (RelativeLayout) activity
				.findViewById(R.id.layout_screen_center);
		floatingIconImage = (ImageView) activity
				.findViewById(R.id.image_floating_icon);
		directionIconImage = (ImageView) activity
				.findViewById(R.id.image_direction_icon);
		suitIconImage = (ImageView) activity
				.findViewById(R.id.image_suit_icon);
		suitSelectionLayout = (ViewGroup) activity
				.findViewById(R.id.layout_suit_selection);
		scoresLayout = activity.findViewById(R.id.layout_scores);
		scoresBgLayout = activity.findViewById(R.id.layout_scores_bg);
		bestScoreLayout = (ViewGroup) activity
				.findViewById(R.id.layout_best_score);
		bestScoreValue = (TextView) activity
				.findViewById(R.id.text_best_score_value);
		playAgainButton = (ImageView) activity
				.findViewById(R.id.button_play_again);
		splashFrame = (FrameLayout) activity.findViewById(R.id.splash_frame);
		splashImage = (ImageView) activity.findViewById(R.id.image_splash_screen);


		progress = (TextView) activity
				.findViewById(R.id.progress);

		// Hides the floating and direction icons by animation only, so both views start out
		// transparent but stay in the layout.
		hideFloatingIcon();
		hideDirectionIcon();

		// hideSuitIcon fades out only when its flag is true, so the flag is set first to force
		// that fade-out.
		suitIconImageIsShown = true; // because it is initially visible
		hideSuitIcon();

		suitSelectionLayoutIsShown = true; // because it is initially visible
		hideSuitSelectionLayout();

		// initScores is called directly, not posted, so its view calls run on whatever thread
		// builds this object.
		initScores();
	}

	// Show Action icon
	// It is recommended to call this method every time the Hand button should
	// be show to force appearing animation (if configured).
	public void showActionIcon(final int actionIconId) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				actionButton.setImageResource(0); // To hide previous animation
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setImageResource(actionIconId);
			}
		});
	}

	// Hide Action icon
	public void hideActionIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				actionButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	// Show Sort icon
	// It is recommended to call this method every time the Hand button should
	// be show to force appearing animation (if configured).
	public void showSortIcon() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sortButton.setImageResource(0); // To hide previous animation
				sortButton.setVisibility(View.VISIBLE);
				sortButton.setImageResource(R.drawable.hud_icon_sort);
			}
		});
	}

	// Hide Sort icon
	public void hideSortIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sortButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	// Show Floating icon
	public void showFloatingIcon(final int iconResid, final int windowPosX,
			final int windowPosY) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The icon is cleared and set again so any running animation drawable restarts
				// from its first frame.
				floatingIconImage.setImageResource(0); // To hide previous
														// animation
				floatingIconImage.setImageResource(iconResid);

				// Place the icon according to passed arguments.
				int floatingIconWidth = floatingIconImage.getWidth();
				int floatingIconHeight = floatingIconImage.getHeight();
				// The borrowed array is released as soon as the layout's window offset has been
				// read from it.
				int[] screenCenterLayoutPosition = ObjectPool.int4.acquire();
				screenCenterLayout
						.getLocationInWindow(screenCenterLayoutPosition);
				// Converts window coordinates into the center layout's coordinates and then
				// centers the icon on that point; with the layout at window x 100, a target x of
				// 500 and an 80-pixel icon, leftMargin becomes 500 - 100 - 40 = 360.
				int modifiedWindowPosX = windowPosX
						- screenCenterLayoutPosition[0];
				int modifiedWindowPosY = windowPosY
						- screenCenterLayoutPosition[1];
				ObjectPool.int4.release(screenCenterLayoutPosition);
				int leftMargin = modifiedWindowPosX - (floatingIconWidth / 2);
				int topMargin = modifiedWindowPosY - (floatingIconHeight / 2);
				int screenCenterLayoutWidth = screenCenterLayout.getWidth();
				int screenCenterLayoutHeight = screenCenterLayout.getHeight();
				// Check if the icon doesn't overflow view port and correct if
				// needed
				if (leftMargin + floatingIconWidth > screenCenterLayoutWidth)
					leftMargin = screenCenterLayoutWidth - floatingIconWidth;
				else if (leftMargin < 0)
					leftMargin = 0;
				// Same clamp as for the left margin: in a 600-pixel-high layout a 100-pixel icon
				// with topMargin 550 is pulled up to 500. The upper-edge branch runs first, so for
				// an icon taller than the layout the margin can end up negative.
				if (topMargin + floatingIconHeight > screenCenterLayoutHeight)
					topMargin = screenCenterLayoutHeight - floatingIconHeight;
				else if (topMargin < 0)
					topMargin = 0;
				// New params drop any earlier layout rules, so the icon is placed only by these
				// two margins from the layout's top-left corner.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						floatingIconWidth, floatingIconHeight);
				layoutParams.leftMargin = leftMargin;
				layoutParams.topMargin = topMargin;
				screenCenterLayout.updateViewLayout(floatingIconImage,
						layoutParams);

				// Visibility is never changed here; the loaded animation alone makes the icon
				// appear and then disappear.
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.fade_in_idle_out);
				floatingIconImage.startAnimation(animation);
			}
		});
	}

	// Hide Floating icon
	public void hideFloatingIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Hiding works by animation rather than setVisibility, so the view keeps its size
				// and place in the layout.
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.become_transparent);
				floatingIconImage.startAnimation(animation);
			}
		});
	}

	public void showDirectionIcon(final boolean clockwise) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The icon and its rotation animation are picked from the same flag, so the arrow
				// and its spin always match in direction.
				int iconRes = clockwise ? R.drawable.hud_icon_arrow_cw
						: R.drawable.hud_icon_arrow_ccw;

				directionIconImage.setImageResource(0); // To hide the previous
														// icon
				directionIconImage.setImageResource(iconRes);
				int animRes = clockwise ? R.anim.fade_in_rotatecw_out
						: R.anim.fade_in_rotateccw_out;
				Animation animation = AnimationUtils.loadAnimation(activity,
						animRes);
				directionIconImage.startAnimation(animation);
			}
		});
	}

	public void hideDirectionIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.become_transparent);
				directionIconImage.startAnimation(animation);
			}
		});
	}

	public void showSuitIcon(final CardSuit suit) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// While the icon counts as shown, further calls do nothing, even with a different
				// suit; hideSuitIcon has to run first for a new suit to appear.
				if (!suitIconImageIsShown) {
					// A suit that matches no case leaves the id at 0, so the fade-in runs with no
					// image.
					int iconResId = 0;
					switch (suit) {
					case SPADES:
						iconResId = R.drawable.hud_icon_spades;
						break;
					case HEARTS:
						iconResId = R.drawable.hud_icon_hearts;
						break;
					case DIAMONDS:
						iconResId = R.drawable.hud_icon_diamonds;
						break;
					case CLUBS:
						iconResId = R.drawable.hud_icon_clubs;
						break;
					default:
						break;
					}
					suitIconImage.setImageResource(0); // To hide previous
														// animation
					suitIconImage.setImageResource(iconResId);
					Animation animation = AnimationUtils.loadAnimation(activity,
							R.anim.fade_in);
					suitIconImage.startAnimation(animation);
					suitIconImageIsShown = true;
				}
			}
		});
	}

	public void hideSuitIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Skips the fade-out when the icon is already hidden, so repeated calls do not
				// replay it.
				if (suitIconImageIsShown) {
					Animation animation = AnimationUtils.loadAnimation(
							activity, R.anim.fade_out);
					suitIconImage.startAnimation(animation);
					suitIconImageIsShown = false;
				}
			}
		});
	}

	public void showSuitSelectionLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Magic code of making the view group clickable
				for (int i = 0; i < suitSelectionLayout.getChildCount(); i++) {
					// Unlike the hide method, this has no guard on the shown flag, so calling it
					// again replays the fade-in.
					suitSelectionLayout.getChildAt(i).setClickable(true);
				}

				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.fade_in);
				suitSelectionLayout.startAnimation(animation);
				suitSelectionLayoutIsShown = true;
			}
		});
	}

	/**
	 * Puts the score board into its start state: Play Again not clickable, the best-score and
	 * background layouts made transparent by animation, and every player box invisible.
	 */
	private void initScores() {
		playAgainButton.setClickable(false);
		Animation bestScoreAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.become_transparent);
		activity.findViewById(R.id.layout_best_score).startAnimation(
				bestScoreAnimation);
		Animation scoresBgAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.become_transparent);
		activity.findViewById(R.id.layout_scores_bg).startAnimation(
				scoresBgAnimation);
		hidePlayerScores();
	}

	public void hideSuitSelectionLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new round hides it too, so a fade-out runs only when it is shown.
				if (!suitSelectionLayoutIsShown) {
					return;
				}
				// The flag is cleared before the children are disabled and the fade starts, so a
				// second hide posted behind this one returns early.
				suitSelectionLayoutIsShown = false;
				// Magic code of making the view group unclickable
				for (int i = 0; i < suitSelectionLayout.getChildCount(); i++) {
					suitSelectionLayout.getChildAt(i).setClickable(false);
				}

				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.fade_out);
				suitSelectionLayout.startAnimation(animation);
			}
		});
	}

	/**
	 * winnerIndex must index into the game_players_names array, and hands must hold 2 to 5
	 * entries, or showPlayersScores throws once the count-up ends.
	 */
	public void showScores(final List<Hand> hands, final int[] playersScores,
			final int winnerIndex, final int winnerScore) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final String[] playersNames = activity.getResources()
						.getStringArray(R.array.game_players_names);
				final String winnerName = playersNames[winnerIndex];

				// Both layouts are set visible again because hideScores sets them to GONE when its
				// fade-out ends.
				scoresLayout.setVisibility(View.VISIBLE);
				scoresBgLayout.setVisibility(View.VISIBLE);
				// Best score layout
				((TextView) activity.findViewById(R.id.text_best_score_player_name))
						.setText(winnerName);
				((TextView) activity.findViewById(R.id.text_best_score_value))
						.setText(Integer.toString(0));
				Animation bestScoreAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.fade_in);
				bestScoreLayout.startAnimation(bestScoreAnimation);

				Animation scoresBgAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.fade_in);
				// The background fade and the value count-up both start after the best-score
				// fade-in finishes, because they use its duration as their start offset.
				scoresBgAnimation.setStartOffset(bestScoreAnimation
						.getDuration());
				scoresBgLayout.startAnimation(scoresBgAnimation);

				// Counts the winner's value up from 0; with winnerScore 120 the text shows 60 when
				// the interpolated time reaches 0.5.
				Animation bestScoreValueAnimation = new ScoreAnimation(
						bestScoreValue, 0, winnerScore);
				bestScoreValueAnimation.setStartOffset(bestScoreAnimation
						.getDuration());
				bestScoreValueAnimation.setDuration(SCORE_ANIMATION_DURATION);
				bestScoreValue.startAnimation(bestScoreValueAnimation);

				// The listener is attached after the animation starts, but it is still called when
				// the animation ends.
				bestScoreValueAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Play Again becomes clickable only here, so it cannot be pressed
								// while the count-up is still running.
								playAgainButton.setClickable(true);
								// Show other players scores
								showPlayersScores(hands, playersScores,
										playersNames, winnerIndex, winnerScore);
							}
						});
			}
		});
	}

	public void hideScores() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The button is disabled at once, before the fade-outs, so it cannot be tapped
				// while the board fades out.
				playAgainButton.setClickable(false);
				hidePlayerScores();
				Animation bestScoreAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.fade_out);
				bestScoreLayout.startAnimation(bestScoreAnimation);

				Animation scoresBgAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.fade_out);
				scoresBgLayout.startAnimation(scoresBgAnimation);
				// To make the view group unclickable remove it from layout
				// after fading out
				scoresBgAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Setting both layouts to GONE at the end takes them out of touch
						// handling; while the fade runs they can still receive touches.
						scoresLayout.setVisibility(View.GONE);
						scoresBgLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private void showPlayersScores(final List<Hand> hands,
			final int[] playersScores, final String[] playersNames,
			final int winnerIndex, final int winnerScore) {
		// The player count picks a seating of score boxes by compass id, with player 0 always on
		// s; for 3 players index 1 goes to nw and 2 to ne. Names and scores are read by the same
		// index, so both arrays need at least playersCount entries.
		int playersCount = hands.size();
		switch (playersCount) {
		case 2:
			showPlayerScoreBox(R.id.layout_score_s,
					R.id.text_score_player_name_s, playersNames[0],
					R.id.text_score_value_s, playersScores[0],
					winnerIndex == 0, winnerScore);
			showPlayerScoreBox(R.id.layout_score_n,
					R.id.text_score_player_name_n, playersNames[1],
					R.id.text_score_value_n, playersScores[1],
					winnerIndex == 1, winnerScore);
			break;
		case 3:
			showPlayerScoreBox(R.id.layout_score_s,
					R.id.text_score_player_name_s, playersNames[0],
					R.id.text_score_value_s, playersScores[0],
					winnerIndex == 0, winnerScore);
			showPlayerScoreBox(R.id.layout_score_nw,
					R.id.text_score_player_name_nw, playersNames[1],
					R.id.text_score_value_nw, playersScores[1],
					winnerIndex == 1, winnerScore);
			showPlayerScoreBox(R.id.layout_score_ne,
					R.id.text_score_player_name_ne, playersNames[2],
					R.id.text_score_value_ne, playersScores[2],
					winnerIndex == 2, winnerScore);
			break;
		case 4:
			showPlayerScoreBox(R.id.layout_score_s,
					R.id.text_score_player_name_s, playersNames[0],
					R.id.text_score_value_s, playersScores[0],
					winnerIndex == 0, winnerScore);
			showPlayerScoreBox(R.id.layout_score_w,
					R.id.text_score_player_name_w, playersNames[1],
					R.id.text_score_value_w, playersScores[1],
					winnerIndex == 1, winnerScore);
			showPlayerScoreBox(R.id.layout_score_n,
					R.id.text_score_player_name_n, playersNames[2],
					R.id.text_score_value_n, playersScores[2],
					winnerIndex == 2, winnerScore);
			showPlayerScoreBox(R.id.layout_score_e,
					R.id.text_score_player_name_e, playersNames[3],
					R.id.text_score_value_e, playersScores[3],
					winnerIndex == 3, winnerScore);
			break;
		case 5:
			showPlayerScoreBox(R.id.layout_score_s,
					R.id.text_score_player_name_s, playersNames[0],
					R.id.text_score_value_s, playersScores[0],
					winnerIndex == 0, winnerScore);
			showPlayerScoreBox(R.id.layout_score_sw,
					R.id.text_score_player_name_sw, playersNames[1],
					R.id.text_score_value_sw, playersScores[1],
					winnerIndex == 1, winnerScore);
			showPlayerScoreBox(R.id.layout_score_nw,
					R.id.text_score_player_name_nw, playersNames[2],
					R.id.text_score_value_nw, playersScores[2],
					winnerIndex == 2, winnerScore);
			showPlayerScoreBox(R.id.layout_score_ne,
					R.id.text_score_player_name_ne, playersNames[3],
					R.id.text_score_value_ne, playersScores[3],
					winnerIndex == 3, winnerScore);
			showPlayerScoreBox(R.id.layout_score_se,
					R.id.text_score_player_name_se, playersNames[4],
					R.id.text_score_value_se, playersScores[4],
					winnerIndex == 4, winnerScore);
			break;
		// Any other player count throws; this code runs inside the count-up's end callback on the
		// UI thread.
		default:
			throw new RuntimeException("Unsupported number of players: "
					+ hands.size());
		}
	}

	/**
	 * All eight boxes are hidden whatever the player count, so boxes from an earlier round with
	 * more players do not stay on screen.
	 */
	private void hidePlayerScores() {
		activity.findViewById(R.id.layout_score_n).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.layout_score_ne).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_nw).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_e).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_w).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_s).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_se).setVisibility(
				View.INVISIBLE);
		activity.findViewById(R.id.layout_score_sw).setVisibility(
				View.INVISIBLE);
	}

	/**
	 * The box first shows playerScore unchanged; for the winner it then counts from that value up
	 * to playerScore + winnerScore, e.g. 40 with a round score of 25 counts from 40 to 65.
	 */
	private void showPlayerScoreBox(int layoutId, int playerNameTextViewId,
			String playerName, int playerScoreTextViewId, int playerScore,
			boolean isWinner, int winnerScore) {
		activity.findViewById(layoutId).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(playerNameTextViewId))
				.setText(playerName);
		TextView playerScoreTextView = (TextView) activity
				.findViewById(playerScoreTextViewId);
		playerScoreTextView.setText(Integer.toString(playerScore));
		if (isWinner) {
			ScoreAnimation animation = new ScoreAnimation(playerScoreTextView,
					playerScore, playerScore + winnerScore);
			animation.setDuration(SCORE_ANIMATION_DURATION);
			playerScoreTextView.startAnimation(animation);
		}
	}

	/**
	 * Changes no drawing transform; on each frame it rewrites the text view with a value between
	 * the start and end scores.
	 */
	static class ScoreAnimation extends Animation {
		private TextView textView;
		private int score;
		private int scoreDiff;

		public ScoreAnimation(TextView textView, int playerScore,
				int modifiedPlayerScore) {
			this.textView = textView;
			this.score = playerScore;
			// Only the start and the difference are kept; a target lower than the start gives a
			// negative difference, so the text counts down.
			this.scoreDiff = modifiedPlayerScore - playerScore;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// The cast truncates toward zero, so the end value appears only when interpolatedTime
			// reaches 1; for example, 10 + (int) (25 * 0.5) = 22.
			int currentScore = score + (int) (scoreDiff * interpolatedTime);
			textView.setText(Integer.toString(currentScore));
		}
	}


	public void setProgressValue(final int value) {
		progressValue = value;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Shows the loading message followed by the percentage; a value of 40 ends the
				// label with "40%".
				progress.setText(activity.getString(R.string.loading_dialog_message)+" "+value+"%");
			}
		});

	}

	public void showSplashScreen(){
		setSplashFrameVisibility(View.VISIBLE);

	}

	public void hideSplashScreen(){
		Log.d("AMLOG"," hide splash");
        if (CrazyEightsApplication.ADS_ENABLED) {
            Log.d("AMLOG"," ads");
            // The first-run flag counts as true when it has never been stored: the first hide only
            // saves false, and every later hide asks for the full-screen placement. This
            // preference work runs on the caller's thread, not on the UI thread.
            if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean("first_run_Makao", true)) {
                Log.d("AMLOG"," first");
                activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("first_run_Makao",false).apply();
            } else {
                Log.d("AMLOG"," not first");
                AATKit.showPlacement(((CrazyEightsApplication) activity.getApplication()).getFullscreenPlacementId());
            }
        }
		// The splash frame is hidden in every case, with or without ads, after any placement
		// request.
		setSplashFrameVisibility(View.INVISIBLE);

	}


	private void setSplashFrameVisibility(final int visibility){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				splashFrame.setVisibility(visibility);
			}
		});
	}

	public void showLoadingDialog() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// The null check keeps a single loading dialog; the show arguments make it
				// indeterminate and not cancelable, so only hideLoadingDialog can remove it.
				if (loadingDialog == null) {
					loadingDialog = ProgressDialog.show(activity, null,
							activity.getResources().getString(
									R.string.loading_dialog_message),
							true, false);
				}
			}
		});
	}

	public void hideLoadingDialog() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					// The field is cleared so the next showLoadingDialog builds a new dialog.
					loadingDialog = null;
				}
			}
		});
	}

	public void showRateThisGameDialog() {
		// Each button, positive or neutral, clears the dialog field so the prompt can be shown
		// again later; only the positive button saves the opt-out and opens the store page for
		// this package.
		final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					updateSettingsDontShowRateThisGameDialog();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ activity.getPackageName()));
					activity.startActivity(intent);
				}
				rateThisGameDialog = null;
			}
		};
		// Back press or touching outside the dialog also clears the field, or no later prompt
		// would ever be shown.
		final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				rateThisGameDialog = null;
			}
		};
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null check stops a second dialog from opening while one is still on screen.
				if (rateThisGameDialog == null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							activity);
					dialogBuilder.setTitle(R.string.rate_this_game_dialog_title)
							.setMessage(R.string.rate_this_game_dialog_message)
							.setPositiveButton(
									R.string.rate_this_game_dialog_now,
									onClickListener)
							.setNeutralButton(
									R.string.rate_this_game_dialog_later,
									onClickListener)
							.setOnCancelListener(onCancelListener);
					rateThisGameDialog = dialogBuilder.create();
					rateThisGameDialog.show();
				}
			}
		});
	}

	/**
	 * Stores -1 under the key named by that string resource, using commit so the write finishes
	 * before the store activity starts.
	 */
	private void updateSettingsDontShowRateThisGameDialog() {
		String key = activity.getResources().getString(
				R.string.game_state_key_next_rate_this_game_time_millis);
		GameSettings gameSettings = new GameSettings(activity);
		gameSettings.getSharedPreferences().edit().putLong(key, -1).commit();
	}
}
