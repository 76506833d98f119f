/*
 * Loads the settings screen from an XML resource and checks each edit before it is saved. A change
 * listener is attached to every leaf preference. It rejects list values that did not change and
 * blocks a special-card value that another special-card setting already holds. It also holds back
 * settings that need a game restart until the user confirms in a dialog, whose OK button then
 * writes the value itself. A shared-preferences listener, registered only while the activity is
 * resumed, refreshes list summaries and folds card-reload and restart flags into the activity
 * result, which the static decode methods unpack for the caller.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity {
    
	@SuppressWarnings(value = {"all"})
	private static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Bit flags ORed into resultFlags; the result code sent back is RESULT_BASE_OFFSET plus these
	 * bits, so both flags set gives 1 + 3 = 4.
	 */
	private static final int FLAG_NEED_TO_RESTART_GAME = 0x0001;
	private static final int FLAG_NEED_TO_RELOAD_CARDS = 0x0002;
	/**
	 * The offset keeps every flagged result at 1 or more, apart from RESULT_OK (-1) and
	 * RESULT_CANCELED (0); the decode methods treat anything below it as no flags.
	 */
	private static final int RESULT_BASE_OFFSET = 1;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_REQUIRES_GAME_RESTART = 1;
	private static final int DIALOG_SPECIAL_CARD_IN_USE = 2;
	
	/**
	 * The preference and value the change listener last saw, stored so the restart dialog's OK
	 * button can apply them after the listener has already returned false.
	 */
	private Preference editedPreference;
	private Object editedPreferenceNewValue;
	
	private String preferenceReloadCards;
	private HashSet<String> preferenceKeysRestartGame;
	private HashSet<String> preferenceKeysSpecialCards;
	private int resultFlags;

    /**
     * Kept so the anonymous click listener below can hand the activity to the consent editor.
     */
    Activity currentActivity;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        currentActivity = this;

        // The privacy entry may be absent from the XML, hence the null check before attaching a
        // listener.
        Preference privacyButton = findPreference("privacyAction");

        if (privacyButton != null) {
            privacyButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CrazyEightsApplication.managedConsent.editConsent(currentActivity);
                    return true;
                }
            });
        }
		
		Resources res = getResources();
		preferenceReloadCards = res.getString(R.string.setting_key_card_style);
		preferenceKeysRestartGame = new HashSet<String>();
		// Resource arrays are copied into sets so both listeners can test keys with contains.
		for (String prefKey: res.getStringArray(R.array.settings_list_require_game_restart)) {
			preferenceKeysRestartGame.add(prefKey);
		}
		preferenceKeysSpecialCards = new HashSet<String>();
		for (String prefKey: res.getStringArray(R.array.settings_list_special_cards)) {
			preferenceKeysSpecialCards.add(prefKey);
		}
		
		// Leaving without any saved change reports RESULT_OK, which both decode methods read as
		// false.
		setResult(RESULT_OK);
		resultFlags = 0;
		
		onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// findPreference gives null for a key not on this screen; the summary helper
				// ignores it because null fails its instanceof test.
				Preference p = findPreference(key);
				setSummaryForListPreferenceToItsValue(p);
				updateActivityResultAfterSharedPreferenceChanged(key);
			}
		};
		
		onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stored before any check so a later dialog confirmation can replay this exact
				// edit.
				editedPreference = preference;
				editedPreferenceNewValue = newValue;
				// Returning false tells the framework not to save the value.
				if (!hasPreferenceChanged(preference, newValue)) {
					return false;
				}
				
				// The cast assumes special-card preferences hold strings. Example: key A holds "x"
				// and key B holds "y"; choosing "y" for A finds it in B and is refused, while
				// choosing "none" is never refused.
				if (preferenceKeysSpecialCards.contains(preference.getKey()) && isSpecialCardInUse(preferenceKeysSpecialCards, (String)newValue)) {
					showDialog(DIALOG_SPECIAL_CARD_IN_USE);
					return false;
				}
				
				boolean preferenceRequiresGameReset = preferenceKeysRestartGame.contains(preference.getKey());
				// Once a restart is already flagged in this session, further restart-bound
				// settings go through without asking again.
				boolean gameResetAlreadyInProgress = (resultFlags & FLAG_NEED_TO_RESTART_GAME) != 0;
				
				if (!preferenceRequiresGameReset || gameResetAlreadyInProgress) {
					// Setting can be changed without asking
					return true;
				} else {
					// Setting requires game reset, ask user if we should reset current game
					showDialog(DIALOG_REQUIRES_GAME_RESTART);
					// The value is not saved here; OK in the dialog writes it through
					// setPreferenceValue, and that commit fires the shared listener, which sets
					// the restart flag.
					return false;
				}
			}
		};
		
		// Set change listener on every preference
		setPreferenceListenersRecursively(getPreferenceScreen(), onPreferenceChangeListener);
    }
	
	/**
	 * Assigned in onCreate; onResume and onPause depend on that having run.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
	private Preference.OnPreferenceChangeListener onPreferenceChangeListener;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no callbacks arrive while paused.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	
    	// On each resume, every stored key whose preference is a list gets its selected entry as
    	// its summary; other keys are skipped by the helper.
    	for (String key: getPreferenceScreen().getSharedPreferences().getAll().keySet()) {
    		 Preference p = findPreference(key);
    		 setSummaryForListPreferenceToItsValue(p);
    	}
    	
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
	}
	
	/**
	 * Sets OnPreferenceChangeListener to each preference
	 * by exploring entire hierarchy recursively 
	 */
	private void setPreferenceListenersRecursively(Preference root, Preference.OnPreferenceChangeListener listener) {
		// Groups such as screens and categories get no listener themselves; only leaf preferences
		// do.
		if (root instanceof PreferenceGroup) {
			PreferenceGroup preferenceGroup = (PreferenceGroup) root;
			int prefCount = preferenceGroup.getPreferenceCount();
			for (int i = 0; i < prefCount; i++) {
				Preference child = preferenceGroup.getPreference(i);
				setPreferenceListenersRecursively(child, listener);
			}
		} else {
			root.setOnPreferenceChangeListener(listener);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and reused, so the buttons read the
		// edited-preference fields at click time, not at creation.
		if (id == DIALOG_REQUIRES_GAME_RESTART) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_warning);
			builder.setMessage(R.string.settings_question_change_setting_requres_game_restart);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Applies the edit that the change listener held back.
                	setPreferenceValue(editedPreference, editedPreferenceNewValue);
                }
            });
			
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.cancel();
                }
            });
			
			return builder.create();
		} else if (id == DIALOG_SPECIAL_CARD_IN_USE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.settings_dialog_special_card_already_used);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.cancel();
                }
            });
			
			return builder.create();
		} else {
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Writes through the editor and commits directly, so the change listener is not run again;
	 * only checkbox and list preferences are supported, and any other type throws.
	 */
	private void setPreferenceValue(Preference preference, Object value) {
		if (preference instanceof CheckBoxPreference) {
			boolean boolValue = (Boolean) value;
			preference.getEditor().putBoolean(preference.getKey(), boolValue).commit();
			((CheckBoxPreference)preference).setChecked(boolValue);
		} else if (preference instanceof ListPreference) {
			String strValue = (String) value;
			preference.getEditor().putString(preference.getKey(), strValue).commit();
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setValue(strValue);
			// The summary shows the readable entry, not the stored value.
			listPreference.setSummary(listPreference.getEntry());
		} else {
			throw new RuntimeException("Unsupported preference type!");
		}
	}
	
	private void setSummaryForListPreferenceToItsValue(Preference preference) {
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference)preference;
			listPreference.setSummary(listPreference.getEntry());
		}
	}
	
	/**
	 * Flags only accumulate within this activity. Example: changing the card style and then a
	 * restart key gives resultFlags 3 and result code 4.
	 */
	private void updateActivityResultAfterSharedPreferenceChanged(String key) {
		if (key.equals(preferenceReloadCards)) {
			resultFlags |= FLAG_NEED_TO_RELOAD_CARDS;
		}
		if (preferenceKeysRestartGame.contains(key)) {
			resultFlags |= FLAG_NEED_TO_RESTART_GAME;
		}
		
		setResult(RESULT_BASE_OFFSET + resultFlags);
	}
	
	private boolean isSpecialCardInUse(Set<String> preferenceKeys, String value) {
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		for (String key: preferenceKeys) {
			String prefValue = pref.getString(key, "");
			// "none" marks no card chosen and never conflicts; keys with no stored value read as
			// "" here.
			if (!prefValue.equals("none") && prefValue.equals(value)) {
				// Found second special card, it can't be used! (only 1 special card can be selected)
				return true;
			}
		}
		
		return false;
	}
	
	private boolean hasPreferenceChanged(Preference preference, Object newValue) {
		SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
		if (preference instanceof ListPreference) {
			// Only list preferences are compared with their stored value; every other type counts
			// as changed.
			String old = sharedPreferences.getString(preference.getKey(), "");
			return !old.equals(newValue);
		} 
		return true;
	}

	public static boolean decodeResultIsReloadCards(int resultCode) {
		// Example: code 4 gives 4 - 1 = 3, and 3 & 2 is non-zero, so cards must be reloaded;
		// RESULT_OK (-1) yields false.
		return resultCode >= RESULT_BASE_OFFSET ? (((resultCode - RESULT_BASE_OFFSET) & FLAG_NEED_TO_RELOAD_CARDS) != 0) : false;
	}
	
	public static boolean decodeResultIsRestartGame(int resultCode) {
		return resultCode >= RESULT_BASE_OFFSET ? (((resultCode - RESULT_BASE_OFFSET) & FLAG_NEED_TO_RESTART_GAME) != 0) : false;
	}
}
