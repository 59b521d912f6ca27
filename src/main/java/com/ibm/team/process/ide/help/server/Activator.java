/*
 * Serves as the UI plug-in's activator and keeps the running instance in a static field for the
 * static logging helpers. Error statuses are always written to the plug-in log. Warning and info
 * messages are written only when the plug-in is debugging and the matching debug option is on. It
 * also forwards task names to the innermost progress monitor and can show an AbstractMessageDialog
 * subclass, chosen by class name, on the UI thread.
 */
package com.ibm.team.process.ide.help.server;

import com.ibm.team.process.ide.help.server.dialogs.AbstractMessageDialog;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class Activator extends AbstractUIPlugin implements IStartup  {

	/**
	 * Serves as the prefix for the debug option keys and as the plug-in id on every status this
	 * class logs.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.process.ide.help";
	//The shared instance.
	private static Activator plugin;
	
	// Tracing options
	public static boolean LOG_WARN = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/warn")); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Read once when the class loads. Only the value "true", in any case, enables the option; a
	 * missing option gives false.
	 */
	public static boolean LOG_INFO = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/info")); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Constructor
	 */
    public Activator() {
		super();
	}
	
	/**
	 * @param context the bundle context
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start and cleared before super.stop, so getDefault returns null
		// outside the started period.
		plugin = this;
		Thread initThread = new Thread() {
			public void run() {
			}
		};
		initThread.start();
	}
	
	
	/**
	 * @param context the bundle context
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return The plugin instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public void earlyStartup() {
	}

	/**
	 * A null message is logged as an empty string. getDefault is not checked for null here, so
	 * this must run while the plug-in is started.
	 */
	public static synchronized void logError(String message, Throwable error) {
		if (message == null)
			message = ""; //$NON-NLS-1$
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, message, error);
		getDefault().getLog().log(status);
	}

	public static synchronized void logWarning(String message) {
		logWarning(message, null);
	}
	
	/**
	 * When the plug-in is not started, or either debug condition is off, the warning is silently
	 * dropped.
	 */
	public static synchronized void logWarning(String message, Throwable error) {
		if (getDefault() != null) {
			if (getDefault().isDebugging() && LOG_WARN) {
				if (message == null)
					message = ""; //$NON-NLS-1$
				IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, 0, message, error);
				getDefault().getLog().log(status);
			}
		}
	}
	
	public static synchronized void logDebug(String message) {
		// Both isDebugging and the info option must be true for the message to be logged.
		if (getDefault().isDebugging() && LOG_INFO) {
			if (message == null)
				message = ""; //$NON-NLS-1$
			IStatus status = new Status(IStatus.INFO, Activator.PLUGIN_ID, message);
			Activator.getDefault().getLog().log(status);
		}
	}
	
	/**
	 * ERROR statuses are always logged. WARNING statuses are logged under the same debug
	 * conditions as logWarning. Every other severity is dropped.
	 */
	public static synchronized void logStatus(IStatus status) {
		if (status.getSeverity() == IStatus.ERROR) {
			getDefault().getLog().log(status);
		} else {
			if (status.getSeverity() == IStatus.WARNING) {
				if (getDefault().isDebugging() && LOG_WARN) {
					getDefault().getLog().log(status);
				}
			}
		}
	}
	
	/**
	 * Method setTask.
	 * @param taskName
	 */
	public static void setTask(IProgressMonitor monitor, String taskName) {
		// Recurses through nested SubProgressMonitor wrappers until it reaches a monitor that is
		// not one, then sets the sub-task there.
		if (monitor instanceof SubProgressMonitor) {
			// set the task on the innermost wrapped monitor
			setTask(((SubProgressMonitor) monitor).getWrappedProgressMonitor(), taskName);
		} else {
			monitor.subTask(taskName);
		}		
	}

	public static int displayDialog(String dialogCls) {
		// Returns -1 without doing anything when no workbench is running.
		if (!PlatformUI.isWorkbenchRunning())
			return -1;
		IWorkbench wb = PlatformUI.getWorkbench();
		DialogRunnable runnable = new DialogRunnable(dialogCls);
		wb.getDisplay().asyncExec(runnable);
		return runnable.getReturnCode();
	}
	
	/**
	 * Loads the named class by reflection. The class must have a public constructor taking a Shell
	 * and must be an AbstractMessageDialog. Any failure is printed and the code stays -1.
	 */
	static class DialogRunnable implements Runnable {
		private String clsName;
		private int code = -1;
		
		public DialogRunnable(String name) {
			clsName = name;
		}
		public void run() {
			try {
				IWorkbench wb = PlatformUI.getWorkbench();
				Class cls = Class.forName(clsName);
				Constructor constructor = cls.getConstructor(new Class[] { Shell.class});
				AbstractMessageDialog dialog = (AbstractMessageDialog) constructor.newInstance(new Object[] {wb.getActiveWorkbenchWindow().getShell()});
				if (dialog != null) {
					// Blocking on open makes open() wait until the dialog closes and then return
					// its return code.
					dialog.setBlockOnOpen(true);
					code = dialog.open();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public int getReturnCode() {
			return code;
		}
	}

}
