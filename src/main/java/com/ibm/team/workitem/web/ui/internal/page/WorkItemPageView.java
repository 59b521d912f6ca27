/*
 * Declares, under @Stub, the typed surface of a templated widget for the work item page. It covers
 * the construction parameters, the controller and app container fields, and native methods for
 * view configuration, the current project area, hash-change and navigation setup, navigate-away
 * handling and query results lookup. The constructor only calls the widget superclass and keeps
 * none of its parameters.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.ui.internal.view.query.QueryResults;

@Stub
public class WorkItemPageView extends _Widget implements _Templated{

	public static class WorkItemViewParameters extends _Widget._WidgetParameters {
		public ModuleContext context;
		public String projectAreaItemId;
		public String frameOrigin;
		public String frameId;
		public boolean hideProjectAreaSelection;
	}

	public WorkItemPageController controller;
	public boolean isFramed;
	public boolean isGadget;
	public HTMLElement _appContainer;
	private WorkItemViewConfiguration _viewConfig;
	
	public WorkItemPageView(WorkItemViewParameters parameters) {
		super();
	}

	public native WorkItemViewConfiguration getViewConfiguration();

	public native ProcessClient.ProjectAreaDTO getCurrentProjectArea();

	public native void _initializeHashChangeCallbacks();

	public native void _registerNavigation();

	public native void _registerFramedNavigation();

	public native String _handleNavigateAway();

	public native QueryResults _getQueryResultsWidget(boolean createIfNotExist);
}
