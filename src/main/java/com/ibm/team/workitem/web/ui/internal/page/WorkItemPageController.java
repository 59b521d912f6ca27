/*
 * Declares, under @Stub, the typed surface of a work item page controller: its bound view, page
 * flags, and native methods for project area, page actions, link detection config and recent work
 * items. The constructor ignores its argument.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

@Stub
public class WorkItemPageController extends DojoObject {

	public native ProcessClient.ProjectAreaDTO getCurrentProjectArea();

	public boolean isFramed;
	public boolean isGadget;
	public WorkItemPageView _workItemPageView;
	public String[] validActions;

	/**
	 * getPageAction returns one of these; apply receives a scope object and an argument array.
	 */
	public interface ICommand {
		void apply(Object scope, Object[] args);
	}

	public WorkItemPageController(WorkItemPageView _workItemPageView) {
	}

	public native void _showDefaultView();

	public native ICommand getPageAction(String action);

	public native void fetchLinkDetectionConfig(String context);

	public native void fetchRecentWorkItems(String context, int number);

	public native String _removeQueryUrlParameters(String existingUrl);
}
