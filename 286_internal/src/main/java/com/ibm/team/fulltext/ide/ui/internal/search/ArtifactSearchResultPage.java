/*
 * Shows full-text artifact search results in the search view as a four-column tree, with a status
 * link above it and a quick text filter. init reads saved settings; createControl builds the
 * actions, status bar, viewer, filter, menus and drag and drop; setActionBars fills the toolbar;
 * setInput or searchResultChanged load results into the viewer. The current result's repository
 * turns stored relative URIs into absolute ones for opening, dragging, tooltips and follow-up
 * searches. Filtering, sorting and result updates each refresh the viewer, recount the status link
 * and update toolbar enablement, and dispose saves filters, label settings and column layout.
 */
package com.ibm.team.fulltext.ide.ui.internal.search;

import com.ibm.icu.text.NumberFormat;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.ide.ui.internal.FulltextUIPlugin;
import com.ibm.team.fulltext.ide.ui.internal.QuickFilter;
import com.ibm.team.fulltext.ide.ui.internal.ResultItem;
import com.ibm.team.fulltext.ide.ui.internal.ResultModel;
import com.ibm.team.fulltext.ide.ui.internal.ResultUtils;
import com.ibm.team.fulltext.ide.ui.internal.search.ArtifactSearchQuery.QueryType;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.search.ui.IContextMenuConstants;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.progress.UIJob;

/**
 * Fulltext-Search result page.
 */
public class ArtifactSearchResultPage implements ISearchResultPage, ISearchResultListener {

    /**
     * Columns.
     */
    public enum ArtifactColumn {
        /**
         * Each constant is stored as the data of one TreeColumn in createViewer, and the column
         * selection listener reads it back to tell the ResultSorter which field to sort by. The
         * declaration order is not the on-screen order: columns are created as name, score,
         * details, type.
         */
        SCORE,
        TYPE, NAME, DETAILS;
    }

    /**
     * Sort order.
     */
    public enum SortOrder {
        /**
         * Held by ResultSorter. Clicking the column that is already sorted flips the order, while
         * clicking another column starts at DESCENDING, which the tree header shows as SWT.DOWN.
         */
        ASCENDING, DESCENDING

    }

	/**
	 * Key under which the saved memento XML string is kept in the page's dialog settings section;
	 * init reads it and dispose writes it.
	 */
	private static final String MEMENTO_DIALOG_SETTINGS = "memento"; //$NON-NLS-1$
	/**
	 * Root element type of the memento that dispose writes.
	 */
	private static final String MEMENTO_RESULT_PAGE = "resultpage"; //$NON-NLS-1$
    
    /**
     * Also used as the name of the dialog settings section that holds the memento.
     */
    private static final String PAGE_ID = "com.ibm.team.fulltext.ide.ui.internal.search.ArtifactSearchResultPage"; //$NON-NLS-1$
    /**
     * Child type repeated once per column, in order, to record the tree's column order;
     * PREF_COL_ORDER is the integer attribute on each child.
     */
    private static final String PREF_COL_ORDER_MEMENTO = "com.ibm.team.fulltext.ide.ui.internal.search.PrefColOrderMemento"; //$NON-NLS-1$
    private static final String PREF_COL_ORDER = "com.ibm.team.fulltext.ide.ui.internal.search.PrefColOrder"; //$NON-NLS-1$
    /**
     * Child type repeated once per column to record its width weight as a percentage; createViewer
     * reads the children back by position into fCachedColumnRatio.
     */
    private static final String PREF_COL_RATIO_MEMENTO = "com.ibm.team.fulltext.ide.ui.internal.search.PrefColRatioMemento"; //$NON-NLS-1$
    private static final String PREF_COL_RATIO = "com.ibm.team.fulltext.ide.ui.internal.search.PrefColRatio"; //$NON-NLS-1$

    /**
     * Ids returned by the toolbar actions; updateActions looks the toolbar contributions up by
     * these ids to refresh their enablement.
     */
    private final static String DOWN_ID = "com.ibm.team.fulltext.ide.ui.internal.search.Down"; //$NON-NLS-1$
    private final static String UP_ID = "com.ibm.team.fulltext.ide.ui.internal.search.Up"; //$NON-NLS-1$
    private final static String FIND_RELATED_ID = "com.ibm.team.fulltext.ide.ui.internal.search.FindRelated"; //$NON-NLS-1$
    private final static String FIND_DUPLICATE_ID = "com.ibm.team.fulltext.ide.ui.internal.search.FindDuplicate"; //$NON-NLS-1$
    /**
     * Used as the href of the remove-filters anchor in the status link; the link's selection
     * listener compares the clicked href against it.
     */
    private final static String REMOVE_FILTERS_ID = "com.ibm.team.fulltext.ide.ui.internal.search.ShowAll"; //$NON-NLS-1$

    private IPageSite fSite;
    private Composite fPageContainer;
    private String fId;
    private IActionBars fActionBars;
    private TreeViewer fViewer;
    private ISearchResult fSearchResult;
    /**
     * Repository of the current search result. Every relativeToAbsolute call and every origin set
     * on an item handle uses it, and it is null while no result is shown.
     */
    private ITeamRepository fSelectedRepository;
    private Link fStatusLink;

    private Action fFindRelatedAction;
    private Action fFindDuplicateAction;
    private Action fOpenPreviousAction;
    private Action fOpenNextAction;
    /**
     * Percent formatter for the score tooltip, where a fraction of 0.75 formats as 75 percent.
     */
    private final NumberFormat fCachedFormat = NumberFormat.getPercentInstance();
    /**
     * Viewer filter that combines quick-filter text, minimum score and maximum result count; its
     * state is also written to and read from the memento.
     */
    private ResultFilter fResultFilter;
    /**
     * Settings read in init. It is null when nothing was saved or the XML could not be parsed, and
     * then createViewer and the providers keep their defaults.
     */
    private IMemento fMemento;
    private ResultLabelProvider fResultLabelProvider;
    /**
     * Column order as last reported by a column move. It stays null until a column is dragged, and
     * dispose saves an order only when it is set.
     */
    private int[] fCachedColumnOrder;
    /**
     * Percentage weights for the columns in creation order: name 40, score 5, details 15, type 40.
     * The resize listener recomputes the last slot as the remainder, so after any resize the four
     * add up to 100.
     */
    private int[] fCachedColumnRatio = new int[] { 40, 5, 15, 40 };
    private Action fExpandAction;
    private Action fCollapseAction;
    private Action fFindAction;
    /**
     * True for a short while after blockResize; during that time column resize events leave
     * fCachedColumnRatio unchanged.
     */
    private boolean fBlockResize;
    private QuickFilter fQuickFilter;
    /**
     * Reference dropped onto the tree. It is held only until the context menu that performDrop
     * opens reads it and clears it.
     */
    private URIReference fCurrentDropData;
    private ISearchResultViewPart fViewPart;
    private ResultToReferenceConverter fResultToReferenceConverter;
    private FilterAction fFilterAction;

    /**
     * A selection provider that converts the current result selection into a selection of
     * {@link IItemHandle}s.
     */
    private class ResultToReferenceConverter extends ConvertingSelectionProvider {

        ResultToReferenceConverter(ISelectionProvider selectionProvider) {
            super(selectionProvider);
        }

        /**
         * Maps each selected ResultItem to an item handle parsed from its result URI and marks the
         * handle with the current repository as its origin. A URI that Location cannot parse is
         * logged and skipped, so the returned selection can hold fewer elements than the viewer
         * selection. Object contributions in the context menu receive their selection through this
         * provider.
         */
        protected ISelection convertFrom(ISelection viewerSelection) {
            Object[] viewerSelectionArray = ((IStructuredSelection) viewerSelection).toArray();
            List<Object> convertedSelection = new ArrayList<>(viewerSelectionArray.length);
            for (Object object : viewerSelectionArray) {
                ResultItem item = (ResultItem) object;
                URI itemUri = item.getResult().getResult().getURI();
                try {
                    IItemHandle itemHandle = Location.location(itemUri).getItemHandle();
                    ((ItemHandle) itemHandle).setOrigin(fSelectedRepository);
                    convertedSelection.add(itemHandle);
                } catch (TeamRepositoryException e) {
                    FoundationLog.log(new Status(IStatus.ERROR, "com.ibm.team.fulltext.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                }
            }
            return new StructuredSelection(convertedSelection);
        }
    };

    /**
     * An extension to {@link URIReference} that supports a resolve operation.
     * 
     */
    private class ResultURIReference extends URIReference implements IModelAccessor {

        ResultURIReference(String name, String details, String type, URI uri) {
            super(name, details, type, uri);
        }

        /**
         * Resolves the reference's URI to an item handle tagged with the current repository, or
         * returns null when the URI cannot be parsed. This lets IModelAccessor consumers of a
         * dragged or hovered reference get at the repository item.
         */
        public Object getModelInstance() {
            try {
                IItemHandle itemHandle = Location.location(getURI()).getItemHandle();
                if (itemHandle != null) {
                    ((ItemHandle) itemHandle).setOrigin(fSelectedRepository);
                }
                return itemHandle;
            } catch (TeamRepositoryException e) {
                return null;
            }
        }
    };

    /**
     * When the filter text changes this job is used to apply the changes with a slight delay
     * (100ms).
     */
    private class QuickFilterJob extends FoundationJob {

        /**
         * Text captured when the job was scheduled. A newer keystroke cancels this job rather than
         * changing the text.
         */
        private final String fFilterText;

        QuickFilterJob(String filterText) {
            super(Messages.ArtifactSearchResultPage_FILTER_QUERY_RESULTS);
            fFilterText = filterText;
        }

        /**
         * Runs after the scheduling delay, off the UI thread, so the filter itself is applied
         * through asyncExec on the display thread. If the viewer is disposed or the job was
         * cancelled, the filter stays as it was.
         */
        protected IStatus runProtected(IProgressMonitor monitor) {
            if (!fViewer.getControl().isDisposed() && !monitor.isCanceled()) {
                fViewer.getControl().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        onFilterByText(fFilterText);
                    }
                });
            }
            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family) {
            // Treating the enclosing page as the job family lets the modify listener cancel every
            // pending filter job of this page with one job manager call.
            if (family == ArtifactSearchResultPage.this) {
                return true;
            }
            return false;
        }
    };

    public String getID() {
        return fId;
    }

    public String getLabel() {
        return ""; //$NON-NLS-1$
    }

    /**
     * No viewer state is handed back, and setInput ignores the uiState it receives.
     */
    public Object getUIState() {
        return null;
    }

    public void saveState(IMemento memento) {
    }

    public void restoreState(IMemento memento) {
    }

    public void setID(String id) {
        fId = id;

    }

    /**
     * Detaches this page from the old result before attaching it to the new one, so only one
     * result drives the viewer. A non-null result also sets the repository and loads its current
     * results at once. Null clears the repository and the status text but leaves the viewer's
     * previous input in place. Needs createControl to have run, because it uses the viewer and the
     * status link.
     */
    public void setInput(ISearchResult result, Object uiState) {
        // Only artifact search results are accepted, because the code below casts to
        // ArtifactSearchResult without checking.
        Assert.isTrue(result instanceof ArtifactSearchResult || result == null);
        if (fSearchResult != null)
            fSearchResult.removeListener(this);
        this.fSearchResult = result;
        if (fSearchResult != null) {
            fSelectedRepository = ((ArtifactSearchResult) fSearchResult).getRepository();
            fSearchResult.addListener(this);
            // A new ResultModel wraps the current results array; searchResultChanged rebuilds it
            // the same way on every change.
            fViewer.setInput(new ResultModel(((ArtifactSearchResult) fSearchResult).getResults()));
            updateStatusLink();
        } else {
            fSelectedRepository = null;
            fStatusLink.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Builds the status text from the result's link label and, when any filter is active, adds how
     * many results are hidden. Example: 120 results with 100 items in the tree give a difference
     * of 20, so the N-matches message gets 20 and a remove-filters anchor. A difference of 0 gets
     * a message without the anchor.
     */
    private void updateStatusLink() {
        String label = ((ArtifactSearchResult) fSearchResult).getLinkLabel();

        if (fResultFilter.isFiltering()) {
            IScoredResult[] items = ((ArtifactSearchResult) fSearchResult).getResults();
            int allItemsCount = items.length;
            // The AtomicInteger serves as a mutable counter shared with the recursive
            // calcItemCount.
            AtomicInteger visibleItemCount = new AtomicInteger();
            // Each top-level tree item counts as one, and calcItemCount then adds all of its
            // descendants.
            for (TreeItem treeItem : fViewer.getTree().getItems()) {
                visibleItemCount.incrementAndGet();
                calcItemCount(visibleItemCount, treeItem);
            }
            String removeFilters = Messages.ArtifactSearchResultPage_REMOVE_FILTERS;
            String removeFiltersLink = new StringBuilder("<a href=\"").append(REMOVE_FILTERS_ID).append("\">").append(removeFilters) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append("</a>").toString(); //$NON-NLS-1$
            // The visible count comes from the tree items that exist after the viewer was filtered
            // and refreshed.
            int dif = allItemsCount - visibleItemCount.get();
            if (dif == 0) {
                label = NLS.bind(Messages.ArtifactSearchResultPage_ZERO_MATCHES_FILTERED, label);
            } else if (dif == 1) {
                label = NLS.bind(Messages.ArtifactSearchResultPage_ONE_MATCH_FILTERED, label, removeFiltersLink);
            } else {
                label = NLS.bind(Messages.ArtifactSearchResultPage_N_MATCHES_FILTERED, label, dif, removeFiltersLink);
            }

        }
        fStatusLink.setText(label);
    }

    /**
     * Adds the number of descendants of parent to count, depth first: each child's subtree first,
     * then the direct child count. For an item with two children, one of which has three children,
     * it adds 3 and then 2, a total of 5.
     */
    private void calcItemCount(AtomicInteger count, TreeItem parent) {
        for (TreeItem item : parent.getItems()) {
            calcItemCount(count, item);
        }
        count.set(count.get() + parent.getItems().length);
    }

    public void setViewPart(ISearchResultViewPart part) {
        this.fViewPart = part;
    }

    public IPageSite getSite() {
        return fSite;
    }

    /**
     * Runs before createControl. It turns the XML string that dispose saved into fMemento, so
     * createViewer, the filter and the label provider can restore their settings. A missing
     * section, a missing key or XML that cannot be parsed all leave fMemento null.
     */
    public void init(IPageSite site) {
        this.fSite = site;
        IDialogSettings section = FulltextUIPlugin.getDefault().getDialogSettings().getSection(PAGE_ID);
        if (section != null) {
            String settings = section.get(MEMENTO_DIALOG_SETTINGS);
            if (settings != null) {
                try {
                    this.fMemento = XMLMemento.createReadRoot(new StringReader(settings));
                } catch (WorkbenchException e) {
                    // unreadable settings are ignored
                }
            }
        }
    }

    /**
     * The reload runs in a system UI job, so the viewer and the status link are touched on the
     * display thread and the job is kept out of progress views. Each event replaces the whole
     * input with a new ResultModel built from the current results array instead of applying
     * changes one by one. The job then relayouts, recounts and refreshes action enablement.
     */
    public void searchResultChanged(SearchResultEvent e) {
        final ISearchResult searchResult = e.getSearchResult();
        if (searchResult instanceof ArtifactSearchResult) {
            UIJob uiJob = new FoundationUIJob("") { //$NON-NLS-1$
                public IStatus runProtectedInUI(IProgressMonitor monitor) {
                    fViewer.setInput(new ResultModel(searchResult != null ? ((ArtifactSearchResult) searchResult)
                        .getResults() : new IScoredResult[] {}));
                    fViewer.getTree().getParent().layout();
                    updateStatusLink();
                    updateActions();
                    return Status.OK_STATUS;
                }
            };
            uiJob.setSystem(true);
            uiJob.schedule();
        }
    }

    /**
     * makeActions runs first, so action fields such as fOpenNextAction exist for the menus built
     * later. The status bar is created before the viewer, which makes it the top row of the
     * one-column grid. The filter, context menu and drag and drop are set up after createViewer
     * because they all need fViewer. Zero margins and spacing make the rows sit flush.
     */
    public void createControl(Composite parent) {
        fPageContainer = new Composite(parent, SWT.NONE);
        fPageContainer.setLayout(new GridLayout(1, false));
        ((GridLayout) fPageContainer.getLayout()).marginWidth = 0;
        ((GridLayout) fPageContainer.getLayout()).marginHeight = 0;
        ((GridLayout) fPageContainer.getLayout()).verticalSpacing = 0;
        fPageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        makeActions();
        createStatusBar(fPageContainer);
        createViewer(fPageContainer);
        createFilter(fPageContainer);
        fillContextualMenu();
        hookDragSupport();
        hookDropSupport();
    }

    /**
     * Each edit cancels any pending filter job of this page and schedules a new one 100 ms later,
     * so fast typing applies only the last text. Clearing the box applies the empty filter at
     * once, with no delay.
     */
    private void createFilter(Composite pageContainer) {
        fQuickFilter = new QuickFilter(pageContainer, fViewer.getControl());
        fQuickFilter.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                Text text = (Text) e.widget;
                String filterText = text.getText();
                Job.getJobManager().cancel(ArtifactSearchResultPage.this);
                if (filterText.length() > 0) {
                    new QuickFilterJob(filterText).schedule(100);
                } else {
                    onFilterByText(filterText);
                }
            }
        });

    }

    /**
     * Adds a check item to the view menu that toggles numeric score display. Its checked state
     * starts from the label provider, which may have been restored from the memento.
     */
    private void fillViewMenu() {
        IMenuManager menuManager = fActionBars.getMenuManager();
        menuManager.add(new Separator());
        IAction showScoreAction = new Action(Messages.ArtifactSearchResultPage_SHOW_NUMERICAL_SCORE, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                fResultLabelProvider.setShowScore(!fResultLabelProvider.isScoreShown());
                // Redraws the tree so the rows are painted again with the new score setting.
                fViewer.getTree().redraw();
                return;
            }
        };
        showScoreAction.setChecked(fResultLabelProvider.isScoreShown());
        menuManager.add(showScoreAction);

    }

    /**
     * Applies the quick-filter text and refreshes the viewer. A non-empty text also expands every
     * item so nested items are shown. The status count, action enablement and layout are then
     * brought in line with the filtered tree.
     */
    private void onFilterByText(String text) {
        fResultFilter.setFilterText(text);
        fViewer.refresh();
        if (text.length() > 0) {
            fViewer.expandAll();
        }
        updateStatusLink();
        updateActions();
        fViewer.getTree().getParent().layout();
    }

    /**
     * Sets the minimum score on the scale the filter menu uses (75000 for the greater-than-75
     * item, 0 for off) and refreshes like onFilterByText, without expanding the tree.
     */
    private void onFilterByScore(long score) {
        fResultFilter.setFilterByScore(score);
        fViewer.refresh();
        updateStatusLink();
        updateActions();
        fViewer.getTree().getParent().layout();
    }

    /**
     * Limits the number of results shown to 20, 50 or 100, or to no limit with 0, and refreshes
     * the same way.
     */
    private void onFilterByResults(int count) {
        fResultFilter.setFilterByResultCount(count);
        fViewer.refresh();
        updateStatusLink();
        updateActions();
        fViewer.getTree().getParent().layout();
    }

    /**
     * Creates the page's actions. Next and previous report the workbench navigate command ids,
     * which ties them to those commands. The two find-similar actions are enabled only when
     * exactly one result is selected. updateActions finds the toolbar items by the ids these
     * actions return.
     */
    private void makeActions() {
        fOpenNextAction = new Action() {
            @Override
            public void run() {
                onOpenNext();
            }

            public String getId() {
                return DOWN_ID;
            }

            @Override
            public String getActionDefinitionId() {
                return "org.eclipse.ui.navigate.next"; //$NON-NLS-1$
            }

            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/down.gif"); //$NON-NLS-1$
            }

            public ImageDescriptor getDisabledImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/down.gif"); //$NON-NLS-1$
            }

            public String getToolTipText() {
                return Messages.ArtifactSearchResultPage_OPEN_NEXT_ARTIFACT;
            }

            @Override
            public String getText() {
                return Messages.ArtifactSearchResultPage_OPEN_NEXT_ARTIFACT;
            }
        };
        fOpenPreviousAction = new Action() {
            @Override
            public void run() {
                onOpenPrevious();
            }

            public String getId() {
                return UP_ID;
            }

            @Override
            public String getActionDefinitionId() {
                return "org.eclipse.ui.navigate.previous"; //$NON-NLS-1$
            }

            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/up.gif"); //$NON-NLS-1$
            }

            public ImageDescriptor getDisabledImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/up.gif"); //$NON-NLS-1$
            }

            public String getToolTipText() {
                return Messages.ArtifactSearchResultPage_OPEN_PREVIOUS_ARTIFACT;
            }

            @Override
            public String getText() {
                return Messages.ArtifactSearchResultPage_OPEN_PREVIOUS_ARTIFACT;
            }
        };

        fFindAction = new Action(Messages.ArtifactSearchResultPage_JAZZ_TEXT_SEARCH) {
            @Override
            public void run() {
                // Opens the workbench search dialog on the artifact search page.
                NewSearchUI.openSearchDialog(fSite.getWorkbenchWindow(),
                        "com.ibm.team.fulltext.rcp.ui.ArtifactSearchPage"); //$NON-NLS-1$
                return;
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/view16/artifact_view.gif"); //$NON-NLS-1$
            }

            @Override
            public String getActionDefinitionId() {
                return "com.ibm.team.fulltext.ide.ui.SearchJazzArtifactsAction"; //$NON-NLS-1$
            }
        };
        fFindRelatedAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS) {
            @Override
            public void run() {
                // Starts a search for artifacts similar to the first selected result; isEnabled
                // limits this to a single selection. It passes false to ArtifactSearchQuery as a
                // non-duplicate search, while fFindDuplicateAction below passes true.
                onSearch(((ResultItem) ((IStructuredSelection) fViewer.getSelection()).getFirstElement()).getResult()
                    .getResult(), false);
                return;
            }

            @Override
            public boolean isEnabled() {
                // Enablement is computed each time it is asked for rather than stored, which is
                // why updateActions must have the toolbar items update after the selection
                // changes.
                if (((IStructuredSelection) fViewer.getSelection()).size() == 1) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_related.gif"); //$NON-NLS-1$
            }

            @Override
            public ImageDescriptor getDisabledImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/find_related.gif"); //$NON-NLS-1$
            }

            @Override
            public String getId() {
                return FIND_RELATED_ID;
            }
        };

        fFindDuplicateAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS_OF_SAME_TYPE) {
            @Override
            public void run() {
                onSearch(((ResultItem) ((IStructuredSelection) fViewer.getSelection()).getFirstElement()).getResult()
                    .getResult(), true);
                return;
            }

            @Override
            public boolean isEnabled() {
                if (((IStructuredSelection) fViewer.getSelection()).size() == 1) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_duplicate.gif"); //$NON-NLS-1$
            }

            @Override
            public ImageDescriptor getDisabledImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/find_duplicate.gif"); //$NON-NLS-1$
            }

            @Override
            public String getId() {
                return FIND_DUPLICATE_ID;
            }
        };

        // Expand and collapse act on the whole tree, not only on the selection.
        fExpandAction = new Action() {
            @Override
            public void run() {
                fViewer.expandAll();
            }

            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/expand.gif"); //$NON-NLS-1$
            }

            public String getToolTipText() {
                return Messages.ArtifactSearchResultPage_EXPAND_ALL;
            }
        };

        fCollapseAction = new Action() {
            @Override
            public void run() {
                fViewer.collapseAll();
            }

            public ImageDescriptor getImageDescriptor() {
                return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/collapse.gif"); //$NON-NLS-1$
            }

            public String getToolTipText() {
                return Messages.ArtifactSearchResultPage_COLLAPSE_ALL;
            }
        };
        // FilterAction reads fQuickFilter only when it runs or builds its menu, which happens
        // after createFilter has set it.
        fFilterAction = new FilterAction();
    }

    /**
     * The dropdown Filter Action.
     * 
     */
    private class FilterAction extends Action implements IMenuCreator {

        private MenuManager fMenuManager;
        private IAction fShowQuickFindAction;

        /**
         * A drop-down action: pressing the button toggles the quick filter box, and the arrow
         * shows the menu built by getMenu. Its check item shows the box with empty text or hides
         * it.
         */
        public FilterAction() {
            super("", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$
            fShowQuickFindAction = new Action(Messages.ArtifactSearchResultPage_SHOW_FILTER_BOX, IAction.AS_CHECK_BOX) {
                @Override
                public void run() {
                    if (isChecked()) {
                        fQuickFilter.showQuickFilterArea(""); //$NON-NLS-1$
                    } else {
                        fQuickFilter.hideQuickFilterArea();
                    }
                }
            };
            setToolTipText(Messages.ArtifactSearchResultPage_FILTER_RESULTS);
            setImageDescriptor(FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/filter.gif")); //$NON-NLS-1$
            fMenuManager = new MenuManager();
        }

        @Override
        public void run() {
            // Flips the check item first, so the item's run sees the new state and shows or hides
            // the box to match.
            fShowQuickFindAction.setChecked(!fShowQuickFindAction.isChecked());
            fShowQuickFindAction.run();
        }

        @Override
        public IMenuCreator getMenuCreator() {
            return this;
        }

        /**
         * Frees the menu widgets that getMenu created.
         */
        public void dispose() {
            fMenuManager.dispose();
        }

        /**
         * Rebuilt on every open: a score submenu, a result-count submenu and the filter-box
         * toggle, whose check state is synced to whether the box is visible. Each submenu refills
         * itself when shown and checks the radio item whose value the filter holds. A value not in
         * the list leaves no item checked.
         */
        public Menu getMenu(Control parent) {
            fMenuManager.removeAll();
            IMenuManager filterByScoreManager = new MenuManager(Messages.ArtifactSearchResultPage_FILTER_BY_SCORE);
            filterByScoreManager.setRemoveAllWhenShown(true);
            // An empty placeholder gives the submenu an item before it is first shown.
            // setRemoveAllWhenShown drops it, and the listener then adds the real items.
            filterByScoreManager.add(new Action() {
            });
            filterByScoreManager.addMenuListener(new IMenuListener() {

                public void menuAboutToShow(IMenuManager manager) {
                    IAction item1 = new Action(Messages.ArtifactSearchResultPage_FILTER_DISABLED, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByScore(0);
                            return;
                        }
                    };
                    manager.add(item1);
                    manager.add(new Separator());
                    IAction item2 = new Action(Messages.ArtifactSearchResultPage_SCORE_GT_75, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            // Thresholds are raw score values. By the conversion in the score
                            // tooltip, 75000 shows as 75 percent.
                            onFilterByScore(75000);
                            return;
                        }
                    };
                    manager.add(item2);
                    IAction item3 = new Action(Messages.ArtifactSearchResultPage_SCORE_GT_50, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByScore(50000);
                            return;
                        }
                    };
                    manager.add(item3);
                    IAction item4 = new Action(Messages.ArtifactSearchResultPage_SCORE_GT_25, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByScore(25000);
                            return;
                        }
                    };
                    manager.add(item4);

                    if (fResultFilter != null) {
                        // Compares the filter's current minimum score with the four offered values
                        // to pick the radio item to check.
                        long filterByScore = fResultFilter.getFilterByScore();
                        if (filterByScore == 0) {
                            item1.setChecked(true);
                        } else if (filterByScore == 75000) {
                            item2.setChecked(true);
                        } else if (filterByScore == 50000) {
                            item3.setChecked(true);
                        } else if (filterByScore == 25000) {
                            item4.setChecked(true);
                        }
                    }
                    return;
                }
            });
            fMenuManager.add(filterByScoreManager);

            IMenuManager filterByResultsManager = new MenuManager(Messages.ArtifactSearchResultPage_FILTER_BY_RESULTS);
            filterByResultsManager.setRemoveAllWhenShown(true);
            filterByResultsManager.add(new Action() {
            });
            filterByResultsManager.addMenuListener(new IMenuListener() {

                public void menuAboutToShow(IMenuManager manager) {
                    IAction item1 = new Action(Messages.ArtifactSearchResultPage_FILTER_DISABLED, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByResults(0);
                            return;
                        }
                    };
                    manager.add(item1);
                    manager.add(new Separator());
                    IAction item2 = new Action(Messages.ArtifactSearchResultPage_SHOW_MAX_100_RESULTS, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByResults(100);
                            return;
                        }
                    };
                    manager.add(item2);
                    IAction item3 = new Action(Messages.ArtifactSearchResultPage_SHOW_MAX_50_RESULTS, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByResults(50);
                            return;
                        }
                    };
                    manager.add(item3);
                    IAction item4 = new Action(Messages.ArtifactSearchResultPage_SHOW_MAX_20_RESULTS, IAction.AS_RADIO_BUTTON) {
                        @Override
                        public void run() {
                            onFilterByResults(20);
                            return;
                        }
                    };
                    manager.add(item4);

                    if (fResultFilter != null) {
                        // Same matching for the result limit; 0 means the limit is off.
                        int filterByResultCount = fResultFilter.getFilterByResultCount();
                        if (filterByResultCount == 0) {
                            item1.setChecked(true);
                        } else if (filterByResultCount == 100) {
                            item2.setChecked(true);
                        } else if (filterByResultCount == 50) {
                            item3.setChecked(true);
                        } else if (filterByResultCount == 20) {
                            item4.setChecked(true);
                        }
                    }
                    return;
                }
            });
            fMenuManager.add(filterByResultsManager);
            fMenuManager.add(new Separator());
            fMenuManager.add(fShowQuickFindAction);
            // The toggle's check state is read from the filter box each time the menu opens, so it
            // also follows changes made through the find handler or the status link.
            fShowQuickFindAction.setChecked(fQuickFilter.isVisible());
            return fMenuManager.createContextMenu(parent);
        }

        /**
         * Returns null; a menu is built only for a control parent.
         */
        public Menu getMenu(Menu parent) {
            return null;
        }
    }

    /**
     * Status row: a link with a gray separator drawn along its bottom edge, showing the search
     * description and filter counts. For similarity searches it also serves to drag, hover over
     * and open the artifact the search started from.
     */
    private void createStatusBar(Composite parent) {
        final Composite linkContainer = new Composite(parent, SWT.NONE);
        linkContainer.setLayout(new GridLayout(1, false));
        ((GridLayout) linkContainer.getLayout()).marginWidth = 3;
        ((GridLayout) linkContainer.getLayout()).marginHeight = 3;
        ((GridLayout) linkContainer.getLayout()).marginBottom = 1;
        linkContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        linkContainer.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                gc.setForeground(linkContainer.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                Rectangle clArea = linkContainer.getClientArea();
                // The line sits one pixel above the bottom of the client area and spans its full
                // width.
                gc.drawLine(clArea.x, clArea.y + clArea.height - 1, clArea.x + clArea.width, clArea.y
                    + clArea.height - 1);
            }
        });
        fStatusLink = new Link(linkContainer, SWT.NONE);
        // Placeholder text until setInput or the result listener replaces it.
        fStatusLink.setText(Messages.ArtifactSearchResultPage_SEARCHING_FOR_ARTIFACTS);
        fStatusLink.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fStatusLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // e.text is the href of the clicked anchor. The remove-filters anchor resets all
                // three filters and hides the quick filter box, then refreshes the same way the
                // onFilterBy methods do.
                if (REMOVE_FILTERS_ID.equals(e.text)) {
                    fResultFilter.setFilterByResultCount(0);
                    fResultFilter.setFilterByScore(0);
                    fResultFilter.setFilterText(""); //$NON-NLS-1$
                    fQuickFilter.hideQuickFilterArea();
                    fViewer.refresh();
                    updateStatusLink();
                    updateActions();
                    fViewer.getTree().getParent().layout();
                } else {
                    // Any other anchor opens the query's input artifact in a background job, after
                    // turning its URI into an absolute one with the current repository. TEXT
                    // queries open nothing; other query types carry a URIReference input.
                    ArtifactSearchQuery query = (ArtifactSearchQuery) ((ArtifactSearchResult) fSearchResult).getQuery();
                    if (query.getType() != QueryType.TEXT) {
                        final URIReference queryInput = (URIReference) query.getQueryInput();
                        final URI itemUri = ResultUtils.relativeToAbsolute(queryInput.getURI(), fSelectedRepository);
                        Job openJob = new FoundationJob(Messages.ArtifactSearchResultPage_OPENING_ARTIFACT) {
                            protected IStatus runProtected(IProgressMonitor monitor) {
                                return Hyperlinks.open(itemUri, null, monitor);
                            }
                        };
                        openJob.schedule();
                    }
                }

            }
        });
        // Lets the user drag the query's source artifact off the status link as an absolute
        // ResultURIReference. TEXT queries, and the state before any result is set, give an empty
        // selection.
        new DragSupport(fStatusLink) {

            @Override
            public ISelection getSelection() {
                if (fSearchResult != null) {
                    ArtifactSearchQuery query = (ArtifactSearchQuery) ((ArtifactSearchResult) fSearchResult).getQuery();
                    if (query.getType() != QueryType.TEXT) {
                        final URIReference relRef = (URIReference) query.getQueryInput();
                        URIReference absRef = new ResultURIReference(relRef.getName(), relRef.getDetails(), relRef
                            .getType(), ResultUtils.relativeToAbsolute(relRef.getURI(), fSelectedRepository));
                        return new StructuredSelection(absRef);
                    }
                }
                return StructuredSelection.EMPTY;
            }
        };

        // Hovering over the status link shows details of the query's source artifact, and
        // openRequested opens it through the same path as a result row.
        new TooltipSupport(fStatusLink, true, true) {
            @Override
            protected void openRequested(final Object element) {
                onOpen(Arrays.asList(element));
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                // Returns the same absolute reference the drag source uses, or null for TEXT
                // queries and before any result is set.
                if (fSearchResult != null) {
                    ArtifactSearchQuery query = (ArtifactSearchQuery) ((ArtifactSearchResult) fSearchResult).getQuery();
                    if (query.getType() != QueryType.TEXT) {
                        final URIReference relRef = (URIReference) query.getQueryInput();
                        return new ResultURIReference(relRef.getName(), relRef.getDetails(), relRef.getType(),
                                ResultUtils.relativeToAbsolute(relRef.getURI(), fSelectedRepository));
                    }
                }
                return null;
            }

            @Override
            protected boolean useDomainAdapter(Object element) {
                // false: the markup comes from getMarkupInBackground rather than from an adapter
                // chosen for the element itself.
                return false;
            }

            @Override
            protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info,
                    IProgressMonitor monitor) {
                // Resolves the artifact in the background and renders it as HTML through its
                // domain adapter. A CoreException caused by PermissionDeniedException gives the
                // permission message. Other failures, an item that cannot be resolved or an item
                // without an adapter give the no-information message.
                if (element == null) {
                    return null;
                } else {
                    URIReference item = (URIReference) element;
                    URI itemUri = ResultUtils.relativeToAbsolute(item.getURI(), fSelectedRepository);
                    try {
                        Object resolvedItem = Hyperlinks.resolve(itemUri, null, null);
                        if (resolvedItem != null) {
                            adapter = DomainAdapterUtils.getDomainAdapter(resolvedItem);
                            if (adapter != null) {
                                return DomainAdapterUtils.generateContentAsHTML(adapter, resolvedItem, info);
                            }
                        }
                    } catch (CoreException e) {
                        IStatus status = e.getStatus();
                        if (status != null) {
                            if (status.getException() instanceof PermissionDeniedException) {
                                return Messages.ArtifactSearchResultPage_PERMISSION_DENIED;
                            }
                        }
                    }
                }
                return Messages.ArtifactSearchResultPage_NO_ADDITIONAL_INFO;
            }
        };
    }

    /**
     * Adds all toolbar items to the search view's show group and routes the workbench previous,
     * next, find, select-all and copy commands to this page. Find opens the quick filter box with
     * empty text rather than a find dialog.
     */
    private void fillViewToolbar() {
        IToolBarManager toolBarManager = fActionBars.getToolBarManager();
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fOpenNextAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fOpenPreviousAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, new Separator());
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fExpandAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fCollapseAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, new Separator());
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fFindAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fFindRelatedAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fFindDuplicateAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fFindDuplicateAction);
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, new Separator());
        toolBarManager.appendToGroup(IContextMenuConstants.GROUP_SHOW, fFilterAction);

        // These handlers make the global next and previous commands step through the results,
        // opening each one.
        fActionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(), fOpenPreviousAction);
        fActionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(), fOpenNextAction);

        fActionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), new Action() {

            @Override
            public void run() {
                fQuickFilter.showQuickFilterArea(""); //$NON-NLS-1$
                return;
            }
        });
        fActionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new Action() {

            @Override
            public void run() {
                fViewer.getTree().selectAll();
                return;
            }
        });
        fActionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new Action() {
            @Override
            public void run() {
                onCopyToClipboard();
                return;
            }
        });
    }

    /**
     * Drags start from the tree selection. convertSelection turns each ResultItem into a
     * ResultURIReference that keeps the item's name, details and type but has an absolute URI, and
     * createReferences passes those references through as an array.
     */
    private void hookDragSupport() {
        new DragSupport(fViewer.getControl()) {

            @Override
            protected URIReference[] createReferences(Object[] nextObjects) {
                List<URIReference> references = new ArrayList<>();
                for (Object object : nextObjects) {
                    references.add((URIReference) object);
                }
                return references.toArray(new URIReference[references.size()]);
            }

            @Override
            public ISelection getSelection() {
                return fViewer.getSelection();
            }

            @Override
            protected ISelection convertSelection(ISelection selection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                URIReference[] references = convertToReferences(structuredSelection.toArray());
                return new StructuredSelection(references);
            }

            protected URIReference[] convertToReferences(Object[] nextObjects) {
                List<URIReference> references = new ArrayList<>();
                for (Object object : nextObjects) {
                    URIReference relRef = ((ResultItem) object).getResult().getResult();
                    URIReference absRef = new ResultURIReference(relRef.getName(), relRef.getDetails(), relRef
                        .getType(), ResultUtils.relativeToAbsolute(relRef.getURI(), fSelectedRepository));
                    references.add(absRef);
                }
                return references.toArray(new URIReference[references.size()]);
            }
        };
    }

    /**
     * Dropping an artifact onto the tree does not change the results. It remembers the artifact
     * and pops up the context menu, which then offers similarity searches for it.
     */
    private void hookDropSupport() {
        ViewerDropAdapter viewerDropAdapter = new ViewerDropAdapter(fViewer) {

            @Override
            public boolean performDrop(Object data) {
                URIReference uriReference = null;
                // Takes the first element of a structured selection, the first element of an
                // object array, the first reference of a URIReference array, or a single
                // URIReference. Plain objects go through Hyperlinks.create; any other data leaves
                // uriReference null.
                if ((data instanceof IStructuredSelection) && !((IStructuredSelection) data).isEmpty()) {
                    uriReference = Hyperlinks.create(((IStructuredSelection) data).getFirstElement(), null);
                } else if (data instanceof Object[] && ((Object[]) data).length > 0) {
                    uriReference = Hyperlinks.create(((Object[]) data)[0], null);
                } else if (data instanceof URIReference[] && ((URIReference[]) data).length > 0) {
                    uriReference = ((URIReference[]) data)[0];
                } else if ((data instanceof URIReference)) {
                    uriReference = (URIReference) data;
                }
                if (uriReference != null) { // invalid data?
                    try {
                        Location location = Location.location(uriReference.getURI());
                        // The stored URI is made relative, the same form the URIs in search
                        // results have before onOpen makes them absolute.
                        URI relativeUri = location.toRelativeUri();
                        // When the reference has no type, one is built from the item type as its
                        // namespace URI, a dot and the type name.
                        String type = uriReference.getType() != null ? uriReference.getType() : location.getItemType()
                            .getNamespaceURI()
                            + "." + location.getItemType().getName(); //$NON-NLS-1$
                        // Only types the fulltext plugin supports are kept; any other type is
                        // ignored without a message.
                        if (FulltextUIPlugin.getDefault().isSupported(type)) {
                            fCurrentDropData = new URIReference(uriReference.getName(), uriReference.getDetails(),
                                type, relativeUri);
                            // Showing the tree menu fires fillContextualMenu's listener, which
                            // finds fCurrentDropData and builds the drop menu.
                            fViewer.getTree().getMenu().setVisible(true);
                        }
                    } catch (Exception e) {
                        // Any failure while reading the URI or its type is logged as a warning,
                        // and the drop still reports success.
                        FoundationLog.log(new Status(IStatus.WARNING, "com.ibm.team.fulltext.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                    }
                }
                // Always true, so the drag source sees a completed drop even when nothing was
                // stored.
                return true;
            }

            @Override
            public boolean validateDrop(Object target, int operation, TransferData transferType) {
                // Refuses drops whose local selection starts with a ResultURIReference, which is
                // what this page's tree and status link drag out, so results cannot be dropped
                // back onto the page.
                ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
                if ((selection instanceof IStructuredSelection)
                    && (((IStructuredSelection) selection).getFirstElement() instanceof ResultURIReference)) {
                    return false;
                }
                return true;
            }

            @Override
            public void dragEnter(DropTargetEvent event) {
                // A drag that has no explicit operation becomes a link operation.
                if (event.detail == DND.DROP_DEFAULT) {
                    event.detail = DND.DROP_LINK;
                }
                super.dragEnter(event);
            }
        };
        // No insertion, selection or auto-expand feedback during the drag, because the drop acts
        // on the whole tree rather than on one item.
        viewerDropAdapter.setFeedbackEnabled(false);
        viewerDropAdapter.setSelectionFeedbackEnabled(false);
        viewerDropAdapter.setScrollExpandEnabled(false);

        fViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT, new Transfer[] {
            URIReferenceTransfer.getInstance(), LocalSelectionTransfer.getTransfer() }, viewerDropAdapter);
    }

    /**
     * Context menu for the tree, rebuilt each time it opens. Right after a drop it holds only the
     * two similarity searches for the dropped artifact and clears fCurrentDropData, so the next
     * open shows the normal menu. Otherwise it offers open, copy name, next, previous, the two
     * similarity searches and object contributions for the selection.
     */
    private void fillContextualMenu() {
        MenuManager manager = new MenuManager();
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(final IMenuManager manager) {
                if (fCurrentDropData != null) {
                    // Copied into a final local so the actions still have the reference after the
                    // field is cleared.
                    final URIReference tmpCurrentDropData = fCurrentDropData;
                    fCurrentDropData = null;
                    IAction findRelatedMenuAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS) {
                        @Override
                        public void run() {
                            onSearch(tmpCurrentDropData, false);
                            return;
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_related.gif"); //$NON-NLS-1$
                        }
                    };
                    IAction findDuplicateMenuAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS_OF_SAME_TYPE) {
                        @Override
                        public void run() {
                            onSearch(tmpCurrentDropData, true);
                            return;
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_duplicate.gif"); //$NON-NLS-1$
                        }
                    };
                    manager.add(findRelatedMenuAction);
                    manager.add(findDuplicateMenuAction);
                } else {
                    IAction openAction = new Action(Messages.ArtifactSearchResultPage_OPEN) {
                        @Override
                        public void run() {
                            onOpen();
                            return;
                        }

                        @Override
                        public boolean isEnabled() {
                            return !((IStructuredSelection) fViewer.getSelection()).isEmpty();
                        }
                    };
                    IAction copyAction = new Action(Messages.ArtifactSearchResultPage_COPY_NAME) {
                        @Override
                        public void run() {
                            onCopyToClipboard();
                            return;
                        }

                        @Override
                        public boolean isEnabled() {
                            return !((IStructuredSelection) fViewer.getSelection()).isEmpty();
                        }
                    };

                    manager.add(openAction);
                    manager.add(copyAction);
                    manager.add(new Separator());
                    IAction openNextMenuAction = new Action() {
                        @Override
                        public void run() {
                            onOpenNext();
                            return;
                        }

                        @Override
                        public String getActionDefinitionId() {
                            // Uses the toolbar action's command id, so the menu item is tied to
                            // the same navigate command.
                            return fOpenNextAction.getActionDefinitionId();
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/down.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public ImageDescriptor getDisabledImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/down.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public String getText() {
                            return Messages.ArtifactSearchResultPage_OPEN_NEXT_ARTIFACT;
                        }
                    };

                    IAction openPreviousMenuAction = new Action() {
                        @Override
                        public void run() {
                            onOpenPrevious();
                            return;
                        }

                        @Override
                        public String getActionDefinitionId() {
                            return fOpenPreviousAction.getActionDefinitionId();
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/etool16/up.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public ImageDescriptor getDisabledImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/up.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public String getText() {
                            return Messages.ArtifactSearchResultPage_OPEN_PREVIOUS_ARTIFACT;
                        }
                    };

                    manager.add(openNextMenuAction);
                    manager.add(openPreviousMenuAction);
                    manager.add(new Separator());

                    IAction findRelatedMenuAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS) {
                        @Override
                        public void run() {
                            onSearch(((ResultItem) ((IStructuredSelection) fViewer.getSelection()).getFirstElement())
                                .getResult().getResult(), false);
                            return;
                        }

                        @Override
                        public boolean isEnabled() {
                            if (((IStructuredSelection) fViewer.getSelection()).size() == 1) {
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_related.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public ImageDescriptor getDisabledImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/find_related.gif"); //$NON-NLS-1$
                        }
                    };

                    IAction findDuplicateMenuAction = new Action(Messages.ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS_OF_SAME_TYPE) {
                        @Override
                        public void run() {
                            onSearch(((ResultItem) ((IStructuredSelection) fViewer.getSelection()).getFirstElement())
                                .getResult().getResult(), true);
                            return;
                        }

                        @Override
                        public boolean isEnabled() {
                            if (((IStructuredSelection) fViewer.getSelection()).size() == 1) {
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public ImageDescriptor getImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/elcl16/find_duplicate.gif"); //$NON-NLS-1$
                        }

                        @Override
                        public ImageDescriptor getDisabledImageDescriptor() {
                            return FulltextUIPlugin.getDefault().createDescriptor("icons/dtool16/find_duplicate.gif"); //$NON-NLS-1$
                        }
                    };

                    manager.add(findRelatedMenuAction);
                    manager.add(findDuplicateMenuAction);
                    manager.add(new Separator());

                    // Object contributions get the selection through fResultToReferenceConverter,
                    // so they receive item handles instead of ResultItems.
                    FoundationUIUtils.contributeObjectActions(fViewPart, manager, fResultToReferenceConverter);
                }
            }
        });
        // The menu is attached to the tree, which is how performDrop reaches it through getMenu.
        Menu menu = manager.createContextMenu(fViewer.getTree());
        fViewer.getTree().setMenu(menu);
    }

    /**
     * Selects and opens the result after the last selected item. A top-level item moves to the
     * next top-level item. A child moves to its next sibling and, after the last child, to the
     * parent's next top-level sibling rather than into its children. Past the end it wraps to the
     * first top-level item. Example: with A(a1, a2) and B, a2 goes to B and B goes to A. With no
     * selection, the first top-level item is opened.
     */
    private void onOpenNext() {
        TreeItem[] selection = fViewer.getTree().getSelection();
        Object nextData = null;
        if (selection.length > 0) {
            TreeItem curItem = selection[selection.length - 1];
            if (curItem.getParentItem() == null) {
                int indexOfItem = fViewer.getTree().indexOf(curItem);
                int itemCount = fViewer.getTree().getItemCount();
                if (indexOfItem < itemCount - 1) {
                    nextData = fViewer.getTree().getItem(indexOfItem + 1).getData();
                } else {
                    nextData = fViewer.getTree().getItem(0).getData();
                }
            } else {
                TreeItem parentItem = curItem.getParentItem();
                int indexOfItem = parentItem.indexOf(curItem);
                int itemCount = parentItem.getItemCount();
                if (indexOfItem < itemCount - 1) {
                    nextData = parentItem.getItem(indexOfItem + 1).getData();
                } else {
                    int indexOfParentItem = fViewer.getTree().indexOf(parentItem);
                    int treeItemCount = fViewer.getTree().getItemCount();
                    if (indexOfParentItem < treeItemCount - 1) {
                        nextData = fViewer.getTree().getItem(indexOfParentItem + 1).getData();
                    } else {
                        nextData = fViewer.getTree().getItem(0).getData();
                    }
                }
            }

        } else if (fViewer.getTree().getItemCount() > 0) {
            TreeItem item = fViewer.getTree().getItem(0);
            nextData = item.getData();
        }
        if (nextData != null) {
            fViewer.setSelection(new StructuredSelection(nextData));
            onOpen();
        }

    }

    /**
     * Mirror of onOpenNext, starting from the first selected item. A first child moves to the
     * top-level item before its parent, not to the parent itself, and before the start it wraps to
     * the last top-level item. Example: with A(a1) and B(b1), b1 goes to A and A goes to B. With
     * no selection, the last top-level item is selected and opened directly.
     */
    private void onOpenPrevious() {
        TreeItem[] selection = fViewer.getTree().getSelection();
        Object previousData = null;
        if (selection.length > 0) {
            TreeItem curItem = selection[0];
            if (curItem.getParentItem() == null) {
                int indexOfItem = fViewer.getTree().indexOf(curItem);
                int itemCount = fViewer.getTree().getItemCount();
                if (indexOfItem > 0) {
                    previousData = fViewer.getTree().getItem(indexOfItem - 1).getData();
                } else {
                    previousData = fViewer.getTree().getItem(itemCount - 1).getData();
                }
            } else {
                TreeItem parentItem = curItem.getParentItem();
                int indexOfItem = parentItem.indexOf(curItem);
                if (indexOfItem > 0) {
                    previousData = parentItem.getItem(indexOfItem - 1).getData();
                } else {
                    int indexOfParentItem = fViewer.getTree().indexOf(parentItem);
                    int treeItemCount = fViewer.getTree().getItemCount();
                    if (indexOfParentItem > 0) {
                        previousData = fViewer.getTree().getItem(indexOfParentItem - 1).getData();
                    } else {
                        previousData = fViewer.getTree().getItem(treeItemCount - 1).getData();
                    }
                }
            }

        } else if (fViewer.getTree().getItemCount() > 0) {
            TreeItem item = fViewer.getTree().getItem(fViewer.getTree().getItemCount() - 1);
            fViewer.setSelection(new StructuredSelection(item.getData()));
            onOpen();
        }
        if (previousData != null) {
            fViewer.setSelection(new StructuredSelection(previousData));
            onOpen();
        }
    }

    /**
     * Starts a new similarity query in the search view for the given reference on the current
     * repository; isDuplicateSearch is passed straight to ArtifactSearchQuery.
     */
    private void onSearch(URIReference item, boolean isDuplicateSearch) {
        NewSearchUI.runQueryInBackground(new ArtifactSearchQuery(fSelectedRepository, item, isDuplicateSearch));
    }

    /**
     * Copies the names of the selected results to the clipboard, one per line in selection order
     * with no trailing newline, so selecting items named X and Y gives X, a newline, then Y. The
     * clipboard is disposed right after its contents are set, so each call makes its own.
     */
    private void onCopyToClipboard() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        if (selection.isEmpty()) {
            return;
        }
        Clipboard cb = new Clipboard(fSite.getShell().getDisplay());
        StringBuilder strB = new StringBuilder();
        List<?> list = selection.toList();
        for (Object object : list) {
            ResultItem item = (ResultItem) object;
            URIReference ref = item.getResult().getResult();
            strB.append(ref.getName()).append("\n"); //$NON-NLS-1$
        }
        if (strB.length() > 0) {
            strB.delete(strB.length() - 1, strB.length());
        }
        cb.setContents(new Object[] { strB.toString() }, new Transfer[] { TextTransfer.getInstance() });
        cb.dispose();
    }

    /**
     * Builds the tree with four movable, sortable, resizable columns and restores their order and
     * width weights from the memento. The score column starts as the sort column, descending.
     * After the columns it installs the content provider, sorter, label provider and filter (the
     * last two load their own state from fMemento), plus two tooltip handlers.
     */
    private void createViewer(Composite parent) {
        Composite treeContainer = new Composite(parent, SWT.NONE);
        treeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TreeColumnLayout treeLayout = new TreeColumnLayout();
        treeContainer.setLayout(treeLayout);
        // Multiple selection feeds copy, open and object contributions; the find-similar actions
        // still require exactly one item.
        fViewer = new TreeViewer(treeContainer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        fViewer.getTree().setHeaderVisible(true);
        fViewer.getTree().setLinesVisible(true);

        fResultToReferenceConverter = new ResultToReferenceConverter(fViewer);

        fViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                onOpen();
                return;
            }
        });
        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Toolbar actions compute their enablement from the selection, so every selection
                // change re-evaluates them.
                updateActions();
                return;
            }
        });
        final TreeViewerColumn col1 = new TreeViewerColumn(fViewer, SWT.LEFT);
        col1.getColumn().setText(Messages.ArtifactSearchResultPage_NAME);
        col1.getColumn().setData(ArtifactColumn.NAME);
        col1.getColumn().setMoveable(true);
        final TreeViewerColumn col2 = new TreeViewerColumn(fViewer, SWT.LEFT);
        col2.getColumn().setText(Messages.ArtifactSearchResultPage_SCORE);
        col2.getColumn().setData(ArtifactColumn.SCORE);
        col2.getColumn().setMoveable(true);
        // The header arrow starts on the score column pointing down, meaning descending.
        fViewer.getTree().setSortColumn(col2.getColumn());
        fViewer.getTree().setSortDirection(SWT.DOWN);
        final TreeViewerColumn col3 = new TreeViewerColumn(fViewer, SWT.LEFT);
        col3.getColumn().setText(Messages.ArtifactSearchResultPage_DETAILS);
        col3.getColumn().setData(ArtifactColumn.DETAILS);
        col3.getColumn().setMoveable(true);
        final TreeViewerColumn col4 = new TreeViewerColumn(fViewer, SWT.LEFT);
        col4.getColumn().setText(Messages.ArtifactSearchResultPage_TYPE);
        col4.getColumn().setData(ArtifactColumn.TYPE);
        col4.getColumn().setMoveable(true);
        
        // Each saved order child gives one column index, and a child without the attribute leaves
        // 0. The order is applied only when at least one child exists.
        if (fMemento != null) {
            IMemento[] children = fMemento.getChildren(PREF_COL_ORDER_MEMENTO);
            int[] colOrders = new int[children.length];
            for (int i = 0; i < children.length; i++) {
                Integer colOrder = children[i].getInteger(PREF_COL_ORDER);
                if (colOrder != null)
                    colOrders[i] = colOrder;
            }
            if (colOrders.length > 0)
                fViewer.getTree().setColumnOrder(colOrders);
        }

        Listener colMoveListener = new Listener() {
            public void handleEvent(Event event) {
                // Only a column move updates the cached order that dispose saves.
                fCachedColumnOrder = fViewer.getTree().getColumnOrder();
            }
        };
        col1.getColumn().addListener(SWT.Move, colMoveListener);
        col2.getColumn().addListener(SWT.Move, colMoveListener);
        col3.getColumn().addListener(SWT.Move, colMoveListener);
        col4.getColumn().addListener(SWT.Move, colMoveListener);

        // Clicking the sorted column flips its order; clicking another column makes it the sort
        // column, descending. The header direction is derived from the old order, so ascending
        // becomes descending and shows SWT.DOWN.
        SelectionListener colSelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ResultSorter resultSorter = (ResultSorter) fViewer.getComparator();
                ArtifactColumn newSortCol = (ArtifactColumn) ((TreeColumn) e.widget).getData();
                ArtifactColumn oldSortcol = resultSorter.getSortBy();
                SortOrder sortOrder = resultSorter.getSortOrder();
                if (newSortCol == oldSortcol) {
                    resultSorter.setSortOrder(sortOrder == SortOrder.ASCENDING ? SortOrder.DESCENDING
                        : SortOrder.ASCENDING);
                    fViewer.getTree().setSortDirection(sortOrder == SortOrder.ASCENDING ? SWT.DOWN : SWT.UP);
                } else {
                    resultSorter.setSortBy(newSortCol);
                    resultSorter.setSortOrder(SortOrder.DESCENDING);
                    fViewer.getTree().setSortColumn((TreeColumn) e.widget);
                    fViewer.getTree().setSortDirection(SWT.DOWN);
                }

                fViewer.refresh();
                updateActions();
                updateStatusLink();
                return;
            }
        };
        
        // Expanding or collapsing blocks ratio tracking for 100 ms, so the column resizes that
        // follow are not recorded as user changes.
        fViewer.getTree().addTreeListener(new TreeListener() {

            public void treeCollapsed(TreeEvent e) {
                blockResize(100);
            }

            public void treeExpanded(TreeEvent e) {
                blockResize(100);
            }
            
        });
        
        // Keeps fCachedColumnRatio in line with the user's resizing. For each of the first three
        // columns, the share of the total width replaces the cached value only if it moved by more
        // than 2 points; the fourth gets the rest of 100. Example: widths 460, 50, 150 and 400
        // total 1060 and give 43, 4 and 14. Only the first differs from 40, 5, 15 by more than 2,
        // so the weights become 43, 5, 15 and 37.
        Listener colResizeListener = new Listener() {
            public void handleEvent(Event event) {
                if (fBlockResize) {
                    return;
                }
                int col1Width = col1.getColumn().getWidth();
                int col2Width = col2.getColumn().getWidth();
                int col3Width = col3.getColumn().getWidth();
                int col4Width = col4.getColumn().getWidth();

                // A float total makes the division real before the cast truncates it to int.
                float allWidth = col1Width + col2Width + col3Width + col4Width;
                if (allWidth != 0) { // avoid division by 0
                    int newRatio1 = (int)(col1Width*100/allWidth);
                    int newRatio2 = (int)(col2Width*100/allWidth);
                    int newRatio3 = (int)(col3Width*100/allWidth);
                    // only update on change of more than 2%
                    if (newRatio1 - fCachedColumnRatio[0] > 2 ||
                            newRatio1 - fCachedColumnRatio[0] < -2 )
                        fCachedColumnRatio[0] = (int)(col1Width*100/allWidth);
                    if (newRatio2 - fCachedColumnRatio[1] > 2 ||
                            newRatio2 - fCachedColumnRatio[1] < -2 )
                        fCachedColumnRatio[1]= (int)(col2Width*100/allWidth);
                    if (newRatio3 - fCachedColumnRatio[2] > 2 ||
                            newRatio3 - fCachedColumnRatio[2] < -2 )
                        fCachedColumnRatio[2] = (int)(col3Width*100/allWidth);

                    fCachedColumnRatio[3] = 100 - fCachedColumnRatio[0] - fCachedColumnRatio[1] - fCachedColumnRatio[2];

                }
            }
        };

        col1.getColumn().addSelectionListener(colSelectionListener);
        col2.getColumn().addSelectionListener(colSelectionListener);
        col3.getColumn().addSelectionListener(colSelectionListener);
        col4.getColumn().addSelectionListener(colSelectionListener);
        col1.getColumn().addListener(SWT.Resize, colResizeListener);
        col2.getColumn().addListener(SWT.Resize, colResizeListener);
        col3.getColumn().addListener(SWT.Resize, colResizeListener);
        col4.getColumn().addListener(SWT.Resize, colResizeListener);
        // Blocks ratio tracking for one second while the first layout assigns widths, so the
        // default or restored weights are not overwritten.
        blockResize(1000);
        // Restore last used column ratio
        if (fMemento != null) {
            IMemento[] children = fMemento.getChildren(PREF_COL_RATIO_MEMENTO);
            for (int i = 0; i < children.length; i++) {
                Integer colRatio = children[i].getInteger(PREF_COL_RATIO);
                // Saved ratios fill the slots in order; a missing attribute keeps the default for
                // that slot.
                if (colRatio != null)
                    fCachedColumnRatio[i] = colRatio;
                }
        }
        if (fCachedColumnRatio.length == 4) {
            // TreeColumnLayout splits the available width in proportion to these weights.
            treeLayout.setColumnData(col1.getColumn(), new ColumnWeightData(fCachedColumnRatio[0]));
            treeLayout.setColumnData(col2.getColumn(), new ColumnWeightData(fCachedColumnRatio[1]));
            treeLayout.setColumnData(col3.getColumn(), new ColumnWeightData(fCachedColumnRatio[2]));
            treeLayout.setColumnData(col4.getColumn(), new ColumnWeightData(fCachedColumnRatio[3]));
        }
        fViewer.setContentProvider(new ResultContentProvider());
        fViewer.setComparator(new ResultSorter());
        fResultLabelProvider = new ResultLabelProvider();
        fResultLabelProvider.loadFrom(fMemento);
        fViewer.setLabelProvider(fResultLabelProvider);
        fResultFilter = new ResultFilter();
        fResultFilter.loadFrom(fMemento);
        fViewer.addFilter(fResultFilter);

        // Hover tooltip for result rows. Only the icon in the first column triggers it, and the
        // element is the row's absolute URI, which is resolved in the background to adapter HTML
        // as on the status link.
        new TooltipSupport(fViewer.getControl(), true, true) {
            @Override
            protected void openRequested(final Object element) {
                onOpen(Arrays.asList(element));
            }

            @Override
            public boolean isHoverHotspotReduced() {
                return true;
            }

            @Override
            protected boolean useDomainAdapter(Object element) {
                return false;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                TreeItem item = ((Tree) control).getItem(new Point(x, y));
                if (item == null) {
                    return null;
                }
                if (isHoverHotspotReduced()) {
                    if (!item.getImageBounds(0).contains(x, y)) {
                        return null;
                    }
                }
                ResultItem resultItem = (ResultItem) item.getData();
                // The row's stored relative URI is made absolute with the current repository
                // before it is resolved.
                return ResultUtils.relativeToAbsolute(resultItem.getResult().getResult().getURI(), fSelectedRepository);
            }

            @Override
            protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info,
                    IProgressMonitor monitor) {
                if (element != null && element instanceof URI) {
                    final URI itemUri = (URI) element;
                    try {
                        Object resolvedItem = Hyperlinks.resolve(itemUri, null, null);
                        if (resolvedItem != null) {
                            adapter = DomainAdapterUtils.getDomainAdapter(resolvedItem);
                            if (adapter != null) {
                                return DomainAdapterUtils.generateContentAsHTML(adapter, resolvedItem, info);
                            }
                        }
                    } catch (CoreException e) {
                        IStatus status = e.getStatus();
                        if (status != null) {
                            if (status.getException() instanceof PermissionDeniedException) {
                                return Messages.ArtifactSearchResultPage_PERMISSION_DENIED;
                            }
                        }
                    }
                    return Messages.ArtifactSearchResultPage_NO_ADDITIONAL_INFO;
                } else {
                    return null;
                }
            }
        };
        // A second, plain-text tooltip that shows a row's score as a percentage when the score
        // column is hovered and numeric scores are not displayed.
        new TooltipSupport(fViewer.getControl(), false, false) {
            @Override
            public Object getElement(Control control, int x, int y) {
                TreeItem item = ((Tree) control).getItem(new Point(x, y));
                if (item == null) {
                    return null;
                }
                if (fResultLabelProvider.isScoreShown()) {
                    return null;
                }
                // getBounds(1) refers to column index 1 in creation order, the score column,
                // wherever it has been moved to.
                if (item.getBounds(1).contains(x, y)) {
                    ResultItem resultItem = (ResultItem) item.getData();
                    // The score is divided by 1000 and truncated, raised to at least 1, then shown
                    // as a fraction of 100. 75000 gives 75, then 0.75, shown as 75 percent; 400
                    // gives 0, raised to 1, shown as 1 percent.
                    int score = (int) (resultItem.getResult().getScore() / 1000.0F);
                    return NLS.bind(Messages.ArtifactSearchResultPage_SCORE_VAL, fCachedFormat
                        .format(Math.max(score, 1) / 100.0));
                }
                return null;
            }

            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                if (element instanceof String) {
                    return (String) element;
                }
                return null;
            }
        }.setUseBrowser(false);
    }

    /**
     * Sets fBlockResize and clears it after the given delay through the display timer. Overlapping
     * calls each schedule their own clear, so the earliest one to expire ends the block.
     */
    private void blockResize(int millies) {
        fBlockResize = true;
        fViewer.getControl().getDisplay().timerExec(millies, new Runnable() {

            public void run() {
                fBlockResize = false;
            }
         });
        
    }

    /**
     * Refreshes action enablement, then opens every selected result.
     */
    private void onOpen() {
        updateActions();
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        if (!selection.isEmpty()) {
            onOpen(selection.toList());
        }
    }

    /**
     * Turns each element into an absolute URI. URIReferences and URIs are taken as they are;
     * anything else is treated as a ResultItem, whose relative URI is made absolute with the
     * current repository. One background job opens all the URIs, so the busy cursor covers only
     * the collection step.
     */
    private void onOpen(final List<?> elements) {
        BusyIndicator.showWhile(fSite.getShell().getDisplay(), new Runnable() {
            public void run() {
                final List<URI> urisToOpen = new ArrayList<>();
                for (Object selected : elements) {
                    URI itemUri = null;
                    if (selected instanceof URIReference) {
                        itemUri = ((URIReference) selected).getURI();
                    } else if (selected instanceof URI) {
                        itemUri = (URI) selected;
                    } else {
                        itemUri = ResultUtils.relativeToAbsolute(((ResultItem) selected).getResult().getResult()
                            .getURI(), fSelectedRepository);
                    }
                    urisToOpen.add(itemUri);
                }
                Job openJob = new FoundationJob(Messages.ArtifactSearchResultPage_OPENING_ARTIFACT) {
                    protected IStatus runProtected(IProgressMonitor monitor) {
                        return Hyperlinks.open(urisToOpen, null, monitor);
                    }
                };
                openJob.schedule();
            }
        });
    }

    /**
     * Stops listening to the result and saves the page settings as memento XML in the dialog
     * settings section PAGE_ID, where init reads them next time. The filter and label provider are
     * saved only if they were created, the column order only after a column was moved, and the
     * ratios every time. If writing fails, the previously saved settings stay.
     */
    public void dispose() {
        if (fSearchResult != null)
            fSearchResult.removeListener(this);
		XMLMemento memento = XMLMemento.createWriteRoot(MEMENTO_RESULT_PAGE);
        if (fResultFilter != null)
            fResultFilter.saveTo(memento);
        if (fResultLabelProvider != null)
            fResultLabelProvider.saveTo(memento);
        if (fCachedColumnOrder != null) {
            for (int colOrder : fCachedColumnOrder) {
                IMemento child = memento.createChild(PREF_COL_ORDER_MEMENTO);
                child.putInteger(PREF_COL_ORDER, colOrder);
            }
        }
        if (fCachedColumnRatio != null) {
            for (int colRatio : fCachedColumnRatio) {
                IMemento child = memento.createChild(PREF_COL_RATIO_MEMENTO);
                child.putInteger(PREF_COL_RATIO, colRatio);
            }
        }

        StringWriter writer = new StringWriter();
        try {
            memento.save(writer);
            String sectionName = PAGE_ID;
            IDialogSettings section = FulltextUIPlugin.getDefault().getDialogSettings().getSection(sectionName);
            if (section == null) {
                section = FulltextUIPlugin.getDefault().getDialogSettings().addNewSection(sectionName);
            }
            section.put(MEMENTO_DIALOG_SETTINGS, writer.getBuffer().toString());
        } catch (IOException e) {
            // settings are not saved if writing fails
        }
    }

    public Control getControl() {
        return fPageContainer;
    }

    /**
     * Called by the search view after createControl. The toolbar and view menu are filled here
     * because they need both the actions and the action bars, and updateActions relies on this
     * having run.
     */
    public void setActionBars(IActionBars actionBars) {
        this.fActionBars = actionBars;
        fillViewToolbar();
        fillViewMenu();

    }

    public void setFocus() {
        fViewer.getControl().setFocus();
    }

    /**
     * Tells the toolbar items for next, previous and the two find-similar actions to update, which
     * makes them ask isEnabled again. find returns the contributions that fillViewToolbar added
     * under these ids.
     */
    private void updateActions() {
        fActionBars.getToolBarManager().find(DOWN_ID).update();
        fActionBars.getToolBarManager().find(UP_ID).update();
        fActionBars.getToolBarManager().find(FIND_DUPLICATE_ID).update();
        fActionBars.getToolBarManager().find(FIND_RELATED_ID).update();
    }
}
