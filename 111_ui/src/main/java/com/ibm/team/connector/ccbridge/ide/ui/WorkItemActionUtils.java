/*
 * Static helpers that connect the work-item client to an external version-control UI, which this
 * code reaches only through reflection. Selector strings are parsed by two regular expressions
 * into URI, friendly-name and predecessor parts, and getCcrcSelector builds the strings those
 * patterns read back. Class.forName probes find which external interfaces and methods are present,
 * and from them the bridge type and client level are derived. Dialogs run through
 * JFaceUtils.syncExec and hand their results back through one-element arrays. An OpContext carries
 * a cancel flag and view tag across convertUriString, findVersionInView and promptForView, so once
 * one step cancels, the later steps do nothing.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CommandProvider;
import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConnectToRepoAndProjAreaJob;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Has only static members; an instance is created only inside getMutexJobRule, because
 * MutexJobRule is a non-static inner class.
 */
public class WorkItemActionUtils {
	/**
	 * Result of getAssociationAllowedStatus; every value except ASSOCIATABLE carries a localized
	 * error message for the user.
	 */
	public enum ASSOC_STATUS {
		ASSOCIATABLE,
		UCM_VERSION(Messages.WorkItemActionUtils_ERROR_UCM_VERSION),
		RESOURCE_UNCONTROLLED(Messages.WorkItemActionUtils_ERROR_RESOURCE_UNCONTROLLED),
		RESOURCE_IN_UCMVIEW(Messages.WorkItemActionUtils_ERROR_RESOURCE_IN_UCMVIEW),
		RESOURCE_OFFLINE(Messages.WorkItemActionUtils_ERROR_RESOURCE_OFFLINE),
		RESOURCE_UNKNOWN(Messages.WorkItemActionUtils_ERROR_RESOURCE_UNKNOWN);

		private final String errorString;

		/**
		 * Only ASSOCIATABLE counts as success; callers show getErrorMessage for any other value.
		 */
		public boolean isOK() {
			if (this == ASSOCIATABLE) return true;
			return false;
		}

		ASSOC_STATUS(String msg) {
			errorString = msg;
		}

		/**
		 * Used only by ASSOCIATABLE, so getErrorMessage returns null for that value.
		 */
		ASSOC_STATUS() {
			this.errorString = null;
		}

		public String getErrorMessage() {
			return errorString;
		}

	}

	/**
	 * Returned by getJazzTaskProviderType, which picks the first provider interface it can load.
	 */
	public enum BRIDGE_TYPE{
		NONE,
		CCRC,
		SCM_ADAPTER,
		CTE;
	}

	/**
	 * Listed from lowest to highest level; determineCCRCVersion returns the last one whose probe
	 * passed.
	 */
	public enum CCRCVersion{
		NONE,
		CCRC_7_1,
		CCRC_7_1_0_X,
		CCRC_7_1_1,
		CCRC_7_1_1_1,
		CCRC_7_1_2;
	}

	/**
	 * Lazy groups: group 1 stops at the first ",activity_selector:" and group 2 at the next comma,
	 * so "uri:U,activity_selector:N," gives U and N; DOTALL lets either group span line breaks.
	 */
	private static final Pattern ACTIVITY_SELECTOR_PATTERN = Pattern.compile("uri:(.*?),activity_selector:(.*?),(.*?)", Pattern.DOTALL); //$NON-NLS-1$
	/**
	 * Group 3 is possessive and takes the whole rest of the string, so
	 * "uri.ver:U,version_extended_path:P,pred.ver:Q" gives U, P and "pred.ver:Q".
	 */
	private static final Pattern VERSION_SELECTOR_PATTERN = Pattern.compile("uri.ver:(.*?),version_extended_path:(.*?),(.*+)", Pattern.DOTALL); //$NON-NLS-1$
	public static final String PLUGIN_ID = "com.ibm.team.connector.ccbridge.ide.ui"; //$NON-NLS-1$
	/**
	 * getVersionFile treats any gpath containing this text as a checked-out version and splits it
	 * at ATAT.
	 */
	private static final String CHECKEDOUT = "CHECKEDOUT"; //$NON-NLS-1$
	private static final String ATAT = "@@"; //$NON-NLS-1$


	/**
	 * Tries the activity pattern before the version pattern; a string that matches neither gives
	 * null.
	 */
	public static ClearCaseWorkItemLink matchResourceType(String selector) {
		Matcher activityMatcher = ACTIVITY_SELECTOR_PATTERN.matcher(selector);
		if (activityMatcher.find()) {
			return ClearCaseWorkItemLink.ACT_WI_LINK_TYPE;
		} else {
			Matcher versionMatcher = VERSION_SELECTOR_PATTERN.matcher(selector);
			if (versionMatcher.find()) {
				return ClearCaseWorkItemLink.VER_WI_LINK_TYPE;
			}
		}

		return null;
	}

	/**
	 * When the type is null, the private overload falls back to the version pattern, which has
	 * already failed, so the result is null.
	 */
	public static String matchUriSelector(String selector) {
		return matchUriSelector(selector, matchResourceType(selector));
	}

	public static String matchFriendlySelector(String selector) {
		return matchFriendlySelector(selector, matchResourceType(selector));
	}

	/**
	 * Returns the text after the friendly name only if it starts with "pred.ver:", with that colon
	 * changed to "=", e.g. "pred.ver:Q" becomes "pred.ver=Q"; otherwise null.
	 */
	public static String matchPredecessorSelector(String selector) {
		Matcher m = VERSION_SELECTOR_PATTERN.matcher(selector);
		if(m.find()) {
			String group = m.group(3);
			if(group.indexOf("pred.ver:") == 0) { //$NON-NLS-1$
				return group.replace("pred.ver:", "pred.ver="); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	/**
	 * Any type except ACT_WI_LINK_TYPE, null included, is parsed with the version pattern.
	 */
	private static String matchUriSelector(String selector, ClearCaseWorkItemLink type) {
		Matcher m = type == ClearCaseWorkItemLink.ACT_WI_LINK_TYPE ? ACTIVITY_SELECTOR_PATTERN.matcher(selector)
				: VERSION_SELECTOR_PATTERN.matcher(selector);
		if(m.find()) {
			return m.group(1);
		}
		return null;
	}


	/**
	 * Same pattern choice as matchUriSelector, but returns group 2, the friendly name.
	 */
	private static String matchFriendlySelector(String selector, ClearCaseWorkItemLink type) {
		Matcher m = type == ClearCaseWorkItemLink.ACT_WI_LINK_TYPE ? ACTIVITY_SELECTOR_PATTERN.matcher(selector)
				: VERSION_SELECTOR_PATTERN.matcher(selector);
		if(m.find()) {
			return m.group(2);
		}
		return null;
	}


	/**
	 * Returns the only logged-in repository, or null when none is logged in; with two or more it
	 * asks the user, and a canceled dialog also gives null.
	 */
	public static Object findLoggedInRepo() {

		// Trying to use one of the known repositories
		Collection<? extends Object> loggedInRepos = ClearCaseWorkItemOps.getLoggedInRepos();
		if(loggedInRepos.size() == 1){
			return loggedInRepos.iterator().next();
		}
		else if (loggedInRepos.isEmpty()) {
			return null;
		}
		else {
			// An anonymous Runnable cannot assign a local variable, so the choice comes out
			// through this array, which is read right after syncExec.
			final Object[] finalResult = new Object[1];
			JFaceUtils.syncExec(new Runnable(){
				public void run() {
					ListDialog dialog = new ListDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					dialog.setTitle(Messages.WorkItemActionUtils_TITLE_SELECT_TEAM_REPOSITORY);
					dialog.setMessage(Messages.WorkItemActionUtils_MESSAGE_SELECT_TEAM_REPOSITORY);
					dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
					dialog.setContentProvider(new ArrayContentProvider());
					Object[] input = loggedInRepos.toArray();
					dialog.setInput(input);
					// The first repository is preselected, so pressing OK at once picks it.
					dialog.setInitialSelections(new Object[]{input[0]});
					if (dialog.open() == Window.OK) {
						Object[] result = dialog.getResult();
						if (result != null && result.length > 0) {
							finalResult[0] = result[0];
						}
					}
				}
			});
			return finalResult[0];
		}
	}

	/**
	 * When given a List, only its first element is checked. Checks run in order: the
	 * extendable-activity interface, which is skipped if it cannot be loaded; the activity class
	 * name; the version class name; then IActionFilter attributes. Any other object gives
	 * RESOURCE_UNKNOWN.
	 */
	static ASSOC_STATUS getAssociationAllowedStatus(Object obj) {
		if (obj instanceof List) {
			obj = ((List) obj).get(0);
		}
		try {
			Class<?> extendableStpActivityClass = getExtendableStpActivityInterface();
			if (extendableStpActivityClass.isInstance(obj)) {
				return ASSOC_STATUS.ASSOCIATABLE;
			}

		}
		catch (ClassNotFoundException e) {

		}

		// Compares class names as strings, so the external classes are not needed at compile time.
		if (obj.getClass().getName().equals("com.ibm.rational.clearcase.activity.CMActivity")) { //$NON-NLS-1$
			return ASSOC_STATUS.ASSOCIATABLE;
		}

		if (obj.getClass().getName().equals("com.ibm.rational.clearcase.ui.objects.wvcm.GICCVersion")) { //$NON-NLS-1$
			// A GICCVersion that is not an IActionFilter also fails the generic check below and
			// ends as RESOURCE_UNKNOWN.
			if (obj instanceof IActionFilter) {
				IActionFilter objFilter = (IActionFilter)obj;
				// test if it is a UCM ClearCase Version
				return objFilter.testAttribute(objFilter, "isUcmVersion", "true") ? ASSOC_STATUS.UCM_VERSION : ASSOC_STATUS.ASSOCIATABLE; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (obj instanceof IActionFilter) {
			IActionFilter objFilter = (IActionFilter)obj;
			ASSOC_STATUS ret = ASSOC_STATUS.ASSOCIATABLE;
			// The order sets precedence: an uncontrolled resource is reported before a UCM view,
			// and a UCM view before offline; only the first failing test is returned.
			if (!objFilter.testAttribute(objFilter, "isControlled", "true")) { //$NON-NLS-1$ //$NON-NLS-2$
				ret = ASSOC_STATUS.RESOURCE_UNCONTROLLED;
			} else if (!objFilter.testAttribute(objFilter, "isUcmView", "false")) { //$NON-NLS-1$ //$NON-NLS-2$
				ret = ASSOC_STATUS.RESOURCE_IN_UCMVIEW;
			} else if (!objFilter.testAttribute(objFilter, "hideWhenDisconnected", "false")) { //$NON-NLS-1$ //$NON-NLS-2$
				ret = ASSOC_STATUS.RESOURCE_OFFLINE;
			}
			return ret;

		}
		return ASSOC_STATUS.RESOURCE_UNKNOWN;
	}

	/**
	 * contains and isConflicting are true for any MutexJobRule, even a different instance, so jobs
	 * that use these rules run one at a time.
	 */
	private class MutexJobRule implements ISchedulingRule {

		public boolean contains(ISchedulingRule rule) {

			if(rule instanceof MutexJobRule) { return true; }
			return false;
		}
		public boolean isConflicting(ISchedulingRule rule) {
			if(rule instanceof MutexJobRule) { return true; }
			return false;
		}

	}

	public static ISchedulingRule getMutexJobRule() {
		// Each call builds a new outer and a new inner object; this is enough, because conflicts
		// are decided by type, not by identity.
		return (new WorkItemActionUtils()).new MutexJobRule();
	}

	/**
	 * Each probe is reached only if the one before it passed, and the first missing class or
	 * method ends the search. For example, if the change-set view and extendable-activity classes
	 * load but openInstanceFromRTC is missing, the result is CCRC_7_1_0_X.
	 */
	public static CCRCVersion determineCCRCVersion() {
		CCRCVersion ccrcVersion = CCRCVersion.NONE;
		try {
			Class<?> ccChangeSetViewClass = getCCChangeSetViewClass();
			ccrcVersion = CCRCVersion.CCRC_7_1;

			// check for CCRC 7.1.0.x service levels
			getExtendableStpActivityInterface();
			ccrcVersion = CCRCVersion.CCRC_7_1_0_X;

			// check for CCRC 7.1.1 service level
			ccChangeSetViewClass.getMethod("openInstanceFromRTC",Object.class); //$NON-NLS-1$
			ccrcVersion = CCRCVersion.CCRC_7_1_1;

			// check for CCRC 7.1.1.1 service level
			getJazzTaskProviderInterface();
			ccrcVersion = CCRCVersion.CCRC_7_1_1_1;

			// check for CCRC 7.1.2 service level
			ccChangeSetViewClass.getMethod("runActionFromRTC",Object.class,String.class); //$NON-NLS-1$
			ccrcVersion = CCRCVersion.CCRC_7_1_2;

		} catch (NoSuchMethodException e) {
			// Ignore
		} catch(ClassNotFoundException e) {
			// Ignore

		}

		return ccrcVersion;
	}


	/**
	 * Precedence is CTE, then CCRC, then SCM_ADAPTER; NONE is returned only when none of the three
	 * interfaces loads.
	 */
	public static BRIDGE_TYPE getJazzTaskProviderType() {
		try {
			Class.forName("com.ibm.rational.team.client.ui.external.extensions.interfaces.IAdvancedTaskProvider"); //$NON-NLS-1$
			return BRIDGE_TYPE.CTE;
		} catch (ClassNotFoundException ctException) {
			try {
				Class.forName("com.ibm.rational.team.client.ui.external.extensions.interfaces.IJazzTaskProvider"); //$NON-NLS-1$
				return BRIDGE_TYPE.CCRC;
			} catch(ClassNotFoundException ccrcException) {

				try {
					Class.forName("com.ibm.rational.clearcase.extensions.IJazzTaskProvider"); //$NON-NLS-1$
					return BRIDGE_TYPE.SCM_ADAPTER;
				} catch (ClassNotFoundException scmException) {

				}


			}
		}
		return BRIDGE_TYPE.NONE;
	}

	public static Class<?> getJazzTaskProviderInterface() throws ClassNotFoundException{

		try {
			// If neither interface loads, the ClassNotFoundException from the fallback lookup goes
			// to the caller.
			Class<?> advancedTaskProviderHandle = Class.forName("com.ibm.rational.team.client.ui.external.extensions.interfaces.IAdvancedTaskProvider"); //$NON-NLS-1$
			return advancedTaskProviderHandle;
		} catch (ClassNotFoundException e) {
			Class<?> jazzTaskProviderHandle = Class.forName("com.ibm.rational.team.client.ui.external.extensions.interfaces.IJazzTaskProvider"); //$NON-NLS-1$
			return jazzTaskProviderHandle;
		}


	}

	public static Class<?> getJazzTaskAssociationProviderInterface() throws ClassNotFoundException{
		Class<?> advancedTaskAssociationProviderHandle = Class.forName("com.ibm.rational.team.client.ui.external.extensions.interfaces.ICCTaskAssociationProvider"); //$NON-NLS-1$
		return advancedTaskAssociationProviderHandle;
	}

	public static Class<?> getJazzTaskProviderSCMInterface() throws ClassNotFoundException{

		Class<?> jazzTaskProviderHandle = Class.forName("com.ibm.rational.clearcase.extensions.IJazzTaskProvider"); //$NON-NLS-1$
		return jazzTaskProviderHandle;
	}

	public static Class<?> getCCObjectFactoryClass() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.clearcase.ui.objects.wvcm.CCObjectFactory"); //$NON-NLS-1$
	}

	public static Class<?> getCCChangeSetViewClass() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.clearcase.ui.view.changeset.CCChangeSetView"); //$NON-NLS-1$
	}

	public static Class<?> getExtendableStpActivityInterface() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.clearcase.ui.objects.wvcm.IExtendableStpActivity"); //$NON-NLS-1$
	}

	public static Class<?> getWorkbenchFileInterface() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.team.client.ui.actions.IWorkbenchFile"); //$NON-NLS-1$
	}

	public static Class<?> getIGIObjectInterface() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.team.client.ui.xml.objects.IGIObject"); //$NON-NLS-1$
	}

	public static Class<?> getEclipsePluginClass() throws ClassNotFoundException {
		return Class.forName("com.ibm.rational.clearcase.ui.plugin.EclipsePlugin"); //$NON-NLS-1$
	}

	/**
	 * Objects that are not IActionFilter are never treated as directory versions.
	 */
	public static boolean isDirectoryVersion(Object obj){
		if (obj instanceof IActionFilter) {
			IActionFilter objFilter = (IActionFilter)obj;
			return objFilter.testAttribute(obj, "isDirectoryVersion", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;

	}

	public static String uriToString(URI ccObjectUri) {
		StringBuilder builder = new StringBuilder();
		// This "uri: " form, with its space, is the string that convertUriString passes to the
		// factory method.
		builder.append("uri: ").append(ccObjectUri.toString()); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * The fields are volatile because UI-thread runnables set them while the calling thread reads
	 * them. One context is shared across a chain of calls; once it is canceled, convertUriString
	 * and findVersionInView return null until reset is called.
	 */
	public static class OpContext {
		private volatile boolean cancel = false;
		private volatile String viewTag = null;
		public boolean isCanceled() {
			return cancel;
		}
		public void setCancel() {
			this.cancel = true;
		}
		public String getViewTag() {
			return viewTag;
		}
		/**
		 * A tag that is only whitespace counts as no tag, which makes findVersionInView prompt.
		 */
		public boolean hasViewTag() {
			return (viewTag != null && viewTag.trim().length() > 0);
		}
		public void setViewTag(String viewTag) {
			this.viewTag = viewTag;
		}

		/**
		 * Resets the context
		 */
		public void reset() {
			this.cancel = false;
			this.viewTag =null;
		}
	}



	/**
	 * The lock on the class allows only one conversion at a time. The factory's static
	 * convertUriString is called by reflection on the UI thread. If the context is already
	 * canceled, nothing is called and null is returned.
	 */
	public static Object convertUriString(URI uri, OpContext context) throws Exception {
		final Object ccObject[] = new Object[1];
		synchronized (WorkItemActionUtils.class) {
			JFaceUtils.syncExec(new Runnable() {
				public void run() {
					if (!context.isCanceled())
					{
						try {
							Method convertUriString = getCCObjectFactoryClass().getMethod("convertUriString", String.class); //$NON-NLS-1$
							ccObject[0] = convertUriString.invoke(null, uriToString(uri));
						}
						catch (Exception ex) {
							// The exception is stored instead of thrown, so that it can be
							// rethrown on the calling thread below.
							ccObject[0] = ex;
						}
						// A null result or a failure cancels the shared context, so later
						// conversions with the same context skip their work.
						if (ccObject[0] instanceof Exception || ccObject[0] == null) {
							context.setCancel();
						}
					}
				}
			});
			if (ccObject[0] instanceof Exception) {
				throw (Exception)ccObject[0];
			}
		}
		return ccObject[0];
	}


	/**
	 * The getAdapter result is thrown away; the call is only a probe. If it throws, including when
	 * the object is null or not IAdaptable, the view context is cleared, the OpContext is reset
	 * and the conversion is tried once more. Exceptions from that retry go to the caller.
	 */
	public static Object getCTEVersionResourceInValidViewContext(URI ccResourceURI, OpContext context) throws Exception{
		Object ccObject = convertUriString(ccResourceURI, context);
		try{
			((IAdaptable)ccObject).getAdapter(getWorkbenchFileInterface());
		}catch(Exception e){
			clearCTEViewContext();
			context.reset();
			ccObject = convertUriString(ccResourceURI, context);
		}
		return ccObject;
	}

	//wipes out CTE View context
	public static void clearCTEViewContext() throws ClassNotFoundException, InvocationTargetException, IllegalAccessException{
		// Methods are matched by name only, among the public methods; if a name is overloaded, the
		// last match in the array wins.
		Class<?> pluginClazz = getEclipsePluginClass();
		Method[] methods = pluginClazz.getMethods();
		Method getDefaultMethod = null;
		Method setVersionCurrentViewMethod = null;
		for (Method method : methods) {
			if ("getDefault".equals(method.getName())) { //$NON-NLS-1$
				getDefaultMethod = method;
			}
			else if ("setVersionCurrentView".equals(method.getName())) { //$NON-NLS-1$
				setVersionCurrentViewMethod = method;
			}
		}

		// getDefault is called statically to get the plugin instance. The argument is wrapped in
		// an Object array so that reflection passes one null argument instead of treating null as
		// a missing argument array.
		Object pluginObj = getDefaultMethod.invoke(null);
		//set the view context to null
		setVersionCurrentViewMethod.invoke(pluginObj, new Object[]{null});
	}

	public static void openFileInEditor(File file) throws PartInitException {
		CCFileEditorInput editorInput = new CCFileEditorInput(file);
		// Requires an active workbench window and page; the editor id comes from the
		// CCFileEditorInput.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.openEditor(editorInput, editorInput.getEditorId(), true);
	}

	/**
	 * Finds the view path for a version of CC ObjectVersion URI.
	 *
	 * @param cc The CaseLib object.
	 * @param context The OpContext supplying the view tag, and the cancel flag.
	 * @return The view path of the version in the selected view. <code>null</code> if user canceled, or version not found.
	 */
	public static String findVersionInView(URI uri, CCaseLib cc, OpContext context) throws WvcmException {
		// A context canceled earlier returns null without prompting.
		if (context.isCanceled())
			return null;
		// Prompts when no tag is stored or the stored tag is no longer a valid view; the prompt
		// itself may cancel.
		if (!context.hasViewTag() || !cc.isViewValid(context.getViewTag(), null)) {
			promptForView(cc, context);
			if (context.isCanceled())
				return null;
		}
		// Resolves the URI to a path inside the chosen view.
		String gp = cc.gpath(uri.toString(), context.getViewTag(), null);

		return gp;
	}

	/**
	 * Prompts for a view tag and stores it in the context.
	 *
	 * @param cc The CaseLib object.
	 * @param context The OpContext supplying the view tag, and the cancel flag.
	 */
	private static void promptForView(CCaseLib cc, OpContext context) throws WvcmException {
		// The dialog is built on the calling thread but opened through syncExec; it starts with
		// the current tag, which may be null.
		final InputDialog input = new InputDialog(
			JFaceUtils.getWorkbenchPage().getWorkbenchWindow().getShell(),
			Messages.WorkItemActionUtils_TITLE_SELECT_VIEW,
			Messages.WorkItemActionUtils_MESSAGE_SELECT_VIEW,
			context.getViewTag(), null);
		JFaceUtils.syncExec(new Runnable() {
			public void run() {
				input.open();
			}
		});
		// Canceling or entering an empty tag sets the cancel flag quietly; an invalid tag sets it
		// and throws with reason CONFLICT. Only a valid tag is stored.
		if (input.getReturnCode() == Window.CANCEL) {
			context.setCancel();
			return;
		}
		String tag = (String) input.getValue();
		if (tag.length() == 0) {
			context.setCancel();
			return;
		}
		if (!cc.isViewValid(tag, null)) {
			context.setCancel();
			throw new WvcmException(NLS.bind(Messages.WorkItemActionUtils_ERROR_INVALID_VIEW, tag),
					WvcmException.ReasonCode.CONFLICT);
		}
		context.setViewTag(tag);
	}


	/**
	 * Extracts the proper ClearCase version path out of a provided gpath that may or may not be a "CHECKEDOUT" path.
	 * This method will prompt the user to continue if the provided gpath is for a "CHECKEDOUT" version.
	 *
	 * @param gpath the gpath version path.
	 * @return The proper File object to represent the version or <code>null</code> when the user declines to open the file.
	 */
	public static File getVersionFile(String gpath) {
		// A null gpath, for example from a canceled findVersionInView, gives null without a
		// dialog.
		if (gpath == null) {
			return null;
		}
		if (gpath.indexOf(CHECKEDOUT) != -1) {
			if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),Messages.WorkItemActionUtils_TITLE_SELECT_VIEW,Messages.WorkItemActionUtils_MESSAGE_OPEN_CHECKED_OUT_VERSION)) {
				return null;
			}
			// If the split at "@@" gives exactly two parts, the element path before it is used.
			// For example, "/v/a.c@@/main/CHECKEDOUT" becomes "/v/a.c". Any other split keeps the
			// full gpath.
			String split[] = gpath.split(ATAT);
			if (split.length == 2) {
				return new File(split[0]);
			}
		}
		return new File(gpath);
	}

	/**
	 * Determines if ClearCase is installed or not.
	 *
	 * @return <code>true</code> when ClearCase is installed and available, <code>false</code> otherwise.
	 */
	public static boolean isClearCaseInstalled() {
		// Only checks that the command process can be started; the process is not waited on, and
		// its exit status is not read.
		try {
			ProcessBuilder pb = new ProcessBuilder(CommandProvider.CT, "quit"); //$NON-NLS-1$
			pb.start();
			return true;
		} catch (IOException ioe) {
			return false;
		}

	}



	public static Collection<ILink> selectWorkItemsDialog(
			Collection<ILink> links, String title, String message) throws TeamRepositoryException{
		// Every link target must resolve to an IWorkItemHandle, or the cast below throws.
		final Collection<IWorkItem> targets = ClearCaseWorkItemOps.findWorkItems(links, new NullProgressMonitor());
		final Map<ILink, UUID> linkToUuid = new HashMap<ILink, UUID>(links.size());
		for (ILink link : links) {
			// Each link is keyed to the UUID of its target work item, so that selected work items
			// can be mapped back to links.
			linkToUuid.put(link, ((IWorkItemHandle)link.getTargetRef().resolve()).getItemId());
		}
		JFaceUtils.syncExec(new Runnable() {
			public void run() {
				ListSelectionDialog dialog = new ListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						targets,
						new ArrayContentProvider(),
						LabelProviders.createLabelProvider(new ElementRemovedNotifierImpl()),
						message);
				dialog.setTitle(title);

				if (dialog.open() == Window.OK) {
					Object[] result = dialog.getResult();
					List<UUID> uuids = new ArrayList<UUID>(result.length);
					for (Object workitem : result) {
						if (workitem instanceof IWorkItem)
							uuids.add(((IWorkItem)workitem).getItemId());
					}
					// Removing through the values view drops whole entries, so only links whose
					// work item was checked stay. Two links to the same work item both stay.
					linkToUuid.values().retainAll(uuids);
				} else {
					// Canceling clears the map, so the result is an empty collection, not null.
					linkToUuid.clear();
				}
			}
		});
		// The returned collection is the map's key-set view.
		return linkToUuid.keySet();
	}



	/**
	 * If no repository is given and none is logged in: with several defined, the user picks one;
	 * with one, it is used; with none, the connect action runs and the logged-in list is read
	 * again. A given repository is registered first. Any chosen repository is logged in if needed
	 * and returned alone.
	 */
	public static Collection<ITeamRepository> loginToAvailableRepository(
			ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		Collection<ITeamRepository> repos = ClearCaseWorkItemOps.getLoggedInRepos();
		if (repo == null && repos.isEmpty()) {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			if (repositories.length > 1) {
				final ITeamRepository[] selected = new ITeamRepository[1];
				final ITeamRepository[] finalRepositories = repositories;
				JFaceUtils.syncExec(new Runnable() {
					public void run() {
						ElementListSelectionDialog dialog = new ElementListSelectionDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								new StandardLabelProvider(new ElementRemovedNotifierImpl()));
						dialog.setTitle(Messages.WorkItemActionUtils_TITLE_SELECT_TEAM_REPOSITORY);
						dialog.setMessage(Messages.WorkItemActionUtils_MESSAGE_SELECT_TEAM_REPOSITORY_TO_LOGIN);
						dialog.setElements(finalRepositories);
						if (dialog.open() == Window.OK) {
							selected[0] = (ITeamRepository)dialog.getFirstResult();
						}
					}
				});
				// If the selection dialog is canceled, repo stays null and the empty logged-in
				// list is returned.
				if (selected[0] != null) {
					repo = selected[0];
				}
			}
			else if (repositories.length == 1) {
				repo = repositories[0];
			}
			else {	// Need to prompt for a repository
				JFaceUtils.syncExec(new Runnable() {
					public void run() {
						new ConnectProjectAreasAction().run();
					}
				});
				repos = ClearCaseWorkItemOps.getLoggedInRepos();
			}
		}
		else if (repo != null) {
			// Register the repository with the team platform
			TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
		}
		if (repo != null) {
			if (!repo.loggedIn()) {
				repo.login(monitor);
			}
			repos = Collections.singletonList(repo);
		}
		// done is called on the success path; an exception from login skips it.
		monitor.done();
		return repos;
	}

	/**
	 * Reads the "verifyExcept" property as a JSON array and keeps each element's toString. For new
	 * work items, "internalState" and "id" are added only if missing, so the list never holds them
	 * twice.
	 */
	private static List<String> lookupQueryExceptions(Properties queryContext, boolean isNew)
	throws IOException {
		List<String> result = new ArrayList<String>();
		String exceptionJSon = queryContext.getProperty("verifyExcept"); //$NON-NLS-1$
		if (exceptionJSon != null) {
			JSONArray exceptions = JSONArray.parse(new StringReader(exceptionJSon));
			for (Object exception: exceptions) {
				result.add(exception.toString());
			}
		}
		if (isNew) {
			// Adding these attributes to skip validation of them.
			if (!result.contains("internalState")) //$NON-NLS-1$
				result.add("internalState"); //$NON-NLS-1$
			if (!result.contains("id")) //$NON-NLS-1$
				result.add("id"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Returns true if the work item matches the stored query, or the project area's default query
	 * when none is stored. With a shell, a failed match asks the user whether to go on, and the
	 * answer becomes the result. Without a shell, the failure is logged as INFO and false is
	 * returned. If there is no client or no work item, the result is true.
	 */
	public static boolean validateWorkItemByQuery(IWorkItemHandle handle, Properties queryContext,
			final Shell parentShell, boolean isNew, IProgressMonitor monitor) {
		boolean result = true;
		IWorkItemClient client = (IWorkItemClient) ((ITeamRepository)handle.getOrigin()).getClientLibrary(IWorkItemClient.class);
		String errorMsg = new String();
		if (client != null) {
			IWorkItemWorkingCopyManager manager = client.getWorkItemWorkingCopyManager();
			// Three units of work: connecting the working copy, fetching the expression and
			// evaluating it.
			monitor.beginTask(Messages.WorkItemActionUtils_ACTION_VALIDATE_WORK_ITEM, 3);
			try {
				manager.connectCurrent(handle, IWorkItem.FULL_PROFILE, new SubProgressMonitor(monitor, 1));
				WorkItemWorkingCopy copy = manager.getWorkingCopy(handle);
				IWorkItem workItem = copy.getWorkItem();
				if(workItem != null){
					IEvaluationContext context = new ClientEvaluationContext(workItem.getProjectArea());
					TaskProviderExpressionEvaluator eval = new TaskProviderExpressionEvaluator(workItem, context,
							lookupQueryExceptions(queryContext, isNew));
					// Verbose output is turned on only when there is no shell to show the result
					// in.
					eval.setVerbose(parentShell == null);
					Expression exp = null;
					IQueryDescriptorHandle query = ConnectToRepoAndProjAreaJob.lookupQueryDescriptor(queryContext);
					if (query != null) {
						exp = ClearCaseWorkItemOps.getQueryExpression(query, new SubProgressMonitor(monitor, 1));
					}
					else {
						exp = ClearCaseWorkItemOps.getDefaultQueryExpression(workItem.getProjectArea(), new SubProgressMonitor(monitor, 1));
					}
					result = eval.evaluate(exp, new SubProgressMonitor(monitor, 1));
					errorMsg = eval.getErrorMessage();
				}
			}
			catch(Exception e){
				// Any failure while connecting, fetching or evaluating counts as a failed
				// validation, and its message is shown.
				errorMsg = e.getMessage();
				result = false;

			}
			finally {
				// The working copy is disconnected even on failure, so it does not stay connected
				// to the manager.
				manager.disconnect(handle);
				monitor.done();
			}
		}

		if (!result && parentShell != null) {
			final String message = isNew ? (String) Messages.WorkItemActionUtils_MESSAGE_CONFIRM_CREATE_WORK_ITEM : (String) Messages.WorkItemActionUtils_MESSAGE_CONFIRM_SELECT_WORK_ITEM;
			final Boolean[] questionResult = new Boolean[1];
			final String errorMessage = errorMsg;
			JFaceUtils.syncExec(new Runnable() {
				public void run() {
					questionResult[0] = MessageDialog.openQuestion(parentShell, Messages.WorkItemActionUtils_TITLE_WORK_ITEM_VALIDATION,
							NLS.bind(message, errorMessage));
				}
			});
			// Read after syncExec, when the runnable has filled it; unboxing needs a non-null
			// answer.
			result = questionResult[0];
		}else if(!result){
			StatusManager.getManager().handle(
					new Status(Status.INFO, PLUGIN_ID, errorMsg));
		}
		return result;
	}

	/**
	 * Each "dirtyState" event stores that event's working copy and sets its owner to the given
	 * contributor; other event types are ignored.
	 */
	static class SetOwnerWorkingCopyListener implements IWorkingCopyListener{

		IContributor contributor;
		WorkItemWorkingCopy workingCopy;

		public SetOwnerWorkingCopyListener(IContributor contrib){
			contributor = contrib;
		}

		public WorkItemWorkingCopy getWorkingCopy() {
			return workingCopy;
		}

		public void workingCopyEvent(WorkingCopyEvent event) {
			if("dirtyState".equals(event.getType())){ //$NON-NLS-1$
				workingCopy = event.getSource();
				workingCopy.getWorkItem().setOwner(contributor);
			}

		}

	}

	/**
	 * The listener is registered for the whole time the dialog is open and is removed in finally.
	 * Returns the created work item, or null when the dialog is canceled or there is no repository
	 * or client.
	 */
	public static IWorkItemHandle createWorkItem(IProjectAreaHandle projectArea, Properties queryContext, Shell parent){
		IWorkItemHandle result = null;
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
		if(repository != null){
			IContributor contributor = repository.loggedInContributor();
			IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
			if(client != null){
				IWorkItemWorkingCopyManager manager = client.getWorkItemWorkingCopyManager();
                SetOwnerWorkingCopyListener listener = new SetOwnerWorkingCopyListener(contributor);
				try{
				    manager.addWorkingCopyListener(listener);

					LightweightWorkItemCreationContext context = new LightweightWorkItemCreationContext(projectArea);
					TaskProviderWorkItemCreationDialog dialog = new TaskProviderWorkItemCreationDialog(parent, context);
					dialog.setQueryContext(queryContext);
					// Passes whatever working copy the listener has captured at this point, before
					// the dialog opens.
					dialog.setWorkingCopy(listener.getWorkingCopy());
					if(dialog.open() == Window.OK){
						result = dialog.getCreatedWorkItem();

					}
				} finally {
					manager.removeWorkingCopyListener(listener);
				}
			}
		}

		return result;
	}
	/**
	 * Generates a CC Remote Client (CCRC) selector based on the URI reference passed in.
	 *
	 * @param ref the URI reference of the link
	 * @return CCRC selector
	 */
	public static String getCcrcSelector(IURIReference ref) {
		// Builds the strings that the two patterns parse; the trailing comma is needed because
		// both patterns need a comma after the friendly name. For example, an activity link with
		// URI U and comment N gives "uri:U,activity_selector:N,". Other link types give null.
		ClearCaseWorkItemLink linkType = ClearCaseWorkItemLink.byName(ref.getLink().getLinkTypeId());
		String uriString = ref.getURI().toString();
		String friendlyName = ref.getComment();
		String sel = null;
		if (linkType.equals(ClearCaseWorkItemLink.ACT_WI_LINK_TYPE)) {
			sel = "uri:" + uriString + ",activity_selector:" + friendlyName + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if (linkType.equals(ClearCaseWorkItemLink.VER_WI_LINK_TYPE)) {
			sel = "uri.ver:" + uriString + ",version_extended_path:" + friendlyName + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sel;

	}


}
