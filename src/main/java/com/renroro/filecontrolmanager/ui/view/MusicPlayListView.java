/*
 * A panel that shows the songs of one playlist and keeps that list's playing highlight in step
 * with a MusicPlayer. Its header lets the user pick another list from a popup, and save, rename or
 * delete the shown list. The constructor only inflates and wires the header. initPlayList must
 * then supply the handler and build the adapter, and bindPlayer must supply the player, before the
 * methods that use them are called. The list held by the adapter is the foreground list. Comparing
 * it by reference with the player's list decides whether an edit goes through the player or
 * straight to the list. Playback index changes are not applied here; they are posted to the
 * handler as delayed messages.
 */
package com.renroro.filecontrolmanager.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ekia.files.farchiver.R;
import com.renroro.filecontrolmanager.ui.layoutmanager.CatchLinearLayoutManager;

import renroro.DisplayUtil;
import renroro.InputDialog;
import renroro.LineDivider;
import renroro.MusicPlayer;
import renroro.PlayList;
import renroro.PlayListAdapter;
import renroro.PlayListManager;
import renroro.PlayListMenuAdapter;
import renroro.Song;
import renroro.ThemeUtils;
import renroro.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayListView extends FrameLayout implements View.OnClickListener, PlayListAdapter.SongEditListener {
    /**
     * Kept for the string lookups, inflation and popup building that happen after construction.
     */
    private Context context;
    private TextView songListNameText;
    private RecyclerView playListView;
    private View saveButton;
    private View renameButton;
    private View deleteButton;
    private PlayListAdapter adapter;
    private MusicPlayer player;
    private PopupWindow popupWindow;
    /**
     * Set by initPlayList. The same handler is given to the adapter and receives the messages from
     * postPlayIndex, so it must be set before songs are removed or a list is deleted.
     */
    Handler handler;

    public MusicPlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors end here. Only the header exists after this; the adapter and the player
     * are still null until initPlayList and bindPlayer run.
     */
    public MusicPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Attaches the layout from getLayout with this view as root, so the findViewById calls
        // below resolve to its children.
        inflate(context, this.getLayout(), this);

        this.songListNameText = findViewById(R.id.tv_songlist_name);
        this.saveButton = this.findViewById(R.id.tv_songlist_save);
        this.deleteButton = this.findViewById(R.id.tv_songlist_delete);
        this.renameButton = this.findViewById(R.id.tv_songlist_rename);

        this.songListNameText.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.renameButton.setOnClickListener(this);
        // Touching the playing_list view hides the whole panel rather than opening anything.
        findViewById(R.id.playing_list).setOnClickListener(this);
    }

    /**
     * Runs when a row in the popup is tapped, with i as the row position. The popup is dismissed
     * first. The picked list's name is shown, or its default name resource when the name is null.
     * The list is then loaded into the adapter and the highlight is recomputed. Exceptions in
     * these steps are printed and swallowed, but the panel is still shown afterwards.
     */
    private void onSongListSelected(PlayListMenuAdapter songAdapter, AdapterView adapterView, View view, int i, long l) {
        PlayList playList = songAdapter.getItem(i);
        popupWindow.dismiss();

        try {
            String playListName = playList.getName();
            if (playListName == null) {
                setTvSongListNameText(this.context.getString(playList.getDefaultNameRes()));
            } else {
                setTvSongListNameText(playListName);
            }
            setPlayList(playList);
            updatePlayerState();
        } catch (Exception playListName) {
            playListName.printStackTrace();
        }
        updateVisibility(true);

    }

    /**
     * Adapter callbacks from SongEditListener; both forward unchanged to the public methods below.
     */
    @Override
    public void onAddSongs(List<Song> checkedSongs, PlayList target) {
        addSongs(checkedSongs, target);
    }

    @Override
    public void onRemoveSongs(List<Song> checkedSongs) {
        removeSongs(checkedSongs);
    }

    /**
     * Adds each checked song's path to target. When target is the very object the player is on,
     * all the paths go through the player in a single addPaths call, so its queue sees them. For
     * example, two songs added to the playing list give one call with two paths. Any other list
     * gets one addPath call per song.
     */
    public void addSongs(List<Song> checkedSongs, PlayList target) {
        PlayList playlist = target;

        if (player.getPlayList() == playlist) {
            List<String> musicPaths = new ArrayList<>();
            for (Song checkedSong : checkedSongs) {
                musicPaths.add(checkedSong.path);
            }
            player.addPaths(musicPaths);
        } else {
            for (Song checkedSong : checkedSongs) {
                playlist.addPath(checkedSong.path);
            }

        }
    }

    /**
     * Renames the list in the adapter and does nothing when there is none. Button visibility is
     * not recomputed here, because renaming does not change the id or user-list checks that
     * updateVisibility uses.
     */
    private void showRenameDialog() {
        final PlayList playList = getForegroundlist();

        if (playList != null) {
            // The dialog opens with empty text, so the current name is not offered for editing.
            InputDialog renameDialog = new InputDialog(this.getContext(), this.context.getString(R.string.dy), "");
            renameDialog.setOnConfirmListener(new InputDialog.OnConfirmListener() {

                @Override
                public boolean onConfirm(String songListName) {
                    // A name already known to PlayListManager is refused with a short toast, and
                    // both the list and the header stay unchanged.
                    if (PlayListManager.getInstance().containsName(songListName)) {
                        ToastUtil.show(MusicPlayListView.this.getContext(), R.string.ix, Toast.LENGTH_SHORT);
                    } else {
                        playList.rename(songListName);
                        MusicPlayListView.this.setTvSongListNameText(songListName);
                    }
                    return true;
                }
            });
            renameDialog.showDialog();
        }
    }


                /**
                 * Handles clicks from the five views registered in initViews. Any other id falls
                 * to default and is ignored.
                 */
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_songlist_name:
                            showPlayListPopup(v);
                            break;
                        case R.id.tv_songlist_save:
                            showSaveDialog();
                            break;
                        case R.id.tv_songlist_rename:
                            showRenameDialog();
                            break;
                        case R.id.tv_songlist_delete:
                            deletePlayList();
                            break;
                        case R.id.playing_list:
                            updateVisibility(false);
                            break;
                        default:
                            break;
                    }

                }

                /**
                 * Saves the foreground list under a new name. A duplicate name stops with a toast.
                 * Otherwise only a user list is renamed and saved, but the manager refresh and the
                 * redraws below run either way.
                 */
                private void showSaveDialog() {
                    InputDialog saveDialog = new InputDialog(getContext(), context.getString(R.string.dz), "");
                    saveDialog.setOnConfirmListener(new InputDialog.OnConfirmListener() {

                        @Override
                        public boolean onConfirm(String songListName) {
                            if (PlayListManager.getInstance().containsName(songListName)) {
                                ToastUtil.show(MusicPlayListView.this.getContext(), R.string.ix, Toast.LENGTH_SHORT);
                                return true;
                            }

                            PlayList playList = getForegroundlist();
                            if (playList.isUserList()) {
                                playList.setName(songListName);
                                playList.save();
                            }
                            PlayListManager.getInstance().refresh();

                            // Passing false keeps the adapter's current list and only refreshes
                            // the header name and the rows.
                            refreshPlayList(false);
                            updatePlayerState();
                            // Showing the panel again reruns the id check in updateVisibility that
                            // chooses between the save and rename buttons.
                            updateVisibility(true);

                            return true;
                        }
                    });
                    saveDialog.showDialog();
                }

                /**
                 * The panel layout inflated by initViews.
                 */
                private int getLayout() {
                    return R.layout.ha;
                }

                /**
                 * Builds a fresh popup and adapter on every call, 200 dp wide and anchored below
                 * v. Each call replaces the popupWindow field, and onSongListSelected dismisses
                 * whichever popup that field holds at the time.
                 */
                private void showPlayListPopup(View v) {
                    final View popupView = LayoutInflater.from(context).inflate(R.layout.ar, null);
                    final PlayListMenuAdapter songAdapter = new PlayListMenuAdapter(context);
                    RecyclerView songListView = popupView.findViewById(R.id.listview);

                    songListView.setAdapter(songAdapter);
                    songListView.setLayoutManager(new CatchLinearLayoutManager(context));

                    LineDivider dividerItemDecoration = new LineDivider(context);
                    // The divider colour comes from a theme attribute, and the divider height is
                    // 1.
                    dividerItemDecoration.setColor(ThemeUtils.resolveColor(context,R.attr.hw));
                    dividerItemDecoration.setHeight(1);
                    songListView.addItemDecoration(dividerItemDecoration);

                    popupWindow = new PopupWindow(popupView, DisplayUtil.dpToPx(context, 200), WindowManager.LayoutParams.WRAP_CONTENT);

                    // Together with the focusable flag below, this lets a touch outside the popup
                    // close it.
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    popupWindow.update();
                    popupWindow.setTouchable(true);
                    popupWindow.setFocusable(true);

                    popupWindow.showAsDropDown(v);

                    // The popup's adapter is captured so that a tapped position can be turned back
                    // into its PlayList.
                    songAdapter.setOnItemClickListener((adapterView, view, i, l) -> onSongListSelected(songAdapter, adapterView, view, i, l));
                }

                /**
                 * Forwards to the adapter. updatePlayerState passes -1 and false here to clear the
                 * highlight.
                 */
                public void updatePlayingState(int index, boolean playing) {
                    if (adapter != null) {
                        this.adapter.setPlayingState(index, playing);
                        return;
                    }
                }

                // Asks the handler to play the given index, replacing any pending request
                private void postPlayIndex(int playingIndex, boolean playing) {
                    Message msg = handler.obtainMessage(8);
                    msg.arg1 = playingIndex;
                    msg.obj = playing;
                    // Removing before sending leaves only the new message queued. Removing after
                    // sending would also cancel the message just sent. Several calls within 100 ms
                    // therefore end in one delivery carrying the last index.
                    handler.removeMessages(8);
                    handler.sendMessageDelayed(msg, 100);
                }

                public void setPlayList(PlayList playList) {
                    if (adapter != null) {
                        adapter.setPlayList(playList);
                    }
                }

                /**
                 * Needs a player, and returns without changes before one is bound. If the removed
                 * list is the one playing, playback stops and syncWithPlayer moves both the player
                 * and the adapter to the default list. refreshPlayList(true) then loads the
                 * player's list into the adapter, so after a deletion the panel shows whatever the
                 * player holds.
                 */
                public void deletePlayList() {
                    if (player == null) {
                        return;
                    }

                    PlayList playList = getPlayList();
                    if (playList != null) {
                        PlayListManager.getInstance().remove(playList);
                        // A reference check: deleting a list the player is not on leaves playback
                        // running.
                        boolean didDelete = (playList == player.getPlayList());
                        if (didDelete) {
                            player.stop();
                            syncWithPlayer();
                        }
                        refreshPlayList(true);
                        this.updatePlayerState();
                    }

                    updateVisibility(true);
                }

                /**
                 * Removes the checked songs from the foreground list. When that list is the
                 * player's, the removal goes through the player, and songs are matched to the
                 * current song with equals. If the list is empty afterwards, playback stops and
                 * index -1 is posted as not playing. Otherwise, if the current song was among
                 * those removed, the player's new current index is posted as playing. When neither
                 * holds, nothing is posted. A list the player is not on is edited directly.
                 */
                public void removeSongs(List<Song> checkedSongs) {
                    PlayList playList = getForegroundlist();

                    if (player.getPlayList() == playList) {
                        Song playingSong = player.getCurrentSong();
                        boolean isPlayingSongRemoved = false;
                        for (int i = 0; i < checkedSongs.size(); ++i) {
                            Song song = checkedSongs.get(i);
                            if (song.equals(playingSong)) {
                                isPlayingSongRemoved = true;
                            }
                        }
                        this.player.removeSongs(checkedSongs);

                        // The size is read after the player's removal, so it reflects the songs
                        // that are left.
                        if (playList.getSongs().size() == 0) {
                            this.player.stop();
                            this.postPlayIndex(-1, false);
                        } else if (isPlayingSongRemoved) {
                            this.postPlayIndex(this.player.getCurrentIndex(), true);
                        }
                    } else {
                        playList.removeSongs(checkedSongs);
                    }
                    refreshPlayList(false);
                    this.updatePlayerState();

                }

                /**
                 * With true, the adapter switches to the player's list. With false, it keeps its
                 * own list. Both branches show the list's name or its default name, then rebind
                 * all rows. Without a player, nothing changes.
                 */
                public void refreshPlayList(boolean isPlayList) {
                    if (player == null) {
                        return;
                    }
                    if (isPlayList) {
                        PlayList playList = this.player.getPlayList();
                        setPlayList(playList);

                        String playListName = playList.getName();
                        if (playListName == null) {
                            setTvSongListNameText(context.getString(playList.getDefaultNameRes()));
                        } else {
                            setTvSongListNameText(playListName);
                        }
                    } else {
                        PlayList playList = getPlayList();
                        String playListName = playList.getName();
                        if (playListName == null) {
                            this.setTvSongListNameText(context.getString(playList.getDefaultNameRes()));
                        } else {
                            this.setTvSongListNameText(playListName);
                        }

                    }
                    notifyAdapterChanged();

                }

                /**
                 * Both forwarding methods do nothing until initPlayList has created the adapter.
                 */
                public void refreshAdapter() {
                    if (adapter != null) {
                        adapter.refresh();
                        return;
                    }
                }

                public void clearAdapterState() {
                    if (adapter != null) {
                        adapter.clearState();
                        return;
                    }
                }

                /**
                 * Call this before the adapter-backed methods. Until then they do nothing, and
                 * getPlayList returns null. The adapter receives the handler and this view as its
                 * SongEditListener, which is how onAddSongs and onRemoveSongs arrive.
                 */
                public void initPlayList(Handler handler) {
                    this.handler = handler;
                    playListView = findViewById(R.id.recycler_playlist);
                    adapter = new PlayListAdapter(context, handler, this);

                    CatchLinearLayoutManager catchLinearLayoutManager = new CatchLinearLayoutManager(context);
                    playListView.setLayoutManager(catchLinearLayoutManager);

                    playListView.setAdapter(adapter);

                    LineDivider dividerItemDecoration = new LineDivider(context);
                    dividerItemDecoration.setColor(this.getResources().getColor(ThemeUtils.resolveResId(context,R.attr.hw)));
                    dividerItemDecoration.setHeight(1);
                    playListView.addItemDecoration(dividerItemDecoration);
                }

                public void setTvSongListNameText(String text) {
                    if (songListNameText != null) {
                        songListNameText.setText(text);
                    }
                }

                /**
                 * Returns false while no adapter exists.
                 */
                public boolean hasSelection() {
                    if (adapter != null) {
                        return adapter.hasSelection();
                    }
                    return false;
                }

                /**
                 * Same effect as setPlayer.
                 */
                public void bindPlayer(MusicPlayer player) {
                    setPlayer(player);
                }

                /**
                 * Points both the player and the adapter at the manager's default list, then posts
                 * index 0 as not playing, so nothing starts on its own.
                 */
                public void syncWithPlayer() {
                    PlayListManager playListManager = PlayListManager.getInstance();
                    player.setPlayList(playListManager.getDefaultPlayList());
                    setPlayList(playListManager.getDefaultPlayList());
                    postPlayIndex(0, false);
                }

                public PlayList getPlayList() {
                    return adapter != null ? adapter.getPlayList() : null;
                }

                /**
                 * Returns the same object as getPlayList; both read the adapter's list.
                 */
                public PlayList getForegroundlist() {
                    return adapter != null ? adapter.getPlayList() : null;
                }

                public void setPlayer(MusicPlayer player) {
                    this.player = player;
                }

                /**
                 * Showing recomputes the buttons. A user list gets delete, plus either save or
                 * rename depending on its id. Any other list gets none of the three buttons.
                 * Hiding only changes this view's own visibility.
                 */
                public void updateVisibility(boolean isShow) {
                    if (isShow) {
                        setVisibility(View.VISIBLE);

                        PlayList selectedPlayList = getForegroundlist();
                        if (selectedPlayList.isUserList()) {
                            deleteButton.setVisibility(View.VISIBLE);
                            // a negative id marks a list that has not been saved yet
                            if (selectedPlayList.id < 0) {
                                saveButton.setVisibility(View.VISIBLE);
                                renameButton.setVisibility(View.GONE);
                            } else {
                                saveButton.setVisibility(View.GONE);
                                renameButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            deleteButton.setVisibility(View.GONE);
                            saveButton.setVisibility(View.GONE);
                            renameButton.setVisibility(View.GONE);
                        }
                    } else {
                        setVisibility(View.GONE);
                    }
                }

                /**
                 * Needs a bound player. If the adapter's list is the player's object, the player's
                 * index and play state are shown. Otherwise -1 and false clear the highlight.
                 * Either way, every row is rebound.
                 */
                public void updatePlayerState() {
                    if (this.getPlayList() == player.getPlayList()) {
                        updatePlayingState(player.getCurrentIndex(), player.isPlaying());
                        this.notifyAdapterChanged();
                    } else {
                        updatePlayingState(-1, false);
                        this.notifyAdapterChanged();
                    }
                }

                /**
                 * notifyDataSetChanged rebinds every visible row, not only the rows that changed.
                 */
                public void notifyAdapterChanged() {
                    if (adapter != null) {
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
