/*
 * Opens a ClearCase activity named by an opaque "oid" URI. open2 uses reflection to probe which
 * ClearCase client classes and methods are present, maps the result to a CCRCVersion, and
 * schedules one task on the display thread for that level. The task either runs the command-line
 * tool's graphical describe, opens a property dialog through invoke7_1Properties, fills a
 * change-set view through invoke7_1_0_XProperties, or calls openInstanceFromRTC directly. Every
 * path runs later on the display thread, so failures there are shown in an error dialog and logged
 * rather than returned.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.rational.wvcm.ct.CommandProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for opening Activities inside ClearCase.
 * Uses the hyperlink protocol OID.
 */
public class ActivityHyperlinkHandler extends HyperlinkHandler {
	private static final String OID = "oid"; //$NON-NLS-1$
	/**
	 * Command arguments used only when no ClearCase client classes are found; the URI text is
	 * appended after them.
	 */
	private static final String DESCRIBE = "describe"; //$NON-NLS-1$
	private static final String _GRAPHICAL = "-graphical"; //$NON-NLS-1$

	public boolean handles(URI uri) {
		if (uri.isOpaque() && uri.getScheme().startsWith(OID))
			return true;
		return false;
	}

	@Override
	public IStatus open2(final URI uri, ContextProvider contextProvider, IProgressMonitor monitor) {
		try {
			final String uriString = uri.toString();
			// The probes run in order, and each success raises version one step. The first missing
			// class or method stops the chain and keeps the last level reached. For example, if
			// CCChangeSetView loads but IExtendableStpActivity does not, version stays CCRC_7_1
			// and the openInstanceFromRTC lookup never runs.
			CCRCVersion version = CCRCVersion.NONE;
			Class<?> CCChangeSetViewClass = null;
			Method openInstanceFromRTC = null;
			try {
				CCChangeSetViewClass = Class.forName("com.ibm.rational.clearcase.ui.view.changeset.CCChangeSetView"); //$NON-NLS-1$
				//	(the above class exists for 7.1 and above)
				version = CCRCVersion.CCRC_7_1;

				Class.forName("com.ibm.rational.clearcase.ui.objects.wvcm.IExtendableStpActivity"); //$NON-NLS-1$
				//	(the above class exists for 7.1.0.X)
				version = CCRCVersion.CCRC_7_1_0_X;

				openInstanceFromRTC = CCChangeSetViewClass.getMethod("openInstanceFromRTC", Object.class); //$NON-NLS-1$
				//	(the above method exists for 7.1.1 and above)
				version = CCRCVersion.CCRC_7_1_1_OR_ABOVE;
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			}

			// The anonymous Runnables can capture only effectively final locals, and the probed
			// variables are reassigned above, so they are copied here.
			final Class<?> finalCCChangeSetViewClass = CCChangeSetViewClass;
			final Method finalOpenInstanceFromRTC = openInstanceFromRTC;
			switch (version) {
			case NONE:
				// Start CT and pass the uri to CT's describe command 
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							// Launching the tool with "quit" checks that it can be started at all.
							// An IOException reports ClearCase as not installed and returns before
							// the describe command is tried.
							new ProcessBuilder(CommandProvider.CT, "quit").start(); //$NON-NLS-1$
						} catch (IOException ignore) {
							JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY,
									null, StatusUtil.newStatus(this, Messages.ActivityHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED));
							StatusUtil.log(this, Messages.ActivityHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED);
							return;
						}

						try {
							// Runs "describe -graphical <uri>" through the command provider. The
							// result of executeGetResult is not used.
							CommandProvider cc = new CommandProvider(CommandProvider.FEEDBACK_DELAY_NO_CMD_FEEDBACK, null);
							cc.executeGetResult(null, new String[] {DESCRIBE, _GRAPHICAL, uriString });
						} catch (WvcmException e) {
							JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
							StatusUtil.log(this, e);
						}
					}
				});
				break;

			case CCRC_7_1:
				// Use command CCChangeSetView.makeActivityFromSelector()
				// to open the property dialog for the activity object
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							// Passes the raw URI string. The 7.1.0.X and 7.1.1 paths prefix it
							// with "uri: ".
							invoke7_1Properties(uriString, finalCCChangeSetViewClass);
						} catch (Exception e) {
							JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
							StatusUtil.log(this, e);
						}
					}
				});
				break;

			case CCRC_7_1_0_X:
				// Show the activity in the change-set view
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							invoke7_1_0_XProperties("uri: " + uriString, finalCCChangeSetViewClass); //$NON-NLS-1$
						} catch (Exception e) {
							JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
							StatusUtil.log(this, e);
						}
					}
				});
				break;

			case CCRC_7_1_1_OR_ABOVE:
				// Use command CCChangeSetView.openInstanceFromRTC()
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							// The lookup succeeds whenever this case is reached, so this guard
							// only turns a null method into a reported error instead of a
							// NullPointerException.
							if (finalOpenInstanceFromRTC == null) {
								throw new IllegalStateException("openInstanceFromRTC is null for CCRC 7.1.1 or above");
							}
							// A null receiver means openInstanceFromRTC is called as a static
							// method.
							finalOpenInstanceFromRTC.invoke(null, "uri: " + uriString);
						} catch (Exception e) {
							JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
							StatusUtil.log(this, e);
						}
					}
				});
				break;
			}

			// Returned as soon as the task is queued, before it runs. Errors inside the Runnables
			// never reach this status.
			return Status.OK_STATUS;
		} catch (Exception e) {
			// Covers only failures raised while probing or scheduling on this thread.
			return StatusUtil.newStatus(this, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
		}
	}

	//	ClearCase classes are accessed by reflection since they may not be installed.

	private IStatus invoke7_1Properties(String uriString, Class<?> CCChangeSetViewClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		String serverName = null;
		// Reads the names of the currently connected providers. One of them later supplies the
		// server name for the activity lookup.
		Class<?> ProviderRegistryClass = Class.forName("com.ibm.rational.team.client.rpm.resourcepropertymanagement.registries.ProviderRegistry"); //$NON-NLS-1$
		Method getAllConnectedProviders = ProviderRegistryClass.getMethod("getAllConnectedProviders"); //$NON-NLS-1$
		@SuppressWarnings("unchecked")
		List<String> connectedProviders = (List<String>) getAllConnectedProviders.invoke(ProviderRegistryClass);
		Class<?> CcProviderFactoryClass = Class.forName("com.ibm.rational.clearcase.ui.util.CcProviderFactory"); //$NON-NLS-1$

		// Not connected yet: show the login dialog and query the providers again
		if (connectedProviders.isEmpty()) {
			Class<?> DomainClass = Class.forName("com.ibm.rational.wvcm.stp.StpProvider$Domain"); //$NON-NLS-1$
			Class<?> WvcmExceptionClass = Class.forName("javax.wvcm.WvcmException", false, CCChangeSetViewClass.getClassLoader()); //$NON-NLS-1$			
			Method valueOf = DomainClass.getMethod("valueOf", String.class); //$NON-NLS-1$
			Method showLoginDialog = CcProviderFactoryClass.getMethod("showLoginDialog", //$NON-NLS-1$ 
					String.class, DomainClass, WvcmExceptionClass, Boolean.TYPE, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE);
			showLoginDialog.invoke(CcProviderFactoryClass, new String(), valueOf.invoke(DomainClass, "CLEAR_CASE"), null, true, null, true, true, false); //$NON-NLS-1$
			connectedProviders = (List<String>) getAllConnectedProviders.invoke(ProviderRegistryClass);
		}	
		// Takes the first non-empty provider name. Empty entries are skipped.
		for (String provName : connectedProviders) {
			if (provName.length() > 0) {
				serverName = provName;
				break;
			}
		}	
		Method makeActivityFromSelector = CCChangeSetViewClass.getMethod("makeActivityFromSelector", String.class, String.class); //$NON-NLS-1$
		// The returned object is treated as an IGIObject. Its wrapped WVCM resource is extracted
		// and converted into a ClearCase activity object.
		Object wvcmResource = makeActivityFromSelector.invoke(CCChangeSetViewClass, uriString, serverName);
		Class<?> IGIObjectClass = Class.forName("com.ibm.rational.team.client.ui.xml.objects.IGIObject"); //$NON-NLS-1$
		Method getWvcmResource = IGIObjectClass.getMethod("getWvcmResource"); //$NON-NLS-1$
		Class<?> CCObjectFactoryClass = Class.forName("com.ibm.rational.clearcase.ui.objects.wvcm.CCObjectFactory"); //$NON-NLS-1$
		// Loaded through CCChangeSetView's class loader without initialisation, so the parameter
		// type matches the Class object that ClearCase's own methods declare. getMethod matches
		// parameter types by Class identity.
		Class<?> ResourceClass = Class.forName("javax.wvcm.Resource", false, CCChangeSetViewClass.getClassLoader()); //$NON-NLS-1$
		Method convertResource = CCObjectFactoryClass.getMethod("convertResource", ResourceClass); //$NON-NLS-1$
		Object ccActivity = convertResource.invoke(CCObjectFactoryClass, getWvcmResource.invoke(wvcmResource, (Object[]) null));
		Method getProviderFactory = CcProviderFactoryClass.getMethod("getProviderFactory"); //$NON-NLS-1$
		Object ccxProviderFactory = getProviderFactory.invoke(CcProviderFactoryClass);
		Method getServer = CcProviderFactoryClass.getMethod("getServer", String.class); //$NON-NLS-1$
		Object server = getServer.invoke(ccxProviderFactory, serverName);
		Class<?> CCActivityClass = Class.forName("com.ibm.rational.clearcase.ui.objects.CCActivity"); //$NON-NLS-1$
		Class<?> ICCServerClass = Class.forName("com.ibm.rational.clearcase.ui.model.ICCServer"); //$NON-NLS-1$
		Method setServer = CCActivityClass.getMethod("setServerContext", ICCServerClass); //$NON-NLS-1$
		// The server context must be set on the activity before the dialog is built, because the
		// dialog receives this same object.
		setServer.invoke(ccActivity, server);
		// Open the ClearCase property dialog for the activity
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceManager prefManager = new PreferenceManager();
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				try {
					Class<?> PropertyDialog = Class.forName("com.ibm.rational.clearcase.ui.dialogs.properties.PropertyDialog"); //$NON-NLS-1$
					Class<?> ICTObjectClass = Class.forName("com.ibm.rational.clearcase.ui.model.ICTObject"); //$NON-NLS-1$
					Constructor<?> ctor = PropertyDialog.getConstructor(Shell.class, PreferenceManager.class, ICTObjectClass);
					Object dialog = ctor.newInstance(shell, prefManager, ccActivity);
					Method open = PropertyDialog.getMethod("open"); //$NON-NLS-1$
					open.invoke(dialog, (Object[]) null);
				} catch (Exception e) {
					JFaceUtils.showError(Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, Messages.ActivityHyperlinkHandler_ERROR_OPENING_ACTIVITY, e);
					StatusUtil.log(this, e);
				}
			}
		});

		return Status.OK_STATUS;
	}

	private IStatus invoke7_1_0_XProperties(String uriString, Class<?> CCChangeSetViewClass) throws PartInitException, 
	ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class<?> CCObjectFactoryClass = Class.forName("com.ibm.rational.clearcase.ui.objects.wvcm.CCObjectFactory"); //$NON-NLS-1$
		Method convertUriString = CCObjectFactoryClass.getMethod("convertUriString", String.class); //$NON-NLS-1$
		// A null receiver makes this a static call. A null result means the string did not name an
		// activity, which is reported as an IllegalArgumentException.
		Object ucmActivity = convertUriString.invoke((Object[]) null, uriString);
		if (ucmActivity == null) {
			throw new IllegalArgumentException("activity string could not be converted: " + uriString); //$NON-NLS-1$
		}				
		Class<?> MultiInstanceViewManager = Class.forName("com.ibm.rational.team.client.ui.views.MultiInstanceViewManager"); //$NON-NLS-1$
		Method getManager = MultiInstanceViewManager.getMethod("getManager"); //$NON-NLS-1$
		Object manager = getManager.invoke((Object[]) null);
		// The view is looked up by its id, which is the CCChangeSetView class name, together with
		// the activity object.
		Method findView = MultiInstanceViewManager.getMethod("findView", String.class, Object.class, Object.class, Boolean.TYPE);
		Object view = findView.invoke(manager, "com.ibm.rational.clearcase.ui.view.changeset.CCChangeSetView", ucmActivity, null, true);
		if (view == null) {
			throw new IllegalArgumentException("Change-set view was not found"); //$NON-NLS-1$
		}				
		Class<?> IGIObjectClass = Class.forName("com.ibm.rational.team.client.ui.xml.objects.IGIObject"); //$NON-NLS-1$
		Class<?> ResourceClass = Class.forName("javax.wvcm.Resource", false, CCChangeSetViewClass.getClassLoader()); //$NON-NLS-1$
		Method populateView = CCChangeSetViewClass.getMethod("populateView", IGIObjectClass, ResourceClass); //$NON-NLS-1$
		// The varargs call passes the activity as the IGIObject argument and null for the Resource
		// argument.
		populateView.invoke(view, ucmActivity, (Object[]) null);
		return Status.OK_STATUS;
	}

	/**
	 * Declared in probe order, and each constant is the level reached after one more successful
	 * probe in open2.
	 */
	enum CCRCVersion {
		NONE, 
		CCRC_7_1, 
		CCRC_7_1_0_X, 
		CCRC_7_1_1_OR_ABOVE
	}	
}
