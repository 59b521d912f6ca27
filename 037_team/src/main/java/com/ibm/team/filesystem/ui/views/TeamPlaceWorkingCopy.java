/*
 * Keeps an editable model of a repository workspace, stream or snapshot for an editor. Each
 * editable value has an "original" copy loaded from the repository and an optional local override.
 * Component and collaboration edits are also recorded in pending add, remove and update lists.
 * Construction picks a MODE from the editor input and enqueues a UIOperation: loadFromRepository
 * runs in the background, and its WorkspaceData is applied on the display thread. Listeners on the
 * connection, item manager and workspace manager call synchronizeToRepository, which merges fresh
 * repository state with the pending edits. save hands off to a mode-specific operation, a shared
 * busy counter drives the BUSY property, and dispose detaches the listeners.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ui.operations.EditSnapshotOperation;
import com.ibm.team.filesystem.ui.operations.EditWorkspaceOperation;
import com.ibm.team.filesystem.ui.operations.NewStreamOperation;
import com.ibm.team.filesystem.ui.operations.NewWorkspaceOperation;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProcessAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUpdateUser;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetailsFunction;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.common.collection.IFilter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds the editable data of a workspace, stream or snapshot and notifies listeners when it changes.
 */
@SuppressWarnings("restriction")
public class TeamPlaceWorkingCopy extends ScmItemWorkingCopy implements IListener {

	/**
	 * The types of Team Places that this Working Copy handles.
	 */
	public enum TYPE {
		/**
		 * The five constructor arguments fill headerText, componentDescription,
		 * creationNameableName, collaborationDescription and nameableImage, in that order.
		 */
		WORKSPACE(Messages.TeamPlaceWorkingCopy_titleRepositoryWorkspace,
				Messages.TeamPlaceWorkingCopy_componentsDescRepositoryWorkspace,
				Messages.TeamPlaceWorkingCopy_newRepositoryWorkspace,
				Messages.TeamPlaceWorkingCopy_flowsDescRepositoryWorkspace, ImagePool.WORKSPACE),
		STREAM(Messages.TeamPlaceWorkingCopy_titleStream, Messages.TeamPlaceWorkingCopy_componentsDescStream,
				Messages.TeamPlaceWorkingCopy_newStream, Messages.TeamPlaceWorkingCopy_flowsDescStream, ImagePool.STREAM),
		/**
		 * Snapshots pass null for the creation name and the collaboration description. No MODE
		 * pairs SNAPSHOT with creation, so getNameableName never reads the null name and falls
		 * back to the place name.
		 */
		SNAPSHOT(Messages.TeamPlaceWorkingCopy_titleSnapshot, Messages.TeamPlaceWorkingCopy_componentsDescSnapshot,
				null, null, ImagePool.SNAPSHOT);

		private String headerText;

		private String componentDescription;

		/**
		 * Title shown while an item of this type is being created; when null, getNameableName uses
		 * the place name instead.
		 */
		private String creationNameableName;

		private String collaborationDescription;

		private ImageDescriptor nameableImage;

		TYPE(String headerText, String componentDescription, String creationNameableName,
				String collaborationDescription, ImageDescriptor nameableImage) {
			this.headerText = headerText;
			this.componentDescription = componentDescription;
			this.creationNameableName = creationNameableName;
			this.collaborationDescription = collaborationDescription;
			this.nameableImage = nameableImage;
		}

		public ImageDescriptor getNameableImage() {
			return nameableImage;
		}

		public String getHeaderText() {
			return headerText;
		}

		public String getCollaborationDescription() {
			return collaborationDescription;
		}

		public String getComponentDescription() {
			return componentDescription;
		}

		public String getCreationNameableName() {
			return creationNameableName;
		}
	}

	/**
	 * The modes that this Working Copy cares about.
	 */
	public enum MODE {
		/**
		 * Two creation modes and three edit modes; snapshots can only be edited. After a
		 * successful save, onSaved moves NEW_STREAM to EDIT_STREAM and NEW_WORKSPACE to
		 * EDIT_WORKSPACE.
		 */
		NEW_STREAM(true, TYPE.STREAM), NEW_WORKSPACE(true, TYPE.WORKSPACE), EDIT_STREAM(false, TYPE.STREAM), EDIT_WORKSPACE(
				false, TYPE.WORKSPACE), EDIT_SNAPSHOT(false, TYPE.SNAPSHOT);

		private boolean isCreation;

		private TYPE type;

		MODE(boolean isCreation, TYPE type) {
			this.isCreation = isCreation;
			this.type = type;
		}

		public boolean isCreation() {
			return isCreation;
		}

		public TYPE getType() {
			return type;
		}

		/**
		 * Enum constants are singletons, so the identity comparison is an exact type test.
		 */
		public boolean isType(TYPE type) {
			if (this.type == type) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Properties whose changes are reported to listeners.
	 */
	public enum PROPERTY {
		/**
		 * Keys passed to notifyListeners. BUSY is also used as the monitor that guards
		 * busyCounter. Enum constants exist once per class loader, so that lock is shared by every
		 * instance of this class.
		 */
		PLACE_NAME, OWNER, SNAPSHOT_CREATOR, BUSY, DESCRIPTION, DEFAULT_COLLABORATION, CURRENT_COLLABORATION, VISIBILITY
	};

	/**
	 * Pairs a project with a versionable handle.
	 */
	public static class ProjectEntry {
		private IProject project;
		private IVersionableHandle versionableHandle;

		public ProjectEntry(IProject project, IVersionableHandle versionableHandle) {
			this.project = project;
			this.versionableHandle = versionableHandle;
		}

		public IProject getProject() {
			return project;
		}

		public IVersionableHandle getVersionableHandle() {
			return versionableHandle;
		}

		@Override
		public int hashCode() {
			// Combines the project hash with the item-id hash, multiplying by 17. A null handle
			// adds 0, which agrees with equals treating two null handles as equal. Example:
			// project hash 5 and item-id hash 3 give 5 * 17 + 3 = 88.
			int result = project.hashCode();
			result = result * 17 + (versionableHandle == null ? 0 : versionableHandle.getItemId().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final ProjectEntry other = (ProjectEntry) obj;
			if (!project.equals(other.project))
				return false;
			// A null handle equals only another null handle; otherwise the handles are compared by
			// item id through sameItemId.
			if (versionableHandle == null) {
				if (other.versionableHandle != null)
					return false;
			} else if (!versionableHandle.sameItemId(other.versionableHandle))
				return false;
			return true;
		}
	}

	/**
	 * Filter that CollectionUtil.contains and findFirst use to find "the same component" across
	 * the displayed set, the pending lists and freshly loaded entries. When the reference entry
	 * has a backing component item, candidates are tested with matches() against that item.
	 * Otherwise only equals is used, so an entry with no backing item finds just entries equal to
	 * itself.
	 */
	private static class SameComponentItemId implements IFilter<ComponentEntry> {
		private ComponentEntry toTest;

		public SameComponentItemId(ComponentEntry toTest) {
			super();
			this.toTest = toTest;
		}

		/**
		 * The parameter shadows the field: this.toTest is the reference entry given to the
		 * constructor, and toTest is the candidate being tested.
		 */
		public boolean select(ComponentEntry toTest) {
			IComponent backingItem = this.toTest.getBackingComponentItem();
			if (backingItem == null) {
				return toTest.equals(this.toTest);
			}
			return toTest.matches(backingItem);
		}
	}

	/**
	 * Value object that a background load returns to the display thread. Its fields are set only
	 * in the constructor and read through getters. Null owner and empty collaboration fields are
	 * possible when loadFromRepository skipped or failed to resolve them.
	 */
	private static class WorkspaceData {
		private IWorkspaceConnection connection;

		private String name;

		private IAuditable owner;

		private IAuditable parentOwner;

		private String description;

		private IReadScope readScope;

		private List<ComponentWrapper> components;

		private Map<ComponentWrapper, ComponentDetails> componentDetails;

		private List<CollaborationEntry> collaborations;

		private CollaborationEntry defaultCollaboration;

		private CollaborationEntry currentCollaboration;

		private List<IBaseline> allBases;

		public WorkspaceData(IWorkspaceConnection connection, String name, String description, IAuditable owner,
				IAuditable parentOwner, IReadScope readScope, List<ComponentWrapper> components,
				List<CollaborationEntry> collaborations, CollaborationEntry defaultCollaboration,
				CollaborationEntry currentCollaboration, Map<ComponentWrapper, ComponentDetails> componentDetails,
				List<IBaseline> allBases) {
			super();
			this.connection = connection;
			this.name = name;
			this.owner = owner;
			this.parentOwner = parentOwner;
			this.readScope = readScope;
			this.description = description;
			this.components = components;
			this.componentDetails = componentDetails;
			this.collaborations = collaborations;
			this.defaultCollaboration = defaultCollaboration;
			this.currentCollaboration = currentCollaboration;
			this.allBases = allBases;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public IReadScope getReadScope() {
			return readScope;
		}

		public IWorkspaceConnection getConnection() {
			return connection;
		}

		public List<CollaborationEntry> getCollaborations() {
			return collaborations;
		}

		public CollaborationEntry getDefaultCollaboration() {
			return defaultCollaboration;
		}

		public CollaborationEntry getCurrentCollaboration() {
			return currentCollaboration;
		}

		public IAuditable getOwner() {
			return owner;
		}

		public IAuditable getParentOwner() {
			return parentOwner;
		}

		public List<ComponentWrapper> getComponents() {
			return components;
		}

		public Map<ComponentWrapper, ComponentDetails> getComponentDetails() {
			return componentDetails;
		}

		public List<IBaseline> getAllBases() {
			return allBases;
		}

	}

	/**
	 * Two-phase operation: runInBackground runs on the operation runner's thread, and its result
	 * is handed to updateUI on the display thread. enqueue raises the busy count once. Both the
	 * normal path and the OperationFailedException path schedule exactly one setBusy(false), so
	 * the count returns to its earlier value.
	 */
	public abstract class UIOperation<BridgeType> implements Operation {

		/**
		 * Call this method to run the Operation on the given runner. Only for use when called from the display thread.
		 * 
		 * @param runner
		 * @param name
		 */
		public final void enqueue(IOperationRunner runner, String name) {
			// With no runner, nothing is queued and busy is not raised, so the load or fetch
			// simply never happens.
			if (runner != null) {
				setBusy(true);
				runner.enqueue(name, this);
			}
		}

		public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
			try {
				final BridgeType result = runInBackground(monitor, problems);
				// asyncExec defers updateUI to the display thread. The finally block lowers the
				// busy count even if updateUI throws.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							updateUI(result);
						} finally {
							setBusy(false);
						}
					}
				});
			} catch (OperationFailedException e) {
				// Busy is cleared on the display thread before the failure is rethrown, so the
				// runner still reports the status while the BUSY property settles.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						setBusy(false);
					}
				});
				throw e;
			}
		}

		/**
		 * Execute in a non-UI thread. Don't touch UI information!
		 * 
		 * @see Operation#run(IProgressMonitor, IStatusCollector)
		 * @param monitor
		 * @param problems
		 * @throws OperationFailedException
		 * @return the result to send back to the UI thread.
		 */
		protected abstract BridgeType runInBackground(IProgressMonitor monitor, IStatusCollector problems)
				throws OperationFailedException;

		/**
		 * Update the UI. Always called from the display thread.
		 * 
		 * @param workspaceData
		 */
		protected abstract void updateUI(BridgeType workspaceData);
	}

	/**
	 * Set by doInit from the editor input; onSaved switches it from a creation mode to the
	 * matching edit mode.
	 */
	private MODE mode;

	/**
	 * Derived flag: true while busyCounter is above zero. setBusy changes it only on the 0-to-1
	 * and 1-to-0 transitions.
	 */
	private boolean busy;

	/**
	 * Local override; null means "unchanged", and getPlaceName then returns originalPlaceName.
	 * description, owner, parentOwner and readScope follow the same override/original pattern.
	 */
	private String placeName = null;

	/**
	 * Last name loaded from the repository. It starts non-null, so the equals calls on it and on
	 * getPlaceName() cannot throw before the first load.
	 */
	private String originalPlaceName = ""; //$NON-NLS-1$

	private String description = null;

	private String originalDescription = ""; //$NON-NLS-1$

	private ProcessAreaWrapper defaultArea;

	private AbstractPlaceWrapper workspaceWrapper;

	private IWorkspaceConnection workspaceConnection;

	private IReadScope readScope;

	private IReadScope originalReadScope;

	private ITeamRepository repository;

	private IAuditable owner;

	private IAuditable originalOwner;

	private IAuditable parentOwner;

	private IAuditable originalParentOwner;

	private boolean loadOnSave = false;

	/**
	 * Observable set of the component entries currently shown. The three lists below record how it
	 * differs from the repository. Save operations read them through the getters, and
	 * clearChangeTrackingData empties them.
	 */
	private WritableSetWithListeners<ComponentEntry> components = new WritableSetWithListeners<ComponentEntry>();

	private List<ComponentEntry> componentsToAdd = new ArrayList<ComponentEntry>();

	private List<ComponentEntry> componentsToRemove = new ArrayList<ComponentEntry>();

	private List<ComponentEntry> componentsToUpdate = new ArrayList<ComponentEntry>();

	/**
	 * Operating baselines of the workspace's components, loaded with the workspace data and
	 * exposed through getAllBases.
	 */
	private List<IBaseline> allBases = new ArrayList<IBaseline>();

	/**
	 * Place whose contents seed a new stream or workspace. initForCreation reads it, and onSaved
	 * clears it once the new item exists.
	 */
	private AbstractPlaceWrapper originalPlace;

	private WritableSetWithListeners<CollaborationEntry> collaborations = new WritableSetWithListeners<CollaborationEntry>();

	private List<CollaborationEntry> collaborationsToAdd = new ArrayList<CollaborationEntry>();

	private List<CollaborationEntry> collaborationsToRemove = new ArrayList<CollaborationEntry>();

	private List<CollaborationEntry> collaborationsToUpdate = new ArrayList<CollaborationEntry>();

	/**
	 * Default and current collaboration entries. addCollaboration fills them when empty,
	 * removeCollaborations clears them when their entry goes, and setCollaborations overwrites
	 * them from loaded data.
	 */
	private CollaborationEntry defaultCollaboration;

	private CollaborationEntry currentCollaboration;

	private IBaselineSet originalSnapshot;

	/**
	 * Connection to the workspace that owns the snapshot. It is filled in the background by
	 * initForEditSnapshot and stays null if that lookup fails.
	 */
	private IWorkspaceConnection originalSnapshotWorkspaceConnection;

	private IAuditable snapshotCreator;

	/**
	 * Repository item listener. A change to any component item triggers a component resync and
	 * ends processing of the batch. For other items, the event states are treated as workspaces,
	 * and only a visible change of name, description or owner triggers a property-only resync.
	 * Events lacking a before or after state are skipped.
	 */
	protected ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
				if (event.getSharedItem().getItemType() == IComponent.ITEM_TYPE) {
					synchronizeToRepository(true, false);
					return;
				}

				IWorkspace beforeState = (IWorkspace) event.getBeforeState();
				IWorkspace afterState = (IWorkspace) event.getAfterState();
				if (beforeState != null && afterState != null) {
					// Example: a description going from null to "x" sets descChanged, while null
					// to null leaves it false.
					boolean nameChanged = !beforeState.getName().equals(afterState.getName());
					boolean descChanged = beforeState.getDescription() == null ? afterState.getDescription() != null
							: !beforeState.getDescription().equals(afterState.getDescription());
					boolean ownerChanged = !beforeState.getOwner().sameItemId(afterState.getOwner());
					if (!(nameChanged || descChanged || ownerChanged)) {
						/* No visible changes. Bail early */
						continue;
					}
					// Passing false, false refreshes only the name, description and owner (plus
					// parent owner and read scope for streams), leaving components and
					// collaborations alone.
					synchronizeToRepository(false, false);
					return;
				}
			}
		}
	};

	/**
	 * Component the editor should select after opening; taken from the input's component-to-select
	 * in doInit.
	 */
	private IComponentHandle componentToSelectHandle;

	/**
	 * Linear scan that returns the first entry whose project equals the given one, or null. Since
	 * project.equals is called, project must be non-null.
	 */
	static ProjectEntry findEntry(Collection<ProjectEntry> entries, IProject project) {
		for (Iterator<ProjectEntry> iter = entries.iterator(); iter.hasNext();) {
			ProjectEntry entry = iter.next();
			if (project.equals(entry.getProject())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Resyncs components only when one event carries two kinds of category: a component handle
	 * that belongs to this workspace, and the string category component_owner or
	 * component_visibility. Handles of foreign components, and failures to read the component
	 * list, are logged or skipped without triggering a sync.
	 */
	protected IListener ownerVizListener = new IListener() {

		public void handleEvents(List events) {
			for (Object oEvent : events) {
				IEvent event = (IEvent) oEvent;
				List categories = event.getCategories();
				boolean containsComponent = false;
				boolean needsUpdate = false;
				// Labelled so that a component match jumps to the next category. Once both flags
				// are set, the remaining categories are skipped.
				categoryLoop: for (Object category : categories) {
					if (containsComponent && needsUpdate)
						break;
					// Read into a local once per category, because dispose or
					// setWorkspaceConnection may null the field concurrently.
					IWorkspaceConnection wc = workspaceConnection;
					if (category instanceof IComponentHandle && wc != null) {
						IComponentHandle component = (IComponentHandle) category;
						try {
							List<IComponentHandle> currentComponents = wc.getComponents();
							for (IComponentHandle wsComponent : currentComponents) {
								if (component.sameItemId(wsComponent)) {
									containsComponent = true;
									continue categoryLoop;
								}
							}
							// A component handle that is not in this workspace skips the
							// owner/visibility string check.
							continue;
						} catch (TeamRepositoryException e) {
							StatusUtil.log(StatusUtil.newStatus(this, e));
							continue;
						}
					}
					if (category.equals("component_owner") //$NON-NLS-1$
							|| category.equals("component_visibility")) //$NON-NLS-1$
						needsUpdate = true;
				}
				if (containsComponent && needsUpdate)
					synchronizeToRepository(true, false);
			}
		}
	};

	/**
	 * Number of outstanding busy requests from queued operations and saves; guarded by
	 * PROPERTY.BUSY.
	 */
	private int busyCounter = 0;

	/**
	 * Whether this working copy is currently showing a save permission error
	 */
	private boolean fShowingSavePermissionError = false;

	public IComponentHandle getComponentToSelectHandle() {
		return componentToSelectHandle;
	}

	private void setComponentToSelectHandle(IComponentHandle componentHandle) {
		this.componentToSelectHandle = componentHandle;
	}

	/**
	 * init throws IllegalArgumentException for inputs other than the two editor input types. For
	 * valid inputs it usually enqueues a background load, so many fields are filled only later.
	 */
	public TeamPlaceWorkingCopy(Object input, IOperationRunner runner, Shell shell) {
		super(Messages.TeamPlaceWorkingCopy_name, runner, shell);
		init(input);
	}

	public ProcessAreaWrapper getDefaultTeam() {
		return defaultArea;
	}

	private void setDefaultTeam(ProcessAreaWrapper defaultArea) {
		this.defaultArea = defaultArea;
		stateChanged();
	}

	/**
	 * Effective owner: the local override if set, else the value loaded from the repository.
	 */
	public IAuditable getOwner() {
		return owner != null ? owner : getOriginalOwner();
	}

	public IAuditable getParentOwner() {
		return parentOwner != null ? parentOwner : getOriginalParentOwner();
	}

	public IReadScope getReadScope() {
		return readScope != null ? readScope : getOriginalReadScope();
	}

	private IAuditable getOriginalOwner() {
		return originalOwner;
	}

	private IAuditable getOriginalParentOwner() {
		return originalParentOwner;
	}

	private IReadScope getOriginalReadScope() {
		return originalReadScope;
	}

	/**
	 * Workspaces require an IContributor owner, and streams and snapshots an IProcessArea. Passing
	 * null clears the override. Example: original A and override B; setOwner(A) turns the argument
	 * into null, the override is cleared, the working copy is marked dirty, and OWNER fires
	 * because the effective owner changes from B to A.
	 */
	public void setOwner(IAuditable owner) {
		// An owner equal to the original one counts as no change
		if (originalOwner == null ? owner == null : originalOwner.sameItemId(owner)) {
			owner = null;
		}
		Assert.isLegal(owner == null
				|| (isWorkspace() ? owner instanceof IContributor : owner instanceof IProcessArea));
		// Compared by item id, so a new handle object for the same item is not treated as a
		// change.
		if (this.owner == null ? owner != null : !this.owner.sameItemId(owner)) {
			IAuditable oldOwner = getOwner();
			this.owner = owner;
			stateChanged();
			// Listeners hear only about changes to the effective value, so changing between
			// override states that resolve to the same owner stays silent.
			if (oldOwner == null ? getOwner() != null : !oldOwner.equals(getOwner())) {
				notifyListeners(PROPERTY.OWNER);
			}
		}
	}

	/**
	 * Same override pattern as setOwner, but the value must be an IProjectArea and changes are
	 * reported as VISIBILITY.
	 */
	public void setParentOwner(IAuditable parentOwner) {
		if (originalParentOwner == null ? parentOwner == null : originalParentOwner.sameItemId(parentOwner)) {
			parentOwner = null;
		}
		Assert.isLegal(parentOwner == null || parentOwner instanceof IProjectArea);
		if (this.parentOwner == null ? parentOwner != null : !this.parentOwner.sameItemId(parentOwner)) {
			IAuditable oldParentOwner = getParentOwner();
			this.parentOwner = parentOwner;
			stateChanged();
			if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner.equals(getParentOwner())) {
				notifyListeners(PROPERTY.VISIBILITY);
			}
		}
	}

	/**
	 * No equality check: every call marks the copy dirty and fires VISIBILITY, including the
	 * setReadScope(null) made by reloadFromRepository; refresh clears dirty again afterwards.
	 */
	public void setReadScope(IReadScope readScope) {
		this.readScope = readScope;
		stateChanged();
		notifyListeners(PROPERTY.VISIBILITY);
	}

	public String getPlaceName() {
		return placeName != null ? placeName : getOriginalPlaceName();
	}

	private String getOriginalPlaceName() {
		return originalPlaceName;
	}

	/**
	 * A name equal to the stored one becomes null, so reverting an edit removes the override.
	 * Example: stored "A", override "B", setPlaceName("A") clears the override and fires
	 * PLACE_NAME because the effective name changes from "B" to "A".
	 */
	public void setPlaceName(String placeName) {
		if (originalPlaceName.equals(placeName)) {
			placeName = null;
		}
		if (placeName == null ? this.placeName != null : !placeName.equals(this.placeName)) {
			String oldPlaceName = getPlaceName();
			this.placeName = placeName;
			stateChanged();
			if (!oldPlaceName.equals(getPlaceName())) {
				notifyListeners(PROPERTY.PLACE_NAME);
			}
		}
	}

	// Should only be called from sync-ing with repository
	private void setOriginalDescription(String text) {
		Assert.isNotNull(text);
		if (!text.equals(originalDescription)) {
			String oldDesc = getDescription();
			originalDescription = text;
			if (!oldDesc.equals(getDescription())) {
				notifyListeners(PROPERTY.DESCRIPTION);
			}
		}
	}

	// Should only be called from sync-ing with repository
	private void setOriginalOwner(IAuditable owner) {
		// Compared by identity, so every freshly fetched owner object replaces the stored one.
		// OWNER fires only when the effective owner differs by equals.
		Assert.isLegal(owner == null
				|| (isWorkspace() ? owner instanceof IContributor : owner instanceof IProcessArea));
		if (originalOwner != owner) {
			IAuditable oldOwner = getOwner();
			originalOwner = owner;
			if (oldOwner == null ? getOwner() != null : !oldOwner.equals(getOwner())) {
				notifyListeners(PROPERTY.OWNER);
			}
		}
	}

	// Should only be called from sync-ing with repository
	private void setOriginalParentOwner(IAuditable parentOwner) {
		Assert.isLegal(parentOwner == null || parentOwner instanceof IProjectArea);
		if (originalParentOwner != parentOwner) {
			IAuditable oldParentOwner = getParentOwner();
			originalParentOwner = parentOwner;
			if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner.equals(getParentOwner())) {
				notifyListeners(PROPERTY.VISIBILITY);
			}
		}
	}

	// Should only be called from sync-ing with repository
	private void setOriginalReadScope(IReadScope readScope) {
		// Allowed only for streams and workspaces, and never with null; both checks throw through
		// Assert.isLegal.
		Assert.isLegal(readScope != null);
		Assert.isLegal(isStream() || isWorkspace());
		if (originalReadScope != readScope) {
			IReadScope oldReadScope = getReadScope();
			originalReadScope = readScope;
			if (oldReadScope == null ? getReadScope() != null : !oldReadScope.equals(getReadScope())) {
				notifyListeners(PROPERTY.VISIBILITY);
			}
		}
	}

	/**
	 * Updates the stored name without marking dirty, and fires PLACE_NAME only when no override
	 * hides the change.
	 */
	private void setOriginalPlaceName(String name) {
		Assert.isNotNull(name);
		if (!name.equals(originalPlaceName)) {
			String oldName = getPlaceName();
			originalPlaceName = name;
			if (!oldName.equals(getPlaceName())) {
				notifyListeners(PROPERTY.PLACE_NAME);
			}
		}
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * Identity comparison; a different repository object marks the copy dirty and re-runs
	 * validation.
	 */
	public void setRepository(ITeamRepository server) {
		if (this.repository != server) {
			this.repository = server;
			stateChanged();
		}
	}

	public AbstractPlaceWrapper getWorkspaceWrapper() {
		return workspaceWrapper;
	}

	public void setWorkspaceWrapper(AbstractPlaceWrapper workspaceWrapper) {
		this.workspaceWrapper = workspaceWrapper;
	}

	public IWorkspaceConnection getWorkspaceConnection() {
		return workspaceConnection;
	}

	/**
	 * Moves the "components" and "flow table" listener registrations from the old connection to
	 * the new one, so handleEvents hears only the current connection. Passing null just detaches,
	 * which dispose relies on.
	 */
	public void setWorkspaceConnection(IWorkspaceConnection newConnection) {
		IWorkspaceConnection oldConnection = workspaceConnection;
		if (oldConnection != null) {
			oldConnection.removeGenericListener("components", this); //$NON-NLS-1$
			oldConnection.removeGenericListener("flow table", this); //$NON-NLS-1$
		}

		workspaceConnection = newConnection;

		if (newConnection != null) {
			newConnection.addGenericListener("components", this); //$NON-NLS-1$
			newConnection.addGenericListener("flow table", this); //$NON-NLS-1$
		}
	}

	public ISetWithListeners<ComponentEntry> getComponents() {
		return components;
	}

	/**
	 * The new entry is shown immediately and recorded as a pending add; nothing reaches the
	 * repository until save.
	 */
	public ComponentEntry addComponent(String name) {
		ComponentEntry entry = new ComponentEntry(name, false, repository, workspaceConnection);
		components.add(entry);
		componentsToAdd.add(entry);
		stateChanged();
		return entry;
	}

	/**
	 * Removes the given components.
	 */
	public void removeComponents(List<ComponentEntry> componentsToRemove) {
		removeComponents(componentsToRemove, false);
	}

	/**
	 * Perform a remove for the sake of a replace and reset the backing data
	 * 
	 * @param componentsToRemove
	 */
	private void removeComponentsForReplace(List<ComponentEntry> componentsToRemove) {
		removeComponents(componentsToRemove, true);
	}

	/**
	 * Remove the components. Reset the backing data for the components if it's a replace.
	 * 
	 * @param componentsToRemove
	 * @param forReplace
	 *            indicates that we're going to be re-adding the same component.
	 */
	private void removeComponents(List<ComponentEntry> componentsToRemove, boolean forReplace) {
		for (ComponentEntry entry : componentsToRemove) {
			if (entry.getSourceBaseline() == null && entry.getSourceComponent() == null && forReplace) {
				reset(entry);
			}
			if (componentsToAdd.contains(entry)) {
				// quickly remove local-only add
				componentsToAdd.remove(entry);
				continue;
			}
			componentsToUpdate.remove(entry);
			if (!forReplace) { // replacements are not recorded as removals
				this.componentsToRemove.add(entry);
			}
		}
		components.removeAll(componentsToRemove);
		stateChanged();
	}

	/**
	 * Drops any pending update of the given entry.
	 * 
	 * @param entry
	 */
	private void reset(ComponentEntry entry) {
		componentsToUpdate.remove(entry);
	}

	/**
	 * Checks run in order and the first failure is returned: repository present, name non-empty,
	 * name and description accepted by IItemValidator, an owner for non-snapshots, a stream owner
	 * from the same repository, and all pending component adds from at most one repository.
	 */
	public IStatus validateForSave() {

		if (getRepository() == null) {
			return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingRepo);
		}
		if (getPlaceName().equals("")) { //$NON-NLS-1$
			return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingName);
		}

		// Validate the name and description
		IStatus status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE,
				IWorkspace.NAME_PROPERTY, getPlaceName());
		if (!status.isOK()) {
			return StatusUtil.newStatus(this, status.getMessage());
		}
		status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.DESCRIPTION_PROPERTY,
				description);
		if (!status.isOK()) {
			return StatusUtil.newStatus(this, status.getMessage());
		}

		if (!isSnapshot() && getOwner() == null) {
			return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingOwner);
		}

		if (getOwner() != null && isStream() && !getRepository().equals((ITeamRepository) getOwner().getOrigin())) {
			return StatusUtil.newStatus(this, NLS.bind(
					Messages.TeamPlaceWorkingCopy_repoDoesNotContainOwner, getMode().getType().getHeaderText()));
		}

		// Each pending add contributes the repository of its source baseline, or else of its
		// source component; entries with neither are ignored. Example: two adds from repository R1
		// and one from R2 give a set of size 2, which is rejected.
		Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
		for (ComponentEntry entry : componentsToAdd) {
			AbstractWrapper source = entry.getSourceBaseline();
			if (source == null) {
				source = entry.getSourceComponent();
			}
			if (source != null) {
				repositories.add(source.getRepository());
			}
		}
		if (repositories.size() > 1) {
			return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_componentsFromMultipleRepositoryError);
		}

		return Status.OK_STATUS;
	}

	/**
	 * saveStarting and saveDone bracket a save with one busy increment and one decrement, so BUSY
	 * stays true for the whole save.
	 */
	public void saveStarting() {
		setBusy(true);
	}

	/**
	 * Hands off to the operation for the current mode. Problems are collected, and a non-OK status
	 * is logged rather than thrown, so callers see a CoreException only if an operation throws one
	 * itself.
	 */
	public void save(IProgressMonitor monitor) throws CoreException {

		StatusCollector problems = new StatusCollector();
		if (isInMode(MODE.NEW_STREAM)) {
			new NewStreamOperation(this).run(monitor, problems);
		} else if (isInMode(MODE.NEW_WORKSPACE)) {
			new NewWorkspaceOperation(this).run(monitor, problems);
		} else if (isInMode(MODE.EDIT_WORKSPACE) || isInMode(MODE.EDIT_STREAM)) {
			WarnUpdateUser problemHandler = new WarnUpdateUser(null, NLS.bind(
					Messages.TeamPlaceWorkingCopy_saving, getPlaceName()));
			new EditWorkspaceOperation(this, problemHandler).run(monitor, problems);
		} else if (isInMode(MODE.EDIT_SNAPSHOT)) {
			new EditSnapshotOperation(this).run(monitor, problems);
		} else {
			// Every MODE constant is handled above, so this assertion is reached only when mode is
			// null; Assert.isTrue(false, ...) then throws.
			Assert.isTrue(false, Messages.TeamPlaceWorkingCopy_unexpectedMode);
		}
		if (!problems.getStatus().isOK()) {
			StatusUtil.log(problems.getStatus());
		}
	}

	public void saveSucceeded() {
		onSaved();
	}

	public void saveDone() {
		setBusy(false);
	}

	/**
	 * Counter accessors take the same monitor as setBusy; Java monitors are reentrant, so calling
	 * them while setBusy holds the lock is allowed.
	 */
	private int getBusyCounter() {
		synchronized (PROPERTY.BUSY) {
			return busyCounter;
		}
	}

	private void incrementBusyCounter() {
		synchronized (PROPERTY.BUSY) {
			busyCounter++;
		}
	}

	private void decrementBusyCounter() {
		synchronized (PROPERTY.BUSY) {
			busyCounter--;
		}
	}

	public boolean isShowingSavePermissionError() {
		return fShowingSavePermissionError;
	}

	public void setShowingSavePermissionError(boolean showingSavePermissionError) {
		this.fShowingSavePermissionError = showingSavePermissionError;
	}

	/**
	 * Adjusts the counter under the lock and flips the flag only on transitions, then notifies
	 * outside the lock. Example: two operations queued take the count 0→1 (busy, notify) and 1→2
	 * (silent); completions take it 2→1 (silent) and 1→0 (idle, notify).
	 */
	private void setBusy(boolean busy) {
		boolean toNotify = false;
		synchronized (PROPERTY.BUSY) {
			if (busy) {
				incrementBusyCounter();
			} else {
				decrementBusyCounter();
			}
			if (getBusyCounter() > 0) {
				if (!this.busy) {
					toNotify = true;
					this.busy = true;
				}
			} else if (this.busy) {
				toNotify = true;
				this.busy = false;
			}
		}
		if (toNotify) {
			notifyListeners(PROPERTY.BUSY);
		}
	}

	/**
	 * After a successful save a created item is edited from then on. Tracking lists are cleared
	 * and the duplication source is dropped, so a later save does not copy it again.
	 */
	private void onSaved() {
		if (isInMode(MODE.NEW_STREAM)) {
			setMode(MODE.EDIT_STREAM);
		} else if (isInMode(MODE.NEW_WORKSPACE)) {
			setMode(MODE.EDIT_WORKSPACE);
		}
		clearChangeTrackingData();
		setOriginalPlace(null);
		setDirty(false);
	}

	/**
	 * Does nothing in creation modes, where there is nothing stored to reload. The tracking lists
	 * and dirty flag are reset at once, while the reload itself finishes later in the background.
	 */
	public void refresh() {
		if (isCreation()) {
			return;
		}
		reloadFromRepository();
		clearChangeTrackingData();
		setDirty(false);
	}

	/**
	 * Overrides and displayed sets are cleared first so that the fresh load's stored values show
	 * through. init then rebuilds from the stored snapshot or workspace wrapper and enqueues a new
	 * load.
	 */
	private void reloadFromRepository() {
		setPlaceName(null);
		setDescription(null);
		setOwner(null);
		setParentOwner(null);
		setReadScope(null);
		collaborations.clear();
		components.clear();
		if (isSnapshot()) {
			init(SnapshotEditorInput.newForEdit(getOriginalSnapshot()));
		} else {
			init(TeamPlaceEditorInput.newForEdit(getWorkspaceWrapper()));
		}
	}

	/**
	 * Entries are told they were saved only for workspaces and streams; snapshot entries are only
	 * cleared out of the lists.
	 */
	private void clearChangeTrackingData() {
		componentsToAdd.clear();
		componentsToRemove.clear();
		componentsToUpdate.clear();
		if (!isSnapshot()) {
			for (ComponentEntry entry : components) {
				entry.onSaved();
			}
		}
		collaborationsToAdd.clear();
		collaborationsToRemove.clear();
		collaborationsToUpdate.clear();
	}

	public MODE getMode() {
		return mode;
	}

	public boolean isInMode(MODE mode) {
		if (this.mode == mode) {
			return true;
		}
		return false;
	}

	private void setMode(MODE newMode) {
		mode = newMode;
	}

	/**
	 * In creation modes the type's creation title is shown while one exists; otherwise the
	 * effective place name.
	 */
	public String getNameableName() {
		if (mode.isCreation()) {
			String name = mode.getType().getCreationNameableName();
			if (name != null) {
				return name;
			}
		}
		return getPlaceName();
	}

	public ImageDescriptor getNameableImage() {
		return mode.getType().getNameableImage();
	}

	/**
	 * The input type decides between the workspace/stream path and the snapshot path.
	 */
	private void init(Object input) {
		if (input instanceof TeamPlaceEditorInput) {
			doInit((TeamPlaceEditorInput) input);
		} else if (input instanceof SnapshotEditorInput) {
			doInit((SnapshotEditorInput) input);
		} else {
			throw new IllegalArgumentException(Messages.TeamPlaceWorkingCopy_wrongInput);
		}
	}

	/**
	 * Creation path: picks the new-stream or new-workspace mode and takes the owner from the
	 * input. The read scope defaults to a process-area scope for a team owner or a public scope
	 * for a contributor owner, and the input's own read scope overrides either. The source is a
	 * place to copy, else a snapshot. Edit path: records the wrapper, name and repository, then
	 * starts the background load. Validity is recomputed in both cases.
	 */
	private void doInit(TeamPlaceEditorInput input) {
		repository = input.getRepository();
		if (input.isCreation()) {
			Object o = null;
			if (input.isStream()) {
				setMode(MODE.NEW_STREAM);
			} else {
				setMode(MODE.NEW_WORKSPACE);
			}
			if (input.getOwner() instanceof ProcessAreaWrapper) {
				ProcessAreaWrapper tw = (ProcessAreaWrapper) input.getOwner();
				setDefaultTeam(tw);
				setOwner((IAuditable) tw.getItem());
				o = IReadScope.FACTORY.createProcessAreaScope();
			}
			if (input.getOwner() instanceof ContributorWrapper) {
				ContributorWrapper cw = (ContributorWrapper) input.getOwner();
				setOwner(cw.getContributor());
				o = IReadScope.FACTORY.createPublicScope();
			}
			if (input.getReadScope() != null) {
				o = input.getReadScope();
			}
			if (input.getPlace() != null) {
				setOriginalPlace(input.getPlace());
			} else if (input.getOriginalSnapshot() != null) {
				setOriginalSnapshot(input.getOriginalSnapshot());
			} else {
				setDirty(false);
			}
			setReadScope((IReadScope) o);
			initForCreation();
		} else {
			if (input.isStream()) {
				setMode(MODE.EDIT_STREAM);
			} else {
				setMode(MODE.EDIT_WORKSPACE);
			}

			// Without a place, the wrapper, stored name and repository are left as they are before
			// initForEdit runs.
			AbstractPlaceWrapper place = input.getPlace();
			if (place != null) {
				setWorkspaceWrapper(place);
				setOriginalPlaceName(place.getWorkspace().getName());
				setRepository(place.getRepository());
				if (input.getComponentToSelect() != null) {
					setComponentToSelectHandle(input.getComponentToSelect().getComponent());
				}
			}
			initForEdit();
			setDirty(false);
		}
		setValid(checkValid());
	}

	/**
	 * The repository comes from the snapshot's origin. The stored name and comment are set right
	 * away, and the creator and components arrive later from the background fetch.
	 */
	private void doInit(SnapshotEditorInput input) {
		repository = (ITeamRepository) input.getSnapshot().getOrigin();
		setOriginalSnapshot(input.getSnapshot());
		setMode(MODE.EDIT_SNAPSHOT);

		initForEditSnapshot();

		setDirty(false);
		setValid(checkValid());
	}

	public AbstractPlaceWrapper getOriginalPlace() {
		return originalPlace;
	}

	private void setOriginalPlace(AbstractPlaceWrapper wrapper) {
		originalPlace = wrapper;
	}

	public IBaselineSet getOriginalSnapshot() {
		return originalSnapshot;
	}

	private void setOriginalSnapshot(IBaselineSet snapshot) {
		originalSnapshot = snapshot;
	}

	public IWorkspaceConnection getOriginalSnapshotWorkspaceConnection() {
		return originalSnapshotWorkspaceConnection;
	}

	private void setOriginalSnapshotWorkspaceConnection(IWorkspaceConnection snapshotWorkspaceConnection) {
		originalSnapshotWorkspaceConnection = snapshotWorkspaceConnection;
	}

	/**
	 * A snapshot source takes priority over a place source. From a snapshot, components are added
	 * without marking state, but setPlaceName then marks the copy dirty with the snapshot's name.
	 * From a place, initializeFromOriginal loads in the background.
	 */
	private void initForCreation() {
		IBaselineSet snapshot = getOriginalSnapshot();
		if (snapshot != null) {
			addComponentsFromSnapshot(null, snapshot, false);
			setPlaceName(snapshot.getName());
		} else if (getOriginalPlace() != null) {
			initializeFromOriginal(getOriginalPlace(), false);
			stateChanged();
		}
	}

	/**
	 * The given snapshot's name and comment are shown at once. The background job logs in if
	 * needed, refetches the full snapshot, its creator and its baselines, and resolves the owning
	 * workspace connection. The display thread then receives the creator and the components.
	 */
	private void initForEditSnapshot() {
		final IBaselineSet snapshot = getOriginalSnapshot();
		setOriginalPlaceName(snapshot.getName());
		setOriginalDescription(snapshot.getComment());
		UIOperation<?> op = new UIOperation<Object[]>() {
			protected Object[] runInBackground(IProgressMonitor monitor, IStatusCollector problems)
					throws OperationFailedException {
				try {
					ITeamRepository repo = (ITeamRepository) snapshot.getOrigin();
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					if (!repo.loggedIn())
						repo.login(progress.newChild(10));
					
					IBaselineSet refreshedSnapshot = (IBaselineSet) repo.itemManager().fetchCompleteItem(
							snapshot.getItemHandle(), 1, progress.newChild(30));
					TeamPlaceWorkingCopy.this.setOriginalSnapshot(refreshedSnapshot);
					TeamPlaceWorkingCopy.this.setOriginalPlaceName(refreshedSnapshot.getName());
					TeamPlaceWorkingCopy.this.setOriginalDescription(refreshedSnapshot.getComment());
					IAuditable creator = (IAuditable) repo.itemManager().fetchCompleteItem(refreshedSnapshot.getCreator(), 0, progress.newChild(20));
					List<BaselineWrapper> components = readComponentsFromSnapshot(refreshedSnapshot, progress.newChild(30));
					// The current owner connection is reused only when it already resolves to the
					// snapshot's owning workspace; otherwise a new connection is looked up.
					if (refreshedSnapshot != null &&
							(getOriginalSnapshotWorkspaceConnection() == null ||
							getOriginalSnapshotWorkspaceConnection().getResolvedWorkspace() == null ||
							! getOriginalSnapshotWorkspaceConnection().getResolvedWorkspace().sameItemId(refreshedSnapshot.getOwner()))) {
						// If the lookup fails, the previous connection, possibly null, is kept and
						// the fetch still succeeds.
						try {
							IWorkspaceConnection ws = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(refreshedSnapshot.getOwner(), progress.newChild(20));
							setOriginalSnapshotWorkspaceConnection(ws);
						} catch (TeamRepositoryException e) {
							// Ignored: the owning workspace may no longer be available
						}
					}
					// updateUI unpacks this array by position: index 0 is the creator, index 1 is
					// the baseline wrapper list.
					return new Object[] { creator, components };
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			protected void updateUI(Object[] arr) {
				IAuditable creator = (IAuditable) arr[0];
				@SuppressWarnings("unchecked") List<BaselineWrapper> components = (List<BaselineWrapper>)arr[1];
				setSnapshotCreator(creator);
				// Entries are added without marking state, and the dirty flag is then cleared, so
				// loading a snapshot never shows it as modified.
				addComponents(components, false);
				setDirty(false);
			}
		};
		op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_fetchingSnapshot);
	}

	/**
	 * Identity comparison. This marks the copy dirty, but the caller in initForEditSnapshot clears
	 * dirty immediately afterwards.
	 */
	private void setSnapshotCreator(IAuditable creator) {
		if (snapshotCreator != creator) {
			snapshotCreator = creator;
			stateChanged();
			notifyListeners(PROPERTY.SNAPSHOT_CREATOR);
		}
	}

	/**
	 * isDuplication is true when source and target are the same kind, for example stream to
	 * stream. Collaborations are loaded only then. Components are always copied. Only a
	 * duplication also copies the name ("duplicate of" text), the owner (the logged-in contributor
	 * for workspaces, the source owner for streams), the read scope, the description and the
	 * collaborations.
	 */
	private void initializeFromOriginal(final AbstractPlaceWrapper originalWorkspace, final boolean notifyStateChanged) {

		final boolean isDuplication = isStream() == originalWorkspace.getWorkspace().isStream();
		UIOperation<?> op = new UIOperation<WorkspaceData>() {

			protected WorkspaceData runInBackground(IProgressMonitor monitor, IStatusCollector problems)
					throws OperationFailedException {
				try {
					return loadFromRepository(originalWorkspace, true, true, isDuplication, monitor);
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			protected void updateUI(WorkspaceData workspaceData) {
				// Each source component is wrapped against the source workspace's connection, so
				// the new entries point at the source's configuration of that component.
				List<WorkspaceComponentWrapper> wrappers = new ArrayList<WorkspaceComponentWrapper>();
				for (ComponentWrapper originalComponent : workspaceData.getComponents()) {
					WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(workspaceData
							.getConnection(), originalComponent.getComponent());
					wrappers.add(wrapper);
				}
				addComponents(wrappers, notifyStateChanged);

				if (isDuplication) {
					setPlaceName(NLS.bind(Messages.TeamPlaceWorkingCopy_duplicateOf, workspaceData.getName()));
					setOwner(isWorkspace() ? (IAuditable) repository.loggedInContributor() : workspaceData
							.getOwner());
					setReadScope(workspaceData.getReadScope());
					setDescription(workspaceData.getDescription());
					setCollaborations(workspaceData);
					// Copied collaborations are all recorded as pending adds so that saving the
					// new item creates them.
					collaborationsToAdd.addAll(collaborations.toCollection());
				}
			}
		};
		op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_fetchingComponents);
	}

	/**
	 * Loads everything, then registers listeners. The item listener is added for this workspace
	 * and for all components, and the owner/visibility listener is added with the workspace
	 * manager. Registration happens in the background and only after the load succeeds, so a
	 * failed load leaves no listeners attached.
	 */
	private void initForEdit() {
		final AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
		UIOperation<?> op = new UIOperation<WorkspaceData>() {

			protected WorkspaceData runInBackground(IProgressMonitor reporter, IStatusCollector problems)
					throws OperationFailedException {
				try {
					WorkspaceData result = loadFromRepository(wrapper, true, true, true, reporter);
					// hook up listeners once loaded
					ITeamRepository repoToListenTo = wrapper.getRepository();
					repoToListenTo.itemManager().addItemChangeListener(wrapper.getWorkspace(), itemListener);
					repoToListenTo.itemManager().addItemChangeListener(IComponent.ITEM_TYPE, itemListener);
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repoToListenTo);
					wm.addGenericListener("component_owner", ownerVizListener); //$NON-NLS-1$
					wm.addGenericListener("component_visibility", ownerVizListener); //$NON-NLS-1$
					return result;
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			// The connection is set before the entries are built, because each ComponentEntry
			// takes workspaceConnection and setWorkspaceConnection also attaches the connection
			// listeners. Loaded entries go into the displayed set but not componentsToAdd, since
			// they already exist in the repository.
			protected void updateUI(WorkspaceData workspaceData) {
				if (workspaceData == null) {
					return;
				}
				setWorkspaceConnection(workspaceData.getConnection());
				setOriginalPlaceName(workspaceData.getName());
				setOriginalOwner(workspaceData.getOwner());
				setOriginalParentOwner(workspaceData.getParentOwner());
				setOriginalReadScope(workspaceData.getReadScope());
				setOriginalDescription(workspaceData.getDescription());
				setCollaborations(workspaceData);
				setAllBases(workspaceData.getAllBases());

				for (ComponentWrapper component : workspaceData.getComponents()) {
					ComponentDetails details = workspaceData.getComponentDetails().get(component);
					ComponentEntry componentEntry = new ComponentEntry(component, repository, workspaceConnection);
					if (details != null) {
						componentEntry.setDetails(details);
					}
					components.add(componentEntry);
				}

				setDirty(false);
			}
		};
		op.enqueue(getOperationRunner(), NLS.bind(Messages.TeamPlaceWorkingCopy_loading, wrapper.getWorkspace()
				.getName()));
	}

	/**
	 * Returns early when there is no wrapper, as in creation and snapshot modes. Otherwise the
	 * background load skips the refresh flag and loads components and collaborations only as
	 * requested; the UI step then merges them with local edits.
	 */
	private void synchronizeToRepository(final boolean syncComponents, final boolean syncCollabs) {
		final AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
		if (wrapper == null) {
			return;
		}
		UIOperation<?> op = new UIOperation<WorkspaceData>() {
			protected WorkspaceData runInBackground(IProgressMonitor reporter, IStatusCollector problems)
					throws OperationFailedException {
				try {
					return loadFromRepository(wrapper, false, syncComponents, syncCollabs, reporter);
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			protected void updateUI(WorkspaceData workspaceData) {
				if (workspaceData == null) {
					return;
				}
				setOriginalPlaceName(workspaceData.getName());
				setOriginalDescription(workspaceData.getDescription());
				setOriginalOwner(workspaceData.getOwner());
				// Parent owner and read scope are taken from the repository only for streams.
				if (isStream()) {
					setOriginalParentOwner(workspaceData.getParentOwner());
					setOriginalReadScope(workspaceData.getReadScope());
				}
				// Keep refreshed components, dont put back local components
				if (syncComponents) {
					List<ComponentEntry> loadedComponents = new ArrayList<ComponentEntry>();
					IWorkspaceConnection wc = workspaceData.getConnection();
					for (ComponentWrapper component : workspaceData.getComponents()) {
						ComponentDetails details = workspaceData.getComponentDetails().get(component);
						// Loaded components without details, or without a connection, are left out
						// of the merge entirely.
						if (details == null || wc == null) {
							continue;
						}
						ComponentEntry componentEntry = new ComponentEntry(component, repository, wc);
						componentEntry.setDetails(details);
						loadedComponents.add(componentEntry);
					}
					// Classifies each displayed entry. One missing from the repository and not
					// added locally is scheduled for removal. One still in the repository has its
					// name and details refreshed, unless the user has a pending update for it.
					List<ComponentEntry> toRemove = new ArrayList<ComponentEntry>();
					for (ComponentEntry componentEntry : components.toCollection()) {
						SameComponentItemId component = new SameComponentItemId(componentEntry);
						if (!CollectionUtil.contains(loadedComponents, component)) {
							if (!CollectionUtil.contains(componentsToAdd, component)) {
								// Not in the repo. Wasn't locally added. Remove it.
								toRemove.add(componentEntry);
							}
						} else {
							// Refresh the local entry unless it has pending updates
							ComponentEntry findFirst = (ComponentEntry) CollectionUtil.findFirst(loadedComponents, component);
							if (!CollectionUtil.contains(componentsToUpdate, component)) {
								componentEntry.setName(findFirst.getName());
								componentEntry.setDetails(findFirst.getDetails());
							}
						}
					}
					// A pending removal whose component is already gone from the repository needs
					// no further action, so it is dropped from tracking too.
					for (ComponentEntry componentEntry : componentsToRemove) {
						if (!CollectionUtil.contains(loadedComponents, new SameComponentItemId(componentEntry))) {
							toRemove.add(componentEntry);
						}
					}
					for (ComponentEntry componentEntry : toRemove) {
						components.remove(componentEntry); // remove from active set
						componentsToRemove.remove(componentEntry); // already gone from the repository
						componentsToUpdate.remove(componentEntry);
					}

					// Example: the repository has C1, C2 and C3; C1 is displayed and C2 is a
					// pending removal. Only C3 is added to the displayed set.
					for (ComponentEntry componentEntry : loadedComponents) {
						IFilter<ComponentEntry> tester = new SameComponentItemId(componentEntry);
						// Add from repository only if we haven't seen the repository component.
						// If it was in removal set, we don't want to add it, it was removed.
						if (!CollectionUtil.contains(componentsToRemove, tester)
								&& !CollectionUtil.contains(components.toCollection(), tester)) {
							components.add(componentEntry);
						}
					}

					// Swap locally added entries for their persisted counterparts
					for (Iterator<ComponentEntry> compIter = componentsToAdd.iterator(); compIter.hasNext();) {
						ComponentEntry componentToAdd = compIter.next();
						ComponentEntry persistedComponent = (ComponentEntry) CollectionUtil.findFirst(loadedComponents,
								new SameComponentItemId(componentToAdd));
						// When a pending add now matches a loaded component, for example after a
						// save, the local entry leaves componentsToAdd and is swapped for the
						// loaded one, so it is neither shown twice nor added again.
						if (persistedComponent != null) {
							compIter.remove();
							components.remove(componentToAdd);
							components.add(persistedComponent);
						}
					}
				}
				// A collaboration resync discards all local collaboration edits and rebuilds from
				// the repository.
				if (syncCollabs) {
					collaborations.clear();
					collaborationsToAdd.clear();
					collaborationsToRemove.clear();
					collaborationsToUpdate.clear();
					setCollaborations(workspaceData);
				}
			}
		};
		op.enqueue(getOperationRunner(), NLS.bind(Messages.TeamPlaceWorkingCopy_updating, wrapper.getWorkspace()
				.getName()));
	}

	/**
	 * Runs off the display thread. Steps: log in if needed, open the connection, read the name and
	 * description (null becomes ""), then the owner (null if deleted). Collaboration workspace
	 * handles are grouped by repository. Components and local collaboration workspaces come back
	 * in one fetch; remote repositories are fetched separately. For streams the parent project
	 * area is read, then operating baselines and component details.
	 */
	private static WorkspaceData loadFromRepository(AbstractPlaceWrapper workspaceWrapper, boolean refresh,
			boolean loadComponents, boolean loadCollabs, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = workspaceWrapper.getRepository();
		if (!repo.loggedIn()) {
			repo.login(progress.newChild(10));
		}

		IWorkspaceConnection connection = workspaceWrapper.getWorkspaceConnection(progress.newChild(10), refresh);
		String name = connection.getName();
		String description = connection.getDescription();
		if (description == null) {
			description = ""; //$NON-NLS-1$
		}
		IAuditable owner = null;
		try {
			owner = (IAuditable) repo.itemManager().fetchCompleteItem(connection.getOwner(), 0,
					progress.newChild(10));
		} catch (ItemNotFoundException e) {
			// the owner may have been deleted. Ignore.
		}

		// gather all collaboration information together and resolve in one round-trip.
		Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> collaborationHandles = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
		// The local repository is always present in the map, so the combined component fetch below
		// runs even when there are no collaborations.
		collaborationHandles.put(repo, new HashMap<UUID, IWorkspaceHandle>());

		IFlowTable flowTable = null;
		if (loadCollabs) {
			flowTable = connection.getFlowTable();
			List<IFlowEntry> acceptSources = flowTable.acceptSources();
			for (IFlowEntry entry : acceptSources) {
				addCollaboration(repo, entry, collaborationHandles);
			}

			List<IFlowEntry> deliverTargets = flowTable.deliverTargets();
			for (IFlowEntry entry : deliverTargets) {
				addCollaboration(repo, entry, collaborationHandles);
			}
		}

		List<ComponentWrapper> componentWrappers = new ArrayList<ComponentWrapper>();
		Map<IWorkspaceHandle, IWorkspace> workspaces = new HashMap<IWorkspaceHandle, IWorkspace>();
		for (Map.Entry<ITeamRepository, Map<UUID, IWorkspaceHandle>> entry : collaborationHandles.entrySet()) {
			ITeamRepository tr = entry.getKey();
			List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>(entry.getValue().values());

			List<IWorkspace> fetchedWorkspaces = null;
			if (tr == repo) {
				// combine into a single round-trip
				List<IItemHandle> handlesToFetch = new ArrayList<IItemHandle>();
				List componentHandles = connection.getComponents();
				handlesToFetch.addAll(componentHandles);
				handlesToFetch.addAll(workspaceHandles);
				List items = tr.itemManager().fetchCompleteItems(handlesToFetch, 0,
						progress.newChild(60));
				// The code reads the fetched list by position. The first componentHandles.size()
				// items are components and the rest are workspaces. Example: 3 components and 2
				// collaborations give component items 0 to 2 and workspace items 3 and 4. Null
				// component items are skipped.
				int splitPoint = componentHandles.size();
				for (int i = 0; i < splitPoint; i++) {
					IComponent component = (IComponent) items.get(i);
					if (component != null) {
						componentWrappers.add(new ComponentWrapper(tr, component));
					}
				}
				fetchedWorkspaces = items.subList(splitPoint, items.size());
			} else {
				try {
					fetchedWorkspaces = tr.itemManager().fetchCompleteItems(workspaceHandles, 0,
							progress.newChild(60));
				} catch (TeamRepositoryException e) {
					// Only not-logged-in and connection failures on a remote repository are
					// tolerated. Its handles then map to null workspaces, and any other error
					// aborts the whole load.
					if (e instanceof NotLoggedInException || e instanceof ConnectionException) {
						// allow failure here, where we're operating on a collaboration we're not logged in to
						fetchedWorkspaces = null;
					} else {
						throw e;
					}
				}
			}
			// Handles and fetched items line up by index; a null workspace later gives a
			// collaboration entry with a null wrapper.
			for (int i = 0; i < workspaceHandles.size(); i++) {
				if (fetchedWorkspaces != null) {
					workspaces.put(workspaceHandles.get(i), fetchedWorkspaces.get(i));
				} else {
					workspaces.put(workspaceHandles.get(i), null);
				}
			}
		}

		IAuditable parentOwner = null;
		IReadScope readScope = connection.getReadScope();
		// A stream's owner is used as a process area, and its project area becomes the parent
		// owner.
		if (connection.isStream()) {
			IItemManager itemManager = connection.teamRepository().itemManager();
			IProcessArea teamArea = (IProcessArea) owner;
			parentOwner = (IAuditable) itemManager.fetchCompleteItem(teamArea.getProjectArea(), 0,
					progress.newChild(3));
		}
		List<IBaseline> operatingBaselines = new ArrayList<IBaseline>();
		List<IBaselineHandle> operatingBaselineHandles = new ArrayList<IBaselineHandle>();
		// The basis baseline of every component is collected and fetched in a single request.
		for (ICurrentComponentInfo ci : connection.getComponentsInfo()) {
			operatingBaselineHandles.add(ci.basis());
		}
		operatingBaselines = repo.itemManager().fetchCompleteItems(operatingBaselineHandles, 0,
				progress.newChild(5));

		// now fetch details of all components
		Map<ComponentWrapper, ComponentDetails> componentDetails = ComponentDetailsFunction.fetchComponentDetails(
				componentWrappers, progress.newChild(10));

		CollaborationEntry defaultCollaborationEntry = null;
		CollaborationEntry currentCollaborationEntry = null;
		List<CollaborationEntry> collaborationEntries = new ArrayList<CollaborationEntry>();
		if (loadCollabs) {
			// The default and current accept flows may be absent, in which case no entry is marked
			// for them.
			IFlowNodeHandle defaultCollaboration = flowTable.getDefaultAcceptFlow() == null ? null
					: flowTable.getDefaultAcceptFlow().getFlowNode();
			IFlowNodeHandle currentCollaboration = flowTable.getCurrentAcceptFlow() == null ? null
					: flowTable.getCurrentAcceptFlow().getFlowNode();
			for (Map.Entry<IWorkspaceHandle, IWorkspace> e : workspaces.entrySet()) {
				IWorkspaceHandle handle = e.getKey();
				IWorkspace workspace = e.getValue();
				AbstractPlaceWrapper wrapper = (workspace == null ? null : AbstractPlaceWrapper
						.newWrapper(workspace));
				Collection<IComponentHandle> componentScopes = flowTable.getComponentScopes(handle);
				CollaborationEntry entry = new CollaborationEntry(handle, wrapper, componentScopes);
				collaborationEntries.add(entry);
				// The entry whose handle has the same item id as the default or current flow node
				// becomes that collaboration.
				if (handle.sameItemId(defaultCollaboration)) {
					defaultCollaborationEntry = entry;
				}
				if (handle.sameItemId(currentCollaboration)) {
					currentCollaborationEntry = entry;
				}
			}
		}

		return new WorkspaceData(connection, name, description, owner, parentOwner, readScope, componentWrappers,
				collaborationEntries, defaultCollaborationEntry, currentCollaborationEntry, componentDetails,
				operatingBaselines);
	}

	/**
	 * Only workspace flow nodes are kept. The repository is chosen this way: no remote URI means
	 * the local one, a URI alone is looked up by URI, and a URI with an identifier is looked up by
	 * both. An IllegalArgumentException from the lookup is logged and the entry dropped. Within
	 * each repository a handle is kept once per item id, the first one seen.
	 */
	private static void addCollaboration(ITeamRepository localRepo, IFlowEntry entry,
			Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> collaborationHandles) {
		if (entry.getFlowNode() instanceof IWorkspaceHandle) {
			IWorkspaceHandle handle = (IWorkspaceHandle) entry.getFlowNode();
			String remoteRepositoryURI = entry.getRemoteRepositoryURI();
			UUID remoteRepositoryUUID = entry.getRemoteRepositoryIdentifier();

			ITeamRepository repo = null;
			try {
				if (remoteRepositoryURI == null) {
					repo = localRepo;
				} else {
					if (remoteRepositoryUUID == null) {
						// We don't have any information, so resort to backward compatibility.
						repo = RepositoryUtils.getTeamRepository(remoteRepositoryURI);
					} else {
						// Otherwise, try our best to get the remote repository.
						repo = RepositoryUtils.getTeamRepository(remoteRepositoryURI, remoteRepositoryUUID);
					}
				}
			} catch (IllegalArgumentException e) {
				StatusUtil.log(UiPlugin.getDefault(), e);
			}

			if (repo != null) {
				Map<UUID, IWorkspaceHandle> map = collaborationHandles.get(repo);
				if (map == null) {
					map = new HashMap<UUID, IWorkspaceHandle>();
					collaborationHandles.put(repo, map);
				}
				if (!map.containsKey(handle.getItemId())) {
					map.put(handle.getItemId(), handle);
				}
			}
		}
	}

	public boolean getLoadOnSave() {
		return loadOnSave;
	}

	public void setLoadOnSave(boolean loadOnSave) {
		this.loadOnSave = loadOnSave;
	}

	public List<ComponentEntry> getComponentsToAdd() {
		return componentsToAdd;
	}

	public List<ComponentEntry> getComponentsToRemove() {
		return componentsToRemove;
	}

	public List<ComponentEntry> getComponentsToUpdate() {
		return componentsToUpdate;
	}

	/**
	 * Every user edit goes through here: the copy becomes dirty and validity is recomputed.
	 */
	private void stateChanged() {
		setDirty(true);
		setValid(checkValid());
	}

	/**
	 * Lighter than validateForSave: it needs only a non-empty name, a repository and an effective
	 * owner.
	 */
	private boolean checkValid() {
		if ((getPlaceName().length() > 0) && (getRepository() != null) && (getOwner() != null)) {
			return true;
		}
		// don't require components.
		return false;
	}

	/**
	 * If the component is already present, the user is asked first. When they confirm, the old
	 * entry is removed as a replacement, with no removal recorded, and the new entry becomes a
	 * pending add.
	 */
	public void addComponentFromBaseline(Shell shell, BaselineWrapper baseline) {
		if (!checkReplaceExistingComponent(shell, baseline)) {
			return;
		}
		ComponentEntry entry = new ComponentEntry(baseline, repository, workspaceConnection);
		components.add(entry);
		componentsToAdd.add(entry);
		stateChanged();
	}

	/**
	 * Check component equality to ask the user before replacing an existing component.
	 * 
	 * @param wrapper
	 * @return true if operation can continue; false if cancelled.
	 */
	private boolean checkReplaceExistingComponent(Shell shell, AbstractWrapper wrapper) {
		IComponent component = WorkspaceUtil.getComponent(wrapper);
		if (component != null) {
			ComponentEntry entry = findMatchingEntry(component);
			if (entry != null) {
				String msg = null;
				switch (getMode().getType()) {
				case WORKSPACE:
					msg = Messages.TeamPlaceWorkingCopy_replaceComponentMsgRepositoryWorkspace;
					break;
				case STREAM:
					msg = Messages.TeamPlaceWorkingCopy_replaceComponentMsgStream;
					break;
				default:
					return false;
				}
				if (MessageDialog.openConfirm(shell, Messages.TeamPlaceWorkingCopy_replaceComponentTitle, NLS.bind(msg,
						component.getName()))) {
					removeComponentsForReplace(Collections.singletonList(entry));
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Check component equality to ask the user before replacing one or more existing components.
	 * 
	 * @param wrappers
	 * @return true if operation can continue; false if cancelled.
	 */
	private boolean checkReplaceExistingComponents(Shell shell, Collection<? extends AbstractWrapper> wrappers) {
		List<ComponentEntry> matching = new ArrayList<ComponentEntry>();
		for (AbstractWrapper wrapper : wrappers) {
			IComponent component = WorkspaceUtil.getComponent(wrapper);
			if (component != null) {
				ComponentEntry entry = findMatchingEntry(component);
				if (entry != null) {
					matching.add(entry);
				}
			}
		}
		if (!matching.isEmpty()) {
			String msg = null;
			switch (getMode().getType()) {
			case WORKSPACE:
				msg = Messages.TeamPlaceWorkingCopy_replaceComponentsMsgRepositoryWorkspace;
				break;
			case STREAM:
				msg = Messages.TeamPlaceWorkingCopy_replaceComponentsMsgStream;
				break;
			default:
				return false;
			}
			if (MessageDialog.openConfirm(shell, Messages.TeamPlaceWorkingCopy_replaceComponentsTitle, msg)) {
				removeComponentsForReplace(matching);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first displayed entry whose matches() accepts the component, or null.
	 */
	private ComponentEntry findMatchingEntry(IComponent component) {
		for (ComponentEntry entry : getComponents().toCollection()) {
			if (entry.matches(component)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Baselines are fetched in the background. On the display thread, replacements are confirmed
	 * before anything is added, and a cancel adds none of the snapshot's components.
	 */
	public void addComponentsFromSnapshot(final Shell shell, final IBaselineSet snapshot,
			final boolean notifyStateChanged) {
		UIOperation<?> op = new UIOperation<List<BaselineWrapper>>() {

			protected List<BaselineWrapper> runInBackground(IProgressMonitor monitor, IStatusCollector problems)
					throws OperationFailedException {
				try {
					return readComponentsFromSnapshot(snapshot, monitor);
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			protected void updateUI(List<BaselineWrapper> result) {
				if (checkReplaceExistingComponents(shell, result)) {
					addComponents(result, notifyStateChanged);
				}
			}
		};
		op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_addingComponentsFromSnapshot);
	}

	/**
	 * An empty list returns at once, without a prompt. Otherwise the wrappers are copied into a
	 * new list before the replacement check.
	 */
	public void addComponentsFromWorkspace(Shell shell, List<WorkspaceComponentWrapper> componentsFromWorkspace,
			boolean notifyStateChanged) {
		if (componentsFromWorkspace.isEmpty()) {
			return;
		}
		List<WorkspaceComponentWrapper> toAdd = new ArrayList<WorkspaceComponentWrapper>();
		for (WorkspaceComponentWrapper component : componentsFromWorkspace) {
			toAdd.add(component);
		}
		if (checkReplaceExistingComponents(shell, toAdd)) {
			addComponents(toAdd, notifyStateChanged);
		}
	}

	/**
	 * Must run on the display thread, which the Display.getCurrent assertion checks. Workspace
	 * component wrappers and baseline wrappers each become an entry that is shown and recorded as
	 * a pending add; marking state is left to the caller's flag.
	 */
	private void addComponents(List<? extends AbstractWrapper> toAdd, boolean notifyStateChanged) {
		Assert.isNotNull(Display.getCurrent());
		for (AbstractWrapper wrapper : toAdd) {
			ComponentEntry entry = null;
			if (wrapper instanceof WorkspaceComponentWrapper) {
				WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) wrapper;
				entry = new ComponentEntry(component, repository, workspaceConnection);
			} else if (wrapper instanceof BaselineWrapper) {
				BaselineWrapper baseline = (BaselineWrapper) wrapper;
				entry = new ComponentEntry(baseline, repository, workspaceConnection);
			}
			components.add(entry);
			componentsToAdd.add(entry);
		}
		if (notifyStateChanged) {
			stateChanged();
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isCreation() {
		return mode.isCreation();
	}

	public boolean isWorkspace() {
		return mode.isType(TYPE.WORKSPACE);
	}

	public boolean isStream() {
		return mode.isType(TYPE.STREAM);
	}

	public boolean isSnapshot() {
		return mode.isType(TYPE.SNAPSHOT);
	}

	/**
	 * True only when the folder adapts to a shareable whose share descriptor is associated with
	 * this working copy's connection; any missing link gives false.
	 */
	public boolean isLoaded(IFolderHandle project, IProgressMonitor monitor) throws FileSystemException {
		IWorkspaceConnection conn = getWorkspaceConnection();
		if (conn != null) {
			IShareable shareable = (IShareable) project.getAdapter(IShareable.class);
			if (shareable != null) {
				IShare share = shareable.getShare(monitor);
				if (share != null) {
					ISharingDescriptor desc = share.getSharingDescriptor();
					if (desc != null) {
						return desc.isAssociatedWithConnection(conn);
					}
				}
			}
		}
		return false;
	}

	public String getDefaultComponentName() {
		return WorkspaceUtil.getDefaultComponentName(getPlaceName());
	}

	public void setComponentName(ComponentEntry entry, String name) {
		entry.setName(name);
		stateChanged(entry);
	}

	/**
	 * Records a pending update only for entries that are stored, have a component, and are not
	 * already a pending add or update. Example: renaming a just-added entry leaves it only in
	 * componentsToAdd.
	 */
	private void stateChanged(ComponentEntry entry) {
		if (!componentsToAdd.contains(entry) && !componentsToUpdate.contains(entry) && entry.getComponent() != null) {
			componentsToUpdate.add(entry);
		}
		stateChanged();
	}

	/**
	 * Records a pending update unless the entry is a pending add or already listed.
	 */
	private void stateChanged(CollaborationEntry entry) {
		if (!collaborationsToAdd.contains(entry) && !collaborationsToUpdate.contains(entry)) {
			collaborationsToUpdate.add(entry);
		}
		stateChanged();
	}

	public ISetWithListeners<CollaborationEntry> getCollaborations() {
		return collaborations;
	}

	/**
	 * The collaboration lists are returned as copies, so callers cannot change the tracking state
	 * through them; the component getters return the live lists.
	 */
	public List<CollaborationEntry> getCollaborationsToAdd() {
		return new ArrayList<CollaborationEntry>(collaborationsToAdd);
	}

	public List<CollaborationEntry> getCollaborationsToRemove() {
		return new ArrayList<CollaborationEntry>(collaborationsToRemove);
	}

	public List<CollaborationEntry> getCollaborationsToUpdate() {
		return new ArrayList<CollaborationEntry>(collaborationsToUpdate);
	}

	/**
	 * If a collaboration with an equal wrapper already exists, that entry is returned and nothing
	 * is recorded. The first collaboration added also becomes the default and the current one.
	 */
	public CollaborationEntry addCollaboration(AbstractPlaceWrapper wrapper) {
		for (CollaborationEntry entry : collaborations) {
			if (wrapper.equals(entry.getCollaboration())) {
				return entry;
			}
		}
		CollaborationEntry newEntry = new CollaborationEntry(wrapper);
		if (getDefaultCollaboration() == null) {
			setDefaultCollaboration(newEntry);
		}
		if (getCurrentCollaboration() == null) {
			setCurrentCollaboration(newEntry);
		}
		collaborationsToAdd.add(newEntry);
		collaborations.add(newEntry);
		stateChanged();
		return newEntry;
	}

	/**
	 * Unknown entries are ignored. A local-only add is undone; a stored entry is recorded as a
	 * pending removal. A removed entry that was the default or current collaboration clears those
	 * fields directly, without firing a property event.
	 */
	public void removeCollaborations(List<CollaborationEntry> toRemove) {
		for (CollaborationEntry entry : toRemove) {
			if (!collaborations.toCollection().contains(entry)) {
				continue;
			}
			if (collaborationsToAdd.contains(entry)) {
				collaborationsToAdd.remove(entry);
			} else {
				collaborationsToRemove.add(entry);
			}
			collaborationsToUpdate.remove(entry);
			if (entry.equals(defaultCollaboration)) {
				defaultCollaboration = null;
			}
			if (entry.equals(currentCollaboration)) {
				currentCollaboration = null;
			}
			collaborations.remove(entry);
		}
		stateChanged();
	}

	public CollaborationEntry getDefaultCollaboration() {
		return defaultCollaboration;
	}

	/**
	 * Identity comparison; a change marks the copy dirty and fires DEFAULT_COLLABORATION.
	 */
	public void setDefaultCollaboration(CollaborationEntry entry) {
		if (defaultCollaboration != entry) {
			defaultCollaboration = entry;
			stateChanged();
			notifyListeners(PROPERTY.DEFAULT_COLLABORATION);
		}
	}

	public CollaborationEntry getCurrentCollaboration() {
		return currentCollaboration;
	}

	public void setCurrentCollaboration(CollaborationEntry entry) {
		if (currentCollaboration != entry) {
			currentCollaboration = entry;
			stateChanged();
			notifyListeners(PROPERTY.DEFAULT_COLLABORATION);
		}
	}

	/**
	 * Counts as an edit of that collaboration, so it is recorded as a pending update unless it is
	 * a pending add.
	 */
	public void setComponentScopes(CollaborationEntry entry, List<IComponentHandle> componentHandles) {
		entry.setComponentScopes(componentHandles);
		stateChanged(entry);
	}

	/**
	 * The old entry is removed first, so the replacement check in addComponentFromBaseline usually
	 * finds no match and does not prompt again.
	 */
	public void replaceComponentFromBaseline(Shell shell, ComponentEntry componentToReplace, BaselineWrapper baseline) {
		removeComponentsForReplace(Collections.singletonList(componentToReplace));
		addComponentFromBaseline(shell, baseline);
	}

	public void replaceComponentFromWorkspace(Shell shell, ComponentEntry componentToReplace,
			WorkspaceComponentWrapper replacement) {
		removeComponentsForReplace(Collections.singletonList(componentToReplace));
		addComponentsFromWorkspace(shell, Collections.singletonList(replacement), true);
	}

	/**
	 * @param toTest
	 * @return true if the targeted component should be a replacement instead of an addition.
	 */
	public boolean isReplacement(IComponent toTest) {
		if (workspaceConnection != null) {
			try {
				List<IComponentHandle> components = workspaceConnection.getComponents();
				for (IComponentHandle component : components) {
					if (component.sameItemId(toTest)) {
						return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Fetches every baseline in one request and skips deleted (null) ones. For each remaining
	 * baseline, it opens a baseline connection and fetches that baseline's component to build the
	 * wrapper.
	 */
	private List<BaselineWrapper> readComponentsFromSnapshot(IBaselineSet snapshot, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository repository = ClientRepositoryUtil.getRepository(snapshot);
		List<IBaselineHandle> baselineHandles = snapshot.getBaselines();
		SubMonitor progress = SubMonitor.convert(monitor, baselineHandles.size() + 1);
		List<IBaseline> baselines = repository.itemManager().fetchCompleteItems(baselineHandles,
				0, progress.newChild(1));
		List<BaselineWrapper> result = new ArrayList<BaselineWrapper>();
		for (IBaseline baseline : baselines) {
			if (baseline == null) {
				// fully deleted
				continue;
			}
			IBaselineConnection connection = SCMPlatform.getWorkspaceManager(repository).getBaselineConnection(
					baseline, progress.newChild(1));
			IComponent component = (IComponent) repository.itemManager().fetchCompleteItem(connection.getComponent(),
					0, progress.newChild(1));
			BaselineWrapper wrapper = new BaselineWrapper(baseline, connection, component);
			result.add(wrapper);
		}
		return result;
	}

	public IAuditable getSnapshotCreator() {
		return snapshotCreator;
	}

	/**
	 * Receives the connection's "components" and "flow table" events. A batch is collapsed into a
	 * single resync covering whichever parts changed.
	 */
	public void handleEvents(List events) {
		boolean syncComponents = false;
		boolean syncCollabs = false;
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			IPropertyChangeEvent event = (IPropertyChangeEvent) iter.next();
			if ("components".equals(event.getProperty())) { //$NON-NLS-1$
				syncComponents = true;
			} else if ("flow table".equals(event.getProperty())) { //$NON-NLS-1$
				syncCollabs = true;
			}
		}
		if (syncComponents || syncCollabs) {
			synchronizeToRepository(syncComponents, syncCollabs);
		}
	}

	/**
	 * Same override pattern as setPlaceName: text equal to the stored description becomes null,
	 * and DESCRIPTION fires only when the effective value changes.
	 */
	public void setDescription(String text) {
		if (originalDescription.equals(text)) {
			text = null;
		}
		if (text == null ? description != null : !text.equals(description)) {
			String oldDesc = getDescription();
			description = text;
			stateChanged();
			if (!oldDesc.equals(getDescription())) {
				notifyListeners(PROPERTY.DESCRIPTION);
			}
		}
	}

	public void setAllBases(List<IBaseline> bases) {
		allBases = bases;
	}

	public List<IBaseline> getAllBases() {
		return allBases;
	}

	public String getDescription() {
		return description != null ? description : getOriginalDescription();
	}

	private String getOriginalDescription() {
		return originalDescription;
	}

	/**
	 * Overwrites the default and current collaborations but only adds to the displayed set without
	 * clearing it; synchronizeToRepository clears the set first.
	 */
	private void setCollaborations(WorkspaceData workspaceData) {
		defaultCollaboration = workspaceData.getDefaultCollaboration();
		currentCollaboration = workspaceData.getCurrentCollaboration();
		List<CollaborationEntry> collabsToAdd = workspaceData.getCollaborations();
		if (collabsToAdd != null) {
			collaborations.addAll(collabsToAdd);
		}
	}

	/**
	 * Undoes the listener registrations made by initForEdit and setWorkspaceConnection. It then
	 * drops the listener fields and empties all tracking lists and displayed sets before the
	 * superclass disposes.
	 */
	public void dispose() {
		AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
		if (wrapper != null) {
			IItemManager itemManager = wrapper.getRepository().itemManager();
			itemManager.removeItemChangeListener(wrapper.getWorkspace(), itemListener);
			itemManager.removeItemChangeListener(IComponent.ITEM_TYPE, itemListener);
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
			wm.removeGenericListener("component_owner", ownerVizListener); //$NON-NLS-1$
			wm.removeGenericListener("component_visibility", ownerVizListener); //$NON-NLS-1$
		}
		itemListener = null;
		ownerVizListener = null;
		setWorkspaceConnection(null);
		componentsToAdd.clear();
		componentsToRemove.clear();
		componentsToUpdate.clear();
		components.clear();
		collaborationsToAdd.clear();
		collaborationsToRemove.clear();
		collaborationsToUpdate.clear();
		collaborations.clear();
		super.dispose();
	}
}
