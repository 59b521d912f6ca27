/*
 * Holds fixed values for the shared work item plug-in: its id string and a relative resources path
 * ending in a slash.
 */
package com.ibm.team.workitem.shared.common;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WorkItemSharedPlugIn {
    public static final String PLUGIN_ID = "com.ibm.team.workitem.shared.common"; //$NON-NLS-1$

    /**
     * The path to resources.
     */
    public static final IPath SHARED_RESOURCES_PATH = new Path("resources/"); //$NON-NLS-1$

}
