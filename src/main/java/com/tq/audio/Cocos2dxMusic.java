package com.tq.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music over one MediaPlayer. A path starting with "/" is a file, any other path an
 * asset of the application.
 */
public class Cocos2dxMusic {

	private final Context mContext;

	//Player of the current music, null when stopped or when the music could not be opened
	private MediaPlayer mBackgroundMediaPlayer;

	//Path of the current music
	private String mCurrentPath;

	private boolean mIsPaused;

	private float mVolume = 1.0f;

	public Cocos2dxMusic(Context context) {
		mContext = context;
	}

	//Play the music of this path; the same path again keeps the music that is already there
	public void playBackgroundMusic(String path, boolean isLoop) {
		if (mBackgroundMediaPlayer == null || !path.equals(mCurrentPath)) {
			end();
			mBackgroundMediaPlayer = createMediaPlayer(path);
			mCurrentPath = path;
		}
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setLooping(isLoop);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void stopBackgroundMusic() {
		end();
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundMusicVolume() {
		return mVolume;
	}

	//Volume from 0 to 1, kept for the music played later
	public void setBackgroundMusicVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	//Release the player; the volume stays
	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
		mCurrentPath = null;
		mIsPaused = false;
	}

	//A prepared player of this path, or null when it cannot be opened
	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.setVolume(mVolume, mVolume);
			player.prepare();
			return player;
		} catch (Exception e) {
			// setDataSource and prepare throw IOException, IllegalArgumentException,
			// IllegalStateException or SecurityException for a path that cannot be played.
			Log.e("sjmy", "playBackgroundMusic failed, path=" + path, e);
			player.release();
			return null;
		}
	}
}
