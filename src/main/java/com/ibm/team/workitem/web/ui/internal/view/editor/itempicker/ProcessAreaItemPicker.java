/*
 * Opens a team area selection dialog as soon as the widget is created and reports the chosen
 * process area through a close callback. The constructor keeps the allowProjectArea flag and the
 * callback from the params. postCreate then builds a SelectTeamAreaDialog limited to the current
 * window's project area, with its OK action wired to onOk.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.SelectTeamAreaDialog;

public class ProcessAreaItemPicker extends _Widget {

    @InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/layout/templates/TextWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$
    boolean fAllowProjectArea = false;
	
	private IPickerProvider.IOnCloseCallback fOnCloseCallback;
	
	public ProcessAreaItemPicker(ProcessAreaParam params) {
		super(params);
		fAllowProjectArea = params.allowProjectArea;
		fOnCloseCallback = params.onCloseCallBack;
	}
	
    public void postCreate() {
        openProcessAreaDialog();
    }
    
    private void openProcessAreaDialog() {
		SelectTeamAreaDialog.SelectTeamAreaDialogParam params = new SelectTeamAreaDialog.SelectTeamAreaDialogParam();
		params.allowProjectArea=fAllowProjectArea;
		params.filterProjectArea = WindowContext.getCurrentProjectArea().itemId;
		// onOk is looked up by its name string, so renaming the method breaks this link. That
		// indirect call is also why onOk suppresses the unused warning.
		params.onOk = (SelectTeamAreaDialog.IOnOkCallback) Functions.getFunction(this, "onOk"); //$NON-NLS-1$
		SelectTeamAreaDialog dialog = new SelectTeamAreaDialog(params);
		DialogDefaults.applyDefaultDialogStyles(dialog.floatingPane);
    }
    
    @SuppressWarnings("unused")
    private void onOk(ProcessClient.ProcessAreaDTO[] processDto) {
    	// Only the first selected area is reported, so processDto must hold at least one entry.
    	// Its id and name are turned into strings with String.valueOf and sent as a one-element
    	// array.
    	JSArray<IPickerProvider.ModifiedItem> processAreaArr = JSArray.create();
    	IPickerProvider.ModifiedItem item = new IPickerProvider.ModifiedItem();
    	item.itemId = String.valueOf(processDto[0].itemId);
    	item.name = String.valueOf(processDto[0].name);
        processAreaArr.push(item);
    	// Without a callback the selection is dropped silently.
    	if (fOnCloseCallback != null)
    		fOnCloseCallback.onClose(processAreaArr);
    }
    
    public static class ProcessAreaParam extends _WidgetParameters {
		public boolean allowProjectArea;
		public IPickerProvider.IOnCloseCallback onCloseCallBack;
	}
}
