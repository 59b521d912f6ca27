/*
 * Workspace action parameters naming a plan id and page, with a native chained setter for each.
 */
package com.ibm.team.apt.web.ui.editor;

import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;

public class PlanViewOptions extends IWorkspaceAction.ActionParams {

	public String id;
	public String page;

	public native PlanViewOptions id(String id);

	public native PlanViewOptions page(String page);

}
