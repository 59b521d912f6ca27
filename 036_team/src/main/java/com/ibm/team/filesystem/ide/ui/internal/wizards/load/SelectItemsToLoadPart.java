/*
 * Builds a checkbox tree for a load wizard in which the user picks the components, folders, files
 * or project roots to load from a LoadWizardInput. The viewer asks FoldersToLoadTreeProvider for
 * children. The input yields the shared componentSet, each component yields its folders,
 * versionables or ancestor reports, and each folder yields a FolderChildrenQuery. Check and gray
 * states follow the input's selected-folders set: a listener on the viewer's known elements marks
 * nodes as they appear, and a listener on the selected set adds or removes checks once initialize
 * has enabled it. Error-message property changes push collision and overlap text into
 * LoadLabelProvider and reveal the first folder that is loaded to more than one place.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.queries.FolderChildrenQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentShortLabelProvider;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeComparator;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SelectItemsToLoadPart {
	
	/**
	 * Created in createViewer and handed to the SimpleTreeViewer. Subclasses can replace it
	 * through createContentProvider.
	 */
	private FoldersToLoadTreeProvider contentProvider;
	private final LoadWizardInput loadOp;
	private final SimpleTreeViewer viewer;
	private final Composite composite;
	private Button selectAllButton;
	/**
	 * Wraps the per-type providers, so updateLabels can decorate any element with problem text.
	 */
	private LoadLabelProvider labelProvider;
	private final IRunnableContext runnableContext;
	
	/** 
	 * Listens for changes to the set of selected folders.
	 */
	private ISetListener<NamedSiloedItem> folderListener;
	
	/**
	 * False until initialize runs. Until then folderListener ignores selection changes, and
	 * initialize later does one full pass to catch up.
	 */
	private boolean enabled = false;
	/**
	 * Children of the root input. It stays empty until initialize adds the component wrappers, so
	 * no components appear before that call.
	 */
	private WritableSetWithListeners<WorkspaceComponentWrapper> componentSet = new WritableSetWithListeners<WorkspaceComponentWrapper>();
	/**
	 * Last path passed to selectAndReveal, kept so that repeated problem reports don't move the
	 * selection back to the same node.
	 */
	private TreePath revealedPath;

	/**
	 * When true, component and folder children include files as well as folders.
	 */
	private boolean showFiles = false;
	
	/**
	 * Order matters: the viewer and buttons must exist before layout, and the listeners must be
	 * attached before setInput, so the first elements the viewer learns of already go through the
	 * known-elements listener.
	 */
	public SelectItemsToLoadPart(Composite parent, LoadWizardInput loadOperation, IRunnableContext runnableContext, boolean showFiles) {
		this.showFiles = showFiles;
		this.loadOp = loadOperation;
		this.runnableContext = runnableContext;
		composite = new Composite(parent, SWT.NONE);
		viewer = createViewer(composite);
		createButtons(composite);

		Dialog.applyDialogFont(composite);
		
		// Two columns: the tree on the left and the button composite on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);

		configureToExpandInitialSelection();

		configureCheckBoxUpdating();
		
		viewer.setInput(loadOperation);
	}
	
	/**
	 * Wires three listeners: one that marks nodes as the viewer discovers them, one that mirrors
	 * changes in the selected-folders set, and one that refreshes problem labels when the input
	 * reports a new error message.
	 */
	private void configureCheckBoxUpdating() {
		// Runs whenever the viewer's set of known elements grows, for example when a component or
		// folder is expanded or a query returns children. It builds per-component sets of nodes to
		// check and nodes to gray, then applies them in one walk of the tree.
		final ISetListener<Object> initialListener = new ISetListener<Object>() {
			public void changed(final SetDiff<Object> diff) {
				// The diff can arrive after the page is gone, and getDisplay on a disposed SWT
				// widget throws, so the work is skipped.
				if (getTree().isDisposed()) {
					return;
				}
				BusyIndicator.showWhile(getTree().getDisplay(), new Runnable() {
					@Override
					public void run() {
						Map<UUID, Set<NamedSiloedItem>> itemsToCheck = new HashMap<UUID, Set<NamedSiloedItem>>();
						Map<UUID, Set<NamedSiloedItem>> itemsToGray = new HashMap<UUID, Set<NamedSiloedItem>>();

						for (Object o : diff.getAdditions()) {
							if (o instanceof NamedSiloedItem) {
								NamedSiloedItem item = (NamedSiloedItem) o;
								LoadWizardInput.SelectedFoldersSet selectedFolders = loadOp.getSelectedFolders();
								item.setPath(item.getFQName());
								if (selectedFolders.contains(item)) {
									UUID componentUUID = item.getComponentUUID();
									Set<NamedSiloedItem> set = itemsToCheck.get(componentUUID);
									if (set == null) {
										set = new HashSet<NamedSiloedItem>();
										itemsToCheck.put(componentUUID, set);
									}
									set.add(item);
								} else if (selectedFolders.containsChildOf(item)) {
									UUID componentUUID = item.getComponentUUID();
									Set<NamedSiloedItem> set = itemsToGray.get(componentUUID);
									if (set == null) {
										set = new HashSet<NamedSiloedItem>();
										itemsToGray.put(componentUUID, set);
									}
									set.add(item);
								}
							} else if (o instanceof AncestorReportWrapper) {
								AncestorReportWrapper report = (AncestorReportWrapper) o;
								Object componentObject = viewer.getParent(report);
								if (componentObject instanceof WorkspaceComponentWrapper) {
									WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper) componentObject;
									NamedSiloedItem namedSiloedItem = report.toNamedSiloedItem();
									if (loadOp.getSelectedFolders().contains(namedSiloedItem)) {
										UUID componentUUID = componentWrapper.getComponent().getItemId();
										Set<NamedSiloedItem> set = itemsToCheck.get(componentUUID);
										if (set == null) {
											set = new HashSet<NamedSiloedItem>();
											itemsToCheck.put(componentUUID, set);
										}
										set.add(namedSiloedItem);
									}
								}
							}
						}
						// All additions are collected first so that each component's subtree is
						// walked once, not once per added element.
						ensureItemsChecked(itemsToCheck, itemsToGray);
					}
				});
			}

		};
		viewer.getKnownElements().addListener(initialListener);
		
		// Mirrors adds and removes in the selected set onto the tree, but only after initialize
		// has set enabled.
		folderListener  = new ISetListener<NamedSiloedItem>() {
			public void changed(SetDiff<NamedSiloedItem> diff) {
				if (enabled) {
					updateTreeSelection(diff);
				}
			}
		};
		// Detaching on dispose stops the selected-folders set from calling into a tree whose
		// widgets are gone.
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (folderListener != null) {
					loadOp.getSelectedFolders().removeListener(folderListener);
				}
			}
		});
		loadOp.getSelectedFolders().addListener(folderListener);

		// propertyChange cannot declare FileSystemException, so a failure is rethrown through
		// TempHelper.throwEx instead of being swallowed.
		loadOp.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.ErrorMessageProperty")) { //$NON-NLS-1$
					try {
						handleProblemReportChange(TempHelper.MONITOR);
					} catch (FileSystemException e) {
						TempHelper.throwEx(e);
					}
				}
			}
		});
	}
	
	private void configureToExpandInitialSelection() {
		// Uses a snapshot of the selection taken at construction, so selections made later do not
		// change which nodes were expanded at first.
		viewer.expandMatching(new ExpansionFilter(loadOp.getSelectedFolders().toCollection()));
	}

	/**
	 * Decides which nodes start expanded. Components always expand. A folder expands only when
	 * PathUtils.isParentFolder says it is a parent of a selected item's path in the same component
	 * and the two paths are not equal. A selected folder therefore stays collapsed unless another
	 * selection lies beneath it.
	 */
	private final class ExpansionFilter implements IFilter {
		
		private final Collection<NamedSiloedItem> initialSelection;

		public ExpansionFilter(Collection<NamedSiloedItem> initialSelection) {
			this.initialSelection = initialSelection;
		}
		
		public boolean select(Object toTest) {
			if (toTest instanceof WorkspaceComponentWrapper)
				return true;
			else if (toTest instanceof NamedSiloedItem) {
				NamedSiloedItem namedSiloedItem = (NamedSiloedItem) toTest;
				UUID componentId = namedSiloedItem.getComponentUUID();
				String folderPath = namedSiloedItem.getFQName();
				for (NamedSiloedItem item : initialSelection) {
					if (item.getComponentUUID().equals(componentId)) {
						String itemPath = item.getFQName();
						if (PathUtils.isParentFolder(folderPath, itemPath) && !PathUtils.isPathsEquals(folderPath, itemPath)) {
							return true;
						}
					}
				}
				return false;
			}
			// Ancestor reports and any other element types are never expanded by this filter.
			return false;
		}
	}

	/**
	 * Decorates labels from a wrapped provider with problem text. Overlap text takes precedence
	 * over collision text, and nodes with overlaps or multiple destinations are drawn in dark red.
	 */
	private final class LoadLabelProvider extends BaseLabelProvider {

		private BaseLabelProvider labelProvider;
		private Map<NamedSiloedItem, String> overlapIds = new HashMap<NamedSiloedItem, String>();
		private Map<NamedSiloedItem, String> collisionIds = new HashMap<NamedSiloedItem, String>();
		/**
		 * Keys whose collision text came from multipleLocationMessage. Only these are colored red
		 * among the collision entries.
		 */
		private Set<NamedSiloedItem> multipleLocations = new HashSet<NamedSiloedItem>();
		private Color errorColor;
		private LoadOperationInput loadOp;

		public LoadLabelProvider(BaseLabelProvider labelProvider, LoadOperationInput loadOp) {
			this.labelProvider = labelProvider;
			this.loadOp = loadOp;
			// A system color, which SWT owns, so it is not disposed here.
			this.errorColor = getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
		}

		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			// The base text is set first because the problem messages are bound around it.
			labelProvider.updateLabel(label, element);
			NamedSiloedItem itemUUID = getItemUUID(element);
			if (itemUUID != null) {
				String overlapText = overlapIds.get(itemUUID);
				if (overlapText != null) {
					// TextProcessor.process with "()" as delimiters keeps the parentheses in place
					// when the text is shown in a right-to-left locale.
					String text = TextProcessor.process(NLS.bind(Messages.SelectFromRepoPart_12, label.getText(), overlapText), "()"); //$NON-NLS-1$
					label.setText(text);
					label.setForeground(errorColor);
				} else {
					String collisionText = collisionIds.get(itemUUID);
					if (collisionText != null) {
						// Here the collision text is itself the pattern, and its {0} slot receives
						// the base label.
						label.setText(TextProcessor.process(NLS.bind(collisionText, label.getText()), "()"));//$NON-NLS-1$
						
						// For multiple destinations, the folder will always be checked because of the "grey-check"
						// functionality in the tree viewer, so color it red to make it clear that something is wrong.
						if (multipleLocations.contains(itemUUID)) {
							label.setForeground(errorColor);
						}
					}
				}
			}
		}
		
		/**
		 * Rebuilds all three maps from scratch and then fires a change for every element, so
		 * labels from an earlier report do not linger. Generic collisions are recorded first, then
		 * multiple-destination messages wrap them, then overlap text is added; overlap text wins
		 * in updateLabel.
		 */
		public void updateLabels(Map<NamedSiloedItem, String> collisions, Map<NamedSiloedItem, String> overlaps, IProgressMonitor monitor) throws FileSystemException {			
			overlapIds.clear();
			collisionIds.clear();
			multipleLocations.clear();
			
			// One unit of work per collision; each getShare call below consumes one child.
			SubMonitor progress = SubMonitor.convert(monitor, loadOp.getCollisions().size());
			// For each node that has a collision, find out what it is going to collide with:
			// 1) Another item in the repository
			// 2) An existing file on disk
			for (ICollision collision : loadOp.getCollisions()) {
				// Stays null when the collision is not with existing content. The null is still
				// stored per location, which updateLabel treats as no collision text and
				// multipleLocationMessage replaces with "{0}".
				String collisionMessage = null;
				Collection<ILoadLocation> locations = collision.getLocations();
				if (collision.collidedWithExistingContent()) {
					IShare share = collision.getShareable().getShare(progress.newChild(1));
					if (share != null && share.getSharingDescriptor() != null) {
						ISharingDescriptor descriptor = share.getSharingDescriptor();
						boolean alreadyLoaded = false;
						for (ILoadLocation location : locations) {
							// If we have a sharing descriptor it means the file already exists at a different 
							// location.  Only care about it colliding with that content if the location is different.
							if (descriptor.getConnectionHandle().sameItemId(location.getConnection().getContextHandle())) {
								if (descriptor.getComponent().sameItemId(location.getComponent())) {
									collisionMessage = Messages.SelectFromRepoPart_4;   //already found at that source location.
									alreadyLoaded = true;
									break;
								} 
							}
						}
						if (!alreadyLoaded) {
							collisionMessage = Messages.SelectFromRepoPart_5;  //found file in a different source location.
						}
					} else {
						collisionMessage = Messages.SelectFromRepoPart_2;  //found file outside repository.
					}					
				}
				// If a node collides with itself it has more than 1 destination so we need to show this as an error
				for (ILoadLocation loadLocation : locations) {
					// Keyed by the root's item id and its component id, the same pair getItemUUID
					// builds for ancestor reports, so the text can be found again when labeling.
					NamedSiloedItem collidingUUID = new NamedSiloedItem(loadLocation.getRootToLoad().getItemId(), loadLocation.getComponent().getItemId());
					collisionIds.put(collidingUUID, collisionMessage);
				}
			}		
			
			// Use collision labels for multiple destinations first, so we don't overwrite this information with the 
			// generic collision messages above.			
			for (Map.Entry<NamedSiloedItem, String> collision : collisions.entrySet()) {
				// Runs after the loop above so that multiple-destination text wraps, rather than
				// being replaced by, any generic collision message for the same key.
				multipleLocationMessage(collision.getValue(), collision.getKey());
			}			
			
			// nested labels then get added
			for (Map.Entry<NamedSiloedItem, String> overlap : overlaps.entrySet()) {
				overlapIds.put(overlap.getKey(), overlap.getValue());
			}
			
			super.fireAllElementsChangedEvent();
		}
		
		/**
		 * Binds the existing collision text and the list of locations into SelectFromRepoPart_11.
		 * With no existing text, "{0}" is passed through so that updateLabel can still insert the
		 * base label later.
		 */
		private void multipleLocationMessage(String locations, NamedSiloedItem collidingUUID) {
			String existing = collisionIds.get(collidingUUID);
			if(existing == null)
				existing = "{0}"; //$NON-NLS-1$
			String collisionText = NLS.bind(Messages.SelectFromRepoPart_11, existing, locations);
			collisionIds.put(collidingUUID, collisionText);
			multipleLocations.add(collidingUUID);
		}
		
		@Override
		public void dispose() {
			// The wrapped provider was built for this viewer only, so it is disposed along with
			// this one.
			this.labelProvider.dispose();
			super.dispose();
		}
	}
	
	/**
	 * Supplies children by element type. The input gives componentSet, a component gives a fresh
	 * set built from the input's data, and a folder gives a lazy FolderChildrenQuery. Anything
	 * else, including files, gives null, meaning no children.
	 */
	protected final class FoldersToLoadTreeProvider implements ITreeProvider {
		private final JobRunner runner;
		private final LoadWizardInput loadOp;
		private final boolean showProjects;

		public FoldersToLoadTreeProvider(LoadWizardInput loadOp, JobRunner jobRunner, boolean showProjects) {
			this.loadOp = loadOp;
			this.runner = jobRunner;
			this.showProjects = showProjects;
		}
		
		public ISetWithListeners getChildren(final Object element) {
			if (element instanceof LoadWizardInput) {
				return componentSet;
			} else if (element instanceof WorkspaceComponentWrapper) {
				final WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
				// When showProjects is set, components list their ancestor reports instead of
				// folders. The default createContentProvider passes false.
				if (showProjects) {
					final WritableSetWithListeners<AncestorReportWrapper> set = new WritableSetWithListeners<AncestorReportWrapper>();
					Collection<IAncestorReport> projects = loadOp.getProjects(wrapper);
					for (IAncestorReport ancestorReport : projects) {
						set.add(new AncestorReportWrapper(ancestorReport, wrapper.getComponent()));
					}
					return set;
				} else if (!showFiles) {
					// Map keys are the paths, which become the NamedSiloedItem's name and path,
					// and values supply the folder item ids.
					Map<String, IFolderHandle> folders = loadOp.getFolders(wrapper);
					final WritableSetWithListeners<NamedSiloedItem> set = new WritableSetWithListeners<NamedSiloedItem>();
					for (Map.Entry<String, IFolderHandle> folderEntry : folders.entrySet()) {
						set.add(new NamedSiloedItem(wrapper.getComponent().getName(), wrapper.getComponent().getItemId(), folderEntry.getValue().getItemId(), folderEntry.getKey()));
					}
					return set;
				} 
				else {
					Map<String, IVersionableHandle> versionables = loadOp.getVersionables(wrapper);
					final WritableSetWithListeners<NamedSiloedItem> set = new WritableSetWithListeners<NamedSiloedItem>();
					for (Map.Entry<String, IVersionableHandle> entry : versionables.entrySet()) {
						set.add(new NamedSiloedItem(entry.getValue().getItemType(), wrapper.getComponent().getName(), wrapper.getComponent().getItemId(), entry.getValue().getItemId(), entry.getKey()));
					}
					return set;
				}
		
			} else if (element instanceof NamedSiloedItem) {
				NamedSiloedItem folder = (NamedSiloedItem) element;
				
				// Only folders can be expanded; any other item type is a leaf.
				if (folder.getItemType() != IFolder.ITEM_TYPE) {
					return null;
				}
				
				// Each expansion builds its own namespace and query against the input's workspace
				// connection for that folder's component.
				WorkspaceNamespace wsNamespace = WorkspaceNamespace.create(getLoadOperation()
						.getWorkspaceConnection(), folder.getComponentHandle());
				final FolderChildrenQuery folderChildrenQuery = new FolderChildrenQuery(wsNamespace, folder.getItemId(), folder.getName(), folder.getFQName(), runner) {
					@Override
					protected Object createWrapper(ItemNamespace namespace, StateId state, String itemName, IComponentHandle component) {
						// The variant without a scope delegates with a null scope, so both paths
						// produce the same NamedSiloedItem.
						return createWrapper(namespace, state, itemName, component, null);
					}
					
					@Override
					protected Object createWrapper(ItemNamespace namespace, StateId state, String itemName, IComponentHandle component, String scope) {
						// Query results carry only a component handle, so the display name is
						// looked up from the load input.
						String componentName = getLoadOperation().getComponentName(component.getItemId());
						return new NamedSiloedItem(state.getItemType(), componentName, component.getItemId(), state.getItemUUID(), itemName);
					}
				};
					
				// Without showFiles the query returns folders only, matching what the component
				// level shows.
				folderChildrenQuery.setFoldersOnly(!showFiles);
				return folderChildrenQuery;
			} else {
				return null;
			}
		}

	}

	/**
	 * Visits only top-level component items whose id appears in either map, starting each walk
	 * with an empty path for the component root.
	 */
	void ensureItemsChecked(Map<UUID, Set<NamedSiloedItem>> itemsToCheck, Map<UUID, Set<NamedSiloedItem>> itemsToGray) {
		Set<UUID> componentIds = new HashSet<UUID>();
		componentIds.addAll(itemsToCheck.keySet());
		componentIds.addAll(itemsToGray.keySet());
		for (TreeItem componentItem : getTree().getItems()) {
			Object data = componentItem.getData();
			if (data instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) data;
				UUID itemId = wrapper.getComponent().getItemId();
				if (componentIds.contains(itemId)) {
					ensureItemsChecked(componentItem, wrapper.getComponent(), "", itemsToCheck.get(itemId), itemsToGray.get(itemId)); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * For each child node, ancestor reports are checked when they are in itemsToCheck. A
	 * NamedSiloedItem in itemsToCheck is checked and ungrayed. One in itemsToGray is checked and
	 * grayed; because that test runs second, a node in both sets ends up grayed. Otherwise only
	 * the entries that lie under the child's path are passed down, and the recursion stops once no
	 * such entries remain.
	 */
	private void ensureItemsChecked(TreeItem parentItem, IComponent component, String itemPath, Set<NamedSiloedItem> itemsToCheck, Set<NamedSiloedItem> itemsToGray) {
		TreeItem[] items = parentItem.getItems();
		for (TreeItem childItem : items) {
			Object data = childItem.getData();
			if(data instanceof AncestorReportWrapper) {
				AncestorReportWrapper reportWrapper = (AncestorReportWrapper) data;
				if (itemsToCheck != null && itemsToCheck.contains(reportWrapper.toNamedSiloedItem()) && !childItem.getChecked()) {
					childItem.setChecked(true);
				}
			}
			if (data instanceof NamedSiloedItem) {
				NamedSiloedItem namedSiloedItem = (NamedSiloedItem) data;
				
				// The path is built up one name per level, so isChildOf can test which target
				// items lie below this node.
				String folderPath = PathUtils.appendPath(itemPath, namedSiloedItem.getName());
				Set<NamedSiloedItem> childItemsToCheck = new HashSet<NamedSiloedItem>();
				Set<NamedSiloedItem> childItemsToGray = new HashSet<NamedSiloedItem>();
				if (itemsToCheck != null) {
					if (!itemsToCheck.contains(namedSiloedItem)) {
						for (NamedSiloedItem nsi : itemsToCheck)
							if (nsi.isChildOf(folderPath))
								childItemsToCheck.add(nsi);
					} else {
						if (!childItem.getChecked())
							childItem.setChecked(true);
						if (childItem.getGrayed())
							childItem.setGrayed(false);
					}
				}
				if (itemsToGray != null) {
					if (!itemsToGray.contains(namedSiloedItem)) {
						for (NamedSiloedItem nsi : itemsToGray)
							if (nsi.isChildOf(folderPath))
								childItemsToGray.add(nsi);
					} else {
						if (!childItem.getChecked())
							childItem.setChecked(true);

						if (!childItem.getGrayed())
							childItem.setGrayed(true);
					}
				}
				
				if (!childItemsToCheck.isEmpty() || !childItemsToGray.isEmpty()) {
					ensureItemsChecked(childItem, component, folderPath, childItemsToCheck, childItemsToGray);
				}
			}		
		}
	}
	
	/**
	 * A null diff, as sent by initialize, reapplies the whole selection. Otherwise removals are
	 * applied before additions, so an item removed and re-added in the same diff ends up checked.
	 */
	protected void updateTreeSelection(SetDiff<NamedSiloedItem> diff) {
		if (diff == null) {
			// No differences to show, so just check all items in the tree
			addChecksForItems(loadOp.getSelectedFolders().toCollection(), false);
		} else {
			removeChecksForItems(diff.getRemovals());
			addChecksForItems(diff.getAdditions(), false);
		}
	}
	
	/**
	 * Groups removals by component and walks each component's subtree that has any.
	 */
	private void removeChecksForItems(Collection<NamedSiloedItem> removals) {
		if (removals.isEmpty()) {
			return;
		}
		
		Map<UUID, Collection<NamedSiloedItem>> byComponent = groupByComponent(removals);
		for (TreeItem componentItem : getTree().getItems()) {
			IComponent component = getComponent(componentItem);
			Collection<NamedSiloedItem> componentChildren = byComponent.get(component.getItemId());
			if (componentChildren != null) {
				removeChecksForItems(componentItem, component, componentChildren);
			}
		}
	}
	
	/**
	 * Clears matched children and recurses into the others with the removals that lie under them.
	 * If no child is left checked afterwards, the parent is cleared as well. A parent with no
	 * child items therefore always ends up unchecked.
	 */
	private void removeChecksForItems(TreeItem parentItem, IComponent component, Collection<NamedSiloedItem> removals) {
		TreeItem[] items = parentItem.getItems();
		boolean allGone = true;
		for (TreeItem treeItem : items) {
			NamedSiloedItem namedSiloedItem = toNamedSiloedItem(treeItem, component);
			if (namedSiloedItem != null) {
				if (removals.contains(namedSiloedItem)) {
					treeItem.setChecked(false);
					treeItem.setGrayed(false);
				} else {
					recursiveRemoveChecksForItems(treeItem, namedSiloedItem, component, removals);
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
	 * Narrows removals to those under this node's full name before descending, so unrelated
	 * branches are not walked.
	 */
	protected void recursiveRemoveChecksForItems(TreeItem parentItem, NamedSiloedItem parentNamedSiloedItem, IComponent component, Collection<NamedSiloedItem> removals) {
		Set<NamedSiloedItem> children = new HashSet<NamedSiloedItem>();
		for (NamedSiloedItem child : removals) {
			if (child.isChildOf(parentNamedSiloedItem.getFQName())) {
				children.add(child);
			}
		}
		if (!children.isEmpty()) {
			removeChecksForItems(parentItem, component, children);
		}
	}

	/**
	 * Collects items into per-component-id sets; duplicate items collapse because the groups are
	 * HashSets.
	 */
	private Map<UUID, Collection<NamedSiloedItem>> groupByComponent(Collection<NamedSiloedItem> items) {
		Map<UUID, Collection<NamedSiloedItem>> result = new HashMap<UUID, Collection<NamedSiloedItem>>();
		for (NamedSiloedItem namedSiloedItem : items) {
			UUID componentId = namedSiloedItem.getComponentUUID();
			Collection<NamedSiloedItem> componentItems = result.get(componentId);
			if (componentItems == null) {
				componentItems = new HashSet<NamedSiloedItem>();
				result.put(componentId, componentItems);
			}
			componentItems.add(namedSiloedItem);
		}
		return result;
	}

	private void addChecksForItems(Collection<NamedSiloedItem> additions, boolean isParentOfSelection) {
		Map<UUID, Collection<NamedSiloedItem>> byComponent = groupByComponent(additions);
		for (TreeItem componentItem : getTree().getItems()) {
			IComponent component = getComponent(componentItem);
			Collection<NamedSiloedItem> componentChildren = byComponent.get(component.getItemId());
			if (componentChildren != null) {
				addChecksForItems(componentItem, component, componentChildren);
			}
		}
	}
	
	/**
	 * A parent that has not been expanded has no real children to mark, so its own state is
	 * derived from the whole selected set. For an expanded parent, matched children are checked
	 * and ungrayed, and the others are recursed into with the additions below them. The parent is
	 * then checked and grayed if any child is checked, including children checked earlier.
	 */
	private void addChecksForItems(TreeItem parentItem, IComponent component, Collection<NamedSiloedItem> additions) {
		TreeItem[] items = parentItem.getItems();
		if (isUnexpanded(parentItem, items)) {
			Object data = parentItem.getData();
			if (data instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) data;
				Set<NamedSiloedItem> selected = loadOp.getSelectedFolders().getFoldersFor(wrapper.getComponent());
				parentItem.setChecked(!selected.isEmpty());
				// if the selected item is the root, do not gray
				if (selected.size() == 1 && selected.iterator().next().getName().equals("")) { //$NON-NLS-1$
					parentItem.setGrayed(false);
				} else {
					parentItem.setGrayed(!selected.isEmpty());
				}
			}
			if (data instanceof NamedSiloedItem) {
				NamedSiloedItem item = (NamedSiloedItem) data;
				Set<NamedSiloedItem> selected = loadOp.getSelectedFolders().getFoldersFor(component);
				boolean checked = false;
				for (NamedSiloedItem namedSiloedItem : selected) {
					// The folder counts as checked when any selected item in its component lies
					// beneath it.
					if (namedSiloedItem.isChildOf(item.getFQName())) {
						checked = true;
						break;
					} 
				}
				parentItem.setChecked(checked);
				// parent of unexpanded parent should be grayed out
				parentItem.setGrayed(checked);
			}
			return;
		}
		boolean childChecked = false;
		for (TreeItem treeItem : items) {
			NamedSiloedItem namedSiloedItem = toNamedSiloedItem(treeItem, component);
			if (namedSiloedItem != null) {
				if (!additions.contains(namedSiloedItem)) {
					Set<NamedSiloedItem> children = new HashSet<NamedSiloedItem>();
					for (NamedSiloedItem child : additions) {
						if (child.isChildOf(namedSiloedItem.getFQName())) {
							children.add(child);
						}
					}
					if (!children.isEmpty()) {
						addChecksForItems(treeItem, component, children);
					}
				} else {
					treeItem.setChecked(true);
					treeItem.setGrayed(false);
				}
			}
			// Reads the widget state rather than the additions, so a child checked by an earlier
			// pass also marks the parent.
			if (treeItem.getChecked()) {
				childChecked = true;
			}
		}
		
		if (childChecked) {
			parentItem.setChecked(true);
			parentItem.setGrayed(true); // parent of checked things should be grayed out
		}
	}

	/**
	 * A parent whose only child carries no data is treated as not yet expanded.
	 */
	private boolean isUnexpanded(TreeItem parentItem, TreeItem[] items) {
		if (items.length == 1 && items[0].getData() == null) {
			return true;
		} 
		return false;
	}

	/**
	 * Gives the selection key for folder and item nodes and for ancestor reports; returns null for
	 * component nodes and anything else.
	 */
	private NamedSiloedItem toNamedSiloedItem(TreeItem item, IComponent component) {
		Object folderData = item.getData();
		if (folderData instanceof NamedSiloedItem) {
			return (NamedSiloedItem) folderData;
		} else if (folderData instanceof AncestorReportWrapper) {
			AncestorReportWrapper report = (AncestorReportWrapper) folderData;
			return report.toNamedSiloedItem();
		}
		return null;
	}

	/**
	 * Extra buttons from subclasses go first. Select all and deselect all change only the input's
	 * selected set; the tree follows through folderListener.
	 */
	private void createButtons(Composite composite) {
		Composite buttons = new Composite(composite, SWT.NONE);
		
		addExtraButtons(buttons);
		
		selectAllButton = new Button(buttons, SWT.PUSH);
		selectAllButton.setText(getSelectAllButtonText());
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadOp.selectAll();
			}
		});
		Button deselectAllButton = new Button(buttons, SWT.PUSH);
		deselectAllButton.setText(Messages.SelectFromRepoPart_16);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadOp.getSelectedFolders().clear();
			}
		});
		Dialog.applyDialogFont(buttons);
		GridLayoutFactory.fillDefaults().generateLayout(buttons);
	}

	protected String getSelectAllButtonText() {
		return Messages.SelectFromRepoPart_15;
	}
	
	/**
	 * Empty by default; a hook for adding buttons before the select-all pair.
	 */
	protected void addExtraButtons(Composite composite) {}

	/**
	 * MixedTypeLabelProvider dispatches on element class. Components use a short component label,
	 * ancestor reports show a project icon with either their path or a component-root message, and
	 * items show a file-system icon chosen by name (null for folders). The result is wrapped in
	 * LoadLabelProvider for problem text.
	 */
	private LoadLabelProvider createLabelProvider(SimpleTreeViewer viewer) {

		// The component label provider is fed only the ComponentWrapper elements from the viewer's
		// known elements, so it tracks components as they appear.
		ComponentShortLabelProvider componentLabelProvider = new ComponentShortLabelProvider(FilteredSetWithListeners.createTypeFilter(viewer.getKnownElements(), ComponentWrapper.class), new JobRunner(false));
		MixedTypeLabelProvider mixedTypeLabelProvider = new MixedTypeLabelProvider();
		mixedTypeLabelProvider.put(ContributorPlaceComponentWrapper.class, componentLabelProvider);
		mixedTypeLabelProvider.put(AncestorReportWrapper.class, new BaseLabelProvider() {
			
			private Image projectImage = getImage(ImagePool.PROJECT);
			
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				AncestorReportWrapper report = (AncestorReportWrapper) element;
				if (report.isComponentRoot()) {
					label.setText(NLS.bind(Messages.SelectItemsToLoadPart_0, report.getComponent().getName()));
				} else {
					label.setText(report.getPath());
				}
				label.setImage(projectImage);
			}
		});
		mixedTypeLabelProvider.put(NamedSiloedItem.class, new BaseLabelProvider() {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				NamedSiloedItem item = (NamedSiloedItem) element;
				if (item.isFolder()) {
					label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(null)));
				} else {
					label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(item.getName())));
				}
				label.setText(item.getName());				
			}
		});
		return new LoadLabelProvider(mixedTypeLabelProvider, loadOp);
	}
	
	/**
	 * Each element type sorts case-insensitively on its own key: item name, report path or
	 * component name.
	 */
	private Comparator createSorter() {
		return new MixedTypeComparator()
				.put(NamedSiloedItem.class, new Comparator<NamedSiloedItem>() {
					public int compare(NamedSiloedItem o1, NamedSiloedItem o2) {
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
				})
				.put(AncestorReportWrapper.class, new Comparator<AncestorReportWrapper>() {
					public int compare(AncestorReportWrapper o1, AncestorReportWrapper o2) {
						return o1.getPath().compareToIgnoreCase(o2.getPath());
					}
				})
				.put(WorkspaceComponentWrapper.class, new Comparator<WorkspaceComponentWrapper>() {
					public int compare(WorkspaceComponentWrapper o1, WorkspaceComponentWrapper o2) {
						return o1.getComponent().getName().compareToIgnoreCase(o2.getComponent().getName());
					}
				});
	}
	
	protected SimpleTreeViewer createViewer(Composite composite) {
		// SWT.CHECK gives each node the check and gray state that the methods above manage.
		Tree tree = new Tree(composite, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The size hint of 150 by 250 is applied to the part's composite, not to the tree itself.
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 250).applyTo(composite);
		
		contentProvider = createContentProvider();
		SimpleTreeViewer viewer = new SimpleTreeViewer(tree, contentProvider);
		viewer.setSorter(createSorter());
		// The label provider is made after the viewer because it filters the viewer's known
		// elements.
		labelProvider = createLabelProvider(viewer);
		
		viewer.setLabelProvider(labelProvider);
		return viewer;
	}

	/**
	 * Shows folders or files, never ancestor reports; subclasses can override to pass a different
	 * showProjects.
	 */
	protected FoldersToLoadTreeProvider createContentProvider() {
		return new FoldersToLoadTreeProvider(loadOp, new JobRunner(false), false);
	}
	
	public LoadWizardInput getLoadOperation() {
		return loadOp;
	}

	protected final Tree getTree() {
		return viewer.getTree();
	}

	/**
	 * Resolves the component behind a tree node, unwrapping a RepositoryFilesComponentNode first.
	 * Any other data gives null.
	 */
	protected static IComponent getComponent(TreeItem item) {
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
	 * Rebuilds the problem labels from the input's current ProblemReport, then reveals the first
	 * overlapping folder that the tree can reach. It reveals again only when that path differs
	 * from the last one revealed.
	 */
	void handleProblemReportChange(IProgressMonitor monitor) throws FileSystemException {
		ProblemReport problems = loadOp.getProblems();
		Map<NamedSiloedItem, String> collisionLabels = new HashMap<NamedSiloedItem, String>();
		Map<NamedSiloedItem, String> overlapLabels = new HashMap<NamedSiloedItem, String>();
		problems.generateErrorLabels(collisionLabels, overlapLabels);
		
		labelProvider.updateLabels(collisionLabels, overlapLabels, monitor);
		
		TreePath treePath = getFirstVisibleOverlap(problems);
		if (treePath != null && 
				(revealedPath == null || !treePath.equals(revealedPath))) {
			revealedPath = treePath;
			viewer.selectAndReveal(new TreeSelection(revealedPath));
		}
	}

	/**
	 * Considers only overlap entries with more than one location and returns the first viewer path
	 * longer than one segment, which skips top-level elements. Returns null when none qualifies.
	 */
	private TreePath getFirstVisibleOverlap(ProblemReport problems) {
		for (Map.Entry<NamedSiloedItem, Set<NamedSiloedItem>> entry : problems.getOverlapMap().entrySet()) {
			if (entry.getValue().size() > 1) { // folder in multiple locations
				Object element = getElement(entry.getKey());
				List<TreePath> paths = viewer.getPathsToElement(element);
				if (!paths.isEmpty()) {
					TreePath treePath = paths.get(0);
					if (treePath.getSegmentCount() > 1) {
						return treePath;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Maps a problem key to the viewer element it stands for. Here that is the item itself;
	 * subclasses can override.
	 */
	protected Object getElement(NamedSiloedItem item) {
		return item;
	}

	public Control getControl() {
		return composite;
	}

	/**
	 * An empty segment array gives an empty string with no quotes. Otherwise the joined path is
	 * quoted through singleQuotePath.
	 */
	public static String toString(String[] segments) {
		if (segments.length == 0)
			return ""; //$NON-NLS-1$
		String path = PathUtils.getString(segments);
		return singleQuotePath(path);
	}

	/**
	 * Strips at most one leading slash and wraps the rest in single quotes, so "/src/a" becomes
	 * "'src/a'" and "" becomes "''".
	 */
	public static String singleQuotePath(String path) {
		if (path.length() == 0)
			return "''"; //$NON-NLS-1$
		if (path.charAt(0) == '/')
			path = path.substring(1);
		return new StringBuilder("'").append(path).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String findFolder(IComponentHandle componentHandle, IFolderHandle folder) {
		return null;
	}
	
	public boolean isSomethingChecked() {
		return isSomethingChecked(getTree().getItems());
	}

	/**
	 * Depth-first search; a grayed node counts as something selected even if it is not checked.
	 */
	private static boolean isSomethingChecked(TreeItem[] items) {
		for (TreeItem item : items) {
			if (item.getChecked() || item.getGrayed()) {
				return true;
			}
			if (isSomethingChecked(item.getItems())) {
				return true;
			}
		}
		return false;
	}

	protected IRunnableContext getRunnableContext() {
		return runnableContext;
	}
	
	protected Shell getShell() {
		return composite.getShell();
	}

	/**
	 * Produces the key under which LoadLabelProvider stores problem text. An ancestor report gets
	 * a new key from its item id and the component of its viewer parent, matching the keys built
	 * in updateLabels.
	 */
	protected NamedSiloedItem getItemUUID(Object element) {
		if (element instanceof NamedSiloedItem) {
			return (NamedSiloedItem) element;
		} else if (element instanceof AncestorReportWrapper) {
			AncestorReportWrapper report = (AncestorReportWrapper) element;
			AbstractWrapper wrapper = (AbstractWrapper) viewer.getParent(report);
			IComponent component = WorkspaceUtil.getComponent(wrapper);
			return new NamedSiloedItem(report.getItemId(), component.getItemId());
		}
		return null;
	}

	/**
	 * Calls after the first return at once. The first call enables folderListener, fills
	 * componentSet so the components appear, and then reapplies the whole current selection to the
	 * tree.
	 */
	public void initialize() {
		if (enabled) {
			return;
		}
		enabled = true;
		componentSet.addAll(loadOp.getComponentWrappers());
		// Need to make sure the checks in the tree are updated when this part is made visible
		updateTreeSelection(null);
	}
}
