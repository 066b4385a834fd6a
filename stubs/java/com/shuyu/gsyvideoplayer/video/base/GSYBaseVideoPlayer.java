/*
 * Extends FrameLayout directly and gives each view its own MediaPlayer. The library's class
 * instead sits on GSYVideoControlView and plays through the shared GSYVideoManager.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for GSYVideoPlayer's GSYBaseVideoPlayer, which no registry here serves, with only what the
 * app's player (FileManageVideo) uses. It plays a local file through android.media.MediaPlayer on a
 * TextureView, shows a start button, a cover and a bottom bar (time, seek bar, full-screen button),
 * and can move its playback into a full-window copy of itself and back. The subclass's layout names
 * the views by this package's ids: surface_container, thumb, start, layout_bottom, current, progress,
 * total and fullscreen. One player plays at a time: starting one stops the other.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout
        implements SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static GSYBaseVideoPlayer sPlaying;

    /** -1 until setUp gives the player a file. */
    protected int mCurrentState = -1;
    protected String mUrl;
    /** Where the next start begins, in ms. */
    protected long mSeekOnStart;
    protected long mCurrentPosition;
    protected float mSpeed = 1f;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mPostProgress;
    /** Drags that change brightness, volume or position; this stand-in has no such drags. */
    protected boolean mBrightness;
    protected boolean mChangeVolume;
    protected boolean mChangePosition;
    /** Gets the player's touches; the subclass sets it. */
    protected GestureDetector gestureDetector;
    protected View mStartButton;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mBottomContainer;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ImageView mFullscreenButton;
    protected MediaPlayer mMediaPlayer;
    protected Surface mSurface;
    private boolean mTouchingProgressBar;
    /** In a full-window copy: the player it was opened from. */
    private GSYBaseVideoPlayer mNormalPlayer;
    private boolean mHidActionBar;
    private boolean mHidStatusBar;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0);
            }
            if (mPostProgress) {
                postDelayed(this, 300);
            }
        }
    };

    /** A full-window copy when fullFlag is true: its layout is chosen for full screen. */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
        updateFullscreenButton();
    }

    public GSYBaseVideoPlayer(Context context) {
        this(context, false);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        updateFullscreenButton();
    }

    public abstract int getLayoutId();

    public abstract int getEnlargeImageRes();

    public abstract int getShrinkImageRes();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        ((ViewGroup) findViewById(R.id.surface_container)).addView(textureView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartButton = findViewById(R.id.start);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mProgressBar = findViewById(R.id.progress);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        mProgressBar.setOnSeekBarChangeListener(this);
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                resolveNormalVideoShow(this, (ViewGroup) getParent(), (GSYVideoPlayer) mNormalPlayer);
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
    }

    private void updateFullscreenButton() {
        mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
    }

    /** Gives the player a file to play; it waits for the start button. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        // Ignores cacheWithPlay, cachePath, mapHeadData and title. The library can cache while
        // playing, sends the headers with the request and shows the title.
        releasePlayer();
        mUrl = url;
        mSeekOnStart = 0;
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Stops playback and lets the media player go. */
    public void release() {
        onVideoReset();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** Plays at the given speed from now on. MediaPlayer keeps the pitch, so soundTouch changes nothing. */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        mSpeed = speed;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** The length of the file in ms, once it is prepared; 0 before. */
    public long getDuration() {
        return isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    private boolean isPrepared() {
        return mMediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE);
    }

    /** Starts, pauses or resumes, by the state. */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                break;
            case CURRENT_STATE_PLAYING:
                mMediaPlayer.pause();
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                setStateAndUi(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                startPlayer();
                break;
            default:
                startPlayLogic();
        }
    }

    /** Opens the file and plays it from mSeekOnStart once prepared. */
    public void startPlayLogic() {
        if (sPlaying != null && sPlaying != this) {
            sPlaying.onVideoReset();
        }
        sPlaying = this;
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setDataSource(mUrl);
        } catch (IOException e) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        listen(player);
        player.setSurface(mSurface);
        player.setOnPreparedListener(mp -> {
            if (mSeekOnStart > 0) {
                mp.seekTo((int) mSeekOnStart);
            }
            mSeekOnStart = 0;
            startPlayer();
        });
        setStateAndUi(CURRENT_STATE_PREPAREING);
        player.prepareAsync();
    }

    private void listen(MediaPlayer player) {
        player.setOnCompletionListener(mp -> onAutoCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            setStateAndUi(CURRENT_STATE_ERROR);
            return true;
        });
    }

    private void startPlayer() {
        if (mSpeed != 1f) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
        mMediaPlayer.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Back to the start: no media player, progress and time at zero. */
    protected void onVideoReset() {
        releasePlayer();
        if (sPlaying == this) {
            sPlaying = null;
        }
        mSeekOnStart = 0;
        mCurrentPosition = 0;
        resetProgressAndTime();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                setViewShowState(mStartButton, INVISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                startProgressTimer();
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                cancelProgressTimer();
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mBottomContainer, VISIBLE);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                changeUiToCompleteShow();
                break;
            default:
                cancelProgressTimer();
                changeUiToNormal();
        }
        updateStartImage();
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToClear() {
        hideAllWidget();
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToCompleteClear() {
        hideAllWidget();
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    protected void hideAllWidget() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The start button is selected while the video plays. */
    protected void updateStartImage() {
        mStartButton.setSelected(mCurrentState == CURRENT_STATE_PLAYING);
    }

    /** A tap shows or hides the controls. */
    protected void onClickUiToggle(MotionEvent e) {
        boolean shown = mBottomContainer.getVisibility() == VISIBLE;
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (shown) {
                changeUiToCompleteClear();
            } else {
                changeUiToCompleteShow();
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            if (shown) {
                changeUiToClear();
            } else {
                changeUiToPlayingShow();
            }
        }
    }

    /** A double tap starts, pauses or resumes. */
    protected void touchDoubleUp(MotionEvent e) {
        clickStartIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null unless the subclass sets it, so a bare player ignores touches. In the library the
        // control view builds its own detector, sending double taps to touchDoubleUp and single
        // taps to onClickUiToggle.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** This stand-in shows no progress, volume or brightness dialog (it has no drags), so these have nothing to close. */
    protected void dismissProgressDialog() {
    }

    protected void dismissVolumeDialog() {
    }

    protected void dismissBrightnessDialog() {
    }

    protected void setTextAndProgress(int secProgress) {
        setTextAndProgress(secProgress, false);
    }

    /** Shows the position and length; forceChange moves the seek bar even while it is dragged. */
    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        long position = isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
        long duration = getDuration();
        if (!mTouchingProgressBar || forceChange) {
            mProgressBar.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
        }
        mProgressBar.setSecondaryProgress(secProgress);
        mCurrentTimeTextView.setText(formatTime(position));
        mTotalTimeTextView.setText(formatTime(duration));
    }

    protected void resetProgressAndTime() {
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        mCurrentTimeTextView.setText(formatTime(0));
        mTotalTimeTextView.setText(formatTime(0));
    }

    /**
     * Always minutes and seconds, so 3665000 ms shows as 61:05. The library's
     * CommonUtil.stringForTime adds an hours field past one hour.
     */
    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    protected void startProgressTimer() {
        cancelProgressTimer();
        mPostProgress = true;
        postDelayed(mProgressTask, 300);
    }

    protected void cancelProgressTimer() {
        mPostProgress = false;
        removeCallbacks(mProgressTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
    }

    /** Moves a prepared video to where the seek bar was let go (0..100 of its length). */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (isPrepared()) {
            mMediaPlayer.seekTo((int) (seekBar.getProgress() * getDuration() / 100));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        onSurfaceAvailable(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        onSurfaceUpdated(mSurface);
    }

    /** The video's frames go to the new surface. */
    protected void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /** A new frame has been drawn. */
    protected void onSurfaceUpdated(Surface surface) {
    }

    /** Copies what a full-window copy and its player share: the file, position, speed and state. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mCurrentPosition = from.mCurrentPosition;
        to.mSpeed = from.mSpeed;
        to.mCurrentState = from.mCurrentState;
    }

    /** Takes over the other player's media player, which keeps playing. */
    private void takePlayback(GSYBaseVideoPlayer from) {
        from.cancelProgressTimer();
        mMediaPlayer = from.mMediaPlayer;
        from.mMediaPlayer = null;
        if (mMediaPlayer != null) {
            listen(mMediaPlayer);
            mMediaPlayer.setSurface(mSurface);
        }
        if (sPlaying == from) {
            sPlaying = this;
        }
        setStateAndUi(mCurrentState);
    }

    /**
     * Moves the playback into a new player of the same class that fills the activity's window, and
     * returns it; actionBar and statusBar hide the activity's action bar and status bar meanwhile.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setBackgroundColor(Color.BLACK);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        full.mNormalPlayer = this;
        cloneParams(this, full);
        full.setIfCurrentIsFullscreen(true);
        full.takePlayback(this);
        ActionBar bar = activity.getActionBar();
        full.mHidActionBar = actionBar && bar != null && bar.isShowing();
        if (full.mHidActionBar) {
            bar.hide();
        }
        full.mHidStatusBar = statusBar;
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return full;
    }

    /** Called on the full-window player oldF: hands the playback back to gsyVideoPlayer and closes. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        vp.removeView(oldF);
        cloneParams(this, gsyVideoPlayer);
        ((GSYBaseVideoPlayer) gsyVideoPlayer).takePlayback(this);
        Activity activity = activityOf(getContext());
        if (mHidActionBar) {
            activity.getActionBar().show();
        }
        if (mHidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
