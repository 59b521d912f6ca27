/*
 * Bundle activator that publishes the running instance and the bundle's symbolic name for logging,
 * stops every provider's watcher when the bundle stops, and reads the map file preferences. Those
 * preferences live under ExternalProjectsPlugin.ID, the node the provider listens to, not under
 * this bundle's ID.
 */
package com.ibm.team.projects.ericsson.internal;

import com.ibm.xtools.projects.ExternalProjectsPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MapFileProjectsPlugin extends Plugin implements BundleActivator {
    
    /**
     * Null until start runs; it then holds the bundle's symbolic name, which tags every logged
     * status.
     */
    public static String ID = null;
    
    private static MapFileProjectsPlugin DEFAULT = null;
    
    public static final String MAP_FILE_PREFERENCE_KEY = "mapFile";
    public static final String MAP_FILE_TRACK_PREFERENCE_KEY = "mapFile.trackChanges";
    public static final String MAP_FILE_IGNORE_PREFERENCE_KEY = "mapFile.ignorePattern";

    public static MapFileProjectsPlugin getDefault() {
        return DEFAULT;
    }
    
    public MapFileProjectsPlugin() {
    }

    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        DEFAULT = this;
        ID = getBundle().getSymbolicName();
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Interrupts the watcher threads of all providers and clears their map files.
        ExternalProjectsProvider.shutDown();
    }
    
    public String getMapFilePreference() {
    	return Platform.getPreferencesService().getString(ExternalProjectsPlugin.ID, MAP_FILE_PREFERENCE_KEY, null, null);
    }
    
    public boolean getMapFileTrackChangesPreference() {
        // Defaults to false, the same default startWatching uses.
        return Platform.getPreferencesService().getBoolean(ExternalProjectsPlugin.ID, MapFileProjectsPlugin.MAP_FILE_TRACK_PREFERENCE_KEY, false, null);
    }
}
