/*
 * Shows a build result's activities as a tree in a titled form section with three columns: label,
 * start time and duration. doCreatePageContent builds the section, toolbar, tree and viewer, then
 * wraps the stored activity array in a BuildActivitiesRootNode and sets it as the viewer input.
 * The nodes under it supply each cell's text, image and sort value by column index. A toolbar
 * button toggles a filter that keeps only incomplete activity nodes. The page status becomes
 * WARNING when a completed build still has an unfinished activity anywhere in the tree.
 */
package com.ibm.team.build.internal.ui.editors.result.activities;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.editors.result.BuildContentProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The "Activities" page of the build result editor.
 */
public class BuildActivitiesPage extends BuildResultPage {

    /**
     * Id under which doCreatePageContent registers this page's context menu.
     */
    public final static String CONTEXT_MENU_ID = "com.ibm.team.build.ui.buildActivitiesPageContextMenu"; //$NON-NLS-1$

    /**
     * Column positions that BuildActivityNode switches on to pick a cell's text and sort value;
     * column 0 holds the activity label.
     */
    public final static int START_TIME_COLUMN_INDEX = 1;
    public final static int DURATION_COLUMN_INDEX = 2;

    /**
     * Top-level activities of the build, set at construction or by setBuildActivities, and read by
     * getPageStatus and when the tree is built.
     */
    private IBuildActivity[] fBuildActivities;
    /**
     * Initial selection of the filter button, starting true, and kept in step with the button by
     * toggleFilter.
     */
    protected boolean fShowCompletedActivities;
    protected BuildActivitiesRootNode fRootNode;
    protected TreeViewer fViewer;
    protected Tree fBuildActivitiesTree;

    /**
     * Constructor
     * 
     * @param editor
     *            The parent editor.
     * @param id
     *            The id of the page.
     * @param title
     *            The title of the page that will be displayed in the editor tab.
     * @param buildResultContext
     *            The build result context.
     * @param buildActivities
     *            The build activities for the result
     */
    public BuildActivitiesPage(FormEditor editor, String id, String title, IBuildResultContext buildResultContext, IBuildActivity[] buildActivities) {
        super(editor, id, title, new String[0], buildResultContext);
        fShowCompletedActivities = true;
        fBuildActivities = buildActivities;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultPage#getPageGroup()
     */
    public PageGroup getPageGroup() {
        return PageGroup.ACTIVITIES;
    }

    protected BuildStatus getPageStatus() {
        // An unfinished activity yields WARNING only when the build state is COMPLETED. In any
        // other state the page stays OK. For example, a completed build with one unfinished
        // grandchild activity gives WARNING.
        if (getBuildResult().getState() == BuildState.COMPLETED && incompleteActivities(fBuildActivities)) {
            return BuildStatus.WARNING;
        }
        return BuildStatus.OK;
    }

    /**
     * Depth-first search that returns true at the first incomplete activity it finds. It only
     * descends into complete activities, since an incomplete one already settles the answer. An
     * empty array returns false.
     */
    private boolean incompleteActivities(IBuildActivity[] buildActivities) {
        for (IBuildActivity activity : buildActivities) {
            boolean incompleteActivityFound;
            if (!activity.isComplete()) {
                incompleteActivityFound = true;
            } else {
                incompleteActivityFound = incompleteActivities(activity.getChildActivities());
            }
            if (incompleteActivityFound) {
                return true;
            }
        }
        return false;
    }

    public void setBuildActivities(IBuildActivity[] buildActivities) {
        // Rejecting null keeps the loops over this array in getPageStatus and the root node from
        // meeting null.
        ValidationHelper.validateNotNull("buildActivities", buildActivities); //$NON-NLS-1$
        fBuildActivities = buildActivities;
    }

    /*
     * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#doCreatePageContent(org.eclipse.swt.widgets.Composite)
     */
    protected void doCreatePageContent(Composite parent) {
        final FormToolkit toolkit = getManagedForm().getToolkit();
        // Set before addBuildActivitiesTree creates its widgets, so they are drawn with this
        // border style.
        toolkit.setBorderStyle(SWT.BORDER);
        GridLayoutFactory.fillDefaults().applyTo(parent);
        addBuildActivitiesTree(parent, toolkit);
        createContextMenu(CONTEXT_MENU_ID, getSite());

        // help context
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editorpage_buildresultactivities"); //$NON-NLS-1$
    }

    /*
     * Create and populate the activities section.
     */
    private void addBuildActivitiesTree(Composite body, FormToolkit toolkit) {
        // create section
        Section section = toolkit.createSection(body, Section.TITLE_BAR);
        section.setText(Messages.BuildActivitiesPage_ACTIVITIES_SECTION_TITLE);
        // The section grabs horizontal space only; the tree composite below grabs both directions
        // and takes the rest of the height.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

        // create client toolbar
        final ToolBar toolbar = createToolbar(toolkit, section);
        section.setTextClient(toolbar);

        Composite treeComposite = toolkit.createComposite(body);
        // The 300 by 150 hint is the preferred size of the tree area before it grabs extra space.
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(treeComposite);

        // create tree
        fBuildActivitiesTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        fBuildActivitiesTree.setLinesVisible(true);
        fBuildActivitiesTree.setHeaderVisible(true);

        // Column widths are relative weights. With 70, 15 and 15, the label column gets 70% of the
        // width and each time column gets 15%.
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // Columns are created in index order 0, 1, 2, so each index passed to the TreeColumn
        // constructor is at most the current column count.
        createTreeColumn(fBuildActivitiesTree, treeColumnLayout, Messages.BuildActivitiesPage_ACTIVITY_LABEL_COLUMN_TITLE, 70, SWT.LEFT, 0,
                Messages.BuildActivitiesPage_ACTIVITY_LABEL_COLUMN_TOOLTIP);
        createTreeColumn(fBuildActivitiesTree, treeColumnLayout, Messages.BuildActivitiesPage_ACTIVITY_START_TIME_COLUMN_TITLE, 15, SWT.RIGHT, START_TIME_COLUMN_INDEX,
                Messages.BuildActivitiesPage_ACTIVITY_START_TIME_COLUMN_TOOLTIP);
        createTreeColumn(fBuildActivitiesTree, treeColumnLayout, Messages.BuildActivitiesPage_ACTIVITY_DURATION_COLUMN_TITLE, 15, SWT.RIGHT, DURATION_COLUMN_INDEX,
                Messages.BuildActivitiesPage_ACTIVITY_DURATION_COLUMN_TOOLTIP);
        // TreeColumnLayout must be set on the composite whose only child is the tree, which is why
        // the tree lives in its own composite.
        treeComposite.setLayout(treeColumnLayout);

        fViewer = new TreeViewer(fBuildActivitiesTree);
        fViewer.setLabelProvider(new BuildLabelProvider());
        fViewer.setContentProvider(new BuildContentProvider());
        fViewer.setComparator(new BuildResultsTreeViewerComparator());

        // Marks the start time column as sorted ascending, so its header shows that order when the
        // page opens.
        final TreeColumn startTimeColumn = fViewer.getTree().getColumn(START_TIME_COLUMN_INDEX);
        fViewer.getTree().setSortColumn(startTimeColumn);
        fViewer.getTree().setSortDirection(SWT.UP);

        /* create filter button to filter on completed activities */
        Image showCompletedActivitiesIcon = BuildCompositeImageRegistry.getBuildActivityImage(BuildState.COMPLETED);
        // The button starts in the state held by fShowCompletedActivities and is tied to
        // fCompletedActivitiesFilter on this viewer.
        createFilterButton(showCompletedActivitiesIcon, Messages.BuildActivitiesPage_FILTER_BUTTON_LABEL, toolbar, fCompletedActivitiesFilter, fViewer, fShowCompletedActivities);

        // The root node wraps the current activity array, and its children become the top-level
        // rows once setInput runs.
        fRootNode = new BuildActivitiesRootNode(fBuildActivities, getBuildResultContext());
        fViewer.setInput(fRootNode);
    }

    /*
     * Updates the completed activities filter status
     */
    protected void toggleFilter(boolean buttonSelected, StructuredViewer viewer, ViewerFilter filter) {
        // The field is updated before the superclass applies or removes the filter, so it always
        // matches the button state.
        fShowCompletedActivities = buttonSelected;
        super.toggleFilter(buttonSelected, viewer, filter);
    }

    /*
     * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#getViewer()
     */
    protected Viewer getViewer() {
        return fViewer;
    }

    protected TreeColumn createTreeColumn(Tree tree, TreeColumnLayout treeColumnLayout, String columnName, int weight, int style, int index, String tooltip) {

        // The style sets alignment, so the label column is left-aligned and the time columns
        // right-aligned. The index fixes the column's position in the tree.
        TreeColumn treeColumn = new TreeColumn(tree, style, index);
        treeColumn.setText(columnName);
        // Header clicks go to the listener from getColumnSelectionListener.
        treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn));
        treeColumn.setToolTipText(tooltip);

        treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
        return treeColumn;
    }

    protected String getContextHelpId() {
        // Same help id that doCreatePageContent attaches to the page body.
        return "com.ibm.team.build.ui.editorpage_buildresultactivities"; //$NON-NLS-1$
    }

    /*
     * Filter to filter the completed activities
     */
    protected ViewerFilter fCompletedActivitiesFilter = new ViewerFilter() {
        // Any element that is not a BuildActivityNode is dropped. Nodes pass only when their
        // activity is incomplete. Because filters apply at every level, a complete parent is
        // removed together with all of its children.
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof BuildActivityNode) {
                BuildActivityNode node = (BuildActivityNode) element;
                return !node.isActivityComplete();
            }

            return false;
        }
    };
}
