package me.pear.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import me.pear.data.keys.CacheKey;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;

/**
 * Class that helps to store and retrieve Strings and Objects data via SharedPreferences.
 */
@SuppressLint("ApplySharedPref")
public class LocalStorage {

    /**
     * Every instance reads the same file, so instances made by separate open() calls share data.
     */
    private SharedPreferences prefs;

    private LocalStorage(Context context) {
        // All keys live in one file, and each key is stored under its enum constant name.
        prefs = context.getSharedPreferences("PearLocalStorage", Context.MODE_PRIVATE);
    }

    /**
     * Opens {@link LocalStorage} operation to read/write.
     */
    public static LocalStorage open(Context context) {
        return new LocalStorage(context);
    }

    /**
     * Checks is this instance stores provided key.
     */
    public <T extends Enum<T>> boolean contains(T key) {
        return prefs.contains(key.name());
    }

    /**
     * Saves provided stored data.
     * Data is saved by using <code>commit</code> method
     *
     * @return Current {@link LocalStorage} instance.
     */
    public LocalStorage putFlag(FlagKey key, boolean value) {
        // commit() writes synchronously, so each chained call blocks the calling thread on disk
        // I/O.
        prefs.edit().putBoolean(key.name(), value).commit();
        return this;
    }

    /**
     * Saves (if it's available) provided object, that is parsed via Gson.
     * Data is saved by using <code>commit</code> method
     *
     * @return Current {@link LocalStorage} instance.
     */
    public <T> LocalStorage putObject(CacheKey key, T value) {
        try {
            // A T inferred from the call site can be erased, leaving Gson to serialize using the
            // runtime value.
            String json = new Gson().toJson(value, new TypeToken<T>() {
            }.getType());

            // Failed serialization leaves the old value in place instead of clearing it.
            if (json != null) {
                prefs.edit().putString(key.name(), json).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Removes stored value by provided key
     *
     * @return Current LocalStorage instance.
     */
    public <T extends Enum<T>> LocalStorage remove(T key) {
        // Each removal commits on its own, so a long chain is not atomic.
        prefs.edit().remove(key.name()).commit();
        return this;
    }

    /**
     * Saves provided String value to local storage.
     * Data is saved by using <code>commit</code> method
     *
     * @return Current {@link LocalStorage} instance.
     */
    public LocalStorage putToken(TokenKey key, String value) {
        prefs.edit().putString(key.name(), value).commit();
        return this;
    }

    /**
     * Gets flag value by provided key.
     */
    public boolean getFlag(FlagKey key, boolean defaultValue) {
        return prefs.getBoolean(key.name(), defaultValue);
    }

    /**
     * Gets token value by provided key.
     */
    public String getToken(TokenKey key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    /**
     * Gets and converts stored object value to provided type.
     */
    public <T> T getObject(CacheKey key, Class<T> tClass) {
        try {
            Gson gson = new Gson();
            String json = prefs.getString(key.name(), null);
            // A missing key passes null json, which gives null; bad JSON is caught below and also
            // gives null.
            return gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
