package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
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
 * Shows the jUnit test results and failure details
 * 
 */
public class JUnitResultsPage extends BuildResultPage {
   
    protected IAction fOpenAction;
    
    public static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.junitPageContextMenu"; //$NON-NLS-1$

    /**
     * The filtering of success nodes is allowed by default.  However, if there
     * are no failures in the build we'll start off with the filter turned off.
     */
    protected boolean fShowSuccessNodes;
    
    /** The column index of the test column */
    public static final int TEST_COUNT_COLUMN_INDEX = 1;
    /** The column index of the failure column */
    public static final int FAILURE_COUNT_COLUMN_INDEX = 2;
    /** The column index of the error column */
    public static final int ERROR_COUNT_COLUMN_INDEX = 3;
    /** The column index of the time taken column */
    public static final int TIME_TAKEN_COLUMN_INDEX = 4;
    /** The column index of the run order column */
    public static final int RUN_ORDER_COLUMN_INDEX = 5;

    private JUnitDetailBlock fDetailBlock;
    private TreeViewer fViewer;
    private Tree fJUnitResultsTree;

    public JUnitResultsPage(FormEditor editor, String id, String title, IBuildResultContext buildResultContext) {
        super(editor, id, title, new String[]{IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID}, buildResultContext);
    	// The open action is added to the context menu only when exactly one IJUnitDetailProvider
    	// is selected, because openSelection casts the selected item to that type.
    	fOpenAction = new Action(BuildResultEditorMessages.JUnitResultsPage_OPEN_ACTION_NAME) {
			@Override
			public void run() {
				openSelection(getSelectedItem());
			}
    	};
    	// Runs after the base constructor has stored the contributions. If the build has no
    	// failures, success nodes are shown from the start. Otherwise the success filter starts
    	// switched on.
    	fShowSuccessNodes = !containsFailures(getContributions());
    }
    
    public AbstractBuildResultPage.PageGroup getPageGroup() {
        return AbstractBuildResultPage.PageGroup.TESTS;
    }
    
	protected boolean addActionsToContextMenu(IMenuManager manager) {
		// A multiple selection or a node that is not a detail provider gets no open entry, so
		// openSelection is never handed an item it cannot cast.
		if (getSelectionCount() == 1 && getSelectedItem() instanceof IJUnitDetailProvider) {
			manager.add(fOpenAction);
			return true;
		}
		return false;
	}

    /**
     * Listen for tree view changes to update the detail pane.
     */
    private final class TreeViewerSelectionChangedListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
        	IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection.size() == 1) {
                Object element = selection.getFirstElement();
                // If we are currently in a call to remove a filter, then
                // we should not be updating the details panel.
                if (inRemoveFilterCall()) {
                	return;
                }
				if (element instanceof IJUnitDetailProvider) {
                    fDetailBlock.setDetailProvider((IJUnitDetailProvider) element, getBuildResultContext().getTeamRepository());
                    return;
                }
            }
            // No selection, a multiple selection, or a node that is not a detail provider all
            // clear the detail pane.
            fDetailBlock.setDetailProvider(null, null);
        }
    }
    
	/**
	 * Precondition: selectedItem must be an IJUnitDetailProvider, or the cast throws. Only test
	 * case nodes carry a detail string. A location line such as "At::src/Foo.java::42" then opens
	 * that file at line 42. Without one, the class is looked up by name. A non-empty test name
	 * also selects the matching test method, while an empty name opens only the class.
	 */
	protected void openSelection(Object selectedItem) {
		IJUnitDetailProvider provider = (IJUnitDetailProvider) selectedItem;
		String detailString = null;

		if (provider instanceof JUnitTestCaseNode) {
			if (((JUnitTestCaseNode) provider).getDetailString() != null) {
				detailString = UntiTestLocationUtils.getLocationInfo(((JUnitTestCaseNode) provider).getDetailString());
			}
		}
		if (provider.getJUnitName().length() > 0) {
			if (detailString != null) {
				openJUnitSourceFile(detailString, provider.getJUnitClassName(), provider.getJUnitName(), getEditorSite());
			} else {
				openJUnitSourceFile(provider.getJUnitClassName(), provider.getJUnitName(), getEditorSite());
			}
		} else {
			if (detailString != null) {
				openJavaSourceFile(detailString, provider.getJUnitClassName(), getEditorSite());
			} else {
				openJavaSourceFile(provider.getJUnitClassName(), getEditorSite());
			}
		}
	}

	/**
	 * Open the Java source file with the specified class name.
	 * Specify the test name so that After openening the type, the editor will select the matching test method.
	 * 
	 * @param fullName Full name of the class
	 * @param testName Name of the test to match
	 * @param editorSite The site of the editor
	 */
	protected void openJUnitSourceFile(String fullName, String testName, IEditorSite editorSite) {
		JdtWorkspaceHelper.openJUnitSourceFile(fullName, testName, editorSite);
	}

	/**
	 * Open the Java source file with the specified class name.
	 * 
	 * @param fullName Full name of the class
	 * @param editorSite The site of the editor
	 */
	protected void openJavaSourceFile(String fullName, IEditorSite editorSite) {
		// With no location information the file opens at line 1.
		JdtWorkspaceHelper.openJavaSourceFile(fullName, 1, editorSite);
	}

	/**
	 * Open the Java source file in the specified file path.
	 * Specify the class name and the test name so that After openening the file, 
	 * the editor will select the matching test method.
	 * 
	 * @param stack Location information taken from the test details
	 * @param fullName Full name of the class
	 * @param testName Name of the test to match
	 * @param editorSite The site of the editor
	 */
	protected boolean openJUnitSourceFile(String stack, String fullName, String testName, IEditorSite editorSite) {
		// If the location does not split into exactly three parts, the file path passed on is
		// null. A missing or non-numeric line number falls back to 1.
		return JdtWorkspaceHelper.openJUnitSourceFile(UntiTestLocationUtils.getFilePath(stack), 
				UntiTestLocationUtils.getLineLocation(stack), fullName, testName, editorSite);
	}

	/**
	 * Open the Java source file in the specified file path.
	 * 
	 * @param stack Location information taken from the test details
	 * @param fullName Full name of the class
	 * @param editorSite The site of the editor
	 */
	protected boolean openJavaSourceFile(String stack, String fullName, IEditorSite editorSite) {
		return JdtWorkspaceHelper.openJavaSourceFile(UntiTestLocationUtils.getFilePath(stack), 
				fullName, 1, editorSite) ;
	}

	/**
	 * Opening by double-click or Enter acts only on test case nodes. The context menu action also
	 * accepts other detail providers.
	 */
	private final class TreeViewerOpenListener implements IOpenListener {
		public void open(OpenEvent event) {
			Object element = getSelectedItem();
			if (element instanceof JUnitTestCaseNode) {
				openSelection(element);
			}
		}
	}
    
    /**
     * Listen for tree column selection to toggle the sort order.
     *
     */
    private final class TreeColumnSelectionListener implements SelectionListener {
		private final TreeColumn fTreeColumn;
		private final Tree fTree;

		private TreeColumnSelectionListener(TreeColumn treeColumn, Tree tree) {
			fTreeColumn = treeColumn;
			fTree = tree;
		}

		public void widgetSelected(SelectionEvent e) {
            // Clicking the current sort column flips its direction. Clicking another column makes
            // it the sort column, starting DOWN.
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

            // Persist the expanded elements to restore later
            Object[] expandedElements = fViewer.getExpandedElements();
            fViewer.refresh(false);
            fViewer.setExpandedElements(expandedElements);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Hides deferred tree nodes that have no failures or errors. Any other element always passes.
     */
    protected ViewerFilter fSuccessNodeFilter = new ViewerFilter() {
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof IDeferredBuildTreeNode) {
                return ((IDeferredBuildTreeNode) element).hasProblems();
            }
            return true;
        }
    };
    
    /**
     * Create the page content.
     * 
     * @param parent
     *            The parent for this page
     */
    protected void doCreatePageContent(Composite parent) {
        FormToolkit toolkit = getManagedForm().getToolkit();
        toolkit.setBorderStyle(SWT.BORDER);
        
        FormLayout formLayout = new FormLayout();
        parent.setLayout(formLayout);
        
        // Results
        addResultTree(parent, toolkit);
        
        // Selected test run details
        addDetails(parent, toolkit);

        createContextMenu(CONTEXT_MENU_ID, getSite());
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editor_buildresultjunit"); //$NON-NLS-1$
    }

    private void addResultTree(final Composite body, FormToolkit toolkit) {
        // Section
        Section section = toolkit.createSection(body, Section.TITLE_BAR);
        section.setText(BuildResultEditorMessages.JUnitResultsPage_JUnitTests);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(section);
        ToolBar toolbar = createToolbar(toolkit, section);
        section.setTextClient(toolbar);

        Composite treeComposite = toolkit.createComposite(body);
        FormData formData = new FormData();
        // The section fills the full width at the top. The tree sits 7 pixels below it and ends at
        // 50% of the body height. The details section starts at 50% plus 7 pixels.
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(treeComposite);
        section.setLayoutData(formData);
        
        formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(section, 7);
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(50, 0);
        treeComposite.setLayoutData(formData);

        // SWT.VIRTUAL fills items on demand, raising SWT.SetData for each one as it is first
        // needed.
        fJUnitResultsTree = toolkit.createTree(treeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        fJUnitResultsTree.setLinesVisible(true);
        fJUnitResultsTree.setHeaderVisible(true);
        
        // We set the column width layout once the tree first requests item data.
		fJUnitResultsTree.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				// The listener removes itself on the first SetData, so the forced layout runs only
				// once.
				fJUnitResultsTree.removeListener(SWT.SetData, this);
				// We layout the body and force updating the column
				// widths to be the width declared in the
				// treeColumnLayout.
				body.layout(true, true);
			}
		});

        // Create table columns with specified column layout data.
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // Columns must be created in ascending index order, since SWT rejects an index greater
        // than the current column count. The weights 50 + 5 × 10 = 100 give the name column half
        // the width. The indexes match the column numbers used by the tree nodes' getColumnText.
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.NAME_COLUMN_TITLE, 50, SWT.LEFT, 0);
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.TEST_COUNT_COLUMN_TITLE, 10, SWT.RIGHT, TEST_COUNT_COLUMN_INDEX);
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.FAILURE_COUNT_COLUMN_TITLE, 10, SWT.RIGHT, FAILURE_COUNT_COLUMN_INDEX);
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.ERROR_COUNT_COLUMN_TITLE, 10, SWT.RIGHT, ERROR_COUNT_COLUMN_INDEX);
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.TIME_TAKEN_COLUMN_TITLE, 10, SWT.RIGHT, TIME_TAKEN_COLUMN_INDEX);
        createTreeColumn(fJUnitResultsTree, treeColumnLayout, BuildResultEditorMessages.RUN_ORDER_COLUMN_TITLE, 10, SWT.RIGHT, RUN_ORDER_COLUMN_INDEX);
        treeComposite.setLayout(treeColumnLayout);
        
        fViewer = new TreeViewer(fJUnitResultsTree);
        fViewer.setLabelProvider(new BuildLabelProvider());
        fViewer.setContentProvider(new JUnitContentProvider(fViewer));
        fViewer.setComparator(new BuildResultsTreeViewerComparator());
        // Set sort column to Run Order
        TreeColumn runOrderColumn = fViewer.getTree().getColumn(RUN_ORDER_COLUMN_INDEX);
        fViewer.getTree().setSortColumn(runOrderColumn);
        fViewer.getTree().setSortDirection(SWT.UP);
        fViewer.addOpenListener(createTreeViewerOpenListener());
        
        // We should only show the test case success nodes if all of the non-test case nodes have success, meaning no failures.
        Image showSuccessImage  = BuildCompositeImageRegistry.getImage(BuildUIPlugin.getImage("icons/obj16/test_obj.gif"),BuildStatus.OK,true); //$NON-NLS-1$
        // The filter button starts in the state held by fShowSuccessNodes, which the constructor
        // set from the failure check.
        createFilterButton(showSuccessImage, BuildResultEditorMessages.JUnitResultsPage_FILTER_TOOLTIP, toolbar, fSuccessNodeFilter, fViewer,
                fShowSuccessNodes);

        // Set input
        fViewer.setInput(new JUnitBuildResultNode(getContributions()));
        
    }
    
    protected void toggleFilter(boolean filterOn, StructuredViewer viewer, ViewerFilter filter) {
    	// Records the new filter state before the base class applies the filter.
    	fShowSuccessNodes = filterOn;
        super.toggleFilter(filterOn, viewer, filter);
        
    }    

    protected IOpenListener createTreeViewerOpenListener() {
		return new TreeViewerOpenListener();
	}

	private void addDetails(Composite body, FormToolkit toolkit) {
        // Section
        Section section = toolkit.createSection(body, Section.TITLE_BAR);
        section.setText(BuildResultEditorMessages.JUnitResultsPage_Details);
        GridLayoutFactory.fillDefaults().applyTo(section);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        // Matches the tree composite, whose bottom is at 50%, leaving the same 7-pixel gap used
        // above the tree.
        formData.top = new FormAttachment(50, 7);
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(100, 0);
        section.setLayoutData(formData);

        fDetailBlock = createDetailBlock();
        // The detail block must exist before the selection listener is added, because that
        // listener calls fDetailBlock on every selection change.
        section.setClient(fDetailBlock.createContents(section, toolkit, getEditor()));
        
        fViewer.addSelectionChangedListener(createSelectionChangedListener());	
    }

    protected JUnitDetailBlock createDetailBlock() {
    	return new JUnitDetailBlock();
	}

	@Override
    protected Viewer getViewer() {
        return fViewer;
    }

    /**
     * Returns null when the selection is empty.
     */
    protected Object getSelectedItem() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        return selection.getFirstElement();
    }
    
    protected int getSelectionCount() {
        return ((IStructuredSelection) fViewer.getSelection()).size();
    }
    
    protected CopyStrategy getCopyStrategy(Control currentFocusControl) {
        return CopyStrategy.FIRST;
    }

    /**
     * The checks run from component down to test class. Anything else, including an empty
     * selection, is named as a test case.
     */
    protected String getCopyActionItemNameForSelectedItem(Control currentFocusControl) {
        Object selectedItem = getSelectedItem();
        if (selectedItem instanceof JUnitComponentNode) {
            return BuildResultEditorMessages.JUnitResultsPage_COMPONENT_NAME;
        }
        if (selectedItem instanceof JUnitTestSuiteNode) {
            return BuildResultEditorMessages.JUnitResultsPage_TESTSUITE_NAME;
        }
        if (selectedItem instanceof JUnitTestClassNode) {
            return BuildResultEditorMessages.JUnitResultsPage_CLASS_NAME;
        }
        return BuildResultEditorMessages.JUnitResultsPage_TESTCASE_NAME;
    }

	protected void createTreeColumn(Tree tree, TreeColumnLayout layout, String columnName, int layoutSize, int alignment, int columnIndex) {
		// Create column
		TreeColumn treeColumn = new TreeColumn(tree, alignment, columnIndex);
		treeColumn.setText(columnName);
		layout.setColumnData(treeColumn, new ColumnWeightData(layoutSize));
		treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn));
	}

    protected ISelectionChangedListener createSelectionChangedListener() {
		return new TreeViewerSelectionChangedListener();
	}
	
    protected SelectionListener createTreeColumnSelectionListener(TreeColumn treeColumn, Tree tree) {
		return new TreeColumnSelectionListener(treeColumn, tree);
	}
    
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_buildresultjunit"; //$NON-NLS-1$
    }
}
