package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Used by {@link RemoteLinkService}
 */
class ConstraintChecker {

    // This class keeps track of link types which we have checked, together with the resulting
    // denial message (empty when modification is allowed).
    
    private static final char NEW_LINE = '\n';
    private static final char INDENT = '\t';

    /**
     * Null means the requester is a remote client; otherwise it is compared against the component
     * that defines a constrained link type.
     */
    private final String componentId;
    
    /**
     *  component ID which may be null indicating check is to be for remote client
     */
    public ConstraintChecker(String componentId) {
        this.componentId = componentId;
    }
    
    /**
     * Determine what if any permissions exist for the link type associated with the
     * specified link
     *
     * @param mustBeRegistered do we require that the link type for this link
     * is known by the repository service
     */
    public void checkComponentPermission(UUID linkItemId, IRepositoryItemService repoSvc, boolean mustBeRegistered) throws TeamRepositoryException {
        
    	
    	// Retrieve the link (which must exist)
    	IItemHandle h = ILink.ITEM_TYPE.createItemHandle(linkItemId, null);
		// The link must exist; the fetched item is cast to AuditableLink to read its link type ID.
		AuditableLink link = (AuditableLink)repoSvc.fetchItem(h, IRepositoryItemService.COMPLETE);
		String linkTypeId = link.getLinkTypeId();
		checkComponentPermission(linkTypeId, mustBeRegistered);

    }

	/**
	 * Determine what if any permissions exist for operating against links of the
	 * specified type
	 *
	 * @param linkTypeId
	 * @param mustBeRegistered do we require that the link type for this link
	 * is known by the repository service
	 */
    public void checkComponentPermission(String linkTypeId, boolean mustBeRegistered) throws InternalRepositoryException {
        // Cached per link type ID: null means not yet checked, an empty string means allowed, any
        // other text is the denial message to throw.
        String msg = ConstraintChecker.this.okToTouch.get(linkTypeId);
        if (msg == null) {
	        msg = ""; // by default, all link types are implicitly accessible
	        
	        // Now search the link type registry to locate the link type
	        ILinkType linkType = null;
	        try {
	            // This code treats IllegalArgumentException as an unregistered link type; linkType
	            // then stays null.
	            linkType = LinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
	        } catch (IllegalArgumentException e) {
	          // When registration is not required, an unregistered type falls through as
	          // accessible and an empty message is cached for it. The registration failure below
	          // is thrown before caching, so it is never stored.
	          if (mustBeRegistered) {
		          StringBuffer buffer = new StringBuffer(150);
		          buffer.append("Link type must be registered."); //$NON-NLS-1$
		          buffer.append(NEW_LINE).append(INDENT);
		          msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[0]); //$NON-NLS-1$
		          buffer.append(msg);
		          buffer.append(NEW_LINE).append(INDENT);
		          msg = NLS.bind("Requesting Component:  {0}", this.componentId, new Object[0]); //$NON-NLS-1$
		          buffer.append(msg);
		          msg = buffer.toString();
		          throw new InternalRepositoryException(msg);

	          
	          }
	        }
	        
            // Unconstrained types keep the empty message and are always allowed.
            if (linkType != null && linkType.isConstrained()) {
              String linkTypeComponentId = linkType.getComponentId();
              // This early return skips the cache, so such types are looked up in the registry
              // again on every call.
              if (linkTypeComponentId == null) {
                // The link type is not associated with a component, other components, including the remote client, may access.
                return;
              } else if (this.componentId == null) {
                  // A remote client may never modify a constrained type that has a defining
                  // component; this denial is cached.
                  StringBuffer buffer = new StringBuffer(150);
                  buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                  buffer.append(NEW_LINE).append(INDENT);
                  msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[0]); //$NON-NLS-1$
                  buffer.append(msg);
                  buffer.append(NEW_LINE).append(INDENT);
                  msg = NLS.bind("Defining Component: {0}", linkTypeComponentId, new Object[0]); //$NON-NLS-1$
                  buffer.append(msg);
                  buffer.append(NEW_LINE).append(INDENT);
                  buffer.append("Requestor:  remote client");  //$NON-NLS-1$
                  msg = buffer.toString();
              } else if (linkTypeComponentId.equals(this.componentId)) {
                // The link type is associated with a component and the requesting component is the defining component, don't throw Exception
              } else {
                // we are an internal client of the server attempting to modify a link of a type defined by a different component
                
                StringBuffer buffer = new StringBuffer(150);
                buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                buffer.append(NEW_LINE).append(INDENT);
                msg = NLS.bind("Link Type: {0}", linkTypeId, new Object[0]); //$NON-NLS-1$
                buffer.append(msg);
                buffer.append(NEW_LINE).append(INDENT);
                msg = NLS.bind("Defining Component: {0}", linkTypeComponentId, new Object[0]); //$NON-NLS-1$
                buffer.append(msg);
                buffer.append(NEW_LINE).append(INDENT);
                msg = NLS.bind("Requesting Component: {0}", this.componentId, new Object[0]); //$NON-NLS-1$
                buffer.append(msg);
                msg = buffer.toString();
              }
            }
            // Concurrent callers may evaluate the same type; the first stored message wins so
            // every caller reports the same result.
            String existingMsg = ConstraintChecker.this.okToTouch.putIfAbsent(linkTypeId, msg);
            if (existingMsg != null) {
                msg = existingMsg;
            }
        }
        // Throws both freshly built and cached denials.
        if (msg.length() > 0) {
          throw new InternalRepositoryException(msg);
        }  
    }
    
    /**
     * Determine what if any permissions exist for operating against links of the
     * specified type
     *
     * @param links the link handles for which there is an operation upon
     * @param querySvc the query service with which to perform a search for the link types
     * @param mustBeRegistered do we require that each link type for this link
     * is known by the repository service
     */
    public void checkComponentPermission(ILinkHandle[] links, IServerQueryService querySvc, boolean mustBeRegistered) throws TeamRepositoryException {
        // Determine each distinct type associated with the links
    	
    	Set<String> linkTypes = new HashSet<String>();
    	
    	// Query the link types in pages of at most 50 links
    	int pageSize = 50;
    	// Example with 120 links: pages [0,50), [50,100) and [100,120). An empty array runs no
    	// query and checks nothing.
    	for (int start = 0; start < links.length; start += pageSize) {
    		int beyond = start + pageSize;
    		if (beyond > links.length) {
    			beyond = links.length;
    		}
    		determineLinkTypes(links, start, beyond, linkTypes, querySvc);
    	}
    	
    	// Each distinct type is checked once, and only after all pages are queried, so any denied
    	// type rejects the whole batch.
    	for (String linkTypeId : linkTypes) {
    		checkComponentPermission(linkTypeId, mustBeRegistered);
    	}
    }
    
    /**
     * Determine the link types of the specified links.
     * @param links
     * @param start the array index of the first link for which we are to consider permissions.  Never negative.
     * @param beyond the array index beyond the last link for which we are to consider permissions.  Never negative or greater than links.length
     * @param linkTypes the accumulation of unique link types to which the links of interest are associated
     * @param querySvc
     * @throws TeamRepositoryException 
     */
    private void determineLinkTypes(ILinkHandle[] links, int start, int beyond, Set<String> linkTypes, IServerQueryService querySvc) throws TeamRepositoryException {
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;     
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        
        List<Object> queryParams = new ArrayList<Object>();
        // One placeholder per link in this page, indexed from zero.
        IItemHandleInputArg[] placeholders = new IItemHandleInputArg[beyond - start];
        for (int ndx = start; ndx < beyond; ndx++) {
        	ILinkHandle handle = links[ndx];
        	// Parameters are added in the same order as the placeholders they bind to.
        	queryParams.add(handle);
        	IItemHandleInputArg placeholder = query.newItemHandleArg(); // allocate one placeholder argument for each link
        	placeholders[ndx - start] = placeholder;
        }
        // the query will return rows containing at most one link type per row (no guarantee of distinctness)
        IPredicate inPred = model._in(placeholders);
        query.filter(inPred);
        // The only selected column, read below as column 0.
        query.select(model.name());
        IDataQueryResult result = null;
        try {
            result = querySvc.queryData(query, queryParams.toArray());
            while (result.hasNext()) {
                IDataRow row = result.nextDataRow();
                String linkTypeId = row.getString(0);
                linkTypes.add(linkTypeId);
             }
        }
        finally {
            // Closes the result even if reading a row throws.
            if(result != null) {
                result.close();
            }
        }
    }
    
    // caches, per link type ID, the message to report on modification (empty when modification is allowed)
    private final ConcurrentMap<String, String> okToTouch = new ConcurrentHashMap<String, String>();
}
