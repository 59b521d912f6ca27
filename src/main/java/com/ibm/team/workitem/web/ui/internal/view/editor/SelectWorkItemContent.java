/*
 * Declares, as a stub with native methods and an empty constructor, the content widget used to
 * choose work items. A caller passes the project area, type selection, filter, key and the two
 * callbacks in SelectWorkItemContentParameters. onOk receives the selected WorkItemResult entries
 * together with an Object key, the same type that setKey accepts.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
@SuppressWarnings("all")
public class SelectWorkItemContent extends _Widget {
	public static interface IOnCancelCallback extends IJSFunction {
		public void onCancel();
	}
		
	public static interface IOnOkCallback extends IJSFunction {
		public void onOk(WorkItemResult[] selection, Object key);
	}
	
	public String currentTypeSelection;
	public String projectAreaItemId;
	public Object key;
	public IOnCancelCallback onCancel;
	public IOnOkCallback onOk;
	
	public static class SelectWorkItemContentParameters {
		public String currentTypeSelection;
		public String projectAreaItemId;
		public String filter;
		public Object key;
		public IOnCancelCallback onCancel;
		public IOnOkCallback onOk;
	}

	public native void setExclusionList(String[] list);

	public native void setAllowsMultiple(boolean allowsMultiple);

	public native void reset();

	/**
	 * Describes one selected work item by its numeric id, type name, summary, item id and location
	 * URI.
	 */
	public static class WorkItemResult {
		public int id;
		public String typeName;
		public String summary;
		public String workItemItemId;
		public String locationUri;
	}

	public native void setKey(Object key);

	public native void destroy();

	public native void setFocus();

	public SelectWorkItemContent(SelectWorkItemContentParameters params) {
	}
}
