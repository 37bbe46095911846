/*
 * Fills a list from the catalogue request stored in the fragment's arguments. onViewCreated
 * fetches api_url plus the request on a background thread, then on the main thread hands the JSON
 * array to adapter, which subclasses override. A null request skips the network and builds from an
 * empty array, and a tap gives the MusicAdapter and position to the registered observer.
 */
package com.velverio.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velverio.Adapters.MusicAdapter;
import com.velverio.Observers.FragmentObserver;
import com.velverio.vkmudickendobi.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/** A list that a catalogue request fills; a tap on a song goes to the registered observer. */
public abstract class ListMp3Fragment extends ListFragment {
    /**
     * Must be registered before the first tap, or onListItemClick dereferences null.
     */
    protected FragmentObserver observer;

    public void register(FragmentObserver observer) {
        this.observer = observer;
    }

    /** Gives fragment the request after api_url that fills it; null asks nothing. */
    static <T extends ListMp3Fragment> T withRequest(T fragment, String request) {
        Bundle args = new Bundle();
        args.putString("request", request);
        fragment.setArguments(args);
        return fragment;
    }

    protected ListAdapter adapter(JSONArray items) {
        MusicAdapter songs = new MusicAdapter(getActivity());
        for (int i = 0; i < items.length(); i++) {
            JSONObject song = items.optJSONObject(i);
            songs.add(song.optString("name"), song.optString("url"));
        }
        return songs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String request = getArguments().getString("request");
        if (request == null) {
            setListAdapter(adapter(new JSONArray()));
            return;
        }
        // For example, api_url followed by songs?album=7.
        String url = getString(R.string.api_url) + request;
        new Thread(() -> {
            JSONArray items = fetch(url);
            // A view that has left the screen runs no posts, so a late answer is dropped.
            view.post(() -> {
                // Any fetch failure gives null, shown as the empty text over an empty list.
                if (items == null)
                    setEmptyText("Can't reach the music catalogue");
                setListAdapter(adapter(items == null ? new JSONArray() : items));
            });
        }).start();
    }

    private static JSONArray fetch(String url) {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty body, a bad URL or
            // unparsable JSON throws, and fetch returns null.
            return new JSONArray(in.useDelimiter("\\A").next());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        observer.updateListMp3((MusicAdapter) getListAdapter(), position);
    }
}
