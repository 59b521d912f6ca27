package com.ibm.team.jface.util;

import com.ibm.team.jface.internal.util.LoggingUIJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for Browser components that will be able to call back to the Java
 * code on certain browser actions.
 */
public abstract class CommunicatableBrowser {

	/** communication protocol identifier used */
	public static final String PROTOCOL = "comBrowser://"; //$NON-NLS-1$
	/** divider between name and action */
	public static final String DIVIDER = "/"; //$NON-NLS-1$

	private Composite fParent;
	private int fStyle;
	private Browser fBrowser;

	public CommunicatableBrowser(Composite parent, int style) {
		fParent = parent;
		fStyle = style;
		initComponents();
	}

	private void initComponents() {
		fBrowser = new Browser(fParent, fStyle);
		fBrowser.addStatusTextListener(new CommunicationStatusTextListener());
	}

	public Browser getBrowser() {
		return fBrowser;
	}
	
	/**
	 * Implementation called on the UI thread.
	 * Gets called if a browser changes the status text in the 
	 * following manner: comBrowser://ACTION/NAME.
	 * I.e:
	 * function click(name) {
	 *     window.status(comBrowser://click/, name);
	 * }
	 * @param action the action as defined above
	 * @param name the name passed as defined above
	 */
	public abstract void callback(String action, String name);

	/**
	 * Internal implementation of status text listener to redirect
	 * any communication to the implementation of this callback handler.
	 */
	private class CommunicationStatusTextListener implements StatusTextListener {
		public void changed(StatusTextEvent event) {
			String text = event.text;
			if (text.indexOf(PROTOCOL) >= 0) {
				text = text.substring(PROTOCOL.length());
				final String[] res = text.split(DIVIDER);
				// Only an action and a name are passed on. "click/" splits to one part because
				// split drops trailing empty strings, so it is ignored, as is a name that itself
				// contains "/".
				if (res.length == 2) {
					// The callback runs later on the UI thread through a UI job, not inside the
					// status listener. The job is a system job, so it does not show up in the
					// progress views.
					Job job = new LoggingUIJob("") { //$NON-NLS-1$
						protected IStatus runProtectedInUI(IProgressMonitor monitor2) throws Exception {
							callback(res[0], res[1]);
							return Status.OK_STATUS;
						}
					};
					job.setSystem(true);
					job.schedule();					
				}
			}
		}
	}
}
