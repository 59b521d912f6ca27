/*
 * Widget that opens a SelectWorkItemDialog as soon as it is created and reports the outcome
 * through two optional callbacks. The constructor copies the parameter object into fields, and
 * postCreate opens the dialog with them. On OK the chosen results are turned into ModifiedWorkItem
 * records and handed to onCloseCallback, and then onPickerClosedCallback is signalled; cancel only
 * signals the close.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;

/**
 * Widget for opening the workitem picker
 */
public class WorkItemPicker extends _Widget {
	@InitializeInPrototype()
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/layout/templates/TextWidget.html");

	private boolean allowMultiple;
	private CallBacks.ICallback<String> allowsNew;
	private IPickerProvider.IOnCloseCallback onCloseCallback;
	private IPickerProvider.IOnPickerClosedCallback onPickerClosedCallback;
	private String[] exclusionList;

	public static class WorkItemPickerParam extends _Widget._WidgetParameters {
		public boolean allowsMultiple;
		public CallBacks.ICallback<String> allowsNew;
		public IPickerProvider.IOnCloseCallback onCloseCallback;
		public IPickerProvider.IOnPickerClosedCallback onPickerClosedCallback;
		public String[] exclusionList;

		public native WorkItemPickerParam allowsMultiple(boolean allowsMultiple);

		public native WorkItemPickerParam allowsNew(CallBacks.ICallback<String> allowsNew);

		public native WorkItemPickerParam onCloseCallback(IPickerProvider.IOnCloseCallback onCloseCallback);

		public native WorkItemPickerParam onPickerClosedCallback(IPickerProvider.IOnPickerClosedCallback onPickerClosedCallback);

		public native WorkItemPickerParam exclusionList(String[] exclusionList);
	}

	public WorkItemPicker(WorkItemPickerParam params) {
		super(params);
		this.allowMultiple = params.allowsMultiple;
		this.allowsNew = params.allowsNew;
		this.onCloseCallback = params.onCloseCallback;
		this.onPickerClosedCallback = params.onPickerClosedCallback;
		this.exclusionList = params.exclusionList;
	}

	/**
	 * Opening from postCreate means constructing the widget is enough to show the dialog;
	 * PickerDelegate only constructs it.
	 */
	@Override
	public void postCreate() {
		openWorkitemDialog();
	}

	private void openWorkitemDialog() {

		SelectWorkItemDialog.SelectWorkItemDialogParameters params = new SelectWorkItemDialog.SelectWorkItemDialogParameters();
		params.allowsMultiple = this.allowMultiple;

		params.allowsNew = this.allowsNew;

		params.onOk = new SelectWorkItemDialog.IOnOkCallback() {

			@Override
			public void onOk(SelectWorkItemContent.WorkItemResult[] result, Object key) {
				// The selection is delivered before the close signal, because in PickerDelegate
				// that signal destroys this widget.
				onWorkItemSelected(result);
				_closed();
			}
		};
		params.onCancel = new SelectWorkItemDialog.IOnCancelCallback() {

			@Override
			public void onCancel() {
				_closed();
			}
		};
		// A missing exclusion list becomes an empty array, so the dialog always receives an array.
		if (exclusionList != null)
			params.exclusionList = exclusionList;
		else
			params.exclusionList = new String[0];


		new SelectWorkItemDialog(params);

	}

	/**
	 * Maps each dialog result field by field: workItemItemId to itemId, summary to name, and id
	 * and locationUri to id and url. An empty result still calls onCloseCallback with an empty
	 * array.
	 */
	private void onWorkItemSelected(SelectWorkItemContent.WorkItemResult[] result) {
		JSArray<IPickerProvider.ModifiedItem> wiArr = JSArray.create();
		for (SelectWorkItemContent.WorkItemResult wi : result)
		{
			ModifiedWorkItem item = new ModifiedWorkItem();
			item.itemId = wi.workItemItemId;
			item.name = wi.summary;
			item.id = wi.id;
			item.url = wi.locationUri;
			wiArr.push(item);
		}
		if (onCloseCallback != null)
			onCloseCallback.onClose(wiArr);
	}

	private void _closed(){
		if (onPickerClosedCallback != null)
			onPickerClosedCallback.onPickerClosed();
	}


	/**
	 * Adds the work item's numeric id and its location URI to the generic item, which
	 * PickerDelegate reads back by casting.
	 */
	public static class ModifiedWorkItem extends IPickerProvider.ModifiedItem{
		public int id;
		public String url;
	}


}
