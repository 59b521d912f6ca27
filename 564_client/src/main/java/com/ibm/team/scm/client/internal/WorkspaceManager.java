/*
 * Client-side manager that checks arguments, forwards SCM requests to server services taken from
 * the client library context, and puts the returned items into the repository item cache. The
 * requests cover workspaces, streams, baselines, snapshots, components, change sets, locks and
 * saved queries. Workspace connections, baseline connections and component handles are cached in
 * weak maps keyed by item id and guarded by the shared lock. insertionLock serialises the creation
 * of new workspace connections. Many operations first call ensureInitialized, which runs one
 * contributor-state refresh that fills heldLocks and suspendTracker. Cache changes are announced
 * as queued property change events.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.client.internal.content.SCMVersionedContentManager;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchCriteria;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchResult;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ClonedChangeSet;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.TransferChangeSetsResult;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IItemCustomAttributes;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmAuthService;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.IScmQueryResult;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.ICustomAttributeList;
import com.ibm.team.scm.common.dto.IFileSearchCriteria;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.IHistoryReferenceDescription;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.ILockPageFetchDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult1;
import com.ibm.team.scm.common.dto.ILockSearchResult2;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IQueryItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISiloedVersionablePath;
import com.ibm.team.scm.common.dto.ISiloedVersionablePathResult;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.IScmHistoryGraphNodeService;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.QueryItem;
import com.ibm.team.scm.common.internal.dto.BaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntries;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.LockReport;
import com.ibm.team.scm.common.internal.dto.LockSearchResult;
import com.ibm.team.scm.common.internal.dto.ScmAuthToken;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto2.IncomingLinkDTO;
import com.ibm.team.scm.common.internal.gc.ExternalLinkOptions;
import com.ibm.team.scm.common.internal.util.LockSearchUtil;
import com.ibm.team.scm.common.query.IQueryItemFactory;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Extends EventSource so that cache changes can be queued as PropertyChangeEvents with this
 * manager as their source. acquire and release from the base class bracket places where several
 * events are sent together.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

	public static final String PLUGIN_ID = "com.ibm.team.scm.common";

	private static final Log log = LogFactory.getLog(WorkspaceManager.class);
	/**
	 * Writes the message only when trace logging is on. Callers build the message string before
	 * the call either way.
	 */
	private static void log(String msg) {
		if (log.isTraceEnabled())
			log.trace(msg);
	}

	/**
	 * Set by the constructor to a ScmClientLibraryContext wrapped around the caller's context. It
	 * supplies the team repository, the service interfaces, cancelable service calls and the
	 * server certificate path.
	 */
	private final IClientLibraryContext context;

	/**
	 * Monitor object that guards the three known-* maps, heldLocks, suspendTracker,
	 * contributorTimes and the initializing flag. ensureInitialized also uses it for wait and
	 * notify.
	 */
	protected final Object lock = new Object();

	/**
	 * Held while a new WorkspaceConnection is constructed and registered, and always taken before
	 * lock. Only one thread at a time can create and insert a connection, yet lock stays free for
	 * readers while the constructor runs.
	 */
	protected final Object insertionLock = new Object();

	/**
	 * Created in the constructor with this manager, and handed out by versionableManager().
	 */
	private final VersionableManager versionableManager;
	/**
	 * Created with this manager and exposed through getDescriptorTask; it is not used elsewhere in
	 * this class.
	 */
	private final RemoteRepoDescriptorTask descriptorTask;
	/**
	 * Keyed by workspace item id. Values are weak references, so a connection can be collected
	 * once no caller holds it. Every reader must treat a cleared reference as absent, and some
	 * readers remove the stale entry. Because this is a WeakHashMap, the UUID keys are weakly held
	 * as well.
	 */
	protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap<UUID, WeakReference<WorkspaceConnection>>();
	/**
	 * Same scheme as knownWorkspaceConnections, for baseline connections keyed by baseline id.
	 * getBaselineConnection removes an entry whose referent has been collected before it creates a
	 * replacement.
	 */
	protected final Map<UUID, WeakReference<BaselineConnection>> knownBaselineConnections = new WeakHashMap<UUID, WeakReference<BaselineConnection>>();
	/**
	 * Orders suspended change sets by last change date and breaks ties by item id. Two states of
	 * the same change set compare as equal, so the tracker cannot hold the same change set twice.
	 */
	protected final ChangeSetTracker suspendTracker = new ChangeSetTracker(new Comparator<IChangeSet>() {
		@Override
		public int compare(IChangeSet o1, IChangeSet o2) {
			// The same-id check comes first, so an outdated and an updated state of one change set
			// count as the same entry even when their dates differ.
			if (o1.sameItemId(o2))
				return 0;
			// Example: A changed at time 5 and B at time 9 gives a negative result, so A comes
			// before B. If both have time 5, the order of their item ids decides.
			int compareTo = o1.getLastChangeDate().compareTo(o2.getLastChangeDate());
			if (compareTo == 0) {
				compareTo = o1.getItemId().compareTo(o2.getItemId());
			}
			return compareTo;
		}
	});
	/**
	 * Lock reports for the logged-in contributor. updateLocks replaces the whole list each time,
	 * and getLocks hands out an unmodifiable view of this same list.
	 */
	protected final List<IStreamLockReport> heldLocks = new ArrayList<IStreamLockReport>();
	/**
	 * Lock, suspend and pending times of the last contributor state taken from the server.
	 * getRefreshParameter sends a copy so the server can answer with newer state only. The times
	 * start at zero, which asks for the full state.
	 */
	protected final ContributorRefreshParameter contributorTimes = ScmDtoFactory.eINSTANCE.createContributorRefreshParameter();
	/**
	 * Component handles seen by this manager, keyed by item id. createComponent, findComponents,
	 * renameComponent and the owner setters fill it, and knownComponents() prunes cleared
	 * references.
	 */
	protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents = new WeakHashMap<UUID, WeakReference<IComponentHandle>>();

	/**
	 * A single stateless factory, shared by every caller of lockOperationFactory().
	 */
	private final IVersionableLockOperationFactory lockOpFactory = new LockOperationFactory();

	/**
	 * Volatile so the unsynchronised fast path in ensureInitialized sees the write made after the
	 * first successful refresh.
	 */
	private volatile boolean initialized;
	/**
	 * Only read or written while lock is held. It is true while one thread performs the initial
	 * refresh.
	 */
	private boolean initializing;
	/**
	 * Built from the wrapped context in the constructor and returned by getSCMContentManager.
	 */
	private final IVersionedContentManager contentManager;

	/**
	 * Shared empty result returned by getOutgoingOSLCLinks when the server reports no links.
	 */
	private static ExternalLinkEntry[] NO_OUTGOING_LINKS = new ExternalLinkEntry[0];

	/**
	 * Copies at most maxToAdd leading elements of source into target and returns how many it
	 * copied, so callers can subtract that from their remaining quota. Example: a source of 5 with
	 * maxToAdd 3 adds 3 and returns 3; with maxToAdd 10 it adds all 5 and returns 5. A maxToAdd of
	 * 0 adds nothing and returns 0.
	 */
	private static <T> int addToList(List<T> target, List<? extends T> source, int maxToAdd) {
		int size = source.size();
		if (maxToAdd < size) {
			target.addAll(source.subList(0, maxToAdd));
			return maxToAdd;
		} else {
			target.addAll(source);
			return size;
		}
	}

	/**
	 * Collects workspace handles whose configuration contains the change set, newest first, up to
	 * the given limit. Each server page reports the timestamp of its last entry. The next query
	 * repeats the criteria bounded by that timestamp until the quota is used up or the server
	 * reports no last timestamp.
	 */
	@Override
	public List<IWorkspaceHandle> findWorkspacesContainingChangeset(
			IChangeSetHandle changeSet, IWorkspaceSearchCriteria additionalCriteria,
			int expectedMaximumResultSize, IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor is wrapped with a 100-unit budget, and the finally block closes it whether
		// the search returns or throws.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (changeSet == null)
				throw new IllegalArgumentException();
			if (expectedMaximumResultSize <= 0)
				throw new IllegalArgumentException();
			final IScmQueryService query = getScmQueryService();
			ItemQueryResult r = query.findWorkspacesForChangeset(changeSet, additionalCriteria,
					expectedMaximumResultSize, getRepoMonitor(monitor));
			List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
			// Example: with a limit of 50 and a first page of 20 handles, the remaining quota
			// becomes 30, and the next server call asks for at most 30.
			expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			// keep paging backwards in time until enough results were collected or no more are available
			while (expectedMaximumResultSize != 0 && r.getLastTimestamp() != null) {
				// Each further page works on an EMF copy of the criteria, so the caller's object
				// keeps its original bounds.
				IWorkspaceSearchCriteria clone = (IWorkspaceSearchCriteria) EcoreUtil.copy((EObject) additionalCriteria);
				// The upper time bound moves back to the last timestamp of the previous page,
				// which makes each request start after the results already collected.
				clone.setModifiedBeforeOptional(r.getLastTimestamp());
				r = query.findWorkspacesForChangeset(changeSet, clone, expectedMaximumResultSize, getRepoMonitor(monitor));
				expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Same paging scheme as findWorkspacesContainingChangeset, with findWorkspacesForComponent on
	 * the server side. The component is required and the limit must be positive.
	 */
	@Override
	public List<IWorkspaceHandle> findWorkspacesContainingComponent(IComponentHandle component,
			IWorkspaceSearchCriteria additionalCriteria,
			int expectedMaximumResultSize, IProgressMonitor monitor) throws TeamRepositoryException{
		// The 100-unit monitor from here is the one closed in the finally block.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (component == null)
				throw new IllegalArgumentException();
			if (expectedMaximumResultSize <= 0)
				throw new IllegalArgumentException();
			final IScmQueryService query = getScmQueryService();
			ItemQueryResult r = query.findWorkspacesForComponent(component, additionalCriteria,
					expectedMaximumResultSize, getRepoMonitor(monitor));
			List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
			expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			// keep paging backwards in time until enough results were collected or no more are available
			while (expectedMaximumResultSize != 0 && r.getLastTimestamp() != null) {
				IWorkspaceSearchCriteria clone = (IWorkspaceSearchCriteria) EcoreUtil.copy((EObject) additionalCriteria);
				clone.setModifiedBeforeOptional(r.getLastTimestamp());
				r = query.findWorkspacesForComponent(component, clone, expectedMaximumResultSize, getRepoMonitor(monitor));
				expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Checks the request fully on the client before any server call. It is rejected when it has no
	 * change sets, more than 256 change sets, no workspace, snapshot or baseline, more than 512 of
	 * those combined, or any null entry.
	 */
	@Override
	public List<ILocateChangeSetsSearchResult> locateChangeSets(
			ILocateChangeSetsSearchCriteria scope, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (scope == null)
				throw new IllegalArgumentException("No search criteria scope provided");

			// The empty check comes before the size check, so an empty scope gets its own error
			// message.
			if (scope.getChangeSets().isEmpty())
				throw new IllegalArgumentException("No change sets are included in the search criteria scope");
			// Example: 257 change sets are rejected, while exactly 256 pass.
			if (scope.getChangeSets().size() > 256)
				throw new IllegalArgumentException("There are more than 256 change sets in the search criteria scope");
			// Null change-set entries are caught here, after the count checks.
			checkForNullArguments(scope.getChangeSets());

			// At least one of the three target lists must be non-empty; each may be empty on its
			// own.
			if (scope.getWorkspaces().isEmpty() && scope.getSnapshots().isEmpty()
					&& scope.getBaselines().isEmpty())
				throw new IllegalArgumentException("The search criteria scope must provide at least one workspace, snapshot or baseline");

			// The 512 limit counts workspaces, snapshots and baselines together. For example, 300
			// workspaces plus 250 baselines are rejected even though each list alone is under the
			// limit.
			if (scope.getWorkspaces().size() + scope.getSnapshots().size() + scope.getBaselines().size() > 512)
				throw new IllegalArgumentException("The search criteria scope cannot contain more than 512 workspaces, snapshots and baselines");
			checkForNullArguments(scope.getWorkspaces());
			checkForNullArguments(scope.getSnapshots());
			checkForNullArguments(scope.getBaselines());

			final IScmQueryService query = getScmQueryService();
			ILocateChangeSetsSearchResult[] result =
					query.findLocateChangeSets(scope, getRepoMonitor(monitor));
			// Arrays.asList gives a fixed-size list backed by the server's array, so callers
			// cannot add to or remove from it.
			return Arrays.asList(result);
		}
		finally {
			monitor.done();
		}
	}
	/**
	 * Throws for the first null handle found. An empty list passes.
	 */
	private void checkForNullArguments(List<? extends IItemHandle> handles) {
		for (IItemHandle h : handles) {
			if (h== null)
				throw new IllegalArgumentException();
		}

	}

	/**
	 * Compares two snapshots as configurations. A null exclusion list is sent as null, not as an
	 * empty array, unlike compareHistories.
	 */
	@Override
	public IUpdateReport compareBaselineSetConfigurations(
			IBaselineSetHandle local, IBaselineSetHandle remote,
			List<IComponentHandle> componentsToExclude,
			IProgressMonitor monitor) throws TeamRepositoryException{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (local == null) {
				throw new IllegalArgumentException();
			}
			if (remote == null) {
				throw new IllegalArgumentException();
			}
			// components stays null when the caller passes no exclusion list.
			IComponentHandle[] components = null;
			if (componentsToExclude != null) {
				for (IComponentHandle comp : componentsToExclude) {
					if (comp == null) {
						throw new IllegalArgumentException();
					}
				}
				// Null entries are rejected before conversion, so the server never receives a null
				// component in the exclusion array.
				components = componentsToExclude.toArray(new IComponentHandle[componentsToExclude.size()]);
			}
			// Service lookup comes after validation, so a bad argument fails without touching the
			// context.
			final IScmService scm = getServerConfigurationService();
			return scm.compareBaselineSetConfigurations(local, remote, components, getRepoMonitor(monitor));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Compares the change history of two snapshots. It uses the same null rules and
	 * exclusion-array handling as compareBaselineSetConfigurations.
	 */
	@Override
	public IChangeHistorySyncReport
	compareBaselineSets(IBaselineSetHandle local, IBaselineSetHandle remote,
			List<IComponentHandle> componentsToExclude, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (local == null) {
				throw new IllegalArgumentException();
			}
			if (remote == null) {
				throw new IllegalArgumentException();
			}
			// As above, no exclusion list leaves the array null for the server call.
			IComponentHandle[] components = null;
			if (componentsToExclude != null) {
				for (IComponentHandle comp : componentsToExclude) {
					if (comp == null) {
						throw new IllegalArgumentException();
					}
				}
				components = componentsToExclude.toArray(new IComponentHandle[componentsToExclude.size()]);
			}
			final IScmService scm = getServerConfigurationService();
			return (scm.compareBaselineSets(local, remote, components, getRepoMonitor(monitor)));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Compares two history references and splits progress 5/95 between resolving a remote
	 * descriptor and the comparison. Only the remote reference is checked for a foreign
	 * repository; if it comes from this same repository the descriptor is null.
	 */
	@Override
	public IChangeHistorySyncReport
	compareHistories(IHistoryReference localReference, IHistoryReference remoteReference,
			int flags,
			List<IComponentHandle> componentsToExclude,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		// sm divides the wrapped monitor's 100 units. The monitor.done() call in the finally block
		// ends both.
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			// Only the local reference is checked for null here.
			if (localReference == null)
				throw new IllegalArgumentException();
			IComponentHandle[] components = null;
			if (componentsToExclude != null) {
				for (IComponentHandle comp : componentsToExclude) {
					if (comp == null) {
						throw new IllegalArgumentException();
					}
				}
				components = componentsToExclude.toArray(new IComponentHandle[componentsToExclude.size()]);
			} else {
				// A missing exclusion list becomes an empty array for this server call rather than
				// null.
				components = new IComponentHandle[0];
			}
			final IScmService scm = getServerConfigurationService();
			// Five units of progress are set aside for building the descriptor, which may fetch an
			// auth token from the other repository.
			RemoteRepoDescriptor remoteDescriptor = extractRemoteDescriptor(remoteReference, sm.newChild(5));
			// The trailing null is passed through unchanged; this manager sets no value for that
			// parameter.
			return (scm.compareHistories(localReference, remoteReference, remoteDescriptor, flags, components, null, getRepoMonitor(sm.newChild(95))));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Same shape as compareHistories for configurations. The descriptor comes from the final
	 * reference, and neither reference is null-checked here.
	 */
	@Override
	public IUpdateReport
	compareHistoryConfigurations(IHistoryReference initialReference, IHistoryReference finalReference,
			int flags,
			List<IComponentHandle> componentsToExclude, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			IComponentHandle[] components = null;
			if (componentsToExclude != null) {
				for (IComponentHandle comp : componentsToExclude) {
					if (comp == null) {
						throw new IllegalArgumentException();
					}
				}
				components = componentsToExclude.toArray(new IComponentHandle[componentsToExclude.size()]);
			} else {
				// An absent exclusion list becomes an empty array, as in compareHistories.
				components = new IComponentHandle[0];
			}
			final IScmService scm = getServerConfigurationService();
			// Only finalReference can bring in a remote descriptor; the initial reference is
			// always treated as local.
			RemoteRepoDescriptor remoteDescriptor = extractRemoteDescriptor(finalReference, sm.newChild(5));
			return (scm.compareHistoryConfigurations(initialReference, finalReference, remoteDescriptor, flags, components, null, getRepoMonitor(sm.newChild(95))));
		} finally {
			monitor.done();
		}
	}

	// Returns a descriptor only when the reference lives in a repository other than this one
	private RemoteRepoDescriptor extractRemoteDescriptor(IHistoryReference reference, IProgressMonitor monitor) throws TeamRepositoryException {
		// An item handle's origin, or the origin of a workspace component state's workspace, is
		// taken as the repository it was fetched from. Any other reference type leaves repository
		// null, and null is returned.
		ITeamRepository repository = null;
		if (reference instanceof IItemHandle) {
			repository = (ITeamRepository)((IItemHandle)reference).getOrigin();
		} else if (reference instanceof WorkspaceComponentState) {
			repository = (ITeamRepository)((WorkspaceComponentState)reference).getWorkspace().getOrigin();
		}
		// Only a different repository id triggers a descriptor fetch. The same id, or no known
		// origin, returns null, so the reference is sent to the server as local.
		if (repository != null && !repository.getId().equals(teamRepository().getId())) {
			return RemoteRepoDescriptorUtils.getRemoteDescriptor(repository, monitor);
		}
		// A null descriptor means the server resolves the reference in its own repository.
		return null;
	}

	/**
	 * Copies change sets from another repository into this one and returns their local versions in
	 * the caller's order. The server either replicates a change set under its own id or clones it
	 * under a new id. The result maps each input to the replicated one or to its clone.
	 * Contributor state returned by the transfer is applied at the end.
	 */
	@Override
	public List<IChangeSetHandle> transferChangeSetsFromRemoteRepository(List<IChangeSetHandle> remoteChangesToTransfer,
			ITeamRepository remoteRepository,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor,100);
		try {
			if (remoteChangesToTransfer == null) {
				throw new IllegalArgumentException();
			}
			for (IChangeSetHandle cs : remoteChangesToTransfer) {
				if (cs == null) {
					throw new IllegalArgumentException();
				}
			}
			if (remoteRepository == null) {
				throw new IllegalArgumentException();
			}
			// A transfer whose source is this same repository, compared by repository id, is
			// rejected.
			if (teamRepository().getId().equals(remoteRepository.getId()))
				throw new IllegalArgumentException();
			final IScmService scm = getServerConfigurationService();

			// The current contributor timestamps go with the transfer so the server can include
			// newer contributor state, which refresh applies before returning.
			ContributorRefreshParameter refreshParameter = getRefreshParameter();
			IChangeSetHandle[] sourceChangeSets = remoteChangesToTransfer.toArray(
					new IChangeSetHandle[remoteChangesToTransfer.size()]);
			// Stays null until the first pass of the loop. After that it holds the descriptor
			// whose token was last tried.
			RemoteRepoDescriptor remoteDescriptor = null;
			InvalidAuthenticationTokenException authEx = null;
			// retry with a fresh descriptor after an auth failure; give up once the token no longer changes
			while (true) {
				// Each pass fetches the descriptor again. After an auth failure the cached
				// descriptor has been reset, so a new token is expected. If the token text equals
				// the one that just failed, the saved exception is rethrown instead of looping
				// forever.
				RemoteRepoDescriptor newDescriptor =
						RemoteRepoDescriptorUtils.getRemoteDescriptor(remoteRepository, sm.newChild(5));
				// On the first pass remoteDescriptor is null, so this check only takes effect on a
				// retry.
				if (remoteDescriptor != null
						&& newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
					throw authEx;
				}
				remoteDescriptor = newDescriptor;
				TransferChangeSetsResult transfered;
				try {
					transfered = scm.transferChangesFromRemoteRepository(
							sourceChangeSets,
							remoteDescriptor,
							refreshParameter,
							SCMClientUtil.monitorFor(sm.newChild(90)));
				} catch (InvalidAuthenticationTokenException e) {
					if (remoteDescriptor == null) {
						throw e;
					} else {
						// Drops the cached descriptor for that repository so the next fetch builds
						// a new one with a fresh token.
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(remoteRepository);
						authEx = e;
						// The progress budget is rewound to 100 because the retry spends the full
						// 5 + 90 split again.
						sm.setWorkRemaining(100);
						continue;
					}
				}
				// changeSets indexes every returned change set by its own id. cloned maps a source
				// id to the id of its clone in this repository.
				Map<UUID, IChangeSet> changeSets = new HashMap<UUID, IChangeSet>();
				Map<UUID, UUID> cloned = new HashMap<UUID, UUID>();
				// The raw double cast only adapts the element type of the returned list for
				// iteration.
				for (IChangeSet cs : (List<IChangeSet>) (List) transfered.getReplicatedChangeSets()) {
					changeSets.put(cs.getItemId(), cs);
				}
				// A cloned change set is indexed by its new id, and the source id is recorded so
				// the caller's handle can still find it.
				for (ClonedChangeSet clone : transfered.getClonedChangeSets()) {
					IChangeSet cs = clone.getTargetChangeSet();
					cloned.put(clone.getSourceChangeSetHandle().getItemId(), cs.getItemId());
					changeSets.put(cs.getItemId(), cs);
				}
				List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>(remoteChangesToTransfer.size());
				for (IChangeSetHandle cs : remoteChangesToTransfer) {
					// Lookup order is the change set with the source id itself, then the clone
					// made for it. Example: source id A is not replicated but is cloned to B, so
					// cloned maps A to B, and the slot for A holds change set B. If neither
					// exists, the slot holds null.
					IChangeSet fullCS = changeSets.get(cs.getItemId());
					if (fullCS == null) {
						UUID clone = cloned.get(cs.getItemId());
						fullCS = changeSets.get(clone);
					}
					// result keeps exactly one slot per input handle, in input order.
					result.add(fullCS);
				}
				// The caller receives the list returned by applyItemUpdates, not the raw objects
				// from the server.
				List<IChangeSetHandle> toReturn = teamRepository().itemManager().applyItemUpdates(result);
				// Contributor state from the transfer is applied with the same SubMonitor, using
				// whatever budget the loop left.
				refresh(transfered.getContributorInfo(), sm);
				return toReturn;
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Wraps the given context and creates the versionable manager, descriptor task and content
	 * manager. It sets the contributor times to zero so the first refresh asks for full lock and
	 * suspend state. That refresh is deferred to the first ensureInitialized call.
	 */
	public WorkspaceManager(IClientLibraryContext context) {
		// The constructor parameter is reassigned as well, so the lines below, including the
		// content manager, use the wrapped context.
		this.context = context = new ScmClientLibraryContext(context);
		this.versionableManager = new VersionableManager(this);
		// Records the contributor who is logged in now. refresh later compares incoming
		// contributor state against this contributor.
		this.contributorTimes.setContributor(context.teamRepository().loggedInContributor());
		// Zero lock, suspend and pending times make the refresh code treat each part as never
		// loaded.
		this.contributorTimes.setLockTime(0);
		this.contributorTimes.setSuspendTime(0);
		this.contributorTimes.setPendingTime(0);
		this.descriptorTask = new RemoteRepoDescriptorTask(this);
		this.initialized = false;
		// The content manager is built from the wrapped context rather than the caller's original
		// one.
		this.contentManager = new SCMVersionedContentManager(context);
	}

	/**
	 * Delegates to the wrapped context each time; nothing is cached here.
	 */
	@Override
	public ITeamRepository teamRepository() {
		return context.teamRepository();
	}

	/**
	 * Returns the wrapped ScmClientLibraryContext, not the context given to the constructor.
	 */
	public IClientLibraryContext getContext() {
		return context;
	}

	@Override
	public IVersionableManager versionableManager() {
		return versionableManager;
	}

	/**
	 * Returns a snapshot of the live workspace connections. Cleared references are skipped but,
	 * unlike in knownComponents, not removed from the map.
	 */
	@Override
	public List knownWorkspaceConnections() {
		synchronized (lock) {
			// The capacity is the number of map keys, which can exceed the number of live
			// connections.
			final List<IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>(knownWorkspaceConnections.keySet().size());
			for (WeakReference<WorkspaceConnection> ref : knownWorkspaceConnections.values()) {
				WorkspaceConnection connection = null;
				// A null reference value is tolerated as well as a cleared one.
				if (ref != null) {
					connection = ref.get();
				}
				if (connection != null) {
					connections.add(connection);
				}
			}
			return Collections.unmodifiableList(connections);
		}
	}

	/**
	 * Only the map lookup happens under lock. The weak reference is read afterwards and may
	 * already be cleared. This method never contacts the server; ws must be non-null.
	 */
	public WorkspaceConnection getConnectionIfKnown(IWorkspaceHandle ws) {
		WeakReference<WorkspaceConnection> ref;
		synchronized (lock) {
			ref = knownWorkspaceConnections.get(ws.getItemId());
		}
		// Returns null both for an unknown id and for a connection that has been collected.
		if (ref != null) {
			return ref.get();
		}
		return null;
	}

	/**
	 * Collects the live component handles and removes entries whose handle has been collected.
	 * Removal happens in a second loop because removing from the map while iterating its key set
	 * would throw ConcurrentModificationException.
	 */
	@Override
	public List knownComponents() {
		synchronized (lock) {
			final List<IComponentHandle> components = new ArrayList<IComponentHandle>(knownComponents.keySet().size());
			// Stale keys are gathered here and removed only after the iteration ends.
			List<UUID> staleKeysToBeRemoved = new ArrayList<UUID>(); 
			for (UUID key : knownComponents.keySet()) {
				final WeakReference<IComponentHandle> ref = knownComponents.get(key);
				if (ref != null) {
					final IComponentHandle component = ref.get();
					if (component != null) {
						components.add(component);
					} else {
						staleKeysToBeRemoved.add(key);
					}
				}
			}
			
			// After this loop the map holds only ids whose handle is still reachable.
			for (UUID key : staleKeysToBeRemoved) {
				knownComponents.remove(key);	
			}
			
			
			return Collections.unmodifiableList(components);
		}
	}

	/**
	 * Snapshot of live baseline connections. Cleared references are skipped but not removed here.
	 */
	@Override
	public List knownBaselineConnections() {
		synchronized (lock) {
			final List<IBaselineConnection> connections = new ArrayList<IBaselineConnection>(knownBaselineConnections.values().size());
			for (WeakReference<BaselineConnection> ref : knownBaselineConnections.values()) {
				BaselineConnection connection = null;
				if (ref != null) {
					connection = ref.get();
				}
				if (connection != null) {					
					connections.add(connection);
				}
			}
			return Collections.unmodifiableList(connections);
		}
	}
	

	/**
	 * Create a new SCM folder. Usually, you will want to call {@link IFolder#setName(String)}
	 * to set its initial name but this is not required
	 *
	 * @return the new folder
	 */
	public IFolder createFolder()
	{	
		// Creates a new folder item in memory only; nothing is sent to the server.
		final IFolder f = (IFolder)  IFolder.ITEM_TYPE.createItem();
		return f;
	}	
	
	/**
	 * A null service from the context is reported as NotLoggedInException. Each service getter
	 * below follows the same rule, so callers never receive a null service.
	 */
	public IScmService getServerConfigurationService() throws TeamRepositoryException {
		final IScmService service = (IScmService) context.getServiceInterface(IScmService.class);
		// A missing service is the signal used for a context that is not logged in.
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	/**
	 * Container service lookup, with the same NotLoggedInException rule.
	 */
	@Override
	public IItemContainerService getItemContainerService() throws TeamRepositoryException {
		final IItemContainerService service = (IItemContainerService) context.getServiceInterface(IItemContainerService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	/**
	 * History graph node service lookup, with the same not-logged-in rule.
	 */
	public IScmHistoryGraphNodeService getScmHistoryGraphNodeService() throws TeamRepositoryException {
		final IScmHistoryGraphNodeService service = (IScmHistoryGraphNodeService) context.getServiceInterface(IScmHistoryGraphNodeService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	IScmImportService getScmImportService() throws TeamRepositoryException {
		final IScmImportService service = (IScmImportService) context.getServiceInterface(IScmImportService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	IScmAuthService getScmAuthService() throws TeamRepositoryException {
		final IScmAuthService service = (IScmAuthService) context.getServiceInterface(IScmAuthService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}
	
	IScmQueryService getScmQueryService() throws TeamRepositoryException {
		final IScmQueryService service = (IScmQueryService) context.getServiceInterface(IScmQueryService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	/**
	 * The generic repository query service, used by findItems and fetchNextPage for paged item
	 * queries.
	 */
	IQueryService getQueryService() throws TeamRepositoryException {
		final IQueryService service = (IQueryService) context.getServiceInterface(IQueryService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	/**
	 * Retrieve workspace connections for a list of workspace
	 * handles which will fetch them from the server if they are not in the cache.
	 * 
	 * @param workspaces  Workspaces to fetch.  Must be non-null and not contain any null entries...
	 * @param monitor Progress monitor to indicate progress...
	 * @return connections.  The returned list will have the same size as the input; an element is null
	 *         if its workspace could not be retrieved.
	 * @throws OperationCanceledException if monitor was canceled
	 * @throws TeamRepositoryException if an error occurred
	 * @throws IllegalArgumentException if workspaces is null or contains null entries
	 */
	@Override
	public List<? extends IWorkspaceConnection> getWorkspaceConnections(final List<? extends IWorkspaceHandle> workspaces,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Resolves each handle in three steps. First it looks each one up in the cache under lock.
		// Then it refreshes every missing or lightweight one from the server in batches. Finally
		// it builds connections for the refreshed results. The output keeps the input order and
		// repeats, with null where the server returned nothing. Initialisation runs before the
		// monitor is wrapped.
		ensureInitialized(monitor);
		
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (workspaces == null) {
				throw new IllegalArgumentException();
			}
				
			// The count is of the input list, repeats included.
			log("WorkspaceManager.getWorkspaceConnections() -- "+workspaces.size()+" workspaces" );
			final List<IWorkspaceHandle> toFetch = new ArrayList<IWorkspaceHandle>(workspaces.size());
			
			// A capacity of size/0.75 keeps the default load factor from causing a rehash; for
			// example, 30 handles give 40 buckets.
			final Map<UUID, IWorkspaceConnection> connections = new HashMap<UUID, IWorkspaceConnection>((int) (workspaces.size()/0.75));
	
			synchronized (lock) {
				for (IWorkspaceHandle w : workspaces) {
					if (w != null) {
						// A handle repeated in the input is resolved only once; later copies reuse
						// the first entry.
						if (!connections.containsKey(w.getItemId())) {
							// A null entry is rejected inside the loop, possibly after earlier
							// entries have been looked up.
							final WeakReference<WorkspaceConnection> cr = knownWorkspaceConnections.get(w.getItemId());
							if (cr != null) {
								final WorkspaceConnection conn = cr.get();
								connections.put(w.getItemId(), conn);
								// A collected connection is stored as a null placeholder and
								// refetched. A live but lightweight one is kept in the map and
								// refetched as well, so it can be replaced by the full result.
								if (conn == null) {
									toFetch.add(w);
								}
								else if (conn.isLightweight()) {
									log("WorkspaceManager.getWorkspaceConnections - Refetching data for a lightweight workspace connection - "+conn.getName() );
									toFetch.add(w);
								}
							}
							else {
								// Unknown ids get a null placeholder so the final loop finds a key
								// for every input handle.
								connections.put(w.getItemId(), null);
								toFetch.add(w);
							}
						}
					} 
					else {
						throw new IllegalArgumentException();
					}					
				}
			}
				
			// When every handle resolved to a full cached connection, no server call is made.
			if (!toFetch.isEmpty()) {
				final int totalSize = toFetch.size();
				final WorkspaceRefreshParameter[] param = new WorkspaceRefreshParameter[totalSize];
				int i =0;
				for (IWorkspaceHandle w : toFetch) {
					WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
					// The refresh parameter carries a handle with only the item id; its state id
					// is null.
					parm.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(w.getItemId(), null));
					param[i++] = parm;
				}
				// left counts the parameters not yet sent. existing collects the non-null results
				// of all batches.
				int left = totalSize;
				final List<WorkspaceRefreshResult> existing =  new ArrayList<WorkspaceRefreshResult>(totalSize);
				// refresh in batches of at most 1024 workspaces per server call
				for (int j=0; left>0; j++) {
					// Batches hold at most 1024 workspaces. Example: 2500 workspaces give batches
					// starting at 0 (1024), 1024 (1024) and 2048 (452).
					final int from=j*1024;
					// The last batch takes whatever is left, so no empty batch is ever sent.
					final int size = Math.min(1024, left);
					final WorkspaceRefreshParameter[] subArray = new WorkspaceRefreshParameter[size];
					System.arraycopy(param, from, subArray, 0, size);
					log("WorkspaceManager.getWorkspaceConnections(): SERVER CALL:refreshWorkspaces() - ("+subArray.length+" workspaces)" );
					// Each batch makes its own refreshWorkspaces call with the same monitor.
					final WorkspaceRefreshResult[] result = getServerConfigurationService().refreshWorkspaces(subArray, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
					for (WorkspaceRefreshResult w :  result) {
						// A null result is dropped here. Its input slot stays null through the
						// placeholder put in earlier.
						if (w != null) {
							log("SERVER:refreshWorkspaces() returns: "+w.getWorkspace().getName() );
							existing.add(w);
						}
					}
					left -= size;
				}
				// Turns the refreshed results into connections through the array overload, which
				// registers new ones in the cache and queues add events for them.
				final List<IWorkspaceConnection> connectionList = getWorkspaceConnections(existing.toArray(new WorkspaceRefreshResult[existing.size()]), monitor);
				
				for (final IWorkspaceConnection w : connectionList) {
					// Keyed by the resolved workspace id, so these entries overwrite the
					// placeholders for the same ids.
					connections.put(w.getResolvedWorkspace().getItemId(), w);
				}
			}

			// One output slot per input handle, in input order.
			final List<IWorkspaceConnection> result = new ArrayList<IWorkspaceConnection>(workspaces.size());
			for (IWorkspaceHandle w : workspaces) {
				// Repeated input handles get the same connection object in each of their slots.
				result.add(connections.get(w.getItemId()));
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Makes sure the contributor-state refresh has completed once before work goes on. The first
	 * caller sets initializing and refreshes outside the lock, while other callers wait in 500 ms
	 * slices and check for cancellation between waits. If the refresh throws, initialized stays
	 * false and a later caller retries.
	 */
	private void ensureInitialized(IProgressMonitor monitor) throws TeamRepositoryException {
		// Fast path without locking, made reliable by initialized being volatile.
		if (initialized) return;
		synchronized(lock) {
			for (;;) {
				if (initialized) return;
				// This thread claims the work and leaves the loop; lock is released before the
				// server call.
				if (!initializing) {
					initializing = true;
					break;
				}
				// A waiter with a cancelled monitor stops waiting and throws, while the
				// initialising thread carries on.
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				try {
					// The wait is bounded, so the loop rechecks every 500 ms even if no notify
					// arrives.
					lock.wait(500);
				} catch (InterruptedException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
		try {
			// refresh runs without lock held, so waiting threads can keep polling, and initialized
			// is set only after it succeeds.
			refresh(monitor);
			initialized=true;
		}
		finally {
			// Clears initializing whether refresh succeeded or failed, and wakes one waiter. That
			// waiter either returns because initialized is set or claims the work itself.
			synchronized(lock) {
				initializing =false;
				lock.notify();
			}
		}
	}
	/**
	 * Get a lightweight repository workspace connection for the given workspace handle.
	 * If no connection is known yet, the workspace item is fetched instead of refreshing
	 * it on the server.
	 * 
	 * @param workspaceHandle workspace to retrieve connection for...
	 * @param monitor for progress
	 * @return Repository workspace connection for the workspace
	 * @throws TeamRepositoryException if an error occurs
	 */
	@Override
	public IWorkspaceConnection getWorkspaceConnectionUntracked(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		// Asks for neither full info nor a refresh. A cached connection is returned as it is;
		// otherwise a new lightweight connection is built from the fetched workspace item, with no
		// refreshWorkspaces call.
		log("WorkspaceManager.getWorkspaceConnectionUntracked() - "+workspaceHandle.getItemId().getUuidValue());
		final WorkspaceConnection wsConn = getWorkspaceConnectionPrivate(workspaceHandle, false, false, monitor);
		return wsConn;
	}
	
	@Override
	public IWorkspaceConnection getWorkspaceConnectionTracked(IWorkspaceHandle workspaceHandle,  IProgressMonitor monitor) throws TeamRepositoryException {
		// Asks for full info and a forced refresh, so even a cached full connection is refreshed
		// from the server.
		log("WorkspaceManager.getWorkspaceConnectionTracked() - "+workspaceHandle.getItemId().getUuidValue());
		final WorkspaceConnection wsConn = getWorkspaceConnectionPrivate(workspaceHandle, true, true, monitor);
		return wsConn;
	}	

	/**
	 * Get a repository workspace connection for repository workspace header parameter.
	 * 
	 * @param workspaceHandle given workspace to retrieve connection for...
	 * @param monitor for progress
	 * @return Repository workspace connection for repository workspace header
	 * @throws NotLoggedInException if not currently authenticated...
	 * @throws TeamRepositoryException if an error occurs
	 */
	@Override
	public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// Asks for full info without a forced refresh, so a cached connection is refreshed only if
		// it is lightweight.
		return getWorkspaceConnectionPrivate(workspaceHandle, true, false, monitor);
	}

	
	/**
	 * The two flags pick the path. A cached connection is refreshed in place only when full info
	 * is needed and the connection is lightweight or a refresh is requested. With no cached
	 * connection, (false, false) fetches the workspace item and builds a lightweight result, and
	 * any other combination calls refreshWorkspaces. A new connection is lightweight exactly when
	 * fullInfoNeeded is false.
	 */
	private WorkspaceConnection getWorkspaceConnectionPrivate(IWorkspaceHandle workspace, boolean fullInfoNeeded, boolean refreshNeeded, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		// ensureInitialized gets the wrapped monitor, and the same monitor carries the rest of the
		// method's progress.
		ensureInitialized(monitor);
		if (workspace == null) {
			throw new IllegalArgumentException();
		}
		log(String.format("WorkspaceManager.getWorkspaceConnectionPrivate(%s): fullInfoNeeded=%b, refreshNeeded=%b", workspace.getItemId().getUuidValue(), fullInfoNeeded, refreshNeeded));

		try {
			WorkspaceConnection conn = null;
			// use doubly checked locking by first checking for the connection...
			synchronized(lock) {
				// First check: look for a live cached connection while holding lock.
				final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
				if (ref != null) {
					conn = ref.get();
					// A cleared reference is removed right away, so the insertion step below
					// starts from an empty slot.
					if (conn == null) {
						log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Removing workspace from knownWorkspaceConnections (conn is null) - "+workspace.getItemId());
						knownWorkspaceConnections.remove(workspace.getItemId());
					}
					else {
						log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Found known workspace connection -- "+conn.getNameDebug());
						// Example: getWorkspaceConnection on a cached lightweight connection
						// (true, false) refreshes it. getWorkspaceConnectionTracked (true, true)
						// refreshes even a full one. The untracked path (false, false) returns the
						// cached connection unchanged.
						if (fullInfoNeeded && (conn.isLightweight() || refreshNeeded)) {
							log("WorkspaceManager.getWorkspaceConnectionPrivate - SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
							// Only the first element is read because exactly one parameter is
							// sent.
							final WorkspaceRefreshResult refreshed = 
								getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
							// Ninety of the 100 units are counted once the server call returns.
							monitor.worked(90);
							if (refreshed == null) {
								throw new ItemNotFoundException(workspace);
							}
							log("SERVER:refreshWorkspaces() returns for workspace "+refreshed.getWorkspace().getName() );
							// The cached connection is updated while lock is held, so other
							// threads that consult the cache wait until this refresh has finished.
							conn.fetchInfoForLightweightConnection(refreshed, monitor);
						}
					}
				}
			}
			
			// Still null means no live connection was cached, so a new one has to be built.
			if (conn == null) {
				// get the workspace...
				final WorkspaceRefreshResult result;
				// Only the untracked combination (false, false) avoids refreshWorkspaces. (false,
				// true) still refreshes on the server but builds a lightweight connection.
				if (!fullInfoNeeded) {
					if (!refreshNeeded) {
						log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): Constructing lightweight WorkspaceRefreshResult for untracked workspace - " +workspace.getItemId().getUuidValue());
						// A result holding only the id and the complete workspace item; the other
						// fields are left at their defaults.
						result = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshResult();
						result.setWorkspaceItemId(workspace.getItemId());
						
						// Ten units cover the item fetch, which fails through the item manager if
						// the workspace cannot be fetched.
						IWorkspace workspaceComplete = (IWorkspace)teamRepository().itemManager().fetchCompleteItem(workspace, 0, new SubProgressMonitor(monitor, 10));
						result.setWorkspace(workspaceComplete);
					} else {
						log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
						result = getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
						monitor.worked(90);
						if (result == null) {
							throw new ItemNotFoundException(workspace);
						}
						log("SERVER:refreshWorkspaces(conn==null) returns " + result.getWorkspace().getName());
					}
				} else {
					log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
					result = getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
					monitor.worked(90);
					if (result == null) {
						throw new ItemNotFoundException(workspace);
					}
					log("SERVER:refreshWorkspaces(conn==null) returns " + result.getWorkspace().getName());
				}
	
				// create new connection and add it before giving it back
				//
				// we track insertion separately so we don't hold the lock around the WorkspaceConnection
				// constructor.
				synchronized(insertionLock) {
					// Second check: another thread may have inserted a connection while this one
					// was talking to the server. If so, that connection is returned and the result
					// fetched here is discarded.
					synchronized(lock) {
						final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
						if (ref != null) {
							conn = ref.get();
							if (conn != null) {
								return conn;
							} else {
								log("WorkspaceManager.getWorkspaceConnectionPrivate() - Removing workspace from knownWorkspaceConnections (conn is null) - "+workspace.getItemId());
								knownWorkspaceConnections.remove(workspace.getItemId());
							}
						}
					}
					// Built with lock released but insertionLock held. The constructor can call
					// back into this manager without blocking cache readers, while no other
					// creator can insert in the meantime.
					conn = new WorkspaceConnection(this, result, !fullInfoNeeded, monitor);
					synchronized(lock) {
						// Under insertionLock nothing else can have inserted this id since the
						// second check, so finding an entry trips the assertion.
						final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
						if (ref != null) {
							// insertionLock is held, so no other connection should have been added meanwhile
							Assert.isTrue(false, "WorkspaceConnection obtained concurrently.  This should not happen.");
						}
						log("WorkspaceManager.getWorkspaceConnectionPrivate() - Adding to knownWorkspaceConnections  - "+conn.getNameDebug());
						// Stored under the id the connection reports for its own workspace handle.
						knownWorkspaceConnections.put(getWorkspaceId(conn), new WeakReference<WorkspaceConnection>(conn));
					}
				}
				// The add event is queued only for a newly created connection, not for a cache hit
				// or for the lost race that returned earlier.
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "workspaces", null, workspace);
			}
			
			log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Returns " +conn.getNameDebug());
			return conn;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Holds only a handle copied from the caller's id and state id, so the state the caller had
	 * can travel with the request.
	 */
	private WorkspaceRefreshParameter createEmptyWorkspaceRefreshParameter(IWorkspaceHandle workspace) {
		WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		parm.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspace.getItemId(), workspace.getStateId()));
		return parm;
	}

	/**
	 * Get an SCM headless baseline connection for an SCM baseline
	 * 
	 * @param baselineHandle Handle to baseline to connect to
	 * @param monitor to track progress of fetch
	 * @return connection to baseline
	 * @throws TeamRepositoryException if it an error occurs
	 */
	@Override
	public IBaselineConnection getBaselineConnection(IBaselineHandle baselineHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// Fetches the complete baseline and then reuses or creates its connection. Progress is
		// split 50/50, with a cancellation check in between.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (baselineHandle == null) {
				throw new IllegalArgumentException();
			}
			
			// Fetched through the context's repository, which is the same repository that
			// teamRepository() returns.
			final IBaseline baseline = (IBaseline) context.teamRepository().itemManager().fetchCompleteItem(baselineHandle, 0, new SubProgressMonitor(monitor, 50));
			// Checks for cancellation before the cache and event step.
			SCMClientUtil.checkMonitor(monitor); // canceled?
			return getBaselineConnection(baseline, new SubProgressMonitor(monitor, 50));
			
		} finally {
			monitor.done();
		}
	}

	/**
	 * @see IWorkspaceManager#getBaselineConnections(List, IProgressMonitor) 
	 */
	@Override
	public List<IBaselineConnection> getBaselineConnections(List<IBaselineHandle> baselineHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		// Uses a permission-aware fetch. The result holds connections only for the baselines
		// actually retrieved, so it can be shorter than the input, and its order follows the fetch
		// result. The monitor is passed through without wrapping.
		if (baselineHandles == null) {
			throw new IllegalArgumentException();
		}
		final IItemManager itemManager = context.teamRepository().itemManager();
		// Zero is passed as the fetch flags argument.
		final IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(baselineHandles, 0, monitor);
		// Sized to the retrieved items, not to the input list.
		final List<IBaselineConnection> result = new ArrayList<IBaselineConnection>(fetchResult.getRetrievedItems().size());
		for (Object obj : fetchResult.getRetrievedItems()) {
			final IBaseline baseline = (IBaseline) obj;
			result.add(getBaselineConnection(baseline, null));
		}
		return result;
	}

    @Override
    public IBaselineConnection getBaselineConnection(IBaseline baseline, IProgressMonitor unused)  throws TeamRepositoryException {
        // Requires a complete baseline item. The item is first passed through applyItemUpdates,
        // and the connection is built on the instance that call returns. An existing live
        // connection for the same id is reused, and an add event is queued only for a new one. The
        // monitor argument is not used.
        if (baseline == null)
            throw new IllegalArgumentException ();

        // A handle-only or partial baseline is rejected rather than fetched here.
        if (!baseline.isComplete())
            throw new IllegalArgumentException ();

        // The connection works with the instance returned from the item cache update, not the
        // caller's object.
        IBaseline b = (IBaseline) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(baseline)).get(0);

        boolean added = false;
        BaselineConnection conn = null;
        synchronized (lock) {
            WeakReference<BaselineConnection> ref = knownBaselineConnections.get(b.getItemId());
            if (ref != null) {
                conn = ref.get();
                // A collected connection's entry is removed before a replacement is built.
                if (conn == null) knownBaselineConnections.remove(b.getItemId());
            }
            // Unlike workspace connections, a baseline connection is constructed while lock is
            // held.
            if (conn == null) {
                conn = new BaselineConnection(this, b);
                knownBaselineConnections.put(getBaselineId(conn), new WeakReference<BaselineConnection>(conn));
                added = true;
            }
        }
        // The event is queued after lock is released and carries the cached baseline instance.
        if (added) sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baselines", null, b);
        return conn;
    }

    /**
     * Copies without synchronization info.
     */
    @Override
    public IWorkspaceConnection copyWorkspace(IAuditableHandle scopeHandle, IWorkspaceConnection peerWorkspaceConnection, String workspaceName, String description, IProgressMonitor monitor) throws TeamRepositoryException {
        return copyWorkspace(scopeHandle, peerWorkspaceConnection, workspaceName, description, null, monitor);
    }

    /**
     * Copies a workspace or stream into a new one owned by scopeHandle. A stream needs a
     * process-area scope and a workspace needs a contributor scope. When the peer is in another
     * repository a remote descriptor is sent, and after an auth-token failure the descriptor is
     * reset and fetched again. The loop rethrows the saved exception once a newly fetched token
     * equals the one that failed.
     */
    public IWorkspaceConnection copyWorkspace(IAuditableHandle scopeHandle, IWorkspaceConnection peerWorkspaceConnection, String workspaceName, String description, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        try {
            if (scopeHandle == null)
                throw new IllegalArgumentException ();

            if (peerWorkspaceConnection == null)
                throw new IllegalArgumentException ();

            if (workspaceName == null || workspaceName.equals(""))
                throw new IllegalArgumentException ();

            // Example: copying a stream with a contributor handle as scope is rejected here.
            if (peerWorkspaceConnection.isStream() && !(scopeHandle instanceof IProcessAreaHandle))
                throw new IllegalArgumentException ();

            // Copying a workspace with a process area as scope is rejected as well.
            if (!peerWorkspaceConnection.isStream() && !(scopeHandle instanceof IContributorHandle))
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();

            // Stays null when the peer is in this repository, which also makes any auth failure
            // final.
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;

            for (;;) {
                // For the same repository no descriptor is fetched, and the server gets null.
                if(!sameRepository(peerWorkspaceConnection)) {
                    RemoteRepoDescriptor newDescriptor = RemoteRepoDescriptorUtils
                        .getRemoteDescriptor(peerWorkspaceConnection.teamRepository(), sm.newChild(5));
                    // this is our terminating condition... a) if we just fetched the descriptor again and it did not 
                    // change, throw the retained authentication exception
                    if (remoteDescriptor != null &&
                        newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
                        throw authEx;
                    }
                    remoteDescriptor = newDescriptor;
                }
                WorkspaceRefreshResult refreshResult;
                try {
                    refreshResult = service.copyWorkspace(scopeHandle,
                                                          peerWorkspaceConnection.getResolvedWorkspace(),
                                                          remoteDescriptor, workspaceName, description,
                                                          Connection.getSyncTimes(syncInfo),
                                                          SCMClientUtil.monitorFor(sm));
                } catch (InvalidAuthenticationTokenException e) {
                    // terminating condition...
                    if (remoteDescriptor == null) {
                        throw e;
                    }
                    // problem with the token: get another (hopefully fresh token) from the repo
                    RemoteRepoDescriptorUtils.resetRemoteDescriptor(peerWorkspaceConnection.teamRepository());
                    authEx = e;
                    // The budget is reset to 100 so the retry can spend it all again.
                    sm.setWorkRemaining(100);
                    continue;
                }

                // Ninety units are counted once the server has created the copy.
                sm.worked(90);
                // The new workspace is turned into a registered connection through the array
                // overload, which also queues its add event.
                IWorkspaceConnection conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { refreshResult }, sm).get(0);
                return conn;
            }
        } finally {
            sm.done();
        }
    }

    /**
     * Delegates with no synchronization info.
     */
    @Override
    public void setComment(IChangeSetHandle changeSet, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
    	setComment(changeSet, comment, null, monitor);
    }

    /**
     * Checks the comment against the change set comment attribute rules on the client, then sends
     * it to the server. The updated change set that comes back is put into the item cache.
     */
    public void setComment(IChangeSetHandle changeSet, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (changeSet == null)
                throw new IllegalArgumentException ();
            if (comment == null)
                throw new IllegalArgumentException ();
            
            // The validator checks the comment as a value of the change set comment property, so a
            // comment it rejects fails before any server call.
            IStatus check = IItemValidator.INSTANCE.validateAttribute(
                    IChangeSet.ITEM_TYPE, IChangeSet.COMMENT_PROPERTY, comment);
            if (!check.isOK()) throw new IllegalArgumentException("Comment is not appropriate");

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            // syncInfo is converted with Connection.getSyncTimes; the three-argument overload
            // passes null.
            IChangeSet newChangeSet = service.setComment(changeSet, comment, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            log("Workspace Manager setComment about to applyItemUpdates - refreshing change set " + newChangeSet.getItemId().getUuidValue() + " to stateId " + newChangeSet.getStateId().getUuidValue());
            // The cache update makes later reads see the new state id and comment.
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newChangeSet));
            log("Workspace Manager setComment finished applyItemUpdates");
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    @Override
    public void setName(IBaselineSetHandle baselineSet, String name, IProgressMonitor monitor) throws TeamRepositoryException {
    	setName(baselineSet, name, null, monitor);
    }

    /**
     * Renames a snapshot on the server and puts the returned snapshot in the item cache. Only the
     * name is checked locally.
     */
    public void setName(IBaselineSetHandle baselineSet, String name, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (name == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            // Five units are counted before the call and 75 after it; done() in finally completes
            // the rest.
            IBaselineSet newBaselineSet = service.setBaselineSetName(baselineSet, name, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    @Override
    public void setComment(IBaselineSetHandle baselineSet, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
    	setComment(baselineSet, comment, null, monitor);
    }

    /**
     * Sets a snapshot comment the same way setName sets its name, with only the comment checked
     * locally.
     */
    public void setComment(IBaselineSetHandle baselineSet, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (comment == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IBaselineSet newBaselineSet = service.setBaselineSetComment(baselineSet, comment, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    /**
     * Finds accept-flow workspaces on the server and fetches them complete. When ownerFilter is
     * given, only workspaces owned by it are kept. Null entries from the fetch are skipped, and
     * the result is unmodifiable.
     */
    @Override
    @Deprecated
    public List findWorkspaceAcceptRelationships(IWorkspaceHandle workspaceHandle,
            IAuditableHandle ownerFilter, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (workspaceHandle == null)
                throw new IllegalArgumentException ();

            IScmQueryService service = getScmQueryService();
            // The server call and the fetch each count for 50 units.
            IWorkspaceHandle [] wsHandles = service.findWorkspaceAcceptFlows(workspaceHandle, SCMClientUtil.monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);
            // The fetch gets a 50-unit share of the wrapped monitor.
            List workspaces = teamRepository().itemManager().fetchCompleteItems(Arrays.asList(wsHandles), 0, new SubProgressMonitor(monitor, 50));
            List matching = new ArrayList();
            Iterator i = workspaces.iterator();
            while (i.hasNext()) {
                IWorkspace workspace = (IWorkspace) i.next();
                // A handle whose item could not be fetched comes back as a null entry and is
                // skipped.
                if (workspace == null) continue;
                // Owner matching compares item ids only.
                if (ownerFilter != null && !ownerFilter.sameItemId(workspace.getOwner())) continue;
                matching.add(workspace);
            }
            return Collections.unmodifiableList(matching);
        } finally {
            monitor.done();
        }
    }

    @Override
    public void deleteWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	deleteWorkspace(workspaceHandle, null, monitor);
    }

    /**
     * The peer must live in this repository and must not be the stream itself. The server backs
     * the stream up into a snapshot and deletes the stream. Locally the stream's connection is
     * dropped, the stream item is deleted from the item cache, and the cached snapshot is
     * returned.
     */
    @Override
    public IBaselineSetHandle safelyDeleteStream(IWorkspaceHandle streamHandle,
            IWorkspaceConnection peerWorkspaceConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (streamHandle == null)
                throw new IllegalArgumentException ();

            if (peerWorkspaceConnection == null)
                throw new IllegalArgumentException ();

            // Repositories are compared by id.
            if (!peerWorkspaceConnection.teamRepository().getId().equals(teamRepository().getId()))
                throw new IllegalArgumentException ();

            // Using the stream as its own peer is rejected.
            if (peerWorkspaceConnection.getResolvedWorkspace().sameItemId(streamHandle))
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            // The peer is sent as a plain handle of its resolved workspace.
            IBaselineSet bs = service.backupAndDeleteStream(streamHandle, (IWorkspaceHandle) peerWorkspaceConnection.getResolvedWorkspace().getItemHandle(), Connection.getSyncTimes(null), SCMClientUtil.monitorFor(monitor));
            monitor.worked(25);
            // The connection is dropped from the cache before the item cache delete and the remove
            // event.
            synchronized (lock) {
                knownWorkspaceConnections.remove(streamHandle.getItemId());
            }
            // The delete and the snapshot update are applied to the same item manager.
            IItemManager itemManager = teamRepository().itemManager();
            itemManager.applyItemDeletes(Collections.singletonList(streamHandle));
            List updates = itemManager.applyItemUpdates(Collections.singletonList(bs));
            // applyItemUpdates got a one-element list, so its first element is the cached
            // snapshot.
            IBaselineSet shared = (IBaselineSet) updates.iterator().next();
            // The remove event names the stream handle as the old value and null as the new value.
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemove", "workspaces", streamHandle, null);
            return shared;
        } finally {
            monitor.done();
        }
    }

    /**
     * Deletes the workspace on the server, then drops its connection from the cache, deletes it
     * from the item cache and queues a remove event, in that order.
     */
    public void deleteWorkspace(IWorkspaceHandle workspaceHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (workspaceHandle == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            service.deleteWorkspace(workspaceHandle, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(25);
            // Done under lock, like every other change to the cache maps.
            synchronized (lock) {
                knownWorkspaceConnections.remove(workspaceHandle.getItemId());
            }
            // The item cache delete follows the server delete, so the local view changes only
            // after the server has accepted it.
            teamRepository().itemManager().applyItemDeletes(Collections.singletonList(workspaceHandle));
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemove", "workspaces", workspaceHandle, null);
        } finally {
            monitor.done();
        }
    }

    /**
     * Builds criteria from the pattern and the owner, runs the paged search with no limit, and
     * records newly seen handles in knownComponents. An empty pattern means no name filter;
     * otherwise exact selects exact or partial matching.
     */
    @Override
    public List findComponents(String namePattern, IAuditableHandle owner, boolean exact, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            if (namePattern == null)
                throw new IllegalArgumentException();

            monitor = SCMClientUtil.getMonitor(monitor, 100);
            ensureInitialized(monitor);
            SCMClientUtil.checkMonitor(monitor);

            // A new criteria object each call, so no filter carries over between calls.
            IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
            if (owner != null)
                criteria.getFilterByOwnerOptional().add(owner);
            // The empty string adds no name condition, so every component of the owner, or every
            // component at all, matches.
            if (!namePattern.equals("")) {
                if (exact) {
                    criteria.setExactName(namePattern);
                } else {
                    criteria.setPartialName(namePattern);
                }
            }
            // Integer.MAX_VALUE as the limit makes the paging loop run until the server reports no
            // more pages.
            List<IComponentHandle> result = findComponents(criteria, Integer.MAX_VALUE, monitor);

            List<IComponentHandle> newComponents = new ArrayList(result.size());
            List previouslyExistingComponents;
            // knownComponents() takes lock again, which is allowed because Java monitors are
            // reentrant. It also prunes stale entries, and only ids missing from that snapshot are
            // added.
            synchronized (lock) {
                // This snapshot becomes the old value of the event queued below.
                previouslyExistingComponents = knownComponents();
                Set<UUID> knownComponentIds = ConfigUtil.getItemIds(previouslyExistingComponents);
                for (IComponentHandle component : result) {
                    if (!knownComponentIds.contains(component.getItemId())) {
                        newComponents.add(component);
                    }
                }
                // Only new ids are inserted, so a handle already cached for an id is not replaced
                // by the one from this search.
                for (IComponentHandle c : newComponents) {
                    knownComponents.put(c.getItemId(), new WeakReference(c));
                }
            }
            // The event carries the known-component lists from before and after, and is queued
            // even when nothing new was added.
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyAddMany", "components", previouslyExistingComponents, knownComponents());
            return result;
        } finally {
            monitor.done();
        }
    }

    /**
     * Uses the same pattern rules as findComponents, optionally limited to a process area. It
     * returns complete snapshot items fetched after the handle search.
     */
    @Override
    public List findBaselineSets(String namePattern, IProcessAreaHandle teamScope, boolean exact, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            if (namePattern == null)
                throw new IllegalArgumentException();

            IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();

            // An empty pattern leaves the name unconstrained.
            if (!namePattern.equals("")) {
                if (exact) {
                    criteria.setExactName(namePattern);
                } else {
                    criteria.setPartialName(namePattern);
                }
            }

            if (teamScope != null)
                criteria.setProcessArea(teamScope);

            // The search and the fetch share one monitor.
            List<IBaselineSetHandle> handles = findBaselineSets(criteria, Integer.MAX_VALUE, monitor);
            // Returns the list from fetchCompleteItems directly.
            return teamRepository().itemManager().fetchCompleteItems(handles, 0, monitor);
        } finally {
            monitor.done();
        }
    }

    /**
     * Collects snapshot handles newest first, paging backwards by modification time up to the
     * limit. The result is unmodifiable.
     */
    @Override
    public List findBaselineSets(IBaselineSetSearchCriteria criteria, int expectedMaxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new IllegalArgumentException();

        if (expectedMaxResults <= 0)
            throw new IllegalArgumentException();

        // Oldest-first criteria are rejected because paging moves backwards in time through
        // modifiedBefore.
        if (criteria.isOldestFirst())
            throw new IllegalArgumentException();

        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            ItemQueryResult result = getScmQueryService().findBaselineSets(criteria, expectedMaxResults, getRepoMonitor(monitor));
            List<IBaselineSetHandle> baselineSets = new ArrayList<IBaselineSetHandle>();
            expectedMaxResults -= addToList(baselineSets, result.getItemHandles(), expectedMaxResults);
            // The last timestamp of the first page, used as the reference point for the progress
            // check below.
            Timestamp prevLastTimestamp = result.getLastTimestamp(); //can be null if handles are empty
            // Stops when the quota is used up or a page reports no last timestamp.
            while (expectedMaxResults != 0 && result.getLastTimestamp() != null) {
                // Each page uses an EMF copy, so the caller's criteria are not changed.
                BaselineSetSearchCriteria crit = (BaselineSetSearchCriteria) EcoreUtil.copy((EObject) criteria);
                crit.setModifiedBeforeOptional(result.getLastTimestamp());
                result = getScmQueryService().findBaselineSets(crit, expectedMaxResults, getRepoMonitor(monitor));
                expectedMaxResults -= addToList(baselineSets, result.getItemHandles(), expectedMaxResults);
                // Aborts when a later page ends at or after the first page's last timestamp.
                // Example: with a first page ending at timestamp 100, a later page ending at 100
                // or 105 aborts with IllegalArgumentException, while one ending at 99 continues.
                if (result.getLastTimestamp() != null &&
                    (prevLastTimestamp.equals(result.getLastTimestamp()) || prevLastTimestamp.before(result.getLastTimestamp())))
                    throw new IllegalArgumentException(); // infinite loop... client is doing something wrong
            }
            return Collections.unmodifiableList(baselineSets);
        } finally {
            monitor.done();
        }
    }

    @Override
    public IComponent createComponent(String componentName, IAuditableHandle ownerHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	return createComponent(componentName, ownerHandle, null, monitor);
    }

    /**
     * Creates the component on the server and puts the returned item in the item cache. It records
     * a handle, not the full item, in knownComponents and queues an add event carrying the full
     * component.
     */
    public IComponent createComponent(String componentName, IAuditableHandle ownerHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            ensureInitialized(monitor);

            if (componentName == null || componentName.equals(""))
                throw new IllegalArgumentException();

            if (ownerHandle == null)
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService ();
            IComponent component = service.createComponent (componentName, ownerHandle, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));

            // The cached instance returned by applyItemUpdates is what the caller receives.
            IComponent result = (IComponent) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(component)).iterator().next();
            synchronized (lock) {
                // The cached handle carries the new item's id and state id.
                knownComponents.put(result.getItemId(),
                    new WeakReference(result.getItemType().createItemHandle(result.getItemId(), result.getStateId())));
            }
            // Queued after lock is released.
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, result);
            return result;
        } finally {
            monitor.done();
        }
    }

	/**
	 * Rejects a null or empty list, null entries and duplicate ids. Duplicates are found with a
	 * set whose add returns false for an id already seen; for example, A, B, A fails on the third
	 * entry.
	 */
	public List<IAuditableHandle> findOwnersForComponents(List<? extends IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if(components == null || components.isEmpty())
				throw new IllegalArgumentException();

			// Sized to the input, so the set never needs to grow.
			Set<UUID> componentIds = new HashSet<UUID>(components.size());
			for(IComponentHandle ch : components) {
				if(ch == null) {
					throw new IllegalArgumentException();
				}
				
				// add returns false for an id already in the set, which marks a duplicate.
				if(!componentIds.add(ch.getItemId())) {
					throw new IllegalArgumentException();
				}
			}

			IComponentHandle[] comps = components.toArray(new IComponentHandle[components.size()]);
			
			IScmQueryService service = getScmQueryService();
			// The owners come back as an array in the server's order.
			IAuditableHandle[] owners = service.findComponentOwners(comps, getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);			
			monitor.worked(40);
			
			// Fixed-size list backed by the server array.
			return Arrays.asList(owners);
		} finally {
			monitor.done();
		}		
	}
	
	/**
	 * Applies the same argument rules as findOwnersForComponents and returns the detailed read
	 * scopes from the server.
	 */
	public List<IReadScope> findReadScopeForComponents(List<? extends IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if(components == null || components.isEmpty())
				throw new IllegalArgumentException();

			Set<UUID> componentIds = new HashSet<UUID>(components.size());
			for(IComponentHandle ch : components) {
				if(ch == null) {
					throw new IllegalArgumentException();
				}
				
				if(!componentIds.add(ch.getItemId())) {
					throw new IllegalArgumentException();
				}
			}

			IComponentHandle[] comps = components.toArray(new IComponentHandle[components.size()]);
			
			IScmQueryService service = getScmQueryService();
			SCMClientUtil.checkMonitor(monitor);
			// Cancellation is checked just before the server call.
			IReadScope[] scopes = service.findDetailedComponentVisibilities(comps, getRepoMonitor(monitor));
			// Copied into a new modifiable list.
			ArrayList<IReadScope> toReturn = new ArrayList<IReadScope>(scopes.length);
			for(IReadScope scope : scopes) {
				toReturn.add(scope);			
			}
			
			return toReturn;
		} finally {
			monitor.done();
		}		
	}
	
	/**
	 * Saves a new query item on the server. Its type code comes from the criteria interface:
	 * baseline 1, snapshot 2, change set 3, component 4, workspace 5, query item 6. Any other
	 * criteria, null included, is rejected. The instance from the item cache is returned.
	 */
	public IQueryItem createQueryItem(String queryName, String queryDescription, IAuditableHandle ownerHandle, IReadScope readScope, IItemSearchCriteria searchCriteria, IProgressMonitor monitor) throws TeamRepositoryException
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);

		try {
			// Five of the 100 units go to initialisation and 95 to the save.
			ensureInitialized(sm.newChild(5));

			// Order matters only if a criteria object implemented more than one of these
			// interfaces; the first match wins.
			int type;
			if(searchCriteria instanceof IBaselineSearchCriteria) {
				type = 1;
			} else if(searchCriteria instanceof IBaselineSetSearchCriteria) {
				type = 2;
			} else if(searchCriteria instanceof IChangeSetSearchCriteria) {
				type = 3;
			} else if(searchCriteria instanceof IComponentSearchCriteria) {
				type = 4;
			} else if(searchCriteria instanceof IWorkspaceSearchCriteria) {
				type = 5;
			} else if(searchCriteria instanceof IQueryItemSearchCriteria) {
				type = 6;
			} else {
				throw new IllegalArgumentException();
			}
			
			// Name, description, owner and read scope are passed as given and are not checked
			// here.
			IQueryItem query = IQueryItemFactory.INSTANCE.createQueryItem(queryName, queryDescription, ownerHandle, type, readScope);
			query.setSearchCriteria(searchCriteria);
			
			// The save goes through the configuration service, not the query service.
			IQueryItem result = (IQueryItem) getServerConfigurationService().saveQueryItem(query, getRepoMonitor(sm.newChild(95)));
			
			// The saved item is passed through the item cache, and its cached instance is
			// returned.
			return (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result)).iterator().next();
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Edits a working copy, not the given item, and saves that copy. A null or empty description
	 * becomes the empty string. The type code uses the same mapping as createQueryItem, but an
	 * unknown criteria kind leaves the copy's type unchanged instead of failing.
	 */
	public IQueryItem updateQueryItem(IQueryItem query, String queryName, String queryDescription,
			IAuditableHandle ownerHandle, IReadScope readScope, IItemSearchCriteria searchCriteria, 
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			
			if (query == null) {
				throw new IllegalArgumentException();
			}
			if(queryName == null || queryName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}				
			if (ownerHandle == null) {
				throw new IllegalArgumentException();
			}
			if (readScope == null) {
				throw new IllegalArgumentException();
			}
			if (searchCriteria == null) {
				throw new IllegalArgumentException();
			}
			// The cast requires the implementation class returned by getWorkingCopy.
			QueryItem queryToEdit = (QueryItem)query.getWorkingCopy();
			queryToEdit.setRealName(queryName);
			// Example: a null or "" description is stored as "", while any other text is stored
			// unchanged.
			if (queryDescription != null && queryDescription.length()>0) { 
				queryToEdit.setDescription(queryDescription);
			}
			else {
				queryToEdit.setDescription(""); //$NON-NLS-1$
			}
			// Owner and read scope are set together in one call.
			queryToEdit.setOwnerAndVisibility(ownerHandle, readScope);
			queryToEdit.setSearchCriteria(searchCriteria);
			
			// Same order as createQueryItem, with no else branch.
			if(searchCriteria instanceof IBaselineSearchCriteria) {
				queryToEdit.setType(1);
			} else if(searchCriteria instanceof IBaselineSetSearchCriteria) {
				queryToEdit.setType(2);
			} else if(searchCriteria instanceof IChangeSetSearchCriteria) {
				queryToEdit.setType(3);
			} else if(searchCriteria instanceof IComponentSearchCriteria) {
				queryToEdit.setType(4);
			} else if(searchCriteria instanceof IWorkspaceSearchCriteria) {
				queryToEdit.setType(5);
			} else if(searchCriteria instanceof IQueryItemSearchCriteria) {
				queryToEdit.setType(6);
			}
			
			IQueryItem result = (IQueryItem) getServerConfigurationService().saveQueryItem(queryToEdit, getRepoMonitor(sm.newChild(95)));
			query = (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result)).iterator().next();
			return query;
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Wraps the criteria in a temporary private query item owned by the logged-in contributor and
	 * runs it without saving. The item is named with a freshly generated UUID and has type 6, the
	 * query-item type.
	 */
	public IScmItemQueryResult findQueryItems(IQueryItemSearchCriteria criteria, IQueryPageDescriptor pageDescriptor,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Five units go to initialisation and 95 to running the query.
		SubMonitor progress = SubMonitor.convert(SCMClientUtil.getMonitor(monitor, 100), 100);		
		try {
			ensureInitialized(progress.newChild(5));
			// A private read scope keeps the temporary item visible only to its owner.
			IQueryItem queryItem = IQueryItemFactory.INSTANCE.createQueryItem(getTemporaryQueryName(), null, teamRepository().loggedInContributor(), 6, IReadScope.FACTORY.createPrivateScope());
			queryItem.setSearchCriteria(criteria);
			IScmItemQueryResult queryResult = (IScmItemQueryResult) runQuery(queryItem, pageDescriptor, progress.newChild(95));
			return queryResult;
		} finally {
			progress.done();
		}  
	}

	/**
	 * A fresh random UUID string, so temporary names do not collide.
	 */
	private String getTemporaryQueryName() {
		return UUID.generate().getUuidValue();
	}


	/**
	 * Runs an unsaved query item as it is.
	 */
	public IScmQueryResult runQuery(IQueryItem query, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return runQuery(query, false, nextPage, monitor);
	}

	/**
	 * Runs a query the server loads by handle.
	 */
	public IScmQueryResult runSavedQuery(IQueryItemHandle query, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return runQuery(query, true, nextPage, monitor);
	}

	/**
	 * A saved query is sent by handle for the server to load and run. An unsaved one must be a
	 * full IQueryItem, which the cast enforces. Both paths pass the page descriptor through for
	 * paging.
	 */
	private IScmQueryResult runQuery(IQueryItemHandle query, boolean savedQuery, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			// The repository monitor wraps the whole sm rather than a child.
			if (savedQuery)
				return  getScmQueryService().fetchAndRunQuery(query, nextPage, getRepoMonitor(sm));
	        else 
	        	return getScmQueryService().runQuery((IQueryItem)query, nextPage, getRepoMonitor(sm));
			
		} finally {
			sm.done();
		}
	}

	/**
	 * Saves the query on the server and returns its instance from the item cache.
	 */
	public IQueryItem saveQuery(IQueryItem query, IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			// The outer monitor, not a child of sm, is wrapped for the server call.
			final IQueryItem saveQuery = getServerConfigurationService().saveQueryItem(query, getRepoMonitor(monitor));
			return (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(saveQuery)).iterator().next();
			
		} finally {
			sm.done();
		}
	}

	/**
	 * Checks and the early return for an empty collection happen before the try block. The server
	 * delete is followed by removing the same handles from the item cache.
	 */
	public void deleteQueryItems(Collection<IQueryItemHandle> queryHandles, IProgressMonitor monitor)
			throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		// Null entries are rejected before the empty check matters.
		if(queryHandles == null)
			throw new IllegalArgumentException();
		for(IQueryItemHandle h : queryHandles) {
			if(h == null)
				throw new IllegalArgumentException();
		}

		// An empty collection returns without initialising and without a server call.
		if(queryHandles.isEmpty())
			return;

		try {
			ensureInitialized(monitor);

			// Only the handles are sent; no synchronization times go with them.
			getServerConfigurationService().deleteQueryItems(queryHandles.toArray(new IQueryItemHandle[queryHandles.size()]));

			// Copied because applyItemDeletes takes a List and the argument is any Collection.
			List<IQueryItemHandle> toApply = new ArrayList<IQueryItemHandle>(queryHandles);
			teamRepository().itemManager().applyItemDeletes(toApply);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Creates an empty workspace with no flow target, no source and no sync info through the
	 * seven-argument variant.
	 */
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, null, null, null, progressMonitor);
	}
	
	/**
	 * Same as the short form, but passes sync info along.
	 */
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle,
			String workspaceName, String description, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, null, null, syncInfo, monitor);
	}

	/**
	 * Adds a flow target and a source workspace, without sync info.
	 */
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description, IWorkspaceConnection defaultFlow,
			IWorkspaceConnection sourceWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, defaultFlow, sourceWorkspace, null, monitor);
	}
	
	/**
	 * Creates a new workspace seeded from a history reference, which may come from another
	 * repository. In that case a remote descriptor goes along. This variant does not retry after
	 * an authentication-token failure.
	 */
	public IWorkspaceConnection createWorkspace(
			IContributorHandle scopeHandle, String workspaceName,
			String description, IHistoryReference seed,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(monitor);

			// Scope, a non-empty name and a seed are all required; the description may be null.
			if (scopeHandle == null ||  workspaceName == null || workspaceName.equals("") || seed == null) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			
			// Returns null for a seed with no known origin or one from this repository.
			RemoteRepoDescriptor remoteDescriptor = getRemoteDescriptor(seed, sm.newChild(5));

			IScmService service =
				getServerConfigurationService();
			// After the descriptor step the budget is set to 90, of which the server call gets a
			// 95-unit child.
			sm.setWorkRemaining(90);
			WorkspaceRefreshResult result = service.createWorkspaceFromHistory(scopeHandle, workspaceName, description, remoteDescriptor, seed, null, getRepoMonitor(sm.newChild(95)));
			// Eighty-five units are counted before the connection is built.
			sm.worked(85);
			return getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm).get(0);
			
		} finally {
			sm.done();
		}
	}

	/**
	 * Same repository test as extractRemoteDescriptor, but it closes its own SubMonitor when done.
	 */
	private RemoteRepoDescriptor getRemoteDescriptor(IHistoryReference reference, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {

			ITeamRepository repository = null;
			// Only item handles and workspace component states carry an origin that can be
			// checked.
			if (reference instanceof IItemHandle) {
				repository = (ITeamRepository) ((IItemHandle) reference).getOrigin();
			} else if (reference instanceof WorkspaceComponentState) {
				repository = (ITeamRepository) ((WorkspaceComponentState) reference).getWorkspace().getOrigin();
			}
			
			// Also covers reference types that are neither of the two above.
			if (repository == null)
				return null; // the seed is already stored locally
			// is our repo the source for the seed, or is the seed coming from
			// a third party?
			if (teamRepository().getId().equals(repository.getId())) {
				return null; // the seed is already stored locally
			}
			RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils.getRemoteDescriptor(repository, sm);
			return newDesc;
		} finally {
			sm.done();
		}
	}

	/**
	 * Creates a workspace with an optional flow target and an optional source whose change history
	 * is copied. Either one can be in another repository and then needs its own descriptor. After
	 * an auth-token failure both foreign descriptors are reset and fetched again. The call is
	 * retried only if at least one token changed; otherwise the saved exception is rethrown.
	 */
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description, IWorkspaceConnection defaultFlow,
			IWorkspaceConnection sourceChangeHistory, ISynchronizationInfo syncInfo, IProgressMonitor monitor)  throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(sm.newChild(5));

			if(scopeHandle == null) {
				throw new IllegalArgumentException();
			}
			if(workspaceName == null || workspaceName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			
			IScmService service =
					getServerConfigurationService();

			// The source goes to the server as a plain handle of its resolved workspace.
			IWorkspaceHandle wsHandle = sourceChangeHistory == null? 
					null : 
					(IWorkspaceHandle) sourceChangeHistory.getResolvedWorkspace().getItemHandle();
			
			RemoteRepoDescriptor remoteDescriptorForSeed = null;
			RemoteRepoDescriptor remoteDescriptorForFlow = null;
			InvalidAuthenticationTokenException authEx = null;
			for (;;) {
				// changed is true on the first pass for every foreign connection, since there is
				// no previous descriptor. Later it is true only when a newly fetched token
				// differs.
				boolean changed = false;
				// A source in this repository needs no descriptor, so it cannot take part in a
				// retry.
				if (sourceChangeHistory != null
						&& !sameRepository(sourceChangeHistory)) {
					RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils
							.getRemoteDescriptor(sourceChangeHistory
									.teamRepository(), sm.newChild(5));
					// Example: the seed token stays T1 after a failure and the flow token changes
					// from F1 to F2, so changed is true and the call is tried again.
					if (remoteDescriptorForSeed == null
							|| !newDesc.getAuthToken().getTruth().equals(
									remoteDescriptorForSeed.getAuthToken()
											.getTruth()))
						changed = true;
					remoteDescriptorForSeed = newDesc;
				}
				// The flow target gets the same treatment, independent of the source.
				if (defaultFlow != null && !sameRepository(defaultFlow)) {
					RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils
							.getRemoteDescriptor(defaultFlow.teamRepository(),
									sm.newChild(5));
					if (remoteDescriptorForFlow == null
							|| !newDesc.getAuthToken().getTruth().equals(
									remoteDescriptorForFlow.getAuthToken()
											.getTruth()))
						changed = true;
					remoteDescriptorForFlow = newDesc;
				}
				// Ends the retry loop: after a failure with no new token there is nothing new to
				// try.
				if (authEx != null && !changed)
					throw authEx; // the user hasn't changed anything, we already reported this
									// failure once
				WorkspaceRefreshResult result;
				// The budget is set back to 90 before each attempt so the retry does not run past
				// its share.
				sm.setWorkRemaining(90);
				try {
					result = service.createWorkspace(scopeHandle, workspaceName,
						description,
						defaultFlow == null ? null : defaultFlow
								.getResolvedWorkspace(),
						remoteDescriptorForFlow,
						wsHandle,
						remoteDescriptorForSeed,
						Connection.getSyncTimes(syncInfo),
						getRepoMonitor(sm));
				} catch (InvalidAuthenticationTokenException e) {
					// With no foreign repository involved there is nothing to refresh, so the
					// failure is rethrown at once.
					boolean hasRemote = false;
					if (remoteDescriptorForSeed != null) {
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(sourceChangeHistory.teamRepository());
						hasRemote = true;
					}
					if (remoteDescriptorForFlow != null) {
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(defaultFlow.teamRepository());
						hasRemote = true;
					}
					// Otherwise the failure is saved and the loop fetches fresh descriptors.
					if (! hasRemote)
						throw e;
					authEx = e;
					sm.setWorkRemaining(100);
					continue;
				}
				
				// Eighty-five units are counted after a successful create.
				sm.worked(85);
				List<IWorkspaceConnection> conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm);
				return conn.get(0);
			}
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Creates a workspace whose configuration is taken from a snapshot in this repository; there
	 * is no descriptor and no retry.
	 */
	public IWorkspaceConnection createWorkspace(
			IContributorHandle scopeHandle, String workspaceName,
			String description, IBaselineSetHandle sourceBaselineSet,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(monitor);

			if(scopeHandle == null) {
				throw new IllegalArgumentException();
			}
			if(workspaceName == null || workspaceName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			if(sourceBaselineSet == null) {
				throw new IllegalArgumentException();
			}
			
			IScmService service =
					getServerConfigurationService();
			
			// The budget is set to 90 before the server call, as in the other create variants.
			sm.setWorkRemaining(90);
			WorkspaceRefreshResult result = service.createWorkspaceFromBaselineSet(scopeHandle, workspaceName, description, sourceBaselineSet, getRepoMonitor(sm));
			sm.worked(85);
			List<IWorkspaceConnection> conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm);
			return conn.get(0);
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Creates a stream without sync info.
	 */
	public IWorkspaceConnection createStream(IProcessAreaHandle scopeHandle, String streamName, String description, IProgressMonitor monitor) throws TeamRepositoryException {
		return createStream(scopeHandle, streamName, description, null, monitor);
	}

    /**
     * Creates a stream owned by a process area, then returns its registered connection. Ninety
     * units are counted after the server call.
     */
    public IWorkspaceConnection createStream(IProcessAreaHandle scopeHandle, String streamName, String description,
            ISynchronizationInfo syncInfo, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            ensureInitialized(monitor);
            if (scopeHandle == null)
                throw new IllegalArgumentException();
            if (streamName == null || streamName.equals(""))
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService();
            // The description is passed as given and may be null.
            WorkspaceRefreshResult result = service.createStream(scopeHandle, streamName, description,
                    Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(90);

            IWorkspaceConnection conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, monitor).get(0);
            return conn;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Mirror of findWorkspaceAcceptRelationships for deliver flows, with the same owner filter and
     * null skipping, returned as an unmodifiable list.
     */
    @Override
    @SuppressWarnings("rawtypes")
    @Deprecated
    public List findWorkspaceDeliverRelationships(IWorkspaceHandle workspaceHandle, IAuditableHandle ownerFilter,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try
        {
            ensureInitialized(monitor);
            if (workspaceHandle == null)
                throw new IllegalArgumentException();

            IScmQueryService service = getScmQueryService();
            IWorkspaceHandle[] wsHandles = service.findWorkspaceDeliverFlows(workspaceHandle,
                    SCMClientUtil.monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);

            List workspaces = this.teamRepository().itemManager().fetchCompleteItems(Arrays.asList(wsHandles),
                    0, new SubProgressMonitor(monitor, 50));

            List matching = new ArrayList();

            for (Iterator i = workspaces.iterator(); i.hasNext();)
            {
                IWorkspace workspace = (IWorkspace) i.next();
                // A workspace is kept when it is non-null and either no filter is given or its
                // owner has the filter's item id.
                if (workspace != null && (ownerFilter == null || ownerFilter.sameItemId(workspace.getOwner())))
                {
                    matching.add(workspace);
                }
            }

            return Collections.unmodifiableList(matching);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * One page of workspaces or streams matching the pattern; matchOwners is passed to the server
     * as given. At least one of workspaces or streams must be selected, and the page size must be
     * positive.
     */
    @Override
    @Deprecated
    public IItemQueryPage findWorkspacesByName(String namePattern, boolean matchWorkspaces, boolean matchStreams,
            boolean matchOwners, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try
        {
            ensureInitialized(monitor);
            if (namePattern == null)
                throw new IllegalArgumentException("namePattern must not be null");
            // Example: false for both workspaces and streams is rejected, since such a search
            // could not match anything.
            if (!matchWorkspaces && !matchStreams)
                throw new IllegalArgumentException("either matchWorkspaces or matchStreams must be true (or both)");
            if (pageSize <= 0)
                throw new IllegalArgumentException("pageSize must be positive");

            IScmQueryService service = getScmQueryService();

            // Further pages are read through fetchNextPage.
            IItemQueryPage page = service.findWorkspacesByName(namePattern, matchWorkspaces, matchStreams, matchOwners,
                    pageSize, SCMClientUtil.monitorFor(monitor));

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(100);

            return page;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Pages the component search so callers get a single list. It uses the same backwards time
     * paging as the workspace searches, stopping at the limit or when the server reports no last
     * timestamp.
     */
    @Override
    public List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maximumExpectedResults,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor);

        try
        {
            // check arguments
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maximumExpectedResults <= 0)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            IScmQueryService query = getScmQueryService();

            // kick off the first query
            ItemQueryResult r = query.findComponents(criteria, maximumExpectedResults, getRepoMonitor(monitor));

            List<IComponentHandle> result = new ArrayList();

            // The quota shrinks by the number of handles actually added.
            maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);

            // Loops until the quota reaches zero or the server reports no last timestamp.
            while (maximumExpectedResults != 0 && r.getLastTimestamp() != null)
            {

                // An EMF copy with a moved upper time bound, so the caller's criteria are left
                // unchanged.
                IComponentSearchCriteria clone = (IComponentSearchCriteria) EcoreUtil.copy((EObject) criteria);
                clone.setModifiedBeforeOptional(r.getLastTimestamp());
                r = query.findComponents(clone, maximumExpectedResults, getRepoMonitor(monitor));

                maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);
            }

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Same paging scheme as findComponents, for workspace handles.
     */
    @Override
    public List<IWorkspaceHandle> findWorkspaces(IWorkspaceSearchCriteria criteria, int maximumExpectedResults,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor);

        try
        {
            // check arguments
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maximumExpectedResults <= 0)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            IScmQueryService query = getScmQueryService();

            // kick off the first query
            ItemQueryResult r = query.findWorkspaces(criteria, maximumExpectedResults, getRepoMonitor(monitor));

            List<IWorkspaceHandle> result = new ArrayList();

            maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);

            // Same stopping rule as findComponents.
            while (maximumExpectedResults != 0 && r.getLastTimestamp() != null)
            {

                IWorkspaceSearchCriteria clone = (IWorkspaceSearchCriteria) EcoreUtil.copy((EObject) criteria);
                clone.setModifiedBeforeOptional(r.getLastTimestamp());
                r = query.findWorkspaces(clone, maximumExpectedResults, getRepoMonitor(monitor));

                maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);
            }

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Returns null when the page has no successor. Otherwise it fetches the following page, with
     * the same page size, through the context's cancelable service call.
     */
    @Override
    public IItemQueryPage fetchNextPage(final IItemQueryPage page, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        // No server call happens when there is no next page.
        if (!page.hasNext())
            return null;

        // The server call runs inside callCancelableService with the caller's monitor.
        return context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IItemQueryPage>()
        {
            public IItemQueryPage run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                monitor = SCMClientUtil.getMonitor(monitor, 100);
                try
                {
                    // The token and next start position of the current page identify the
                    // continuation.
                    IItemQueryPage result = (IItemQueryPage) getQueryService().fetchPage(page.getToken(),
                            page.getNextStartPosition(), page.getSize());

                    SCMClientUtil.checkMonitor(monitor);
                    monitor.worked(100);

                    return result;
                }
                finally
                {
                    monitor.done();
                }
            }
        }, monitor);
    }

    /**
     * Finds all workspaces owned by a process area or contributor, optionally filtered by partial
     * name. It gets refresh results directly from the server and returns registered connections
     * for all of them as an unmodifiable list.
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public List findAllWorkspaces(IAuditableHandle scope, String namePattern, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        ensureInitialized(monitor);
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (scope == null)
                throw new IllegalArgumentException();
            // Any other owner type is rejected before the query.
            if (!(scope instanceof IProcessAreaHandle) && !(scope instanceof IContributorHandle))
                throw new IllegalArgumentException();
            if (namePattern == null)
                throw new IllegalArgumentException();

            // Criteria kind 3 is used as given; the owner is the only other filter when the
            // pattern is empty.
            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(3);

            criteria.getFilterByOwnerOptional().add(scope);

            if (!namePattern.equals(""))
            {
                criteria.setPartialName(namePattern);
            }

            IScmQueryService service = getScmQueryService();

            // Returns full refresh results, so no separate refreshWorkspaces call is needed.
            WorkspaceRefreshResult[] results = service.findWorkspacesRefreshResults(criteria, Integer.MAX_VALUE,
                    SCMClientUtil.monitorFor(monitor));

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(33);

            // Existing cached connections are reused; the others are created and queued as add
            // events.
            List<IWorkspaceConnection> wsConnections = getWorkspaceConnections(results, monitor);

            return Collections.unmodifiableList(wsConnections);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * For each result, reuses a live cached connection or builds and registers a new one. A reused
     * connection is not updated from the result. New workspaces are collected, and their add
     * events are queued after insertionLock is released.
     */
    private List<IWorkspaceConnection> getWorkspaceConnections(WorkspaceRefreshResult[] results,
            IProgressMonitor progress) throws TeamRepositoryException
    {
        log("WorkspaceManager.getWorkspaceConnections() -- " + results.length + " results");
        List<IWorkspaceConnection> response = new ArrayList<IWorkspaceConnection>(results.length);
        List<IWorkspace> added = new ArrayList<IWorkspace>(results.length);

        // Held for the whole loop, so no other thread can insert a workspace connection while
        // these are checked and created.
        synchronized (insertionLock)
        {
            for (int i = 0; i < results.length; i++)
            {
                // Each result must be non-null; callers filter out nulls first.
                WorkspaceRefreshResult refreshed = results[i];
                UUID workspaceId = refreshed.getWorkspaceItemId();
                WorkspaceConnection conn = null;
                // Short lock hold for the lookup only.
                synchronized (lock)
                {
                    WeakReference<WorkspaceConnection> ref = this.knownWorkspaceConnections.get(workspaceId);
                    if (ref != null)
                    {
                        conn = ref.get();
                        // A cleared reference is removed so the insertion below starts from an
                        // empty slot.
                        if (conn == null)
                        {
                            // This should not happen often.
                            // When the client closes a connection it will
                            // remove it from the map, so
                            // the ref.get() probably will not be null, unless
                            // due to timing. The object
                            // may be being garbage collected during the
                            // ref.get()
                            log("WorkspaceManager.getWorkspaceConnections - "
                                    + "Removing workspace from knownWorkspaceConnections (conn is null) - "
                                    + workspaceId.getUuidValue());
                            this.knownWorkspaceConnections.remove(workspaceId);
                        }
                    }
                }

                // null here means no live cached connection, so one is created from the result.
                if (conn == null)
                {
                    // Constructed while insertionLock is held but not lock, so readers of the
                    // cache are not blocked.
                    conn = new WorkspaceConnection(this, refreshed, progress);
                    synchronized (lock)
                    {
                        // Under insertionLock nothing can have inserted this id in the meantime,
                        // which the assertion checks.
                        WeakReference ref = this.knownWorkspaceConnections.get(workspaceId);
                        if (ref != null)
                        {
                            Assert.isTrue(false, "WorkspaceConnection obtained concurrently.  " + "This should not happen.");
                        }
                        log("Adding to knownWorkspaceConnections  - " + conn.getName());
                        this.knownWorkspaceConnections.put(getWorkspaceId(conn), new WeakReference(conn));
                    }
                    // Records the workspace of each new connection for the events below.
                    added.add(conn.getResolvedWorkspace());
                }
                // The response keeps the order of results, including reused connections.
                response.add(conn);
            }
        }
        // Events are queued after insertionLock is released, between acquire and release of the
        // event source.
        acquire();
        try
        {
            // now fire the property change events
            for (IWorkspace w : added)
            {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "workspaces", null, w);
            }

            return response;
        }
        finally
        {
            release();
        }
    }

    /**
     * Collects baseline handles of one required component, newest first, paging back by time like
     * findComponents. The result is unmodifiable.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List findBaselines(IBaselineSearchCriteria criteria, int maxResults, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maxResults <= 0)
                throw new IllegalArgumentException();
            // A search without a component is rejected before the server is called.
            if (criteria.getRequiredComponent() == null)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            ItemQueryResult result = getScmQueryService().findBaselines(criteria, maxResults, getRepoMonitor(monitor));

            List<IBaselineHandle> baselines = new ArrayList();

            // The remaining limit shrinks by the number of handles actually added.
            maxResults -= addToList(baselines, result.getItemHandles(), maxResults);

            while (maxResults != 0 && result.getLastTimestamp() != null)
            {
                BaselineSearchCriteria crit = (BaselineSearchCriteria) EcoreUtil.copy((EObject) criteria);
                crit.setModifiedBeforeOptional(result.getLastTimestamp());
                result = getScmQueryService().findBaselines(crit, maxResults, getRepoMonitor(monitor));

                maxResults -= addToList(baselines, result.getItemHandles(), maxResults);
            }

            return Collections.unmodifiableList(baselines);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Requires a component and a pattern. The pattern is always set as a partial name, so an empty
     * string is sent as well. Complete baseline items are fetched and returned unmodifiable.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List findAllBaselines(IComponentHandle component, String commentPattern, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (component == null)
                throw new IllegalArgumentException();
            if (commentPattern == null)
                throw new IllegalArgumentException();

            IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
            criteria.setComponentRequired(component);

            // commentPattern is non-null at this point, so the partial name is always set.
            if (commentPattern != null)
            {
                criteria.setPartialName(commentPattern);
            }

            // Thirty units go to the search.
            List findBaselines = findBaselines(criteria, Integer.MAX_VALUE, new SubProgressMonitor(monitor, 30));
            SCMClientUtil.checkMonitor(monitor);

            // Another 30 units go to fetching complete items. Integer.MAX_VALUE is passed as the
            // flags argument.
            List<IBaseline> baselines = teamRepository().itemManager().fetchCompleteItems(findBaselines,
                    Integer.MAX_VALUE, new SubProgressMonitor(monitor, 30));
            SCMClientUtil.checkMonitor(monitor);

            return Collections.unmodifiableList(baselines);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Delegates without synchronization info.
     */
    @Override
    public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        return getChangeSetLinkSummary(changeSets, null, monitor);
    }

    /**
     * Fetches link summaries in batches of at most 1024 change sets and concatenates them in
     * order. Example: 2100 change sets make calls for 1024, 1024 and 52.
     */
    public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets,
            ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException
    {
        log(String.format("WorkspaceManager.getChangeSetLinkSummary() -- %d change sets%n", changeSets.size()));
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            ensureInitialized(monitor);
            // A null or empty collection is rejected after initialisation.
            if (changeSets == null || changeSets.isEmpty())
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);

            // Copied into a list so subList can be used to slice any Collection.
            List<? extends IChangeSetHandle> csets = new ArrayList(changeSets);
            List result = new ArrayList();
            // left and from move in step after each batch until left reaches zero.
            int left = changeSets.size();
            int from = 0;

            while (left != 0)
            {
                // fetch the summaries in batches of at most 1024 change sets
                int toFetch = Math.min(1024, left);

                // subList(from, from + toFetch) covers exactly the next batch.
                IChangeSetHandle[] handles = csets.subList(from, from + toFetch).toArray(
                        new IChangeSetHandle[toFetch]);

                log(String.format(
                        "WorkspaceManager:getChangeSetLinkSummary(): SERVER CALL:getChangeSetLinkSummaries() -- %d change sets.%n",
                        handles.length));

                // Each batch makes a separate server call and counts 20 units.
                IChangeSetLinkSummary[] summaries = service.getChangeSetLinkSummaries(handles,
                        Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
                SCMClientUtil.checkMonitor(monitor);
                monitor.worked(20);

                result.addAll(Arrays.asList(summaries));
                left -= toFetch;
                from += toFetch;
            }

            return result;
        }
        finally
        {
            monitor.done();
            log("return from WorkspaceManager.getChangeSetLinkSummary()");
        }
    }

    /**
     * Creates links from a change set to external resources. comments, extraInfos and contentTypes
     * are optional, but each one that is given must have one entry per URI; for example, 3 URIs
     * with 2 comments are rejected. URIs are sent as strings.
     */
    @Override
    public CreateLinksResult createLinks(String linkTypeId, IWorkspaceHandle workspace, IChangeSetHandle changeSet,
            List<URI> resourceUris, List<String> comments, List<String> extraInfos, List<String> contentTypes,
            boolean doBacklink, boolean force, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            // Ensure auth'd
            ensureInitialized(monitor);

            // Validate the arguments

            if (changeSet == null)
                throw new IllegalArgumentException();
            if (resourceUris == null || resourceUris.isEmpty())
                throw new IllegalArgumentException();
            // Length checks only apply to lists that are present; a null list is passed to the
            // server as null.
            if (comments != null && comments.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }
            if (extraInfos != null && extraInfos.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }
            if (contentTypes != null && contentTypes.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }

            // uri.toString() gives each string, kept in the input order.
            String[] uris = new String[resourceUris.size()];
            {
                int i = 0;
                for (URI uri : resourceUris)
                {
                    uris[i] = uri.toString();
                    i++;
                }
            }

            // Wait until we get past the validation before calling the server.

            IScmService service = getServerConfigurationService();
            monitor.worked(10);

            // The optional lists become arrays or stay null, so the server can tell an absent list
            // from an empty one.
            CreateLinksResult result = service.createLinks(linkTypeId, workspace, changeSet, uris,
                    comments != null ? comments.toArray(new String[comments.size()]) : null,
                    extraInfos != null ? extraInfos.toArray(new String[extraInfos.size()]) : null,
                    contentTypes != null ? contentTypes.toArray(new String[contentTypes.size()]) : null, doBacklink,
                    force, SCMClientUtil.monitorFor(monitor));

            {
                // fixup the repository state with the new or changed Links
                // items.
                ITeamRepository repo = this.teamRepository();

                // New links go into the repository item cache first.
                repo.itemManager().applyItemUpdates(result.getLinksAdded());

                // Update the links client item cache.
                ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
                // Then the link manager's own cache is updated with the same links.
                linkManager.applySavedLinks(result.getLinksAdded());
            }

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(90);

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Deletes links on the server, then passes the same list to the link manager's applySavedLinks
     * to update its cache. A null or empty list is rejected.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void deleteLinks(List<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            // Ensure auth'd
            ensureInitialized(monitor);

            // Validate the arguments

            if (links == null || links.isEmpty())
                throw new IllegalArgumentException();

            ILink[] arg = links.toArray(new ILink[links.size()]);

            IScmService service = getServerConfigurationService();
            monitor.worked(10);

            // The links are sent as an array built from the caller's list.
            service.deleteLinks(arg, SCMClientUtil.monitorFor(monitor));

            {
                // Update the links client item cache.
                ITeamRepository repo = this.teamRepository();
                ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
                // The caller's list is used for the cache update, unchanged.
                linkManager.applySavedLinks(links);
            }

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(90);
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Delegates with no synchronization info.
     */
    @Override
    public void renameComponent(IComponentHandle component, String newName, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        renameComponent(component, newName, null, monitor);
    }

	/**
	 * Renames the component on the server, then replaces the cached handle with one carrying the
	 * new state id. An add event is queued only if the component was already known. The renamed
	 * item then goes into the item cache.
	 */
	public void renameComponent(IComponentHandle component, String newName, com.ibm.team.scm.common.dto.ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			if (newName == null || newName.equals("")) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			// NOTE: this call goes to the server *before* acquiring the lock.
			IComponent c = service.renameComponent(component, newName, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));
			monitor.worked(80);
			boolean sendEvent = false;
			// The server call is already done at this point; lock only covers the map update.
			synchronized (lock) {
				// remove returns the previous reference, so sendEvent is true for any id that was
				// known, even if its reference has since been cleared.
				sendEvent = knownComponents.remove(c.getItemId()) != null;
				// The handle is put in the map whether or not the component was known before.
				knownComponents.put(c.getItemId(), new WeakReference(c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
			}
			// Queued after lock is released.
			if (sendEvent) {
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
			}
			
			// The item cache update comes after the event is queued.
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Delegates with no synchronization info.
	 */
	@Override
	public void setComponentOwner(IComponentHandle component, IAuditableHandle newOwnerHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        this.setComponentOwner(component, newOwnerHandle, null, monitor);
    }
    
	/**
	 * The new owner must be a contributor or a process area, and visibility is set to the service
	 * default. The cached handle is updated the same way as in renameComponent. A PropertySet
	 * event naming component_owner is also queued.
	 */
	public void setComponentOwner(IComponentHandle component, IAuditableHandle newOwnerHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			if (newOwnerHandle == null) {
				throw new IllegalArgumentException();
			}
			// Example: a workspace handle as owner is rejected here.
			if (!(newOwnerHandle instanceof IContributorHandle) && !(newOwnerHandle instanceof IProcessAreaHandle) ) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			// NOTE: this call goes to the server *before* acquiring the lock.
			IComponent c = service.setComponentOwnerAndVisibility(component, newOwnerHandle, IScmService.DEFAULT_VISIBILITY, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));
			monitor.worked(80);
			boolean sendEvent = false;
			// Same replace-and-detect step as renameComponent.
			synchronized (lock) {
				sendEvent = knownComponents.remove(c.getItemId()) != null;
				knownComponents.put(c.getItemId(), new WeakReference(c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
			}
			if (sendEvent) {
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
			}
			
			// Queued whether or not the component was known, and it carries the new owner handle.
			queueEvent(new PropertyChangeEvent(this, 
					         "com.ibm.team.repository.PropertySet", component, 
					         "component_owner", 
					         null, newOwnerHandle, 
					         0, teamRepository()));
		 	
			// The item cache update is applied last.
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Adds and removes custom attributes on the server and caches the updated component. Only the
	 * component handle is checked; the attribute map is passed to the factory as given.
	 */
	@Override
	public void setComponentCustomAttributes(IComponentHandle component, Map<String, Object> attributesToAdd, String[] attributestoRemove,  IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);

			// The map is wrapped into the generic attribute DTO the service expects.
			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
			// The null argument is sent where other calls pass sync times.
			IComponent newComponent = service.setComponentCustomAttributes(component, attrs, attributestoRemove, null, getRepoMonitor(monitor));
			monitor.worked(80);

			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newComponent));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Collects handles page by page, 75 per page, until the query has no next page. It then
	 * fetches all complete items at once without progress reporting or initialisation.
	 */
	@Override
	public List findItems(IItemQuery query, Object[] params) throws TeamRepositoryException {
		
		// The page size is fixed for the first query and for every following page.
		final int PAGE_SIZE = 75;
		
		// The first call returns the first page and the total result size.
		IItemQueryPage page = getQueryService().queryItems(query, params, PAGE_SIZE);
		
		// The initial capacity is the total size reported by the first page.
		List<IItemHandle> items = new ArrayList<IItemHandle>(page.getResultSize());
		items.addAll(page.getItemHandles());
		
		// Each following page is fetched by token and start position until hasNext is false.
		while (page.hasNext()) {
			page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
			items.addAll(page.getItemHandles());
		}
		
		// Zero flags and a null monitor for the complete fetch.
		return teamRepository().itemManager().fetchCompleteItems(items, 0, null);
	}

	/**
	 * Same as the two-argument variant, but runs inside a cancelable service call, initialises
	 * first, and checks for cancellation before each further page.
	 */
	@Override
	public List findItems(final IItemQuery query, final Object[] params, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The inner runnable gets its monitor from callCancelableService.
		return (List) context.callCancelableService(new IClientLibraryContext.IServiceRunnable<List>() {
			@Override
			public List run(IProgressMonitor monitor) throws TeamRepositoryException {
				// The SubMonitor wraps the monitor supplied by the service call.
				SubMonitor progress = SubMonitor.convert(monitor);
				ensureInitialized(progress);
				final int PAGE_SIZE = 75;

				IItemQueryPage page = getQueryService().queryItems(query, params, PAGE_SIZE);

				List<IItemHandle> items = new ArrayList<IItemHandle>(page.getResultSize());
				items.addAll(page.getItemHandles());

				while (page.hasNext()) {
					// Cancellation is checked only between pages, not during a server call.
					if (progress.isCanceled()) {
						throw new OperationCanceledException();
					}
					page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
					items.addAll(page.getItemHandles());
				}

				// A single unit is allotted to the complete fetch.
				return teamRepository().itemManager().fetchCompleteItems(items, 0, progress.newChild(1));
			}
		}, monitor);
	}
	
	// Clears the cached workspace connections, baseline connections and components
	public void clearCaches() throws TeamRepositoryException {
		// Clears only the three cache maps. Held locks, suspended change sets and contributor
		// times are kept, and existing connection objects remain usable by their holders.
		synchronized (this.lock) {
			knownBaselineConnections.clear();
			knownComponents.clear();
			knownWorkspaceConnections.clear();
		}
	}

	/**
	 * The map key for a workspace connection is the id of its workspace handle.
	 */
	private UUID getWorkspaceId(WorkspaceConnection conn) {
		return conn.getWorkspaceHandle().getItemId();
	}

	/**
	 * The map key for a baseline connection is the id of its baseline.
	 */
	private UUID getBaselineId(BaselineConnection conn) {
		return conn.getBaseline().getItemId();
	}

	/**
	 * Queues, rather than delivers, an event with this manager as both source and subject.
	 */
	private void sendPropertyChangeEvent(String eventType, String property, Object oldValue, Object newValue) {
		queueEvent(new PropertyChangeEvent(this, eventType, this, property, oldValue, newValue));
	}

	/**
	 * A null monitor is replaced by a NullProgressMonitor before it is wrapped as a repository
	 * monitor item.
	 */
	private IRepositoryProgressMonitor getRepoMonitor(IProgressMonitor monitor) {
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor == null ? new NullProgressMonitor() : monitor);
	}

	/**
	 * @param scope a process area or contributor
	 * @return an unmodifiable set of workspace names.
	 */
	@Override
	public Set findAllWorkspaceNames(IAuditableHandle scope, IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns the names of all workspaces owned by a process area or contributor as an
		// unmodifiable set.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (scope == null) {
				throw new IllegalArgumentException();
			}
			// Only process areas and contributors are accepted as owners.
			if (!(scope instanceof IProcessAreaHandle) && !(scope instanceof IContributorHandle)) {
				throw new IllegalArgumentException();
			}
			IScmQueryService querySvc = getScmQueryService();
			String[] findWorkspaceNames = querySvc.findWorkspaceNames(scope, getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			// Repeated names from the server collapse into one entry.
			return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(findWorkspaceNames)));
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * 
	 * @return an unmodifiable set of component names.
	 */
	@Override
	public Set<String> findAllComponentNames(IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns all component names as an unmodifiable set.
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			IScmQueryService querySvc = getScmQueryService();
			String[] findWorkspaceNames = querySvc.findComponentNames(getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			// Repeated names collapse into one entry.
			return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(findWorkspaceNames)));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Delegates without synchronization info.
	 */
	@Override
	public List<IChangeSetHandle> findChangeSets(IChangeSetSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		return findChangeSets(criteria, maxResults, null, monitor);
	}
	
	/**
	 * Without syncInfo, searches that cannot match are answered locally. A change type of 0, or a
	 * modifiedAfter not earlier than modifiedBefore, returns an empty list with no server call.
	 * With syncInfo the server is always asked.
	 */
	public List<IChangeSetHandle> findChangeSets(IChangeSetSearchCriteria criteria, int maxResults, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (criteria == null) {
				throw new IllegalArgumentException();
			}
			if (maxResults < 1) {
				throw new IllegalArgumentException();
			}
			// The shortcuts only apply when no synchronization times are sent.
			if (syncInfo == null) {
				// A change type of 0 cannot match anything, so the server is not asked.
				if (criteria.getChangeType() == 0) {
					return Collections.emptyList();
				}
				// Example: an after time of 100 with a before time of 100 or 90 gives an empty
				// range, so an empty list is returned.
				if (criteria.getModifiedAfter() != null && criteria.getModifiedBefore() != null && criteria.getModifiedAfter().compareTo(criteria.getModifiedBefore()) >= 0) {
					return Collections.emptyList();
				}
			}
			// Fixed-size list backed by the server array.
			return Arrays.asList(getScmQueryService().findChangeSets(criteria, maxResults,  Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor)));
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Caps the limit at 2048 and runs the generic change set query. It fetches complete change
	 * sets for all returned handles and returns at most the capped number.
	 */
	@Override
	public IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, int expectedMaxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		if (query == null) {
			throw new IllegalArgumentException();
		}
		if (expectedMaxResults <= 0) {
			throw new IllegalArgumentException();
		}
		// Cap how many we return
		expectedMaxResults = Math.min(expectedMaxResults, 2048);
		// The monitor is wrapped after the argument checks.
		monitor = SCMClientUtil.getMonitor(monitor);
		try {			
			// false is passed for the boolean query option.
			ItemQueryResult queryResult = getScmQueryService().findChangeSets2(query, expectedMaxResults, false, getRepoMonitor(monitor));
			
			int queryLength = queryResult.getItemHandles().size();
			IChangeSetHandle[] fullResult = (IChangeSetHandle[])queryResult.getItemHandles().toArray(new IChangeSetHandle[queryLength]);
			
			
			// No handles means no item fetch at all.
			if (queryLength > 0) {
				List<IChangeSetHandle> csResult = new ArrayList<IChangeSetHandle>();
				// All handles are fetched in one call starting at index 0.
				csResult.addAll(getChangeSetList(fullResult, fullResult.length, 0, monitor));

				List<IChangeSetHandle> changesetList = new ArrayList<IChangeSetHandle>();
				// Trims to the capped limit in case the server returned more.
				expectedMaxResults -= addToList(changesetList, csResult, expectedMaxResults);
				
				// The unmodifiable wrapper only serves to produce the array; the array itself can
				// be changed by the caller.
				return (IChangeSet[]) Collections.unmodifiableList(changesetList).toArray(new IChangeSet[changesetList.size()]);
			} else {
				// return an array of zero size
				return new IChangeSet[0];
			}
			
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * Copies size handles starting at handleIndex and fetches their complete items with a 30-unit
	 * share of the monitor.
	 */
	private List<IChangeSetHandle> getChangeSetList(IChangeSetHandle[] handles, int size, int handleIndex, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IChangeSetHandle> partResult = new ArrayList<IChangeSetHandle>(size);
		for(int partIndex = 0; partIndex < size; partIndex++) {
			partResult.add(handles[handleIndex++]);
		}

		// Zero flags for the fetch.
		return teamRepository().itemManager().fetchCompleteItems(partResult, 0, new SubProgressMonitor(monitor, 30));
	}

	/**
	 * Sends the refresh parameters built by each connection in batches of 1024 and applies the
	 * results by position. A null result means the workspace no longer exists, so it is dropped
	 * from the cache and deleted from the item cache. Each surviving connection is refreshed while
	 * an exclusive ContextLock is held on its workspace.
	 */
	@Override
	public void refreshWorkspaceConnections(Collection<IWorkspaceConnection> connections, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The caller's monitor is converted directly.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		log(String.format("Calling WorkspaceManager.refreshWorkspaceConnections() -- %d connections", connections.size()));
		try {
			ensureInitialized(progress.newChild(1));
			if (connections == null) {
				throw new IllegalArgumentException();
			}
			// The capacity avoids rehashing at the default load factor.
			Map<UUID,IWorkspaceConnection> mapping = new HashMap<UUID,IWorkspaceConnection>((int)(connections.size() / 0.75)); // sized to avoid rehashing
			List<WorkspaceRefreshParameter> parms = new ArrayList<WorkspaceRefreshParameter>(connections.size());
			List<UUID> workspaceIds = new ArrayList<UUID>(connections.size());
			// A null connection fails partway through the loop, before any server call.
			for (IWorkspaceConnection connection : connections) {
				if (connection == null) {
					throw new IllegalArgumentException();
				}
				mapping.put(connection.getResolvedWorkspace().getItemId(), connection);
				workspaceIds.add(connection.getResolvedWorkspace().getItemId());
				// Every connection must be a WorkspaceConnection, which the cast enforces.
				parms.add(((WorkspaceConnection) connection).createRefreshParameter());
			}
			
			// param, mapping and workspaceIds are filled in the same order, so an index identifies
			// one workspace in all of them.
			WorkspaceRefreshParameter[] param = parms.toArray(new WorkspaceRefreshParameter[parms.size()]);
			int left = parms.size();
			// The remaining work is the number of workspaces, although each batch takes only one
			// unit of it.
			progress.setWorkRemaining(left);
			
			// Refresh in batches of at most 1024 workspaces per server call
			int batch = 0;
			// Batches of at most 1024, as in getWorkspaceConnections.
			while (left > 0) {
				// from is the batch index times 1024, so the second batch starts at index 1024.
				int from = batch * 1024;
				int size = Math.min(1024, left);
				WorkspaceRefreshParameter[] subArray = new WorkspaceRefreshParameter[size];
				System.arraycopy(param, from, subArray, 0, size);
				
				// Each batch gets a one-unit child, which is then split into 100 subunits.
				SubMonitor child = progress.newChild(1);
				child.setWorkRemaining(100);
				
				log("WorkspaceManager.refreshWorkspaceConnections(): SERVER CALL:refreshWorkspaces - (" + subArray.length + " workspaces)");
				
				// The refresh uses the outer progress rather than child.
				WorkspaceRefreshResult[] refreshResults = getServerConfigurationService().refreshWorkspaces(subArray, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
				child.worked(99);
				// After the call, each result gets two units: one for taking the context lock and
				// one for the refresh.
				child.setWorkRemaining(refreshResults.length*2);
				for (int i = 0; i < refreshResults.length; i++) {
					// Results are taken to match the parameters by position, so result i of the
					// batch belongs to workspace from + i.
					UUID wsId = workspaceIds.get(from + i);
					WorkspaceRefreshResult result = refreshResults[i];
					// A null result is treated as a workspace that no longer exists.
					if (result == null) {
						// The workspace associated with this result no longer exists; remove it.
						synchronized (lock) {
							log("WorkspaceManager.refreshWorkspaceConnections - Removing workspace from knownWorkspaceConnections (result is null) - " + wsId.getUuidValue());
							knownWorkspaceConnections.remove(wsId);
						}
						// The deleted handle carries only the id; its state id is null.
						teamRepository().itemManager().applyItemDeletes(Collections.singletonList((IItemHandle)IWorkspace.ITEM_TYPE.createItemHandle(wsId, null)));
						continue;
					}
					log("Returned from server with workspace - " + result.getWorkspace().getName());
					// The connection is looked up by the id in the result.
					WorkspaceConnection conn = (WorkspaceConnection) mapping.get(result.getWorkspaceItemId());
					// This local variable hides the lock field. It is a ContextLock on one
					// workspace, not the manager's monitor.
					ContextLock lock = new ContextLock();
					lock.addExclusive(conn.getResolvedWorkspace());
					// The lock is acquired before the refresh and released in finally even if the
					// refresh fails.
					lock.acquire(child.newChild(1));
					try {
						// The connection gets both the result and the parameter it was refreshed
						// from.
						conn.refresh(result, subArray[i], child.newChild(1));
					} finally {
						lock.release();
					}
				}
				child.done();
				// left shrinks by the batch size and batch moves to the next window.
				left -= size;
				batch++;
			}
		}
		finally {
			progress.done();
		}
	}

	/**
	 * Compares repository ids; the connection must be non-null.
	 */
	@Override
	public boolean sameRepository(IConnection connection) {
		ITeamRepository tr = connection.teamRepository();
		return teamRepository().getId().equals(tr.getId());
	}

	/**
	 * Builds a descriptor with which another repository can reach this one. It holds the
	 * repository id and URI and an auth token for the logged-in user made by the auth service.
	 * When a certificate chain is known, it also holds the signature algorithm OID and the
	 * signature bytes of the first certificate. The monitor must be non-null.
	 */
	public RemoteRepoDescriptor fetchRepoDescriptor(IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The monitor is used directly here, so a null one is not allowed.
		monitor.beginTask("", 100);
		
		RemoteRepoDescriptor remoteDescriptor = ScmDtoFactory.eINSTANCE.createRemoteRepoDescriptor();
		
		ITeamRepository repo = teamRepository(); 
		
		// The repository root and the URI come from the current repository.
		remoteDescriptor.setRepoRoot(repo.getId());
		remoteDescriptor.setRepoURI(repo.getRepositoryURI());

		ScmAuthToken token = ScmDtoFactory.eINSTANCE.createScmAuthToken();
		token.setUserid(repo.loggedInContributor().getUserId());
		// The token text comes from a server call on this repository.
		token.setTruth(getScmAuthService().createAuthToken(IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor)));

		remoteDescriptor.setAuthToken(token);
		
		// Include the server certificate signature, if the certificate path is available
		X509Certificate[] chain = context.getServerCertificatePath();
		// Without a chain, the descriptor simply has no certificate data.
		if (chain != null) {
		    // Use the first certificate of the chain. 
		    remoteDescriptor.setServerCertificateSignatureAlgorithm(chain[0].getSigAlgOID()); 
			// The signature bytes are boxed one at a time into the descriptor's list, in order.
			List<Byte> l = remoteDescriptor.getServerCertificateSignature();
			for (byte b : chain[0].getSignature()) {
				l.add(b);
			}
		}
		
		// done is called on the success path only.
		monitor.done();
		return remoteDescriptor;
	}

	/**
	 * Returns the task created in the constructor for this manager.
	 */
	public RemoteRepoDescriptorTask getDescriptorTask() {
		return descriptorTask;
	}

    /**
     * Kinds of lock requests that applyLockOperations sorts into separate server lists.
     */
    public enum OperationKind {

        LOCK, LOCK_SUBTREE, UNLOCK, UNLOCK_SUBTREE, TRANSFER
    }

    /**
     * Description of one lock request, with all fields final. Which fields are null gives its
     * scope: a stream alone is a stream lock, a stream and a component is a component lock, and
     * adding a versionable makes a file or folder lock.
     */
    static class LockOperation implements IWorkspaceManager.IVersionableLockOperation {
        public final OperationKind kind;

        public final IVersionableHandle versionable;

        public final IComponentHandle component;

        public final IWorkspaceConnection stream;

        public final IContributorHandle contributor;

        /**
         * Only an unlock built through release uses this flag; the other factory methods pass
         * false.
         */
        public final boolean force;

        public LockOperation(OperationKind kind, IWorkspaceConnection stream, IComponentHandle component, IVersionableHandle versionable,
            IContributorHandle contributor, boolean force) {
            this.kind = kind;
            this.stream = stream;
            this.component = component;
            this.versionable = versionable;
            this.contributor = contributor;
            this.force = force;
        }

        /**
         * True for whole-stream or whole-component operations, that is, for any operation without
         * a versionable.
         */
        public boolean isStreamOrComponentLock() {
            if (stream != null && versionable == null) {
                return true;
            }
            return false;
        }

        /**
         * True only when neither a component nor a versionable is set.
         */
        public boolean isStreamLock() {
            if (stream != null && component == null && versionable == null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sorts the operations into six maps keyed by stream id (acquire, acquire subtree, release,
     * release subtree, destroy, transfer) and sends them in one updateLocks call. It applies the
     * returned contributor state, then refreshes the affected streams. A null collection or a null
     * operation is rejected before anything is sent.
     */
    @Override
    public void applyLockOperations(Collection<IVersionableLockOperation> lockOperations, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            // Five units go to initialisation.
            ensureInitialized(progress.newChild(5));

            if (lockOperations == null) {
                throw new IllegalArgumentException();
            }

            // One map per server list, each keyed by stream id so operations on the same stream
            // merge into one WorkspaceLocks entry.
            Map<UUID, WorkspaceLocks> toAdd = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toAddSubtree = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toRelease = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toReleaseSubtree = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toDestroy = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toTransfer = new HashMap<UUID, WorkspaceLocks>();

            //
            //  Gather streams which have locks destroyed, so that only those streams are refreshed afterwards.
            //

            Map<UUID, IWorkspaceConnection> streamsWithDestroyedLocks = new HashMap<UUID, IWorkspaceConnection>();

            // A null operation aborts the whole batch before any server call.
            for (IVersionableLockOperation op : lockOperations) {
                if (op == null) {
                    throw new IllegalArgumentException();
                }
                // Operations must come from LockOperationFactory; any other implementation fails
                // this cast.
                LockOperation lockOp = (LockOperation) op;
                IWorkspaceConnection stream = lockOp.stream;
                IContributorHandle contrib = lockOp.contributor;
                IComponentHandle comp = lockOp.component;
                IVersionableHandle vh = lockOp.versionable;
                boolean force = lockOp.force;
                switch (lockOp.kind) {
                    case LOCK:
                        // Every kind except TRANSFER is recorded for the logged-in contributor;
                        // TRANSFER uses the target contributor.
                        updateMap(toAdd, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case LOCK_SUBTREE:
                        updateMap(toAddSubtree, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case UNLOCK:
                        // A forced unlock destroys the lock instead of releasing it.
                        if (force) {
                            updateMap(toDestroy, stream, teamRepository().loggedInContributor(), comp, vh);
                            // The stream is remembered so it can be refreshed at the end.
                            streamsWithDestroyedLocks.put(stream.getResolvedWorkspace().getItemId(), stream);
                        } else {
                            updateMap(toRelease, stream, teamRepository().loggedInContributor(), comp, vh);
                        }
                        break;
                    case UNLOCK_SUBTREE:
                        updateMap(toReleaseSubtree, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case TRANSFER:
                        // The only kind that uses the contributor from the operation.
                        updateMap(toTransfer, stream, contrib, comp, vh);
                        break;
                }
            }

            // Each map contributes its values to the matching list of the parameter.
            LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
            parm.getToAcquire().addAll(toAdd.values());
            parm.getToAcquireSubtree().addAll(toAddSubtree.values());
            parm.getToDestroy().addAll(toDestroy.values());
            parm.getToTransfer().addAll(toTransfer.values());
            parm.getToRelease().addAll(toRelease.values());
            parm.getToReleaseSubtree().addAll(toReleaseSubtree.values());

            // Looked up after grouping, so bad arguments fail before the context is used.
            IScmService scm = getServerConfigurationService();

            // Fifty units go to the server call, and the result is applied next with 20 units.
            ContributorRefreshResult result = scm.updateLocks(parm, getRepoMonitor(progress.newChild(50)));

            /*
             * refresh our state from the result returned by the lock update.
             */
            refresh(result, progress.newChild(20));

            /*
             * Reload flow state for streams with stream or component locks
             */
            HashMap<WorkspaceConnection, HashSet<UUID>> changeMap = new HashMap<WorkspaceConnection, HashSet<UUID>>();
            // A stream-level StreamsLocked event is queued once per stream.
            Set<IWorkspaceConnection> streamEvents = new HashSet<IWorkspaceConnection>();
            // The loop budget has one unit per operation.
            SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(lockOperations.size());
            for (IVersionableLockOperation op : lockOperations) {
                LockOperation lockOp = (LockOperation) op;
                // Only LOCK and UNLOCK operations are looked at; subtree and transfer operations
                // skip this stage.
                if (lockOp.kind == OperationKind.LOCK || lockOp.kind == OperationKind.UNLOCK) {
                    // File and folder operations do not trigger a stream refresh here.
                    if (!lockOp.isStreamOrComponentLock()) {
                        continue;
                    }
                    // Whole-stream operations queue the event; component operations do not.
                    if (lockOp.isStreamLock() && !streamEvents.contains(lockOp.stream)) {
                        streamEvents.add(lockOp.stream);
                        ((WorkspaceConnection) lockOp.stream).queueEvent(new LockEvent(lockOp.stream, "com.ibm.team.scm.LockEvent.StreamsLocked"));
                    }
                    // Each stream is refreshed once; later operations on it only use one unit of
                    // progress.
                    if (!changeMap.containsKey(lockOp.stream)) {
                        lockOp.stream.refresh(loopProgress.newChild(1));
                        HashSet<UUID> changedComponents = new HashSet<UUID>();
                        changeMap.put((WorkspaceConnection) lockOp.stream, changedComponents);
                    } else {
                        // Keeps the progress count in step with the number of operations.
                        loopProgress.worked(1);
                    }
                    // Component ids are collected per stream.
                    if (lockOp.component != null) {
                        HashSet<UUID> changedComponents = changeMap.get(lockOp.stream);
                        changedComponents.add(lockOp.component.getItemId());
                    }
                }
            }

            //
            //   Only refresh scm flow of the streams that had destroyed locks.
            //

            progress.setWorkRemaining(10);
            // Streams with forced unlocks are refreshed in this final step, which shares the last
            // 10 units.
            loopProgress = progress.newChild(10).setWorkRemaining(streamsWithDestroyedLocks.values().size());
            // One refresh per stream, each with one unit.
            for (IWorkspaceConnection stream : streamsWithDestroyedLocks.values()) {
                stream.refresh(loopProgress.newChild(1));
            }

        } finally {
            monitor.done();
        }

    }

    /**
     * Builds the nested lock tree for one stream: a stream entry, then a component entry, then a
     * contributor entry that lists versionables, each level created when first needed. It stops at
     * the first null level, so a stream-only operation adds just the stream entry. A versionable
     * already listed is not added twice.
     */
    private void updateMap(Map<UUID, WorkspaceLocks> map, IWorkspaceConnection stream, IContributorHandle contrib, IComponentHandle comp, IVersionableHandle vh) {

        // Keyed by the stream's resolved workspace id.
        WorkspaceLocks l = map.get(stream.getResolvedWorkspace().getItemId());
        if (l == null) {
            l = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
            l.setWorkspace((IWorkspaceHandle) stream.getResolvedWorkspace().getItemHandle());
            map.put(stream.getResolvedWorkspace().getItemId(), l);
        }

        // A stream-level operation stops here, leaving an entry with no component locks.
        if (comp == null) {
            return;
        }

        // Component entries are looked up through the WorkspaceLocks DTO.
        ComponentLocks cl = l.getComponentLock(comp);
        if (cl == null) {
            cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
            cl.setComponent(comp);
            l.getComponentLocks().add(cl);
        }

        // A component-level operation stops after the component entry.
        if (vh == null) {
            return;
        }

        // For a non-transfer operation contrib is the logged-in contributor.
        ContributorLocks contribLock = cl.getContributorLock(contrib);
        if (contribLock == null) {
            contribLock = ScmDtoFactory.eINSTANCE.createContributorLocks();
            contribLock.setContributor(contrib);
            cl.getContributorLocks().add(contribLock);
        }
        // ItemUtil.itemInCollection decides whether the versionable is already in the list, so a
        // repeated request does not list it twice.
        if (!ItemUtil.itemInCollection(vh, contribLock.getVersionables())) {
            contribLock.getVersionables().add(vh);
        }
    }

    /**
     * Returns an unmodifiable view of the live list. updateLocks later clears and refills that
     * list, so callers see later changes.
     */
    @Override
    public Collection<IStreamLockReport> getLocks() throws TeamRepositoryException {
        synchronized (lock) {
            // The view is created under lock, but reading it later happens without the lock.
            return Collections.unmodifiableList(heldLocks);
        }
    }

    /**
     * The same factory instance each time.
     */
    @Override
    public IVersionableLockOperationFactory lockOperationFactory() {
        return lockOpFactory;
    }

    /**
     * Splits the criteria into chunks with partition size 512 and pages each chunk through
     * searchFileLocks, with up to 2048 locks per page. It stops once maxLocks versionable locks
     * have been counted, then merges all pages into one result. Example: maxLocks 3000 asks for
     * 2048 locks first, then at most 952.
     */
    @Override
    public ILockSearchResult findLocks(ILockSearchCriteria criteria, int maxLocks, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Created before the try block. An early failure skips the return, and the merged reports
        // are added only on success.
        LockSearchResult locks = ScmDtoFactory.eINSTANCE.createLockSearchResult();

        try {
            ensureInitialized(progress.newChild(5));
            if (criteria == null) {
                throw new IllegalArgumentException();
            }

            int lockCount = 0;
            List<ILockSearchResult2> lockResults = new ArrayList<ILockSearchResult2>();

            // LockSearchUtil splits the criteria with a partition size of 512.
            Iterator<ILockSearchCriteria> iterator = LockSearchUtil.partitionCriteria(criteria, 512);
            // The counter is shared across partitions, so the total never exceeds maxLocks by more
            // than one page.
            while (iterator.hasNext() && lockCount < maxLocks) {
                ILockSearchCriteria search = iterator.next();
                // Each partition starts with a fresh descriptor.
                ILockPageFetchDescriptor lockPageFetchDescriptor = ILockPageFetchDescriptor.FACTORY.maxEntries(2048);
                // A null next-fetch descriptor ends paging for this partition.
                while (lockPageFetchDescriptor != null && lockCount < maxLocks) {
                    // The remaining budget is set to 3 before each page, so any number of pages
                    // fits.
                    progress.setWorkRemaining(3);
                    // The page size is the smaller of the remaining quota and 2048.
                    int pageSize = Math.min(maxLocks - lockCount, 2048);
                    lockPageFetchDescriptor.setLocksPerPage(pageSize);
                    ILockSearchResult2 searchPage = getScmQueryService().searchFileLocks(search, lockPageFetchDescriptor,
                        getRepoMonitor(progress.newChild(1)));
                    lockResults.add(searchPage);
                    lockCount += searchPage.getVersionableLockCount();
                    // The server supplies the descriptor for the following page.
                    lockPageFetchDescriptor = searchPage.getNextFetchDescriptor();
                }
            }
            // Merged by LockSearchUtil into stream reports.
            ILockSearchResult2 mergeLockResults = LockSearchUtil.mergeLockResults(lockResults);
            locks.getStreamReports().addAll(mergeLockResults.getStreamReports());
        } finally {
            monitor.done();
        }

        // Returned after monitor.done() in finally.
        return locks;
    }

    /**
     * Searches one page of locks; the limit must be between 1 and 2048 inclusive.
     */
    @Override
    public ILockSearchResult1 searchLocks(ILockSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        // Example: 2049 or 0 is rejected, while 2048 is allowed.
        if (maxResults > 2048 || maxResults <= 0) {
            throw new IllegalArgumentException();
        }

        ILockPageFetchDescriptor lockPageFetchDescriptor = ILockPageFetchDescriptor.FACTORY.maxEntries(maxResults);
        return searchLocks(criteria, lockPageFetchDescriptor, monitor);
    }

    /**
     * Runs one page of the lock search described by the page descriptor. Two units go to
     * initialisation and 98 to the server call.
     */
    @Override
    public ILockSearchResult2 searchLocks(ILockSearchCriteria criteria, ILockPageFetchDescriptor pageDescriptor, IProgressMonitor monitor)
            throws TeamRepositoryException {

        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            // Initialisation happens before the criteria check.
            ensureInitialized(subMon.newChild(2));

            if (criteria == null) {
                throw new IllegalArgumentException();
            }

            return getScmQueryService().searchFileLocks(criteria, pageDescriptor, getRepoMonitor(subMon.newChild(98)));
        } finally {
            subMon.done();
        }
    }

    /**
     * Returns the list from the tracker while lock is held.
     */
    @Override
    public List<IChangeSetHandle> suspendedChangeSets() {
        synchronized (lock) {
            return suspendTracker.getChangeSets();
        }
    }

    /**
     * Removes change sets from the suspended list on the server and applies the contributor state
     * that comes back. A null collection is rejected.
     */
    @Override
    public void removeSuspended(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {

        if (changeSets == null) {
            throw new IllegalArgumentException();
        }

        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            // The target array is typed ChangeSetHandle, so an element of another class throws
            // ArrayStoreException.
            IChangeSetHandle[] array = (IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]);
            // The current timestamps go along so the server can send newer contributor state.
            ContributorRefreshParameter refreshParameter = getRefreshParameter();
            ContributorRefreshResult result = service.removeSuspended(array, refreshParameter, null, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
            // refresh updates suspendTracker and queues the suspended event.
            refresh(result, monitor);
        } finally {
            monitor.done();
        }
    }

    /**
     * Suspended change sets of one component, read from the tracker under lock; null is rejected.
     */
    @Override
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle component) {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        synchronized (lock) {
            return suspendTracker.getByComponent(component);
        }
    }

    /**
     * Returns a duplicate, so callers can change it (refresh(IProgressMonitor) zeroes its suspend
     * time) without touching contributorTimes.
     */
    public ContributorRefreshParameter getRefreshParameter() {
        synchronized (lock) {
            // Duplicated under lock so the three times are read together.
            return contributorTimes.duplicate();
        }
    }

    /**
     * Update the state of this workspace manager with the provided contributor state.
     *
     * @param contributorState
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void refresh(ContributorRefreshResult contributorState, IProgressMonitor monitor) throws TeamRepositoryException {
        // Applies contributor state while holding lock. If the contributor differs from the one in
        // contributorTimes, the times are reset and both locks and suspended change sets are
        // reloaded. Otherwise each part is reloaded only when its stored time is zero or older
        // than the incoming one. Suspended change sets are also reloaded when none are tracked but
        // the server sends some.
        synchronized (lock) {
            // getRefreshParameter also takes lock, which Java's reentrant monitors allow.
            ContributorRefreshParameter parm = getRefreshParameter();

            if (parm == null) {

                if (contributorState == null) {
                    return;
                }

                // Events from the two updates are sent between acquire and release.
                acquire();
                try {
                    updateSuspend(contributorState, monitor);
                    updateLocks(contributorState);
                    return;
                } finally {
                    release();
                }
            }

            // A null state means there is nothing to apply.
            if (contributorState == null) {
                return;
            }

            acquire();
            try {
                // A different contributor means a different logged-in user's state.
                if (!contributorState.getContributor().sameItemId(parm.getContributor())) {
                    // The stored times are reset for the new contributor before the updates write
                    // their own times.
                    contributorTimes.reset(contributorState.getContributor());
                    updateLocks(contributorState);
                    updateSuspend(contributorState, monitor);
                } else {
                    // we have incremental refresh
                    if (parm.getLockTime() == 0 || FlowNodeConnection.compareTimes(parm.getLockTime(), contributorState.getLockTime()) < 0) {
                        updateLocks(contributorState);
                    }

                    // Also reloads when the tracker is empty but the server reports suspended
                    // change sets. That keeps an empty tracker from staying empty just because the
                    // times match.
                    if (parm.getSuspendTime() == 0 || FlowNodeConnection.compareTimes(parm.getSuspendTime(), contributorState.getSuspendTime()) < 0
                        || (suspendTracker.getChangeSets().size() == 0 && contributorState.getSuspendedChangeSetHandles().size() > 0)) {
                        updateSuspend(contributorState, monitor);
                    }

                    // Pending time is compared, but no state is updated for it.
                    if (parm.getPendingTime() == 0 || FlowNodeConnection.compareTimes(parm.getPendingTime(), contributorState.getPendingTime()) < 0) {
                        // XXX: no pending change set tracking yet
                    }
                }
            } finally {
                release();
            }
        }
    }

    /**
     * Replaces heldLocks with one LockReport per workspace-lock entry and queues a PropertySet
     * event on user_locks. The event carries copies of the lists from before and after.
     */
    private void updateLocks(ContributorRefreshResult contributorState) {
        contributorTimes.setLockTime(contributorState.getLockTime());
        // Copy taken before clearing, so the event's old value is not emptied.
        List<IStreamLockReport> before = new ArrayList<IStreamLockReport>(heldLocks);
        heldLocks.clear();
        for (WorkspaceLocks wl : contributorState.getLocks()) {
            heldLocks.add(new LockReport(wl));
        }
        // A separate copy, so later changes to heldLocks do not alter the event's new value.
        ArrayList<IStreamLockReport> after = new ArrayList<IStreamLockReport>(heldLocks);
        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "user_locks", before, after);
    }

    /**
     * Merges the server's suspended change sets into suspendTracker. Ones no longer reported are
     * removed, and ones whose state id is unchanged are left alone. Full items are added directly
     * and put in the item cache, while handles alone are first fetched as complete states.
     * Example: with A(s1) and B(s1) tracked and a server report of handle A(s1) plus full item C,
     * B is removed, A is skipped and C is added.
     */
    private void updateSuspend(ContributorRefreshResult contributorState, IProgressMonitor monitor) throws TeamRepositoryException {
        // The snapshot is indexed by id for the removal pass and also becomes the event's old
        // value.
        Map<UUID, IChangeSetHandle> beforeSuspended = ConfigUtil.tableForItems(suspendTracker.getChangeSets());
        // The suspend time is stored before any fetch, so a failed fetch still leaves the new
        // time.
        contributorTimes.setSuspendTime(contributorState.getSuspendTime());
        Map<UUID, IChangeSet> fullChangeSets = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSets());
        Map<UUID, IChangeSetHandle> changeSetHandles = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSetHandles());

        // An empty report means nothing is suspended any more, so every tracked change set is
        // removed.
        if (fullChangeSets.isEmpty() && changeSetHandles.isEmpty()) {
            // nothing has changed, but someone removed all of the change sets
            for (IChangeSetHandle cs : beforeSuspended.values()) {
                suspendTracker.removeChangeSet(cs);
            }
        } else {
            // remove anything that is no longer suspended or outdated
            for (IChangeSetHandle cs : beforeSuspended.values()) {
                // The id decides whether an entry is still suspended.
                UUID id = cs.getItemId();
                // Missing from both tables means it is no longer suspended.
                if (!changeSetHandles.containsKey(id) && !fullChangeSets.containsKey(id)) {
                    suspendTracker.removeChangeSet(cs);
                } else {
                    // A full item takes precedence over a bare handle for the same id.
                    boolean full = fullChangeSets.containsKey(id);
                    IChangeSetHandle handle = full ? fullChangeSets.get(id) : changeSetHandles.get(id);
                    // Only an unchanged state id lets an entry be skipped; a tracked entry with a
                    // null state id is always updated.
                    if (cs.getStateId() != null && cs.getStateId().equals(handle.getStateId())) {
                        if (full) {
                            fullChangeSets.remove(id);
                        } else {
                            changeSetHandles.remove(id);
                        }
                    }
                }
            }
        }

        // apply the full updates immediately, and queue up the ones that need to be fetched
        if (!fullChangeSets.isEmpty()) {
            // These are added to the tracker first, then pushed into the item cache.
            List<IChangeSet> updates = new ArrayList<IChangeSet>(fullChangeSets.values());
            for (IChangeSet cs : updates) {
                suspendTracker.addChangeSet(cs);
            }
            // The full items come with the report, so they are cached without another fetch.
            teamRepository().itemManager().applyItemUpdates(updates);
        }

        // Handles alone need a fetch of their complete states before they can be tracked.
        if (!changeSetHandles.isEmpty()) {
            List<IChangeSetHandle> toFetch = new ArrayList<IChangeSetHandle>(changeSetHandles.values());
            // Fetched with the caller's monitor.
            List<IChangeSet> completeStates = teamRepository().itemManager().fetchCompleteStates(toFetch, monitor);
            for (IChangeSet cs : completeStates) {
                // Null entries from fetchCompleteStates are skipped.
                if (cs != null) {
                    suspendTracker.addChangeSet(cs);
                }
            }
        }

        // Old value: the snapshot from before the merge; new value: the tracker's current list.
        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "suspended", beforeSuspended.values(), suspendTracker.getChangeSets());
    }

    /**
     * Asks the server for contributor state newer than the stored times and applies it through
     * refresh(ContributorRefreshResult, ...). ensureInitialized calls this once at start.
     */
    @Override
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        // Works on a duplicate, so zeroing the suspend time below does not change
        // contributorTimes.
        ContributorRefreshParameter refreshParameter = getRefreshParameter();
        // If the current refresh parameter has no suspended change sets, we need
        // to reset the suspend time to zero or else we might not retrieve all the
        // suspended change sets in the returned refresh state
        if (suspendTracker.getChangeSets().size() == 0) {
            refreshParameter.setSuspendTime(0);
        }
        // The repository monitor wraps the same 100-unit monitor.
        ContributorRefreshResult refreshResult = getServerConfigurationService().getContributorState(refreshParameter,
            IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
        // Applies the result under lock with the same monitor.
        refresh(refreshResult, monitor);
    }

    /**
     * The content manager created in the constructor.
     */
    @Override
    public IVersionedContentManager getSCMContentManager() {
        return contentManager;
    }

    /**
     * Fixed-size list over the server array of component entries.
     */
    public Collection<ComponentEntry> getComponentEntries(IWorkspaceHandle wh, IProgressMonitor monitor) throws TeamRepositoryException {
        ComponentEntry[] result = getServerConfigurationService().getComponentEntries(wh, getRepoMonitor(monitor));
        return Arrays.asList(result);
    }

    /**
     * Runs the configuration lookup for a change history inside a cancelable service call; the
     * inner monitor is not passed to the server call.
     */
    public ConfigurationHandle getConfigurationForHistory(
            final ChangeHistoryHandle chh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The cast matches the raw runnable's Object return.
        return (ConfigurationHandle) context.callCancelableService(
              new IClientLibraryContext.IServiceRunnable() {
                        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                            return getServerConfigurationService().historyGetConfiguration(chh);
                        }
                   }, monitor);
    }
    
    /**
     * Fetches the owner record of a component inside a cancelable service call.
     */
    public ComponentOwnerHandle getOwnerRecord(final Component component, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ComponentOwnerHandle) context.callCancelableService(
                                                                    new IClientLibraryContext.IServiceRunnable() {
                                                                        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                                                                            return getServerConfigurationService().getComponentOwnerRecord(component);
                                                                        }
                                                                    }, monitor);
    }
    

    /**
     * Sets owner and read scope together. Neither is checked here, and two PropertySet events are
     * queued, one for component_owner and one for component_visibility. The cached handle is
     * updated as in renameComponent.
     */
    public void setComponentOwnerAndVisibility(IComponentHandle component, IAuditableHandle newOwnerHandle, IReadScope newScope, IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            ensureInitialized(monitor);
            if (component == null) {
                throw new IllegalArgumentException();
            }
            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            // null is passed for the sync times.
            IComponent c = service.setComponentOwnerAndVisibility(component, newOwnerHandle, newScope, null, getRepoMonitor(monitor));
            monitor.worked(80);
            boolean sendEvent = false;
            synchronized (lock) {

                // Same replace-and-detect step as renameComponent.
                sendEvent = knownComponents.remove(c.getItemId()) != null;
                knownComponents.put(c.getItemId(), new WeakReference<IComponentHandle>((IComponentHandle) c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
            }
            if (sendEvent) {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
            }
            // Queued whether or not the component was known.
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertySet", component, "component_owner", null, newOwnerHandle, 0, teamRepository()));
            // The visibility event carries the new read scope.
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertySet", component, "component_visibility", null, newScope, 0, teamRepository()));
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
            
        } finally {
            monitor.done();
        }

    }
    
    /**
     * Delegates with no sync times.
     */
    public void setPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IPermissionContextProvider contextProvider,
            IProgressMonitor monitor) throws TeamRepositoryException {
        setPermissions(versionables, componentHandle, contextProvider, null, monitor);
    }

    /**
     * Sets read permissions for versionables of one component, then queues an
     * ItemPermissionChangeEvent with the versionables and the provider's read context. Null
     * arguments and null entries are rejected before the monitor is wrapped.
     */
    public void setPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IPermissionContextProvider contextProvider, 
            ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        if (versionables == null)
            throw new IllegalArgumentException();
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (contextProvider == null)
            throw new IllegalArgumentException();
        // A single null entry rejects the whole request.
        for (IVersionableHandle vh : versionables)
            if (vh == null)
                throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {

            IScmService service = getServerConfigurationService();
            service.setPermissions(versionables, componentHandle, contextProvider, syncTimes, getRepoMonitor(monitor));
            // The event is queued only after the server call succeeds.
            queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", versionables, contextProvider.getReadContext()));            
        } finally {
            monitor.done();
        }
    }

    /**
     * Returns null when the server sends no report. A single report of inaccessible items becomes
     * a VersionablePermissionDeniedException. Otherwise the first report's context is returned.
     */
    public IPermissionContextProvider getPermissions(IVersionableHandle versionable, IComponentHandle componentHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (versionable == null)
            throw new IllegalArgumentException();
        if (componentHandle == null)
            throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[]{versionable}, componentHandle, getRepoMonitor(monitor));
            // An empty answer yields null, not an exception.
            if (permissions.length == 0) {
                return null;
            }
            
            // The denial carries this repository's id, the component and the versionable.
            if (permissions.length == 1 && permissions[0].isReportOfInaccessible()) {
                throw VersionablePermissionDeniedException.exceptionFor(
                        Messages.WorkspaceManager_0, context.teamRepository().getId(), null, componentHandle, versionable);
            }
            // Only the first report is used, since exactly one versionable was asked about.
            return ((IVersionablePermissionsReport)permissions[0]).getContext();
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Up to 2048 versionables go in one call. Larger arrays are fetched in chunks of 2048 and
     * merged: reports sharing a read context id are joined into the first one seen, and
     * inaccessible ids are gathered into one report placed first. In the chunked path, reports
     * without a read context are dropped. An empty array returns an empty result before any other
     * check.
     */
    public IVersionablePermissionsReport[] getPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IProgressMonitor monitor)
    throws TeamRepositoryException {
        if (versionables == null)
            throw new IllegalArgumentException();
        // Returns before the component check, so an empty array with a null component still
        // succeeds.
        if (versionables.length == 0)
            return new IVersionablePermissionsReport[0];
        if (componentHandle == null)
            throw new IllegalArgumentException();
        for (IVersionableHandle vh : versionables)
            if (vh == null)
                throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            // Exactly 2048 still goes in one call.
            if (versionables.length > 2048) {
                // Fetch in chunks and merge the reports by read context
                int left = versionables.length;
                Set<UUID> hiddenItems = new HashSet<UUID>();
                Map<UUID, IVersionablePermissionsReport> reports = new HashMap<UUID, IVersionablePermissionsReport>();
                // Example: 5000 versionables give chunks of 2048, 2048 and 904.
                for (int i = 0; left > 0; i++)     {
                    int from = i * 2048;
                    int size = Math.min(2048, left);
                    IVersionableHandle[] toFetch = new IVersionableHandle[size];
                    System.arraycopy(versionables, from, toFetch, 0, size);
                    IVersionablePermissionsReport[] permissions = service.getPermissions(toFetch, componentHandle, getRepoMonitor(monitor));
                    for (IVersionablePermissionsReport vpr : permissions) {
                        // Hidden item ids from every chunk are pooled into one set, so repeats
                        // collapse.
                        if (vpr.isReportOfInaccessible())
                            hiddenItems.addAll(vpr.getItemsIds());
                        else {
                            IAuditableHandle readContext = vpr.getContext().getReadContext();
                            // A report without a read context is skipped here.
                            if (readContext != null) {
                                // Reports are grouped by the item id of their read context.
                                IVersionablePermissionsReport evpr = reports.get(readContext.getItemId());
                                if (evpr == null) {
                                    reports.put(readContext.getItemId(), vpr);
                                } else {
                                    // Merging adds to the item id list of the first report object
                                    // returned for that context.
                                    evpr.getItemsIds().addAll(vpr.getItemsIds());
                                }
                            }
                        }
                    }
                    left -= size;
                }
                IVersionablePermissionsReport[] result;
                // Without hidden items, the result holds only the merged reports.
                if (hiddenItems.isEmpty())
                    result = reports.values().toArray(new IVersionablePermissionsReport[reports.size()]);
                else {
                    // One extra slot at index 0 for the combined inaccessible report.
                    result = new IVersionablePermissionsReport[reports.size() + 1];
                    // The factory builds a single inaccessible report from the pooled ids.
                    result[0] = IVersionablePermissionsReport.FACTORY.createReportOfInaccessible(hiddenItems);
                    int i = 1;
                    for (IVersionablePermissionsReport vpr : reports.values())
                        result[i++] = vpr;
                }
                return result;
            } else
                return service.getPermissions(versionables, componentHandle, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }

    /**
     * Returns one page of consolidated changes for the change sets; the array and each entry must
     * be non-null, and cancellation is checked before the call.
     */
    public IConsolidatedChangesReport getConsolidatedChanges(IChangeSetHandle[] changeSets, IPagedFetchDescriptor pageDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            if (changeSets == null)
                throw new IllegalArgumentException();
            for (int i = 0; i < changeSets.length; i++) {
                IChangeSetHandle element = changeSets[i];
                if (element == null)
                    throw new IllegalArgumentException();
            }
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = getServerConfigurationService();
            return service.getConsolidatedChanges(changeSets, pageDescriptor, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }

    /**
     * Computes parent paths for changed items on the server. All three arrays and their entries
     * must be non-null. The context parameter hides the field of the same name and is passed
     * unchecked.
     */
    public IConsolidatedChangeSetsPathReport calculateParentPaths(IContextHandle context, IChangeSetHandle[] changeSets, UUID[] parentIds, IVersionableHandle[] changedParentItems, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            // All three arrays are required, though they may be empty.
            if (changeSets == null || parentIds == null || changedParentItems == null)
                throw new IllegalArgumentException();
            for (IChangeSetHandle changeSet : changeSets)
                if (changeSet == null)
                    throw new IllegalArgumentException();
            for (UUID parentId : parentIds)
                if (parentId == null)
                    throw new IllegalArgumentException();
            for (IVersionableHandle changedParentItem : changedParentItems)
                if (changedParentItem == null)
                    throw new IllegalArgumentException();
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = getServerConfigurationService();
            return service.calculateParentPaths(context, changeSets, parentIds, changedParentItems, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Fetches the configuration of a component entry inside a cancelable service call, passing the
     * inner monitor on.
     */
    public ConfigurationHandle getConfiguration(final ComponentEntryHandle entry, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ConfigurationHandle) context.callCancelableService(
                new IClientLibraryContext.IServiceRunnable() {
                    public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                        return getServerConfigurationService().getConfigurationForComponentEntry(entry, getRepoMonitor(monitor));
                    }
                }, monitor);
    }
    
    /**
     * Removes links from the given change sets on the server and puts the updated items into the
     * item cache. A null list is rejected after initialisation.
     */
    public void removeChangeSetLinks(List<IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (changeSets == null) {
                throw new IllegalArgumentException();
            }

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            // null is passed for the sync times.
            WorkspaceItemListResult result = service.removeChangeSetLinks(changeSets.toArray(new IChangeSetHandle[changeSets.size()]), null, SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            // The result can hold several changed items, all of which are cached.
            teamRepository().itemManager().applyItemUpdates(result.getItems());
            log("Workspace Manager setComment finished applyItemUpdates");
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }

    }
    
    /**
     * Every handle must carry a state id; Assert.isLegal throws IllegalArgumentException
     * otherwise. The array itself must be non-null.
     */
    public IVersionableIdentifier[] getVersionableIdentifiers(IVersionableHandle[] versionableStates, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor);
        // Checked after the monitor is wrapped.
        Assert.isLegal(versionableStates != null);
        for (IVersionableHandle versionableState : versionableStates) {
            // Handles without a state id are rejected one by one.
            Assert.isLegal(versionableState.hasStateId());
        }
        return getServerConfigurationService().getVersionableIdentifiers(versionableStates, SCMClientUtil.monitorFor(monitor));
    }
    
	/**
	 * Pairs each returned attribute list with the state at the same index, so it relies on one
	 * list per state in input order. The array must be non-null and non-empty.
	 */
	public IItemCustomAttributes[] getCustomAttributes(IVersionableHandle[] state, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor);

		Assert.isLegal(state != null);
		// An empty array is rejected.
		Assert.isLegal(state.length > 0);

		ICustomAttributeList[] extendedPropertiesList = getServerConfigurationService()
				.fetchCustomAttributesForVersionable(state, SCMClientUtil.monitorFor(monitor));

		VersionableCustomAttributes[] returnedList = new VersionableCustomAttributes[extendedPropertiesList.length];
		for (int i = 0; i < extendedPropertiesList.length; i++){
			// Each wrapper also keeps a reference to this manager.
			returnedList[i] = new VersionableCustomAttributes(state[i], extendedPropertiesList[i], this);
		}

		return returnedList;
	}

    

    /**
     * Runs a generic versionable query and fetches states in chunks of at most 2048, then trims to
     * expectedMaxResults. Example: 5000 handles give fetches of 2048, 2048 and 904.
     */
    public IVersionable[] findVersionablesQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        if (expectedMaxResults <= 0) {
            throw new IllegalArgumentException();
        }
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            IVersionableHandle[] result = getScmQueryService().findVersionablesQuery(query, expectedMaxResults, getRepoMonitor(monitor));
            if (result.length > 0) {
                List<IVersionable> versionablesResult = new ArrayList<IVersionable>();
                // At most 2048 handles go in a single fetch.
                if (result.length > 2048) {
                    int fetchedStates = 0;
                    while (fetchedStates < result.length) {
                        // The last chunk takes whatever remains.
                        int size = Math.min(result.length - fetchedStates, 
                                            2048);
                        IVersionableHandle[] partResult = new IVersionableHandle[size];
                        int partStates = 0;
                        // Both counters advance together, so fetchedStates ends at the start of
                        // the next chunk.
                        while (partStates < size)
                            partResult[partStates++] = result[fetchedStates++];
                        // The two null arguments are passed through unchanged.
                        IVersionable[] states = getServerConfigurationService().fetchStates(partResult, null, null);
                        for (int i = 0; i < states.length; i++) 
                            versionablesResult.add(states[i]);
                    }
                } else {
                    IVersionable[] states = getServerConfigurationService().fetchStates(result, null, null);
                    for (int i = 0; i < states.length; i++) 
                        versionablesResult.add(states[i]);
                }
                List<IVersionable> versionables = new ArrayList<IVersionable>();
                // Trims in case the server returned more than the limit.
                expectedMaxResults -= addToList(versionables, versionablesResult, expectedMaxResults);
                return (IVersionable[])Collections.unmodifiableList(versionables).toArray(new IVersionable[versionables.size()]);
            } else
                return new IVersionable[0];
        } finally {
            monitor.done();
        }
    }
    
	/**
	 * Adds and removes custom attributes on a snapshot and caches the updated snapshot.
	 * Initialisation runs before the try block.
	 */
	public void setCustomAttributes(IBaselineSetHandle snapshot, Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		ensureInitialized(monitor);

		try {
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			// The attribute map is wrapped into the service's DTO.
			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
			IBaselineSet newBaselineSet = service.setBaselineSetCustomAttributes(snapshot, attrs, attributesToRemove, null, SCMClientUtil.monitorFor(monitor));
			monitor.worked(75);
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
		} finally {
			monitor.done();
		}
	}

    /**
     * Shared body of findWorkspacesQuery and findStreamsQuery; type selects workspaces or streams.
     * Only handles are returned, with no item fetch.
     */
    private IWorkspaceHandle[] findWorkspaceOrStreamQuery(IGenericQueryNode query, int expectedMaxResults,
                                                        IProgressMonitor monitor, WorkspaceEnum type) throws TeamRepositoryException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        if (expectedMaxResults <= 0) {
            throw new IllegalArgumentException();
        }
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            // false is passed for the boolean query option.
            ItemQueryResult queryResult = getScmQueryService().
                findWorkspaces2(query, expectedMaxResults, type, false, getRepoMonitor(monitor));
            // An empty result is returned as a new zero-length array.
            if (queryResult.getItemHandles().size() > 0) {
                List<IWorkspaceHandle> wsResult = new ArrayList<IWorkspaceHandle>();
                wsResult.addAll(queryResult.getItemHandles());
                return (IWorkspaceHandle[])Collections.unmodifiableList(wsResult).toArray(new IWorkspaceHandle[wsResult.size()]);
            }
            return new IWorkspaceHandle[0];
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Workspaces only.
     */
    public IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return findWorkspaceOrStreamQuery(query, expectedMaxResults, monitor, WorkspaceEnum.WORKSPACES_LITERAL);
    }
    
    /**
     * Streams only.
     */
    public IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return findWorkspaceOrStreamQuery(query, expectedMaxResults, monitor, WorkspaceEnum.STREAMS_LITERAL);
    }

	/**
	 * Copies listSize handles starting at startIndex and fetches their complete baselines with a
	 * 30-unit share.
	 */
	private List<IBaseline> getBaselineList(IBaselineHandle[] baselineHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IBaselineHandle> baselinePartialList = new ArrayList<IBaselineHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	baselinePartialList.add(baselineHandles[startIndex++]);
	    }
	    return teamRepository().itemManager().fetchCompleteItems(baselinePartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Runs a generic baseline query and fetches complete baselines in chunks of at most 2048, then
	 * trims to maxResults.
	 */
	public IBaseline[] findBaselinesQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        // false is passed for the boolean query option.
	        ItemQueryResult queryResult = getScmQueryService().findBaseline2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        IBaselineHandle[] baselineHandles = (IBaselineHandle[]) queryResult.getItemHandles().toArray(new IBaselineHandle[numItemHandles]);
	        if (numItemHandles > 0) {
    		    List<IBaseline> completeStateList = new ArrayList<IBaseline>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    // Example: 4100 handles give fetches of 2048, 2048 and 4.
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getBaselineList(baselineHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getBaselineList(baselineHandles, baselineHandles.length, 0, monitor));
    		    }
    		    List<IBaseline> baselines = new ArrayList<IBaseline>();
                // The count that addToList returns is not needed here.
                addToList(baselines, completeStateList, maxResults);
    		    List<IBaseline> result = Collections.unmodifiableList(baselines);
    		    return result.toArray(new IBaseline[baselines.size()]);
	        }
	        return new IBaseline[0];

	    } finally {
	        monitor.done();        
	    }
	}
    
	/**
	 * Snapshot counterpart of getBaselineList.
	 */
	private List<IBaselineSet> getSnapshotList(IBaselineSetHandle[] baselineHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IBaselineSetHandle> baselinePartialList = new ArrayList<IBaselineSetHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	baselinePartialList.add(baselineHandles[startIndex++]);
	    }
	    return teamRepository().itemManager().fetchCompleteItems(baselinePartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Same chunked fetch and trim as findBaselinesQuery, for snapshots.
	 */
	public IBaselineSet[] findSnapshotsQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        ItemQueryResult queryResult = getScmQueryService().findBaselineSet2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        IBaselineSetHandle[] baselineHandles = (IBaselineSetHandle[]) queryResult.getItemHandles().toArray(new IBaselineSetHandle[numItemHandles]);
	        if (numItemHandles > 0) {
    		    List<IBaselineSet> completeStateList = new ArrayList<IBaselineSet>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getSnapshotList(baselineHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getSnapshotList(baselineHandles, baselineHandles.length, 0, monitor));
    		    }
    		    List<IBaselineSet> baselines = new ArrayList<IBaselineSet>();
                addToList(baselines, completeStateList, maxResults);
    		    List<IBaselineSet> result = Collections.unmodifiableList(baselines);
    		    return result.toArray(new IBaselineSet[result.size()]);
	        }
	        return new IBaselineSet[0];
	    } finally {
	        monitor.done();        
	    }
	}
	
	/**
	 * Component counterpart of getBaselineList.
	 */
	private List<IComponent> getComponentList(IComponentHandle[] componentHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IComponentHandle> componentPartialList = new ArrayList<IComponentHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	componentPartialList.add(componentHandles[startIndex++]);
	    }
	    return teamRepository().itemManager().fetchCompleteItems(componentPartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Same chunked fetch and trim as findBaselinesQuery, for components.
	 */
	public IComponent[] findComponentsQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        ItemQueryResult queryResult = getScmQueryService().findComponent2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        IComponentHandle[] componentHandles = (IComponentHandle[]) queryResult.getItemHandles().toArray(new IComponentHandle[numItemHandles]);
	        if (numItemHandles > 0) {
    		    List<IComponent> completeStateList = new ArrayList<IComponent>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getComponentList(componentHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getComponentList(componentHandles, componentHandles.length, 0, monitor));
    		    }
    		    List<IComponent> components = new ArrayList<IComponent>();
                addToList(components, completeStateList, maxResults);
    		    List<IComponent> result = Collections.unmodifiableList(components);
    		    return result.toArray(new IComponent[result.size()]);
	        }
	        return new IComponent[0];
	    } finally {
	        monitor.done();        
	    }
	}
	
	/**
	 * Linear search over a snapshot of the live connections, comparing the item id of each context
	 * handle.
	 */
	public IWorkspaceConnection getKnownWorkspaceConnection(IItemHandle workspaceHandle) {
		for (Object knownWorkspaceConnection : knownWorkspaceConnections()) {
			IWorkspaceConnection knownConnection = (IWorkspaceConnection) knownWorkspaceConnection;
			// Uses the connection's context handle rather than its resolved workspace.
			if (knownConnection.getContextHandle().sameItemId(workspaceHandle)) {
				return knownConnection;
			}
		}
		return null;
	}

	/**
	 * Associates an item with a snapshot on the server; both handles are required, and no cache is
	 * updated.
	 */
	public void addBaselineSetAssociation(IBaselineSetHandle baselineSetHandle,
			IItemHandle itemHandle, ISynchronizationTimes[] syncTimes,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		if (baselineSetHandle == null) {
			throw new IllegalArgumentException("'baselineSetHandle' cannot be null");  //$NON-NLS-1$
		}
		
		if (itemHandle == null) {
			throw new IllegalArgumentException("'itemHandle' cannot be null"); //$NON-NLS-1$
		}
		
		IScmService scmService = getServerConfigurationService();
		scmService.addBaselineSetAssociation(baselineSetHandle, itemHandle, syncTimes, getRepoMonitor(monitor));
		
	}
	
	/**
	 * Removes the association on the server and returns the server's boolean; both handles are
	 * required.
	 */
	public boolean removeBaselineSetAssociation(IBaselineSetHandle baselineSetHandle, IItemHandle itemHandle,
			ISynchronizationTimes[] syncTimes, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		if (baselineSetHandle == null) {
			throw new IllegalArgumentException("'baselineSetHandle' cannot be null");  //$NON-NLS-1$
		}
		
		if (itemHandle == null) {
			throw new IllegalArgumentException("'itemHandle' cannot be null"); //$NON-NLS-1$
		}
		
		IScmService scmService = getServerConfigurationService();
		return scmService.removeBaselineSetAssociation(baselineSetHandle, itemHandle, syncTimes, getRepoMonitor(monitor));
	}

	/**
	 * Always throws, naming getRelatedArtifacts as the call to use.
	 */
	public IncomingLinkDTO[] getIncomingOSLCLinks(IVersionableHandle vh,
			String gcURL, IProgressMonitor monitor)
			throws TeamRepositoryException {
		throw new RuntimeException("Use getRelatedArtifacts instead");
	}
	/**
	 * Returns the outgoing links of one versionable state. The shared empty array comes back when
	 * the server sends no entry or the entry has no links set.
	 */
	public ExternalLinkEntry[] getOutgoingOSLCLinks(IVersionableHandle vh, IProgressMonitor monitor)
	throws TeamRepositoryException{
		monitor = SCMClientUtil.getMonitor(monitor);
		// Needs a non-null handle that carries a state id.
		Assert.isLegal(vh != null && vh.hasStateId());
		IScmService scmService = getServerConfigurationService();
		ExternalLinkEntries[] linksList = scmService.getLinksInternal(new IVersionableHandle[]{vh}, ExternalLinkOptions.DEFAULT, SCMClientUtil.monitorFor(monitor));
		// Covers a null array, an empty array, a null first entry and an entry without links.
		if (linksList == null || linksList.length == 0 || linksList[0] == null || !linksList[0].isSetLinks()) {
			return NO_OUTGOING_LINKS;
		}
		// Only the first entry is used, since one versionable was asked about.
		return (ExternalLinkEntry[]) linksList[0].getLinks().toArray(new ExternalLinkEntry[0]);
	}
	
	
	/**
	 * Passes the search straight to the server with no checks or cache updates.
	 */
	@Deprecated
	public ISiloedVersionablePath[] searchFilesByNamePattern(IWorkspaceHandle workspace,
			IComponentHandle[] componentList, String namePattern, boolean caseSensitive, int maxResults,
			ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		
		IScmService scmService = getServerConfigurationService();
		ISiloedVersionablePath[] siloedVersionablePathList = scmService.searchWorkspaceForFileByNamePattern(workspace, componentList, namePattern, caseSensitive, maxResults, syncTimes, SCMClientUtil.monitorFor(monitor));		
		
		return siloedVersionablePathList;
	
	}

	/**
	 * A null component filter becomes an empty array before the server call.
	 */
	public IHistoryReferenceDescription getHistoryDescription(IHistoryReference historyReference, IComponentHandle[] filter, IProgressMonitor monitor)
	    throws TeamRepositoryException
	{
	    if (filter == null) {
	        filter = new IComponentHandle[0];
	    }
	    return getServerConfigurationService().getHistoryDescription(historyReference, filter, SCMClientUtil.monitorFor(monitor));
	}
    
	/**
	 * Returns the custom attribute identifiers defined in a project area for a given type. Five
	 * units go to initialisation.
	 */
	public String [] getDefinedCustomAttributeIdentifiers(IProjectAreaHandle projectArea, int type, IProgressMonitor monitor)
		throws TeamRepositoryException
	{
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        try {
            ensureInitialized(sm.newChild(5));
    		return getServerConfigurationService().getDefinedCustomAttributeIdentifiers(projectArea, type, SCMClientUtil.monitorFor(monitor));
        } finally {
        	sm.done();
        }
	}

	/**
	 * Passes the snapshot straight to the server with no local checks.
	 */
	public IBaselineSetHierarchyResult getBaselineSetHierarchy(IBaselineSetHandle snapshot, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		return getServerConfigurationService().getBaselineSetHierarchy(snapshot, SCMClientUtil.monitorFor(monitor));
	}

    /**
     * Adds and removes custom attributes on a change set and caches the updated change set; only
     * the handle is checked.
     */
    public void setChangeSetCustomAttributes(IChangeSetHandle changeset, Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            ensureInitialized(monitor);
            if (changeset == null) {
                throw new IllegalArgumentException();
            }
            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
            IChangeSet updatedChangeset = service.setChangeSetCustomAttributes(changeset, attrs, attributesToRemove, null, getRepoMonitor(monitor));
            monitor.worked(80);
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(updatedChangeset));
        } finally {
            monitor.done();
        }
    }
    
    /**
     * One page of file search results from the query service, with no local checks.
     */
    public ISiloedVersionablePathResult searchFiles(IFileSearchCriteria searchCriteria, IQueryPageDescriptor paging, ISynchronizationTimes[] callingTimes,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        return getScmQueryService().searchFiles(searchCriteria, paging, callingTimes, SCMClientUtil.monitorFor(monitor));
    }

	/**
	 * Checks arguments and builds LockOperation values. stream must be a stream connection, and
	 * every other argument an operation needs must be non-null. Subtree operations take folder
	 * handles, and only release takes force. The stream and component variants leave the
	 * versionable null, and the stream variants also leave the component null.
	 */
	public static class LockOperationFactory implements IVersionableLockOperationFactory {
		
		/**
		 * A workspace connection that is not a stream is rejected as well as null.
		 */
		private void checkStream(IWorkspaceConnection stream) {
			if (stream == null || ! stream.isStream()) throw new IllegalArgumentException();
		}
		
		/**
		 * Shared null check for handles.
		 */
		private void check(IItemHandle item) {
			if (item == null) throw new IllegalArgumentException();
		}

		/**
		 * File or folder lock for the logged-in contributor, with force false.
		 */
		public IVersionableLockOperation acquire(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.LOCK, stream, component, versionable, null, false);
		}
		
		/**
		 * Like acquire but on a folder and everything below it.
		 */
		public IVersionableLockOperation acquireSubtree(IFolderHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.LOCK_SUBTREE, stream, component, versionable, null, false);
		}

		/**
		 * The only factory method that passes force through; true turns the unlock into a destroy
		 * in applyLockOperations.
		 */
		public IVersionableLockOperation release(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component,
				boolean force) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.UNLOCK, stream, component, versionable, null, force);
		}
		
		public IVersionableLockOperation releaseSubtree(IFolderHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.UNLOCK_SUBTREE, stream, component, versionable, null, false);
		}
		
		/**
		 * The only factory method that needs a contributor, who becomes the new holder of the
		 * lock.
		 */
		public IVersionableLockOperation transfer(
				IVersionableHandle versionable, IWorkspaceConnection stream,
				IComponentHandle component, IContributorHandle contributor) {
			checkStream(stream);
			check(component);
			check(versionable);
			check(contributor);
			return new LockOperation(OperationKind.TRANSFER, stream, component, versionable, contributor, false);
		}

		/**
		 * Stream lock: component and versionable are both null.
		 */
		public IVersionableLockOperation acquireStream(IWorkspaceConnection stream) {
			checkStream(stream);
			return new LockOperation(OperationKind.LOCK, stream, null, null, null, false);
		}

		public IVersionableLockOperation releaseStream(IWorkspaceConnection stream) {
			checkStream(stream);
			return new LockOperation(OperationKind.UNLOCK, stream, null, null, null, false);
		}
		
		/**
		 * Component lock: versionable is null.
		 */
		public IVersionableLockOperation acquireComponent(IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			return new LockOperation(OperationKind.LOCK, stream, component, null, null, false);
		}

		public IVersionableLockOperation releaseComponent(IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			return new LockOperation(OperationKind.UNLOCK, stream, component, null, null, false);
		}
	}

}
