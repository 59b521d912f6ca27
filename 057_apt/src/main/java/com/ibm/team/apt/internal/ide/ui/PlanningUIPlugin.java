package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.ide.ui.actions.IRecentlyUsedTagsRegistry;
import com.ibm.team.apt.internal.ide.ui.actions.RecentlyUsedTagsManager;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditorInput;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.FilterUsageStatistics;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IUsageStatistics;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.UsageStatistics;
import com.ibm.team.apt.internal.ide.ui.mywork.MyWorkView;
import com.ibm.team.apt.internal.ide.ui.navigator.NewIterationPlanAction;
import com.ibm.team.apt.internal.ide.ui.util.IterationPlansDropDownAction;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PlanningUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	private static final String PLUGIN_ID = "com.ibm.team.apt.ide.ui";//$NON-NLS-1$

	/**
	 * The different symbolic font names for different font contexts
	 */
	public static final String SYMBOLIC_PLAN_EDITOR_FONT_NAME = PLUGIN_ID + ".iterationPlanEditor.font"; //$NON-NLS-1$

	public static final String SYMBOLIC_PAGES_EDITOR_FONT_NAME = PLUGIN_ID + ".iterationPlanEditor.wiki.font"; //$NON-NLS-1$

	/**
	 * The symbolic names of the theme colors for the shadows
	 */
	private static final String MID_SHADOW = "com.ibm.team.apt.ide.ui.MID_SHADOW"; //$NON-NLS-1$

	private static final String DARK_SHADOW = "com.ibm.team.apt.ide.ui.DARK_SHADOW"; //$NON-NLS-1$

	public static final String PREF_ASK_PLAN_EDITOR_USE_WEB = "ask.planeditor.open.web"; //$NON-NLS-1$

	/** The shared plugin instance. */
	private static PlanningUIPlugin plugin;

	/** Usage statistics to be used during the client session. */
	private Map<String, IUsageStatistics> fStatistics;

	/** Usage statistics for storing the used filters. */
	private FilterUsageStatistics fFilterStatistics;

	/** Registry for storing recently used tags. */
	private RecentlyUsedTagsManager fRecentlyUsedTagsMagaer;

	/**
	 * Constructor.
	 */
	public PlanningUIPlugin() {
		// Publishes this instance as the shared one; getDefault returns it until stop clears it.
		super();
		fFilterStatistics = null;
		fRecentlyUsedTagsMagaer = null;
		fStatistics = new HashMap<String, IUsageStatistics>();
		plugin = this;
	}

	/**
	 * Returns the plugin ID.
	 *
	 * @return The plugin ID.
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Logs message in error log
	 * @param message the message
	 * @param exception A throwable or <code>null</code>
	 */
	public static void log(String message, Throwable exception) {
		log(new Status(IStatus.ERROR, PlanningUI.getPluginId(), 0, message, exception));
	}

	/**
	 * Adds status to the error log.
	 * @param status The status to add.
	 */
	public static void log(IStatus status) {
		// Goes through the shared instance, so it needs the plugin to have been constructed and
		// not yet stopped.
		getDefault().getLog().log(status);
	}

	/**
	 * Adds exception to the error log.
	 * @param t An exception.
	 */
	public static void log(Throwable t) {
		log(new Status(IStatus.ERROR, PlanningUI.getPluginId(), IStatus.ERROR, "An internal error has occurred.", t)); //$NON-NLS-1$
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Dispose of statistics.
		if (fFilterStatistics != null) {
			fFilterStatistics.dispose();
			fFilterStatistics = null;
		}

		// Fields for recently used tags.
		if (fRecentlyUsedTagsMagaer != null) {
			fRecentlyUsedTagsMagaer.dispose();
			fRecentlyUsedTagsMagaer = null;
		}

		// Store collected usage statistics.
		Iterator<Map.Entry<String, IUsageStatistics>> iter= fStatistics.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IUsageStatistics> entry= iter.next();
			getPreferenceStore().putValue(entry.getKey(), entry.getValue().toString());
		}

		super.stop(context);

		// null the slot
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return The shared instance of PlanningUIPlugin.
	 */
	public static PlanningUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path, without registering the path in {@link JazzResources}.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return getImageDescriptor(path, false);
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path, optionally registering the path in {@link JazzResources}
	 *
	 * @param path the path
	 * @param register whether to register the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path, boolean register) {
		// A path that does not resolve gives the missing-image descriptor, never null.
		// Registration is skipped in that case.
		ImageDescriptor result = AbstractUIPlugin.imageDescriptorFromPlugin(PlanningUI.getPluginId(), path);
		if (result == null){
			return ImageDescriptor.getMissingImageDescriptor();
		}

		if (register) {
			JazzResources.registerPath(result, PlanningUI.getPluginId(), path);
		}
		return result;
	}

	/**
	 * With an empty list nothing happens. With one plan it opens directly with no menu. With
	 * several, a popup menu is shown at the location on the active part's shell.
	 */
	public static void openIterationPlanMenu(final IWorkbenchPage page, Point location, List<? extends IIterationPlanRecordHandle> plans) {
		if (plans.isEmpty())
			return;

		if (plans.size() == 1)
			openIterationPlanEditor(plans.iterator().next(), null, page);
		else {
			final IterationPlansDropDownAction menuAction = new IterationPlansDropDownAction(page, plans);
			final Shell shell = page.getActivePart().getSite().getShell();
			final Menu menu = menuAction.getMenu(shell);
			UI.showAndDisposeMenu(menu, location);
		}
	}

	/**
	 * Runs as a background job, so fetches never block the UI thread. Every UI step is handed back
	 * to the display thread.
	 */
	public static void openIterationPlanEditor(final IProcessAreaHandle processAreaHandle, final IIterationHandle iterationHandle, final IWorkbenchPage page) {
		Job job = new FoundationJob(Messages.PlanningUIPlugin_JOB_OPEN_PLAN) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				final Display display = page.getWorkbenchWindow().getShell().getDisplay();
				final IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(processAreaHandle);
				final List<IIterationPlanRecordHandle> records = ((IterationPlanClient)client).fetchIterationPlanRecords(Arrays.asList(processAreaHandle), iterationHandle, monitor);

				// Exactly one plan: open it
				if (records.size() == 1) {
					// Opening may show a dialog, so it must run on the UI thread.
					display.asyncExec(new Runnable() {
						public void run() {
							openIterationPlanEditor(records.iterator().next(), null, page);
						}
					});
				} else {
					final IItemManager manager = PlanningClientPlugin.getTeamRepository(processAreaHandle).itemManager();

					// Aquire the iteration
					final IIteration iteration  = (IIteration) manager.fetchCompleteItem(iterationHandle, IItemManager.DEFAULT, monitor);
					final IProcessArea processArea = (IProcessArea) manager.fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, monitor);

					// Several plans: let the user choose
					if (records.size() > 1) {
						// Only the name is fetched, which is enough to label the plans in the
						// selection dialog.
						final List<IIterationPlanRecord> plans = manager.fetchPartialItems(records, IItemManager.DEFAULT,
								Arrays.asList((String) IIterationPlanRecord.NAME_PROPERTY), monitor);
						final Shell shell = page.getActivePart().getSite().getShell();
						// Synchronous, so the job waits for the user's choice. Each chosen plan is
						// opened in turn, and each may ask its own question.
						UI.syncExec(shell, new Runnable() {
							public void run() {
								List<IIterationPlanRecord> selection = PlanSelectionDialog.getPlans(shell, plans);
								for(IIterationPlanRecord plan : selection) {
									openIterationPlanEditor(plan, page);
								}
							}
						});
					} else {
						// Nothing: prompt to create new plan
						display.asyncExec(new Runnable() {
							public void run() {
								final boolean create = MessageDialog.openQuestion(page.getWorkbenchWindow().getShell(), Messages.PlanningUIPlugin_NO_PLANS_CREATEDIALOG_TITLE,
										NLS.bind(Messages.PlanningUIPlugin_NO_PLANS_CREATEDIALOG_MESSAGE, processArea.getName(), iteration.getLabel()));
								if (create) {
									// Open wizard
									final IterationPlanWizardContext context = new IterationPlanWizardContext(ProjectAreaPicker.getAllConnectedProjectAreas(true));
									context.setTeamMemberArea(processArea);
									context.setIteration(iteration);
									new NewIterationPlanAction(page.getWorkbenchWindow().getWorkbench(), context).run();
								}
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A user job, so its progress is shown to the user.
		job.setUser(true);
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * Opens the given plan in the web client.
	 *
	 * @param handle The plan to open.
	 * @param page The current workbench page.
	 *
	 * @return Always <code>null</code>.
	 */
	public static IEditorPart openIterationPlanEditor(IIterationPlanRecordHandle handle, IWorkbenchPage page) {
		return openIterationPlanEditor(handle, null, page);
	}

	/**
	 * Always returns null; the plan is shown in the web client, never in an editor. Unless the
	 * stored preference is "always", a question with a toggle is shown first. Pressing OK with the
	 * toggle checked stores "always", so later calls skip the question. Cancel returns without
	 * opening anything.
	 */
	public static IEditorPart openIterationPlanEditor(IIterationPlanRecordHandle handle, IWikiPage wikiPage, IWorkbenchPage page) {

		// Determine if we are to open as HTML
		final Shell shell = page.getWorkbenchWindow().getShell();
		IPreferenceStore store = getDefault().getPreferenceStore();
		if (!"always".equals(store.getString(PREF_ASK_PLAN_EDITOR_USE_WEB))) { //$NON-NLS-1$
			MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, Messages.PlanEditorSelectionDialog_TITLE,
					null, Messages.PlanEditorSelectionDialog_MESSAGE, MessageDialogWithToggle.INFORMATION,
					new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
					0,
					Messages.PlanEditorSelectionDialog_ASK_MESSAGE,
					false);
			dialog.setPrefStore(getDefault().getPreferenceStore());
			dialog.setPrefKey(PREF_ASK_PLAN_EDITOR_USE_WEB);
			int open = dialog.open();
			// Button ids follow the label order, so OK is 0 and Cancel is 1.
			if (open != 0 /* OK is the first button */)
				return null;
		}
		doOpenPlanInWebClient(handle);
		return null;
	}

	private static void doOpenPlanInWebClient(final IIterationPlanRecordHandle handle) {
		// Resolves the plan's web URI and opens it in a browser on the UI thread.
		final FoundationUIJob job = new FoundationUIJob("") { //$NON-NLS-1$
			@Override
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {

				URIReference uri = Hyperlinks.create(handle, monitor);
				WorkItemRCPUIPlugin.openInBrowser(uri.getURI());

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Closes an iterationplaneditor on the given plan handle.
	 *
	 * @param handle The plan to close.
	 * @param page The current workbench page.
	 * @param save Indicates if the editor contents are to be saved.
	 *
	 * @return The indication if the editor was closed or not.
	 */
	public static boolean closeIterationPlanEditor(IIterationPlanRecordHandle handle, IWorkbenchPage page, boolean save) {
		// Closes only the first editor whose input refers to the same plan item. Reading an
		// editor's input can throw PartInitException, which is logged, and false is returned.
		try {
			for (IEditorReference editor : page.getEditorReferences()) {
				if (editor.getEditorInput() instanceof IterationPlanEditorInput && ((IterationPlanEditorInput) editor.getEditorInput()).getHandle().sameItemId(handle)) {
					page.closeEditor(editor.getEditor(true), save);
					return true;
				}
			}
		} catch (PartInitException e) {
			log(e);
		}
		return false;
	}

	/**
	 * Returns a session usage statistics to be used during the length of a session. Used statistics are persisted upon plugin shutdown.
	 *
	 * @param scope The usage statistics scope.
	 * @return The usage statistics for this scope.
	 */
	public IUsageStatistics getUsageStatistics(String scope) {
		// Created on the first request for a scope from the string stored under that scope, then
		// cached for the session. The same instance is returned to every caller.
		IUsageStatistics stats= fStatistics.get(scope);
		if (stats == null) {
			stats= new UsageStatistics(getPreferenceStore().getString(scope));
			fStatistics.put(scope, stats);
		}
		return stats;
	}

	/**
	 * Returns the usage statistics for the used filter in the outliner.
	 *
	 * @return The usage statistics for the used filters.
	 */
	public FilterUsageStatistics getFilterUsageStatistics() {
		// Created on first use and disposed in stop. A call after stop creates a fresh instance.
		if (fFilterStatistics == null) {
			fFilterStatistics = new FilterUsageStatistics();
		}

		return fFilterStatistics;
	}


	/**
	 * Returns the registry for recently used tags.
	 *
	 * @return The tags registry.
	 */
	public IRecentlyUsedTagsRegistry getRecentlyUsedTagsRegistry() {
		if (fRecentlyUsedTagsMagaer == null) {
			fRecentlyUsedTagsMagaer = new RecentlyUsedTagsManager();
		}

		return fRecentlyUsedTagsMagaer;
	}

	/**
	 * Returns the my work instance.
	 *
	 * @return The my work instance.
	 */
	public MyWorkView getMyWorkViewInstance() {
		// Returns null when the view is not open in the active page.
		return (MyWorkView) getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.team.apt.internal.ui.myWorkView"); //$NON-NLS-1$
	}


	/**
	 * Returns the theme color for styled text's mid shadow
	 *
	 * @return the mid shadow color
	 */
	public Color getMidShadow() {
		// The color belongs to the theme's color registry, so callers must not dispose it. It is
		// null if the theme does not define the key.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(MID_SHADOW);
	}

	/**
	 * Returns the theme color for styled text's dark shadow
	 *
	 * @return the dark shadow color
	 */
	public Color getDarkShadow() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(DARK_SHADOW);
	}



}
