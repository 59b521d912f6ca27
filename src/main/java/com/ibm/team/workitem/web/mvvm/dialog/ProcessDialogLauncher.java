package com.ibm.team.workitem.web.mvvm.dialog;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ProcessAreaItemPicker;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ProjectAreaItemPicker;

/**
 * Opens the process area picker. With teams set it is the team area dialog (offering project areas
 * too when projects is set), whose choice goes to onOk; otherwise it is the project area list,
 * whose selection goes to onClose when it closes. Either callback gets one call per picked area.
 */
public class ProcessDialogLauncher extends DojoObject {

	public static class ProcessAreaSelectionParams {
		public boolean teams;
		public boolean projects;
		public CallBacks.ICallback<IPickerProvider.ModifiedItem> onClose;
		public CallBacks.ICallback<IPickerProvider.ModifiedItem> onOk;
	}

	public static void createProcessAreaItemDialog(ProcessAreaSelectionParams params) {
		if (params.teams) {
			ProcessAreaItemPicker.ProcessAreaParam picker = new ProcessAreaItemPicker.ProcessAreaParam();
			picker.allowProjectArea = params.projects;
			picker.onCloseCallBack = eachItem(params.onOk);
			new ProcessAreaItemPicker(picker);
		} else {
			ProjectAreaItemPicker.ProjectAreaParam picker = new ProjectAreaItemPicker.ProjectAreaParam();
			picker.onCloseCallback = eachItem(params.onClose);
			new ProjectAreaItemPicker(picker);
		}
	}

	private static IPickerProvider.IOnCloseCallback eachItem(final CallBacks.ICallback<IPickerProvider.ModifiedItem> callback) {
		return new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> items) {
				// A cancelled picker hands over no items, so the callback is not called.
				if (callback == null || items == null) {
					return;
				}
				for (IPickerProvider.ModifiedItem item : (IPickerProvider.ModifiedItem[]) items.toArray()) {
					callback.invokeCallback(item);
				}
			}
		};
	}
}
