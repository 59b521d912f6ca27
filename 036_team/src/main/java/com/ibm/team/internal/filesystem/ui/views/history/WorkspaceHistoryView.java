/*
 * Shows the history of a workspace or stream as a web page in an embedded browser and keeps that
 * page current. The constructor builds the browser, registers named callbacks that the page can
 * call to run Java hooks, and installs a location listener that keeps navigation on the history
 * page and opens other links outside the view. It then loads the input's URI. setInput adapts a
 * new input, updates the content description, subscribes to SCM change events on the workspace
 * connection and reloads; those events run a script that asks the page widget to update itself. A
 * preference listener reapplies the result count when preferences change, and dispose detaches
 * both listeners.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.AddStreamsHook;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.CompareHook;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.CreateWorkspaceHook;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.OpenChangesHook;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.ReplaceInWorkspaceHook;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.SelectUserHook;
import com.ibm.team.internal.filesystem.ui.views.history.hooks.ShowOperationHistoryHook;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.preferences.RecursivePreferenceListener;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.parts.PreferencesInputFactory;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings({"restriction"})
public class WorkspaceHistoryView extends AbstractPart implements IRefreshable, IReusablePart, IMenuProvider {
	// The update script looks up the page widget by this exact id with dijit.byId; if the page has
	// no widget with this id, the script finds null and does nothing.
	private static final String WIDGET_ID = "com_ibm_team_scm_web_ui_internal_view_browse_WorkspaceHistoryView_0"; //$NON-NLS-1$

    // Read with Boolean.getBoolean in getMenuContributions; if either system property is "true",
    // the copy-URL action is added to the menu.
    public static final String DEBUG_PROPERTY = "com.ibm.team.filesystem.WorkspaceHistoryView.debug"; //$NON-NLS-1$
    public static final String COPY_URL_PROPERTY = "com.ibm.team.filesystem.WorkspaceHistoryView.debug.copyURL"; //$NON-NLS-1$

    // Event categories the update listener subscribes to on the workspace connection; an event in
    // any of them schedules a page update.
    private static final Set<String> EVENTS = new HashSet<String>() {{
		add("com.ibm.team.scm.ChangeHistoryEvent.Deliver"); //$NON-NLS-1$
		add("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets"); //$NON-NLS-1$
		add("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined"); //$NON-NLS-1$
		add("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets"); //$NON-NLS-1$
		add("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet"); //$NON-NLS-1$
		add("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet"); //$NON-NLS-1$
		add("com.ibm.team.scm.HistoryRestructure"); //$NON-NLS-1$
		add("com.ibm.team.scm.Commit"); //$NON-NLS-1$
		add("bases"); //$NON-NLS-1$
		add("components"); //$NON-NLS-1$
		add("com.ibm.team.scm.ComponentHierarchyUpdate"); //$NON-NLS-1$
        add("com.ibm.team.scm.ConfigurationUpdate"); //$NON-NLS-1$
    }};
	
	// Merges a burst of change events into one script run on the UI thread. pendingUpdate is set
	// by the first request and cleared only when run finishes, so requests in between schedule
	// nothing extra.
	private class UpdateListener implements Runnable, IListener {
		private boolean pendingUpdate = false;
		public synchronized void requestUpdate() {
			if (!pendingUpdate) {
				pendingUpdate = true;
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (display != null && !display.isDisposed()) {
					display.asyncExec(this);
				}
			}
		}

		/**
		 * The event contents are ignored; a batch of any size leads to at most one pending update.
		 */
		public synchronized void handleEvents(List events) {
			requestUpdate();
		}

		/**
		 * Runs on the UI thread through asyncExec. It asks the page widget to update in place
		 * instead of reloading the URL, and skips the script when there is no browser.
		 */
		public synchronized void run() {
			if (fBrowser != null && fBrowser.getBrowser() != null) {
				final StringBuilder script = new StringBuilder();
				script.append("var view = require('dojo/main').dijit.byId('").append(WIDGET_ID).append("');"); //$NON-NLS-1$ //$NON-NLS-2$
				script.append("if (view != null) { view.update(); }"); //$NON-NLS-1$
				fBrowser.getBrowser().execute(script.toString());
			}
			// The flag is cleared even when no script ran, so the next event can schedule a new
			// run.
			pendingUpdate = false;
		}
	}

	private EmbeddedBrowser fBrowser;
    private WorkspaceHistoryViewInput input;
	private IWorkspaceConnection workspaceConnection;
	private UpdateListener updateListener;
	// This node is the one that preferenceListener watches, that setInput reads the count from and
	// that dispose detaches from.
	private IEclipsePreferences preferences = getPreferences();
	private RecursivePreferenceListener preferenceListener;
	private MenuExt menu;
	

    // setInput runs before fBrowser exists, so there it only sets input, the description and the
    // connection, and skips setRepository and setUrl. The final update() call then loads the page
    // once the browser is built.
    public WorkspaceHistoryView(HistoryPageSite viewSite, Object initialInput) {
		super(viewSite, initialInput);
		this.setInput(initialInput);

		final Composite editorBody = viewSite.getParent();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(editorBody);

		WidgetToolkit fToolkit = viewSite.getToolkit();
		Composite browserParent = fToolkit.createComposite(editorBody);
		GridLayoutFactory.fillDefaults().applyTo(browserParent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserParent);

		fBrowser = new EmbeddedBrowser(browserParent, viewSite.getOperationRunner());
		fBrowser.setNoUrlApology(Messages.WorkspaceHistoryView_FetchingOperationHistory);
		// All hooks are registered against the repository of the input set just above.
		hookJavaScriptCallbacks();
		Control browserWidget = fBrowser.createWidget(0);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserWidget);
		// getBrowser can be null when no browser widget was created; repository, location listener
		// and networking are then skipped.
		if (fBrowser.getBrowser() != null) {
			fBrowser.setRepository(input.getRepository());
			fBrowser.addLocationListener(createLocationListener());
			fBrowser.setupNetworking();
		}

        initializePreferencePage();
		update();
	}

	private void initializePreferencePage() {
		// Listen for changes to the preference page
		preferenceListener = new RecursivePreferenceListener(
				new IEclipsePreferences.IPreferenceChangeListener() {
					// The change may be reported off the UI thread, so the work is handed to
					// SWTUtil.runOnce on the display together with the view's parent composite.
					public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
						Display display = PlatformUI.getWorkbench().getDisplay();
						if (display != null && !display.isDisposed()) {
							SWTUtil.runOnce(display, getControlSite().getParent(), new Runnable() {
								public void run() {
									// Skipped when there is no input or the browser is gone or
									// disposed, so a late preference change cannot touch a
									// disposed widget.
									if (input != null
											&& fBrowser.getBrowser() != null
											&& !fBrowser.getBrowser().isDisposed()) {
										// The "count" preference defaults to 100 when unset;
										// update then reloads the page.
										input.setMaxResults(preferences.getInt("count", 100)); //$NON-NLS-1$
										update();
									}
								}
							});
						}
					}
				});
		try {
			preferenceListener.attachTo(preferences);
		} catch (BackingStoreException e1) {
			// A BackingStoreException is rethrown unchecked, so the constructor fails.
			throw new RuntimeException(e1);
		}
	}

	// Edits a working copy of the configuration-scope node at the same path that getPreferences
	// returns. When the wizard finishes, the runnable saves that working copy and returns TRUE.
	private void openPreferences() {
		PartFactory partFactory = new PartFactory(WorkspaceHistoryPreferencesPart.class);
		IWorkingCopyFactory prefFactory = PreferencesInputFactory.getPreferencesWorkingCopy(
				"configuration", //$NON-NLS-1$
				getPreferences().absolutePath(), 
				Messages.HistoryView_historyPreferencesWorkingCopyName); 
		IWizardPage wizardPage = Parts.createWizardPage(prefFactory, partFactory, "prefs", null); //$NON-NLS-1$
		Shell shell = getControlSite().getShell();
	    WizardUtil.open(shell, Messages.HistoryView_preferencesDialogTitle, wizardPage, new IRunnableWithResult<Boolean>() {
	    	
	    	public Boolean run() {
	    		HistoryPreferencesPart part = (HistoryPreferencesPart) Adapters.getAdapter(wizardPage, HistoryPreferencesPart.class);
	    		IWorkingCopy wc = part.getWorkingCopy();
	    		WorkingCopies.performSave(shell, wc, null);
	    		return Boolean.TRUE;
	    	}
		}, "com.ibm.team.filesystem.ide.ui.preference_page_history_view"); //$NON-NLS-1$
	}
	
	protected IEclipsePreferences getPreferences() {
		// The path uses HistoryView's class name, not this class's name, so any code that reads
		// that path sees the same settings.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + HistoryView.class.getName()); //$NON-NLS-1$
		return result;
	}	

	private void hookJavaScriptCallbacks() {
		// The cast relies on the control site being the HistoryPageSite that the constructor
		// received.
		HistoryPageSite pageSite = (HistoryPageSite) getControlSite();
		IWorkbenchPartSite partSite = pageSite.getWorkbenchPart().getSite();
		// Each string is a function name the page can call. Every hook except addStreams also gets
		// the operation runner; addStreams instead gets two boolean flags.
		fBrowser.addCallback("openChanges", new OpenChangesHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
		fBrowser.addCallback("createWorkspace", new CreateWorkspaceHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
		fBrowser.addCallback("showOperationHistory", new ShowOperationHistoryHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
		fBrowser.addCallback("compareHistories", new CompareHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
		fBrowser.addCallback("addStreams", new AddStreamsHook(input.getRepository(), partSite, false, true)); //$NON-NLS-1$
		fBrowser.addCallback("replaceInWorkspace", new ReplaceInWorkspaceHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
		fBrowser.addCallback("selectUser", new SelectUserHook(input.getRepository(), partSite, getControlSite().getOperationRunner())); //$NON-NLS-1$
	}

	private LocationListener createLocationListener() {
		return new LocationListener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.browser.LocationListener#changing(org.eclipse.swt.browser.LocationEvent)
			 */
			public void changing(LocationEvent event) {
				// changing runs before navigation happens; setting event.doit to false cancels it.
				final String location = event.location;
				if (location == null) {
					return;
				}
				trace(NLS.bind("WorkspaceHistoryView asked to change to URL {0}", location)); //$NON-NLS-1$

				// A login-required redirect, or an authentication page when OIDC is off, means the
				// session cannot be used. Navigation is cancelled, the repository is logged out
				// and an error text is shown. A queued operation then throws a failure status so
				// the problem is reported through the operation runner.
				if (location.contains("jsa?error=login_required") || //$NON-NLS-1$
						(!fBrowser.isOidcEnabled() && (location.contains("authenticated") || location.contains("authrequired")))) { //$NON-NLS-1$ //$NON-NLS-2$
					event.doit = false;
					input.getRepository().logout();
					fBrowser.getBrowser().setText(Messages.WorkspaceHistoryView_ProblemContactingServer);

					getControlSite().getOperationRunner().enqueue(Messages.WorkspaceHistoryView_FetchingOperationHistory,
							new Operation() {
						public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
							final Status status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
									Messages.WorkspaceHistoryView_ProblemContactingServer);
							throw new OperationFailedException(status);
						}
					});
					return;
				}

				// EmbeddedBrowser decides first; if it allows the change, the event is left as it
				// is.
				if (fBrowser.shouldAllowLocationChange(event))
					return;
				// Only the base URI is lowercased, so the match is case-sensitive against the
				// lowered base followed by "/scm/ShowWorkspaceHistory". For base B, only locations
				// starting with lower(B) + "/scm/ShowWorkspaceHistory" stay in the view. Every
				// other location is cancelled and opened as a hyperlink.
				if (!(location.startsWith(input.getBaseUri().toLowerCase() + "/scm/ShowWorkspaceHistory"))) { //$NON-NLS-1$
					event.doit = false;
					trace(NLS.bind("WorkspaceHistoryView opening as hyperlink {0}", location)); //$NON-NLS-1$
					Hyperlinks.open(URI.create(location), null);
				}
			}

			/* (non-Javadoc)
			 * @see org.eclipse.swt.browser.LocationListener#changed(org.eclipse.swt.browser.LocationEvent)
			 */
			public void changed(LocationEvent event) {
				// changed runs after a load completes. Blank and "about:" locations are not passed
				// to the input.
				String location = event.location;
				if (location == null || location.length() == 0 || location.startsWith("about:")) { //$NON-NLS-1$
					if (fBrowser.getBrowser().isForwardEnabled()) {
						// Move past a blank page when a forward entry exists
						fBrowser.getBrowser().forward();
					}
					return;
				}

				// Passes each real page location to the input.
				input.locationChanged(location);
			}
		};
	}

	// Contributes no toolbar items, and builds a new empty MenuExt on every call.
	public IMenuExt getToolbarContributions() {
		return new MenuExt();
	}

	// Built once and cached. Both debug properties are checked only on the first call, so setting
	// them later does not change the menu.
	public IMenuExt getMenuContributions() {
		if (menu == null) {
			menu = new MenuExt();
			menu.add(new PushAction(Messages.HistoryView_preferencesAction, new Runnable() {
				public void run() {
					openPreferences();
				}
			}));
			if (Boolean.getBoolean(DEBUG_PROPERTY) || Boolean.getBoolean(COPY_URL_PROPERTY)) {
				menu.add(new PushAction(Messages.HistoryView_copyWebUrlAction, new Runnable() {
					public void run() {
						// Copies nothing when there is no input or it has no URI.
						String location = input == null ? null : input.getUri();
						if (location == null) {
							return;
						}
						// The Clipboard object is disposed right after the copy to free its OS
						// resources.
						final Clipboard clipboard = new Clipboard(getControlSite().getShell().getDisplay());
						clipboard.setContents(new String[] { location }, new Transfer[] { TextTransfer.getInstance() });
						clipboard.dispose();
					}
				}));
			}
		}
		return menu;
	}

    // Inputs that do not adapt to WorkspaceHistoryViewInput are ignored and the current input is
    // kept. The count is set before update so the reload uses the current preference.
    public void setInput(Object newInput) {
        Object adaptedObject = Adapters.getAdapter(newInput, WorkspaceHistoryViewInput.class);
        if (adaptedObject != null) {
            input = (WorkspaceHistoryViewInput) adaptedObject;
			getControlSite().getNameable().setContentDescription(getContentDescription());
			if (fBrowser != null) {
				fBrowser.setRepository(input.getRepository());
			}
			this.registerWorkspaceConnection();
			input.setMaxResults(preferences.getInt("count", 100)); //$NON-NLS-1$
			update();
		}
	}

	/**
	 * Get a textual description of the thing whose history is being displayed
	 * @return a textual description of the thing whose history is being displayed
	 */
	private String getContentDescription() {
		// The repository label is added only when more than one team repository is registered.
		// With two repositories the text becomes VersionableHistoryInput_1 bound with the context
		// name and that label; with one, it is just the context name.
		String contextName = getContextName(input.getWorkspace(), input.getComponent());
		if (input.getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1)
		{
			return NLS.bind(Messages.VersionableHistoryInput_1,contextName,new String[]{RepositoryUtils.getLabel(input.getRepository())});
		}
		else {
			return contextName;
		}
	}

	/**
	 * Get a textual description of the given workspace/component combination
	 * @param workspace the workspace
	 * @param component the component
	 * @return a textual description of the given workspace/component combination
	 */
	private String getContextName(IWorkspace workspace, IComponent component)
	{
		// There are four texts: stream or workspace, each with or without a component. A component
		// whose name is null is treated as no component.
		final String c = component != null ? component.getName() : null;
		if (c != null)
		{
			if (workspace.isStream())
			{
				return NLS.bind(Messages.WorkspaceHistoryView_streamComponentName, workspace.getName(), component.getName());
			}
			else
			{
				return NLS.bind(Messages.WorkspaceHistoryView_workspaceComponentName, workspace.getName(), component.getName());
			}
		}
		else
		{
			if (workspace.isStream())
			{
				return NLS.bind(Messages.WorkspaceHistoryView_streamName, workspace.getName());
			}
			else
			{
				return NLS.bind(Messages.WorkspaceHistoryView_workspaceName, workspace.getName());
			}
		}
	}
	
	// Synchronized because it is called from the UI thread and from the background connection
	// operation. An equal connection keeps the existing listener. Otherwise the old listener is
	// purged and a fresh UpdateListener is added under each category; null only clears.
	private synchronized void setWorkspaceConnection(
			IWorkspaceConnection connection) {
		if (workspaceConnection != null) {
			if (connection != null 
					&& connection.equals(workspaceConnection)) {
				return;
			}
			workspaceConnection.purgeGenericListener(updateListener);
			updateListener = null;
		}
		workspaceConnection = connection;
		if (workspaceConnection != null) {
			updateListener = new UpdateListener();
			for (Object category : EVENTS) {
				workspaceConnection.addGenericListener(category, updateListener);
			}
		}
	}

	private void registerWorkspaceConnection() {
		// A known connection is used at once. Otherwise it is fetched in a background operation,
		// and a TeamRepositoryException goes to the status collector with no listener attached.
		IWorkspaceConnection connection = WorkspaceUtil.getKnownConnection(input.getRepository(), input.getWorkspace());
		if (connection != null) {
			this.setWorkspaceConnection(connection);
		} else {
			getControlSite().getOperationRunner().enqueue(Messages.WorkspaceHistoryView_WorkspaceConnectionJob,
					new Operation() {
						@Override
						public void run(IProgressMonitor monitor,
								IStatusCollector problems)
								throws OperationFailedException {
							try {
								IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(
										input.getRepository()).getWorkspaceConnection(input.getWorkspace(),
										monitor);
								WorkspaceHistoryView.this.setWorkspaceConnection(connection);
							} catch (TeamRepositoryException e) {
								problems.reportException(e);
							}
						}
					});
		}
	}

	// update reloads the URL through setUrl and, when a listener exists, also schedules the
	// in-page update script.
	private void update() {
		if (fBrowser != null && input != null) {
			fBrowser.setUrl(input.getUri(), Messages.WorkspaceHistoryView_FetchingOperationHistory);
		}
		if (updateListener != null) {
			updateListener.requestUpdate();
		}
	}

	// Reloads the input's URI with the refresh message while the browser exists.
	public void refresh() {
		if (fBrowser != null) {
			fBrowser.refresh(input.getUri(), Messages.WorkspaceHistoryView_Refresh);
		}
	}

	// Refresh is always offered.
	public boolean canRefresh() {
		return true;
	}

	// The connection listener is purged first so events cannot schedule scripts after the browser
	// is disposed. A failure to detach the preference listener is ignored, so super.dispose still
	// runs.
	public void dispose() {
		this.setWorkspaceConnection(null);
		if (fBrowser != null) {
			fBrowser.dispose();
		}
		if (preferenceListener != null && preferences != null) {
			try {
				preferenceListener.detachFrom(preferences);
			} catch (BackingStoreException e) {
				// Ignore
			}
		}
		super.dispose();
	}
	
	// Looks the logger up again on every call, keyed by the runtime class.
	private Log getLog() {
		return LoggingHelper.getLog(getClass());
	}

	private void trace(String text) {
		// Tracing is skipped when no logger is returned.
		Log log = getLog();
		if (log != null) {
			log.trace(text);
		}
	}

}
