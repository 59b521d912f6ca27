/*
 * Loads localized error texts for the packaging Ant task: the static block binds each public
 * static String field to the same-named key in the messages bundle.
 */
package com.ibm.team.enterprise.packaging.ant;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /** Name of resource bundle. */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.ant.messages"; //$NON-NLS-1$
    
    public static String RecordPackagedObjectsTask_BUILD_ENGINE_UUID_IS_NULL_ERROR_MSG;
    public static String RecordPackagedObjectsTask_BUILD_RESULT_UUID_IS_NULL_ERROR_MSG;

    static 
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() 
    {
    }
}
