package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;

/**
 * Passes the information needed when opening a plan editor from the menu.
 */
public class PlanCreationData extends IWorkspaceAction.ActionParams {

    /**
     * Package-private, so only code in this package sets or reads these fields.
     */
    String planTypeHandle;

    String id;
    
}
