/*
 * Base class for actions that open a report URL. The URL shows inside a ReportEditor when the
 * workbench offers an internal browser, and in an external browser otherwise. Failures are
 * reported in a modal error box.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportEditorInput;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.common.UUID;

import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public abstract class AbstractOpenAction extends Action {
	protected void openBrowser(IProjectArea projectArea, String name, URL url) throws PartInitException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchBrowserSupport support = workbench.getBrowserSupport();
		if(support.isInternalWebBrowserAvailable()) {
			ReportEditor.open(new ReportEditorInput(projectArea, url,
					name));
		}
		else {
			// A freshly generated id is passed on each call, so the workbench creates a new
			// external browser instead of reusing one it opened earlier.
			IWebBrowser browser = support.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, UUID.generate().getUuidValue(), name, "");
			browser.openURL(url);
		}
	}
	
	protected void handleException(Exception e) {
		MessageBox dialog = new MessageBox(getShell(),
			SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
		dialog.setText(Messages.getString("AbstractOpenAction.1"));
		// The dialog shows the exception's own message.
		dialog.setMessage(e.getMessage());
		dialog.open();
	}
	
	/**
	 * Prefers the active window and falls back to the first open window, as no window may be
	 * active while focus is elsewhere; returns null when no window exists.
	 */
	private static Shell getShell() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if(window == null){
			if(workbench.getWorkbenchWindowCount() > 0){
				window = workbench.getWorkbenchWindows()[0];
			}
		}
		if(window != null)
			return window.getShell();
		return null;
	}
}
