/*
 * Implements an HTTP PUT against the Atom store. prepareOperation resolves the target resource and
 * decides whether the request updates an entry, a collection or plain content. It then stores one
 * ResourceAction built by the matching builder method. perform, getChangeEvent, getIndexEvent and
 * writeResponse only delegate to that stored action, so they rely on prepareOperation having run
 * first. Collection and plain-content updates look up the entry that owns the target, so that the
 * action receives the entry and its containing feed as context.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.operations.ResourceAction;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSCollectionResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

	class AtomCollectionService$11 extends AbstractResourceService.PutOperation {
	    /**
	     * Set by prepareOperation and read by every later step of the operation; it stays null
	     * until then.
	     */
	    protected ResourceAction action;
	    final AtomCollectionService outer;
	    
	    AtomCollectionService$11(
	        AtomCollectionService outer, 
	        AbstractResourceService x0, 
	        String x1, 
	        HttpServletRequest x2, 
	        HttpServletResponse x3)
	    {
	        // The PutOperation part is bound to x0 and receives the URI, request and response;
	        // outer is kept for service lookups, logging and resource access.
	        x0.super(x1, x2, x3);
	        this.outer = outer;
	    }
	    
	    protected void prepareOperation() throws TeamRepositoryException {
	        Resource target;
	        try {
	            // A null target is accepted here; the entry and collection branches below treat it
	            // like an archived resource.
	            target = this.resolveTarget();
	        }
	        catch(IOException e) {
	            // I/O failures while resolving the target are logged with their cause and reported
	            // to the client only as 500.
	            outer.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
	            throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
	        }
	        
	        IJRSCollectionResourceService resourceService = (IJRSCollectionResourceService) outer.getService( IJRSCollectionResourceService.class );
	        IQueryService queryService = (IQueryService) outer.getService( IQueryService.class ); 
	        Log log = outer.getLog();
	    
	        // Figure out what kind of content we're updating: entry, feed,
	        // resource.
	        
	        if( outer.isEntryRequest( this.request ) )
	        {
	            // The content is an Entry.
	            if( target == null || target.isArchived() )
	                this.action = opaqueEntryPUT(target); 
	            else
	            {
	                // An entry is updated in the context of its parent feed; if that feed cannot
	                // be found, the update falls back to the opaque form.
	                AtomCollection parent = (AtomCollection) outer.getResource( target.getParent() );
	                
	                if( parent != null )
	                    this.action = entryPUT( target, parent );
	                else
	                    this.action = opaqueEntryPUT( target );
	            }
	        }
	        else if( outer.isCollectionRequest( this.request ) ) {
	            if (target == null || target.isArchived()){
	                // No live resource exists at the URI, so there is no owning entry to look up
	                // and collectionPUT gets null context.
	                this.action = collectionPUT((AtomCollection)target, null, null);
	            }
	            else if (!(target instanceof AtomCollection)){
	                // Reached when a live resource that is not a collection would be replaced by a
	                // collection document; the request is rejected with 400.
	                throw new JRSException( 400, "An Atom collection or entry cannot be overwritten with another type of resource on this server." ); //$NON-NLS-1$
	            }
	            else{
					AtomCollection parentCollection = (AtomCollection)target;
	                
	                // Runs before the owning-entry query, so a rejected access check ends the PUT
	                // without further lookups.
	                outer.validateAccessForMultipleJurisdictionCollection(parentCollection);
	                
	                // A collection that has no owning entry is updated alone; otherwise its entry
	                // and the feed containing that entry are passed to collectionPUT.
	                IAtomEntryHandle parentEntryHandle = Queries.queryForOwningEntry( queryService, log, target );
	                if (parentEntryHandle == null){
	                    this.action = collectionPUT((AtomCollection)target, null, null);
	                }
	                else{
	                    AtomEntry parentEntry = null;
						try {
							parentEntry = (AtomEntry)resourceService.getEntryByHandle( parentEntryHandle );
						} catch (HttpNotFoundException e) {}
						AtomCollection parentFeed = (AtomCollection) outer.getResource(
								parentEntry.getParent() );
						
	                    this.action = collectionPUT((AtomCollection)target, parentEntry, parentFeed);
	                }
	            }        
	        }
	        else{
	            // Neither an entry nor a collection document was sent, so the body is plain
	            // content; it must not replace an existing Atom collection or entry.
	            if( (target instanceof AtomCollection) || (target instanceof AtomEntry) )
					throw new JRSException( 400, "An Atom collection or entry cannot be overwritten with another type of resource on this server." ); //$NON-NLS-1$
	            {
	                // The content is a resource that is not a representation of 
	                // a feed or entry.
	                // Look up the corresponding entry using a query.
	
	                IAtomEntryHandle queryResultHandle = Queries.queryForOwningEntry( queryService, log, target );
	
	                // The plain resource's owning entry is found by query and then loaded,
	                // together with the feed that contains it.
	                AtomEntry queryResult = null;
					try {
						queryResult = (AtomEntry)resourceService.getEntryByHandle( queryResultHandle );
					} catch (HttpNotFoundException e) {}
	
	                AtomCollection queryResultParent = (AtomCollection) outer.getResource( queryResult.getParent() );               
	                
	                // The content type is checked against the feed holding the owning entry, not
	                // against the target resource.
	                outer.validateContentType( this.request, queryResultParent );
	
	                this.action = mediaPUT( target, queryResult, queryResultParent );
	            }
	        }
	    }
	    
	    protected void perform() throws TeamRepositoryException {
	        this.action.perform();
	    }
	    
	    protected IJRSChangeEvent getChangeEvent() {
	        return this.action.getChangeEvent();
	    }
	    
	    protected IJRSIndexEvent getIndexEvent() {
	        return this.action.getIndexEvent();
	    }
	    
	    /**
	     * Null parentEntry and parentFeed mean the collection has no owning entry.
	     */
	    protected ResourceAction collectionPUT( final AtomCollection target, final AtomEntry parentEntry, final AtomCollection parentFeed ) throws JRSException{
	    	return new AtomCollectionService$11$1( this, target, parentEntry, parentFeed );
	    }
	    
	    // The PUT request is targeted at a resource without an entry.
	    protected ResourceAction opaqueEntryPUT( final Resource target ) throws JRSException
	    {
	        return new AtomCollectionService$11$2( this, this.outer, target );
	    }
	
	    // The PUT request is targeted at an Atom entry resource.
	    protected ResourceAction entryPUT( final Resource target, final Resource containingFeed )
	    {
	        return new AtomCollectionService$11$3( this, this.outer, target );
	    }

	    // The PUT request is targeted at a resource with an entry.
	    protected ResourceAction mediaPUT( final Resource target,
	                                            final AtomEntry containingEntry,
	                                            final Resource containingFeed )
	    {
	        // The constructor takes the feed before the entry, the reverse of this method's
	        // parameter order.
	        return new AtomCollectionService$11$4( this, this.outer, target, containingFeed, containingEntry );
	    }
	    
	    
	    /**
	     * The action writes its own response; an I/O failure is logged and turned into a 500, as
	     * in prepareOperation.
	     */
	    protected void writeResponse( HttpServletResponse response ) throws TeamRepositoryException {
			try {
				action.writeResponse();
			}
	        catch( IOException e )
	        {
	            outer.getLog().error( "An error occurred during PUT.", e ); //$NON-NLS-1$
	            throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
	        }
	   }
	   
	}
