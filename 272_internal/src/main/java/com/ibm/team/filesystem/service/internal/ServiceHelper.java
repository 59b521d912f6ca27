/*
 * Caches services looked up through a given AbstractService so repeated callers reuse one instance
 * of each. Each getter is synchronized and performs the lookup lazily on first use; if a lookup
 * returns null, the next call tries again. The query service getter is the exception: it looks the
 * service up on every call. Cancellation checks and logging are forwarded to the cached repository
 * item service and the context.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.IScmFsService;
import com.ibm.team.scm.service.internal.ScmProgressMonitor;

import org.apache.commons.logging.Log;

/** A convenience class for getting reusable services.  Most services are fetched once and cached. */
public class ServiceHelper  {
	/**
	 * Every service lookup and the log go through this context, so it must be non-null before any
	 * getter is used.
	 */
	private AbstractService context;
	private IScmService scmService;
	private IRepositoryItemService repositoryItemService;
	private IScmItemService scmItemService;
	private IServerSideVersionedContentService contentService;
	private IScmFsService scmFsService;
	private IFilesystemService fileSystemService;
	private String[] monitorProperties;

	/** Creates a new instance of this class that holds on to services used frequently throughout the repository operations. */
	public ServiceHelper(AbstractService context) {
		this.context = context;
		this.monitorProperties = new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY };
	}

	public synchronized IScmFsService getScmFsService() {
		// Synchronization keeps concurrent first calls from racing, so one lookup result is stored
		// and shared.
		if (scmFsService == null) {
			scmFsService = (IScmFsService) context.getService(IScmFsService.class);
		}
		return scmFsService;
	}

	public synchronized IScmService getScmService() {
		if (scmService == null) {
			scmService = (IScmService) context.getService(IScmService.class);
		}

		return scmService;
	}

	public synchronized IRepositoryItemService getRepoItemService() {
		if (repositoryItemService == null) {
			repositoryItemService = (IRepositoryItemService)context.getService(IRepositoryItemService.class);
		}
		return repositoryItemService;
	}

	public synchronized IServerSideVersionedContentService getContentService() {
		if (contentService == null) {
			contentService = (IServerSideVersionedContentService)context.getService(IServerSideVersionedContentService.class);
		}
		return contentService;
	}

	public synchronized IScmItemService getScmItemService() {
		if (scmItemService == null) {
			scmItemService = (IScmItemService)context.getService(IScmItemService.class);
		}

		return scmItemService;
	}

	public synchronized IFilesystemService getFileSystemService() {
		if (fileSystemService == null) {
			fileSystemService = (IFilesystemService)context.getService(IFilesystemService.class);
		}
		return fileSystemService;
	}
	
    /** Gets the internal scm query service. */
	public synchronized IScmQueryService getScmQueryService() {
		// Not cached, unlike the other getters, so each call repeats the lookup.
		return (IScmQueryService)context.getService(IScmQueryService.class);
	}
	
	/** Checks whether the given monitor has been cancelled. */
	public void checkCancelled(final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		// Goes through the cached repository item service, fetching it on first use if needed.
		ScmProgressMonitor.checkCancelled(getRepoItemService(), monitor);
	}
	
	public Log getLog() {
		return context.getLog();
	}

}
