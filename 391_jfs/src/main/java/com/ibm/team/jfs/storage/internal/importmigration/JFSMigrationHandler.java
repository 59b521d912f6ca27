/*
 * Customizes repository export and import of resources and storage areas during migration. On
 * import, preSave runs once per item. Its first call reads configuration (ignored content types,
 * per-area content types whose older revisions are kept, the migration mode and baseline
 * handling). After that it keeps each resource, drops it by returning null, or diverts a baseline
 * into a migration directory through parseBaselineInformation. On export, shouldExportItemHistory
 * uses a separate, lazily parsed list of storage areas to decide whether a resource's revision
 * history is exported. Baseline parsing reuses a lazily created pool of namespace-aware SAX
 * readers with external entity resolution turned off.
 */
package com.ibm.team.jfs.storage.internal.importmigration;

import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.indexing.service.internal.rdf.BaselineInformationModel;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.BaselinesUtil;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

public class JFSMigrationHandler extends AbstractMigrationHandler {
	/**
	 * Empty-array sentinel meaning "no history filter"; shouldExportItemHistory tests it by
	 * identity, so it must be assigned as this same instance and never replaced by another empty
	 * array.
	 */
	private static final String[] EXPORT_ALL_REVISIONS = new String[0];
	private static final String repositoryNameSpace = "com.ibm.team.repository"; //$NON-NLS-1$
	/**
	 * Read once when the class loads; when set, it replaces the model-version test in initialize,
	 * and the 2.0 to 3.0 mode is then on only if its trimmed value is "true".
	 */
	private static final String TEST_MIGRATION_FROM_20_TO_30 = System.getProperty("testMigrationFrom20To30");
	
	/**
	 * Stores the value of the configuration property <code>exportFilterHistoryInStorageAreas</code>
	 * of the migration service.
	 */
	private String[] exportCurrentRevisionOnlyInStorageAreas;
	
	/**
	 * Stores the value of the configuration property <code>excludedContentTypes</code>
	 * of the migration service.
	 */
	private String[] ignoredContentTypes = new String[0];
	
	/**
	 * Stores the value of the configuration property <code>importRevisionsWithContentType</code>
	 * of the migration service.
	 */
    private Map <String,Set<String>> importResourceRevisionsWithContentType = new HashMap<String,Set<String>>(3);
	/**
	 * Stays null until initialize runs, so preSave uses it as the "not yet initialized" flag.
	 */
	private IMigrationInfoService migrationService = null;
	
	// The following fields are used to parse the RDF and XML content of the Baselines during the
	//	2.0 to 3.0 migration. The XMLReader pool is created lazily and reused when parsing 
	// 	multiple Baseline contents.
	private PooledXmlReader xmlReaderPool;
	/**
	 * Null unless baselines are imported and the directory was created; parseBaselineInformation
	 * saves parsed baseline models here.
	 */
	private File baselinesMigrationDir;
    private boolean migrationFrom20To30;
    private boolean shouldImportBaselines;
	private String exportedModelVersion;
    protected static Log LOGGER = LogFactory.getLog(JFSMigrationHandler.class);
    
    private PooledXmlReader getReaderPool()
    {
    	// The pool is built on the first call and the same instance is returned afterwards.
    	if ( xmlReaderPool == null ) {
	    	SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);

			xmlReaderPool = new PooledXmlReader(factory)
			{
				@Override
				protected XMLReader createNewReader() throws SAXException, ParserConfigurationException
				{
					XMLReader reader = super.createNewReader();
					// Every reader in the pool gets the empty entity resolver and has external
					// general and parameter entities and DTD URI resolution disabled, so parsing
					// baseline content does not fetch outside resources.
					reader.setEntityResolver(new EmptyEntityResolver());
					// Turn off external entity RESOLUTION
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespaces", true);	//$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);	//$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);	//$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/validation", false);	//$NON-NLS-1$
					try
					{
						// This feature is optional: a parser that does not recognize it is used
						// without it rather than failing reader creation.
						reader.setFeature("http://xml.org/sax/features/xmlns-uris", true);	
					}
					catch (SAXNotRecognizedException e)
					{/* continue without xmlns-uri support in the event the  default parser doesn't support the feature */}						
						
					return reader;
				}
			};
    	}
    	
    	return xmlReaderPool;
    }
	
	private void initialize() {
		// Comma-separated list whose entries are trimmed; a missing property gives an empty list,
		// e.g. " a/x , b/y" becomes ["a/x", "b/y"].
		String excludedListString = getStringConfigProperty("excludedContentTypes");
		String [] contentTypesList = new String [0];
		if(excludedListString != null)
			 contentTypesList = excludedListString.split(",");
        
		ignoredContentTypes = new String[contentTypesList.length];
		for(int i = 0; i < contentTypesList.length; i++)
			ignoredContentTypes[i] = contentTypesList[i].trim();
		
		initializeImportRevisionsWithContentTypeMap();
		
		// Assigning migrationService here marks initialization as done for later preSave calls.
		migrationService = (IMigrationInfoService) getService(IMigrationInfoService.class);
		
        exportedModelVersion =  migrationService.getExportedModelVersion(repositoryNameSpace);
        
        // Without the system property, the 2.0 to 3.0 mode is on exactly when the exported
        // repository model version string is "15".
        migrationFrom20To30 = TEST_MIGRATION_FROM_20_TO_30 == null ? 
        		exportedModelVersion.equals("15") :
        			TEST_MIGRATION_FROM_20_TO_30.trim().equals("true");
		
        // The two recent-feed content types become the default ignore list only when no
        // excludedContentTypes were configured; a configured list fully replaces them.
        if ( ignoredContentTypes.length == 0 && migrationFrom20To30 ) {
        	// unless there is a value set for the ingoredContentTypes we will always filter out the recent feeds 
        	// when migrating from 2.0 to 3.0
        	ignoredContentTypes = new String[2];
        	ignoredContentTypes[0] = "application/x-com.ibm.rdm.recentfeeds.recentartifactsfeed+xml";
        	ignoredContentTypes[1] = "application/x-com.ibm.rdm.recentfeeds.recentcommentsfeed+xml";
        }
		
		if ( migrationFrom20To30 ) {
			// A missing or non-"true" includeBaselines parameter parses as false, so baselines are
			// then imported like any other resource.
			String includeBaselinesString = (String) getMigrationParameters().get("includeBaselines");	
			shouldImportBaselines = Boolean.parseBoolean(includeBaselinesString);
			if (shouldImportBaselines)
			{
				baselinesMigrationDir = BaselinesUtil.createMigrationDir(((IProvisionService) getService(IProvisionService.class)).getContextConfigurationUrl(), getLog());
				// If the migration directory cannot be created, baseline diversion is switched off
				// and baselines go through the normal filters.
				if ( baselinesMigrationDir == null ) 
					shouldImportBaselines= false;
			}
		}
	}
	
	/**
	 * Parse the importResourceRevisionsWithContentType config property and initializes
	 * the importResourceRevisionsWithContentType map.
	 */
	private void initializeImportRevisionsWithContentTypeMap() {
		// Expects entries like "reqs=text/plain,reqs=image/png", which yields the map
		// {"storage/reqs": {"text/plain", "image/png"}}; repeated area names add to one set.
		String filterResourceRevisionString = getStringConfigProperty("importRevisionsWithContentType");
		StringTokenizer tokenizer = new StringTokenizer(filterResourceRevisionString, ",");
		while(tokenizer.hasMoreElements()) {
			String token = tokenizer.nextToken();
			StringTokenizer tokennizer2 = new StringTokenizer(token, "=");
			// StringTokenizer skips empty tokens, so "reqs=" (one token) and "a=b=c" (three
			// tokens) are both logged and skipped without stopping the other entries.
			if(tokennizer2.countTokens() != 2) {
				String message =Messages.getServerString("JFSMigrationHandler.InvalidIncludeResourceRevisionConfigProperty");
				LOGGER.error(message);
				continue;
			}
			String storageAreaName = tokennizer2.nextToken();
			String contentTypeToInclude = tokennizer2.nextToken();
			Set<String> contentTypesToImport = (Set<String>) importResourceRevisionsWithContentType.get("storage/" + storageAreaName);
			if(contentTypesToImport == null) {
				contentTypesToImport = new HashSet<String>(1);
				importResourceRevisionsWithContentType.put("storage/" + storageAreaName, contentTypesToImport);
			}
			contentTypesToImport.add(contentTypeToInclude);
		}
	}
	
	protected void initializeMapping() {
	}
	
	/**
	 * Fills the storage-area list used by shouldExportItemHistory; a missing property, or one like
	 * ",," that yields no tokens, selects the EXPORT_ALL_REVISIONS sentinel.
	 */
	private void initializeExportCurrentRevisionOnlyInStorageAreasList() {
		String filterResourceRevisionString = getStringConfigProperty("exportFilterHistoryInStorageAreas");
		if (filterResourceRevisionString == null) {
			exportCurrentRevisionOnlyInStorageAreas = EXPORT_ALL_REVISIONS;
			return;
		}
		ArrayList<String> storageAreas = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(filterResourceRevisionString, ",");
		while(tokenizer.hasMoreElements()) {
			storageAreas.add(tokenizer.nextToken());
		}
		int size = storageAreas.size();
		if (size == 0) {
			exportCurrentRevisionOnlyInStorageAreas = EXPORT_ALL_REVISIONS;
		} else {
			exportCurrentRevisionOnlyInStorageAreas = storageAreas.toArray(new String[size]);
		}
	}
	
	/**
	 * True for plain resources and for storage areas; every other item type bypasses this
	 * handler's filters.
	 */
	private boolean isResource(IItem item) {		
		IItemType itemType = item.getItemType();
		if(!itemType.equals(IResource.ITEM_TYPE) && !itemType.equals(IApplicationStorageArea.ITEM_TYPE))
			return false;
		return true;
	}
	/**
	 * Returns false when the baseline content has no request information and true once the parsed
	 * model is saved to the migration directory. Authorization failures, IllegalArgumentException,
	 * SAX and parser-configuration errors are logged with the baseline URI and rethrown as
	 * TeamRepositoryException.
	 */
	private boolean parseBaselineInformation(IResource baseline) throws TeamRepositoryException, IOException {	
		IContent content = baseline.getContent();
		
        BaselineInformationModel baselineInformationModel = null;
		try
		{
            IResourceService resourceService = (IResourceService) getService(IResourceService.class);
            InputStream baselineInputStream = resourceService.retrieveContent(content, null);
		
			XMLReader reader = getReaderPool().getReader();
			baselineInformationModel = BaselineInformationModel.parse( baselineInputStream, baseline, content.getCharacterEncoding(), this.getPublicRepositoryURL(), reader, this.exportedModelVersion );
			// The reader goes back to the pool only after a parse that returned normally.
			getReaderPool().returnReader(reader);
			
			if (baselineInformationModel.getRequest()== null)
				// Not a migratable Baseline: no Baseline Request information was stored in the content
				return false;
			
		    String contextURI = baseline.getContextUri();
		    // Only baselines in a context other than the public one must carry a context id.
		    if (contextURI != null && !contextURI.equals("_PUBLIC_CONTEXT") )
    			if ( baseline.getContextId() == null)
    			{
    				String message = NLS.bind(Messages.getServerString("JFSMigrationHandler.UserNotAuthorizedInContext1"),
    						baseline.getUri(), new Object[]{});
    				getLog().error(message);
    				throw new TeamRepositoryException(message);						
    			}
    		IContextManagerService contextService = (IContextManagerService) getService(IContextManagerService.class);
			// Every baseline, including public-context ones, also requires the current user to be
			// a member of its context URL.
			if (!contextService.isUserInContextURL(contextURI) ){
				String message = NLS.bind(Messages.getServerString("JFSMigrationHandler.UserNotAuthorizedInContext2"),
						baseline.getUri(), new Object[]{});
				getLog().error(message);
				throw new TeamRepositoryException(message);						
			}
		
		
			String owningContextPath = baselineInformationModel.getFirstResourceOwningContextPath();	
			IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
			// The owning context path is made relative by removing the repository context root
			// from its start before querying by URI.
			IItemHandle resourceHandle = Queries.queryForResourceByURI(queryService, getLog(), owningContextPath.substring(getRepositoryContextRoot().length()));
			IResource owningResource = null;
			// When no resource matches that URI, the model is still saved, with a null owning
			// resource.
			if (resourceHandle != null) {
				IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);	
				owningResource = (IResource)repositoryItemService.fetchItem(resourceHandle, IRepositoryItemService.COMPLETE);
			}
			baselineInformationModel.save(baselinesMigrationDir, owningResource, getLog());
			
		} catch (IllegalArgumentException e)
		{
			getLog().error(NLS.bind(Messages.getServerString("JFSMigrationHandler.InternalServerError1"), baseline.getUri(), new Object[]{}  ), e);
			throw new TeamRepositoryException(e);
			
		} catch (SAXException e)
		{// error thrown if the RDF content has issues with it
			getLog().error(NLS.bind(Messages.getServerString("JFSMigrationHandler.InternalServerError2"), baseline.getUri(), new Object[]{}  ), e);
			throw new TeamRepositoryException(e);
			
		} catch (ParserConfigurationException e)
		{	
			getLog().error(NLS.bind( Messages.getServerString("JFSMigrationHandler.InternalServerError3"), baseline.getUri(), new Object[]{} ), e);
			throw new TeamRepositoryException(e);
		}		
			
		return true;
	}
	
	/**
	 * Returning null drops the item from the import; items that are neither resources nor storage
	 * areas are returned unchanged. Filters run in a fixed order: baseline diversion, ignored
	 * content types, reindex resources, storage-area pass-through, then the per-area revision
	 * filter.
	 */
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		
		if(migrationService == null) {
			initialize();
		}
		if(isResource(item)) {
            // Resources without a context URI are changed in place to the public context before
            // any filter runs.
            IResource resource = setContextURI((IResource)item); //Context Path has been added to item, set context URI
            String resourceURI = resource.getUri();

            //Import only Baseline Contents, Not Meta Deta
            if (shouldImportBaselines && resourceURI.startsWith("baselines/") && !resource.isArchived()){
				try{
					if(parseBaselineInformation(resource)){
						// Null keeps the baseline out of the import because its information now
						// lives in the migration directory; a baseline without request information
						// is imported as is.
						return null; //baseline was saved to the migration directory instead of being imported
					}
					return resource;
				} catch(IOException e)  {
					getLog().error(NLS.bind(Messages.getServerString("JFSMigrationHandler.InternalServerError4"), resource.getUri(), new Object[]{}  ));
					throw new TeamRepositoryException(e);
				}
         	}
            
		    // Any match against the ignored types drops the resource, whatever the revision.
		    if ( resource.getContentType() != null )
		        for (String ignoredType : ignoredContentTypes )
		        {
		            if (ContentTypes.isContentTypeMatch(resource.getContentType(), ignoredType))
		            {
		                return null;
		            }
		        }
		    
		    //Filter out reindex resource during migration from 2.0 to 3.0
		    if ( migrationFrom20To30 && resourceURI.startsWith("reindex") ) {
		    		return null;
		    }
		    // Storage areas skip the revision filter and are always kept once past the earlier
		    // checks.
		    if(resource.isApplicationStorageArea()) {
		    	// filter is not applied to application storage area that should be imported 
		    	// to have the correct list of storage areas.
		    	return resource;
		    }

			boolean shouldImportResourceRevision = shouldImportResourceRevision(resource, isCurrent);
			IResource resourceToImport = shouldImportResourceRevision ? resource : null;

			return resourceToImport;
		}
		return item;
	}
	
	
	/**
	 * Clears both predecessor links so a revision imported without its history does not point at
	 * revisions that were never imported.
	 */
	private void removeAuditablePredecessor(Auditable auditable) {
		boolean needsFixing = auditable.getPredecessor() != null || auditable.getMergePredecessor() != null;
		if(!needsFixing) {
			return;
		}
		// erasing history of the current revision of the resource
		if(auditable.getPredecessor() != null) {
			auditable.setPredecessor(null);
		}
		if(auditable.getMergePredecessor() != null) {
			auditable.setMergePredecessor(null);
		}
	}
	  
	private IResource setContextURI(IResource resource){
 		String contextURI = resource.getContextUri();
 		if (contextURI == null)
 			resource.setContextUri("_PUBLIC_CONTEXT");
        return resource;
    }
    
    /**
     * Non-resources defer to the superclass and resources outside "storage/" never export history.
     * With no filter set, the superclass decides; otherwise a resource in a listed area returns
     * false and every other storage resource returns true.
     */
    @Override
    public boolean shouldExportItemHistory(IItem current)
        throws TeamRepositoryException
    {
		if(!isResource(current)) {
			return super.shouldExportItemHistory(current);
		}
		
		IResource resource = (IResource) current;
		String uri = resource.getUri();
		if (!uri.startsWith("storage/")) {
			return false;		// don't export history for non-storage resources 
		}
		// The export list is parsed on the first history check, independently of preSave's
		// initialization.
		if (exportCurrentRevisionOnlyInStorageAreas == null) {
			initializeExportCurrentRevisionOnlyInStorageAreasList();
		}
		// filter is not set
		if (exportCurrentRevisionOnlyInStorageAreas == EXPORT_ALL_REVISIONS) {
			return super.shouldExportItemHistory(current);
		}
		
		int uriLength = uri.length();
		for (int i = 0; i < exportCurrentRevisionOnlyInStorageAreas.length; i++) {
			String storageAreaName = exportCurrentRevisionOnlyInStorageAreas[i];
			if (belongsTo(uri, uriLength, storageAreaName)) {
				return false;
			}
		}
		
        return true;
    }
	   
	/**
	 * <p>Checks if a Resource belongs to a particular storage area.</p>
	 * @param uri		: Storage Relative URI of the Resource to check
	 * @param uriLength : Length of the Storage Relative URI
	 * @param storageAreaName : Name of the Storage Area, without the leading storage location segment
	 * @return true if the Resource belongs to particular Storage Area, false otherwise.
	 */
	private boolean belongsTo(String uri, int uriLength, String storageAreaName) {
		// Compares the area name character by character just after the storage location segment,
		// then requires the URI to end there or continue with '/'. So a URI in a longer area whose
		// name merely starts with the configured name does not match.
		int storageAreaNameLength = storageAreaName.length();
		int storageAreaURILength = JFSConstants.STORAGE_LOCATION_SEGMENT_LENGTH + storageAreaNameLength;
		if (uriLength >= storageAreaURILength) {
			for(int i = 0; i < storageAreaNameLength; i++) {
				if (uri.charAt(JFSConstants.STORAGE_LOCATION_SEGMENT_LENGTH + i) != storageAreaName.charAt(i)) {
					return false;
				}
			}
			if (uriLength == storageAreaURILength || uri.charAt(storageAreaURILength) == '/') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps every revision unless the resource's storage area is configured in the map. For a
	 * configured area, revisions whose content type matches a listed type are kept. Other
	 * revisions that are not current are dropped, and current ones are kept with their predecessor
	 * links removed. E.g. with {"storage/reqs": {"text/plain"}}, an older image/png revision of
	 * "storage/reqs/doc1" is dropped.
	 */
	private boolean shouldImportResourceRevision(IResource resource, boolean isCurrent) {
		if(importResourceRevisionsWithContentType.size() == 0) {
			return true;
		}
		String storageAreaURI = getStorageAreaURI(resource);
		if(storageAreaURI == null ) {
			return true;
		}
		
		boolean shouldFilterOutRevisionForStorageArea = importResourceRevisionsWithContentType.containsKey(storageAreaURI);

		if(!shouldFilterOutRevisionForStorageArea) {
			return true;
		}
		String contentType = resource.getContentType();
		

		Set<String> importRevisionsForResourceWithContentTypes = (Set<String>) importResourceRevisionsWithContentType.get(storageAreaURI);
		if(importRevisionsForResourceWithContentTypes == null) {
			return true;
		}
		for (String contentTypeToFilter : importRevisionsForResourceWithContentTypes) {
			if (ContentTypes.isContentTypeMatch(contentType, contentTypeToFilter)) {
				return true;
			}
		}
		
		if (!isCurrent) {
			String pattern = "Ignoring previous version of resource ''{0}''. Revision = ''{1}''"; //$NON-NLS-1$

			String message = NLS.bind(pattern,
					resource.getUri(), new Object[] { resource.getStateId() });
			LOGGER.trace(message);
			return false;
		}	
		// Cast to the Resource implementation so its predecessor links can be cleared.
		removeAuditablePredecessor((Resource)resource);
		return true;
	}
	
    /**
     * Returns the URI of the storage area the resource belongs to, or the resource's own URI
     * if it is a storage area.
     */
    private String getStorageAreaURI(IResource resource) {
    	
        // A storage area is its own key; any other resource is looked up by the URI part before
        // its last slash.
        String storageRelativeURI = resource.getUri();
        if ( resource.isApplicationStorageArea())
        	return storageRelativeURI;
        else
        	return getStorageAreaPrefix(storageRelativeURI);
    }
    
    /**
     * Returns the part of the storage relative URI before its last slash, or null if it has none.
     */
    public String getStorageAreaPrefix(String storageRelativeURI) throws IndexOutOfBoundsException {
        // Traces: "storage/reqs/doc1" has its last slash at 12 and gives "storage/reqs". For
        // "storage/reqs" the last slash is at 7, and 7+1 equals the length of "storage/", so the
        // whole URI is returned. With no slash, lastIndexOf gives -1 and substring throws, which
        // is logged and ends in null.
        int lastSlash = storageRelativeURI.lastIndexOf("/");
        if (lastSlash+1 == "storage/".length())
            return storageRelativeURI;
        try{
            return storageRelativeURI.substring(0, lastSlash);
        } catch (IndexOutOfBoundsException e) {
            //Should never happen.
            String message =Messages.getServerString("JFSMigrationHandler.InvalidStorageURL");
            LOGGER.error(message);
        }
        
        return null;
    }
}
