package com.ralrelio.matchinggamelogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The launcher. It runs the new-game flow (category, players, difficulty), the boards of a game's
 * levels, the win overlay's buttons, and the state saved when it pauses.
 */
public class MemoryActivity extends BaseActivity {
	/** The logos (pairs) that a MEDIUM and a HARD board need. */
	public static final int medium_mode_max_blocks = 10;
	/**
	 * HARD is 5x6 = 30 tiles, so 15 pairs; MEDIUM is 4x5 = 20 tiles, so 10 pairs.
	 */
	public static final int hard_mode_max_blocks = 15;
	/**
	 * showWin ends the game once levelCounter is at or above this.
	 */
	static final int LAST_LEVEL = 10;
	private static final int ACTIVE_PLAYER_COLOR = Color.rgb(255, 224, 130);

	GameState gameState = null;
	MemoryView memoryView = null;
	GameHelper gameHelper = null;
	GoogleApiClient mGoogleApiClient = null;
	private TextView[] playerViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory);
		memoryView = (MemoryView) findViewById(R.id.memoryView);
		playerViews = new TextView[]{(TextView) findViewById(R.id.player1), (TextView) findViewById(R.id.player2),
				(TextView) findViewById(R.id.player3), (TextView) findViewById(R.id.player4)};
		// Built before setMuteButton and startBoard, which both use it.
		soundManager = new SoundManager(this);
		// Constructed here, so its handler binds to the UI thread.
		gameHelper = new GameHelper();
		// Connected in onStart and disconnected in onStop, following the activity's visibility.
		mGoogleApiClient = new GoogleApiClient.Builder(this).build();

		findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Switches only between 0 and 100. Any other saved volume counts as on, so the
				// next tap mutes.
				soundManager.setVolume(soundManager.getVolume() == 0 ? 100 : 0);
				setMuteButton();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextLevel();
			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				chooseCategory();
			}
		});
		findViewById(R.id.saveHighscore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The winning score, which for a lone player is the move count.
				gameHelper.storeScore(bestScore());
			}
		});

		// Null means nothing was saved, and the volume then stays at SoundManager's 100.
		GameState saved = GameState.readFromFile(this);
		if (saved != null)
			soundManager.setVolume(saved.playerVolume);
		setMuteButton();

		// A finished game is never offered for continuing; it gets a fresh board and the category
		// list.
		if (saved != null && !saved.isGameOver) {
			// The saved board goes up first, so it stands behind the dialog. keepColorScheme true
			// keeps its saved colours.
			startBoard(saved, true);
			showDialog(new GameTypeDialog(getContextThemeWrapper(this), R.style.quitDialogTheme,
					GameTypeDialog.CHOOSING_GAME_CONTINUABLE, 0), new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Selection 1 starts over from the category list. Any other choice keeps the
					// saved board, moving to the next level first when that board was already
					// solved.
					if (((GameTypeDialog) dialog).selectedGameType == 1)
						chooseCategory();
					else if (gameState.game.isDone()) // left on the win overlay
						nextLevel();
				}
			});
		} else {
			// Gives the category list a board to stand behind, and gives onPause a gameState to
			// write; onPause would fail on null.
			startBoard(newGameState(0, 1, GameTypeDialog.EASY_MODE), false);
			chooseCategory();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Taken from the view before writing, so a continued game draws the same next logos.
		gameState.shufflePosition = memoryView.getShufflePosition();
		// The volume is saved with the game, and onCreate restores it even when the game is over.
		gameState.writeToFile(this, soundManager.getVolume());
	}

	/** Shows a dialog with the banner hidden, as GameHelper does, and brings it back when it closes. */
	void showDialog(final Dialog dialog, final DialogInterface.OnDismissListener listener) {
		// Set before show, so a dialog opened from this one's click replaces it and its dismiss
		// leaves the banner hidden.
		mModelessDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				// A dialog that has already opened the next one leaves the banner hidden.
				if (mModelessDialog == dialog) {
					mModelessDialog = null;
					showBanner();
				}
				if (listener != null)
					listener.onDismiss(dialogInterface);
			}
		});
		hideBanner();
		dialog.show();
	}

	void chooseCategory() {
		showDialog(new AlertDialog.Builder(this).setTitle(R.string.choose_category)
				.setItems(R.array.categories, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int category) {
						// The index in R.array.categories, which is also used as the index into
						// R.array.category_arrays.
						choosePlayers(category);
					}
				}).create(), null);
	}

	void choosePlayers(final int category) {
		showDialog(new AlertDialog.Builder(this).setTitle(R.string.choose_players)
				.setItems(R.array.players, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// List position 0 is one player.
						chooseDifficulty(category, which + 1);
					}
				}).create(), null);
	}

	/** Offers the difficulties whose boards the category's logos can fill. */
	void chooseDifficulty(final int category, final int players) {
		TypedArray categoryArrays = getResources().obtainTypedArray(R.array.category_arrays);
		int logos = 0;
		// Only non-zero entries count. The dialog uses the count to choose the difficulties to
		// offer: 8 logos allow only EASY, 12 allow EASY and MEDIUM, and 24 allow all three.
		for (int logo : getResources().getIntArray(categoryArrays.getResourceId(category, 0)))
			if (logo != 0)
				logos++;
		// A TypedArray must be recycled after use.
		categoryArrays.recycle();

		showDialog(new GameTypeDialog(getContextThemeWrapper(this), R.style.quitDialogTheme,
				GameTypeDialog.CHOOSING_GAME_DIFFICULTY, logos), new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				int difficulty = ((GameTypeDialog) dialog).selectedGameType;
				// NONE means the dialog was closed without a choice, and the current board stays.
				if (difficulty != GameTypeDialog.NONE)
					startBoard(newGameState(category, players, difficulty), false);
			}
		});
	}

	/** Board sizes: EASY 3x4, MEDIUM 4x5, HARD 5x6. */
	static GameState newGameState(int category, int players, int difficulty) {
		GameState state = new GameState();
		state.category = category;
		state.numberOfPlayers = players;
		state.gameDifficulty = difficulty;
		// width = difficulty + 3 and height = difficulty + 4, so the difficulties must be 0, 1 and
		// 2 for EASY, MEDIUM and HARD. MEDIUM (1) gives 4x5.
		state.game = new MemoryHelper(difficulty + 3, difficulty + 4);
		return state;
	}

	/**
	 * MemoryView lays a board out only when its size changes, so each board gets a new view in the
	 * old one's place.
	 */
	void startBoard(GameState state, boolean keepColorScheme) {
		gameState = state;
		gameHelper.init(this, state.gameType, state.gameDifficulty, mGoogleApiClient);

		ViewGroup parent = (ViewGroup) memoryView.getParent();
		// The index and layout params are kept, so the new view takes the old one's place and
		// size.
		int index = parent.indexOfChild(memoryView);
		ViewGroup.LayoutParams params = memoryView.getLayoutParams();
		parent.removeView(memoryView);
		// Stops the old view's pending timeout, so it does not act after the view is removed.
		memoryView.timeoutTimer.cancel();
		memoryView = new MemoryView(this, null);
		// Initialized before it joins the layout, so it is sized with the new board.
		memoryView.init(state, soundManager, keepColorScheme);
		parent.addView(memoryView, index, params);

		findViewById(R.id.win_layout).setVisibility(View.GONE);
		showActivePlayer();
	}

	/** A new board of the same size with the next logos of the shuffle and a new colour scheme. */
	void nextLevel() {
		// Counted before startBoard, so the new board's view sees the new level.
		gameState.levelCounter++;
		// Read from the old view before startBoard replaces it.
		gameState.shufflePosition = memoryView.getShufflePosition();
		// The same size with a new shuffle of faces. Scores, time and player turn carry over.
		gameState.game = new MemoryHelper(gameState.game.width, gameState.game.height);
		// false gives the new level a new colour scheme.
		startBoard(gameState, false);
	}

	public void incScore() {
		gameState.playersScore[gameState.activePlayer]++;
		showActivePlayer();
	}

	public void nextPlayer() {
		// Wraps around: with two players the turn goes 0, 1, 0.
		gameState.activePlayer = (gameState.activePlayer + 1) % gameState.numberOfPlayers;
	}

	/** Shows the players' scores, the active player's highlighted. */
	public void showActivePlayer() {
		// Runs over all four views, so playersScore needs four entries even with fewer players.
		for (int i = 0; i < playerViews.length; i++) {
			playerViews[i].setVisibility(i < gameState.numberOfPlayers ? View.VISIBLE : View.GONE);
			playerViews[i].setText(getString(R.string.player_score, i + 1, gameState.playersScore[i]));
			playerViews[i].setBackgroundColor(i == gameState.activePlayer ? ACTIVE_PLAYER_COLOR : Color.TRANSPARENT);
		}
	}

	public void markWinner() {
		// Every player on the best score is marked, so a tie marks several.
		int best = bestScore();
		for (int i = 0; i < gameState.numberOfPlayers; i++)
			if (gameState.playersScore[i] == best)
				playerViews[i].setText(getString(R.string.winner, playerViews[i].getText()));
	}

	/** The winning score: a lone player's moves, or the most matches of several players. */
	int bestScore() {
		// With one player the loop does not run, and playersScore[0] is returned.
		int best = gameState.playersScore[0];
		for (int i = 1; i < gameState.numberOfPlayers; i++)
			best = Math.max(best, gameState.playersScore[i]);
		return best;
	}

	public void stopTimer() {
		// Adds the board's whole seconds and drops the rest, so 2999 ms adds 2. The total runs
		// across levels.
		gameState.timeCounter += (int) (gameState.game.getUsedTimeMs() / 1000);
	}

	/**
	 * After the last level the game is over, and the best time of its difficulty is handed on
	 * (0 while there is none) and replaced when this game was faster.
	 */
	public void showWin() {
		// ">=" so that a counter past LAST_LEVEL also ends the game.
		boolean lastLevel = gameState.levelCounter >= LAST_LEVEL;
		int bestTime = 0;
		if (lastLevel) {
			gameState.isGameOver = true;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			String key = "best_time_" + gameState.gameDifficulty;
			// 0 means no best time yet. bestTime keeps the stored value, so the overlay shows the
			// best from before this game.
			bestTime = prefs.getInt(key, 0);
			if (bestTime == 0 || gameState.timeCounter < bestTime)
				prefs.edit().putInt(key, gameState.timeCounter).commit();
		}

		String scores = "";
		for (int i = 0; i < gameState.numberOfPlayers; i++)
			scores += (i > 0 ? "\n" : "") + playerViews[i].getText();
		// 1 on the last level, where the overlay offers Home instead of Next.
		gameHelper.showWinWindow(bestScore(), lastLevel ? 1 : 0, scores, gameState.timeCounter, bestTime,
				gameState.levelCounter);
	}
}
