/*
 * Shows the results of a configured set of work item queries as a multi-bar or single-bar chart
 * inside a dashboard section, with a teaser line giving the grouping, the time and any error
 * status. Queries, bar style, grouping and empty-group visibility live in a
 * QuerySectionConfiguration created in init. A RefreshHandler triggers refresh, which gathers
 * available query handles, resolves them into a QuerySummaryInput with the given monitor and
 * passes it to updateInput through WorkItemRCPUIPlugin.runInUI. A page book switches among
 * not-connected, empty, no-result and chart pages according to connection, configuration and
 * result state. Drops, the section menu, the configuration wizard and query change or delete
 * events all edit the configuration and then reschedule a refresh. init must run before
 * createTeaser and createContent, because both use the configuration and the refresh handler.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.charts.BarViewer;
import com.ibm.team.jface.charts.HoverEvent;
import com.ibm.team.jface.charts.IHoverListener;
import com.ibm.team.jface.charts.MultiBarViewer;
import com.ibm.team.jface.charts.SingleBarViewer;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryListener;
import com.ibm.team.workitem.client.QueryChangeEvent;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.QueryDescriptorEvents;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.dashboard.QuerySectionConfiguration.BarStyle;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class QuerySection extends Section implements IRefreshable, ISectionListener {

	/**
	 * Keys of the five pages built in createContent; updateCurrentPage picks one of them, and
	 * getBarViewerPageKey maps the bar style to one of the two chart keys.
	 */
	private static final String PAGE_KEY_NO_RESULT = "pageKeyNoResult"; //$NON-NLS-1$

	private static final String PAGE_KEY_NOT_CONNECTED = "pageKeyNotConnected"; //$NON-NLS-1$

	private static final String PAGE_KEY_EMPTY = "pageKeyEmpty"; //$NON-NLS-1$

	private static final String PAGE_KEY_MULTI_BAR = "pageKeyMultiBar"; //$NON-NLS-1$

	private static final String PAGE_KEY_SINGLE_BAR = "pageKeySingleBar"; //$NON-NLS-1$

	/**
	 * The bar-style actions only store the style and swap pages without refreshing, which works
	 * because updateInput gives both viewers the same input.
	 */
	private Action fSwitchToMultiBarAction = new Action(Messages.QuerySection_SHOW_AS_MULTIBAR, Action.AS_RADIO_BUTTON) {
		public void run() {
			getConfiguration().setBarStyle(BarStyle.multi);
			updateCurrentPage(false);
		}
	};

	private Action fSwitchToSingleBarAction = new Action(Messages.QuerySection_SHOW_AS_SINGLEBAR, Action.AS_RADIO_BUTTON) {
		public void run() {
			getConfiguration().setBarStyle(BarStyle.single);
			updateCurrentPage(false);
		}
	};

	/**
	 * The checked state is the inverse of showAllGroups; reflectConfigurationUpdates reschedules a
	 * refresh because createQuerySummaryInput passes this flag into the input.
	 */
	private Action fHideEmptyGroupsAction = new Action(Messages.QuerySection_HIDE_EMPTY_GROUPS, Action.AS_CHECK_BOX) {
		public void run() {
			getConfiguration().setShowAllGroups(!isChecked());
			reflectConfigurationUpdates();
		}
	};

	/**
	 * Holds one radio action per grouping provider, filled by createGroupBySubMenu; updateGroupBy
	 * checks the action whose provider id matches the configured one.
	 */
	private List<ChangeGroupingAction> fGroupByActions;

	private Action fConfigureAction = new Action(Messages.QuerySection_CONFIGURE) {
		public void run() {
			configureSection();
		}
	};

	private QuerySectionConfiguration fConfiguration;

	private SectionLabel fTeaserLabel;

	private PageBookControl fPageBook;

	/**
	 * Clears the opened element's state in the chart element provider, then opens its results. A
	 * query descriptor handle is tried first, and only when the element is not one is it tried as
	 * a Query; an element matching neither is only marked read.
	 */
	private IOpenListener fOpenListener = new IOpenListener() {
		public void open(OpenEvent event) {
			if (event.getSelection() instanceof StructuredSelection) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Object summary = selection.getFirstElement();
				markAsRead(summary);
				IQueryDescriptorHandle descriptor = (IQueryDescriptorHandle) ClientUtils.castObject(summary, IQueryDescriptorHandle.class);
				if (descriptor != null) {
					QueriesUI.showQueryResults(getSectionSite().getViewSite().getWorkbenchWindow(), descriptor);
				} else {
					Query query = (Query) ClientUtils.castObject(selection.getFirstElement(), Query.class);
					if (query != null) {
						QueriesUI.showQueryResults(getSectionSite().getViewSite().getWorkbenchWindow(), query);
					}
				}
			}
		}
	};

	/**
	 * Hovering over a bar counts as reading it, so its state is cleared through markAsRead just as
	 * when it is opened.
	 */
	private IHoverListener fHoverListener = new IHoverListener() {
		public void hover(HoverEvent event) {
			if (event.getSelection() instanceof StructuredSelection) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				markAsRead(selection.getFirstElement());
			}
		}
	};

	private MultiBarViewer fMultiBarViewer;

	private SingleBarViewer fSingleBarViewer;

	private ResourceManager fResourceManager;

	private RefreshHandler fRefreshHandler;

	/**
	 * Wraps the summary provider and serves as the label provider of both viewers; markAsRead
	 * clears one element's state and markAllRead clears all of it.
	 */
	private DifferenceChartElementProvider fChartElementProvider;

	/**
	 * Set by initReadState and consumed by markAllRead, so clearAll runs at most once per
	 * initReadState call, on the next input update or section open.
	 */
	private boolean fInitReadState = false;

	private DateFormat fTimeFormat;

	private ControlDecoration fErrorDecoration;
	
	/**
	 * Holds the last input given to updateInput, which may have no summaries; it is null until a
	 * refresh completes. isResultEmpty and showQueryResults read it.
	 */
	private QuerySummaryInput fCurrentInput;
	
	/**
	 * Reacts only to registry events whose type is 0, re-evaluating the page through runInUI and
	 * requesting a refresh if a chart page ends up shown.
	 */
	private IConnectedProjectAreaRegistryListener fProjectAreaStateListener = new IConnectedProjectAreaRegistryListener() {
		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			if (changeEvent.getType() == 0) {
				WorkItemRCPUIPlugin.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							updateCurrentPage(true);
						}
					}, null);
			}
		}
	};


	/**
	 * Registered for query-changed events in createContent and removed in dispose.
	 */
	private IQueryListener fQueryChangeListener = new IQueryListener() {
		@Override
		public void handleEvents(List events) {
			handleQueryChange(events);
		}
	};

	/**
	 * Registered for query-deleted events in createContent and removed in dispose.
	 */
	private IQueryListener fQueryDeleteListener = new IQueryListener() {
		@Override
		public void handleEvents(List events) {
			handleQueryDelete(events);
		}
	};
	
	/**
	 * Builds the chart label provider chain and the short time format before init. Calling
	 * getResourceManager here creates the local resource manager, which then lasts until dispose.
	 */
	public QuerySection() {
		QuerySummaryChartElementProvider summaryProvider = new QuerySummaryChartElementProvider(getResourceManager());
		fChartElementProvider = new DifferenceChartElementProvider(getResourceManager(), summaryProvider, new QuerySummaryComparer());
		fTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		fGroupByActions = new ArrayList<ChangeGroupingAction>();
	}
	
	/**
	 * Restores configuration and refresh settings from the memento, then registers this section
	 * for section callbacks such as sectionOpened.
	 */
	public void init(ISectionSite sectionSite, IMemento memento) {
		super.init(sectionSite, memento);
		fConfiguration = new QuerySectionConfiguration(sectionSite);
		fConfiguration.init(memento);
		fRefreshHandler = new RefreshHandler(this);
		fRefreshHandler.init(sectionSite, memento);
		sectionSite.addSectionListener(this);
	}
	
	/**
	 * The null checks cover saveState on a section whose init never ran.
	 */
	public void saveState(IMemento memento) {
		if (fConfiguration != null) {
			fConfiguration.saveState(memento);
		}
		if (fRefreshHandler != null) {
			fRefreshHandler.saveState(memento);
		}
	}
	
	/**
	 * A delay of 0 asks the handler for an immediate refresh.
	 */
	public void refreshContent() {
		if (fRefreshHandler != null) {
			fRefreshHandler.scheduleRefresh(0L);
		}
	}
	
	/**
	 * Unpacks the selected queries, resolves them, and updates the page's UI.
	 */
	public void refresh(IProgressMonitor monitor) {
		List<IQueryDescriptorHandle> availableQueries = getQueryHandles(monitor);
		// handle any availability issues if there are no handles. Otherwise, issues will be handled while resolving query summaries.
		if (availableQueries.isEmpty()) {
			// Only the viewers are disabled; the input, the page and the teaser stay as they were.
			enableBarViewer(false);
			return;
		}
		final QuerySummaryInput input = createQuerySummaryInput(availableQueries);
		// resolve runs on the calling thread with the given monitor, and its status is passed on
		// to the teaser whether OK or not.
		final IStatus status = input.resolve(monitor);
		asyncUpdateInput(input, status);
	}
	
	/**
	 * Copies the grouping provider and the showAllGroups flag when the input is created, so a
	 * configuration change during resolution takes effect only on the next refresh.
	 */
	private QuerySummaryInput createQuerySummaryInput(List<IQueryDescriptorHandle> availableQueries) {
		IGroupingProvider groupingProvider = getConfiguration().getGroupingProvider();
		final boolean showAllValues = getConfiguration().getShowAllGroups();
		QuerySummaryInput input = new QuerySummaryInput(availableQueries, groupingProvider, showAllValues);
		return input;
	}

	/**
	 * Stored locations win; identifiers are looked up only when none are stored, and any handles
	 * found are written back so later calls reuse them. For example, identifiers ["My Bugs"]
	 * matching two handles stores both, and the next call skips findQueries. Handles whose
	 * repository is unavailable are filtered from the result but stay stored.
	 */
	private List<IQueryDescriptorHandle> getQueryHandles(IProgressMonitor mon) {
		LocationGroup<IQueryDescriptorHandle> locations = getConfiguration().getLocations();
		Collection<IQueryDescriptorHandle> queryHandles = locations.getItems();
		if (queryHandles.isEmpty()) {
			queryHandles = findQueries(getConfiguration().getQueryIdentifiers(), mon);
			locations.setItems(queryHandles);
		}
		List<IQueryDescriptorHandle> availableQueries = filterByAvailability(queryHandles);
		return availableQueries;
	}

	private void asyncUpdateInput(final QuerySummaryInput input, final IStatus status) {
		WorkItemRCPUIPlugin.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					updateInput(input);
					updateTeaser(status);
				}
			}, null);
	}
	/**
	 * The input is recorded even when the viewer is gone or there are no summaries, so
	 * isResultEmpty can choose the no-result page. With summaries, both viewers get the input and
	 * a pending read-state reset is consumed before the current viewer repaints.
	 */
	private void updateInput(final QuerySummaryInput input) {
		fCurrentInput = input;
		// Returns when the chart viewer for the current style is missing or disposed, but
		// fCurrentInput has already been updated.
		if (getCurrentBarViewer() == null || getCurrentBarViewer().getControl().isDisposed()) {
			return;
		}
		if (!input.getQuerySummaries().isEmpty()) {
			enableBarViewer(true);
			fMultiBarViewer.setInput(input);
			fSingleBarViewer.setInput(input);
			markAllRead();
			getCurrentBarViewer().refresh();
		}
		// Passing false avoids scheduling another refresh from the end of a refresh, which would
		// repeat endlessly.
		updateCurrentPage(false);
	}

	/**
	 * Finds a list of queries given the identifiers. The identifiers can be either names or project-less categories.
	 * 
	 * @param queryIdentifiers
	 *            The identifiers, never <code>null</code>. e.g. queries/foo/hello, My Bugs, queries/My Bugs, bar/bar/My Work.
	 * @param monitor
	 *            the progress monitor, never <code>null</code>.
	 * @return A collection of resolved query handles matching this query. The returned collection can be empty but never <code>null</code>.
	 */
	private Collection<IQueryDescriptorHandle> findQueries(List<String> queryIdentifiers, IProgressMonitor monitor) {
		// Returns an empty list without querying when there are no identifiers or no available
		// project area, and only the first available project area is searched. A failing
		// identifier adds a status and the loop goes on: with identifiers ["A","B"] where A
		// throws, the result holds B's handles and the teaser later shows one error.
		ArrayList<IQueryDescriptorHandle> queries = new ArrayList<IQueryDescriptorHandle>(queryIdentifiers.size());
		IProjectAreaHandle pa = getProjectArea();
		if (queryIdentifiers.isEmpty() || pa == null) {
			return queries;
		}
		MultiStatus errors= new MultiStatus("com.ibm.team.workitem.rcp.ui", 0, Messages.QuerySection_MULTI_ERROR_TITLE, null); //$NON-NLS-1$
		IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(pa, IAuditableClient.class);
		for (Iterator<String> iter = queryIdentifiers.iterator(); iter.hasNext();) {
			String identifier = iter.next();
			try {
				QueryIterator<IQueryDescriptorHandle> handles = WorkItemQueries.queryDescriptorById(client, pa, identifier);
				queries.addAll(handles.toList(monitor));
			} catch (TeamRepositoryException e) {
				String msg = NLS.bind(Messages.QuerySection_PATTERN_ERROR_WHILE_QUERYING, identifier);
				errors.add(QuerySummaryInput.createStatus(msg, e, (ITeamRepository) pa.getOrigin()));
			}
		}
		if (!errors.isOK()) {
			asyncUpdateTeaser(errors);
		}
		return queries;
	}


	private IProjectAreaHandle getProjectArea() {
		// Returns the first project area in registry order whose repository is available, or null
		// when none is.
		List list = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IProjectAreaHandle pa = (IProjectAreaHandle)iterator.next();
			if (isAvailable((ITeamRepository)pa.getOrigin())) {
				return pa;
			}
		}
		return null;
	}

	private List<IQueryDescriptorHandle> filterByAvailability(Collection<IQueryDescriptorHandle> queries) {
		ArrayList<IQueryDescriptorHandle> filtered = new ArrayList<IQueryDescriptorHandle>();
		for (Iterator<IQueryDescriptorHandle> iter = queries.iterator(); iter.hasNext();) {
			IQueryDescriptorHandle handle = iter.next();
			if (isAvailable((ITeamRepository) handle.getOrigin())) {
				filtered.add(handle);
			}
		}
		return filtered;
	}

	/**
	 * Available means logged in with an error state of exactly 0; any other state counts as
	 * unavailable.
	 */
	private boolean isAvailable(ITeamRepository repository) {
		if (!repository.loggedIn() || repository.getErrorState() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Lays out the teaser row: a right-aligned grey label with a relative-height -1 font and an
	 * error decoration that stays hidden until updateTeaser gets a non-OK status. installMenu runs
	 * here and uses fRefreshHandler, so init must come first.
	 */
	public void createTeaser(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(1, 1, 1, 0).spacing(1, -1).applyTo(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		GridLayoutFactory.fillDefaults().extendedMargins(8, 0, 0, 0).applyTo(container);
		fTeaserLabel = new SectionLabel(container, SWT.RIGHT);
		fTeaserLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		fTeaserLabel.setForeground(JazzResources.getColor(getResourceManager(), new RGB(80, 80, 80)));
		
		fErrorDecoration = new ControlDecoration(fTeaserLabel, SWT.CENTER | SWT.LEFT, container);
		fErrorDecoration.hide();

		FontDescriptor boldDescriptor = Utils.createRelativeHeightFontDescriptor(-1);
		fTeaserLabel.setFont(JazzResources.getFont(getResourceManager(), boldDescriptor, JFaceResources.getDefaultFont()));

		installMenu();

		HelpContextIds.hookHelpListener(parent.getParent(), "com.ibm.team.workitem.rcp.ui.query_section"); //$NON-NLS-1$
	}

	/**
	 * Builds all five pages up front and shows one at a time; every page except the not-connected
	 * one accepts drops of query handles. Listeners are added only after both viewers exist, and
	 * updateCurrentPage(true) schedules the first refresh when a chart page is chosen.
	 */
	public void createContent(Composite parent) {
		fPageBook = new PageBookControl(parent, SWT.NONE);
		fPageBook.getPageBook().setBackground(parent.getBackground());

		Composite noResultsPage = fPageBook.createPage(PAGE_KEY_NO_RESULT);
		Composite notConnectedPage = fPageBook.createPage(PAGE_KEY_NOT_CONNECTED);
		Composite emptyPage = fPageBook.createPage(PAGE_KEY_EMPTY);
		Composite multiBarPage = fPageBook.createPage(PAGE_KEY_MULTI_BAR);
		Composite singleBarPage = fPageBook.createPage(PAGE_KEY_SINGLE_BAR);

		setupNoResultsPage(noResultsPage);
		setupNotConnectedPage(notConnectedPage);
		setupEmptyPage(emptyPage);
		setupMultiBarPage(multiBarPage);
		setupSingleBarPage(singleBarPage);

		installDropSupport(emptyPage);
		installDropSupport(noResultsPage);
		installDropSupport(multiBarPage);
		installDropSupport(singleBarPage);

		ConnectedProjectAreaRegistry.getDefault().addListener(fProjectAreaStateListener);
		QueryDescriptorEvents.getInstance().addQueryListener("com.ibm.team.workitem.query.event.QueryChanged", fQueryChangeListener); //$NON-NLS-1$
		QueryDescriptorEvents.getInstance().addQueryListener("com.ibm.team.workitem.query.event.QueryDeleted", fQueryDeleteListener); //$NON-NLS-1$

		updateCurrentPage(true);

		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.query_section"); //$NON-NLS-1$
	}

	/**
	 * Lets code off the UI thread, such as findQueries, report a status to the teaser through
	 * runInUI.
	 */
	private void asyncUpdateTeaser(final IStatus status) {
		WorkItemRCPUIPlugin.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				updateTeaser(status);
			}
		}, null);
	}

	/**
	 * Rebuilds the text with the current time and grouping on every call, then shows or hides the
	 * decoration. A multi-status uses the combined message from Utils.getMessage, and a null or
	 * empty message falls back to the default error text.
	 */
	private void updateTeaser(IStatus status) {
		if (fTeaserLabel.isDisposed()) {
			return;
		}
		fTeaserLabel.setText(getTeaserText());
		if (status.isOK()) {
			fErrorDecoration.hide();
		} else {

			String message;
			if (status.isMultiStatus()) {
				message = Utils.getMessage((MultiStatus) status);
			} else {
				message = status.getMessage();
			}
			if (message == null || message.length() == 0) {
				message = Messages.QuerySection_DEFAULT_ERROR_MESSAGE;
			}
			
			// A CANCEL severity maps to no decoration id, so the image is null in that case.
			fErrorDecoration.setImage(getImage(status));
			fErrorDecoration.setDescriptionText(message);
			fErrorDecoration.show();
		}
		getSectionSite().layoutTeaser();
	}

	private Image getImage(IStatus status) {
		String decID= getDecorationId(status);
		if (decID != null) {
			FieldDecoration fdec= FieldDecorationRegistry.getDefault().getFieldDecoration(decID);
			return fdec.getImage();
		}
		return null;
	}

	/**
	 * INFO, WARNING and ERROR map to the matching field decoration; OK and CANCEL return null.
	 */
	private String getDecorationId(IStatus status) {
		switch (status.getSeverity()) {
			case IStatus.INFO :
				return FieldDecorationRegistry.DEC_INFORMATION;
			case IStatus.WARNING :
				return FieldDecorationRegistry.DEC_WARNING;
			case IStatus.ERROR :
				return FieldDecorationRegistry.DEC_ERROR;
		}
		return null;
	}

	/**
	 * The time is taken from the clock when the text is rebuilt, in short time style. The null
	 * grouping provider's id selects the pattern without a group name.
	 */
	private String getTeaserText() {
		String now = fTimeFormat.format(new Date());
		if ("com.ibm.team.workitem.groupingProvider.null".equals(getConfiguration().getGroupingProvider().getId())) { //$NON-NLS-1$
			String msg=NLS.bind(Messages.QuerySection_PATTERN_TEASER_NO_GROUPING, now);
			return msg;
		}
		String groupName = getConfiguration().getGroupingProvider().getDisplayName();
		String msg = NLS.bind(Messages.QuerySection_PATTERN_TEASER_GROUPING, groupName, now);
		return msg;
	}

	private boolean isShowingResults() {
		// this is true if we were able to get previous input even when we were not logged on.
		return getCurrentBarViewer().getInput() != null;
	}

	/**
	 * Configured means at least one stored location or default identifier, plus at least one
	 * project area in the registry, whatever its login state.
	 */
	private boolean isConfigured() {
		boolean hasUserConfiguredQueries = !getConfiguration().getLocations().getItems().isEmpty();
		boolean hasDefaultQueries = !getConfiguration().getQueryIdentifiers().isEmpty();
		boolean hasConnectedProjectArea = !ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null).isEmpty();
		return (hasUserConfiguredQueries || hasDefaultQueries) & hasConnectedProjectArea;
	}

	/**
	 * A null input counts as not empty, so before the first refresh the chart page is shown rather
	 * than the no-result page.
	 */
	private boolean isResultEmpty() {
		if (fCurrentInput == null) {
			return false;
		}
		return fCurrentInput.getQuerySummaries().isEmpty();
	}

	/**
	 * Stricter than the registry check in isConfigured: some project area's repository must also
	 * be logged in without error.
	 */
	private boolean isConnected() {
		return getProjectArea() != null;
	}

	private void setupNotConnectedPage(Composite page) {
		Label label = new Label(page, SWT.CENTER);
		label.setBackground(page.getBackground());
		label.setFont(JFaceResources.getBannerFont());
		label.setForeground(getMidGray());
		label.setText(Messages.QuerySection_NOT_CONNECTED);
		GridLayoutFactory.fillDefaults().applyTo(page);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);
	}

	/**
	 * The color belongs to the current workbench theme's color registry and is not disposed here.
	 */
	private Color getMidGray() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("com.ibm.team.workitem.rcp.ui.MID_SHADOW"); //$NON-NLS-1$
	}

	private void setupNoResultsPage(Composite page) {
		Label label = new Label(page, SWT.CENTER);
		label.setBackground(page.getBackground());
		label.setFont(JFaceResources.getBannerFont());
		label.setForeground(getMidGray());
		label.setText(Messages.QuerySection_NO_RESULTS);
		GridLayoutFactory.fillDefaults().applyTo(page);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);
	}

	private void setupEmptyPage(Composite page) {
		FillLayout layout = new FillLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		page.setLayout(layout);

		// Any link in the message opens the configuration wizard.
		Link link = new Link(page, SWT.WRAP);
		link.setText(Messages.QuerySection_EMPTY_PAGE_MESSAGE);

		link.setBackground(page.getBackground());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				configureSection();
			}
		});
	}

	private void setupMultiBarPage(Composite page) {
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 2, 2).applyTo(page);
		fMultiBarViewer = createBarViewer(page, MultiBarViewer.class);
	}

	private void setupSingleBarPage(Composite page) {
		GridLayoutFactory.fillDefaults().extendedMargins(5, 5, 0, 2).applyTo(page);
		fSingleBarViewer = createBarViewer(page, SingleBarViewer.class);
	}

	public void setFocus() {
		if (getCurrentBarViewer() != null) {
			getCurrentBarViewer().getControl().setFocus();
		}
	}

	/**
	 * Creates a canvas-backed viewer of the requested type; any type other than MultiBarViewer
	 * gives a SingleBarViewer. Painting goes through a DoubleBufferPainter that calls
	 * paintControl, and both viewers share the content provider type, chart element provider and
	 * listeners.
	 */
	private <T extends BarViewer> T createBarViewer(Composite parent, Class<T> type) {
		boolean multiBar = type.equals(MultiBarViewer.class);
		
		// Background clearing is suppressed everywhere except on cocoa; painting goes through the DoubleBufferPainter.
		int style = SWT.NONE;
		if (!("cocoa".equals(SWT.getPlatform()))) { //$NON-NLS-1$
			style = SWT.NO_BACKGROUND;
		}
		Canvas canvas = new Canvas(parent, style);
		
		final T barViewer = multiBar ? (T) new MultiBarViewer(canvas, "", true) : (T) new SingleBarViewer(canvas, "", true); //$NON-NLS-1$

		new DoubleBufferPainter(canvas) {
			public void doPaint(PaintEvent e) {
				barViewer.paintControl(e);
			}
		};
		
		barViewer.getControl().setBackground(parent.getBackground());
		barViewer.getControl().setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		// The multi-bar viewer fills the page vertically while the single bar is centred; the
		// height hint is the viewer's preferred height.
		GridData gd = new GridData(SWT.FILL, multiBar ? SWT.FILL : SWT.CENTER, true, true);
		Point prefSize = barViewer.getPreferredSize();
		gd.heightHint = prefSize.y;
		barViewer.getControl().setLayoutData(gd);
		barViewer.setContentProvider(new QuerySummaryContentProvider());
		barViewer.setLabelProvider(fChartElementProvider);
		barViewer.addOpenListener(fOpenListener);
		barViewer.addHoverListener(fHoverListener);
		return barViewer;
	}

	/**
	 * Builds the menu in order: bar styles, refresh handler items, a Group By submenu, the
	 * hide-empty toggle and Configure, with separators between. Action states are synced before
	 * filling so the menu shows the current configuration.
	 */
	private void installMenu() {
		Menu menu = getSectionSite().getSectionMenu();
		updateStyleActions();
		new ActionContributionItem(fSwitchToMultiBarAction).fill(menu, -1);
		new ActionContributionItem(fSwitchToSingleBarAction).fill(menu, -1);
		new MenuItem(menu, SWT.SEPARATOR);

		fRefreshHandler.createMenu(menu);

		new MenuItem(menu, SWT.SEPARATOR);
		MenuManager groupMenu = new MenuManager(Messages.QuerySection_GROUP_BY_MENU);
		createGroupBySubMenu(groupMenu);
		groupMenu.fill(menu, -1);

		updateGroupModeActions();
		updateGroupModeActionEnablement();
		new ActionContributionItem(fHideEmptyGroupsAction).fill(menu, -1);
		
		new MenuItem(menu, SWT.SEPARATOR);
		new ActionContributionItem(fConfigureAction).fill(menu, -1);
	}

	/**
	 * Picks pages in priority order: not connected with no earlier input, then unconfigured, then
	 * connected with an empty last result, else the chart page for the current style. Only the
	 * chart branch can schedule a refresh, and only when refresh is true. When logged out but
	 * still holding input, the chart page stays with the old data.
	 */
	private void updateCurrentPage(boolean refresh) {
		// Returns before createContent has built the page book.
		if (fPageBook == null) {
			return;
		}

		if (!isConnected() && !isShowingResults()) {
			fPageBook.showPage(PAGE_KEY_NOT_CONNECTED);
			getSectionSite().onContentChange();
			
		} else if (!isConfigured()) {
			fPageBook.showPage(PAGE_KEY_EMPTY);
			getSectionSite().onContentChange();
			
		} else if (isResultEmpty() && isConnected()) {
			fPageBook.showPage(PAGE_KEY_NO_RESULT);
			getSectionSite().onContentChange();
			
		} else {
			// onContentChange and the style action sync happen only when the chart page actually
			// changes, while the other branches signal on every call.
			if (!getBarViewerPageKey().equals(fPageBook.getCurrentPageKey())) {
				fPageBook.showPage(getBarViewerPageKey());
				updateStyleActions();
				getSectionSite().onContentChange();
			}
			if (refresh) {
				scheduleRefresh();
			}
		}
	}

	private void updateStyleActions() {
		fSwitchToMultiBarAction.setChecked(getConfiguration().getBarStyle() == BarStyle.multi);
		fSwitchToSingleBarAction.setChecked(getConfiguration().getBarStyle() == BarStyle.single);
	}

	private void updateGroupModeActions() {
		fHideEmptyGroupsAction.setChecked(!getConfiguration().getShowAllGroups());
	}

	private void updateGroupModeActionEnablement() {
		IGroupingProvider provider = getConfiguration().getGroupingProvider();
		fHideEmptyGroupsAction.setEnabled(provider.supportsShowAllGroups());
	}

	/**
	 * Compares provider ids rather than instances, so exactly the actions whose provider id
	 * matches are checked.
	 */
	private void updateGroupBy() {
		IGroupingProvider provider=getConfiguration().getGroupingProvider();
		for (ChangeGroupingAction action : fGroupByActions) {
			boolean checked = provider.getId().equals(action.getProvider().getId());
			action.setChecked(checked);
		}
	}

	/**
	 * Syncs the page and every menu state with the configuration, arms the read-state reset so the
	 * next input clears all markers, and schedules a refresh. The page update passes false because
	 * the refresh is scheduled here explicitly.
	 */
	private void reflectConfigurationUpdates() {
		updateCurrentPage(false);
		updateStyleActions();
		updateGroupModeActions();
		updateGroupModeActionEnablement();
		updateGroupBy();
		initReadState();
		scheduleRefresh();
	}

	/**
	 * Providers are sorted with GroupingProviders.COMPARATOR, and each action is kept in
	 * fGroupByActions for later check updates.
	 */
	private void createGroupBySubMenu(MenuManager groupMenu) {
		ArrayList<IGroupingProvider> providers = new ArrayList<IGroupingProvider>(GroupingProviders.getAll());
		Collections.sort(providers, GroupingProviders.COMPARATOR);
		for (IGroupingProvider groupingProvider: providers) {
			ChangeGroupingAction action = new ChangeGroupingAction(groupingProvider.getDisplayName(), groupingProvider);
			fGroupByActions.add(action);
			groupMenu.add(action);
		}
		updateGroupBy();
	}

	/**
	 * Accepts only LocalSelectionTransfer. dragOver offers a link only when the selection holds at
	 * least one query handle not yet configured, and DROP_NONE otherwise.
	 */
	private void installDropSupport(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				onDrop(selection);
			}

			public void dragOver(DropTargetEvent event) {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				event.detail = QuerySection.this.acceptDrop(selection) ? DND.DROP_LINK : DND.DROP_NONE;
			}
		});
	}

	/**
	 * Defines the query locations to be shown in the section.
	 * 
	 * @param locations
	 *            the query locations. An empty collection will cause the query section to be reset.
	 */
	public void setQueries(Collection<IQueryDescriptorHandle> locations) {
		// Replaces the stored locations and asks for a refresh if a chart page ends up shown.
		getConfiguration().getLocations().setItems(locations);
		updateCurrentPage(true);
	}
	
	/**
	 * Goes through onDrop, so handles already configured are skipped and a section with no queries
	 * takes its name from the first one.
	 */
	public void addQueries(Collection<IQueryDescriptorHandle> queriesToAdd) {
		onDrop(new StructuredSelection(queriesToAdd.toArray()));
	}
	
	/**
	 * Returns a read-only set of queries displayed by this query section.
	 */
	public Collection<IQueryDescriptorHandle> getQueries() {
		return Collections.unmodifiableCollection(getConfiguration().getLocations().getItems());
	}

	/**
	 * Appends dropped query handles not already configured, keeping the existing order; non-handle
	 * elements are ignored. With existing [A] and a drop of [A, B, x], the result is [A, B].
	 * setQueries runs even when nothing was added.
	 */
	private void onDrop(ISelection dropped) {
		if (dropped instanceof IStructuredSelection) {
			Collection<IQueryDescriptorHandle> existing = getConfiguration().getLocations().getItems();
			ItemHandleAwareHashSet<IQueryDescriptorHandle> existingHandles = new ItemHandleAwareHashSet<IQueryDescriptorHandle>();
			existingHandles.addAll(existing);
			ArrayList<IQueryDescriptorHandle> newQueries = new ArrayList<IQueryDescriptorHandle>(existing);
			IStructuredSelection s = (IStructuredSelection) dropped;
			for (Iterator iter = s.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof IQueryDescriptorHandle) {
					IQueryDescriptorHandle d = (IQueryDescriptorHandle) element;
					if (!existingHandles.contains(d)) {
						newQueries.add(d);
					}
				}
			}
			setQueries(newQueries);
			// Only a section that had no queries is renamed, after the first new query, and only
			// when that handle has full state so its name can be read.
			if (existing.isEmpty() && !newQueries.isEmpty()) {
				IQueryDescriptorHandle first = newQueries.get(0);
				if (first.hasFullState()) {
					String name = ((IQueryDescriptor) first).getName();
					getSectionSite().setName(name);
				}
			}
		}
	}

	/**
	 * Returns true at the first handle not already configured; an empty or non-structured
	 * selection returns false.
	 */
	private boolean acceptDrop(ISelection dropSelection) {
		if (dropSelection instanceof IStructuredSelection) {
			ItemHandleAwareHashSet<IQueryDescriptorHandle> existing = new ItemHandleAwareHashSet<IQueryDescriptorHandle>();
			existing.addAll(getConfiguration().getLocations().getItems());
			IStructuredSelection s = (IStructuredSelection) dropSelection;
			for (Iterator iter = s.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof IQueryDescriptorHandle) {
					IQueryDescriptorHandle d = (IQueryDescriptorHandle) element;
					if (!existing.contains(d)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Refreshes when any changed query is among the configured locations; the loop stops at the
	 * first match, so several matching events cause one refresh.
	 */
	private void handleQueryChange(List events) {
		ItemHandleAwareHashSet<IQueryDescriptorHandle> configuredIds = new ItemHandleAwareHashSet<IQueryDescriptorHandle>(getConfiguration().getLocations().getItems());
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			QueryChangeEvent change = (QueryChangeEvent) iter.next();
			if (configuredIds.contains(change.getQueryDescriptor())) {
				scheduleRefresh();
				break;
			}
		}
	}

	/**
	 * Collects the item handles of the deleted descriptors and keeps the other locations in order.
	 * With locations [A, B, C] and B deleted, the size drops from 3 to 2, so the configuration is
	 * rewritten and a refresh scheduled; with no match nothing changes.
	 */
	private void handleQueryDelete(List events) {
		Collection<IQueryDescriptorHandle> locations = getConfiguration().getLocations().getItems();
		ArrayList<IQueryDescriptorHandle> newLocations = new ArrayList<IQueryDescriptorHandle>(locations.size());
		ItemHandleAwareHashSet<IQueryDescriptorHandle> deleted = new ItemHandleAwareHashSet<IQueryDescriptorHandle>();
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			QueryChangeEvent change = (QueryChangeEvent) iter.next();
			deleted.add((IQueryDescriptorHandle) change.getQueryDescriptor().getItemHandle());
		}
		// only keep those locations that weren't deleted
		for (Iterator iter = locations.iterator(); iter.hasNext();) {
			IQueryDescriptorHandle location = (IQueryDescriptorHandle) iter.next();
			if (!deleted.contains(location)) {
				newLocations.add(location);
			}
		}
		if (newLocations.size() != locations.size()) {
			getConfiguration().getLocations().setItems(newLocations);
			scheduleRefresh();
		}
	}

	private void scheduleRefresh() {
		fRefreshHandler.scheduleRefresh(0L);
	}

	/**
	 * The wizard edits a context seeded with the current configuration, name and refresh interval;
	 * on cancel nothing changes, and on OK the context is copied back and reflected.
	 */
	private void configureSection() {
		QuerySectionWizardContext context = new QuerySectionWizardContext(getConfiguration(), getSectionSite().getName(), fRefreshHandler.getRefreshInterval());
		QuerySectionConfigurationWizard wizard = new QuerySectionConfigurationWizard(context);
		WizardDialog dialog = new WizardDialog(getSectionSite().getViewSite().getShell(), wizard);
		if (dialog.open() == Window.OK) {
			updateConfiguration(context);
			reflectConfigurationUpdates();
		}
	}

	private void updateConfiguration(QuerySectionWizardContext context) {
		getConfiguration().setBarStyle(context.getStyle());
		getConfiguration().setGroupingProvider(context.getGroupingProvider());
		getConfiguration().setShowAllGroups(context.getShowAllGroups());
		getConfiguration().getLocations().setItems(context.getQueryHandles());
		getSectionSite().setName(context.getName());
		fRefreshHandler.setRefreshInterval(context.getRefreshInterval());
	}

	/**
	 * Opening the section opens the results of its queries in the workbench.
	 */
	public void sectionOpened() {
		showQueryResults();
	}

	/**
	 * Clears all markers and repaints first, then picks what to open. With no input yet, one
	 * stored location opens directly, while zero or several start a job that resolves them; with
	 * input, one resolved query opens directly, several prompt through choose and none opens
	 * nothing.
	 */
	private void showQueryResults() {
		initReadState();
		markAllRead();
		BarViewer viewer = getCurrentBarViewer();
		if (viewer != null) {
			viewer.refresh();
		}

		IQueryDescriptorHandle toOpen = null;
		QuerySummaryInput input = fCurrentInput;
		if (input == null) {
			LocationGroup<IQueryDescriptorHandle> locations = getConfiguration().getLocations();
			List<IQueryDescriptorHandle> locationItems = new ArrayList<IQueryDescriptorHandle>(locations.getItems());
			if (locationItems.size() != 1) {
				GetAndResolveQueryJob findShared = new GetAndResolveQueryJob(Messages.QuerySection_RESOLVING_QUERIES);
				// Falls back to plain scheduling when the site has no progress service.
				if (getSectionSite().getProgressService() != null) {
					getSectionSite().getProgressService().schedule(findShared);
				} else {
					findShared.schedule();
				}
				return;
			}
			toOpen = locationItems.get(0);
		} else {
			List<IQueryDescriptor> queries = input.getResolvedQueries();
			if (queries.isEmpty()) {
				return;
			}
			if (queries.size() == 1) {
				toOpen = queries.get(0);
			} else {
				toOpen = choose(queries);
			}
		}
		displayQueryResult(toOpen);
	}
	
	private void displayQueryResult(IQueryDescriptorHandle queryHandle) {
		if (queryHandle != null) {
			QueriesUI.showQueryResults(getSectionSite().getViewSite().getWorkbenchWindow(), queryHandle);
		}
	}

	/**
	 * Returns only the first selected element; cancelling or selecting nothing gives null, and
	 * displayQueryResult then does nothing.
	 */
	private IQueryDescriptorHandle choose(List<IQueryDescriptor> queries) {
		ListDialog ld = new ListDialog(getSectionSite().getViewSite().getShell());
		ld.setContentProvider(new ArrayContentProvider());
		ld.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		ld.setTitle(Messages.QuerySection_SELECT_QUERY_DIALOG_TITLE);
		ld.setMessage(Messages.QuerySection_SELECT_QUERY_DIALOG_MESSAGE);
		ld.setInput(queries);
		if (ld.open() == Window.OK) {
			Object[] result = ld.getResult();
			if (result.length > 0) {
				return (IQueryDescriptorHandle) result[0];
			}
		}
		return null;
	}

	private void markAsRead(Object summary) {
		fChartElementProvider.clear(summary);
	}

	private void initReadState() {
		fInitReadState = true;
	}

	/**
	 * Runs only when initReadState has armed it, and disarms it afterwards.
	 */
	private void markAllRead() {
		if (fInitReadState) {
			fChartElementProvider.clearAll();
			fInitReadState = false;
		}
	}

	/**
	 * The null checks allow calls before createContent has built the viewers.
	 */
	private void enableBarViewer(boolean enable) {
		if (fMultiBarViewer != null) {
			fMultiBarViewer.setEnabled(enable);
		}
		if (fSingleBarViewer != null) {
			fSingleBarViewer.setEnabled(enable);
		}
	}

	/**
	 * An unknown style falls back to the multi-bar viewer, matching getBarViewerPageKey.
	 */
	private BarViewer getCurrentBarViewer() {
		switch (getConfiguration().getBarStyle()) {
		case single:
			return fSingleBarViewer;
		case multi:
			return fMultiBarViewer;
		default:
			return fMultiBarViewer;
		}
	}
	
	private String getBarViewerPageKey() {
		switch (getConfiguration().getBarStyle()) {
		case single:
			return PAGE_KEY_SINGLE_BAR;
		case multi:
			return PAGE_KEY_MULTI_BAR;
		default:
			return PAGE_KEY_MULTI_BAR;
		}
	}

	private QuerySectionConfiguration getConfiguration() {
		return fConfiguration;
	}

	/**
	 * Created lazily because the constructor needs it before any widget exists; dispose releases
	 * it.
	 */
	private ResourceManager getResourceManager(){
		if (fResourceManager == null) {
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}

	/**
	 * The other section events need no reaction here; only sectionOpened does work.
	 */
	public void sectionCollapsed() {
	}

	public void sectionExpanded() {
	}

	public void sectionMaximized(boolean maximized) {
	}

	public void sectionResized() {
	}
	
	/**
	 * Radio action that sets its grouping provider in the configuration and then reflects all
	 * configuration updates, which reschedules a refresh.
	 */
	private class ChangeGroupingAction extends Action {
		private IGroupingProvider fProvider;

		public ChangeGroupingAction(String text, IGroupingProvider provider) {
			super(text, AS_RADIO_BUTTON);
			fProvider = provider;
		}
		
		public IGroupingProvider getProvider() {
			return fProvider;
		}
		
		public void run() {
			getConfiguration().setGroupingProvider(fProvider);
			reflectConfigurationUpdates();
		}
	}

	/**
	 * Stops the refresh handler, releases chart resources and detaches the registry and query
	 * event listeners before the superclass disposes the section.
	 */
	public void dispose() {
		fRefreshHandler.dispose();
		if(fResourceManager!=null){
			fResourceManager.dispose();
		}
		ConnectedProjectAreaRegistry.getDefault().removeListener(fProjectAreaStateListener);
		QueryDescriptorEvents.getInstance().removeQueryListener(fQueryChangeListener);
		QueryDescriptorEvents.getInstance().removeQueryListener(fQueryDeleteListener);
		super.dispose();
	}
	
	/**
	 * Job started by showQueryResults when there is no input yet and not exactly one stored
	 * location; it gathers available handles and resolves them, and reports OK itself.
	 */
	private class GetAndResolveQueryJob extends FoundationJob {
		public GetAndResolveQueryJob(String name) {
			super(name);
		}

		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			List<IQueryDescriptorHandle> handles = getQueryHandles(monitor);
			resolveQueries(monitor, handles);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Posts to the UI only when at least one query resolved, so an empty result is dropped even
	 * with a non-OK status. Always returns OK, so failures show only through the teaser.
	 */
	private IStatus resolveQueries(IProgressMonitor monitor, List<IQueryDescriptorHandle> handles) {
		QuerySummaryInput input = createQuerySummaryInput(handles);
		final IStatus status = input.resolve(monitor);
		final List<IQueryDescriptor> queries = input.getResolvedQueries();
		if (queries.size() != 0) {
			asyncChooseAndShowQueryResults(queries, status);
		}
		return Status.OK_STATUS;
	}

	/**
	 * With an OK status, opens the single query or lets the user choose; otherwise shows the
	 * status in the teaser and opens nothing, even when some queries resolved.
	 */
	private void asyncChooseAndShowQueryResults(final List<IQueryDescriptor> queries, final IStatus status) {
		WorkItemRCPUIPlugin.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				if (status.isOK()) {
					if (queries.size() == 1) {
						displayQueryResult(queries.get(0));
					} else {
						displayQueryResult(choose(queries));
					}
				} else {
					updateTeaser(status);
				}
			}
		}, null);
	}

}
