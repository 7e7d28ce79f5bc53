/*
 * Keeps the logged-in user's profile in a one-table SQLite database, with one text column per User
 * field. AddUser inserts a row, GetUserData reads the first row back into a User, and LogOutUser
 * empties the table. A user counts as logged in exactly when a row exists. Callers keep the table
 * to a single row by clearing it before each insert, as the login screen does.
 */
package com.welreria.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "user";

    public LocalDatabase(Context context) {
        // Database version 1; the null cursor factory selects the default cursors.
        super(context, "localdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (firstname TEXT, lastname TEXT, mobile TEXT, password TEXT, email TEXT,"
                + " city TEXT, dob TEXT, premium TEXT, regdate TEXT, ip TEXT, token TEXT, balance TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void AddUser(User user) {
        ContentValues values = new ContentValues();
        values.put("firstname", user.getFirstname());
        values.put("lastname", user.getLastname());
        values.put("mobile", user.getMobile());
        values.put("password", user.getPassword());
        values.put("email", user.getEmail());
        values.put("city", user.getCity());
        values.put("dob", user.getDob());
        values.put("premium", user.getPremium());
        values.put("regdate", user.getRegdate());
        values.put("ip", user.getIp());
        values.put("token", user.getToken());
        values.put("balance", user.getBalance());
        values.put("status", user.getStatus());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public User GetUserData() {
        // The limit "1" reads only the first row. With no ORDER BY, which row comes first is not
        // fixed if several exist.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null, "1");
        try {
            // An empty table means no logged-in user and is reported as null rather than as an
            // exception.
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            // getColumnIndexOrThrow throws if the named column is not in the table, instead of
            // reading a wrong index.
            user.setFirstname(c.getString(c.getColumnIndexOrThrow("firstname")));
            user.setLastname(c.getString(c.getColumnIndexOrThrow("lastname")));
            user.setMobile(c.getString(c.getColumnIndexOrThrow("mobile")));
            user.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
            user.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
            user.setCity(c.getString(c.getColumnIndexOrThrow("city")));
            user.setDob(c.getString(c.getColumnIndexOrThrow("dob")));
            user.setPremium(c.getString(c.getColumnIndexOrThrow("premium")));
            user.setRegdate(c.getString(c.getColumnIndexOrThrow("regdate")));
            user.setIp(c.getString(c.getColumnIndexOrThrow("ip")));
            user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
            user.setBalance(c.getString(c.getColumnIndexOrThrow("balance")));
            user.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
            return user;
        } finally {
            c.close();
        }
    }

    public boolean userisloggedin() {
        return GetUserData() != null;
    }

    public void LogOutUser() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
