/*
 * Shows one sandbox in a resizable dialog as a checkable tree. The sandbox's shares sit under it,
 * and below folder shares their files and folders are loaded by background queries as folders are
 * expanded. A SelectedItems model records either "whole sandbox" or a set of chosen items. Check
 * clicks in the tree update that model, and the model's property and set-change events flow back
 * to set the check and grayed marks on tree rows and to enable OK only when something is chosen.
 * After the dialog closes, getShareables reads the model: an empty list for the whole sandbox, the
 * chosen shareables, or null for nothing.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.rcp.ui.internal.util.PropertyChangeNotifier;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeComparator;
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.databinding.observable.set.SetDiff;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class RefreshSandboxDialog extends TrayDialog {

	/**
	 * Holds exactly the one sandbox given to the constructor and serves as the viewer input, so
	 * the sandbox is the only top-level row.
	 */
	private final AbstractSetWithListeners<ISandbox> sandboxes;
	/**
	 * Outlives the widgets, so getShareables still answers after the dialog is closed.
	 */
	private final SelectedItems selection = new SelectedItems();
	private SimpleTreeViewer viewer;
	private final String title;

	/**
	 * Maps each element to its child set. The input set returns itself, a sandbox yields a query
	 * for its shares, and a folder item yields a query for its contents. Any other element,
	 * including files, links and items of unknown type, gets null.
	 */
	private class SandboxTreeProvider implements ITreeProvider {

		public ISetWithListeners getChildren(Object element) {
			if (element instanceof ISetWithListeners) {
				return (ISetWithListeners) element;
			}
			
			if (element instanceof ISandbox) {
				ISandbox sandbox = (ISandbox) element;
				return new ShareQuery(sandbox);
			}
			
			if (element instanceof FileStorageItem) {
				FileStorageItem item = (FileStorageItem) element;
				ResourceType type = item.getType();
				if (type != null && type.equals(ResourceType.FOLDER)) {
					return new FileStorageItemQuery(item);
				}
			}
			
			return null;
		}

	}
	
	/**
	 * Sandbox rows show the sandbox root path in OS form. Item rows show the text from
	 * getDisplayString.
	 */
	private class SandboxTreeLabelProvider extends BaseLabelProvider {

		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof ISandbox) {
				ISandbox sandbox = (ISandbox) element;
				label.setText(sandbox.getRoot().toOSString());
				label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(null)));				
			}
			if (element instanceof FileStorageItem) {
				FileStorageItem item = (FileStorageItem) element;
				label.setText(item.getDisplayString());
				label.setImage(getImageForItem(item));
			}
		}

		private Image getImageForItem(FileStorageItem item) {
			ResourceType type = item.getType();
			// A null type gets the folder icon, a file gets an icon picked from its name, and any
			// other type gets the symbolic link image.
			if (type == null || type.equals(ResourceType.FOLDER)) {
				return getImage(UiPlugin.getFileSystemImageDescriptor(null));
			} else if (type.equals(ResourceType.FILE)) {
				return getImage(UiPlugin.getFileSystemImageDescriptor(item.getName()));
			} else {
				return getImage(ImagePool.SYMBOLIC_LINK);
			}
		}

	}
	
	/**
	 * Pairs a file storage with its resource type, read once when the item is built. Equality and
	 * hashing use the shareable, so a tree row's item and the item kept in the selection set match
	 * even when they are different instances.
	 */
	private static class FileStorageItem {
		
		private final IFileStorage fileStorage;
		private final ResourceType type;
		private final boolean isShareRoot;

		public FileStorageItem(IFileStorage fileStorage, ResourceType type, boolean isShareRoot) {
			this.fileStorage = fileStorage;
			this.type = type;
			this.isShareRoot = isShareRoot;
		}

		public ResourceType getType() {
			return type;
		}

		public String getName() {
			return fileStorage.getName();
		}

		/**
		 * Returns an empty list for anything but a folder. Half the progress goes to listing the
		 * children and the rest is split one unit per child for the type lookup; for example, 4
		 * children give setWorkRemaining(4) and one newChild(1) each. A FileSystemException is
		 * rethrown wrapped so the query can report it.
		 */
		public List<FileStorageItem> getChildren(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				List<FileStorageItem> children = new ArrayList<FileStorageItem>();

				if (type.equals(ResourceType.FOLDER)) {
					Collection<IFileStorage> fsc = fileStorage.getChildren(true, progress.newChild(50));
					progress.setWorkRemaining(fsc.size());
					for (IFileStorage fs : fsc) {
						ResourceType resourceType = fs.getResourceType(progress.newChild(1));
						children.add(new FileStorageItem(fs, resourceType, false));
					}
				}
				
				return children;
			} catch (FileSystemException e) {
				throw new InvocationTargetException(e);
			}
		}

		public String getDisplayString() {
			// Share roots show their full local path; deeper items show only their name.
			if (isShareRoot) {
				return fileStorage.getShareable().getLocalPath().toString();
			}
			
			return fileStorage.getName();
		}

		public IShareable getShareable() {
			return fileStorage.getShareable();
		}

		@Override
		public int hashCode() {
			return fileStorage.getShareable().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final FileStorageItem other = (FileStorageItem) obj;
			if (fileStorage == null) {
				if (other.fileStorage != null)
					return false;
			} else if (!fileStorage.getShareable().equals(other.fileStorage.getShareable()))
				return false;
			return true;
		}

		/**
		 * Tests whether this item's full path is a prefix of the other's. Because a path is a
		 * prefix of itself, an item counts as its own parent; /p/a is a parent of both /p/a and
		 * /p/a/b.
		 */
		public boolean isParentOf(FileStorageItem item) {
			return getShareable().getFullPath().isPrefixOf(item.getShareable().getFullPath());
		}
		
	}
	
	/**
	 * Loads the sandbox's shares through a JobRunner and wraps each share root as an item marked
	 * as a share root.
	 */
	private class ShareQuery extends Query<FileStorageItem> {

		private final ISandbox sandbox;

		public ShareQuery(ISandbox sandbox) {
			super(new JobRunner(true));
			this.sandbox = sandbox;
		}

		public String getName() {
			return sandbox.getRoot().toOSString();
		}

		public List<FileStorageItem> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				// Half the progress is spent listing the shares, then one unit per share on
				// reading its resource type.
				IShare[] allShares = sandbox.allShares(progress.newChild(50));
				List<FileStorageItem> children = new ArrayList<FileStorageItem>();
				progress.setWorkRemaining(allShares.length);
				for (IShare share : allShares) {
					IShareable shareable = share.getShareable();
					// Relies on each shareable returned for a share being a Shareable, so that its
					// file storage can be reached.
					IFileStorage fs = ((Shareable) shareable).getFileStorage();
					ResourceType resourceType = fs.getResourceType(progress.newChild(1));
					children.add(new FileStorageItem(fs, resourceType, true));
				}
				return children;
			} catch (FileSystemException e) {
				throw new InvocationTargetException(e);
			}
		}

	}
	
	/**
	 * Loads a folder's children by delegating to the item's own getChildren.
	 */
	private class FileStorageItemQuery extends Query<FileStorageItem> {
		
		private final FileStorageItem item;

		public FileStorageItemQuery(FileStorageItem item) {
			super(new JobRunner(true));
			this.item = item;
		}

		public String getName() {
			return item.getName();
		}

		public List<FileStorageItem> computeResult(IProgressMonitor monitor) throws InvocationTargetException {
			return item.getChildren(monitor);
		}

	}
	
	/**
	 * Keeps one of two modes: the whole sandbox is selected, or a set of items is. It starts in
	 * sandbox mode, so the dialog opens with the sandbox row checked.
	 */
	private static class SelectedItems extends PropertyChangeNotifier {
		private boolean isSandboxSelected = true;
		private final SelectedFileStorageItems selectedItems = new SelectedFileStorageItems();
		public static final String SANDBOX_SELECTION_PROPERTY = "SandboxSelectionProperty"; //$NON-NLS-1$
		
		/**
		 * Returns an empty list in sandbox mode, the items' shareables when any items are chosen,
		 * and null when nothing is chosen.
		 */
		public Collection<IShareable> getSelectedShareables() {
			if (isSandboxSelected) {
				return Collections.emptyList();
			}
			
			if (!selectedItems.isEmpty()) {
				List<IShareable> result = new ArrayList<IShareable>();
				for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();) {
					FileStorageItem item = (FileStorageItem) iterator.next();
					result.add(item.getShareable());
				}
				return result;
			}
			
			return null;
		}

		/**
		 * Clears the items first, and that fires a set diff. Its removal pass can uncheck the
		 * sandbox row once no share below stays checked. The property change fired afterwards sets
		 * the sandbox row's final mark. The old value passed is simply !checked.
		 */
		public void setSelection(ISandbox sandbox, boolean checked) {
			selectedItems.removeAll();
			isSandboxSelected = checked;
			firePropertyChange(SANDBOX_SELECTION_PROPERTY, !checked, checked);
		}

		public void setSelection(FileStorageItem item, boolean checked) {
			// Any item toggle leaves sandbox mode without firing the property event. The sandbox
			// row then gets its mark from the parent propagation in addChecksForItems and
			// removeChecksForItems.
			if (isSandboxSelected) { // unselect the sandbox
				isSandboxSelected = false;
			}
			if (checked) {
				selectedItems.add(item);
			} else {
				selectedItems.remove(item);
			}
		}

		public SelectedFileStorageItems getSelectedItems() {
			return selectedItems;
		}

		/**
		 * Drives the OK button. It is true only when no items are chosen and sandbox mode is off.
		 */
		public boolean isEmpty() {
			if (selectedItems.isEmpty() && !isSandboxSelected) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Never keeps an item together with its ancestor or descendant. Each change fires a set diff
	 * that the dialog turns into tree check marks.
	 */
	private static class SelectedFileStorageItems extends AbstractSetWithListeners<FileStorageItem> {
		
		private Set<FileStorageItem> selectedItems = new HashSet<FileStorageItem>();

		@Override
		protected Collection<FileStorageItem> computeElements() {
			return selectedItems;
		}

		public void removeAll() {
			// The set is copied before it is cleared so the diff can list what was removed.
			Set<FileStorageItem> removed = new HashSet<FileStorageItem>();
			removed.addAll(selectedItems);
			selectedItems.clear();
			fireSetChange(Diffs.createSetDiff(Collections.<FileStorageItem>emptySet(), removed));
		}

		/**
		 * Drops every entry that is an ancestor, descendant or equal of the new item before adding
		 * it. For example, with {/p/a/b, /q}, adding /p/a gives the additions {/p/a} and the
		 * removals {/p/a/b}, and /q stays.
		 */
		public void add(FileStorageItem item) {
			Set<FileStorageItem> removed = new HashSet<FileStorageItem>();
			for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();) {
				FileStorageItem other = (FileStorageItem) iterator.next();
				if ( other.isParentOf(item) || item.isParentOf(other)) {
					iterator.remove();
					removed.add(other);
				}
			}
			selectedItems.add(item);
			fireSetChange(Diffs.createSetDiff(Collections.singleton(item), removed));			
		}

		/**
		 * Removes the item and all of its descendants, but not its ancestors. The diff carries
		 * only removals.
		 */
		public void remove(FileStorageItem item) {
			Set<FileStorageItem> removed = new HashSet<FileStorageItem>();
			for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();) {
				FileStorageItem other = (FileStorageItem) iterator.next();
				if ( item.isParentOf(other) || item.equals(other)) {
					iterator.remove();
					removed.add(other);
				}
			}
			fireSetChange(Diffs.createSetDiff(Collections.<FileStorageItem>emptySet(), removed));
		}
		
	}	

	public RefreshSandboxDialog(Shell parentShell, final ISandbox sandbox, String title) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		sandboxes = new AbstractSetWithListeners<ISandbox>() {

			@Override
			protected Collection<ISandbox> computeElements() {
				return Collections.singletonList(sandbox);
			}
		};
	}
	
	/**
	 * Uses a fixed 600x400 size centred on the parent shell. For example, a parent at x=100 with
	 * width 1000 gives x = 100 + (1000-600)/2 = 300.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setSize(600, 400);
		
		Rectangle shellBounds = newShell.getParent().getBounds();
		Point dialogSize = newShell.getSize();
		
		newShell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
				shellBounds.y + (shellBounds.height - dialogSize.y) / 2);
	}
	
	/**
	 * An empty list means the whole sandbox and null means nothing was chosen.
	 */
	public Collection<IShareable> getShareables() {
		return selection.getSelectedShareables();
	}


	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Label label = new Label(composite, SWT.NULL);
		label.setText(Messages.RefreshSandboxDialog_0);
		GridDataFactory.fillDefaults().grab(true,  false).applyTo(label);
		
		viewer = createViewer(composite);
		viewer.getTree().addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// Only check-box toggles reach the model; plain row selection is ignored.
				if (event.detail == SWT.CHECK) {
					// Model updates walk the tree and repaint check marks synchronously, so a busy
					// cursor is shown while they run.
					BusyIndicator.showWhile(event.display, new Runnable() {
						public void run() {
							final TreeItem item = (TreeItem) event.item;
							final Object data = item.getData();
							if (data instanceof FileStorageItem) {
								updateSelection((FileStorageItem) data, item.getChecked());
							}
							if (data instanceof ISandbox) {
								updateSelection((ISandbox) data, item.getChecked());
							}
						}
					});
				}
			}
		});
		
		viewer.setInput(sandboxes);
		
		final IPropertyChangeListener sandboxSelectionListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateCheckStateForSandboxSelection(selection.isSandboxSelected);
			}
		};
		selection.addPropertyChangeListener(sandboxSelectionListener);
		
		final ISetChangeListener selectedItemListener = new ISetChangeListener() {
			public void handleSetChange(SetChangeEvent event) {
				updateCheckState(event.diff);
			}
		};
		selection.getSelectedItems().addSetChangeListener(selectedItemListener);
		
		// The model is a field that outlives these widgets, so both listeners are removed when the
		// area is disposed.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				selection.removePropertyChangeListener(sandboxSelectionListener);
				selection.getSelectedItems().removeSetChangeListener(selectedItemListener);
			}
		});
		
		// No event has fired yet, so the model's starting sandbox mode is pushed to the top-level
		// rows by hand.
		updateCheckStateForSandboxSelection(selection.isSandboxSelected); // initial state
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_refreshsandbox"); //$NON-NLS-1$
		return composite;
	}

	/**
	 * Sandbox mode gives a checked row that is not grayed; chosen items give a checked, grayed
	 * row; nothing chosen gives an unchecked row.
	 */
	protected void updateCheckStateForSandboxSelection(boolean isSandboxSelected) {
		TreeItem[] items = getTree().getItems();
		for (TreeItem sandboxItem : items) {
			sandboxItem.setChecked(isSandboxSelected || !selection.getSelectedItems().isEmpty());
			sandboxItem.setGrayed(!isSandboxSelected && !selection.getSelectedItems().isEmpty());
		}
		updateEnablement();
	}

	/**
	 * Removals must run before additions. When /p/a replaces /p/a/b, the removal pass unchecks
	 * /p/a/b and then /p/a, because none of /p/a's children remain checked. The additions pass
	 * then checks /p/a again. In the reverse order /p/a would end up unchecked.
	 */
	void updateCheckState(SetDiff diff) {
		removeChecksForItems(diff.getRemovals());
		addChecksForItems(diff.getAdditions());
		updateEnablement();
	}

	private void updateEnablement() {
		// The button is null until the button bar has been created, which happens after the dialog
		// area.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(!selection.isEmpty());
		}
	}

	private void addChecksForItems(Set additions) {
		TreeItem[] items = getTree().getItems();
		for (TreeItem sandboxItem : items) {
			addChecksForItems(sandboxItem, additions);
		}
	}

	/**
	 * Visits only tree rows that already exist. A row found in the additions becomes fully
	 * checked. Otherwise the search recurses with only the additions that lie under that row. Any
	 * checked child makes the parent row checked and grayed, and each level does this after its
	 * recursion, so the mark climbs up to the sandbox row.
	 */
	private void addChecksForItems(TreeItem parentItem, Set additions) {
		TreeItem[] items = parentItem.getItems();
		boolean childChecked = false;
		for (TreeItem treeItem : items) {
			FileStorageItem fileItem = toFileStorageItem(treeItem);
			if (fileItem != null) {
				if (additions.contains(fileItem)) {
					treeItem.setChecked(true);
					treeItem.setGrayed(false);
				} else {
					Set children = new HashSet();
					for (Object child : additions) {
						if (child instanceof FileStorageItem) {
							FileStorageItem fsi = (FileStorageItem) child;
							if (fileItem.isParentOf(fsi)) {
								children.add(child);
							}}
					}
					if (!children.isEmpty()) {
						addChecksForItems(treeItem, children);
					}
				}
			}
			if (treeItem.getChecked()) {
				childChecked = true;
			}

		}
		if (childChecked) {
			parentItem.setChecked(true);
			parentItem.setGrayed(true);
		}
	}

	protected final Tree getTree() {
		return viewer.getTree();
	}

	private void removeChecksForItems(Set removals) {
		// An empty diff must not reach the walk below. With no checked children the walk would
		// clear parent rows, including the sandbox row in sandbox mode.
		if (removals.isEmpty()) {
			return;
		}
		TreeItem[] items = getTree().getItems();
		for (TreeItem sandboxItem : items) {
			removeChecksForItems(sandboxItem, removals);
		}
	}

	/**
	 * Mirrors the add walk. Rows in the removals are cleared, and other rows are searched for
	 * removed descendants. A parent row is cleared only when none of its children remain checked,
	 * and a row with no child rows counts as having none checked.
	 */
	private void removeChecksForItems(TreeItem parentItem, Collection removals) {
		TreeItem[] items = parentItem.getItems();
		boolean allGone = true;
		for (TreeItem treeItem : items) {
			FileStorageItem item = toFileStorageItem(treeItem);
			if (item != null) {
				if (removals.contains(item)) {
					treeItem.setChecked(false);
					treeItem.setGrayed(false);
				} else {
					recursiveRemoveChecksForItems(treeItem, item, removals);
				}
			}
			if (treeItem.getChecked()) {
				allGone = false;
			}
		}
		if (allGone) {
			parentItem.setChecked(false);
			parentItem.setGrayed(false);
		}
	}

	/**
	 * Returns null for sandbox rows and any other non-item data.
	 */
	private FileStorageItem toFileStorageItem(TreeItem treeItem) {
		Object data = treeItem.getData();
		return data instanceof FileStorageItem ? (FileStorageItem) data : null;
	}

	/**
	 * Narrows the removals to this row's descendants and descends only when some exist, so
	 * branches not affected by the removal keep their marks.
	 */
	protected void recursiveRemoveChecksForItems(TreeItem parentItem, FileStorageItem parent,Collection removals){
		Set<FileStorageItem> children = new HashSet<FileStorageItem>();
		for (Object child : removals) {
			if (child instanceof FileStorageItem) {
				FileStorageItem childItem = (FileStorageItem) child;
				if (parent.isParentOf(childItem)) {
					children.add(childItem);
				}
			}
		}
		if (!children.isEmpty()) {
			removeChecksForItems(parentItem, children);
		}
	}

	void updateSelection(ISandbox data, boolean checked) {
		selection.setSelection(data, checked);
	}

	void updateSelection(FileStorageItem item, boolean checked) {
		selection.setSelection(item, checked);
	}

	/**
	 * The tree is created with SWT.CHECK so that rows carry the check boxes the selection listener
	 * reacts to.
	 */
	protected SimpleTreeViewer createViewer(Composite composite) {		
		Tree tree = new Tree(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.CHECK);		
		GridDataFactory.fillDefaults().grab(true,  true).hint(300, 200).applyTo(tree);		
	
		SimpleTreeViewer viewer = new SimpleTreeViewer(tree, createContentProvider());
		viewer.setSorter(createSorter());
		viewer.setLabelProvider(createLabelProvider());
		
		return viewer;
	}

	/**
	 * Sorts sandboxes by root path and items by display string, both case-insensitively.
	 */
	private Comparator createSorter() {
		return new MixedTypeComparator()
		.put(
				ISandbox.class,
				new Comparator<ISandbox>() {
					public int compare(ISandbox o1, ISandbox o2) {
						return o1.getRoot().toOSString().compareToIgnoreCase(o2.getRoot().toOSString());
					}
				})
		.put(
				FileStorageItem.class,
				new Comparator<FileStorageItem>() {
					public int compare(FileStorageItem o1, FileStorageItem o2) {
						return o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
					}
				});
	}

	private IViewerLabelProvider createLabelProvider() {
		return new SandboxTreeLabelProvider();
	}

	private ITreeProvider createContentProvider() {
		return new SandboxTreeProvider();
	}


}
