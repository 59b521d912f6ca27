/*
 * Declares the Java view of a work item selection dialog widget as a stub, with native methods and
 * an empty constructor body. Callers fill a SelectWorkItemDialogParameters object, either by field
 * or through its chained native setters, and pass it to the constructor. The choice comes back
 * through onOk, or onCancel is called on dismissal.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

@Stub
@SuppressWarnings("all")
public class SelectWorkItemDialog extends _Widget {
	public static interface IOnCancelCallback extends IJSFunction {
		public void onCancel();
	}
	
	public static interface IOnOkCallback extends IJSFunction {
		/**
		 * The selection uses the result type declared by SelectWorkItemContent, so both widgets
		 * report picked work items in the same shape, along with an untyped key.
		 */
		public void onOk(SelectWorkItemContent.WorkItemResult[] selection, Object key);
	}
	
	public static class SelectWorkItemDialogParameters extends _Widget._WidgetParameters {
		public boolean allowsMultiple;
		public CallBacks.ICallback<String> allowsNew;
		public String projectAreaItemId;
		public String[] exclusionList;
		public String[] workItemTypeIdList;
		public IOnOkCallback onOk;
		public IOnCancelCallback onCancel;
		public String filter;
		
		public native SelectWorkItemDialogParameters allowsMultiple(boolean value);
		public native SelectWorkItemDialogParameters allowsNew(CallBacks.ICallback<String> value);
		public native SelectWorkItemDialogParameters projectAreaItemId(String value);
		public native SelectWorkItemDialogParameters exclusionList(String[] value);
		public native SelectWorkItemDialogParameters workItemTypeIdList(String[] value);
		public native SelectWorkItemDialogParameters onOk(IOnOkCallback value);
		public native SelectWorkItemDialogParameters onCancel(IOnCancelCallback value);
		public native SelectWorkItemDialogParameters filter(String value);
	}

	public SelectWorkItemDialog(SelectWorkItemDialogParameters params) {
	}
}
