/*
 * Drives the static music and effect calls of Cocos2dxAudioEngine and checks what Robolectric's
 * shadow media player and sound pool recorded. init registers the music file, collects every
 * shadow player created, initialises the engine and reaches its SoundPool through the soundPlayer
 * field. Music reuses its player when the same path plays again; effects are preloaded to sound
 * ids, played to stream ids and unloaded by path, with 0 meaning none.
 */
package com.tq.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxAudioEngineTest {

    private final String root = RuntimeEnvironment.getApplication().getFilesDir().getPath();
    private final String music = root + "/music/bg.mp3";
    private final String effect = root + "/sound/click.ogg";
    /**
     * Every shadow player the engine creates, in creation order; the first is the music player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ShadowSoundPool sounds;

    @Before
    public void init() {
        // The shadow player prepares only sources it has media info for; this one lasts 60000 ms
        // and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Cocos2dxAudioEngine.Init(RuntimeEnvironment.getApplication());
        Object soundPlayer = ReflectionHelpers.getStaticField(Cocos2dxAudioEngine.class, "soundPlayer");
        sounds = shadowOf((SoundPool) ReflectionHelpers.getField(soundPlayer, "mSoundPool"));
    }

    @After
    public void effectsBackOn() {
        // bPlayEffect is static, so a test that clears it would otherwise leave effects off for
        // the tests after it.
        Cocos2dxAudioEngine.bPlayEffect = true;
    }

    @Test
    public void musicAndEffects() {
        Cocos2dxAudioEngine.setBackgroundMusicVolume(0.5f);
        Cocos2dxAudioEngine.playBackgroundMusic(music, true);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(music), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(Cocos2dxAudioEngine.isBackgroundMusicPlaying());
        // The volume set before playing must reach the new player.
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        Cocos2dxAudioEngine.pauseBackgroundMusic();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        Cocos2dxAudioEngine.resumeBackgroundMusic();
        assertTrue(Cocos2dxAudioEngine.isBackgroundMusicPlaying());
        Cocos2dxAudioEngine.setBackgroundMusicVolume(0.25f);
        assertEquals(0.25f, player.getRightVolume(), 0f);
        Cocos2dxAudioEngine.playBackgroundMusic(music, true);
        // Playing the same path again makes no second MediaPlayer.
        assertEquals(1, players.size());
        Cocos2dxAudioEngine.stopBackgroundMusic();
        // Stopping releases the player, so its shadow ends in END rather than STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(Cocos2dxAudioEngine.isBackgroundMusicPlaying());

        int soundId = Cocos2dxAudioEngine.preloadEffect(effect);
        assertNotEquals(0, soundId);
        // A second preload of a loaded path returns the same sound id.
        assertEquals(soundId, Cocos2dxAudioEngine.preloadEffect(effect));
        assertEquals(soundId, Cocos2dxAudioEngine.getEffectSoundID(effect));
        Cocos2dxAudioEngine.setEffectsVolume(0.5f);
        int streamId = Cocos2dxAudioEngine.playEffect(effect, true, 0.8f);
        assertNotEquals(0, streamId);
        // Effects volume 0.5 times the call's 0.8 gives 0.4 on each side; loop true becomes -1,
        // which SoundPool repeats without end, with priority 1 and rate 1.0.
        assertEquals(new Playback(soundId, 0.4f, 0.4f, 1, -1, 1.0f), sounds.getPathPlaybacks(effect).get(0));
        Cocos2dxAudioEngine.pauseEffect(streamId);
        Cocos2dxAudioEngine.resumeEffect(streamId);
        Cocos2dxAudioEngine.stopEffect(streamId);
        Cocos2dxAudioEngine.stopEffectByPath(effect);
        Cocos2dxAudioEngine.unloadEffect(effect);
        assertEquals(0, Cocos2dxAudioEngine.getEffectSoundID(effect));
        Cocos2dxAudioEngine.playEffect(effect, false, 1.0f);
        Playback again = sounds.getPathPlaybacks(effect).get(1);
        // Playing after unload loads the path anew under a new sound id and records it again; loop
        // false becomes 0.
        assertNotEquals(soundId, again.soundId);
        assertEquals(0, again.loop);
        assertEquals(again.soundId, Cocos2dxAudioEngine.getEffectSoundID(effect));
    }

    @Test
    public void missingAssetsPlayNothing() {
        Cocos2dxAudioEngine.playBackgroundMusic("music/missing.mp3", true);
        // The unregistered path cannot be prepared, so nothing plays, and the resume that follows
        // must not fail with no music in use.
        assertFalse(Cocos2dxAudioEngine.isBackgroundMusicPlaying());
        Cocos2dxAudioEngine.resumeBackgroundMusic();
        // The relative path gives 0 from preload, play and lookup alike.
        assertEquals(0, Cocos2dxAudioEngine.preloadEffect("sound/missing.ogg"));
        assertEquals(0, Cocos2dxAudioEngine.playEffect("sound/missing.ogg", false, 1.0f));
        assertEquals(0, Cocos2dxAudioEngine.getEffectSoundID("sound/missing.ogg"));
    }

    @Test
    public void effectsOffPlayNothingButStillPreload() {
        Cocos2dxAudioEngine.bPlayEffect = false;
        // With effects off, play returns 0 without loading the path, so it has no sound id yet.
        assertEquals(0, Cocos2dxAudioEngine.playEffect(effect, false, 1.0f));
        assertEquals(0, Cocos2dxAudioEngine.getEffectSoundID(effect));
        // Preload ignores the flag, and the pool never saw a play of the path.
        assertNotEquals(0, Cocos2dxAudioEngine.preloadEffect(effect));
        assertFalse(sounds.wasPathPlayed(effect));
    }
}
