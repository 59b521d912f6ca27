/*
 * Shows a dialog tree of the files, folders and components in a snapshot, and reports the user's
 * pick through the part input's result callback. The constructor builds the widgets and then calls
 * handleInput. handleInput loads the snapshot and resolves the initial selection in a background
 * operation, then sets the viewer input, expands ancestors and selects files on the UI thread.
 * Each selection change re-runs updateSelection to enable or disable OK. OK, the default button or
 * a qualifying double click runs okayClicked, which fetches owning components and paths in the
 * background, then sets the result and closes the dialog on the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.RemotePathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesView;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesViewTreeProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RepositoryFilesPicker extends AbstractPart {
	
	/**
	 * Tree over the snapshot; its selection provider is also handed to the control site, so
	 * outside listeners see the same selection.
	 */
	private SimpleTreeViewer viewer;
	/**
	 * Assigned only in handleInput, so anything that reads it, including updateSelection and
	 * okayClicked, must run after handleInput.
	 */
	private SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> input;
	/**
	 * Shows the message and severity icon set by setStatus, and stays empty until that is called.
	 */
	private CLabel statusLabel;
	/**
	 * Its enabled state is the gate that okayClicked checks, and its disposal tells the background
	 * result runnable that the dialog has gone.
	 */
	private Button okayButton;
	
	/**
	 * Uses the default title from Messages.
	 */
	public RepositoryFilesPicker(IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		this(Messages.RepositoryFilesPicker_0, site, newInput);
	}
	
	public RepositoryFilesPicker(String title, IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		super(site, newInput);
		site.getNameable().setName(title);
		
		WidgetToolkit toolkit = site.getToolkit();
		
		// An empty message adds no label; a null message would throw here, so inputs must pass at
		// least an empty string.
		String message = newInput.getInput().getMessage();
		if (!message.equals("")) {  //$NON-NLS-1$
			toolkit.createLabel(site.getParent(), message, SWT.WRAP);
		}
		
		// The tree allows multiple selection only when the input asks for it; otherwise SWT's
		// default single selection applies.
		int flags = newInput.getInput().isMulti() ? SWT.MULTI : 0;
		Tree theTree = toolkit.createTree(site.getParent(), flags);
		
		final RepositoryFilesPickerInput pickerInput = newInput.getInput();
		
		viewer = new SimpleTreeViewer(theTree, new RepositoryFilesViewTreeProvider(getControlSite().getOperationRunner(), pickerInput.isFoldersOnly(), !pickerInput.allowComponentOutput(), false)).setProgressService(site);
		// Label provider, sorter and auto-expansion come from RepositoryFilesView, so items render
		// and sort the same way as in that view.
		viewer.setLabelProvider(RepositoryFilesView.createLabelProvider(viewer.getKnownElements()));
		viewer.setSorter(RepositoryFilesView.createSorter());
		RepositoryFilesView.makeAutoExpandable(viewer);
		
		viewer.setDoubleClickHandler(new ITreePathRunnable() {
			public void run(TreePath selectedObject, Shell targetShell) {
				// Ignore double clicks when foldersOnly == true and they selected a file.
				if (!pickerInput.isFoldersOnly() || selectedObject.getLastSegment() instanceof FolderItemWrapper) {
					// okayClicked returns at once while OK is disabled, so a double click on an
					// unacceptable selection does nothing.
					doDoubleClick();
				}
			}
		});
		
		// A set drops duplicate tree paths before they become the selection.
		Set<TreePath> initial = new HashSet<TreePath>();
		for (SiloedItemId<IVersionable> versionable : pickerInput.getInitialSelection()) {
			initial.addAll(viewer.getPathsToElement(versionable));
		}
		
		viewer.selectAndReveal(new TreeSelection(initial.toArray(new TreePath[initial.size()])));
		
		if (pickerInput.getFilter() != null)
			viewer.addFilter(pickerInput.getFilter());
			
		// Keeps the OK button in step with every selection change.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelection();
			}
		});
		
		statusLabel = new CLabel(site.getParent(), SWT.WRAP);
		
		// Any result other than OKAY closes the dialog without setting an output.
		ButtonBar theButtonBar = new ButtonBar(site.getParent(), MessageDialogFactory.getChoicesForType(5), new IPartResult() {
			public void setResult(Object result) {
				if (result == MessageDialogFactory.OKAY.getValue()) {
					okayClicked();
				}
				else {
					getControlSite().close();
				}
			}
		});
		
		okayButton = theButtonBar.getButton(MessageDialogFactory.OKAY.getValue());
		
		// Makes Enter act as OK, which still passes through the enabled check in okayClicked.
		site.setDefaultButton(okayButton);
		
		site.setSelectionProvider(viewer.getSelectionProvider());
		
		// Lays out all children created above in a grid on the parent.
		GridLayoutFactory.fillDefaults().generateLayout(getControlSite().getParent());
		// handleInput must come before updateSelection, because it assigns the input field that
		// updateSelection reads.
		handleInput(newInput);
		updateSelection();
	}
	
	/**
	 * Pairs the picker input with the callback that receives the output.
	 */
	private static SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> createInput(RepositoryFilesPickerInput in, IPartResult<RepositoryFilesPickerOutput> result) {
	    return new SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput>(in, result);
	}

    /**
     * OK is enabled when at least one file or folder wrapper is selected, or when component output
     * is allowed and at least one component node is selected. For example, a selection of only a
     * component node while allowComponentOutput is false gives empty resultIds, and the
     * not-allowed test is true, so OK stays disabled.
     */
    protected void updateSelection() {
		ITreeSelection selection = getSelection();
		
		if (selection.isEmpty()) {
		    setOkayEnabled(false);
		}
		else {
		    List<AbstractFileSystemItemWrapper> resultIds = NewCollection.arrayList();
		    List<RepositoryFilesComponentNode> resultNodes = NewCollection.arrayList();
			getSelection(selection.toList(), resultIds, resultNodes);
			setOkayEnabled(!(resultIds.isEmpty() && (!input.getInput().allowComponentOutput() || resultNodes.isEmpty())));
		}
	}
	
	protected ITreeSelection getSelection() {
		return (ITreeSelection)viewer.getSelection();
	}
	
	/**
	 * Maps a status to a workbench shared icon: none for null or OK, otherwise error, warning or
	 * info by severity, and none for any other severity.
	 */
	private Image findImage(IStatus problem) {
		if (problem == null) {
			return null;
		}
			
		if (problem.isOK()) {
			return null;
		}
		
		if (problem.matches(IStatus.ERROR)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		}
		if (problem.matches(IStatus.WARNING)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
		}
		if (problem.matches(IStatus.INFO)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		}
		
		return null;
	}

	/**
	 * A null or OK status clears both the label's icon and its text; otherwise the status message
	 * is shown, and an empty string is used when that message is null.
	 */
	protected void setStatus(IStatus problem) {
		Image image = findImage(problem);
		
		String string = null;
		if (problem != null && !problem.isOK()) {
			string = problem.getMessage();
		}
		if (string == null) {
			string = "";  //$NON-NLS-1$
		}
		
		statusLabel.setImage(image);
		statusLabel.setText(string);
	}
	
	protected void setOkayEnabled(boolean enabled) {
		okayButton.setEnabled(enabled);
	}
	
	/**
	 * Splits the selected objects into file-system item wrappers and component nodes, appending to
	 * the given lists; elements of any other type are skipped.
	 */
	private void getSelection(List<Object> list, List<AbstractFileSystemItemWrapper> itemsIds, List<RepositoryFilesComponentNode> components) {
		for (Object o : list) {
			if (o instanceof AbstractFileSystemItemWrapper) {
				AbstractFileSystemItemWrapper item = (AbstractFileSystemItemWrapper)o;
				itemsIds.add(item);
			}
			else if (o instanceof RepositoryFilesComponentNode) {
				RepositoryFilesComponentNode node = (RepositoryFilesComponentNode)o;
				components.add(node);
			}
		}
	}

	/**
	 * Re-checks the OK state because double click and the default button also reach this method.
	 */
	protected void okayClicked() {
		if (!okayButton.isEnabled()) {
			return;
		}

		// The display and selection are captured here on the UI thread, since the background
		// operation must not touch SWT widgets and Display.getCurrent returns null off the UI
		// thread.
		final Display display = Display.getCurrent();
		
		final List<Object> resultList = viewer.getSelection().toList();
		
		getControlSite().getOperationRunner().enqueue(Messages.RepositoryFilesPicker_2, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Progress is split into 40 units for fetching components, 40 for obtaining the
				// connection and 20 for resolving paths.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				final List<AbstractFileSystemItemWrapper> resultIds = NewCollection.arrayList();
				final List<RepositoryFilesComponentNode> resultNodes = NewCollection.arrayList();
				Map<SiloedItemId<IVersionable>, VersionablePath> filePaths = NewCollection.hashMap();
				final Map<ItemId<IComponent>, IComponent> fullComponents = NewCollection.hashMap();
				final Map<SiloedItemId<IVersionable>, IComponent> owningComponents = NewCollection.hashMap();
				getSelection(resultList, resultIds, resultNodes);
				
				// A set means each distinct workspace namespace is fetched once, even when several
				// selected items share it.
				Set<ItemNamespace> namespaces = NewCollection.hashSet();
				for (AbstractFileSystemItemWrapper next : resultIds) {
					namespaces.add(next.getWorkspace());
				}
				
				// Two ticks per namespace, one for the component id and one for the full
				// component; for example, three namespaces give six units within the 40-unit
				// share.
				SubMonitor fetchProgress = progress.newChild(40).setWorkRemaining(namespaces.size() * 2);
				Map<ItemNamespace, ItemId<IComponent>> components = NewCollection.hashMap();
				for(ItemNamespace next : namespaces) {
                    ItemId<IComponent> componentId = next.fetchComponentId(fetchProgress.newChild(1));
                    components.put(next, componentId);
                    IComponent fullComponent = RepoFetcher.fetchCurrent(next.getRepository(), componentId, fetchProgress.newChild(1));
                    fullComponents.put(componentId, fullComponent);
                }
				
				// itemIds and itemIds2 hold the same objects: the raw list feeds the output and
				// the typed list feeds the path resolver.
				final List<SiloedItemId> itemIds = NewCollection.arrayList();
				final List<SiloedItemId<IVersionable>> itemIds2 = NewCollection.arrayList();
				final List<WorkspaceComponentWrapper> componentNamespaces = NewCollection.arrayList();
				
				for (AbstractFileSystemItemWrapper item : resultIds) {
					ItemId<IComponent> component = components.get(item.getWorkspace());
					// Each item id is tied to the component of its own workspace, and the same
					// siloed id keys the owning-component map.
					SiloedItemId<IVersionable> siloedItem = SiloedItemId.create(item.getItem(), component);
					itemIds.add(siloedItem);
					itemIds2.add(siloedItem);
					owningComponents.put(siloedItem, fullComponents.get(component));
				}
				
				for (RepositoryFilesComponentNode node : resultNodes) {
					// The output carries these wrappers as the chosen components.
					componentNamespaces.add((WorkspaceComponentWrapper)node.getWrapper());
				}
                IConnection connection = input.getInput().getSnapshot().getConnection(progress.newChild(40));
				// Without a connection, filePaths stays the empty map, so getFilePath returns null
				// for every item.
				if (connection != null) {					
					IPathResolver resolver = new RemotePathResolver(connection);
					filePaths = resolver.resolve(itemIds2, progress.newChild(20));
				}
                // Marks any unused share as done, such as the 20 resolve units when there is no
                // connection.
                progress.setWorkRemaining(0);
				
				final RepositoryFilesPickerOutput result = new RepositoryFilesPickerOutput(itemIds, componentNamespaces, filePaths, owningComponents);
				
				// The result is published on the UI thread; if the OK button is already disposed,
				// no result is set and no close is attempted.
				display.asyncExec(new Runnable() {
                    public void run() {
                        if (!okayButton.isDisposed()) {
                            input.setResult(result);
                            getControlSite().close();
                        }
                    } 
                });
			}
		});
	}
	
	protected void doDoubleClick() {
		okayClicked();
	}

	public ISelectionProvider getSelectionProvider() {
		return viewer.getSelectionProvider();
	}
	
	/**
	 * Stores the input, then in a background operation loads the snapshot (half the progress) and
	 * resolves the paths of the initial selection (the other half).
	 */
	private void handleInput(SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		this.input = newInput;
		final SnapshotId namespace = newInput.getInput().getSnapshot();
		
		final Display display = Display.getCurrent();
		final Control c = getControlSite().getParent();
		
		getControlSite().getOperationRunner().enqueue(Messages.RepositoryFilesPicker_3, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
			    SubMonitor progress = SubMonitor.convert(monitor, 100);
			    ISnapshot snapshot;
				try {
					snapshot = namespace.getSnapshot(progress.newChild(50));
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
				SnapshotPathResolver pathResolver = SnapshotPathResolver.create(namespace);
				final Map<SiloedItemId<IVersionable>, VersionablePath> versionables = pathResolver.resolve(input.getInput().getInitialSelection(), progress.newChild(50));
				// The widget work is handed to SWTUtil.greedyExec with the captured display and
				// parent control, because it must run on the UI thread.
				SWTUtil.greedyExec(display, c, new Runnable() {
                    public void run() {
                        viewer.setInput(snapshot);
                        // Ancestors are expanded before selectAll matches the initial files in the
                        // tree.
                        expandAll(viewer, versionables.values());
                        selectAll(input.getInput().getInitialSelection());
                    }
                });
			}
		});
	}
	
	/**
	 * Collects the component of each path's root and the parent folder of every segment. It then
	 * expands only the component nodes and folder wrappers whose ids are in those sets, opening
	 * the branches that lead to the given items. For a path with three segments, the three parent
	 * folder ids and the root's component are added.
	 */
	public static void expandAll(SimpleTreeViewer viewer, Collection<VersionablePath> values) {
		Set<ItemId<IComponent>> components = NewCollection.hashSet();
		Set<ItemId<IFolder>> folders = NewCollection.hashSet();
		
		for (VersionablePath nextPath : values) {
			components.add(nextPath.getSiloedRoot().getComponent());
			for (int idx = 0; idx < nextPath.segmentCount(); ++idx) {
				VersionablePathSegment nextSeg = nextPath.segment(idx);
				folders.add(nextSeg.getParent());
			}
		}
		
		viewer.expandMatching(new IFilter() {
			public boolean select(Object toTest) {
				if (toTest instanceof RepositoryFilesComponentNode) {
					RepositoryFilesComponentNode componentNode = (RepositoryFilesComponentNode)toTest;
					return components.contains(componentNode.getContext().getComponent());
				}
				else if (toTest instanceof FolderItemWrapper) {
					FolderItemWrapper fiw = (FolderItemWrapper)toTest;
					return folders.contains(fiw.getItem());
				}
				
				return false;
			}
		});		
	}

	/**
	 * Opens the picker with Parts.openDialog; the output, if any, reaches the given callback once
	 * OK completes.
	 */
	public static void pickFolder(Shell parentShell, RepositoryFilesPickerInput input, IPartResult<RepositoryFilesPickerOutput> result) {
		Parts.openDialog(parentShell, createInput(input, result), new PartFactory(RepositoryFilesPicker.class));
	}
	
	/**
	 * Matches by item id alone, dropping the component part of each siloed id, and selects only
	 * file wrappers, so folders in the initial selection are not selected here.
	 */
	private void selectAll(Set<SiloedItemId<IVersionable>> initialSelection) {
		final Set<ItemId<IVersionable>> computedSelection = NewCollection.hashSet();
		for (SiloedItemId<IVersionable> next : initialSelection) {
			computedSelection.add(next.getItemId());
		}
		viewer.selectMatching(new IFilter() {
			public boolean select(Object toTest) {
				if (toTest instanceof FileItemWrapper) {
					FileItemWrapper fiw = (FileItemWrapper)toTest;
					return computedSelection.contains(fiw.getItem());
				}
				
				return false;
			}
		});		
	}

	/**
	 * Runs a modal, single-selection, folders-only picker over one workspace component, with
	 * component output off and no filter. Each initial handle is paired with the given component.
	 * Returns the first chosen item as a folder handle, or null if the dialog was cancelled or
	 * returned no items.
	 */
	public static IFolderHandle pickFolder(Shell shell, IWorkspaceConnection connection, IComponentHandle component, IVersionableHandle[] initialSelection, String message) {
		Set<SiloedItemId<IVersionable>> initialItems = NewCollection.hashSet();
		for (int idx = 0; idx < initialSelection.length; ++idx) {
			initialItems.add(SiloedItemId.create(initialSelection[idx], component));
		}
		// The arguments are, in order: snapshot id, foldersOnly true, allowComponentOutput false,
		// message, multi false, initial items and no filter.
		RepositoryFilesPickerInput input = new RepositoryFilesPickerInput(NamespaceSetId.create(WorkspaceNamespace.create(connection, component)), true, false, message, false, initialItems, null);
		// A one-element array lets the anonymous callback hand the handle back to this method.
		final IFolderHandle[] handle = new IFolderHandle[1];
		IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>() {
            public void setResult(RepositoryFilesPickerOutput output) {
                List<SiloedItemId> result = output.getItemIds();
                if (result != null && !result.isEmpty()) {
                    handle[0] = (IFolderHandle) result.iterator().next().toHandle();
                }
            }
        }; 
		Parts.openModalDialog(shell, createInput(input, result), new PartFactory(RepositoryFilesPicker.class));
		return handle[0];
	}
		
}
