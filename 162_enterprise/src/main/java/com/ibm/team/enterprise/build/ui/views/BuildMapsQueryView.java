package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.actions.OpenRemoteFileAction;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;
import com.ibm.team.enterprise.internal.build.ui.actions.OpenLocalFileFromBuildMapQueryAction;
import com.ibm.team.enterprise.internal.build.ui.actions.ViewBuildMapFromQueryResultAction;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * Workbench view that shows the results of a build map query in a tree,
 * with a status label at the top.
 * <p>
 * The view uses a content provider and a label provider to present the
 * query items.
 * <p>
 */

public class BuildMapsQueryView extends ViewPart
{

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String VIEW_ID = "com.ibm.team.enterprise.build.ui.views.BuildMapQueryView";

	/**
	 * The tree viewer target
	 */
	private BuildMapsQueryViewer fViewer;

	/**
	 * The SWT tree control
	 */
	private Tree fTree;

	/**
	 * A list of IBuildMapQueryItems that are cached to represent the results
	 */
	private List<IBuildMapQueryItem> elements = new ArrayList<IBuildMapQueryItem>(0);

    /**
     * Status label displayed at the top
     */
    private Label statusLabel;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite
	 * )
	 */
    public void createPartControl(Composite parent) {

		// A grid with zero margins and spacing, so the status label sits flush above the tree.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		statusLabel = new Label(composite, SWT.LEFT);
		// The label grabs only horizontal space, which leaves the remaining height to the tree
		// below it.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(statusLabel);
		
        fViewer = new BuildMapsQueryViewer(composite);
		fViewer.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fViewer.setLayoutData(new GridData(GridData.FILL_BOTH));

		// TreeViewer with a Tree widget.
		fTree = fViewer.getViewer().getTree();
		fTree.setLinesVisible(true);
		fTree.setHeaderVisible(true);

		// The providers must be set before setInput. The input is this view, which the content
		// provider ignores in favour of getElements().
		fViewer.getViewer().setContentProvider(new BuildMapsQueryContentProvider(this));
		fViewer.getViewer().setLabelProvider(new BuildsMapsQueryViewLabelProvider(this));
		fViewer.getViewer().setInput(this);

		installContextMenu();

	}

	/**
	 * Sets the input object for the results view
	 * 
	 * @param object
	 * @param status
	 */
	public void setInput(Object object, String status) {
		// Does nothing until createPartControl has created the viewer.
		if (fViewer != null) {
			// A List replaces the cached elements outright. An IStatus only updates the label and
			// keeps the previous results. The cast is unchecked, so the list must hold only
			// IBuildMapQueryItem; any other type shows up as an ArrayStoreException in
			// getElements().
			if (object instanceof List<?>) {
				elements.clear();
				elements.addAll((List<IBuildMapQueryItem>)object);
				refresh();
				setStatus(status);
			} else if (object instanceof IStatus) {
                setStatus(status);
			}
			refresh();
		}
	}

	/**
	 * Set the columns used for this query
	 * 
	 * @param columns the columns to show
	 */
	public void setColumns(List<AttributeColumn> columns) {
		// Column 0 is a 30-pixel leading column that is created on the first call and kept
		// afterwards. Only columns 1 and up are rebuilt.
		TreeColumn[] treeColumns = fTree.getColumns();
		if (treeColumns.length != 0) {
			for (int i = 1; i < treeColumns.length; i++) {
				treeColumns[i].dispose();
			}
		} else {
			TreeColumn treeColumn = new TreeColumn(fTree, SWT.CENTER);
			treeColumn.setWidth(30);
		}

		if (columns != null) {
			int i = 1;
			for (AttributeColumn column : columns) {
				// Attribute columns are inserted from index 1, after the leading column. The label
				// provider reads each column's AttributeColumn back from its data.
				TreeColumn tableColumn = 
					new TreeColumn(fTree, SWT.LEFT, i++);
				tableColumn.setData(column);
				tableColumn.setText(column.getAttribute().getFullDisplayName());
				// A Number value is taken as the width in pixels, so 80 gives an 80-pixel column;
				// any other value gives 150. The value must be integral, because a value such as
				// 80.5 makes Integer.valueOf throw NumberFormatException.
				if ((column.getAttribute().getValue() != null) && (column.getAttribute().getValue() instanceof Number)) {
					tableColumn.setWidth(Integer.valueOf(column.getAttribute().getValue().toString()));
				} else {
					tableColumn.setWidth(150);
				}
			}
		}
		fTree.setHeaderVisible(true);
		asyncRefresh(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		if(fViewer != null)
		{
			fViewer.setFocus();
		}

	}

	/**
	 * Refresh the whole viewer.
	 */
	public void refresh() {
		if (fViewer != null) {
			asyncRefresh(true);
		}
	}
	
	/**
	 * Set the status label of the viewer
	 * @param status the status label
	 */
    public void setStatus(String status) {
    	// statusLabel exists only after createPartControl, and SWT rejects a null text.
    	statusLabel.setText(status);
    }
    
	/**
	 * Installs the context menu for this viewer
	 */
	private void installContextMenu() {
		MenuManager contextMenuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens, so the listener rebuilds the actions for the
		// current selection.
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see 
			 * org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse
			 * .jface.action.IMenuManager)
			 */
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = fViewer.getSelection();
				// Only the first selected element drives the menu; a non-item selection leaves the
				// menu empty.
				if (selection.getFirstElement() instanceof IBuildMapQueryItem) {
					IBuildMapQueryItem item = (IBuildMapQueryItem)selection.getFirstElement();
					IBuildDefinition buildDef = (IBuildDefinition)item.getOwningResult().getQuery().getQueryParameters().get("build.def");
					UUID fileUUID = UUID.valueOf((String)item.getItemData("FileUUID"));
					UUID fileStatusid = UUID.valueOf((String)item.getItemData("FileStateUUID"));
					String scmLocation = (String)item.getItemData("scmLocation");
					// An item without its own scmLocation takes its parent's. A root item without
					// one stays null.
					if (scmLocation == null) {
						IBuildMapQueryItem parentItem = item.getParentItem();
						if (parentItem != null) {
							scmLocation = (String)parentItem.getItemData("scmLocation");
						}
					}
					ViewBuildMapFromQueryResultAction action = 
							new ViewBuildMapFromQueryResultAction();
					action.selectionChanged(null, selection);
					manager.add(action);
					OpenLocalFileFromBuildMapQueryAction openLocal = new OpenLocalFileFromBuildMapQueryAction(getSite());
					openLocal.selectionChanged(null, selection);
					manager.add(openLocal);
					manager.add(new OpenRemoteFileAction((ITeamRepository)buildDef.getOrigin(), fileUUID, fileStatusid, 
							BuildMapsQueryView.this, scmLocation));
					
				}
			}
		});

		contextMenuMgr.createContextMenu(fViewer.getViewer().getControl());
		fViewer.installContextMenu(contextMenuMgr);

		// Registering with the site lets workbench contributions extend this menu, using the
		// viewer as the selection provider.
		getSite().registerContextMenu(contextMenuMgr, fViewer.getViewer());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// The tree is disposed before the part itself.
		fTree.dispose();
		super.dispose();
	}

	/**
	 * Answers the tree viewer control for this view
	 * 
	 * @return fTree
	 */
	public Tree getTree() {
		return fTree;
	}

	/**
	 * @return the elements
	 */
	public IBuildMapQueryItem[] getElements() {
		// Returns a fresh array each call, so callers cannot change the cached list.
		return elements.toArray(new IBuildMapQueryItem[elements.size()]);
	}

	/**
	 * Runs the refresh in an Async
	 */
	private void asyncRefresh(final boolean activate)
	{

		// This check is repeated inside the runnable, because the view can close between
		// scheduling and running.
		if (fTree.isDisposed())
		{
			return;
		}

		Display display = fTree.getDisplay();
		// Captured for bringToTop inside the runnable.
		final ViewPart view = (ViewPart) this;
		if (display != null)
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					if (!fTree.isDisposed())
					{
						TreeViewer viewer = fViewer.getViewer();
						viewer.refresh();
						// When activate is set, the view is brought to the front after the
						// refresh. This is skipped when there is no active page.
						if (activate)
						{
							IWorkbenchPage page = Activator
									.getDefault()
									.getWorkbench().getActiveWorkbenchWindow()
									.getActivePage();
							if (page != null)
							{
								page.bringToTop(view);
							}
						}
					}
				}
			});
		}

	}

}
