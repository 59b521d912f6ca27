package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildDeferredContentProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.CompileSourceHelper;
import com.ibm.team.build.internal.ui.helper.WorkspaceHelper;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * "Compile" tab for the Build Results Editor
 * 
 */
public class CompileResultsPage extends BuildResultPage {
	
	/**
	 * Registered in doCreatePageContent as the id of this page's tree context menu.
	 */
	public static final String CONTEXT_MENU_ID= "com.ibm.team.build.ui.compilePageContextMenu";//$NON-NLS-1$

	/** The index of the column showing the number of errors for an item */
	public static final int ERROR_COUNT_COLUMN_INDEX= 1;

	/** The index of the column showing the number of warnings for an item */
	public static final int WARNING_COUNT_COLUMN_INDEX= 2;

	/** The index of the column which shows the time taken for an item */
	public static final int TIME_TAKEN_COLUMN_INDEX = 3;

	protected TreeViewer fViewer;

	protected Tree fCompileResultsTree;

	// Screen controls
	private CompileDetailBlock fDetailBlock = new CompileDetailBlock();

	protected Button fShowErrorsButton;
	protected Button fShowWarningsButton;

	/**
	 * Flag indicating whether successful nodes are shown
	 */
	protected boolean fShowSuccessNodes;

	/**
	 * Flag indicating whether warning nodes are shown
	 */
	protected boolean fShowWarningNodes;

	/**
	 * Constructor. This will create the page and initialize it.
	 * 
	 * @param editor
	 *            The editor that contains this page.
	 * @param id
	 *            The id for this page.
	 * @param title
	 *            The title for this page.
	 * @param buildResultContext
	 *            The build result for the build being shown.
	 */
	public CompileResultsPage(FormEditor editor, String id, String title, IBuildResultContext buildResultContext) {
		super(editor, id, title, new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID }, buildResultContext);
		// Both filter flags get the same starting value: true only when containsFailures finds
		// none in this page's contributions. They are read once, when the toolbar filter buttons
		// are created.
		fShowSuccessNodes = fShowWarningNodes = !containsFailures(getContributions());
	}

	/*
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultPage#getPageGroup()
	 */
	@Override
	public AbstractBuildResultPage.PageGroup getPageGroup() {
		return AbstractBuildResultPage.PageGroup.COMPILATION;
	}

	/*
	 * @see com.ibm.team.build.ui.editors.result.BuildResultPage#doCreatePageContent(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void doCreatePageContent(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		toolkit.setBorderStyle(SWT.BORDER);

		// FormLayout is required because the sections and the tree composite are placed with
		// FormData attachments below.
		parent.setLayout(new FormLayout());

		// addResultTree must run before addDetails. addDetails adds its listener to fViewer, and
		// its section is placed against the same 50% line that bounds the tree.
		addResultTree(parent, toolkit);
		addDetails(parent, toolkit);

		// create the context menu
		createContextMenu(CONTEXT_MENU_ID, getSite());

		// This help id is repeated in getContextHelpId, so change both together.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.editor_buildresultcompile"); //$NON-NLS-1$
	}

	/*
	 * Creates the top compile result tree
	 */
	private void addResultTree(final Composite body, final FormToolkit toolkit) {
        
        // Add the section with a local toolbar
        Section section= toolkit.createSection(body, Section.TITLE_BAR);
        section.setText(Messages.CompileResultsPage_COMPILE_SECTION_TITLE); 
        GridLayoutFactory.fillDefaults().applyTo(section);
        ToolBar toolbar= createToolbar(toolkit, section);
        section.setTextClient(toolbar);
        
        // Create the composite to hold the section and to maintain tree sizing
		final Composite treeComposite = toolkit.createComposite(body);
        
		// Layout everything
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		// The section's bottom is tied to the tree composite, which in turn hangs 7 pixels below
		// the section.
		formData.bottom = new FormAttachment(treeComposite);
        section.setLayoutData(formData); 
        
        formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(section, 7);
		formData.right = new FormAttachment(100, 0);
		// The tree takes the upper half of the body. The details section starts at 50% plus 7
		// pixels.
		formData.bottom = new FormAttachment(50, 0);
        treeComposite.setLayoutData(formData); 

		// SWT.VIRTUAL means items are filled on demand through SWT.SetData events, which the
		// listener below relies on.
		fCompileResultsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.VIRTUAL);
		fCompileResultsTree.setLinesVisible(true);
		fCompileResultsTree.setHeaderVisible(true);

		// Expand the tree when its parent is first displayed if we can.
        // Otherwise, the table never gets vertical scroll bars and the table doesn't look integrated with
        // the Details section 
		fCompileResultsTree.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				// The listener removes itself on the first SetData so that the full relayout of
				// the body happens once, not for every item that is filled.
				fCompileResultsTree.removeListener(SWT.SetData, this);
				body.layout(true, true);
			}
		});
		
		// TreeColumnLayout sizes the columns by weight. Here name gets 60 and the two counts 20
		// each, so 60%, 20% and 20% of the width.
		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();

        // Create the first column with a left alignment and specify the column 
        // number so we can sort on it later.
        createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.NAME_COLUMN_TITLE, 60, SWT.LEFT, 0);

        // Create the remaining columns with a right alignment
        createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.ERROR_COUNT_COLUMN_TITLE, 20, SWT.RIGHT, ERROR_COUNT_COLUMN_INDEX);
        createTreeColumn(fCompileResultsTree, treeColumnLayout, BuildResultEditorMessages.WARNING_COUNT_COLUMN_TITLE, 20, SWT.RIGHT, WARNING_COUNT_COLUMN_INDEX);
        
		// This layout only works if the tree is the sole child of treeComposite.
		treeComposite.setLayout(treeColumnLayout);

		fViewer = new TreeViewer(fCompileResultsTree);
		fViewer.setLabelProvider(new BuildLabelProvider());
		fViewer.setContentProvider(new BuildDeferredContentProvider(fViewer));
		fViewer.setComparator(new BuildResultsTreeViewerComparator());

        // Specify that sorting will start out with the name column and will be done in ascending order
        TreeColumn nameColumn = fViewer.getTree().getColumn(0);
        // This only sets the header's sort indicator to name, ascending.
        fViewer.getTree().setSortColumn(nameColumn);
        fViewer.getTree().setSortDirection(SWT.UP);

        fViewer.addDoubleClickListener(getDoubleClickListener());

		// Both filter icons overlay a build status on the same compile icon, with OK for the
		// success filter and WARNING for the warning filter.
		Image showSuccessImage = BuildCompositeImageRegistry.getImage(BuildUIPlugin.getImage("icons/view16/compile.gif"), BuildStatus.OK, true); //$NON-NLS-1$
		Image showWarningImage = BuildCompositeImageRegistry.getImage(BuildUIPlugin.getImage("icons/view16/compile.gif"), BuildStatus.WARNING, false); //$NON-NLS-1$

		// Each button starts from its flag. toggleFilter tells the two apart by comparing filter
		// identity.
		createFilterButton(showSuccessImage, Messages.CompileResultsPage_SUCCESSFUL_PROJECTS_FILTER_TOOLTIP, toolbar, fSuccessNodeFilter, fViewer, fShowSuccessNodes);
		createFilterButton(showWarningImage, Messages.CompileResultsPage_PROJECT_WITH_WARNINGS_FILTER_TOOLTIP, toolbar, fWarningNodeFilter, fViewer, fShowWarningNodes);

		// The input is set last, after the providers, comparator, sort column and filters are in
		// place.
		fViewer.setInput(new CompileBuildResultNode(getContributions()));
	}

	/*
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#toggleFilter(boolean, org.eclipse.jface.viewers.StructuredViewer, org.eclipse.jface.viewers.ViewerFilter)
	 */
	@Override
	protected void toggleFilter(boolean buttonSelected, StructuredViewer viewer, ViewerFilter filter) {
		// The comparison is by identity, so any filter other than fSuccessNodeFilter updates the
		// warning flag.
		if (filter == fSuccessNodeFilter) {
			fShowSuccessNodes = buttonSelected;
		} else {
			fShowWarningNodes = buttonSelected;
		}
		
		// The flags are updated before the base class applies or removes the filter.
		super.toggleFilter(buttonSelected, viewer, filter);
	}
	
	/**
	 * Returns the listener to be used when the tree is double clicked.  
	 * All subclasses of this class should also override or enhance 
	 * getSelectionChangedListener().
	 * 
	 * @return the listener to be used when the tree is double clicked.
	 */
	protected IDoubleClickListener getDoubleClickListener() {
		return new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if(selection.size() == 1) {
					Object element = selection.getFirstElement();
					if(element instanceof CompileSourceNode) {
						CompileSourceNode sourceNode = (CompileSourceNode)element;
						String fullTypeName = CompileSourceHelper.getFullyQualifiedTypeName(sourceNode.getCompileSource());
						openJavaSourceFile(fullTypeName);
					}
				}	
			}
		};
	}
	
	/**
	 * Open the java source file for the given fully qualified type name.
	 * 
	 * @param fullyQualifiedTypeName the fully qualified type name to open.  Must not be null.
	 * @return <code>true</code> if the open worked, <code>false</code> otherwise.
	 */
	protected boolean openJavaSourceFile(String fullyQualifiedTypeName) {
		// The file is opened at line 1.
		return WorkspaceHelper.openJavaSourceFile(fullyQualifiedTypeName, 1, getEditorSite());
	}
	
    /**
     * Radio button listener. Updates the details when selection has changed.
     */
    protected SelectionAdapter fRadioListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
			if(selection.size() == 1) {
				Object element = selection.getFirstElement();
				if(element instanceof ICompileDetailProvider) {
					// false here means the warnings are shown.
					setDetailProvider((ICompileDetailProvider)element, fShowErrorsButton.getSelection());
				}
			}	
		}    	
    };
    
	/**
	 * Re-sets the details provider for this page
	 * 
	 * @param provider
	 * @param showErrors
	 */
	protected void setDetailProvider(ICompileDetailProvider provider, boolean showErrors) {
		fDetailBlock.setDetailProvider(provider, showErrors);
	}
	
	/**
	 * Creates the "Details" section of the editor. This includes the radio buttons to
	 * choose between errors and warnings and the details being shown.
	 * @param body The composite that is the parent of this part.
	 * @param toolkit The FormToolkit to use to create the form controls for this part.
	 */
	private void addDetails(Composite body, FormToolkit toolkit) {
        // Add the second section for the compile output text
        Section outputSection = toolkit.createSection(body, Section.TITLE_BAR | Section.DESCRIPTION);
        outputSection.setDescription(Messages.CompileResultsPage_OUTPUT_SECTION_DESCRIPTION); 
        outputSection.setText(Messages.CompileResultsPage_OUTPUT_SECTION_TITLE); 
        GridLayoutFactory.fillDefaults().applyTo(outputSection);
        
        // Layout everything
        FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(50, 7);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
        outputSection.setLayoutData(formData); 
        
        Composite composite = toolkit.createComposite(outputSection);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        // The details area never shrinks below 300x150 pixels.
        GridDataFactory.fillDefaults().grab(true, true).minSize(300, 150).applyTo(composite);
        outputSection.setClient(composite);

        Composite radioComposite = toolkit.createComposite(composite);
        // Two columns put the errors and warnings radios side by side.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radioComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(radioComposite);

        fShowErrorsButton = toolkit.createButton(radioComposite, Messages.CompileResultsPage_ERRORS_BUTTON_TITLE, SWT.RADIO);
        // Errors are shown by default.
        fShowErrorsButton.setSelection(true);
        fShowErrorsButton.addSelectionListener(fRadioListener);

        fShowWarningsButton = toolkit.createButton(radioComposite, Messages.CompileResultsPage_WARNINGS_BUTTON_TITLE, SWT.RADIO);
        
        fDetailBlock.createContents(composite, toolkit, getEditor());	
		
		// The listener is added here because it writes to the radio buttons, which exist only
		// after this point.
		fViewer.addSelectionChangedListener(getSelectionChangedListener());
	}

	/**
	 * Returns the listener to be used when selection on the tree changes.
	 * 
	 * @return the listener to be used when selection on the tree changes.
	 */
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if(selection.size() == 1) {

					// While the base class is removing a filter, selection changes are ignored and
					// the current details stay as they are.
					if (inRemoveFilterCall()) {
						return;
					}
					
					Object element = selection.getFirstElement();
					if(element instanceof ICompileDetailProvider) {
						ICompileDetailProvider provider  = (ICompileDetailProvider)element;
						
						// Update the radio button if needed
						if (provider.hasErrors()) {
							fShowWarningsButton.setSelection(false);
							fShowErrorsButton.setSelection(true);
						} else if (provider.hasWarnings()) {
							fShowWarningsButton.setSelection(true);
							fShowErrorsButton.setSelection(false);
						}
						
						setDetailProvider((ICompileDetailProvider)element, fShowErrorsButton.getSelection());						
						return;
					}
				}	
				// Otherwise clear the details provider
				setDetailProvider(null, false);
			}
		};
	}

	/**
	 * Returns the selected item in the tree.
	 * @return The currently selected item, or <code>null</code> if no item in the tree is currently selected.
	 */
	protected Object getSelectedItem() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		// For an empty selection getFirstElement returns null.
		return selection.getFirstElement();
	}

	/**
	 * Returns the tree used to show the top level build result.
	 * @return The tree used to show the top level build result.
	 */
	protected Tree getCompileResultsTree() {
		return fCompileResultsTree;
	}

	/**
	 * Returns the copy strategy to use when copying text in this page to the clipboard.
	 * @param control The control from which we are copying text. This is the control
	 * that has the focus when we invoke copy on the page.
	 * @return The copy strategy to use when copying text in this page to the clipboard.
	 */
	@Override
	protected BuildResultPage.CopyStrategy getCopyStrategy(Control control) {
		// Copying from the compile tree uses the FIRST strategy. Every other control uses DEFAULT.
		return control == getCompileResultsTree() ? BuildResultPage.CopyStrategy.FIRST : BuildResultPage.CopyStrategy.DEFAULT;
	}

	/**
	 * Returns a generic item name to use in the Copy operation label for the selected
	 * item in the form control that has focus.
	 * @param focusControl The form control that has focus.
	 * @return A generic item name to use in the Copy operation for the selected item in
	 * the form control that has focus.
	 */
	@Override
	protected String getCopyActionItemNameForSelectedItem(Control focusControl) {
		Object selectedItem = getSelectedItem();
		if (selectedItem instanceof CompileComponentNode) {
				return Messages.CompileResultsPage_COMPONENT_NAME;	// Component
		}
		if (selectedItem instanceof CompilePackageNode) {
			// Only the exact package type "plugin" gets the plug-in label. Any other package type
			// is labelled as a package.
			if (((CompilePackageNode) selectedItem).getPackageType().equals("plugin")) { //$NON-NLS-1$
				return Messages.CompileResultsPage_PLUGIN_NAME;		// Plug-in
			}
			return Messages.CompileResultsPage_PACKAGE_NAME;		// Package
			
		}
		return Messages.CompileResultsPage_FILENAME;				// Filename
	}

	/*
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#getViewer()
	 */
	@Override
	protected Viewer getViewer() {
		return fViewer;
	}

	/**
	 * Creates a column in the given tree.
	 * @param tree The tree in which we are creating the column.
	 * @param treeLayout The layout to which we add the data for this column. 
	 * @param columnName The name of the column.
	 * @param weight The weight for this column.
	 * @param alignment The alignment of the column's title.
	 * @param columnIndex The index for the column. 
	 */
	protected void createTreeColumn(Tree tree, TreeColumnLayout treeLayout, String columnName, int weight, int alignment, int columnIndex) {
	    // The column is inserted at columnIndex, so callers must add columns in ascending index
	    // order.
	    TreeColumn treeColumn = new TreeColumn(tree, alignment, columnIndex);
	    treeLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
	    treeColumn.setText(columnName);
		treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn));
	}

	/*
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#getContextHelpId()
	 */
	@Override
	protected String getContextHelpId() {
		// This must match the help id set in doCreatePageContent.
		return "com.ibm.team.build.ui.editor_buildresultcompile"; //$NON-NLS-1$
	}
	
	/**
	 * Compile tree nodes are kept only if they have errors or warnings. Elements that are not
	 * compile tree nodes always pass.
	 */
	protected ViewerFilter fSuccessNodeFilter= new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if(element instanceof ICompileTreeNode) {
				IDeferredBuildTreeNode node = (IDeferredBuildTreeNode)element;
				return node.hasProblems();
			}
			return true;
		}
	};
	
	/**
	 * Hides compile tree nodes that have warnings but no errors. Nodes with errors, or with no
	 * problems at all, stay visible.
	 */
	protected ViewerFilter fWarningNodeFilter= new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if(element instanceof ICompileTreeNode) {
				ICompileTreeNode node = (ICompileTreeNode)element;
				if (node.hasWarnings() && !node.hasErrors()) {
					return false;
				}
				return true;
			}
			return true;
		}
	};
}
