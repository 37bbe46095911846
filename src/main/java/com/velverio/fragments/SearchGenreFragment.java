package com.velverio.fragments;

import android.net.Uri;

/** The songs of one genre, whose name goes to the catalogue as written, URL-encoded. */
public class SearchGenreFragment extends ListMp3Fragment {
    public static SearchGenreFragment newInstance(String genre) {
        return withRequest(new SearchGenreFragment(), "songs?genre=" + Uri.encode(genre));
    }
}
