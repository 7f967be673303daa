/*
 * Room database with the single bookmark table; Room generates the implementation, and
 * GlobalVariable.getDatabase builds the shared instance.
 */
package com.soldavex.booksapp.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldavex.booksapp.database.entity.User;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DaoClass daoClass();
}
