package com.velverio.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** The songs of one list, each a name, which the list shows, and a url to play. */
public class MusicAdapter extends ArrayAdapter<String> {
    private final List<String> urls = new ArrayList<>();

    public MusicAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void add(String name, String url) {
        urls.add(url);
        add(name);
    }

    public String getUrl(int position) {
        return urls.get(position);
    }
}
