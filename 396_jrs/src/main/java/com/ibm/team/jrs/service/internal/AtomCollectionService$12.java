/*
 * Handles a POST to a collection. prepareOperation loads the collection at the request URI and
 * checks conditional headers, content type and slug. It then builds one create action and queues
 * it, and perform runs the queued actions in order. The change and index events combine the
 * non-null events of every queued action. writeResponse answers 201 with the entry the create
 * action saved, so it needs perform to have run.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.operations.ResourceAction;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class AtomCollectionService$12 extends AbstractResourceService.Operation
    {
		/**
		 * perform runs these actions in insertion order; prepareOperation adds exactly one.
		 */
		List<ResourceAction> actions = new ArrayList<ResourceAction>();
        final AtomCollectionService outer;
        /**
         * Kept separately from actions so that writeResponse can read its savedEntry and
         * savedMedia.
         */
        AtomCollectionService.CreateAction createAction;
        
        AtomCollectionService$12(
            final AtomCollectionService outer, 
            AbstractResourceService x0, 
            String x1, 
            HttpServletRequest x2, 
            HttpServletResponse x3 )
        {
            x0.super( x1, x2, x3 );
            this.outer = outer;
        }

	    protected IJRSChangeEvent getChangeEvent() {

			// Actions without a change event are skipped; with no actions, the compound event is
			// simply empty.
			CompoundChangeEvent ret = new CompoundChangeEvent();
				
				for (ResourceAction action : this.actions){
					IJRSChangeEvent event = action.getChangeEvent();
					if (event!= null)
						ret.add(event);
					
				}
				
			return ret;
		}
    
	    
	    protected IJRSIndexEvent getIndexEvent() {
	       CompoundIndexEvent ret = new CompoundIndexEvent();
			
			for (ResourceAction action : this.actions){
				IJRSIndexEvent event = action.getIndexEvent();
				if (event != null)
					ret.add(event);
				
			}
			
        return ret;
	    }                                              
        
        protected void perform() throws TeamRepositoryException {
        	for (ResourceAction action : this.actions){
        		action.perform();
        	}
        }
        
        protected void prepareOperation() throws TeamRepositoryException {
            try
            {
				AtomCollection parent = (AtomCollection) outer.getResource( this.uri );
				// A missing target collection is answered with 404 before any other check.
				if(parent == null)
					throw new JRSException(HttpServletResponse.SC_NOT_FOUND);
				Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(this.request, parent, false, null);
				// A failed conditional-request check is logged and answered with the status and
				// message the validation produced.
				if (!valid.isValid()){
            		outer.getLog().error(new StringBuilder().append("POST returning ").append(valid.statusCode).append(": ").append(valid.message).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	            	throw new JRSException( valid.statusCode, valid.message);		
				}
				outer.validateContentType( this.request, parent );
				// An IllegalArgumentException from these checks is logged as an invalid slug and
				// answered with 400.
				validateSlug(this.request, parent);
				this.createAction = createEntry( parent ); 
			
				actions.add(createAction);
			
            }
            catch (JRSException e){
            	// Status codes chosen above are passed through; other repository errors become
            	// 500.
            	throw e;
            }
        	catch( TeamRepositoryException e ) {
            	outer.getLog().error( "An error occurred during POST.", e );//$NON-NLS-1$
                throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );                
            }
        	catch (IllegalArgumentException e){
        		outer.getLog().error( "An invalid slug was provided during POST.", e );//$NON-NLS-1$
        		throw new JRSException( HttpServletResponse.SC_BAD_REQUEST );
        	}
        }
        
        private void validateSlug(HttpServletRequest request,AtomCollection parent) throws JRSException {
        	MemberNamingStrategy naming;
				naming = outer.getNamingStrategy(parent);
				naming.validateSlug(request.getHeader( "Slug" ));
			
			
		}


        protected AtomCollectionService.CreateAction createEntry( Resource parent ) {
            return new AtomCollectionService$12$1( this, this.outer, parent );
        }
        

        
        /**
         * Location, ETag, Last-Modified and status are set before the body is written, since
         * servlet headers cannot change once the output is committed.
         */
        protected void writeResponse( AtomEntry entry, Resource savedMedia ) throws TeamRepositoryException {

        	Http.setAbsLocation( this.response, entry.getUri() );
			HttpResourceUtil.setETag(response, entry);
			HttpResourceUtil.setLastModified(response, entry);
            this.response.setStatus( HttpServletResponse.SC_CREATED );
            try {
				outer.writeAtomEntry( entry, savedMedia, this.response.getOutputStream(), null );
			} catch (IOException e) {
            	throw new TeamRepositoryException("An error occurred while writing the entry response on POST.", e);//$NON-NLS-1$
			}
        }
        
        protected void writeResponse(HttpServletResponse response) throws TeamRepositoryException {
				// Reads the results of the create action, so perform must have completed;
				// savedEntry is cast to AtomEntry.
				writeResponse( (AtomEntry) this.createAction.savedEntry, this.createAction.savedMedia );
        }
    }
