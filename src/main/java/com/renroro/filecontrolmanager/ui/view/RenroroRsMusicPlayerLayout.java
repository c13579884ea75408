/*
 * A bottom mini player bar. It inflates its own layout, shows the track icon, title, artist and
 * progress, and toggles a play/pause button. Callers drive the display with setPlayItem, the
 * individual setters, setProgress and setPlaying, and reset clears it. A single onClick handles
 * all four click targets: the play button and play-list areas go to the two listener interfaces,
 * and the name area or icon opens the audio player activity.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroAudioPlayerActivity;

import renroro.ImageLoader;
import renroro.LocalFile;
import renroro.PathUtil;
import renroro.PlayItem;
import renroro.ViewUtils;

import java.io.File;

public class RenroroRsMusicPlayerLayout extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView authorView;
    private ImageView playButton;
    private MusicProgressView progressView;
    private View nameLayout;

    private FrameLayout playButtonLayout;
    private FrameLayout playListLayout;

    private Drawable playDrawable;
    private Drawable pauseDrawable;

    private PlayItem playItem;

    private PlayerViewListener playerViewListener;
    private ShowPlayListListener showPlayListListener;

    private Context context;

    /**
     * Receives taps on the play button area; the bar itself does not change the playing state.
     */
    public interface PlayerViewListener {
        void onPlayerClick();
    }

    public interface ShowPlayListListener {
        void onPlayListClick();
    }


    private int getLayout() {
        return R.layout.b6;
    }

    public RenroroRsMusicPlayerLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so every construction path runs initViews.
        this(context, attrs, 0);
    }

    public RenroroRsMusicPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout. The lookups below assume each id exists, because the click listeners are
        // set on the results without null checks.
        LinearLayout.inflate(context, getLayout(), this);
        iconView = (ImageView) ViewUtils.findView(this, R.id.bottom_player_icon);
        nameView = (TextView) ViewUtils.findView(this, R.id.bottom_player_name);
        authorView = (TextView) ViewUtils.findView(this, R.id.bottom_player_author);
        playButton = (ImageView) ViewUtils.findView(this, R.id.bottom_player_play);
        playButtonLayout = (FrameLayout) ViewUtils.findView(this, R.id.fl_bottom_player_play);
        playListLayout = (FrameLayout) ViewUtils.findView(this, R.id.fl_pl_play_list);

        nameLayout = ViewUtils.findView(this, R.id.bottom_player_name_layout);
        progressView = (MusicProgressView) ViewUtils.findView(this, R.id.progress_view);

        nameLayout.setOnClickListener(this);
        iconView.setOnClickListener(this);
        playButtonLayout.setOnClickListener(this);
        playListLayout.setOnClickListener(this);
        playDrawable = getResources().getDrawable(R.drawable.ky);
        pauseDrawable = getResources().getDrawable(R.drawable.kw);
        // The button starts with the play drawable, which is the not-playing appearance.
        playButton.setImageDrawable(playDrawable);
    }

    public void reset() {
        nameView.setText("");
        authorView.setText("");
        // A total of 1000 with current 0 shows empty progress while keeping the total nonzero.
        setProgress(0, 1000);
        ImageLoader.loadResource(R.drawable.ic_outer_audio, iconView);
    }

    public void setPlaying(boolean isPlaying) {
        // While playing, the button shows the pause drawable; otherwise it shows the play
        // drawable.
        if (isPlaying) {
            playButton.setImageDrawable(pauseDrawable);
        } else {
            playButton.setImageDrawable(playDrawable);
        }
    }

    public void setProgress(long current, long total) {
        progressView.setProgress(current, total);
    }

    public void setPlayListVisible(boolean visible) {
        if (visible) {
            // INVISIBLE rather than GONE keeps the two areas' space, so hiding them does not shift
            // the name and icon.
            playListLayout.setVisibility(VISIBLE);
            playButtonLayout.setVisibility(VISIBLE);
        } else {
            playListLayout.setVisibility(INVISIBLE);
            playButtonLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButtonLayout) {
            notifyPlayerClick();
        } else if (v == playListLayout && showPlayListListener != null) {
            showPlayListListener.onPlayListClick();
        } else if (v == nameLayout || v == iconView) {
            openAudioPlayer();
        }
    }

    private void notifyPlayerClick() {
        if (playerViewListener != null) {
            playerViewListener.onPlayerClick();
        }
    }

    public void setAuthor(String author) {
        authorView.setText(author);
    }

    public void setMusicPath(String path) {
        // Only a non-empty local path is loaded as a file icon, with the default audio drawable as
        // fallback. Empty or non-local paths show the default directly.
        if (!TextUtils.isEmpty(path) && PathUtil.isLocalPath(path)) {
            ImageLoader.load(new LocalFile(new File(path)), iconView, R.drawable.ic_outer_audio);
        } else {
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outer_audio));
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setOnPlayerViewListener(PlayerViewListener playerViewListener) {
        this.playerViewListener = playerViewListener;
    }

    public void setOnShowPlayListViewListener(ShowPlayListListener showPlayListListener) {
        this.showPlayListListener = showPlayListListener;
    }

    public void setPlayItem(PlayItem item) {
        playItem = item;
        // A null item is stored but leaves the current text and icon unchanged.
        if (playItem != null) {
            nameView.setText(playItem.title);
            authorView.setText(playItem.getArtist(getContext()));
            // Unlike setMusicPath, item.path is wrapped as a local file without a local-path
            // check.
            ImageLoader.load(new LocalFile(new File(item.path)), iconView, R.drawable.ic_outer_audio);
        }
    }

    private void openAudioPlayer() {
        // Opens the full player with "from_audio_page" set to true, started from the context
        // passed to the constructor.
        Intent i = new Intent(context, RenroroAudioPlayerActivity.class);
        i.putExtra("from_audio_page", true);
        context.startActivity(i);
    }
}
