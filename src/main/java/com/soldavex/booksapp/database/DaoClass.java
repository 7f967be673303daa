/*
 * Room queries for the bookmark table, used to add, remove, list and test bookmarks by book id.
 */
package com.soldavex.booksapp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.soldavex.booksapp.database.entity.User;

import java.util.List;

@Dao
public interface DaoClass {
    @Insert
    void addUser(User user);

    /**
     * bookID is not a key, so if one book was inserted more than once, this removes every one of
     * its rows.
     */
    @Query("DELETE FROM User WHERE bookID = :bookID")
    void deleteById(int bookID);

    @Query("SELECT * FROM User")
    List<User> getUsers();

    // Whether the book is bookmarked
    @Query("SELECT EXISTS(SELECT 1 FROM User WHERE bookID = :bookID)")
    boolean getUserById(int bookID);
}
