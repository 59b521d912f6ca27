/*
 * Creates the resources for a POST into a parent resource and saves them. Depending on the
 * request, it builds an entry alone, a feed plus an entry describing it, or stored content plus a
 * media entry. It then checks the requested owning team, applies ownership and copies ancestry
 * from the parent feed. Media is saved before the entry, with retries on URI conflicts, and
 * failures are mapped to HTTP statuses. The saved objects end up in savedEntry and savedMedia,
 * which the change event, the index event and the operation's response writer read after perform
 * returns.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSCollectionResourceService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

class AtomCollectionService$12$1 extends AtomCollectionService.CreateAction
    {
	/**
	 * The resource posted to; each naming step below uses the collection's naming when it is an
	 * AtomCollection and access$14 otherwise.
	 */
	final private Resource parent;
        final AtomCollectionService$12 operation;
        
        AtomCollectionService$12$1(
            AtomCollectionService$12 operation, 
            AtomCollectionService x0, 
            Resource parent )
        {
            // The CreateAction part is bound to service x0; operation supplies the request,
            // response and URI.
            x0.super();
            this.operation = operation;
			this.parent = parent;
        }
        
        public void perform() throws JRSException {
            AtomEntry newEntry = null;
            Resource media = null;
            // Computed once from the request URI and given to every resource created here; it is
            // also used below to find the feed whose ancestors are copied.
            String collectionUri = operation.outer.getParentUri(operation.uri);

            try {
                String slugValue = operation.request.getHeader( "Slug" ); //$NON-NLS-1$

                // A missing Slug header becomes an empty string so the naming calls get a non-null
                // value.
                if( slugValue == null )
                    slugValue = ""; //$NON-NLS-1$

				String slug = null;
				// only a collection parent supplies a name segment
				if(parent instanceof AtomCollection)
				{
					// Only a collection parent yields a name segment; otherwise slug stays null,
					// and each URI comes from access$14 with the raw slug value instead.
					slug = operation.outer.calculateNewNameSegment((AtomCollection)parent, slugValue);
				}
                // An entry document produces only newEntry; media stays null, so the media
                // handling below is skipped for it.
                if( operation.outer.isEntryRequest( operation.request ) )
					{
						String entryUri;
						if(parent instanceof AtomCollection)
						{
							// entry should be created as child of the parent feed
							entryUri = operation.outer.calculateNewEntryUri((AtomCollection)parent,slug);
						}
						else
						{
							entryUri = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" );
						}
                        newEntry = operation.outer.prepareNewEntry( entryUri, collectionUri, operation.request );
                    }
                else if( operation.outer.isCollectionRequest( operation.request ) )
                    { 
						String feedUri;
						if(parent instanceof AtomCollection)
						{
							// feed should be created as child of the parent feed
							feedUri = operation.outer.calculateNewMediaUri((AtomCollection)parent,slug);
						}
						else
						{
							feedUri = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 
						}
                        // A collection document yields a feed as the media resource, plus an entry
                        // that points at it by absolute URI with the collection content type.
                        media = operation.outer.createFeed( feedUri, 
                                                                 collectionUri, operation.request );

                        String collectionMediaUri = operation.outer.calculateAbsoluteUri( feedUri );
                        
                        newEntry = operation.outer.postMediaEntry(
                        		parent,
                                collectionUri,
                                operation.outer.getContributorName(),
                                AtomCollectionService.CONTENT_TYPE_COLLECTION,
                                collectionMediaUri,
                                slug,
                                media, 
                                operation.request);
                    }
                else
                {
                    // Any other body is stored as content first, using the request's type,
                    // character encoding, stream and length, and is then wrapped in a media
                    // resource.
                    IContentService contentService = (IContentService) operation.outer.getService( IContentService.class );

                    IContent content = contentService.storeContent2( operation.request.getContentType(),
                                                                     Http.getCharacterEncoding(operation.request),
                                                                     operation.request.getInputStream(),
                                                                     operation.request.getContentLength(),
                                                                     null );
					String resourceUri;
					if(parent instanceof AtomCollection)
					{
						// media resource should be created as child of the parent feed
						resourceUri = operation.outer.calculateNewMediaUri((AtomCollection)parent,slug);
					}
					else
					{
						resourceUri = AtomCollectionService.access$14( operation.outer, parent,  operation.request.getHeader( "Slug" ) , "" ); 
					}
                    media = operation.outer.postResource( content, resourceUri, collectionUri, operation.request );
					// The new media is checked against the parent collection before any entry for
					// it is built.
					operation.outer.validateContent( (AtomCollection)parent, media );
                    String contributorName = operation.outer.getContributorName();
                    String absoluteMediaUri = operation.outer.calculateAbsoluteUri( media.getUri() );

					String slugToUse = null;
					if(parent instanceof AtomCollection)
						slugToUse = slug;
                    newEntry = operation.outer.postMediaEntry( parent,
                                                               collectionUri, 
                                                               contributorName,
                                                               media.getContentType(), 
                                                               absoluteMediaUri,
                                                               slugToUse,
                                                               media, 
                                                               operation.request );
                }
				// Without an owner header, the owner defaults to the project area path, for
				// example "/jazz/projects/Alpha" for a project area named Alpha.
				String owningTeamUrl = operation.outer.getOwnerHeader(operation.request);
				IProjectArea processArea = operation.outer.getContainingProjectArea(operation.request);
				String defaultOwner = "/jazz/projects/" + processArea.getName();
				if(owningTeamUrl == null){
					owningTeamUrl = defaultOwner;
				}
				
				// A single-jurisdiction collection fixes ownership: if it has no context URI, only
				// the default owner is accepted; otherwise the owner must equal its context URI
				// exactly. With context "/x/TeamA" and no header, the default
				// "/jazz/projects/Alpha" differs, so the POST fails with 400.
				if ( parent instanceof AtomCollection  && "single".equals(((AtomCollection) parent).getJurisdictionManagement())){
					if((parent.getContextUri() == null) && !defaultOwner.equals(owningTeamUrl)){
						throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The parent collection does not have an owning team and is a single jurisdiction collection. The X-Owning-Team header should not be specified.");
					}
					if((parent.getContextUri() != null) && !owningTeamUrl.equals(parent.getContextUri())){
						throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The value of X-Owning-Team header must match the owning team of the collection.");
					}	
				}
				 				
				// setOwner signals failure by returning null, which is answered with 403 and
				// sub-status "10000"; the same check is applied to the media below.
				newEntry = (AtomEntry)operation.outer.setOwner(processArea, owningTeamUrl,newEntry);
				if (newEntry == null) //Insufficient permission or some other issue
					throw new JRSException( HttpServletResponse.SC_FORBIDDEN, "10000", "Insufficent Permission to Move Resource");

                IJRSResourceService resourceService = (IJRSResourceService) operation.outer.getService( IJRSResourceService.class );
                IJRSCollectionResourceService feedService = (IJRSCollectionResourceService) operation.outer.getService( IJRSCollectionResourceService.class );

					if (media != null)
					{
						// The media is linked to its entry before ownership is applied and before
						// saving, so the saved media carries the reference.
						media.setReferencedResource( newEntry );
						
						media = operation.outer.setOwner(processArea, owningTeamUrl,media);
						if (media == null) //Insufficient permission or some other issue
							throw new JRSException( HttpServletResponse.SC_FORBIDDEN, "10000", "Insufficent Permission to Move Resource");
						
						// Ancestry is copied only when the collection URI is non-empty; a parent
						// that cannot be found is only logged, and the POST continues.
						if (collectionUri != null && !collectionUri.equals(""))
						{
							IQueryService queryService = (IQueryService) operation.outer.getService( IQueryService.class ); 
							IItemHandle parentResourceHandle = Queries.queryForResourceByURI(
								queryService,
								operation.outer.getLog(),
								collectionUri ); 
							
							if (parentResourceHandle != null)
							{
								
								AtomCollection parentFeed = null;
								try {
									parentFeed = (AtomCollection)feedService.getCollectionByHandle(parentResourceHandle);
								} catch (HttpNotFoundException e) {}
								
								// Each ancestor of the parent feed is added to the new entry as a
								// fresh Ancestor with the same href, rather than as the feed's own
								// object.
								for( Object o : parentFeed.getAncestors() )
								{
									Ancestor ancestor = (Ancestor) o;
	
									Ancestor ancestorClone = JrsFactory.eINSTANCE.createAncestor();
									ancestorClone.setHref(ancestor.getHref());
									newEntry.getAncestors().add(ancestorClone);
									
								}
								// add the parent's parent as an ancestor
								if (parentFeed.getParent() != null && !parentFeed.getParent().equals(""))
								{
									// The feed's own parent is added to the media's ancestors, not
									// to the entry's.
									Ancestor ancestor = JrsFactory.eINSTANCE.createAncestor();
									ancestor.setHref(parentFeed.getParent());
									media.getAncestors().add(ancestor);
								}
							
							}
							else
								operation.outer.getLog().error(new StringBuilder().append("Parent could not be found ").append(collectionUri).toString());							
						}
						
						
						try{
							// Media is saved before the entry so that its ETag can be sent in
							// X-Media-ETag. On a URI conflict, new media and entry URIs are
							// calculated and both are saved. A second conflict repeats this once
							// more, and a third propagates to the handler below. Because the
							// retries also save the entry, savedEntry is already set afterwards.
							savedMedia = (Resource) resourceService.saveResource( media );	
							operation.response.setHeader( "X-Media-ETag",  operation.outer.getETag( savedMedia ) );
						} catch (HttpConflictException e1) {
							//Try a second time with a different media Uri
							try{
									String slugToUseDup = null;
									if(parent instanceof AtomCollection)
										slugToUseDup = operation.outer.calculateNewMediaUri((AtomCollection)parent,slug);
									else
										slugToUseDup = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 
										
									media.setUri(slugToUseDup);
									savedMedia = (Resource) resourceService.saveResource( media );	
									operation.response.setHeader( "X-Media-ETag",  operation.outer.getETag( savedMedia ) );
								
									if(parent instanceof AtomCollection)
										slugToUseDup = operation.outer.calculateNewEntryUri((AtomCollection)parent,slug);
									else
										slugToUseDup = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 
									
									newEntry.setUri(slugToUseDup);
									savedEntry = (Resource)resourceService.saveResource(newEntry);
									operation.outer.getLog().error("Retry succeeded.");								
							}catch (HttpConflictException e2)
							{
								//Try once more with newly calculated URIs
								String slugToUseDup = null;
								if(parent instanceof AtomCollection)
									slugToUseDup = operation.outer.calculateNewMediaUri((AtomCollection)parent,slug);
								else
									slugToUseDup = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 
									
								media.setUri(slugToUseDup);
								savedMedia = (Resource) resourceService.saveResource( media );	
								operation.response.setHeader( "X-Media-ETag",  operation.outer.getETag( savedMedia ) );
								
								if(parent instanceof AtomCollection)
									slugToUseDup = operation.outer.calculateNewEntryUri((AtomCollection)parent,slug);
								else
									slugToUseDup = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 
								
								newEntry.setUri(slugToUseDup);
								savedEntry = (Resource)resourceService.saveResource(newEntry);
								operation.outer.getLog().error("Retry succeeded.");
							}
						}
					}						
                	
					// savedEntry is still null when there was no media or the media saved on the
					// first try; in those cases the entry is saved here.
					if (savedEntry == null){
						try{
							savedEntry = (Resource)resourceService.saveResource(newEntry);
						}catch (InternalRepositoryException e){
							
							// Only a repository error caused by SQLException is treated as a URI
							// clash and retried once with a newly calculated entry URI; any other
							// cause is rethrown.
							if ((e.getCause() != null) && e.getCause() instanceof SQLException)
							{
								operation.outer.getLog().error("Problem with assigning URI to a posted entry, retrying");//$NON-NLS-1$
		                		String slugToUseFix = null;
		                		
		                		if(parent instanceof AtomCollection)
		    						slugToUseFix = operation.outer.calculateNewEntryUri((AtomCollection)parent,slug);
		    					else
		    						slugToUseFix = AtomCollectionService.access$14( operation.outer, parent,  slugValue , "" ); 

		                		newEntry.setUri( slugToUseFix);
								savedEntry = (Resource)resourceService.saveResource(newEntry);
		                		operation.outer.getLog().error("Retry succeeded.");//$NON-NLS-1$
							}else{
								throw e;
							}
						}
					}

            }
            catch( IOException e ) {
                // I/O failures, for example while reading the request body, become 500 after
                // logging.
                operation.outer.getLog().error( "An error occurred during POST.", e );//$NON-NLS-1$
                throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
            catch (JRSException e){
            	// Rethrown as is, so the status chosen where it was raised, such as 400 or 403
            	// above, reaches the client.
            	throw e;
            }
            catch (HttpConflictException e){
            	// Sub-status 20000 marks a naming conflict and is answered with 409; this covers a
            	// third clash in the media retries. Other conflicts become 500.
            	if (e.getSubStatusCode() == 20000)
            	{
            		operation.outer.getLog().error( "An error occurred during POST. Naming conflict, return 409.", e ); //$NON-NLS-1$
	                throw new JRSException( HttpServletResponse.SC_CONFLICT );
            	}
            	else
            	{
					operation.outer.getLog().error( "An error occurred during POST.", e ); //$NON-NLS-1$
					throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            	}
            }
            catch (TeamRepositoryException e)
			{
            	operation.outer.getLog().error( "An error occurred during POST.", e ); //$NON-NLS-1$
            	throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );	
			}
            catch (IllegalArgumentException e) {
            	// Invalid-argument errors become 400 with their message.
            	throw new JRSException( HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
            }
        }

        /**
         * The returned event reads savedEntry and savedMedia when it is recorded, so it reflects
         * the state perform left.
         */
        public IJRSChangeEvent getChangeEvent() {
            return new AtomCollectionService$12$1$1( this );
        }

        public IJRSIndexEvent getIndexEvent() {
            return new AtomCollectionService$12$1$2( this );
        }

		/**
		 * Left empty: the operation writes the 201 response from savedEntry and savedMedia itself.
		 */
		public void writeResponse() throws TeamRepositoryException, IOException {
			
		}
    }
