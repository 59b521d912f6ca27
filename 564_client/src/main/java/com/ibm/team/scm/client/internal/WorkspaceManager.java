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

public class WorkspaceManager extends EventSource implements IWorkspaceManager {

	public static final String PLUGIN_ID = "com.ibm.team.scm.common";

	private static final Log log = LogFactory.getLog(WorkspaceManager.class);
	/**
	 * The message is emitted only when trace logging is enabled.
	 */
	private static void log(String msg) {
		if (log.isTraceEnabled())
			log.trace(msg);
	}

	private final IClientLibraryContext context;

	protected final Object lock = new Object();

	protected final Object insertionLock = new Object();

	private final VersionableManager versionableManager;
	private final RemoteRepoDescriptorTask descriptorTask;
	/**
	 * Keyed weakly by UUID and holding weak references to the connections, so an entry can vanish
	 * or yield null once nothing else refers to it.
	 */
	protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap<UUID, WeakReference<WorkspaceConnection>>();
	protected final Map<UUID, WeakReference<BaselineConnection>> knownBaselineConnections = new WeakHashMap<UUID, WeakReference<BaselineConnection>>();
	/**
	 * Entries with the same item id compare equal regardless of date. Otherwise they are ordered
	 * by last change date, with the item id breaking ties so that distinct change sets never
	 * compare equal.
	 */
	protected final ChangeSetTracker suspendTracker = new ChangeSetTracker(new Comparator<IChangeSet>() {
		@Override
		public int compare(IChangeSet o1, IChangeSet o2) {
			if (o1.sameItemId(o2))
				return 0;
			int compareTo = o1.getLastChangeDate().compareTo(o2.getLastChangeDate());
			if (compareTo == 0) {
				compareTo = o1.getItemId().compareTo(o2.getItemId());
			}
			return compareTo;
		}
	});
	protected final List<IStreamLockReport> heldLocks = new ArrayList<IStreamLockReport>();
	protected final ContributorRefreshParameter contributorTimes = ScmDtoFactory.eINSTANCE.createContributorRefreshParameter();
	protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents = new WeakHashMap<UUID, WeakReference<IComponentHandle>>();

	private final IVersionableLockOperationFactory lockOpFactory = new LockOperationFactory();

	/**
	 * Volatile so a value written by one thread is seen by others without holding a lock.
	 */
	private volatile boolean initialized;
	private boolean initializing;
	private final IVersionedContentManager contentManager;

	private static ExternalLinkEntry[] NO_OUTGOING_LINKS = new ExternalLinkEntry[0];

	/**
	 * Copies at most maxToAdd items from source and returns how many were copied. For example, a
	 * source of 7 with maxToAdd 5 adds 5 and returns 5; a source of 3 adds all 3.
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

	@Override
	public List<IWorkspaceHandle> findWorkspacesContainingChangeset(
			IChangeSetHandle changeSet, IWorkspaceSearchCriteria additionalCriteria,
			int expectedMaximumResultSize, IProgressMonitor monitor) throws TeamRepositoryException {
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
			expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			// keep paging backwards in time until enough results were collected or no more are available
			while (expectedMaximumResultSize != 0 && r.getLastTimestamp() != null) {
				// The criteria are copied so the caller's object never receives the
				// modified-before bound.
				IWorkspaceSearchCriteria clone = (IWorkspaceSearchCriteria) EcoreUtil.copy((EObject) additionalCriteria);
				clone.setModifiedBeforeOptional(r.getLastTimestamp());
				r = query.findWorkspacesForChangeset(changeSet, clone, expectedMaximumResultSize, getRepoMonitor(monitor));
				expectedMaximumResultSize -= addToList(result, r.getItemHandles(), expectedMaximumResultSize);
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	@Override
	public List<IWorkspaceHandle> findWorkspacesContainingComponent(IComponentHandle component,
			IWorkspaceSearchCriteria additionalCriteria,
			int expectedMaximumResultSize, IProgressMonitor monitor) throws TeamRepositoryException{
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
				// Copy so the caller's criteria stay unmodified.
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

	@Override
	public List<ILocateChangeSetsSearchResult> locateChangeSets(
			ILocateChangeSetsSearchCriteria scope, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (scope == null)
				throw new IllegalArgumentException("No search criteria scope provided");

			if (scope.getChangeSets().isEmpty())
				throw new IllegalArgumentException("No change sets are included in the search criteria scope");
			// Change sets must number between 1 and 256, and none may be null.
			if (scope.getChangeSets().size() > 256)
				throw new IllegalArgumentException("There are more than 256 change sets in the search criteria scope");
			checkForNullArguments(scope.getChangeSets());

			if (scope.getWorkspaces().isEmpty() && scope.getSnapshots().isEmpty()
					&& scope.getBaselines().isEmpty())
				throw new IllegalArgumentException("The search criteria scope must provide at least one workspace, snapshot or baseline");

			// Workspaces, snapshots and baselines together must number between 1 and 512. All of
			// these checks run before any server call.
			if (scope.getWorkspaces().size() + scope.getSnapshots().size() + scope.getBaselines().size() > 512)
				throw new IllegalArgumentException("The search criteria scope cannot contain more than 512 workspaces, snapshots and baselines");
			checkForNullArguments(scope.getWorkspaces());
			checkForNullArguments(scope.getSnapshots());
			checkForNullArguments(scope.getBaselines());

			final IScmQueryService query = getScmQueryService();
			ILocateChangeSetsSearchResult[] result =
					query.findLocateChangeSets(scope, getRepoMonitor(monitor));
			return Arrays.asList(result);
		}
		finally {
			monitor.done();
		}
	}
	/**
	 * Throws on the first null handle; an empty list passes.
	 */
	private void checkForNullArguments(List<? extends IItemHandle> handles) {
		for (IItemHandle h : handles) {
			if (h== null)
				throw new IllegalArgumentException();
		}

	}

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
			// A null exclusion list is sent to the server as a null array.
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
			return scm.compareBaselineSetConfigurations(local, remote, components, getRepoMonitor(monitor));
		} finally {
			monitor.done();
		}
	}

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

	@Override
	public IChangeHistorySyncReport
	compareHistories(IHistoryReference localReference, IHistoryReference remoteReference,
			int flags,
			List<IComponentHandle> componentsToExclude,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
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
				// Unlike the baseline set comparisons, a null exclusion list becomes an empty
				// array here.
				components = new IComponentHandle[0];
			}
			final IScmService scm = getServerConfigurationService();
			// 5% of the progress goes to resolving the remote descriptor and 95% to the server
			// comparison.
			RemoteRepoDescriptor remoteDescriptor = extractRemoteDescriptor(remoteReference, sm.newChild(5));
			return (scm.compareHistories(localReference, remoteReference, remoteDescriptor, flags, components, null, getRepoMonitor(sm.newChild(95))));
		} finally {
			monitor.done();
		}
	}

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
				components = new IComponentHandle[0];
			}
			final IScmService scm = getServerConfigurationService();
			RemoteRepoDescriptor remoteDescriptor = extractRemoteDescriptor(finalReference, sm.newChild(5));
			return (scm.compareHistoryConfigurations(initialReference, finalReference, remoteDescriptor, flags, components, null, getRepoMonitor(sm.newChild(95))));
		} finally {
			monitor.done();
		}
	}

	// Returns a descriptor only when the reference lives in a repository other than this one
	private RemoteRepoDescriptor extractRemoteDescriptor(IHistoryReference reference, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = null;
		if (reference instanceof IItemHandle) {
			repository = (ITeamRepository)((IItemHandle)reference).getOrigin();
		} else if (reference instanceof WorkspaceComponentState) {
			repository = (ITeamRepository)((WorkspaceComponentState)reference).getWorkspace().getOrigin();
		}
		if (repository != null && !repository.getId().equals(teamRepository().getId())) {
			return RemoteRepoDescriptorUtils.getRemoteDescriptor(repository, monitor);
		}
		return null;
	}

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
			// Transfers must come from a different repository; the same repository id is rejected.
			if (teamRepository().getId().equals(remoteRepository.getId()))
				throw new IllegalArgumentException();
			final IScmService scm = getServerConfigurationService();

			ContributorRefreshParameter refreshParameter = getRefreshParameter();
			IChangeSetHandle[] sourceChangeSets = remoteChangesToTransfer.toArray(
					new IChangeSetHandle[remoteChangesToTransfer.size()]);
			RemoteRepoDescriptor remoteDescriptor = null;
			InvalidAuthenticationTokenException authEx = null;
			// retry with a fresh descriptor after an auth failure; give up once the token no longer changes
			while (true) {
				RemoteRepoDescriptor newDescriptor =
						RemoteRepoDescriptorUtils.getRemoteDescriptor(remoteRepository, sm.newChild(5));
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
						// Drop the cached descriptor so the next loop pass fetches a fresh one.
						// Remember the failure in case that fresh token turns out identical, and
						// reset the remaining work so the retry's child monitors still have ticks.
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(remoteRepository);
						authEx = e;
						sm.setWorkRemaining(100);
						continue;
					}
				}
				// Replicated change sets keep their ids. Cloned ones get new ids, so the source id
				// is mapped to the target id to find them by the caller's handle.
				Map<UUID, IChangeSet> changeSets = new HashMap<UUID, IChangeSet>();
				Map<UUID, UUID> cloned = new HashMap<UUID, UUID>();
				for (IChangeSet cs : (List<IChangeSet>) (List) transfered.getReplicatedChangeSets()) {
					changeSets.put(cs.getItemId(), cs);
				}
				for (ClonedChangeSet clone : transfered.getClonedChangeSets()) {
					IChangeSet cs = clone.getTargetChangeSet();
					cloned.put(clone.getSourceChangeSetHandle().getItemId(), cs.getItemId());
					changeSets.put(cs.getItemId(), cs);
				}
				List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>(remoteChangesToTransfer.size());
				// The result follows the order of the caller's list, one entry per requested
				// handle. A handle is first looked up directly, then through its clone.
				for (IChangeSetHandle cs : remoteChangesToTransfer) {
					IChangeSet fullCS = changeSets.get(cs.getItemId());
					if (fullCS == null) {
						UUID clone = cloned.get(cs.getItemId());
						fullCS = changeSets.get(clone);
					}
					result.add(fullCS);
				}
				// Register the fetched change sets with the item manager before refreshing
				// contributor info, and return the handles it gives back.
				List<IChangeSetHandle> toReturn = teamRepository().itemManager().applyItemUpdates(result);
				refresh(transfered.getContributorInfo(), sm);
				return toReturn;
			}
		} finally {
			monitor.done();
		}
	}

	public WorkspaceManager(IClientLibraryContext context) {
		// The given context is wrapped, and the parameter is reassigned so that every later use in
		// this constructor, including the content manager, sees the wrapped context.
		this.context = context = new ScmClientLibraryContext(context);
		// VersionableManager receives this before descriptorTask and contentManager are assigned.
		this.versionableManager = new VersionableManager(this);
		this.contributorTimes.setContributor(context.teamRepository().loggedInContributor());
		// Lock, suspend and pending times all start at 0 for the logged-in contributor.
		this.contributorTimes.setLockTime(0);
		this.contributorTimes.setSuspendTime(0);
		this.contributorTimes.setPendingTime(0);
		this.descriptorTask = new RemoteRepoDescriptorTask(this);
		this.initialized = false;
		this.contentManager = new SCMVersionedContentManager(context);
	}

	@Override
	public ITeamRepository teamRepository() {
		return context.teamRepository();
	}

	public IClientLibraryContext getContext() {
		return context;
	}

	@Override
	public IVersionableManager versionableManager() {
		return versionableManager;
	}

}
