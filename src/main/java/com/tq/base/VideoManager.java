/*
 * Plays full-screen videos in one of two layers stacked in the activity's frame layout: a
 * foreground layer with a skip button that hides the game view, and a background layer that leaves
 * the game view showing. InitFgVideoView and InitBgVideoView build each layer once, and playVideo
 * picks the layer from the BACKGROUND bit of a mode mask. The mask stays in a static field that
 * the completion callbacks and the speed control read later. Playback starts inside runnables
 * posted to the activity's handler, and each status change reaches native code through
 * PlayVideEvent. hideVideoView stops both players and brings the game view back.
 */
package com.tq.base;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tq.impt.RelayNative;
import com.tq.my.MainActivityBase;

/**
 * All state is static, so there is at most one foreground layer and one background layer at a
 * time, shared by every caller.
 */
public class VideoManager {

    // 记录播放模式
    public static int m_nPlayVideoMode;

    // 记录当前背景视频的播放器
    public static MediaPlayer mBgMediaPlayer;
    // 主Activity实例
    public static MainActivityBase mInstance;
    // 内置背景播放容器
    public static RelativeLayout mBgRlayout;
    // 内置前景播放容器
    public static RelativeLayout mFgRlayout;
    // 跳过按钮
    public static Button mFgBtnExit;
    // 内置前景播放器
    public static VideoView mFgVideoView;
    // 内置背景播放器
    public static VideoView mBgVideoView;

    // 初始化内置前景播放器
    public static void InitFgVideoView() {
        // The activity is fetched lazily, so any entry point can be called first.
        if (null == mInstance) {
            mInstance = MainActivityBase.GetInstance();
        }

        // Returns early once all three views exist, so repeated calls do not attach a second layer
        // to the frame layout.
        if (null != mFgRlayout && null != mFgBtnExit && null != mFgVideoView) {
            return;
        }

        // 初始化内置前景播放容器
        mFgRlayout = new RelativeLayout(mInstance);
        RelativeLayout.LayoutParams fgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 初始化内置前景跳过按钮
        mFgBtnExit = new Button(mInstance);

        // The skip image is applied only when the lookup returns a positive id; otherwise the
        // button keeps its default background.
        int resid = MainActivityBase.getDrawableResID("skipwordpic");
        if (resid > 0) {
            mFgBtnExit.setBackgroundResource(resid);
        }

        mFgBtnExit.setOnClickListener(onBtnExitListener);

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.rightMargin = 10;
        btnParams.topMargin = 10;
        // The button is sized from the game view, for example 1920x1080 gives 320 by 77 (1080/14
        // truncated). If the game view has not been laid out yet, both values are 0, and
        // playFgVideo sizes the button again.
        btnParams.width = mInstance.mGameView.getWidth() / 6;
        btnParams.height = mInstance.mGameView.getHeight() / 14;
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mFgVideoView = new VideoView(mInstance);

        mFgVideoView.setOnCompletionListener(onFgCompletion);
        // Hidden until a video plays, as resumeUI leaves them.
        mFgVideoView.setVisibility(View.GONE);
        mFgBtnExit.setVisibility(View.GONE);

        // Aligning to all four parent edges while matching the parent makes the video fill the
        // layer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The video view is added before the button, so the button is drawn on top of the video.
        mFgRlayout.addView(mFgVideoView, params);
        mFgRlayout.addView(mFgBtnExit, btnParams);

        // With no frame layout, the views are built but never attached. The early return above
        // then keeps them unattached on later calls.
        if (mInstance.mFrameLayout != null) {
            mInstance.mFrameLayout.addView(mFgRlayout, fgParams);
        }
    }

    // 初始化内置背景播放器
    public static void InitBgVideoView() {
        if (null == mInstance) {
            mInstance = MainActivityBase.GetInstance();
        }

        if (null != mBgRlayout && null != mBgVideoView) {
            return;
        }

        mBgRlayout = new RelativeLayout(mInstance);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mBgVideoView = new VideoView(mInstance);

        mBgVideoView.setOnCompletionListener(onBgCompletion);
        // Unlike the foreground view, the background view starts INVISIBLE rather than GONE, and
        // resumeUI returns it to the same state.
        mBgVideoView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mBgVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is kept only when the current mode is a background one, so speed
                // changes never reach the foreground video.
                if ((m_nPlayVideoMode & PlayVideoMode.BACKGROUND.getValue()) != 0) {
                    mBgMediaPlayer = mp;
                }
            }
        });

        mBgRlayout.addView(mBgVideoView, params);

        if (mInstance.mFrameLayout != null) {
            mInstance.mFrameLayout.addView(mBgRlayout, bgParams);
        }
    }

    // 开始播放
    public static void playVideo(String strFile, int iPlayVideoMode) {
        // The mode is stored before dispatching because the completion callbacks and playVideoCtrl
        // read it after playback has started.
        m_nPlayVideoMode = iPlayVideoMode;

        // For example, mode 3 takes the background path, while 0 or 2 take the foreground path.
        if ((m_nPlayVideoMode & PlayVideoMode.BACKGROUND.getValue()) != 0) {
            playBgVideo(strFile);
        }
        else {
            playFgVideo(strFile);
        }
    }

    // 开始播放内置背景视频
    public static void playBgVideo(final String strFile) {
        if (null == mInstance) {
            mInstance = MainActivityBase.GetInstance();
        }

        Log.d("sjmy", "playBgVideo=>" + strFile);
        // The work runs later on the activity's handler. If InitBgVideoView has not run, the null
        // check makes the call do nothing, and no event is sent.
        mInstance.mUiHander.post(new Runnable() {
            @Override
            public void run() {
                if (null != mBgVideoView) {
                    mBgVideoView.setVisibility(View.VISIBLE);
                    // The game view stays visible, so the video plays behind or alongside it.
                    mInstance.mGameView.setVisibility(View.VISIBLE);

                    try {
                        // 播放
                        mBgVideoView.setVideoPath(strFile);
                        // PLAYING is reported as soon as start returns, before the video has been
                        // prepared.
                        mBgVideoView.start();
                        // 通知播放
                        PlayVideEvent(PlayVideoEvent.PLAYING);
                    } catch (Exception e) {
                        // A failure in setVideoPath or start is reported to native code as
                        // STOPPED, and the view stays visible.
                        PlayVideEvent(PlayVideoEvent.STOPPED);
                        Log.d("sjmy", "video Exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 开始播放内置前景视频
    public static void playFgVideo(final String strFile) {
        if (null == mInstance) {
            mInstance = MainActivityBase.GetInstance();
        }

        Log.d("sjmy", "playFgVideo=>" + strFile);
        mInstance.mUiHander.post(new Runnable() {
            @Override
            public void run() {
                if (null != mFgVideoView && null != mFgBtnExit) {
                    RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)mFgBtnExit.getLayoutParams();
                    // Size the skip button again when it was built before the game view had a
                    // width or a height.
                    if (btnParam != null && (btnParam.width == 0 || btnParam.height == 0)) {
                        // For example, a game view of 1280x720 gives a button of 213 by 51.
                        btnParam.width = mInstance.mGameView.getWidth() / 6;
                        btnParam.height = mInstance.mGameView.getHeight() / 14;
                        mFgBtnExit.setLayoutParams(btnParam);
                    }

                    mFgVideoView.setVisibility(View.VISIBLE);
                    mFgBtnExit.setVisibility(View.VISIBLE);
                    // The game view is removed from layout while the foreground video plays, and
                    // resumeUI makes it visible again.
                    mInstance.mGameView.setVisibility(View.GONE);

                    try {
                        // 播放
                        mFgVideoView.setVideoPath(strFile);
                        mFgVideoView.start();
                        // 通知播放
                        PlayVideEvent(PlayVideoEvent.PLAYING);
                    } catch(Exception e) {
                        PlayVideEvent(PlayVideoEvent.STOPPED);
                        Log.d("sjmy", "video Exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * COMPLETED is sent at once on the caller's thread, while stopping and hiding the views
     * happens later on the handler.
     */
    public static void hideVideoView() {
        if (null == mInstance) {
            mInstance = MainActivityBase.GetInstance();
        }

        Log.d("sjmy", "stopVideo");

        // 通知停止播放
        PlayVideEvent(PlayVideoEvent.COMPLETED);
        mInstance.mUiHander.post(new Runnable() {
            @Override
            public void run() {
                resumeUI();
            }
        });
    }

    /**
     * The two layers are checked separately, so COMPLETED is sent once for each visible layer.
     */
    public static void stopVideo() {
        // 若前景在显示, 则隐藏掉
        if (VideoManager.isFgVideoVisible()) {
            Log.d("sjmy", "mFgVideoView onResume aaa");
            VideoManager.hideVideoView();
        }

        // 若背景在显示, 则隐藏掉
        if (VideoManager.isBgVideoVisible()) {
            Log.d("sjmy", "mBgVideoView onResume bbbb");
            VideoManager.hideVideoView();
        }

    }

    // 控制速度
    public static void playVideoCtrl(int iPlayVideoId, int iPlayVideoKey, int iPlayVideoValue) {
        // Control applies only in background mode and only for the speed id; any other id, and the
        // third argument, are ignored.
        if ((m_nPlayVideoMode & PlayVideoMode.BACKGROUND.getValue()) != 0) {
            if (iPlayVideoId == PlayVideoCtrl.PLAYVIDEO_CTRL_SPEED.getValue()) {
                // The key is a percentage: 150 becomes 1.5f and 50 becomes 0.5f.
                float fSpeed = iPlayVideoKey / 100f;
                setPlaySpeed(fSpeed);
            }
        }
    }

    // 暂停
    public static void pauseVideo() {
        // Both views are paused whichever one is playing. Views that were never built are skipped.
        if (mFgVideoView != null) {
            mFgVideoView.pause();
        }

        if (mBgVideoView != null) {
            mBgVideoView.pause();
        }
    }

    // 是否在显示前景
    public static boolean isFgVideoVisible() {
        if (null != mFgVideoView && mFgVideoView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    // 是否在显示背景
    public static boolean isBgVideoVisible() {
        if (null != mBgVideoView && mBgVideoView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns both layers to their hidden state and shows the game view. It runs only on the
     * handler, posted from hideVideoView.
     */
    private static void resumeUI() {
        if (null != mFgVideoView) {
            if (mFgVideoView.isPlaying()) {
                mFgVideoView.stopPlayback();
            }

            mFgVideoView.setVisibility(View.GONE);
        }

        if (null != mBgVideoView) {
            // The reference is cleared first, so a later setPlaySpeed does nothing instead of
            // touching a stopped player.
            mBgMediaPlayer = null;

            if (mBgVideoView.isPlaying()) {
                mBgVideoView.stopPlayback();
            }

            mBgVideoView.setVisibility(View.INVISIBLE);
        }

        if (null != mFgBtnExit) {
            mFgBtnExit.setVisibility(View.GONE);
        }

        // Assumes the game view exists.
        mInstance.mGameView.setVisibility(View.VISIBLE);
    }

    // 跳过按钮响应事件
    private static View.OnClickListener onBtnExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("sjmy", "STOPPED");
            // Only the STOPPED event is sent; the video keeps playing and stays visible until
            // hideVideoView or stopVideo runs.
            PlayVideEvent(PlayVideoEvent.STOPPED);
        }
    };

    // 结束回调
    private static MediaPlayer.OnCompletionListener onFgCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("sjmy", "Fg COMPLETED");

            // In LOOP mode no COMPLETED event is sent: the player is set to loop and started
            // again from inside the completion callback.
            if ((m_nPlayVideoMode & PlayVideoMode.LOOP.getValue()) != 0) {
                mp.setLooping(true);
                mp.start();
            } else {
                    PlayVideEvent(PlayVideoEvent.COMPLETED);
            }
        }
    };

    // 结束回调
    private static MediaPlayer.OnCompletionListener onBgCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("sjmy", "Bg COMPLETED");

            // Same looping rule as the foreground callback: in LOOP mode the player is set to loop
            // and restarted, and no COMPLETED event is sent.
            if ((m_nPlayVideoMode & PlayVideoMode.LOOP.getValue()) != 0) {
                mp.setLooping(true);
                mp.start();
            } else {
                PlayVideEvent(PlayVideoEvent.COMPLETED);
            }
        }
    };

    // 在GL线程中转发视频事件
    static class MyGLViewEventHandler implements Runnable {
        /**
         * The event code is captured when the event is queued and delivered unchanged when it
         * runs.
         */
        private int mType;

        public MyGLViewEventHandler(int type) {
            this.mType = type;
        }

        @Override
        public void run() {
            RelayNative.OnPlayVideoEvent(mType);
        }
    }

    // 发送视频播放事件
    public static void PlayVideEvent(PlayVideoEvent evnStatus) {
        // Without a game view the native call is made directly on the current thread; otherwise
        // queueEvent runs it on the GL view's thread.
        if (mInstance.mGameView == null) {
            // Native code receives the enum ordinal (PLAYING 0, PAUSED 1, STOPPED 2, COMPLETED 3),
            // so reordering PlayVideoEvent changes the codes it sees.
            RelayNative.OnPlayVideoEvent(evnStatus.ordinal());
        } else {
            mInstance.mGameView.queueEvent(new MyGLViewEventHandler(evnStatus.ordinal()));
        }
    }

    /**
     * Returns true on API 23 and above even when no background player is playing and nothing
     * changed. It returns false on older APIs or when the player throws.
     */
    public static boolean setPlaySpeed(float speed) {
        Log.d("sjmy", "setPlaySpeedEx=>" + speed);

        // PlaybackParams on MediaPlayer needs API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (mBgMediaPlayer != null && mBgMediaPlayer.isPlaying()) {
                    PlaybackParams params = mBgMediaPlayer.getPlaybackParams();
                    params.setSpeed(speed);
                    mBgMediaPlayer.setPlaybackParams(params);
                }
                return true;
            } catch (Exception e) {
                Log.d("sjmy", "setPlaySpeed: ", e);
                return false;
            }
        }

        return false;
    }

    /**
     * The values are bits that playVideo callers OR together, so each new mode needs a power of
     * two that is not already used.
     */
    public enum PlayVideoMode {
        NONE(0),
        BACKGROUND(1),
        LOOP(2);

        private final int value;

        PlayVideoMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only the order matters here, because PlayVideEvent sends each event's ordinal.
     */
    public enum PlayVideoEvent {
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED
    }
    
    public enum PlayVideoCtrl {
        PLAYVIDEO_CTRL_NONE(0),
        PLAYVIDEO_CTRL_SPEED(1);

        private final int value;

        PlayVideoCtrl(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
