package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.WorkspaceHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Page which displays JUnit test results.
 */
public class JUnitResultsPage extends BuildResultPage {

	/**
	 * Context menu id.
	 */
	public static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.junitPageContextMenu"; //$NON-NLS-1$

	/**
	 * state of the success filter
	 */
	protected boolean fShowSuccessNodes;

	/**
	 * index of the test count column
	 */
	public static final int TEST_COUNT_COLUMN_INDEX = 1;
	
	/**
	 * index of the failure count column
	 */
	public static final int FAILURE_COUNT_COLUMN_INDEX = 2;
	
	/**
	 * index of the error count column
	 */
	public static final int ERROR_COUNT_COLUMN_INDEX = 3;
	
	/**
	 * index of the time taken column
	 */
	public static final int TIME_TAKEN_COLUMN_INDEX = 4;
	
	/**
	 * index of the run order column
	 */
	public static final int RUN_ORDER_COLUMN_INDEX = 5;

	/**
	 * Open the selection
	 */
	protected IAction fOpenAction = new Action(BuildResultEditorMessages.JUnitResultsPage_OPEN_ACTION_NAME) {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// The cast in openSelection assumes an IJUnitDetailProvider; the context menu adds
			// this action only for such a selection.
			openSelection(getSelectedItem());

		}

	};
	
	/**
	 * the detail block
	 */
	private JUnitDetailBlock fDetailBlock;
	/**
	 * the tree viewer
	 */
	private TreeViewer fViewer;
	/**
	 * the tree
	 */
	private Tree fJUnitResultsTree;

	/**
	 * @param editor
	 * @param id
	 * @param title
	 * @param buildResultContext
	 */
	public JUnitResultsPage(FormEditor editor, String id, String title, IBuildResultContext buildResultContext) {
		// The page takes only JUnit test suite contributions. The success filter starts active
		// only when those contributions contain failures, so a passing build shows every node.
		super(editor, id, title, new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID }, buildResultContext);
		// set the default value for the filter
		fShowSuccessNodes = !containsFailures(getContributions());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractBuildResultPage.PageGroup getPageGroup() {
		return AbstractBuildResultPage.PageGroup.TESTS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean addActionsToContextMenu(IMenuManager manager) {
		// The open action is offered only here because openSelection casts without checking.
		if (getSelectedItem() instanceof IJUnitDetailProvider) {
			manager.add(fOpenAction);
			return true;
		} 
		return false;
	}

	/**
	 *Selection listener.
	 */
	private final class TreeViewerSelectionChangedListener implements ISelectionChangedListener {

		/**
		 * {@inheritDoc}
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Only a single selection drives the detail block; an empty or multiple selection
			// clears it.
			if (selection.size() == 1) {
				Object element = selection.getFirstElement();

				// when the filter is being removed, a selection change event is sent,
				// however, the detail block does not need to be changed
				if (inRemoveFilterCall()) {
					return;
				}

				if (element instanceof IJUnitDetailProvider) {
					fDetailBlock.setDetailProvider(((IJUnitDetailProvider) element), getBuildResultContext().getTeamRepository());
				} else {
					fDetailBlock.setDetailProvider(null, null);
				}
			} else {
				fDetailBlock.setDetailProvider(null, null);
			}
		}
	}

	/**
	 * Opens the selected item based on its type. For test cases we open the
	 * JUnit side, for all other nodes we open the source.
	 * 
	 * @param selectedItem
	 */
	protected void openSelection(Object selectedItem) {
		// Throws ClassCastException for any other node type, so callers must check the type first.
		// A non-empty JUnit name opens the test method; an empty one, as test class nodes return,
		// opens the class source.
		IJUnitDetailProvider jupt = (IJUnitDetailProvider) selectedItem;
		if (jupt.getJUnitName().length() > 0)
			openJUnitSourceFile(jupt.getJUnitClassName(), jupt.getJUnitName(), getEditorSite());
		else
			openJavaSourceFile(jupt.getJUnitClassName(), getEditorSite());
	}

	/**
	 * Opens the JUnit source of the given test. Protected to allow
	 * overriding
	 * 
	 * @param className
	 * @param testMethod
	 * @param site
	 */
	protected void openJUnitSourceFile(String className, String testMethod, IEditorSite site) {
		WorkspaceHelper.openJUnitSourceFile(className, testMethod, site);
	}

	/**
	 * Opens the source side
	 * 
	 * @param className
	 * @param site
	 */
	protected void openJavaSourceFile(String className, IEditorSite site) {
		// Opens the class source at line 1.
		WorkspaceHelper.openJavaSourceFile(className, 1, site);
	}

	/**
	 * Open the details on double-click.
	 */
	private final class TreeViewerDoubleClickListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {
			Object element = getSelectedItem();
			// Only test case nodes open on double-click, even though test class nodes are also
			// detail providers.
			if (element instanceof JUnitTestCaseNode) {
				openSelection(element);
			}
		}
	}

	/**
	 * Allow sorting by any column.
	 */
	private final class TreeColumnSelectionListener implements SelectionListener {

		private final TreeColumn fTreeColumn;
		private final Tree fTree;

		private TreeColumnSelectionListener(TreeColumn treeColumn, Tree tree) {
			fTreeColumn = treeColumn;
			fTree = tree;
		}

		/**
		 * {@inheritDoc}
		 */
		public void widgetSelected(SelectionEvent e) {
			// Clicking the current sort column flips the direction; clicking another column makes
			// it the sort column, sorting DOWN.
			if (fTree.getSortColumn() == fTreeColumn) {
				if (fTree.getSortDirection() == SWT.DOWN) {
					fTree.setSortDirection(SWT.UP);
				} else {
					fTree.setSortDirection(SWT.DOWN);
				}
			} else {
				fTree.setSortColumn(fTreeColumn);
				fTree.setSortDirection(SWT.DOWN);
			}
			// Refreshing re-sorts the tree, so the expanded nodes are saved and restored to keep
			// it from collapsing. Passing false keeps the existing labels and only reorders.
			Object[] expandedElements = fViewer.getExpandedElements();
			fViewer.refresh(false);
			fViewer.setExpandedElements(expandedElements);
		}

		/**
		 * {@inheritDoc}
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/**
	 *  ViewerFilter for non-success JUnit Results nodes
	 */
	protected ViewerFilter fSuccessNodeFilter = new ViewerFilter() {

		// Keeps only nodes with problems, so applying this filter hides successful nodes. Elements
		// that are not IDeferredBuildTreeNode always pass.
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IDeferredBuildTreeNode) {
				return ((IDeferredBuildTreeNode) element).hasProblems();
			}
			return true;
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doCreatePageContent(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		// The border style is set before any control is created so the tree and composites get a
		// border.
		toolkit.setBorderStyle(SWT.BORDER);

		FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);

		// The result tree must be built first: addDetails registers its listener on fViewer, which
		// addResultTree creates.
		addResultTree(parent, toolkit);
		addDetails(parent, toolkit);

		// The context menu is created after the viewer exists.
		createContextMenu(CONTEXT_MENU_ID, getSite());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editor_buildresultjunit"); //$NON-NLS-1$

	}


	private void addResultTree(final Composite body, FormToolkit toolkit) {

		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText(BuildResultEditorMessages.JUnitResultsPage_JUnitTests);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(section);

		ToolBar toolbar = createToolbar(toolkit, section);
		section.setTextClient(toolbar);
		
		// The tree goes in its own composite because TreeColumnLayout requires the tree to be that
		// composite's only child.
		Composite treeComposite = toolkit.createComposite(body);

		//sections on top
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The section is pinned to the top edge and ends where the tree composite begins.
		fd.bottom = new FormAttachment(treeComposite);
		section.setLayoutData(fd);

		// Assign a fd with a bottom coordinate near the vertical center of the editor
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		// The tree starts 7 pixels below the section and ends at the vertical midpoint. The
		// details section starts at the midpoint plus 7, so in a 600-pixel-tall editor the tree
		// ends at 300 and the details begin at 307.
		fd.top = new FormAttachment(section, 7);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(50, 0);
		treeComposite.setLayoutData(fd);

		// With SWT.VIRTUAL, items are filled on demand through SetData events.
		fJUnitResultsTree = toolkit.createTree(treeComposite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		fJUnitResultsTree.setLinesVisible(true);
		fJUnitResultsTree.setHeaderVisible(true);
		// relayout once, when the tree first requests its data
		fJUnitResultsTree.addListener(SWT.SetData, new Listener() {

			public void handleEvent(Event event) {
				// The listener removes itself first, so the layout runs only once, on the first
				// SetData.
				fJUnitResultsTree.removeListener(SWT.SetData, this);
				body.layout(true, true);
			}
		});

		TreeColumnLayout buildResultsTreeViewerColumnsLayout = new TreeColumnLayout();

		// Weights add up to 100: the name column gets 50, half the width, and each of the five
		// numeric columns gets 10. The indexes must match the constants the nodes use in
		// getColumnText and getColumnAsInt.
		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.NAME_COLUMN_TITLE, 50, SWT.LEAD, 0);

		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.TEST_COUNT_COLUMN_TITLE, 10, SWT.TRAIL,
				TEST_COUNT_COLUMN_INDEX);
		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.FAILURE_COUNT_COLUMN_TITLE, 10, SWT.TRAIL,
				FAILURE_COUNT_COLUMN_INDEX);
		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.ERROR_COUNT_COLUMN_TITLE, 10, SWT.TRAIL,
				ERROR_COUNT_COLUMN_INDEX);
		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.TIME_TAKEN_COLUMN_TITLE, 10, SWT.TRAIL,
				TIME_TAKEN_COLUMN_INDEX);
		createTreeColumn(fJUnitResultsTree, buildResultsTreeViewerColumnsLayout, BuildResultEditorMessages.RUN_ORDER_COLUMN_TITLE, 10, SWT.TRAIL,
				RUN_ORDER_COLUMN_INDEX);

		treeComposite.setLayout(buildResultsTreeViewerColumnsLayout);

		fViewer = new TreeViewer(fJUnitResultsTree);
		fViewer.setLabelProvider(new BuildLabelProvider());
		fViewer.setContentProvider(new JUnitContentProvider(fViewer));
		fViewer.setComparator(new BuildResultsTreeViewerComparator());
		// The default sort is run order, ascending. This needs the columns to exist already.
		TreeColumn runOrderColumn = fViewer.getTree().getColumn(RUN_ORDER_COLUMN_INDEX);
		fViewer.getTree().setSortColumn(runOrderColumn);
		fViewer.getTree().setSortDirection(SWT.UP);
		fViewer.addDoubleClickListener(createTreeViewerDoubleClickListener());
		final Image showSuccessImage = BuildCompositeImageRegistry.getImage(BuildUIPlugin.getImage("icons/view16/junit.gif"), BuildStatus.OK, true); //$NON-NLS-1$
		
		// The filter button starts in the state held by fShowSuccessNodes.
		createFilterButton(showSuccessImage, BuildResultEditorMessages.JUnitResultsPage_FILTER_TOOLTIP, toolbar, fSuccessNodeFilter, fViewer, fShowSuccessNodes);
		
		// The input is set last, so the first population already uses the comparator and the
		// filter.
		fViewer.setInput(new JUnitBuildResultNode(getContributions()));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void toggleFilter(boolean buttonSelected, StructuredViewer viewer, ViewerFilter filter) {
		// The field is updated before the superclass applies the filter, so it always reflects the
		// button.
		fShowSuccessNodes = buttonSelected;
		super.toggleFilter(buttonSelected, viewer, filter);
	}

	/**
	 * Creates a new TreeViewerDoubleClickListener
	 * @return the TreeViewerDoubleClickListener
	 */
	protected IDoubleClickListener createTreeViewerDoubleClickListener() {
		return new TreeViewerDoubleClickListener();
	}

	/**
	 * Add details about the selected test
	 * 
	 * @param body
	 * @param toolkit
	 */
	private void addDetails(Composite body, FormToolkit toolkit) {
		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText(BuildResultEditorMessages.JUnitResultsPage_Details);
		GridLayoutFactory.fillDefaults().applyTo(section);

		// Use the a fd with a top coordinate near the vertical center of the editor
		FormData fd = new FormData();

		fd.left = new FormAttachment(0, 0);
		// The top sits at 50% plus 7 pixels, matching the tree composite, which ends at 50%.
		fd.top = new FormAttachment(50, 7);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		section.setLayoutData(fd);

		fDetailBlock = createDetailBlock();
		section.setClient(fDetailBlock.createContents(section, toolkit, getEditor()));

		// Registered after fDetailBlock is assigned, because the listener writes to it.
		fViewer.addSelectionChangedListener(createSelectionChangedListener());
	}


	/**
	 * @return the detail block, protected to allow subclasses to override
	 */
	protected JUnitDetailBlock createDetailBlock() {
		return new JUnitDetailBlock();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Viewer getViewer() {
		return fViewer;
	}

	/**
	 * @return the first element of the tree viewer's selection
	 */
	protected Object getSelectedItem() {
		// Returns null when the selection is empty; every instanceof check in the callers then
		// fails.
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		return selection.getFirstElement();
	}
	
	
	
	/**
	 * Returns the copy strategy used for this viewer.
	 * The default returns FIRST, but subclasses may override this as needed.
	 * 
	 * @param control
	 * 
	 * @return the copy strategy
	 */
	@Override
	protected CopyStrategy getCopyStrategy(Control control) {
		return CopyStrategy.FIRST;
	}

	@Override
	protected String getCopyActionItemNameForSelectedItem(Control control) {
		Object selectedItem = getSelectedItem();
		// Anything that is not a component, suite or class node, including null, is named as a
		// test case.
		if(selectedItem instanceof JUnitComponentNode){
			return BuildResultEditorMessages.JUnitResultsPage_COMPONENT_NAME;	
		}
		else if(selectedItem instanceof JUnitTestSuiteNode){ 
			return BuildResultEditorMessages.JUnitResultsPage_TESTSUITE_NAME;
		}
		else if(selectedItem instanceof JUnitTestClassNode){ 
			return BuildResultEditorMessages.JUnitResultsPage_CLASS_NAME;
		}		
		else{ 
			return BuildResultEditorMessages.JUnitResultsPage_TESTCASE_NAME;			
		}
		
	}

	/**
	 * The index is an insert position, so columns must be created in ascending index order; SWT
	 * rejects an index greater than the current column count.
	 */
	protected void createTreeColumn(Tree tree, TreeColumnLayout buildResultsTreeViewerColumnsLayout, String columnName, int weight, int style, int columnIndex) {
		TreeColumn treeColumn = new TreeColumn(tree, style, columnIndex);
		treeColumn.setText(columnName);
		buildResultsTreeViewerColumnsLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
		treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn));
	}

	/**
	 * creates a new TreeViewerSelectionChangedListener
	 * @return the TreeViewerSelectionChangedListener
	 */
	protected ISelectionChangedListener createSelectionChangedListener() {
		return new TreeViewerSelectionChangedListener();
	}
	/**
	 * Creates a new SelectionListener
	 * @param treeColumn the column to allow sorting on when clicked
	 * @param tree the tree
	 * @return the SelectionListener
	 */
	protected SelectionListener createTreeColumnSelectionListener(TreeColumn treeColumn, Tree tree) {
		return new TreeColumnSelectionListener(treeColumn, tree);
	}
	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_buildresultjunit"; //$NON-NLS-1$
	}

}
