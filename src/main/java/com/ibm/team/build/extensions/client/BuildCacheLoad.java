/*
 * Keeps one shared thread pool that runs cache-load requests concurrently and waits for them.
 * submit creates the pool on first use and queues each request, and loaded blocks until every
 * queued request has returned. After that, or on any timeout or failure, loaded tears the pool
 * down. A caller submits a batch and calls loaded once, and the next submit starts a new pool.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BuildCacheLoad {
	
	// Task pool and variable pool
	private ExecutorService executor;
	private ExecutorCompletionService<IBuildCacheLoad> requests;
	/**
	 * Read only when init builds a pool, so a change applies to the next pool.
	 */
	private Integer requestThreadMax = 16;
	/**
	 * Milliseconds loaded waits for each next completion, not for the whole batch.
	 */
	private Long requestTimeoutInt = 8000L;
	private final List<IBuildCacheLoad> requestsList = new ArrayList<IBuildCacheLoad>();
	private final List<IBuildCacheLoad> completeList = new ArrayList<IBuildCacheLoad>();
	
	// Singleton manager
	private static volatile BuildCacheLoad instance;
	private BuildCacheLoad(){}
	/**
	 * Double-checked locking; because instance is volatile, other threads see a fully built
	 * object.
	 */
	public static BuildCacheLoad getInstance() {
		if (instance==null) {
			synchronized(BuildCacheLoad.class) {
				if (instance==null) {
					instance = new BuildCacheLoad();
				}
			}
		}
		return instance;
	}
	public void init() {
		synchronized(this) {
			if (executor==null) {
				executor = Executors.newFixedThreadPool(requestThreadMax);
				requests = new ExecutorCompletionService<IBuildCacheLoad>(executor); 
			}
		}
	}
	public void term() {
		synchronized(this) {
			if (executor!=null) {
				// Kill the threads
				executor.shutdownNow();
				// And, clear them out of the task list
				completeList.clear();
				requestsList.clear();
				// Nulling these makes the next submit build a new pool and makes loaded throw
				// until then.
				requests = null;
				executor = null;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void submit(IBuildCacheLoad request) throws TeamRepositoryException
	{ 
		synchronized(BuildCacheLoad.class) {
			init();
			if (requests==null) {
				throw new TeamRepositoryException(Common.COMMON_BUILDCACHELOAD_FAILED);
			}
			requestsList.add(request);
			// The cast needs each request to also implement Callable<IBuildCacheLoad>, as both
			// loaders do.
			requests.submit((Callable<IBuildCacheLoad>) request);
		}
	}
	
	public void loaded() throws TeamRepositoryException
	{ 
		synchronized(BuildCacheLoad.class) {
			if (requests==null) {
				throw new TeamRepositoryException(Common.COMMON_BUILDCACHELOAD_NOTINIT);
			}
			try {
				// Loaders return themselves from call, so future.get gives back the submitted
				// object and containsAll can match it.
				while (!completeList.containsAll(requestsList)) {
					// Each wait is separate: three requests finishing 5000 ms apart pass with the
					// 8000 ms default, though the batch takes 15000 ms.
					Future<IBuildCacheLoad> future = requests.poll(requestTimeoutInt, TimeUnit.MILLISECONDS);
					if (future==null) {
						term(); throw new TeamRepositoryException(Common.COMMON_BUILDCACHELOAD_TIMEOUT);
					}
					completeList.add(future.get());
				}
			} catch (InterruptedException e) { 
				term(); throw new TeamRepositoryException(Common.COMMON_BUILDCACHELOAD_EXCPINT,e); 
			} catch (ExecutionException e) { 
				term(); throw new TeamRepositoryException(Common.COMMON_BUILDCACHELOAD_EXCPEXC,e);
			}
			// Success also tears down the pool, so isLoading turns false.
			term();
		}
	}
	
	// Parameters
	public final Integer getRequestThreadMax() {
		synchronized(requestThreadMax) {
			return requestThreadMax;
		}
	}
	public final Long getRequestTimeoutInt() {
		synchronized(requestTimeoutInt) {
			return requestTimeoutInt;
		}
	}
	public final boolean isLoading() {
		synchronized(BuildCacheLoad.class) {
			// True from the first submit until term clears the list.
			return requestsList.size()>0?true:false;
		}
	}
	public final void setRequestThreadMax(Integer requestThreadMax) {
		synchronized(requestThreadMax) {
			this.requestThreadMax = requestThreadMax;
		}
	}
	/**
	 * Sets the per-poll wait used by loaded, in milliseconds.
	 */
	public final void getRequestTimeoutInt(Long requestTimeoutInt) {
		synchronized(requestTimeoutInt) {
			this.requestTimeoutInt = requestTimeoutInt;
		}
	}
}
