/*
 * Lists the catalogue's albums from the albums request as AlbumItem rows, whose toString shows the
 * name; a tap passes the AlbumItem to the observer instead of a song list.
 */
package com.velverio.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velverio.Adapters.AlbumItem;

import org.json.JSONArray;
import org.json.JSONObject;

/** The catalogue's albums; a tap opens one through the observer's showAlbum. */
public class AlbumFragment extends ListMp3Fragment {
    public static AlbumFragment newInstance() {
        return withRequest(new AlbumFragment(), "albums");
    }

    @Override
    protected ListAdapter adapter(JSONArray items) {
        ArrayAdapter<AlbumItem> albums = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        for (int i = 0; i < items.length(); i++) {
            JSONObject album = items.optJSONObject(i);
            // optString gives an empty string for a missing key, so such an album shows a blank
            // row.
            albums.add(new AlbumItem(album.optString("id"), album.optString("name")));
        }
        return albums;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        observer.showAlbum((AlbumItem) l.getItemAtPosition(position));
    }
}
