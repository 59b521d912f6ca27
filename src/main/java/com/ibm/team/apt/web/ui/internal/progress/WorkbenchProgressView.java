/*
 * Lazily created single instance that keeps a stack of handles for the workbench message area.
 * showMessage displays the text and pushes a handle. hideMessage removes that handle and then
 * shows the most recent message still open, or hides the area once no handles are left. Example:
 * show A, show B, hide B redisplays A; hiding A then hides the area.
 */
package com.ibm.team.apt.web.ui.internal.progress;

import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;

public class WorkbenchProgressView extends DojoObject {
	
	public static class Handle extends DojoObject {
		
		private final String fMessage;
		private final WorkbenchProgressView fView;
		private boolean fDisposed= false;
		
		private Handle(WorkbenchProgressView view, String message) {
			fView= view;
			fMessage= message;
		}
	}
	
	private static WorkbenchProgressView fgInstance;
	public static WorkbenchProgressView getInstance() {
		if (fgInstance == null) {
			fgInstance= new WorkbenchProgressView();
		}
		return fgInstance;
	}
	
	private JSArray<Handle> fHandles= new JSArray<Handle>();
	private Workbench fWorkbench;
	
	private WorkbenchProgressView() {
		fWorkbench= PlatformUI.getWorkbench();
	}
	
	public Handle showMessage(String message) {
		fWorkbench.showMessage(message);
		Handle result= new Handle(this, message);
		fHandles.push(result);
		return result;
	}
	
	public void hideMessage(Handle handle) {
		assert handle.fView == this;
		// Hiding the same handle twice returns early, so splice never runs with a -1 index.
		if (handle.fDisposed) {
			return;
		}
		fHandles.splice(fHandles.indexOf(handle), 1);
		handle.fDisposed= true;
		int len= fHandles.length;
		if (len == 0) {
			fWorkbench.hideMessageArea();
			return;
		}
		fWorkbench.showMessage(fHandles.get(len - 1).fMessage);
	}
}
