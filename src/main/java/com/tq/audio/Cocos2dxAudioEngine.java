package com.tq.audio;

import android.content.Context;

/**
 * Audio engine
 */
public class Cocos2dxAudioEngine {

	/**
	 * Global switch checked only by playEffect; when false, no new effect starts, while pause,
	 * resume, stop, preload and unload still reach the sound player.
	 */
	public static boolean bPlayEffect = true;
	
	//Media player
	private static Cocos2dxMusic musicPlayer;
	
	//Sound player
	private static Cocos2dxSound soundPlayer;

	//Engine initialization
	public static void Init(final Context context) {
		// Must run before any other method here, since every other call dereferences these static
		// players.
		musicPlayer = new Cocos2dxMusic(context);		
		soundPlayer = new Cocos2dxSound(context);		
	}

	//Play background music
	public static void playBackgroundMusic(String path, boolean isLoop) {
		musicPlayer.playBackgroundMusic(path, isLoop);
	}

	//Stop background music
	public static void stopBackgroundMusic() {
		musicPlayer.stopBackgroundMusic();
	}

	//Pause background music
	public static void pauseBackgroundMusic() {
		musicPlayer.pauseBackgroundMusic();
	}

	//Resume background music
	public static void resumeBackgroundMusic() {
		musicPlayer.resumeBackgroundMusic();
	}

	//Rewind the background music from the beginning
	public static void rewindBackgroundMusic() {
		musicPlayer.rewindBackgroundMusic();
	}

	//Get Is background music playing
	public static boolean isBackgroundMusicPlaying() {
		return musicPlayer.isBackgroundMusicPlaying();
	}

	//Get the current volume of background music
	public static float getBackgroundMusicVolume() {
		return musicPlayer.getBackgroundMusicVolume();
	}

	//Set the volume of background music
	public static void setBackgroundMusicVolume(float volume) {
		musicPlayer.setBackgroundMusicVolume(volume);
	}

	public static int getEffectSoundID(String path) {
		return soundPlayer.getEffectSoundID(path);
	}
	
	//pause playing sound effects
	public static void pauseEffect(int soundId) {
		soundPlayer.pauseEffect(soundId);
	}
	
	//setEffectLoop (does nothing)
	public static void setEffectLoop(int soundId, int loop) {
	}
	
	//resume the play sound effects
	public static void resumeEffect(int soundId) {
		soundPlayer.resumeEffect(soundId);
	}
	
	
	//set Effect Volume (does nothing)
	public static void setEffectVolume(int soundId,float volume) {
	}
	
	//stop playing sound effects
	public static void stopEffectByPath(String path) {
		soundPlayer.stopEffectByPath(path);
	}

	//stop playing sound effects
	public static void stopEffect(int soundId) {
		soundPlayer.stopEffect(soundId);
	}

	//preload playing sound effects
	public static int preloadEffect(String path) {
		return soundPlayer.preloadEffect(path);
	}
	
	//unload playing sound effects
	public static void unloadEffect(String path) {
		soundPlayer.unloadEffect(path);
	}
	
	//play sound effects, returns 0 when effects are disabled
	public static int playEffect(String path, boolean isLoop, float nVolume) {
		// Returns 0 without calling the sound player, so nothing is loaded or played while effects
		// are off.
		if(!bPlayEffect) return 0;
		// nVolume is passed as both the third and fifth arguments, and the fourth is always 0.0f,
		// so callers cannot vary it.
		return soundPlayer.playEffect(path, isLoop, nVolume, 0.0f, nVolume);
	}
	
	//get sound effects volume
	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}
	
	//set sound effects volume
	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}


	//audio engine resources recovery
	public static void end() {
		// Music is ended first, then sound; both players stay assigned afterwards.
		musicPlayer.end();
		soundPlayer.end();
	}
}
