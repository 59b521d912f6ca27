/*
 * Holds the localized texts the live-log listener writes to the Ant log; NLS loads them once, when
 * the class is first used, from the bundle named below.
 */
package com.ibm.team.build.ant.listener;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.logging.listener.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in that bundle, because NLS fills the fields by name; the
     * two retry texts are formatted through NLS.bind placeholders.
     */
    public static String LiveLogAbstractBuildListener_LIVELOG_RETRIES_WRONGVALUE;
    public static String LiveLogAbstractBuildListener_LIVELOG_RETRIES_OUTOFRANGE;
    public static String LiveLogAbstractBuildListener_LIVELOG_WRONG_LEVEL;
    public static String LiveLogAbstractBuildListener_TEAMREPO_INSTANCE_EXCEPTION;
    public static String LiveLogAbstractBuildListener_PUBLISH_EXCEPTION;
    public static String LiveLogAbstractBuildListener_MAX_ATTEMPTS_REACHED;
    public static String LiveLogAbstractBuildListener_LIVELOG_INIT_EXCEPTION;
    public static String LiveLogAbstractBuildListener_LIVELOG_CREATE_EXCEPTION;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private Messages() {
    }
}
