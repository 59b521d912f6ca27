/*
 * Declares, for Java callers, the parameters and callbacks of a work item selection dialog widget
 * marked as a stub, whose constructor body is empty and whose setters are native. The native
 * setters each return the same parameters object, so options can be chained before the object is
 * handed to the constructor.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public @Stub class SelectWorkItemDialog extends _Widget {
	public static interface IOnCancelCallback extends IJSFunction {
		public void onCancel();
	}

	public static interface IOnOkCallback extends IJSFunction {
		/**
		 * Receives the selected work items together with a context object when the user confirms.
		 */
		public void onOk(SelectWorkItemContent.WorkItemResult[] result,
				Object context);
	}

	public static class SelectWorkItemDialogParameters extends
			_WidgetParameters {
		public boolean allowsMultiple;

		/**
		 * Set when the dialog should offer creating a new work item; the callback gets a String
		 * argument.
		 */
		public CallBacks.ICallback<String> allowsNew;

		public String projectAreaItemId;

		/**
		 * Offers the work items of every project area, not only of projectAreaItemId.
		 */
		public boolean includeAllProjectAreas;

		public String[] exclusionList;

		public String[] workItemTypeIdList;

		public SelectWorkItemDialog.IOnOkCallback onOk;

		public SelectWorkItemDialog.IOnCancelCallback onCancel;

		public String filter;

		/**
		 * Each setter stores its option and returns this parameters object for chaining.
		 */
		public native SelectWorkItemDialogParameters allowsMultiple(
				boolean allowsMultiple);

		public native SelectWorkItemDialogParameters allowsNew(
				CallBacks.ICallback<String> allowsNew);

		public native SelectWorkItemDialogParameters projectAreaItemId(
				String projectAreaItemId);

		public native SelectWorkItemDialogParameters exclusionList(
				String[] exclusionList);

		public native SelectWorkItemDialogParameters workItemTypeIdList(
				String[] workItemTypeIdList);

		public native SelectWorkItemDialogParameters onOk(
				SelectWorkItemDialog.IOnOkCallback onOk);

		public native SelectWorkItemDialogParameters onCancel(
				SelectWorkItemDialog.IOnCancelCallback onCancel);

		public native SelectWorkItemDialogParameters filter(String filter);
	}

	/**
	 * Takes the parameters object built with the chained setters above.
	 */
	public SelectWorkItemDialog(SelectWorkItemDialogParameters params) {
	}
}
