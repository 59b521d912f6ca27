/*
 * Supplies the English texts for a work item mail settings page: section headings (Work Items,
 * Messages @Me, Approvals, Format), the checkbox and button labels under them, and status texts
 * for loading and for a failed save.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class WorkItemMailConfigMessages extends DojoObject {

    public static final String WORKITEMS = "Work Items";
    public static final String EMAIL_ME_WHEN_SUBSCRIBED = "Email me when someone subscribes me to a work item";
    /**
     * The closing colon introduces the list of change kinds shown after this text.
     */
    public static final String BASED_ON_RELATIONSHIP_MAIL = "Based on my relationship to a given work item; email me for the following work item changes:";
    public static final String SELECT_ALL = "Select All";
    public static final String DESELECT_ALL = "Deselect All";
    public static final String RESTORE_DEFAULTS = "Restore Defaults";
    public static final String MESSAGES_AT_ME = "Messages @Me";
    public static final String EMAIL_ME_WHEN_MENTIONED = "Email me when someone mentions me in a work item";
    public static final String APPROVALS = "Approvals";
    public static final String EMAIL_ME_FOR_APPROVAL = "Email me for approval changes that affect me";
    public static final String INCLUDE_OWN_CHANGES = "Include my own changes to approvals";
    public static final String FORMAT = "Format";
    public static final String FORMAT_HTML = "Format Email Messages in HTML";
    
    /**
     * This ends with a space and has no placeholder, so the error text goes after it, for example
     * "Save Failed. Error: timeout".
     */
    public static final String SAVE_ERROR = "Save Failed. Error: ";
    /**
     * The trailing ellipsis marks a state that is still in progress.
     */
    public static final String LOADING_CONFIG = "Loading Mail Configuration...";
}
