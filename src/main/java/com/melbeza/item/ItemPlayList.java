package com.melbeza.item;

/**
 * One playlist row of DBHelper: its id and name.
 */
public class ItemPlayList {

    private String id;
    private String name;

    public ItemPlayList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
