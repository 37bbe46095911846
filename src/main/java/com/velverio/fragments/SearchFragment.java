package com.velverio.fragments;

import android.net.Uri;

/** The songs whose name matches a query; an empty query lists nothing and asks nothing. */
public class SearchFragment extends ListMp3Fragment {
    public static SearchFragment newInstance(String query) {
        return withRequest(new SearchFragment(), query.isEmpty() ? null : "songs?q=" + Uri.encode(query));
    }
}
