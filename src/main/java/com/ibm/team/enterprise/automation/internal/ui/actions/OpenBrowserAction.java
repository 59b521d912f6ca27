package com.ibm.team.enterprise.automation.internal.ui.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows a page of HTML, built by the caller, in a browser window of its own.
 */
public class OpenBrowserAction {

	private static final int WIDTH = 800;
	private static final int HEIGHT = 600;

	/**
	 * Opens a resizable window over the active workbench window (or the display's active shell)
	 * with the given title, its browser showing the given HTML. The call returns once the window
	 * is open; the user closes it.
	 */
	public void open(String title, String html) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell parent = null;
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				parent = window.getShell();
			}
		}
		if (parent == null) {
			parent = display.getActiveShell();
		}
		Shell shell = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(display, SWT.SHELL_TRIM);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		Browser browser = new Browser(shell, SWT.NONE);
		browser.setText(html);
		shell.setSize(WIDTH, HEIGHT);
		shell.open();
	}
}
