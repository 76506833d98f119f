/*
 * Plays one-shot effects through SoundSystem at full volume, priority 10, no loop and normal rate.
 * While disabled, playEffect returns 0, the same value SoundSystem returns when playback fails, so
 * callers cannot tell the two apart.
 */
package com.taltator.crazyeights.game;

import android.util.Log;

/**
 * Plays sound effects.
 */
public class SoundEffectsSystem
{
    private static final String TAG = "SoundEffectsSystem";
    private static final int PRIORITY_EFFECT = 10;

    private SoundSystem soundSystem;
    private boolean soundEnabled;

    public SoundEffectsSystem(SoundSystem soundSystem)
    {
        this.soundSystem = soundSystem;
        soundEnabled = true;
    }

    public int playEffect(int id)
    {
        if (!soundEnabled)
        {
            return 0;
        }

        int playId = soundSystem.play(id, 1.0f, 1.0f, PRIORITY_EFFECT, 0, 1.0f);

        if (playId == 0)
        {
            Log.e(TAG, "Failed to play effect. id: " + id);
        }

        return playId;
    }

    public int playEffectRandom(int... ids)
    {
        // Picks one of ids through Utils.randomInt and plays it like a single effect.
        return playEffect(ids[Utils.randomInt(ids.length)]);
    }

    public void pauseEffect(int playId)
    {
        soundSystem.pause(playId);
    }

    public void resumeEffect(int playId)
    {
        soundSystem.resume(playId);
    }

    public void stopEffect(int playId)
    {
        soundSystem.stop(playId);
    }

    public void setEnabled(boolean enabled)
    {
        soundEnabled = enabled;
    }
}
