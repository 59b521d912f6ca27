package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.MultipleErrorTeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildResultRecordListener;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildJob;
import com.ibm.team.build.internal.ui.BuildStatusCompositeImageDescriptor;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.editors.BuildItemEditor;
import com.ibm.team.build.internal.ui.editors.BuildItemEditorJob;
import com.ibm.team.build.internal.ui.editors.result.summary.BuildResultSummaryPage;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage.PageGroup;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class BuildResultEditor extends BuildItemEditor implements IBuildResultContext, //
		ISharedItemChangeListener, IBuildResultRecordListener {

	protected final static String PAGE_ID_SUMMARY = "com.ibm.team.build.editor.summarypage"; //$NON-NLS-1$

	/**
	 * The number of trend entries requested for this result, both on initial fetch and on update.
	 */
	private static final int STATUS_TREND_ITEM_COUNT = 14;

	private static final String MESSAGE_KEY_REFRESH = "refreshKey"; //$NON-NLS-1$

	protected List<AbstractBuildResultContributionProvider> fContributionProviders = null;

	/*
	 * Map of page id's to contribution providers associated with the pages. If
	 * a page id has no entry in the map, it is not part of the extended build
	 * result contributions.
	 */
	protected Map<String, AbstractBuildResultContributionProvider> fPageIdToProviderMap = new Hashtable<String, AbstractBuildResultContributionProvider>();

	private String[] fContributionIds = null;

	private IBuildResultRecord fResultRecord;

	private IBuildResultContribution[] fResultContributions;

	private IBuildResultStatusTrend[] fBuildResultStatusTrends;
	protected IBuildResult fBuildResultWorkingCopy;

	/**
	 * Holds, for each page group, the tab index at which the next page of that group is inserted.
	 */
	private Map<PageGroup, Integer> fPageIndices = new EnumMap<PageGroup, Integer>(PageGroup.class);

	// job used to fetch and update the build result data
	private Job fFetchJob;

	/*
	 * Used to find text.
	 */
	private IFindReplaceTarget fFindReplaceTarget;

	/*
	 * The ManagedForm associated with the editor header
	 */
	private Form fHeaderForm;

	protected Action fRequestBuildAction;

	protected Action fRequestRebuildAction;

	private LocalResourceManager fResourceManager;

	private BuildResultSummaryPage fSummaryPage;

	protected boolean fDirty;

	/*
	 * The last saved IBuildResult state id. This may differ from the shared
	 * instance
	 */
	private UUID fLastSavedBuildResultStateId;

	/**
	 * Creates an editor and determines the initial indexes for each group of
	 * pages. This layout must match the order of the constants in
	 * AbstractBuildResultPage.PageGroup. A group's initial index and all later
	 * groups start at the index in the fPageIndices map.
	 */
	public BuildResultEditor() {
		// Every group starts at index 0. addPage raises a group and all groups after it each time
		// a page is inserted, so this range must cover every constant from SUMMARY to LAST or the
		// map lookup in addPage fails.
		for (AbstractBuildResultPage.PageGroup group : EnumSet.range(PageGroup.SUMMARY, PageGroup.LAST))
			fPageIndices.put(group, Integer.valueOf(0));
	}

	/**
	 * Creates the FormToolkit whose color table also contains the form header
	 * colors.
	 */
	@Override
	protected FormToolkit createToolkit(Display display) {
		return new FormToolkit(new FormColors(display) {
			@Override
			protected void initializeColorTable() {
				// The header colors must be added after the base table is initialized, because the
				// form header draws with them.
				super.initializeColorTable();
				// add the form header colors
				initializeFormHeaderColors();
			}
		});
	}

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// Images made through this manager are freed together with the header form.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), headerForm.getForm());

		// Must run before anything calls getBuildResultRecord. The request actions below depend on
		// the record's build definition.
		initializeBuildResult();

		fHeaderForm = headerForm.getForm().getForm();

		IToolBarManager toolBarManager = fHeaderForm.getToolBarManager();

		fRequestBuildAction = new Action(BuildResultEditorMessages.BuildResultEditor_REQUEST_BUILD_ACTION,
				Action.AS_PUSH_BUTTON) {
			@Override
			public ImageDescriptor getImageDescriptor() {
				return BuildUIPlugin.getImageDescriptor("icons/elcl16/rquebuild.gif"); //$NON-NLS-1$
			}

			@Override
			public void run() {
				handleRequestBuild(false);
			}
		};
		fRequestRebuildAction = new Action(BuildResultEditorMessages.BuildResultEditor_REQUEST_REBUILD_ACTION,
				Action.AS_PUSH_BUTTON) {
			@Override
			public ImageDescriptor getImageDescriptor() {
				return BuildUIPlugin.getImageDescriptor("icons/elcl16/req_rebuild_co.gif"); //$NON-NLS-1$
			}

			@Override
			public void run() {
				handleRequestBuild(true);
			}
		};
		IBuildDefinition buildDefinition = getBuildResultRecord().getBuildDefinition();
		// The request and rebuild buttons are shown only when the build definition allows requests
		// from this UI.
		if (EnterpriseHelper.canRequestFromBaseBuildUI(buildDefinition)) {
			toolBarManager.add(fRequestBuildAction);
			toolBarManager.add(fRequestRebuildAction);
		}

		fHeaderForm.updateToolBar();

		createContextMenu(fHeaderForm);
		fHeaderForm.addMessageHyperlinkListener(getRefreshHyperlinkListener());
		super.createHeaderContents(headerForm);
	}

	/**
	 * Returns a refresh hyperlink listener
	 * 
	 * @return the IHyperlinkListener
	 */
	protected IHyperlinkListener getRefreshHyperlinkListener() {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The href of a header message link is the array of messages. The refresh runs
				// only when that array holds exactly the refresh message, and that message is
				// removed first so it does not linger after the refresh.
				IMessage[] messages = (IMessage[]) e.getHref();

				// There should only be one message
				if (messages.length == 1 && MESSAGE_KEY_REFRESH.equals(messages[0].getKey())) {
					removeHeaderMessage(MESSAGE_KEY_REFRESH);
					fRefreshAction.run();
				}
			}

		};

	}

	/**
	 * Creates the context menu for the given Form
	 * 
	 * @param form
	 */
	protected void createContextMenu(Form form) {
		// Create menu
		IMenuManager menuMgr = form.getMenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$

		// The menu is emptied each time before it is shown and refilled by the menu listener, so
		// the initial "additions" separator only matters until the first display.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(getMenuListener());

		if (menuMgr instanceof MenuManager)
			getSite().registerContextMenu(getSite().getId(), (MenuManager) menuMgr, getSelectionProvider());
	}

	/**
	 * Returns an IMenuListener that is used to populate the context menu
	 * 
	 * @return the IMenuListener
	 */
	protected IMenuListener getMenuListener() {
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
			}
		};
	}

	/**
	 * @return the ISelectionProvider for this class
	 */
	protected ISelectionProvider getSelectionProvider() {
		return new ISelectionProvider() {

			public ISelection getSelection() {
				// Reads the field on every call, so the selection always reflects the latest
				// fetched record. Selection listeners and setSelection are ignored because the
				// selection cannot be changed from here.
				return new StructuredSelection(fResultRecord);
			}

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				// do nothing
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				// do nothing
			}

			public void setSelection(ISelection selection) {
				// do nothing
			}
		};
	}

	/**
	 * Returns the Request Build Action.
	 * 
	 * @return the request build action.
	 */
	protected Action getRequestBuildAction() {
		return fRequestBuildAction;
	}

	/**
	 * Returns the rebuild action.
	 * 
	 * @return the rebuild action
	 */
	protected Action getRequestRebuildAction() {
		return fRequestRebuildAction;
	}

	/**
	 * Pops up the Request Build UI
	 */
	protected void handleRequestBuild(boolean isRebuild) {
		RequestBuildDialog dialog = createRequestBuildDialog(isRebuild);
		dialog.open();
	}

	/**
	 * Create the RequestBuildDialog for the given isRebuild flag.
	 * 
	 * @param isRebuild
	 *            whether to create a dialog that requests a rebuild of this
	 *            build result.
	 * @return the RequestBuildDialog instance
	 */
	protected RequestBuildDialog createRequestBuildDialog(boolean isRebuild) {
		RequestBuildDialog requestBuildDialog;
		if (isRebuild) {
			requestBuildDialog = new RequestBuildDialog(getEditorSite().getShell(), fResultRecord.getBuildResult(),
					true);

		} else {
			requestBuildDialog = new RequestBuildDialog(getEditorSite().getShell(), fResultRecord.getBuildDefinition());
		}
		requestBuildDialog.setWorkbenchPartSite(getSite());
		return requestBuildDialog;
	}

	@Override
	protected String getBuildItemTypeName() {
		return BuildResultEditorMessages.BuildResultEditor_BUILD_RESULT_ITEM_NAME;
	}

	/**
	 * Returns all the contribution providers for the editor.
	 * 
	 * @return all the contribution providers for the editor.
	 */
	protected List<AbstractBuildResultContributionProvider> getContributionProviders() {
		// Built lazily on first use and then cached. An extension whose provider cannot be created
		// is logged and skipped, so the list can be shorter than the extension list.
		if (fContributionProviders == null) {
			fContributionProviders = new LinkedList<AbstractBuildResultContributionProvider>();
			BuildResultContributionExtension[] extensions = getAllContributionExtensions();
			for (BuildResultContributionExtension extension : extensions) {
				try {
					fContributionProviders.add(createContributionProvider(extension));
				} catch (CoreException exception) {
					logException(exception);
				} catch (IllegalArgumentException exception) {
					logException(exception);
				}
			}
		}
		return fContributionProviders;
	}

	@java.lang.Override
	protected String getHeaderTitleText() {
		// The definition may be null, in which case a null id is bound into the title.
		// TextProcessor marks the text so it displays correctly in bidirectional locales.
		String buildDefinitionId = getBuildResultRecord().getBuildDefinition() != null ? getBuildResultRecord()
				.getBuildDefinition().getId() : null;
		String result;
		if (getBuildResult().isPersonalBuild())
			result = NLS.bind(BuildResultEditorMessages.BuildResultEditor_BUILD_RESULT_HEADER_TEXT_PERSONAL_BUILD,
					new String[] { buildDefinitionId, getBuildResultRecord().getRequestor().getName(),
							getBuildResult().getLabel() });
		else
			result = NLS.bind(BuildResultEditorMessages.BuildResultEditor_BUILD_RESULT_HEADER_TEXT, buildDefinitionId,
					getBuildResult().getLabel());
		return TextProcessor.process(result);
	}

	@Override
	protected Image getHeaderTitleImage() {
		Image image = BuildUIPlugin.getImage("icons/obj16/bld_rslt.gif"); //$NON-NLS-1$
		if (fResultRecord.getBuildResult().isPersonalBuild())
			image = BuildCompositeImageRegistry.getPersonalBuildImage(image);
		return image;
	}

	@Override
	protected void addPages() {
		setPartName(fResultRecord.getBuildResult().getLabel());
		// The summary page is added synchronously and is the only page present until the initial
		// fetch completes.
		fSummaryPage = createBuildResultSummaryPage();
		fSummaryPage.setNeedsContentRefreshed(false);
		try {
			addPage(fSummaryPage, PageGroup.SUMMARY);
		} catch (PartInitException exception) {
			// the summary page always needs to be created
			throw new RuntimeException(exception);
		}

		BuildResultEditorInput input = (BuildResultEditorInput) getEditorInput();
		initializeDataAndPages(input.getTeamRepository());

		input.getTeamRepository().itemManager().addItemChangeListener(fResultRecord.getBuildResult(), this);

	}

	/**
	 * Returns an instance of the summary page.
	 * 
	 * @return BuildResultSummaryPage the instance to use as the summary page.
	 */
	protected BuildResultSummaryPage createBuildResultSummaryPage() {
		List<AbstractBuildResultContributionProvider> providers = getContributionProviders();
		return new BuildResultSummaryPage(this, PAGE_ID_SUMMARY, BuildResultEditorMessages.BuildResultEditor_SUMMARY_PAGE_TITLE,
				providers.toArray(new AbstractBuildResultContributionProvider[providers.size()]), this);
	}

	/**
	 * Initializes the IBuildResultRecord and IBuildResult from the editor
	 * input.
	 */
	protected void initializeBuildResult() {
		final BuildResultEditorInput input = ((BuildResultEditorInput) getEditorInput());
		this.fResultRecord = input.getResultRecord();
		// The state id of the result as loaded is kept separately from the working copy, so later
		// changes to the shared item can be detected.
		this.fLastSavedBuildResultStateId = fResultRecord.getBuildResult().getStateId();
		this.fBuildResultWorkingCopy = (IBuildResult) this.fResultRecord.getBuildResult().getWorkingCopy();
	}

	/**
	 * Only the first event for this editor's build result that carries both a before and an after
	 * state triggers an update. Its before state is handed to the pages so they can compare it
	 * with the newly fetched data.
	 */
	public void itemsChanged(List events) {
		Iterator iter = events.iterator();
		boolean isUpdateNeeded = false;
		IBuildResult beforeResult = null;

		while (iter.hasNext()) {
			ISharedItemChangeEvent event = (ISharedItemChangeEvent) iter.next();

			// is this the thing we're looking at?
			if (!event.getSharedItem().getItemId().equals(fResultRecord.getBuildResult().getItemId()))
				continue;

			IBuildResult afterResult = (IBuildResult) event.getAfterState();
			beforeResult = (IBuildResult) event.getBeforeState();

			// sanity check
			if (afterResult == null || beforeResult == null)
				continue;

			isUpdateNeeded = true;
			break;
		}

		if (isUpdateNeeded)
			createUpdateJob(beforeResult).schedule();
	}

	/**
	 * Creates job to refresh the editor pages after an Jazz team repository
	 * change event.
	 * 
	 * @param buildResult
	 *            the build result that needs updating.
	 */
	protected BuildItemEditorJob createUpdateJob(final IBuildResult buildResult) {
		String jobName = BuildResultEditorMessages.BuildResultEditor_FETCHING_DATA_JOB_TITLE;
		return new BuildItemEditorJob(jobName, false, this) {
			@Override
			public void internalRunProtected(IProgressMonitor monitor) throws Exception {
				updatePages(buildResult, monitor);
			}
		};
	}

	/**
	 * Fetches the record for the current build result and updates the contents
	 * of the pages.
	 * 
	 * @param beforeResult
	 *            the original build result before the change event was received
	 * @param monitor
	 *            the progress monitor
	 */
	protected void updatePages(IBuildResult beforeResult, IProgressMonitor monitor) throws Exception {
		// Disposal is checked both before and after the remote fetches, because the editor can be
		// closed while this job is blocked on the repository.
		if (isDisposed())
			return;

		// The warning is queued before the dirty check, so the user is told about remote changes
		// even when local edits prevent the pages from updating.
		addRefreshWarningMessageIfItemChanged();

		// If the editor is dirty, do not update the pages.
		if (isDirty())
			return;

		IBuildResultRecord buildResultRecord = getRecordClient().getBuildResultRecord(
				fResultRecord.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE, monitor);
		final IBuildResult result = (IBuildResult) fResultRecord.getBuildResult().getWorkingCopy();
		IBuildResultStatusTrend[] buildResultStatusTrends = getRecordClient().getBuildResultStatusTrends(
				fResultRecord.getBuildResult(), STATUS_TREND_ITEM_COUNT, monitor);
		if (isDisposed())
			return;

		// Fields are replaced only after all fetches return. A failed fetch leaves the previous
		// record, working copy and trends in place.
		this.fResultRecord = buildResultRecord;
		this.fBuildResultWorkingCopy = result;
		this.fBuildResultStatusTrends = buildResultStatusTrends;

		for (Iterator pageIter = pages.iterator(); pageIter.hasNext();) {
			AbstractBuildResultPage nextPage = (AbstractBuildResultPage) pageIter.next();
			nextPage.handleBuildResultChanged(beforeResult);
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					updateTitleTab();
					updateHeaderFormText(getHeaderTitleText());
				}
			}
		});
	}

	/**
	 * Updates the text of the header form top left message
	 */
	protected void updateHeaderFormText(java.lang.String text) {
		fHeaderForm.setText(getHeaderTitleText());
	}

	private void addRefreshWarningMessageIfItemChanged() {
		asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					IBuildResult sharedResult = getSharedBuildResultIfKnown();
					if (sharedResult != null
							&& !sharedResult.getStateId().equals(fLastSavedBuildResultStateId)) {
						addLifecycleErrorMessage(MESSAGE_KEY_REFRESH,
								BuildResultEditorMessages.BuildResultEditor_REFRESH_FOR_UPDATES, IMessageProvider.WARNING);
					}
				}
			}
		});

	}

	protected IBuildResult getSharedBuildResultIfKnown() {
		return (IBuildResult) getTeamRepository().itemManager().getSharedItemIfKnown(
				fResultRecord.getBuildResult());
	}

	protected void removeHeaderMessage(Object key) {
		fMessageManager.removeMessage(key);
	}

	protected void initializeDataAndPages(ITeamRepository teamRepository) {
		fFetchJob = getInitialFetchJob(teamRepository);
		fFetchJob.setSystem(true);
		fFetchJob.schedule();
	}

	protected String[] getContributionIdsToFetch() {
		// Computed once from all providers and cached. The set removes ids that more than one
		// provider requests, and the order of the returned array is not defined.
		if (fContributionIds == null) {
			Set<String> extendedContributionIDs = new HashSet<String>();
			for (AbstractBuildResultContributionProvider provider : getContributionProviders()) {
				for (String id : provider.getExtendedContributionIds()) {
					extendedContributionIDs.add(id);
				}
			}
			fContributionIds = extendedContributionIDs.toArray(new String[extendedContributionIDs.size()]);
		}
		return fContributionIds;
	}

	protected void postFetchInitialization() {
		// Providers must be initialized before their pages are added. The dirty flag is reset and
		// the listeners are registered last, after the pages reflect the fetched data.
		initializeContributionProviders();
		internalAddPages();
		fDirty = false;
		fireDirtyPropertyChangeEvent();
		BuildRecordEventManager.getInstance().addListener(this);
		getTeamRepository().itemManager().addItemChangeListener(fResultRecord.getBuildResult(), this);
	}

	protected void initializeContributionProviders() {
		for (AbstractBuildResultContributionProvider provider : getContributionProviders()) {
			provider.initialize();
		}
	}

	protected AbstractBuildResultContributionProvider createContributionProvider(
			BuildResultContributionExtension extension) throws IllegalArgumentException, CoreException {
		return extension.createContributionProvider(this, this);
	}

	/**
	 * Returns all the contribution extensions, without filtering based on the
	 * editor input.
	 * 
	 * @return an array of the results contribution extensions.
	 */
	protected BuildResultContributionExtension[] getAllContributionExtensions() {
		return BuildResultContributionExtensionManager.getInstance().getContributionExtensions();
	}

	/**
	 * Both listeners are removed before fetching. postFetchInitialization adds them back only
	 * after a successful fetch, so change events arriving mid-fetch do not schedule competing
	 * updates.
	 */
	protected void performFetch(boolean isRefresh, ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {
		((BuildResultEditorInput) getEditorInput()).getTeamRepository().itemManager().purgeItemChangeListener(this);
		BuildRecordEventManager.getInstance().removeListener(this);
		ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
		// Three units in total: the record reload, used only on refresh, then the contributions
		// and the status trends. setWorkRemaining(2) keeps the last two steps correctly weighted
		// when the reload is skipped.
		SubMonitor subMonitor = SubMonitor.convert(monitor,
				BuildResultEditorMessages.BuildResultEditor_FETCHING_DATA_JOB_TITLE, 3);
		if (isRefresh) {
			fResultRecord = getRecordClient().getBuildResultRecord(fResultRecord.getBuildResult(),
					IBuildResult.PROPERTIES_COMPLETE, subMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
			// A refresh discards local edits. The saved state id and the working copy are reset
			// from the freshly fetched record so the refresh warning clears.
			this.fLastSavedBuildResultStateId = fResultRecord.getBuildResult().getStateId();
			this.fBuildResultWorkingCopy = (IBuildResult) this.fResultRecord.getBuildResult().getWorkingCopy();
		}
		subMonitor.setWorkRemaining(2);
		fetchBuildResultContributions(teamBuildClient, subMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
		fBuildResultStatusTrends = getRecordClient().getBuildResultStatusTrends(fResultRecord.getBuildResult(),
				STATUS_TREND_ITEM_COUNT, subMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
	}

	private void fetchBuildResultContributions(ITeamBuildClient teamBuildClient, IProgressMonitor monitor)
			throws TeamRepositoryException {
		fResultContributions = teamBuildClient.getBuildResultContributions(fResultRecord.getBuildResult(),
				getContributionIdsToFetch(), monitor);
	}

	/**
	 * Returns the initial fetch job. Once the job completes, the provider and
	 * internal pages will be initialized.
	 * 
	 * @param teamRepository
	 *            the repository to fetch data from.
	 * @return the job used to fetch the data, initialize the providers, and
	 *         add the pages.
	 */
	protected Job getInitialFetchJob(final ITeamRepository teamRepository) {
		String jobName = BuildResultEditorMessages.BuildResultEditor_FETCHING_DATA_JOB_TITLE;
		Job job = new BuildItemEditorJob(jobName, true, this) {
			@Override
			protected void internalRunProtected(IProgressMonitor progressMonitor) throws Exception {
				performFetch(false, teamRepository, progressMonitor);
			}

			// Providers and contributed pages are set up only when the fetch finished OK. After a
			// failure or cancel, only the summary page exists.
			protected void internalJobFinished(IStatus status) {
				if (status.isOK())
					postFetchInitialization();
			}
		};
		return job;
	}

	/*
	 * Add the page or if already added but not displayed for UI performance,
	 * update the page title.
	 */
	protected void addPage(AbstractBuildResultPage newPage, PageGroup groupId) throws PartInitException {

		// A page that is not yet present is inserted at the current index of its group, which is
		// the slot just after every page already in that group and all earlier groups. Every later
		// page is then renumbered, and this group and all later groups move up by one. For
		// example, with only the summary at 0, adding a page to a later group inserts it at 1 and
		// raises that group and the ones after it to 2, while SUMMARY stays at 1. Tab order
		// therefore follows the declaration order of PageGroup.
		AbstractBuildResultPage page = (AbstractBuildResultPage) findPage(newPage.getId());

		if (page == null) {
			// need to insert a new page before all the remaining pages of this group
			int pageIndex = fPageIndices.get(groupId).intValue();
			addPage(pageIndex, newPage);
			page = newPage;
			// adjust index for following pages
			for (int i = pageIndex + 1; i < pages.size(); i++) {
				((IFormPage) pages.get(i)).setIndex(i);
			}
			// update group index because of inserted page
			for (PageGroup group : EnumSet.range(groupId, PageGroup.LAST))
				fPageIndices.put(group, fPageIndices.get(group).intValue() + 1);
		} else {
			// page already exists, but needs title/image updated
			setPageText(page.getIndex(), page.getTitle());
		}

		ImageDescriptor descriptor = page.getStatusImageDescriptor();
		if (descriptor != null)
			setPageImage(page.getIndex(), fResourceManager.createImage(descriptor));
	}

	/**
	 * Adds all the contributed pages. The initialization of the provider must
	 * be complete before the pages are added.
	 */
	protected void addContributedPages() {
		if (isDisposed())
			return;

		// Providers that are still initializing get their page added later from a background job,
		// so the editor opens without waiting for them. The editor is marked busy until that page
		// is added on the UI thread.
		for (final AbstractBuildResultContributionProvider provider : getContributionProviders()) {
			if (provider.isInitialized()) {
				addContributedPage(provider);
			} else {
				BuildJob addPageJob = new BuildJob(BuildResultEditorMessages.BuildResultEditor_ADD_PAGE_JOB_TITLE) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						waitForProviderToBeInitialized(provider);
						// add page on UI thread
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (!isDisposed()) {
									addContributedPage(provider);
									// Busy is cleared only when the editor is still open. A
									// disposed editor has no busy state left to show.
									setBusy(false);
								}
							}
						});
						return Status.OK_STATUS;
					}
				};
				addPageJob.setSystem(true);
				setBusy(true);
				addPageJob.scheduleJob();
			}
		}
	}

	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	protected void waitForProviderToBeInitialized(AbstractBuildResultContributionProvider provider) {
		provider.waitForInitialization();
	}

	protected void addContributedPage(AbstractBuildResultContributionProvider provider) {
		// A page is added when its provider failed to initialize, or when it initialized and
		// reports a contribution. A failed provider still gets a page so that refreshPage can show
		// the initialization error on it. Only a successful provider with no contribution gets no
		// page.
		if (provider.initializationSucceeded() && provider.isContributionPresent() || !provider.initializationSucceeded()) {
			AbstractBuildResultPage page = provider.getBuildResultPage();
			if (page != null) {
				fPageIdToProviderMap.put(page.getId(), provider);
				try {
					addPage(page, page.getPageGroup());
				} catch (PartInitException exception) {
					logException(exception);
				}
			}
		}
	}

	protected void logException(Exception exception) {
		BuildUIPlugin.log(exception);
	}

	protected Job getFetchJob() {
		return fFetchJob;
	}

	@Override
	public void dispose() {
		// The fetch job is cancelled and both listeners are removed before the parent dispose, so
		// no late callback reaches a disposed editor.
		if (getFetchJob() != null)
			getFetchJob().cancel();
		((BuildResultEditorInput) getEditorInput()).getTeamRepository().itemManager().purgeItemChangeListener(this);
		BuildRecordEventManager.getInstance().removeListener(this);
		super.dispose();
	}

	@Override
	protected void pageChange(int pageIndex) {
		// The summary page has no provider, so the lookup returns null and it is refreshed at
		// once. A page whose provider is still initializing is refreshed on the UI thread once a
		// job has waited for that provider.
		final AbstractBuildResultPage page = (AbstractBuildResultPage) pages.get(pageIndex);
		final AbstractBuildResultContributionProvider provider = getProviderForPage(page);

		if (provider != null && !provider.isInitialized()) {
			String jobName = NLS.bind(BuildResultEditorMessages.BuildResultEditor_PAGE_REFRESH_JOB_TITLE, page.getTitle());
			Job job = new BuildItemEditorJob(jobName, false, this) {
				@Override
				protected void internalRunProtected(IProgressMonitor monitor) {
					if (!isDisposed()) {
						provider.waitForInitialization();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (!isDisposed())
									refreshPage(page, provider);
							}
						});
					}
				}
			};
			job.schedule();
		} else {
			refreshPage(page, provider);
		}
	}

	/**
	 * Returns the contribution provider for the page.
	 * 
	 * @param page
	 *            the page to get the contribution provider for.
	 * @return the contribution provider for the page. Null is returned if the
	 *         provider could not be found for the page.
	 */
	protected AbstractBuildResultContributionProvider getProviderForPage(AbstractBuildResultPage page) {
		return fPageIdToProviderMap.get(page.getId());
	}

	/**
	 * Refreshes the given build result page.
	 * 
	 * @param page
	 *            the page to refresh.
	 */
	protected void refreshPage(AbstractBuildResultPage page, AbstractBuildResultContributionProvider provider) {
		// The error is set before the page is shown, so a failed provider's page opens on its
		// error instead of empty content.
		if (provider != null && !provider.initializationSucceeded()) {
			page.setPageError(BuildResultEditorMessages.BuildResultEditor_BUILD_RESULT_PAGE_PROVIDER_INIT_ERROR,
					provider.getInitializationError());
		}
		super.pageChange(page.getIndex());
		// The form is reflowed only when the page reports that its contents actually changed.
		if (page.refreshContents()) {
			page.getManagedForm().reflow(true);
		}
	}

	@Override
	public void doSaveAs() {
		// no save as for editor
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Updates the title and tool tip for the editor.
	 */
	protected void updateTitleTab() {
		Image newImage = BuildStatusCompositeImageDescriptor.getBuildResultComposite(
				this.fResultRecord.getBuildResult(), fResourceManager);
		setTitleImage(newImage);
		setPartName(getEditorInput().getName());
		setTitleToolTip(getEditorInput().getToolTipText());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (IFindReplaceTarget.class.equals(adapter))
			return fFindReplaceTarget;
		return super.getAdapter(adapter);
	}

	/**
	 * Sets the IFindReplaceTarget used to search the editor.
	 * 
	 * @param target
	 *            IFindReplaceTarget.
	 */
	public void setFindReplaceTarget(final IFindReplaceTarget target) {
		fFindReplaceTarget = target;
	}

	/**
	 * Performs the given global action on the active page
	 */
	public boolean performGlobalAction(String id) {
		IFormPage activePage = getActivePageInstance();
		if (activePage instanceof AbstractBuildResultPage)
			return ((AbstractBuildResultPage) activePage).performGlobalAction(id);
		return false;
	}

	/**
	 * Called only after the providers have been initialized and all internal
	 * pages for this editor have been added.
	 */
	protected void internalAddPages() {
		// A snapshot of the pages that existed before the contributed pages are added. Only those
		// earlier pages have their contents disposed.
		if (!isDisposed()) {
			// keep a copy of the pages created so far for disposing
			Object[] pageCopies = new Object[pages.size()];
			pages.copyInto(pageCopies);

			addContributedPages(); // adds the contributed pages
			// dispose the contents of the pages that existed before
			Object[] copies = pageCopies;
			for (Object page : copies)
				((AbstractBuildResultPage) page).disposeContents();

			// Re-selecting the current page makes it show again after its contents were disposed.
			setActivePage(getActivePage());
			updateTitleTab();
			fHeaderForm.setText(getHeaderTitleText());

		}

	}

	public IBuildResult getBuildResult() {
		return fResultRecord.getBuildResult();
	}

	/**
	 * Returns the IBuildResultRecord
	 * 
	 * @return the record
	 */
	public IBuildResultRecord getBuildResultRecord() {
		return fResultRecord;
	}

	public IBuildResultStatusTrend[] getBuildStatusTrends() {
		return fBuildResultStatusTrends;
	}

	/**
	 * Opens a question dialog with the given message
	 * 
	 * @param message
	 *            the message for the dialog
	 * @return true if the Yes button is pressed; false if the No button was
	 *         pressed
	 */
	protected boolean questionDialog(String message) {
		MessageDialog dialog = getQuestionDialog(message);
		// index 0 is the Yes button
		if (dialog.open() == 0)
			return true;
		return false;
	}

	/**
	 * Gets the question dialog with the given message
	 * 
	 * @param message
	 *            the message for the dialog
	 * @return the MessageDialog
	 */
	protected MessageDialog getQuestionDialog(String message) {
		return new MessageDialog(getSite().getShell(),
				BuildResultEditorMessages.BuildResultEditor_ERROR_FETCHING_RESULT, null, message,
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL }, 0);
	}

	/**
	 * Closes this editor
	 */
	protected void closeEditor() {
		getSite().getPage().closeEditor(this, false);
	}

	public ITeamRepository getTeamRepository() {
		return (ITeamRepository) fResultRecord.getBuildResult().getOrigin();
	}

	/**
	 * Returns all the IBuildResultContribution objects for this build result
	 * 
	 * @return an array of IBuildResultContribution objects for this build
	 *         result
	 */
	protected IBuildResultContribution[] getAllContributions() {
		return fResultContributions;
	}

	/**
	 * Relies on the contributions fetched by performFetch. A contribution is added once for each
	 * matching id, so an id passed twice yields that contribution twice.
	 */
	public IBuildResultContribution[] getBuildResultContributions(String[] extendedContributionTypeIds) {
		ValidationHelper.validateNotNull("extendedContributionTypeIds", extendedContributionTypeIds);//$NON-NLS-1$

		LinkedList<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
		for (IBuildResultContribution contribution : getAllContributions()) {
			for (String id : extendedContributionTypeIds) {
				if (id.equals(contribution.getExtendedContributionTypeId()))
					contributions.add(contribution);
			}
		}
		return contributions.toArray(new IBuildResultContribution[contributions.size()]);
	}

	/**
	 * @param isBusy
	 *            <code>true</code> if the editor is busy performing some
	 *            operation, otherwise <code>false</code>.
	 */
	public void setBusy(boolean isBusy) {
		super.setBusy(isBusy);
	}

	@Override
	protected void refreshBuildItem(IProgressMonitor monitor) throws TeamRepositoryException {
		refreshDataAndPages(getTeamRepository(), monitor);
	}

	@Override
	protected void handleRefreshComplete() {
		postFetchInitialization();
	}

	protected void refreshDataAndPages(ITeamRepository teamRepository, IProgressMonitor monitor)
			throws TeamRepositoryException {
		performFetch(true, teamRepository, monitor);
	}

	@Override
	protected void disposeEditorSections() {
		// should not be used by this class.
	}

	@Override
	public IItem getBuildItem() {
		return fResultRecord.getBuildResult();
	}

	@Override
	protected boolean isNewItem() {
		return false;
	}

	@Override
	protected boolean preSave() {
		// Listeners are removed for the duration of the save so that the editor's own writes do
		// not schedule an update job. postSave adds them back whether or not the save succeeded.
		boolean isValid = true;
		((BuildResultEditorInput) getEditorInput()).getTeamRepository().itemManager().purgeItemChangeListener(this);
		BuildRecordEventManager.getInstance().removeListener(this);
		for (Object page : pages) {
			AbstractBuildResultPage editorPage = (AbstractBuildResultPage) page;
			// Validate the pages which have been initialized
			if (!editorPage.needsContentCreated() && !editorPage.validate())
				isValid = false;
		}
		return isValid;
	}

	@Override
	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException,
			OperationCanceledException {

		boolean dirtyPages = false;
		// One unit covers the build result itself, plus one per dirty page. For example, two dirty
		// pages give three units.
		int workUnits = 1;

		for (Object page : pages) {
			AbstractBuildResultPage editorPage = (AbstractBuildResultPage) page;
			if (editorPage.isDirty()) {
				dirtyPages = true;
				workUnits++;
			}
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor,
				BuildResultEditorMessages.BuildResultEditor_SAVING_BUILD_RESULT_MESSAGE, workUnits);
		List<TeamRepositoryException> errors = null;
		try {

			// save build result
			IBuildResult result = (IBuildResult) getBuildClient().save(fBuildResultWorkingCopy,
					subMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
			// This must be recorded right after the result is saved, or the change event from this
			// save would be treated as an outside update.
			this.fLastSavedBuildResultStateId = result.getStateId();

			// save records but only if the pages are dirty
			if (dirtyPages) {
				for (Object page : pages) {
					AbstractBuildResultPage editorPage = (AbstractBuildResultPage) page;
					if (editorPage.isDirty()) {
						// Page save failures are collected so that one failing page does not stop
						// the others from saving. A failure saving the build result itself
						// propagates at once and no page is saved.
						try {
							editorPage.save(subMonitor.newChild(1,
									SubMonitor.SUPPRESS_NONE));
						} catch (TeamRepositoryException exception) {
							if (errors == null)
								errors = new LinkedList<TeamRepositoryException>();
							errors.add(exception);
						}
					}

				}

				// get newly saved info
				fResultRecord = getRecordClient().getBuildResultRecord(fResultRecord.getBuildResult(),
						IBuildResult.PROPERTIES_COMPLETE, monitor);

				fetchBuildResultContributions(ClientFactory.getTeamBuildClient(getTeamRepository()),
						subMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
			}

		} finally {
			monitor.done();
		}

		if (errors != null) {
			// A single failure is rethrown unchanged. Two or more are wrapped together so that
			// none is lost.
			if (errors.size() == 1)
				throw errors.get(0);

			throw new MultipleErrorTeamBuildException(errors.toArray(new TeamRepositoryException[errors
					.size()]));
		}
	}

	/**
	 * Returns the working copy of the build result
	 * 
	 * @return the working copy of the build result.
	 */
	public IBuildResult getBuildResultWorkingCopy() {
		return fBuildResultWorkingCopy;
	}

	@Override
	protected void postSave(boolean saveSucceeded) {
		if (saveSucceeded) {
			fDirty = false;
		}

		getTeamRepository().itemManager().addItemChangeListener(fResultRecord.getBuildResult(),
				this);
		BuildRecordEventManager.getInstance().addListener(this);

		// A fresh working copy is taken from the record even after a failed save, so further edits
		// start from the last known shared state.
		this.fBuildResultWorkingCopy = (IBuildResult) this.fResultRecord.getBuildResult()
				.getWorkingCopy();

		for (Object page : pages)
			if (page instanceof AbstractBuildResultPage) {
				AbstractBuildResultPage editorPage = (AbstractBuildResultPage) page;
				// Page-level post-save handling runs only for pages that report their own save as
				// successful.
				if (editorPage.checkSaveSuccessful())
					editorPage.postSave();
			}

		if (saveSucceeded)
			fireDirtyPropertyChangeEvent();
	}

	public void fireDirtyPropertyChangeEvent() {
		firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
	}

	@Override
	public boolean isDirty() {
		// The editor is dirty when its own flag is set or when any page reports unsaved changes.
		if (fDirty) {
			return true;
		}

		for (Object page : pages) {
			AbstractBuildResultPage editorPage = (AbstractBuildResultPage) page;
			if (editorPage.isDirty())
				return true;
		}

		return false;
	}

	private ITeamBuildClient getBuildClient() {
		return (ITeamBuildClient) ClientFactory.getTeamBuildClient(getTeamRepository());
	}

	private ITeamBuildRecordClient getRecordClient() {
		return (ITeamBuildRecordClient) getTeamRepository().getClientLibrary(ITeamBuildRecordClient.class);
	}

	@Override
	protected String getHelpId() {
		return "com.ibm.team.build.ui.editor_buildresult"; //$NON-NLS-1$
	}

	public void recordsReceived(final IBuildResultRecord[] records) {
		// Record events can arrive on any thread, so the check is moved to the UI thread and
		// skipped if the editor has since closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed())
					handleRecordsReceivedAsync(records);
			}
		});
	}

	protected void handleRecordsReceivedAsync(IBuildResultRecord[] records) {
		IBuildResultRecord[] recordsCopy = records;
		int length = records.length;
		for (int i = 0; i < length; i++) {
			IBuildResultRecord record = recordsCopy[i];
			// The warning is raised only for records of this build result that are newer than the
			// one on display. One match is enough, so the loop stops there.
			if (record.getBuildResult().getItemId().equals(getBuildResult().getItemId()) &&
					record.getLastModified() > getBuildResultRecord().getLastModified()) {
				addLifecycleErrorMessage(MESSAGE_KEY_REFRESH,
						BuildResultEditorMessages.BuildResultEditor_REFRESH_FOR_UPDATES,
						IMessageProvider.WARNING);
				return;
			}
		}
	}

}
