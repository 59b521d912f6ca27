/*
 * Decorates the labels and icons of synchronize-view elements with state such as conflicts, locks,
 * flow targets, baselines and pending changes. Image requests go from decorateImage to
 * decorateImageDescriptor, which picks the first branch matching the element's type and collects
 * overlay indices in a BitSet for DecorationImageDescriptor. Text requests go from decorateText to
 * decorateTextUnprocessed, which prepends or appends segments in a fixed order, many of them gated
 * by UI preferences, and leaves the lock wording to computeLockText. Flow labels for workspaces
 * and components are built by getFlowInfo, formatFlowInfo and formatComponentFlowInfo. The
 * customMarkup flag and the ImageUtil instance are the only instance state, shared by every call.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.icu.text.Bidi;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictManager;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.LockQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentHierarchyVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OriginalSourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LabelsUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.internal.filesystem.ui.ImageUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.ImageDataImageDescriptor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IMoveChangeDetail;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

/**
 * Both decorate methods follow the ILabelDecorator contract, where a null result means no
 * decoration is applied. No listeners are kept, so viewers are never told to refresh; labels
 * change only when the viewer asks for them again.
 */
public class LocalSynchronizeDecorator implements ILabelDecorator {
    /**
     * Plain holder for one workspace's flow label, filled by getFlowInfo and read by
     * formatFlowInfo. decorateTextUnprocessed sets flowTargetArrows and isBothTargetSame after
     * getFlowInfo returns, so formatFlowInfo must only be called once both have been assigned.
     */
    private class FlowInfo {
        public String sourceName;
        public String incomingTargetName;
        public String outgoingTargetName;
        public String sourceRepoName;
        public String incomingTargetRepoName;
        public String outgoingTargetRepoName;
        public boolean isIncomingDistributed;
        public boolean isOutgoingDistributed;
        public boolean isSourceOnline;
        public boolean isIncomingTargetOnline;
        public boolean isOutgoingTargetOnline;
        public boolean isAllFlows;
        public boolean isDefaultIncomingCollaboration;
        public boolean isDefaultOutgoingCollaboration;
        /**
         * Flow targets split by direction: row 0 holds targets used both ways, row 1 incoming only
         * and row 2 outgoing only, which is how formatFlowInfo reads them whenever the array is
         * non-empty.
         */
        public ConnectionFacade[][] targets;
        public IFlowNodeHandle defaultIncomingCollaboration;
        public IFlowNodeHandle defaultOutgoingCollaboration;
        /**
         * Arrow strings indexed like targets: 0 for a two-way target, 1 for incoming, 2 for
         * outgoing.
         */
        public String[] flowTargetArrows;
        public boolean isBothTargetSame;
        public boolean isIncomingTargetSameAsSource;
        public boolean isOutgoingTargetSameAsSource;
        /**
         * Stays empty unless the outgoing connection is a cached IWorkspaceConnection;
         * getFormattedStreamLockText produces no text for an empty owner name.
         */
        public String outgoingTargetLockOwnerName = "";
        public boolean outgoingTargetLockedByMe = false;
    }

    /**
     * class to provide a single interface for locking results.
     */
    private class LockResult {
        /**
         * The decorated object; ComponentHierarchyLockResult casts it to IComponentSyncContext, so
         * that subclass must only be built for such elements.
         */
        Object element;
        
        /**
         * Locks held by others that block the current user, taken from LockCount.locksBlocking.
         */
        int blockingFileLocks;
        
        /**
         * Locks owned by the current user, taken from LockCount.locksOwned; fileLockCount adds
         * both kinds.
         */
        int nonBlockingFileLocks;
        
        /**
         * initialize is called from here, so an override runs before the subclass constructor body
         * and before any subclass field initializer would run.
         */
        public LockResult(Object element) {
            this.element = element;
            initialize();
        }
        
        /**
         * When countLocks returns null both counts keep their default of zero, so every later
         * check reports no file locks.
         */
        protected void initialize() {
            LockQuery.LockCount fileLockCount = LockQuery.countLocks(element);
            if (fileLockCount != null) {
                nonBlockingFileLocks = fileLockCount.locksOwned;
                blockingFileLocks = fileLockCount.locksBlocking;
            }
        }
        
        /**
         * Total of both kinds; for example 2 owned and 1 blocking give 3, which computeLockText
         * uses to choose between the one-file and the many-file wording.
         */
        public int fileLockCount() {
            return blockingFileLocks + nonBlockingFileLocks;
        }
        
        boolean hasBlockingFileLocks() {
            if (blockingFileLocks > 0) {
                return true;
            }
            return false;
        }
        
        public boolean hasFileLocks() {
            if (fileLockCount() > 0) {
                return true;
            }
            return false;
        }
        
        /**
         * The component-level queries answer false or an empty string here; only
         * ComponentHierarchyLockResult gives them meaning, so computeLockText can call them on any
         * element.
         */
        public boolean hasComponentLock() {
            return false;
        }
        
        public boolean hasSubcomponentLocks() {
            return false;
        }
        
        public boolean isComponentLockedByMe() {
            return false;
        }

        public String getComponentLockOwnerName() {
            return "";
        }

        /**
         * Without component data, blocking reduces to having at least one blocking file lock.
         */
        public boolean hasBlockingLocks() {
            return hasBlockingFileLocks();
        }

        public String getStreamName() {
            return "";
        }

    }

    /**
     * Lock summary for a component and every component beneath it, gathered by walking the
     * hierarchy in initialize and asking the component's outgoing stream about component locks.
     */
    private class ComponentHierarchyLockResult extends LockResult {
        /**
         * These fields are assigned by initialize while the superclass constructor runs; they must
         * stay without initializers, because an initializer would run afterwards and reset them to
         * false.
         */
        private boolean hasComponentLock;
        private boolean hasSubcomponentLocks;
        private boolean hasBlockingSubcomponentLocks;
        
        /**
         * The super call runs the overriding initialize before this constructor body, so the
         * hierarchy walk is already complete when construction finishes.
         */
        public ComponentHierarchyLockResult(IComponentSyncContext element) {
            super(element);
        }

        @Override
        public boolean hasComponentLock() {
            return hasComponentLock;
        }

        @Override
        public boolean hasSubcomponentLocks() {
            return hasSubcomponentLocks;
        }

        @Override
        public boolean isComponentLockedByMe() {
            return isComponentLockedByMe(getContext());
        }
        
        /**
         * Checks the given context's component against the parent's outgoing stream, not the
         * context's own stream, so every subcomponent in the walk is judged against one stream.
         * Returns false when the stream or the component is missing.
         */
        public boolean isComponentLockedByMe(IComponentSyncContext context) {
            if (getStream() != null && context.getComponent() != null) {
                return getStream().isLockedByMe(context.getComponent());
            }
            return false;
        }

        @Override
        public String getStreamName() {
            if (getStream() != null) {
                return getStream().getName();
            }
            return super.getStreamName();
        }

        @Override
        protected void initialize(){
            final IComponentSyncContext parentContext = (IComponentSyncContext)element;
            nonBlockingFileLocks = 0;
            blockingFileLocks = 0;
            parentContext.visitComponentHierarchy(new IComponentHierarchyVisitor() {
                public void visit(IComponentSyncContext context) {
                    LockQuery.LockCount fileLockCount = LockQuery.countLocks(element);
                    if (fileLockCount != null) {
                        nonBlockingFileLocks += fileLockCount.locksOwned;
                        blockingFileLocks += fileLockCount.locksBlocking;
                    }
                    
                    // A locked context with the same item id as the parent sets hasComponentLock;
                    // any other locked context marks a subcomponent lock, and the blocking flag is
                    // ORed, so one subcomponent locked by someone else keeps it true for the rest
                    // of the walk.
                    if (isLocked(context)) {
                        if (parentContext.getComponent().sameItemId(context.getComponent())) {
                            hasComponentLock = true;
                        } else {
                            hasSubcomponentLocks = true;
                            hasBlockingSubcomponentLocks |= !isComponentLockedByMe(context);
                        }
                    }
                }
            });
        }

        private boolean isLocked(IComponentSyncContext context) {
            IWorkspaceConnection stream = getStream();
            if (stream != null && context.getComponent() != null) {
                return stream.isLocked(context.getComponent());
            }
            return false;
        }

        /**
         * The outgoing team place may be null, and every caller checks for that before using it.
         */
        private IWorkspaceConnection getStream() {
            return getContext().getRemoteOutgoingTeamPlace();
        }

        private IComponentSyncContext getContext() {
            return (IComponentSyncContext)element;
        }

        @Override
        public String getComponentLockOwnerName() {
            // Owner name of the parent component's lock on the outgoing stream, or the empty
            // default when there is no stream or no component.
            IWorkspaceConnection stream = getStream();
            if (stream != null && getContext().getComponent() != null) {
                return stream.getLockOwnerName(getContext().getComponent());
            }
            return super.getComponentLockOwnerName();
        }

        @Override
        public boolean hasBlockingLocks() {
            if (!super.hasBlockingLocks() && !hasBlockingSubcomponentLocks && !hasBlockingComponentLock()) {
                return false;
            }
            return true;
        }

        /**
         * Only a lock held by someone other than the current user counts; a component locked by me
         * returns false here.
         */
        private boolean hasBlockingComponentLock() {
            IWorkspaceConnection stream = getStream();
            if (stream != null && getContext() != null && getContext().getComponent() != null) {
                if (stream.isLocked(getContext().getComponent())) {
                    if (!isComponentLockedByMe()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Turns decorated descriptors into Images for decorateImage; dispose disposes it, so images
     * returned by this decorator must not be used afterwards.
     */
    private ImageUtil imageUtil = new ImageUtil();

    /**
     * Read once, when the class loads, from a JVM system property; when true, decorateImage and
     * decorateTextUnprocessed return their input unchanged.
     */
    public static final boolean NO_DECORATION = Boolean.getBoolean("com.ibm.team.filesystem.ui.changes.views.noDecorators");

    /**
     * Chooses text arrows over icon arrows in flow labels; the default is true only when
     * Platform.getOS reports macOS.
     */
    public static boolean TEXT_ARROWS = "macosx".equals(Platform.getOS());
    static {
        // System properties override the platform default; the icon property is tested last, so it
        // wins when both are set.
        if (Boolean.getBoolean("com.ibm.team.filesystem.ui.changes.views.textArrows")) {
            TEXT_ARROWS = true;
        }
        if (Boolean.getBoolean("com.ibm.team.filesystem.ui.changes.views.iconArrows")) {
            TEXT_ARROWS = false;
        }
    }

    static final boolean componentLoggedOutDecoration = true;
    static final boolean progressDecoration = true;
    static final boolean changeMoveDecoration = true;
    static final boolean componentSharedDecoration = false;
    static final boolean outgoingChangeMergeDecoration = true;
    static final boolean locks = true;
    /**
     * Read by decorateTextUnprocessed to switch on the port-related texts for resolved state,
     * structural changes, change types and conflict or gap details.
     */
    static final boolean ports = true;
    static final boolean outOfSyncShares = true;
    static final boolean versionablePropertyChangeDecorator = true;
    
    /**
     * Passed to every CustomTreeViewer markup helper, so one decorator instance produces either
     * plain or marked-up text throughout.
     */
    boolean customMarkup;
    
    /**
     * Plain-text decorator, the same as passing false.
     */
    public LocalSynchronizeDecorator() {
        this(false);
    }
    
    public LocalSynchronizeDecorator(boolean customMarkup) {
        this.customMarkup = customMarkup;
    }

    /**
     * Listeners are ignored because this decorator never fires label change events.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * Returns the input image unchanged when decorations are disabled, and null when there is no
     * image or no decoration applies, which the ILabelDecorator contract treats as keeping the
     * original.
     */
    @Override
    public Image decorateImage(Image image, Object element) {
        if (NO_DECORATION){
            return image;
        }
        if (image == null) {
            return null;
        }
        // The image is wrapped as a descriptor so the overlay composition in
        // decorateImageDescriptor works on descriptors; the result is turned back into an Image
        // through imageUtil.
        ImageDescriptor result = decorateImageDescriptor(ImageDataImageDescriptor.createFromImage(image), element);
        if (result == null) {
            return null;
        }
        return imageUtil.getImage(result);
    }

    /**
     * Tests the element against each supported type in order and returns from the first branch
     * that produces a descriptor. Order matters: an element matching several types gets only the
     * earlier branch, and branches that build a descriptor return it even when no bit is set.
     * Branches that return nothing, such as an unlocked FileItemWrapper, fall through to the later
     * tests and finally to null.
     */
    public ImageDescriptor decorateImageDescriptor(
            ImageDescriptor image, Object element) {
        if (image == null) {
            return null;
        }
        // Workspace overlays come from LocalConfiguration; with no bits set the element continues
        // to the later type tests rather than returning.
        if (element instanceof IWorkspaceSyncContext) {
            BitSet flags = LocalConfiguration.getDecorationFlags((IWorkspaceSyncContext)element);
            if (!flags.isEmpty()) {
                return new DecorationImageDescriptor(image, flags, 2);
            }
        }
        // Unreachable workspaces and loaded configuration descriptors both get the single overlay
        // index 18, the same index basicComputeFlags sets for a logged-out component.
        if (element instanceof OfflineManager.UnreachableWorkspace) {
            return new DecorationImageDescriptor(image, 18, 2);
        }
        if (element instanceof LoadedConfigurationDescriptor) {
            return new DecorationImageDescriptor(image, 18, 2);
        }
        // Files shown through a wrapper use the lock info the wrapper carries: index 20 when the
        // current user holds the lock, 19 when someone else does; unlocked files fall through.
        if (element instanceof FileItemWrapper) {
            FileItemWrapper wrapper = (FileItemWrapper)element;
            AbstractFileSystemItemWrapper.LockInfo lockInfo = wrapper.getLockInfo();
            if (lockInfo.isLocked()) {
                if (lockInfo.isLockedByMe()) {
                    return new DecorationImageDescriptor(image, 20, 2);
                } else {
                    return new DecorationImageDescriptor(image, 19, 2);
                }
            }
        }
        // Repository Files view component nodes are handled before the sync model types; a null
        // result means the node is not such a node or is not locked, so checking continues.
        DecorationImageDescriptor lockImage = computeRepositoryFilesViewFlags(element, image);
        if (lockImage != null) {
            return lockImage;
        }
        // Component overlays are the union over the whole component hierarchy from computeFlags,
        // plus index 35 when hierarchies are shown and a cycle is found; an empty set returns null
        // instead of an undecorated descriptor.
        if (element instanceof IComponentSyncContext) {
            final IComponentSyncContext context = (IComponentSyncContext)element;
            BitSet flags = computeFlags(context);
            if (ComponentSyncUtil.shouldShowComponentHierarchies()) {
                if (context.detectCycle()) {
                    flags.set(35);
                }
            }
            if (flags.isEmpty()) {
                return null;
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // A local change source gets the conflict overlay 11 only when its model has conflict
        // items; otherwise it falls through to the remaining tests.
        if (element instanceof ILocalChangeSource) {
            ILocalChangeSource source = (ILocalChangeSource)element;
            if (ComponentConflictUtil.hasConflictItems(source.getModel())) {
                return new DecorationImageDescriptor(image, 11, 2);
            }
        }
        // Stops at the first activity in the group that the component context reports as
        // conflicting, since one is enough for overlay 10.
        if (element instanceof IBaselineGroup) {
            IBaselineGroup group = (IBaselineGroup)element;
            IComponentSyncContext context = group.getActivitySource().getModel();
            boolean hasConflict = false;
            List<IRemoteActivity> activities = group.getActivities();
            for (IRemoteActivity activity : activities) {
                if (context.hasConflict(activity)) {
                    hasConflict = true;
                    break;
                }
            }
            if (hasConflict) {
                return new DecorationImageDescriptor(image, 10, 2);
            }
        }
        // Activity sources combine a conflict bit with at most one lock bit: 19 when any lock
        // blocks, else 20 when the current user owns at least one, so blocking wins over owned.
        if (element instanceof IActivitySource) {
            BitSet flags = new BitSet();
            IActivitySource source = (IActivitySource)element;
            IComponentSyncContext context = source.getModel();
            if (context.hasConflict(source)) {
                flags.set(10);
            }
            LockQuery.LockCount lockCount = LockQuery.countLocks(element);
            if (lockCount.locksBlocking > 0) {
                flags.set(19);
            } else if(lockCount.locksOwned > 0) {
                flags.set(20);
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Same lock rule as for activity sources, plus index 15 when the model reports the folder
        // as checked in.
        if (element instanceof IActivityFolder) {
            IActivityFolder folder = (IActivityFolder)element;
            IComponentSyncContext model = folder.getModel();
            BitSet flags = new BitSet();
            if (model.hasConflict(folder)) {
                flags.set(10);
                
            }
            if (model.isCheckinIn(folder)) {
                flags.set(15);
            }
            LockQuery.LockCount lockCount = LockQuery.countLocks(element);
            if (lockCount.locksBlocking > 0) {
                flags.set(19);
            } else if(lockCount.locksOwned > 0) {
                flags.set(20);
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Builds the activity overlay from its component context: conflict, current, inactive or
        // checked in, work item count, locks, a corresponding activity, the original change set
        // and dependent ports.
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            IComponentSyncContext compareChanges = activity.getActivitySource().getModel();
            BitSet flags = new BitSet();
            if (compareChanges.hasConflict(activity)) {
                flags.set(10);
            }
            if (compareChanges.isCurrent(activity)) {
                flags.set(2);
            }
            // Inactive and checked-in are exclusive here: an inactive activity gets index 3 and is
            // never tested for check-in.
            if (!compareChanges.isActive(activity)) {
                flags.set(3);
            } else if (compareChanges.isCheckinIn(activity)) {
                flags.set(15);
            }
            // One linked work item sets 16, two or more set 17, and none sets neither.
            int nDefects = activity.getWorkItems().size();
            if (nDefects == 1) {
                flags.set(16);
            } else if (nDefects > 1) {
                flags.set(17);
            }
            LockQuery.LockCount lockCount = LockQuery.countLocks(element);
            if (lockCount.locksBlocking > 0) {
                flags.set(19);
            } else if(lockCount.locksOwned > 0) {
                flags.set(20);
            }
            if (compareChanges.hasCorrespondingActivity(activity)) {
            	flags.set(25);
            }
            // A change set whose original has its own item id sets 26; one pointing at a different
            // original sets 28; no original leaves both clear.
            IChangeSet changeSet = activity.getChangeSet();
            if (changeSet != null) {
                IChangeSetHandle original = changeSet.getOriginalChangeSet();
                if (original != null) {
                    if (original.sameItemId(changeSet)) {
                        flags.set(26);
                    } else {
                        flags.set(28);
                    }
                }

                // Check for dependent ports
                if (activity instanceof IOutgoingRemoteActivity &&
                    activity.getActivitySource().getWorkspace() != null
                ) {
                    // Only outgoing activities in a workspace are looked up in the ports cache;
                    // index 29 is set when the change set is a target of the current port in its
                    // component.
                    if (PortsCacheManager.getInstance().isPortTargetOfCurrentPort(
                        activity.getChangeSet(),
                        activity.getActivitySource().getTeamRepository(),
                        activity.getActivitySource().getWorkspace(),
                        activity.getChangeSet().getComponent())) {
                        flags.set(29);
                    }
                }
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Change summaries whose context has both the incoming and the outgoing repository logged
        // out get index 24; one logged-in repository is enough to skip it.
        if (element instanceof IRemoteChangeSummary) {
            IRemoteChangeSummary change = (IRemoteChangeSummary) element;
            IComponentSyncContext context = change.getActivity().getActivitySource().getModel();
            BitSet flags = new BitSet();
            boolean isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteIncomingTeamRepository());
            boolean isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteOutgoingTeamRepository());
            if (!isIncomingTargetOnline && !isOutgoingTargetOnline) {
                flags.set(24);
            }
            if (context.hasConflict(change)) {
                flags.set(9);
            }
            if (context.isCheckinIn(change)) {
                flags.set(15);
            }
            IChangeSummary summary = change.getChangeSummary();
            // Change type 1 sets 7 and type 2 sets 8; they are tested in that order and are
            // exclusive here.
            if (summary.isChangeType(1)) {
                flags.set(7);
            } else if (summary.isChangeType(2)) {
                flags.set(8);
            }
            // Exactly one direction bit is set: 6 for changes under an outgoing activity source, 5
            // for all others.
            flags.set(change.getActivity().getActivitySource() instanceof IOutgoingActivitySource ? 6 : 5);
            // Check whether it is locked
            IVersionableHandle versionable = change.getItem();
            // The lock is looked up per versionable in the component's outgoing stream; a lock
            // held by the logged-in contributor sets 20, anyone else's sets 19, and a missing
            // stream or item skips the check.
            if (versionable != null) {
                IWorkspaceConnection stream = context.getRemoteOutgoingTeamPlace();
                if (stream != null) {
                    IContributor lock = UserLockCache.get().getLock(versionable, stream, context.getComponent());
                    if (lock != null) {
                        if (lock.sameItemId(stream.teamRepository().loggedInContributor())) {
                            flags.set(20);
                        } else {
                            flags.set(19);
                        }
                    }
                }
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Subcomponent additions and removals use 33 and 34 when outgoing, 31 and 32 when
        // incoming, the same indices basicComputeFlags derives from component types; other change
        // types set nothing but still return a descriptor.
        if (element instanceof ISubcomponentChange) {
            ISubcomponentChange change = (ISubcomponentChange) element;
            BitSet flags = new BitSet();
            boolean isOutgoing = change.getRemoteActivity().getActivitySource() instanceof IOutgoingActivitySource;
            if (isOutgoing) {
                if (change.getChangeType().equals(ISubcomponentChange.ChangeType.Addition)) {
                    flags.set(33);
                } else if (change.getChangeType().equals(ISubcomponentChange.ChangeType.Removal)) {
                    flags.set(34);
                }
            } else {
                if (change.getChangeType().equals(ISubcomponentChange.ChangeType.Addition)) {
                    flags.set(31);
                } else if (change.getChangeType().equals(ISubcomponentChange.ChangeType.Removal)) {
                    flags.set(32);
                }

            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Local changes always carry 6 and 15; the rest depends on the conflict manager,
        // repository login state, the change type and the lock on the target item.
        if (element instanceof ILocalChange) {
            ILocalChange localChange = (ILocalChange)element;
            IComponentSyncContext context = ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
            // When no component context is found, the element falls through to the remaining type
            // tests.
            if (context != null && localChange != null) {
                int type = localChange.getType();
                BitSet flags = new BitSet();
                flags.set(6);
                flags.set(15);
                if (LocalConflictManager.getInstance().hasConflict(localChange)) {
                    flags.set(10);
                }
                boolean isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteIncomingTeamRepository());
                boolean isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteOutgoingTeamRepository());
                if (!isIncomingTargetOnline && !isOutgoingTargetOnline) {
                    flags.set(24);
                }
                // Type 2 sets 7 and type 4 sets 8; any other type adds neither bit.
                if (type == 2) {
                    flags.set(7);
                } else if (type == 4) {
                    flags.set(8);
                }
                // Check whether it is locked
                IVersionableHandle versionable = localChange.getTarget();
                IWorkspaceConnection stream = context.getRemoteOutgoingTeamPlace();
                if (stream != null) {
                    IContributor lock = UserLockCache.get().getLock(versionable, stream, context.getComponent());
                    if (lock != null) {
                        if (lock.sameItemId(stream.teamRepository().loggedInContributor())) {
                            flags.set(20);
                        } else {
                            flags.set(19);
                        }
                    }
                }
                return new DecorationImageDescriptor(image, flags, 2);
            }
        }
        // Patch operations always get 5; any result severity above IStatus.OK, including INFO,
        // adds 9, and create or delete operations add 7 or 8.
        if (element instanceof PatchOpHandle) {
            PatchOpHandle patchOp = (PatchOpHandle)element;
            IStatus status = patchOp.getModel().getResult(patchOp);
            BitSet flags = new BitSet();
            flags.set(5);
            if (status != null && status.getSeverity() > IStatus.OK) {
                flags.set(9);
            }
            if (patchOp.getOp().isCreate()) {
                flags.set(7);
            }
            if (patchOp.getOp().isDelete()) {
                flags.set(8);
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Conflict items and logical changes carry only the fixed index 11; local conflict items
        // add 15 to it.
        if (element instanceof IConflictItem) {
            return new DecorationImageDescriptor(image, 11, 2);
        }
        if (element instanceof ILocalConflictItem) {
            BitSet flags = new BitSet();
            flags.set(11);
            flags.set(15);
            return new DecorationImageDescriptor(image, flags, 2);
        }
        if (element instanceof ILogicalChange) {
            return new DecorationImageDescriptor(image, 11, 2);
        }
        // Unresolved sources use 11 for conflicts and the usual lock rule of 19 before 20.
        if (element instanceof IUnresolvedSource) {
            IUnresolvedSource source = (IUnresolvedSource) element;
            BitSet flags = new BitSet();
            if (source.containsConflict()) {
                flags.set(11);
            }
            LockQuery.LockCount lockCount = LockQuery.countLocks(element);
            if (lockCount.locksBlocking > 0) {
                flags.set(19);
            } else if(lockCount.locksOwned > 0) {
                flags.set(20);
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Folder overlays come entirely from LocalConfiguration and are returned even when empty.
        if (element instanceof IUnresolvedFolder) {
            IUnresolvedFolder folder = (IUnresolvedFolder)element;
            BitSet flags = LocalConfiguration.getDecorationFlags(folder);
            return new DecorationImageDescriptor(image, flags, 2);            
        }
        // Port nodes: a gap sets 30, a conflict sets 9 only when it is incidental or still
        // unresolved, and a resolved node also gets 3. Example: a resolved, non-incidental
        // conflicting node gets 3 but not 9.
        if (element instanceof VersionableChangeNode) {
            VersionableChangeNode node = (VersionableChangeNode) element;
            BitSet flags = new BitSet();
            if(node.hasGap()) {
                flags.set(30);
            }
            if(node.isInConflict() && (node.isIncidental() || !node.isResolved())) {
                flags.set(9);
            }
            if(node.isAdded()) {
                flags.set(7);
            }
            if(node.isDeleted()) {
                flags.set(8);
            }
            if(node.isResolved()) {
                flags.set(3);
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // Only change details of kind 1 are marked, with 10 while unresolved; every other kind
        // returns an empty overlay set.
        if (element instanceof AbstractChangeDetailNode) {
            AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) element;
            IChangeDetail changeDetail = changeDetailNode.getChangeDetail();
            BitSet flags = new BitSet();
            switch(changeDetail.kind()) {
            case 1:
                if (!changeDetail.isResolved()) {
                    flags.set(10);
                }
                break;
            default:
                break;
            }
            return new DecorationImageDescriptor(image, flags, 2);
        }
        // No supported type matched, so the image is left as it is.
        return null;
    }

    /**
     * ORs the flags of every context reached by the hierarchy visit, so a bit set on any
     * subcomponent also shows on the parent. Example: a parent with {13} and a child with {11, 20}
     * give {11, 13, 20}.
     */
    private BitSet computeFlags(final IComponentSyncContext context) {
        final BitSet result = new BitSet();
        context.visitComponentHierarchy(new IComponentHierarchyVisitor() {
            public void visit(IComponentSyncContext context) {
                result.or(basicComputeFlags(context));
            }
        });
        return result;
    }
    
    /**
     * Computes one context's overlay indices, independent of its children. A logged-out context
     * gets only 18 from the first part, while the lock and patch checks after it run in both
     * cases.
     */
    private BitSet basicComputeFlags(IComponentSyncContext context) {
        BitSet flags = new BitSet();
        if (!context.getLoggedIn()) {
            flags.set(18);
        } else {
            // Index 15 needs both a local context and at least one pending local change.
            if (context.isLocal()) {
                if (context.getLocalChangeSource().size() > 0) {
                    flags.set(15);
                }
            }
            if (context.getUnresolvedSource().containsConflict()) {
                flags.set(11);
            }
            // The type pairs are exclusive: 16 before 32 picks 33 or 34, and 64 before 128 picks
            // 31 or 32.
            if (context.isOfType(16)) {
                flags.set(33);
            } else if (context.isOfType(32)) {
                flags.set(34);
            }
            if (context.isOfType(64)) {
                flags.set(31);
            } else if (context.isOfType(128)) {
                flags.set(32);
            }
            // Contexts of neither type 4 nor 8 are handled by type 1, which may add 13 for pending
            // outgoing activities and 24 when both remote repositories are logged out; otherwise
            // type 2 runs the incoming and outgoing check.
            if (!context.isOfType(4) && !context.isOfType(8)) {
                if (context.isOfType(1)) {
                    if (context.getOutgoingActivitySource().size() != 0) {
                        flags.set(13);
                    }
                    boolean isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteIncomingTeamRepository());
                    boolean isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(context.getRemoteOutgoingTeamRepository());
                    if (!isIncomingTargetOnline && !isOutgoingTargetOnline) {
                        flags.set(24);
                    }
                }
            } else if (context.isOfType(2)) {
                IActivitySource outgoingSource = context.getOutgoingActivitySource();
                // A conflict on the outgoing source sets 10 and skips the direction bits.
                if (context.hasConflict(outgoingSource)) {
                    flags.set(10);
                } else {
                    IActivitySource incomingSource = context.getIncomingActivitySource();
                    // Each direction counts only when its collaboration is not private and it has
                    // activities or a pending replace. Both directions give 14, incoming alone 12,
                    // outgoing alone 13. Example: two incoming activities, none outgoing and no
                    // replace give 12.
                    boolean outgoing = !context.getComponentSyncInfo().isPrivateOutgoingCollaboration() && 
                                       (outgoingSource.size() != 0 || ComponentSyncUtil.isReplaceOutgoing(context));
                    boolean incoming = !context.getComponentSyncInfo().isPrivateIncomingCollaboration() && 
                                       (incomingSource.size() != 0 || ComponentSyncUtil.isReplaceIncoming(context));
                    if (incoming && outgoing) {
                        flags.set(14);
                    } else if (incoming) {
                        flags.set(12);
                    } else if (outgoing) {
                        flags.set(13);
                    }
                }
            }
        }
        // Component locks take precedence over file locks. A component locked by me yields 19 if
        // any file lock blocks and 20 otherwise; locked by another it always yields 19. An
        // unlocked component falls back to the file lock counts, and nothing is set when the
        // stream or component is missing.
        LockQuery.LockCount lockCount = LockQuery.countLocks(context);
        IWorkspaceConnection stream = context.getRemoteOutgoingTeamPlace();
        if (stream != null && context.getComponent() != null) {
            IComponent component = context.getComponent();
            if (stream.isLocked(component)) {
                if (stream.isLockedByMe(component)) {
                    if (lockCount.locksBlocking > 0) {
                        flags.set(19);
                    } else {
                        flags.set(20);
                    }
                } else {
                    flags.set(19);
                }
            } else if (lockCount.locksBlocking > 0) {
                flags.set(19);
            } else if(lockCount.locksOwned > 0) {
                flags.set(20);
            }
        }
        // Index 27 is set when the local workspace has a current patch or a non-empty accept queue
        // for the component; a component no longer in the workspace leaves the bit clear.
        ComponentSyncInfo info = context.getComponentSyncInfo();
        IWorkspaceConnection wc = info.getLocalWorkspaceConnection();
        IComponentHandle component = info.getComponent();
        try {
            if (wc != null) {
                if (wc.getCurrentPatch(component) != null || wc.getAcceptQueueSize(component) > 0) {
                    flags.set(27);
                }
            }
        } catch (ComponentNotInWorkspaceException e) {
        }
        return flags;
    }

    /**
     * Runs TextProcessor over the result with the path and bracket characters as delimiters, so
     * under a right-to-left locale those parts keep their order.
     */
    public String decorateText(String text, Object element) {
        return TextProcessor.process(decorateTextUnprocessed(text, element), "/\\()");
    }

    /**
     * Builds the label in a fixed sequence: flow and baseline text replaces or extends the base
     * text, the modified-by name is prefixed, and every other segment is appended. Later steps see
     * the text built by earlier ones, and the strikeout steps near the end wrap everything
     * appended before them. Many segments are gated by a UI preference read on each call.
     */
    public String decorateTextUnprocessed(String text, Object element) {
        if (NO_DECORATION) {
            return text;
        }

        if (UiPlugin.getBooleanPreference("COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE")) {
            if (element instanceof IWorkspaceSyncContext) {
                IWorkspaceSyncContext workspaceContext = (IWorkspaceSyncContext)element;
                FlowInfo flowInfo = getFlowInfo(workspaceContext, text);
                ConnectionFacade remoteIncoming = workspaceContext.getRemoteIncomingConnectionDescriptor();
                ConnectionFacade remoteOutgoing = workspaceContext.getRemoteOutgoingConnectionDescriptor();
                // The flow label replaces the base text only when at least one target is not the
                // local workspace itself; otherwise the workspace keeps its plain name.
                if (!flowInfo.isIncomingTargetSameAsSource || !flowInfo.isOutgoingTargetSameAsSource) {
                    FlowDecoratorUtil.FlowDecoratorInfo flowDecoratorInfo = FlowDecoratorUtil.getFlowDecoratorInfo(workspaceContext, TEXT_ARROWS, customMarkup);
                    flowInfo.flowTargetArrows = FlowDecoratorUtil.getFlowDecorator(flowDecoratorInfo);
                    // The two-way case needs both connection handles to be the same item;
                    // getFlowInfo does not set this, so it is assigned here before formatFlowInfo
                    // runs.
                    flowInfo.isBothTargetSame = remoteIncoming.connectionHandle.sameItemId(remoteOutgoing.connectionHandle);
                    text = formatFlowInfo(flowInfo);
                }
            }
            if (element instanceof IComponentSyncContext) {
                IComponentSyncContext context = (IComponentSyncContext)element;
    
                //Baseline decoration
                IBaseline localBaseline = context.getLocalBaseline();
                boolean isLocalAtLocalBaseline = context.isAtLocalBaseline();
                IBaseline remoteBaseline = context.getRemoteIncomingBaseline();
                boolean isRemoteAtRemoteBaseline = context.isIncomingTargetAtIncomingBaseline();
                // Element 0 of the baseline text goes right after the component name; element 1 is
                // handed to formatComponentFlowInfo to follow the target name.
                String[] baselineDecoration = formatBaselineDecoration(localBaseline, isLocalAtLocalBaseline, remoteBaseline, isRemoteAtRemoteBaseline);
                text += baselineDecoration[0];
    
                //Flow Decoration
                FlowDecoratorUtil.FlowDecoratorInfo flowInfo = FlowDecoratorUtil.getFlowDecoratorInfo(context, TEXT_ARROWS, customMarkup);
                text += formatComponentFlowInfo(context, flowInfo, baselineDecoration[1]);
            }
        }
        
        if (UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_BY_DECORATION")) {
            if (element instanceof IRemoteActivity) {
                IRemoteActivity activity = (IRemoteActivity)element;
                boolean doit = activity.getChangeSet() != null;
                // For outgoing or suspended activities, a change set modified by the logged-in
                // contributor gets no name prefix; any other activity with a change set gets one.
                if (doit && (activity instanceof IOutgoingRemoteActivity || activity instanceof ISuspendedRemoteActivity)) {
                    IContributor loggedInContributor = activity.getActivitySource().getModel().localTeamRepository().loggedInContributor();
                    IContributor contributor = activity.getModifiedBy();
                    if (contributor != null) {
                        if (contributor.sameItemId(loggedInContributor)) {
                            doit = false;
                        }
                    }
                }
                if (doit) {
                    IContributor contributor = activity.getModifiedBy();
                    // A missing contributor shows a fallback message instead of a name.
                    String value = contributor != null ? contributor.getName() : Messages.LocalSynchronizeDecorator_3;
                    // A name that reads right to left is wrapped in the Unicode left-to-right
                    // embedding and pop directional formatting characters, so it stays one unit in
                    // front of the label.
                    Bidi bidi = new Bidi(value, 126);
                    if (bidi.isRightToLeft()) {
                        value = '\u202A' + value + '\u202C';
                    }
                    if (value.length() != 0) {
                        String decorator = value;
                        decorator = CustomTreeViewer.markupName(decorator, customMarkup);
                        // The name is placed before the label with two spaces between them, unlike
                        // the segments appended elsewhere.
                        text = decorator + "  " + text; //$NON-NLS-1$
                    }
                }
            }
            
            if (element instanceof ISourceChangeSet) {
                boolean hideContributorName = false;
                ISourceChangeSet sourceChangeSet = (ISourceChangeSet)element;
                IContributor loggedInContributor = sourceChangeSet.getRemoteActivity().getActivitySource().getModel().localTeamRepository().loggedInContributor();
                IContributor contributor = sourceChangeSet.getModifiedBy();
                boolean doit = true;
                if (contributor != null) {
                    if (contributor.sameItemId(loggedInContributor)) {
                        doit = false;
                    }
                }
                // hideContributorName stays false, so this condition holds whenever reached and
                // the contributor name is prefixed even when it is the logged-in user.
                if (!hideContributorName || doit) {
                    String value = contributor != null ? contributor.getName() : Messages.LocalSynchronizeDecorator_3;
                    Bidi bidi = new Bidi(value, 126);
                    if (bidi.isRightToLeft()) {
                        value = '\u202A' + value + '\u202C';
                    }
                    if (value.length() != 0) {
                        String decorator = value;
                        decorator = CustomTreeViewer.markupName(decorator, customMarkup);
                        text = decorator + "  " + text; //$NON-NLS-1$
                    }
                }
            }
        }
        
        // The date is appended after two spaces and marked up as a date; elements without a change
        // set get nothing.
        if (UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_DECORATION")) {
            if (element instanceof IRemoteActivity) {
                IRemoteActivity activity = (IRemoteActivity)element;
                if (activity.getChangeSet() != null) {
                    String formattedDate = format(activity.getModified());
                    String decorator = CustomTreeViewer.markupDate("  " + formattedDate, customMarkup); //$NON-NLS-1$
                    text += decorator;
                }
            }
            
            if (element instanceof ISourceChangeSet) {
                ISourceChangeSet sourceChangeSet = (ISourceChangeSet)element;
                if (sourceChangeSet.getChangeSet() != null) {
                    String formattedDate = format(sourceChangeSet.getModifiedDate());
                    String decorator = CustomTreeViewer.markupDate("  " + formattedDate, customMarkup); //$NON-NLS-1$
                    text += decorator;
                }
            }
        }
        
        // Summaries of change type 8 show their old and new path hints; this runs regardless of
        // preferences, which is why the type block below adds nothing for type 8.
        if (element instanceof IRemoteChangeSummary) {
            IChangeSummary summary = ((IRemoteChangeSummary)element).getChangeSummary();
            if (summary.isChangeType(8)) {
                String[] pathHint = summary.getPathHint();
                String[] newPathHint = summary.getNewPathHint();
                text += LabelsUtil.getTextDecoration(pathHint, newPathHint);
            }
        }
        
        // Change types are tested in the order 1, 2, 8, 4, 16, so a summary matching several gets
        // the first; type 8 yields null and relies on the path text above, and any unmatched type
        // gets the fallback message.
        if (UiPlugin.getBooleanPreference("CHANGE_SUMMARY_TYPE_DECORATION")) {
            if (element instanceof IRemoteChangeSummary) {
                IChangeSummary change = ((IRemoteChangeSummary) element).getChangeSummary();
                String decorator;
                if (change.isChangeType(1)) {
                    decorator = Messages.LocalSynchronizeDecorator_7;
                } else if (change.isChangeType(2)) {
                    decorator = Messages.LocalSynchronizeDecorator_8;
                } else if (change.isChangeType(8)) {
                    decorator = null;
                } else if (change.isChangeType(4)) {
                    decorator = Messages.LocalSynchronizeDecorator_9;
                } else if (change.isChangeType(16)) {
                    decorator = Messages.LocalSynchronizeDecorator_10;
                } else {
                    decorator = Messages.LocalSynchronizeDecorator_11;
                }
                if (decorator != null) {
                    text += decorator;
                }
            }
        }
        
        // Subcomponent changes whose component is inaccessible or missing from the workspace
        // render the whole text so far as inaccessible; the markup flag here is passed as true
        // rather than customMarkup.
        if (element instanceof ISubcomponentChange) {
            ISubcomponentChange componentNode = (ISubcomponentChange) element;
            if (componentNode.isComponentInaccessible() || componentNode.isComponentMissingFromWorkspace()) {
                text = CustomTreeViewer.markupInaccessible(text, true);
            }
        }
        
        // Local changes with bit 8 in their type mask show original and new path segments in the
        // same form as remote summaries of change type 8.
        if (element instanceof ILocalChange) {
            ILocalChange change = (ILocalChange) element;
            IRelativeLocation originalPath = change.getOriginalPath();
            IRelativeLocation newPath = change.getPath();
            if ((change.getType() & 8) == 8) {
                String[] pathHint = originalPath.segments();
                String[] newPathHint = newPath.segments();
                text += LabelsUtil.getTextDecoration(pathHint, newPathHint);
            }
        }
        
        // Four conflict segments are appended in order: an unresolved note on the activity, one
        // entry per merge conflict of the summary, a conflict note on the activity, then one entry
        // per conflict of the summary.
        if (UiPlugin.getBooleanPreference("CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION")) {
            if (element instanceof IRemoteActivity) {
                IRemoteActivity activity = (IRemoteActivity) element;
                if (activity.getChangeSet() != null && activity.getActivitySource().getModel().isUnresolved(activity)) {
                    String decorator = Messages.LocalSynchronizeDecorator_13;
                    text += decorator;
                }
            }
            
            if (element instanceof IRemoteChangeSummary) {
                IRemoteChangeSummary change = (IRemoteChangeSummary)element;
                IComponentSyncContext model = change.getActivity().getActivitySource().getModel();
                // Each merge conflict adds its own bound message, so a summary with two merge
                // conflicts gets two segments.
                Collection<ILogicalChange> conflicts = model.getMergeConflict(change);
                for (ILogicalChange conflict : conflicts) {
                    String decorator = NLS.bind(
                        Messages.LocalSynchronizeDecorator_14, 
                        model.getConflictType(
                            change, 
                            conflict
                        )
                    );
                    text += decorator;
                }
            }
            
            if (element instanceof IRemoteActivity) {
                IRemoteActivity activity = (IRemoteActivity) element;
                if (activity.getChangeSet() != null && activity.getActivitySource().getModel().hasConflict(activity)) {
                    String decorator = Messages.LocalSynchronizeDecorator_15;
                    text += decorator;
                }
            }
            
            if (element instanceof IRemoteChangeSummary) {
                IRemoteChangeSummary change = (IRemoteChangeSummary)element;
                IComponentSyncContext model = change.getActivity().getActivitySource().getModel();
                Collection<ILogicalChange> conflicts = model.getConflicts(change);
                for (ILogicalChange conflict : conflicts) {
                    String decorator = NLS.bind(
                        Messages.LocalSynchronizeDecorator_16, 
                        model.getConflictType(
                            change, 
                            conflict
                        )
                    );
                    text += decorator;
                }
            }
        }
        
        // Conflict item text names the current and proposed states taken from the logical change;
        // item types 3 and 2 each add one extra message, and the whole decorator is marked as a
        // conflict.
        if (element instanceof IConflictItem) {
            IConflictItem conflict = (IConflictItem)element;
            ILogicalChange change = conflict.getLogicalChange();
            String currentLabel = LabelsUtil.getConflictInformation(change, true);
            String proposedLabel = LabelsUtil.getConflictInformation(change, false);
            String decorator = NLS.bind(Messages.LocalSynchronizeDecorator_17, currentLabel, proposedLabel);
            if (conflict.getType() == 3) {
                decorator +=  Messages.LocalSynchronizeDecorator_18;
            }
            if (conflict.getType() == 2) {
                decorator +=  Messages.LocalSynchronizeDecorator_19;
            }
            if (decorator != null) {
                text += CustomTreeViewer.markupConflict(decorator, customMarkup);
            }
        }
        
        // Local conflict items reuse the same message but take both state labels from the sync DTO
        // rather than from a logical change.
        if (element instanceof ILocalConflictItem) {
            ILocalConflictItem conflict = (ILocalConflictItem) element;
            LocalConflictSyncDTO dto = SyncViewDTOUtil.getLocalConflictSyncDTO(conflict);
            String decorator = NLS.bind(Messages.LocalSynchronizeDecorator_17, dto.getConflictTypeOutgoing(), dto.getConflictTypeProposed());
            if (decorator != null) {
                text += CustomTreeViewer.markupConflict(decorator, customMarkup); 
            }
        }

        if (element instanceof ILogicalChange) {
            ILogicalChange change = (ILogicalChange)element;
            String currentLabel = LabelsUtil.getConflictInformation(change, true);
            String proposedLabel = LabelsUtil.getConflictInformation(change, false);
            String decorator = NLS.bind(Messages.LocalSynchronizeDecorator_20, currentLabel, proposedLabel);
            if (decorator != null) {
                text += CustomTreeViewer.markupConflict(decorator, customMarkup);
            }
        }
        
        // Baseline groups get the baseline's creation date when it has one.
        if (element instanceof IBaselineGroup) {
            IBaselineGroup group = (IBaselineGroup)element;
            Date date = group.getBaseline().getCreationDate();
            if (date != null) {
                String formattedDate = format(date);
                text += CustomTreeViewer.markupDate("  " + formattedDate, customMarkup); //$NON-NLS-1$
            }
        }
        
        // The next blocks report merged items at each level: a summary with merge states, then
        // counts for folders, activities, outgoing sources and components; a count of zero adds
        // nothing.
        if (element instanceof IOutgoingRemoteChangeSummary) {
            IOutgoingRemoteChangeSummary change = (IOutgoingRemoteChangeSummary) element;
            if (ComponentSyncUtil.hasMergeStates(change.getChange())) {
                text += CustomTreeViewer.markupConflict(Messages.LocalSynchronizeDecorator_21, customMarkup);
            }
        }
        if (element instanceof IOutgoingActivityFolder) {
            IOutgoingActivityFolder folder = (IOutgoingActivityFolder) element;
            int count = ComponentSyncUtil.countItemsMerged(folder);
            if (count > 0) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_22, count), customMarkup);
            }
        }
        if (element instanceof IOutgoingRemoteActivity) {
            IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) element;
            int count = ComponentSyncUtil.countItemsMerged(activity);
            if (count > 0) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_23, count), customMarkup);
            }
        }
        if (element instanceof IOutgoingActivitySource) {
            IOutgoingActivitySource source = (IOutgoingActivitySource) element;
            int count = ComponentSyncUtil.countItemsMerged(ComponentSyncUtil.getActivities(source));
            if (count > 0) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_24, count), customMarkup);
            }
        }
        if (element instanceof IComponentSyncContext) {
            IComponentSyncContext context = (IComponentSyncContext)element;
            IActivitySource outgoingActivitySource = context.getOutgoingActivitySource();
            int count = ComponentSyncUtil.countItemsMerged(ComponentSyncUtil.getActivities(outgoingActivitySource));
            if (count > 0) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_25, count), customMarkup);
            }
        }
        
        // An unreachable workspace gets one note for its state: unreachable, logging in or
        // fetching; other states add nothing. The unreachable note is also used for loaded
        // configuration descriptors.
        if (element instanceof OfflineManager.UnreachableWorkspace) {
            OfflineManager.UnreachableWorkspace uw = (OfflineManager.UnreachableWorkspace) element;
            if (uw.getState() == OfflineManager.UnreachableWorkspace.WorkspaceState.UNREACHABLE) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_27, customMarkup);
            }
            if (uw.getState() == OfflineManager.UnreachableWorkspace.WorkspaceState.LOGGING_IN) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_40, customMarkup);
            }
            if (uw.getState() == OfflineManager.UnreachableWorkspace.WorkspaceState.FETCHING) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_26, customMarkup);
            }
        }
        
        if (element instanceof LoadedConfigurationDescriptor)
        {
            text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_27, customMarkup);
        }
        
        // For components a pending incoming replace takes precedence over an outgoing one; the
        // activity sources below each check only their own direction.
        if (element instanceof IComponentSyncContext) {
            IComponentSyncContext context = (IComponentSyncContext) element;
            if (ComponentSyncUtil.isReplaceIncoming(context)) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_28, customMarkup);
            } else if (ComponentSyncUtil.isReplaceOutgoing(context)) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_28_1, customMarkup);
            }
        }
        
        if (element instanceof IIncomingActivitySource) {
            IIncomingActivitySource source = (IIncomingActivitySource) element;
            if (ComponentSyncUtil.isReplaceIncoming(source.getModel())) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_28, customMarkup);
            }
        }
        
        if (element instanceof IOutgoingActivitySource) {
            IOutgoingActivitySource source = (IOutgoingActivitySource) element;
            if (ComponentSyncUtil.isReplaceOutgoing(source.getModel())) {
                text += CustomTreeViewer.markupDate(Messages.LocalSynchronizeDecorator_28_1, customMarkup);
            }
        }
        
        // The error text depends on the error type: UNRESOLVED only when there is no change set,
        // and HIDDEN with the change set's change count. Example: 3 hidden changes bind 3 into the
        // plural message, while 1 uses the singular.
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            if (activity.errorChanges()) {
                IChangeSet changeSet = activity.getChangeSet();
                IRemoteActivity.ErrorType errorType = activity.errorType();
                if (errorType == IRemoteActivity.ErrorType.UNRESOLVED && changeSet == null) {
                    text += CustomTreeViewer.markupConflict(Messages.LocalSynchronizeDecorator_29, customMarkup);
                } else if (errorType == IRemoteActivity.ErrorType.HIDDEN) {
                    int nChanges = changeSet.changes().size();
                    text += CustomTreeViewer.markupConflict(nChanges > 1
                                                ? NLS.bind(Messages.LocalSynchronizeDecorator_30, nChanges)
                                                : Messages.LocalSynchronizeDecorator_31, customMarkup);
                }
            }
        }
        
        // Counts summaries of change type 32 under the activity; one uses the singular message,
        // more bind the count.
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            List<IRemoteChangeSummary> changes = activity.getChanges();
            int missingChanges = 0;
            for (IRemoteChangeSummary summary : changes) {
                if (summary.getChangeSummary().isChangeType(32)) {
                    missingChanges++;
                }
            }
            if (missingChanges > 0) {
                String decorator = missingChanges == 1 ? Messages.LocalSynchronizeDecorator_47 : NLS.bind(Messages.LocalSynchronizeDecorator_46, missingChanges);
                decorator = CustomTreeViewer.markupConflict(decorator, customMarkup);
                text += decorator;
            }
        }
        
        
        // Local changes of type 32 and remote summaries with any of the four modification kinds
        // get the same properties-modified suffix.
        if (element instanceof ILocalChange) {
            ILocalChange localChange = (ILocalChange) element;
            boolean hasModifiedProperties = ((localChange.isType(32)));
            if (hasModifiedProperties) {
                text += Messages.LocalSynchronizeDecorator_44;
            }
        }
        
        if (element instanceof IRemoteChangeSummary) {
            IRemoteChangeSummary rcs = (IRemoteChangeSummary) element;
            IChangeSummary summary = rcs.getChangeSummary();
            boolean hasModifiedProperties = ((summary.isModificationChange(16)
                    || summary.isModificationChange(1)
                    || summary.isModificationChange(8)
                    || summary.isModificationChange(2)));
            if (hasModifiedProperties) {
                text += Messages.LocalSynchronizeDecorator_44;
            }
        }
        
        // Lock text is appended after the property suffix and before the missing-change marker, so
        // this position fixes where lock wording appears in the label.
        text = computeLockText(text, element);
        
        if (element instanceof IRemoteChangeSummary) {
            IRemoteChangeSummary summary = (IRemoteChangeSummary) element;
            IChangeSummary changeSummary = summary.getChangeSummary();
            if (changeSummary.isChangeType(32)) {
                text += CustomTreeViewer.markupConflict(Messages.LocalSynchronizeDecorator_45, customMarkup);
            }
        }

        // Out-of-sync shares are looked up for the component in the outgoing team place's
        // workspace; one share is named by its path, several are counted. Example: 4 shares bind 4
        // into the plural message.
        if (element instanceof IComponentSyncContext) {
            IComponentSyncContext context = (IComponentSyncContext) element;
            Collection<IShare> shares = OutOfSyncCache.get().getOutOfSync(context.getOutgoingTeamPlace().getResolvedWorkspace(),
                                                                           context.getComponent());
            int count = shares.size();
            if (count == 1) {
                IShare share = (IShare) shares.toArray()[0];
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_36, share.getPath().getName()), customMarkup);
            }
            if (count > 1) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_37, count), customMarkup);
            }
        }
        
        // Workspaces report the out-of-sync share count of their local workspace: a fixed message
        // for 1, the bound count for more.
        if (element instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) element ;
            int count = OutOfSyncCache.get().getOutOfSyncCount(wsc.getLocal().getResolvedWorkspace());
            if (count == 1) {
                text += CustomTreeViewer.markupConflict(Messages.LocalSynchronizeDecorator_39, customMarkup);
            }
            if (count > 1) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_38, count), customMarkup);
            }
        }
        
        // Sources whose model is not yet initialized get the same fetching note used for
        // unreachable workspaces.
        if (element instanceof IActivitySource) {
            IActivitySource source = (IActivitySource) element;
            if (!source.getModel().isInitialized()) {
                String decorator = Messages.LocalSynchronizeDecorator_26;
                text += decorator; 
            }
        }

        // Only change-request links to a change set with a URI target are decorated, using the URI
        // host. A null resolved target yields one of two messages depending on isResolved; a
        // resolved target gets the third.
        if (UiPlugin.getBooleanPreference("SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE")) {
            if (element instanceof OslcLinkWrapper) {
                OslcLinkWrapper wrapper = (OslcLinkWrapper) element;
                ILink link = wrapper.getLink();
                if (link.getLinkTypeId().equals(
                                "com.ibm.team.filesystem.oslc_cm.change_request.change_set")) {
                    IReference ref = link.getTargetRef();
                    if (ref.isURIReference()) {
    
                        IURIReference uriRef = (IURIReference) ref;
                        String host = uriRef.createURI().getHost();
    
                        if (wrapper.getResolvedTarget() == null) {
                            if(wrapper.isResolved()) {
                                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_41, host), customMarkup);
                            } else {
                                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_42, host), customMarkup);
                            }
                        } else {
                            text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_43, host), customMarkup);
                        }
                    }
                }
            }
        }
        // Wrappers with a scope append it inside a conflict-styled message.
        if (element instanceof AbstractFileSystemItemWrapper) {
            AbstractFileSystemItemWrapper wrapper = (AbstractFileSystemItemWrapper)element;
            if (wrapper.getScope() != null) {
                text += CustomTreeViewer.markupConflict(NLS.bind(Messages.LocalSynchronizeDecorator_AbstractFileSystemItemWrapperDecoration, wrapper.getScope()),  customMarkup);
            }
        }
        // Same patch or accept-queue test as for index 27 in basicComputeFlags, so the pending gap
        // text and that overlay appear together.
        if (element instanceof IComponentSyncContext) {
            IComponentSyncContext context = (IComponentSyncContext) element;
            ComponentSyncInfo info = context.getComponentSyncInfo();
            IWorkspaceConnection wc = info.getLocalWorkspaceConnection();
            IComponentHandle component = info.getComponent();
            try {
                if (wc != null) {
                    if (wc.getCurrentPatch(component) != null || wc.getAcceptQueueSize(component) > 0) {
                        String renamedToDecorator = Messages.LocalSynchronizeDecorator_PENDING_GAP_RESOLUTION_DECORATOR;
                        text += CustomTreeViewer.markupConflict(renamedToDecorator, customMarkup);
                    }
                }
            } catch (ComponentNotInWorkspaceException e) {
            }
        }
        // Activities with a corresponding activity say which side they are linked to: incoming
        // ones point to outgoing, outgoing ones to incoming.
        if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity) element;
            IComponentSyncContext compareChanges = activity.getActivitySource().getModel();
            if (compareChanges.hasCorrespondingActivity(activity)) {
                if (activity instanceof IIncomingRemoteActivity) {
                    String correspondingDecorator = Messages.LocalSynchronizeDecorator_LINKED_TO_OUTGOING_DECORATOR;
                    text += CustomTreeViewer.markupConflict(correspondingDecorator, customMarkup);
                } else if (element instanceof IOutgoingRemoteActivity) {
                    String correspondingDecorator = Messages.LocalSynchronizeDecorator_LINKED_TO_INCOMING_DECORATOR;
                    text += CustomTreeViewer.markupConflict(correspondingDecorator, customMarkup);
                }
            }
        }
        
        // The original-source test comes first and the else-if makes the two labels exclusive.
        if (element instanceof OriginalSourceChangeSetNode) {
            String originalSourceDecorator = Messages.LocalSynchronizeDecorator_ORIGINAL_SOURCE_DECORATOR;
            text += CustomTreeViewer.markupConflict(originalSourceDecorator, customMarkup);
        } else if (element instanceof SourceChangeSetNode) {
            String sourceDecorator = Messages.LocalSynchronizeDecorator_SOURCE_DECORATOR;
            text += CustomTreeViewer.markupConflict(sourceDecorator, customMarkup);
        }
        
        // A parent node counts as resolved only when it has at least one child and every child is
        // resolved; an empty parent is never resolved. The strikeout then covers all text built so
        // far.
        if (element instanceof VersionableChangeParentNode) {
            final boolean showResolvedDecorator = ports;
            VersionableChangeParentNode node = (VersionableChangeParentNode) element;
            boolean isResolved = false;
            if (node.getChildNodes().size() > 0) {
                boolean allChildrenResolved = true;
                for (final VersionableChangeNode child : node.getChildNodes()) {
                    if (!child.isResolved()) {
                        allChildrenResolved = false;
                        break;
                    }
                }
                isResolved = allChildrenResolved;
            }
            
            if (isResolved)
            {
                if (showResolvedDecorator) {
                    text += Messages.LocalSynchronizeDecorator_RESOLVED_DECORATOR;
                }
                text = CustomTreeViewer.markupGrayStrikeout(text, customMarkup);
            }
        }
        
        if (element instanceof VersionableChangeNode) {
            /**
             * TODO Make these configurable.
             */
            final boolean showStructuralChangesDecorator = ports;
            final boolean showChangeTypeDecorator = ports;
            final boolean showConflictOrGapDetailsDecorator = ports;
            // These switches are constants: the structural, change-type, conflict-or-gap and
            // resolved parts follow ports, while the conflict and gap label switches are false, so
            // those blocks below append nothing.
            final boolean showConflictLabelDecorator = false;
            final boolean showIncidentalConflictLabelDecorator = false;
            final boolean showGapLabelDecorator = false;
            final boolean showIncidentalGapDecorator = false;
            final boolean showResolvedDecorator = ports;
            
            VersionableChangeNode versionableChangeNode = (VersionableChangeNode) element;
            String name = versionableChangeNode.getName();
            
            // Structural changes
            
            for (AbstractChangeDetailNode child : versionableChangeNode.getChildChangeDetailNodes())
            {
                // Only move change details are considered; non-move children are skipped, and the
                // loop ends after the first move detail whether it is a rename, a move or both.
                if (!(child instanceof MoveChangeDetailNode)) {
                    continue;
                }
                
                MoveChangeDetailNode moveChangeDetailNode = (MoveChangeDetailNode) child;
                IMoveChangeDetail change = moveChangeDetailNode.getMoveChangeDetail();
                if (change.isRename())
                {
                    if (showStructuralChangesDecorator)
                    {
                        String beforeName = change.getBeforeName();
                        String afterName = change.getAfterName();
                        String renamedFromDecorator;
                        
                        // Rename text compares both names with the node's name. Example: node
                        // b.txt renamed from a.txt to b.txt gives the renamed-from text with
                        // a.txt; if neither name matches the node both are shown, and if both
                        // match nothing is added.
                        if (!beforeName.equals(name) && !afterName.equals(name)) {
                            renamedFromDecorator = NLS.bind(
                                Messages.LocalSynchronizeDecorator_RENAMED_DECORATOR, 
                                beforeName, 
                                afterName);
                            text += renamedFromDecorator;
                        } else if (!beforeName.equals(name)) {
                            renamedFromDecorator = NLS.bind(
                            Messages.LocalSynchronizeDecorator_RENAMED_FROM_DECORATOR, 
                                beforeName
                            );
                        text += renamedFromDecorator;
                        } else if (!afterName.equals(name)) {
                            String renamedToDecorator = NLS.bind(
                            Messages.LocalSynchronizeDecorator_RENAMED_TO_DECORATOR, 
                                afterName
                            );
                        text += renamedToDecorator;
                        }
                    }
                }
                
                if (change.isMove())
                {
                    if (showStructuralChangesDecorator)
                    {
                        String beforePath = moveChangeDetailNode.getBeforePath(false);
                        String afterPath = moveChangeDetailNode.getAfterPath(false);
                        String parentPath = null;
                        
                        // The parent path is known only when the parent node is a
                        // VersionableChangeParentNode; otherwise it stays null, neither comparison
                        // below matches and the from-and-to text is used.
                        AbstractPortNode node = versionableChangeNode.getParentNode();
                        if (node != null && (Object) node instanceof VersionableChangeParentNode) {
                            parentPath = PortNodesUtil.getPathString(((VersionableChangeParentNode) (Object) node).getPathHint(), false);
                        }
                        // A before path equal to the parent's path means the item left that
                        // folder, so only the destination is shown; an after path equal to it
                        // shows only the source.
                        if (beforePath.equals(parentPath))
                        {
                            String movedToDecorator = NLS.bind(
                                Messages.LocalSynchronizeDecorator_MOVED_TO_DECORATOR, 
                                afterPath 
                            );
                            text += movedToDecorator;
                        }
                        else if (afterPath.equals(parentPath))
                        {
                            String movedFromDecorator = NLS.bind(
                                Messages.LocalSynchronizeDecorator_MOVED_FROM_DECORATOR, 
                                beforePath
                            );
                            text += movedFromDecorator;
                        }
                        else 
                        {
                            String movedFromDecorator = NLS.bind(
                                Messages.LocalSynchronizeDecorator_MOVED_FROM_AND_TO_DECORATOR, 
                                beforePath, 
                                afterPath
                            );
                            text += movedFromDecorator;                            
                        }
                    }
                }
                
                // Only the first move change detail is shown.
                break;
            }
            
            // Change types
            
            if (showChangeTypeDecorator)
            {
                // Added and deleted suffixes are highlighted only while the node is unresolved,
                // because the markup flag becomes false for a resolved node.
                if (versionableChangeNode.isAdded())
                {
                    String addedDecorator = Messages.LocalSynchronizeDecorator_ADDED_DECORATOR;
                    text += CustomTreeViewer.markupConflict(addedDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
                
                if (versionableChangeNode.isDeleted())
                {
                    String deletedDecorator = Messages.LocalSynchronizeDecorator_DELETED_DECORATOR;
                    text += CustomTreeViewer.markupConflict(deletedDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
                
                if (versionableChangeNode.isModified())
                {
                    // Do nothing.
                }
            }
            
            // Conflict or Gap details
            
            if (showConflictOrGapDetailsDecorator)
            {
                // The missing-item text depends on the versionable kind: folder, symbolic link, or
                // file for anything else.
                if (versionableChangeNode.isItemMissing())
                {
                    IVersionableHandle versionable = versionableChangeNode.getVersionable();
                    if (versionable instanceof IFolderHandle)
                    {
                        String missingFolderDecorator = Messages.LocalSynchronizeDecorator_FOLDER_MISSING_DECORATOR;
                        text += CustomTreeViewer.markupConflict(missingFolderDecorator, customMarkup && !versionableChangeNode.isResolved());
                    }
                    else if (versionable instanceof ISymbolicLinkHandle)
                    {
                        String missingSymbolicLinkDecorator = Messages.LocalSynchronizeDecorator_SYMBOLIC_LINK_MISSING_DECORATOR;
                        text += CustomTreeViewer.markupConflict(missingSymbolicLinkDecorator, customMarkup && !versionableChangeNode.isResolved());
                    }
                    else
                    {
                        String missingFileDecorator = Messages.LocalSynchronizeDecorator_FILE_MISSING_DECORATOR;
                        text += CustomTreeViewer.markupConflict(missingFileDecorator, customMarkup && !versionableChangeNode.isResolved());
                    }
                }
                
                // Depending on a parent change takes precedence over a missing parent, so only one
                // of the two is shown.
                if (versionableChangeNode.isDependentOnChange())
                {
                    String depdendsOnDecorator = Messages.LocalSynchronizeDecorator_DEPENDS_ON_PARENT_DECORATOR;
                    text += CustomTreeViewer.markupConflict(depdendsOnDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
                else if (versionableChangeNode.isMissingParent())
                {
                    String parentMissingDecorator = Messages.LocalSynchronizeDecorator_PARENT_MISSING_DECORATOR;
                    text += CustomTreeViewer.markupConflict(parentMissingDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
                
                if (versionableChangeNode.hasNameCollision())
                {
                    String nameConflictDecorator = Messages.LocalSynchronizeDecorator_NAME_CONFLICT_DECORATOR;
                    text += CustomTreeViewer.markupConflict(nameConflictDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
                
                if (versionableChangeNode.hasDescendants())
                {
                    String folderNotEmptyDecorator = Messages.LocalSynchronizeDecorator_FOLDER_NOT_EMPTY_DECORATOR;
                    text += CustomTreeViewer.markupConflict(folderNotEmptyDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
            }
            
            versionableChangeNode.isAutoResolvable();
            // With the incidental and plain label switches false, neither conflict nor gap text is
            // appended, though the conditions are still evaluated.
            if (versionableChangeNode.isInConflict())
            {
                if (versionableChangeNode.isIncidental() && showIncidentalConflictLabelDecorator)
                {
                    // Incidental Conflict 
                    String incidentalConflictDecorator = Messages.LocalSynchronizeDecorator_INCIDENTAL_CONFLICT_DECORATOR;
                    text += CustomTreeViewer.markupConflict(incidentalConflictDecorator, customMarkup && !versionableChangeNode.isResolved());
                } else if (showConflictLabelDecorator)
                {
                    String conflictDecorator = Messages.LocalSynchronizeDecorator_CONFLICT_DECORATOR;
                    text += CustomTreeViewer.markupConflict(conflictDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
            }
            
            if (versionableChangeNode.hasGap())
            {
                if (versionableChangeNode.isIncidental() && showIncidentalGapDecorator)
                {
                    // Incidental Gap 
                    String incidentalGapDecorator = Messages.LocalSynchronizeDecorator_INCIDENTAL_GAP_DEORATOR;
                    text += CustomTreeViewer.markupConflict(incidentalGapDecorator, customMarkup && !versionableChangeNode.isResolved());
                } else if (showGapLabelDecorator)
                {
                    String gapDecorator = Messages.LocalSynchronizeDecorator_GAP_DECORATOR;
                    text += CustomTreeViewer.markupConflict(gapDecorator, customMarkup && !versionableChangeNode.isResolved());
                }
            }
            
            // Resolved nodes get the resolved suffix and then strikeout over the full text,
            // including every suffix appended above.
            if (versionableChangeNode.isResolved())
            {
                if (showResolvedDecorator) {
                    text += Messages.LocalSynchronizeDecorator_RESOLVED_DECORATOR;
                }
                text = CustomTreeViewer.markupGrayStrikeout(text, customMarkup);
            }
        }

        if (element instanceof MoveChangeDetailNode) {
            /**
             * TODO Make these configurable.
             */
            final boolean showConflictOrGapDetailsDecorator = ports;
            
            // Move details show a dependency on the move destination in preference to a missing
            // destination, and a target name collision in addition to either.
            MoveChangeDetailNode moveChangeNode = (MoveChangeDetailNode) element;
            
            // After Conflict or Gap details
            
            if (showConflictOrGapDetailsDecorator)
            {
                if (moveChangeNode.isDependentOnMoveTargetResolution())
                {
                    String depdendsOnDecorator = Messages.LocalSynchronizeDecorator_DEPENDS_ON_MOVE_DESTINATION_DECORATOR;
                    text += CustomTreeViewer.markupConflict(depdendsOnDecorator, customMarkup && !moveChangeNode.isResolved());
                }
                else if (moveChangeNode.isAfterMissing())
                {
                    String moveDestinationMissingDecorator = Messages.LocalSynchronizeDecorator_MOVE_DESTINATION_MISSING_DECORATOR;
                    text += CustomTreeViewer.markupConflict(moveDestinationMissingDecorator, customMarkup && !moveChangeNode.isResolved());
                }
                
                if (moveChangeNode.hasTargetNameCollision())
                {
                    String nameConflictDecorator = Messages.LocalSynchronizeDecorator_NAME_CONFLICT_DECORATOR;
                    text += CustomTreeViewer.markupConflict(nameConflictDecorator, customMarkup && !moveChangeNode.isResolved());
                }
            }
        }
        
        // Any resolved change detail node, move details included, gets the resolved suffix and
        // strikeout; this runs after the move-specific text, so the strikeout covers it too.
        if (element instanceof AbstractChangeDetailNode) {
            final boolean showResolvedDecorator = ports;
            AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) element;
            if (changeDetailNode.isResolved()) {
                if (showResolvedDecorator) {
                    text += Messages.LocalSynchronizeDecorator_RESOLVED_DECORATOR;
                }
                text = CustomTreeViewer.markupGrayStrikeout(text, customMarkup);
            }
        }
        
        return text;
    }

    /**
     * Appends all lock wording for an element in three parts: per-item locks for local changes,
     * change summaries and file wrappers; component locks for Repository Files view nodes; and
     * lock counts for activities, folders, sources and components.
     */
    private String computeLockText(String inputText, Object element) {
        String text = inputText;
       
        // Show lock path 
        if (element instanceof ILocalChange
            || element instanceof IRemoteChangeSummary
            || element instanceof FileItemWrapper
            ) {
            // Local changes find their context through the global sync model, summaries through
            // their own context, and both use their target item for the lock lookup.
            IVersionableHandle versionable = null;
            IComponentSyncContext context = null;
            if (element instanceof ILocalChange) {
                ILocalChange localChange = (ILocalChange)element;
                context = ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
                versionable = localChange.getTarget();
            }
            if (element instanceof IRemoteChangeSummary) {
                IRemoteChangeSummary rcs = (IRemoteChangeSummary) element;
                context = ComponentSyncUtil.getContext(rcs);
                versionable = rcs.getItem();
            }
            // File wrappers carry their own lock info; context and versionable stay null for them,
            // so the cache lookup below is skipped.
            if (element instanceof FileItemWrapper) {
                text = computeFileLockText(text, (FileItemWrapper)element);
            }
            
            // The text for a lock on the item names the outgoing stream; someone else's lock also
            // names the owner.
            if (context != null && versionable != null) {
                IWorkspaceConnection stream = context.getRemoteOutgoingTeamPlace();
                if (stream != null) {
                    IContributor lock = UserLockCache.get().getLock(versionable, stream, context.getComponent());
                    if (lock != null) {
                        if (lock.sameItemId(stream.teamRepository().loggedInContributor())) {
                            text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_35, stream.getName()), customMarkup);
                        } else {
                            text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_32, lock.getName(), stream.getName()), customMarkup);
                        }
                    }
                }
            }
        }

        // Show lock path
        text = computeRepositoryFilesViewText(element, text);

        // Show locks decoration
        LockResult lockResult;
        // Component contexts get the hierarchy-aware result, which walks the whole component tree
        // while being constructed; every other element gets plain file counts.
        if (element instanceof IComponentSyncContext) {
            lockResult = new ComponentHierarchyLockResult((IComponentSyncContext)element);
        } else {
            lockResult = new LockResult(element);
        }

        // File-lock counts stand alone only for these element types; a component with its own or
        // subcomponent locks reports the file count inside the component messages below instead.
        if (element instanceof IActivityFolder 
            || element instanceof IRemoteActivity 
            || (element instanceof IComponentSyncContext && !lockResult.hasComponentLock() && !lockResult.hasSubcomponentLocks())
            || element instanceof IActivitySource
            || element instanceof IUnresolvedSource
            || element instanceof IUnresolvedFolder
            )
         {
            // One file lock uses the singular message, more bind the count, and the markup is
            // locked-by-other when any of them blocks. Example: 3 locks with 1 blocking give the
            // plural message with 3 in locked-by-other style.
            if (lockResult.fileLockCount() == 1) {
                if (lockResult.hasBlockingFileLocks()) {
                    text += CustomTreeViewer.markupLockedByOther(Messages.LocalSynchronizeDecorator_33, customMarkup);    
                } else {  
                    text += CustomTreeViewer.markupLockedByMe(Messages.LocalSynchronizeDecorator_33, customMarkup);
                }
            }
            if (lockResult.fileLockCount() > 1) {
                if (lockResult.hasBlockingFileLocks()) { 
                    text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_34, lockResult.fileLockCount()), customMarkup);
                } else {
                    text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_34, lockResult.fileLockCount()), customMarkup);
                }
            }
         }
        
        // Component locks held by me vary with the file count (none, one, many) and switch to
        // locked-by-other style when a file lock blocks; locks held by others name the owner and
        // the stream.
        if (element instanceof IComponentSyncContext) {
            if (lockResult.hasComponentLock()) {
                if (lockResult.isComponentLockedByMe()) {
                    if (lockResult.fileLockCount() == 0) {
                        text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_ME_NO_FILES, lockResult.getStreamName()), customMarkup);
                    } else if (lockResult.fileLockCount() == 1) {
                        String message = NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_ME_ONE_FILE, lockResult.getStreamName());
                        if (lockResult.hasBlockingFileLocks()) {
                            text += CustomTreeViewer.markupLockedByOther(message, customMarkup);
                        } else {
                            text += CustomTreeViewer.markupLockedByMe(message, customMarkup);
                        }
                    } else {
                        // Example: a component locked by me with 3 file locks, one of them
                        // blocking, gives the many-files message with 3 and the stream name in
                        // locked-by-other style.
                        String message = NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_ME_MANY_FILES, lockResult.fileLockCount(), lockResult.getStreamName());
                        if (lockResult.hasBlockingFileLocks()) {
                            text += CustomTreeViewer.markupLockedByOther(message, customMarkup);
                        } else {
                            text += CustomTreeViewer.markupLockedByMe(message, customMarkup);
                        }
                    }
                } else {
                    String lockOwner = lockResult.getComponentLockOwnerName();
                    if (lockResult.fileLockCount() == 0) {
                        text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_OTHER_NO_FILES, lockOwner, lockResult.getStreamName()), customMarkup);
                    } else if (lockResult.fileLockCount() == 1) {
                        text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_OTHER_ONE_FILE, lockOwner, lockResult.getStreamName()), customMarkup);
                    } else {
                        text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_COMPONENT_LOCKED_BY_OTHER_MANY_FILES, 
                                new Object[] {lockOwner, lockResult.fileLockCount(), lockResult.getStreamName()}), customMarkup);
                    }
                }
            }
            // Subcomponent text is styled as blocking when hasBlockingLocks finds a blocking file
            // lock, a subcomponent held by someone else or the component held by someone else, and
            // includes the file count when there are file locks.
            if (lockResult.hasSubcomponentLocks()) {
                // Don't try and determine the owner of each locked subcomponent, just whether they are
                // locked by me.
                if (lockResult.hasBlockingLocks()) {
                    if (lockResult.hasFileLocks()) {
                        text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_SUB_COMPONENTS_LOCKED_AND_FILE_LOCKS, lockResult.fileLockCount()), customMarkup);
                    } else {
                        text += CustomTreeViewer.markupLockedByOther(Messages.LocalSynchronizeDecorator_SUB_COMPONENTS_LOCKED_NO_FILE_LOCKS, customMarkup);
                    }
                } else {
                    if (lockResult.hasFileLocks()) {
                        text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_SUB_COMPONENTS_LOCKED_AND_FILE_LOCKS, lockResult.fileLockCount()), customMarkup);
                    } else {
                        text += CustomTreeViewer.markupLockedByMe(Messages.LocalSynchronizeDecorator_SUB_COMPONENTS_LOCKED_NO_FILE_LOCKS, customMarkup);
                    }
                }
            }
        }
        return text;
    }

    /**
     * Finds the stream whose locks apply to a Repository Files component node: for a contributor
     * place, the known connection for its current deliver flow target; for a team place, its own
     * connection. Returns null when there is no deliver flow, no workspace manager or the wrapper
     * is of another kind.
     */
    IWorkspaceConnection getLockContextStream(RepositoryFilesComponentNode node) {
        IWorkspaceConnection stream = null;
        if (node.getWrapper() instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)node.getWrapper();
            if (wrapper instanceof ContributorPlaceComponentWrapper) {
                IFlowEntry flowEntry = wrapper.getWorkspaceConnection().getFlowTable().getCurrentDeliverFlow();
                if (flowEntry != null) {
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
                    if (workspaceManager != null) {
                        stream= workspaceManager.getKnownWorkspaceConnection(flowEntry.getFlowNode());
                    }
                }
            } else if (wrapper instanceof TeamPlaceComponentWrapper) {
                stream = wrapper.getWorkspaceConnection();
            }
        }
        return stream;
    }

    /**
     * Adds component lock text for Repository Files view nodes, using the same messages
     * computeLockText uses for per-item locks.
     */
    private String computeRepositoryFilesViewText(Object element, String inputText) {
        String text = inputText;
        if (element instanceof RepositoryFilesComponentNode) {
            RepositoryFilesComponentNode node = (RepositoryFilesComponentNode)element;
            IWorkspaceConnection stream = getLockContextStream(node);
            if (stream != null) {
                if (node.getWrapper() instanceof WorkspaceComponentWrapper) {
                    WorkspaceComponentWrapper workspaceComponentWrapper = (WorkspaceComponentWrapper)node.getWrapper();
                    IComponent component = workspaceComponentWrapper.getComponent();
                    if (stream.isLocked(component)) {
                        if (stream.isLockedByMe(component)) {
                            text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_35, stream.getName()), customMarkup);
                        } else {
                            text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_32, stream.getLockOwnerName(component), stream.getName()), customMarkup);
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Icon counterpart of computeRepositoryFilesViewText: 20 for my lock, 19 for another's, and
     * null when not locked so decorateImageDescriptor keeps looking.
     */
    private DecorationImageDescriptor computeRepositoryFilesViewFlags(Object element, ImageDescriptor image) {
        if (element instanceof RepositoryFilesComponentNode) {
            RepositoryFilesComponentNode node = (RepositoryFilesComponentNode)element;
            IWorkspaceConnection stream = getLockContextStream(node);
            if (stream != null) {
                if (node.getWrapper() instanceof WorkspaceComponentWrapper) {
                    WorkspaceComponentWrapper workspaceComponentWrapper = (WorkspaceComponentWrapper)node.getWrapper();
                    IComponent component = workspaceComponentWrapper.getComponent();
                    if (stream.isLocked(component)) {
                        if (stream.isLockedByMe(component)) {
                            return new DecorationImageDescriptor(image, 20, 2);
                        } else {
                            return new DecorationImageDescriptor(image, 19, 2);
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Both cases name the lock context connection; a lock held by another also names the owner.
     */
    private String computeFileLockText(String inputText, FileItemWrapper wrapper) {
        String text = inputText;
        AbstractFileSystemItemWrapper.LockInfo lockInfo = wrapper.getLockInfo();
        if (lockInfo.isLocked()) {
            if (lockInfo.isLockedByMe()) {
                text += CustomTreeViewer.markupLockedByMe(NLS.bind(Messages.LocalSynchronizeDecorator_35, lockInfo.getLockContextConnetion().getName()), customMarkup);
            } else {
                text += CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_32, lockInfo.getLockOwner().getName(), lockInfo.getLockContextConnetion().getName()), customMarkup);
            }
        }
        return text;
    }

    /**
     * Collects what formatFlowInfo needs for one workspace: names, repository labels, login state,
     * default flows, lock state of the outgoing target and whether each target is the workspace
     * itself.
     */
    private FlowInfo getFlowInfo(IWorkspaceSyncContext workspaceContext, String sourceName) {
        IWorkspaceConnection local = workspaceContext.getLocal();
        ConnectionFacade remoteIncoming = workspaceContext.getRemoteIncomingConnectionDescriptor();
        ConnectionFacade remoteOutgoing = workspaceContext.getRemoteOutgoingConnectionDescriptor();
        // The default accept and deliver flow nodes are null when the flow table has none, and the
        // sameItemId comparisons below then receive null.
        IFlowNodeHandle defaultIncomingCollaboration = 
            local.getFlowTable().getDefaultAcceptFlow() == null ? null : local.getFlowTable().getDefaultAcceptFlow().getFlowNode();
        IFlowNodeHandle defaultOutgoingCollaboration = 
            local.getFlowTable().getDefaultDeliverFlow() == null ? null : local.getFlowTable().getDefaultDeliverFlow().getFlowNode();

        // The show_all_flow_targets preference makes formatFlowInfo list every target by direction
        // instead of only the current ones.
        boolean allFlows = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_flow_targets");


        FlowInfo flowInfo = new FlowInfo();
        flowInfo.sourceName = sourceName;
        flowInfo.sourceRepoName = com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(workspaceContext.getLocal().teamRepository());
        flowInfo.incomingTargetName = remoteIncoming.getName();
        // Lock owner and state are read only from a cached IWorkspaceConnection; otherwise the
        // FlowInfo defaults of empty and false remain.
        if (remoteOutgoing.getCachedConnection() instanceof IWorkspaceConnection) {
            IWorkspaceConnection connection = (IWorkspaceConnection)remoteOutgoing.getCachedConnection();
            flowInfo.outgoingTargetLockOwnerName = connection.getLockOwnerName();
            flowInfo.outgoingTargetLockedByMe = connection.isLockedByMe();
        }
        flowInfo.outgoingTargetName = remoteOutgoing.getName();
        ITeamRepository incomingTeamRepository = null;
        // A failed repository lookup is ignored and leaves null, which is then passed to the label
        // and login helpers.
        try {
            incomingTeamRepository = remoteIncoming.getTeamRepository();
        } catch (TeamRepositoryException e) {
            //ignore.
        }
        flowInfo.incomingTargetRepoName = com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(incomingTeamRepository);
        ITeamRepository outgoingTeamRepository = null;
        try {
            outgoingTeamRepository = remoteOutgoing.getTeamRepository();
        } catch (TeamRepositoryException e) {
            //ignore.
        }
        flowInfo.outgoingTargetRepoName = com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(outgoingTeamRepository);
        flowInfo.isIncomingDistributed = FlowDecoratorUtil.isIncomingDistributed(workspaceContext);
        flowInfo.isOutgoingDistributed = FlowDecoratorUtil.isOutgoingDistributed(workspaceContext);
        flowInfo.isSourceOnline = RepositoryUtils.isRepositoryLoggedIn(local.teamRepository());
        flowInfo.isIncomingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(incomingTeamRepository);
        flowInfo.isOutgoingTargetOnline = RepositoryUtils.isRepositoryLoggedIn(outgoingTeamRepository);
        flowInfo.isAllFlows = allFlows;
        flowInfo.targets = workspaceContext.getRemoteConnectionDescriptorsSplitByFlowDirection();
        flowInfo.isDefaultIncomingCollaboration = remoteIncoming.getContextHandle().sameItemId(defaultIncomingCollaboration);
        flowInfo.isDefaultOutgoingCollaboration = remoteOutgoing.getContextHandle().sameItemId(defaultOutgoingCollaboration);
        flowInfo.defaultIncomingCollaboration = defaultIncomingCollaboration;
        flowInfo.defaultOutgoingCollaboration = defaultOutgoingCollaboration;
        IWorkspaceHandle localWorkspaceHandle = (IWorkspaceHandle) local.getResolvedWorkspace().getItemHandle();

        // Comparing the local workspace handle with each target handle tells
        // decorateTextUnprocessed whether any real flow target exists.
        flowInfo.isIncomingTargetSameAsSource = localWorkspaceHandle.sameItemId(remoteIncoming.connectionHandle);
        flowInfo.isOutgoingTargetSameAsSource = localWorkspaceHandle.sameItemId(remoteOutgoing.connectionHandle);

        return flowInfo;
    }

    /**
     * Builds the workspace label as the source followed by arrow-prefixed target segments in the
     * order incoming, two-way, outgoing, separated by single spaces, and returns null when no
     * segment is produced. Example: source ws with incoming S and outgoing T gives ws, arrows[1],
     * S, a space, arrows[2], T.
     */
    private String formatFlowInfo(FlowInfo info) {
        String text = null;
        String sourceRepoName = " [" + info.sourceRepoName + "]";//$NON-NLS-1$//$NON-NLS-2$
        // The source repository label is shown only when a flow crosses repositories and all-flows
        // mode is off; it is highlighted only while the source is online.
        if (!info.isIncomingDistributed && !info.isOutgoingDistributed || info.isAllFlows) {
            sourceRepoName = ""; //$NON-NLS-1$
        } else {
            if (info.isSourceOnline) {
                sourceRepoName = CustomTreeViewer.markupConflict(sourceRepoName, customMarkup);
            }
        }
        String source = info.sourceName + sourceRepoName;
        // An offline source gets the offline suffix and the whole source part is marked
        // inaccessible.
        if (!info.isSourceOnline) {
            source += Messages.LocalSynchronizeDecorator_1;
            source = CustomTreeViewer.markupInaccessible(source, customMarkup);
        }
        String incomingAndOutgoingTargetNames = null;
        String incomingTargetNames = null;
        String outgoingTargetNames = null;
        if (info.isAllFlows) {
            // Targets are listed only when the array has entries and one of its first three rows
            // is non-empty; rows 0 to 2 are read, so a non-empty array must have at least three
            // rows.
            if (info.targets != null && info.targets.length > 0 &&
                (info.targets[0].length > 0 || info.targets[1].length > 0 || info.targets[2].length > 0)) {
                incomingAndOutgoingTargetNames = getTargetNames(info.targets[0], info.defaultIncomingCollaboration, info.defaultOutgoingCollaboration);
                incomingTargetNames = getTargetNames(info.targets[1], info.defaultIncomingCollaboration, info.defaultIncomingCollaboration);
                outgoingTargetNames = getTargetNames(info.targets[2], info.defaultOutgoingCollaboration, info.defaultOutgoingCollaboration);
            }
        } else {
            // not all targets...
            if (info.isBothTargetSame) {
                // the bidirectional case...
                if (info.incomingTargetName != null) {
                    // In the two-way case the incoming name stands for both directions, and the
                    // outgoing stream's lock text follows it.
                    incomingAndOutgoingTargetNames = formatTargetName(info.isIncomingTargetOnline,
                              info.incomingTargetName, info.isDefaultIncomingCollaboration, info.isIncomingDistributed, info.incomingTargetRepoName);
                    incomingAndOutgoingTargetNames += getFormattedStreamLockText(info);
                }

            } else {
                // the unidirectional case...
                if (info.incomingTargetName != null && !info.isIncomingTargetSameAsSource) {
                    // A target that is the workspace itself is left out; the outgoing target also
                    // gets the stream lock text.
                    incomingTargetNames = formatTargetName(info.isIncomingTargetOnline,
                              info.incomingTargetName, info.isDefaultIncomingCollaboration, info.isIncomingDistributed, info.incomingTargetRepoName);
                }
                if (info.outgoingTargetName != null && !info.isOutgoingTargetSameAsSource) {
                    outgoingTargetNames = formatTargetName(info.isOutgoingTargetOnline,
                              info.outgoingTargetName, info.isDefaultOutgoingCollaboration, info.isOutgoingDistributed, info.outgoingTargetRepoName);
                    outgoingTargetNames += getFormattedStreamLockText(info);
                }
            }
        }
        if (incomingTargetNames != null && !incomingTargetNames.isEmpty()) {
            text = source + info.flowTargetArrows[1] + incomingTargetNames;
        }
        if (incomingAndOutgoingTargetNames != null && !incomingAndOutgoingTargetNames.isEmpty()) {
            if (text != null && !text.isEmpty()) {
                text += " " + info.flowTargetArrows[0] + incomingAndOutgoingTargetNames; //$NON-NLS-1$
            } else {
                text = source + info.flowTargetArrows[0] + incomingAndOutgoingTargetNames;
            }
        }
        if (outgoingTargetNames != null && !outgoingTargetNames.isEmpty()) {
            if (text != null && !text.isEmpty()) {
                text += " " + info.flowTargetArrows[2] + outgoingTargetNames; //$NON-NLS-1$
            } else {
                text = source + info.flowTargetArrows[2] + outgoingTargetNames;
            }
        }
        return text;
    }

    /**
     * Returns empty when no lock owner was recorded; otherwise a locked-by-me message or one
     * naming the other owner.
     */
    private String getFormattedStreamLockText(FlowInfo info) {
        String result = ""; //$NON-NLS-1$
        if (!info.outgoingTargetLockOwnerName.isEmpty()) {
            if (info.outgoingTargetLockedByMe) {
                result = CustomTreeViewer.markupLockedByMe(Messages.LocalSynchronizeDecorator_STREAM_LOCKED_BY_ME, customMarkup);
            } else {
                result = CustomTreeViewer.markupLockedByOther(NLS.bind(Messages.LocalSynchronizeDecorator_STREAM_LOCKED_BY_OTHER, 
                    info.outgoingTargetLockOwnerName), 
                    customMarkup);
            }       
        }
        return result;
    }

    /**
     * Styles a target name by whether it is the default flow and whether its repository is logged
     * in: non-default targets are busy when online and special when offline, default targets are
     * styled only when offline. A cross-repository target gets its repository label in brackets,
     * and an offline target ends with the offline suffix. Example: a default, offline, distributed
     * target S in repository R gives inaccessible S, inaccessible [R], then the offline suffix.
     */
    private String formatTargetName(boolean isTargetOnline, String targetName, boolean isDefaultCollaboration,
                              boolean isDistributed, String targetRepoName) {
        if (!isDefaultCollaboration) {
            if (isTargetOnline) {
                targetName = CustomTreeViewer.markupBusy(targetName, customMarkup);
            } else {
                targetName = CustomTreeViewer.markupSpecial(targetName, customMarkup);
            }
        } else {
            if (!isTargetOnline) {
                targetName = CustomTreeViewer.markupInaccessible(targetName, customMarkup);
            }
        }
        if (isDistributed) {
            targetRepoName = " [" + targetRepoName + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            if (isTargetOnline) {
                targetRepoName = CustomTreeViewer.markupConflict(targetRepoName, customMarkup);
            } else {
                targetRepoName = CustomTreeViewer.markupInaccessible(targetRepoName, customMarkup);
            }
            targetName += targetRepoName;
        }
        if (!isTargetOnline) {
            targetName += CustomTreeViewer.markupInaccessible(Messages.LocalSynchronizeDecorator_1, customMarkup);
        }
        return targetName;
    }

    /**
     * Joins formatted names with a comma and a space, none after the last; example: targets A and
     * B give A, B. Repository labels never appear, because formatTargetName always gets false for
     * the distributed flag here.
     */
    private String getTargetNames(ConnectionFacade[] targets, IFlowNodeHandle defaultIncomingCollaboration,
                                  IFlowNodeHandle defaultOutgoingCollaboration) {
        String targetName = ""; //$NON-NLS-1$
        for (int i = 0; i < targets.length; i++) {
            ConnectionFacade target = targets[i];
            String name = target.getName();
            ITeamRepository teamRepository = null;
            try {
                teamRepository = target.getTeamRepository();
            } catch (TeamRepositoryException e) {
                //ignore.
            }

            // A target counts as default only when its handle matches both flow nodes passed in;
            // formatFlowInfo passes the same node twice for the one-way rows.
            boolean isDefaultCollaboration = defaultIncomingCollaboration != null &&
                target.connectionHandle.sameItemId(defaultIncomingCollaboration) &&
            ( defaultIncomingCollaboration != null && target.connectionHandle.sameItemId(defaultOutgoingCollaboration) );

            name = formatTargetName(RepositoryUtils.isRepositoryLoggedIn(teamRepository),
                 name, isDefaultCollaboration, false,
                com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(teamRepository));
            if (i < targets.length - 1) {
                name += ", "; //$NON-NLS-1$
            }
            targetName += name;
        }
        return targetName;
    }

    /**
     * Builds the component's own flow text, which appears only when the component's targets differ
     * from the workspace's and is empty otherwise. In the two-way case arrow 0 and one name are
     * followed by the baseline text; otherwise the incoming part carries the baseline text and the
     * outgoing part comes after it.
     */
    private String formatComponentFlowInfo(IComponentSyncContext context, FlowDecoratorUtil.FlowDecoratorInfo flowInfo, String baselineDecoration) {
        String[] flowTargetArrows = FlowDecoratorUtil.getFlowDecorator(flowInfo);
        ComponentSyncInfo info = context.getComponentSyncInfo();
        String text = ""; //$NON-NLS-1$
        String incomingTargetName = null;
        String outgoingTargetName = null;
        if (!ComponentSyncUtil.isComponentTargetSameAsWorkspaceTarget(context)) {
            incomingTargetName = getComponentTargetName(info, context, true);
            outgoingTargetName = getComponentTargetName(info, context, false);
        }
        // Now add on the target names if available
        if (incomingTargetName != null || outgoingTargetName != null) {
            // Component targets count as two-way when the incoming and outgoing connection handles
            // are the same item.
            boolean isBothTargetSame = info.getRemoteIncoming().connectionHandle.sameItemId(
                info.getRemoteOutgoing().connectionHandle);
            if (isBothTargetSame) {
                if (incomingTargetName != null) {
                    text += flowTargetArrows[0] + incomingTargetName;
                } else {
                    text += flowTargetArrows[0] + outgoingTargetName;
                }
                text += baselineDecoration;
            } else {
                if (incomingTargetName != null) {
                    text += flowTargetArrows[1] + incomingTargetName;
                    text += baselineDecoration;
                }
                if (outgoingTargetName != null) {
                    text += flowTargetArrows[2] + outgoingTargetName;
                }
            }
        }
        return text;
    }

    /**
     * Gathers the chosen target's login state, default-flow state, distribution and repository
     * label, then formats the name through formatTargetName; a failed repository lookup leaves
     * null for the login check and label helper.
     */
    private String getComponentTargetName(ComponentSyncInfo info, IComponentSyncContext context,
                                          boolean incoming) {
        ConnectionFacade targetConnection = incoming ? info.getRemoteIncoming() : info.getRemoteOutgoing();
        ITeamRepository teamRepository = null;
        try {
            teamRepository = targetConnection.getTeamRepository();
        } catch (TeamRepositoryException e) {
            //ignore.
        }
		boolean isTargetOnline = RepositoryUtils.isRepositoryLoggedIn(teamRepository);

        boolean isDefaultCollaboration = incoming
            ? context.isDefaultIncomingCollaboration()
            : context.isDefaultOutgoingCollaboration();
        boolean isDistributed = incoming ? isIncomingDistributed(info) : isOutgoingDistributed(info);
        String targetName = targetConnection.getName();
        String targetRepoName = com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(teamRepository);
        return formatTargetName(isTargetOnline, targetName, isDefaultCollaboration, isDistributed, targetRepoName);
    }

    /**
     * Returns two strings: element 0 goes after the component name, element 1 after the target
     * name. Both stay empty when the BASIS_COMPONENT_DECORATION preference is off or there is no
     * baseline. A local baseline fills element 0, naming the incoming baseline too when it is a
     * different item; with only an incoming baseline, element 1 holds it.
     */
    private String[] formatBaselineDecoration(IBaseline localBaseline, boolean isLocalAtLocalBaseline, 
            IBaseline incomingTargetBaseline, boolean isIncomingTargetAtIncomingBaseline ) {
        String[] text = {"",""}; //$NON-NLS-1$ //$NON-NLS-2$
        if(!UiPlugin.getBooleanPreference("BASIS_COMPONENT_DECORATION")){
            return text; 
        }
        if (localBaseline != null ) {
            String localBaselineName = BaselineWrapper.getLabel(localBaseline);
            // A baseline the component is no longer at is wrapped in the not-at-baseline message.
            if(!isLocalAtLocalBaseline){
                localBaselineName = NLS.bind(Messages.LocalSynchronizeDecorator_NOT_AT_BASELINE_DECORATOR, localBaselineName);
            }
            if(incomingTargetBaseline != null && 
                    !localBaseline.sameItemId(incomingTargetBaseline.getItemHandle())){
                String incomingTargetBaselineName = BaselineWrapper.getLabel(incomingTargetBaseline);
                if(!isIncomingTargetAtIncomingBaseline){
                    incomingTargetBaselineName = NLS.bind(Messages.LocalSynchronizeDecorator_NOT_AT_BASELINE_DECORATOR, incomingTargetBaselineName);
                }
                text[0] = NLS.bind(Messages.LocalSynchronizeDecorator_LOCAL_AND_TARGET_BASELINE_DECORATOR, localBaselineName, incomingTargetBaselineName);
            } else {
                text[0] = NLS.bind(Messages.LocalSynchronizeDecorator_LOCAL_BASELINE_DECORATOR, localBaselineName);
            }
        } else if (incomingTargetBaseline != null ) {
            String incomingTargetBaselineName = BaselineWrapper.getLabel(incomingTargetBaseline);
            if(!isIncomingTargetAtIncomingBaseline){
                incomingTargetBaselineName = NLS.bind(Messages.LocalSynchronizeDecorator_NOT_AT_BASELINE_DECORATOR, incomingTargetBaselineName);
            }
            text[1] = NLS.bind(Messages.LocalSynchronizeDecorator_LOCAL_BASELINE_DECORATOR, incomingTargetBaselineName);
        }
        return text;
    }

    /**
     * Compares repository objects by reference, so two distinct objects count as distributed; a
     * lookup failure counts as not distributed.
     */
    private boolean isIncomingDistributed(ComponentSyncInfo info) {
        try {
            return info.getLocal().teamRepository() != info.getRemoteIncoming().getTeamRepository();
        } catch (TeamRepositoryException e) {
            return false;
        }
    }

    private boolean isOutgoingDistributed(ComponentSyncInfo info) {
        try {
            return info.getLocal().teamRepository() != info.getRemoteOutgoing().getTeamRepository();
        } catch (TeamRepositoryException e) {
            return false;
        }
    }

    /**
     * Disposes imageUtil, which produced every image this decorator returned.
     */
    public void dispose() {
        imageUtil.dispose();
    }

    /**
     * No property change ever requires relabelling an element.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
    
    /**
     * Shared date formatting for activity, change set and baseline dates, delegated to HistoryBin.
     */
    public static String format(Date date) {
        return HistoryBin.formatDif(date, true, true);
    }

}
