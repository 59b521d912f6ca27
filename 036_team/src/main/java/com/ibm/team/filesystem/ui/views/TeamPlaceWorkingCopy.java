/*
 * Holds the editable state of a repository workspace, stream or snapshot that is being created or
 * edited, and records each change against the values last loaded from the repository. Each
 * editable property keeps an original value from the repository plus an override that stays null
 * while unchanged, so every getter returns the override or falls back to the original. Component
 * and collaboration edits are recorded in matching to-add, to-remove and to-update lists, exposed
 * through getters, and reset by clearChangeTrackingData after a save or refresh. Repository work
 * runs in UIOperation jobs: runInBackground fetches data, mostly through loadFromRepository, and
 * updateUI applies it. Listeners on the workspace, the components, the snapshot and the workspace
 * connection queue synchronizeToRepository, which merges server changes in without discarding
 * local edits, and dispose removes them all.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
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
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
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
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.common.collection.IFilter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.flow.FlowTable;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IListener so that setWorkspaceConnection can register this object on the connection
 * for "components" and "flow table" property events, which arrive in handleEvents.
 */
public class TeamPlaceWorkingCopy extends ScmItemWorkingCopy implements IListener {
    /**
     * Kind of place being edited; each constant carries the header, the description texts, the
     * label for a new item and the image for that kind. SNAPSHOT has no creation label,
     * collaboration text or auto-lock text, and WORKSPACE has no auto-lock text, so those getters
     * return null for them.
     */
    public enum TYPE {
        WORKSPACE(
                Messages.TeamPlaceWorkingCopy_titleRepositoryWorkspace,
                Messages.TeamPlaceWorkingCopy_componentsDescRepositoryWorkspace,
                Messages.TeamPlaceWorkingCopy_newRepositoryWorkspace,
                Messages.TeamPlaceWorkingCopy_flowsDescRepositoryWorkspace, 
                null, ImagePool.WORKSPACE), 
        STREAM(
                Messages.TeamPlaceWorkingCopy_titleStream,
                Messages.TeamPlaceWorkingCopy_componentsDescStream,
                Messages.TeamPlaceWorkingCopy_newStream,
                Messages.TeamPlaceWorkingCopy_flowsDescStream,
                Messages.TeamPlaceWorkingCopy_autoLockDescStream,                
                ImagePool.STREAM),
        /**
         * A "stream" representing a snapshot
         */
        SNAPSHOT(Messages.TeamPlaceWorkingCopy_titleSnapshot, 
                Messages.TeamPlaceWorkingCopy_componentsDescSnapshot, 
                null, null, null, ImagePool.SNAPSHOT);

        private String headerText, componentDescription, creationNameableName, 
            collaborationDescription, autoLockDescription;
        private ImageDescriptor nameableImage;

        TYPE(String headerText, String componentDescription, String creationNameableName, 
                String collaborationDescription, String autoLockDescription, ImageDescriptor nameableImage) {
            this.headerText = headerText;
            this.componentDescription = componentDescription;
            this.creationNameableName = creationNameableName;
            this.collaborationDescription = collaborationDescription;
            this.autoLockDescription = autoLockDescription;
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

        /**
         * Returns null for WORKSPACE and SNAPSHOT, which pass null for this text in their
         * constructor calls.
         */
        public String getAutLockDescription() {
            return autoLockDescription;
        }

        /**
         * Null for SNAPSHOT; getNameableName then falls back to the place name instead.
         */
        public String getCreationNameableName() {
            return creationNameableName;
        }
    }

    /**
     * Keys passed to notifyListeners so views refresh only the part that changed. OWNER also
     * covers changes of the inaccessible-owner flag, and VISIBILITY also covers changes of the
     * parent owner and of the read scope.
     */
    public enum PROPERTY {
        PLACE_NAME, OWNER, SNAPSHOT_CREATOR, SNAPSHOT_OWNER, DESCRIPTION, DEFAULT_COLLABORATION, CURRENT_COLLABORATION, COLLABORATION_FLOW, VISIBILITY, AUTO_LOCK_PATTERNS, CUSTOM_ATTRIBUTES
    }

    /**
     * Pairs whether the place is being created with its TYPE. No creation mode exists for
     * snapshots, so a snapshot can only be edited. onSaved moves NEW_STREAM to EDIT_STREAM and
     * NEW_WORKSPACE to EDIT_WORKSPACE; nothing else changes the mode after doInit.
     */
    public enum MODE {
        NEW_STREAM(true, TYPE.STREAM), NEW_WORKSPACE(true, TYPE.WORKSPACE), EDIT_STREAM(
                false, TYPE.STREAM), EDIT_WORKSPACE(false, TYPE.WORKSPACE), EDIT_SNAPSHOT(
                false, TYPE.SNAPSHOT);

        private boolean isCreation;
        private TYPE type;

        MODE(boolean isCreation, TYPE type) {
            this.isCreation = isCreation;
            this.type = type;
        }

        public boolean isCreation() {
            return this.isCreation;
        }

        public TYPE getType() {
            return this.type;
        }

        /**
         * Identity comparison is enough here because each enum constant exists exactly once.
         */
        public boolean isType(TYPE type) {
            if (this.type == type) {
                return true;
            }
            return false;
        }
    }

    /**
     * Pair of an Eclipse project and the versionable it maps to. Equality uses the project and the
     * versionable's item id, so two different handles to the same item give equal entries and the
     * same hash.
     */
    public static class ProjectEntry {
        private IProject project;
        private IVersionableHandle versionableHandle;

        public ProjectEntry(IProject project,
                IVersionableHandle versionableHandle) {
            this.project = project;
            this.versionableHandle = versionableHandle;
        }

        public IProject getProject() {
            return this.project;
        }

        public IVersionableHandle getVersionableHandle() {
            return this.versionableHandle;
        }

        /**
         * Mixes the project hash with the item id hash of the versionable, or 0 when there is
         * none, which keeps it consistent with equals comparing by item id. Example: a project
         * hash of 3 and an item id hash of 5 give 3 * 17 + 5 = 56.
         */
        @Override
        public int hashCode() {
            int result = this.project.hashCode();
            result = result * 17
                    + (this.versionableHandle == null ? 0 : this.versionableHandle
                            .getItemId().hashCode());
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
            if (!this.project.equals(other.project))
                return false;
            // A null versionable equals only another null versionable; otherwise the two handles
            // must share an item id.
            if (this.versionableHandle == null) {
                if (other.versionableHandle != null)
                    return false;
            } else if (!this.versionableHandle
                    .sameItemId(other.versionableHandle))
                return false;
            return true;
        }
    }

    /**
     * Current mode; set in doInit and switched from a creation mode to the matching edit mode in
     * onSaved.
     */
    private MODE mode;

    /**
     * Pending name edit; null means unchanged and getPlaceName falls back to originalPlaceName.
     * The originals for name, description and lock patterns start as empty strings because the
     * setters call equals on them and must never see null.
     */
    private String placeName = null;
    private String originalPlaceName = ""; //$NON-NLS-1$
    private String description = null;
    private String originalDescription = ""; //$NON-NLS-1$
    private String autoLockPatterns = null;
    private String originalAutoLockPatterns = ""; //$NON-NLS-1$
    /**
     * Process area the place is created for; set only when the creation input's owner is a
     * ProcessAreaWrapper.
     */
    private ProcessAreaWrapper defaultArea;
    /**
     * Place being edited; set only in edit modes that have an input place. The item listener,
     * synchronizeToRepository, reloadFromRepository and dispose all read it, and
     * synchronizeToRepository does nothing while it is null.
     */
    private AbstractPlaceWrapper workspaceWrapper;
    /**
     * Connection to the edited place, installed from the loaded data in initForEdit's updateUI.
     * While set, this object listens on it; see setWorkspaceConnection.
     */
    private IWorkspaceConnection workspaceConnection;
    
    /**
     * Pending visibility edit; null means unchanged and getReadScope falls back to
     * originalReadScope.
     */
    private IReadScope readScope;
    private IReadScope originalReadScope;
    private ITeamRepository repository;
    /**
     * Pending owner override over originalOwner. A workspace owner must be a contributor and any
     * other owner a process area, as setOwner and setOriginalOwner assert.
     */
    private IAuditable owner;
    private IAuditable originalOwner;
    /**
     * True when loading the owner failed for lack of permission, so the editor can show that an
     * owner exists but cannot be read.
     */
    private boolean isOwnerInaccessible = false;
    /**
     * Project area of the team area that owns a stream, filled by loadFromRepository; the override
     * follows the same null-means-unchanged rule as owner.
     */
    private IAuditable parentOwner;
    private IAuditable originalParentOwner;
    /**
     * Flag only stored and read here, through setLoadOnSave and getLoadOnSave.
     */
    private boolean loadOnSave = false;
    /**
     * Components shown in the editor, as an observable set. The three lists that follow record how
     * this set differs from the repository.
     */
    private WritableSetWithListeners<ComponentEntry> components = new WritableSetWithListeners<ComponentEntry>();
    /**
     * Entries created in this session. Removing one of them drops it from this list instead of
     * queueing a repository removal.
     */
    private List<ComponentEntry> componentsToAdd = new ArrayList<ComponentEntry>();
    /**
     * Entries that exist in the repository and are to be removed; removals made for a replace are
     * never added here.
     */
    private List<ComponentEntry> componentsToRemove = new ArrayList<ComponentEntry>();
    /**
     * Existing entries whose data changed, queued by stateChanged(ComponentEntry) and skipped by
     * synchronizeToRepository when it refreshes names and details.
     */
    private List<ComponentEntry> componentsToUpdate = new ArrayList<ComponentEntry>();
    /**
     * Basis baselines of the place's current components, as fetched by loadFromRepository and
     * stored by initForEdit.
     */
    private List<IBaseline> allBases = new ArrayList<IBaseline>();

    // Place a new working copy is initialized from
    private AbstractPlaceWrapper originalPlace;

    /**
     * Flow targets shown in the editor, with addition, removal and update lists tracked like the
     * component lists.
     */
    private WritableSetWithListeners<CollaborationEntry> collaborations = new WritableSetWithListeners<CollaborationEntry>();
    private List<CollaborationEntry> collaborationsToAdd = new ArrayList<CollaborationEntry>();
    private List<CollaborationEntry> collaborationsToRemove = new ArrayList<CollaborationEntry>();
    private List<CollaborationEntry> collaborationsToUpdate = new ArrayList<CollaborationEntry>();
    
    /**
     * Default and current accept and deliver targets. Each refers to an entry of collaborations or
     * is null; removeCollaborations nulls any slot pointing at a removed entry.
     */
    private CollaborationEntry defaultIncomingCollaboration;
    private CollaborationEntry defaultOutgoingCollaboration;
    private CollaborationEntry currentIncomingCollaboration;
    private CollaborationEntry currentOutgoingCollaboration;

    /**
     * Editable string-valued custom attributes by name. originalCustomAttributes keeps the loaded
     * values so getCustomAttributesToAdd can diff against them, and customAttributesToRemove
     * collects deleted names.
     */
    private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
    private Map<String, Object> originalCustomAttributes = new HashMap<String, Object>();
    private Set<String> customAttributesToRemove = new HashSet<String>();

    // Used when operating off a snapshot. We retain the original
    // snapshot so it can be reloaded.
    private IBaselineSet originalSnapshot;

    // Owner chosen in this working copy, if different from the
    // owner of the snapshot.
    private IWorkspace snapshotOwner;
    
    // The original owner of the snapshot.
    private IWorkspace originalSnapshotOwner;

    // Fetched from the repository but cannot be modified
    private IAuditable snapshotCreator;

    // Guards adding and removing the repository listeners
    private final Object LISTENER_MUTEX = new Object();

    /**
     * Receives repository change events for the edited workspace, for every component and for the
     * edited snapshot. It only decides whether anything relevant changed and queues at most one
     * synchronization per batch; snapshot changes are reloaded directly.
     */
    protected ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            // Events are scanned first and one synchronization is queued at the end, however many
            // events arrived in this batch.
            boolean synchronizeToRepository = false, synchronizeComponents = false;
            for (Object o : events) {
                if (o instanceof ISharedItemChangeEvent) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
                    // Check whether a changed component is part of this working copy.
                    if (event.getSharedItem() instanceof IComponent) {
                        final IComponent changedComponent = (IComponent) event
                                .getSharedItem();
                        // Without a live shell there is no editor to refresh, so component events
                        // are ignored.
                        final Shell shell = getShell();
                        if (shell != null && !shell.isDisposed()) {
                            // The one-element array lets the Runnable run by syncExec hand its
                            // result back, because a local captured by an anonymous class must be
                            // final; syncExec waits, so the value is set before it is read.
                            final boolean[] existsInWorkingCopy = new boolean[1];
                            shell.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    if (!shell.isDisposed()
                                            && findMatchingEntry(changedComponent) != null) {
                                        existsInWorkingCopy[0] = true;
                                    }
                                }
                            });
                            // A component shown in this copy changed, so a refresh including
                            // components is needed and the rest of the batch need not be checked.
                            if( existsInWorkingCopy[0] ) { 
                                synchronizeToRepository = true;
                                synchronizeComponents = true;
                                break;
                            }
                        }
                    }
                    // Check to see if watched workspace was changed.
                    // Just refresh from repository.
                    if (event.getSharedItem() instanceof IWorkspace) {
                        AbstractPlaceWrapper wrapper = TeamPlaceWorkingCopy.this
                                .getWorkspaceWrapper();
                        if (wrapper != null) {
                            if (wrapper.getWorkspace().sameItemId(
                                    event.getSharedItem())) {
                                IWorkspace beforeState = (IWorkspace) event
                                        .getBeforeState();
                                IWorkspace afterState = (IWorkspace) event
                                        .getAfterState();
                                // A missing before or after state leaves nothing to compare, so
                                // the event is ignored.
                                if (beforeState != null && afterState != null) {
                                    // Refresh only when something the editor shows differs: the
                                    // name, the description compared with a null check, the owner
                                    // by item id, the read scope through ReadScopeUtils, or the
                                    // lock pattern property.
                                    boolean nameChanged = !beforeState.getName().equals(
                                            afterState.getName()), 
                                            descChanged = beforeState
                                                    .getDescription() == null ? afterState
                                                    .getDescription() != null
                                                    : !beforeState
                                                            .getDescription()
                                                            .equals(
                                                                    afterState
                                                                            .getDescription()), 
                                            ownerChanged = !beforeState.getOwner()
                                            .sameItemId(afterState.getOwner()),                       
                                    visibilityChanged = !ReadScopeUtils
                                            .equals(beforeState.getReadScope(),
                                                    afterState.getReadScope()),
                                            patternChanged = getAutoLockPatterns(beforeState) == null ? getAutoLockPatterns(afterState) != null
                                                : !getAutoLockPatterns(beforeState)
                                                        .equals(getAutoLockPatterns(afterState));
                                    if (nameChanged || descChanged
                                            || ownerChanged
                                            || visibilityChanged || patternChanged) {
                                        synchronizeToRepository = true;
                                    }
                                }
                            }
                        }
                    }
                    // Check to see if the watched snapshot was changed.
                    // Just refresh from repository.
                    if (event.getSharedItem() instanceof IBaselineSet) {
                        IBaselineSet snapshot = TeamPlaceWorkingCopy.this
                                .getOriginalSnapshot();
                        if (snapshot != null) {
                            if (snapshot.sameItemId(event.getSharedItem())) {
                                IBaselineSet beforeState = (IBaselineSet) event
                                        .getBeforeState();
                                IBaselineSet afterState = (IBaselineSet) event
                                        .getAfterState();
                                // A name, comment or owner change reloads through
                                // initForEditSnapshot(false), which refetches the snapshot but
                                // leaves the dirty flag as it is, so pending edits stay marked.
                                if (beforeState != null && afterState != null) {
                                    boolean nameChanged = !beforeState.getName()
                                            .equals(afterState.getName()), descChanged = beforeState
                                            .getComment() == null ? afterState
                                            .getComment() != null
                                            : !beforeState.getComment().equals(
                                                    afterState.getComment()), ownerChanged = !beforeState
                                            .getOwner().sameItemId(
                                                    afterState.getOwner());
                                    if (nameChanged || descChanged
                                            || ownerChanged) {
                                        initForEditSnapshot(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Collaborations are not reloaded from these events; flow table changes reach
            // handleEvents through the connection listener instead.
            if (synchronizeToRepository) {
                synchronizeToRepository(synchronizeComponents , false);
            }
        }
        
        // Reads the exclusive lock pattern property of a workspace, returning an empty string when
        // the key is absent or maps to null, so the caller can compare with equals.
        private String getAutoLockPatterns(IWorkspace ws) {
            Map<String, String> properties = ws.getProperties();
            if( properties.containsKey("exclusiveFileLockPattern") ) { //$NON-NLS-1$
                String patterns = properties.get("exclusiveFileLockPattern"); //$NON-NLS-1$
                if( patterns != null ) { 
                    return patterns;
                }
            }
            return ""; //$NON-NLS-1$
        }
    };

    /**
     * Component the editor should select when it opens, taken from the edit input.
     */
    private IComponentHandle componentToSelectHandle;


    /**
     * Handles workspace manager events about component owner and visibility changes; registered in
     * initForEdit. For each event, a component refresh is queued only if one category is a
     * component in the connection's current list and another is one of those two event names.
     */
    protected IListener ownerVizListener = new IListener() {
        public void handleEvents(List events) {
            for (Object obj : events) {
                IEvent event = (IEvent) obj;
                // Flags are reset per event, so each event is judged only on its own categories.
                boolean containsComponent = false, needsUpdate= false;
                List categories = event.getCategories();
                
                CATEGORY_LOOP: for (Object category : categories) {
                    // Both conditions already hold, so the rest of the categories need not be
                    // scanned.
                    if (containsComponent && needsUpdate) break CATEGORY_LOOP;
                    // Copied into a local so the null check and the calls below use the same
                    // connection even if the field changes meanwhile.
                    IWorkspaceConnection wc = workspaceConnection;
                    if (category instanceof IComponentHandle && wc != null) {
                        IComponentHandle component = (IComponentHandle) category;
                        // Lookup if the changed component exists in the current workspace
                        try {
                            List<IComponentHandle> currentComponents = wc.getComponents();
                            for (IComponentHandle wsComponent : currentComponents) {
                                if (component.sameItemId(wsComponent)) {
                                    containsComponent = true;
                                    // A category that matched a component cannot also be an event
                                    // name, so it moves straight to the next category.
                                    continue CATEGORY_LOOP;
                                }
                            }
                        } catch (TeamRepositoryException e) {
                            // A failed lookup is logged and the category is then only tested
                            // against the event names.
                            StatusUtil.log(StatusUtil.newStatus(this, e));
                        }
                    }
                    
                    if (category.equals("component_owner") || //$NON-NLS-1$
                            category.equals("component_visibility") ) { //$NON-NLS-1$
                        needsUpdate = true;
                    }
                }

                if (containsComponent && needsUpdate) {
                    synchronizeToRepository(true, false);
                }
            }
        }
    };


    /**
     * Folder placement taken from the creation or edit input; only stored and returned here.
     */
    private ITeamRepository folderRepo;
    private IItemContainerHandle parentFolder;
    private boolean addToRootFolder = false;


    /**
     * Loads from the input right away; init throws IllegalArgumentException for anything other
     * than a TeamPlaceEditorInput or SnapshotEditorInput. Most loading finishes later in queued
     * background operations.
     */
    public TeamPlaceWorkingCopy(Object input, IOperationRunner runner, Shell shell) {
        super(Messages.TeamPlaceWorkingCopy_name, runner, shell); 
        this.init(input);
    }

    public ProcessAreaWrapper getDefaultTeam() {
        return this.defaultArea;
    }

    /**
     * Goes through stateChanged, so choosing a team marks the copy dirty and revalidates it.
     */
    private void setDefaultTeam(ProcessAreaWrapper defaultArea) {
        this.defaultArea = defaultArea;
        stateChanged();
    }

    /**
     * Returns the pending owner if one was chosen, otherwise the owner loaded from the repository,
     * which may be null.
     */
    public IAuditable getOwner() {
        return (this.owner != null) ? this.owner : getOriginalOwner();
    }
    
    public boolean isOwnerInaccessible() {
        return this.isOwnerInaccessible; 
    }

    public IAuditable getParentOwner() {
        return (this.parentOwner != null) ? this.parentOwner : this.getOriginalParentOwner();
    }

    public IReadScope getReadScope() {
        return (this.readScope != null) ? this.readScope : getOriginalReadScope();
    }

    private IAuditable getOriginalOwner() {
        return originalOwner;
    }
    
    private IAuditable getOriginalParentOwner() {
        return originalParentOwner;
    }

    private IReadScope getOriginalReadScope() {
        return this.originalReadScope;
    }

    /**
     * Notifies OWNER only when the flag actually flips, so refreshes with the same value cause no
     * view updates; the flag does not mark the copy dirty.
     */
    public void setOwnerInaccessible(boolean isInaccessible) {
        boolean originalValue = this.isOwnerInaccessible;
        this.isOwnerInaccessible = isInaccessible;
        if (isInaccessible != originalValue) {            
            notifyListeners(PROPERTY.OWNER);
        }
    }

    /**
     * Choosing the original owner again turns the argument into null, so the override is cleared
     * instead of duplicating the original. Example: original A and override B; setOwner(A) becomes
     * null, which differs from B, so owner is cleared and getOwner returns A again while OWNER is
     * sent.
     */
    public void setOwner(IAuditable owner) {
        if ((originalOwner == null) ? owner == null : originalOwner
                .sameItemId(owner)) {
            owner = null;
        }
        // A workspace owner must be a contributor, and any other mode, snapshot included, requires
        // a process area.
        Assert.isLegal(owner == null
                || (isWorkspace() ? owner instanceof IContributor
                        : owner instanceof IProcessArea));
        // Compared by item id, so another handle to the same item is not treated as a change.
        if (this.owner == null ? owner != null : !this.owner.sameItemId(owner)) {
            IAuditable oldOwner = getOwner();
            this.owner = owner;
            stateChanged();
            // The copy is already dirty at this point; listeners hear OWNER only if the effective
            // owner returned by getOwner differs from before.
            if (oldOwner == null ? getOwner() != null : !oldOwner
                    .equals(getOwner())) {
                notifyListeners(PROPERTY.OWNER);
            }
        }
    }
    
    /**
     * Same revert-to-original rule as setOwner, restricted to project areas; a change of the
     * effective value is reported as VISIBILITY.
     */
    public void setParentOwner(IAuditable parentOwner) {
        if ((originalParentOwner == null) ? parentOwner == null : originalParentOwner
                .sameItemId(parentOwner)) {
            parentOwner = null;
        }
        Assert.isLegal(parentOwner == null
                || parentOwner instanceof IProjectArea);
        if (this.parentOwner == null ? parentOwner != null : !this.parentOwner.sameItemId(parentOwner)) {
            IAuditable oldParentOwner = getParentOwner();
            this.parentOwner = parentOwner;
            stateChanged();
            if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner
                    .equals(getParentOwner())) {               
                notifyListeners(PROPERTY.VISIBILITY);
            }
        }
    }    

    /**
     * Compares with the effective scope, so setting the current value is a no-op. Null clears the
     * override. Unlike the name and owner setters, passing a value equal to the original while an
     * override is pending stores that value as a new override instead of clearing it.
     */
    public void setReadScope(IReadScope newReadScope) {    
        if (ReadScopeUtils.equals(getReadScope(), newReadScope)) {
            return;
        }
        
        readScope = newReadScope;
        stateChanged();
        notifyListeners(PROPERTY.VISIBILITY);                        
    }    

    /**
     * Never null, because originalPlaceName starts empty and setOriginalPlaceName asserts
     * non-null.
     */
    public String getPlaceName() {
        return (placeName != null ? placeName : getOriginalPlaceName());
    }

    public String getOriginalPlaceName() {
        return originalPlaceName;
    }

    /**
     * Passing the original name or null clears the override. Example: original "Dev";
     * setPlaceName("Dev2") stores the override and sends PLACE_NAME; setPlaceName("Dev") turns
     * into null, clears it and sends PLACE_NAME again.
     */
    public void setPlaceName(String placeName) {
        if (originalPlaceName.equals(placeName)) {
            placeName = null;
        }
        if (placeName == null ? this.placeName != null : !placeName
                .equals(this.placeName)) {
            String oldPlaceName = getPlaceName();
            this.placeName = placeName;
            stateChanged();
            if (!oldPlaceName.equals(getPlaceName())) {
                notifyListeners(PROPERTY.PLACE_NAME);
            }
        }
    }
    
    /**
     * Updates the loaded value without marking the copy dirty, because it reflects the repository
     * rather than an edit. The caller must pass non-null text, and listeners hear DESCRIPTION only
     * if the shown text changes, which cannot happen while an override is pending.
     */
    private void setOriginalDescription(String text) {
        Assert.isNotNull(text);
        // Check to see if the description has changed
        if (!text.equals(originalDescription)) {
            String oldDesc = getDescription();
            originalDescription = text;
            if( !oldDesc.equals(getDescription()) ) { 
                notifyListeners(PROPERTY.DESCRIPTION);
            }
        }
    }    
    
    /**
     * Same rule as setOriginalDescription for the exclusive lock patterns: non-null text, no dirty
     * marking, and a notification only when the effective patterns change.
     */
    private void setOriginalAutoLockPatterns(String text) {
        Assert.isNotNull(text);        
        // Check to see if patterns have changed
        if (!text.equals(originalAutoLockPatterns)) {
            String oldPatterns = getAutoLockPatterns();
            originalAutoLockPatterns = text;
            if( !oldPatterns.equals(getAutoLockPatterns()) ) { 
                notifyListeners(PROPERTY.AUTO_LOCK_PATTERNS);
            }
        }
    }
    
    /**
     * Compares by reference, so a refetched copy of the same owner replaces the stored one; no
     * dirty marking, and OWNER is sent only if the effective owner changes.
     */
    private void setOriginalOwner(IAuditable owner) {
        Assert.isLegal(owner == null
                || (isWorkspace() ? owner instanceof IContributor
                        : owner instanceof IProcessArea));
        if (originalOwner != owner) {
            IAuditable oldOwner = getOwner();
            originalOwner = owner;
            if (oldOwner == null ? getOwner() != null : !oldOwner
                    .equals(getOwner())) {                
                notifyListeners(PROPERTY.OWNER);
            }
        }
    }    
    
    /**
     * Loaded parent project area; like the other original setters it never marks dirty and sends
     * VISIBILITY only if the effective value changes.
     */
    private void setOriginalParentOwner(IAuditable parentOwner) {
        Assert.isLegal(parentOwner == null
                || parentOwner instanceof IProjectArea);
        if (originalParentOwner != parentOwner) {
            IAuditable oldParentOwner = getParentOwner();
            originalParentOwner = parentOwner;
            if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner
                    .equals(getParentOwner())) {                
                notifyListeners(PROPERTY.VISIBILITY);
            }
        }
    }
    
    /**
     * Requires a non-null scope and stream or workspace mode, so it must not be called while
     * editing a snapshot.
     */
    private void setOriginalReadScope(IReadScope readScope) {
        Assert.isLegal(readScope != null);
        Assert.isLegal(isStream() || isWorkspace());
        if (!ReadScopeUtils.equals(originalReadScope, readScope)) {
            IReadScope oldReadScope = getReadScope();
            this.originalReadScope = readScope;
            if (oldReadScope == null ? getReadScope() != null : !ReadScopeUtils.equals(oldReadScope, getReadScope())) {
                notifyListeners(PROPERTY.VISIBILITY);
            }
        }
    }   
    
    /**
     * Loaded name; requires non-null text and sends PLACE_NAME only when getPlaceName returns
     * something different afterwards.
     */
    private void setOriginalPlaceName(String name) {
        Assert.isNotNull(name);
        // Check to see if the name was changed 
        if (!name.equals(originalPlaceName)) {
            String oldName = getPlaceName();
            originalPlaceName = name;
            if( !oldName.equals(getPlaceName()) ) {
                notifyListeners(PROPERTY.PLACE_NAME);                
            }
        }
    }

    

    public ITeamRepository getRepository() {
        return repository;
    }

    /**
     * Reference comparison; a different repository marks the copy dirty and revalidates, since
     * validity requires a repository.
     */
    public void setRepository(ITeamRepository server) {
        if (repository != server) {
            repository = server;
            stateChanged();
        }
    }

    public AbstractPlaceWrapper getWorkspaceWrapper() {
        return this.workspaceWrapper;
    }

    /**
     * Only stores the wrapper; listeners for it are registered by initForEdit and removed by
     * dispose.
     */
    public void setWorkspaceWrapper(AbstractPlaceWrapper workspaceWrapper) {
        this.workspaceWrapper = workspaceWrapper;
    }
    
    public IWorkspaceConnection getWorkspaceConnection() {
        return this.workspaceConnection;
    }
    
    /**
     * Moves this object's "components" and "flow table" listeners from the old connection to the
     * new one, so handleEvents hears only the current connection. Passing null, as dispose does,
     * only unregisters.
     */
    public void setWorkspaceConnection(IWorkspaceConnection newConnection) {
        IWorkspaceConnection oldConnection = this.workspaceConnection;
        if( oldConnection != null ) {
            oldConnection.removeGenericListener("components", this); //$NON-NLS-1$
            oldConnection.removeGenericListener("flow table", this); //$NON-NLS-1$
        }
        this.workspaceConnection = newConnection;
        if( newConnection != null ) {
            newConnection.addGenericListener("components", this); //$NON-NLS-1$
            newConnection.addGenericListener("flow table", this); //$NON-NLS-1$
        }
    }

    /**
     * Returns the live set; changing it directly bypasses the to-add, to-remove and to-update
     * lists.
     */
    public ISetWithListeners<ComponentEntry> getComponents() {
        return this.components;
    }

    /**
     * Creates an entry for a brand-new component with the given name and records it as an
     * addition; the returned entry is the stored one, so later edits to it show in the set.
     */
    public ComponentEntry addComponent(String name) {
        ComponentEntry entry = new ComponentEntry(name, false, repository,
                workspaceConnection);
        this.components.add(entry);
        this.componentsToAdd.add(entry);
        stateChanged();
        return entry;
    }
    
    /**
     * Removal started by the user. The return value is false only when the outgoing-changes
     * confirmation is declined; true can mean the removal was queued as a background job and has
     * not happened yet.
     */
    public boolean removeComponents( List<ComponentEntry> componentsToRemove ) {
        return removeComponents(componentsToRemove, false);
    }
    
    /**
     * Finds the shown entries for the wrappers' components and removes them for a replace without
     * asking whether to replace, though outgoing changes are still confirmed. Returns true when no
     * entry matched.
     */
    private boolean removeComponentsFromWrappersForReplace(Collection<? extends AbstractWrapper> componentsToRemove) {
        boolean rval = true;
        List<ComponentEntry> matching = new ArrayList<ComponentEntry>();
        for (AbstractWrapper wrapper : componentsToRemove) {
            IComponent component = WorkspaceUtil.getComponent(wrapper);
            if (component != null) {
                ComponentEntry entry = findMatchingEntry(component);
                if (entry != null) {
                    matching.add(entry);
                }
            }
        }
        if (!matching.isEmpty()) {
            rval = removeComponentsForReplace(matching);
        }
        
        return rval;
    }
    
    /**
     * forReplace true removes the entries from the editor only, without queueing repository
     * removals.
     */
    private boolean removeComponentsForReplace(List<ComponentEntry> componentsToRemove) {
        return removeComponents(componentsToRemove, true);
    }
    
    /**
     * Stops at the first component with undelivered changes.
     */
    private static boolean hasOutgoingChanges(IWorkspaceConnection wc, Collection<IComponentHandle> components) {
        for (IComponentHandle component : components) {
            if (WorkspaceUtil.hasUndeliveredChanges(wc, component, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the confirmation was declined. With no outgoing changes no prompt opens
     * and false is returned; the message is singular for exactly one component and plural
     * otherwise, and the title depends on whether this is a replace.
     */
    private static boolean cancelRemoveForOutgoingChanges(Shell shell, IWorkspaceConnection workspace, Collection<IComponentHandle> components, boolean forReplace) {
        boolean isOpCanceled = false;
        
        if (hasOutgoingChanges(workspace, components)) {
            // There are outgoing change sets.  Ask for confirmation
            String message = null;
            if (components.size() == 1) {
                message = Messages.DeleteComponentsInContributorPlaceAction_ComponentOutgoingChangeSetsDialogMessage;
            } else {
                message = Messages.DeleteComponentsInContributorPlaceAction_ComponentsOutgoingChangeSetsDialogMessage;
            }
            if (forReplace) {
                isOpCanceled = !DialogUtil.openConfirm(shell, Messages.TeamPlaceWorkingCopy_replaceComponentTitle, message, false);
            } else {
              // We use the same dialog title as delete in this case
              isOpCanceled = !DialogUtil.openConfirm(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, false);
            }
        }
        
        return isOpCanceled;
    }
    
    /**
     * Checks the selected components together with their hierarchy, because removing a parent
     * affects what sits below it. Entries without a backing component are new and skipped; when
     * none remain, or when there is no connection, there is nothing to check and false is
     * returned.
     */
    private boolean cancelRemoveForOutgoingChangesHierarchy(List<ComponentEntry> selectedComponentsToRemove, boolean forReplace) {
        IWorkspaceConnection wsConnection = getWorkspaceConnection();
        
        if (wsConnection == null) {
            return false;
        }

        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(selectedComponentsToRemove.size());
        for (ComponentEntry nextComponentEntry : selectedComponentsToRemove) {
            IComponent nextComponent = nextComponentEntry.getBackingComponentItem();
            if (nextComponent != null) {
                componentHandles.add(nextComponent);
            }
        }
        
        if (componentHandles.isEmpty()) {
            return false;
        }
        
        // The handles in the flattened map of the hierarchy result are the ones checked for
        // outgoing changes.
        IComponentHierarchyResult hierarchyResult = wsConnection.getComponentHierarchy(componentHandles);
        return cancelRemoveForOutgoingChanges(getShell(), wsConnection, hierarchyResult.getFlattenedElementsMap().values(), forReplace);
    }
    
    /**
     * Null or empty input is a no-op that reports success. A replace skips the hierarchy expansion
     * and the backup-baseline prompt and applies at once. A normal removal captures workspace and
     * working copy component maps here, expands the selection in a background job, and applies it
     * in updateUI after an optional prompt.
     */
    private boolean removeComponents(final List<ComponentEntry> selectedComponentsToRemove, final boolean forReplace) {
        if (selectedComponentsToRemove == null || selectedComponentsToRemove.isEmpty()) {
            return true;
        }
        
        // Check immediately for outgoing changes
        if (cancelRemoveForOutgoingChangesHierarchy(selectedComponentsToRemove, forReplace) ) {
            return false;
        }
            
        // If it's for replace, we will only need to check for outgoing changes as
        // we are not actually removing components and therefore should not check
        // for the necessity of the backup baseline.
        if (forReplace) {
            doRemoveComponents(selectedComponentsToRemove, forReplace);
            return true;
        }
            
        // Item ids of the components the connection currently holds; if it stays empty the
        // still-has-a-parent check in the job is skipped.
        final Map<UUID, IComponentHandle> componentsInWorkspace = new HashMap<UUID, IComponentHandle>();
        if (workspaceConnection != null) {
            try {
                for (Object o : workspaceConnection.getComponents()) {
                    if (o instanceof IComponentHandle) {
                        IComponentHandle component = (IComponentHandle) o;
                        componentsInWorkspace.put(component.getItemId(), component);
                    }
                }
            }
            catch (Exception e) {
                // just means we won't be able to show the notification in these cases
            }
        }

        // Entries without a backing component are new and have no item id, so they cannot take
        // part in hierarchy lookups.
        final Map<UUID, ComponentEntry> componentsInWorkingCopy = new HashMap<UUID, ComponentEntry>();
        for (ComponentEntry entry : this.components.toCollection()) {
            IComponent c = entry.getBackingComponentItem();
            if (c != null) {
                componentsInWorkingCopy.put(c.getItemId(), entry);
            }
        }
        
        ScmItemWorkingCopy.UIOperation<Collection<ComponentEntry>> op = new ScmItemWorkingCopy.UIOperation<Collection<ComponentEntry>>() {
            @Override
            protected Collection<ComponentEntry> runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                // Keyed by item id for backed entries and by the entry itself for unbacked ones,
                // so duplicates reached through several parents collapse while new entries are
                // kept.
                Map<Object, ComponentEntry> updatedComponentsToRemove = new HashMap<Object, ComponentEntry>();
                SubMonitor progress = SubMonitor.convert(monitor, 10);
                try {
                    Collection<UUID> existingComponents = new HashSet<UUID>();
                    for (ComponentEntry entry : selectedComponentsToRemove) {
                        IComponent c = entry.getBackingComponentItem();
                        if (c != null) {
                            existingComponents.add(c.getItemId());
                        }
                        else {
                            updatedComponentsToRemove.put(entry, entry);
                        }
                    }                        
                    // Only new entries were selected, so there is no hierarchy to expand and the
                    // selection is removed as chosen.
                    if (existingComponents.isEmpty()) {
                        return selectedComponentsToRemove;
                    }
                    
                    // Without an edit connection, a place created from another place uses that
                    // place's connection; with neither, the selection is removed unexpanded.
                    IWorkspaceConnection wc = workspaceConnection;
                    if (wc == null) {
                        AbstractPlaceWrapper origin = getOriginalPlace();
                        if (origin == null) {
                            return selectedComponentsToRemove;
                        }
                        wc = origin.getWorkspaceConnection(progress.newChild(10));                                
                    }
                    
                    // Hierarchy of the whole connection; determineUniqueHierarchy derives from the
                    // selected ids and the parent-to-children map which ids to remove.
                    IComponentHierarchyResult result = wc.getComponentHierarchy(null);
                    Collection<UUID> toRemoveIds = SubcomponentCommonUtils.determineUniqueHierarchy(existingComponents, result.getParentToChildrenMap());
                    
                    // Ids that have no entry in this copy are dropped, since only shown entries
                    // can be removed.
                    for (UUID id : toRemoveIds) {
                        ComponentEntry entry = componentsInWorkingCopy.get(id);
                        if (entry != null) {
                            updatedComponentsToRemove.put(id, entry);                        
                        }
                    }
                    
                    // Show a notification if a component about to be removed still has
                    // a parent in the workspace that is not being removed.
                    if( !componentsInWorkspace.isEmpty() ) {
                        // For each component to remove that the workspace holds, find a parent
                        // that the workspace holds, that has an entry and that is not itself being
                        // removed; the first such parent blocks the whole removal.
                        Map<UUID, Collection<IComponentHandle>> parentStructure = result.getChildToParentsMap();
                        
                        for (ComponentEntry toRemove : updatedComponentsToRemove.values()) {
                            IComponent componentToRemove = toRemove.getBackingComponentItem();
                            if( componentToRemove != null && componentsInWorkspace.containsKey(componentToRemove.getItemId())) {
                                Collection<IComponentHandle> parents = parentStructure.get(componentToRemove.getItemId());
                                // Check all the parents of this component to see
                                // if any will remain in the workspace
                                if( parents != null && !parents.isEmpty() ) {
                                    ComponentEntry parentComponentNotRemoved = null;
                                    for( IComponentHandle parent : parents ) { 
                                        if( componentsInWorkspace.containsKey(parent.getItemId()) &&
                                             !updatedComponentsToRemove.containsKey(parent.getItemId()) &&
                                             componentsInWorkingCopy.get(parent.getItemId()) != null  ) { 
                                            parentComponentNotRemoved = componentsInWorkingCopy.get(parent.getItemId());
                                            break;
                                        }
                                    }
                                    if( parentComponentNotRemoved != null ) {
                                        String dialogTitle = Messages.TeamPlaceWorkingCopy_CannotRemoveSubcomponentDialogTitle;
                                        String componentName = toRemove.getName();
                                        String parentName = parentComponentNotRemoved.getName();
                                        String dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_CannotRemoveSubcomponentDialogMessage, componentName, parentName);
                                        // Shows a blocking message, then returns an empty result,
                                        // so updateUI passes an empty collection and nothing is
                                        // removed.
                                        JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 4);
                                        return Collections.emptySet();
                                    }
                                }
                            }                              
                        }
                    }                 
                } catch (TeamRepositoryException e) {
                    // Repository failures end the job as an OperationFailedException carrying the
                    // status.
                    throw new OperationFailedException(
                            StatusUtil.newStatus(this, e));
                }
                finally {
                    progress.done();
                }
                 
                // The same entry may appear in the hierarchy multiple times 
                // because it was in more than one parent, so the entries were collected in a map
                return updatedComponentsToRemove.values();
            }
    
            @Override
            protected void updateUI(Collection<ComponentEntry> updatedComponentsToRemove) {
                // Removal continues only if the prompt is accepted or switched off by preference.
                if(promptForNoBackupBaselineOnRemove(selectedComponentsToRemove, updatedComponentsToRemove)) {
                    doRemoveComponents(updatedComponentsToRemove, forReplace);
                }
            }
        };
        op.enqueue(getOperationRunner(),
                Messages.TeamPlaceWorkingCopy_RemoveComponentHierarchyJobName);
        return true;
    }    

    /**
     * Warns only when the hierarchy expansion added components beyond the selection and the
     * preference is on. Example: one selected component pulling in one subcomponent gives sizes 1
     * and 2 and a message naming both; one selected with three extra gives the second message with
     * 3; two or more selected gives the third with the selected count.
     */
    protected boolean promptForNoBackupBaselineOnRemove(Collection<ComponentEntry> selectedComponentsToRemove,
            Collection<ComponentEntry> updatedComponentsToRemove) {
        boolean continueToRemoveComponents = true;
        if (updatedComponentsToRemove.size() > selectedComponentsToRemove.size()) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            String prefKey = "warn_no_backup_baseline_before_remove"; //$NON-NLS-1$
            boolean prompt = store.getBoolean(prefKey);
            if (prompt) {
                int selectedSize = selectedComponentsToRemove.size();
                int allSize = updatedComponentsToRemove.size();
                String dialogTitle = WarnWorkspaceUpdate.getNoBackupBaselineForRemoveTitle();
                String dialogMessage;

                if (selectedSize == 1) {
                    ComponentEntry selected = selectedComponentsToRemove.iterator().next();
                    IComponentHandle selectedComponentHandle = selected.getBackingComponentItem();

                    if (selectedComponentHandle != null && allSize == 2) {
                        Iterator iterator = updatedComponentsToRemove.iterator();
                        ComponentEntry component1 = (ComponentEntry) iterator.next();
                        ComponentEntry component2 = (ComponentEntry) iterator.next();
                        String selectedComponentName = selected.getName();

                        String subComponentName;
                        // The selected entry can be either of the two, so the other one is named
                        // as the subcomponent.
                        if (selectedComponentHandle.sameItemId(component1.getBackingComponentItem())) {
                            subComponentName = component2.getName();
                        } else {
                            subComponentName = component1.getName();
                        }

                        dialogMessage = NLS.bind(Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage1, selectedComponentName,
                                subComponentName);
                    } else {
                        dialogMessage = NLS.bind(Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage2, allSize - selectedSize);
                    }
                } else {
                    dialogMessage = NLS.bind(Messages.RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage3, selectedSize);
                }
                dialogMessage += "\n\n" + WarnWorkspaceUpdate.getNoBackupBaselineForRemovePluralMessage(); //$NON-NLS-1$

                String[] yesNoButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
                // Default button index 1 is No, so pressing Enter declines.
                MessageDialogWithToggle dialog = new MessageDialogWithToggle(getShell(), dialogTitle, null, dialogMessage, MessageDialog.WARNING, yesNoButtons, 1,
                        Messages.PreferencesListener_18, false);
                dialog.open();
                // Yes stores the inverted toggle, so ticking it turns future warnings off; No
                // stops the removal without touching the preference.
                if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                    store.setValue(prefKey, !dialog.getToggleState());
                } else {
                    continueToRemoveComponents = false;
                }
            }
        }
        return continueToRemoveComponents;
    }

    /**
     * Applies a removal to the set and the lists: an entry created in this session just leaves the
     * add list, while an existing one loses any pending update and, unless this is a replace, is
     * queued for removal.
     */
    private void doRemoveComponents( Collection<ComponentEntry> componentsToRemove, boolean forReplace) {
        if (componentsToRemove != null && componentsToRemove.size() > 0) {
            for (ComponentEntry entry : componentsToRemove) {
                 // For a replace, an entry with neither a source baseline nor a source component
                 // has its pending update discarded.
                 if( entry.getSourceBaseline() == null && entry.getSourceComponent() == null && forReplace ) { 
                     this.reset(entry);
                 }
                 if (this.componentsToAdd.contains(entry)) {
                     this.componentsToAdd.remove(entry);
                 } else {
                     this.componentsToUpdate.remove(entry);
                     if( !forReplace ) { 
                         this.componentsToRemove.add(entry);
                     }
                 }
            }    
            // Removed from the observable set after the lists are updated, so views see the final
            // state in one change.
            this.components.removeAll(componentsToRemove);
            stateChanged();
        }
    }

    private void reset( ComponentEntry entry) {
        this.componentsToUpdate.remove(entry);
    }

    /**
     * Returns the first problem in this order: no repository, empty name, name or description
     * rejected by the item validator, no owner outside snapshot mode, a stream owner from another
     * repository, then components to add from more than one repository. Passing every check
     * returns OK_STATUS.
     */
    public IStatus validateForSave() {
        if (getRepository() == null) {
            return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingRepo); 
        }
        if (getPlaceName().equals("")) { //$NON-NLS-1$
            return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingName); 
        }
        IStatus status = IItemValidator.INSTANCE.validateAttribute(
                IWorkspace.ITEM_TYPE, IWorkspace.NAME_PROPERTY,
                getPlaceName());
        if(!status.isOK())
            return StatusUtil.newStatus(this, status.getMessage());
        
        status = IItemValidator.INSTANCE.validateAttribute(
                IWorkspace.ITEM_TYPE, IWorkspace.DESCRIPTION_PROPERTY,
                description);
        if(!status.isOK())
            return StatusUtil.newStatus(this, status.getMessage());
        
        // A place must have an owner
        if (!isSnapshot() && getOwner() == null) {
            return StatusUtil.newStatus(this, Messages.TeamPlaceWorkingCopy_missingOwner); 
        }
        
        // A stream owner must be in the same repository
        if (getOwner() != null && isStream()
                && !getRepository().equals(getOwner().getOrigin())) {
            return StatusUtil.newStatus(this,
                    NLS
                            .bind(
                                    Messages.TeamPlaceWorkingCopy_repoDoesNotContainOwner,
                                    this.getMode().getType().getHeaderText()));
        }

        // A new entry's source is its baseline, else its component; entries with neither are empty
        // new components and bring no repository. Example: two baselines from repository A and a
        // component from B give a set of size 2 and the error.
        Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
        for (ComponentEntry entry : this.componentsToAdd) {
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
     * Runs the operation for the current mode with this copy as its input; problems are collected
     * and logged, not thrown.
     */
    public void save(IProgressMonitor monitor) throws CoreException {
        StatusCollector problems = new StatusCollector();        
        if ((this.isInMode(MODE.NEW_STREAM))) {
            (new NewStreamOperation(this)).run(monitor, problems);
        }
        else if( (this.isInMode(MODE.NEW_WORKSPACE)) ) {
            (new NewWorkspaceOperation(this)).run(monitor, problems);            
        } else if ((this.isInMode(MODE.EDIT_WORKSPACE) || this.isInMode(MODE.EDIT_STREAM))) {
            WarnUpdateUser problemHandler = new WarnUpdateUser(null , NLS.bind(Messages.TeamPlaceWorkingCopy_saving,
                    this.getPlaceName()));
            (new EditWorkspaceOperation(this, problemHandler)).run(monitor, problems);
        } else if( this.isInMode(MODE.EDIT_SNAPSHOT) ) { 
            (new EditSnapshotOperation(this)).run(monitor, problems);
        } else {
            // Assert.isTrue(false) fails for any mode not handled above, raising an assertion
            // failure with the message.
            Assert.isTrue(false, Messages.TeamPlaceWorkingCopy_unexpectedMode); 
        }
        if (!problems.getStatus().isOK()) {
            StatusUtil.log(problems.getStatus());
        }
    }

    /**
     * Turns a created place into an edited one, resets the pending change lists, forgets the
     * creation source and clears the dirty flag.
     */
    @Override
    protected void onSaved() {
        if (this.isInMode(MODE.NEW_STREAM)) {
            this.setMode(MODE.EDIT_STREAM);
        } 
        else if (this.isInMode(MODE.NEW_WORKSPACE)) {
            this.setMode(MODE.EDIT_WORKSPACE);            
        } 
            
        this.clearChangeTrackingData();
        this.setOriginalPlace(null);
        this.setDirty(false);
    }

    /**
     * Nothing to reload while creating, because no repository item exists yet. The reload queues
     * background fetches, so dirty is cleared now and cleared again by the load when it finishes.
     */
    public void refresh() {
        if (isCreation()) {
            return;
        }
        this.reloadFromRepository();
        this.clearChangeTrackingData();
        this.setDirty(false);
    }

    /**
     * Clears every override and empties the component and collaboration sets, then runs init again
     * with a fresh edit input for the same snapshot or workspace. The setters mark the copy dirty
     * along the way; refresh clears that afterwards.
     */
    private void reloadFromRepository() {
        // get rid of old data
        setPlaceName(null);
        setDescription(null);
        setOwner(null);
        setOwnerInaccessible(false);
        setSnapshotCreator(null);
        setSnapshotOwner(null);
        setParentOwner(null);
        setReadScope(null);
        this.collaborations.clear();
        this.components.clear();

        // Re-initialize
        if (this.isSnapshot()) {
            init(SnapshotEditorInput.newForEdit(this.getOriginalSnapshot()));
        } else {
            init(TeamPlaceEditorInput.newForEdit(this.getWorkspaceWrapper()));
        }
    }

    /**
     * Resets the component and collaboration tracking lists. Outside snapshot mode each shown
     * entry is also told it has been saved.
     */
    private void clearChangeTrackingData() {
        this.componentsToAdd.clear();
        this.componentsToRemove.clear();
        this.componentsToUpdate.clear();
        if (!isSnapshot()) {
            for (Object o : this.components) {
                if (o instanceof ComponentEntry) {
                    ComponentEntry entry = (ComponentEntry) o;
                    entry.onSaved();
                }
            }
        }
        this.collaborationsToAdd.clear();
        this.collaborationsToRemove.clear();
        this.collaborationsToUpdate.clear();
    }

    public MODE getMode() {
        return this.mode;
    }

    public boolean isInMode(MODE mode) {
        if (this.mode == mode) {
            return true;
        }
        return false;
    }

    private void setMode(MODE newMode) {
        this.mode = newMode;
    }

    /**
     * In creation modes shows the kind's "new" label when it has one, otherwise the current place
     * name.
     */
    public String getNameableName() {
        if (this.mode.isCreation()) {
            String name = this.mode.getType().getCreationNameableName();
            if (name != null)
                return name;
        }
        return getPlaceName();

    }

    public ImageDescriptor getNameableImage() {
        return this.mode.getType().getNameableImage();
    }

    private void init(Object input) {
        if (input instanceof TeamPlaceEditorInput) {
            doInit((TeamPlaceEditorInput) input);
        } else if (input instanceof SnapshotEditorInput) {
            doInit((SnapshotEditorInput) input);
        } else {
            throw new IllegalArgumentException(
                    Messages.TeamPlaceWorkingCopy_wrongInput); 
        }
    }

    /**
     * Creation picks a mode, sets the owner and a default read scope from the owner kind (process
     * area scope for a team, public scope for a contributor), lets an explicit input scope win,
     * records a source place or snapshot and starts initForCreation. Editing picks a mode, records
     * the wrapper and name, and starts initForEdit.
     */
    private void doInit(TeamPlaceEditorInput input) {
        this.repository = input.getRepository();      
        setFolderRepo(input.getRepository());
        setParentFolder(input.getParentFolder());
        setShouldAddToRootFolder(input.shouldAddToRootFolder());
        this.setFolderOwner(input.getFolderOwner());
        
        
        if (input.isCreation()) {
            IReadScope o = null;
            if( input.isStream() ) {
                setMode(MODE.NEW_STREAM);
            }
            else {
                setMode(MODE.NEW_WORKSPACE);
            }

            if (input.getOwner() instanceof ProcessAreaWrapper) {
                ProcessAreaWrapper tw = (ProcessAreaWrapper) input.getOwner();
                this.setDefaultTeam(tw);
                setOwner((IAuditable) tw.getItem());
                o = IReadScope.FACTORY.createProcessAreaScope();
            }
            if (input.getOwner() instanceof ContributorWrapper) {
                ContributorWrapper cw = (ContributorWrapper) input.getOwner();
                this.setOwner(cw.getContributor());
                o = IReadScope.FACTORY.createPublicScope();
            }
            
            if( input.getReadScope() != null ) { 
                o = input.getReadScope();            
            }

            // A source place or snapshot decides what initForCreation copies; a source place takes
            // precedence when the input has both.
            if (input.getPlace() != null) {
                this.setOriginalPlace(input.getPlace());
            } else if (input.getOriginalSnapshot() != null) {
                this.setOriginalSnapshot(input.getOriginalSnapshot());
            } else {
                this.setDirty(false);
            }

            this.setReadScope((IReadScope) o);            

            initForCreation();
        } else {
            if( input.isStream() ) {
                setMode(MODE.EDIT_STREAM);
            }
            else {
                setMode(MODE.EDIT_WORKSPACE);
            }

            AbstractPlaceWrapper place = input.getPlace();
            if (place != null) {
                this.setWorkspaceWrapper(place);
                this.setOriginalPlaceName(place.getWorkspace().getName());
                this.setRepository(place.getRepository());
                if (input.getComponentToSelect() != null) {
                    this.setComponentToSelectHandle(input.getComponentToSelect()
                            .getComponent());
                }
            }
            initForEdit();
            this.setDirty(false);
        }
        // Validity is computed once here; later edits recompute it through stateChanged.
        setValid(checkValid());
    }

    public IComponentHandle getComponentToSelectHandle() {
        return componentToSelectHandle;
    }

    private void setComponentToSelectHandle(
            IComponentHandle componentHandle) {
        this.componentToSelectHandle = componentHandle;
    }

    /**
     * The repository is the snapshot's origin. initForEditSnapshot(true) fetches the details in
     * the background and clears the dirty flag when it has applied them.
     */
    private void doInit(SnapshotEditorInput input) {
        this.setMode(MODE.EDIT_SNAPSHOT);
        this.repository = (ITeamRepository) input.getSnapshot().getOrigin();
        this.setOriginalSnapshot(input.getSnapshot());
        initForEditSnapshot(true);
        this.setDirty(false);
        setValid(checkValid());
    }

    public AbstractPlaceWrapper getOriginalPlace() {
        return originalPlace;
    }

    private void setOriginalPlace(AbstractPlaceWrapper wrapper) {
        this.originalPlace = wrapper;
    }

    public IBaselineSet getOriginalSnapshot() {
        return this.originalSnapshot;
    }

    private void setOriginalSnapshot(IBaselineSet snapshot) {
        this.originalSnapshot = snapshot;
    }

    /**
     * A source snapshot contributes its baselines and its name; a source place is copied by
     * initializeFromOriginal. A creation without either starts empty.
     */
    private void initForCreation() {
        IBaselineSet snapshot = getOriginalSnapshot();
        if (snapshot != null) {
            addComponentsFromSnapshot(snapshot, false, false);
            // The name is set immediately, while the baselines are still being fetched in the
            // background.
            setPlaceName(snapshot.getName());
        } else if (getOriginalPlace() != null) {       
                this.initializeFromOriginal(getOriginalPlace(), false);
                stateChanged();
        }
    }

    /**
     * Shows the cached name and comment at once, then a background job registers the item
     * listener, logs in if needed and refetches the snapshot, its creator, its owner workspace and
     * its baselines; updateUI applies them. initSnapshot decides whether dirty is cleared
     * afterwards, so a reload started by the listener keeps pending edits marked.
     */
    private void initForEditSnapshot(final boolean initSnapshot) {
        final IBaselineSet snapshot = getOriginalSnapshot();
        setOriginalPlaceName(snapshot.getName());
        setOriginalDescription(snapshot.getComment());

        UIOperation<Object[]> op = new UIOperation<Object[]>() {
            @Override
            protected Object[] runInBackground(IProgressMonitor monitor,
                    IStatusCollector problems)
                    throws OperationFailedException {
                try {
                    ITeamRepository repo = (ITeamRepository) snapshot
                            .getOrigin();
                    // Registration happens under the mutex and is skipped once dispose has nulled
                    // the listener.
                    synchronized (LISTENER_MUTEX) {
                        if(itemListener != null) {
                            repo.itemManager().addItemChangeListener(snapshot, itemListener);
                        }
                    }
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    if (!repo.loggedIn()) {
                        repo.login(progress.newChild(5));
                    }

                    // Resets the budget whether or not login consumed its 5 units; later children
                    // take 10, 5 and, when there is an owner, 10 before the final 75 go to the
                    // baselines.
                    progress.setWorkRemaining(100);
                    IBaselineSet refreshedSnapshot = (IBaselineSet) repo
                            .itemManager().fetchCompleteItem(
                                    snapshot.getItemHandle(),
                                    IItemManager.REFRESH, progress.newChild(10));                    
                    // The refreshed item replaces the stored snapshot, so later reloads and
                    // dispose use it.
                    setOriginalSnapshot(refreshedSnapshot);
                    setOriginalPlaceName(refreshedSnapshot.getName());
                    setOriginalDescription(refreshedSnapshot.getComment());
                    
                    IAuditable snapshotCreator = (IAuditable) repo
                            .itemManager().fetchCompleteItem(
                                    refreshedSnapshot.getCreator(),
                                    IItemManager.DEFAULT, progress.newChild(5));
                    
                    IWorkspaceHandle snapshotOwnerHandle = refreshedSnapshot.getOwner();
                    IWorkspace snapshotOwner = null;
                    if (snapshotOwnerHandle != null) {
                        try {
                            snapshotOwner = (IWorkspace) repo
                                    .itemManager().fetchCompleteItem(
                                            snapshotOwnerHandle,
                                            IItemManager.REFRESH, progress.newChild(10));
                        } catch (TeamRepositoryException e) {
                            // The owner workspace could not be fetched; leave it unset
                        }
                    }
                    progress.setWorkRemaining(75);
                    List<BaselineWrapper> snapshotBaselines = fetchBaselinesFromSnapshot(refreshedSnapshot, progress.newChild(75));
                    // Results reach updateUI as an Object array in a fixed order: snapshot,
                    // creator, owner workspace (possibly null), baseline wrappers.
                    return new Object[] { refreshedSnapshot, snapshotCreator, snapshotOwner, snapshotBaselines };
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(Object[] arr) {
                IBaselineSet snapshot = (IBaselineSet) arr[0];
                setOriginalPlaceName(snapshot.getName());
                setOriginalDescription(snapshot.getComment());
                
                IAuditable snapshotCreator = (IAuditable) arr[1];
                setSnapshotCreator(snapshotCreator);
                IWorkspace snapshotOwner = (IWorkspace) arr[2];
                setOriginalSnapshotOwner(snapshotOwner);
                // The field is cleared first because the local list declared next shadows it for
                // the rest of the method; addComponentsFromWrappers then rebuilds the set and
                // records the entries in componentsToAdd.
                components.clear();
                List<BaselineWrapper> components = (List<BaselineWrapper>) arr[3];
                addComponentsFromWrappers(components, false);
                // Snapshot custom attributes replace both the editable map and the originals.
                setCustomAttributes(snapshot.getCustomAttributes());
                if( initSnapshot ) { 
                    setDirty(false);
                }
            }
        };
        op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_fetchingSnapshot); 
    }

    public IAuditable getSnapshotCreator() {
        return snapshotCreator;
    }

    /**
     * Updates only when the creator's item id differs from the stored one, then marks dirty and
     * sends SNAPSHOT_CREATOR.
     */
    private void setSnapshotCreator(IAuditable creator) {
        if ((this.snapshotCreator == null && creator != null)
                || this.snapshotCreator != null
                && !this.snapshotCreator.sameItemId(creator)) {
            this.snapshotCreator = creator;
            stateChanged();
            notifyListeners(PROPERTY.SNAPSHOT_CREATOR);
        }
    }

    public IWorkspace getOriginalSnapshotOwner() {
        return this.originalSnapshotOwner;
    }
    
    /**
     * Replaced whenever no original is stored or the ids differ. Listeners hear SNAPSHOT_OWNER
     * only if the effective owner changes, which cannot happen while an override is pending. No
     * dirty marking.
     */
    private void setOriginalSnapshotOwner(IWorkspace snapshotOwner) {
        if (originalSnapshotOwner == null || !originalSnapshotOwner.sameItemId(snapshotOwner)) {
            IWorkspace oldOwner = getSnapshotOwner();
            originalSnapshotOwner = snapshotOwner;
            if (oldOwner == null && getSnapshotOwner() != null || oldOwner != null && !oldOwner.sameItemId(getSnapshotOwner())) {
                notifyListeners(PROPERTY.SNAPSHOT_OWNER);
            } 
        }        
    }

    public IWorkspace getSnapshotOwner() {
        return (this.snapshotOwner != null) ? this.snapshotOwner : getOriginalSnapshotOwner();
    }
    
    /**
     * Picking the original owner again clears the override. Any change marks dirty, and
     * SNAPSHOT_OWNER is sent only if the effective owner differs by item id.
     */
    public void setSnapshotOwner(IWorkspace newSnapshotOwner) {
        if (originalSnapshotOwner != null && originalSnapshotOwner.sameItemId(newSnapshotOwner)) {
            newSnapshotOwner = null;
        }
        
        if ((this.snapshotOwner == null && newSnapshotOwner != null) || (this.snapshotOwner != null && !this.snapshotOwner.sameItemId(newSnapshotOwner))) {
            IWorkspace oldOwner = getSnapshotOwner();
            this.snapshotOwner = newSnapshotOwner;
            stateChanged();
            if (oldOwner == null && getSnapshotOwner() != null || oldOwner != null && !oldOwner.sameItemId(getSnapshotOwner())) {
                notifyListeners(PROPERTY.SNAPSHOT_OWNER);
            }
        }
    }

    /**
     * Copies a source place into a new one in the background. Components are always copied; name,
     * owner, visibility, description, collaborations and, for streams, lock patterns are copied
     * only for a duplication, which means the source is the same kind as the new place. A
     * duplicated workspace is owned by the logged-in contributor, a duplicated stream by the
     * source's owner.
     */
    private void initializeFromOriginal(
            final AbstractPlaceWrapper originalWorkspace,
            final boolean notifyStateChanged) {
        final boolean isDuplication = this.isStream() == originalWorkspace
                .getWorkspace().isStream();
        UIOperation<WorkspaceData> op = new UIOperation<TeamPlaceWorkingCopy.WorkspaceData>() {
            protected WorkspaceData runInBackground(IProgressMonitor monitor,
                    IStatusCollector problems)
                    throws OperationFailedException {
                try {
                    // Loads with refresh and components, and with collaborations only for a
                    // duplication.
                    return loadFromRepository(originalWorkspace, true, true, isDuplication, monitor);
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(
                            StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(WorkspaceData workspaceData) {
                List<WorkspaceComponentWrapper> wrappers = new ArrayList<WorkspaceComponentWrapper>();
                for (ComponentWrapper originalComponent : workspaceData
                        .getComponents()) {
                    // Each component is wrapped with the source connection, so the new entries
                    // refer back to the source place.
                    WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper
                            .newWrapper(workspaceData.getConnection(),
                                    originalComponent.getComponent());
                    wrappers.add(wrapper);
                }
                addComponentsFromWrappers(wrappers, notifyStateChanged);
                if (isDuplication) {
                    setPlaceName(NLS.bind(
                            Messages.TeamPlaceWorkingCopy_duplicateOf,
                            workspaceData.getName()));
                    setOwner((TeamPlaceWorkingCopy.this.isWorkspace()) ? repository
                            .loggedInContributor()
                            : workspaceData.getOwner());
                    // A workspace owner is the logged-in contributor and so is readable; a stream
                    // takes the source's inaccessible flag.
                    setOwnerInaccessible(TeamPlaceWorkingCopy.this.isWorkspace() ? false : workspaceData.isOwnerInaccessible());
                    setReadScope(workspaceData.getReadScope());
                    setDescription(workspaceData.getDescription());
                    setCollaborations(workspaceData);                    
                    // Every copied collaboration is queued as an addition, so the new place gets
                    // the same flow targets on save.
                    collaborationsToAdd.addAll(collaborations.toCollection());
                    // Collaborations are not marked for removal; only the 
                    // initial collaborations are added to the list of 
                    // collaborations to add.                    
                    if( isStream() ) {
                        setAutoLockPatterns(workspaceData.getAutoLockPatterns());
                    }
                }
            }
        };
        String jobName = (isStream()) ?
                Messages.TeamPlaceWorkingCopy_InitializingNewStreamJobName :
                Messages.TeamPlaceWorkingCopy_InitializingNewWorkspaceJobName; 
        op.enqueue(getOperationRunner(), jobName);
    }

    /**
     * Loads the place with refresh, components and collaborations, then registers the item
     * listener for the workspace and for every component, and the owner/visibility listener on the
     * workspace manager, before returning. updateUI installs the connection and the originals and
     * rebuilds the component entries.
     */
    private void initForEdit() {
        final AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
        UIOperation<WorkspaceData> op = new UIOperation<TeamPlaceWorkingCopy.WorkspaceData>() {
            protected WorkspaceData runInBackground(IProgressMonitor reporter,
                    IStatusCollector problems)
                    throws OperationFailedException {
                try {
                    WorkspaceData result = loadFromRepository(wrapper, true, true, true, reporter);
                    ITeamRepository repoToListenTo = wrapper.getRepository();
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repoToListenTo);
                    synchronized (LISTENER_MUTEX) {
                        if (itemListener != null) {
                            repoToListenTo.itemManager().addItemChangeListener(wrapper.getWorkspace(), itemListener);
                            // Listen to changes on all components, not only those of this workspace
                            repoToListenTo.itemManager().addItemChangeListener(IComponent.ITEM_TYPE, itemListener);
                        }
                        if (ownerVizListener != null) {
                            wm.addGenericListener("component_owner", ownerVizListener); //$NON-NLS-1$
                            wm.addGenericListener("component_visibility", ownerVizListener); //$NON-NLS-1$
                        }
                    }
                    return result;
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(
                            StatusUtil.newStatus(this, e));
                }
            }
            
            @Override
            protected void updateUI(WorkspaceData workspaceData) {
                // A null result brings no data, so nothing is applied.
                if (workspaceData == null) {
                    return;
                }
                
                // Installed first, so the entries built below and later handleEvents calls use
                // this connection.
                setWorkspaceConnection(workspaceData.getConnection());                
                setOriginalPlaceName(workspaceData.getName());
                setOriginalOwner(workspaceData.getOwner());
                setOwnerInaccessible(workspaceData.isOwnerInaccessible());
                setOriginalParentOwner(workspaceData.getParentOwner());
                setOriginalReadScope(workspaceData.getReadScope());
                setOriginalDescription(workspaceData.getDescription());
                setOriginalAutoLockPatterns(workspaceData.getAutoLockPatterns());
                setCollaborations(workspaceData);
                setAllBases(workspaceData.getAllBases());               
                
                setCustomAttributes(workspaceData.getConnection().getResolvedWorkspace().getCustomAttributes());
                                
                for (ComponentWrapper component : workspaceData.getComponents()) {
                	ComponentDetails details = workspaceData.getComponentDetails().get(component);                    

                    ComponentEntry componentEntry = new ComponentEntry(component, repository, workspaceConnection);
                    if (details != null) {
                        componentEntry.setDetails(details);
                    }
                    components.add(componentEntry);
                }
                // The loaded state counts as unchanged even if earlier setter calls, such as those
                // in reloadFromRepository, had marked the copy dirty.
                setDirty(false);
            }
        };
        op.enqueue(
                getOperationRunner(),
                NLS.bind(
                        Messages.TeamPlaceWorkingCopy_loading, wrapper.getWorkspace().getName()));
    }
    
    /**
     * Replaces both maps with the string-valued entries of the given map; values of other types
     * are neither shown nor compared. Always sends CUSTOM_ATTRIBUTES.
     */
    @SuppressWarnings("unchecked")
    protected void setCustomAttributes(Map<String, Object> attributes) {
        customAttributes.clear(); 
        originalCustomAttributes.clear();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            if( entry.getValue() instanceof String ) { 
                customAttributes.put(entry.getKey(), new CustomAttributeEntry(entry.getKey(), (String) entry.getValue()));
                originalCustomAttributes.put(entry.getKey(), entry.getValue());
            }
        }
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }

    /**
     * Merges the repository state into the open copy: originals are replaced while overrides stay,
     * so local edits survive. Does nothing without a workspace wrapper, as while creating a place.
     */
    private void synchronizeToRepository(final boolean syncComponents, final boolean syncCollabs) {
        final AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
        if (wrapper == null) {
            return;
        }
        UIOperation<WorkspaceData> op = new UIOperation<TeamPlaceWorkingCopy.WorkspaceData>() {
            protected WorkspaceData runInBackground(IProgressMonitor reporter,
                    IStatusCollector problems)
                    throws OperationFailedException {
                try {
                    // No refresh flag, so items may come from the cache.
                    return loadFromRepository(wrapper, false, syncComponents, syncCollabs, reporter);
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(
                            StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(WorkspaceData workspaceData) {
                if( workspaceData == null ) {
                    return;
                }
                setOriginalPlaceName(workspaceData.getName());
                setOriginalDescription(workspaceData.getDescription());
                setOriginalOwner(workspaceData.getOwner());
                setOwnerInaccessible(workspaceData.isOwnerInaccessible());
                setOriginalReadScope(workspaceData.getReadScope());
                // Lock patterns and the parent owner are synchronized only for streams.
                if( isStream() ) {
                    setOriginalAutoLockPatterns(workspaceData.getAutoLockPatterns());
                    setOriginalParentOwner(workspaceData.getParentOwner());
                }
                if (syncComponents) {
                    List<ComponentEntry> loadedComponents = new ArrayList<ComponentEntry>();
                    IWorkspaceConnection wc = workspaceData.getConnection();
                    
                    // Only components with fetched details and a connection become entries; any
                    // other component counts as absent below.
                    for (ComponentWrapper component : workspaceData.getComponents()) {
                        ComponentDetails details = workspaceData.getComponentDetails().get(component);
                        if (details != null && wc != null) {
                        	ComponentEntry componentEntry = new ComponentEntry(component, repository, wc);
                            componentEntry.setDetails(details);
                            loadedComponents.add(componentEntry);
                        }
                    }
                    
                    List<ComponentEntry> toRemove = new ArrayList<ComponentEntry>();
                    // Entries still in the repository take its name and details unless they have a
                    // pending update; entries gone from the repository are dropped unless they
                    // were added locally.
                    for (ComponentEntry componentEntry : components.toCollection()) {
                        SameComponentItemId component = new SameComponentItemId(componentEntry);
                        if (CollectionUtil.contains(loadedComponents, component)) {
                            ComponentEntry findFirst = (ComponentEntry) CollectionUtil.findFirst(
                                            loadedComponents, component);
                            if (!CollectionUtil.contains(componentsToUpdate, component)) {
                                componentEntry.setName(findFirst.getName());
                                componentEntry.setDetails(findFirst.getDetails());                                
                            }
                        }
                        else {
                            if (!CollectionUtil.contains(componentsToAdd, component)) {
                                toRemove.add(componentEntry);
                            }
                        }
                    }
                    // A queued removal whose component the repository no longer has needs no
                    // removal any more, so it is dropped as well.
                    for (ComponentEntry componentEntry : componentsToRemove) {
                        if (!CollectionUtil.contains(loadedComponents, new SameComponentItemId(componentEntry))) {
                            toRemove.add(componentEntry);
                        }
                    }
                    for (ComponentEntry componentEntry : toRemove) {
                        components.remove(componentEntry);
                        componentsToRemove.remove(componentEntry);
                        componentsToUpdate.remove(componentEntry);
                    }
                    // Repository components not yet shown are added unless queued for removal, so
                    // a locally removed component stays removed.
                    for (ComponentEntry componentEntry : loadedComponents) {
                        IFilter<ComponentEntry> tester = new SameComponentItemId(componentEntry);
                        if (!CollectionUtil.contains(componentsToRemove, tester) && !CollectionUtil.contains(components.toCollection(), tester)) {
                            components.add(componentEntry);
                        }
                    }
                    
                    // A component that is newly added to a place may already
                    // exist in the repository after a refresh. It then has to
                    // be dropped from the "to add" list and replaced by the
                    // persisted entry.                    
                    Iterator<ComponentEntry> compIter = componentsToAdd.iterator();
                    // Matching uses SameComponentItemId, so a new entry without a backing
                    // component only matches itself and stays in the add list.
                    while( compIter.hasNext() ) { 
                        ComponentEntry componentToAdd = compIter.next();
                        ComponentEntry persistedComponent = 
                            (ComponentEntry) CollectionUtil.findFirst(loadedComponents, new SameComponentItemId(componentToAdd));
                        if( persistedComponent != null ) {
                            compIter.remove();
                            components.remove( componentToAdd );
                            components.add( persistedComponent );
                        }
                    }                    
                }
                // Collaborations are rebuilt from the repository, discarding pending collaboration
                // edits and tracking lists.
                if (syncCollabs) {
                    collaborations.clear();
                    collaborationsToAdd.clear();
                    collaborationsToRemove.clear();
                    collaborationsToUpdate.clear();
                    setCollaborations(workspaceData);
                }
            }
        };
        op.enqueue(getOperationRunner(), 
                NLS.bind(Messages.TeamPlaceWorkingCopy_updating, wrapper.getWorkspace().getName()));
    }

    /**
     * Gathers everything the editor shows into one WorkspaceData and is meant for background jobs.
     * The budget of 100 is split as 5 login, 10 connection, 10 owner, 50 per-repository fetch
     * loop, 5 parent owner, 10 basis baselines and 10 component details.
     */
    private static WorkspaceData loadFromRepository(
            AbstractPlaceWrapper workspaceWrapper, boolean refresh, boolean loadComponents, boolean loadCollabs, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = workspaceWrapper.getRepository();
        if (!repo.loggedIn()) {
            repo.login(progress.newChild(5));
        }

        progress.setWorkRemaining(95);
        IWorkspaceConnection connection = workspaceWrapper
                .getWorkspaceConnection(progress.newChild(10), refresh);

        String name = connection.getName();
        String description = connection.getDescription();
        // Null description and lock patterns become empty strings, matching the non-null originals
        // the setters require.
        if (description == null) {
            description = ""; //$NON-NLS-1$
        }
        String autoLockPatterns = connection.getExclusiveFileLockPatterns();
        if( autoLockPatterns == null ) { 
            autoLockPatterns = ""; //$NON-NLS-1$
        }
        IAuditable owner = null;
        boolean isOwnerInaccessible = false;
        // A permission failure marks the owner inaccessible; a missing owner leaves it null
        // without that mark.
        try {
            owner = (IAuditable) repo.itemManager().fetchCompleteItem(
                    connection.getOwner(), IItemManager.DEFAULT,
                    progress.newChild(10));
        } catch (PermissionDeniedException e) {
            isOwnerInaccessible = true;
        } catch (ItemNotFoundException e) {
        }


        progress.setWorkRemaining(75);
        // Flow target handles grouped by their repository. The local repository is always present,
        // so the loop below fetches the components even when there are no collaborations.
        Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> collaborationHandles = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
        collaborationHandles.put(repo, new HashMap<UUID, IWorkspaceHandle>());
        // Direction bits per target: 1 for accept, 2 for deliver. Example: a workspace that is
        // both accepted from and delivered to gets 1, then 1 | 2 = 3; one only delivered to gets
        // 2.
        Map<UUID, Integer> collaborationFlowDirection = new HashMap<UUID, Integer>();
        
        IFlowTable flowTable = null;
        if (loadCollabs) {
            flowTable = connection.getFlowTable();
            for (Object o1 : flowTable.acceptSources()) {
                if (o1 instanceof IFlowEntry) {
                    IFlowEntry flowEntry = (IFlowEntry) o1;
                    addCollaboration(repo, flowEntry, collaborationHandles);
                    if( flowEntry.getFlowNode() instanceof IWorkspaceHandle ) { 
                        // incoming flow
                        collaborationFlowDirection.put(flowEntry.getFlowNode().getItemId(), 1);
                    }
                }
            }
            for (Object o1 : flowTable.deliverTargets()) {
                if (o1 instanceof IFlowEntry) {
                    IFlowEntry flowEntry = (IFlowEntry) o1;
                    addCollaboration(repo, flowEntry, collaborationHandles);
                    if( flowEntry.getFlowNode() instanceof IWorkspaceHandle ) { 
                        // add outgoing flow
                        Integer flowDirection = collaborationFlowDirection.get(flowEntry.getFlowNode().getItemId());
                        flowDirection = (flowDirection != null) ? 
                                (flowDirection | 2) :  
                                    2;
                         collaborationFlowDirection.put(flowEntry.getFlowNode().getItemId(), flowDirection);
                    }
                }
            }
        }

        List<ComponentWrapper> componentWrappers = new ArrayList<ComponentWrapper>();
        Map<IWorkspaceHandle, IWorkspace> workspaces = new HashMap<IWorkspaceHandle, IWorkspace>();
        SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(
                collaborationHandles.size());
        for (Map.Entry<ITeamRepository, Map<UUID, IWorkspaceHandle>> entry : collaborationHandles
                .entrySet()) {
            ITeamRepository tr = entry.getKey();
            List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>(entry
                    .getValue().values());
            Map<UUID, IWorkspace> fetchedWorkspaces = new HashMap<UUID, IWorkspace>(workspaceHandles.size());
            
            // Local repository: components and local flow targets are fetched in one call, with
            // REFRESH when refresh is set and DEFAULT otherwise.
            if( tr == repo ) {
                List<IItemHandle> handlesToFetch = new ArrayList<IItemHandle>();
                List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(
                        connection.getComponents().size());
                for (Object o1 : connection.getComponents()) {
                    if (o1 instanceof IComponentHandle) {
                        componentHandles.add((IComponentHandle) o1);
                    }
                }
                handlesToFetch.addAll(componentHandles);
                handlesToFetch.addAll(workspaceHandles);
                
                int refreshFlag = (refresh) ? IItemManager.REFRESH : IItemManager.DEFAULT;
                List fetchedItems = tr.itemManager().fetchCompleteItems(
                        handlesToFetch, refreshFlag,
                        loopProgress.newChild(1));
                for (Object o1 : fetchedItems) {
                    if (o1 instanceof IComponent) {
                        IComponent component = (IComponent) o1;
                        componentWrappers.add(new ComponentWrapper(tr, component));
                    } else if( o1 instanceof IWorkspace ) { 
                        IWorkspace workspace = (IWorkspace) o1;
                        fetchedWorkspaces.put(workspace.getItemId(), workspace);
                    }
                }
            } else {
                // Remote repositories are fetched with DEFAULT. When not logged in or unreachable,
                // their targets are kept with a null workspace instead of failing the load; other
                // failures propagate.
                try
                {
                    List fetchedItems =
                        tr.itemManager().fetchCompleteItems(workspaceHandles, IItemManager.DEFAULT, loopProgress.newChild(1));
                    for (Object o1 : fetchedItems) {
                        if( o1 instanceof IWorkspace ) { 
                            IWorkspace workspace = (IWorkspace) o1;
                            fetchedWorkspaces.put(workspace.getItemId(), workspace);
                        }
                    }
                }
                catch (TeamRepositoryException e) {
                    if (e instanceof NotLoggedInException || e instanceof ConnectionException) {
                        fetchedWorkspaces = null;
                    } else {
                        throw e;
                    }
                }
            }
            
            // Every handle gets an entry, null when its repository failed or the item was not
            // returned.
            for( IWorkspaceHandle handle : workspaceHandles ) {
                if( fetchedWorkspaces != null ) {
                    workspaces.put(handle, fetchedWorkspaces.get(handle.getItemId()));
                }
                else {
                    workspaces.put(handle,  null);
                }
            }  
        }
        
        IAuditable parentOwner = null;
        // For a stream the owner is cast to a process area, and its project area is fetched as the
        // parent owner.
        if (owner != null && connection.isStream() ) {
        	IItemManager itemManager = connection.teamRepository().itemManager();            
            IProcessArea teamArea = (IProcessArea) owner;                      
            parentOwner = (IAuditable) itemManager.fetchCompleteItem(
                    teamArea.getProjectArea(), IItemManager.DEFAULT,
                    progress.newChild(5));            
        }             
        
        progress.setWorkRemaining(20);
        IReadScope readScope = connection.getReadScope();
        
        List<IBaselineHandle> allBasesToFetch = new ArrayList<IBaselineHandle>();
        // One basis baseline for each of the connection's current components.
        for( ICurrentComponentInfo info : connection.getComponentsInfo() ) { 
            allBasesToFetch.add(info.basis());
        }
        
        List<IBaseline> allBases = repo.itemManager().fetchCompleteItems(allBasesToFetch, IItemManager.DEFAULT, progress.newChild(10));
        
        Map<ComponentWrapper, ComponentDetails> componentDetails = ComponentDetailsFunction.fetchComponentDetails(componentWrappers, progress.newChild(10));

        CollaborationEntry defaultIncomingCollaborationEntry = null;
        CollaborationEntry defaultOutgoingCollaborationEntry = null;
        CollaborationEntry currentIncomingCollaborationEntry = null;
        CollaborationEntry currentOutgoingCollaborationEntry = null;
        List<CollaborationEntry> collaborationEntries = new ArrayList<CollaborationEntry>();
        if( loadCollabs ) { 
            IFlowNodeHandle defaultIncomingCollaboration = (flowTable.getDefaultAcceptFlow() == null) ? null : flowTable.getDefaultAcceptFlow().getFlowNode();
            IFlowNodeHandle defaultOutgoingCollaboration = (flowTable.getDefaultDeliverFlow() == null) ? null : flowTable.getDefaultDeliverFlow().getFlowNode();
            IFlowNodeHandle currentIncomingCollaboration = (flowTable.getCurrentAcceptFlow() == null) ? null : flowTable.getCurrentAcceptFlow().getFlowNode();
            IFlowNodeHandle currentOutgoingCollaboration = (flowTable.getCurrentDeliverFlow() == null) ? null : flowTable.getCurrentDeliverFlow().getFlowNode();
            
	        // One entry per flow target; the default and current accept and deliver nodes are
	        // matched to entries by item id, and a slot stays null when nothing matches.
	        for( Map.Entry<IWorkspaceHandle, IWorkspace> e : workspaces.entrySet() ) { 
	            IWorkspaceHandle handle = e.getKey();
	            IWorkspace workspace = e.getValue();
	            AbstractPlaceWrapper wrapper = (workspace == null) ? null : AbstractPlaceWrapper.newWrapper(workspace);
	            
	            Collection<IComponentHandle> componentScopes = 
	            	flowTable.getComponentScopes(handle);
	            
	            // The direction comes from the bit map built above; a target whose workspace could
	            // not be fetched still gets an entry, with a null wrapper.
	            CollaborationEntry entry = new CollaborationEntry(handle, wrapper, componentScopes, collaborationFlowDirection.get(handle.getItemId()).intValue());
	            collaborationEntries.add(entry);
	            if( handle.sameItemId(defaultIncomingCollaboration) ) { 
	                defaultIncomingCollaborationEntry = entry;
	            }
	            if( handle.sameItemId(defaultOutgoingCollaboration) ) { 
                    defaultOutgoingCollaborationEntry = entry;
	            }
                if( handle.sameItemId(currentIncomingCollaboration) ) {
                    currentIncomingCollaborationEntry = entry;
                }
                if( handle.sameItemId(currentOutgoingCollaboration) ) { 
                    currentOutgoingCollaborationEntry = entry;
                }
	        }
        }

        return new WorkspaceData(connection, name, description, autoLockPatterns, owner,
        			isOwnerInaccessible, parentOwner, readScope, componentWrappers, 
        			collaborationEntries, defaultIncomingCollaborationEntry, 
        			defaultOutgoingCollaborationEntry, currentIncomingCollaborationEntry, 
        			currentOutgoingCollaborationEntry, componentDetails, allBases);
    }

    /**
     * Files a flow entry's workspace handle under its repository: the local one when there is no
     * remote URI, otherwise a lookup by URI and, when present, by repository id. Non-workspace
     * nodes and unresolved repositories are skipped, a lookup failure is logged, and the first
     * handle for an item id is kept.
     */
    private static void addCollaboration(ITeamRepository localRepo,
            IFlowEntry entry,
            Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> collaborationHandles) {
        if (entry.getFlowNode() instanceof IWorkspaceHandle) {
            IWorkspaceHandle handle = (IWorkspaceHandle) entry.getFlowNode();
            String remoteRepositoryURI = entry.getRemoteRepositoryURI();
            UUID remoteRepositoryUUID = entry.getRemoteRepositoryIdentifier();
            ITeamRepository repo = null;
            try {
                if (remoteRepositoryURI == null) {
                    repo = localRepo;
                } else if (remoteRepositoryUUID == null) {
                    repo = RepositoryUtils
                            .getTeamRepository(remoteRepositoryURI);
                } else {
                    repo = RepositoryUtils.getTeamRepository(
                            remoteRepositoryURI, remoteRepositoryUUID);
                }
            } catch (IllegalArgumentException e) {
                StatusUtil.log(UiPlugin.getDefault(), e);
            }
            if (repo != null) {
                Map<UUID, IWorkspaceHandle> map = collaborationHandles
                        .get(repo);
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
        return this.loadOnSave;
    }

    public void setLoadOnSave(boolean loadOnSave) {
        this.loadOnSave = loadOnSave;
    }

    /**
     * Returns the live list, unlike the collaboration getters, which return copies.
     */
    public List<ComponentEntry> getComponentsToAdd() {
        return this.componentsToAdd;
    }

    public List<ComponentEntry> getComponentsToRemove() {
        return this.componentsToRemove;
    }

    public List<ComponentEntry> getComponentsToUpdate() {
        return this.componentsToUpdate;
    }

    /**
     * Every edit funnels through here: mark dirty, then recompute validity.
     */
    private void stateChanged() {
        this.setDirty(true);
        setValid(checkValid());
    }

    /**
     * Only the name, the repository and the effective owner are required; validateForSave performs
     * the full checks.
     */
    private boolean checkValid() {
        // We don't check for whether or not there are components because a place may 
        // have no components, e.g., the user removes all components and will save later
        if (getPlaceName().length() > 0
                && getRepository() != null
                && getOwner() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Only workspace and stream modes accept components. When a chosen baseline's component is
     * already in the place and has subcomponents there, the no-backup-baseline warning is shown
     * first, and declining stops the whole add.
     */
    public void addComponentsFromBaselines(Collection<BaselineWrapper> baselines, 
            boolean addHierarchy, boolean promptForReplace, boolean notifyStateChanged)
    {
        if (baselines == null || baselines.isEmpty()) {
            return;
        }
        
        Assert.isTrue(this.getMode()
                .getType().equals(TYPE.WORKSPACE) || this.getMode().getType()
                .equals(TYPE.STREAM),
                "Can only add components into a repository workspace or stream"); //$NON-NLS-1$

        // Determine which of the selected baselines contain existing hierarchical components
        List<IComponent> hierarchicalComponentsToReplace = new ArrayList<IComponent>();

        if (workspaceConnection != null) {
            // Hierarchy of the whole connection, read synchronously.
            Map<UUID, Collection<IComponentHandle>> parentToChildMap = workspaceConnection.getComponentHierarchy(null).getParentToChildrenMap();
            for (BaselineWrapper baseline : baselines) {
                IComponent componentFromBaseline = baseline.getComponent();
               
                if (isReplacement(componentFromBaseline)) {
                    Collection<IComponentHandle> subcomponents = parentToChildMap.get(componentFromBaseline.getItemId());
    
                    if (subcomponents != null && !subcomponents.isEmpty()) {
                        hierarchicalComponentsToReplace.add(componentFromBaseline);
                    }
                }
            }
        }
        if (hierarchicalComponentsToReplace.isEmpty() || this.promptForNoBackupBaselineOnReplace(hierarchicalComponentsToReplace)) {
            doAddComponentsFromBaselines(baselines, addHierarchy, promptForReplace, notifyStateChanged);
        }
    }
    
    /**
     * With addHierarchy, a background job walks each selected baseline's hierarchy for
     * sub-baselines and their components, and updateUI adds them with the selection unless a
     * sub-baseline was unreadable. Without it, the selection is added directly, after a replace
     * confirmation or by replacing matches without asking.
     */
    private void doAddComponentsFromBaselines(Collection<BaselineWrapper> selectedBaselines, 
            boolean addHierarchy, boolean promptForReplace, boolean notifyStateChanged)
    {
        if (addHierarchy) {
            final Map<UUID, BaselineWrapper> subBaselinesToAdd = new HashMap<UUID, BaselineWrapper>();
            final Set<UUID> inaccessibleSubBaselines = new HashSet<UUID>();
            final Collection<BaselineWrapper> finalSelectedBaselines = selectedBaselines;
            final Set<UUID> inaccessibleSubComponents = new HashSet<UUID>();

            // Seeded with the selected baselines, so neither they nor a sub-baseline reached twice
            // are fetched again.
            Set<UUID> baselinesNotToFetch = new HashSet<UUID>(selectedBaselines.size());
            for (BaselineWrapper baselineWrapper : selectedBaselines) {
                baselinesNotToFetch.add(baselineWrapper.getBaseline().getItemId());
            }
            
            UIOperation<Object> op = new UIOperation<Object>() {
                @Override
                protected Object runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                    try {
                        SubMonitor progress = SubMonitor.convert(monitor, selectedBaselines.size());
                        for (BaselineWrapper selectedBaseline : selectedBaselines) {
                            // Four units per selected baseline: connection, hierarchy, baseline
                            // fetch and component fetch.
                            SubMonitor loopProgres = progress.newChild(1).setWorkRemaining(4);
                            IBaselineConnection baselineConnection = selectedBaseline.getBaselineConnection(loopProgres.newChild(1));
                            IBaselineHierarchyResult baselineHierarchy = baselineConnection.getBaselineHierarchy(loopProgres.newChild(1));
                            
                            Collection<IBaselineHandle> subBaselines = baselineHierarchy.getFlattenedElementsMap().values();
                            Map<UUID, IBaselineHandle> subBaselinesToFetch = new HashMap<UUID, IBaselineHandle>(subBaselines.size());
                            for (IBaselineHandle baselineHandle : subBaselines) {
                                if (!baselinesNotToFetch.contains(baselineHandle.getItemId())) {
                                    subBaselinesToFetch.put(baselineHandle.getItemId(), baselineHandle);
                                    baselinesNotToFetch.add(baselineHandle.getItemId());
                                }
                            }
                            
                            if (!subBaselinesToFetch.isEmpty()) {
                                Map<UUID, IBaseline> fetchedSubBaselines = new HashMap<UUID, IBaseline>();
                                Map<UUID, IComponent> fetchedSubComponents = new HashMap<UUID, IComponent>();
                                                                
                                IItemManager itemManager = baselineConnection.teamRepository().itemManager();
                                // The permission-aware fetch splits results into retrieved and
                                // missing items instead of failing on unreadable ones.
                                IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(new ArrayList(subBaselinesToFetch.values()), IItemManager.DEFAULT, loopProgres.newChild(1));
                            
                                List<IComponentHandle> subComponentsToFetch = new ArrayList<IComponentHandle>();
                                for (Object retrievedItem : fetchResult.getRetrievedItems()) {
                                    if (retrievedItem instanceof IBaseline) {
                                        IBaseline subBaseline = (IBaseline) retrievedItem;
                                        fetchedSubBaselines.put(subBaseline.getItemId(), subBaseline);                                             
                                        subComponentsToFetch.add(subBaseline.getComponent());
                                    }
                                }
                                for (Object missingItem : fetchResult.getMissingItems()) {
                                    if (missingItem instanceof IBaselineHandle) {
                                        IBaselineHandle subBaseline = (IBaselineHandle) missingItem;
                                        inaccessibleSubBaselines.add(subBaseline.getItemId());        
                                    }
                                }

                                fetchResult = itemManager.fetchCompleteItemsPermissionAware(subComponentsToFetch, IItemManager.DEFAULT, loopProgres.newChild(1));
                                for (Object retrievedItem : fetchResult.getRetrievedItems()) {
                                    if (retrievedItem instanceof IComponent) {
                                        IComponent subComponent = (IComponent) retrievedItem;
                                        fetchedSubComponents.put(subComponent.getItemId(), subComponent);                                             
                                    }
                                }
                                for (Object missingItem : fetchResult.getMissingItems()) {
                                    if (missingItem instanceof IComponentHandle) {
                                        IComponentHandle subComponent = (IComponentHandle) missingItem;
                                        inaccessibleSubComponents.add(subComponent.getItemId());
                                    }
                                }

                                // A sub-baseline is wrapped for adding only if its component was
                                // retrieved.
                                for (IBaseline baseline : fetchedSubBaselines.values()) {
                                    IComponent component = fetchedSubComponents.get(baseline.getComponent().getItemId());
                                    if (component != null) {
                                        subBaselinesToAdd.put(baseline.getItemId(), new BaselineWrapper(baselineConnection.teamRepository(), baseline, component));
                                    }
                                }
                            }
                            loopProgres.done();
                        }
                    } catch (TeamRepositoryException e) {
                        throw new OperationFailedException(StatusUtil.newStatus(this, e));
                    }
                    
                    return null;
                }
                
                @Override
                protected void updateUI(Object notUsed) {                    
                    // Any unreadable sub-baseline blocks the whole add with an error message.
                    if (!inaccessibleSubBaselines.isEmpty()) {
                        String dialogTitle = Messages.TeamPlaceWorkingCopy_InaccessibleBaselineDialogTitle;
                        String dialogMessage = Messages.TeamPlaceWorkingCopy_InaccessibleBaselineDialogMessage;
                        
                        MessageDialog.openError(getShell(), dialogTitle, dialogMessage);
                    } else {                    
                        addComponentsAndSubcomponentsFromWrappers(finalSelectedBaselines, subBaselinesToAdd.values(), promptForReplace, notifyStateChanged);
                    }
                }
            };
            op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_AddComponentHierarchyJobName);
        } else {
            // promptForReplace asks before replacing existing entries; otherwise matching entries
            // are replaced without that question.
            if (promptForReplace) {
                if (checkReplaceExistingComponents(selectedBaselines)) { 
                    addComponentsFromWrappers(selectedBaselines, notifyStateChanged);    
                }
            } else {
                if( removeComponentsFromWrappersForReplace(selectedBaselines)) { 
                    addComponentsFromWrappers(selectedBaselines, notifyStateChanged);
                }
            }
        }
    }
    
    /**
     * Returns true when no wrapper matches a shown entry, so the caller adds straight away. With
     * matches, asks for confirmation with a message for the mode and count, and on OK removes them
     * for a replace; snapshot mode, Cancel or a declined outgoing-changes prompt returns false.
     */
    private boolean checkReplaceExistingComponents(
            Collection<? extends AbstractWrapper> wrappers) {
        List<ComponentEntry> matching = new ArrayList<ComponentEntry>();
        if (wrappers != null) {
            for (AbstractWrapper wrapper : wrappers) {
                IComponent component = WorkspaceUtil.getComponent(wrapper);
                if (component != null) {
                    ComponentEntry entry = findMatchingEntry(component);
                    if (entry != null) {
                        matching.add(entry);
                    }
                }
            }
        }
        if (!matching.isEmpty()) {
            String dialogTitle = (matching.size() == 1) ?
                   Messages.TeamPlaceWorkingCopy_replaceComponentTitle: 
                   Messages.TeamPlaceWorkingCopy_replaceComponentsTitle;
            String dialogMessage = null;
            switch (this.getMode().getType()) {
            case WORKSPACE: {
                if( matching.size() == 1 ) {
                    ComponentEntry entry = matching.get(0);
                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_replaceComponentMsgRepositoryWorkspace, entry.getName());
                }
                else {
                    dialogMessage = Messages.TeamPlaceWorkingCopy_replaceComponentsMsgRepositoryWorkspace;
                }
                break;
            }
            case STREAM:

                if (matching.size() == 1) {
                    ComponentEntry entry = matching.get(0);
                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_replaceComponentMsgStream, entry.getName());
                } else {
                    dialogMessage = Messages.TeamPlaceWorkingCopy_replaceComponentsMsgStream;
                }
                break;
            default:
                return false;
            }
            if (MessageDialog.openConfirm(getShell(), dialogTitle, dialogMessage)) {
                return removeComponentsForReplace(matching);
            }
            return false;
        }
        return true;
    }

    /**
     * Linear scan of the shown set with ComponentEntry.matches; returns the first match or null.
     */
    private ComponentEntry findMatchingEntry(IComponent component) {
        for (Object o : getComponents()) {
            if (o instanceof ComponentEntry) {
                ComponentEntry entry = (ComponentEntry) o;
                if (entry.matches(component)) {
                    return entry;
                }
            }
        }
        return null;
    }
    
    /**
     * Fetches the snapshot's baselines in the background, then adds them without hierarchy
     * expansion; an empty result adds nothing.
     */
    public void addComponentsFromSnapshot(final IBaselineSet snapshot, final boolean promptForReplace, final boolean notifyStateChanged) {
        UIOperation<List<BaselineWrapper>> op = new UIOperation<List<BaselineWrapper>>() {
            @Override
            protected List<BaselineWrapper> runInBackground(
                    IProgressMonitor monitor, IStatusCollector problems)
                    throws OperationFailedException {
                try {
                    return fetchBaselinesFromSnapshot(snapshot, monitor);
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(
                            this, e));
                }
            }

            @Override
            protected void updateUI(List<BaselineWrapper> baselines) {
                if (!baselines.isEmpty()) {
                    addComponentsFromBaselines(baselines, false, promptForReplace, notifyStateChanged);
                }
            }
        };
        op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_addingComponentsFromSnapshot); 
    }

    /**
     * Two permission-aware REFRESH fetches of 50 units each, baselines then their components. A
     * baseline is kept only if both it and its component were readable; the result follows hash
     * map order, not the snapshot's.
     */
    private List<BaselineWrapper> fetchBaselinesFromSnapshot(IBaselineSet snapshot, IProgressMonitor monitor) throws TeamRepositoryException {
        List<BaselineWrapper> baselineWrapperResult = new ArrayList<BaselineWrapper>();

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        ITeamRepository repository = ClientRepositoryUtil
                .getRepository(snapshot);

        Map<UUID, IBaseline> baselines = new HashMap<UUID, IBaseline>();
        Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();

        List<IComponentHandle> componentsToFetch = new ArrayList<IComponentHandle>();
        IFetchResult baselineFetchResult = repository
                .itemManager().fetchCompleteItemsPermissionAware(
                        snapshot.getBaselines(), IItemManager.REFRESH, progress.newChild(50));

        for (Object o : baselineFetchResult.getRetrievedItems()) {
            if (o instanceof IBaseline) {
                IBaseline baseline = (IBaseline) o;
                baselines.put(baseline.getItemId(), baseline);
                componentsToFetch.add(baseline.getComponent());
            }
        }

        IFetchResult componentFetchResult = repository
                .itemManager().fetchCompleteItemsPermissionAware(
                        componentsToFetch, IItemManager.REFRESH, progress.newChild(50));
        for (Object o : componentFetchResult.getRetrievedItems()) {
            if (o instanceof IComponent) {
                IComponent component = (IComponent) o;
                components.put(component.getItemId(), component);
            }
        }

        for (IBaseline baseline : baselines.values()) {
            IComponent component = components.get(baseline.getComponent()
                    .getItemId());
            if (component != null) {
                BaselineWrapper wrapper = new BaselineWrapper(
                        repository, baseline,
                        component);
                baselineWrapperResult.add(wrapper);
            }
        }
        
        progress.done();
        
        return baselineWrapperResult;
    }
    
    /**
     * Same backup-baseline check as addComponentsFromBaselines, for components taken from another
     * workspace or stream.
     */
    public void addComponentsFromWorkspace(Collection<WorkspaceComponentWrapper> selectedComponents, boolean addHierarchy, final boolean promptForReplace, final boolean notifyStateChanged) {
        if (selectedComponents == null || selectedComponents.isEmpty()) {
            return;
        }
        
        Assert.isTrue(this.getMode().getType().equals(TYPE.WORKSPACE) || this.getMode().getType().equals(TYPE.STREAM), "Can only add components into a repository workspace or stream"); //$NON-NLS-1$

        
        // Determine which of the selected wrappers contain existing hierarchical components
        List<IComponent> hierarchicalComponentsToReplace = new ArrayList<IComponent>();
        
        if (workspaceConnection != null) {
            Map<UUID, Collection<IComponentHandle>> parentToChildMap = workspaceConnection.getComponentHierarchy(null).getParentToChildrenMap();
            for (WorkspaceComponentWrapper wrapper : selectedComponents) {
                IComponent component = wrapper.getComponent();
                
                if (isReplacement(component)) {
                    Collection<IComponentHandle> subcomponents = parentToChildMap.get(component.getItemId());

                    if (subcomponents != null && !subcomponents.isEmpty()) {
                        hierarchicalComponentsToReplace.add(component);
                    }
                }
            }
        }
        if (hierarchicalComponentsToReplace.isEmpty() || this.promptForNoBackupBaselineOnReplace(hierarchicalComponentsToReplace)) {
            doAddComponentsFromWorkspace(selectedComponents, addHierarchy, promptForReplace, notifyStateChanged);
        }
    }

    /**
     * Returns false only when the warning is shown and answered No. Yes with the toggle ticked
     * stores false, ending future warnings; one component gets a message naming it, several a
     * plural message.
     */
    protected boolean promptForNoBackupBaselineOnReplace(
            List<IComponent> hierarchicalComponents)
    {
        boolean continueToReplaceComponents = true;
        if (!hierarchicalComponents.isEmpty()) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            String prefKey = "warn_no_backup_baseline_before_replace"; //$NON-NLS-1$
            boolean prompt = store.getBoolean(prefKey);
            if (prompt) {
                String dialogTitle = WarnWorkspaceUpdate.getNoBackupBaselineForReplaceTitle();
                String dialogMessage = (hierarchicalComponents.size() == 1) ? 
                                WarnWorkspaceUpdate.getNoBackupBaselineForReplaceSingleMessage(hierarchicalComponents.iterator().next()) : 
                                WarnWorkspaceUpdate.getNoBackupBaselineForReplacePluralMessage();
                String[] yesNoButtons = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};

                MessageDialogWithToggle dialog = new MessageDialogWithToggle(getShell(), dialogTitle, null, dialogMessage, MessageDialog.WARNING, 
                    yesNoButtons, 1, Messages.PreferencesListener_18, false);
                dialog.open();

                if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                    store.setValue(prefKey, !dialog.getToggleState());
                } else {
                    continueToReplaceComponents = false;
                }
            }
        }

        return continueToReplaceComponents;
    }
    
    /**
     * All selected components must come from one seed connection, as asserted. With addHierarchy,
     * a job walks each component's hierarchy in the seed, keeps readable subcomponents the seed
     * contains for adding, sets aside those it does not, and collects unreadable ones. Without it,
     * it behaves like the baseline path.
     */
    private void doAddComponentsFromWorkspace(Collection<WorkspaceComponentWrapper> selectedComponents, boolean addHierarchy, final boolean promptForReplace,
            final boolean notifyStateChanged) {
        if (addHierarchy) {
            final Map<UUID, WorkspaceComponentWrapper> subcomponentsToAdd = new HashMap<UUID, WorkspaceComponentWrapper>();
            final Map<UUID, IComponent> subcomponentsNotInSeedWorkspace = new HashMap<UUID, IComponent>();
            final Set<UUID> allInaccessibleSubcomponents = new HashSet<UUID>();
            final Set<UUID> inaccessibleSubcomponentsAndInSeedWorkspace = new HashSet<UUID>();
            final IWorkspaceConnection seedWorkspaceConnection = selectedComponents.iterator().next().getWorkspaceConnection();

            // Seeded with the selection and extended in the job, so a subcomponent shared by
            // several selected components is fetched once.
            Set<UUID> subcomponentsNotToFetch = new HashSet<UUID>(selectedComponents.size());
            for (WorkspaceComponentWrapper componentWrapper : selectedComponents) {
                Assert.isTrue(componentWrapper.getWorkspaceConnection().equals(seedWorkspaceConnection), "All selected components must belong to the same workspace or stream."); //$NON-NLS-1$
                subcomponentsNotToFetch.add(componentWrapper.getComponentHandle().getItemId());
            }

            UIOperation<Object> op = new UIOperation<Object>() {
                @Override
                protected Object runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                    try {
                        SubMonitor progress = SubMonitor.convert(monitor, selectedComponents.size());

                        Set<UUID> componentsInSeedWorkspace = new HashSet<UUID>();
                        for (Object o : seedWorkspaceConnection.getComponents()) {
                            if (o instanceof IComponentHandle) {
                                componentsInSeedWorkspace.add(((IComponentHandle) o).getItemId());
                            }
                        }

                        Set<UUID> inaccessibleComponentsInSeedworkspace = new HashSet<UUID>();
                        for (IComponentHandle component : seedWorkspaceConnection.getUnreadableComponents()) {
                            inaccessibleComponentsInSeedworkspace.add(component.getItemId());
                        }

                        IItemManager itemManager = seedWorkspaceConnection.teamRepository().itemManager();
                        for (WorkspaceComponentWrapper selectedComponent : selectedComponents) {
                            IComponentHierarchyResult subcomponentResult = seedWorkspaceConnection.getComponentHierarchy(Collections.singletonList(selectedComponent.getComponentHandle()));
                            Map<UUID, IComponentHandle> subcomponentsToFetch = new HashMap<UUID, IComponentHandle>(subcomponentResult.getFlattenedElementsMap());
                            // removeAll on the key set drops the matching entries from the copied
                            // map, leaving only unseen ids.
                            subcomponentsToFetch.keySet().removeAll(subcomponentsNotToFetch);

                            if (!subcomponentsToFetch.isEmpty()) {
                                IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(new ArrayList(subcomponentsToFetch.values()), IItemManager.DEFAULT, progress
                                    .newChild(1));

                                for (Object retrievedItem : fetchResult.getRetrievedItems()) {
                                    if (retrievedItem instanceof IComponent) {
                                        IComponent subcomponent = (IComponent) retrievedItem;
                                        // Only subcomponents that the seed itself contains are
                                        // added.
                                        if (componentsInSeedWorkspace.contains(subcomponent.getItemId())) {
                                            subcomponentsToAdd.put(subcomponent.getItemId(), WorkspaceComponentWrapper.newWrapper(seedWorkspaceConnection, subcomponent));
                                        } else {
                                            subcomponentsNotInSeedWorkspace.put(subcomponent.getItemId(), subcomponent);
                                        }
                                        subcomponentsNotToFetch.add(subcomponent.getItemId());
                                    }
                                }
                                for (Object missingItem : fetchResult.getMissingItems()) {
                                    if (missingItem instanceof IComponentHandle) {
                                        IComponentHandle subcomponent = (IComponentHandle) missingItem;
                                        allInaccessibleSubcomponents.add(subcomponent.getItemId());
                                        if (inaccessibleComponentsInSeedworkspace.contains(subcomponent.getItemId())) {
                                            inaccessibleSubcomponentsAndInSeedWorkspace.add(subcomponent.getItemId());
                                        }
                                        subcomponentsNotToFetch.add(subcomponent.getItemId());
                                    }
                                }
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        throw new OperationFailedException(StatusUtil.newStatus(this, e));
                    }

                    return null;
                }

                @Override
                protected void updateUI(Object notUsed) {
                    // Unreadable subcomponents that the seed contains block the add with an error;
                    // unreadable ones outside the seed only warn, and Yes continues the add.
                    if (!allInaccessibleSubcomponents.isEmpty()) {
                        if (!inaccessibleSubcomponentsAndInSeedWorkspace.isEmpty()) {
                            String dialogTitle, dialogMessage;
                            if (inaccessibleSubcomponentsAndInSeedWorkspace.size() == 1) {
                                dialogTitle = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentDialogTitle;
                                UUID uuid = inaccessibleSubcomponentsAndInSeedWorkspace.iterator().next();
                                if (seedWorkspaceConnection.isStream()) {
                                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentInStreamDialogMessage, uuid.getUuidValue());
                                } else {
                                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentInWorkspaceDialogMessage, uuid.getUuidValue());
                                }
                            } else {
                                dialogTitle = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsDialogTitle;
                                if (seedWorkspaceConnection.isStream()) {
                                    dialogMessage = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsInStreamDialogMessage;
                                } else {
                                    dialogMessage = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsInWorkspaceDialogMessage;
                                }
                            }

                            MessageDialog.openError(getShell(), dialogTitle, dialogMessage);
                            return;

                        } else {
                            String dialogTitle, dialogMessage;
                            if (allInaccessibleSubcomponents.size() == 1) {
                                dialogTitle = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentDialogTitle;
                                UUID uuid = allInaccessibleSubcomponents.iterator().next();
                                if (seedWorkspaceConnection.isStream()) {
                                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentNotInStreamDialogMessage, uuid.getUuidValue());                                    
                                } else {
                                    dialogMessage = NLS.bind(Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentNotInWorkspaceDialogMessage, uuid.getUuidValue());
                                }
                            } else {
                                dialogTitle = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsDialogTitle;
                                if (seedWorkspaceConnection.isStream()) {
                                    dialogMessage = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsNotInStreamDialogMessage;
                                } else {
                                    dialogMessage = Messages.TeamPlaceWorkingCopy_InaccessibleSubcomponentsNotInWorkspaceDialogMessage;
                                }
                            }

                            // Default index 1 is No, so Enter stops the add.
                            MessageDialog dialog = new MessageDialog(getShell(), dialogTitle, null, dialogMessage, MessageDialog.WARNING, new String[] {
                                IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
                            // index 0 is the "Yes" button
                            if (dialog.open() != 0) {
                                return;
                            }
                        }
                    }
                    addComponentsAndSubcomponentsFromWrappers(selectedComponents, subcomponentsToAdd.values(), promptForReplace, notifyStateChanged);
                }
            };
            op.enqueue(getOperationRunner(), Messages.TeamPlaceWorkingCopy_AddComponentHierarchyJobName);
        } else {
            if (promptForReplace) {
                if (checkReplaceExistingComponents(selectedComponents)) { 
                    addComponentsFromWrappers(selectedComponents, notifyStateChanged);
                }
            } else {
                if( removeComponentsFromWrappersForReplace(selectedComponents)) { 
                    addComponentsFromWrappers(selectedComponents, notifyStateChanged);
                }
            }
        }
    }

    /**
     * Without subcomponents it behaves like the plain path. Otherwise it finds which selected and
     * which sub wrappers already have entries: none means add all; only selected ones existing
     * without a replace prompt means replace them silently; anything else asks, offering Replace
     * or Cancel when everything exists and add-and-replace, add-and-skip or Cancel otherwise.
     */
    private void addComponentsAndSubcomponentsFromWrappers(Collection<? extends AbstractWrapper> selectedWrappersToAdd, Collection<? extends AbstractWrapper> subWrappersToAdd, boolean promptForReplace,
            boolean notifyStateChanged) {
        if (!subWrappersToAdd.isEmpty()) {
            List<AbstractWrapper> allComponentsToAdd = new ArrayList<AbstractWrapper>(selectedWrappersToAdd.size() + subWrappersToAdd.size());
            Map<UUID, ComponentEntry> selectionAlreadyInWorkingCopy = new HashMap<UUID, ComponentEntry>();
            Map<UUID, ComponentEntry> subcomponentsAlreadyInWorkingCopy = new HashMap<UUID, ComponentEntry>();

            for (AbstractWrapper wrapper : selectedWrappersToAdd) {
                IComponent component = WorkspaceUtil.getComponent(wrapper);
                if (component != null) {
                    ComponentEntry entry = findMatchingEntry(component);
                    if (entry != null) {
                        selectionAlreadyInWorkingCopy.put(entry.getBackingComponentItem().getItemId(), entry);
                    }
                }
            }

            for (AbstractWrapper wrapper : subWrappersToAdd) {
                IComponent component = WorkspaceUtil.getComponent(wrapper);
                if (component != null) {
                    ComponentEntry entry = findMatchingEntry(component);
                    if (entry != null) {
                        subcomponentsAlreadyInWorkingCopy.put(entry.getBackingComponentItem().getItemId(), entry);
                    }
                }
            }

            if (selectionAlreadyInWorkingCopy.isEmpty() && subcomponentsAlreadyInWorkingCopy.isEmpty()) {
                allComponentsToAdd.addAll(selectedWrappersToAdd);
                allComponentsToAdd.addAll(subWrappersToAdd);

            } else if (!selectionAlreadyInWorkingCopy.isEmpty() && !promptForReplace && subcomponentsAlreadyInWorkingCopy.isEmpty()) {
                if (removeComponentsForReplace(new ArrayList<ComponentEntry>(selectionAlreadyInWorkingCopy.values()))) {
                    allComponentsToAdd.addAll(selectedWrappersToAdd);
                    allComponentsToAdd.addAll(subWrappersToAdd);
                }
            } else {
                int numAlreadyInWorkingCopy = selectionAlreadyInWorkingCopy.size() + subcomponentsAlreadyInWorkingCopy.keySet().size();
                // Example: 2 selected plus 3 subcomponents with all 5 already shown gives
                // replacingEverything true and only Replace or Cancel; with 2 of the 5 shown, the
                // three-button choice appears.
                boolean replacingEverything = (numAlreadyInWorkingCopy == selectedWrappersToAdd.size() + subWrappersToAdd.size());
                String replaceTitle = numAlreadyInWorkingCopy == 1 ? Messages.TeamPlaceWorkingCopy_replaceComponentTitle : Messages.TeamPlaceWorkingCopy_replaceComponentsTitle;
                String replaceQuestion = ""; //$NON-NLS-1$
                boolean isWorkspace = this.getMode().getType().equals(TYPE.WORKSPACE);

                if (!selectionAlreadyInWorkingCopy.isEmpty() && subcomponentsAlreadyInWorkingCopy.isEmpty()) {
                    if (selectionAlreadyInWorkingCopy.size() == 1) {
                        ComponentEntry entry = selectionAlreadyInWorkingCopy.entrySet().iterator().next().getValue();
                        if (isWorkspace) {
                            replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_componentExistsMsgWorkspace, entry.getName());
                        } else {
                            replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_componentExistsMsgStream, entry.getName());
                        }
                    } else {
                        if (isWorkspace) {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_componentsExistMsgWorkspace;
                        } else {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_componentsExistMsgStream;
                        }
                    }
                } else if (selectionAlreadyInWorkingCopy.isEmpty() && !subcomponentsAlreadyInWorkingCopy.isEmpty()) {
                    if (subcomponentsAlreadyInWorkingCopy.size() == 1) {
                        ComponentEntry entry = subcomponentsAlreadyInWorkingCopy.entrySet().iterator().next().getValue();
                        if (isWorkspace) {
                            replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_subcomponentExistsMsgWorkspace, entry.getName());
                        } else {
                            replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_subcomponentExistsMsgStream, entry.getName());
                        }
                    } else {
                        if (isWorkspace) {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_subcomponentsExistMsgWorkspace;
                        } else {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_subcomponentsExistMsgStream;
                        }
                    }
                } else if (selectionAlreadyInWorkingCopy.size() == 1 && subcomponentsAlreadyInWorkingCopy.size() == 1) {
                    ComponentEntry selection = selectionAlreadyInWorkingCopy.entrySet().iterator().next().getValue();
                    ComponentEntry subcomponent = subcomponentsAlreadyInWorkingCopy.entrySet().iterator().next().getValue();

                    if (isWorkspace) {
                        replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_componentAndSubcomponentExistMsgWorkspace, new String[] { selection.getName(), subcomponent.getName() });
                    } else {
                        replaceQuestion = NLS.bind(Messages.TeamPlaceWorkingCopy_componentAndSubcomponentExistMsgStream, new String[] { selection.getName(), subcomponent.getName() });
                    }
                } else {
                    if (this.getMode().getType().equals(TYPE.WORKSPACE)) {
                        if (replacingEverything) {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_allComponentsAndSubcomponentsExistMsgWorkspace;
                        } else {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_componentsAndSubcomponentsExistMsgWorkspace;
                        }
                    } else {
                        if (replacingEverything) {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_allComponentsAndSubcomponentsExistMsgStream;
                        } else {
                            replaceQuestion = Messages.TeamPlaceWorkingCopy_componentsAndSubcomponentsExistMsgStream;
                        }
                    }
                }

                // The suffix is singular for exactly one existing entry and also varies by whether
                // everything would be replaced.
                if (numAlreadyInWorkingCopy == 1) {
                    if (replacingEverything) {
                        replaceQuestion += Messages.TeamPlaceWorkingCopy_replaceAllSingleMsg;
                    } else {
                        replaceQuestion += Messages.TeamPlaceWorkingCopy_replaceSingleMsg;
                    }
                } else {
                    if (replacingEverything) {
                        replaceQuestion += Messages.TeamPlaceWorkingCopy_replaceAllPluralMsg;
                    } else {
                        replaceQuestion += Messages.TeamPlaceWorkingCopy_replacePluralMsg;
                    }
                }

                if (replacingEverything) {
                    String[] buttons = new String[] { Messages.TeamPlaceWorkingCopy_replaceButton, Messages.TeamPlaceWorkingCopy_cancelButton };
                    // Replace is button 0; the default index 1 is Cancel.
                    int returnCode = JFaceUtils.showMessageButtonsBlocking(replaceTitle, replaceQuestion, buttons, 4, 1, null);

                    switch (returnCode) {
                    case 0:
                        // Both groups must be removed for the replace before anything is added; if
                        // the first is declined at the outgoing-changes prompt, the second is not
                        // tried.
                        if (removeComponentsForReplace(new ArrayList<ComponentEntry>(selectionAlreadyInWorkingCopy.values()))
                                && removeComponentsForReplace(new ArrayList<ComponentEntry>(subcomponentsAlreadyInWorkingCopy.values()))) {
                            allComponentsToAdd.addAll(selectedWrappersToAdd);
                            allComponentsToAdd.addAll(subWrappersToAdd);
                        }

                        break;
                    default:
                        break;
                    }
                } else {
                    String[] buttons = new String[] { Messages.TeamPlaceWorkingCopy_addAndReplaceExistingButton, Messages.TeamPlaceWorkingCopy_addAndSkipExistingButton,
                        Messages.TeamPlaceWorkingCopy_cancelButton };
                    int returnCode = JFaceUtils.showMessageButtonsBlocking(replaceTitle, replaceQuestion, buttons, 4, 1, null);

                    switch (returnCode) {
                    case 0:
                        if (removeComponentsForReplace(new ArrayList<ComponentEntry>(selectionAlreadyInWorkingCopy.values()))
                                && removeComponentsForReplace(new ArrayList<ComponentEntry>(subcomponentsAlreadyInWorkingCopy.values()))) {
                            allComponentsToAdd.addAll(selectedWrappersToAdd);
                            allComponentsToAdd.addAll(subWrappersToAdd);
                        }
                        break;
                    // Add and skip: only wrappers whose component has no entry yet are added.
                    case 1:
                        for (AbstractWrapper selected : selectedWrappersToAdd) {
                            IComponent component = WorkspaceUtil.getComponent(selected);
                            if (!selectionAlreadyInWorkingCopy.containsKey(component.getItemId())) {
                                allComponentsToAdd.add(selected);
                            }
                        }
                        for (AbstractWrapper subcomponent : subWrappersToAdd) {
                            IComponent component = WorkspaceUtil.getComponent(subcomponent);
                            if (!subcomponentsAlreadyInWorkingCopy.containsKey(component.getItemId())) {
                                allComponentsToAdd.add(subcomponent);
                            }
                        }

                        break;
                    default:
                        break;
                    }
                }
            }

            if (!allComponentsToAdd.isEmpty()) {
                addComponentsFromWrappers(allComponentsToAdd, notifyStateChanged);
            }
        } else {
            if (promptForReplace) {
                if (checkReplaceExistingComponents(selectedWrappersToAdd)) {
                    addComponentsFromWrappers(selectedWrappersToAdd, notifyStateChanged);
                }
            } else {
                if (removeComponentsFromWrappersForReplace(selectedWrappersToAdd)) {
                    addComponentsFromWrappers(selectedWrappersToAdd, notifyStateChanged);
                }
            }
        }
    }
    
    /**
     * Must run on the display thread, as Display.getCurrent is asserted non-null. Workspace
     * component and baseline wrappers become entries tied to this copy's repository and
     * connection, and each is recorded as an addition. Dirty marking is optional so loads can fill
     * the set without it.
     */
    protected void addComponentsFromWrappers(
            Collection<? extends AbstractWrapper> toAdd,
            boolean notifyStateChanged) {
        if (toAdd == null || toAdd.isEmpty()) {
            return;
        }
        Assert.isNotNull(Display.getCurrent());
        for (AbstractWrapper wrapper : toAdd) {
            ComponentEntry entry = null;

            if (wrapper instanceof WorkspaceComponentWrapper) {
                WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) wrapper;
                entry = new ComponentEntry(component, repository,
                        workspaceConnection);
            } else if (wrapper instanceof BaselineWrapper) {
                BaselineWrapper baseline = (BaselineWrapper) wrapper;
                entry = new ComponentEntry(baseline, repository,
                        workspaceConnection);
            }
            components.add(entry);
            this.componentsToAdd.add(entry);
        }
        if (notifyStateChanged) {
            this.stateChanged();
        }
    }

    public boolean isCreation() {
        boolean rval = this.mode.isCreation();

        return rval;
    }

    public boolean isWorkspace() {
        return this.mode.isType(TYPE.WORKSPACE);
    }

    public boolean isStream() {
        return this.mode.isType(TYPE.STREAM);
    }

    public boolean isSnapshot() {
        return this.mode.isType(TYPE.SNAPSHOT);
    }

    /**
     * True only when the project adapts to a shareable whose share descriptor is associated with
     * this copy's connection; a missing link anywhere gives false.
     */
    public boolean isLoaded(IFolderHandle project, IProgressMonitor monitor)
            throws FileSystemException {
        IWorkspaceConnection conn = getWorkspaceConnection();
        if (conn != null) {
            IShareable shareable = (IShareable) project
                    .getAdapter(IShareable.class);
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

    /**
     * Renames the entry and queues it for update through stateChanged(ComponentEntry).
     */
    public void setComponentName(ComponentEntry entry, String name) {
        entry.setName(name);
        this.stateChanged(entry);
    }

    /**
     * Queues an existing component for update unless it is new or already queued; entries whose
     * getComponent is null are not queued, but the copy is still marked dirty.
     */
    private void stateChanged(ComponentEntry entry) {
        if (!this.componentsToAdd.contains(entry)
                && !this.componentsToUpdate.contains(entry) && entry.getComponent() != null) {
            this.componentsToUpdate.add(entry);
        }
        this.stateChanged();
    }

    /**
     * Queues an existing collaboration for update unless it is new or already queued, then marks
     * dirty.
     */
    private void stateChanged(CollaborationEntry entry) {
        if (!this.collaborationsToAdd.contains(entry)
                && !this.collaborationsToUpdate.contains(entry)) {
            this.collaborationsToUpdate.add(entry);
        }
        this.stateChanged();
    }

    public ISetWithListeners<CollaborationEntry> getCollaborations() {
        return collaborations;
    }

    /**
     * The collaboration getters return copies, so callers cannot alter the tracking lists.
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
     * Returns the existing entry when the wrapper is already a target. A new entry fills each
     * unset default or current accept and deliver slot, so the first target added fills all four.
     */
    public CollaborationEntry addCollaboration(AbstractPlaceWrapper wrapper) {
        for (Object o : collaborations) {
            if (o instanceof CollaborationEntry) {
                CollaborationEntry entry = (CollaborationEntry) o;
                if (wrapper.equals(entry.getCollaboration())) {
                    return entry;
                }
            }
        }
        CollaborationEntry entry = new CollaborationEntry(wrapper);
        if (getDefaultIncomingCollaboration() == null) {
            setDefaultIncomingCollaboration(entry);
        }
        if (getDefaultOutgoingCollaboration() == null) {
            setDefaultOutgoingCollaboration(entry);
        }

        if (getCurrentIncomingCollaboration() == null)
        {
            setCurrentIncomingCollaboration(entry);
        }
        if (getCurrentOutgoingCollaboration() == null) {
            setCurrentOutgoingCollaboration(entry);
        }

        this.collaborationsToAdd.add(entry);
        this.collaborations.add(entry);
        stateChanged();
        return entry;
    }

    /**
     * Ignores entries not shown. A new entry is just unqueued, an existing one is queued for
     * removal, and any default or current slot that pointed to it is cleared directly, without
     * notifying listeners.
     */
    public void removeCollaborations(List<CollaborationEntry> toRemove) {
        for (CollaborationEntry entry : toRemove) {
            if (!this.collaborations.toCollection().contains(entry)) {
                continue;
            }
            if (this.collaborationsToAdd.contains(entry)) {
                this.collaborationsToAdd.remove(entry);
            } else {
                collaborationsToRemove.add(entry);
            }
            this.collaborationsToUpdate.remove(entry);
            if (entry.equals(defaultIncomingCollaboration)) {
                defaultIncomingCollaboration = null;
            }
            if (entry.equals(defaultOutgoingCollaboration)) {
                defaultOutgoingCollaboration = null;
            }
            if (entry.equals(currentIncomingCollaboration)) {
                currentIncomingCollaboration = null;
            }
            if (entry.equals(currentOutgoingCollaboration)) {
                currentOutgoingCollaboration = null;
            }
            this.collaborations.remove(entry);
        }
        // Marks dirty even when none of the given entries were shown.
        stateChanged();
    }

    public CollaborationEntry getDefaultIncomingCollaboration() {
        return this.defaultIncomingCollaboration;
    }

    public CollaborationEntry getDefaultOutgoingCollaboration() {
        return this.defaultOutgoingCollaboration;
    }

    /**
     * Reference comparison; both default setters report DEFAULT_COLLABORATION.
     */
    public void setDefaultIncomingCollaboration(CollaborationEntry entry) {
        if (this.defaultIncomingCollaboration != entry) {
            this.defaultIncomingCollaboration = entry;
            stateChanged();
            notifyListeners(PROPERTY.DEFAULT_COLLABORATION);
        }
    }

    public void setDefaultOutgoingCollaboration(CollaborationEntry entry) {
        if (this.defaultOutgoingCollaboration != entry) {
            this.defaultOutgoingCollaboration = entry;
            stateChanged();
            notifyListeners(PROPERTY.DEFAULT_COLLABORATION);
        }
    }
    
    public CollaborationEntry getCurrentIncomingCollaboration() {
        return this.currentIncomingCollaboration;
    }

    public CollaborationEntry getCurrentOutgoingCollaboration() {
        return this.currentOutgoingCollaboration;
    }

    /**
     * Reference comparison; both current setters report CURRENT_COLLABORATION.
     */
    public void setCurrentIncomingCollaboration(CollaborationEntry entry) {
        if (this.currentIncomingCollaboration != entry) { 
            this.currentIncomingCollaboration = entry;
            stateChanged();
            notifyListeners(PROPERTY.CURRENT_COLLABORATION);
        }
    }
    
    public void setCurrentOutgoingCollaboration(CollaborationEntry entry) {
        if (this.currentOutgoingCollaboration != entry) { 
            this.currentOutgoingCollaboration = entry;
            stateChanged();
            notifyListeners(PROPERTY.CURRENT_COLLABORATION);
        }
    }    

    /**
     * loadFromRepository builds entries with 1 for accept, 2 for deliver and 3 for both; the entry
     * is queued for update and COLLABORATION_FLOW is sent.
     */
    public void setCollaborationFlow(CollaborationEntry entry,
            int flowDirection) {
        entry.setFlowDirection(flowDirection);
        stateChanged(entry);
        notifyListeners(PROPERTY.COLLABORATION_FLOW);
    }
    
    /**
     * Queues the entry for update; no property is reported to listeners.
     */
    public void setComponentScopes(CollaborationEntry entry, List<IComponentHandle> componentHandles) {
    	entry.setComponentScopes(componentHandles);
    	stateChanged(entry);
    }

    /**
     * Replacement works by adding the baseline with promptForReplace false, so the entry for the
     * same component is removed for the replace without a confirmation, and dirty is marked once
     * added.
     */
    public void replaceComponentFromBaseline(ComponentEntry componentToReplace,
            boolean addHierarchy, BaselineWrapper baseline) {
        addComponentsFromBaselines(Collections.singletonList(baseline), addHierarchy, false, true);
    }

    /**
     * Same as replaceComponentFromBaseline, for a component taken from another workspace or
     * stream.
     */
    public void replaceComponentFromWorkspace(
            ComponentEntry componentToReplace, boolean addHierarchy,
            WorkspaceComponentWrapper replacement) {
       addComponentsFromWorkspace(Collections.singletonList(replacement), addHierarchy, false, true);
    }
    
    /**
     * True when the connection currently holds the component; no connection or any failure counts
     * as false.
     */
    public boolean isReplacement(IComponent toTest) {    
        if (workspaceConnection != null) {
            try {
                for (Object o : workspaceConnection.getComponents()) {
                    if (o instanceof IComponentHandle) {
                        IComponentHandle component = (IComponentHandle) o;
                        if (component.sameItemId(toTest)) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        
        return false;
    }
 
    /**
     * Called by the workspace connection for "components" and "flow table" events, and ignored
     * while creating. A flow table event reloads collaborations only if the table appeared,
     * disappeared or differs under FlowTable.equals(other, true); all events are coalesced into
     * one synchronization.
     */
    public void handleEvents(List events) {
        if (!isCreation()) {
            boolean syncComponents = false, syncCollabs = false;
            for (Object o : events) {
                if (o instanceof IPropertyChangeEvent) {
                    IPropertyChangeEvent event = (IPropertyChangeEvent) o;
                    if ("components".equals(event //$NON-NLS-1$
                            .getProperty())) {
                        syncComponents = true;
                    } else if ("flow table".equals(event //$NON-NLS-1$
                            .getProperty())) {
                        Object oldValue = event.getOldValue();
                        Object newValue = event.getNewValue();
                        if (oldValue == null && newValue != null
                                || oldValue != null && newValue == null) {
                            syncCollabs = true;
                        } else if (oldValue instanceof FlowTable
                                && newValue instanceof FlowTable) {
                            FlowTable oldFlow = (FlowTable) oldValue;
                            FlowTable newFlow = (FlowTable) newValue;
                            if (!oldFlow.equals(newFlow, true)) {
                                syncCollabs = true;
                            }
                        }
                    }
                }
            }
            if (syncComponents || syncCollabs) {
                synchronizeToRepository(syncComponents, syncCollabs);
            }
        }
    }
    
    /**
     * Same revert-to-original rule as setPlaceName: null or the original text clears the override,
     * and DESCRIPTION is sent only if the shown text changes.
     */
    public void setDescription(String text) {
        // Check to see if the description has changed
        if(originalDescription.equals(text)) {
            text = null;
        }        
        
        if (text == null ? this.description != null : !text
                .equals(this.description)) {
            String oldDesc = getDescription();
            this.description = text;
            stateChanged();
            if( !oldDesc.equals(getDescription()) ) { 
                notifyListeners(PROPERTY.DESCRIPTION);
            }
        }
    }
    
    /**
     * Same rule for the exclusive lock patterns, reported as AUTO_LOCK_PATTERNS.
     */
    public void setAutoLockPatterns(String text) {
        if(originalAutoLockPatterns.equals(text)) {
            text = null;
        }
        if (text == null ? this.autoLockPatterns != null : !text
                .equals(this.autoLockPatterns)) {
            String oldPattern = getAutoLockPatterns();
            this.autoLockPatterns = text;
            stateChanged();
            if( !oldPattern.equals(getAutoLockPatterns()) ) { 
                notifyListeners(PROPERTY.AUTO_LOCK_PATTERNS);
            }
        }
    }
    
    public void setAllBases( List<IBaseline> bases ) {
        allBases = bases;
    }
    
    public List<IBaseline> getAllBases() {
        return allBases;
    }
    
    public String getDescription() {
        return (description != null) ? description : getOriginalDescription();
    }

    public String getOriginalDescription() {
        return originalDescription;
    }
    
    public String getAutoLockPatterns() {
        return (autoLockPatterns != null) ? autoLockPatterns : getOriginalAutoLockPatterns();
    }

    public String getOriginalAutoLockPatterns() {
        return originalAutoLockPatterns;
    }
    
    /**
     * Sets the four slots directly and adds the loaded entries without clearing the set first, so
     * callers that reload, such as synchronizeToRepository, clear it beforehand. No dirty marking.
     */
    private void setCollaborations(WorkspaceData workspaceData) {
        this.defaultIncomingCollaboration = workspaceData
            .getDefaultIncomingCollaboration();
        this.defaultOutgoingCollaboration = workspaceData
            .getDefaultOutgoingCollaboration();
        this.currentIncomingCollaboration = workspaceData 
            .getCurrentIncomingCollaboration();
        this.currentOutgoingCollaboration = workspaceData
            .getCurrentOutgoingCollaboration();
        List<CollaborationEntry> collabsToAdd = workspaceData.getCollaborations();
        if( collabsToAdd != null ) {
            collaborations.addAll(collabsToAdd);
        }
        notifyListeners(PROPERTY.COLLABORATION_FLOW);        
    }   
    
    /**
     * Under the mutex, removes the item listener from the workspace, the component type and the
     * snapshot, removes the owner/visibility listener, and nulls both so queued jobs cannot
     * register them again. Then drops the connection listener and empties every set and list
     * before the superclass disposes.
     */
    public void dispose() { 
        synchronized(LISTENER_MUTEX) {
            AbstractPlaceWrapper wrapper = getWorkspaceWrapper();
            if (wrapper != null) {
                if (this.itemListener != null) {
                    IItemManager itemManager = wrapper.getRepository().itemManager();
                    itemManager.removeItemChangeListener(wrapper.getWorkspace(), this.itemListener);
                    itemManager.removeItemChangeListener(IComponent.ITEM_TYPE, this.itemListener);
                }
                if (this.ownerVizListener != null) {
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
                    wm.removeGenericListener("component_owner", this.ownerVizListener); //$NON-NLS-1$
                    wm.removeGenericListener("component_visibility", this.ownerVizListener); //$NON-NLS-1$
                }
            }
            IBaselineSet snapshot = getOriginalSnapshot();
            if( getRepository() != null && snapshot != null ) { 
                if(itemListener != null) {
                    IItemManager itemManager = getRepository().itemManager();
                    itemManager.removeItemChangeListener(snapshot, itemListener);
                }
            }
            
            // Clear the listeners so that no new registrations happen after dispose
            itemListener = null;
            ownerVizListener = null;
        }
        
        this.setWorkspaceConnection(null);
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

    /**
     * Filter for entries of the same component: by item id through ComponentEntry.matches when the
     * reference entry has a backing component, otherwise only by equals.
     */
    private static class SameComponentItemId implements IFilter<ComponentEntry> {

        private ComponentEntry toTest;

        public SameComponentItemId(ComponentEntry toTest) {
            this.toTest = toTest;

        }

        public boolean select(ComponentEntry c2) {
            IComponent c2backingItem = toTest.getBackingComponentItem();
            if (c2backingItem == null) {
                return c2.equals(toTest);
            }
            return c2.matches(c2backingItem);
        }
    }

    /**
     * Values gathered by loadFromRepository, passed from the background job to updateUI; it has
     * getters only.
     */
    private static class WorkspaceData {
        private IWorkspaceConnection connection;
        private String name;
        private IAuditable owner;
        private boolean isOwnerInaccessible = false;
        private IAuditable parentOwner;
        private String description;
        private String autoLockPatterns;
        private IReadScope readScope; 
        private List<ComponentWrapper> components;
        private Map<ComponentWrapper, ComponentDetails> componentDetails;
        private List<CollaborationEntry> collaborations;
        private CollaborationEntry defaultIncomingCollaboration;
        private CollaborationEntry defaultOutgoingCollaboration;
        private CollaborationEntry currentIncomingCollaboration;
        private CollaborationEntry currentOutgoingCollaboration;
        private List<IBaseline> allBases;
                
        public WorkspaceData(IWorkspaceConnection connection, 
        		String name, 
        		String description, 
        		String autoLockPatterns,
        		IAuditable owner,
        		boolean isOwnerInaccessible,        		
        		IAuditable parentOwner,
        		IReadScope readScope, 
        		List<ComponentWrapper> components,
        		List<CollaborationEntry> collaborations,
        		CollaborationEntry defaultIncomingCollaboration, 
        		CollaborationEntry defaultOutgoingCollaboration,
        		CollaborationEntry currentIncomingCollaboration, 
        		CollaborationEntry currentOutgoingCollaboration, 
        		Map<ComponentWrapper, ComponentDetails> componentDetails, 
        		List<IBaseline> allBases) {
            this.connection = connection;
            this.name = name; 
            this.owner = owner;
            this.isOwnerInaccessible = isOwnerInaccessible;
            this.parentOwner = parentOwner;
            this.readScope = readScope;
            this.description = description;
            this.autoLockPatterns = autoLockPatterns;
            this.components = components;
            this.componentDetails = componentDetails;            
            this.collaborations = collaborations;
            this.defaultIncomingCollaboration = defaultIncomingCollaboration;
            this.defaultOutgoingCollaboration = defaultOutgoingCollaboration;
            this.currentIncomingCollaboration = currentIncomingCollaboration; 
            this.currentOutgoingCollaboration = currentOutgoingCollaboration;
            this.allBases = allBases;
        }

        public String getName() {
            return name;
        }
        
        public String getDescription() {
            return description;
        }
        
        public String getAutoLockPatterns() {
            return autoLockPatterns;
        }
        
        public IReadScope getReadScope() {
            return readScope;
        }
        
        public IWorkspaceConnection getConnection() {
            return connection;
        }

        public List<CollaborationEntry> getCollaborations() {
            return this.collaborations;
        }

        public CollaborationEntry getDefaultIncomingCollaboration() {
            return defaultIncomingCollaboration;
        }

        public CollaborationEntry getDefaultOutgoingCollaboration() {
            return defaultOutgoingCollaboration;
        }
        
        public CollaborationEntry getCurrentIncomingCollaboration() {
            return currentIncomingCollaboration;
        }

        public CollaborationEntry getCurrentOutgoingCollaboration() {
            return currentOutgoingCollaboration;
        }
        
        public IAuditable getOwner() {
            return owner;
        }

        /**
         * Reports inaccessible only when no owner was fetched, so a fetched owner always wins.
         */
        public boolean isOwnerInaccessible() {
            if (owner == null && isOwnerInaccessible ) {
                return true;
            }
            return false;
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
    
    public ITeamRepository getFolderRepo() {
        return folderRepo;
    }
    
    public void setFolderRepo(ITeamRepository folderRepo ) {
        this.folderRepo = folderRepo;
    }
    
    public IItemContainerHandle getParentFolder() {
        return parentFolder;
    }

    
    public void setParentFolder(IItemContainerHandle parent ) {
        this.parentFolder = parent;
    }
    
    public boolean shouldAddToRootFolder() {
        return addToRootFolder;
    }

    
    public void setShouldAddToRootFolder(boolean shouldAddToRootFolder) {
        this.addToRootFolder = shouldAddToRootFolder;
    }


    /**
     * Returns the map's live values view.
     */
    public Collection<CustomAttributeEntry> getCustomAttributeSet() {
        return customAttributes.values();
    }

    /**
     * Only changes existing attributes: a null value or unknown name throws
     * IllegalArgumentException, and an equal value is ignored. The entry is replaced by a new one
     * rather than changed in place.
     */
    public void setCustomAttribute(String name, String newValue) {
        CustomAttributeEntry entry = customAttributes.get(name);
        if( newValue == null ) { 
            throw new IllegalArgumentException();
        }
        if (entry == null ) {
            throw new IllegalArgumentException();
        }
        if( entry.getValue().equals(newValue) ) { 
            return;
        }
        customAttributes.put(entry.getName(), new CustomAttributeEntry( entry.getName(), newValue ) );
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }
    
    /**
     * Throws for a name that is not present, after any earlier names in the same call were already
     * removed; removed names are recorded for save.
     */
    public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
        for (CustomAttributeEntry entryToRemove : toRemove) {
            if( customAttributes.remove( entryToRemove.getName()) == null ) { 
                throw new IllegalArgumentException();
            }
            customAttributesToRemove.add(entryToRemove.getName());
        }
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }
    
    /**
     * Rejects a duplicate name; re-adding a removed name cancels its pending removal. Stores a
     * copy of the given entry.
     */
    public void addCustomAttribute(CustomAttributeEntry entry) {
        if( customAttributes.containsKey(entry.getName()) ) {
            throw new IllegalArgumentException();
        }
        customAttributes.put(entry.getName(), new CustomAttributeEntry(entry.getName(), entry.getValue() ));
        customAttributesToRemove.remove(entry.getName());
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);        
    }
    
    /**
     * True when any name is queued for removal or any attribute is new or changed.
     */
    public boolean isCustomAttributesChanged() {
       if( customAttributesToRemove.isEmpty() && getCustomAttributesToAdd().isEmpty() ) {
           return false;
       }
       return true;
    }
    
    /**
     * Diffs the current map with the originals and returns new names and names with changed
     * values. Example: originals {a=1} and current {a=2, b=3} give {a=2, b=3}; current {a=1} gives
     * an empty map.
     */
    public Map<String,Object> getCustomAttributesToAdd() {
        Map<String, Object> original = getOriginalCustomAttributes();
        Map<String, Object> toAdd = new HashMap<String, Object>();
        for (Map.Entry<String, CustomAttributeEntry> entry : customAttributes.entrySet()) {
            String name = entry.getValue().getName();
            if( original.containsKey(name) && original.get(name).equals(entry.getValue().getValue()) ) {
                continue;
            }
            else {
                toAdd.put(name, entry.getValue().getValue() );
            }
        }
        return toAdd;
    }
    
    private Map<String, Object> getOriginalCustomAttributes() {
       return originalCustomAttributes; 
    }
    
    /**
     * Returns a new array of the names queued for removal.
     */
    public String[] getCustomAttributesToRemove() {
        return customAttributesToRemove.toArray(new String[customAttributesToRemove.size()]);
    }
}
