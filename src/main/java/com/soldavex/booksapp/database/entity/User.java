/*
 * Room entity, stored in a table named User after the class, with one bookmarked chapter per row.
 */
package com.soldavex.booksapp.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmarked chapter.
 */
@Entity
public class User {
    /**
     * Left at 0 before insert so that Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int bookID;
    public String name;
    public String tag;
    public String url;

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
