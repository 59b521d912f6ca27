/*
 * Binding for a script widget that holds work-item links, which callers read back either as
 * ChangeRequestEntry url and label pairs or as work item ids.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub(noRequires=true)
public class WorkItemLinksItem extends _Widget {

	public Object templatePath;

	public static class WorkItemLinksItemParams extends _WidgetParameters {
	}

	public WorkItemLinksItem(WorkItemLinksItemParams args, HTMLElement node) {

	}

	public native ChangeRequestEntry[] getChangeRequests();

	public native String[] getWorkItemItemIds();

	public static class ChangeRequestEntry {
		public String url;
		public String label;

	}

}
