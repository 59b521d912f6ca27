/*
 * Migrates stored process-authoring XML resources to the current format and writes them back over
 * HTTP. migrate(String) fetches a model resource with its ETag and passes the parsed document to
 * migrate(String, Document). That method also fetches each linked text-content resource and keeps
 * only those the migrator accepts, then appends the model resource last. saveResources sends every
 * resource but the last in one multipart batch of conditional PUTs, copies each reply's ETag and
 * Last-Modified back onto its resource, and then saves the last resource alone. Static helpers
 * find the application version that owns a resource through its hierarchy view.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.process.internal.authoring.common.migration.IMigrator;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.resources.BaseResource;
import com.ibm.team.process.internal.common.InternalProcessCommon;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MigrationHelper {
	private ProcessAuthoringJfsClient  jfsClient;
	private IMigrator migrator;
	
	public MigrationHelper(AbstractProcessAuthoringJfsClient jfsClient) {
		// The argument must be a ProcessAuthoringJfsClient at runtime, or this cast throws
		// ClassCastException.
		this.jfsClient = (ProcessAuthoringJfsClient) jfsClient;
		migrator = IMigrator.INSTANCE;
	}
	public MigrationHelper(IServiceContext context) throws ProcessAuthoringException {
		// The second argument is true when the peer server description reports that it is not this
		// application.
		this(JfsClientFactory.INSTANCE.createJfsClient(context, !((IServerDescriptionService)context.getPeerService(IServerDescriptionService.class)).isThisApplication()));
	}
	
	public List<AuthoringStorageResource> migrate(String modelResourceStorageUri) throws ProcessAuthoringException{
		HttpResponse response = jfsClient.getResponse(modelResourceStorageUri);
		BaseResource.checkResponse(response, jfsClient);
		String xml = jfsClient.getResponseString(response);
		// The model response must carry an ETag header. It is read before finalizeResponse
		// releases the response.
		String modelEtag = response.getFirstHeader("ETag").getValue();
		jfsClient.finalizeResponse(response);
	    
		Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
		// The root element's rdf:about value becomes the URI of the migrated model resource built
		// in the overload below.
		String modelResourceUrl = doc.getDocumentElement().getAttributeNodeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about").getNodeValue();
		List<AuthoringStorageResource> migratedResources = migrate(modelResourceUrl,doc);

		// This lookup relies on the storage URI equalling the rdf:about value. With no match it
		// returns null, and setETag then fails.
		AuthoringStorageResource modelResource = getAuthoringStorageResource(migratedResources, modelResourceStorageUri);
		modelResource.setETag(modelEtag);
		return migratedResources;
	}

	public List<AuthoringStorageResource> migrate(String modelResourceUri, Document modelDoc) throws ProcessAuthoringException {
		List<AuthoringStorageResource> newResources = new ArrayList<AuthoringStorageResource>();
		// The model document is migrated whatever its version. Text content below is migrated only
		// when migrationRequired says so.
		AuthoringStorageResource newModelResource =new AuthoringStorageResource(modelResourceUri, migrator.migrate(modelDoc)) ;
		// Only direct children of the root are searched. Their rdf:resource attribute holds the
		// URL of each text-content resource.
		List<Element> textContentElements = XmlUtil.getElements(modelDoc.getDocumentElement().getChildNodes(), "text-content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
		for(Element element : textContentElements){
		    String url = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
		    HttpResponse response = jfsClient.getResponse(url);
			BaseResource.checkResponse(response, jfsClient);
			String oldTextContent = jfsClient.getResponseString(response);
			// Text content that needs no migration is left out of the result, so saveResources
			// never writes it.
			if(migrationRequired(oldTextContent)){
			    String newTextContent = migrator.migrate(com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(oldTextContent));
			    AuthoringStorageResource resource = new AuthoringStorageResource(url, newTextContent);
			    resource.setETag(response.getFirstHeader("ETag").getValue());
			    resource.setLastModified(response.getFirstHeader("Last-Modified").getValue());
			    newResources.add(resource);
			}
		}
	    // The model goes last on purpose, because saveResources saves the last element separately
	    // after the batch. For example, two migrated text contents give a list of three: two
	    // batched PUTs, then one PUT for the model.
	    newResources.add(newModelResource);
	    return newResources;
		}

	public String migrateResource(String xml) throws ProcessAuthoringException{
		Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
		return migrator.migrate(doc);
	}

	public void saveResources(List<AuthoringStorageResource> resources) throws ProcessAuthoringException {
		if(resources.isEmpty()){
			return;
		}
		int lastIndex = resources.size() -1;
		
		// When lastIndex is 0 the list holds one resource, so no batch is built and only
		// saveResource runs.
		if(lastIndex > 0){
		    MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch");
		    Map<String, AuthoringStorageResource> contentIdToResourceMap = new HashMap<String, AuthoringStorageResource>();
		    for(int i=0; i<lastIndex; i++){
		    	AuthoringStorageResource resource = resources.get(i);
		    	// Each batched PUT is conditional on If-Match, so a missing ETag aborts the call
		    	// before any request is sent.
		    	if(resource.getETag() == null){
		    		throw new ProcessAuthoringException(Messages.getClientString("MigrationHelper.1"));
		    	}
		        HttpPut put = new HttpPut(resource.getURI());
		        put.setHeader("If-Match",resource.getETag());
		        put.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$
		        try {
		            StringEntity putBody = new StringEntity(resource.getXML(), "UTF-8"); //$NON-NLS-1$
		            putBody.setContentType("application/rdf+xml");
		            put.setEntity(putBody);
		            HttpRequestPartBody body = new HttpRequestPartBody(put);
		            HttpRequestPart part = new HttpRequestPart(body);
		            // The part's content ID is the key used later to match each batch reply to its
		            // resource.
		            contentIdToResourceMap.put(part.getContentID(), resource);
		            entity.addPart(part);
		        } catch (UnsupportedCharsetException e) {
		            throw new ProcessAuthoringException(e);
		        }
		    }
		    HttpResponse response;
		    try {
		            response = jfsClient.post(jfsClient.getBulkService(), entity, Collections.singletonMap("Content-Type",
		                    "multipart/http;version=1.1;msgtype=request;boundary=batch"));
		    } catch (TeamRepositoryException e) {
		        throw new ProcessAuthoringException(e);
		    }
			BaseResource.checkResponse(response, jfsClient);        

		    HttpHelper.setContentTypeForEntity(response);
		    try {
		        MultiResponseEntityParser mre;
		        try {
		            mre = new MultiResponseEntityParser(response);
		        } catch (IOException e1) {
		            InternalProcessCommon.log(e1);
		            throw e1;
		        }
		        while (mre.hasNext()) {
		        	IResponsePartDescriptor rp = mre.next();
		        	HttpResponse res = rp.getResponse();   
		        	BaseResource.checkResponse(res, jfsClient);
		            // use contentId to get matching resource
		            AuthoringStorageResource resource = contentIdToResourceMap.get(rp.getContentID());
		            // Reply parts whose content ID is not in the map are only finalized and leave
		            // no resource updated.
		            if (resource != null) {
			            // Set ETag
			            Header etagHeader = res.getFirstHeader("ETag"); 
		            	String eTag = etagHeader.getValue();
			            resource.setETag(eTag);
			            resource.setLastModified(res.getFirstHeader("Last-Modified").getValue());
		            } 
		        	jfsClient.finalizeResponse(res);
		        }
		    } catch (IOException e1) {
		        throw new ProcessAuthoringException(e1);
		    } catch (HttpException e1) {
		        throw new ProcessAuthoringException(e1);
		    }finally{
		    	// The outer batch response is released here even when parsing or a part check
		    	// throws.
		    	jfsClient.finalizeResponse(response);
		    }
		}
		// This is reached only if the batch loop finished without an exception. The last element,
		// which is the model after migrate, is then written on its own.
		AuthoringStorageResource lastResource = resources.get(lastIndex);
		saveResource(lastResource);
	}
	
	/**
	 * This is a linear scan that returns the first resource whose URI equals storageUri exactly,
	 * or null if none does.
	 */
	public static AuthoringStorageResource getAuthoringStorageResource(List<AuthoringStorageResource> resources, String storageUri){
		for(AuthoringStorageResource resource :resources){
			if(resource.getURI().equals(storageUri)){
				return resource;
			}
		}
		return null;
	}
	
	public void saveResource(AuthoringStorageResource resource) throws ProcessAuthoringException{
		// The update is conditional on the resource's current ETag. The new ETag and Last-Modified
		// from the reply replace the old values, so a later save uses fresh values.
		HttpResponse response = jfsClient.updateResource(resource.getURI(), null, resource.getXML(), null, resource.getETag());
		BaseResource.checkResponse(response, jfsClient);
	    Header etagHeader = response.getFirstHeader("ETag"); 
		String eTag = etagHeader.getValue();
	    resource.setETag(eTag);
        resource.setLastModified(response.getFirstHeader("Last-Modified").getValue());
        jfsClient.finalizeResponse(response);
	}
	
	public boolean migrationRequired(Document doc){
		// The constructor assigns IMigrator.INSTANCE to migrator, so this overload and the String
		// overload consult the same object.
		return IMigrator.INSTANCE.canMigrate(migrator.getVersion(doc));
	}
	
	public boolean migrationRequired(String xml){
		return migrator.canMigrate(migrator.getVersion(xml));
	}
	
	public static boolean isOwnedByOldApplication(String storageResourceUrl, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		String version = getVersionOfOwningApplication(storageResourceUrl, jfsClient);
		// A null version, meaning no hierarchy or no owner was found, gives false.
		return isOneVersionOlder(version);
	}
	
	public static HierarchyView getHierarchyView(String storageResourceUrl, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		HierarchyView hierarchyView = null;
		String resourceId;
		// The URL is tested as practice element, then process description, then practice. A URL
		// matching none of these yields null.
		if( jfsClient.isPracticeElement(storageResourceUrl) ){
			resourceId = HttpHelper.getResourceId(storageResourceUrl);
			hierarchyView =QueryHelper.getPracticeElementHierarchy( resourceId, jfsClient);
		}else if( jfsClient.isProcessDescription(storageResourceUrl) ){
			resourceId = HttpHelper.getResourceId(storageResourceUrl);
			hierarchyView =QueryHelper.getProcessDescriptionHierarchy( resourceId, jfsClient);
		}else if( jfsClient.isPractice(storageResourceUrl) ){
			resourceId = HttpHelper.getResourceId(storageResourceUrl);
			hierarchyView =QueryHelper.getPracticeHierarchy( resourceId, jfsClient);
		}
			
		return hierarchyView;
	}
	
	public static String getVersionOfOwningApplication(String storageResourceUrl, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		String version = null;
		
		HierarchyView hierarchyView = getHierarchyView(storageResourceUrl, jfsClient);
		// Without a hierarchy view or a description owner, the version stays null.
		if (hierarchyView != null && hierarchyView.getDescriptionOwner() != null) {
			String url;
			try {
				// The owner is a jpi identifier, so it is converted to a URL before the owning
				// application's version is requested.
				url = jfsClient.getURIConverter().getMappingService().jpiToUrl(hierarchyView.getDescriptionOwner());
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			version = jfsClient.getAppVersion(url);
		}
		return version;
	}
	
	public static boolean isOneVersionOlder(String version){
		// Only the first character is checked. For example, "3.0.1" gives true, "4.0" gives false,
		// and null or "" give false.
		boolean isOneVersionOld =version != null && version.length()>0 && version.charAt(0)=='3';
		return isOneVersionOld;
	}
	
}
