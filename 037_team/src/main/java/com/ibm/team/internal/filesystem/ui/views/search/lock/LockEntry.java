/*
 * Holds one lock found by a lock search: repository, stream, component, versionable, the
 * contributor holding the lock and the criteria that produced it. createEntries flattens a stream
 * lock report into one entry per lock, and getLockEntriesBatchedByRepo groups entries by
 * repository for batched server calls. As a databinding observable bound to a realm, an entry can
 * be marked stale, which fires a stale event. A later setFileSystemItemWrapper with a different
 * wrapper clears the flag and fires a change event. The workspace connection is looked up lazily
 * and cached.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IVersionableLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.AbstractObservable;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An entry in the lock search view table.
 */
public class LockEntry extends AbstractObservable {

	private ITeamRepository repo;
	private IWorkspaceHandle workspaceHandle;
	/**
	 * Null until getWorkspaceConnection first succeeds, then reused for the life of the entry.
	 */
	private IWorkspaceConnection workspaceConnection;
	private IComponentHandle componentHandle;
	private IVersionableHandle versionableHandle;
	private IContributorHandle contributorHandle;
	private LockSearchCriteria criteria;
	/**
	 * Raised through setStale, which fires an event, and lowered by setFileSystemItemWrapper when
	 * a different wrapper arrives.
	 */
	private boolean stale = false;

	/**
	 * Resolved display wrapper for the versionable; null until setFileSystemItemWrapper is first
	 * called.
	 */
	private AbstractFileSystemItemWrapper wrapper;

	public LockEntry(final Realm realm, final LockSearchCriteria criteria, final ITeamRepository repo, final IWorkspaceHandle workspaceHandle, 
			final IComponentHandle componentHandle, final IVersionableHandle versionableHandle, final IContributorHandle contributorHandle) {
		super(realm);
		this.criteria = criteria;
		this.repo = repo;
		this.workspaceHandle = workspaceHandle;
		this.componentHandle = componentHandle;
		this.versionableHandle = versionableHandle;
		this.contributorHandle = contributorHandle;
	}

	public ITeamRepository getRepository() {
		return repo;
	}

	/**
	 * Returns the workspace handle taken from the stream lock report, so "stream" and "workspace"
	 * name the same value here.
	 */
	public IWorkspaceHandle getStream() {
		return workspaceHandle;
	}

	public IComponentHandle getComponent() {
		return componentHandle;
	}

	public IVersionableHandle getVersionable() {
		return versionableHandle;
	}

	public IContributorHandle getContributor() {
		return contributorHandle;
	}

	public AbstractFileSystemItemWrapper getFileSystemItemWrapper() {
		return wrapper;
	}

	public void setFileSystemItemWrapper(AbstractFileSystemItemWrapper newWrapper) {
		AbstractFileSystemItemWrapper oldWrapper = wrapper;
		wrapper = newWrapper;
		// A non-stale entry stores the new wrapper with no event. Example: stale with old W1, new
		// W2 leads to not stale and a change event; new W1 again leaves it stale and silent.
		if (isStale()) {
			if (!newWrapper.equals(oldWrapper)) {
				setStale(false);
				fireChange();
			}
		}
	}

	public LockSearchCriteria getLockSearchCriteria() {
		return criteria;
	}

	public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		// If the lookup throws, nothing is cached, so the next call tries again.
		if (workspaceConnection == null) {
			workspaceConnection = 
				SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspaceHandle, monitor);
		}
		return workspaceConnection;
	}

	/**
	 * Entries share realm, criteria, repository and stream. Example: components C1 with locks L1
	 * and L2, and C2 with L3, give three entries in that order. An empty report gives an empty
	 * list.
	 */
	public static List<LockEntry> createEntries(final Realm realm, final LockSearchCriteria criteria, final ITeamRepository repo, final IStreamLockReport streamLockReport) {
		List<LockEntry> list = new ArrayList<LockEntry>();
		IWorkspaceHandle stream = streamLockReport.getStream();
		for (IComponentLockReport componentLockReport : streamLockReport.getComponentLocks()) {
			IComponentHandle componentHandle = componentLockReport.getComponent();
			for (IVersionableLock versionableLock : componentLockReport.getLocks()) {
				list.add(new LockEntry(realm, criteria, repo, stream, componentHandle, versionableLock.getVersionable(), versionableLock.getContributor()));
			}
		}
		return list;
	}

	/**
	 * Groups in encounter order per repository. Example: A(repo1), B(repo2), C(repo1) gives
	 * {repo1: [A, C], repo2: [B]}; an empty collection gives an empty map.
	 */
	public static Map<ITeamRepository, List<LockEntry>> getLockEntriesBatchedByRepo(Collection<LockEntry> locks) {
		Map<ITeamRepository, List<LockEntry>> repoBatch = new HashMap<ITeamRepository, List<LockEntry>>();
		for (LockEntry lockEntry : locks) {
			List<LockEntry> lockEntries = repoBatch.get(lockEntry.getRepository());
			if (lockEntries == null) {
				lockEntries = new ArrayList<LockEntry>();
				repoBatch.put(lockEntry.getRepository(), lockEntries);
			}
			lockEntries.add(lockEntry);
		}
		return repoBatch;
	}

	public void setStale(boolean newStale) {
		// Must run on the entry's realm thread, which checkRealm asserts; callers on other threads
		// have to go through the realm.
		checkRealm();
		boolean wasStale = stale;
		this.stale = newStale;
		// A stale event goes out only on the false-to-true transition; setting true again, or
		// clearing the flag, fires nothing.
		if (wasStale == false && stale == true) {
			fireStale();
		}
	}

	public boolean isStale() {
		return stale;
	}
}
