/*
 * Lists the files in the app's external music folder, with the name as the row and the path as the
 * url to play.
 */
package com.velverio.fragments;

import android.os.Environment;
import android.widget.ListAdapter;

import com.velverio.Adapters.MusicAdapter;

import org.json.JSONArray;

import java.io.File;

/** The audio files in the app's own download folder; it asks the catalogue nothing. */
public class DownloadFragment extends ListMp3Fragment {
    public static DownloadFragment newInstance() {
        // A null request makes onViewCreated skip the network and call adapter with an empty
        // array, which this override ignores.
        return withRequest(new DownloadFragment(), null);
    }

    @Override
    protected ListAdapter adapter(JSONArray items) {
        MusicAdapter songs = new MusicAdapter(getActivity());
        File[] files = getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null)
            for (File file : files)
                songs.add(file.getName(), file.getPath());
        return songs;
    }
}
