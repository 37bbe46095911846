package com.velverio.Adapters;

/** An album of the catalogue; a list shows its name. */
public class AlbumItem {
    public final String id;
    public final String name;

    public AlbumItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
