/*
 * Localized names and verbose progress texts for the index tasks: change, clean-up, database and
 * regular synchronization. When the class loads, NLS copies each bundle value into the public
 * static field of the same name.
 */
package com.ibm.teamz.supa.sjx.engine.index.tasks;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.teamz.supa.sjx.engine.index.tasks.messages"; //$NON-NLS-1$

    public static String AbstractIndexTask_INDEX_CHANGE_TASK;

    public static String AbstractIndexTask_INDEX_CLEAN_UP_TASK;

    public static String AbstractIndexTask_INDEX_DB_SYNCHRONIZATION_TASK;

    public static String AbstractIndexTask_INDEX_SYNCHRONIZATION_TASK;

    public static String AbstractIndexTask_VERBOSE_PERFORMING_CHANGE_TASK;

    public static String AbstractIndexTask_VERBOSE_PERFORMING_INITIATED_SYNCHRONIZATION_TASK;

    public static String AbstractIndexTask_VERBOSE_PERFORMING_REGULAR_SYNCHRONIZATION_TASK;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated; only the static fields are used.
     */
    private Messages() {
    }
}
