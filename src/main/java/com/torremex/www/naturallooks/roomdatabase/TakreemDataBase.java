/*
 * Declares the Room database at schema version 1 over the two cart tables, and hands out one
 * lazily built instance plus a fixed four-thread pool used for all cart writes.
 */
package com.torremex.www.naturallooks.roomdatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {CartItem.class, CartItemOption.class}, version = 1)
public abstract class TakreemDataBase extends RoomDatabase {
    // The pool runs up to four tasks at once, so two writes queued back to back may finish in
    // either order.
    private static final int NUMBER_OF_THREADS = 4;
    private static volatile TakreemDataBase instance = null;
    private static final String DB_NAME = "takreem_database.db";
    static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public abstract DaoAccess getDao();

    // Synchronized on the class, with a volatile field, so concurrent first calls build only one
    // database.
    public static synchronized TakreemDataBase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static TakreemDataBase create(final Context context) {
        return Room.databaseBuilder(
                context,
                TakreemDataBase.class,
                DB_NAME).build();
    }
}
