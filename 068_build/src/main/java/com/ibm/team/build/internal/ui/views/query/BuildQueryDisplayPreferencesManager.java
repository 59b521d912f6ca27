/*
 * Hands out one BuildQueryDisplayPreferences per key, creating it on first request and reusing it
 * afterwards; a null key maps to "default". The default set is created and stored when the manager
 * is constructed. A shared manager is available through getDefault, but each manager built through
 * the public constructor keeps its own map.
 */
package com.ibm.team.build.internal.ui.views.query;

import java.util.HashMap;

/**
 * Manages the display preferences for build query result tables.
 * 
 */
public class BuildQueryDisplayPreferencesManager {
    
    public final static String DEFAULT_PREFERENCES_KEY = "default";
    
    private static final BuildQueryDisplayPreferencesManager fDefaultManager = 
        new BuildQueryDisplayPreferencesManager();
    public static BuildQueryDisplayPreferencesManager getDefault() {
        return fDefaultManager;
    }
    
    private final HashMap<String, BuildQueryDisplayPreferences> fPreferences =
        new HashMap<String, BuildQueryDisplayPreferences>();
    /**
     * Building this instance registers column visibility defaults in the preference store as soon
     * as a manager exists.
     */
    private final BuildQueryDisplayPreferences fDefaultPreferences =
        new BuildQueryDisplayPreferences(DEFAULT_PREFERENCES_KEY);
    
    public BuildQueryDisplayPreferencesManager() {
        fPreferences.put(DEFAULT_PREFERENCES_KEY,fDefaultPreferences);
    }
    
    /**
     * Repeated calls with the same key return the same instance, so its constructor's default
     * registration runs only once per key.
     */
    public BuildQueryDisplayPreferences getPreferences(String key) {
        if (key == null) 
            key = DEFAULT_PREFERENCES_KEY;
        BuildQueryDisplayPreferences preferences = fPreferences.get(key);
        if (preferences != null)
            return preferences;
        preferences = new BuildQueryDisplayPreferences(key);
        fPreferences.put(key,preferences);
        return preferences;
    }

}
