/*
 * Plays videos through VideoManager's static calls on a game started by GameStart. It checks the
 * shadowed video views, the game view's visibility and the video events the engine log records.
 * VideoManager holds its views and background player in static fields, so runningGame clears them
 * before each start and the views are then built for this game. Events are compared as text taken
 * from a mark set before the first call up to a PAUSED event sent at the end.
 */
package com.tq.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.RelativeLayout;

import com.tq.my.EngineLog;
import com.tq.my.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import stub.host.GameStart;

/** The engine's video calls, made as the engine makes them, on the running game. */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    private static final String VIDEO = "/sdcard/sjmy/video/intro.mp4";

    private MainActivity game;

    /** The video views belong to the game started here, not to one an earlier test started. */
    @Before
    public void runningGame() throws Exception {
        VideoManager.mInstance = null;
        VideoManager.mFgRlayout = null;
        VideoManager.mFgVideoView = null;
        VideoManager.mFgBtnExit = null;
        VideoManager.mBgRlayout = null;
        VideoManager.mBgVideoView = null;
        VideoManager.mBgMediaPlayer = null;
        game = GameStart.startToMainActivity(true);
        GameStart.waitForGameView(game);
        GameStart.drawFirstFrame(game);
    }

    /** The video events that reached the engine since mark: all, since a PAUSED sent now (the code sends none) comes after them. */
    private static String events(long mark) throws Exception {
        VideoManager.PlayVideEvent(VideoManager.PlayVideoEvent.PAUSED);
        EngineLog.waitFor(mark, "OnPlayVideoEvent(1)");
        // Removes every line that is not OnPlayVideoEvent with code 0, 2 or 3, which drops the
        // closing event 1 and all other engine calls.
        return EngineLog.since(mark).replaceAll("(?m)^(?!engine: OnPlayVideoEvent\\([023]\\)).*\n", "");
    }

    @Test
    public void foregroundVideoPlaysAndStopsWithItsEvents() throws Exception {
        assertSame(game.mFrameLayout, VideoManager.mFgRlayout.getParent());
        // Both layouts hang on this game's frame layout, which holds only because the statics were
        // cleared before the start.
        assertSame(game.mFrameLayout, VideoManager.mBgRlayout.getParent());
        long mark = EngineLog.mark();
        VideoManager.playVideo(VIDEO, VideoManager.PlayVideoMode.NONE.getValue());
        // Idling the main looper runs whatever the call queued before the views are checked.
        ShadowLooper.idleMainLooper();
        ShadowVideoView video = shadowOf(VideoManager.mFgVideoView);
        assertEquals(VIDEO, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(VideoManager.mFgBtnExit.isShown());
        // A foreground video hides the game view entirely, as GONE, while the skip button shows
        // over it.
        assertEquals(View.GONE, game.mGameView.getVisibility());

        VideoManager.mFgBtnExit.performClick();
        video.getOnCompletionListener().onCompletion(null);
        // Click, completion and stop in this order match the expected 2, 3 and 3 after the 0 from
        // the play.
        VideoManager.stopVideo();
        ShadowLooper.idleMainLooper();
        assertEquals("one COMPLETED at the end, one for the stop",
                "engine: OnPlayVideoEvent(0)\nengine: OnPlayVideoEvent(2)\nengine: OnPlayVideoEvent(3)\n"
                + "engine: OnPlayVideoEvent(3)\n", events(mark));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertFalse(VideoManager.mFgVideoView.isShown());
        assertFalse(VideoManager.mFgBtnExit.isShown());
        assertEquals(View.VISIBLE, game.mGameView.getVisibility());
    }

    @Test
    public void backgroundLoopKeepsPlayingAtTheEnginesSpeed() throws Exception {
        long mark = EngineLog.mark();
        // Modes are bit flags, so BACKGROUND and LOOP are OR'ed into one value.
        VideoManager.playVideo(VIDEO, VideoManager.PlayVideoMode.BACKGROUND.getValue() | VideoManager.PlayVideoMode.LOOP.getValue());
        ShadowLooper.idleMainLooper();
        assertTrue(VideoManager.mBgVideoView.isShown());
        // Unlike a foreground video, a background one leaves the game view showing.
        assertTrue(game.mGameView.isShown());
        int[] starts = {0};
        // A MediaPlayer that counts start calls, always reports playing and keeps the
        // PlaybackParams it is given, so speed and restart can be read back without real playback.
        MediaPlayer player = new MediaPlayer() {
            private PlaybackParams params = new PlaybackParams();

            @Override
            public void start() {
                starts[0]++;
            }

            @Override
            public boolean isPlaying() {
                return true;
            }

            @Override
            public PlaybackParams getPlaybackParams() {
                return params;
            }

            @Override
            public void setPlaybackParams(PlaybackParams params) {
                this.params = params;
            }
        };
        ShadowVideoView video = shadowOf(VideoManager.mBgVideoView);
        // Passed in through the prepared listener, this is the player the later speed call and
        // completion act on.
        video.getOnPreparedListener().onPrepared(player);
        // The 150 comes back as speed 1.5, the value divided by 100.
        VideoManager.playVideoCtrl(VideoManager.PlayVideoCtrl.PLAYVIDEO_CTRL_SPEED.getValue(), 150, 0);
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0f);

        video.getOnCompletionListener().onCompletion(player);
        assertTrue("the end of a loop is no end", player.isLooping());
        assertEquals("the loop plays again", 1, starts[0]);
        VideoManager.pauseVideo();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        VideoManager.hideVideoView();
        ShadowLooper.idleMainLooper();
        // Across completion, pause and hide the log gains only a single 3 after the play's 0.
        assertEquals("engine: OnPlayVideoEvent(0)\nengine: OnPlayVideoEvent(3)\n", events(mark));
        assertFalse(VideoManager.mBgVideoView.isShown());
        // Hiding also clears the stored background media player.
        assertEquals(null, VideoManager.mBgMediaPlayer);
    }

    @Test
    public void foregroundLoopPlaysAgainAtItsEnd() throws Exception {
        long mark = EngineLog.mark();
        VideoManager.playVideo(VIDEO, VideoManager.PlayVideoMode.LOOP.getValue());
        ShadowLooper.idleMainLooper();
        int[] starts = {0};
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void start() {
                starts[0]++;
            }
        };
        shadowOf(VideoManager.mFgVideoView).getOnCompletionListener().onCompletion(player);
        assertTrue(player.isLooping());
        assertEquals("the loop plays again", 1, starts[0]);
        // The loop's end adds no event after the play's 0.
        assertEquals("engine: OnPlayVideoEvent(0)\n", events(mark));
    }

    /** Before any video the views rest hidden: no skip button over the game, and a stop tells the engine nothing. */
    @Test
    public void stopWithNoVideoShownTellsTheEngineNothing() throws Exception {
        assertFalse(VideoManager.mFgBtnExit.isShown());
        assertFalse(VideoManager.isFgVideoVisible() || VideoManager.isBgVideoVisible());
        long mark = EngineLog.mark();
        VideoManager.stopVideo();
        // The play after the stop puts a known 0 in the log, so any event from the stop would show
        // before it.
        VideoManager.playVideo(VIDEO, VideoManager.PlayVideoMode.NONE.getValue());
        ShadowLooper.idleMainLooper();
        assertEquals("engine: OnPlayVideoEvent(0)\n", events(mark));
    }

    /** A skip button built while the game view had no height yet gets its size when a video plays. */
    @Test
    public void skipButtonBuiltBeforeTheGameViewHadAHeightIsSizedAtPlay() {
        VideoManager.mFgRlayout = null;
        // Gives the game view zero height at its current width, then builds the foreground views
        // again from the cleared mFgRlayout, so the skip button is built at height zero.
        game.mGameView.layout(0, 0, game.mGameView.getWidth(), 0);
        VideoManager.InitFgVideoView();
        VideoManager.playVideo(VIDEO, VideoManager.PlayVideoMode.NONE.getValue());
        ShadowLooper.idleMainLooper();
        RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) VideoManager.mFgBtnExit.getLayoutParams();
        assertTrue(game.mGameView.getHeight() >= 14);
        // At play the button height becomes the game view's height over 14 in integer division,
        // e.g. 1080 / 14 = 77; the check above keeps it at least 1.
        assertEquals(game.mGameView.getHeight() / 14, size.height);
    }
}
