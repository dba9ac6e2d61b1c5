/*
 * Reads and writes typed values in one SharedPreferences file, opened through the Context on every
 * call. Every put commits synchronously and returns commit's result, and a null value removes the
 * key instead. Objects go through Java serialization to bytes, and bytes through Base64 to a
 * string; getObject reverses that chain. Getters return null for a missing key rather than a
 * default.
 */
package com.calroto.sdk.internal.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values live in one private preferences file; objects and byte arrays are stored as Base64
 * strings, so any key can be read back with getString.
 */
public class PreferenceStore {
    private static final Log.Logger log = Log.getLogger(PreferenceStore.class);
    private final Context context;

    public PreferenceStore(Context context) {
        super();
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        // Android caches SharedPreferences per file name within a process, so reopening on each
        // call reuses one instance.
        return context.getSharedPreferences("layer_sdk_prefs", Context.MODE_PRIVATE);
    }

    public boolean remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        // commit writes before returning and reports failure as false, which every put method
        // passes back to its caller.
        return editor.commit();
    }

    public boolean putObject(String key, Serializable val) {
        if (val == null) {
            return remove(key);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(val);
            oos.flush();
            // The flush moves ObjectOutputStream's internal block buffer into baos; without it
            // toByteArray could miss the end of the object.
            baos.flush();

            return putBytes(key, baos.toByteArray());
        } catch (IOException e) {
            Log.error(log, "IOException", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                    baos.close();
                } catch (IOException e) {
                    Log.error(log, "IOException closing the stream", e);
                }
            }
        }
        // Reached only after an IOException; the key keeps whatever it held before.
        return false;
    }

    public boolean putBoolean(String key, Boolean val) {
        if (val == null) {
            return remove(key);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    public boolean putString(String key, String val) {
        if (val == null) {
            return remove(key);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, val);
        return editor.commit();
    }

    public boolean putBytes(String key, byte[] array) {
        if (array == null) {
            return remove(key);
        }
        return putString(key, Base64.encode(array));
    }

    public Object getObject(String key) {
        byte[] buf = getBytes(key);
        if (buf == null) {
            return null;
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(buf));
            // Returns the stored object as Object for the caller to cast; a class that can no
            // longer be loaded ends in null, like a missing key.
            return ois.readObject();
        } catch (IOException e) {
            Log.error(log, "IOException reading the stream", e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.error(log, "ClassNotFoundException", e);
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.error(log, "IOException closing the stream", e);
                }
            }
        }
    }

    public byte[] getBytes(String key) {
        String s = getString(key);
        // An empty stored string is treated the same as a missing key.
        if (s == null || s.isEmpty()) {
            return null;
        }
        return Base64.decode(s);
    }

    public String getString(String key) {
        if (!getPreferences().contains(key)) {
            return null;
        }
        return getPreferences().getString(key, null);
    }

    public Boolean getBoolean(String key) {
        if (!getPreferences().contains(key)) {
            return null;
        }
        // The false default is never used because contains was checked first; a key written as a
        // string makes getBoolean throw ClassCastException.
        return getPreferences().getBoolean(key, false);
    }

}
