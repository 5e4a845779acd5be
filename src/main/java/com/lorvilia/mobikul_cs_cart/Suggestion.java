/*
 * Holds a suggestion's id and name, which only the constructor sets and the getters read.
 */
package com.lorvilia.mobikul_cs_cart;

/**
 * A product offered while the shopper types a search: its id and its name.
 */
public class Suggestion {
    private String mId;
    private String mName;

    public Suggestion(String id, String name) {
        this.mId = id;
        this.mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
