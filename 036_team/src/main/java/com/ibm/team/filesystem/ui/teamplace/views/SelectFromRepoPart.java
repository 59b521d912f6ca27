/*
 * Builds the part in which the user picks what to load from a repository workspace, using two
 * checkbox trees stacked in one composite: repository folders grouped by component, or projects
 * grouped by workspace component. init shows one tree, fills it once inside the runnable context,
 * and adds listeners that check components, or the initial selection, as their elements appear.
 * Each change to a check mark runs checkForErrors. That method groups the checked items by folder
 * name (collisions) and by nesting, including roots that are already shared (overlaps). It passes
 * the label texts to LoadLabelProvider, stores an error message and notifies change listeners.
 * getCheckedElements turns the final check state into component nodes and NamedSiloedItem folder
 * keys.
 */
package com.ibm.team.filesystem.ui.teamplace.views;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentShortLabelProvider;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPicker;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesView;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesViewTreeProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.impl.AncestorReportImpl;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SelectFromRepoPart {

	/**
	 * Caches the display path found by findFolder for each folder handle, so
	 * toString(ILoadLocation) searches the repository tree only once per folder. Fallback strings
	 * are not stored here.
	 */
	private Map<IFolderHandle, String> locationString = new HashMap<IFolderHandle, String>();
	private Composite composite;
	/**
	 * Viewer and tree for the folder view, and viewer and tree for the project view; both trees
	 * share treeComposite's StackLayout and only the top one is active.
	 */
	private SimpleTreeViewer repoViewer;
	private Tree repoTree;
	private Tree projectTree;
	private SimpleTreeViewer projectViewer;
	/**
	 * One label provider instance is set on both viewers, so collision and overlap marks apply
	 * whichever tree is showing.
	 */
	private LoadLabelProvider labelProvider;

	/**
	 * Wraps a type-dispatching label provider and adds collision and overlap text to folder and
	 * project labels. The text is keyed by NamedSiloedItem, built from the folder's UUID and its
	 * component's UUID, so the same folder shows the same mark in either tree.
	 */
	private class LoadLabelProvider extends BaseLabelProvider {

		private BaseLabelProvider labelProvider;
		/**
		 * Maps hold message patterns that still contain a {0} placeholder, which updateLabel fills
		 * with the element's plain label text.
		 */
		private Map<NamedSiloedItem, String> overlapIds = new HashMap<NamedSiloedItem, String>();
		private Map<NamedSiloedItem, String> collisionIds = new HashMap<NamedSiloedItem, String>();
		/**
		 * Items whose collision spans more than one selected location; only these collision labels
		 * are coloured.
		 */
		private Set<NamedSiloedItem> multipleLocations = new HashSet<NamedSiloedItem>();
		private Color DARK_RED;
		private LoadOperationInput loadOp;

		public LoadLabelProvider(BaseLabelProvider labelProvider,
				LoadOperationInput loadOp) {
			this.labelProvider = labelProvider;
			this.loadOp = loadOp;
			// System colours are owned by the Display, so this one needs no disposal.
			DARK_RED = getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
		}

		/**
		 * The wrapped provider sets the base text first, because the decoration patterns below
		 * bind that text into their {0} slot.
		 */
		public void updateLabel(ViewerLabel label, Object element) {

			labelProvider.updateLabel(label, element);

			NamedSiloedItem itemUUID = null;
			if (element instanceof FolderItemWrapper) {
				FolderItemWrapper folder = (FolderItemWrapper) element;
				UUID component = getComponent(folder);
				if (component != null)
					itemUUID = new NamedSiloedItem(folder.getItem()
							.getItemUUID(), component);
			} else if (element instanceof IAncestorReport) {
				IAncestorReport report = (IAncestorReport) element;
				AbstractWrapper wrapper = (AbstractWrapper) projectViewer
						.getParent(report);
				IComponent component = WorkspaceUtil.getComponent(wrapper);
				itemUUID = new NamedSiloedItem(LoadOperationInput.getProjectFolder(report)
						.getItem().getItemId(), component.getItemId());
			}

			// Elements that are neither folders nor project reports, or folders whose component
			// cannot be found, keep the plain label.
			if (itemUUID != null) {
				String overlapText = overlapIds.get(itemUUID);

				// An overlap takes precedence: when an item has both an overlap and a collision,
				// only the overlap text is shown, always in dark red.
				if (overlapText != null) {
					label.setText(NLS.bind(overlapText, label.getText()));
					label.setForeground(DARK_RED);
				} else {

					String collisionText = collisionIds.get(itemUUID);
					if (collisionText != null) {
						label.setText(NLS.bind(collisionText, label.getText()));
						// Collisions found only against existing content keep the default colour.
						// Those built by multipleLocationMessage are dark red.
						if (multipleLocations.contains(itemUUID))
							label.setForeground(DARK_RED);
					}
				}
			}
		}

		/**
		 * Finds the UUID of the component that owns a repository folder. Workspace namespaces
		 * carry it directly. For other namespaces it climbs the repository viewer's parent chain
		 * to the enclosing component node, and returns null if there is none.
		 */
		private UUID getComponent(FolderItemWrapper folder) {
			ItemNamespace workspace = folder.getWorkspace();

			if (workspace instanceof WorkspaceNamespace) {
				WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) workspace;
				return workspaceNamespace.getComponentId().getItemUUID();
			}

			for (Object parent = repoViewer.getParent(folder); parent != null; parent = repoViewer
					.getParent(parent)) {
				if (parent instanceof RepositoryFilesComponentNode) {
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) parent;
					AbstractWrapper wrapper = (AbstractWrapper) node
							.getWrapper();
					IComponent component = WorkspaceUtil.getComponent(wrapper);
					return component.getItemId();
				}
			}
			return null;
		}

		/**
		 * Rebuilds all three decoration tables from scratch on every error check, then fires a
		 * change event for all elements so both trees redraw their labels.
		 */
		public void updateLabels(Map<NamedSiloedItem, String> collisions,
				Map<NamedSiloedItem, String> overlaps) {

			overlapIds.clear();
			collisionIds.clear();
			multipleLocations.clear();

			// Collisions from the load operation are recorded first. A location that did not
			// collide with existing content is stored with a null text, so it adds nothing unless
			// a multiple-location message is laid over it below.
			for (ICollision collision : loadOp.getCollisions()) {
				String string = null;

				Collection<ILoadLocation> locations = collision.getLocations();
				if (collision.collidedWithExistingContent()) {
					IShare share = collision.getShareable().getShare();

					// When the existing content is shared, its repository, connection and
					// component are compared with each colliding location's descriptor. A match
					// picks one message and a mismatch another. Unshared content gets a third
					// message.
					if (share != null && share.getSharingDescriptor() != null) {

						ISharingDescriptor descriptor = share
								.getSharingDescriptor();
						ConfigurationDescriptor shareConfig = new ConfigurationDescriptor(
								descriptor.getRepositoryId(), descriptor
										.getRepositoryUri(), descriptor
										.getConnectionHandle(), descriptor
										.getComponent());

						boolean alreadyLoaded = false;
						for (ILoadLocation location : locations) {
							if (shareConfig
									.equals(((LoadLocation) location)
											.getDescriptor())) {
								string = Messages.SelectFromRepoPart_4;
								alreadyLoaded = true;
								break;
							}
						}

						if (!alreadyLoaded)
							string = Messages.SelectFromRepoPart_5;
					} else {
						string = Messages.SelectFromRepoPart_2;
					}
				}
				for (ILoadLocation loadLocation : locations) {
					NamedSiloedItem collidingUUID = new NamedSiloedItem(
							loadLocation.getFolder().getItemId(), loadLocation
									.getComponent().getItemId());

					collisionIds.put(collidingUUID, string);
				}
			}

			// Selection-based collisions are layered over any text stored above, so one item can
			// carry both its existing-content note and the list of colliding locations.
			for (Map.Entry<NamedSiloedItem, String> collision : collisions
					.entrySet())
				multipleLocationMessage(collision.getValue(), collision
						.getKey());

			for (Map.Entry<NamedSiloedItem, String> overlap : overlaps
					.entrySet()) {
				// Passing the literal {0} as the first argument keeps a placeholder in the result,
				// which updateLabel later fills with the label text. The overlap list goes into
				// the second slot.
				String overlapText = NLS.bind(
						Messages.SelectFromRepoPart_12, "{0}", overlap //$NON-NLS-1$
								.getValue());
				overlapIds.put(overlap.getKey(), overlapText);
			}

			super.fireAllElementsChangedEvent();
		}

		/**
		 * Nests any existing collision pattern inside the multiple-location message. For example,
		 * a prior pattern P becomes the message bound with P and the location list, so a later
		 * bind with the label text fills P's {0}. With no prior pattern, "{0}" stands in for P.
		 */
		private void multipleLocationMessage(String locations,
				NamedSiloedItem collidingUUID) {

			String string = collisionIds.get(collidingUUID);
			if (string == null)
				string = "{0}"; //$NON-NLS-1$
			String collisionText = NLS.bind(
					Messages.SelectFromRepoPart_11, string, locations);
			collisionIds.put(collidingUUID, collisionText);
			multipleLocations.add(collidingUUID);
		}

		@Override
		public void dispose() {
			labelProvider.dispose();
			super.dispose();
		}
	}

	/**
	 * Builds both trees, their viewers and the shared label provider, and wires the check-mark
	 * listeners and the two buttons. It loads no content; init must be called to choose a tree and
	 * fill it.
	 */
	public SelectFromRepoPart(Composite parent, final LoadOperationInput loadOperation,
			IRunnableContext runnableContext) {
		this.loadOp = loadOperation;
		this.runnableContext = runnableContext;
		
		composite = new Composite(parent, SWT.NONE);
		treeComposite = new Composite(composite, SWT.NONE);
		projectTree = new Tree(treeComposite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		// The project tree's root input is the load operation itself. Its children are the
		// component wrappers, and each workspace component wrapper's children are its project
		// reports. Other elements are leaves.
		projectViewer = new SimpleTreeViewer(projectTree,
				new ITreeProvider() {

					public ISetWithListeners getChildren(Object element) {
						if (element == loadOp) {
							WritableSetWithListeners set = new WritableSetWithListeners();
							set.addAll(loadOp.getComponentWrappers());
							return set;
						} else if (element instanceof WorkspaceComponentWrapper) {
							WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
							WritableSetWithListeners<IAncestorReport> set = new WritableSetWithListeners<IAncestorReport>();
							set.addAll(loadOp.getProjects(wrapper));
							return set;
						}
						return null;
					}
				});
		projectTree.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Only check-box clicks matter. Checking a component re-applies its default project
			// selection, unchecking it clears its whole subtree, and toggling a project recomputes
			// the component's tri-state check.
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) e.item;
					TreeItem parent = item.getParentItem();
					if (parent == null) {
						if (item.getChecked())
							selectComponentProjects(item);
						else
							setCheckedItems(item, false);
					} else {
						setCheckedRoot(item);
					}
					checkForErrors();
				}
			}

		});

		repoTree = new Tree(treeComposite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);

		// The hint gives the stacked trees a 150 by 150 starting size while letting them grab the
		// spare space.
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 150)
				.applyTo(treeComposite);

		StackLayout stackLayout = new StackLayout();
		treeComposite.setLayout(stackLayout);

		repoViewer = new SimpleTreeViewer(repoTree,
				new RepositoryFilesViewTreeProvider(new JobRunner(false),
						true, false));

		// Component rows are labelled through a provider that watches only the ComponentWrapper
		// elements among the viewer's known elements.
		ComponentShortLabelProvider componentLabelProvider = new ComponentShortLabelProvider(
				FilteredSetWithListeners.createTypeFilter(repoViewer
						.getKnownElements(), ComponentWrapper.class),
				new JobRunner(false));

		MixedTypeLabelProvider mixedTypeLabelProvider = new MixedTypeLabelProvider();
		mixedTypeLabelProvider.put(RepositoryFilesComponentNode.class,
				componentLabelProvider);

		mixedTypeLabelProvider.put(ContributorPlaceComponentWrapper.class,
				componentLabelProvider);

		// Project reports are shown by their load path with a project icon. The Object.class entry
		// below is the fallback for every other element type.
		mixedTypeLabelProvider.put(AncestorReportImpl.class,
				new BaseLabelProvider() {
					private Image projectImage = getImage(ImagePool.PROJECT);

					public void updateLabel(ViewerLabel label, Object element) {
						IAncestorReport report = (IAncestorReport) element;
						String path = LoadOperationInput.toString(report);
						label.setText(path);
						label.setImage(projectImage);
					}
				});

		mixedTypeLabelProvider
				.put(Object.class, RepositoryFilesView
						.createLabelProvider(repoViewer.getKnownElements()));

		labelProvider = new LoadLabelProvider(mixedTypeLabelProvider,
				loadOperation);
		repoViewer.setLabelProvider(labelProvider);

		projectViewer.setLabelProvider(labelProvider);
		RepositoryFilesView.makeAutoExpandable(repoViewer);
		repoViewer.setSorter(RepositoryFilesView.createSorter());
		// Projects are sorted case-insensitively by the same decorated text shown to the user,
		// including any collision or overlap prefix.
		projectViewer.setSorter(new Comparator<Object>() {

			public int compare(Object o1, Object o2) {
				return labelProvider.getText(o1).compareToIgnoreCase(
						labelProvider.getText(o2));
			}
		});

		repoTree.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// SWT toggles the mark before this event. A grayed (partial) item is forced to
				// fully checked instead, so clicking a partial item selects it completely rather
				// than clearing it. setCheckedItem then propagates the new state up and down the
				// tree.
				if (event.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) event.item;
					if (item.getGrayed()) {
						item.setChecked(true);
						item.setGrayed(false);
					}
					setCheckedItem(item);

					checkForErrors();
				}
			}
		});

		Composite buttons = new Composite(composite, SWT.NONE);

		selectAllButton = new Button(buttons, SWT.PUSH);
		selectAllButton.setText(Messages.SelectFromRepoPart_15);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});

		Button deselectAllButton = new Button(buttons, SWT.PUSH);
		deselectAllButton.setText(Messages.SelectFromRepoPart_16);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deselect All acts only on the tree currently shown, clearing every item and its
				// gray state recursively.
				Tree tree = showProjects ? projectTree : repoTree;

				for (TreeItem item : tree.getItems())
					setCheckedItems(item, false);
				checkForErrors();
			}
		});

		GridLayoutFactory.fillDefaults().generateLayout(buttons);
		// Two columns place the stacked trees beside the button column.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
	}

	/**
	 * Collects the selection from the active tree. Each root item may add a whole component or its
	 * outer projects, and its descendants add one NamedSiloedItem each for every fully checked
	 * folder or project. Grayed items add nothing themselves, only through their checked
	 * descendants.
	 */
	public Object[] getCheckedElements() {
		Tree tree = showProjects ? projectTree : repoTree;
		List<Object> elements = new ArrayList<Object>();
		for (TreeItem item : tree.getItems()) {
			IComponent component = getCheckedElements(item, elements);

			for (TreeItem treeItem : item.getItems()) {
				getCheckedElements(treeItem, elements, component);
			}
		}

		return elements.toArray();
	}

	/**
	 * Reads the component behind a root tree item. It is either a repository component node
	 * holding a wrapper, or a wrapper directly as in the project tree. Returns null for any other
	 * data.
	 */
	private static IComponent getComponent(TreeItem item) {

		Object data = item.getData();
		if (data instanceof RepositoryFilesComponentNode) {
			RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) data;
			AbstractWrapper wrapper = (AbstractWrapper) node.getWrapper();
			return WorkspaceUtil.getComponent(wrapper);
		} else if (data instanceof AbstractWrapper) {
			AbstractWrapper wrapper = (AbstractWrapper) item.getData();
			return WorkspaceUtil.getComponent(wrapper);
		}
		return null;
	}

	/**
	 * Identifies a folder by its UUID within a component. It is used as a key for label text,
	 * collisions and overlaps, and carries display names for messages. Instances built only from
	 * UUIDs have null names, so getPath shows them as "[null]null" unless setPath is called.
	 */
	public static class NamedSiloedItem extends
			SiloedItemId<IFolder> {

		private String componentName;
		private String name;
		private String fqName;

		public NamedSiloedItem(UUID folderUUID, UUID componentID) {
			super(IFolder.ITEM_TYPE, folderUUID, componentID);
		}

		public NamedSiloedItem(IComponent component, FolderItemWrapper folder) {
			this(folder.getFileItem().getItemUUID(), component.getItemId());
			this.componentName = component.getName();
			this.name = folder.getName();
			this.fqName = folder.getFQName();
		}

		/**
		 * Derives the display path from the report's name pairs, skipping the first and the last
		 * pair. For pairs [r, a, b, x], the loop runs for i = 1 and 2, giving fqName "a/b" and
		 * name "b" (the second-to-last pair). The key's UUID is that of the project folder, not of
		 * the report.
		 */
		public NamedSiloedItem(IComponent component, IAncestorReport report) {
			this(LoadOperationInput.getProjectFolder(report).getItem().getItemId(), component
					.getItemId());

			List<INameItemPair> pairs = report.getNameItemPairs();

			StringBuilder builder = new StringBuilder();
			for (int i = 1; i < pairs.size() - 1; i++) {
				INameItemPair pair = pairs.get(i);
				String name = pair.getName();
				if (i > 1)
					builder.append('/');
				builder.append(name);
			}

			this.componentName = component.getName();
			this.name = pairs.get(pairs.size() - 2).getName();
			this.fqName = builder.toString();
		}

		public String getComponentName() {
			return componentName;
		}

		public String getName() {
			return name;
		}

		public String getFQName() {
			return fqName;
		}

		/**
		 * Used by buildOverlapSets to give shared-root placeholders, which have no names of their
		 * own, a readable path.
		 */
		public void setPath(String path) {
			this.fqName = path;
		}

	}

	/**
	 * Handles a root item. A checked component whose children have not yet appeared (see
	 * wasExpanded) stands for the whole component: a fully checked repository component node is
	 * added as is, and a workspace component adds one key per outer project. The component is
	 * returned either way so the caller can key the descendants.
	 */
	private IComponent getCheckedElements(TreeItem item, List<Object> elements) {
		IComponent component = getComponent(item);
		if (item.getChecked()) {
			Object data = item.getData();
			if (!wasExpanded.contains(data)) {

				if (data instanceof RepositoryFilesComponentNode
						&& !item.getGrayed()) {
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) data;
					elements.add(node);
				}
				if (data instanceof WorkspaceComponentWrapper) {
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) data;
					Set<IAncestorReport> projects = loadOp.getOuterDotProjects(
							wrapper);
					for (IAncestorReport report : projects) {
						elements.add(new NamedSiloedItem(component, report));
					}
					return component;
				}
			}
		}
		return component;
	}

	/**
	 * Walks the whole subtree, even below unchecked items, because a fully checked folder can sit
	 * under a grayed or unchecked parent.
	 */
	private static void getCheckedElements(TreeItem item, List<Object> elements,
			IComponent component) {
		if (item.getChecked() && !item.getGrayed()) {
			Object data = item.getData();
			
			if (data instanceof FolderItemWrapper) {
				FolderItemWrapper folder = (FolderItemWrapper) data;
				elements.add(new NamedSiloedItem(component, folder));
			} else if (data instanceof IAncestorReport) {
				IAncestorReport report = (IAncestorReport) data;
				elements.add(new NamedSiloedItem(component, report));
			}
		}

		for (TreeItem treeItem : item.getItems()) {
			getCheckedElements(treeItem, elements, component);
		}
	}

	/**
	 * Clears the gray state as well, so a subtree set this way is uniformly checked or unchecked.
	 */
	private static void setCheckedItems(TreeItem item, boolean checked) {
		item.setGrayed(false);
		item.setChecked(checked);

		for (TreeItem treeItem : item.getItems())
			setCheckedItems(treeItem, checked);
	}

	/**
	 * Check that nothing is selected that will cause a name collision or an
	 * overlap when loading.
	 */
	private void checkForErrors() {
		checkForErrors(false);
	}

	/**
	 * Groups the root folder UUIDs of the local shares that belong to this load's workspace
	 * connection by component UUID. Returns null if the share list cannot be read, and an empty
	 * map when there are no matching shares.
	 */
	private Map<UUID, Set<UUID>> getSharedUUIDs() {
		IShare[] shares;
		try {
			shares = SharingManager.getInstance().allShares();
		} catch (FileSystemClientException e) {
			return null;
		}

		Map<UUID, Set<UUID>> sharedUUIDs = new HashMap<UUID, Set<UUID>>();
		for (IShare share : shares) {
			ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();

			if (sharingDescriptor.isAssociatedWithConnection(loadOp
					.getWorkspaceConnection())) {
				UUID componentUUID = sharingDescriptor.getComponent()
						.getItemId();
				Set<UUID> uuids = sharedUUIDs.get(componentUUID);
				if (uuids == null) {
					uuids = new HashSet<UUID>();
					sharedUUIDs.put(componentUUID, uuids);
				}
				uuids.add(sharingDescriptor.getRootFolder().getItemId());
			}
		}
		return sharedUUIDs;
	}

	/**
	 * Set once the on-disk overlap dialog has been shown. Nothing in this class sets it back to
	 * false, so the dialog appears at most once for each part.
	 */
	private boolean showedError = false;

	/**
	 * Recomputes all error state. With fromLoadOp false it inspects the active tree: name
	 * collisions and nesting overlaps among checked items, and in the folder tree also among
	 * shared roots. With true it uses the collisions and overlaps the load operation has already
	 * computed. Either way it then refreshes the labels and the error message, in that order.
	 */
	public void checkForErrors(boolean fromLoadOp) {

		Map<NamedSiloedItem, String> collisionLabels = new HashMap<NamedSiloedItem, String>();
		Map<NamedSiloedItem, String> overlapLabels = new HashMap<NamedSiloedItem, String>();

		Map<String, Set<NamedSiloedItem>> collisionsMap = new HashMap<String, Set<NamedSiloedItem>>();
		// Keys are NamedSiloedItem values; each value holds the items that overlap the key,
		// including the key itself. A set of one therefore means no overlap.
		Map overlapMap = new HashMap<Object, Set<Object>>();

		Map<UUID, Set<UUID>> sharedUUIDs = getSharedUUIDs();

		if (!fromLoadOp) {
			if (showProjects) {

				getErrorsFromProjectsTree(collisionsMap, overlapMap,
						sharedUUIDs);
				getErrorsLabelsFromFolderMaps(collisionLabels, overlapLabels,
						collisionsMap, overlapMap);

			} else {

				getErrorsFromRepoTree(collisionsMap, overlapMap, sharedUUIDs);
				getErrorsLabelsFromFolderMaps(collisionLabels, overlapLabels,
						collisionsMap, overlapMap);

				// The on-disk check runs only for the folder tree and only after the maps are
				// complete, since it looks for overlap groups whose members are all already
				// shared.
				checkForOverlapsOnDisk(overlapMap, sharedUUIDs);
			}
		} else {
			getErrorsFromLoadOp(collisionLabels, overlapLabels);
		}

		labelProvider.updateLabels(collisionLabels, overlapLabels);

		calculateIsFinished(collisionsMap, overlapMap, fromLoadOp);
	}

	/**
	 * Picks the largest overlap group whose every member is the root of an existing share. If that
	 * group has at least two members, it shows an error dialog listing them and sets showedError
	 * so the dialog is not shown again.
	 */
	private synchronized void checkForOverlapsOnDisk(
			Map<Object, Set<Object>> overlapMap,
			Map<UUID, Set<UUID>> sharedUUIDMap) {
		if (showedError) {
			return;
		}

		Set<Object> allSharedOverlaps = new HashSet<Object>();
		for (Set values : overlapMap.values()) {
			Set<NamedSiloedItem> overlaps = values;
			if (overlaps.size() > 1) {
				
				boolean allShared = true;
				for (NamedSiloedItem folder : overlaps) {
					Set<UUID> sharedUUIDs = sharedUUIDMap.get(folder
							.getComponentUUID());
					if (sharedUUIDs == null
							|| !sharedUUIDs.contains(folder.getItemUUID())) {
						allShared = false;
						break;
					}
				}
				
				// Strictly larger groups replace the kept one, so among groups of equal size the
				// first one met (in hash order) wins.
				if (allShared && allSharedOverlaps.size() < overlaps.size()) {
					allSharedOverlaps.clear();
					allSharedOverlaps.addAll(overlaps);
				}
			}
		}

		if (allSharedOverlaps.size() > 1) {
			showedError = true;
			
			ErrorDialog.openError(getControl().getShell(),
					Messages.SelectFromRepoPart_19,
					Messages.SelectFromRepoPart_20,
					new FileSystemStatus(toStringFolders(allSharedOverlaps)));
		}
	}

	/**
	 * Turns the load operation's results into label texts. Every location of a collision with two
	 * or more locations gets the sorted list of all of them. Each overlap's own folder and each
	 * overlapping folder get the same overlap summary text.
	 */
	private void getErrorsFromLoadOp(Map<NamedSiloedItem, String> collisionLabels,
			Map<NamedSiloedItem, String> overlapLabels) {
		for (ICollision collision : loadOp.getCollisions()) {
			Collection<ILoadLocation> locations = collision.getLocations();
			if (locations.size() > 1) {
				String collisionText = toStringLocations(locations);
				for (ILoadLocation loadLocation : locations) {
					NamedSiloedItem item = new NamedSiloedItem(loadLocation
							.getFolder().getItemId(), loadLocation
							.getComponent().getItemId());
					collisionLabels.put(item, collisionText);
				}
			}
		}

		for (ILoadOverlap loadOverlap : loadOp.getLoadOverlaps()) {
			String string = toString(loadOverlap);
			UUID component = loadOverlap.getComponent().getItemId();

			NamedSiloedItem item = new NamedSiloedItem(loadOverlap.getFolder()
					.getItemId(), component);
			overlapLabels.put(item, string);

			for (IFolderHandle folder : loadOverlap.getOverlappingFolders()) {
				item = new NamedSiloedItem(folder.getItemId(), component);
				overlapLabels.put(item, string);
			}
		}
	}

	/**
	 * Builds the name-collision and overlap maps for the project tree. For each checked component
	 * it records the checked projects by project-folder name and project-folder UUID. It adds the
	 * component's shared roots that are not selected projects as placeholders, then links each
	 * project to whatever recorded folder lies among its ancestors. projectFolders is not reset
	 * between components, so later components also see earlier entries.
	 */
	private void getErrorsFromProjectsTree(
			Map<String, Set<NamedSiloedItem>> collisionsMap,
			Map<Object, Set<Object>> overlapMap, Map<UUID, Set<UUID>> sharedUUIDMap) {

		Map<UUID, Object> projectFolders = new HashMap<UUID, Object>();
		
		for (TreeItem item : projectTree.getItems()) {
			if (item.getChecked()) {
				TreeItem[] children = item.getItems();
				IComponent component = getComponent(item);

				for (TreeItem child : children) {
					if (child.getChecked()) {
						Object data = child.getData();

						if (data != null && data instanceof IAncestorReport) {
							IAncestorReport report = (IAncestorReport) data;
							NamedSiloedItem siloed = new NamedSiloedItem(
									component, report);
							INameItemPair projectFolder = LoadOperationInput.getProjectFolder(report);
							
							// An empty set is registered first, so buildOverlapSets can add to any
							// project's set regardless of the order in which projects are visited.
							overlapMap.put(siloed, new HashSet<Object>());
							projectFolders.put(projectFolder.getItem().getItemId(), report);

							String name = projectFolder.getName();
							Set<NamedSiloedItem> nameCollision = collisionsMap
									.get(name);
							
							if (nameCollision == null) {
								nameCollision = new HashSet<NamedSiloedItem>();
								collisionsMap.put(name, nameCollision);
							}

							nameCollision.add(siloed);
						}
					}
				}

				// Shared roots that match a selected project are skipped, since the project entry
				// already stands for that folder.
				Set<UUID> reportUUIDs = projectFolders.keySet();
				UUID componentId = component.getItemId();
				Set<UUID> sharedUUIDs = sharedUUIDMap.get(componentId);
				if (sharedUUIDs != null) {
					for (UUID sharedUUID : sharedUUIDs) {
						if (!reportUUIDs.contains(sharedUUID)) {
							NamedSiloedItem shared = new NamedSiloedItem(
									sharedUUID, componentId);
							overlapMap.put(shared, new HashSet<Object>());
							projectFolders.put(sharedUUID, shared);
						}
					}
				}

				for (TreeItem child : children) {
					if (child.getChecked()) {
						Object data = child.getData();
						if (data != null && data instanceof IAncestorReport) {
							IAncestorReport report = (IAncestorReport) data;
							NamedSiloedItem reportKey = new NamedSiloedItem(component, report);
							
							buildOverlapSets(overlapMap, projectFolders, report, reportKey);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds reportKey to its own overlap set, then checks each strict ancestor folder of the
	 * project against projectFolders. The loop stops at size - 2, so the project folder itself is
	 * not compared. For pairs [r, a, b, x] only "a" is checked; if "a" is a recorded folder, that
	 * entry is added to the report's set. A reverse link and a path are added only when the entry
	 * is itself a key of overlapMap, as the shared placeholders are. The path is the prefix built
	 * so far, here "a".
	 */
	public static void buildOverlapSets(Map<Object, Set<Object>> overlapMap, Map<UUID, Object> projectFolders,
			IAncestorReport report, Object reportKey) {
		overlapMap.get(reportKey).add(reportKey);
		
		List<INameItemPair> pairs = report.getNameItemPairs();
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i < pairs.size() - 2; i++) {
			INameItemPair pair = pairs.get(i);
			UUID uuid = pair.getItem().getItemId();
			String name = pair.getName();
			if (i > 1)
				builder.append('/');
			builder.append(name);
			

			Object otherReport = projectFolders.get(uuid);
			if (otherReport != null) {
				overlapMap.get(reportKey).add(otherReport);
				Set<Object> otherSet = overlapMap.get(otherReport);
				if (otherSet != null) {
					otherSet.add(reportKey);
					if (otherReport instanceof NamedSiloedItem) {
						NamedSiloedItem shared = (NamedSiloedItem) otherReport;
						shared.setPath(builder.toString());
					}
				}
			}
			
		}
	}

	/**
	 * Creates label texts only for overlap sets of two or more and for folder names chosen more
	 * than once. Each member of such a group gets the same sorted, quoted, comma-separated list of
	 * the whole group.
	 */
	private void getErrorsLabelsFromFolderMaps(
			Map<NamedSiloedItem, String> collisionLabels,
			Map<NamedSiloedItem, String> overlapLabels,
			Map<String, Set<NamedSiloedItem>> collisionsMap,
			Map<Object, Set<Object>> overlapsMap) {

		for (Map.Entry<Object, Set<Object>> entry : overlapsMap.entrySet())
			if (entry.getValue().size() > 1) {
				overlapLabels.put((NamedSiloedItem) entry.getKey(),
						toStringFolders(entry.getValue()));
			}

		for (Set<NamedSiloedItem> collisions : collisionsMap.values()) {
			if (collisions.size() > 1) {
				String collisionText = toStringFolders(collisions);
				for (NamedSiloedItem report : collisions) {
					collisionLabels.put(report, collisionText);
				}
			}
		}
	}

	/**
	 * Walks each component's folders in the repository tree. For every folder that is fully
	 * checked or already a shared root, it records which such folders lie above it (ancestors) and
	 * below it (descendants). The two maps are then merged, so each folder's set holds everything
	 * it nests with plus itself. Example: checked A containing checked B gives A -> {A, B} and B
	 * -> {A, B}.
	 */
	private void getErrorsFromRepoTree(
			Map<String, Set<NamedSiloedItem>> collisionsMap,
			Map<NamedSiloedItem, Set<NamedSiloedItem>> overlapsMap,
			Map<UUID, Set<UUID>> sharedUUIDMap) {

		Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedDescendantsMap = new HashMap<NamedSiloedItem, Set<NamedSiloedItem>>();
		Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedAncestorsMap = new HashMap<NamedSiloedItem, Set<NamedSiloedItem>>();

		for (TreeItem item : repoTree.getItems()) {
			IComponent component = getComponent(item);

			if (component != null) {

				// A component with no shares gets an empty set so the walk below can call contains
				// without a null check.
				Set<UUID> sharedUUIDs = sharedUUIDMap.get(component
						.getItemId());
				if (sharedUUIDs == null)
					sharedUUIDs = Collections.emptySet();

				getErrorsFromTree(item.getItems(), component, collisionsMap,
						checkedAncestorsMap, checkedDescendantsMap, null,
						sharedUUIDs);
			}
		}

		for (Map.Entry<NamedSiloedItem, Set<NamedSiloedItem>> entry : checkedDescendantsMap
				.entrySet()) {
			NamedSiloedItem folder = entry.getKey();
			Set<NamedSiloedItem> set = checkedAncestorsMap.get(folder);
			// A folder that has descendants but no ancestor gets its descendant set itself as its
			// entry. That set is later extended with the folder, so the entry and the descendant
			// set are the same object.
			if (set == null) {
				set = entry.getValue();
				checkedAncestorsMap.put(folder, set);
			} else {
				set.addAll(entry.getValue());
			}
			set.add(folder);
		}
		overlapsMap.putAll(checkedAncestorsMap);
	}

	/**
	 * Recursive depth-first walk that carries the chain of checked or shared ancestors. Fully
	 * checked folders extend the chain and are grouped by name for collisions. Shared but
	 * unchecked folders extend the chain only, so a checked folder beneath an already loaded root
	 * still counts as an overlap, while the shared root itself never counts as a name collision.
	 */
	private void getErrorsFromTree(TreeItem[] items, IComponent component,
			Map<String, Set<NamedSiloedItem>> collisionsMap,
			Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedAncestorsMap,
			Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedDescendantsMap,
			Set<NamedSiloedItem> checkedAncestors,
			Set<UUID> sharedUUIDs) {

		for (TreeItem item : items) {
			Set<NamedSiloedItem> recurseCheckedAncestors = checkedAncestors;

			Object data = item.getData();
			if (data != null && data instanceof FolderItemWrapper) {
				FolderItemWrapper folderWrapper = (FolderItemWrapper) data;
				NamedSiloedItem folder = new NamedSiloedItem(component,
						folderWrapper);
				boolean isShared = sharedUUIDs.contains(folder.getItemUUID());

				if (item.getChecked() && !item.getGrayed()) {
					recurseCheckedAncestors = getOverlapsFromTree(
							checkedAncestorsMap, checkedDescendantsMap,
							recurseCheckedAncestors, folder);

					Set<NamedSiloedItem> collisions = collisionsMap
							.get(folder.getName());
					if (collisions == null) {
						collisions = new HashSet<NamedSiloedItem>();
						collisionsMap.put(folder.getName(), collisions);
					}

					collisions.add(folder);
				} else if (isShared) {
					recurseCheckedAncestors = getOverlapsFromTree(
							checkedAncestorsMap, checkedDescendantsMap,
							recurseCheckedAncestors, folder);
				}
			}

			// Descends into every child, even under unchecked folders, so deeper checked folders
			// are still found. They inherit only the ancestors collected along their own path.
			getErrorsFromTree(item.getItems(), component, collisionsMap,
					checkedAncestorsMap, checkedDescendantsMap,
					recurseCheckedAncestors, sharedUUIDs);

		}
	}

	/**
	 * Adds folder to the descendant set of every ancestor in the chain and returns the extended
	 * chain. The folder's own ancestor entry is stored only when at least one ancestor exists, so
	 * a top-level checked folder with nothing above it gets no entry unless a descendant is found
	 * later.
	 */
	private Set<NamedSiloedItem> getOverlapsFromTree(
			Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedAncestorsMap,
			Map<NamedSiloedItem, Set<NamedSiloedItem>> checkedDescendantsMap,
			Set<NamedSiloedItem> recurseCheckedAncestors, NamedSiloedItem folder) {
		Set<NamedSiloedItem> set = new HashSet<NamedSiloedItem>();
		set.add(folder);
		if (recurseCheckedAncestors != null) {
			set.addAll(recurseCheckedAncestors);

			for (NamedSiloedItem ancestor : recurseCheckedAncestors) {
				Set<NamedSiloedItem> checkedDesc = checkedDescendantsMap.get(ancestor);
				if (checkedDesc == null) {
					checkedDesc = new HashSet<NamedSiloedItem>();
					checkedDescendantsMap.put(ancestor, checkedDesc);
				}
				checkedDesc.add(folder);
			}
			checkedAncestorsMap.put(folder, set);
		}
		recurseCheckedAncestors = set;
		return recurseCheckedAncestors;
	}

	/**
	 * Stores the message last computed by calculateIsFinished; null means the selection has no
	 * collision or overlap.
	 */
	private String errorMessage;
	/**
	 * Chosen by init. It decides which tree the select, deselect, check and error methods read.
	 */
	private boolean showProjects;
	private Composite treeComposite;
	private Button selectAllButton;

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Component elements whose children have already been added to a viewer. Once a component is
	 * here, getCheckedElements stops adding the whole component and relies on the individual child
	 * items.
	 */
	private Set<Object> wasExpanded = new HashSet<Object>();

	public Control getControl() {
		return composite;
	}

	private static String toString(String[] segments) {
		String path = PathUtils.getString(segments);

		return singleQuotePath(path);
	}

	/**
	 * Wraps a path in single quotes and drops one leading slash: "/a/b" becomes "'a/b'", and "a"
	 * becomes "'a'".
	 */
	private static String singleQuotePath(String path) {
		return new StringBuilder("'").append( //$NON-NLS-1$
				path.charAt(0) == '/' ? path.substring(1) : path).toString()
				+ "'"; //$NON-NLS-1$
	}

	/**
	 * Returns the component's load text followed by the folder's full name, but only if the folder
	 * already appears as a tree item in the repository tree. Returns null when the component or
	 * the folder is not present.
	 */
	public String findFolder(IComponentHandle componentHandle,
			IFolderHandle folder) {
		Object[] componentItem = findItemForComponent(componentHandle);
		if (componentItem == null)
			return null;

		TreeItem item = (TreeItem) componentItem[0];
		IComponent component = (IComponent) componentItem[1];
		String folderPath = findFolder(item, folder.getItemId());
		if (folderPath != null) {
			return new StringBuilder().append(LoadOperationInput.toString(
					component)).append(folderPath).toString();
		}
		return null;
	}

	/**
	 * Returns a pair of the root tree item and its component, packed in an Object array because
	 * both are needed by the caller.
	 */
	private Object[] findItemForComponent(IComponentHandle component) {
		for (TreeItem item : repoTree.getItems()) {
			IComponent itemComponent = getComponent(item);
			if (itemComponent != null
					&& itemComponent.getItemId().equals(component.getItemId()))
				return new Object[] { item, itemComponent };
		}
		return null;
	}

	/**
	 * Searches depth-first only through items holding a FolderItemWrapper. Other kinds of items
	 * are neither matched nor searched below, so folders under them are not found.
	 */
	private String findFolder(TreeItem item, UUID folderId) {
		for (TreeItem childItem : item.getItems()) {
			if (childItem.getData() instanceof FolderItemWrapper) {
				FolderItemWrapper folder = (FolderItemWrapper) childItem
						.getData();
				if (folderId.equals(folder.getItem().getItemUUID())) {
					return folder.getFQName();
				}
				String childPath = findFolder(childItem, folderId);
				if (childPath != null)
					return childPath;
			}
		}
		return null;
	}

	/**
	 * Uses the cached path, else searches the tree and caches a hit. A folder not in the tree gets
	 * "<component>/.../<share name>", which is not cached, so a later call can still find the full
	 * path once the folder appears.
	 */
	private String toString(ILoadLocation location) {
		IFolderHandle folder = location.getFolder();
		String string = locationString.get(folder);
		if (string == null) {
			string = findFolder(location.getComponent(), location.getFolder());

			if (string != null)
				locationString.put(folder, string);
			else
				string = new StringBuilder().append(
						LoadOperationInput.toString(location.getComponent()))
						.append("/.../").append(location.getShareName()) //$NON-NLS-1$
						.toString();
		}
		return string;
	}

	private static String toString(IShare overlap) {
		return toString(overlap.getPath().segments());
	}

	/**
	 * Returns the sorted share paths and the sorted folder paths that overlap with this load. A
	 * folder path equal to one of the share paths is left out of the folder list, so each path is
	 * reported once, as a share.
	 */
	private static String[][] getOverlaps(ILoadOverlap overlap) {
		Set<String> sharePaths = new HashSet<String>();
		Set<String> folderPaths = new HashSet<String>();

		for (IShare share : overlap.getOverlappingShares())
			sharePaths.add(toString(share));

		for (String[] folder : overlap.getOverlappingFolderPaths()) {
			String path = toString(folder);
			if (!sharePaths.contains(path))
				folderPaths.add(path);
		}

		String[] shares = sharePaths.toArray(new String[sharePaths.size()]);
		Arrays.sort(shares);
		String[] folders = folderPaths.toArray(new String[folderPaths.size()]);
		Arrays.sort(folders);

		return new String[][] { shares, folders };
	}

	/**
	 * Formats each overlapping share with one message and each overlapping folder with another,
	 * binding the overlapping folder's own quoted path first. The result keeps the two groups in
	 * separate arrays.
	 */
	public static String[][] getOverlapMessages(ILoadOverlap overlap) {
		String folderName = toString(overlap.getFolderPath());
		String[][] overlaps = getOverlaps(overlap);
		for (int i = 0; i < overlaps[0].length; i++) {
			overlaps[0][i] = NLS.bind(Messages.SelectFromRepoPart_22,
					folderName, overlaps[0][i]);
		}
		for (int i = 0; i < overlaps[1].length; i++) {
			overlaps[1][i] = NLS.bind(Messages.SelectFromRepoPart_23,
					folderName, overlaps[1][i]);
		}
		return overlaps;
	}

	public boolean isSomethingChecked() {

		if (showProjects) {
			return isSomethingChecked(projectTree.getItems());
		} else {
			return isSomethingChecked(repoTree.getItems());
		}
	}

	/**
	 * A grayed item counts as something checked, and the search recurses into children of
	 * unchecked items too.
	 */
	private static boolean isSomethingChecked(TreeItem[] items) {
		for (TreeItem item : items) {
			if (item.getChecked() || item.getGrayed())
				return true;
			else if (isSomethingChecked(item.getItems()))
				return true;
		}
		return false;
	}

	/**
	 * Chooses one message for the whole selection, with overlaps ahead of name collisions. It uses
	 * the first overlap group met, naming two of its members in hash order. When more than two
	 * groups exist, the extra count is added. A single nested pair A and B fills two groups (A's
	 * and B's), so count = 2 and no suffix is added. Five groups would add 3. Listeners are
	 * notified even when the message has not changed.
	 */
	private void calculateIsFinished(Map<String, Set<NamedSiloedItem>> collisionsMap,
			Map<Object, Set<Object>> overlapsMap, boolean fromLoadOp) {

		errorMessage = null;
		if (!fromLoadOp) {
			int count = 0;
			for (Set<Object> overlaps : overlapsMap.values()) {
				if (overlaps.size() > 1) {
					if (errorMessage == null) {
						Iterator<Object> iterator = overlaps.iterator();
						errorMessage = NLS.bind(
								Messages.SelectFromRepoPart_23,
								getSingleQuotePath(iterator.next()),
								getPath(iterator.next()));
					}
					count++;
				}
			}

			if (errorMessage != null && count > 2) {
				errorMessage = NLS.bind(Messages.SelectFromRepoPart_21,
						errorMessage, count - 2);
			}

			// Only the first name collision group found is reported, as the collision message
			// followed by the sorted list of its members.
			if (errorMessage == null) {
				for (Set<NamedSiloedItem> collisions : collisionsMap.values()) {
					if (collisions.size() > 1) {
						StringBuilder message = new StringBuilder();
						message.append(Messages.SelectFromRepoPart_25);
						message.append(toStringFolders(collisions));
						errorMessage = message.toString();
						break;
					}
				}
			}
		} else {
			errorMessage = getErrorFromLoadOp(loadOp);
		}
		changeListenerList.notifyListeners(this,
				"SelectFromRepoPart Error Message"); //$NON-NLS-1$
	}

	/**
	 * Picks a message from the load operation's own results. The first overlap is used, preferring
	 * its first share message over its first folder message. Only when there is no overlap message
	 * does it use the first collision that spans two or more locations.
	 */
	public String getErrorFromLoadOp(LoadOperationInput loadOp) {
		String errorMessage = null;
		if (errorMessage == null) {
			Collection<ILoadOverlap> loadOverlaps = loadOp.getLoadOverlaps();
			if (loadOverlaps.size() > 0) {
				ILoadOverlap first = loadOverlaps.iterator().next();
				String[][] messages = getOverlapMessages(first);

				if (messages[0].length > 0)
					errorMessage = messages[0][0];
				else if (messages[1].length > 0)
					errorMessage = messages[1][0];
			}
		}
		if (errorMessage == null)
			for (ICollision collision : loadOp.getCollisions()) {
				if (collision.getLocations().size() > 1) {
					StringBuilder message = new StringBuilder();
					message.append(Messages.SelectFromRepoPart_25);
					Collection<ILoadLocation> locations = collision
							.getLocations();
					message.append(toStringLocations(locations));
					errorMessage = message.toString();
					break;
				}
			}
		return errorMessage;
	}

	private static final String ERROR_MESSAGE = "SelectFromRepoPart Error Message"; //$NON-NLS-1$
	private ChangeListenerList changeListenerList = new ChangeListenerList();
	private LoadOperationInput loadOp;
	private IRunnableContext runnableContext;

	/**
	 * Listeners are told after every error check, so they can re-read getErrorMessage, for example
	 * to enable or disable finishing.
	 */
	public void add(IChangeListener l) {
		changeListenerList.add(l);
	}

	/**
	 * Sorts the location strings before joining them, so the same set of locations always produces
	 * the same text whatever order the collection returns.
	 */
	public String toStringLocations(Collection<ILoadLocation> locations) {
		String[] strings = new String[locations.size()];
		int i = 0;
		for (ILoadLocation loadLocation : locations)
			strings[i++] = toString(loadLocation);
		Arrays.sort(strings);
		return commaSeparate(strings);
	}

	protected IRunnableContext getRunnableContext() {
		return runnableContext;
	}
	
	/**
	 * Brings the chosen tree to the top and fills it if it is still empty. Select All is enabled
	 * only when there is more than one component: two components enable it, one disables it. The
	 * error check runs even when filling failed or was cancelled, so the message matches the tree
	 * on screen.
	 */
	public boolean init(boolean showProjects) {
		this.showProjects = showProjects;
		boolean success;
		
		if (showProjects) {
			success = showProjectsTree();
		} else {
			success = showRepoTree();
		}
		
		if (success) {
			selectAllButton.setEnabled(loadOp.getComponents().size() > 1);
		}
		
		checkForErrors();
		return success;
	}

	/**
	 * Fills the repository tree once: it resolves the namespace set, takes a snapshot and sets it
	 * as input on the UI thread. When an initial selection exists, it expands to those items and
	 * checks them as they appear. Otherwise it installs the automatic select-all listener. Returns
	 * false after showing an error or on cancel, and true if the tree already had input.
	 */
	private boolean showRepoTree() {
		StackLayout l = (StackLayout) treeComposite.getLayout();
		l.topControl = repoTree;
		treeComposite.layout();

		if (repoViewer.getInput() == null) {

			IRunnableContext progress = getRunnableContext();
			try {
				progress.run(true, true, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						try {
							// Three work units: one for the namespace set, one for the snapshot,
							// and one for resolving the initial selection when there is one.
							SubMonitor sub = SubMonitor.convert(monitor,
									Messages.SelectFromRepoPart_1, 3);
							final NamespaceSetId namespaceSet = loadOp
									.getNamespaceSet(sub.newChild(1));
							sub.setWorkRemaining(2);
							final ISnapshot snapshot = namespaceSet.createSnapshot(sub
									.newChild(1));
							
							repoTree.getDisplay().syncExec(new Runnable() {
							
								public void run() {
									repoViewer.setInput(snapshot);
								}
							});

							if (loadOp.hasInitialSelection()) {
								Set<SiloedItemId<IVersionable>> initialSelection = loadOp
										.getInitialSelection();
								// Maps each selected item to its component UUID. Entries are
								// removed as their folders appear, so each one is checked only
								// once.
								final Map<ItemId, UUID> initialSelection2 = new HashMap<ItemId, UUID>();
								
								for (SiloedItemId<IVersionable> item : initialSelection) {
									initialSelection2.put(item.getItemId(),
											item.getComponentUUID());
								}
								
								final Map<SiloedItemId<IVersionable>, VersionablePath> resolve = snapshot.resolve(initialSelection, sub.newChild(1));
								SWTUtil.greedyExec(repoTree.getDisplay(),
										repoTree, new Runnable() {

											public void run() {
												RepositoryFilesPicker.expandAll(repoViewer, resolve.values());
												
												final ISetWithListeners rootElements = repoViewer
														.getKnownElements();
												final ISetListener initialListener = new ISetListener<Object>() {

													// Runs whenever the viewer learns of new elements.
													// Newly added folders that belong to the initial
													// selection are grouped by component UUID and
													// checked within that component's root item. The
													// error check runs on every change, even once all
													// initial items have been handled.
													public void changed(
															SetDiff<Object> diff) {
														if (!initialSelection2
																.isEmpty()) {

															Map<UUID, Set<ItemId>> itemsToCheck = new HashMap<UUID, Set<ItemId>>();
															for (Object o : diff
																	.getAdditions()) {
																if (o instanceof FolderItemWrapper) {
																	FolderItemWrapper folder = (FolderItemWrapper) o;
																	ItemId item = folder
																			.getItem();
																	UUID component = initialSelection2
																			.get(item);
																	if (component != null) {
																		initialSelection2
																				.remove(item);
																		Set<ItemId> set = itemsToCheck
																				.get(component);
																		if (set == null) {
																			set = new HashSet<ItemId>();
																			itemsToCheck
																					.put(component,
																							set);
																		}
																		set
																				.add(item);
																	}
																}
															}

															for (TreeItem item : repoTree
																	.getItems()) {
																IComponent component = getComponent(item);
																if (component != null) {
																	Set<ItemId> folders = itemsToCheck
																			.get(component
																					.getItemId());
																	if (folders != null) {
																		setCheckedItem(
																				item,
																				folders);
																	}
																}
															}
														}
														checkForErrors();
													}

												};
												rootElements
														.addListener(initialListener);
												repoTree
														.addDisposeListener(new DisposeListener() {

															public void widgetDisposed(
																	DisposeEvent e) {
																rootElements
																		.removeListener(initialListener);
															}

														});
											}
										});
								// With an initial selection, the select-all listener is not
								// installed, so components are not checked automatically.
								return;
							}

							addSelectAll(repoTree, repoViewer);

						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				ErrorDialog.openError(composite.getShell(),
						Messages.SelectFromRepoPart_1, null,
						FileSystemStatus.getStatusFor(e.getCause()));
				return false;
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the project tree once: the load operation computes its projects, then on the UI thread
	 * the tree gets its input, expands the components listed by the load operation and selects
	 * each component's default projects. Returns false after showing an error or on cancel.
	 */
	private boolean showProjectsTree() {
		StackLayout l = (StackLayout) treeComposite.getLayout();
		l.topControl = projectTree;
		treeComposite.layout();
		if (projectViewer.getInput() == null) {
			try {
				IRunnableContext progress = getRunnableContext();
				progress.run(true, true, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						try {
							loadOp.initProjects(monitor);

							projectTree.getDisplay().syncExec(new Runnable() {

								public void run() {
									projectViewer.setInput(loadOp);
									final Collection<WorkspaceComponentWrapper> expansion = loadOp.getProjectExpansion();
									projectViewer
											.expandMatching(new IFilter() {

												public boolean select(
														Object toTest) {
													if (toTest instanceof WorkspaceComponentWrapper) {
														WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) toTest;
														return expansion
																.contains(component);
													}
													return false;
												}
											});
									// Works on the tree items that exist at this moment;
									// components that are added later are selected by the
									// addSelectAll listener.
									selectAll();
								}
							});

							addSelectAll(projectTree, projectViewer);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				IStatus status = FileSystemStatus.getStatusFor(e.getCause());
				ErrorDialog.openError(projectTree.getShell(),
						Messages.LoadOperationInput_0, null, status);
				return false;

			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows one warning dialog for all the invalid load requests. A request whose folder appears
	 * in the repository tree gets a message for its reason that includes the folder path. Any
	 * other request reports its own status unchanged. Nothing is shown when the list is empty.
	 */
	public void promptInvalidLoadRequests() {
		final Collection<IInvalidLoadRequest> invalids = loadOp.getInvalidLoadRequests();
		if (!invalids.isEmpty()) {
			SWTUtil.greedyExec(getControl().getDisplay(), new Runnable() {

				public void run() {
					List<IStatus> status = new ArrayList<IStatus>();
					for (IInvalidLoadRequest invalid : invalids) {
						ILoadRequest request = invalid.getInvalidRequest();

						String path = findFolder(request.getComponent(),
								request.getFolderToLoad());
						if (path == null) {
							status.add(invalid.getStatus());
						} else {

							String message = null;
							switch (invalid.getReason()) {
							case InvalidProjectName:
								message = NLS
										.bind(
												Messages.SelectFromRepoPart_8,
												path);
								break;
							case NonExistantFolder:
								message = NLS
										.bind(
												Messages.SelectFromRepoPart_9,
												path);
								break;
							default:
								message = NLS
										.bind(
												Messages.SelectFromRepoPart_10,
												path, invalid.getReason()
														.toString());
								break;
							}

							status.add(new FileSystemStatus(IStatus.WARNING,
									message));
						}
					}
					IStatus multi = new MultiStatus(
							"com.ibm.team.filesystem.client", IStatus.WARNING, //$NON-NLS-1$
							status.toArray(new IStatus[status.size()]),
							Messages.SelectFromRepoPart_7, null);
					ErrorDialog.openError(getControl().getShell(),
							Messages.SelectFromRepoPart_6, null, multi);
				}
			});
		}
	}

	/**
	 * In the project tree, each component gets its default project selection. In the repository
	 * tree, each root and its direct children are checked, which leaves deeper levels to be
	 * handled when they appear.
	 */
	private void selectAll() {
		if (showProjects) {
			for (TreeItem item : projectTree.getItems()) {
				selectComponentProjects(item);
			}
		} else {
			for (TreeItem item : repoTree.getItems()) {
				for (TreeItem child : item.getItems()) {
					child.setChecked(true);
				}
				item.setChecked(true);
			}
		}
		checkForErrors();
	}

	/**
	 * Checks only the component's outer projects and grays the component when it has more projects
	 * than that. For example, with 5 projects of which 3 are outer, 3 are checked and the
	 * component is grayed; with 3 of 3 it is fully checked. Items that are not workspace component
	 * wrappers have their whole subtree unchecked.
	 */
	private void selectComponentProjects(TreeItem item) {
		Object data = item.getData();
		
		if (data instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) data;
			Set<IAncestorReport> outerDotProjects = loadOp.getOuterDotProjects(component);
			
			for (TreeItem child : item.getItems()) {
				if (outerDotProjects.contains(child.getData())) {
					child.setChecked(true);
				}
			}
			int outerSize = outerDotProjects.size();
			
			item.setChecked(true);
			List<IAncestorReport> dotProjects = loadOp.getProjects(component);
			item.setGrayed(outerSize < dotProjects.size());
			
		} else {
			setCheckedItems(item, false);
		}
	}

	/**
	 * Once the UI is ready, listens for new elements in the viewer. New components are checked at
	 * once. The first time a component's children appear, the component is recorded in wasExpanded
	 * and, if it is checked, its children are checked too, or its default projects are reselected
	 * in the project tree. The listener is removed when the tree is disposed.
	 */
	private void addSelectAll(final Tree tree, final SimpleTreeViewer viewer) {
		SWTUtil.greedyExec(tree.getDisplay(), tree, new Runnable() {

			public void run() {
				final ISetWithListeners rootElements = viewer.getKnownElements();
				final ISetListener initialListener = new ISetListener<Object>() {

					public void changed(SetDiff<Object> diff) {
						Set<Object> newlyExpanded = new HashSet<Object>();
						Set<Object> newComponent = new HashSet<Object>();
						for (Object o : diff.getAdditions()) {
							if (o instanceof RepositoryFilesComponentNode || o instanceof WorkspaceComponentWrapper) {
								newComponent.add(o);
							} else if (!(o instanceof String)) {
								Object parent = viewer.getParent(o);
								
								if (parent instanceof RepositoryFilesComponentNode || parent instanceof WorkspaceComponentWrapper) {
									if (!wasExpanded.contains(parent)) {
										wasExpanded.add(parent);
										newlyExpanded.add(parent);
									}
								}
							}
						}

						for (TreeItem item : tree.getItems()) {
							Object data = item.getData();
							if (data != null) {

								if (newComponent.contains(data)) {
									if (showProjects)
										selectComponentProjects(item);
									else
										item.setChecked(true);
								}
								if (newlyExpanded.contains(data)) {
									if (item.getChecked()) {
										if (!showProjects) {
											for (TreeItem child : item.getItems()) {
												child.setChecked(true);
											}
										} else {
											selectComponentProjects(item);
										}
									}
								}
							}
						}
						checkForErrors();
					}
				};
				rootElements.addListener(initialListener);
				tree.addDisposeListener(new DisposeListener() {

					public void widgetDisposed(DisposeEvent e) {
						rootElements.removeListener(initialListener);
					}

				});
			}
		});
	}

	/**
	 * Propagates a changed check mark through the tree. A root checks all its children, or, when
	 * unchecked, recomputes each child's partial state. A checked inner item marks every unchecked
	 * ancestor as checked and grayed. An unchecked one recomputes states upward while the parents
	 * stay grayed. Finally the root's tri-state is recomputed.
	 */
	private static void setCheckedItem(TreeItem item) {
		boolean checked = item.getChecked();
		TreeItem parent = item.getParentItem();
		if (parent == null) {
			if (checked) {
				for (TreeItem child : item.getItems()) {
					child.setChecked(true);
					child.setGrayed(false);
				}
			} else {
				for (TreeItem child : item.getItems())
					setWhiteOrGrey(child);
				setCheckedRoot(item);
			}
			return;
		}

		if (checked) {
			for (; parent != null; parent = parent.getParentItem()) {
				if (!parent.getChecked()) {
					parent.setChecked(true);
					parent.setGrayed(true);
				}
			}
		} else {
			TreeItem exclude = null;
			TreeItem toSet = item;

			// Climbs upward. toSet becomes partial if anything below it remains checked, else
			// unchecked. The climb stops at the first item that stays partial, or at a parent that
			// is not grayed. The child just handled is excluded when its parent's state is
			// recomputed.
			while (true) {
				setWhiteOrGrey(toSet, exclude);

				if (toSet.getGrayed())
					break;

				parent = toSet.getParentItem();
				if (parent == null || !parent.getGrayed())
					break;

				exclude = toSet;
				toSet = parent;
			}
		}

		setCheckedRoot(item);
	}

	/**
	 * Shows an item as checked and grayed when anything below it is checked or grayed, and as
	 * unchecked otherwise, so a partial item is always both checked and grayed. exclude leaves one
	 * child out of that test.
	 */
	private static void setWhiteOrGrey(TreeItem item, TreeItem exclude) {
		TreeItem[] children = item.getItems();
		if (exclude != null) {
			List<TreeItem> list = new ArrayList<TreeItem>(children.length - 1);
			for (TreeItem child : children)
				if (child != exclude)
					list.add(child);
			children = list.toArray(new TreeItem[list.size()]);
		}
		boolean grey = isSomethingChecked(children);
		item.setChecked(grey);
		item.setGrayed(grey);
	}

	private static void setWhiteOrGrey(TreeItem item) {
		setWhiteOrGrey(item, null);
	}

	/**
	 * Sets the top-level ancestor's tri-state from its direct children only. All checked and none
	 * grayed gives checked; a mix, or any grayed child, gives checked and grayed; none checked
	 * gives unchecked. The loop stops early once both kinds of child have been seen.
	 */
	private static void setCheckedRoot(TreeItem item) {
		TreeItem root = item;
		for (TreeItem parent = root.getParentItem(); parent != null; parent = root
				.getParentItem()) {
			root = parent;
		}

		boolean checkedChild = false;
		boolean uncheckedChild = false;
		for (TreeItem child : root.getItems()) {
			if (child.getChecked()) {
				checkedChild = true;
				if (child.getGrayed()) {
					uncheckedChild = true;
				}
				if (uncheckedChild)
					break;
			} else {
				uncheckedChild = true;
				if (checkedChild)
					break;
			}
		}
		root.setChecked(checkedChild);
		root.setGrayed(checkedChild && uncheckedChild);

	}

	/**
	 * Searches depth-first for folders whose item ids are in the set. Each match is checked fully,
	 * its ancestors are updated, and it is removed from the set. When the last one is found, its
	 * children are unchecked and the search ends. The caller's set is changed in place.
	 */
	private static void setCheckedItem(TreeItem item, Set<ItemId> folders) {
		if (folders.isEmpty())
			return;

		Object data = item.getData();

		if (data instanceof FolderItemWrapper) {
			FolderItemWrapper folder = (FolderItemWrapper) data;
			ItemId itemId = folder.getFileItem().getItemId();
			boolean contains = folders.contains(itemId);
			if (contains) {
				item.setChecked(true);
				item.setGrayed(false);
				setCheckedItem(item);
				folders.remove(itemId);
				if (folders.isEmpty()) {
					for (TreeItem child : item.getItems()) {
						setCheckedItems(child, false);
					}
					return;
				}
			}
		}

		for (TreeItem child : item.getItems()) {
			setCheckedItem(child, folders);
		}
	}

	/**
	 * Quotes, sorts and comma-joins any mix of folder wrappers, project reports and
	 * NamedSiloedItem values. Any other element type throws through getPath.
	 */
	private static String toStringFolders(Set<? extends Object> folders) {
		String[] strings = new String[folders.size()];
		int i = 0;
		for (Object folder : folders)
			strings[i++] = getSingleQuotePath(folder);

		Arrays.sort(strings);
		return commaSeparate(strings);
	}

	private static String getSingleQuotePath(Object o) {
		return singleQuotePath(getPath(o));
	}

	/**
	 * Folder wrappers give their full name, reports give their load path, and NamedSiloedItem
	 * gives "[component]path". For example, component "C" and path "a/b" give "[C]a/b".
	 */
	public static String getPath(Object o) {
		if (o instanceof FolderItemWrapper) {
			FolderItemWrapper folder = (FolderItemWrapper) o;
			return folder.getFQName();
		} else if (o instanceof IAncestorReport) {
			IAncestorReport report = (IAncestorReport) o;
			return LoadOperationInput.toString(report);
		} else if (o instanceof NamedSiloedItem) {
			NamedSiloedItem siloed = (NamedSiloedItem) o;
			return new StringBuilder().append("[")
					.append(siloed.getComponentName()).append("]").append(
							siloed.getFQName()).toString();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The overlap's own folder and every folder it overlaps are collected in a set, so duplicate
	 * paths appear once, then sorted and joined.
	 */
	private static String toString(ILoadOverlap loadOverlap) {
		Set<String> overlaps = new HashSet<String>();
		overlaps.add(toString(loadOverlap.getFolderPath()));
		for (String[] segments : loadOverlap.getOverlappingFolderPaths())
			overlaps.add(toString(segments));
		String[] overlapArray = overlaps.toArray(new String[overlaps.size()]);

		Arrays.sort(overlapArray);
		return commaSeparate(overlapArray);
	}

	/**
	 * Joins with ", ": ["x", "y"] gives "x, y", a single element is returned unchanged, and an
	 * empty array gives "".
	 */
	private static String commaSeparate(String[] strings) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (String string : strings) {
			if (first) {
				first = false;
			} else {
				builder.append(", "); //$NON-NLS-1$
			}
			builder.append(string);
		}
		return builder.toString();
	}
}
