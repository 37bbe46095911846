package com.velverio.Observers;

import com.velverio.Adapters.AlbumItem;
import com.velverio.Adapters.MusicAdapter;

/** Hears a tap in a fragment's list: a song to play from its list, or an album to open. */
public interface FragmentObserver {
    void updateListMp3(MusicAdapter listMp3, int pos);

    void showAlbum(AlbumItem albumItem);
}
