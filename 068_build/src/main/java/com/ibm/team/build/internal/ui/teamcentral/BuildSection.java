/*
 * A dashboard section that lists build definitions in a table and shows a red teaser with the
 * number of failing builds. The table input is either a sentinel object, meaning the user's team
 * builds, or a list of definition handles built from a customized list that is kept in the plugin
 * preference store. init loads that list and the customized flag, and must run before
 * createContent, which builds the viewer, sets the input and starts a background thread that posts
 * periodic refreshes to the UI thread. createTeaser builds the label and the section menu. The add
 * and remove actions edit the list, mark it customized, save it and refresh the table.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.domain.BuildDomainActionHelper;
import com.ibm.team.build.internal.ui.domain.BuildDomainLabelProvider;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.helper.BuildDefinitionHandleHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIPreferencesHelper;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.NoScrollbarsTable;
import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;

/**
 * Section which shows a summary about team builds
 * 
 */
public class BuildSection extends Section implements ISection, ISectionListener {

	/**
	 * Key under which BuildUIPreferencesHelper stores and reads the customized list of
	 * definitions.
	 */
	public static final String DEFINITIONS_PREFERENCE_STORE_KEY = "team.central.build.section.build.definitions"; //$NON-NLS-1$
	/**
	 * Boolean key that storePreferences sets to true on every save; init reads it to choose
	 * between the sentinel input and the handle list.
	 */
	public static final String DEFINITIONS_CUSTOMIZED_KEY = "team.central.build.section.is.customized"; //$NON-NLS-1$
	public static final String REFRESH_INTERVAL_MINUTES_PREFERENCE_KEY = "team.central.build.section.refresh.interval.minutes"; //$NON-NLS-1$
	/**
	 * Zero means no automatic refresh, because the refresh thread only fires when the interval is
	 * greater than 0.
	 */
	private static final int REFRESH_INTERVAL_MINUTES_DEFAULT = 0;

    /*
     * Sentinel Input object that indicates we are showing the user's team builds.
     */
    public static final Object SHOW_USERS_TEAM_BUILDS_INPUT = new Object();

	/** Defines the box of this viewer */
	private Composite fContainer;

	/**
	 * Evaluated once during construction; it picks the plain Table or the NoScrollbarsTable path
	 * and decides whether the size methods add the horizontal scrollbar height.
	 */
	private boolean isMac = isMac();

	/**
	 * Stays null until createContent runs; until then the size methods return fallback values and
	 * internalRefreshContent does nothing.
	 */
	private TableViewer fTableViewer;

	/**
	 * Assigned only on the non-Mac path, and setFocus reads it only when isMac is false.
	 */
	private NoScrollbarsTable fCustomScrollTable;

	private SectionLabel fTeaserLabel;

	/**
	 * Kept current by the sectionExpanded and sectionCollapsed callbacks; setFocus moves focus
	 * only while this is true.
	 */
	private boolean fIsExpanded;

	/**
	 * Loaded in init with handles lacking an origin dropped; the add and remove actions replace or
	 * edit it, then persist it.
	 */
	private List<BuildDefinitionHandleHelper> fBuildsToDisplay;

	/**
	 * Holds a boolean flag which indicates if the customer changed the default
	 * build definitions being shown
	 */
	private boolean isBuildsToDisplayCustomized;

	/**
	 * Polling thread started by createContent; dispose interrupts it so its sleep ends and the
	 * loop sees the disposed flag.
	 */
	protected Thread fRefreshThread;

	/**
	 * Read from preferences in the constructor and replaced when the refresh settings dialog
	 * closes with OK; the refresh thread reads it on every tick.
	 */
	protected int fRefreshIntervalMinutes;

	/**
	 * Set by dispose. It ends the refresh loop and stops any refresh runnable that is already
	 * queued from touching the viewer.
	 */
	private boolean fIsDisposed;

	/**
	 * Created in createContent; setRefreshUserInitiatedFlag dereferences it, so refreshes must not
	 * run before content exists.
	 */
	private BuildSectionContentProvider fContentProvider;

	/**
	 * Registering the default first makes getInt return 0, meaning no automatic refresh, when no
	 * interval was ever saved.
	 */
	public BuildSection() {
		IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
		preferenceStore.setDefault(REFRESH_INTERVAL_MINUTES_PREFERENCE_KEY, REFRESH_INTERVAL_MINUTES_DEFAULT);
		fRefreshIntervalMinutes = preferenceStore.getInt(REFRESH_INTERVAL_MINUTES_PREFERENCE_KEY);
	}

	protected boolean isMac() {
		return "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	}

	/**
	 * Both branches must assign fTableViewer before the calls below, which all go through it; on
	 * the non-Mac path the table background is matched to the container.
	 */
	public void createContent(Composite parent) {
		fContainer = parent;
		if (isMac) {
			Table buildTable = new Table(fContainer, SWT.MULTI
					| SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
			fTableViewer = new TableViewer(buildTable);
		} else {
			fCustomScrollTable = new NoScrollbarsTable(fContainer, SWT.MULTI
					| SWT.HIDE_SELECTION);
			fCustomScrollTable.getTable().setBackground(
					fContainer.getBackground());
			fTableViewer = new TableViewer(fCustomScrollTable.getTable());
		}

		// Must follow the viewer creation because it reads fTableViewer.getTable().
		createTooltipSupport();

		fContentProvider = new BuildSectionContentProvider(this);
		fTableViewer.setContentProvider(fContentProvider);
		ILabelProvider labelProvider = new BuildDomainLabelProvider();
		fTableViewer.setLabelProvider(labelProvider);
		// The default ViewerComparator sorts rows by the text the label provider returns.
		fTableViewer.setComparator(new ViewerComparator());
		
		// Called after the content and label providers are set, so the content provider handles
		// this first input.
		fTableViewer.setInput(getInput());
		// Registering the viewer makes its selection available through the section site.
		getSectionSite().addSelectionProvider(fTableViewer);
		fTableViewer.addOpenListener(createOpenNodeListener());
		createContextMenu(fTableViewer);
		// Started last, after the first input is set, so automatic refreshes only replace an
		// existing input.
		createRefreshThread();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(fContainer,
				"com.ibm.team.build.ui.teamcentral"); //$NON-NLS-1$

	}

	/**
	 * The counter grows by one sleep per tick. With a 5 minute interval (300000 ms) and 60000 ms
	 * sleeps, it reaches 300000 after five ticks, then a refresh is posted and the count restarts.
	 * There is no refresh at start, because the first check sees 0. An interval of 0 never fires.
	 */
	private void createRefreshThread() {
		fRefreshThread = new Thread() {
			public void run() {
				long sinceLastRefresh = 0;
				while (!fIsDisposed) {
					try {
						if (getRefreshIntervalMilliseconds() > 0
								&& sinceLastRefresh >= getRefreshIntervalMilliseconds()) {
							// refresh
							Display.getDefault().asyncExec(new Runnable() {

								public void run() {
									if (!fIsDisposed) {
										internalRefreshContent(false);
									}
								}
							});
							// Reset only when a refresh was posted. If the interval is lowered
							// below the time already counted, the next check fires right away.
							sinceLastRefresh = 0;
						}
						// sleep for one minute
						Thread.sleep(getRefreshThreadSleepTimeMilliseconds());
						sinceLastRefresh += getRefreshThreadSleepTimeMilliseconds();
					} catch (InterruptedException e) {
						// An interrupt skips the counter increment; the loop then rechecks
						// fIsDisposed, which dispose has already set before interrupting.
						handleInterruptedException();
					}

				}
			}
		};
		fRefreshThread.start();
	}

	/**
	 * Subclasses can handle exception if needed.
	 * 
	 */
	protected void handleInterruptedException() {
		// do nothing
	}

	/**
	 * One tick of 60000 ms, so the refresh interval is effectively rounded up to whole ticks.
	 */
	protected long getRefreshThreadSleepTimeMilliseconds() {
		return 60000;
	}

	/**
	 * @return The automatic refresh interval in minutes where 0 represents no
	 *         automatic refresh.
	 */
	protected int /* minutes */getRefreshIntervalMinutes() {
		return fRefreshIntervalMinutes;
	}

	/**
	 * Minutes times 60 times 1000; for example 10 minutes gives 600000 ms.
	 */
	protected long getRefreshIntervalMilliseconds() {
		return getRefreshIntervalMinutes() * 60 * 1000;
	}

	/**
	 * Returns the sentinel when the list is not customized. Otherwise it builds a new list of
	 * handles from fBuildsToDisplay on each call, which must be non-null by then; init sets it.
	 */
	private Object getInput() {
		if (!isSectionCustomized()) {
			return SHOW_USERS_TEAM_BUILDS_INPUT;
		} else {
			List definitionHandles = new ArrayList();
			for (Iterator iterator = fBuildsToDisplay.iterator(); iterator
					.hasNext();) {
				BuildDefinitionHandleHelper buildDefinitionHandleHelper = (BuildDefinitionHandleHelper) iterator
						.next();
				definitionHandles.add(buildDefinitionHandleHelper
						.getBuildDefinitionHandle());
			}
			return definitionHandles;
		}
	}

	protected boolean isSectionCustomized() {
		return isBuildsToDisplayCustomized;
	}

	/**
	 * Reads fTableViewer and the view site, so it can only run inside createContent after the
	 * viewer exists.
	 */
	protected TooltipSupport createTooltipSupport() {
		return new BuildSectionTooltipSupport(getSectionSite().getViewSite(),
				fTableViewer.getTable());
	}

	public void dispose() {
		// The flag is set before the interrupt so the woken refresh thread sees it and exits its
		// loop.
		fIsDisposed = true;
		if(fRefreshThread != null){
			fRefreshThread.interrupt();
		}
		if (getSectionSite() != null) {
			// Undoes the listener registration made in init.
			getSectionSite().removeSectionListener(this);
		}
	}

	/**
	 * Create the context menu
	 */
	private void createContextMenu(final ContentViewer viewer) {
		// Create menu manager
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time before it is shown, so contextMenuAboutToShow rebuilds
		// every entry from the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(createMenuListener(viewer));

		// Create menu
		viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getControl()));

		// Register menu for extension
		getSectionSite().getViewSite().registerContextMenu(menuMgr, viewer);
	}

	protected IMenuListener createMenuListener(final ContentViewer viewer){
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				contextMenuAboutToShow(manager,viewer);
			}
		};
	}

	/**
	 * Standard groups and domain actions are added only for structured selections. Remove is
	 * offered only when something is selected, and the additions separator always comes last.
	 */
	protected void contextMenuAboutToShow(IMenuManager menuMgr, final ContentViewer viewer) {

		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// Add the standard groups
			ContextMenuHelper.buildStandardContextMenuGroups(menuMgr);

			// Create the menu helper
			BuildDomainActionHelper actionHelper = createMenuHelper(menuMgr,
					(IStructuredSelection) selection);
			actionHelper.contributeActions();
		}

		menuMgr.add(new Separator());

		if (!selection.isEmpty()) {
			menuMgr.add(createRemoveBuildAction());
		}

		// add additions group so that dynamic contributions will be added
		// after the "middle" group
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * The saved list is updated first, then the same selected nodes are removed from the content
	 * provider, so the table changes without a new fetch.
	 */
	protected IAction createRemoveBuildAction() {
		Action act = new Action(BuildSectionMessages.BuildSection_REMOVE_BUILD_ACTION_NAME) {

			public void run() {
				IStructuredSelection structuredSelection = getTableSelection();
				removeBuildsFromBuildsToDisplay(structuredSelection.toList());
				BuildSectionContentProvider contentProvider = (BuildSectionContentProvider) getTableViewer().getContentProvider();
				contentProvider.removeNodes(structuredSelection.toArray());
			}

		};
		return act;
	}

	protected BuildDomainActionHelper createMenuHelper(IMenuManager menuMgr,
			IStructuredSelection selection) {
		BuildDomainActionHelper actionHelper = new BuildDomainActionHelper(
				menuMgr, selection, getSectionSite().getViewSite());
		return actionHelper;
	}

	/**
	 * Only the first selected element is opened, and only when it is a BuildDomainQueryNode; other
	 * selections are ignored.
	 */
	protected IOpenListener createOpenNodeListener() {
		return new IOpenListener() {
			public void open(final OpenEvent event) {
				final ISelection selection = event.getSelection();

				if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
					IStructuredSelection structured = (IStructuredSelection) selection;
					Object element = structured.getFirstElement();
					if (element instanceof BuildDomainQueryNode) {
						BuildDomainQueryNode node = (BuildDomainQueryNode) element;
						node.open(getSectionSite().getViewSite());
					}
				}
			}
		};
	}

	public void createTeaser(Composite parent) {
		GridLayout grid = new GridLayout(1, false);
		grid.marginHeight = 0;
		grid.marginWidth = 1;
		grid.horizontalSpacing = 1;
		grid.marginTop = 1;
		parent.setLayout(grid);

		// SECTION TEASER: Generating label
		this.fTeaserLabel = new SectionLabel(parent, SWT.RIGHT);
		this.fTeaserLabel.setBackground(parent.getBackground());
		// SECTION TEASER: Label layout
		this.fTeaserLabel.setLayoutData(new GridData(
				SWT.END,SWT.CENTER, true, true));
		// The resource manager is owned by the label, so the red color and the smaller font are
		// released when the label is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(),this.fTeaserLabel);
		
		this.fTeaserLabel.setForeground(JazzResources.getColor(resourceManager,new RGB(255, 0, 0)));
		// SECTION TEASER: Label Properties Font Type
		Font defaultFont = JFaceResources.getDefaultFont();
		FontData[] defaultFontData = defaultFont.getFontData();
		// Shrinks each font entry by one point, for example from 9 to 8, for a compact teaser.
		for (int i = 0; i < defaultFontData.length; i++) {
			defaultFontData[i].setHeight((defaultFontData[i].getHeight() - 1));
		}
		// SECTION TEASER: Label Properties Font
		this.fTeaserLabel.setFont(JazzResources.getFont(resourceManager, 
				FontDescriptor.createFrom(defaultFontData),defaultFont));
		
		// The section menu items are created here, so they exist only after the teaser is built.
		Menu buildMenu = getSectionSite().getSectionMenu();
		initializeSectionMenu(buildMenu);
	}

	/**
	 * On OK the new interval goes into the field and the preference store, the plugin preferences
	 * are saved, and a user-initiated refresh runs. Cancel leaves all of them unchanged. The
	 * refresh thread picks up the new interval on its next tick.
	 */
	protected SelectionListener createRefreshSettingsListener(final Shell parent) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BuildSectionConfigureRefreshDialog dialog = createConfigureRefreshDialog(parent);
				if (dialog.open() == Window.OK) {
					fRefreshIntervalMinutes = dialog.getRefreshIntervalMinutes();
					IPreferenceStore preferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
					preferenceStore.setValue(
							REFRESH_INTERVAL_MINUTES_PREFERENCE_KEY,
							fRefreshIntervalMinutes);
					BuildUIPlugin.getDefault().savePluginPreferences();
					internalRefreshContent(true);
				}
			}
		};
	}

	/**
	 * A null dialog result leaves everything unchanged. When the list is already customized, only
	 * definitions not yet present (matched by item id) are appended. Otherwise the rows now shown
	 * become the base list, the new definitions are added and the section switches to customized;
	 * for example, showing A and B and adding B and C gives A, B, C.
	 */
	protected SelectionListener createAddBuildsListener(final Shell shell) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IBuildDefinition[] addedBuilds = openBuildDefinitionSelectionDialog(shell);
				if(addedBuilds == null ){
					return;
				}
				if(isSectionCustomized()){
					for (IBuildDefinition iBuildDefinition : addedBuilds) {
						BuildDefinitionHandleHelper helper = findBuildDefinitionHelper(iBuildDefinition,fBuildsToDisplay);
						if(helper == null){
							helper = new BuildDefinitionHandleHelper(iBuildDefinition.getId(),iBuildDefinition);
							fBuildsToDisplay.add(helper);
						}
					}
				} else {
					BuildSectionContentProvider contentProvider = (BuildSectionContentProvider) getTableViewer().getContentProvider();
					List<BuildDefinitionQueryNode> nodes = contentProvider.getBuildDefinitionQueryNodes();
					fBuildsToDisplay = getDefinitions(addedBuilds,nodes);
					isBuildsToDisplayCustomized = true;
				}
				storePreferences(fBuildsToDisplay);
				
				internalRefreshContent(true);
			}
		};
	}

	/**
	 * Matches on item id rather than object identity, returns the first match, and returns null
	 * when none matches or the list is empty.
	 */
	protected BuildDefinitionHandleHelper findBuildDefinitionHelper(IBuildDefinitionHandle definition, List<BuildDefinitionHandleHelper> helpers) {
		for (BuildDefinitionHandleHelper buildDefinitionHandleHelper : helpers) {
			if(buildDefinitionHandleHelper.getBuildDefinitionHandle().getItemId().equals(definition.getItemId())){
				return buildDefinitionHandleHelper;
			}
		}
		return null;
	}


	/**
	 * Keeps the displayed definitions first, in node order, then appends each added definition
	 * whose item id is not already there.
	 */
	private List<BuildDefinitionHandleHelper> getDefinitions(IBuildDefinition[] addedBuilds,
			List<BuildDefinitionQueryNode> nodes) {
		ArrayList<BuildDefinitionHandleHelper> helpers = new ArrayList<BuildDefinitionHandleHelper>();
		for (BuildDefinitionQueryNode buildDefinitionQueryNode : nodes) {
			helpers.add(new BuildDefinitionHandleHelper(buildDefinitionQueryNode.getBuildDefinitionId(),buildDefinitionQueryNode.getBuildDefinition()));
		}
		for (IBuildDefinition definition : addedBuilds) {
			if (findBuildDefinitionHelper(definition, helpers) == null) {
				helpers.add(new BuildDefinitionHandleHelper(definition.getId(),definition));
			}
		}
		return helpers;
	}

	/**
	 * Builds Refresh, a separator, refresh settings and add builds, in that order, on the section
	 * site's menu.
	 */
	private void initializeSectionMenu(Menu sectionMenu) {
		MenuItem refreshMenuItem = new MenuItem(sectionMenu, SWT.NONE);
		refreshMenuItem
				.setText(BuildSectionMessages.BuildEventSection2_REFRESH_MENU_ITEM_TEXT);
		refreshMenuItem.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				internalRefreshContent(true);
			}
		});
		new MenuItem(sectionMenu, SWT.SEPARATOR);

		MenuItem refreshSettingsMenuItem = new MenuItem(sectionMenu, SWT.NONE);
		refreshSettingsMenuItem
				.setText(BuildSectionMessages.BuildSection_UPDATE_REFRESH_ACTION_NAME);
		refreshSettingsMenuItem
				.addSelectionListener(createRefreshSettingsListener(sectionMenu
						.getShell()));

		MenuItem addBuildsMenuItem = new MenuItem(sectionMenu, SWT.NONE);
		addBuildsMenuItem
				.setText(BuildSectionMessages.BuildSection_ADD_BUILDS_ACTION_TEXT);
		addBuildsMenuItem
				.addSelectionListener(createAddBuildsListener(sectionMenu
						.getShell()));

	}

	/**
	 * Five rows high, plus the horizontal scrollbar height on Mac; for example an 18 pixel row
	 * gives 90. A width of -1 leaves the width open, and -1, -1 is returned before the content
	 * exists.
	 */
	public Point getDefaultContentSize() {
		if (fTableViewer != null) {
			return new Point(-1, 5 * fTableViewer.getTable().getItemHeight()
					+ (isMac ? fTableViewer.getTable().getHorizontalBar()
							.getSize().y : 0));
		} else {
			return new Point(-1, -1);
		}
	}

	/**
	 * Same calculation as the default size with two rows; an 18 pixel row gives 36.
	 */
	public Point getMinimalContentSize() {
		if (fTableViewer != null) {
			return new Point(-1, 2 * fTableViewer.getTable().getItemHeight()
					+ (isMac ? fTableViewer.getTable().getHorizontalBar()
							.getSize().y : 0));
		} else {
			return new Point(-1, -1);
		}
	}

	/**
	 * Height fits every current row; for example 7 items at 18 pixels give 126, plus the scrollbar
	 * height on Mac. The width hint is passed through.
	 */
	public Point getPreferredContentSize(int wHint, int hHint) {
		if (fTableViewer != null) {
			return new Point(wHint, fTableViewer.getTable().getItemCount()
					* fTableViewer.getTable().getItemHeight()
					+ (isMac ? fTableViewer.getTable().getHorizontalBar()
							.getSize().y : 0));
		} else {
			return new Point(wHint, hHint);
		}
	}

	/**
	 * Must run before createContent, since getInput reads the list and flag loaded here; the
	 * listener added here is removed in dispose.
	 */
	public void init(ISectionSite sectionSite, IMemento memento) {
		super.init(sectionSite, memento);
		getSectionSite().addSectionListener(this);
		fBuildsToDisplay = getBuildsToDisplay();
		isBuildsToDisplayCustomized = retrieveIsCustomized();
	}

	/**
	 * Removes entries whose handle has no origin from the list that the preference helper
	 * returned, using the iterator so the removal happens safely during iteration.
	 */
	protected List<BuildDefinitionHandleHelper> getBuildsToDisplay() {
		List<BuildDefinitionHandleHelper> builds = getBuildsFromPreferenceHelper();
		Iterator<BuildDefinitionHandleHelper> iterator = builds.iterator();
		while (iterator.hasNext()) {
			BuildDefinitionHandleHelper buildDefinitionHandleHelper = iterator
					.next();
			if(buildDefinitionHandleHelper.getBuildDefinitionHandle().getOrigin() == null){
				iterator.remove();
			}
		}
		return builds;
	}

	protected List<BuildDefinitionHandleHelper> getBuildsFromPreferenceHelper() {
		return BuildUIPreferencesHelper
				.getBuildDefinitionPreferences(DEFINITIONS_PREFERENCE_STORE_KEY);
	}

	/**
	 * Focus moves to the table only when the section is expanded and a row is selected; otherwise
	 * focus is left alone.
	 */
	public void setFocus() {
		if (fIsExpanded) {
			if (isMac && ((Table) fTableViewer.getControl()).getSelectionCount() > 0) {
				fTableViewer.getControl().setFocus();
			} else if (!isMac && fCustomScrollTable.getTable().getSelectionCount() > 0) {
				fCustomScrollTable.getTable().setFocus();
			}
		}
	}

	public void refreshContent() {
		internalRefreshContent(false);
	}

	/**
	 * Does nothing until both the table and the teaser exist. The flag is set before the new input
	 * so the content provider knows how the fetch it starts was triggered.
	 */
	protected void internalRefreshContent(boolean isUserInitiated) {
		if (getTableViewer() != null && getTeaserLabel() != null) {
			//tell the content provider whether the refresh was user initiated
			setRefreshUserInitiatedFlag(isUserInitiated);
			//set the input for the table to allow the fetching job to run.
			setTableInput(getInput());
		} else {
			return;
		}

	}

	protected void setRefreshUserInitiatedFlag(boolean isUserInitiated) {
		fContentProvider.setFetchJobFlag(isUserInitiated);
	}

	/**
	 * The message is computed at once, but the label update is posted to the label's display
	 * thread, so this may be called from another thread.
	 */
	public void updateTeaser(final int numberOfFailingBuilds) {

		if (fTeaserLabel != null && !fTeaserLabel.isDisposed()) {
			final String teaserMessage = getTeaserMessage(numberOfFailingBuilds);
			fTeaserLabel.getDisplay().asyncExec(createUpdateTeaserRunnable(teaserMessage));
		} else {
			return;
		}
	}

	/**
	 * Checks disposal again when the runnable runs. A null message leaves the text unchanged, but
	 * the teaser layout still runs.
	 */
	protected Runnable createUpdateTeaserRunnable(final String teaserMessage) {
		return new Runnable() {
			public void run() {
				if (!fTeaserLabel.isDisposed()) {
					if (teaserMessage != null) {
						fTeaserLabel.setText(teaserMessage);
					}
					getSectionSite().layoutTeaser();
				}
			}
		};
	}

	/**
	 * Zero or a negative count gives an empty string, which clears the teaser; for example 3 gives
	 * the header text bound to 3.
	 */
	protected String getTeaserMessage(final int numberOfFailingBuilds) {
		String teaserMessage = ""; //$NON-NLS-1$
		if (numberOfFailingBuilds > 0) {
			teaserMessage = NLS
					.bind(
							BuildSectionMessages.BuildEventSection2_HEADER_TEXT,
							Integer.valueOf(numberOfFailingBuilds));
		}
		return teaserMessage;
	}

	public void sectionCollapsed() {
		fIsExpanded = false;

	}

	public void sectionExpanded() {
		fIsExpanded = true;
	}

	public void sectionMaximized(boolean isContentClipped) {
	}

	public void sectionOpened() {
	}

	public void sectionResized() {
	}

	public TableViewer getTableViewer() {
		return fTableViewer;
	}

	public boolean isExpanded() {
		return fIsExpanded;
	}

	public SectionLabel getTeaserLabel() {
		return fTeaserLabel;
	}

	protected BuildSectionConfigureRefreshDialog createConfigureRefreshDialog(
			final Shell parent) {
		BuildSectionConfigureRefreshDialog dialog = new BuildSectionConfigureRefreshDialog(
				parent, fRefreshIntervalMinutes);
		return dialog;
	}

	/**
	 * Blocks until the dialog closes. A null result is returned as null, which the add-builds
	 * listener treats as no change; otherwise each result is cast to IBuildDefinition.
	 */
	protected IBuildDefinition[] openBuildDefinitionSelectionDialog(Shell shell) {
		BuildDefinitionSelectionDialog dialog = new BuildDefinitionSelectionDialog(shell, true);
		dialog.setBlockOnOpen(true);
		dialog.open();
		Object[] addedBuilds = dialog.getResult();
		if(addedBuilds == null){
			return null;
		}
		ArrayList<IBuildDefinition> allDefinitions = new ArrayList<IBuildDefinition>();
		for (Object buildObject : addedBuilds) {
			IBuildDefinition definition = (IBuildDefinition) buildObject;
			allDefinitions.add(definition);
		}
		return allDefinitions.toArray(new IBuildDefinition[allDefinitions.size()]);
	}

	protected IStructuredSelection getTableSelection() {
		return (IStructuredSelection) getTableViewer().getSelection();
	}

	protected void setTableInput(Object input) {
		getTableViewer().setInput(input);
	}

	/**
	 * Every save also marks the section customized in the preference store, so the next init uses
	 * the saved list instead of the sentinel.
	 */
	protected void storePreferences(List<BuildDefinitionHandleHelper> buildsToDisplay) {
		BuildUIPlugin.getDefault().getPreferenceStore().setValue(DEFINITIONS_CUSTOMIZED_KEY, true);
		BuildUIPreferencesHelper.storeBuildDefinitionPreferences(buildsToDisplay.toArray(new BuildDefinitionHandleHelper[buildsToDisplay.size()]),DEFINITIONS_PREFERENCE_STORE_KEY);
	}

	private boolean retrieveIsCustomized() {
		return BuildUIPlugin.getDefault().getPreferenceStore().getBoolean(DEFINITIONS_CUSTOMIZED_KEY);
	}

	/**
	 * Changes only the in-memory flag; it neither persists nor refreshes.
	 */
	protected void setSectionCustomized(boolean isCustomized) {
		isBuildsToDisplayCustomized = isCustomized;
	}

	/**
	 * Replaces the list reference only; it neither persists nor refreshes.
	 */
	public void setBuildsToDisplay(List<BuildDefinitionHandleHelper> helpers) {
		fBuildsToDisplay = helpers;
	}

	/**
	 * When the section is not customized, the rows shown by the content provider, minus the
	 * selected ones, become the new list. When it is customized, selected definitions are removed
	 * by item id match. Both paths then mark the section customized and save; for example, showing
	 * A, B, C and removing B saves A, C.
	 */
	private void removeBuildsFromBuildsToDisplay(List<BuildDefinitionQueryNode> selectedBuildQueryNodes) {

		if (!isSectionCustomized()) {
			List<BuildDefinitionHandleHelper> temp = new ArrayList<BuildDefinitionHandleHelper>();
			BuildSectionContentProvider contentProvider = (BuildSectionContentProvider) getTableViewer().getContentProvider();
			List<BuildDefinitionQueryNode> nodesBeingDisplayed = contentProvider.getBuildDefinitionQueryNodes();
			for (BuildDefinitionQueryNode node : selectedBuildQueryNodes) {
				nodesBeingDisplayed.remove(node);
			}
			
			for (BuildDefinitionQueryNode node : nodesBeingDisplayed) {
				BuildDefinitionHandleHelper helper = new BuildDefinitionHandleHelper(node.getBuildDefinitionId(),node.getBuildDefinition());
				temp.add(helper);
			}
			fBuildsToDisplay = temp;
		} else {
			for (BuildDefinitionQueryNode node : selectedBuildQueryNodes) {
				BuildDefinitionHandleHelper helper = findBuildDefinitionHelper(node.getBuildDefinition(),fBuildsToDisplay);
				if(helper != null){					
					fBuildsToDisplay.remove(helper);
				}
			}
		}
		isBuildsToDisplayCustomized = true;
		storePreferences(fBuildsToDisplay);
	}

}
