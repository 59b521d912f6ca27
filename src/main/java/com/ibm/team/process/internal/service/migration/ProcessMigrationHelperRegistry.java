/*
 * Holds one shared reader for the process migration helper extension point, built from fixed
 * plugin and point ids, with static start and stop calls that forward to it.
 */
package com.ibm.team.process.internal.service.migration;

/**
 * Registry that reads the process migration helper extension point.
 */
public class ProcessMigrationHelperRegistry {

    private static final String PLUGIN_ID = "com.ibm.team.process.service.migration"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ID = "processMigrationHelpers"; //$NON-NLS-1$
    
    /**
     * Created once when the class loads, so every caller shares this reader.
     */
    public static final ProcessMigrationHelperRegistryReader INSTANCE = new ProcessMigrationHelperRegistryReader(PLUGIN_ID, EXTENSION_POINT_ID);

    public static void start() {
        INSTANCE.start();
    }

    /**
     * Forwards to the same shared reader that start uses.
     */
    public static void stop() {
        INSTANCE.stop();
    }


}
