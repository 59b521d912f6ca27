/*
 * Lazily creates one shared view that stacks message handles and mirrors the newest into the
 * workbench message area. showMessage displays the text and pushes a handle. hideMessage removes
 * that handle and marks it disposed, so a repeated hide does nothing. It then re-shows the last
 * remaining handle's message, or clears the area when none remain. Workbench calls are skipped if
 * no workbench existed when the view was constructed.
 */
package com.ibm.team.rtc.foundation.web.ui.progress;

import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;

public class WorkbenchProgressView extends DojoObject {
	
	static public class Handle extends DojoObject {
		private final String fMessage;
		private final WorkbenchProgressView fView;
		private boolean fDisposed = false;
		
		private Handle(WorkbenchProgressView view, String message) {
			this.fView = view;
			this.fMessage = message;
		}
	}
	
	private static WorkbenchProgressView fgInstance;
	public static WorkbenchProgressView getInstance() {
		if (fgInstance == null) {
			fgInstance = new WorkbenchProgressView();
		}
		return fgInstance;
	}

	private JSArray<Handle> fHandles = new JSArray<Handle>();

	private Workbench fWorkbench;

	private WorkbenchProgressView() {
		super();
		fWorkbench = PlatformUI.getWorkbench();
	}
	
	public Handle showMessage(String message) {
		showMessageInWorkBench(message);
		final Handle result = new Handle(this, message);
		fHandles.push(result);
		return result;
	}
	
	public void hideMessage(Handle handle) {
		assert handle.fView == this; 
		if (handle.fDisposed) {
			return;
		}
		// A handle can be removed from any position; the newest remaining message is re-shown
		// either way.
		fHandles.splice(fHandles.indexOf(handle), 1);
		handle.fDisposed = true;
		int len = fHandles.length;
		if(len==0) {
			hideMessageInWorkBench();
		} else {
			showMessageInWorkBench(fHandles.get(len-1).fMessage);
		}
	}
	
	private void showMessageInWorkBench(String message) {
		if (fWorkbench != null) {
			fWorkbench.showMessage(message);
		}
	}
	
	private void hideMessageInWorkBench() {
		if (fWorkbench != null) {
			fWorkbench.hideMessageArea();
		}
	}

}
