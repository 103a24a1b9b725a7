/*
 * Opens the named SharedPreferences file in private mode once, at construction, and exposes it for
 * direct reads and edits.
 */
package com.sdk.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named private SharedPreferences file.
 */
public class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
