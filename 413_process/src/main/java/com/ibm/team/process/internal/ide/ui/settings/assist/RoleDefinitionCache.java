/*
 * Caches the roles that a team area inherits from its parent area and refreshes them in a
 * background job. The first get() registers item-change listeners for team areas and project areas
 * and schedules the job, then returns the cached array, which stays null until a job run stores
 * roles. Later item changes reschedule the same job. When a run finds a different role list, it
 * stores it and notifies ICacheUpdateListeners from a separate system job. dispose() removes the
 * item-change listeners.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class RoleDefinitionCache {

	/**
	 * A single instance is reused for every refresh, so each change event schedules this same job
	 * rather than creating a new one.
	 */
	private class CacheUpdateJob extends Job {
		public CacheUpdateJob() {
			super(Messages.RoleDefinitionCache_0);
		}

		protected IStatus run(IProgressMonitor monitor) {
			updateCache(monitor);
			return Status.OK_STATUS;
		}
	}

	public static interface ICacheUpdateListener {
		void updated();
	}

	/**
	 * Any change to an item of the watched types triggers a refresh, not only changes to this team
	 * area or its project area.
	 */
	private class ItemChangeListener implements ISharedItemChangeListener {
		public void itemsChanged(List events) {
			fUpdateJob.schedule();
		}
	}

	/**
	 * Stays null until the first successful refresh; get() uses that null to decide whether to
	 * start listening and refreshing.
	 */
	private IRole[] fRoles;
	private ITeamArea fTeamArea;
	private CacheUpdateJob fUpdateJob;
	private ISharedItemChangeListener fTeamAreaListener;
	private ISharedItemChangeListener fProjectAreaListener;
	private ListenerList fCacheUpdateListeners = new ListenerList();

	public RoleDefinitionCache(ITeamArea teamArea) {
		fTeamArea = teamArea;
		fUpdateJob = new CacheUpdateJob();
	}

	/**
	 * Does not block: the first call only starts the refresh, so callers must accept null and wait
	 * for an update notification.
	 */
	public IRole[] get() {
		if (fRoles == null) {
			initialUpdate();
		}
		return fRoles;
	}

	private void initialUpdate() {
		synchronized (this) {
			if (fRoles == null) {
				registerListeners();
				fUpdateJob.schedule();
			}
		}
	}

	/**
	 * Reads the roles defined for the parent area through the client process. Progress is split
	 * out of 1000 units: 250 for the client process, 250 for the project area fetch, 250 for the
	 * parent team area fetch (only when there is one) and 200 for the roles.
	 */
	private void updateCache(IProgressMonitor monitor) {
		ITeamRepository repo = (ITeamRepository) fTeamArea.getOrigin();
		IProcessClientService service = (IProcessClientService) repo.getClientLibrary(IProcessClientService.class);
		IItemManager itemManager = repo.itemManager();

		monitor.beginTask(Messages.RoleDefinitionCache_1, 1000);
		try {
			IClientProcess process = service.getClientProcess(fTeamArea, new SubProgressMonitor(monitor, 250));
			IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(fTeamArea.getProjectArea(), 0,
					new SubProgressMonitor(monitor, 250));
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			ITeamAreaHandle parentTeamAreaHandle = hierarchy.getParent(fTeamArea);
			IProcessArea parentArea;
			// A top-level team area has no parent in the hierarchy, so the project area itself
			// supplies the roles.
			if (parentTeamAreaHandle == null) {
				parentArea = projectArea;
			} else {
				parentArea = (IProcessArea) itemManager.fetchCompleteItem(parentTeamAreaHandle, 0, new SubProgressMonitor(monitor, 250));
			}
			IRole[] newRoles = process.getRoles(parentArea, new SubProgressMonitor(monitor, 200));
			// Role ids are compared position by position, and listeners hear only about a change
			// in count or in any id at any position. For example, [a, b] becoming [b, a] counts as
			// a change. A null result leaves the cache as it is.
			if (newRoles != null) {
				synchronized (this) {
					if (fRoles != null) {
						if (fRoles.length == newRoles.length) {
							for (int i = 0; i < fRoles.length; i++) {
								if (!fRoles[i].getId().equals(newRoles[i].getId())) {
									setRoles(newRoles);
									break;
								}
							}
						} else {
							setRoles(newRoles);
						}
					} else {
						setRoles(newRoles);
					}
				}
			}
		} catch (TeamRepositoryException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Called while holding the cache lock. Because notification runs in another job, listeners
	 * never execute inside that lock.
	 */
	private void setRoles(IRole[] roles) {
		fRoles = roles;
		notifyUpdateListeners();
	}

	private void registerListeners() {
		fTeamAreaListener = new ItemChangeListener();
		fProjectAreaListener = new ItemChangeListener();
		ITeamRepository repo = (ITeamRepository) fTeamArea.getOrigin();
		repo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fTeamAreaListener);
		repo.itemManager().addItemChangeListener(IProjectArea.ITEM_TYPE, fProjectAreaListener);
	}

	/**
	 * The null checks cover dispose() before any get(), when no listeners were registered.
	 */
	private void unregisterListeners() {
		ITeamRepository repo = (ITeamRepository) fTeamArea.getOrigin();
		if (fTeamAreaListener != null) {
			repo.itemManager().removeItemChangeListener(ITeamArea.ITEM_TYPE, fTeamAreaListener);
		}
		if (fProjectAreaListener != null) {
			repo.itemManager().removeItemChangeListener(IProjectArea.ITEM_TYPE, fProjectAreaListener);
		}
	}

	public void addListener(ICacheUpdateListener listener) {
		fCacheUpdateListeners.add(listener);
	}

	public void removeListener(ICacheUpdateListener listener) {
		fCacheUpdateListeners.remove(listener);
	}

	/**
	 * The listener set is captured now, so a listener added after this call is not told by this
	 * job. Each updated() call runs on the job's worker thread.
	 */
	public void notifyUpdateListeners() {
		final Object[] listeners = fCacheUpdateListeners.getListeners();
		Job notifyJob = new Job(Messages.RoleDefinitionCache_2) {

			protected IStatus run(IProgressMonitor monitor) {
				for (int i = 0; i < listeners.length; i++) {
					ICacheUpdateListener listener = (ICacheUpdateListener)listeners[i];
					listener.updated();
				}
				return Status.OK_STATUS;
			}
		};
		notifyJob.setSystem(true);
		notifyJob.schedule();
	}

	public void dispose() {
		unregisterListeners();
	}
}
