/*
 * Shows buildable subsets in a four-column table that can be sorted, with actions to open and
 * delete them. Callers use displayBuildSubsetView, which finds or opens the view and then calls
 * setInitialData to store the repository, project area, navigator node and subset list as the
 * viewer's input. The label provider gets build definition ids and owner names through two caches
 * that fetch from the repository on the first miss, and the comparator sorts on those same column
 * texts. Deletion runs in a background TeamBuildJob; rows are then removed and the navigator tree
 * is refreshed on the UI thread. setInitialData uses the table viewer, so the part's controls must
 * exist before it is called.
 */
package com.ibm.team.enterprise.build.ui.subset.views;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetsNode;
import com.ibm.team.enterprise.build.ui.subset.EditSubsetActionDelegate;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class BuildSubsetView extends ViewPart implements IConnectedProjectAreaRegistryListener {
	
	/**
	 * The id passed to findView and showView to find or open this view.
	 */
	public static final String VIEW_ID = "com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetView"; //$NON-NLS-1$
	/**
	 * Each index is used three ways: as the column's insert position, as the comparator's sort
	 * column, and as the case selector in getColumnText, so these uses must stay in step.
	 */
	public final int COLUMN_NAME = 1;
	public final int COLUMN_BUILD_DEF = 0;
	public final int COLUMN_OWNER = 2;
	public final int COLUMN_VISIBILITY = 3;
	
	private ITeamRepository fTeamRepository;
	private IProjectArea fProjectArea;
	private TableViewer fSubsetTableViewer;
	private AbstractEnterpriseExtensionsNode fSelectedNode;
	private Composite fTableComposite;
	/**
	 * Assigned only in setInitialData, and it is the caller's list unless null was passed, so
	 * removeSubsets changes the caller's list in place.
	 */
	private List<ISubset> fSubsetHandles;
	/**
	 * Keyed by UUID string. A failed fetch is stored as null as well, so it is not retried on
	 * later repaints.
	 */
	private Map<String, IContributor> contributorMap = new HashMap<String, IContributor> ();
	private Map<String, IBuildDefinition> buildDefinitionMap = new HashMap<String, IBuildDefinition> ();
	/**
	 * Each action is created once and shared by the context menu, the open listener and the Del
	 * key handler.
	 */
	private OpenSubsetAction openSubsetAction = new OpenSubsetAction();
	private DeleteSubsetAction deleteSubsetAction = new DeleteSubsetAction();
	/**
	 * Held in a field so BuildSubsetComparator sorts on exactly the text that is displayed; it
	 * stays null until createTableViewer runs.
	 */
	private ITableLabelProvider labelProvider;
	
	/**
	 * Does nothing, so changes to the connected project areas don't alter the table.
	 */
	@Override
	public void connectedProjectAreaRegistryChanged(
			IConnectedProjectAreaRegistryChangeEvent changeEvent) {
	}
	
	/**
	 * Memoized lookup: a hit returns the cached contributor, and a miss does a synchronous
	 * repository fetch. It is called from getColumnText during painting and sorting, so each new
	 * owner costs one round trip.
	 */
	private IContributor getContributor(String ownerId) {
		if (contributorMap.containsKey(ownerId)) {
			return contributorMap.get(ownerId);
		}
		
		IContributorHandle ownerHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(ownerId), null);
		IContributor owner = null;
		try {
			owner = (IContributor)fTeamRepository.itemManager().fetchCompleteItem(ownerHandle, 0, null);
		} catch (TeamRepositoryException e) {
			Activator.getDefault().logError(e);
		}
		
		contributorMap.put(ownerId, owner);
		return owner;
	}
	
	/**
	 * Same memoized pattern as getContributor, for build definitions keyed by UUID string.
	 */
	private IBuildDefinition getBuildDefinition(String buildDefID) {
		if (buildDefinitionMap.containsKey(buildDefID)) {
			return buildDefinitionMap.get(buildDefID);
		}
		
		IBuildDefinitionHandle buildDefHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefID), null);
		IBuildDefinition buildDefinition = null;
		try {
			buildDefinition = (IBuildDefinition)fTeamRepository.itemManager().fetchCompleteItem(buildDefHandle, 0, null);
		} catch (TeamRepositoryException e) {
			Activator.getDefault().logError(e);
		}
		
		buildDefinitionMap.put(buildDefID, buildDefinition);
		return buildDefinition;
	}

	private void createTableViewer(Composite parent) {
		fTableComposite = new Composite(parent, SWT.NONE);
		
		// SWT.MULTI allows a multi-row selection, and both the open and delete actions loop over
		// it.
		fSubsetTableViewer = new TableViewer(fTableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		fSubsetTableViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}
			
			@Override
			public void dispose() {
				
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores inputElement and returns the field; setInput always receives this same
				// list, so the two agree.
				return fSubsetHandles.toArray();
			}
		});
		
		labelProvider = new ITableLabelProvider() {
			
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
			
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public void addListener(ILabelProviderListener listener) {
			}
			
			@Override
			public String getColumnText(Object element, int columnIndex) {
				
				ISubset subset = (ISubset) element;
				IContributor contributor;
				IBuildDefinition buildDefinition;
				
				// Column 0 resolves the subset's build definition through the cache and shows its
				// id, and column 2 resolves the owner and shows its name. An unknown index returns
				// null, which the comparator handles through its exception fallback.
				switch (columnIndex) {
				
				case 0:
					buildDefinition = getBuildDefinition(subset.getBuildDefinition().getItemId().getUuidValue());
		    		return buildDefinition.getId();
		    	case 1: 
		    		return subset.getLabel();
		    	case 2:
		    		contributor = getContributor(subset.getOwner().getItemId().getUuidValue());
		    		return contributor.getName();
		    	case 3:
		    		return subset.getVisibility().getName();
		        default:
		        	return null;
				}
			}
			
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		};
		
		fSubsetTableViewer.setLabelProvider(labelProvider);

		// The columns share the width by weight: 15+50+15+15 = 95, so the name column gets about
		// 53% and the others about 16% each.
		TableColumnLayout columnLayout = new TableColumnLayout();
		fTableComposite.setLayout(columnLayout);

		// Columns are created in index order 0,1,2,3 so that each insert position is valid when
		// used. The build definition column is returned to become the initial sort column.
		TableColumn defaultSortColumn = createTableColumn(Messages.BuildSubsetView_BUILD_DEF_COLUMN_LABEL, null, SWT.LEFT, COLUMN_BUILD_DEF, 15, columnLayout);
		createTableColumn(Messages.BuildSubsetView_NAME_COLUMN_LABEL, null, SWT.LEFT, COLUMN_NAME, 50, columnLayout);
		createTableColumn(Messages.BuildSubsetView_OWNER_COLUMN_LABEL, null, SWT.LEFT, COLUMN_OWNER, 15, columnLayout);
		createTableColumn(Messages.BuildSubsetView_VISIBILITY_COLUMN_LABEL, null, SWT.LEFT, COLUMN_VISIBILITY, 15, columnLayout);

		fSubsetTableViewer.getTable().setHeaderVisible(true);
		fSubsetTableViewer.getTable().setLinesVisible(true);
		
		// The header indicator and the comparator both start on build definition ascending, so the
		// first column click flips it to descending.
		fSubsetTableViewer.getTable().setSortColumn(defaultSortColumn);
		fSubsetTableViewer.getTable().setSortDirection(SWT.UP);
		fSubsetTableViewer.setComparator(new BuildSubsetComparator(COLUMN_BUILD_DEF, SWT.UP));

		// The menu, open and Del handlers are wired only when a site exists, but drag support
		// below is always added.
		if (getSite() != null) {
			MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
			menuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					// Enablement is recomputed each time the menu opens: with nothing selected,
					// both entries are disabled.
					int selectionSize = ((IStructuredSelection) fSubsetTableViewer
							.getSelection()).size();
					openSubsetAction.setEnabled(selectionSize > 0);
					deleteSubsetAction.setEnabled(selectionSize > 0);
				}
			});

			menuManager.add(openSubsetAction);
			menuManager.add(deleteSubsetAction);

			// Registering under the site id lets other menu contributions extend this context
			// menu.
			getSite().registerContextMenu(getSite().getId(), menuManager,
					fSubsetTableViewer);
			Menu menu = menuManager.createContextMenu(fSubsetTableViewer
					.getTable());
			fSubsetTableViewer.getTable().setMenu(menu);

			fSubsetTableViewer.addOpenListener(new IOpenListener() {
				@Override
				public void open(OpenEvent event) {
					// Calls run directly without checking enablement; with an empty selection the
					// loop in run opens nothing.
					openSubsetAction.run();
				}
			});

			fSubsetTableViewer.getTable().addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {

					// The Del key likewise skips enablement, so the confirmation appears even with
					// no selection, and the job then deletes nothing.
					if (e.keyCode == SWT.DEL) {
						deleteSubsetAction.run();
					}
				}
			});
		}

		// The current selection is placed in LocalSelectionTransfer when a drag starts, handed out
		// as the drag data, and cleared when the drag ends.
		fSubsetTableViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT,
				new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new DragSourceAdapter() {
					public void dragStart(DragSourceEvent event) {
						LocalSelectionTransfer.getTransfer().setSelection(
								fSubsetTableViewer.getSelection());
					}

					public void dragFinished(DragSourceEvent event) {
						LocalSelectionTransfer.getTransfer().setSelection(null);
					}

					public void dragSetData(DragSourceEvent event) {
						if (LocalSelectionTransfer.getTransfer()
								.isSupportedType(event.dataType)) {
							event.data = LocalSelectionTransfer.getTransfer()
									.getSelection();
						}
					}
				});
	}

	/**
	 * The id is both the column's position in the table and the column index given to the
	 * comparator when the header is clicked.
	 */
	private TableColumn createTableColumn(String name, String tooltip, int flags, final int id, int weight, TableColumnLayout layout) {
		final TableColumn column = new TableColumn(fSubsetTableViewer.getTable(), SWT.LEFT, id);
		column.setText(name);
		column.setToolTipText(tooltip);
		column.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				final TableColumn tableCol = (TableColumn)e.getSource();
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Clicking the current sort column flips its direction. Clicking any other
						// column counts the old direction as DOWN, so that column starts
						// ascending. For example, build definition UP becomes DOWN, while a first
						// click on Owner gives UP.
						int oldSortDir = tableCol == fSubsetTableViewer.getTable().getSortColumn() ? fSubsetTableViewer.getTable().getSortDirection() : SWT.DOWN;
						int newSortDir = SWT.UP;
						switch (oldSortDir) {
						case SWT.UP:
							newSortDir = SWT.DOWN;
							break;
						case SWT.DOWN:
							newSortDir = SWT.UP;
							break;
						}
						fSubsetTableViewer.getTable().setSortColumn(tableCol);
						fSubsetTableViewer.getTable().setSortDirection(newSortDir);
						((BuildSubsetComparator)fSubsetTableViewer.getComparator()).update(id, newSortDir);
						fSubsetTableViewer.refresh();
					}
				});
			}
		});
		layout.setColumnData(column, new ColumnWeightData(weight));
		return column;
	}

	
	@Override
	public void createPartControl(Composite parent) {
		// Only builds the empty table; rows appear when setInitialData supplies the list.
		createTableViewer(parent);
	}

	@Override
	public void setFocus() {
	}
	
	/**
	 * Needs an active workbench window, so it must be called on the UI thread. If the view is not
	 * open, showView creates it, which builds the viewer before setInitialData runs. If showView
	 * fails, the error is logged and no data is set.
	 */
	public static void displayBuildSubsetView(List<ISubset> subsetHandles, ITeamRepository teamRepository, IProjectArea projectArea, AbstractEnterpriseExtensionsNode selectedNode) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BuildSubsetView view = (BuildSubsetView)activePage.findView(BuildSubsetView.VIEW_ID);
		if (view == null) {
			try {
				view = (BuildSubsetView)activePage.showView(BuildSubsetView.VIEW_ID);
				view.setInitialData(subsetHandles, teamRepository, projectArea, selectedNode);
			} catch (PartInitException exception) {
				Activator.getDefault().logError(exception);
			}
		}
		else {
			activePage.bringToTop(view);
			view.setInitialData(subsetHandles, teamRepository, projectArea, selectedNode);
		}
	}
	
	/**
	 * Returns true when the view was open and its rows were pruned, and false when there was no
	 * view to update.
	 */
	public static boolean deleteNodesFromBuildSubsetView(List<IEnterpriseExtensionsNode> fDeletedNodes) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BuildSubsetView view = (BuildSubsetView)activePage.findView(BuildSubsetView.VIEW_ID);
		if (view != null) {
			view.removeSubsets(fDeletedNodes);
			return true;
		}
		
		return false;
	}
	
	public void setInitialData(List<ISubset> subsetHandles, ITeamRepository teamRepository, IProjectArea projectArea, AbstractEnterpriseExtensionsNode selectedNode) {
		fTeamRepository = teamRepository;
		// A null list becomes an empty one, so getElements always has a list once data has been
		// set.
		fSubsetHandles = (subsetHandles == null) ? new ArrayList<ISubset>() : subsetHandles;
		fProjectArea = projectArea;
		fSelectedNode = selectedNode;
		fSubsetTableViewer.setInput(fSubsetHandles);
		fSubsetTableViewer.refresh();
	}
	
	/**
	 * Every node must be a BuildSubsetNode. A row matches when its build definition handle and
	 * label both equal the node's subset; for example, a node for label A on definition D removes
	 * every row labelled A on D, duplicates included.
	 */
	public void removeSubsets(List<IEnterpriseExtensionsNode> deletedNodes) {
		
		List<ISubset> deletedSubsetHandles = new ArrayList<ISubset>();
	
		for (int i = 0; i < deletedNodes.size(); i++) {
		
			BuildSubsetNode deletingSubsetNode = (BuildSubsetNode)deletedNodes.get(i);
		
			for (int j = 0; j < fSubsetHandles.size(); j++) {
			
				ISubset viewSubsetHandle = fSubsetHandles.get(j);
			
				if (viewSubsetHandle.getBuildDefinition().equals(deletingSubsetNode.getBuildableSubset().getBuildDefinition()) && 
					viewSubsetHandle.getLabel().equals(deletingSubsetNode.getBuildableSubset().getLabel())) {
				
					deletedSubsetHandles.add(viewSubsetHandle);
				}	
			}
		}
		
		fSubsetHandles.removeAll(deletedSubsetHandles);
		
		// The list is pruned at once, but the viewer is reset later on the UI thread, so this
		// method may be called from other threads.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				fSubsetTableViewer.setInput(fSubsetHandles);
			}
		});
	}
	
	/**
	 * Opens one subset editor for each selected row through EditSubsetActionDelegate; an exception
	 * is logged and stops the rest of the loop.
	 */
	private class OpenSubsetAction extends Action {

		public OpenSubsetAction() {
			super(Messages.BuildSubsetView_OPEN_ACTION);
		}

		@Override
		public void run() {
			try {
				IWorkbenchPage page = getSite().getPage();
				StructuredSelection selection = (StructuredSelection)fSubsetTableViewer.getSelection();
				Iterator<ISubset> it = (Iterator<ISubset>) selection.iterator();
				while (it.hasNext()) {
					ISubset buidableSubsetHandle = it.next();
					BuildSubsetEditorInput editorInput = new BuildSubsetEditorInput(buidableSubsetHandle, fTeamRepository, fProjectArea);
					EditSubsetActionDelegate.run(editorInput, page);
				}
			} catch (Exception e) {
				Activator.getDefault().logError(e);
			}
		}
	}
	
	private class DeleteSubsetAction extends Action {

		public DeleteSubsetAction() {
			super(Messages.BuildSubsetView_DELETE_ACTION);
		}

		@Override
		public void run() {
			try {
				
				// The default button is index 1 (No), and open returns 0 only for Yes, so pressing
				// Enter or closing the dialog deletes nothing.
				MessageDialog dialog = new MessageDialog(null,
						Messages.BuildSubsetView_CONFIRM_ACTION, null,
						Messages.BuildSubsetNode_LABEL_DELETEDIALOG_MESSAGE,
						MessageDialog.WARNING, new String[] {
								IDialogConstants.YES_LABEL,
								IDialogConstants.NO_LABEL}, 1);
				dialog.setBlockOnOpen(true);
				
				if (dialog.open() == 0) {
				
					// The selection is captured on the UI thread before the job is scheduled,
					// because the job body runs in the background.
					final IStructuredSelection selection = (IStructuredSelection) fSubsetTableViewer.getSelection();
					final List<ISubset> deletedSubsets = new ArrayList<ISubset>();
				
					new TeamBuildJob(Messages.BuildSubsetView_LOAD_CONFIGURATIONS_JOB, true, fTeamRepository) {
							protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
								
								IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(fTeamRepository);
																
								Iterator<ISubset> it = (Iterator<ISubset>) selection.iterator();
								while (it.hasNext()) {
								
									ISubset subset = it.next();
									boolean deleted = false;
								
									try {
										// The slug built from the label and the definition UUID is
										// checked first. A missing subset, or an
										// ItemNotFoundException, still counts as deleted so its
										// row is removed, while other repository errors are logged
										// and the row is kept.
										if (client.exists(BuildableSubsetUtil.getSlug(subset.getLabel(), subset.getBuildDefinition().getItemId().getUuidValue()))) {
											client.deleteBuildableSubset(subset);
										}
										deleted = true;
									}
									catch (ItemNotFoundException infException) {
										deleted = true;
									}
									catch (TeamRepositoryException tException) {
										Activator.getDefault().logError(tException);
										deleted = false;
									}
								
									if (deleted) {
										deletedSubsets.add(subset);
									}
								}
															
								return null;
							}
							
							// Runs after the job body, but viewer and tree updates must be made on
							// the UI thread, hence the asyncExec.
							protected void jobFinished(IStatus status) {
							
								if (!deletedSubsets.isEmpty()) {

									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											// Removes only the viewer rows; fSubsetHandles keeps
											// those subsets.
											fSubsetTableViewer.remove(deletedSubsets.toArray());
											if (fSelectedNode != null) {
												// Refreshes the selected node's parent in the
												// navigator tree. A BuildSubsetsNode with no parent
												// is refreshed itself, and in any other case without
												// a parent nothing is refreshed.
												AbstractEnterpriseExtensionsNode nodeToRefresh = (AbstractEnterpriseExtensionsNode) fSelectedNode.getParent();
												if (nodeToRefresh == null && fSelectedNode instanceof BuildSubsetsNode) {
													nodeToRefresh = fSelectedNode;
												}
												
												if (nodeToRefresh != null) {
													((EnterpriseExtensionsDomainContentProvider)fSelectedNode.getDomain().getContentProvider()).updateTreeViewer(nodeToRefresh); 
												}
											}
										}
									});
								}
							}
						}.schedule();
				}
			} catch (Exception e) {
				Activator.getDefault().logError(e);
			}
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return Activator
					.getImageDescriptor("icons/elcl16/delete.gif"); //$NON-NLS-1$
		}
	}

	/**
	 * Sorts rows by the label provider's text for the chosen column, in the chosen direction.
	 */
	private class BuildSubsetComparator extends ViewerComparator {
		
		private int colIndex;
		private int sortDir;

		public BuildSubsetComparator(int colIndex, int sortDir) {
			
			update(colIndex, sortDir);
		}

		public void update(int colIndex, int sortDir) {
			this.colIndex = colIndex;
			this.sortDir = sortDir;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			// Before createTableViewer sets the label provider, sorting falls back to the default
			// ViewerComparator ordering.
			if (labelProvider == null) {
				return super.compare(viewer, e1, e2);
			}
			
			int result = 0;
			try {
				ITableLabelProvider provider = (ITableLabelProvider)labelProvider;
				// String.compareTo is case-sensitive: "B" (66) sorts before "a" (97) in ascending
				// order. For SWT.DOWN the sign is negated, and ties stay 0.
				result = provider.getColumnText(e1, colIndex).compareTo(provider.getColumnText(e2, colIndex));
				if (result != 0) {
					result = sortDir == SWT.UP ? result : result*-1;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				result = super.compare(viewer, e1, e2);
			}
			
			return result;
		}
	}
}
