package com.tq.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects over one SoundPool. A path starting with "/" is a file, any other path an asset of
 * the application. Sound ids are SoundPool's loaded samples and stream ids its playing sounds;
 * 0 means none.
 */
public class Cocos2dxSound {

	//Most effects playing at once; SoundPool stops the oldest one past it
	private static final int MAX_STREAMS = 5;

	private final Context mContext;

	private SoundPool mSoundPool;

	//Path -> loaded sound id
	private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();

	//Path -> stream ids of its effects started last
	private final HashMap<String, ArrayList<Integer>> mStreamIds = new HashMap<String, ArrayList<Integer>>();

	//Sound id -> play asked before its loading had completed
	private final HashMap<Integer, Runnable> mPendingPlays = new HashMap<Integer, Runnable>();

	private float mEffectsVolume = 1.0f;

	public Cocos2dxSound(Context context) {
		mContext = context;
		mSoundPool = createSoundPool();
	}

	public synchronized int getEffectSoundID(String path) {
		Integer soundId = mSoundIds.get(path);
		return soundId == null ? 0 : soundId;
	}

	//Load the effect once; returns its sound id, 0 when it cannot be opened
	public synchronized int preloadEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId != null) {
			return soundId;
		}
		int id = 0;
		try {
			if (path.startsWith("/")) {
				id = mSoundPool.load(path, 1);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				id = mSoundPool.load(fd, 1);
				fd.close();
			}
		} catch (Exception e) {
			Log.e("sjmy", "preloadEffect failed, path=" + path, e);
		}
		if (id != 0) {
			mSoundIds.put(path, id);
		}
		return id;
	}

	public synchronized void unloadEffect(String path) {
		stopEffectByPath(path);
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	/**
	 * Play the effect, loading it first when needed; returns its stream id, 0 when it cannot be
	 * played now. Pan goes from -1 (left) to 1 (right), 0 keeps both volumes.
	 */
	public synchronized int playEffect(final String path, final boolean isLoop, final float leftVolume,
			final float pan, final float rightVolume) {
		final int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		final float left = leftVolume * Math.min(1.0f, 1.0f - pan);
		final float right = rightVolume * Math.min(1.0f, 1.0f + pan);
		int streamId = play(path, soundId, isLoop, left, right);
		if (streamId == 0) {
			// SoundPool cannot play a sound whose loading has not completed yet: play it then.
			mPendingPlays.put(soundId, new Runnable() {
				@Override
				public void run() {
					play(path, soundId, isLoop, left, right);
				}
			});
		}
		return streamId;
	}

	public synchronized void pauseEffect(int streamId) {
		mSoundPool.pause(streamId);
	}

	public synchronized void resumeEffect(int streamId) {
		mSoundPool.resume(streamId);
	}

	public synchronized void stopEffect(int streamId) {
		mSoundPool.stop(streamId);
		for (ArrayList<Integer> streamIds : mStreamIds.values()) {
			streamIds.remove(Integer.valueOf(streamId));
		}
	}

	//Stop every effect of this path, also one still waiting for its loading
	public synchronized void stopEffectByPath(String path) {
		ArrayList<Integer> streamIds = mStreamIds.remove(path);
		if (streamIds != null) {
			for (int streamId : streamIds) {
				mSoundPool.stop(streamId);
			}
		}
		Integer soundId = mSoundIds.get(path);
		if (soundId != null) {
			mPendingPlays.remove(soundId);
		}
	}

	public synchronized float getEffectsVolume() {
		return mEffectsVolume;
	}

	//Volume from 0 to 1 of the effects played later
	public synchronized void setEffectsVolume(float volume) {
		mEffectsVolume = Math.max(0.0f, Math.min(1.0f, volume));
	}

	//Release every effect; the player stays usable with a new SoundPool
	public synchronized void end() {
		mSoundPool.release();
		mSoundIds.clear();
		mStreamIds.clear();
		mPendingPlays.clear();
		mSoundPool = createSoundPool();
	}

	private int play(String path, int soundId, boolean isLoop, float leftVolume, float rightVolume) {
		int streamId = mSoundPool.play(soundId, leftVolume * mEffectsVolume, rightVolume * mEffectsVolume,
				1, isLoop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			ArrayList<Integer> streamIds = mStreamIds.get(path);
			if (streamIds == null) {
				streamIds = new ArrayList<Integer>();
				mStreamIds.put(path, streamIds);
			}
			streamIds.add(streamId);
			if (streamIds.size() > MAX_STREAMS) {
				streamIds.remove(0);
			}
		}
		return streamId;
	}

	@SuppressWarnings("deprecation")
	private SoundPool createSoundPool() {
		// The constructor, not SoundPool.Builder, which needs API 21 (minSdkVersion is 19).
		SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				synchronized (Cocos2dxSound.this) {
					Runnable pendingPlay = mPendingPlays.remove(sampleId);
					if (pendingPlay != null && status == 0) {
						pendingPlay.run();
					}
				}
			}
		});
		return soundPool;
	}
}
