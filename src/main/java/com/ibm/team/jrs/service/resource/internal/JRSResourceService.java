/*
 * Keeps resources, Atom collections, Atom entries and their stored content in the repository, with
 * a local cache in front of both. Resources are found by URI through a query, fetched through the
 * item service, and cached under RES_CACHE_KEY by URI on read and save. Content bytes are cached
 * under CBYTES_CACHE_KEY by content UUID on save and on first read. activate() must run before any
 * other call, because it sets itemService and the cache affinities. The collection and entry
 * methods only cast and delegate to the resource methods.
 */
package com.ibm.team.jrs.service.resource.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.jrs.service.internal.AbstractAuthenticatedService;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSCollectionResourceService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;

public class JRSResourceService extends AbstractAuthenticatedService implements
	IJRSResourceService, IJRSCollectionResourceService  {
    
    /**
     * Cache namespace for resource objects, keyed by resource URI.
     */
    private static final String RES_CACHE_KEY = JRSResourceService.class.getSimpleName();
    /**
     * Cache namespace for raw content bytes, keyed by content UUID; the "CB" suffix keeps it apart
     * from RES_CACHE_KEY even though both start from the same class name.
     */
    private static final String CBYTES_CACHE_KEY = new StringBuilder(JRSResourceService.class.getSimpleName()).append("CB").toString();
    
    /**
     * Stays null until activate() runs, so any fetch, save or delete before then fails.
     */
    private IRepositoryItemService itemService = null;
    
    public void activate() {
	this.itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
	ICacheService cacheServ = (ICacheService)getService(ICacheService.class);
	// Both namespaces are kept on this server only.
	cacheServ.setCacheAffinity(RES_CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);
	cacheServ.setCacheAffinity(CBYTES_CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);	
    }

    /**
     * Returns an unsaved working copy stamped with the current time and the authenticated
     * contributor; it reaches the repository only through saveResource.
     */
    public IResource createResource() {
	Resource res = JrsFactory.eINSTANCE.createResource();
	res = (Resource) res.getWorkingCopy();
	res.setCreated(new Timestamp(System.currentTimeMillis()));
	res.setCreator(getAuthenticatedContributor());
	return res;
    }

    /**
     * Checks the cache first; a cache timeout falls through to the repository query instead of
     * failing the lookup.
     */
    public IResource getResourceByUri(String uri) throws HttpNotFoundException, TeamRepositoryException {
	try {
		ICacheService cacheServ = (ICacheService)getService(ICacheService.class);
		IResource cachedResource = (IResource) cacheServ.get(RES_CACHE_KEY, uri);
		if (cachedResource != null) return cachedResource;
	} catch (TimeoutException e) {
		// ignore
	}
	
	IQueryService qs = (IQueryService)getService(IQueryService.class);
	Log l = getLog();
	
	IItemHandle handle = Queries.queryForResourceByURI(qs, l, uri);
	// A URI with no matching item is reported as HTTP 404, not as a null return.
	if (handle == null) {
	    throw new HttpNotFoundException();
	}
	IResource res = getResourceByHandle(handle);
	
	try {
            ICacheService cacheService = (ICacheService)getService(ICacheService.class);
            // Caches under the fetched resource's own URI rather than the requested string, so
            // later lookups hit only when the two match exactly.
            cacheService.set(RES_CACHE_KEY, res.getUri(), res);
	} catch (TimeoutException e) {
		// ignore
	}
	
	return res;
    }
    
    public IResource getResourceByHandle(IItemHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	// Loads the full current item for the handle; the cache is neither read nor filled here.
	return (IResource) this.itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
    }
    
    public IResource getResourceStateByHandle(IAuditableHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	// Uses fetchState, which fetches the state the handle names rather than the current item.
	return (IResource) this.itemService.fetchState(itemHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * Maps repository failures to HTTP 409: an InternalRepositoryException caused by an
     * SQLException carries the SQL error code as sub-status, and a StaleDataException (a
     * concurrent update) yields a plain conflict.
     */
    public IResource saveResource(IResource res) throws HttpConflictException, TeamRepositoryException {
	IResource newRes = null;
	try {
	    newRes = (IResource) this.itemService.saveItem(res);
	} catch (InternalRepositoryException e) {
	    HttpConflictException conflict = new HttpConflictException();
	    if (e.getCause() instanceof java.sql.SQLException) {
		java.sql.SQLException sqE = (java.sql.SQLException) e.getCause();
		conflict.setSubStatusCode(sqE.getErrorCode());
	    }
	    throw conflict;
	} catch (StaleDataException e) {
	    throw new HttpConflictException();
	} 
	
	try {
            ICacheService cacheService = (ICacheService)getService(ICacheService.class);
            // Reached only after a successful save; the saved result replaces the cache entry
            // under the URI of the argument.
            cacheService.set(RES_CACHE_KEY, res.getUri(), newRes);
	} catch (TimeoutException e) {
		// ignore
	}

	
	return newRes;
    }
    
    public IResource archiveResource(IResource res) throws HttpConflictException, TeamRepositoryException {
	// Sets the flag on a working copy, leaving the passed-in object unchanged; the archived item
	// is then saved and cached like any other save.
	Resource r = (Resource) res.getWorkingCopy();
	r.setArchived(true);
	IResource newRes = saveResource(r);
	try {
            ICacheService cacheService = (ICacheService)getService(ICacheService.class);
            cacheService.set(RES_CACHE_KEY, res.getUri(), newRes);
	} catch (TimeoutException e) {
		// ignore
	}
	return newRes;
    }
    
    public void deleteResource(IResource res) throws TeamRepositoryException {
	try {
		ICacheService cacheService = (ICacheService) getService(ICacheService.class);
		// The cache entry is removed before the repository delete, so if deleteItem throws, the
		// item remains but the next URI lookup queries it again.
		cacheService.remove(RES_CACHE_KEY, res.getUri());
	} catch (TimeoutException e) {
		// ignore
	}
	this.itemService.deleteItem(res);
    }
    
    public void deleteResourceByHandle(IItemHandle itemHandle) throws TeamRepositoryException {
	IResource res = null;
	// A Resource passed as its own handle is deleted as is, without a fetch; any other handle is
	// fetched first, and a missing item is silently skipped.
	if (itemHandle instanceof Resource) {
	    res = (IResource) itemHandle;
	} else {
	    try {
		res = getResourceByHandle(itemHandle);
	    } catch (HttpNotFoundException e) {
		// nothing to delete
	    }
	}
	if (res != null) {
	    deleteResource(res);
	}
    }

    public void deleteResources(IItem[] resources) throws TeamRepositoryException {
	// Deletes one at a time; a failure or a non-IResource element stops the loop, and the earlier
	// items stay deleted.
	for (IItem resource : resources) {
	    deleteResource((IResource) resource);
	}
    }
    
    public IContent createContentFromString(String data, String contentType) throws TeamRepositoryException {
	final IContentService contentService = (IContentService) getService(IContentService.class);
	final String characterEncoding = JRSConstants.DEFAULT_ENCODING;
	// The declared length is the byte count, not the character count, so multi-byte text is stored
	// in full.
	final int contentLength = data.getBytes().length;
	ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());	
	IContent content = contentService.storeContent2(contentType, characterEncoding, bais, contentLength, null);
	return content;
    }
    
    public void retrieveContent(IContent iContent, OutputStream out) throws TeamRepositoryException {
	final ICacheService cacheServ = (ICacheService)getService(ICacheService.class);
	try {
		// A cache hit is written straight to the caller; if that write fails, the content is
		// fetched again from the content service.
		byte[] cachedBytes = cacheServ.getBytes(CBYTES_CACHE_KEY, iContent.getContentId().getUuidValue());
		if (cachedBytes != null) {
			try {
				out.write(cachedBytes);
				return;
			} catch (IOException e) {
				// fall back to the content service
			}
		}
	} catch (TimeoutException e) {
		//ignore
	}
	// The whole content is buffered in memory so the same bytes can be cached and then written
	// out.
	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	final IContentService contentService = (IContentService) getService(IContentService.class);
	contentService.retrieveContent(iContent, baos);
	final byte[] contentBytes = baos.toByteArray();
	try {
		cacheServ.setBytes(CBYTES_CACHE_KEY, iContent.getContentId().getUuidValue(), contentBytes);
	} catch (TimeoutException e) {
		//ignore
	}	
	try {
		// Write failures to the caller's stream are swallowed, so the caller gets no error.
		out.write(contentBytes);
	} catch (IOException e) {
		//ignore
	}
    }

    public String retrieveContentAsString(IContent iContent) throws TeamRepositoryException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	retrieveContent(iContent, baos);
	try {
	    String encoding = iContent.getCharacterEncoding();
	    // Content with no recorded encoding is decoded with the platform default; an unsupported
	    // encoding name yields null.
	    if (encoding == null) return baos.toString();
	    return baos.toString(encoding);
	} catch (UnsupportedEncodingException e1) {
	    return null;
	}
    }

    public InputStream retrieveContentAsInputStream(IContent iContent) throws TeamRepositoryException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	retrieveContent(iContent, baos);
	// The stream is backed by a fully buffered copy, so the content repository is not kept open
	// while the caller reads.
	InputStream s = new ByteArrayInputStream(baos.toByteArray());
	return s;
    }
    
    public IContent saveContent(String contentType, String characterEncoding, InputStream inS, int byteSize) throws TeamRepositoryException {
	// The cache can only be filled if the stream can be rewound after storeContent2 consumes it;
	// otherwise content is stored but not cached.
	boolean cache = inS.markSupported();
	if (cache) inS.mark(Integer.MAX_VALUE); 
	final IContentService contentService = (IContentService) getService(IContentService.class);
	IContent content = contentService.storeContent2(contentType, characterEncoding, inS, byteSize, null);
	if (cache) {
		try {
			inS.reset();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies at most byteSize bytes: with byteSize 3 the checks see 3, 2 and 1 and then
			// stop at 0. available() is tested first, so byteSize is not decremented once the
			// stream is drained.
			while (inS.available() > 0 && byteSize-- > 0) {
				baos.write(inS.read());
			}
			ICacheService cacheServ = (ICacheService)getService(ICacheService.class);		
			try {
				cacheServ.setBytes(CBYTES_CACHE_KEY, content.getContentId().getUuidValue(), baos.toByteArray());
			} catch (TimeoutException e) {
				//ignore
			}
		} catch (IOException e) {
			//ignore
		}
		
	}
	return content;
    }
    
    public IContent saveContentFromString(String contentType, String encoding, String content) throws TeamRepositoryException {	 
	IContentService contentService = (IContentService) getService(IContentService.class);
	// The bytes stored and the bytes cached come from the same array, so a later retrieveContent
	// hit returns exactly what was saved.
	byte[] contentBytes = content.getBytes();
	ByteArrayInputStream inS = new ByteArrayInputStream(contentBytes);
	IContent c = contentService.storeContent2(contentType, encoding, inS, contentBytes.length, null);	
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    baos.write(contentBytes);
	    ICacheService cacheServ = (ICacheService)getService(ICacheService.class);		
	    cacheServ.setBytes(CBYTES_CACHE_KEY, c.getContentId().getUuidValue(), baos.toByteArray());
	} catch (IOException e) {
	    //ignore
	} catch (TimeoutException e) {
	    //ignore
	}
	return c;	    
    }
    
    /**
     * Archiving, like every collection and entry method below, goes through the resource method
     * and casts the result, so a mismatched stored type surfaces as a ClassCastException.
     */
    public IAtomCollection archiveCollection(IAtomCollection res) throws HttpConflictException, TeamRepositoryException {
	return (IAtomCollection) archiveResource(res);
    }
    
    public IAtomEntry archiveEntry(IAtomEntry res) throws HttpConflictException, TeamRepositoryException {
	return (IAtomEntry) archiveResource(res);
    }
    
    /**
     * Same steps as createResource, for a collection.
     */
    public IAtomCollection createCollection() {
	AtomCollection res = JrsFactory.eINSTANCE.createAtomCollection();
	res = (AtomCollection) res.getWorkingCopy();
	res.setCreated(new Timestamp(System.currentTimeMillis()));
	res.setCreator(getAuthenticatedContributor());
	return res;
    }
    
    public IAtomEntry createEntry() {
	AtomEntry res = JrsFactory.eINSTANCE.createAtomEntry();
	res = (AtomEntry) res.getWorkingCopy();
	res.setCreated(new Timestamp(System.currentTimeMillis()));
	res.setCreator(getAuthenticatedContributor());
	return res;
    }
    
    public void deleteCollection(IAtomCollection col) throws TeamRepositoryException {
	// Goes through deleteResource, so the cache entry is cleared first.
	deleteResource(col);
    }
    
    public void deleteEntry(IAtomEntry entry) throws TeamRepositoryException {
	deleteResource(entry);
    }
    
    public IAtomCollection getCollectionByHandle(IItemHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	return (IAtomCollection) getResourceByHandle(itemHandle);
    }
    
    public IAtomCollection getCollectionByUri(String uri) throws HttpNotFoundException, TeamRepositoryException {
	// Uses the cached URI lookup, which can return an entry; the cast then fails.
	return (IAtomCollection) getResourceByUri(uri);
    }
    
    public IAtomCollection getCollectionStateByHandle(IAuditableHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	return (IAtomCollection) getResourceStateByHandle(itemHandle);
    }
    
    public IAtomEntry getEntryByHandle(IItemHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	return (IAtomEntry) getResourceByHandle(itemHandle);
    }
    
    public IAtomEntry getEntryByUri(String uri) throws HttpNotFoundException, TeamRepositoryException {
	// Same URI lookup and cache as getCollectionByUri.
	return (IAtomEntry) getResourceByUri(uri);
    }
    
    public IAtomEntry getEntryStateByHandle(IAuditableHandle itemHandle) throws HttpNotFoundException, TeamRepositoryException {
	return (IAtomEntry) getResourceStateByHandle(itemHandle);
    }
    
    public IAtomCollection saveCollection(IAtomCollection res) throws HttpConflictException, TeamRepositoryException {
	// Gets the same conflict mapping and cache update as saveResource.
	return (IAtomCollection) saveResource(res);
    }
    
    public IAtomEntry saveEntry(IAtomEntry res) throws HttpConflictException, TeamRepositoryException {
	return (IAtomEntry) saveResource(res);
    }
        
}
