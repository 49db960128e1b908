// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.sound;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

/**
 * Plays R.raw sounds through Android's media classes: long sounds with a MediaPlayer each
 * (looping if asked, until released), short effects through a SoundPool. Id 0, an unknown id or
 * a sound the device cannot play is skipped with a log line. purgeSharedEngine() drops the
 * instance; the next sharedEngine() makes a fresh one.
 */
public class SoundEngine {
	private static final String TAG = "SoundEngine";
	private static SoundEngine shared;

	private final HashMap<Integer, MediaPlayer> sounds = new HashMap<Integer, MediaPlayer>();
	private final HashMap<Integer, Integer> effects = new HashMap<Integer, Integer>();
	private SoundPool pool;

	public static synchronized SoundEngine sharedEngine() {
		if (shared == null) {
			shared = new SoundEngine();
		}
		return shared;
	}

	public static synchronized void purgeSharedEngine() {
		if (shared != null) {
			shared.realesAllSounds();
			shared.realesAllEffects();
		}
		shared = null;
	}

	public void preloadSound(Context ctx, int resId) {
		if (resId == 0 || sounds.containsKey(resId)) {
			return;
		}
		MediaPlayer mp = null;
		try {
			mp = MediaPlayer.create(ctx, resId);
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot load sound " + resId + ": " + e);
		}
		if (mp != null) {
			sounds.put(resId, mp);
		}
	}

	public void playSound(Context ctx, int resId, boolean loop) {
		preloadSound(ctx, resId);
		MediaPlayer mp = sounds.get(resId);
		if (mp == null) {
			return;
		}
		try {
			mp.setLooping(loop);
			mp.seekTo(0);
			mp.start();
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot play sound " + resId + ": " + e);
		}
	}

	public void realesAllSounds() {
		for (MediaPlayer mp : sounds.values()) {
			try {
				mp.stop();
			} catch (RuntimeException e) {
				// not started
			}
			mp.release();
		}
		sounds.clear();
	}

	public void preloadEffect(Context ctx, int resId) {
		if (resId == 0 || effects.containsKey(resId)) {
			return;
		}
		if (pool == null) {
			pool = new SoundPool.Builder().setMaxStreams(8)
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		}
		try {
			effects.put(resId, pool.load(ctx, resId, 1));
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot load effect " + resId + ": " + e);
		}
	}

	/** Returns the stream id, or 0 when nothing plays. */
	public int playEffect(Context ctx, int resId) {
		preloadEffect(ctx, resId);
		Integer id = effects.get(resId);
		if (id == null) {
			return 0;
		}
		return pool.play(id, 1, 1, 1, 0, 1);
	}

	public void realesAllEffects() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
		effects.clear();
	}
}
