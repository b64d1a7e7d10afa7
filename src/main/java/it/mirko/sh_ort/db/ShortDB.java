package it.mirko.sh_ort.db;

import b.t.g;

import app.shortener.data.dao.ResponseDao;

public abstract class ShortDB extends g {

    /**
     * Null until assigned elsewhere.
     */
    public static ShortDB instance = null;

    public abstract ResponseDao responseDao();

}
