/*
 * Room database that exposes a single DAO for stored responses.
 */
package it.mirko.sh_ort.db;

import androidx.room.RoomDatabase;

import app.data.ResponseDao;

public abstract class ShortDB extends RoomDatabase {

    public static ShortDB instance = null;

    public abstract ResponseDao responseDao();

}
