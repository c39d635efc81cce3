/*
 * Video page of the list that plays the item's file on a SurfaceView in place of its thumbnail.
 * The MediaPlayer is built once in surfaceCreated. A tap on the play icon switches the layout and
 * calls playVideo, which prepares the file asynchronously, and onPrepared fits the surface to the
 * video and starts it. A tap on the video, a local broadcast carrying this item's id, or onStop
 * pauses it and brings back the icon, while completion or error reset the layout and flags. The
 * receiver is registered between onStart and onStop, and onDestroy releases the player.
 */
package com.calmeren.cam360.pro2017.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.photolist.VideoItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.IOException;

public class FragmentVideoItem extends FragmentListItem implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    /**
     * Senders of this local broadcast put the target item's id as an int extra under KEY_ITEM_ID,
     * and only the page whose item has that id pauses.
     */
    public static final String ACTION_PAUSE_VIDEO = "action_pause_video";
    public static final String KEY_ITEM_ID = "key_item_id";

    private ImageView mImgIconPlayVideo;
    private SurfaceView mVideoSurfaceView;
    private SurfaceHolder mHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * True only from onPrepared's start until a pause, completion or error; pauseVideo and onStop
     * act only while it is set.
     */
    private boolean mIsPlaying;
    /**
     * Set by a pause and cleared by completion, error or onStop; it is read only by playVideo's
     * log line.
     */
    private boolean mIsPaused;

    public static FragmentVideoItem newInstance(VideoItem videoItem) {
        FragmentVideoItem fragmentVideoItem = new FragmentVideoItem();
        fragmentVideoItem.mListItem = videoItem;
        return fragmentVideoItem;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE_VIDEO);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiverPauseVideo, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiverPauseVideo);
        // A page stopped while playing pauses and shows its play icon, as a tap on the video does.
        if (mIsPlaying) {
            pauseVideo();
            setStateLayout(false);
        }
        mIsPaused = false;
    }

    @Override
    protected void initLayout(View parentView) {
        mImgIconPlayVideo = (ImageView) parentView.findViewById(R.id.img_play_video);
        mImgIconPlayVideo.setVisibility(View.VISIBLE);
        mImgIconPlayVideo.setOnClickListener(this);
        mVideoSurfaceView = (SurfaceView) parentView.findViewById(R.id.surface_video);
        mVideoSurfaceView.setVisibility(View.VISIBLE);
        mVideoSurfaceView.setOnClickListener(this);
        mHolder = mVideoSurfaceView.getHolder();
        // Keeping the surface on top with a transparent format lets what lies behind it show until
        // video frames are drawn.
        mVideoSurfaceView.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
    }

    private void playVideo() {
        // Before surfaceCreated the player is null, so a tap only switches the layout.
        if (mMediaPlayer != null) {
            try {
                Logger.d(this, "playVideo", "mIsPaused: " + mIsPaused);
                // reset returns the player to idle so a new data source can be set; each play
                // therefore starts the file from its beginning, even after a pause.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mListItem.getData());
                mMediaPlayer.setDisplay(mHolder);
                mMediaPlayer.prepareAsync();
            } catch (IOException ie) {
                Logger.e(this, "playVideo", ie.toString());
            }
        }
    }

    private void pauseVideo() {
        // Acts only once onPrepared has set mIsPlaying; the flags change before pause(), so a
        // throw leaves mIsPlaying false and undoes only mIsPaused.
        if (mMediaPlayer != null && mIsPlaying) {
            try {
                mIsPlaying = false;
                mIsPaused = true;
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                Logger.e(this, "onClick", e.toString());
                mIsPaused = false;
            }

        }
    }

    /**
     * Sets the state layout.
     * @param isPlayVideo true if play video, otherwise false.
      */
    private void setStateLayout(boolean isPlayVideo) {
        // With true the icon and thumbnail go and the surface is raised; with false they return
        // and the surface turns INVISIBLE, which still keeps its place in the layout.
        mVideoSurfaceView.setZOrderOnTop(isPlayVideo);
        mImgIconPlayVideo.setVisibility(isPlayVideo ? View.GONE : View.VISIBLE);
        mVideoSurfaceView.setVisibility(isPlayVideo ? View.VISIBLE : View.INVISIBLE);
        mImgThumbnail.setVisibility(!isPlayVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surface_video:
                pauseVideo();
                setStateLayout(false);
                break;
            case R.id.img_play_video:
                setStateLayout(true);
                playVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Adjust the size of the video so it fits on the screen
        int surfaceView_Width = mVideoSurfaceView.getWidth();
        int surfaceView_Height = mVideoSurfaceView.getHeight();
        float video_Width = mMediaPlayer.getVideoWidth(), video_Height = mMediaPlayer.getVideoHeight();
        float ratio_width = surfaceView_Width / video_Width;
        float ratio_height = surfaceView_Height / video_Height;
        float aspectratio = video_Width / video_Height;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoSurfaceView
                .getLayoutParams();
        // The smaller ratio limits the fit: for a 1080x1920 surface and a 1920x1080 video,
        // ratio_width 0.5625 is below ratio_height 1.78, so the surface becomes 1080 wide and 1080
        // / 1.78 = 607 tall. The cast needs a RelativeLayout parent.
        if (ratio_width > ratio_height) {
            layoutParams.width = (int) (surfaceView_Height * aspectratio);
            layoutParams.height = surfaceView_Height;
        } else {
            layoutParams.width = surfaceView_Width;
            layoutParams.height = (int) (surfaceView_Width / aspectratio);
        }
        mVideoSurfaceView.setLayoutParams(layoutParams);
        // Starts the video playback as soon as the file is ready to play.
        mp.start();
        mIsPlaying = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs at the end of the file and also after an error, because onError returns false.
        setStateLayout(false);
        mIsPlaying = false;
        mIsPaused = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStateLayout(false);
        mIsPlaying = false;
        mIsPaused = false;
        // Returning false makes MediaPlayer call onCompletion as well, which repeats this reset.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is built once and reused when the surface is created again; playVideo sets
        // the display again on each play.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // Released only here, so the player outlives onStop and any recreated surface.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private final BroadcastReceiver mReceiverPauseVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_PAUSE_VIDEO.equals(intent.getAction())) {
                int itemID = mListItem.getId();
                // An intent without the extra reads as 0, which matches only an item whose id is
                // 0.
                if (intent.getIntExtra(KEY_ITEM_ID, 0) == itemID) {
                    pauseVideo();
                    setStateLayout(false);
                }
            }
        }
    };
}
