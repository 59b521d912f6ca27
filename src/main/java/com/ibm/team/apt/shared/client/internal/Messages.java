/*
 * Holds the English texts for the workflow state group names, under the localization bundle
 * annotation; the OTHER group is shown to users as Unknown.
 */
package com.ibm.team.apt.shared.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
    public static final String DefaultWorkflowStateGroups_IN_PROGRESS = "In Progress";
    public static final String DefaultWorkflowStateGroups_DONE = "Done";
    public static final String DefaultWorkflowStateGroups_OPEN = "Open";
    public static final String DefaultWorkflowStateGroups_OTHER = "Unknown";
}
