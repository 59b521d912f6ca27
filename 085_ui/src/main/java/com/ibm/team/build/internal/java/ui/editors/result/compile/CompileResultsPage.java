/*
 * Builds the compile page of a build result editor: a tree of compile results in the upper half
 * and a details section in the lower half that shows error or warning text for the selected node.
 * The constructor asks the superclass for contributions of the compile extended type, and both
 * filter flags start true only when containsFailures reports none for those contributions.
 * doCreatePageContent must build the tree before the details, because addDetails registers its
 * selection listener on fViewer, which addResultTree creates. Selecting one ICompileDetailProvider
 * node sets the radio buttons and hands the provider to the detail block. Opening a source node
 * opens its source file, and two toolbar filter buttons drive the success and warning filters.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildDeferredContentProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CompileResultsPage extends BuildResultPage {

	public static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.compilePageContextMenu";
	protected TreeViewer fViewer;
	protected Tree fCompileResultsTree;
	/**
	 * Created with the page, but its widgets exist only after addDetails calls createContents.
	 */
	private CompileDetailBlock fDetailBlock = new CompileDetailBlock();
	protected Button fShowErrorsButton;
	protected Button fShowWarningsButton;
	
	/**
	 * Mirror the state of the two toolbar filter buttons: they set each button's initial state and
	 * are updated in toggleFilter.
	 */
	protected boolean fShowSuccessNodes;
	protected boolean fShowWarningNodes;

	
	/**
	 * These indices are shared with CompileSourceNode, whose getColumnText and getColumnAsLong
	 * switch on them, so a column's index and its node values must change together.
	 */
	public static final int ERROR_COUNT_COLUMN_INDEX = 1;
	public static final int WARNING_COUNT_COLUMN_INDEX = 2;
	public static final int TIME_TAKEN_COLUMN_INDEX = 3;
	
	public CompileResultsPage(FormEditor editor, String id, String title, IBuildResultContext buildResultContext) {
		super(editor, id, title, new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID }, buildResultContext);
		// Both flags get the same value, so when the contributions contain failures, both filter
		// buttons start unselected.
		fShowSuccessNodes = fShowWarningNodes = !containsFailures(getContributions());
	}

	@Override
	public PageGroup getPageGroup() {
		return PageGroup.COMPILATION;
	}

	@Override
	protected void doCreatePageContent(Composite parent) {
		
		final FormToolkit toolkit = getManagedForm().getToolkit();
		// The border style is set before any widget is built, so that it takes effect on the
		// widgets the toolkit creates later.
		toolkit.setBorderStyle(SWT.BORDER);
		
		// manage a form layout for this page
		FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);
		
		// The result tree must come first: addDetails attaches its listener to fViewer and lays
		// its section out against the same 50% line.
		addResultTree(parent, toolkit);
		addDetails(parent, toolkit);
		
		createContextMenu(CONTEXT_MENU_ID, getSite());

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editor_buildresultcompile"); //$NON-NLS-1$
	}
	
	private void addResultTree(final Composite body, FormToolkit toolkit) {
		
		final Section section = toolkit.createSection(body, ExpandableComposite.TITLE_BAR);
		section.setText(Messages.CompileResultsPage_COMPILE_SECTION_TITLE);
		GridLayoutFactory.fillDefaults().applyTo(section);
		
		// toolbar
		ToolBar toolbar =  createToolbar(toolkit, section);
		section.setTextClient(toolbar);

		// Tree container
		final Composite treeComposite = toolkit.createComposite(body);
        
        // The title section spans the full width at the top, and its bottom edge is attached to
        // the tree container.
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(treeComposite);
        section.setLayoutData(formData);

        // The tree container runs from 7 pixels below the title section down to the vertical
        // middle of the page, which leaves the lower half for the details section.
        formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(section, 7);
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(50, 0);
        treeComposite.setLayoutData(formData);
        
        // Results tree
        
		fCompileResultsTree = toolkit.createTree(treeComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.VIRTUAL);
		fCompileResultsTree.setLinesVisible(true);
		fCompileResultsTree.setHeaderVisible(true);
		// re-layout once, when the tree first requests its data
		fCompileResultsTree.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				// The listener removes itself before relayouting, so the full relayout of the page
				// runs once, on the first data request, and not for every item.
				fCompileResultsTree.removeListener(SWT.SetData, this);
				body.layout(true, true);
			}
		});
		
		// TreeColumnLayout sizes the columns by weight on the tree's parent: 60, 20 and 20 add up
		// to 100, so the name column gets 60% of the width and each count column gets 20%.
		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();		
		createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.NAME_COLUMN_TITLE, 60, SWT.LEFT, 0);
		createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.ERROR_COUNT_COLUMN_TITLE, 20, SWT.RIGHT, ERROR_COUNT_COLUMN_INDEX);
		createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.WARNING_COUNT_COLUMN_TITLE, 20, SWT.RIGHT, WARNING_COUNT_COLUMN_INDEX);
		treeComposite.setLayout(treeColumnLayout);
		
		fViewer = new TreeViewer(fCompileResultsTree);
		fViewer.setLabelProvider(new BuildLabelProvider());
		fViewer.setContentProvider(new BuildDeferredContentProvider(fViewer));
		fViewer.setComparator(new BuildResultsTreeViewerComparator());

		// set sort column
		TreeColumn nameColumn = fViewer.getTree().getColumn(0);
		// This only sets the sort indicator on the name column, ascending; the order itself comes
		// from the comparator.
		fViewer.getTree().setSortColumn(nameColumn);
		fViewer.getTree().setSortDirection(SWT.UP);
		
		fViewer.addOpenListener(getOpenListener());
		
		// Add filters
		Image showSuccessImage = BuildCompositeImageRegistry.getImage(
				BuildUIPlugin.getImage("icons/view16/compile.gif"),  //$NON-NLS-1$
				BuildStatus.OK, true);
		
		Image showWarningImage = BuildCompositeImageRegistry.getImage(
				BuildUIPlugin.getImage("icons/view16/compile.gif"),  //$NON-NLS-1$
				BuildStatus.WARNING, false);
		
		// Each button starts in the state of its flag, so its initial state reflects whether the
		// contributions contain failures.
		createFilterButton(showSuccessImage, Messages.CompileResultsPage_SUCCESSFUL_PROJECTS_FILTER_TOOLTIP, toolbar, fSuccessNodeFilter, fViewer, fShowSuccessNodes);
		createFilterButton(showWarningImage, Messages.CompileResultsPage_PROJECT_WITH_WARNINGS_FILTER_TOOLTIP, toolbar, fWarningNodeFilter, fViewer, fShowWarningNodes);
		
		// set input
		fViewer.setInput(new CompileBuildResultNode(getContributions()));		
	}
	
	@Override
	protected void toggleFilter(boolean buttonSelected, StructuredViewer viewer, ViewerFilter filter) {
		// Any filter that is not the success filter is treated as the warning filter, so a third
		// filter would overwrite fShowWarningNodes.
		if (filter == fSuccessNodeFilter){
			fShowSuccessNodes = buttonSelected;
		} else {
			fShowWarningNodes = buttonSelected;
		}
		super.toggleFilter(buttonSelected, viewer, filter);
	}

	protected IOpenListener getOpenListener() {
		return new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Only a single selected CompileSourceNode opens a file; multiple selections and
				// other node kinds are ignored.
				if (selection.size() == 1) {
					Object element = selection.getFirstElement();
					if (element instanceof CompileSourceNode) {
						CompileSourceNode sourceNode = (CompileSourceNode)element;
						openSourceFile(sourceNode.getCompileSource());
					}
				}
			}
		};
	}
	
	protected boolean openSourceFile(final ICompileSource compileSource) {
		return JdtWorkspaceHelper.openSourceFile(compileSource, 1, getEditorSite());
	}

	/**
	 * The listener is attached only to the errors button. SWT sends selection events to both radio
	 * buttons of a group when the choice changes, so switching to warnings also reaches it, and it
	 * then shows the single selected provider again with the new choice.
	 */
	protected SelectionAdapter fRadioListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
			if (selection.size() == 1){
				if (selection.getFirstElement() instanceof ICompileDetailProvider){
					setDetailProvider((ICompileDetailProvider)selection.getFirstElement(), fShowErrorsButton.getSelection());
				}
			}
		}
	};
	
	/**
	 * The selection listener passes null to clear the detail block when no single provider is
	 * selected.
	 */
	protected void setDetailProvider(ICompileDetailProvider provider, boolean showErrors) {
		fDetailBlock.setDetailProvider(provider, showErrors);
	}
	
	private void addDetails(final Composite body, FormToolkit toolkit) {
		final Section section = toolkit.createSection(body, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		section.setDescription(Messages.CompileResultsPage_OUTPUT_SECTION_DESCRIPTION);
		section.setText(Messages.CompileResultsPage_OUTPUT_SECTION_TITLE);
		GridLayoutFactory.fillDefaults().applyTo(section);

		FormData formData = new FormData();
	    formData.left = new FormAttachment(0, 0);
	    // The section starts 7 pixels below the middle of the page, matching the gap between the
	    // title section and the tree above it.
	    formData.top = new FormAttachment(50, 7);
	    formData.right = new FormAttachment(100, 0);
	    formData.bottom = new FormAttachment(100, 0);
	    section.setLayoutData(formData);
	    
		final Composite composite = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		// Grabs all spare space but asks for at least 300 by 150 pixels for the detail area.
		GridDataFactory.fillDefaults().grab(true, true).minSize(300, 150).applyTo(composite);
		
		section.setClient(composite);
		
		final Composite radioComposite = toolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radioComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(radioComposite);

		fShowErrorsButton = toolkit.createButton(radioComposite,
				Messages.CompileResultsPage_ERRORS_BUTTON_TITLE, SWT.RADIO);
		// Errors are the default view until a selection chooses otherwise.
		fShowErrorsButton.setSelection(true);
		fShowErrorsButton.addSelectionListener(fRadioListener);

		fShowWarningsButton = toolkit.createButton(radioComposite,
				Messages.CompileResultsPage_WARNINGS_BUTTON_TITLE, SWT.RADIO);
		
		// create the detail block
		fDetailBlock.createContents(composite, toolkit, getEditor());
		
		// listen to selection changes
		fViewer.addSelectionChangedListener(getSelectionChangedListener());		
	}
	
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				if (selection.size() == 1) {
					// Selection events raised while a filter is being removed are ignored, which
					// keeps the current details shown.
					if (inRemoveFilterCall()) {
						// Don't do anything - this is caused by removing a filter
						return;
					}
					Object element = selection.getFirstElement();
					if (element instanceof ICompileDetailProvider) {
						ICompileDetailProvider provider = (ICompileDetailProvider) element;
						// Errors take precedence: a node with both kinds shows errors. A node with
						// neither kind keeps the radio choice it had before.
						if (provider.hasErrors()) {
							fShowWarningsButton.setSelection(false);
							fShowErrorsButton.setSelection(true);
						} else if (provider.hasWarnings()) {
							fShowWarningsButton.setSelection(true);
							fShowErrorsButton.setSelection(false);
						}
						setDetailProvider(
								(ICompileDetailProvider) element,
								fShowErrorsButton.getSelection());
						return;
					}
				}
				// An empty selection, a multiple selection or a node that gives no details clears
				// the detail block.
				setDetailProvider(null, false);
			}
		};
	}

	@Override
	protected String getCopyActionItemNameForSelectedItem(Control control) {
		Object selectedItem = getSelectedItem();
		// Component nodes, package nodes of type "plugin" and other package nodes get their own
		// labels; every other item, including no selection, is named as a file.
		if(selectedItem instanceof CompileComponentNode) {
			return Messages.CompileResultsPage_COMPONENT_NAME;
		} else if (selectedItem instanceof CompilePackageNode){
			if (((CompilePackageNode)selectedItem).getPackageType().equals("plugin")) { //$NON-NLS-1$
				return Messages.CompileResultsPage_PLUGIN_NAME;
			} else {
				return Messages.CompileResultsPage_PACKAGE_NAME;
			}
		}
		return Messages.CompileResultsPage_FILENAME;
	}

	@Override
	protected CopyStrategy getCopyStrategy(Control control) {
		// The results tree uses the FIRST copy strategy and every other control uses DEFAULT.
		return control == getCompileResultsTree() ? CopyStrategy.FIRST: CopyStrategy.DEFAULT;
	}
	
	protected Object getSelectedItem() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		// Returns null when the selection is empty.
		return selection.getFirstElement();
	}

	protected Tree getCompileResultsTree() {
		return fCompileResultsTree;
	}
	
	@Override
	protected Viewer getViewer() {
		return fViewer;
	}
	
	protected void createTreeColumn(Tree tree, TreeColumnLayout layout, String columnName, int weight, int style, int index){
		// The column is inserted at the given index, and the page creates the columns in order 0,
		// 1, 2, so each index is also the column's position.
		TreeColumn treeColumn = new TreeColumn(tree, style, index);
		layout.setColumnData(treeColumn, new ColumnWeightData(weight));
		treeColumn.setText(columnName);  
		treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn));
	}
	
	@Override
	protected String getContextHelpId() {		
		// The same help context ID that doCreatePageContent sets on the page.
		return "com.ibm.team.build.ui.editor_buildresultcompile"; //$NON-NLS-1$
	}

	/**
	 * Filter on success nodes
	 */
	protected ViewerFilter fSuccessNodeFilter = new ViewerFilter() {
		// Keeps only compile nodes that have errors or warnings; elements that are not compile
		// tree nodes always pass. The cast to IDeferredBuildTreeNode is valid because
		// ICompileTreeNode extends it.
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof ICompileTreeNode) {
				IDeferredBuildTreeNode node = (IDeferredBuildTreeNode)element;
				return node.hasProblems();
			}
			return true;
		}
	};

	/**
	 * Filter on warnings nodes
	 */
	protected ViewerFilter fWarningNodeFilter = new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof ICompileTreeNode) {
				ICompileTreeNode node = (ICompileTreeNode)element;
				// Rejects nodes that have warnings but no errors: a node with 0 errors and 3
				// warnings is hidden, while one with 1 error and 3 warnings stays visible.
				if (node.hasWarnings() && !node.hasErrors()) {
					return false;
				}
				return true;
			}
			return true;
		}
	};
}
