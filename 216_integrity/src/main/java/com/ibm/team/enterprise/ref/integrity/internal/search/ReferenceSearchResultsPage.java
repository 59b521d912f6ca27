/*
 * Shows the results of a reference search as a tree inside a search view page, with a status link
 * above the tree and toolbar and context-menu actions. createControl builds the actions, the
 * status bar, the tree viewer and the context menu, in that order. setInput and
 * searchResultChanged both load the current result's getResults list into the tree and refresh the
 * status text from the result's label. The page registers itself as a listener on the current
 * IReferenceSearchResults and leaves the previous one. Tree elements are cast to
 * ReferenceTreeNode, and each node decides which of the open, properties and re-target actions
 * apply to it.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.FileTreeContentProvider;
import com.ibm.team.enterprise.ref.integrity.internal.FileTreeLabelProvider;
import com.ibm.team.enterprise.ref.integrity.internal.Images;
import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.progress.UIJob;

/**
 * Enterprise Extensions Reference Search Results Page
 *
 */
public class ReferenceSearchResultsPage implements ISearchResultPage, ISearchResultListener {


	/**
	 * Set by init. It is the workbench site handed to node actions and the source of the shell for
	 * the re-target dialog.
	 */
	protected IPageSite fSite;
	protected Composite fPageContainer;
	protected TreeViewer fTreeViewer;
	public ISearchResultViewPart fViewPart;
	protected String fId;
	protected Link fStatusLink;
	protected Control fControl;
	private Action fExpandAction;
	private Action fCollapseAction;
	private Action fExpandSelectedAction;

	private IActionBars fActionBars;
	/**
	 * Current result whose listener list holds this page. Its query supplies the "repository"
	 * search parameter used by the double-click and re-target paths.
	 */
	protected IReferenceSearchResults fSearchResult;


	public void setID(String id) {
			fId = id;
	}

	public String getID() {
		return fId;
	}

	public String getLabel() {
		return "";
	}

	/**
	 * Needs createControl to have run, because fTreeViewer is only created there.
	 */
	public Object getUIState() {
		return fTreeViewer.getSelection();
	}

	public void restoreState(IMemento memento) {
		// nothing to do
	}

	public void saveState(IMemento memento) {
		// nothing to do
	}

	/**
	 * Any non-null search must be an IReferenceSearchResults, or the cast throws
	 * ClassCastException. fTreeViewer and fStatusLink must already exist.
	 */
	public void setInput(ISearchResult search, Object uiState) {

		// The page leaves the old result first so that its later change events no longer redraw
		// this page.
		if (fSearchResult != null){
			fSearchResult.removeListener(this);
		}
		if (search != null){
			fSearchResult = (IReferenceSearchResults)search;
			fSearchResult.addListener(this);
			fTreeViewer.setInput(fSearchResult.getResults());
			updateStatusLink();
		} else {
			// With no search, only the status text is emptied. The tree input is left as it was.
			fStatusLink.setText("");
		}

	}

	public void setViewPart(ISearchResultViewPart part) {
		fViewPart = part;
	}

	public IPageSite getSite() {
		return fSite;
	}

	public void init(IPageSite site) throws PartInitException {
		fSite = site;

	}


	/**
	 * makeActions runs first so that the actions exist when setActionBars later appends them. The
	 * status bar is created before the tree so it sits above the tree in the one-column
	 * GridLayout. fillContextualMenu needs fTreeViewer, so it comes after createTreeViewer.
	 */
	public void createControl(Composite parent) {

		fPageContainer = new Composite(parent, SWT.NONE);
		fPageContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		fPageContainer.setLayout(new GridLayout());

		makeActions();

		createStatusBar(fPageContainer);

		createTreeViewer(fPageContainer);
		fillContextualMenu();
		fControl = fPageContainer;
	}


	/**
	 * Create the tree viewer for displaying search results
	 *
	 * @param parent
	 */
	private void createTreeViewer(Composite parent) {
		// Create tree viewer for the container
		Composite treeContainer = new Composite(parent, SWT.NONE);
		treeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeContainer.setLayout(new GridLayout());
		fTreeViewer = new TreeViewer(treeContainer);
		fTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		fTreeViewer.setContentProvider(new FileTreeContentProvider());
		fTreeViewer.setLabelProvider(new FileTreeLabelProvider());
		// The tree stays empty until setInput or a change event supplies the results list.
		fTreeViewer.setInput(null);
		// Only the first selected element is used, and it is assumed to be a ReferenceTreeNode.
		fTreeViewer.addDoubleClickListener(new IDoubleClickListener(){

			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() != null && event.getSelection() instanceof TreeSelection){
					TreeSelection treeSelection = (TreeSelection)event.getSelection();
					ReferenceTreeNode node = (ReferenceTreeNode)treeSelection.getFirstElement();
					if (node != null && node.supportsAction(ReferenceTreeNode.OPEN_ACTION)){
						IProjectArea projectArea = null;
						// System definition nodes receive the complete project area, fetched
						// through the repository stored in the query's "repository" parameter. If
						// the fetch throws, the stack trace is printed and the node receives null.
						// Every other node type always receives null.
						if (node instanceof SystemDefinitionTreeNode){
							ITeamRepository repository = (ITeamRepository)((IReferenceSearchQuery)fSearchResult.getQuery()).getSearchParameters().get("repository");
							try {
								projectArea = (IProjectArea)repository.itemManager().fetchCompleteItem(((ISystemDefinition)node.getValue()).getProjectArea(), 0, new NullProgressMonitor());
							} catch (TeamRepositoryException e) {
								e.printStackTrace();
							}
						}
						node.handleDoubleClick(getSite(), projectArea);
					}
				}
			}

		});
		// Dragging hands the current tree selection over through LocalSelectionTransfer rather
		// than by serialising it. dragStart stores the selection and dragFinished clears it again,
		// so no earlier selection is left in the shared transfer.
		fTreeViewer.addDragSupport
		(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
		       new Transfer[] {LocalSelectionTransfer.getTransfer()},
		        new DragSourceAdapter () {

		            public void dragStart(DragSourceEvent event) {
		                // Set the data to be the current tree selection
		                LocalSelectionTransfer.getTransfer().setSelection(
		                		fTreeViewer.getSelection());
		            }

		            public void dragFinished(DragSourceEvent event) {
		                LocalSelectionTransfer.getTransfer().setSelection(null);
		            }

		            public void dragSetData(DragSourceEvent event) {
		                // Data is supplied only when the requested type is the local selection
		                // type.
		                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
		                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
		                }
		            }

		        });

	}


	public void dispose() {
	}

	public Control getControl() {
		return fControl;
	}

	/**
	 * fillViewToolbar needs the actions built by makeActions, so createControl must run before
	 * this.
	 */
	public void setActionBars(IActionBars actionBars) {
		fActionBars = actionBars;
		fillViewToolbar();
	}

	public void setFocus() {
	}



	/**
	 * Events arrive on whichever thread fires them, so the tree update is posted as a system UI
	 * job. Results of any other type are ignored.
	 */
	public void searchResultChanged(SearchResultEvent e) {

		final ISearchResult searchResult = e.getSearchResult();

		if (searchResult instanceof IReferenceSearchResults) {
			UIJob uiJob = new FoundationUIJob(""){ //$NON-NLS-1$
				public IStatus runProtectedInUI(IProgressMonitor monitor){

					fTreeViewer.setInput(((IReferenceSearchResults)searchResult).getResults());
					// The tree's parent is laid out again so that it resizes to the new content.
					fTreeViewer.getTree().getParent().layout();
					updateStatusLink();
					return Status.OK_STATUS;
				}
			};
			uiJob.setSystem(true);
			uiJob.schedule();
		}

	}

	private void createStatusBar(Composite parent){
		// This composite holds the status link and draws a gray line along its own bottom edge.
		final Composite linkContainer = new Composite(parent, SWT.NONE);
		linkContainer.setLayout(new GridLayout(1, false));
		((GridLayout) linkContainer.getLayout()).marginWidth = 3;
		((GridLayout) linkContainer.getLayout()).marginHeight = 3;
		((GridLayout) linkContainer.getLayout()).marginBottom = 1;

		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		linkContainer.setLayoutData(data);
		// paint bottom border line
		linkContainer.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setForeground(linkContainer.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				Rectangle clArea = linkContainer.getClientArea();
				// The line sits on the last pixel row, y + height - 1. For a client area at y 0
				// with height 20, that is row 19.
				gc.drawLine(clArea.x, clArea.y + clArea.height - 1, clArea.x + clArea.width, clArea.y + clArea.height - 1);
			}
		});
		fStatusLink = new Link(linkContainer, SWT.NONE);
		// This placeholder text stays until setInput or a change event replaces it with the
		// result's label.
		fStatusLink.setText(Messages.results_message_searching_for_references);
		fStatusLink.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	/**
	 * Update the text/label for the status link to reflect the selected search result
	 */
	private void updateStatusLink(){
		// The text depends on the result's state. For example, it is the "not complete" message
		// until the result has been given its nodes.
		String label = fSearchResult.getLabel();
		fStatusLink.setText(label);
	}


	private void makeActions() {

		// Images and tooltips come from overridden getters rather than setters, so they are read
		// each time the toolbar asks for them.
		fExpandAction = new Action() {
			@Override
            public void run() {
				fTreeViewer.expandAll();
			}

			@Override
			public ImageDescriptor getImageDescriptor() {
				return Images.getExpandAllImageDescriptor();
			}

			@Override
			public String getToolTipText() {
				return com.ibm.team.enterprise.ref.integrity.internal.nls.Messages.expand_all_action_label;
			}
		};

		fCollapseAction= new Action() {
			@Override
            public void run() {
				fTreeViewer.collapseAll();
			}
			@Override
			public ImageDescriptor getImageDescriptor() {
				return Images.getCollapseAllImageDescriptor();
			}
			@Override
			public String getToolTipText() {
				return com.ibm.team.enterprise.ref.integrity.internal.nls.Messages.collapse_all_action_label;
			}
		};

		fExpandSelectedAction = new Action() {
			@Override
            public void run() {
				ISelection selection= fTreeViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					// Every selected TreeNode is expanded through all of its levels. Other element
					// types are skipped.
					for (Iterator i= ((IStructuredSelection) selection).iterator(); i.hasNext();) {
						Object o= i.next();
						if (o instanceof TreeNode)
							fTreeViewer.expandToLevel(o, AbstractTreeViewer.ALL_LEVELS);
					}
				}
			}
			@Override
			public ImageDescriptor getImageDescriptor() {
				return Images.getExpandSelectedImageDescriptor();
			}
			@Override
			public String getToolTipText() {
				return com.ibm.team.enterprise.ref.integrity.internal.nls.Messages.expand_selected_action_label;
			}
		};

	}

	private void fillViewToolbar() {
		IToolBarManager toolBarManager= fActionBars.getToolBarManager();
		// The actions are appended to the view toolbar's "group.show" group in this order: expand
		// selected, expand all, collapse all.
		toolBarManager.appendToGroup("group.show", fExpandSelectedAction);
		toolBarManager.appendToGroup("group.show", fExpandAction);
		toolBarManager.appendToGroup("group.show", fCollapseAction);

		// The workbench Select All command selects every item in the tree.
		fActionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new Action() {
			@Override
            public void run() {
				fTreeViewer.getTree().selectAll();
			}
		});
	}

	private void fillContextualMenu(){
		MenuManager manager = new MenuManager();
		// The menu is emptied each time it opens, and the listener creates fresh action objects
		// each time. Each isEnabled is overridden, so enablement is computed from the selection
		// current at that moment.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager) {

				IAction openAction = new Action(Messages.open_action_label) {
					@Override
					public void run() {
						onOpen();
					}
					@Override
					public boolean isEnabled(){
						// Enabled only when exactly one element is selected and that node supports
						// OPEN_ACTION. The selection is assumed to be structured and to hold
						// ReferenceTreeNode elements.
						if (((IStructuredSelection)fTreeViewer.getSelection()).size() == 1){
							IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
							return ((ReferenceTreeNode)selection.getFirstElement()).supportsAction(ReferenceTreeNode.OPEN_ACTION);
						}
						return false;
					}
				};

				IAction openPropertiesAction = new Action(Messages.open_properties_action_label) {
					@Override
					public void run() {
						IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
						Object o = selection.getFirstElement();
						if (o instanceof ReferenceTreeNode){
							ReferenceTreeNode node = (ReferenceTreeNode)o;
							if (node.supportsAction(ReferenceTreeNode.OPEN_PROPERTIES)){
								node.performAction(ReferenceTreeNode.OPEN_PROPERTIES, getSite());
							}
						}
					}
					@Override
					public boolean isEnabled(){
						// Same rule as open, but checks support for OPEN_PROPERTIES.
						if (((IStructuredSelection)fTreeViewer.getSelection()).size() == 1){
							IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
							return ((ReferenceTreeNode)selection.getFirstElement()).supportsAction(ReferenceTreeNode.OPEN_PROPERTIES);
						}
						return false;
					}
				};
				IAction reReferenceAction = new Action(Messages.rereference_action_label) {
					@Override
					public void run() {
						// The dialog receives the selected node as the current target, all of that
						// node's leaf descendants as current references, and the repository from
						// the query parameters.
						ReferenceReTargetDialog dialog = new ReferenceReTargetDialog(getSite().getShell(),(IReferenceSearchQuery)fSearchResult.getQuery());
						ReferenceTreeNode node = (ReferenceTreeNode)((IStructuredSelection)fTreeViewer.getSelection()).getFirstElement();
						dialog.setCurrentTarget(node);
						ArrayList<ReferenceTreeNode> references = new ArrayList<ReferenceTreeNode>();
						getCurrentReferences(node, references);
						dialog.setCurrentReferences(references);
						ITeamRepository repository = (ITeamRepository)((IReferenceSearchQuery)fSearchResult.getQuery()).getSearchParameters().get("repository");
						dialog.setRepository(repository);
						dialog.open();
					}
					// Walks the tree depth-first and collects only leaves. Nodes that have
					// children are descended into but never added themselves. For example, with
					// root A, child B holding leaves C and D, and leaf E under A, the list becomes
					// C, D, E.
					private void getCurrentReferences(ReferenceTreeNode node, ArrayList<ReferenceTreeNode> references){
						TreeNode children[] = node.getChildren();
						if (children != null){
							for (int i = 0; i < children.length; i++) {
								ReferenceTreeNode child = (ReferenceTreeNode)children[i];
								if (child.hasChildren()){
									getCurrentReferences(child, references);
								} else {
									references.add(child);
								}
							}
						}


					}
					@Override
					public boolean isEnabled(){
						// Enabled only for a single selected root node, meaning one with no
						// parent, that has children.
						if (((IStructuredSelection)fTreeViewer.getSelection()).size() != 1){
							return false;
						}
						TreeNode node = (TreeNode)((IStructuredSelection)fTreeViewer.getSelection()).getFirstElement();
						if (node.getParent() == null && node.hasChildren()){
							return true;
						}
						return false;
					}
				};

				manager.add(openAction);
				manager.add(openPropertiesAction);
				manager.add(new Separator());
				manager.add(reReferenceAction);
			}

		});
		Menu menu = manager.createContextMenu(fTreeViewer.getTree());
		fTreeViewer.getTree().setMenu(menu);
	}

	/**
	 * Every selected ReferenceTreeNode that supports OPEN_ACTION performs it with the page site.
	 * Other elements are skipped, and an empty selection does nothing.
	 */
	private void onOpen() {
		IStructuredSelection selection= (IStructuredSelection) fTreeViewer.getSelection();
		if (!selection.isEmpty()){
			for (Iterator i= selection.iterator(); i.hasNext();) {
				Object o= i.next();
				if (o instanceof ReferenceTreeNode){
					ReferenceTreeNode node = (ReferenceTreeNode)o;
					if (node.supportsAction(ReferenceTreeNode.OPEN_ACTION)){
						node.performAction(ReferenceTreeNode.OPEN_ACTION, getSite());
					}
				}
			}
		}
	}

}
