/*
 * Client library that forwards text, duplicate and related searches to the repository's full-text
 * service, obtained from the library context. Each search first asserts its required arguments and
 * begins a 100-unit monitor task labelled with the search text or artifact name. It then fetches
 * the service, reports 20 units and makes one service call; done() is called on a non-null monitor
 * whether the call succeeds or fails. Reference-based searches send the reference URI as a string
 * together with its type.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.client.IFullTextClientLibrary;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class FullTextClientLibraryImpl implements IFullTextClientLibrary {

	private final IClientLibraryContext fContext;
	
	public FullTextClientLibraryImpl(IClientLibraryContext context) {
		fContext = context;
	}
	
	/**
	 * Looked up on every call; a missing service becomes a TeamRepositoryException, so callers
	 * never receive null.
	 */
	private IFullTextService getService() throws TeamRepositoryException {
		IFullTextService service = (IFullTextService) fContext.getServiceInterface(IFullTextService.class);
		if (service == null) {
			throw new TeamRepositoryException("Unable to get IFullTextService"); //$NON-NLS-1$
		}
		
		return service;
	}
	
	public IScoredResult[] find(String text, String[] searchScope, String constrainType, IProgressMonitor monitor) throws TeamRepositoryException {
		Assert.isNotNull(text, "The Text to search for must not be null!"); //$NON-NLS-1$
		
		if (monitor != null) {
			// Only 20 of the 100 units are reported before the service call; done() completes the
			// rest.
			monitor.beginTask(NLS.bind(Messages.FullTextClientLibraryImpl_TEXT_SEARCH_PROGRESS, text), 100);
		}
		
		try {
			IFullTextService service = getService();
			if (monitor != null) {
				monitor.worked(20);
			}
			
			return service.find(text, searchScope, constrainType, null);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	public IScoredResult[] findDuplicate(URIReference like, String name, String content, String[] searchScope, UUID[] owners, IProgressMonitor monitor) throws TeamRepositoryException {
		Assert.isNotNull(like, "The URIReference of the artifact to search duplicates for must not be null!"); //$NON-NLS-1$
		// The reference's type is passed to the service, so it must be non-null as well as the
		// reference.
		Assert.isNotNull(like.getType(), "The fulltext service can only work with references that provide a type that is not null!"); //$NON-NLS-1$
		
		if (monitor != null) {
			monitor.beginTask(NLS.bind(Messages.FullTextClientLibraryImpl_DUPLICATE_SEARCH_PROGRESS, like.getName()), 100);
		}
		
		try {
			IFullTextService service = getService();
			if (monitor != null) {
				monitor.worked(20);
			}
			
			// The URI is converted to its string form for the service.
			return service.findDuplicateByReference(like.getURI().toString(), name, content, like.getType(), searchScope, owners);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	public IScoredResult[] findDuplicate(String name, String content, String type, String[] searchScope, UUID[] owners, IProgressMonitor monitor) throws TeamRepositoryException {
		// Name and content may be null here; only the type is required.
		Assert.isNotNull(type, "The type of the artifact to find duplicates for must not be null!"); //$NON-NLS-1$
		
		if (monitor != null) {
			monitor.beginTask(NLS.bind(Messages.FullTextClientLibraryImpl_DUPLICATE_SEARCH_PROGRESS, name), 100);
		}
		
		try {
			IFullTextService service = getService();
			if (monitor != null) {
				monitor.worked(20);
			}
			
			return service.findDuplicate(name, content, type, searchScope, owners);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	public IScoredResult[] findRelated(URIReference like, IProgressMonitor monitor) throws TeamRepositoryException {
		Assert.isNotNull(like, "The URIReference of the artifact to find related artifacts for must not be null!"); //$NON-NLS-1$
		// The reference's type is sent to the service with the URI, so it must be non-null.
		Assert.isNotNull(like.getType(), "The fulltext service can only work with references that provide a type that is not null!"); //$NON-NLS-1$
		
		if (monitor != null) {
			monitor.beginTask(NLS.bind(Messages.FullTextClientLibraryImpl_RELATED_SEARCH_PROGRESS, like.getName()), 100);
		}
		
		try {
			IFullTextService service = getService();
			if (monitor != null) {
				monitor.worked(20);
			}
			
			return service.findRelatedByReference(like.getURI().toString(), like.getType());
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	public IScoredResult[] findRelated(String name, String content, IProgressMonitor monitor) throws TeamRepositoryException {
		// At least one of name or content must be given; the monitor label uses the name even when
		// it is null.
		Assert.isTrue(name!=null || content!=null, "Either name or content must not be null!"); //$NON-NLS-1$
		
		if (monitor != null) {
			monitor.beginTask(NLS.bind(Messages.FullTextClientLibraryImpl_RELATED_SEARCH_PROGRESS, name), 100);
		}
		
		try {
			IFullTextService service = getService();
			if (monitor != null) {
				monitor.worked(20);
			}
			
			return service.findRelated(name, content);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	public IScoredResult[] findDuplicate(URIReference uri, String[] searchScope, IProgressMonitor monitor) throws TeamRepositoryException {
		// Delegates with null name, content and owners, so only the reference and scope constrain
		// the search.
		return findDuplicate(uri, null, null, searchScope, null, monitor);
	}

	public IScoredResult[] findDuplicate(String name, String content, String type, String[] searchScope, IProgressMonitor monitor) throws TeamRepositoryException {
		// Delegates with null owners, leaving projects unrestricted.
		return findDuplicate(name, content, type, searchScope, null, monitor);
	}
	
	/**
	 * Unlike the searches, this makes no assertions and reports no progress.
	 */
	public String getFullTextIndexName() throws TeamRepositoryException {
		IFullTextService fullTextService = getService();
		return fullTextService.getFullIndexName();
	}

}
