/*
 * Routes workspace sync model update requests to jobs from an EventManagerJobPool and reports
 * queued updates to listeners as UpdateEvents. Each request goes to the primary job, to the job
 * for suspended activity sources, or to a per-repository secondary job, depending on the operation
 * and the ComponentSyncModel.DEGRADED_NOMULTIPLEUPDATEJOBS flag. When that flag is set, every
 * route here leads to the primary job. block() polls the pool until it is idle.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.update.util;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManagerJobPool;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.UpdateChangesJob;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Handler for update and decoupled behavior on the workspace model.
 * <p>
 * Update requests are dispatched to the jobs of an {@link EventManagerJobPool}; 
 * requests for suspended activity sources go to their own job.
 */
public class UpdateManager extends EventSource implements IUpdateManager {
		
	/**
	 * Created once in the constructor; the pool is built with this manager and creates and owns
	 * the jobs that every request below is handed to.
	 */
	EventManagerJobPool pool;
	
	public UpdateManager(ComponentSyncModel model, IActiveWorkspaceManager activeIndexManager) {
		pool = new EventManagerJobPool(this, model, activeIndexManager);
	}
	
	public IUpdateManager requestModelUpdate(Object operation) {
		return getUpdateChangesJob(operation).requestModelUpdate(operation);
	}

	public IUpdateManager requestUpdate(IMutate operation) {
		UpdateChangesJob job = null;
		// The job is chosen by the parent of the operation's model mutator:
		// SuspendedActivitySource parents go to the dedicated suspended-sources job, and all
		// others go to the primary job.
		if(operation.getModelMutator().getParent() instanceof SuspendedActivitySource) {
			job = pool.getUpdateSuspendedActivitySourcesJob();
		} else {
			job = pool.getPrimaryJob();
		}
		return job.requestUpdate(operation);
	}

	public IUpdateManager requestUpdate(Set elements, Object operation) {
		// The operation is compared by reference (==), not by equals. When it matches, the element
		// set is split by parent so that each job only receives mutators it is responsible for.
		if(operation == "MODEL_MUTATOR_REFRESH_DIRTY_ITEMS") {
			Set<IModelMutator> suspended = new HashSet<IModelMutator>();
			Set<IModelMutator> other = new HashSet<IModelMutator>();
			for(IModelMutator element : (Set<IModelMutator>)elements) {
				if(element.getParent() instanceof SuspendedActivitySource) {
					suspended.add(element);
				} else {
					other.add(element);
				}
			}
			// A job is only sent a request when its half of the split is non-empty, so an empty
			// input set queues nothing and still returns this manager.
			if(suspended.size() != 0) {
				pool.getUpdateSuspendedActivitySourcesJob().requestUpdate(suspended, operation);
			}
			if(other.size() != 0) {
				pool.getPrimaryJob().requestUpdate(other, operation);
			}
			return this;
		}
		return getUpdateChangesJob(operation).requestUpdate(elements, operation);
	}
	
	private UpdateChangesJob getUpdateChangesJob(Object operation, ITeamRepository repoHint) {
		// The degraded flag is checked first, so it overrides both the repository hint and the
		// operation.
		if(ComponentSyncModel.DEGRADED_NOMULTIPLEUPDATEJOBS) {
			return pool.getPrimaryJob();
		}
		if(repoHint != null) {
			return pool.getSecondaryJob(repoHint);
		}
		if(operation == "CONTEXT_REFRESH_SUSPEND_OPERATION") {
			return pool.getUpdateSuspendedActivitySourcesJob();
		} else {
			return pool.getPrimaryJob();
		}
	}
	
	private UpdateChangesJob getUpdateChangesJob(Object operation) {
		return getUpdateChangesJob(operation, null);
	}
	
	@Override
	public void update(Object operation, Collection wrappers, ITeamRepository repo) {
		// we need to queue the event in this class because we delegate the running 
		// to separate job's
		queueEvent(new UpdateEvent(this, UPDATE_STATUS_QUEUED, operation, wrappers));
		
		if(ComponentSyncModel.DEGRADED_NOMULTIPLEUPDATEJOBS) {
			// The wrappers are copied into a new HashSet, so the job gets its own set rather than
			// the caller's collection.
			pool.getPrimaryJob().requestSecondaryUpdate(
					"REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION", repo, new HashSet(wrappers));
			return;
		}
		
		if(operation == "REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION"){
			pool.getSecondaryJob(repo).requestSecondaryUpdate(
					"REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION", repo, new HashSet(wrappers));
		}
	}
	
	@Override
	public void block(int timeoutSeconds) throws TimeoutException {
		EventManagerJobPool jobPool = getJobPool();
		int total = 0;
		try {
			while(jobPool.isBusy()) {
				// Each pass sleeps one second and counts one, so the timeout is measured in poll
				// cycles. For example, with TIMEOUT_JUNIT (300), the call throws after 300 sleeps
				// while the pool is still busy. With 0, it throws after the first sleep. If the
				// pool is idle at entry, it returns at once.
				Thread.sleep(1000l);
				total++;
				if(timeoutSeconds != TIMEOUT_NONE && total >= timeoutSeconds) {
					throw new TimeoutException();
				}
			}
		} catch (InterruptedException e) {
			// An interrupt is logged and ends the wait normally, so the caller cannot tell it
			// apart from completion.
			FileSystemResourcesPlugin.log(e);
		}		
	}
	
	public EventManagerJobPool getJobPool() {
		return pool;
	}
	
	public void dispose() {
		if(pool != null) {
			pool.cleanUpJobs();
		}
	}
}
