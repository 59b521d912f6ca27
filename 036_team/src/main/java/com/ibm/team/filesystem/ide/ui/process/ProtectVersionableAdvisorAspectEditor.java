/*
 * Lets a user edit which repository files and folders an operation advisor protects, and whether
 * matching operations are allowed or prevented. restoreState reads the saved settings into config,
 * then createControl builds the radio buttons, tree and link and starts a background job. The job
 * picks a workspace or stream, resolves each saved item to a path there and hands the result to
 * VersionableDisplayModel on the UI thread. The add and remove buttons and the location link
 * change that model. saveState writes it back through dumpConfig, and while loading it writes
 * nothing.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentWrapperLabelProvider;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilePicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.MementoFauxXmlNode;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.process.ProcessUtils;
import com.ibm.team.scm.common.process.ProtectVersionableConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits the configuration of the protect versionable advisor: which versionables are protected
 * and whether matching operations are allowed or prevented.
 */
public class ProtectVersionableAdvisorAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Link targets for the two anchors built in setPathResolutionLocation; the link listener
	 * compares the clicked anchor's text against these to choose between opening the workspace and
	 * picking a new one.
	 */
	private static final String WS_HREF = "ws"; //$NON-NLS-1$
	private static final String CHANGE_HREF = "change"; //$NON-NLS-1$

	/**
	 * Creates a new aspect editor.
	 */
	public ProtectVersionableAdvisorAspectEditor() {
		// Settings start as an empty config; restoreState replaces them when a memento exists, and
		// createControl reads them, so a restore made before createControl shows in the radio
		// buttons and the first lookup.
		super();
	}

	/**
	 * Holds the configuration being edited by this aspect editor
	 */
	private ProtectVersionableConfig config = new ProtectVersionableConfig();
	/**
	 * The central holder of what we're displaying.
	 */
	private final VersionableDisplayModel uiModel = new VersionableDisplayModel();

	/**
	 * Describes the state the UI is in.
	 */
	static enum UiState { LOADING, FAILED_TO_RESOLVE_WORKSPACE, OK }

	/**
	 * Model of the versionables shown in the tree, grouped by component and folder, together
	 * with the state of the list and the workspace used to resolve paths.
	 */
	public class VersionableDisplayModel {

		/**
		 * Status of the list
		 */
		protected UiState state;

		/**
		 * Keyed by component item UUID, so each component appears once however many of its items
		 * are listed.
		 */
		Map<UUID, ComponentDisplayRecord> components = new HashMap<UUID, ComponentDisplayRecord>();
		
		/**
		 * Workspace or stream that paths are resolved against; restored from the saved hint,
		 * replaced by changeResolutionLocation and saved again as the hint in dumpConfig.
		 */
		protected IWorkspaceHandle workspaceHandle;

		/**
		 * Fully fetched copy of the workspace, used by the label provider for its name; it is only
		 * set once a lookup has finished.
		 */
		protected IWorkspace fullWorkspace;

		/**
		 * Rebuilds every record from a finished resolver, so components is cleared first. Each
		 * item goes into one of three places: inaccessible items go to the component's unresolved
		 * group with isAccessible false and an empty name; resolved items go into a folder keyed
		 * by their parent path, with null for the component root; other items go to the unresolved
		 * group with isAccessible true.
		 */
		public void setTree(SimpleRemotePathResolver resolver) {
			// The lookup job can finish after the editor is closed, so a disposed tree means there
			// is nothing left to fill.
			if (versionableListing.getTree().isDisposed()) {
				return;
			}

			components.clear();
			List<Object> toRefresh = new ArrayList<Object>();
			boolean refreshRoot = false;
			// walk through the tree adding items
			for (SimpleRemotePathResolver.ComponentInfoPair pair : resolver) {
				ComponentDisplayRecord cdr = components.get(pair.comp.getItemId());
				if (cdr == null) {
					// A component record is created the first time one of its items is seen, and
					// this forces a full refresh because a new top-level row has appeared.
					ComponentWrapper wrapper = new ComponentWrapper(repo, resolver.getComponentFor(pair.comp));
					cdr = new ComponentDisplayRecord(wrapper, pair.isPresentInConfiguration());
					components.put(cdr.component.getItemId(), cdr);
					refreshRoot = true;
				}
				// Find the items
				for (SimpleRemotePathResolver.VersionableInfo info: pair.infos) {
					if (!info.isAccessible()) {
						// An empty name sorts these entries together; the record comparator falls
						// back to identity hashes, so several of them can still sit in one sorted
						// set.
						VersionableDisplayRecord ver = new VersionableDisplayRecord(pair.comp, cdr.unresolved, info.getHandle(), false, "", false, false); //$NON-NLS-1$
						cdr.unresolved.children.put(info.getHandle().getItemId(), ver);
						toRefresh.add(cdr);
					} else if (info.isResolved()) {
						String folderPath;
						// Items directly under the component root share the null-keyed folder,
						// which the label provider shows with the component-root name and the
						// folder comparator sorts first.
						if (info.isAtComponentRoot()) {
							folderPath = null;
						} else {
							folderPath = info.getParentPath(); 
						}
						VersionableFolder folder = cdr.children.get(folderPath);
						if (folder == null) {
							folder = new VersionableFolder(cdr, folderPath);
							cdr.children.put(folderPath, folder);
							toRefresh.add(cdr);
						}
						// If the resolver reports the same item twice, the first record is kept
						// and no duplicate row appears.
						VersionableDisplayRecord ver = folder.children.get(info.getHandle().getItemId());
						if (ver == null) {
							String name = info.getName();
							boolean isFolder = info.getResolvedVersionable() instanceof IFolderHandle;
							ver = new VersionableDisplayRecord(pair.comp, folder, info.getHandle(), true, name, isFolder, info.isResolved());
							folder.children.put(info.getHandle().getItemId(), ver);
							toRefresh.add(folder);							
						}
					} else {
						// an unresolved file
						VersionableDisplayRecord ver = new VersionableDisplayRecord(pair.comp, cdr.unresolved, info.getHandle(), true, "", false, info.isResolved()); //$NON-NLS-1$
						cdr.unresolved.children.put(info.getHandle().getItemId(), ver);
						toRefresh.add(cdr);
					}
				}
			}
			// Refreshing only the touched records avoids a full tree rebuild unless a new
			// component appeared.
			refreshMinimally(refreshRoot, toRefresh);
		}

		/**
		 * Elements in toRefresh may repeat; each refresh call just redraws that record's subtree,
		 * so duplicates cost time but change nothing.
		 */
		protected void refreshMinimally(boolean refreshRoot, List<Object> toRefresh) {
			if (!refreshRoot) {
				for (Object modelData : toRefresh) {
					versionableListing.refresh(modelData);
				}
			} else {
				versionableListing.refresh();
			}
		}

		/**
		 * Flattens the model back into component/item pairs, taking the entries from both the
		 * resolved folders and the unresolved group. This means items that could not be resolved
		 * or seen are still kept in the saved settings.
		 */
		private List<ProtectVersionableConfig.VersionableLocation> dumpItems () {
			ArrayList<ProtectVersionableConfig.VersionableLocation> toReturn = new ArrayList<ProtectVersionableConfig.VersionableLocation>();
			for (ComponentDisplayRecord cdr : components.values()) {
				for (VersionableFolder vf : cdr.children.values()) {
					for (VersionableDisplayRecord var : vf.children.values()) {
						toReturn.add(new ProtectVersionableConfig.VersionableLocation(var.component, var.handle));
					}
				}
				// Repeat processing for the unresolved case
				for (VersionableDisplayRecord var : cdr.unresolved.children.values()) {
					toReturn.add(new ProtectVersionableConfig.VersionableLocation(var.component, var.handle));
				}
			}
			return toReturn;
		}


		/**
		 * Builds a fresh config from the screen. maxBadVersionables is copied from the current
		 * config. The item list is rebuilt only when the tree is OK; while loading or after a
		 * failed lookup the model is incomplete, so the previously loaded items are kept
		 * unchanged.
		 */
		public ProtectVersionableConfig dumpConfig() {
			ProtectVersionableConfig config = new ProtectVersionableConfig();
			config.maxBadVersionables = ProtectVersionableAdvisorAspectEditor.this.config.maxBadVersionables;
			if (state == UiState.OK) {
				config.items = dumpItems();
			} else {
				config.items = ProtectVersionableAdvisorAspectEditor.this.config.items;
			}
			// The prevent radio has no field of its own; allowMatching false stands for prevent.
			config.allowMatching = allowButton.getSelection();
			config.uiHints = new ProtectVersionableConfig.UiHints();
			// With no workspace chosen the hint is left empty, and the next lookup searches for a
			// stream again.
			if (workspaceHandle != null) {
				config.uiHints.pathResolutionLocation = workspaceHandle.getItemId();
			}
			return config;
		}

		/**
		 * Adds picked items to the model on the UI thread. Components and folders are created as
		 * needed, using the same keys as setTree: component UUID, parent path, and item UUID.
		 * folderUuids tells which picked items are folders, which decides their sort order and
		 * icon.
		 */
		public void mergeIn(RepositoryFilesPickerOutput picked, Set<UUID> folderUuids) {
			ArrayList<Object> toRefresh = new ArrayList<Object>();
			boolean refreshAll = false;
			for (SiloedItemId<IVersionable> item : picked.getItemIds()) {
				ComponentDisplayRecord cdr = this.components.get(item.getComponentUUID());
				if (cdr == null) {
					IComponent comp = picked.getOwningComponent(item);
					cdr = new ComponentDisplayRecord(new ComponentWrapper(repo, comp), true);
					this.components.put(item.getComponentUUID(), cdr);
					refreshAll = true;
				}
				VersionablePath filePath = picked.getFilePath(item);
				String path;
				// A single-segment path is an item at the component root, so it uses the null key
				// that setTree uses for root items. makePath would give an empty string here and
				// so a second root folder.
				if (filePath.segmentCount() == 1) {
					path = null;
				} else {
					// For segments [src, main, A.java] this gives "src/main", the key of the
					// folder that holds the file.
					path = makePath(filePath);
				}
				VersionableFolder vf = cdr.children.get(path);
				if (vf == null) {
					vf = new VersionableFolder(cdr, path);
					cdr.children.put(path, vf);
					toRefresh.add(cdr);
				}
				VersionableDisplayRecord vdr = vf.children.get(item.getItemId().getItemUUID());
				// Items already listed are skipped, so picking a listed file again changes
				// nothing.
				if (vdr == null) {
					VersionablePath vPath = picked.getFilePath(item);
					vdr = new VersionableDisplayRecord(picked.getOwningComponent(item), vf, item.toHandle(), true, vPath.getFileName(), folderUuids.contains(item.getItemUUID()), true);
					vf.children.put(item.getItemUUID(), vdr);
					toRefresh.add(vf);
				}
			}
			refreshMinimally(refreshAll, toRefresh);
		}
		
		/**
		 * Sets the state into the indicated <tt>state</tt>. Does the work of resetting buttons and
		 * the tree. It's safe to call this from non-UI threads: it does the heavy lifting on the UI thread.
		 * 
		 * @param state The state we're going into.
		 */
		public void setState(final UiState state) {
			// syncExec blocks the caller until the UI thread has run the update. When the caller
			// is already the UI thread, as in setDisplayedVersionables, it runs at once.
			Display display = versionableListing.getTree().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					VersionableDisplayModel.this.state = state;
					// Resetting the input makes the content provider ask again for the top
					// elements. That switches between the loading or failure message and the
					// component rows for the new state.
					versionableListing.setInput(this);
					updateButtonEnablement();
				}
			});
		}

	}

	/**
	 * Represents a component heading.
	 */
	protected class ComponentDisplayRecord extends AbstractTreeRecord {
		/**
		 * Taken from the wrapper, so the wrapper passed in must already hold a component.
		 */
		public final IComponent component;
		public final ComponentWrapper wrapper;
		/**
		 * Each component owns exactly one unresolved group, created with it; it is shown after the
		 * resolved folders only when it has entries.
		 */
		public final VersionableFolder unresolved = new VersionableFolder(this);
		/**
		 * False when the resolver reported the component as absent from the workspace; the label
		 * then shows the name with a Missing suffix and the unloaded icon.
		 */
		public final boolean isPresent;

		/**
		 * Resolved folders keyed by parent path, with null for the component root.
		 */
		public final HashMap<String, VersionableFolder> children = new HashMap<String, VersionableFolder>();

		public ComponentDisplayRecord(ComponentWrapper wrapper, boolean isPresent) {
			// Components are the top level of the tree, so they have no parent record.
			// removeClicked relies on this null parent to stop climbing.
			super(null);
			this.wrapper = wrapper;
			this.component = wrapper.getComponent();
			this.isPresent = isPresent;
		}


		@Override
		public void removeSelfFromParent() {
			// Removes the component and, with it, every folder and item under it from what
			// dumpItems saves.
			uiModel.components.remove(component.getItemId());
		}


		@Override
		public boolean hasChildren() {
			// Counts only resolved folders, not the unresolved group. removeClicked uses this to
			// decide whether an emptied component row is removed as well.
			return !children.isEmpty();
		}
	};

	/**
	 * This comparator sorts {@link ComponentDisplayRecord} objects by name of the component, and
	 * then by hash code.  The latter is primarily to resolve ties-- so that the sets can easily
	 * contain both components.
	 */
	public static final Comparator<ComponentDisplayRecord> COMPONENT_DISPLAY_RECORD_COMPARATOR = new Comparator<ComponentDisplayRecord>() {
		// Ties on name fall back to identity hash codes, so two records with equal names both stay
		// in the TreeSet that getElements builds instead of one replacing the other.
		public int compare(ComponentDisplayRecord o1, ComponentDisplayRecord o2) {
			String c1 = o1.component.getName();
			String c2 = o2.component.getName();
			int r = c1.compareTo(c2);
			if (r == 0) {
				int h1 = System.identityHashCode(c1);
				int h2 = System.identityHashCode(c2);
				return h1 - h2;
			}
			return r;
		}
	};

	/**
	 * Represents a folder inside a component.
	 */
	protected static class VersionableFolder extends AbstractTreeRecord {
		
		/**
		 * Parent path such as "src/main", or null for the component root and for the unresolved
		 * group.
		 */
		public final String path;
		public final boolean isUnresolved;

		public final HashMap<UUID, VersionableDisplayRecord> children = new HashMap<UUID, VersionableDisplayRecord>();

		/**
		 * Builds a resolved folder for one parent path; the unresolved group uses the other
		 * constructor.
		 */
		public VersionableFolder(ComponentDisplayRecord parent, String path) {
			super(parent);
			this.path = path;
			this.isUnresolved = false;
		}
		
		/**
		 * Builds the component's unresolved group, which has no path and is marked by
		 * isUnresolved.
		 */
		public VersionableFolder(ComponentDisplayRecord parent) {
			super(parent);
			this.path = null;
			this.isUnresolved = true;
		}


		@Override
		public void removeSelfFromParent() {
			// Folders are always created with a ComponentDisplayRecord parent, so this cast holds.
			ComponentDisplayRecord cdr = (ComponentDisplayRecord) getParent();
			if (isUnresolved) {
				// The unresolved group is a final field of the component and cannot be detached;
				// emptying it hides it, because getChildren leaves out an empty group.
				children.clear();
			} else {
				cdr.children.remove(path);
			}
		}


		@Override
		public boolean hasChildren() {
			return !children.isEmpty();
		}
	};

	/**
	 * Orders folders for display. The root folder (null path) comes first, then folders sorted by
	 * path string. Ties fall back to identity hash codes, so separate folder objects are never
	 * seen as equal inside the TreeSet.
	 */
	private static final Comparator<VersionableFolder> VERSIONABLE_FOLDER_COMPARATOR = new Comparator<VersionableFolder>() {
		public int compare(VersionableFolder o1, VersionableFolder o2) {
			if (o1.path != null && o2.path != null) {
				int r = o1.path.compareTo(o2.path);
				if (r != 0) {
					return r;
				}
			}
			if (o1.path == null && o2.path != null) {
				return -1;
			} else if (o1.path != null && o2.path == null){
				return 1;
			} else {
				// Reached when both paths are null, or both are equal non-null strings.
				return System.identityHashCode(o1) - System.identityHashCode(o2);
			}
		}
	};

	/**
	 * Represents a file inside the component
	 */
	protected static class VersionableDisplayRecord extends AbstractTreeRecord {
		/**
		 * Kept so dumpItems can rebuild the saved component/item pair without going through the
		 * parent records.
		 */
		public final IComponentHandle component;
		public final IVersionableHandle handle;
		/**
		 * False when the user may not see the item; the label then shows the item UUID with a
		 * permission message.
		 */
		public final boolean isAccessible;
		public final String name;
		public final boolean isFolder;
		/**
		 * False for items found but not located in the chosen workspace; the label shows the UUID
		 * with a not-in-workspace message.
		 */
		public final boolean isResolved;
		
		public VersionableDisplayRecord(IComponentHandle comp,
										AbstractTreeRecord parent,
										IVersionableHandle h,
										boolean isAccessible,
										String name,
										boolean isFolder,
										boolean resolved) {
			super(parent);
			this.component = comp;
			this.handle = h;
			this.isAccessible = isAccessible;
			this.name = name;
			this.isFolder = isFolder;
			this.isResolved = resolved;
		}


		@Override
		public void removeSelfFromParent() {
			// Items always hang from a folder, either resolved or the unresolved group, so this
			// cast holds.
			VersionableFolder parent = (VersionableFolder) getParent();
			parent.children.remove(this.handle.getItemId());
		}


		@Override
		public boolean hasChildren() {
			return false;
		}
	}
	
	/**
	 * Common base for the three kinds of tree rows. Each row knows its parent, can unlink itself
	 * from its parent's map and says whether it still has children; removeClicked uses these to
	 * prune empty ancestors.
	 */
	protected abstract static class AbstractTreeRecord {
		protected final AbstractTreeRecord parent;

		protected AbstractTreeRecord(AbstractTreeRecord p) {
			this.parent = p;
		}
		
		public AbstractTreeRecord getParent() {
			return parent;
		}

		public abstract void removeSelfFromParent();
		
		public abstract boolean hasChildren();
	}
	
	/**
	 * Sorts {@link VersionableDisplayRecord} instances.
	 */
	private static final Comparator<VersionableDisplayRecord> VERSIONABLE_DISPLAY_RECORD_COMPARATOR = new Comparator<VersionableDisplayRecord>() {
		// Folders sort above files. Within each kind, rows sort by name, and ties fall back to
		// identity hash codes. Unresolved and inaccessible records all have an empty name, so
		// without that tie-break all but one would vanish from the sorted set.
		public int compare(VersionableDisplayRecord o1, VersionableDisplayRecord o2) {
			if (o1.isFolder && !o2.isFolder) {
				return -1;
			} else if (!o1.isFolder && o2.isFolder) {
				return 1;
			}
			int r = o1.name.compareTo(o2.name);
			if (r == 0) {
				return System.identityHashCode(o1) - System.identityHashCode(o2);
			}
			return r;
		}
	};
	
	/**
	 * Tree viewer with the content of this thing.
	 */
	private TreeViewer versionableListing;

	/**
	 * A local resource manager to handle the SWT resources we create.
	 */
	private LocalResourceManager resourceManager;

	/** The team repository to use */
	private ITeamRepository repo;

	private Button removeVersionableButton;

	private Button addVersionableButton;

	private Link locationLink;

	private Button allowButton;
	
	/**
	 * Provides an image for the given descriptor, reusing the one already held by this
	 * instance's resource manager or creating it there.
	 * 
	 * @param descriptor The desired descriptor
	 * @return An image that's also in this instance's resource manager.
	 */
	protected final Image getImage(ImageDescriptor descriptor) {
		// Reuses an image already held by this manager; otherwise the manager creates one and
		// releases it when dispose is called.
		Object o = resourceManager.find(descriptor);
		if (o instanceof Image) {
			return (Image) o;
		}
		return resourceManager.createImageWithDefault(descriptor);
	}

	/**
	 * Feeds the tree from uiModel, whatever input object is set. Top-level rows are components,
	 * except while loading or after a failed lookup, when a single message string is shown. Every
	 * child list is sorted into a new TreeSet on each call.
	 */
	public class ProtectVersionableContentProvider implements ITreeContentProvider {

		public void dispose() {
			// pass
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Show the brief load message if the state is incorrect
			versionableListing.refresh();
		}

		public Object[] getElements(Object inputElement) {
			// A String element stands for the message row; getChildren, hasChildren and the label
			// provider all check for String first.
			if (uiModel.state == UiState.LOADING) {
				return new String[] { Messages.ProtectVersionableAdvisorAspectEditor_LOAD_MESSAGE };
			}
			if (uiModel.state == UiState.FAILED_TO_RESOLVE_WORKSPACE) {
				return new String[] { Messages.ProtectVersionableAdvisorAspectEditor_FAILED_TO_LOAD_MESSAGE };
			}
			// Get the initial children of the list
			TreeSet<ComponentDisplayRecord> ts = new TreeSet<ComponentDisplayRecord>(COMPONENT_DISPLAY_RECORD_COMPARATOR);
			ts.addAll(uiModel.components.values());
			return ts.toArray();
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof String) {
				// loading message, no children
				return new Object[0];
			} else if (parentElement instanceof ComponentDisplayRecord) {
				ComponentDisplayRecord cdr = (ComponentDisplayRecord) parentElement;
				TreeSet<VersionableFolder> sorted = new TreeSet<VersionableFolder>(VERSIONABLE_FOLDER_COMPARATOR);
				sorted.addAll(cdr.children.values());
				if (cdr.unresolved.children.isEmpty()) {
					return sorted.toArray();
				}
				// One extra slot is reserved so the unresolved group always comes after the sorted
				// folders.
				Object[] out = new Object[sorted.size() + 1];
				sorted.toArray(out);
				out[sorted.size()] = cdr.unresolved;
				return out;
			} else if (parentElement instanceof VersionableFolder) {
				VersionableFolder folder = (VersionableFolder) parentElement;
				TreeSet<VersionableDisplayRecord> sorted = new TreeSet<VersionableDisplayRecord>(VERSIONABLE_DISPLAY_RECORD_COMPARATOR);
				sorted.addAll(folder.children.values());
				return sorted.toArray();
			}
			// Only the three record types and message strings are ever placed in the tree, so any
			// other element means the tree holds something this provider did not create.
			throw new IllegalArgumentException("Can't find children for " + parentElement); //$NON-NLS-1$
		}

		public Object getParent(Object element) {
			if (element instanceof String) {
				return null;
			} else if (element instanceof ComponentDisplayRecord) {
				return null;
			} else if (element instanceof VersionableFolder) {
				return ((VersionableFolder) element).parent;
			} else if (element instanceof VersionableDisplayRecord) {
				return ((VersionableDisplayRecord) element).parent;
			}
			throw new IllegalArgumentException("Unknown type: " + element); //$NON-NLS-1$
		}

		public boolean hasChildren(Object element) {
			if (element instanceof String) {
				// firewall
				return false;
			} else if (element instanceof ComponentDisplayRecord) {
				// Unlike ComponentDisplayRecord.hasChildren, this also counts the unresolved
				// group, so a component holding only unresolved items can still be expanded.
				return !(((ComponentDisplayRecord) element).children.isEmpty() &&
						 ((ComponentDisplayRecord) element).unresolved.children.isEmpty());
			} else if (element instanceof VersionableFolder) {
				return !((VersionableFolder) element).children.isEmpty();
			} else if (element instanceof VersionableDisplayRecord) {
				return false;
			} else if (element instanceof List<?>) {
				return !((List<?>) element).isEmpty();
			}
			throw new IllegalArgumentException("Unknown type: " + element); //$NON-NLS-1$
		}

	}

	/**
	 * Draws each row type and shows message rows, unresolved groups and unresolved items in
	 * italics with a special colour. It reads the tree's font when built, so it must be created
	 * after versionableListing.
	 */
	private class ProtectVersionableLabelProvider extends StyledCellLabelProvider {

		// Component decoration helper
		ComponentWrapperLabelProvider componentLabelProvider = new ComponentWrapperLabelProvider();
		/**
		 * Colour-only style applied over the whole text of a message row by styleAsSynthetic.
		 */
		private final TextStyle infoStyle;
		
		ProtectVersionableLabelProvider() {
			Font font = versionableListing.getTree().getFont();
			FontDescriptor fd = FontDescriptor.createFrom(font);
			fd.setStyle(SWT.ITALIC);
			// Use a style range with the info color
			infoStyle = new TextStyle(null, JFaceResources.getColorRegistry().get(
					"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR"), null); // $NON-NLS-1$
		}

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof String) {
				String s = (String) element;
				cell.setText(s);
				styleAsSynthetic(cell);
			} else if (element instanceof ComponentDisplayRecord) {
				ComponentDisplayRecord cdr = (ComponentDisplayRecord) element;
				if (cdr.isPresent) {
					cell.setText(componentLabelProvider.getText(cdr.wrapper));
					cell.setImage(componentLabelProvider.getImage(cdr.wrapper));
				} else {
					String s = cdr.component.getName() + " (Missing) "; //$NON-NLS-1$
					cell.setText(s);
					cell.setImage(getImage(ImagePool.COMPONENT_UNLOADED));
				}
			} else if (element instanceof VersionableFolder) {
				VersionableFolder f = (VersionableFolder) element;
				if (f.isUnresolved) {
					// Without a chosen workspace there is no name to show, so a generic label is
					// used.
					if (uiModel.workspaceHandle == null) {
						cell.setText(Messages.ProtectVersionableAdvisorAspectEditor_UNRESOLVED_PATHS);
					} else {
						// fullWorkspace is set in the same UI runnable that finishes a lookup, so
						// its name is there once rows are shown in the OK state.
						cell.setText(NLS.bind(Messages.ProtectVersionableAdvisorAspectEditor_UNRESOLVED_PATHS_IN_STREAM, uiModel.fullWorkspace.getName()));
					}
					styleAsSynthetic(cell);
					cell.setImage(getImage(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)));
				} else {
					if (f.path == null) {
						cell.setText(Messages.ProtectVersionableAdvisorAspectEditor_NAME_OF_COMPONENT_ROOT);
						styleAsSynthetic(cell);
					} else {
						cell.setText(f.path);
					}
					cell.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(null)));
				}
			} else if (element instanceof VersionableDisplayRecord) {
				VersionableDisplayRecord vdr = (VersionableDisplayRecord) element;
				if (vdr.isAccessible) {
					if (vdr.isResolved) {
						cell.setText(vdr.name);
						// A null name is passed for folders, so the icon is not picked from a file
						// extension.
						cell.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(vdr.isFolder ? null : vdr.name)));
					} else {
						cell.setText(NLS.bind(Messages.ProtectVersionableAdvisorAspectEditor_ITEM_NOT_IN_REMOTE_WORKSPACE, vdr.handle.getItemId().getUuidValue()));
						cell.setImage(null);
						styleAsSynthetic(cell);
					}
				} else {
					cell.setText(NLS.bind(Messages.ProtectVersionableAdvisorAspectEditor_USER_NOT_PERMITTED_TO_SEE_ITEM, vdr.handle.getItemId().getUuidValue()));
					cell.setImage(null);
					styleAsSynthetic(cell);
				}
			} else {
				cell.setText("Unknown type: " + element); //$NON-NLS-1$
			}
		}

		protected void styleAsSynthetic(ViewerCell cell) {
			// Must run after setText, because the style range is sized from the text already in
			// the cell.
			cell.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
			StyleRange[] range = new StyleRange[] { new StyleRange(infoStyle) };
			range[0].start = 0;
			range[0].length = cell.getText().length();
			cell.setStyleRanges(range);
		}

		@Override
		public void dispose() {
			super.dispose();
			componentLabelProvider.dispose();
		}

	}

	/**
	 * Writes the current settings into the memento. While the lookup is still running the model is
	 * incomplete, so nothing is written and true is returned. Otherwise config is replaced by a
	 * snapshot of the screen before it is serialized. A failure to serialize is logged and
	 * reported as false.
	 */
	public boolean saveState(IMemento memento) {
		if (uiModel.state == UiState.LOADING) {
			// Fetching is still happening, so nothing worth saving
			return true;
		}
		
		this.config = uiModel.dumpConfig();
		IFauxXmlNode node = new MementoFauxXmlNode(memento);
		ProcessConfigSerializer serializer = new ProcessConfigSerializer();
		try {
			serializer.serialize(node, this.config);
			return true;
		} catch (ProcessConfigSerializer.SerializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Joins every segment except the last with '/', giving the parent folder path. For example,
	 * [a, b, c.txt] gives "a/b", and a one-segment path gives an empty string.
	 */
	private String makePath(VersionablePath filePath) {
		StringBuffer buf = new StringBuffer();
		String[] segments = filePath.getStringSegments();
		for (int i = 0; i < segments.length - 1; i++) {
			if (buf.length() > 0) {
				buf.append('/');
			}
			buf.append(segments[i]);
		}
		return buf.toString();
	}

	/**
	 * Reads settings from the memento. If deserialization fails, the error is logged and config
	 * keeps its earlier value; a null result is replaced by an empty config.
	 */
	public void restoreState(IMemento memento) {
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			this.config = (ProtectVersionableConfig) deserializer.deserialize(new MementoFauxXmlNode(memento), ProtectVersionableConfig.class);
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
		}
		if (this.config == null) {
			this.config = new ProtectVersionableConfig();
		}
		// Restore the workspace that paths were resolved against
		if (config.uiHints != null && config.uiHints.pathResolutionLocation != null) {
			// Only the item id is saved, so a bare handle is rebuilt here; findResolutionLocation
			// then uses it instead of searching for a stream.
			uiModel.workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(config.uiHints.pathResolutionLocation, null);
		}
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		// Tied to the shell, so images made through getImage are freed with it or in dispose.
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent.getShell());
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

		Composite radioComp = toolkit.createComposite(parent);
		Label label = toolkit.createLabel(radioComp, Messages.ProtectVersionableAdvisorAspectEditor_MATCH_TYPE);
		GridDataFactory.fillDefaults().applyTo(label);
		GridDataFactory radioData = GridDataFactory.fillDefaults().grab(false, false);
		this.allowButton = toolkit.createButton(radioComp, Messages.ProtectVersionableAdvisorAspectEditor_ALLOW_MESSAGE, SWT.RADIO);
		radioData.applyTo(this.allowButton);
		Button preventButton = toolkit.createButton(radioComp, Messages.ProtectVersionableAdvisorAspectEditor_DENY_MESSAGE, SWT.RADIO);
		radioData.applyTo(preventButton);
		// A single listener serves both radios, so choosing either one marks the editor dirty.
		SelectionAdapter dirtyListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
			}
		};
		this.allowButton.addSelectionListener(dirtyListener);
		preventButton.addSelectionListener(dirtyListener);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(3).applyTo(radioComp);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(radioComp);
		
		// Prevent is the default whenever no config exists or allowMatching is false.
		if (config != null && config.allowMatching) {
			this.allowButton.setSelection(true);
		} else {
			preventButton.setSelection(true);
		}

		// Available versionables
		this.versionableListing = new TreeViewer(parent);
		this.versionableListing.setContentProvider(new ProtectVersionableContentProvider());
		this.versionableListing.setLabelProvider(new ProtectVersionableLabelProvider());
		this.versionableListing.setInput(uiModel);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(versionableListing.getTree());

		// Add and remove buttons
		Composite buttonComp = toolkit.createComposite(parent);
		GridDataFactory buttonData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP);
		this.addVersionableButton = toolkit.createButton(buttonComp, Messages.ProtectVersionableAdvisorAspectEditor_ADD_PATH_BUTTON, SWT.PUSH);
		this.addVersionableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addClicked(((Control) e.widget).getShell());
			}
		});
		buttonData.applyTo(addVersionableButton);
		this.removeVersionableButton = toolkit.createButton(buttonComp, Messages.ProtectVersionableAdvisorAspectEditor_REMOVE_PATH_BUTTON, SWT.PUSH);
		this.removeVersionableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeClicked(((Control) e.widget).getShell());
			}
		});
		// Nothing is selected yet, so remove starts disabled; selection changes turn it on through
		// updateButtonEnablement.
		this.removeVersionableButton.setEnabled(false);
		
		this.versionableListing.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateOnListingSelectionChange(event);
			}
		});
		buttonData.applyTo(removeVersionableButton);
		GridLayoutFactory.fillDefaults().applyTo(buttonComp);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonComp);
		
		updateButtonEnablement();
		
		
		this.locationLink = new Link(parent, SWT.WRAP);
		this.locationLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (WS_HREF.equals(e.text)) {
					// The link's data is the workspace last passed to setPathResolutionLocation;
					// it is null until a lookup succeeds, and then the anchor does nothing.
					IWorkspace ws = (IWorkspace) locationLink.getData();
					if (ws == null) {
						return;
					}
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(ws)));
						}
					}
				} else if (CHANGE_HREF.equals(e.text)) {
					changeResolutionLocation(locationLink.getShell());
				}
			}
		});
		// The link is filled before layout data is applied, starting with the unresolved text
		// until the lookup job reports a workspace.
		setPathResolutionLocation(null);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(this.locationLink);
		
		// Must come last: it starts the job that uses the tree, buttons and link built above, and
		// it creates pathLookupJob, which changeResolutionLocation needs.
		loadExistingPaths();
		
	}

	/**
	 * Rebuilds the link text from a message with two parts: the workspace name as the "ws" anchor,
	 * or fixed text when there is none, and the "change" anchor. It keeps the workspace as the
	 * link's data and lays out the link again because the text length changes.
	 */
	protected void setPathResolutionLocation(IWorkspace newLocation) {
		String location;
		if (newLocation == null) {
			location = "Location not resolved"; //$NON-NLS-1$ 
		} else {
			location = NLS.bind(Messages.ProtectVersionableAdvisorAspectEditor_PATH_LINK_MESSAGE, "<a href=\"ws\">" + newLocation.getName() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String changeText = NLS.bind("<a href=\"change\">{0}</a>", Messages.ProtectVersionableAdvisorAspectEditor_CHANGE_LINK); //$NON-NLS-1$
		locationLink.setText(NLS.bind(Messages.ProtectVersionableAdvisorAspectEditor_MESSAGE_AND_LINK_TEXT, location, changeText));
		locationLink.setData(newLocation);
		locationLink.getParent().layout(new Control[] { locationLink });
	}
	
	/**
	 * Lets the user pick another workspace or stream and reruns the lookup against it. Choosing
	 * nothing or the current one changes nothing.
	 */
	protected void changeResolutionLocation(Shell parent) {
		AbstractPlaceWrapper ws = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(parent, repo);
		if (ws == null) {
			return;
		}
		if (ws.getWorkspace().sameItemId(uiModel.workspaceHandle)) {
			// don't do anything if we selected the same thing
			return;
		}

		// we have a new destination, so reset the uiModel
		this.config = uiModel.dumpConfig();
		setDirty();
		uiModel.fullWorkspace = null;
		uiModel.workspaceHandle = ws.getWorkspace();
		if (this.config.uiHints == null) {
			this.config.uiHints = new ProtectVersionableConfig.UiHints();
		}
		this.config.uiHints.pathResolutionLocation = ws.getWorkspace().getItemId();
		// Reschedules the job created in loadExistingPaths; findResolutionLocation now finds the
		// new handle and skips the stream search.
		this.pathLookupJob.schedule();
	}

	protected void updateOnListingSelectionChange(SelectionChangedEvent event) {
		updateButtonEnablement();
	}

	/**
	 * Add is possible only once the tree is OK, because the picker needs workspaceHandle. Remove
	 * also needs at least one selected row.
	 */
	protected void updateButtonEnablement() {
		if (uiModel.state == UiState.OK) {
			addVersionableButton.setEnabled(true);
			removeVersionableButton.setEnabled(this.versionableListing.getTree().getSelectionCount() > 0);
		} else {
			addVersionableButton.setEnabled(false);
			removeVersionableButton.setEnabled(false);
		}
	}

	/**
	 * Handles the "remove" button.  Removes all of the selected items, then refreshes the tree
	 * to make sure that emptied folders and components don't linger around.
	 * 
	 * @param shell
	 */
	protected void removeClicked(Shell shell) {
		if (uiModel.state != UiState.OK) {
			// the remove button should not even be available if the state isn't OK
			return;
		}
		ITreeSelection selection = (ITreeSelection) this.versionableListing.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		// Each selected row is removed from its parent's map, then the code climbs the ancestors.
		// It refreshes each one and removes it too if it is now empty, stopping at the first
		// ancestor that still has children. Removing a component reaches the null parent and
		// refreshes the whole tree.
		for (Object toRemove : selection.toArray()) {
			AbstractTreeRecord rec = (AbstractTreeRecord) toRemove;
			AbstractTreeRecord parent = rec.getParent();
			rec.removeSelfFromParent();
			/* Need to refresh the whole chain of ancestors, just in case removing these things
			 * caused us to get rid of components without resolved versionables.
			 */
			while (true) {
				if (parent == null) {
					// top of the tree-- just refresh everything
					versionableListing.refresh();
					break;
				}
				versionableListing.refresh(parent);
				if (parent.hasChildren()) break;
				parent.removeSelfFromParent();
				parent = parent.getParent();
			}
		}
		setDirty();
	}

	/**
	 * Takes the repository from the process item being edited, then builds and schedules the
	 * lookup job. The job's progress is split 1 to 4 between finding the workspace and resolving
	 * paths. A failed workspace lookup or no stream found leaves the tree in the failed state but
	 * reports OK; errors while resolving are returned as the job's status.
	 */
	private void loadExistingPaths() {
		final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		this.repo = (ITeamRepository) processItem.getOrigin();
		this.pathLookupJob = new Job(Messages.ProtectVersionableAdvisorAspectEditor_RESOLVE_STATUS_MESSAGE) {
			@Override
			protected IStatus run(IProgressMonitor progress) {
				try {
					// Called from the job thread; setState moves the update to the UI thread and
					// waits for it.
					uiModel.setState(UiState.LOADING);
					SubMonitor mon = SubMonitor.convert(progress, 5);

					IWorkspace loc;
					try {
						loc = findResolutionLocation(repo, processItem, mon.newChild(1));
					} catch (TeamRepositoryException e1) {
						/* Don't log this exception, since the user may not have permissions
						 * to resolve location and that's ok.
						 */
						displayLookupFailure();
						return Status.OK_STATUS;
					}
					if (loc == null) {
						uiModel.setState(UiState.FAILED_TO_RESOLVE_WORKSPACE);
						return Status.OK_STATUS;
					}
					
					resolvePaths(repo, loc, mon.newChild(4));
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return FileSystemStatusUtil.getStatusFor(e);
				}
			}
		};
		this.pathLookupJob.schedule();
	}
	
	/**
	 * Called from the lookup job. getDisplay throws SWTException once the tree is disposed, so
	 * that case and a disposed display both end quietly.
	 */
	protected void displayLookupFailure() {
		Display display;
		try {
			display = versionableListing.getTree().getDisplay();
		} catch (SWTException e) {
			// widget is disposed-- this method will have no real effect
			return;
		}
		if (display.isDisposed()) {
			// widget is disposed-- this method will have no real effect
			return;
		}
		uiModel.setState(UiState.FAILED_TO_RESOLVE_WORKSPACE);
	}

	/**
	 * Opens the repository picker on the current workspace. Folders cannot be told apart from
	 * files without server calls, so that step runs in a job. The merge then goes back to the UI
	 * thread with asyncExec, because mergeIn touches the tree. The editor is marked dirty before
	 * the merge has finished.
	 */
	protected void addClicked(Shell shell) {
		if (uiModel.state != UiState.OK) {
			// we're in a not-ready state, so there won't be any content
			// to add to.
			return;
		}
		
		final RepositoryFilesPickerOutput picked = RepositoryFilePicker
				.pickFiles(shell, this.repo, uiModel.workspaceHandle, Messages.ProtectVersionableAdvisorAspectEditor_PICKER_TEXT, Collections.EMPTY_SET, true);
		if (picked == null) {
			// user clicked cancel
			return;
		}
		if (picked.getItemIds().isEmpty()) {
			return;
		}
		setDirty();
		Job job = new Job(Messages.ProtectVersionableAdvisorAspectEditor_FINDING_DIRECTORIES_MESSAGE) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// Network fetches happen here on the job thread, so the UI stays responsive.
				final Set<UUID> folderUuids = findFoldersIn(picked, SubMonitor.convert(monitor));

				Display display;
				try {
					display = versionableListing.getTree().getDisplay();
				} catch (SWTException e) {
					// the tree has gone away-- dispose of this job and call it good
					return Status.OK_STATUS;
				}
				display.asyncExec(new Runnable() {
					public void run() {
						uiModel.mergeIn(picked, folderUuids);
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Groups the picked items by component, opens a connection to the current workspace and
	 * fetches each component's items in one batch. It returns the UUIDs of those that are folders.
	 * If a fetch fails, the error is logged and the UUIDs found so far are returned, so the rest
	 * are shown as files.
	 */
	protected Set<UUID> findFoldersIn(RepositoryFilesPickerOutput picked, SubMonitor mon) {
		mon.setWorkRemaining(2);

		HashMap<UUID, List<IVersionableHandle>> compToItems = new HashMap<UUID, List<IVersionableHandle>>();
		List<IComponent> components = new ArrayList<IComponent>();
		for (SiloedItemId<IVersionable> item : picked.getItemIds()) {
			List<IVersionableHandle> list = compToItems.get(item.getComponentUUID());
			if (list == null) {
				list = new ArrayList<IVersionableHandle>();
				compToItems.put(item.getComponentUUID(), list);
				// The component list is filled in the same order as the map keys are created,
				// giving one fetch per component.
				components.add(picked.getOwningComponent(item));
			}
			list.add(item.toHandle());
		}
		HashSet<UUID> toReturn = new HashSet<UUID>();
		try {
			IWorkspaceConnection conn = SCMPlatform.getWorkspaceManager(repo)
					.getWorkspaceConnection(uiModel.workspaceHandle, mon.newChild(1));
			for (IComponent comp : components) {
				IConfiguration config = conn.configuration(comp);
				List<IVersionable> versionables = config.fetchCompleteItems(compToItems.get(comp.getItemId()), mon.newChild(1));
				for (IVersionable ver : versionables) {
					if (ver instanceof IFolderHandle) {
						toReturn.add(ver.getItemId());
					}
				}
			}
			return toReturn;
		} catch (TeamRepositoryException e) {
			StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
		}
		return toReturn;
	}

	public void dispose() {
		resourceManager.dispose();
	}

	private Job pathLookupJob;

	/**
	 * Uses the stored workspace handle if there is one. Otherwise it asks for at most one stream
	 * owned by the edited item's project area and takes it. It returns null when there is none,
	 * which the job shows as a failed lookup; otherwise it fetches the full workspace so its name
	 * can be shown.
	 */
	private IWorkspace findResolutionLocation(ITeamRepository repo, IProcessItem item, SubMonitor mon) throws TeamRepositoryException {
		mon.setWorkRemaining(2);

		IWorkspaceHandle wsHandle = uiModel.workspaceHandle;
		if (wsHandle == null) {
			IProjectAreaHandle pa = ProcessUtils.findProcessAreaForProcessItem(item);
			IWorkspaceSearchCriteria query = IWorkspaceSearchCriteria.FACTORY.newInstance();
			query.getFilterByOwnerOptional().add(pa);
			// search for streams
			query.setKind(1);

			List<IWorkspaceHandle> streams = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(query, 1, mon.newChild(1));
			if (streams.size() > 0) {
				wsHandle = streams.get(0);
			}
		}
		if (wsHandle == null) {
			return null;
		}
		// default fetch flags
		return (IWorkspace) repo.itemManager().fetchCompleteItem(wsHandle, 0, mon.newChild(1));
	}

	/**
	 * Resolves every saved item against the workspace, then hands the result to the UI. Progress
	 * is split 1 to 2 between opening the connection and resolving.
	 */
	protected void resolvePaths(ITeamRepository repo, final IWorkspace ws, SubMonitor monitor) throws TeamRepositoryException {
		monitor.setWorkRemaining(3);
		List<ProtectVersionableConfig.VersionableLocation> locations = null;
		if (this.config != null && this.config.items != null) {
			locations = new ArrayList<ProtectVersionableConfig.VersionableLocation>(this.config.items);
		}

		final SimpleRemotePathResolver resolved;
		if (locations != null) {
			List<IComponentHandle> comps = new ArrayList<IComponentHandle>();
			List<List<IVersionableHandle>> toResolve = new ArrayList<List<IVersionableHandle>>();
			IItemType versionableType = IItemType.IRegistry.INSTANCE.getItemType(ScmPackage.eINSTANCE.getVersionable().getName(),
					"com.ibm.team.scm"); //$NON-NLS-1$
			// Maps a component UUID to its index in the parallel lists comps and toResolve. For
			// example, locations (C1,v1), (C2,v2), (C1,v3) give comps [C1, C2] and toResolve [[v1,
			// v3], [v2]].
			HashMap<UUID, Integer> componentIndexes = new HashMap<UUID, Integer>();
			for (ProtectVersionableConfig.VersionableLocation loc : locations) {
				Integer offset = componentIndexes.get(loc.compId);
				List<IVersionableHandle> versionables;
				if (offset == null) {
					IComponentHandle comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(loc.compId, null);
					offset = comps.size();
					comps.add(comp);
					componentIndexes.put(loc.compId, offset);
					versionables = new ArrayList<IVersionableHandle>();
					toResolve.add(versionables);
				} else {
					IComponentHandle comp = comps.get(offset);
					versionables = toResolve.get(offset);
				}
				// Handles are created with the generic versionable type, because the saved
				// settings do not say whether each item is a file or a folder; the resolver's
				// fetched versionable tells them apart in setTree.
				IVersionableHandle ver = (IVersionableHandle) versionableType.createItemHandle(loc.versionableId, null);
				versionables.add(ver);
			}

			IWorkspaceConnection conn = SCMPlatform.getWorkspaceManager(repo)
					.getWorkspaceConnection(ws, monitor.newChild(1));
			resolved = new SimpleRemotePathResolver(conn, comps, toResolve);
			// Full components and versionables are fetched so that component names, item names and
			// folder checks in setTree do not need extra round trips.
			resolved.setFetchFullComponent(true);
			resolved.setFetchFullVersionable(true);
			resolved.resolve(monitor.newChild(2));
		} else {
			resolved = null;
		}
		
		setDisplayedVersionables(ws, resolved);
	}

	/**
	 * Runs on the job thread and checks for disposal before using the display. The runnable then
	 * sets the workspace, builds the records and updates the link. It moves to OK last, so
	 * setState's reset of the input shows the component rows instead of the loading message.
	 */
	private void setDisplayedVersionables(final IWorkspace ws, final SimpleRemotePathResolver resolved) {
		if (versionableListing.getTree().isDisposed()) {
			return;
		}
		Display display = this.versionableListing.getTree().getDisplay();
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				uiModel.fullWorkspace = ws;
				uiModel.workspaceHandle = ws;
				uiModel.setTree(resolved);
				versionableListing.setInput(uiModel);
				setPathResolutionLocation(ws);
				uiModel.setState(UiState.OK);
			}
		});
	}


}
