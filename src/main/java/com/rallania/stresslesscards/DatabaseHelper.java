/*
 * Stores reminder times, favorite card numbers, a full-version marker and topic/token
 * subscriptions in one SQLite database through a single shared helper. Each method opens the
 * database through SQLiteOpenHelper, which creates the four tables on first use and upgrades older
 * files. The readers load whole tables into lists and close their cursors before returning.
 */
package com.rallania.stresslesscards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallania.stresslesscards.reminder.Reminder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One helper for the process; it holds the application context, so an activity passed to
     * getInstance is not kept alive by it.
     */
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, "stresslesscards", null, 4);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    private Reminder readNotification(Cursor cursor){
        return new Reminder(
                cursor.getLong(cursor.getColumnIndex("Id")),
                cursor.getInt(cursor.getColumnIndex("Hour")),
                cursor.getInt(cursor.getColumnIndex("Minute"))
        );
    }

    private ContentValues notificationValues(Reminder notification) {
        ContentValues values = new ContentValues();
        values.put("Hour", notification.getHour());
        values.put("Minute", notification.getMinute());
        // Every reminder is stored as enabled, and readNotification never reads IsEnabled back.
        values.put("IsEnabled", true);
        return values;
    }

    public int deleteNotification(long id){
        return getWritableDatabase().delete("Notification", "Id = ?", new String[]{String.valueOf(id)});
    }

    public int deleteSubscription(String topic, String token){
        return getWritableDatabase().delete("Subscription", "Topic = ? AND Token = ?", new String[]{String.valueOf(topic), String.valueOf(token)});
    }

    public long addFavorite(int exerciseNumber){
        ContentValues values = new ContentValues();
        values.put("ExerciseNumber", exerciseNumber);
        // ExerciseNumber has no uniqueness rule, so adding the same card twice stores two rows and
        // getFavorites then lists that number twice; insert returns the new row id, or -1 on
        // failure.
        return getWritableDatabase().insert("Favorite", null, values);
    }

    public long addNotification(Reminder notification){
        ContentValues values = notificationValues(notification);
        return getWritableDatabase().insert("Notification", null, values);
    }

    public List<Reminder> getNotifications() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM Notification", null);
        List<Reminder> items = new ArrayList<>();

        while (cursor.moveToNext())
            items.add(readNotification(cursor));

        cursor.close();
        return items;
    }

    public void setFullVersion(boolean value) {
        // Each call with true adds another row, and false removes every row.
        if(value)
            getWritableDatabase().execSQL("insert into FullVersion(PurchaseId) values(1)");
        else
            getWritableDatabase().execSQL("delete from FullVersion");
    }

    /**
     * A plain topic/token pair read back from the Subscription table; as a non-static inner class,
     * each instance refers to the helper.
     */
    public class Subscription{
        public String token;
        public String topic;

        public Subscription(String topic, String token) {
            this.token = token;
            this.topic = topic;
        }
    }

    public int deleteFavorite(int exerciseNumber){
        // Removes every row for that number, so rows left by repeated adds all go.
        return getWritableDatabase().delete("Favorite", "ExerciseNumber = ?", new String[]{String.valueOf(exerciseNumber)});
    }

    public List<Integer> getFavorites() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM Favorite", null);
        List<Integer> favorites = new ArrayList<>();

        while (cursor.moveToNext())
            favorites.add(cursor.getInt(cursor.getColumnIndex("ExerciseNumber")));

        cursor.close();
        return favorites;
    }

    public void addSubscription(String topic, String token) {
        getWritableDatabase().execSQL("insert into Subscription(Topic, Token) values(?, ?)", new Object[]{topic, token});
    }

    public List<Subscription> getSubscriptions() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM Subscription", null);
        List<Subscription> items = new ArrayList<>();

        while (cursor.moveToNext())
            items.add(new Subscription(cursor.getString(cursor.getColumnIndex("Topic")),
                                       cursor.getString(cursor.getColumnIndex("Token"))
                     ));

        cursor.close();
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Notification (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Hour INTEGER," +
                "Minute INTEGER," +
                "IsEnabled BOOLEAN )");
        db.execSQL("CREATE TABLE Favorite (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ExerciseNumber INTEGER )");
        db.execSQL("CREATE TABLE FullVersion (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "PurchaseId INTEGER )");
        db.execSQL("CREATE TABLE Subscription (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Topic TEXT ," +
                "Token TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 3 to 4 keeps data, by adding the Subscription table. Any
        // other version change drops all four tables and recreates them empty, losing favorites
        // and reminders.
        if(oldVersion == 3 && newVersion == 4) {
            db.execSQL("CREATE TABLE Subscription (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Topic TEXT ," +
                    "Token TEXT )");
        }
        else {
            db.execSQL("DROP TABLE IF EXISTS Notification");
            db.execSQL("DROP TABLE IF EXISTS Favorite");
            db.execSQL("DROP TABLE IF EXISTS FullVersion");
            db.execSQL("DROP TABLE IF EXISTS Subscription");
            onCreate(db);
        }
    }
}
