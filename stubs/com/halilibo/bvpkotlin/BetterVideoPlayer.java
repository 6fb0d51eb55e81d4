// Stand-in for the BetterVideoPlayer library's view class BetterVideoPlayer (com.halilibo.bvpkotlin),
// in the form this app used it: a video player view with a toolbar at the top and a control bar
// at the bottom holding like, share and download buttons. It plays through android.media.MediaPlayer
// (no picture surface) and reports the callbacks from the MediaPlayer's own events.
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.appcompat.R;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BetterVideoPlayer extends FrameLayout {

    public interface EventListener {
        void onLikeVideoClicked();

        void onShareVideoClicked(ImageButton imgDownload);

        void onDownloadVideoClicked(ImageButton imgDownload);
    }

    private final Toolbar toolbar;
    private final LinearLayout controls;
    private final ImageButton btnLike;
    private final ImageButton btnShare;
    private final ImageButton btnDownload;

    private MediaPlayer player;
    private boolean prepared;
    private boolean fav;
    private boolean hideControlsOnPlay;
    private VideoCallback callback;
    private EventListener eventListener;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        // The dark overlay makes the title and the back arrow light, so they show on the black player.
        toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        btnLike = addButton("Like", Color.DKGRAY);
        btnShare = addButton("Share", Color.BLUE);
        btnDownload = addButton("Download", 0xFF2E7D32);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        btnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) eventListener.onLikeVideoClicked();
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) eventListener.onShareVideoClicked(btnShare);
            }
        });
        btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) eventListener.onDownloadVideoClicked(btnDownload);
            }
        });
        // Tapping the player shows or hides the control bar.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlsShowing(controls.getVisibility() != VISIBLE);
            }
        });
    }

    private ImageButton addButton(String description, int color) {
        ImageButton button = new ImageButton(getContext());
        button.setContentDescription(description);
        button.setBackgroundColor(color);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
        lp.setMargins(4, 4, 4, 4);
        // The button's word lies over it and takes no taps, so they reach the button.
        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView label = new TextView(getContext());
        label.setText(description);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controls.addView(cell, lp);
        return button;
    }

    private void setControlsShowing(boolean showing) {
        if ((controls.getVisibility() == VISIBLE) == showing) return;
        controls.setVisibility(showing ? VISIBLE : GONE);
        if (callback != null) callback.onToggleControls(this, showing);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public boolean getFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
        btnLike.setBackgroundColor(fav ? 0xFFC62828 : Color.DKGRAY);
    }

    public void setSource(Uri source) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (callback != null) callback.onPrepared(BetterVideoPlayer.this);
                // Playback starts as soon as preparation ends, whatever the caller wants. There is
                // no auto-play setting here, unlike the library, where the player starts at this
                // point only when auto-play is switched on.
                start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onCompletion(BetterVideoPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                if (callback != null) callback.onError(BetterVideoPlayer.this, new Exception(what + "/" + extra));
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) callback.onBuffering(percent);
            }
        });
        if (callback != null) callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) callback.onError(this, e);
        }
    }

    public void start() {
        if (player == null || !prepared) return;
        player.start();
        if (callback != null) callback.onStarted(this);
        if (hideControlsOnPlay) setControlsShowing(false);
    }

    public void pause() {
        if (player == null || !prepared || !player.isPlaying()) return;
        player.pause();
        if (callback != null) callback.onPaused(this);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
