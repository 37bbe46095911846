/*
 * Lists one album's songs by sending songs?album= with the AlbumItem's id appended unencoded.
 */
package com.velverio.fragments;

import com.velverio.Adapters.AlbumItem;

/** The songs of one album. */
public class SongAlbumFragment extends ListMp3Fragment {
    public static SongAlbumFragment newInstance(AlbumItem albumItem) {
        return withRequest(new SongAlbumFragment(), "songs?album=" + albumItem.id);
    }
}
