/*
 * Supplies the localized strings used by the time tracking aspect editor. The static initializer
 * asks NLS to fill each public static String field from the messages bundle, matching each field
 * name to a key.
 */
package com.ibm.team.tpt.ide.ui.internal.aspecteditor.timetracking;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.tpt.ide.ui.internal.aspecteditor.timetracking.messages"; //$NON-NLS-1$

    /**
     * A private constructor blocks instantiation, since only the static fields are used.
     */
    private Messages() {
        // do not instantiate
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Each field name must match a key in the bundle.
     */
    public static String TimeTrackingAspectEditor_SYNC_TIMESPENTWITHTIMETRACKINGLABEL;
    public static String TimeTrackingAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING;
    public static String TptAspectEditor_TIMECODE;
    public static String TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_TRUE;
	public static String TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_FALSE;
	public static String TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_INFO;
	}
