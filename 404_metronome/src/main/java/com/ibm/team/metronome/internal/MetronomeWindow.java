/*
 * Shows a top-level window with four tabs: per-service call statistics in a tree, per-item-type
 * statistics in a table, an on-demand network latency and bandwidth test, and a table of known
 * repositories. Statistics events can arrive on any thread. They only set volatile dirty flags and
 * schedule a background Job, which posts updateView to the display, so the tree and table are
 * patched on the UI thread roughly once a second at most. Sorting re-creates rows that are out of
 * order and carries their text, font, expansion and selection across. Listeners, colors, the icon,
 * the clipboard and the copy handler acquired in createContents, configureShell and open are
 * released in close.
 */
package com.ibm.team.metronome.internal;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepositoryService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.admin.common.ISCMAdminService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.misc.StatusUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.themes.ITheme;

/**
 * This class represents the Metronome dialog.  It has tabs for display of information on
 * Service Calls, Item Management, the Network Connection and the known Repositories.
 */
public class MetronomeWindow extends ApplicationWindow implements IListener, ITeamRepositoryService.IRepositoryServiceListener {
            
    /** 
     * The model corresponding to this viewer.  The model does the actual work of querying for data.  
     */
    private MetronomeModel model;
    
    /**
     * The statistics of the specific repository for which data is to be
     * displayed in this viewer.
     */
    private IStatistics statistics;
    
    /**
     * The name to be displayed in the Metronome dialog's title.
     */
    private String repoName;
    
    /* Metronome repaints the Tree when events are received.
     * We use a background thread to process events and a UI thread to update data.
     */
    private Runnable runnable;
    /**
     * Background job whose only work is posting runnable to the display. It is volatile because
     * handleEvents reads it from whatever thread delivers statistics events. It stays null until
     * createContents builds it, and until then handleEvents skips scheduling.
     */
    private volatile Job job;
    /** Did we see a service statistic change? */
    private volatile boolean servicesStatsChanged;
    /** Did we see an item type statistic change? */
    private volatile boolean itemsStatsChanged;
    /**
     * Wall time in milliseconds of the last updateView call. It is written on the UI thread and
     * read by handleEvents to hold the next refresh until one second after it.
     */
    private volatile long lastUpdate;
 
    /** 
     * The SWT image for the Metronome 
     */
    private Image windowImage;

    /**
     * The Clipboard used by SWT.
     */
    private Clipboard cb;
    
    /**
     * Constants for the column number for each column.
     */
    private static final int SVC_METHOD_COL_NUM = 0;
    private static final int SVC_CALL_COUNT_COL_NUM = 1;
    private static final int SVC_ELAPSED_TIME_COL_NUM = 2;
    private static final int SVC_TIME_RATIO_COL_NUM = 3;
    private static final int SVC_AVERAGE_TIME_COL_NUM = 4;
    private static final int SVC_WORST_TIME_COL_NUM = 5;
    /**
     * Hidden zero-width column. Its text is the full service name, which the hover tip displays
     * and which updateServiceCountTab uses as the key to find the existing top-level row for a
     * service.
     */
    private static final int SVC_TOOLTIP_COL_NUM = 6;

    /**
     * Constants for the column number for each Item Manager column.
     */
    private static final int ITEM_TYPE_COL_NUM = 0;
    /**
     * Indexes follow the order of the seven strings the model returns per item type. The text in
     * column 0 is also the key for matching rows on refresh.
     */
    private static final int ITEM_COUNT_COL_NUM = 1;
    private static final int ITEM_SIZE_COL_NUM = 2;
    private static final int ITEM_SIZE_RATIO_COL_NUM = 3;
    private static final int ITEM_HITS_COL_NUM = 4;
    private static final int ITEM_MISSES_COL_NUM = 5;
    private static final int ITEM_REFRESHES_COL_NUM = 6;

    /**
     * Holder for the network test results. It is filled on the progress dialog's worker thread and
     * read afterwards on the UI thread through asyncExec. Ping fields are milliseconds from
     * System.currentTimeMillis; the speeds are bytes per second.
     */
    static class NetworkConnectionResults {
    	public long pingTime = 0;
    	public long pingTries = 0;
    	public long pingMin = 0;
    	public long pingMax = 0;
    	public double upSpeed = 0.0;
    	public double downSpeed = 0.0;
    	public long pingStddev = 0;
    }

    /**
     * Powers of 1024 from kilobytes up to petabytes, parallel by index to statisticalSuffixes.
     */
    static final double[] statisticalDivisors = {1024.0, 1048576.0,
    		1073741824.0, 1099511627776.0,
    		1125899906842624.0};
    
    static final String[] statisticalSuffixes = {"KB", "MB", "GB", "TB", "PB"};

    /**
     * Colors created with the window and disposed when it closes.
     */
    private Color[] rangeColors = new Color[6];
    
    /**
     * Formats a byte count using the largest unit it strictly exceeds, scanning from petabytes
     * down. For 2,048,000 the first divisor exceeded is 1,048,576, giving 1.953…, which prints as
     * "2.0 MB". 1024 itself exceeds no divisor and falls through to the plain byte form.
     */
    public static String bytesAsHumanReadable(long amt) {
    	for (int i=statisticalDivisors.length-1; i >= 0; i--) {
    		if (amt > statisticalDivisors[i]) {
    			return String.format("%,.1f %s",(amt/statisticalDivisors[i]),statisticalSuffixes[i]);
    		}
    	}
    	// Reached for amounts up to and including 1024, zero and negative values among them, which
    	// are printed as a plain byte count.
    	return NLS.bind("{0} B", amt);
    }
    
    /**
     * Constants for the data type of a column, used to select the comparison when sorting.
     */
    private static final int STRING = 0;
    /**
     * Column types the sort methods pass to pick a comparator. Any other value makes the
     * comparator factories throw IllegalArgumentException.
     */
    private static final int LONG = 1;
    private static final int DOUBLE = 2;
    
    /**
     * The TabFolder controlled by this class.
     */
    private TabFolder tabFolder;

    /**
     * The Tree representing the Service Counts view.
     */
    private Tree servicesTree;
     
    /**
     * Kept as fields so the sort listener can identify the clicked column by identity and the
     * resize handler can set widths. The hidden tooltip column is not kept.
     */
    private TreeColumn serviceMethodTreeColumn;
    private TreeColumn svcCallCountTreeColumn;
    private TreeColumn svcTimeTreeColumn;
    private TreeColumn svcTimeRatioTreeColumn;
    private TreeColumn srcAvgTimeTreeColumn;
    private TreeColumn srcWorstTimeTreeColumn;

    /**
     * Repository tab widgets. Every refresh rebuilds all rows of this table from scratch.
     */
    private Table repositoryTable;
    private TableColumn repositoryNameColumn;
    private TableColumn repositoryUriColumn;
    private TableColumn repositoryIdColumn;
    private TableColumn repositoryStateColumn;
    private TableColumn repositoryCachedColumn;
    private TableColumn repositorySharedColumn;
    /**
     * Parallel by index to the six values built in addRepositoryItem, so each value can widen its
     * own column.
     */
    private TableColumn[] repositoryTableColumns;
    
    /**
     * Item tab columns, compared by identity in sortItemsTable to choose the sort index and type.
     */
    private Table itemsTable;
    private TableColumn itemTypeTableColumn;
    private TableColumn itemCountTableColumn;
    private TableColumn itemSizeTableColumn;
    private TableColumn itemSizeRatioTableColumn;
    private TableColumn itemHitsTableColumn;
    private TableColumn itemMissesTableColumn;
    private TableColumn itemRefreshesTableColumn;
    
    /**
     * The index of the selected tab (for the tab currently selected in the Metronome dialog).
     */
    private int selectedTabIndex;
    
    /**
     * The Actions displayed under the File and View menus.
     */
    private IAction copyAction;
    private IAction closeAction;
    private IAction expandAllAction;
    private IAction collapseAllAction;
    private IAction resetAction;
    
    /**
     * The Buttons displayed at the bottom of each tab.
     */
    private Button copyServicesButton;
    private Button expandAllButton;
    private Button collapseAllButton;
    private Button resetServicesButton;
    private Button copyItemsButton;
    private Button resetItemsButton;
    
    /**
     * The IHandlerActivation returned by handler activation, used for unregistering the handler
     * at the end.
     */
    private IHandlerActivation copyHandler;

    /**
     * Network tab widgets. The three value labels are rewritten after a successful test and read
     * back by copyToClipboard when tab 2 is selected.
     */
    private Button runTestButton;
    private Label pingTimeValue;
    private Label upBandwidthValue;
    private Label downBandwidthValue;
    
    /**
     * Passing null makes this a top-level window with no parent shell. The status line and menu
     * bar are requested before the shell exists, so the framework builds them during creation;
     * updateServiceCountTab relies on this through getStatusLineManager.
     */
    public MetronomeWindow(MetronomeModel model, IStatistics statistics, String repoName) {
        super(null);
        this.addStatusLine();
        this.addMenuBar();
        this.model = model;
        this.statistics = statistics;
        this.repoName = repoName;
    }

    /**
     * Brings the window to the front. getShell is null until the window has been created, so this
     * only works after open.
     */
    void setActive() {
        this.getShell().setActive();
    }
    
    /**
     * Builds the window body and wires the data flow. Model listeners for service-method and
     * item-type statistics feed handleEvents, per-repository listeners feed the repository tab,
     * and the Job plus runnable form the throttled refresh path. The order in which the tabs are
     * created fixes indexes 0 to 3, which copyToClipboard, resetAction and
     * setEnabledForSelectedTab test.
     */
    protected Control createContents(Composite parent) {
    	if (model != null) {
    		// The service-method event name registered here is also the value handleEvents
    		// compares event data against to choose which dirty flag to set.
    		model.addGenericListener("com.ibm.team.repository.statistics.serviceMethod", this);
    		model.addGenericListener("com.ibm.team.repository.statistics.itemType", this);
    	}
    	// Registering with the repository service makes addedRepository and removedRepository
    	// fire, which keep the per-repository listener in step with repositories that appear
    	// later.
    	TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
    	// getAllRepos merges duplicates, so each repository gets the listener once. close walks
    	// the same union to remove it.
    	for (ITeamRepository repo : getAllRepos()) {
    		repo.addGenericListener(repo, metronomeRepoListener);
    	}
    	// Six colors bound to this display. close disposes every slot, so all six must be filled
    	// here.
    	rangeColors[0] = new Color(parent.getDisplay(), 51, 255, 51);
    	rangeColors[1] = new Color(parent.getDisplay(), 170, 255, 170);
    	rangeColors[2] = new Color(parent.getDisplay(), 204, 204, 255);
    	rangeColors[3] = new Color(parent.getDisplay(), 255, 255, 153);
    	rangeColors[4] = new Color(parent.getDisplay(), 255, 153, 153);
    	rangeColors[5] = new Color(parent.getDisplay(), 255, 0, 0);
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        tabFolder = new TabFolder(container, SWT.NONE);
        createServicesTab(tabFolder);
        createItemManagerTab(tabFolder);
        createNetworkConnectionTab(tabFolder);
        createRepositoryTab(tabFolder);

        // Both activation and selection refresh selectedTabIndex. That index drives button and
        // action enablement and decides which statistics the Reset action clears.
        tabFolder.addListener(SWT.Activate, new Listener() {
			
			public void handleEvent(Event e) {
		        selectedTabIndex = tabFolder.getSelectionIndex();
		        setEnabledForSelectedTab();
			}
		});
        tabFolder.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event e) {
		        selectedTabIndex = tabFolder.getSelectionIndex();
		        setEnabledForSelectedTab();
			}
		});
        
        // Builds fresh action objects. makeActions is also called from createMenuManager.
        makeActions();

        // During creation the services tab ran its updater while its flag still held the default
        // false, which only cleared the tree. Setting both flags makes the updateView call below
        // refill both tabs.
        servicesStatsChanged = true;
        itemsStatsChanged = true;
		// The only route by which statistics events reach the widgets. The job posts this runnable
		// to the UI thread.
		runnable = new Runnable() {
			public void run() {
				updateView();
			}
		};
		// The display is captured once when the job is constructed, so run only posts runnable and
		// needs nothing from the window.
		job = new Job("") {
			Display d;
			{
				d = getShell().getDisplay();
			}
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				d.asyncExec(runnable);
				return Status.OK_STATUS;
			}
		};
		// Marks the refresh as a system job, so it is not presented to the user as a
		// user-initiated operation.
		job.setUser(false);
		
        // Update the views with the current statistics.
        updateView();
        return container;
    }

	/**
	 * Union of the repositories the service returns and those still reachable through its
	 * weak-reference set. The HashSet collapses a repository found in both sources into one entry.
	 */
	private Collection<ITeamRepository> getAllRepos() {
		/* add all repos, but make sure that no repo is registered more than once */
		HashSet<ITeamRepository> repos = new HashSet<ITeamRepository>();
		for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			repos.add(repo);
		}
		for (ITeamRepository repo : getRepositoryWeakReferences()) {
			repos.add(repo);
		}
		return repos;
	}

	/**
	 * Builds the Repositories tab, index 3: a six-column table filled at once and a Refresh button
	 * that rebuilds it on demand. Columns with no fixed width start at their default and are
	 * widened by addRepositoryItem to fit their content.
	 */
	private void createRepositoryTab(TabFolder parentFolder) {
		TabItem itemsTabItem = new TabItem(tabFolder, SWT.NONE);
        itemsTabItem.setText("Repositories");
        
        Composite itemsComposite = new Composite(parentFolder, SWT.NONE);
        itemsComposite.setLayout(new GridLayout());
        itemsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        itemsTabItem.setControl(itemsComposite);

        repositoryTable = new Table(itemsComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        repositoryTable.setLinesVisible(true);
        repositoryTable.setHeaderVisible(true);
        repositoryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        repositoryNameColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositoryNameColumn.setText(Messages.MetronomeWindow_REPO_NAME);
        repositoryNameColumn.setWidth(100);
        
        repositoryUriColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositoryUriColumn.setText(Messages.MetronomeWindow_REPO_URI);

        repositoryIdColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositoryIdColumn.setText(Messages.MetronomeWindow_REPO_ID);
        repositoryIdColumn.setWidth(100);
        
        repositoryStateColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositoryStateColumn.setText(Messages.MetronomeWindow_REPO_STATE);
        repositoryStateColumn.setWidth(100);
        
        repositoryCachedColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositoryCachedColumn.setText(Messages.MetronomeWindow_REPO_IS_CACHED);
        
        repositorySharedColumn = new TableColumn(repositoryTable, SWT.NONE);
        repositorySharedColumn.setText(Messages.MetronomeWindow_REPO_IS_SHARED);

        repositoryTableColumns = new TableColumn[] {
        		repositoryNameColumn, repositoryUriColumn, repositoryIdColumn, repositoryStateColumn,
        		repositoryCachedColumn, repositorySharedColumn
        };
        
        // Filled once here. Later refreshes come from the button and from repository events
        // through updateRepositoryTabFromNonUiThread.
        updateRepositoryTab();
        
        Button refreshButton = new Button(itemsComposite, SWT.PUSH);
        refreshButton.setText("&Refresh");
        refreshButton.setLayoutData(new GridData(SWT.END, SWT.END, false, false));
        refreshButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		updateRepositoryTab();
        	}
        });
	}

	/**
	 * Rebuilds every row. A repository returned by getTeamRepositories is marked Shared, and also
	 * Cached when the reflected set holds it. Repositories left in the set afterwards are marked
	 * Cached only. For example, if the service lists A and B and the set holds B and C, the rows
	 * read: A Shared; B Cached and Shared; C Cached.
	 */
	private void updateRepositoryTab() {
		// Asynchronous refreshes can run after the window has closed, so a disposed table ends the
		// call.
		if (repositoryTable.isDisposed()) { return; }   
		repositoryTable.removeAll();
		
		HashSet<ITeamRepository> weakRefs = getRepositoryWeakReferences();
		
		ITeamRepository[] cachedRepos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repo : cachedRepos) {
			// remove both tests membership and drops the repository, so the second loop sees only
			// repositories the service did not list.
			boolean wasCached = weakRefs.remove(repo);
			addRepositoryItem(repo, wasCached, true);
		}
		
		for (ITeamRepository repo : weakRefs) {
			addRepositoryItem(repo, true, false);
		}
		
		repositoryTable.layout();
	}
	
	/**
	 * Reads the private sharedRepositories field of TeamRepositoryService by reflection and
	 * returns the live referents of its weak references. Any reflection failure is logged as an
	 * error and yields an empty set, so the repository tab and listener registration fall back to
	 * the service's own list.
	 */
	private HashSet<ITeamRepository> getRepositoryWeakReferences() {
		Object object = null;
		Exception ex = null;
		try {
			Field sharedRepositoriesField = TeamRepositoryService.class.getDeclaredField("sharedRepositories");
			sharedRepositoriesField.setAccessible(true);
			object = sharedRepositoriesField.get(TeamPlatform.getTeamRepositoryService());
		} catch (SecurityException e) {
			ex = e;
		} catch (IllegalArgumentException e) {
			ex = e;
		} catch (NoSuchFieldException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		}
		if (ex != null) {
			LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.metronome", "Unable to get sharedRepositories field", ex));
			return new HashSet<ITeamRepository>();
		}
		// The field is treated as a collection of WeakReference through an unchecked raw cast. An
		// element of another type would surface as ClassCastException inside the loop.
		Collection<WeakReference<ITeamRepository>> refs = (Collection)object;
		HashSet<ITeamRepository> repos = new HashSet<ITeamRepository>(refs.size());
		for (WeakReference<ITeamRepository> ref : refs) {
			// A reference whose repository has been collected returns null, and such entries are
			// skipped.
			ITeamRepository repo = ref.get();
			if (repo != null) {
				repos.add(repo);
			}
		}
		return repos;
	}
	
	/**
	 * Appends one row. Any column whose content plus 10 pixels of padding exceeds the current
	 * width is widened. This method only ever widens, so widths reflect the widest value seen
	 * since the tab was built.
	 */
	private void addRepositoryItem(ITeamRepository repo, boolean wasCached, boolean wasShared) {
        TableItem item = new TableItem(repositoryTable, SWT.NONE);
        // A null ID or root is shown as the text "null" instead of failing.
        String idFromId = repo.getId() == null ? "null" : repo.getId().getUuidValue();
        String idFromRoot = repo.root() == null ? "null" : repo.root().getItemId().getUuidValue();
        // The name falls back to the repository URI when the repository has no name. Column 2
        // holds both IDs on two lines, each tagged with the call that produced it.
        String[] values = new String[] { 
        		repo.getName() == null ? repo.getRepositoryURI() : repo.getName(),
        		getUriString(repo),
        		idFromId + " (getId())\n" + idFromRoot + " (root().getItemId())",
        		getRepositoryState(repo),
        		wasCached ? "Cached" : "",
        		wasShared ? "Shared" : ""
        };
		item.setText(values);
        // A GC on the display measures text in pixels. It holds a native resource, so the finally
        // block disposes it even if measuring throws.
        GC gc = new GC(repositoryTable.getDisplay());
        try {
	        for (int i=0; i<values.length; ++i) {
	        	int size;
	        	// Columns 1 and 2 hold multi-line values, so their width comes from the longest
	        	// line rather than the whole string.
	        	if (i==1 || i==2) {
	        		size = findMaxExtent(gc, values[i]);
	        	} else {
	        		size = gc.stringExtent(values[i]).x;
	        	}
	        	// Allow padding characters
	        	size+=10;
	        	if (size > repositoryTableColumns[i].getWidth()) {
	        		repositoryTableColumns[i].setWidth(size);
	        	}
	        }
        } finally {
        	gc.dispose();
        }
	}
	
	/**
	 * Returns the pixel width of the widest line. Input such as "\n" splits into no elements and
	 * returns Integer.MIN_VALUE; after the caller's padding this is still below any width and is
	 * ignored.
	 */
	private int findMaxExtent(GC gc, String s) {
		String[] lines = s.split("\n");
		int max = Integer.MIN_VALUE;
		for (String line : lines) {
			max = Math.max(max, gc.stringExtent(line).x);
		}
		return max;
	}

	/**
	 * Checks the error state first. 0 means no error and defers to the connection state, where 0
	 * to 3 become text. 1 and 2 name IO and authentication errors. Any other value is shown as its
	 * raw number.
	 */
	private String getRepositoryState(ITeamRepository repo) {
		switch (repo.getErrorState()) {
		case 0:
			switch (repo.getState()) {
			case 0:
				return "Logging In";
			case 1:
				return "Logged In";
			case 2:
				return "Logging Out";
			case 3:
				return "Logged Out";
			default:
				return "getState() == " + repo.getState();
			}
		case 1:
			return "IO Error";
		case 2:
			return "Auth Error";
		default:
			return "getState() == " + repo.getErrorState();
		}

	}

	/**
	 * Lists the repository URI, the public URI root and each alias on separate lines, each tagged
	 * with its source. addRepositoryItem measures these lines one by one.
	 */
	private String getUriString(ITeamRepository repo) {
		StringBuffer buf = new StringBuffer();
		buf.append(repo.getRepositoryURI());
		buf.append(" (getRepositoryURI())\n");
		buf.append(repo.publicUriRoot());
		buf.append(" (publicUriRoot())");
		for (Object uri : repo.getAliasRepositoryURIs()) {
			buf.append("\n");
			buf.append(uri);
			buf.append(" (alias)");
		}
		return buf.toString();
	}

	/**
	 * Builds the Network Connection tab, index 2, as a two-column grid. The test button spans both
	 * columns, each caption sits beside its value label, and an optional browser panel explains
	 * the test.
	 */
	private void createNetworkConnectionTab(TabFolder tabFolder) {
		TabItem networkConnectionTab = new TabItem(tabFolder, SWT.NONE);
		networkConnectionTab.setText(Messages.MetronomeWindow_networkConnectionTab);
        GridLayout gridLayout = new GridLayout();

        Composite networkConnectionComposite = new Composite(tabFolder, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        networkConnectionComposite.setLayout(gridLayout);        
        networkConnectionTab.setControl(networkConnectionComposite);
        
        runTestButton = new Button(networkConnectionComposite, SWT.PUSH);
        runTestButton.setText(Messages.MetronomeWindow_testSpeedButton);
        
        runTestButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runConnectionTest();
			}
        });
        // Spanning both grid columns keeps the caption and value pairs below aligned as rows.
        GridDataFactory.fillDefaults().span(2, 1).applyTo(runTestButton);

        Label pingTimeLabel = new Label(networkConnectionComposite, SWT.WRAP);
        pingTimeLabel.setText(Messages.MetronomeWindow_pingTime);
        pingTimeValue = new Label(networkConnectionComposite, SWT.WRAP);
        pingTimeValue.setText(Messages.MetronomeWindow_pingTimeDefault);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(pingTimeValue);
        
        Label upBandwidthLabel = new Label(networkConnectionComposite, SWT.WRAP);
        upBandwidthLabel.setText(Messages.MetronomeWindow_uploadSpeed);
        upBandwidthValue = new Label(networkConnectionComposite, SWT.WRAP);
        upBandwidthValue.setText(Messages.MetronomeWindow_uploadSpeedDefault);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(upBandwidthValue);
        
        Label downBandwidthLabel = new Label(networkConnectionComposite, SWT.WRAP);
        downBandwidthLabel.setText(Messages.MetronomeWindow_downloadSpeed);
        downBandwidthValue = new Label(networkConnectionComposite, SWT.WRAP);
        downBandwidthValue.setText(Messages.MetronomeWindow_downloadSpeedDefault);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(downBandwidthValue);
        
        // The widget background is handed to the HTML as the hex strings of its red, green and
        // blue components joined together, so the page can match the tab.
        Color backgroundColor = downBandwidthValue.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

        // Creating a Browser throws SWTError when the platform has no usable browser. The tab then
        // shows without the explanation, and an INFO status is logged.
        try {
        	Browser browser = new Browser(networkConnectionComposite, SWT.NONE);
        	// The message template receives, as arguments {0}, {1} and {2}: the CSS block, the
        	// background color, and the repository URI of the statistics' repository.
        	String text = NLS.bind(Messages.MetronomeWindow_explanationHtml, new String[] {
        			getCssIntro(),
        			Integer.toHexString(backgroundColor.getRGB().red)+
        			Integer.toHexString(backgroundColor.getRGB().green)+
        			Integer.toHexString(backgroundColor.getRGB().blue),
        			statistics.teamRepository().getRepositoryURI()});
        	browser.setText(text);
        	browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        } catch (SWTError e) {
        	IStatus status = new Status(IStatus.INFO, "com.ibm.team.metronome", "Missing browser library", e);
        	LoggingHelper.log(status);
        	
        	// Just leave out the browser text if we don't have a browser.
        }
	}

	/**
	 * Builds an inline style block so the explanation page uses the workbench default font. Only
	 * the first FontData of that font is used, and the name style asks for a height two larger.
	 */
	private String getCssIntro() {
		FontData font = JFaceResources.getDefaultFont().getFontData()[0];
		StringBuffer css = new StringBuffer();
		css.append("<style type=\"text/css\">\n");
        css.append("body { overflow: auto; ").append(MarkupUtil.getFont(font.getName(), font.getHeight())).append(" }\n");
        css.append("th { ").append(MarkupUtil.getFont(font.getName(), font.getHeight())).append(" }\n");
        css.append("tr {  ").append(MarkupUtil.getFont(font.getName(), font.getHeight())).append(" }\n");
        css.append("span.photo { padding: 3 10 0 3; float: left; }\n");
        css.append("span.name { padding: 5 0 0 0; float: left; ");
        css.append(MarkupUtil.getFont(font.getName(), font.getHeight()+2, 1));
        css.append("}\n");
        css.append("a:link { text-decoration: none; }\n");
        css.append("a:visited { color:#0000FF; text-decoration: none; }\n");
        css.append("a:hover { text-decoration: underline; }\n");    
        css.append("</style>\n");
        return css.toString();
	}

	/**
	 * Create the Service Counts view(the first tab).
	 * @param tabFolder The TabFolder being controlled by this class.
	 */
	private void createServicesTab(TabFolder tabFolder) {
        // Created first, so this is index 0 of the folder, which the tab-index checks elsewhere
        // rely on.
        TabItem servicesTabItem = new TabItem(tabFolder, SWT.NONE);
        servicesTabItem.setText(Messages.MetronomeWindow_servicesTab);
        Composite servicesComposite = new Composite(tabFolder, SWT.NONE);
        servicesComposite.setLayout(new GridLayout());
        servicesTabItem.setControl(servicesComposite);       

        servicesTree = new Tree(servicesComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        servicesTree.setLinesVisible(true);
        servicesTree.setHeaderVisible(true);
        servicesTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create columns.
        serviceMethodTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        serviceMethodTreeColumn.setText(Messages.MetronomeWindow_serviceMethodColumnHeading);

        svcCallCountTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        svcCallCountTreeColumn.setText(Messages.MetronomeWindow_countColumnHeading);
        svcCallCountTreeColumn.setAlignment(SWT.RIGHT);

        svcTimeTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        svcTimeTreeColumn.setText(Messages.MetronomeWindow_timeColumnHeading);
        svcTimeTreeColumn.setAlignment(SWT.RIGHT);

        svcTimeRatioTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        svcTimeRatioTreeColumn.setText(Messages.MetronomeWindow_timePercentColumnHeading);
        svcTimeRatioTreeColumn.setAlignment(SWT.RIGHT);

        srcAvgTimeTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        srcAvgTimeTreeColumn.setText(Messages.MetronomeWindow_averageSecondsColumnHeading);
        srcAvgTimeTreeColumn.setAlignment(SWT.RIGHT);
        
        srcWorstTimeTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        srcWorstTimeTreeColumn.setText(Messages.MetronomeWindow_worstSecondsColumnHeading);
        srcWorstTimeTreeColumn.setAlignment(SWT.RIGHT);
        
        /* Hidden column used for showing tooltips */
        TreeColumn tooltipTreeColumn = new TreeColumn(servicesTree, SWT.NONE);
        // Zero width with resizing off keeps the column out of sight, while its text still serves
        // the hover tip and row matching.
        tooltipTreeColumn.setWidth(0);
        tooltipTreeColumn.setResizable(false);
        
        // Must follow the tree's creation, since it attaches listeners to servicesTree.
        createFullNameTooltip(); 
        
        // One listener serves all six visible columns. sortServicesTable tells them apart through
        // e.widget.
        Listener sortListener = new Listener() {
      	  public void handleEvent(Event e) {
      		  sortServicesTable(e);
            }
        };

        serviceMethodTreeColumn.addListener(SWT.Selection, sortListener);        
        svcCallCountTreeColumn.addListener(SWT.Selection, sortListener);        
        svcTimeTreeColumn.addListener(SWT.Selection, sortListener);        
        svcTimeRatioTreeColumn.addListener(SWT.Selection, sortListener);        
        srcAvgTimeTreeColumn.addListener(SWT.Selection, sortListener);
        srcWorstTimeTreeColumn.addListener(SWT.Selection, sortListener);
         
        // Create buttons at the bottom of the dialog box.
        Composite buttonsComposite = new Composite(servicesComposite, SWT.NONE);
        // Five grid columns hold an invisible spacer and four buttons. The spacer grabs the spare
        // width, pushing the buttons to the right.
        GridLayout layout = new GridLayout(5, false);
        buttonsComposite.setLayout(layout);
        buttonsComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        Label label = new Label(buttonsComposite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        label.setVisible(false);
        
        copyServicesButton = new Button(buttonsComposite, SWT.NONE);
        copyServicesButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        copyServicesButton.setText(Messages.MetronomeWindow_copyButton);

        // Copy acts on whichever tab is selected; on this tab that is the service tree's
        // selection.
        copyServicesButton.addListener(SWT.Selection, new Listener() {
            /**
             * Handle events associated with pressing the Copy button.
             */
            public void handleEvent(Event e) {
                copyToClipboard();
            }
        });

        // Selection changes update both the Copy button and the shared Copy action, which need at
        // least one selected row.
        servicesTree.addListener(SWT.Selection, new Listener () {

        	/**
			 * handle events associated with selection
        	 */
			public void handleEvent(Event e) {
				setEnabledForCopyServices();
			}
			
        });
        
        expandAllButton = new Button(buttonsComposite, SWT.NONE);
        expandAllButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        expandAllButton.setText(Messages.MetronomeWindow_expandAllButton);
        
        expandAllButton.addSelectionListener(new SelectionAdapter() {
            
            /**
             * Handle events associated with pressing the Expand All button.
             */
            public void widgetSelected(SelectionEvent e) {
                expandServicesTree();
            }
        });

        collapseAllButton = new Button(buttonsComposite, SWT.NONE);
        collapseAllButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        collapseAllButton.setText(Messages.MetronomeWindow_collapseAllButton);
        
        collapseAllButton.addSelectionListener(new SelectionAdapter() {
        	
        	/**
        	 * Handle events for pressing the Collapse All button.
        	 */
        	public void widgetSelected(SelectionEvent e) {
        		collapseServicesTree();
        	}
        });
        
        resetServicesButton = new Button(buttonsComposite, SWT.NONE);
        resetServicesButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        resetServicesButton.setText(Messages.MetronomeWindow_resetButton);
        
        resetServicesButton.addSelectionListener(new SelectionAdapter() {
        	
        	/**
        	 * Handle events for pressing the Reset button.
        	 */
        	public void widgetSelected(SelectionEvent e) {
        		resetServicesStats();
        	} 
        });    
        
        // The tree is sized by hand on every resize of its composite, so its column widths track
        // the window width.
        servicesComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                resizeServicesTree(servicesComposite);
            }
        });
        
        // Update the Service Count view.
        updateServiceCountTab();
    }
	
    /**
     * Called when the Metronome window is created, to create the tooltips
     * which will show the full names of service methods and method signatures 
     * that are wider than the window.  Sets the tooltip to be displayed when
     * the mouse hovers over a cell (Listeners for the different hover events need
     * to be added and implemented to get the desired behavior).  Called from 
     * createServicesTab().
     */
    private void createFullNameTooltip() {
    	servicesTree.setToolTipText("");
    	// Listener for the tip's own label. A mouse press selects the row stored on the label and
    	// notifies the tree's selection listeners, so copy enablement updates as for a direct
    	// click, then falls through to close the tip. Leaving the tip also closes it.
    	final Listener labelListener = new Listener () {
    		public void handleEvent (Event event) {
    			Label label = (Label)event.widget;
    			Shell shell = label.getShell();
    			switch (event.type) {
    				case SWT.MouseDown:
    					Event e = new Event ();
    					e.item = (TreeItem) label.getData ("_TABLEITEM");
    					servicesTree.setSelection (new TreeItem[] {(TreeItem) e.item});
    					servicesTree.notifyListeners (SWT.Selection, e);
    					// fall through to close the tooltip
    				case SWT.MouseExit:
    					shell.dispose ();
    					break;
    			}
    		}
    	};
    	// Tree listener that keeps at most one tip shell. Hovering over a row's first-column cell
    	// opens it; any mouse movement, key press or disposal of the tree closes it.
    	Listener tableListener = new Listener () {
    		Shell tip = null;
    		Label label = null;
    		public void handleEvent (Event event) {
    			switch (event.type) {
    				case SWT.Dispose:
    				case SWT.KeyDown:
    				case SWT.MouseMove: {
    					if (tip == null) break;
    					tip.dispose ();
    					tip = null;
    					label = null;
    					break;
    				}
    				// The tip opens only when the pointer is inside column 0 of the row under it.
    				// Hovering over other columns shows nothing.
    				case SWT.MouseHover: {
    					Point ptOfMouseHover =  new Point(event.x, event.y);
    					final TreeItem item = servicesTree.getItem (ptOfMouseHover);
    					if (item != null) {
    						Rectangle rect = item.getBounds(0);
    						if (rect.contains(ptOfMouseHover)) {
    							// A tip still open is disposed before its replacement is made,
    							// keeping a single tip.
    							if (tip != null && !tip.isDisposed ()) tip.dispose ();
    							// A tool shell kept on top of this window, styled with the system
    							// tooltip colors below so it looks like a native tip.
    							tip = new Shell (getShell(), SWT.ON_TOP | SWT.TOOL);
    							tip.setLayout (new FillLayout ());
    							label = new Label (tip, SWT.NONE);
    							label.setForeground (getShell().getDisplay().getSystemColor (
    									SWT.COLOR_INFO_FOREGROUND));
    							label.setBackground (getShell().getDisplay().getSystemColor (
    									SWT.COLOR_INFO_BACKGROUND));
    							// The row is stored on the label so a click on the tip can select
    							// it.
    							label.setData ("_TABLEITEM", item);
    							label.setText (item.getText(SVC_TOOLTIP_COL_NUM));
    							label.addListener (SWT.MouseExit, labelListener);
    							label.addListener (SWT.MouseDown, labelListener);
    							Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
    							// The tip is placed exactly over the cell at its preferred size,
    							// after converting the cell origin from tree to display
    							// coordinates.
    							Point ptToDisplay =  servicesTree.toDisplay(rect.x, rect.y);
    							tip.setBounds (ptToDisplay.x, ptToDisplay.y, size.x, size.y);
    							tip.setVisible (true);
    						}
    					}
    					break;
    				}
    			}
    		}
    	};
    	// Listening for Dispose closes an open tip when the tree goes away.
    	servicesTree.addListener(SWT.Dispose, tableListener);
    	servicesTree.addListener(SWT.KeyDown, tableListener);
    	servicesTree.addListener(SWT.MouseMove, tableListener);
    	servicesTree.addListener(SWT.MouseHover, tableListener);
    }
    
	/**
	 * Create the Item Manager view(the second tab).
	 * @param tabFolder The TabFolder being controlled by this class.
	 */
	private void createItemManagerTab(TabFolder tabFolder) {
        // Created second, so this is index 1, the tab that copyToClipboard and the reset logic
        // treat as the item statistics.
        TabItem itemsTabItem = new TabItem(tabFolder, SWT.NONE);
        itemsTabItem.setText(Messages.MetronomeWindow_itemManagerTab);

        Composite itemsComposite = new Composite(tabFolder, SWT.NONE);
        itemsComposite.setLayout(new GridLayout());
        itemsTabItem.setControl(itemsComposite);
        
        itemsTable = new Table(itemsComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        itemsTable.setLinesVisible(true);
        itemsTable.setHeaderVisible(true);
        itemsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create columns.
        itemTypeTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemTypeTableColumn.setText(Messages.MetronomeWindow_itemTypeColumnHeading);

        itemCountTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemCountTableColumn.setText(Messages.MetronomeWindow_itemCountColumnHeading);
        itemCountTableColumn.setAlignment(SWT.RIGHT);

        itemSizeTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemSizeTableColumn.setText(Messages.MetronomeWindow_sizeBytesColumnHeading);
        itemSizeTableColumn.setAlignment(SWT.RIGHT);

        itemSizeRatioTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemSizeRatioTableColumn.setText(Messages.MetronomeWindow_sizePercentColumnHeading);
        itemSizeRatioTableColumn.setAlignment(SWT.RIGHT);

        itemHitsTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemHitsTableColumn.setText(Messages.MetronomeWindow_hitCountColumnHeading);
        itemHitsTableColumn.setAlignment(SWT.RIGHT);

        itemMissesTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemMissesTableColumn.setText(Messages.MetronomeWindow_missCountColumnHeading);
        itemMissesTableColumn.setAlignment(SWT.RIGHT);

        itemRefreshesTableColumn = new TableColumn(itemsTable, SWT.NONE);
        itemRefreshesTableColumn.setText(Messages.MetronomeWindow_refreshCountColumnHeading);
        itemRefreshesTableColumn.setAlignment(SWT.RIGHT);
        
        // All seven columns share one listener. sortItemsTable identifies the clicked column from
        // e.widget.
        Listener sortListener = new Listener() {
        	public void handleEvent(Event e) {
        		sortItemsTable(e);
        	}
        };
        
        itemTypeTableColumn.addListener(SWT.Selection, sortListener);
        itemCountTableColumn.addListener(SWT.Selection, sortListener);
        itemSizeTableColumn.addListener(SWT.Selection, sortListener);
        itemSizeRatioTableColumn.addListener(SWT.Selection, sortListener);
        itemHitsTableColumn.addListener(SWT.Selection, sortListener);
        itemMissesTableColumn.addListener(SWT.Selection, sortListener);
        itemRefreshesTableColumn.addListener(SWT.Selection, sortListener);
        
        // Create buttons at the bottom of the dialog box.
        Composite buttonsComposite = new Composite(itemsComposite, SWT.NONE);
        // Three grid columns hold a spacer and the Copy and Reset buttons.
        GridLayout layout = new GridLayout(3, false);
        buttonsComposite.setLayout(layout);
        buttonsComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        Label label = new Label(buttonsComposite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        label.setVisible(false);

        copyItemsButton = new Button(buttonsComposite, SWT.NONE);
        copyItemsButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        copyItemsButton.setText(Messages.MetronomeWindow_copyButton);
        
        copyItemsButton.addListener(SWT.Selection, new Listener() {
            
            /**
             * Handle events associated with pressing the Copy button.
             */
            public void handleEvent(Event e) {
                copyToClipboard();
            }
        });
        
        itemsTable.addListener(SWT.Selection, new Listener () {

        	/**
			 * handle events associated with selection
        	 */
			public void handleEvent(Event e) {
				setEnabledForCopyItems();
			}
			
        });
        
        resetItemsButton = new Button(buttonsComposite, SWT.NONE);
        resetItemsButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        resetItemsButton.setText(Messages.MetronomeWindow_resetButton);
        
        resetItemsButton.addSelectionListener(new SelectionAdapter() {
        	
        	/**
        	 * Handle events for pressing the Reset button.
        	 */
        	public void widgetSelected(SelectionEvent e) {
        		resetItemsStats();
        	} 
        });    
        
        // Same manual sizing as the service tree, with its own column proportions.
        itemsComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                resizeItemsTable(itemsComposite);
            }
        });
        
        // Update the Item Manager view.
        updateItemManagerTab();
    }
    
    /**
     * Get the Comparator for the TreeItem(the rows of the Service Counts view).  Called when sorting
     * by a column.  
     * @param type The data type of the data in the column being sorted.
     * @param index The column number of the column being sorted.
     * @param up If true, sort in ascending order, otherwise, sort in descending order.
     * @return The Comparator to use for sorting the TreeItems in the Service Counts view.
     */
    private static Comparator<TreeItem> getTreeItemComparator(int type, final int index, boolean up) {
        // Builds a comparator over the text of column index. Ascending compares o1 to o2;
        // descending swaps them. LONG and DOUBLE parse the text with Long.valueOf and
        // Double.valueOf, so any cell text that does not parse throws NumberFormatException during
        // the sort. STRING comparison is case-sensitive, by UTF-16 code unit.
        if (up) {
            if (type == STRING) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return o1.getText(index).compareTo(o2.getText(index));
                    }
                };
            } else if (type == LONG) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return Long.valueOf(o1.getText(index)).compareTo(Long.valueOf(o2.getText(index)));
                    }
                };
            } else if (type == DOUBLE) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return Double.valueOf(o1.getText(index)).compareTo(Double.valueOf(o2.getText(index)));
                    }
                };                
            }
        } else {
            if (type == STRING) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return o2.getText(index).compareTo(o1.getText(index));
                    }
                };
            } else if (type == LONG) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return Long.valueOf(o2.getText(index)).compareTo(Long.valueOf(o1.getText(index)));
                    }
                };
            } else if (type == DOUBLE) {
                return new Comparator<TreeItem>() {
                    public int compare(TreeItem o1, TreeItem o2) {
                        return Double.valueOf(o2.getText(index)).compareTo(Double.valueOf(o1.getText(index)));
                    }
                };                
            }
        }
        // Reached only for a type other than STRING, LONG or DOUBLE.
        throw new IllegalArgumentException(); 
    }   

    /**
     * Get the Comparator for the TableItem(the rows of the Item Manager view).  Called when sorting
     * by a column.  
     * @param type The data type of the data in the column being sorted.
     * @param index The column number of the column being sorted.
     * @param up If true, sort in ascending order, otherwise, sort in descending order.
     * @return The Comparator to use for sorting the TableItems in the Item Manager view.
     */
    private static Comparator<TableItem> getTableItemComparator(int type, final int index, boolean up) {
        // Same scheme as getTreeItemComparator, for rows of the item table.
        if (up) {
            if (type == STRING) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return o1.getText(index).compareTo(o2.getText(index));
                    }
                };
            } else if (type == LONG) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return Long.valueOf(o1.getText(index)).compareTo(Long.valueOf(o2.getText(index)));
                    }
                };
            } else if (type == DOUBLE) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return Double.valueOf(o1.getText(index)).compareTo(Double.valueOf(o2.getText(index)));
                    }
                };                
            }
        } else {
            if (type == STRING) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return o2.getText(index).compareTo(o1.getText(index));
                    }
                };
            } else if (type == LONG) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return Long.valueOf(o2.getText(index)).compareTo(Long.valueOf(o1.getText(index)));
                    }
                };
            } else if (type == DOUBLE) {
                return new Comparator<TableItem>() {
                    public int compare(TableItem o1, TableItem o2) {
                        return Double.valueOf(o2.getText(index)).compareTo(Double.valueOf(o1.getText(index)));
                    }
                };                
            }
        }
        // Reached only for a type other than the three known ones.
        throw new IllegalArgumentException(); 
    }

    /**
     * Measures round-trip latency and transfer speed against the repository of statistics through
     * its SCM admin service, inside a forked, cancelable progress dialog. The service calls run on
     * the dialog's worker thread. Results reach the labels through asyncExec, and a
     * TeamRepositoryException is shown in an error dialog.
     */
    private void runConnectionTest() {
    	// The repository must implement IClientLibraryContext, because that interface supplies
    	// both the service lookup and the cancelable call used below.
    	IClientLibraryContext repoContext = (IClientLibraryContext)statistics.teamRepository();
		final ISCMAdminService adminService = (ISCMAdminService)
			repoContext.getServiceInterface(ISCMAdminService.class);
    	ProgressMonitorDialog pmd = new ProgressMonitorDialog(tabFolder.getShell());
    	final NetworkConnectionResults results = new NetworkConnectionResults();
    	try {
			// fork set to true runs the runnable off the UI thread, and cancelable set to true
			// lets the user stop it. pmd.run returns only when the runnable ends, while the dialog
			// keeps the UI responsive.
			pmd.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// callCancelableService runs this with a monitor. The three phases report
						// 30, 35 and 35 units, together the 100 units begun below.
						IClientLibraryContext.IServiceRunnable<Object> serviceRunnable = new IClientLibraryContext.IServiceRunnable<Object>() {
							public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
								monitor.setTaskName(Messages.MetronomeWindow_testingConnectionProgress);
								monitor.beginTask(Messages.MetronomeWindow_testingConnectionProgress, 100);
								// Twenty echo calls measure latency, and one transfer each way of
								// 2,048,000 characters measures bandwidth.
								final int NUM_PING_TRIES = 20;
								final int FILE_SIZE = 2048000;
								final int FILE_TRIES = 1;
								
								// Each ping is timed alone as elapsed wall time, so its resolution
								// is that of System.currentTimeMillis.
								List<Long> times = new ArrayList<Long>();
								long time = System.currentTimeMillis();
								monitor.subTask(Messages.MetronomeWindow_pingTestsProgress);
								for (int i=0; i<NUM_PING_TRIES; ++i) {
									long singleTime = System.currentTimeMillis();
									adminService.echo(null);
									times.add(System.currentTimeMillis()-singleTime);
								}
								
								monitor.worked(30);
								
								// Mean and standard deviation come from the sum and the sum of
								// squares. For times 10 and 20, sum is 30 and sumSquare is 500,
								// giving an average of 15 and a stddev of sqrt(250 − 225) = 5.
								// Both values are truncated to long.
								int count = 0;
								double sum = 0;
								double sumSquare = 0;
								for (long n : times) {
									++count;
									sum+=n;
									sumSquare+=(double)n*n;
								}

								double average = sum/count;
								results.pingTime = (long)average;
								results.pingStddev = (long)Math.sqrt(sumSquare/count - average*average);
								// Collections.max and min need a non-empty list, which the twenty
								// pings provide.
								results.pingMax = Collections.max(times);
								results.pingMin = Collections.min(times);
								results.pingTries = count;
								
								monitor.subTask(NLS.bind(Messages.MetronomeWindow_sendingFileProgress, bytesAsHumanReadable(FILE_SIZE)));
								time = System.currentTimeMillis();
								for (int i=0; i<FILE_TRIES; ++i) {
									// The payload string is generated inside the timed span, so
									// generation time counts toward the measured upload time.
									adminService.echoUp(new Object[] { makeBytesToSend(FILE_SIZE) });
								}

								monitor.worked(35);
								
								time = System.currentTimeMillis()-time;
								// Speed is total bytes over elapsed seconds. 2,048,000 bytes in
								// 2,000 ms gives 1,024,000 bytes per second, which
								// bytesAsHumanReadable later shows as "1,000.0 KB" in the
								// per-second message.
								results.upSpeed = FILE_TRIES*FILE_SIZE/(time/1000.0);

								monitor.subTask(NLS.bind(Messages.MetronomeWindow_downloadingFileProgress, bytesAsHumanReadable(FILE_SIZE)));
								time = System.currentTimeMillis();
								for (int i=0; i<FILE_TRIES; ++i) {
									// Download time covers the echoDown calls for FILE_SIZE. Their
									// return value is not kept.
									adminService.echoDown(FILE_SIZE);
								}								
								
								monitor.worked(35);

								time = System.currentTimeMillis()-time;								
								// Computed the same way as the upload speed, from the echoDown
								// time.
								results.downSpeed = FILE_TRIES*FILE_SIZE/(time/1000.0);
								
								return null;
							}
						};

						// Runs the measurements as a cancelable service call on this worker
						// thread. A TeamRepositoryException from any echo aborts the rest of the
						// test, and no labels are updated.
						repoContext.callCancelableService(serviceRunnable, monitor);

						// Widgets may be touched only on the UI thread, so the labels are updated
						// through asyncExec. The shell check skips the update if the window closed
						// in the meantime.
						tabFolder.getDisplay().asyncExec(new Runnable() {

							public void run() {
								if (!tabFolder.getShell().isDisposed()) {
									pingTimeValue.setText(
											NLS.bind(
												Messages.MetronomeWindow_pingTimeFormat,
												new String[] {
													""+results.pingTries,
													""+results.pingMin,
													""+results.pingTime,
													""+results.pingMax,
													""+results.pingStddev
												}));
									upBandwidthValue.setText(NLS.bind(Messages.MetronomeWindow_perSecond, bytesAsHumanReadable((long)results.upSpeed)));
									downBandwidthValue.setText(NLS.bind(Messages.MetronomeWindow_perSecond, bytesAsHumanReadable((long)results.downSpeed)));
								}
							}
							
						});
						
					} catch (TeamRepositoryException e) {
						// Wrapping lets the exception leave IRunnableWithProgress.run, which
						// declares only InvocationTargetException and InterruptedException. The
						// outer catch unwraps it for the dialog.
						throw new InvocationTargetException(e,
								Messages.MetronomeWindow_errorContactingServer);
					}
				}
			});
		} catch (InvocationTargetException e) {
	    	// The status shows the original cause, taken from getTargetException.
	    	ErrorDialog.openError(tabFolder.getShell(), Messages.MetronomeWindow_connectionErrorDialogTitle, 
	    			Messages.MetronomeWindow_netConnectionErrorMessage,
	    			StatusUtil.newStatus(IStatus.ERROR, Messages.MetronomeWindow_errorStatusMessage, e.getTargetException()));
		} catch (InterruptedException e1) {
			// Ignore -- don't want to popup an error in this case anyway.
		}
    }

    /**
     * Returns size random letters picked with SecureRandom from a fixed lowercase alphabet. Each
     * byte is an ASCII letter, so the string has size characters under an ASCII-compatible default
     * charset.
     */
    private String makeBytesToSend(int size) {
		SecureRandom random = new SecureRandom();
		byte[] randomBytes = new byte[size];
		String alphabet="abcedfghijklmnopqrstuvwxyz";
		for (int i=0; i<size; ++i) {
			randomBytes[i] = (byte)alphabet.charAt(random.nextInt(alphabet.length()));
		}
		return new String(randomBytes);
	}

	/** Called on closing the dialog.
     *  
     *  @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
    	// Frees, before the window itself closes, what configureShell, createContents and open
    	// acquired: the icon, the lazily made clipboard, model and repository listeners, the six
    	// colors, the shell's context registration and the copy handler activation.
    	windowImage.dispose();
        if (cb != null) {
            cb.dispose();
        }
        if (model != null) {
        	model.removeGenericListener("com.ibm.team.repository.statistics.serviceMethod", this);
        	model.removeGenericListener("com.ibm.team.repository.statistics.itemType", this);
        }
    	TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
    	// Walks the same union of repositories as createContents. Repositories added later
    	// received the listener through addedRepository.
    	for (ITeamRepository repo : getAllRepos()) {
    		repo.removeGenericListener(repo, metronomeRepoListener);
    	}
        for (int i=0; i<rangeColors.length; ++i) {
        	rangeColors[i].dispose();
        }
        // Undoes the shell registration made in open.
        IContextService contextService = (IContextService)PlatformUI.getWorkbench().getService(IContextService.class);
        contextService.unregisterShell(getShell());
        IHandlerService handlerService = (IHandlerService)PlatformUI.getWorkbench().getService(IHandlerService.class);
        handlerService.deactivateHandler(copyHandler);
        // super.close disposes the shell and its widgets after the resources above are freed.
        return super.close();
    }

    /**
     * Update the Service Counts and Item Manager views if their statistics changed.
     */
    void updateView() {
    	// Runs on the UI thread, from runnable or once directly from createContents. The timestamp
    	// is taken first, so handleEvents measures its one-second gap from this attempt even when
    	// the shell is gone.
    	lastUpdate = System.currentTimeMillis();
        if (getShell() == null || getShell().isDisposed()) { return ; }   
        // Each tab is rebuilt only when an event has marked it changed since its last update. The
        // updaters clear the flags themselves.
        if (servicesStatsChanged) {
        	updateServiceCountTab();
        }
        if (itemsStatsChanged) {
        	updateItemManagerTab();
        }
    }

    /**
     * Return the String for the status bar.  The String displayed shows the total counts for all service 
     * call methods. 
     * @param statistics The statistics of the repository being displayed.
     */
    private String getStatus(IStatistics statistics) {
       	// Fills the status line from model totals. Elapsed time is converted from milliseconds to
       	// seconds as a float, so 1500 shows as 1.5.
       	String str = NLS.bind(Messages.MetronomeWindow_0, new String [] {
       				"" + model.getTotalMethodCount(statistics), //$NON-NLS-1$ 
       				"" + ((float)model.getTotalElapsedTime(statistics)) / 1000f, //$NON-NLS-1$ 
       				"" + model.getTotalItemCount(statistics), //$NON-NLS-1$ 
       				"" + model.getTotalCacheSize(statistics) //$NON-NLS-1$ 
       		});
        return str;
    }

    /**
     * Called by the constructor to create the status bar at the bottom of the Service Counts 
     * dialog box.
     * @return The StatusLineManager.
     */
    protected StatusLineManager createStatusLineManager() {
        // A plain manager. ApplicationWindow asks for it because the constructor called
        // addStatusLine.
        StatusLineManager statusLineManager = new StatusLineManager();
        return statusLineManager;
    }
    
    /**
     * Create the Actions corresponding to buttons displayed on the Metronome dialog box.  Called
     * from createMenuManager() and createContents().
     */
    private void makeActions() {
    	
    	/* File Menu Actions */
        copyAction = new Action(Messages.MetronomeWindow_copyAction) {
            public void run() {
                copyToClipboard();
            };
        };
        // Giving the action the workbench copy command id lets the handler activated in open route
        // the standard copy key binding to it.
        copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$

        closeAction = new Action(Messages.MetronomeWindow_closeAction) {
        	public void run() {
        		close();
        	};
        };

        /* View Menu Actions */
        expandAllAction = new Action(Messages.MetronomeWindow_expandAllAction) {
        	public void run() {
        		expandServicesTree();
        	}
        };
        
        collapseAllAction = new Action(Messages.MetronomeWindow_collapseAllAction) {
        	public void run() {
        		collapseServicesTree();
        	}
        };
             
        // Clears service statistics when tab 0 is selected, and item statistics for every other
        // tab index.
        resetAction = new Action(Messages.MetronomeWindow_resetAction) {
        	public void run() {
        		if (selectedTabIndex == 0) {
        			resetServicesStats();
        		} else {
        			resetItemsStats();
        		}
        	}
        };
    }
    
    /**
     * Returns the IMenuManager for this Metronome window, which is where the File and View menu  
     * options are specified. 
     * @see org.eclipse.jface.window.ApplicationWindow#createMenuManager()
     */
    protected MenuManager createMenuManager() {
    	// Builds the File and View menus. makeActions runs here so the action objects exist to add
    	// to them.
    	MenuManager mgr = super.createMenuManager();
    	MenuManager fileMenu = new MenuManager(Messages.MetronomeWindow_fileMenuAction);
    	MenuManager viewMenu = new MenuManager(Messages.MetronomeWindow_viewMenuAction);
        mgr.add(fileMenu);
        mgr.add(viewMenu); 
        makeActions();
               
        fileMenu.add(copyAction);
   	    fileMenu.add(closeAction);
   	    viewMenu.add(expandAllAction);
   	    viewMenu.add(collapseAllAction);
   	    viewMenu.add(resetAction);
        return mgr;
    }  
    
    /**
     * Called from Window.create() to configure the shell; we use this to set the title and size
     * of the Metronome dialog.
     */
    protected void configureShell(final Shell newShell) {
        // Sets a title containing the repository name, an initial size of 580 by 320 pixels, and
        // an icon that close disposes.
        super.configureShell(newShell);
        newShell.setText(NLS.bind(Messages.MetronomeWindow_metronomeDialogTitle, repoName));
        newShell.setSize(580, 320);
        // Passing true to createImage asks for a default image when the descriptor cannot be
        // loaded.
        windowImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.metronome", "icons/obj16/metronome.gif").createImage(true, newShell.getDisplay());
        newShell.setImage(windowImage);
    }

    /**
     * Handle statistics change events.  The view update is scheduled at most once per second.
     */
    public void handleEvents(List events) {
        // Runs on whatever thread delivers statistics events and touches no widgets: it sets a
        // dirty flag per event and schedules the job. The delay is the time left until one second
        // after the last update. With lastUpdate at 5,000 ms and now at 5,300 ms the job waits 700
        // ms; at 6,500 ms it waits 0.
        boolean needUpdate = false;
        Iterator<PropertyChangeEvent> iEvents = events.iterator();
        while (iEvents.hasNext()) {
            PropertyChangeEvent event = iEvents.next();
            // Any event whose data is not the service-method name, including item-type events,
            // marks the item table dirty.
            if (event.getData().equals("com.ibm.team.repository.statistics.serviceMethod")) {
                servicesStatsChanged = true;
            } else {
                itemsStatsChanged = true;
            }
            needUpdate = true;
        }
        if (needUpdate) {
            long time = Math.max(0L, lastUpdate + 1000L - System.currentTimeMillis());
            // Copied to a local so the null check and the schedule call use the same reference.
            Job j = job;
            if (j != null) {
                j.schedule(time);
            }
        }
    }

    /**
     * Sort the Service Counts view by the column of the event, or by the current sort column
     * if the event is null.  Tree items cannot be moved, so items out of order are re-created.
     */
    private void sortServicesTable(Event e) {
        // A null event re-applies the current column and direction after a refresh. A header click
        // toggles the direction on the same column, or starts ascending on a new one.
        int nextSortDir = servicesTree.getSortDirection();
        TreeColumn nextSortColumn;
        if (e == null) {
            nextSortColumn = servicesTree.getSortColumn();
        } else {
            TreeColumn currentSortColumn = servicesTree.getSortColumn();
            nextSortColumn = (TreeColumn) e.widget;
            if (currentSortColumn != null && currentSortColumn == nextSortColumn) {
                nextSortDir = nextSortDir == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                servicesTree.setSortColumn(nextSortColumn);
                nextSortDir = SWT.UP;
            }
            servicesTree.setSortDirection(nextSortDir);
        }
        // Defaults to the method name as STRING. Elapsed, average and worst times sort as DOUBLE;
        // call count and time percentage sort as LONG.
        int index = SVC_METHOD_COL_NUM;
        int type = STRING;
        if (nextSortColumn == svcCallCountTreeColumn) {
            index = SVC_CALL_COUNT_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == svcTimeTreeColumn) {
            index = SVC_ELAPSED_TIME_COL_NUM;
            type = DOUBLE;
        } else if (nextSortColumn == svcTimeRatioTreeColumn) {
            index = SVC_TIME_RATIO_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == srcAvgTimeTreeColumn) {
            index = SVC_AVERAGE_TIME_COL_NUM;
            type = DOUBLE;
        } else if (nextSortColumn == srcWorstTimeTreeColumn) {
            index = SVC_WORST_TIME_COL_NUM;
            type = DOUBLE;
        }
        Comparator<TreeItem> comparator = getTreeItemComparator(type, index, nextSortDir == SWT.UP);
        TreeItem[] items = servicesTree.getItems();
        TreeItem[] selected = servicesTree.getSelection();
        // Selected originals map to themselves, a non-null value, while replacements are stored
        // with null. Thus remove(...) != null holds only for an original selected item, and its
        // selection moves to the row that replaces it.
        IdentityHashMap<TreeItem, Object> selection = new IdentityHashMap<TreeItem, Object>(selected.length * 4 / 3);
        for (TreeItem item : selected) {
            selection.put(item, item);
        }
        // The sorted copy is compared with the current order to find the first top-level row that
        // moved. Rows before it stay where they are.
        TreeItem[] itemsClone = items.clone();
        Arrays.sort(itemsClone, comparator);
        // Index of the first top level item that is out of order
        int itemsStart = itemsClone.length;
        for (int i = 0; i < itemsClone.length; ++i) {
            TreeItem item = itemsClone[i];
            // Once a moved row is found, diffFound stays true for every later row, because
            // itemsStart no longer equals the length. Trace: current A, B, C sorted to A, C, B
            // sets itemsStart to 1, so C and B are re-created at the end and the old B and C are
            // disposed, leaving A, C, B.
            boolean diffFound = itemsStart != itemsClone.length;
            if (!diffFound && item != items[i]) {
                itemsStart = i;
                diffFound = true;
            }
            TreeItem newItem = null;
            boolean expanded = false;
            if (diffFound) {
                String[] values = new String[] { item.getText(0), item.getText(1), item.getText(2), item.getText(3),
                        item.getText(4), item.getText(5), item.getText(6) };
                // Replacement rows are appended, so they land after the untouched prefix in sorted
                // order. Text, font and expanded state are carried over.
                newItem = new TreeItem(servicesTree, SWT.NONE);
                newItem.setText(values);
                newItem.setFont(item.getFont());
                if (selection.remove(item) != null) {
                    selection.put(newItem, null);
                }
                expanded = item.getExpanded();
            }
            // getItems returns a fresh array. When the parent is being re-created all of its
            // children are too, so that array is sorted directly; otherwise a clone is sorted so
            // it can be compared with the current child order.
            TreeItem[] subItems = item.getItems();
            TreeItem[] clone = diffFound ? subItems : subItems.clone();
            Arrays.sort(clone, comparator);
            int start = 0;
            // Under a kept parent, only the children after the longest unchanged prefix are
            // re-created and appended.
            if (!diffFound) {
                while (start < clone.length && clone[start] == subItems[start]) {
                    ++start;
                }
            }
            for (int j = start; j < clone.length; ++j) {
                String[] values = new String[] { clone[j].getText(0), clone[j].getText(1), clone[j].getText(2),
                        clone[j].getText(3), clone[j].getText(4), clone[j].getText(5), clone[j].getText(6) };
                // Children go under the replacement row when the parent was re-created, otherwise
                // under the original parent.
                TreeItem subItem = new TreeItem(newItem == null ? item : newItem, SWT.NONE);
                subItem.setText(values);
                if (selection.remove(clone[j]) != null) {
                    selection.put(subItem, null);
                }
            }
            // Old children are disposed only after every replacement exists, leaving the prefix
            // followed by the new rows in sorted order.
            for (int j = start; j < clone.length; ++j) {
                clone[j].dispose();
            }
            // Expansion is restored once the replacement row has its children.
            if (newItem != null) {
                newItem.setExpanded(expanded);
            }
        }
        // Disposing an old top-level row also disposes any children it still holds.
        for (int i = itemsStart; i < itemsClone.length; ++i) {
            items[i].dispose();
        }
        // The map now holds the selected rows that did not move plus the replacements of those
        // that did, and it becomes the tree's selection.
        servicesTree.setSelection(selection.keySet().toArray(new TreeItem[selection.size()]));
    }

    /**
     * Sort the Item Manager view by the column of the event, or by the current sort column
     * if the event is null.  Items out of order are re-created at the end of the table.
     */
    private void sortItemsTable(Event e) {
        // Same choice of column and direction as sortServicesTable, applied to the flat item
        // table.
        int nextSortDir = itemsTable.getSortDirection();
        TableColumn nextSortColumn;
        if (e == null) {
            nextSortColumn = itemsTable.getSortColumn();
        } else {
            TableColumn currentSortColumn = itemsTable.getSortColumn();
            nextSortColumn = (TableColumn) e.widget;
            if (currentSortColumn != null && currentSortColumn == nextSortColumn) {
                nextSortDir = nextSortDir == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                itemsTable.setSortColumn(nextSortColumn);
                nextSortDir = SWT.UP;
            }
            itemsTable.setSortDirection(nextSortDir);
        }
        int index = ITEM_TYPE_COL_NUM;
        int type = STRING;
        if (nextSortColumn == itemCountTableColumn) {
            index = ITEM_COUNT_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemSizeTableColumn) {
            index = ITEM_SIZE_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemSizeRatioTableColumn) {
            index = ITEM_SIZE_RATIO_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemCountTableColumn) {
            index = ITEM_COUNT_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemHitsTableColumn) {
            index = ITEM_HITS_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemMissesTableColumn) {
            index = ITEM_MISSES_COL_NUM;
            type = LONG;
        } else if (nextSortColumn == itemRefreshesTableColumn) {
            index = ITEM_REFRESHES_COL_NUM;
            type = LONG;
        }
        Comparator<TableItem> comparator = getTableItemComparator(type, index, nextSortDir == SWT.UP);
        TableItem[] items = itemsTable.getItems();
        // After the unchanged prefix, every remaining row is re-created at the end of the table in
        // sorted order, then the originals from the prefix onward are disposed. With 4 rows and
        // start 1, replacements go in at 4, 5 and 6. Disposing originals 1 to 3 leaves row 0
        // followed by the three new rows.
        TableItem[] clone = items.clone();
        int[] selectedItems = itemsTable.getSelectionIndices();
        // Keyed by the original selected rows. Lookups use containsKey, so null values suffice
        // here.
        IdentityHashMap<TableItem, Object> selection = new IdentityHashMap<TableItem, Object>(selectedItems.length * 4 / 3);
        for (int s : selectedItems) {
            selection.put(items[s], null);
        }
        Arrays.sort(clone, comparator);
        int start = 0;
        while (start < clone.length && clone[start] == items[start]) {
            ++start;
        }
        for (int j = start; j < clone.length; ++j) {
            String[] values = new String[] { clone[j].getText(0), clone[j].getText(1), clone[j].getText(2),
                    clone[j].getText(3), clone[j].getText(4), clone[j].getText(5), clone[j].getText(6) };
            // The insertion index equals the current item count at every step, so each new row is
            // appended.
            TableItem item = new TableItem(itemsTable, SWT.NONE, clone.length + j - start);
            item.setText(values);
            // Selection is applied by index while the originals still exist. The selected
            // replacement stays selected when the later disposals shift the indexes.
            if (selection.containsKey(clone[j])) {
                itemsTable.select(clone.length + j - start);
            }
        }
        for (int j = start; j < clone.length; ++j) {
            items[j].dispose();
        }
    }

    /**
     * Update the Service Counts view with the current statistics.
     */
    private void updateServiceCountTab() {
        // Returns early if the tree has been disposed. With the flag set, rows are updated in
        // place: a service is matched to its row through the hidden full-name column, each method
        // to its sub-row by method name, and new rows and sub-rows are appended. With the flag
        // clear, as at tab creation or after a reset with no pending event, the tree is emptied
        // and only the status line is refreshed.
        if (servicesTree.isDisposed()) { return; }
        if (servicesStatsChanged) {
            // Cleared before reading the model, so an event arriving during the update sets it
            // again and schedules another pass.
            servicesStatsChanged = false;
            Class[] service = model.getServices(statistics);
            TreeItem[] items = servicesTree.getItems();
            // New service rows are expanded only if all existing rows are expanded.
            boolean allExpanded = items.length > 0;
            for (int i = 0; i < items.length; ++i) {
                allExpanded = items[i].getExpanded();
                if (!allExpanded) {
                    break;
                }
            }
            // Rows are indexed by the text of column 6, which must equal the service class name
            // placed there by model.getServiceData; otherwise a service would get a second row
            // instead of an update.
            HashMap<String, TreeItem> itemsMap = new HashMap<String, TreeItem>(items.length * 4 / 3);
            for (int i = 0; i < items.length; ++i) {
                itemsMap.put(items[i].getText(SVC_TOOLTIP_COL_NUM), items[i]);
            }
            HashMap<String, TreeItem> subItemsMap = new HashMap<String, TreeItem>();
            for (int i = 0; i < service.length; ++i) {
                Class<?> s = service[i];
                // A service with no calls gets no new row. An existing row for such a service is
                // left in place with its last values.
                if (model.getServiceCallCount(statistics, s) > 0) {
                    TreeItem item = itemsMap.get(s.getName());
                    boolean found = true;
                    if (item == null) {
                        item = new TreeItem(servicesTree, SWT.NONE);
                        found = false;
                    }
                    item.setText(model.getServiceData(statistics, s));
                    ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
                    FontRegistry fontRegistry = theme.getFontRegistry();
                    // Each service row gets the current theme's bold default font, looked up again
                    // on every pass.
                    Font font = fontRegistry.getBold("org.eclipse.jface.defaultfont");
                    item.setFont(font);
                    Method[] method = model.getMethods(statistics, s);
                    // The map is reused across services and cleared, so only the current service's
                    // children can match.
                    subItemsMap.clear();
                    for (TreeItem subItem : item.getItems()) {
                        subItemsMap.put(subItem.getText(SVC_METHOD_COL_NUM), subItem);
                    }
                    for (int k = 0; k < method.length; ++k) {
                        Method m = method[k];
                        // A method is shown once it has at least one call or any elapsed time.
                        if (model.getMethodCallCount(statistics, s, m) > 0
                                || model.getMethodElapsedTime(statistics, s, m) > 0) {
                            TreeItem subItem = subItemsMap.get(model.getMethodName(m));
                            if (subItem == null) {
                                subItem = new TreeItem(item, SWT.NONE);
                            }
                            subItem.setText(model.getMethodData(statistics, s, m));
                        }
                    }
                    // Only newly created rows are expanded, so a row the user collapsed keeps its
                    // state.
                    if (!found && allExpanded) {
                        item.setExpanded(true);
                    }
                }
            }
            servicesTree.layout();
            // Rows are appended unsorted, so an active sort is re-applied with a null event,
            // keeping its column and direction.
            if (servicesTree.getSortColumn() != null) {
                sortServicesTable(null);
            }
            getStatusLineManager().setMessage(null, getStatus(statistics));
        } else {
            servicesTree.removeAll();
            getStatusLineManager().setMessage(null, getStatus(statistics));
        }
        // Button and action enablement depends on row count and selection, so it is recomputed
        // after every change.
        setEnabledForSelectedTab();
    }

    /**
     * Update the Item Manager view with the current statistics.
     */
    private void updateItemManagerTab() {
        // Returns early if the table has been disposed. Unlike the service tree, this updater runs
        // in full whatever its flag says. Each item type is looked up by name in column 0. A type
        // whose five statistics are all zero or less loses its row; any other type gets its row
        // created or updated from model.getItemTypeData.
        if (itemsTable.isDisposed()) { return; }
        // Cleared before reading the model, so a concurrent event marks the table dirty again.
        itemsStatsChanged = false;
        IItemType[] itemTypes = model.getItemTypes(statistics);
        TableItem[] items = itemsTable.getItems();
        HashMap<String, TableItem> itemsMap = new HashMap<String, TableItem>(items.length * 4 / 3);
        for (int i = 0; i < items.length; ++i) {
            itemsMap.put(items[i].getText(ITEM_TYPE_COL_NUM), items[i]);
        }
        for (int i = 0; i < itemTypes.length; ++i) {
            IItemType itemType = itemTypes[i];
            TableItem item = itemsMap.get(model.getItemTypeName(itemType));
            if (model.getItemCount(statistics, itemType) <= 0 && model.getItemHits(statistics, itemType) <= 0
                    && model.getItemMisses(statistics, itemType) <= 0
                    && model.getItemRefreshes(statistics, itemType) <= 0
                    && model.getItemSize(statistics, itemType) <= 0) {
                // Item types without any statistics are not shown.
                if (item != null) {
                    item.dispose();
                }
            } else {
                if (item == null) {
                    item = new TableItem(itemsTable, SWT.NONE);
                }
                item.setText(model.getItemTypeData(statistics, itemType));
            }
        }
        itemsTable.layout();
        // New rows are appended unsorted, so an active sort is re-applied with its current column
        // and direction.
        if (itemsTable.getSortColumn() != null) {
            sortItemsTable(null);
        }
        getStatusLineManager().setMessage(null, getStatus(statistics));
        setEnabledForSelectedTab();
    }

    /**
     * Fits the tree to its composite and splits the usable width with integer division: 47% for
     * the method name and 10% for each of the other five visible columns. With 500 usable pixels
     * the method column gets 235 and the others 50 each, 485 in total.
     */
    private void resizeServicesTree(Composite composite) {
        Rectangle area = composite.getClientArea();
        Point preferredSize = servicesTree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Usable width subtracts four times the border width from the client area.
        int width = area.width - 4 * servicesTree.getBorderWidth();
        // A preferred height beyond the visible height plus the header means a vertical scroll bar
        // will show, so its width is kept free.
        if (preferredSize.y > area.height + servicesTree.getHeaderHeight()) {
            // Leave room for the vertical scroll bar
            Point vBarSize = servicesTree.getVerticalBar().getSize();
            width -= vBarSize.x;
        }
        Point oldSize = servicesTree.getSize();
        if (oldSize.x > area.width) {
            // Shrink the columns first so no horizontal scroll bar appears
            serviceMethodTreeColumn.setWidth(47 * width / 100);
            svcCallCountTreeColumn.setWidth(10 * width / 100);
            svcTimeTreeColumn.setWidth(10 * width / 100);
            svcTimeRatioTreeColumn.setWidth(10 * width / 100);
            srcAvgTimeTreeColumn.setWidth(10 * width / 100);
            srcWorstTimeTreeColumn.setWidth(10 * width / 100);
            servicesTree.setSize(area.width, area.height);
        } else {
            // When growing, the tree is enlarged before its columns widen, so the wider columns
            // fit inside it.
            servicesTree.setSize(area.width, area.height);
            serviceMethodTreeColumn.setWidth(47 * width / 100);
            svcCallCountTreeColumn.setWidth(10 * width / 100);
            svcTimeTreeColumn.setWidth(10 * width / 100);
            svcTimeRatioTreeColumn.setWidth(10 * width / 100);
            srcAvgTimeTreeColumn.setWidth(10 * width / 100);
            srcWorstTimeTreeColumn.setWidth(10 * width / 100);
        }
    }

    /**
     * Same scheme for the item table, subtracting two border widths. Widths are 30% for the type
     * and 10% for each of six numeric columns, so 500 usable pixels give 150 and 50 each, 450 in
     * total.
     */
    private void resizeItemsTable(Composite composite) {
        Rectangle area = composite.getClientArea();
        Point preferredSize = itemsTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2 * itemsTable.getBorderWidth();
        if (preferredSize.y > area.height + itemsTable.getHeaderHeight()) {
            // Leave room for the vertical scroll bar
            Point vBarSize = itemsTable.getVerticalBar().getSize();
            width -= vBarSize.x;
        }
        Point oldSize = itemsTable.getSize();
        // When shrinking, the columns narrow first and the table follows; otherwise the table
        // grows before its columns widen.
        if (oldSize.x > area.width) {
            // Shrink the columns first so no horizontal scroll bar appears
            itemTypeTableColumn.setWidth(3 * width / 10);
            itemCountTableColumn.setWidth(1 * width / 10);
            itemSizeTableColumn.setWidth(1 * width / 10);
            itemSizeRatioTableColumn.setWidth(1 * width / 10);
            itemHitsTableColumn.setWidth(1 * width / 10);
            itemMissesTableColumn.setWidth(1 * width / 10);
            itemRefreshesTableColumn.setWidth(1 * width / 10);
            itemsTable.setSize(area.width, area.height);
        } else {
            itemsTable.setSize(area.width, area.height);
            itemTypeTableColumn.setWidth(3 * width / 10);
            itemCountTableColumn.setWidth(1 * width / 10);
            itemSizeTableColumn.setWidth(1 * width / 10);
            itemSizeRatioTableColumn.setWidth(1 * width / 10);
            itemHitsTableColumn.setWidth(1 * width / 10);
            itemMissesTableColumn.setWidth(1 * width / 10);
            itemRefreshesTableColumn.setWidth(1 * width / 10);
        }
    }

    /**
     * Copy the selection of the current tab to the clipboard as text.
     */
    private void copyToClipboard() {
        // Builds text for the selected tab: 0 copies the selected service rows, 1 the selected
        // item rows, and 2 the three network values. The Repositories tab adds nothing, which
        // leaves the clipboard untouched. The clipboard is created on first use and disposed in
        // close.
        StringBuffer sb = new StringBuffer();
        if (cb == null) {
            cb = new Clipboard(getShell().getDisplay());
        }
        // Reads the folder's live selection index rather than selectedTabIndex.
        int index = tabFolder.getSelectionIndex();
        String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
        if (index == 0) {
            copyServices(sb, lineSeparator);
        } else if (index == 1) {
            copyItems(sb, lineSeparator);
        } else if (index == 2) {
            // The line separator is appended to each template before binding, so each value lands
            // on its own line.
            sb.append(NLS.bind(Messages.MetronomeWindow_pingTimePasteMessage + lineSeparator, pingTimeValue.getText()));
            sb.append(NLS.bind(Messages.MetronomeWindow_uploadSpeedPasteMessage + lineSeparator, upBandwidthValue.getText()));
            sb.append(NLS.bind(Messages.MetronomeWindow_downloadSpeedPasteMessage + lineSeparator, downBandwidthValue.getText()));
        }
        // Tabs 0 and 1 write a header line even when nothing is selected, so on those tabs the
        // clipboard is set on every call.
        if (sb.length() > 0) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
        }
    }

    /**
     * Writes a header of column headings, then each selected row with all seven column texts
     * through the same format.
     */
    private void copyItems(StringBuffer sb, String lineSeparator) {
        String formatString = Messages.MetronomeWindow_itemTypeFormat;
        sb.append(NLS.bind(formatString, new String[] {
                Messages.MetronomeWindow_itemTypeColumnHeading,
                Messages.MetronomeWindow_countColumnHeading,
                Messages.MetronomeWindow_sizeBytesColumnHeading,
                Messages.MetronomeWindow_sizePercentColumnHeading,
                Messages.MetronomeWindow_hitColumnHeading,
                Messages.MetronomeWindow_missColumnHeading,
                Messages.MetronomeWindow_refreshColumnHeading }) + lineSeparator);
        TableItem[] items = itemsTable.getItems();
        int[] indices = itemsTable.getSelectionIndices();
        // SWT leaves the order of getSelectionIndices unspecified, so sorting makes rows copy from
        // top to bottom.
        Arrays.sort(indices);
        for (int i = 0; i < indices.length; ++i) {
            TableItem item = items[indices[i]];
            sb.append(NLS.bind(formatString + lineSeparator, new String[] {
                    item.getText(0), item.getText(1), item.getText(2), item.getText(3),
                    item.getText(4), item.getText(5), item.getText(6) }));
        }
    }

    /**
     * Writes a header and then, for each top-level row in tree order, the row if it is selected
     * and each selected child indented by two spaces. A selected child is written even when its
     * parent is not selected. A blank line follows each service that produced output, and only the
     * six visible columns are copied.
     */
    private void copyServices(StringBuffer sb, String lineSeparator) {
        String formatString = Messages.MetronomeWindow_serviceMethodCopyTextFormat;
        sb.append(NLS.bind(formatString, new String[] {
                Messages.MetronomeWindow_serviceMethodColumnHeading,
                Messages.MetronomeWindow_countColumnHeading,
                Messages.MetronomeWindow_timeSecondsColumnHeading,
                Messages.MetronomeWindow_timePercentColumnHeading,
                Messages.MetronomeWindow_timeAverageColumnHeading,
                Messages.MetronomeWindow_timeWorstColumnHeading }) + lineSeparator);
        TreeItem[] items = servicesTree.getSelection();
        // An identity map turns the selection array into fast membership tests while the tree is
        // walked.
        IdentityHashMap<TreeItem, Object> selection = new IdentityHashMap<TreeItem, Object>(items.length * 4 / 3);
        for (TreeItem item : items) {
            selection.put(item, item);
        }
        // Write the selected rows in tree order, indenting the methods of a service.
        for (TreeItem item : servicesTree.getItems()) {
            boolean writtenLines = false;
            if (selection.containsKey(item)) {
                sb.append(NLS.bind(formatString, new String[] {
                        item.getText(0), item.getText(1), item.getText(2), item.getText(3),
                        item.getText(4), item.getText(5) }));
                sb.append(lineSeparator);
                writtenLines = true;
            }
            for (TreeItem child : item.getItems()) {
                if (selection.containsKey(child)) {
                    sb.append(NLS.bind("  " + formatString, new String[] {
                            child.getText(0), child.getText(1), child.getText(2), child.getText(3),
                            child.getText(4), child.getText(5) }));
                    sb.append(lineSeparator);
                    writtenLines = true;
                }
            }
            if (writtenLines) {
                sb.append(lineSeparator);
            }
        }
    }

    /**
     * Only top-level rows have children here, so expanding them reveals the whole tree.
     */
    private void expandServicesTree() {
        TreeItem[] items = servicesTree.getItems();
        for (int i = 0; i < items.length; ++i) {
            items[i].setExpanded(true);
        }
    }

    private void collapseServicesTree() {
        TreeItem[] items = servicesTree.getItems();
        for (int i = 0; i < items.length; ++i) {
            items[i].setExpanded(false);
        }
    }

    /**
     * Resets the model, then updates the tree. With no pending change event the flag is clear, so
     * that update empties the tree.
     */
    private void resetServicesStats() {
        model.resetServiceMethodStats(statistics);
        updateServiceCountTab();
        setEnabledForSelectedTab();
    }

    /**
     * The following update drops rows whose types then have all statistics at zero or less.
     */
    private void resetItemsStats() {
        model.resetItemTypeStats(statistics);
        updateItemManagerTab();
        setEnabledForSelectedTab();
    }

    /**
     * Expand All, Collapse All and Reset are usable only while the tree has rows.
     */
    private void setEnabledForServicesButtons() {
        if (servicesTree.getItemCount() > 0) {
            expandAllButton.setEnabled(true);
            collapseAllButton.setEnabled(true);
            resetServicesButton.setEnabled(true);
        } else {
            expandAllButton.setEnabled(false);
            collapseAllButton.setEnabled(false);
            resetServicesButton.setEnabled(false);
        }
    }

    private void setEnabledForItemsButtons() {
        if (itemsTable.getItemCount() > 0) {
            resetItemsButton.setEnabled(true);
        } else {
            resetItemsButton.setEnabled(false);
        }
    }

    /**
     * Same rule as the buttons, applied to the View menu actions.
     */
    private void setEnabledForServicesActions() {
        if (servicesTree.getItemCount() > 0) {
            expandAllAction.setEnabled(true);
            collapseAllAction.setEnabled(true);
            resetAction.setEnabled(true);
        } else {
            expandAllAction.setEnabled(false);
            collapseAllAction.setEnabled(false);
            resetAction.setEnabled(false);
        }
    }

    /**
     * On any tab other than 0, Expand All and Collapse All are disabled because they act only on
     * the service tree. Reset follows the item table's row count.
     */
    private void setEnabledForItemsActions() {
        if (itemsTable.getItemCount() > 0) {
            resetAction.setEnabled(true);
        } else {
            resetAction.setEnabled(false);
        }
        expandAllAction.setEnabled(false);
        collapseAllAction.setEnabled(false);
    }

    /**
     * copyAction is shared by both tabs, so whichever copy setter runs last decides its state.
     */
    private void setEnabledForCopyServices() {
        if (servicesTree.getSelectionCount() > 0) {
            copyServicesButton.setEnabled(true);
            copyAction.setEnabled(true);
        } else {
            copyServicesButton.setEnabled(false);
            copyAction.setEnabled(false);
        }
    }

    private void setEnabledForCopyItems() {
        if (itemsTable.getSelectionCount() > 0) {
            copyItemsButton.setEnabled(true);
            copyAction.setEnabled(true);
        } else {
            copyItemsButton.setEnabled(false);
            copyAction.setEnabled(false);
        }
    }

    /**
     * Index 0 means the services tab. Every other index, the network and repository tabs included,
     * takes the item table's state.
     */
    private void setEnabledForSelectedTab() {
        if (selectedTabIndex == 0) {
            setEnabledForServicesButtons();
            setEnabledForServicesActions();
            setEnabledForCopyServices();
        } else {
            setEnabledForItemsButtons();
            setEnabledForItemsActions();
            setEnabledForCopyItems();
        }
    }
      
    /**
     * This expression is used to activate our copy handler when this window
     * is active.
     */
    private static final class ActiveShellExpression extends Expression {
		/**
		 * Seed that computeHashCode combines with the shell's hash.
		 */
		private static final int HASH_INITIAL= ActiveShellExpression.class.getName().hashCode();

		public static final int SOURCES= 17408;

		/**
		 * The shell this expression matches. A null shell makes evaluate return TRUE for any
		 * context.
		 */
		private final Shell activeShell;

		public ActiveShellExpression(Shell activeShell) {
			this.activeShell=activeShell;
		}

		/**
		 * Declares which context variables the expression depends on, so the evaluation service
		 * knows when to re-evaluate it.
		 */
		public final void collectExpressionInfo(ExpressionInfo info) {
			info.addVariableNameAccess("activeShell"); //$NON-NLS-1$
			info.addVariableNameAccess("activeWorkbenchWindow"); //$NON-NLS-1$
			info.addVariableNameAccess("selection"); //$NON-NLS-1$
		}

		/**
		 * Mixes the class seed with the shell's hash, consistent with equals comparing only the
		 * shell.
		 */
		protected final int computeHashCode() {
			return HASH_INITIAL * 89 + hashCode(activeShell);
		}

		/**
		 * Two expressions are equal when they wrap equal shells.
		 */
		public final boolean equals(final Object object) {
			if (object instanceof ActiveShellExpression) {
				final ActiveShellExpression that= (ActiveShellExpression) object;
				return equals(this.activeShell, that.activeShell);
			}
			return false;
		}

		/**
		 * Returns TRUE when the context's activeShell is this shell, or else when
		 * activeWorkbenchWindowShell is; otherwise FALSE. The copy handler is therefore active
		 * only while this window is in front.
		 */
		public final EvaluationResult evaluate(final IEvaluationContext context) {
			if (activeShell != null) {
				Object value= context.getVariable("activeShell"); //$NON-NLS-1$
				if (!activeShell.equals(value)) {
					value= context.getVariable("activeWorkbenchWindowShell"); //$NON-NLS-1$
					if (!activeShell.equals(value)) {
						return EvaluationResult.FALSE;
					}
				}
			}
			return EvaluationResult.TRUE;
		}

		public final String toString() {
			final StringBuffer buffer= new StringBuffer();
			buffer.append("ActiveShellExpression("); //$NON-NLS-1$
			buffer.append(this.activeShell);
			buffer.append(')');
			return buffer.toString();
		}
	}
    
    /**
     * Registers the shell with the context service and activates the copy handler
     * while this window is the active shell.
     * @see org.eclipse.jface.window.Window#open()
     */
    public int open() {
		// super.open creates the shell and its contents, so the shell exists before it is handed
		// to the services below.
		int rc = super.open();
        IContextService contextService = (IContextService)PlatformUI.getWorkbench().getService(IContextService.class);
        // Registering the shell as a window lets workbench key bindings such as copy reach it.
        contextService.registerShell(getShell(), IContextService.TYPE_WINDOW);

		IHandlerService handlerService = (IHandlerService)PlatformUI.getWorkbench().getService(IHandlerService.class);
		// The handler wraps copyAction and applies only while ActiveShellExpression matches this
		// shell. The returned activation is kept so close can deactivate it.
		copyHandler = handlerService.activateHandler("org.eclipse.ui.edit.copy", new ActionHandler(copyAction), new ActiveShellExpression(getShell()));
		return rc;
	}
        
	/**
	 * Repository events may come on any thread, so the table refresh is posted to the UI thread.
	 * It is skipped when the shell does not exist or is disposed.
	 */
	private void updateRepositoryTabFromNonUiThread() {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateRepositoryTab();
				}
			});
		}
	}

	/**
	 * One shared instance, so the same object added in createContents and addedRepository can be
	 * removed in close and removedRepository.
	 */
	private IListener metronomeRepoListener = new IListener() {
		public void handleEvents(List events) {
			updateRepositoryTabFromNonUiThread();
		}
	};

	/**
	 * Called by the repository service for a new repository. It attaches the tab listener and
	 * refreshes the table.
	 */
	public void addedRepository(ITeamRepository repository) {
		repository.addGenericListener(repository, metronomeRepoListener);
		updateRepositoryTabFromNonUiThread();
	}

	/**
	 * Detaches the tab listener from a repository the service dropped, then refreshes the table.
	 */
	public void removedRepository(ITeamRepository repository) {
		repository.removeGenericListener(repository, metronomeRepoListener);
		updateRepositoryTabFromNonUiThread();
	}
	
	
}
