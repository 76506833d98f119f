/*
 * Shows two rankings read from the game settings, current-game scores and total wins, each sorted
 * from highest to lowest, followed by two option rows that reset them. onCreate builds the list
 * through fillList, and a row click passes the row id to showDialog. For the two option ids
 * onCreateDialog builds a confirmation; its OK button calls handleOptionClick, which overwrites
 * the stored values in shared preferences and calls fillList again so the list shows the reset
 * values.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.crazyeights.game.GameSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class HighscoresActivity extends Activity 
{
	//
	// Private types
	// ------------------------------------------------------------------------
	private class ComparablePair<T extends Comparable<T>, U> implements Comparable<ComparablePair<T, U>>
	{
		public T comparable;
		public U data;
		
		public ComparablePair(T comparable, U data)
		{
			this.comparable = comparable;
			this.data = data;
		}
			
		@Override
		public int compareTo(ComparablePair<T, U> other)
		{
			// Orders by the key alone, so pairs with equal keys compare as equal whatever their
			// data.
			return this.comparable.compareTo(other.comparable);
		}
	}
	
	
	//
	// Constants
	// ------------------------------------------------------------------------
	private static final String TAG = "HighscoresActivity";
	/**
	 * Id for rows that lead to no dialog: headers and ranking entries.
	 */
	private static final int ITEM_ID_UNDEFINED = -1; 
	/**
	 * The two option ids double as dialog ids, so onCreateDialog and handleOptionClick switch on
	 * them.
	 */
	private static final int OPTION_CLEAR_SCORE = 1; 
	private static final int OPTION_CLEAR_TOTAL = 2; 

	/**
	 * Indexed by player position 0 to numberOfPlayers - 1, so the player-count setting must not
	 * exceed these five entries.
	 */
	private static final int PREFERENCES_PLAYER_SCORE_KEY_ID[] = 
	{
		R.string.game_state_key_score_player_1,
		R.string.game_state_key_score_player_2,
		R.string.game_state_key_score_player_3,
		R.string.game_state_key_score_player_4,
		R.string.game_state_key_score_player_5
	};
	
	private static final int PREFERENCES_PLAYER_WINS_KEY_ID[] = 
	{
		R.string.game_state_key_wins_player_1,
		R.string.game_state_key_wins_player_2,
		R.string.game_state_key_wins_player_3,
		R.string.game_state_key_wins_player_4,
		R.string.game_state_key_wins_player_5
	};

	
	//
	// Members
	// ------------------------------------------------------------------------
	private GameSettings settings;
	
	
	//
	// Activity life cycle events
	// ------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.highscores);
		
		settings = new GameSettings(this);

		ListView listView = (ListView)findViewById(R.id.highscores_listView);
		fillList(listView);
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) 
				{
					// The row id is cast to int and used as the dialog id; onCreateDialog builds a
					// dialog only for the two option ids and hands other ids to the superclass.
					showDialog((int)id);
				}
			});
	}
	
	
	//
	// Private methods
	// ------------------------------------------------------------------------
	private void fillList(ListView listView)
	{
		// The player count is stored as a string; a non-numeric value makes parseInt throw.
		int numberOfPlayers = Integer.parseInt(settings.getString(R.string.setting_key_number_of_players, R.string.setting_default_number_of_players)); 
		
		final Resources res = this.getResources();
		final String[] names = res.getStringArray(R.array.game_players_names);
		
		LinkedList<CustomListItem> items = new LinkedList<CustomListItem>();
		
		// Order of calls fixes the list layout: scores section, wins section, then the options
		// header and the two enabled option rows.
		insertScoreItems(numberOfPlayers, names, items);
		insertWinsItems(numberOfPlayers, names, items);

		items.add(new HighscoresListCategory(
			ITEM_ID_UNDEFINED, res.getString(R.string.highscores_options)));
		
		items.add(new HighscoresListItem(
			OPTION_CLEAR_SCORE, res.getString(R.string.highscores_clear_current), 
			android.R.layout.simple_list_item_checked, true));
		
		items.add(new HighscoresListItem(
			OPTION_CLEAR_TOTAL, res.getString(R.string.highscores_clear_total), 
			android.R.layout.simple_list_item_checked, true));
		
		CustomListAdapter adapter = new CustomListAdapter(items);
		listView.setAdapter(adapter);
	}

	private void insertScoreItems(int numberOfPlayers, final String[] names,
			LinkedList<CustomListItem> items) 
	{
		final Resources res = this.getResources();
		
		ArrayList<ComparablePair<Integer, String>> scores 
			= new ArrayList<ComparablePair<Integer, String>>(5);
		
		for (int i = 0; i < numberOfPlayers; ++i)
		{
			int score = Integer.parseInt(settings.getString(
				PREFERENCES_PLAYER_SCORE_KEY_ID[i],
				R.string.game_state_default_score));
			scores.add(new ComparablePair<Integer, String>(score, names[i]));
		}
		// Sorting ascending and then reversing gives highest first; because the sort is stable,
		// ties end up in reverse player order. Scores A=3, B=7, C=3 sort to A, C, B and reverse to
		// B 7, C 3, A 3.
		Collections.sort(scores);
		Collections.reverse(scores);
		
		items.add(new HighscoresListCategory(
				ITEM_ID_UNDEFINED, res.getString(R.string.highscores_current_game)));
		
		for (ComparablePair<Integer, String> pair : scores)
		{
			items.add(new HighscoresListItem(
				ITEM_ID_UNDEFINED, String.format("%s - %d", pair.data, pair.comparable), 
				android.R.layout.simple_list_item_1, false));
		}
	}

	private void insertWinsItems(int numberOfPlayers, final String[] names,
			LinkedList<CustomListItem> items) 
	{
		final Resources res = this.getResources();

		ArrayList<ComparablePair<Integer, String>> wins 
			= new ArrayList<ComparablePair<Integer, String>>(5);
		
		for (int i = 0; i < numberOfPlayers; ++i)
		{
			int winCount = Integer.parseInt(settings.getString(
				PREFERENCES_PLAYER_WINS_KEY_ID[i], 
				R.string.game_state_default_wins));
			wins.add(new ComparablePair<Integer, String>(winCount, names[i]));
		}
		// Same descending order and tie rule as the score ranking.
		Collections.sort(wins);
		Collections.reverse(wins);
		
		items.add(new HighscoresListCategory(
				ITEM_ID_UNDEFINED, res.getString(R.string.highscores_total)));
		
		for (ComparablePair<Integer, String> pair : wins)
		{
			items.add(new HighscoresListItem(
				ITEM_ID_UNDEFINED, String.format("%s - %d", pair.data, pair.comparable), 
				android.R.layout.simple_list_item_1, false));
		}
	}


	//
	// Dialogs and message boxes
	// ------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(final int id) 
	{
		final Resources res = this.getResources();
		
		String message;
		
		// Only the two option ids get a confirmation dialog; every other id goes to the
		// superclass.
		switch (id) 
		{
			case OPTION_CLEAR_SCORE:
				message = res.getString(R.string.highscores_question_clear_current);
				break;
			case OPTION_CLEAR_TOTAL:
				message = res.getString(R.string.highscores_question_clear_total);
				break;
			default:
				return super.onCreateDialog(id);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.settings_warning));
		builder.setMessage(message);
		
		builder.setPositiveButton(res.getString(android.R.string.ok), 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The final id captured here decides which set of values OK resets.
				handleOptionClick(id);
		}});
		
		builder.setNegativeButton(res.getString(android.R.string.cancel), 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
		}});
		
		// Activity.showDialog keeps the created dialog per id, so later clicks reuse it.
		return builder.create();
	}

	
	//
	// Events
	// ------------------------------------------------------------------------
	private void handleOptionClick(final int id) 
	{
		final Resources res = this.getResources();
		ListView listView = (ListView)this.findViewById(R.id.highscores_listView);
		
		switch (id) 
		{
			case OPTION_CLEAR_SCORE:
			{
				String value = res.getString(R.string.game_state_default_score);
				
				// All five player keys are reset whatever the current player count; commit writes
				// them before fillList reads them back.
				settings.getSharedPreferences().edit()
					.putString(res.getString(R.string.game_state_key_score_player_1), value)
					.putString(res.getString(R.string.game_state_key_score_player_2), value)
					.putString(res.getString(R.string.game_state_key_score_player_3), value)
					.putString(res.getString(R.string.game_state_key_score_player_4), value)
					.putString(res.getString(R.string.game_state_key_score_player_5), value)
					.commit();
				
				// Rebuilds the whole adapter from the stored values so the rankings show the reset
				// scores.
				fillList(listView);
				
				break;
			}
			case OPTION_CLEAR_TOTAL:
			{
				String value = res.getString(R.string.game_state_default_wins);
				
				settings.getSharedPreferences().edit()
					.putString(res.getString(R.string.game_state_key_wins_player_1), value)
					.putString(res.getString(R.string.game_state_key_wins_player_2), value)
					.putString(res.getString(R.string.game_state_key_wins_player_3), value)
					.putString(res.getString(R.string.game_state_key_wins_player_4), value)
					.putString(res.getString(R.string.game_state_key_wins_player_5), value)
					.commit();
				
				// Refreshes the list so the win totals now show the reset values.
				fillList(listView);

				break;
			}

			default:
				return;
		}
	}


	//
	// Private types
	// ------------------------------------------------------------------------
	private class HighscoresListItem implements CustomListItem
	{
		private final int itemId;
		private final String text;
		private final int textViewLayoutResId;
		private final boolean enabled;
	
		public HighscoresListItem(int id, String text, int textViewLayoutResId, boolean enabled)
		{
			this.text = text;
			this.textViewLayoutResId = textViewLayoutResId;
			this.itemId = id;
			this.enabled = enabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new view on every call; the cast needs a layout whose root is a TextView,
			// which the platform layouts passed in here provide.
			TextView textView = (TextView)View.inflate(
				HighscoresActivity.this, textViewLayoutResId, null);
			textView.setText(this.text);
			return textView;
		}

		@Override
		public boolean isEnabled()
		{
			return this.enabled;
		}

		@Override
		public long getItemId()
		{
			return this.itemId;
		}
	}
	
	
	private class HighscoresListCategory extends HighscoresListItem
	{
		public HighscoresListCategory(int id, String text)
		{
			// A disabled header row drawn with the platform preference-category style.
			super(id, text, android.R.layout.preference_category, false);
		}
	}
}
