/*
 * Shows the OSLC links of one input as a tree grouped by relationship type, for a chosen global
 * configuration. getInitialTreeRoots takes the input as FileLinksDialog.IShareableLinks, and the
 * tree stays disabled while the GlobalConfigControl has no selected context. Each context change
 * or shell show calls redrawTree, which puts a placeholder row in rootSet, fetches links on the
 * job runner, then rebuilds rootSet on the display thread. Children of a type node come from
 * DecoratedFileLinkNodesQuery, which resolves labels and icons in the background. Clicking a link
 * node records it in checked, which getResult returns, and the context menu offers copy actions on
 * the selected link nodes.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialogViewer;
import com.ibm.team.filesystem.ui.actions.gcartifacts.FileLinkTypeUtil;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GcContextReference;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GlobalConfigControl;
import com.ibm.team.filesystem.ui.tooltips.OslcURITooltipSupport;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.internal.gc.OslcFileLink;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;

public class FileLinkDialogViewer extends ScmTreeDialogViewer {
	
	/**
	 * URI given to every ErrorNode so that it can be built through the FileLinkTypeNode
	 * constructor like any other type node.
	 */
	private static final String ERROR_NODE_URI_STR = "https://example.com/error"; //$NON-NLS-1$
	
	//
	// Link Tree Label Provider
	//
	private static class FileLinkNodeLabelProvider extends BaseLabelProvider {
		/**
		 * Owns every image made in updateLabel and releases them all in dispose, so images for
		 * this tree must be created through it.
		 */
		private final ResourceManager	fResourceManager	= new LocalResourceManager(JFaceResources.getResources());
		/**
		 * Passed to each type node's getLinkTypeImage.
		 */
		private final JobRunner runner;
		FileLinkNodeLabelProvider(JobRunner runner){
			this.runner = runner;
		}
		/**
		 * Type nodes show their label and the image from getLinkTypeImage, or the clock icon when
		 * that returns null. Link nodes show getDisplayName, so an unresolved link reads as the
		 * unresolved-link message. Other elements leave the label untouched.
		 */
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			if(element instanceof FileLinkTypeNode) {
				FileLinkTypeNode node = (FileLinkTypeNode)element;
				label.setText(node.getLinkTypeLabel());
				ImageDescriptor desc = node.getLinkTypeImage(getDisplay(),runner);
				if(desc != null)
					label.setImage(JazzResources.getImageWithDefault(fResourceManager, desc));
				else
					label.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.CLOCK_ICON));
			}

			if(element instanceof FileLinkNode) {
				FileLinkNode node = (FileLinkNode)element;
				label.setText(node.getDisplayName());
				// A malformed icon URI is swallowed, leaving the row without an image instead of
				// failing the whole label update.
				try {
					ImageDescriptor desc = node.getLinkImageDescriptor();
					if(desc != null)
						label.setImage(JazzResources.getImageWithDefault(fResourceManager, desc));
				} catch (MalformedURLException e) {
				}
			}

			
		}
		@Override
		public void dispose() {
			fResourceManager.dispose();
		}	
	}

	//
	// Link Dialog Tree Content Provider
	//
	private static class FileLinkNodeTreeProvider extends AbstractRepositoryTreeProvider {

		/**
		 * Same set the viewer refills in setInputData; getChildren recognises it by identity.
		 */
		private final ISetWithListeners root;
		private final ITeamRepository repo;
		
		public FileLinkNodeTreeProvider(IOperationRunner runner, ITeamRepository inRepo, ISetWithListeners root) {
			this.root = root;
			this.repo = inRepo;
		}

		/**
		 * Returns the root set for the root, a background query for ordinary type nodes, and null
		 * for anything else. This makes link nodes and ErrorNode rows leaves.
		 */
		@Override
		public ISetWithListeners getChildren(final Object element) {
			// root node
			if(element == root) {
				return root;
			}

			// one per FileLinkTypeNode
			if(element instanceof FileLinkTypeNode) {

				// can't decorate the error node
				if(element instanceof ErrorNode)
				    return null;
				
				// decorate the link nodes with label and icon URI
				FileLinkTypeNode linkTypeNode = (FileLinkTypeNode)element;
				// A new query is built on each call. It decorates the type node's own FileLinkNode
				// objects in place, so a resolved label and icon stay on those nodes.
				return new DecoratedFileLinkNodesQuery(new JobRunner(true), this.repo, linkTypeNode.getChildren());
			}

			// child nodes - not interested
			return null;
		}
	}


	//
	// Query for setting Link Dialog Tree labels
	//
	private static class DecoratedFileLinkNodesQuery extends Query<FileLinkNode> {

		private final Collection<FileLinkNode> children;
		private final ITeamRepository repository;
		
		public DecoratedFileLinkNodesQuery(IOperationRunner runner, ITeamRepository repo, Collection<FileLinkNode> inChildren) {
			super(runner);
			this.children = inChildren;
			this.repository = repo;
		}

		/**
		 * Runs off the display thread. For each child it resolves the related artifact URL and
		 * copies the preview's icon URI and comment onto the node. A node whose preview is null is
		 * still returned undecorated, so it shows the unresolved-link message and the broken-link
		 * icon.
		 */
		public List<FileLinkNode> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
			List<FileLinkNode> nodes = new ArrayList<FileLinkNode>(children.size());
			for(FileLinkNode node : children) {
				FileLinkTypeUtil.QuickPreview quickView = null;
				try {
					quickView = FileLinkTypeUtil.resolveExternalURI(this.repository, node.getOslcFileLink(), monitor);
				}catch(TeamRepositoryException e) {
					// A repository failure aborts the whole query, so nodes after the failing one
					// keep their previous label and icon.
					throw new InvocationTargetException(e);
				}	 		
				
				if(quickView !=null) {
					node.setIconURI(quickView.iconURI);
					node.setLinkLabel(quickView.comment);
				}
				nodes.add(node);
			}	
			
			return nodes;
		}
	
		public String getName() {
			return Messages.FileExternalLink_FILELINKTYPE_INFO_DLG_OPENREMOVE;
		}
	}
	
	//
	// Tree Node Sorting 
	//
	private static class LinkComparator implements Comparator {
		/**
		 * Orders type nodes by label and link nodes by display name, both ignoring case, so "abc"
		 * sorts before "Abd". ErrorNode is a type node and sorts among them by its message. A type
		 * node compared with a link node, or any other pair, throws ClassCastException.
		 */
		public int compare(Object o1, Object o2) {
			if ( o1 == o2 )
				return 0;

			if (o1 instanceof FileLinkTypeNode) {
				FileLinkTypeNode c1 = (FileLinkTypeNode) o1;
				if (o2 instanceof FileLinkTypeNode) {
					FileLinkTypeNode c2 = (FileLinkTypeNode) o2;
					return c1.getLinkTypeLabel().compareToIgnoreCase(c2.getLinkTypeLabel());
				}
			}		
			
			if (o1 instanceof FileLinkNode) {
				FileLinkNode c1 = (FileLinkNode) o1;
				if (o2 instanceof FileLinkNode) {
					FileLinkNode c2 = (FileLinkNode) o2;
					return c1.getDisplayName().compareToIgnoreCase(c2.getDisplayName());
				}
			}

			throw new ClassCastException ();
		}
	}
	
	//
	// Error Node for informational messages (instead of real data)
	//
	private static class ErrorNode extends FileLinkTypeNode {
		/**
		 * The message becomes the label and the node has no children list; getChildren returns
		 * null for it, so it never expands.
		 */
		public ErrorNode(String errorLabel) {
			super(URI.create(ERROR_NODE_URI_STR), errorLabel, null);
		}
		/**
		 * The error icon is returned every time, so the label provider never falls back to the
		 * clock icon for this row.
		 */
		@Override
		public ImageDescriptor getLinkTypeImage(Display display, IOperationRunner runner) {
			return ImagePool.ERROR_OBJ;
		}
	}
	

	//
	// Begin FileLinkDialogViewer
	//
	
	private FileLinksDialog.IShareableLinks linkMetadata;
	private GlobalConfigControl gcControl;
	private JobRunner jobRunner;

	public FileLinkDialogViewer(Composite parent, Object input) {
		super(parent, input);
		
		IFilter initialSelection = new IFilter() {
			public boolean select(Object toTest) {
				return false;
			}
			
		};
		// Replaces the inherited selection tracking right after construction, so a result is
		// recorded only when the user clicks a link node.
		addCheckedListener(initialSelection,getSorter());
	}

	
	@Override
	protected Comparator getSorter() {
		// LinkComparator holds no state, so each new instance orders items the same way.
		return new LinkComparator();
	}

	@Override
	protected String getLabelText() {
		return Messages.FileExternalLink_OPENREMOVE_DLG_TREE_LABEL;
	}

	@Override
	protected void createDialogSpecificControls(Composite composite,JobRunner runner) {
		// Kept for redrawTree, which does nothing until this has run.
		jobRunner = runner;
		
		// insert global configuration control above tree  
		gcControl = new GlobalConfigControl(composite, (linkMetadata != null) ? linkMetadata.getRepository() : null, runner);		
		// Stretches the control across the dialog width without taking extra height.
		GridDataFactory.defaultsFor(gcControl).grab(true, false).applyTo(gcControl);
		
		// react to changes in the global configuration control
		gcControl.addGCChangedListener(2, new Listener() {
			public void handleEvent(final Event e) {
				GcContextReference ref = gcControl.getSelectedGCContext();
				
				// Only a non-null context triggers a refetch; clearing the selection leaves the
				// last tree in place.
				if(ref != null) {
					redrawTree();
				}
			}
		});
		
		// Each time the shell is shown, the tree is enabled and refilled for the context the
		// control holds then; redrawTree still returns early when there is none.
		gcControl.getShell().addListener(SWT.Show, new Listener(){
			@Override
			public void handleEvent(Event event) {
				enableDialogControls(true);
				redrawTree();
			}});
	}
	
	/**
	 * Only disables the tree; re-enabling is left to the shell-show listener.
	 */
	protected void setControlState() {
		// disable the tree until GCContext is known & set
		if(gcControl.getSelectedGCContext() == null) {
			enableDialogControls(false);
		}
	}

	/**
	 * Returns without touching the tree unless input, the GC control and a selected context all
	 * exist.
	 */
	private void redrawTree() {
		if(linkMetadata == null || gcControl == null)
			return;
		
		final GcContextReference ref = gcControl.getSelectedGCContext();
		if( ref == null )
			return;
		
		// The context's resource URI string is the configuration passed to the link fetch.
		final String gc = ref.getResourceURI().toString();
		Display display = getControl().getShell().getDisplay();

		if (jobRunner != null) {
			// set initial dialog tree message 
			setInputData(Messages.FileExternalLink_OPERATION_FETCHING_RELATED_ARTIFACTS);

			// now fetch data in the background
			jobRunner.enqueue(Messages.FileExternalLink_OPERATION_FETCHING_PROVIDERS, new RepositoryOperation() {
				// Fetching happens on the job thread, but the rootSet update is posted with
				// asyncExec so that it runs on the display thread. If getLinkData throws, the
				// exception leaves this method and the placeholder message stays shown.
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException, OperationFailedException {
					final ExternalLinksWithStatus	metadata  = getLinkData(linkMetadata, gc, monitor);
					display.asyncExec(new Runnable() {
						public void run() {
							setInputData(linkMetadata, metadata, gc);
						}	
					});
					monitor.done();
				}
			});	
		}
	}	

	@Override
	protected SimpleTreeViewer createTreeViewer(JobRunner runner) {
		// Reads linkMetadata's repository here and again for the tooltips, so getInitialTreeRoots
		// must have set linkMetadata before this runs. The tree's input is rootSet, which
		// setInputData later refills.
		treeViewer = new SimpleTreeViewer(composite, new FileLinkNodeTreeProvider(runner, linkMetadata.getRepository(), rootSet), SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.setLabelProvider(new FileLinkNodeLabelProvider(runner));
		treeViewer.setSorter(getSorter());
		treeViewer.setInput(rootSet);
		// Expands every type node so its links appear without a click.
		treeViewer.expandAll();
		createContextMenu(treeViewer);
		new OslcURITooltipSupport(treeViewer.getControl(), linkMetadata.getRepository());		
		return treeViewer;
	}	
		
	private void enableDialogControls(boolean enable) {
		// Only the tree is toggled, so the GC control stays usable for choosing a context.
		treeViewer.getTree().setEnabled(enable);
	}

    private void createContextMenu(SimpleTreeViewer stv) {
    	MenuManager menuMgr = stv.getContextMenu();
		// The menu empties itself before each showing, so addTreeNodeActions rebuilds the entries
		// from the selection current at that moment.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				addTreeNodeActions(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(stv.getControl());
		stv.getControl().setMenu(menu);
	}

	/**
	 * add tree contents context menu actions
	 * @param manager
	 */
	protected void addTreeNodeActions(IMenuManager manager) {
		// get tree selections, filter and cast
		TreeItem items[] = treeViewer.getTree().getSelection();
    	// Only link node rows count: type and error rows in the selection are skipped, and if none
    	// remain the menu stays empty.
    	List<FileLinkNode> nodes = new LinkedList<FileLinkNode>();
    	for(TreeItem item : items) {
			if( item.getData() instanceof FileLinkNode)
				    nodes.add((FileLinkNode) item.getData());
    	}

    	// don't create a menu if there aren't any items selected
    	if(nodes == null || nodes.size() < 1)
    		return;

		// add commands here
		addCopyURLAction(manager, nodes);			
		// Both actions get the same node list and differ only in text and id.
		addCopyCommentAction(manager, nodes);		
	}

	/**
	 * True only when every item holds a link node; an empty array also gives true.
	 */
	protected boolean canAddContextMenu(TreeItem[] items) {
		for(TreeItem item : items){
			if (!(item.getData() instanceof FileLinkNode ))
				return false;
		}
		return true;
	}

	protected void addSeparator(IMenuManager manager) {
		// Separator with the group id "additions".
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	protected void addCopyURLAction(IMenuManager manager, List<FileLinkNode> nodes) {
		// A fresh action is built on each menu showing, holding just that showing's nodes.
		OpenRemoveDlgContextMenuAction contextMenu = new OpenRemoveDlgContextMenuAction();
		contextMenu.setText(Messages.FileExternalLink_FILELINKTYPE_OPENREMOVE_DLG_CONTEXTMENU_COPYLINK_LABEL); 
		contextMenu.setId(OpenRemoveDlgContextMenuAction.FILELINK_ACTION_COPYLINK_ID); 
		contextMenu.setNodes(nodes);
		manager.add(contextMenu);
	}
	
	protected void addCopyCommentAction(IMenuManager manager, List<FileLinkNode> nodes) {
		OpenRemoveDlgContextMenuAction contextMenu = new OpenRemoveDlgContextMenuAction();
		contextMenu.setText(Messages.FileExternalLink_FILELINKTYPE_OPENREMOVE_DLG_CONTEXTMENU_COPYLINKCOMMENT_LABEL); 
		contextMenu.setId(OpenRemoveDlgContextMenuAction.FILELINK_ACTION_COPYLABEL_ID); 
		contextMenu.setNodes(nodes);
		manager.add(contextMenu);	
	}
	
	/**
	 * override the parent's listener so that only a single selection is possible  
	 */
	protected void addCheckedListener(IFilter initialSelection,Comparator comparator) {
		// Clears any inherited selection state before the listener is attached.
		checked.clear();
		treeViewer.getTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A detail of 0 is a plain selection rather than a checkbox toggle. Each such
				// click replaces checked with just the clicked link node, or leaves it empty when
				// a type or error row is clicked.
				if (e.detail == 0) {
					TreeItem item = (TreeItem)e.item;
					checked.clear();
					if (item.getData() instanceof FileLinkNode) {
			            checked.add(item.getData());
					}
				}
			}
		});
	}

	private void setInputData(String statusMessage){
		// The type node has no URI and no link data; its label is the message.
		FileLinkTypeNode typeNode = new FileLinkTypeNode(null,statusMessage ,null);
		this.rootSet.clear();
		// checked is cleared along with the tree so getResult can't return a link that is no
		// longer shown.
		this.checked.clear();
		this.rootSet.add(typeNode);
	}

	private void setInputData(ExternalLinksWithStatus.LinkStatus fetchError){
		
		
		// Each failure status gets its own localized message, each bound with the same error-log
		// referral text.
		String errorLabel="";//$NON-NLS-1$		
		if(fetchError == ExternalLinksWithStatus.LinkStatus.outgoing_failed) {
			errorLabel = NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_OUTGOING, Messages.FileExternalLink_ERROR_LOG_REFERAL);
		}else if(fetchError == ExternalLinksWithStatus.LinkStatus.incoming_failed) {
			errorLabel = NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_INCOMING, Messages.FileExternalLink_ERROR_LOG_REFERAL);
		}else if(fetchError == ExternalLinksWithStatus.LinkStatus.outgoing_incoming_failed) {
			errorLabel = NLS.bind(Messages.FileExternalLink_FAILURE_TO_FETCH_OUTGOING_AND_INCOMING, Messages.FileExternalLink_ERROR_LOG_REFERAL);
		}
			
		FileLinkTypeNode typeNode = new ErrorNode(errorLabel);
		this.rootSet.clear();
		this.checked.clear();
		this.rootSet.add(typeNode);	
	}

	/** 
	 * sets treeRoot children based on data retrieved from server
	 * assumes that all OSLCFileLink info in linksWithStatus is from specified GC 
	 */
	private void setInputData(FileLinksDialog.IShareableLinks data, ExternalLinksWithStatus linksWithStatus, String gc){
		List<OslcFileLink> links = linksWithStatus.getExternalLinks();
		// Handles four cases. No links with an error shows only the error row. No links without an
		// error shows the no-related-artifacts message. Links with an error keep the error row and
		// add the grouped type nodes after it. Links without an error start from an empty tree.
		if (links == null || links.isEmpty()) {
			if(linksWithStatus.hasError()) {
				setInputData(linksWithStatus.getStatus());
			}else {
				setInputData(Messages.FileExternalLink_OPERATION_FETCHING_NO_RELATED_ARTIFACTS);
			}
			return;
		} else if(linksWithStatus.hasError()) {
			setInputData(linksWithStatus.getStatus());
		} else {
			this.rootSet.clear();
			this.checked.clear();
		}
		
		Map<String,List<FileLinkNode>> allNodes = NewCollection.hashMap();
		Map<String,FileLinkTypeNode> typeNodes = NewCollection.hashMap();

		for (OslcFileLink link : links) {
			// Groups links by relationship display name joined to relationship URI. For example,
			// L1 and L2 with relationship A and L3 with relationship B give two type nodes, A with
			// [L1, L2] and B with [L3].
			final String key = link.getRelationshipDisplayName() + link.getOslcRelationshipUri();
			if (allNodes.get(key) == null)
				allNodes.put(key,new LinkedList<FileLinkNode>());
			FileLinkNode node = new FileLinkNode(link);
			allNodes.get(key).add(node);
			// Each type node is created from the first link of its group.
			if (!typeNodes.containsKey(key)) {
				FileLinkTypeNode tnode = FileLinkTypeNode.create(link);
				typeNodes.put(key,tnode);
			}
		}
		
		// The hash map gives no fixed order here; the order shown is left to the tree's sorter.
		for (String key : allNodes.keySet()) {
			FileLinkTypeNode typeNode = typeNodes.get(key);
			typeNode.setChildren(allNodes.get(key));
			rootSet.add(typeNode);
		}
	}

	/*
	 *  assumes that all OSLCFileLink info returned is from the specified GC
	 */
	private ExternalLinksWithStatus getLinkData(FileLinksDialog.IShareableLinks data, String gc, IProgressMonitor monitor) throws TeamRepositoryException {
			// Runs on the job thread. The returned status tells setInputData which error row, if
			// any, to show.
			return data.getLinks(gc, monitor);	
	}

	protected void getInitialTreeRoots(Object input) {
		// Any input of another type fails here with ClassCastException.
		this.linkMetadata = (FileLinksDialog.IShareableLinks) input;
	}

	@Override
	protected String getStatusMessage(Object input) {
		// The same no-selection message is returned for any input.
		return Messages.FileExternalLink_FILELINKTYPE_ERROR_OPENREMOVE_DLG_NOITEMSELECTED;
	}

	@Override
	protected IObservableValue getValidationStatus() {
		return validationStatus;
	}

	public Composite getControl() {
		return composite;
	}

	public List<FileLinkNode> getResult() {
		// Builds a new list from checked, keeping only link nodes; it is empty when nothing was
		// picked.
		List<FileLinkNode> result = new ArrayList<FileLinkNode>(checked.size());
		
		for (Object o : checked) {
			if (o instanceof FileLinkNode) {				
				FileLinkNode selected = (FileLinkNode) o;
				result.add(selected);
			}
		}
		return result;
	}

}
