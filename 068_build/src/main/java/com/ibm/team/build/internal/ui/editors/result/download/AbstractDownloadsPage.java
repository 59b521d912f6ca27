package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.ui.actions.OpenDownloadActionDelegate;
import com.ibm.team.build.internal.ui.actions.SaveDownloadActionDelegate;
import com.ibm.team.build.internal.ui.dialogs.BuildResultAttachmentFileDialog;
import com.ibm.team.build.internal.ui.editors.result.BuildContentProvider;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.editors.result.BuildResultsTreeViewerComparator;
import com.ibm.team.build.internal.ui.tooltips.support.ColumnAwareTooltipSupport;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Provides an abstract class to display specific types of downloads:  for example, artifacts to download, log files, and metrics files.
 */
public abstract class AbstractDownloadsPage extends BuildResultPage {

	public static final String CONTEXT_MENU_ID = "com.ibm.team.build.ui.downloadsPageContextMenu"; //$NON-NLS-1$

	public static final int DESCRIPTION_COLUMN_INDEX = 1;
	public static final int SIZE_COLUMN_INDEX = 2;
	public static final int TIME_COLUMN_INDEX = 3;
	
	private FormEditor fEditor;
	FormToolkit fToolkit = null;
	protected List<IBuildResultContribution> fContributionsToAdd;
	protected List<IBuildResultContribution> fContributionsToRemove;
	protected Map<IBuildResultContribution, String> fContentTypes;
	protected Map<IBuildResultContribution, String> fCharacterEncodings;
	
	// Controls
	protected FilteredTree fFilteredTree;
	protected Tree fTree;
	protected TreeViewer fTreeViewer;

	protected Button fOpenButton, fSaveButton, fAddFileButton, fAddLinkButton, fEditButton, fRemoveButton;
	protected IAction fEditAction, fRemoveAction, fAddFileAction, fAddLinkAction;
	
	private IObjectActionDelegate fOpenActionDelegate = new OpenDownloadActionDelegate();
	private IObjectActionDelegate fSaveActionDelegate = new SaveDownloadActionDelegate();
	
	// Sort column information, saved in preferences
	private String fSortColumn;
    private int fSortDirection;
    
    private final String SORT_COLUMN_KEY = "com.ibm.team.build.internal.ui.editors.sort.column"; //$NON-NLS-1$
	private final String SORT_DIRECTION_KEY = "com.ibm.team.build.internal.ui.editors.sort.direction"; //$NON-NLS-1$

	// Preferences node of this page
	protected Preferences fNode;
	
	protected DownloadsRootNode fRootNode;

	/**
	 * Constructor
	 * 
	 * @param editor The FormEditor displaying this page
	 * @param id The ID of this page
	 * @param title The title of this page
	 * @param contributionTypeIds An array of Strings with each item as the type of the contribution to display
	 * @param buildResultContext The build result context used by this page to interact with the model
	 */
	public AbstractDownloadsPage(FormEditor editor, String id, String title, String[] contributionTypeIds, IBuildResultContext buildResultContext) {
		super(editor, id, title, contributionTypeIds, buildResultContext);
		fEditor = editor;
		
		// Sort column info is saved/restored from preferences based on node value
		fNode = new InstanceScope().getNode("com.ibm.team.build.ui").node(id); //$NON-NLS-1$
		// The sort column is stored by its header text and mapped back through
		// getSortColumnFromName. Text that matches no current header falls back to the file name
		// column.
		fSortColumn = fNode.get(SORT_COLUMN_KEY, BuildResultEditorMessages.AbstractDownloadsPage_FILE_NAME_COLUMN_HEADER);
		fSortDirection = fNode.getInt(SORT_DIRECTION_KEY, SWT.UP);
		
		fEditAction = new Action(BuildResultEditorMessages.AbstractDownloadsPage_EDIT_BUTTON_LABEL) {
			public void run() {
				editSelection(getTreeViewerSelection());
			}
		};
		
		fRemoveAction = new Action(BuildResultEditorMessages.AbstractDownloadsPage_REMOVE_BUTTON_LABEL) {
			public void run() {
				removeSelection(getTreeViewerSelection());
			}
		};
		
		fAddFileAction = new Action(BuildResultEditorMessages.AbstractDownloadsPage_ADD_FILE_BUTTON_LABEL) {
			public void run() {
				addFile(false);
			}
		};
		
		fAddLinkAction = new Action(BuildResultEditorMessages.AbstractDownloadsPage_ADD_LINK_BUTTON_LABEL) {
			public void run() {
				addFile(true);
			}
		};
	}
	
	/**
	 * Assembles the Downloads section of the page
	 * 
	 * JFace data form factories are used to layout the page
	 */
	protected void doCreatePageContent(Composite parent) {
		fToolkit = getManagedForm().getToolkit();		
		fToolkit.setBorderStyle(SWT.BORDER);
		// The page keeps a minimum width of 400 pixels. Its height is not constrained.
		GridDataFactory.fillDefaults().grab(true, true).minSize(400, 0).applyTo(parent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		createDownloadsSection(parent);
		createContextMenu(CONTEXT_MENU_ID, fEditor.getEditorSite());
		
		// Clear any pending contributions
		if (fContributionsToAdd != null) {
			fContributionsToAdd.clear();
		}
		if (fContributionsToRemove != null) {
			fContributionsToRemove.clear();
		}
	}
	
	protected Viewer getViewer() {
		return fTreeViewer;
	}
	
	// Abstract method to return the section title
	protected abstract String getSectionTitle();
	
	/**
	 * Create the section on the page that displays the downloads links
	 * 
	 * @param parent Composite parent of this section
	 */
	protected final void createDownloadsSection(Composite parent) {		
		Section section = fToolkit.createSection(parent, Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 0).applyTo(section);
		section.setText(getSectionTitle());

		Composite treeComposite = createLinks(parent);
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 9).hint(300, 150).applyTo(treeComposite);
		
		Composite buttonsComposite = createButtons(parent);
		GridDataFactory.fillDefaults().grab(false, true).indent(0, 9).applyTo(buttonsComposite);

		ToolBar tb = createToolbar(fToolkit, section);
		section.setTextClient(tb);
		populateToolbar(tb);
	}
	
	protected void populateToolbar(ToolBar tb) {		
	}
	
	/**
	 * Creates a listener for key events in the Links tree.  This listener will trigger
	 * removal of contributions from the DownloadsRootNode when the 'del' key is pressed
	 * 
	 * @return The created key listener for the Links tree
	 */
	protected KeyListener getKeyListener() {
		return new KeyAdapter() {
			public void keyReleased(KeyEvent e) {				
				// Delete acts on keyReleased and removes every contribution node in the selection.
				if (e.keyCode == SWT.DEL) {
					removeSelection(getTreeViewerSelection());
				}
			}
		};
	}

	protected SelectionListener getSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
	}

	protected void updateEnablement() {
		// First consider selection in the tree viewer
		IStructuredSelection selection = getTreeViewerSelection();
		boolean isSingleSelection = selection.size() == 1;
		boolean openSaveEnabled = false;
		boolean editEnabled = false;
		
		// If selection is a single link or file contribution, enable edit, and open/save if the contribution can be downloaded
		if (isSingleSelection && (selection.getFirstElement() instanceof DownloadContributionNode)) {				
			editEnabled = true;
			DownloadContributionNode node = (DownloadContributionNode) selection.getFirstElement();
			// Open and Save need something to fetch: either a link, or a file whose content is
			// already stored. A file added but not yet saved has no data, so both stay disabled
			// for it.
			openSaveEnabled = node.isExternalArtifact() || (node.getContribution().getExtendedContributionData() != null);
		}
		fOpenButton.setEnabled(openSaveEnabled);
		fSaveButton.setEnabled(openSaveEnabled);	
		fEditButton.setEnabled(editEnabled);
		fEditAction.setEnabled(editEnabled);
		
		// Multiple selections are allowed for the remove function only, for a mixture of link and file contributions or even multiple groups of contributions			
		boolean selectionIncludesContributionNodes = currentSelectionIncludesContributionNodes();
		fRemoveButton.setEnabled(selectionIncludesContributionNodes);
		fRemoveAction.setEnabled(selectionIncludesContributionNodes);
	}
	
	/*
	 * Override to specify the type of filter to use with the tree viewer.
	 */
	protected FilteredTree createFilteredTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook) {
		return new FilteredTree(parent, treeStyle, filter, useNewLook);
	}
	
	/**
	 * Create the tree of links
	 * 
	 * The tree contains two levels:  components and contributions
	 * 
	 * @param parent Composite parent of this control
	 */
	protected Composite createLinks(Composite parent) {
		Composite treeComposite = fToolkit.createComposite(parent);
		PatternFilter filter = new PatternFilter() {
			@Override
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				// A leaf matches when the filter text matches any column, not only the file name.
				// The cast holds because the label provider set below is a DownloadsLabelProvider.
				TreeViewer tv = (TreeViewer)viewer;
				DownloadsLabelProvider labelProvider = (DownloadsLabelProvider) tv.getLabelProvider();
				int columnCount = tv.getTree().getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					String labelText = labelProvider.getColumnText(element, i);
					if (wordMatches(labelText)) {
						return true;
					}
				}
				return false;
			}
		};
		// With a leading wildcard, the filter text can match anywhere inside a label, not just at
		// its start.
		filter.setIncludeLeadingWildcard(true);
		int treeStyle = SWT.FULL_SELECTION | SWT.MULTI | fToolkit.getBorderStyle() | fToolkit.getOrientation();
        fFilteredTree = createFilteredTree(treeComposite, treeStyle, filter, true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fFilteredTree);
        fTree = fFilteredTree.getViewer().getTree();
		fToolkit.adapt(fTree, false, false);
		fToolkit.adapt(fFilteredTree, false, false);
		fTree.setHeaderVisible(true);
		fTree.setLinesVisible(true);
		fTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		fTree.addKeyListener(getKeyListener());
		fTree.addSelectionListener(getSelectionListener());

		// Initialize the TreeViewer, its label and content providers, and set the input
		fTreeViewer = fFilteredTree.getViewer();
		fTreeViewer.setLabelProvider(new DownloadsLabelProvider());
		fTreeViewer.setContentProvider(new BuildContentProvider());
		fTreeViewer.setComparator(new BuildResultsTreeViewerComparator());
		// The viewer matches elements by object identity only, so two contributions that compare
		// equal still show as separate nodes, and selection, refresh and expansion restore work
		// only with the same node instances that the root node holds.
		fTreeViewer.setComparer(new IElementComparer() {
            public int hashCode(Object object) {
            	return System.identityHashCode(object);
            }
			public boolean equals(Object o1, Object o2) {
				if (o1 == o2) {
					return true;
				}
				return false;
			}
        });
		fTreeViewer.addOpenListener(getOpenListener());
		
		new ColumnAwareTooltipSupport(fTree, true, false);
		
		// TreeColumnLayout determines column width by specifying relative weight
		TreeColumnLayout layout = new TreeColumnLayout();
		
		// Columns and headers are preset
		createTreeColumn(fTree, layout, BuildResultEditorMessages.AbstractDownloadsPage_FILE_NAME_COLUMN_HEADER, 30, SWT.NONE, 0);
		// Column weights are relative: 30 + 50 + 20 + 20 = 120. So the name gets 25% of the width,
		// the description about 42%, and size and time about 17% each.
		createTreeColumn(fTree, layout, BuildResultEditorMessages.AbstractDownloadsPage_DESCRIPTION_COLUMN_HEADER, 50, SWT.NONE, DESCRIPTION_COLUMN_INDEX);
		createTreeColumn(fTree, layout, BuildResultEditorMessages.AbstractDownloadsPage_FILE_SIZE_COLUMN_HEADER, 20, SWT.RIGHT, SIZE_COLUMN_INDEX);
		createTreeColumn(fTree, layout, BuildResultEditorMessages.AbstractDownloadsPage_CONTRIBUTED_TIME_HEADER, 20, SWT.RIGHT, TIME_COLUMN_INDEX);

		// Layout object must be associated with parent of the tree
		Composite columnLayoutComposite = fTree.getParent();
		columnLayoutComposite.setLayout(layout);
		
		// Create a grid layout that fills the tree composite
		treeComposite.setLayout(new GridLayout(1, false));
		
		// Set the sort column and sort direction for the tree, then initialize the input
		int sortColumnIndex = getSortColumnFromName(fSortColumn);
		// The sort column and direction restored from preferences are applied to the tree before
		// the input is set.
		fTree.setSortColumn(fTree.getColumn(sortColumnIndex));
		fTree.setSortDirection(fSortDirection);
		
		// The root node starts from the contributions currently in the build result and the
		// repository of this editor's context.
		fRootNode = new DownloadsRootNode(getContributions(), getBuildResultContext().getTeamRepository());
		fTreeViewer.setInput(fRootNode);
		
		return treeComposite;
    }
	
	private int getSortColumnFromName(String name) {
		if (name.equals(BuildResultEditorMessages.AbstractDownloadsPage_FILE_NAME_COLUMN_HEADER)) {
			return 0;
		}
		if (name.equals(BuildResultEditorMessages.AbstractDownloadsPage_DESCRIPTION_COLUMN_HEADER)) {
			return 1;
		}
		if (name.equals(BuildResultEditorMessages.AbstractDownloadsPage_FILE_SIZE_COLUMN_HEADER)) {
			return 2;
		}
		if (name.equals(BuildResultEditorMessages.AbstractDownloadsPage_CONTRIBUTED_TIME_HEADER)) {
			return 3;
		}
		// Default to File name sort column
		return 0;
	}
	
	/**
	 * Creates a tree column with the given header text, style and index, and registers its relative weight
	 * with the layout.
	 */
	protected void createTreeColumn(Tree tree, TreeColumnLayout layout, String text, int weight, int style, int index) {
		// Columns are created in order 0 to 3, so the index constants and getSortColumnFromName
		// line up with the actual positions.
		TreeColumn column = new TreeColumn(tree, style, index);
		column.setText(text);
		column.addSelectionListener(getColumnSelectionListener(tree, column));
		layout.setColumnData(column, new ColumnWeightData(weight));
	}
	
	protected IOpenListener getOpenListener() {
		return new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				if (sel.size() == 1) {
					Object node = sel.getFirstElement();
					if (node instanceof DownloadContributionNode) {
						DownloadContributionNode contNode = (DownloadContributionNode) sel.getFirstElement();
						// Double-click opens under the same rule that enables the Open button.
						if (contNode.isExternalArtifact() || contNode.getContribution().getExtendedContributionData() != null) {
							openSaveSelection(event.getSelection(), false);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Creates a column layout composite to the right of the Links tree.  It contains
	 * the open, save as, add file, add link, edit and remove buttons.
	 * 
	 * @return Created column layout composite for the buttons
	 */
	protected Composite createButtons(Composite parent) {		
		Composite buttonComposite = getFormToolkit().createComposite(parent);
		buttonComposite.setLayout(new GridLayout());

		// Open button
		fOpenButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_OPEN_BUTTON_LABEL, false, getOpenButtonListener());
		
		// Save As button
		fSaveButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_SAVE_AS_BUTTON_LABEL, false, getSaveButtonListener());
		
		// Separate open-save group of buttons from add-edit-remove group of buttons
		int spacerHeight = 15;
		// Empty 15 pixel labels visually separate the open/save, add, and edit/remove groups.
		Label spacer = getFormToolkit().createLabel(buttonComposite, ""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData(SWT.DEFAULT, spacerHeight));
		
		// Add File button
		fAddFileButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_ADD_FILE_BUTTON_LABEL, true, getAddFileButtonListener(false));
		
		// Add Link button
		fAddLinkButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_ADD_LINK_BUTTON_LABEL, true, getAddFileButtonListener(true));
		
		// Separate add buttons from edit-remove buttons
		spacer = getFormToolkit().createLabel(buttonComposite, ""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData(SWT.DEFAULT, spacerHeight));
		
		// Edit button
		fEditButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_EDIT_BUTTON_LABEL, false, getEditButtonListener());
		
		// Remove button
		fRemoveButton = createButton(buttonComposite, BuildResultEditorMessages.AbstractDownloadsPage_REMOVE_BUTTON_LABEL, false, getRemoveButtonListener());
		return buttonComposite;
	}

	/**
	 * Utility method to create a button
	 * 
	 * @param label
	 * @param enabled
	 * 
	 * @return The created button
	 */
	protected Button createButton(Composite parent, String label, boolean enabled, SelectionListener listener) {		
		Button button = getFormToolkit().createButton(parent, label, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(button);
		button.setEnabled(enabled);
		button.addSelectionListener(listener);
		return button;		
	}
	
	/**
	 * Opens or saves the passed selection.
	 * 
	 * @param selection The selection to open or save.
	 * @param save True to save the selection, false to open it
	 */
	protected void openSaveSelection(ISelection selection, boolean save) {
		// The delegate is given the selection first and the editor as the active part before it
		// runs. No action proxy is passed.
		IObjectActionDelegate delegate = save ? fSaveActionDelegate : fOpenActionDelegate;
		delegate.selectionChanged(null, selection);
		delegate.setActivePart(null, fEditor);
		delegate.run(null);
	}
	
	protected IStructuredSelection getTreeViewerSelection() {
		return (IStructuredSelection) fTreeViewer.getSelection();		
	}
	
	/**
	 * Create a listener for the Open button.
	 * 
	 * @return The created listener for the button
	 */
	protected SelectionListener getOpenButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openSaveSelection(getTreeViewerSelection(), false);				
			}
		};
	}
	
	/**
	 * Create a listener for the Save As button.
	 * 
	 * @return The created listener for the button
	 */
	protected SelectionListener getSaveButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openSaveSelection(getTreeViewerSelection(), true);		
			}
		};
	} 
	
	/**
	 * Create a listener for the Add File and Add Link buttons
	 *
	 * @param isLink Boolean indicating whether this is the object listening to the Add Link button
	 * 
	 * @return The created listener for the add buttons
	 */
	protected SelectionListener getAddFileButtonListener(final boolean isLink) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addFile(isLink);
			}
		};
	}	
	
	protected SelectionListener getEditButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editSelection(getTreeViewerSelection());
			}
		};
	}
	
	/**
	 * Create a listener for the Remove button
	 * 
	 * @return The created listener for the remove button
	 */
	protected SelectionListener getRemoveButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelection(getTreeViewerSelection());
			}
		};
	}
	
	/**
	 * Notification that selection should be removed
	 * 
	 * @param selection containing selected elements
	 */
	protected void removeSelection(ISelection selection) {		
		
		// Remove the selected items (which are contributions)
		Object selections[] = ((IStructuredSelection) selection).toArray();
		// Component nodes in a mixed selection are ignored. Only contribution nodes are removed.
		for (Object obj : selections) {
			if (obj instanceof DownloadContributionNode) {
				addContributionToBeRemoved((DownloadContributionNode) obj); 
			}
		}
	}
	
	/**
	 * Prompt the user for data.  A true return value indicates that the contribution(s) 
	 * should be saved.
	 * 
	 * @return true if the contribution(s) should be saved
	 */
	protected boolean promptUserToEditFile(BuildResultAttachmentFileDialog dlg) {		
		boolean editPerformed = false;
		// Only OK with actual changes counts as an edit. OK without changes leaves everything
		// untouched.
		if (dlg.open() == Window.OK) {
			if (dlg.isDirty()) {
				editPerformed = true;
			}
		}
		return editPerformed;
	}
	
	/**
	 * Opens the edit dialog for the selected contribution and replaces the contribution if it was edited.
	 */
	protected void editSelection(ISelection selection) {		
		// The first selected element must be a DownloadContributionNode, or the cast fails. Edit
		// is enabled only for a single contribution selection.
		DownloadContributionNode node = (DownloadContributionNode) ((IStructuredSelection) selection).getFirstElement();
		IBuildResultContribution contribution = node.getContribution();
		BuildResultAttachmentFileDialog dlg = null;
		
		// Get all of the pieces necessary to prepopulate the dialog
		boolean isLink = node.isExternalArtifact(); 
		boolean isNewFile = false;
		if (isLink) {
			dlg = createEditLinkDialog(node.getFileURL(), contribution.getLabel(), contribution.getComponentName());
		} else {
			IContent content = contribution.getExtendedContributionData();
			String filePath = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH);
			// A contribution without a stored path falls back to its file name for display in the
			// dialog.
			if (filePath == null) {
				filePath = node.getFileName();
			}
			// No stored content means the file was added but not saved. Its pending content type
			// and charset come from the page maps, and it is re-read from disk on save.
			if (content == null) {
				isNewFile = true;
				String contentType = getContentType(contribution);
				String charset = getCharacterEncoding(contribution);
				dlg = createEditFileDialog(filePath, contribution.getLabel(), contribution.getComponentName(), contentType, charset, false);	
			} else {
				dlg = createEditFileDialog(filePath, contribution.getLabel(), contribution.getComponentName(), content.getContentType(), content.getCharacterEncoding(), true);
			}
		}
		// An edit replaces the contribution: the old node is removed first, then a new
		// contribution is built from the dialog values. If the old one was still pending, it is
		// simply dropped from the add list.
		if (promptUserToEditFile(dlg)) {
			addContributionToBeRemoved(node);
			if (isLink) {
				String size = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
				// If the url changed, reset the size
				if (!node.getFileURL().equals(dlg.getFilePath())) {
					size = null;
				}	
				addLinkContribution(dlg.getFilePath(), dlg.getFileDescription(), dlg.getComponentName(), size);
			} else {
				// The file is read again on save when it was never stored or its path changed.
				// Otherwise the new contribution reuses the old content.
				addFileContribution(dlg.getFilePath(), dlg.getFileDescription(), dlg.getComponentName(), dlg.getContentType(), dlg.getCharacterEncoding(), contribution, isNewFile || dlg.isFilePathChanged());
			}
		}
	}

	protected boolean promptUserToAddFile(BuildResultAttachmentFileDialog dlg) {		
		boolean isFileAdded = false;
		// For an add, OK alone is enough, since the dialog starts empty.
		if (dlg.open() == Window.OK) {
			isFileAdded = true;
		}
		return isFileAdded;
	}
	
	/**
	 * Notification that the Add File or Add Link function was invoked within this page.
	 * 
	 * @param isLink True if the link dialog from the link button was opened.  False if the file button was pressed
	 */
	protected void addFile(boolean isLink) {	
		String component = getSelectedComponent();		
		BuildResultAttachmentFileDialog dlg = createAddFileDialog(isLink, component);	
		if (promptUserToAddFile(dlg)) {
			if (isLink) {				
				addLinkContribution(dlg.getFilePath(), dlg.getFileDescription(), dlg.getComponentName(), null);
			} else {
				addFileContribution(dlg.getFilePath(), dlg.getFileDescription(), dlg.getComponentName(), dlg.getContentType(), dlg.getCharacterEncoding(), null, true);
			}
		}
	}
	
	protected String getSelectedComponent() {
		IStructuredSelection sel = getTreeViewerSelection();
		String component = null;
		if (sel.size() == 1 && sel.getFirstElement() instanceof DownloadsComponentNode) {
			component = ((DownloadsComponentNode) sel.getFirstElement()).getNodeName();
			// The placeholder node for contributions without a component maps to a null component,
			// so the dialog offers none.
			if (component.equals(BuildResultEditorMessages.NO_COMPONENT_LABEL)) {
				component = null;
			}
		}
		return component;
	}
	
	protected BuildResultAttachmentFileDialog createAddFileDialog(boolean isLink, String component) {
		BuildResultAttachmentFileDialog dlg;
		if (isLink) {
			dlg = BuildResultAttachmentFileDialog.createAddLinkDialog(getEditorSite().getShell(), component);
		} else {
			dlg = BuildResultAttachmentFileDialog.createAddFileDialog(getEditorSite().getShell(), component);
		}
		return dlg;
	}
	
	protected BuildResultAttachmentFileDialog createEditFileDialog(String filePath, String description, String component, String contentType, String charset, boolean isSaved) {
		return BuildResultAttachmentFileDialog.createEditFileDialog(getEditorSite().getShell(), filePath, description, component, contentType, charset, isSaved);
	}
	
	protected BuildResultAttachmentFileDialog createEditLinkDialog(String filePath, String description, String component) {
		return BuildResultAttachmentFileDialog.createEditLinkDialog(getEditorSite().getShell(), filePath, description, component);
	}
	
	/**
	 * Creates a IBuildResultContribution representing the specified file and adds it to the DownloadRootNode
	 * 
	 * @param filePath The fully qualified path to the file
	 */
	protected void addFileContribution(String filePath, String description, String component, String contentType, String charset, IBuildResultContribution source, boolean isNewFile) {
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		File file = new File(filePath);

		String name = file.getName();
		if (isNewFile) {
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH, filePath);
			// The size is taken from the file when it is added. File.length() gives 0 for a
			// missing file.
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Long.toString(file.length()));
		} else {
			// Copy size and data
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, source.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE));
			// The existing stored content is reused, so saving does not upload it again.
			contribution.setExtendedContributionData(source.getExtendedContributionData());
		}
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, name);
		// An empty description makes the file name the label.
		String label = description.length() != 0 ? description : name;
		contribution.setLabel(label);
		contribution.setImpactsPrimaryResult(true);
		contribution.setExtendedContributionTypeId(getPageContributionTypeId());
		// Content type and charset are kept in page maps keyed by this contribution, not on the
		// contribution itself. Null or empty values are not stored, which also keeps nulls out of
		// the Hashtable, since Hashtable rejects null values.
		storeContentType(contentType, contribution);
		storeCharacterEncoding(charset, contribution);
		// The component must not be null. An empty string means no component is set.
		if (component.length() > 0) {
			contribution.setComponentName(component);
		}
		addContributionToBeAdded(contribution);
	}
	
	/**
	 * Creates a IBuildResultContribution representing the specified link and adds it to the DownloadRootNode
	 * 
	 * @param url URL to the link
	 */
	protected void addLinkContribution(String url, String description, String component, String size) {
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		String label = description.length() != 0 ? description : url;
		contribution.setLabel(label);
		contribution.setImpactsPrimaryResult(true);
		contribution.setExtendedContributionTypeId(getPageContributionTypeId());
		if (size != null) {
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, size);
		}
		if (component.length() > 0) {
			contribution.setComponentName(component);
		}
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, url);
		addContributionToBeAdded(contribution);
	}

	/**
	 * Adds the contribution to the contributions that are to be added the next time the user saves the page.
	 * 
	 * Updates the label provider and viewer.
	 * 
	 * @param contribution The link or file that is to be added
	 */
	protected void addContributionToBeAdded(IBuildResultContribution contribution) {

		// Add the contribution to the collection of contributions to be added and to the respective node
		if (fContributionsToAdd == null) {
			fContributionsToAdd = new LinkedList<IBuildResultContribution>();
		}
		fContributionsToAdd.add(contribution);
		TreePath newNodePath = fRootNode.addNewContribution(contribution);

		// Refresh the viewer, set the new selection and update link/remove/open/save button enablement
		fTreeViewer.refresh();
		// The new node is selected and revealed so the user sees what was added.
		fTreeViewer.setSelection(new TreeSelection(newNodePath), true);
		updateEnablement();
		
		// Mark the page as dirty
		setDirtyFlag();
	}
	
	/**
	 * Flags the specified contribution to be removed the next time the user saves the page.
	 * 
	 * Updates the label provider and viewer.
	 * 
	 * @param node The node representing the contribution
	 */
	protected void addContributionToBeRemoved(DownloadContributionNode node) {
		// Add the contribution to the list of contributions to be removed, if necessary, and remove from tree viewer
		// The contribution may have already been added but not saved
		if (fContributionsToRemove == null) {
			fContributionsToRemove = new LinkedList<IBuildResultContribution>();
		}
		// A contribution that was added but not yet saved never reached the server, so taking it
		// off the pending add list cancels it instead of scheduling a delete. The list removal
		// relies on the contribution's equals().
		if (fContributionsToAdd == null || !fContributionsToAdd.remove(node.getContribution())) {
			fContributionsToRemove.add(node.getContribution());
		}
		fRootNode.removeContribution(node);
		
		// Refresh the viewer and update link/remove/open/save button enablement
		fTreeViewer.refresh();
		updateEnablement();
		
		// Mark the page as dirty
		setDirtyFlag();
    }
	
	/**
	 * Save the contributions that have been scheduled for add and remove, then store
	 * the updated contributions data in the model
	 */
	public void saveContributions(IProgressMonitor monitor) throws TeamRepositoryException {
		// With nothing pending, the save makes no server calls and reports no progress.
		if ((fContributionsToAdd == null || fContributionsToAdd.size() == 0) &&
			(fContributionsToRemove == null || fContributionsToRemove.size() == 0)) {
			return;
		}

		// One unit per added contribution for storing its content, plus one for the single add
		// call. One more unit is counted for the delete call whenever the remove list exists. For
		// example, 3 adds and 2 removes give 3 + 1 + 1 = 5.
		int totalWork = (fContributionsToAdd == null || fContributionsToAdd.size() == 0) ? 0 : fContributionsToAdd.size() + 1;
		totalWork += (fContributionsToRemove == null) ? 0 : 1;
		SubMonitor progressMonitor = SubMonitor.convert(monitor, BuildResultEditorMessages.AbstractDownloadsPage_SAVING_CONTRIBUTIONS, totalWork);
		
		ITeamRepository repository = getBuildResultContext().getTeamRepository();
		
		// For each contribution not backed by a link, create IContent for the raw data
		if (fContributionsToAdd != null && fContributionsToAdd.size() > 0) {
			for (IBuildResultContribution contribution : fContributionsToAdd) {
				SubMonitor subMonitor = progressMonitor.newChild(1, SubMonitor.SUPPRESS_NONE);
				// Only contributions without stored data are uploaded. An edited file whose path
				// did not change carries the content it already had, so it is not read from disk
				// again.
				if (contribution.getExtendedContributionData() == null) {
					String  fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH);	
					// Links have no file path property, so they skip this step and are sent with
					// the add call as they are.
					if (fileName != null) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(fileName);
							subMonitor.setTaskName(NLS.bind(BuildResultEditorMessages.AbstractDownloadsPage_SAVING_CONTRIBUTION_X, contribution.getLabel()));
							String contentType = getContentType(contribution);
							// Content type comes from the value the user chose, else from the file
							// name, else "application/unknown". A charset is filled in from the
							// JVM default only for text types that have none.
							if (contentType == null) {
								contentType = ContentUtil.getContentTypeFromFileName(fileName);
							}	
							String charset = getCharacterEncoding(contribution);
							if (contentType != null) {
								if (ContentUtil.isTextContentType(contentType) && charset == null) {
									charset = Charset.defaultCharset().name();
								}
							} else {
								contentType = "application/unknown"; //$NON-NLS-1$
							}
							
							IContent content = null;
							// Anything with a charset is stored as text, and the size recorded
							// when the file was added is replaced by the stored content's raw
							// length. Binary content keeps the file length taken at add time.
							if (charset != null) {
								content = repository.contentManager().storeText(contentType, charset, LineDelimiter.LINE_DELIMITER_NONE, fis, null, subMonitor);
								contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Long.toString(content.getRawLength()));
							} else {
								content = repository.contentManager().storeContent(contentType, null, LineDelimiter.LINE_DELIMITER_NONE, fis, null, subMonitor);
							}
							contribution.setExtendedContributionData(content);
						} catch (IOException e) {
							// A read failure aborts the save before the add and delete calls, and
							// the pending lists stay as they are. Contributions already stored in
							// this loop keep their data, so a retry skips them.
							throw new TeamBuildException(e);
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch(IOException e1) {
									// Ignore exceptions closing input stream
								}
							}
						}
					}
				}
			}
		
			// All additions are sent in one call, and only after every file's content has been
			// stored.
			ClientFactory.getTeamBuildClient(repository).addBuildResultContributions(
					getBuildResult(), 
					fContributionsToAdd.toArray(new IBuildResultContribution[fContributionsToAdd.size()]),
					IBuildResult.PROPERTIES_COMPLETE, progressMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));
		}
		
		if (fContributionsToRemove != null && fContributionsToRemove.size() > 0) {
			ClientFactory.getTeamBuildClient(repository).deleteBuildResultContributions(
					getBuildResult(), 
					fContributionsToRemove.toArray(new IBuildResultContribution[fContributionsToRemove.size()]),
					progressMonitor.newChild(1, SubMonitor.SUPPRESS_NONE));								
		}
		// The pending lists are cleared only after both server calls return. An exception leaves
		// every pending change in place.
		if (fContributionsToAdd != null) {
			fContributionsToAdd.clear();
		}
		if (fContributionsToRemove != null) {
			fContributionsToRemove.clear();
		}	
		// updateEnablement touches SWT widgets, which must be used on the display thread.
		// asyncExec queues it there whatever thread runs the save.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateEnablement();
			}
		});
	}
	
	/**
	 * Returns the content type for the specified contribution.
	 * 
	 * Defaults to null if none exists.
	 * 
	 * @param contribution The contribution to find the content type of
	 * 
	 * @return the content type for the contribution, default null if none exists
	 */
	protected String getContentType(IBuildResultContribution contribution) {
		if (fContentTypes != null) {
			return fContentTypes.get(contribution);
		}
		return null;
	}
	
	/**
	 * Returns the character encoding for the specified contribution.
	 * 
	 * Defaults to null if none exists.
	 * 
	 * @param contribution The contribution to find the character encoding of
	 * 
	 * @return the character encoding for the contribution, default null if none exists
	 */
	protected String getCharacterEncoding(IBuildResultContribution contribution) {
		if (fCharacterEncodings != null) {
			return fCharacterEncodings.get(contribution);
		}	
		return null;
	}
	
	/**
	 * Remembers the contentType specified for the contribution
	 * 
	 * @param contentType The contentType for the contribution
	 * @param contribution The contribution to find the content type of
	 */
	protected void storeContentType(String contentType, IBuildResultContribution contribution) {
		if (contentType == null || contentType.length() == 0) {
			return;
		}
		if (fContentTypes == null) {
			fContentTypes = new Hashtable<IBuildResultContribution, String>();
		}
		fContentTypes.put(contribution, contentType);
	}
	
	/**
	 * Remembers the character encoding specified for the contribution
	 * 
	 * @param characterEncoding The character encoding for the contribution
	 * @param contribution The contribution to find the character encoding of
	 */
	protected void storeCharacterEncoding(String characterEncoding, IBuildResultContribution contribution) {
		if (characterEncoding == null || characterEncoding.length() == 0) {
			return;
		}
		if (fCharacterEncodings == null) {
			fCharacterEncodings = new Hashtable<IBuildResultContribution, String>();
		}
		fCharacterEncodings.put(contribution, characterEncoding);
	}

	public void postSave() {	
		// Refresh viewer with new server contributions
		if (!isDirty() && fTreeViewer != null) {
			fRootNode.resetBuildResultContributions(getContributions());
			fTreeViewer.refresh();
		}
    }
	
	/**
	 * Checks if the current selection in the tree viewer includes any contributions.  
	 * 
	 * @return True if any items are selected in the tree that are contributions
	 */
	protected boolean currentSelectionIncludesContributionNodes() {
		boolean selectionIncludesContributionNodes = false;
		IStructuredSelection selection = getTreeViewerSelection();
		Object selections[] = selection.toArray();
		for (Object obj : selections) {
			if (obj instanceof DownloadContributionNode) {
				selectionIncludesContributionNodes = true;
			}
		}
		return selectionIncludesContributionNodes;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#getCopyStrategy(org.eclipse.swt.widgets.Control)
	 */
	protected CopyStrategy getCopyStrategy(Control focusControl) {
		return CopyStrategy.DEFAULT;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#addActionsToContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	protected boolean addActionsToContextMenu(IMenuManager manager) {
		// Edit is listed whenever any contribution is selected. Its enabled state, set in
		// updateEnablement, limits it to a single contribution.
		if (currentSelectionIncludesContributionNodes()) {
			manager.add(fEditAction);
			manager.add(fRemoveAction);
			manager.add(new Separator());
		}
		manager.add(fAddFileAction);
		manager.add(fAddLinkAction);
		return true;
	}
	
	protected abstract String getPageContributionTypeId();

	/**
	 * Return the FormEditor that the page is part of
	 * 
	 * @return FormEditor
	 */
	protected FormEditor getFormEditor() {
		return fEditor;
	}
	
	/**
	 * @return FormToolkit used by the page
	 */
	protected FormToolkit getFormToolkit() {
		return fToolkit;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.BuildResultPage#getColumnSelectionListener(org.eclipse.swt.widgets.Tree, org.eclipse.swt.widgets.TreeColumn)
	 */
	protected SelectionListener getColumnSelectionListener(final Tree tree, final TreeColumn column) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicking the current sort column toggles its direction. A newly chosen column
				// always starts descending.
				if (tree.getSortColumn() == column) {
					if (tree.getSortDirection() == SWT.DOWN) {
						tree.setSortDirection(SWT.UP);
					} else {
						tree.setSortDirection(SWT.DOWN);
					}
 				} else {
 					tree.setSortColumn(column);
					tree.setSortDirection(SWT.DOWN);
				}
				fSortColumn = tree.getSortColumn().getText();
				fSortDirection = tree.getSortDirection();
				fNode.put(SORT_COLUMN_KEY, fSortColumn);
				// The direction is written as a string holding the SWT.UP or SWT.DOWN value, and
				// getInt in the constructor parses it back.
				fNode.put(SORT_DIRECTION_KEY, Integer.toString(fSortDirection));
					
				try {
					// A failed flush is ignored. The new sort still applies for this session but
					// may not survive a restart.
					fNode.flush();
				} catch (BackingStoreException e1) {
					// Ignored
				}
				TreeViewer viewer = (TreeViewer) getViewer();
				// Refresh the tree, preserving the expanded nodes
				Object[] expanded = viewer.getExpandedElements();
				viewer.refresh(false);
				viewer.setExpandedElements(expanded);
			}
		};
	}
}
