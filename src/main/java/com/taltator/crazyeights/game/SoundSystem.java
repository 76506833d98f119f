package com.taltator.crazyeights.game;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Handles loading, unloading and playing sounds.
 */
public class SoundSystem
{
    private static final String TAG = "SoundSystem";

    private SoundPool soundPool;
    /**
     * Maps resource IDs to the sound IDs returned by SoundPool.load. Every key must be unloaded
     * before deinit.
     */
    private HashMap<Integer, Integer> idToSoundIDMap;
    private Resources resources;

    /**
     * Initializes SoundSystem.
     * @param maxStreams The maximum number of simultaneous streams for this SoundSystem object, for example - 1.
     * @param streamType The audio stream type as described in AudioManager class. For example - AudioManager.STREAM_MUSIC.
     * @param srcQuality The sample rate converter quality. Currently has no effect. Use 0 for the default.
     * @param resources The application's resources object. This is required to access resources.
     */
    public SoundSystem(int maxStreams, int streamType, int srcQuality, Resources resources)
    {
        idToSoundIDMap = new HashMap<Integer, Integer>();
        soundPool = new SoundPool(maxStreams, streamType, srcQuality);
        this.resources = resources;
    }

    /**
     * Deinitializes SoundSystem.
     * @throws RuntimeException if there are sounds that were not unloaded.
     */
    public void deinit()
    {
        // The pool is released before the check, so it is freed even when the exception is thrown.
        // The listed IDs are resources never passed to unload.
        soundPool.release();

        if (idToSoundIDMap.size() != 0)
        {
            String excString = "Failed to deinitialize. Some sounds were not unloaded. Resources ids: ";
            for (int key : idToSoundIDMap.keySet())
            {
                excString += key + " ";
            }
            throw new RuntimeException(excString);
        }
    }

    /**
     * Loads sound.
     * @param resourceId The integer ID of the sound to load.
     */
    public void load(int resourceId)
    {
        Log.d(TAG, "Loading sound with id: " + resourceId);

        AssetFileDescriptor afd = resources.openRawResourceFd(resourceId);

        // SoundPool loads asynchronously, so a play right after load may return 0. Loading the
        // same resource again replaces the stored sound ID.
        int soundId = soundPool.load(afd, 1);
        idToSoundIDMap.put(resourceId, soundId);
        // SoundPool keeps its own copy of the descriptor.
        try
        {
            afd.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to close sound with id: " + resourceId);
        }
    }

    /**
     * Unloads sound.
     * @param resourceId The integer ID of the sound to unload.
     */
    public void unload(int resourceId)
    {
        Log.d(TAG, "Unloading sound with id: " + resourceId);

        // An ID that was never loaded, or was already unloaded, throws instead of being ignored.
        Integer soundId = idToSoundIDMap.get(resourceId);

        if (soundId == null)
        {
            throw new RuntimeException("Failed to unload sound with id: " + resourceId + ". Sound not loaded.");
        }

        soundPool.unload(soundId);
        // Removing the entry is what clears this resource from the deinit check.
        idToSoundIDMap.remove(resourceId);
    }

    /**
     * Plays a sound.
     * @param resourceId The integer ID of the sound to play. The sound has to be loaded.
     * @param leftVolume Left volume value (range = 0.0 to 1.0)
     * @param rightVolume Right volume value (range = 0.0 to 1.0)
     * @param priority Stream priority (0 = lowest priority)
     * @param loop Loop mode (0 = no loop, -1 = loop forever)
     * @param rate Playback rate (1.0 = normal playback, range 0.5 to 2.0)
     * @return Streamed ID, a nonzero ID if successful, or 0 if failed.
     */
    public int play(int resourceId, float leftVolume, float rightVolume, int priority, int loop, float rate)
    {
        Integer soundId = idToSoundIDMap.get(resourceId);
        int streamId;

        if (soundId != null)
        {
            streamId = soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
        }
        else
        {
            // The error is logged only when the ERROR level is enabled for this tag.
            if (Log.isLoggable(TAG, Log.ERROR))
            {
                Log.e(TAG, "Failed to play sound with id: " + resourceId + ". Sound not loaded.");
            }
            // 0 matches SoundPool's value for a failed play, so callers handle both cases alike.
            streamId = 0;
        }

        return streamId;
    }

    /**
     * Pauses sound.
     * @param streamId The streamed ID returned after playing this sound via play method.
     */
    public void pause(int streamId)
    {
        // This method and the setters below expect stream IDs from play, not resource IDs.
        soundPool.pause(streamId);
    }

    /**
     * Resumes sound.
     * @param streamId The stream ID returned after playing this sound via play method.
     */
    public void resume(int streamId)
    {
        soundPool.resume(streamId);
    }

    /**
     * Stops sound.
     * @param streamId The stream ID returned after playing this sound via play method.
     *                 If the stream has been stopped, paused, resumed or a higher priority
     *                 stream activated, this may be an old, reused stream.
     */
    public void stop(int streamId)
    {
        soundPool.stop(streamId);
    }

    /**
     * Sets sound looping mode.
     * @param streamId The stream ID returned after playing this sound via play method.
     * @param loop Loop mode (0 = no loop, -1 = loop forever)
     */
    public void setLoop(int streamId, int loop)
    {
        soundPool.setLoop(streamId, loop);
    }

    /**
     * Sets sound priority.
     * @param streamId The streamed ID returned after playing this sound via play method.
     * @param priority Stream priority (0 = lowest priority).
     */
    public void setPriority(int streamId, int priority)
    {
        soundPool.setPriority(streamId, priority);
    }

    /**
     * Sets playback rate.
     * @param streamId The streamed ID returned after playing this sound via play method.
     * @param rate Playback rate (1.0 = normal playback, range 0.5 to 2.0).
     */
    public void setRate(int streamId, float rate)
    {
        soundPool.setRate(streamId, rate);
    }

    /**
     * Sets volume for sound.
     * @param streamId The streamed ID returned after playing this sound via play method.
     * @param leftVolume left volume value (range = 0.0 to 1.0).
     * @param rightVolume right volume value (range = 0.0 to 1.0).
     */
    public void setVolume(int streamId, float leftVolume, float rightVolume)
    {
        soundPool.setVolume(streamId, leftVolume, rightVolume);
    }
}
