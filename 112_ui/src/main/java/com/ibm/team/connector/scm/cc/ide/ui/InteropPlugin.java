package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * This is the Activator class that controls the plug-in lifecycle
 * 
 *
 */
public class InteropPlugin extends AbstractUIPlugin 
{
	/**
	 * This plug-in
	 */
	private static InteropPlugin m_plugin;

	private static final String INTEROP_PLUGIN_ID = "com.ibm.team.connector.scm.cc.ide.ui"; //$NON-NLS-1$


	/**
	 * The configuration scope preferences.  Use to get at mimimum configuration info that must
	 * be shared by all instances of the Interop Plugin.
	 */
	private IEclipsePreferences m_configPrefs;
	
	/**
	 * Preferences keys for objects with UUID identifiers.
	 */

	/**
	 * Key for preferences to get the last used Jazz repository URI  
	 */
	private static final String LAST_JAZZ_REPO_URI = "lastJazzRepo"; //$NON-NLS-1$

	/**
	 * Key for preferences to get the last used Jazz repository UUID  
	 */
	private static final String LAST_JAZZ_REPO_ID = "lastJazzRepoID"; //$NON-NLS-1$

	/**
	 * Key for preferences to get the last used team area UUID  
	 */
	private static final String LAST_TEAM_AREA = "lastTeamArea"; //$NON-NLS-1$

	/**
	 * Key for preferences to get the last used baseline or stream UUID  
	 */
	private static final String LAST_SNAPSHOT = "lastSnapshot"; //$NON-NLS-1$

	/**
	 * Key for preferences to get the last used ClearCase storage location
	 */
	private static final String LAST_STG_LOC = "lastStgLoc"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the last used ClearCase stream and PVOB 
	 */
	private static final String LAST_STREAM_PVOB = "lastStreamPvob"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the last used connector install folder
	 */
	private static final String LAST_CONNECTOR_INSTALL_FOLDER = "lastConnectorInstallFolder"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the import-only status.
	 */
	private static final String LAST_IMPORT_ONLY = "lastImportOnly"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the last used sync user Id.
	 */
	private static final String LAST_SYNC_USER_ID = "lastSyncUserId"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the last used changeset-to-workitem URI template.
	 */
	private static final String LAST_WORK_ITEM_TEMPLATE_ID = "lastWorkItemTemplateId"; //$NON-NLS-1$
	
	/**
	 * Key for preferences to get the last used line delimiter value.
	 */
	private static final String LAST_LINE_DELIMITER = "lastLineDelimiter"; //$NON-NLS-1$
	
	/**
     * Plug-in is not installed
     */
	public static final int PLUGIN_UNINSTALLED = Bundle.UNINSTALLED;
	
	/**
     * Plug-in is installed
     */
	public static final int PLUGIN_INSTALLED = Bundle.INSTALLED;
	
    /**
     * The plug-in is resolved
     */
	public static final int PLUGIN_RESOLVED = Bundle.RESOLVED;
	
	/**
     * The plug-in is starting
     */
    public static final int PLUGIN_STARTING = Bundle.STARTING;

    /**
     * The plug-in is stopping
     */
    public static final int PLUGIN_STOPPING = Bundle.STOPPING;

    /**
     * The plug-in is active
     */
    public static final int PLUGIN_ACTIVE =  Bundle.ACTIVE;

	/**
	 * Default constructor
	 */
	public InteropPlugin()
	{
		// Every static helper reaches this instance through getDefault. Before this constructor
		// runs, getDefault returns null and the logging helpers would throw NullPointerException.
		m_plugin = this;
		m_configPrefs = null;
	}
	
	/**
	 * Return the plugin ID
	 * 
	 * @return The plugin ID
	 */
	public static String getID()
	{
		return INTEROP_PLUGIN_ID;
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static InteropPlugin getDefault() 
	{
		return m_plugin;
	}

	/**
	 * Returns the preferences for this plugin
	 */
	public Preferences getPreferences()
	{
		return getPluginPreferences();
	}
	
	/**
	 * Returns the configuration scope preferences for this plug-in
	 */
	public IEclipsePreferences getConfigPrefs()
	{
		if (m_configPrefs == null) 
		{
			// Built on first use and then cached. The node path joins the plug-in ID and this
			// class name, e.g.
			// "com.ibm.team.connector.scm.cc.ide.ui/com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin".
			// Configuration scope is shared by every workspace started from the same configuration
			// area.
			m_configPrefs = (new ConfigurationScope()).getNode(INTEROP_PLUGIN_ID + "/" + //$NON-NLS-1$
					this.getClass().getName());
		}
		
		return m_configPrefs;
	}

	/**
	 * JazzInfo constructor.  Create an object containing persistent Jazz wizard field information 
	 * recorded in the plugin preferences.
	 */
	public JazzInfo getSavedJazzInfo()
	{
		// Keys that were never saved come back as the preference default string, never as null.
		return new JazzInfo( getPreferences().getString( LAST_JAZZ_REPO_URI ),
					getPreferences().getString( LAST_JAZZ_REPO_ID ),
					getPreferences().getString( LAST_TEAM_AREA ),
					getPreferences().getString( LAST_SNAPSHOT ) );
	}

	/**
	 * Store persistent Jazz wizard field information in the plugin preferences.
	 */
	public void saveJazzInfo(JazzInfo jazzInfo)
	{
		getPreferences().setValue( LAST_JAZZ_REPO_URI, jazzInfo.getJazzRepoAsString() );
		getPreferences().setValue( LAST_JAZZ_REPO_ID, jazzInfo.getJazzRepoIDAsString() );
		getPreferences().setValue( LAST_TEAM_AREA, jazzInfo.getProcessAreaAsString() );
		getPreferences().setValue( LAST_SNAPSHOT, jazzInfo.getSnapshotAsString() );
		// setValue only changes the in-memory preferences; this call writes them out, and each
		// save method below ends the same way.
		InteropPlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * ClearCase settings wizard field information constructor.  Create an object containing persistent
	 * ClearCase wizard field information recorded in the plugin preferences.
	 */
	public SaveCCInfo getSavedCCInfo()
	{
		// The user ID is read from the JVM each time and is never taken from preferences.
		// Boolean.valueOf yields false for any stored text other than "true" in any letter case,
		// including a key that was never saved.
		return new SaveCCInfo( getPreferences().getString( LAST_STG_LOC ),
				 			   getPreferences().getString( LAST_STREAM_PVOB ),
				               getCCUserId(),
				               Boolean.valueOf( getPreferences().getString( LAST_IMPORT_ONLY ) ),
				               getPreferences().getString( LAST_LINE_DELIMITER ) );
	}
	
	/**
	 * Store persistent ClearCase wizard field information in the plugin preferences.
	 */
	public void saveCCInfo( SaveCCInfo saveCCInfo )
	{
		getPreferences().setValue( LAST_STG_LOC, saveCCInfo.getStgLoc() );
		getPreferences().setValue( LAST_STREAM_PVOB, saveCCInfo.getStreamPVOB() );
		// Stored as "true" or "false" so that getSavedCCInfo can read it back through
		// Boolean.valueOf.
		getPreferences().setValue( LAST_IMPORT_ONLY, Boolean.toString( saveCCInfo.getImportOnly() ) );
		getPreferences().setValue( LAST_LINE_DELIMITER, saveCCInfo.getLineDelimiter() );
		InteropPlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * Return the last used Connector install folder.
	 * 
	 * @return the last used Connector install folder.
	 */
	public String getConnectorInstallFolder()
	{
		return getPreferences().getString( LAST_CONNECTOR_INSTALL_FOLDER );		
	}
	
	/**
	 * Save the Connector install folder in the plugin preferences.
	 * 
	 * @param connFolder	the Connector install folder to save.
	 */
	public void saveConnectorInstallFolder( String connFolder)
	{
		getPreferences().setValue( LAST_CONNECTOR_INSTALL_FOLDER, connFolder );
		InteropPlugin.getDefault().savePluginPreferences();	
	}
	
	/**
	 * Returns the saved sync user UUID
	 * 
	 * @return the saved sync user UUID
	 */
	public String getSyncUserId()
	{
		return getPreferences().getString( LAST_SYNC_USER_ID );		
	}
	
	/**
	 * Save the last used sync user UUID.
	 * 
	 * @param userId 	the ID of the sync user to use.
	 */
	public void saveSyncUserId( String userId)
	{
		getPreferences().setValue( LAST_SYNC_USER_ID, userId );
		getDefault().savePluginPreferences();	
	}
	
	/**
	 * Returns the saved work item template UUID
	 * 
	 * @return the saved work item template UUID
	 */
	public String getWorkItemTemplateId()
	{
		return getPreferences().getString( LAST_WORK_ITEM_TEMPLATE_ID );		
	}

	/**
	 * Save the last used Work Item URI template ID.
	 * 
	 * @param templateId 	the template ID to save.
	 */
	public void saveWorkItemTemplateId( String templateId)
	{
		getPreferences().setValue( LAST_WORK_ITEM_TEMPLATE_ID, templateId );
		getDefault().savePluginPreferences();	
	}

	/**
	 * Create a plug-in status, with stack trace appended if one was supplied.
	 * <p>
	 * Note: the "message" argument of any Throwable is generally not very user meaningful and
	 * so is ignored.
	 * 
	 * @param severity	the severity of this status
	 * @param message	status message string
	 * @param exception	associated Throwable object that contains a stack trace
	 * @return a new status object
	 */
	private IStatus createSingleStatus(int severity, String message, Throwable exception)
	{
		// The severity is also passed as the status code, so code and severity agree on every
		// status built here.
		return new Status(severity, getID(), severity, message, exception);
	}
	
	/**
	 * Creates a plug-in status, with stack trace appended if one was supplied.
     * The created status is of the form:
     * <ul>
     * <li>if exception has no cause:
     *    <ul>
	 *    <li>single status with no children
	 *    <li>message will be the one specified (typically, the exception's message but it can be overridden)
	 *    <li>exception will be the one specified (the top-level exception)
     *    </ul>
     *  If the exception has a non-null cause, it will create a multi-level status with
     *  one level per exception cause:
     * <li>Top-level status will have:
     *    <ul>
	 *    <li>bundle id of the Interop bundle
	 *    <li>severity, message and exception as the ones specified by this method
	 *    <li>a child status for the next cause with:
	 *       <ul>
		 *     <li>the bundle id of the Interop bundle
	     *     <li>severity and exception from that cause
		 *     <li>message as the message of the cause's exception
		 *     <li>a child status for the next cause with the same pattern as above
		 *     <li>recursively down to the last cause
		 *  </ul>
     * </ul>
	 * 
	 * @param severity	the severity of this top-level status
	 * @param message	status message string of the top-level status
	 * @param exception	associated Throwable object that contains a stack trace
	 * @return a new status object
	 */
	public IStatus createStatus(int severity, String message, Throwable exception)
	{
		// A single status is enough when there is no exception or it has no cause; a null
		// exception is accepted.
		if ( exception != null && exception.getCause() != null ) 
		{
			// Bundle will be Interop
			Bundle b = this.getBundle();
			// The top level takes the bundle's symbolic name, while children from
			// createSingleStatus use INTEROP_PLUGIN_ID. Both identify this plug-in only while that
			// constant matches the symbolic name.
			String bundleID = b.getSymbolicName(); // record the bundle id from inside Interop

			// MultiStatus takes the passed severity as its code, not as its severity. Its own
			// severity becomes the highest among the children added below. Every child uses the
			// same severity, so the result still ends at the requested level; for example, ERROR
			// children make an ERROR MultiStatus.
			MultiStatus multiStatus =
				new MultiStatus(bundleID, severity, message, exception);
			
			// add multiple status objects to hold additional, information
			Throwable cause = exception.getCause();
			// Each cause in the chain becomes a direct child, in cause order. An exception A
			// caused by B caused by C gives a top status for A with sibling children for B and C,
			// not nested levels.
			while ( cause != null ) 
			{
				// Children carry each cause's own message; only the top level uses the caller's
				// message.
				multiStatus.add(createSingleStatus(severity, cause.getMessage(), cause));
				cause = cause.getCause();
			}
			return multiStatus;
		}

		return createSingleStatus(severity, message, exception);
	}
	
	/**
	 * Writes an error level message to the Eclipse error log
	 * 
	 * @param msg			human-readable message to write.  Note this message should be 
	 * 						user-useful and not a debugging aid.  It should not try to
	 * 						convey passed exception information.
	 * @param exception		is more detailed error (for example from an exception raised when trying to
	 * 						perform the operation that failed), or may be null. The stack trace 
	 * 						from the specified exception or its ancestors will be written with its stack
	 * 						traces to the error log.
	 */
	public static void logError(String msg, Throwable exception)
	{
		// Needs the plug-in instance to exist, because getDefault is dereferenced without a check;
		// the same holds for the other log methods.
		InteropPlugin.getDefault().getLog().log(InteropPlugin.getDefault().createStatus(IStatus.ERROR, msg, exception));
	}
	
	/**
	 * Writes a warning level message to the Eclipse error log
	 * 
	 * @param msg			human-readable message to write.  Note this message should be 
	 * 						user-useful and not a debugging aid.  It should not try to
	 * 						convey passed exception information.
	 * @param exception		is more detailed error (for example from an exception raised when trying to
	 * 						perform the operation that failed), or may be null. The stack trace 
	 * 						from the specified exception or its ancestors will be written with its stack
	 * 						traces to the error log.
	 */
	public static void logWarning(String msg, Throwable exception)
	{
		InteropPlugin.getDefault().getLog().log(InteropPlugin.getDefault().createStatus(IStatus.WARNING, msg, exception));
	}
	
	/**
	 * Writes an information level message to the Eclipse error log
	 * 
	 * @param msg			human-readable message to write.  Note this message should be 
	 * 						user-useful and not a debugging aid.  It should not try to
	 * 						convey passed exception information.
	 * @param exception		is more detailed error (for example from an exception raised when trying to
	 * 						perform the operation that failed), or may be null. The stack trace 
	 * 						from the specified exception or its ancestors will be written with its stack
	 * 						traces to the error log.
	 */					
	public static void logInfo(String msg, Throwable exception)
	{
		InteropPlugin.getDefault().getLog().log(InteropPlugin.getDefault().createStatus(IStatus.INFO, msg, exception));
	}
	
	/**
	 * Writes an OK level message to the Eclipse error log
	 * 
	 * @param msg			human-readable message to write.  Note this message should be 
	 * 						user-useful and not a debugging aid.  It should not try to
	 * 						convey passed exception information.
	 * @param exception		is more detailed error (for example from an exception raised when trying to
	 * 						perform the operation that failed), or may be null. The stack trace 
	 * 						from the specified exception or its ancestors will be written with its stack
	 * 						traces to the error log.
	 */
	public static void logOk(String msg, Throwable exception)
	{
		InteropPlugin.getDefault().getLog().log(InteropPlugin.getDefault().createStatus(IStatus.OK, msg, exception));
	}
	
	/**
	 * Writes a message to the standard output - effectively 
	 * to the Eclipse workspace console view
	 * 
	 * @param msg	message to write
	 */
	public static void writeConsole( String msg )
	{
		System.out.println(msg);
	}
	
	
	/**
	 * Reports a message to the eclipse log.
	 * 
	 * @param	msg			message to report
	 * @param	exception	associated exception, or null
	 */
	public void writeLog( String msg, Throwable exception )
	{
		// Logged at OK severity, so these entries carry no warning or error level.
		logOk( msg, exception );
	}

	/**
	 * Returns the shell associated with the current application main window, or null if the window
	 * does not exist or is not available for displaying modal dialogs.
	 * 
	 * @return the shell of current application main window, else null
	 */
	public Shell getAppMainWindowShell()
	{
		// Window should be open (and not in a state of shutdown), return null if window shell can't used
		// for parenting or if we're in shutdown.
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// No active window, as when called off the UI thread or with no window open, gives a null
		// shell.
		if( window == null )
		{
			return null;
		}

		return window.getShell();
	}
	
	/**
	 * Returns the active WorkbenchWindow object of this element's workbench.
	 * 
	 * @return The active WorkbenchWindow object of this element's workbench 
	 */
	public IWorkbenchWindow getActiveWorkbenchWindow()
	{
		return getWorkbench().getActiveWorkbenchWindow();
	}
	

	/**
	 * Returns the active WorkbenchPage object of this element's workbench.
	 * 
	 * @return The active WorkbenchPage object of this element's workbench 
	 */
	public IWorkbenchPage getActivePage()
	{
		// Requires an active workbench window, because the window is dereferenced without the null
		// checks that getActiveViewPart makes.
		return this.getActiveWorkbenchWindow().getActivePage();
	}
	

	/**
	 * Returns the active part of this element's workbench.
	 * 
	 * @return The active part of this element's workbench, or null if there is none
	 */
	public IWorkbenchPart getActiveViewPart()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if ( window == null )
		{
			return null;
		}
		
		IWorkbenchPage page = window.getActivePage();
		if ( page  == null )
		{
			return null;
		}
		
		return page.getActivePart();
	}


	/**
	 * Returns the plug-in state
	 */
	public int getPluginState()
	{
		// this should not really happen -- the default instance & plugin state
		// should always be accessible
		InteropPlugin plugin = getDefault();
		// Reports INSTALLED instead of failing when no instance exists yet.
		if (plugin == null)
			return PLUGIN_INSTALLED;
		
		Bundle bundle = plugin.getBundle();

		return bundle.getState();
	}

	
	/**
	 * Return true if the Java "os.name" system property indicates a Windows operating system.
	 * 
	 * @return true if running on Windows
	 */
	public static boolean isWindowsOS()
	{
		// A case-insensitive substring test, so an os.name of "Windows 10" matches.
		if( System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * @return the help system of this workbench
	 */
	public IWorkbenchHelpSystem getHelpSystem()
	{
		return PlatformUI.getWorkbench().getHelpSystem();
	}
	
	/**
	 * Handles the InvocationTargetException that is thrown from ProgressMonitorDialog.run.
	 * 
     * @param except the InvocationTargetException to handle
     * @param task the task being performed when the exception occurred
     * @param shell the appropriate shell to show error messages under
	 */
	public static void handleInvocationTargetException(InvocationTargetException except, String task, Shell shell)
	{
		Throwable cause = except.getCause();
		Throwable exceptToReport = except;
		
		final String message = NLS.bind(Messages.InteropPlugin_ERROR_OCCURRED_WHILE_TASK_ERROR, task, new Object[0]);
		
		// Wrapped exceptions already carry a user message, so they are shown with that message and
		// the task text is not used.
		if ((cause != null) && (cause instanceof InteropWrappedException))
		{
			InteropWrappedException wrappedEx = (InteropWrappedException) cause;
			handleInteropException(wrappedEx, task, shell);
		}
		else
		{			
			// exceptToReport is the InvocationTargetException itself, so its cause, the exception
			// the operation threw, is shown under a message naming the task.
			MessageController.showError(message, exceptToReport.getCause());
		}	
	}
	
	/**
	 * Handles an InteropWrappedException exception that is thrown from an operation.
	 * 
     * @param except the InteropWrappedException to handle
     * @param task the task being performed when the exception occurred
     * @param shell the shell (unused)
	 */
	public static void handleInteropException(InteropWrappedException except, String task, Shell shell)
	{
		// Shows the exception's own message with its cause as detail; task and shell are not used.
		MessageController.showError(except.getMessage(), except.getCause());
	}
	
	/**
	 * Check to see if the user has a license on the specified repository.  If not, throw an
	 * InteropWrappedException.
	 * 
	 * @param theRepo	the repository to use to check the license.
	 * @param isImportOnly	the flag to indicate whether the import-only license should be checked
	 * @param monitor	the progress monitor to use
	 */
	public static void checkLicense(ITeamRepository theRepo, boolean isImportOnly, IProgressMonitor monitor)
					throws InteropWrappedException
	{
		// Start monitor.
		IProgressMonitor progressMonitor = monitor;
		// A null monitor is accepted and replaced, so the code below needs no null checks on it.
		if (progressMonitor == null)
			progressMonitor = new NullProgressMonitor();
		SubMonitor subMon = SubMonitor.convert(progressMonitor);
		subMon.beginTask(Messages.InteropPlugin_CHECKING_USER_LICENSE_TASK, 100);
		
		// Check license on repository.
		ILicenseClient clientLibrary = (ILicenseClient)theRepo.getClientLibrary(ILicenseClient.class);
		try
		{
			clientLibrary.assertLicense(JzProvider.getLicenseOperationId(isImportOnly), progressMonitor);
			subMon.worked(100);
		}
		catch (LicenseNotGrantedException except)
		{
			throw new InteropWrappedException(NLS.bind(Messages.InteropPlugin_NO_REPO_LICENSE_ERROR,
					theRepo.getName(), new Object[0]), except,
					InteropWrappedException.ExceptionCode.NO_LICENSE_FOUND);
		}
		catch (TeamRepositoryException except)
		{
			throw new InteropWrappedException(NLS.bind(Messages.InteropPlugin_CANT_CHECK_LICENSE_ERROR,
					theRepo.getName(), new Object[0]), except,
					InteropWrappedException.ExceptionCode.CANT_CHECK_LICENSE);
		}
		finally
		{
			// Runs on success and on both failures so the monitor is always completed; work is
			// reported only when the license is granted.
			subMon.done();
		}
	}

	/**
	 * Check to see if the user has a license on the specified repository.  If the license is not found,
	 * notify the user.
	 * 
	 * @param theRepo	the repository to use to check the license.
	 * @param isImportOnly	the flag to indicate whether the import-only license should be checked
	 * @param monitor	the progress monitor to use
	 * 
	 * @return	true if license found; otherwise false.
	 */
	public static boolean hasGoodLicense(ITeamRepository theRepo, boolean isImportOnly, IProgressMonitor monitor)
	{
		try
		{
			checkLicense(theRepo, isImportOnly, monitor);
		}
		catch (InteropWrappedException except)
		{
			// Turns the failure into an error shown to the user and a false result; nothing is
			// thrown to the caller.
			handleInteropException(except, Messages.InteropPlugin_CHECKING_USER_LICENSE_TASK, null);
			return false;
		}

		return true;
	}
	
	/**
	 * Get the current ClearCase user name.
	 * 
	 * @return the user name
	 */
	public static String getCCUserId()
	{
		// The JVM's user name, i.e. the account running the IDE.
		return System.getProperty("user.name");	 //$NON-NLS-1$
	}

	/**
	 * Determine if UI thread.
	 * 
	 * @return whether current thread is UI thread or not.
	 */
	public static boolean isUIThread()
	{
		// Display.getCurrent is non-null only on a thread that owns a Display, which in the
		// workbench is the UI thread.
		if ( Display.getCurrent() != null )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get the local host name.
	 * 
	 * @return the host name
	 */
	public static String getLocalHost()
	{
		String hostName = InteropConstants.EMPTY_STRING;
		
		try 
		{
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} 
		catch (UnknownHostException except) 
		{			
			// On failure the error is shown and InteropConstants.EMPTY_STRING is returned, so
			// callers always get a non-null string.
			MessageController.showError(Messages.InteropPlugin_CANT_GET_IP_ADDRESS_ERROR, except);
		}

	    return hostName;
	}	
}
