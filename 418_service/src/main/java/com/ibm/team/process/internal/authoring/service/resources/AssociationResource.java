/*
 * Exposes a single stored association over HTTP by turning each verb into a call on a per-request
 * jfs client that talks to backing storage. GET reads the stored XML, wraps it in an Association
 * and writes its XML form back; HEAD copies only the Last-Modified and ETag headers. PUT and POST
 * parse the request body into an Association, convert it to RDF/XML resources and write the first
 * one to storage. DELETE passes the storage URL to the shared deleteResources. ETags are converted
 * from public to storage form on the way in and back to public form on the way out, and POST first
 * rejects associations whose targets are already tied to a process description.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.Association;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MappingHelper;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.RDFXMLResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class AssociationResource extends BaseResource {

    /**
     * Every instance takes its clients from the shared factory instance, so each request builds
     * its client the same way.
     */
    public AssociationResource() {
        super(JfsClientFactory.INSTANCE);
    }

    @Override
    public void doGet(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        String resourceId = getResourceId(relativeUri, jfsClient);
        // The storage URI is the association storage URL plus the id, so an id of "a1" becomes
        // "<storage-url>/a1".
        String storageURI = jfsClient.getAssociationStorageURL() + '/' + resourceId;
        HttpResponse internalResponse = null;
        String xml;
        // The finally block finalizes the internal response on every path, including the early
        // return taken when isResponseOK reports a failure.
        try {
			internalResponse = jfsClient.getResponse(storageURI);
			if (!isResponseOK(internalResponse, jfsClient, response)) {
				return;
			}
			xml = jfsClient.getResponseString(internalResponse);
        } finally {
        	jfsClient.finalizeResponse(internalResponse);
        }
        // The Association is built from the string already read, after the internal response has
        // been finalized.
        Association association = new Association(resourceId, xml, jfsClient);
        response.setStatus(HttpServletResponse.SC_OK); //OK
        doWriteXmlResponse(response, association.toXML());
    }

    @Override
    public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        String resourceId = getResourceId(relativeUri, jfsClient);
        String storageURI = jfsClient.getAssociationStorageURL() + '/' + resourceId;
        List<String> storageResourceURLs = new ArrayList<String>();
        // A one-element list is used because an association is kept in a single storage resource.
        storageResourceURLs.add(storageURI);
        deleteResources(resourceId, storageResourceURLs, request, response, context, jfsClient);
    }

    @Override
    public void doHead(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // Only a URI of exactly "associations/<id>" is served: "associations/a1" splits into two
        // segments, while "associations" or "associations/a1/x" falls through to 405.
        String[] segments = relativeUri.split("/");
        if (segments.length == 2 && segments[0].equals("associations")) {
            String resourceId = segments[1];
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            String url = jfsClient.getAssociationStorageURL() + "/" + resourceId;
            HttpResponse internalResponse = jfsClient.headResponse(url);
            if (!isResponseOK(internalResponse, jfsClient, response)) return;

            // Both header values are read before finalizeResponse, because they come from the
            // internal response.
            response.setHeader("Last-Modified", internalResponse.getFirstHeader("Last-Modified").getValue());
	        // The storage ETag is converted to its public form before it is returned to the
	        // caller.
	        String publicETag = jfsClient.getPublicETag(internalResponse.getFirstHeader("ETag").getValue());
	        jfsClient.finalizeResponse(internalResponse);
			response.setHeader("ETag", publicETag);
            response.setStatus(HttpServletResponse.SC_OK); // OK
        } else {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); // Method Not Allowed
        }
    }

    @Override
    public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

        // A missing or empty ETag header leaves eTag null, and that null is what updateResource
        // receives.
        String publicETag = request.getHeader("ETag");
        String eTag = null;
        if (publicETag != null && publicETag.length() != 0) {
        	eTag = jfsClient.getStorageETag(publicETag, response);
        }

        String resourceId = getResourceId(relativeUri, jfsClient);
        String lastModified = null;
        Association association = null;
        Document doc = null;
        // Any failure while parsing the body or building the Association becomes a 400 with no
        // body.
        try {
            doc = XmlUtil.getXmlDocument(request.getInputStream());
            association = new Association(resourceId, doc, jfsClient);
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST); // Bad Request
            return;
        }
        List<RDFXMLResource> resources = association.toRDFXMLResources();

        // Only the first RDF/XML resource of the association is written back.
        RDFXMLResource resource = resources.get(0);
        HttpResponse resp = jfsClient.updateResource(resource.getURI(), null, resource.getXML(), null, eTag);
        if (!isResponseOK(resp, jfsClient, response)) {
            // Whatever status isResponseOK set is replaced with 417.
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED); // Expectation failed
            return;
        } else {
            lastModified = resp.getFirstHeader("Last-Modified").getValue();
            // eTag is reused for the new storage ETag that the update returned, and is converted
            // to public form below.
            eTag = resp.getFirstHeader("ETag").getValue();
            jfsClient.finalizeResponse(resp);
        }

        response.setHeader("ETag", jfsClient.getPublicETag(eTag));
        response.setHeader("Last-Modified", lastModified);
        response.setStatus(HttpServletResponse.SC_OK); // OK
    }

    @Override
    public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        post(request, response, jfsClient);
    }

    /**
     * Ensure the target of the association is not contained by a Process Description.
     * @param association The Association to be validated
     * @param response The HttpServletResponse
     * @param jfsClient The AbstractProcessAuthoringJfsClient
     * @return true if the association is valid. If the association is not valid, set the response status appropriately
     * @throws ProcessAuthoringException
     */
    private boolean validateNewAssociation(Association association, HttpServletResponse response, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String source = association.getSource();
		Collection<String> targets = association.getTargets();
		// A missing source or an empty target collection is rejected as 400 before any lookups
		// run.
		if (source == null || targets.isEmpty()) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return false;
		}
    	for (String target : targets) {
    		// Only targets that are process areas or process templates are checked; any other
    		// target passes unchecked.
    		if (PermissionHelper.isProcessArea(target) || PermissionHelper.isProcessTemplate(target)) {
				// The target is converted to its jpi through the mapping service, and both
				// conflict checks below query by that jpi.
				String ownerJpi = MappingHelper.toJpi(target, jfsClient.getURIConverter().getMappingService());
				String processDescriptionUrl = QueryHelper.getProcessDescriptionURL(ownerJpi, jfsClient, null);
				if (processDescriptionUrl != null) {
					// Target is owned by an existing Process Description - not a valid
					// association
					response.setStatus(HttpServletResponse.SC_CONFLICT);
					return false;
				}
				// A second conflict occurs when any existing association pointing at the same
				// target has a process description as its source.
				List<String> sources = QueryHelper.getSourcesByTarget(ownerJpi, jfsClient);
				if (!sources.isEmpty()) {
					for (String src : sources) {
						if (jfsClient.isProcessDescription(src)) {
							// Target is already associated with a Process
							// Description - not a valid association
							response.setStatus(HttpServletResponse.SC_CONFLICT);
							return false;
						}
					}
				}
			}
		}

        // Reached only when every target has passed both checks.
        return true;
    }

    /**
     * Parses the body into a new Association, validates it, creates the first RDF/XML resource in
     * storage and answers 201 with its location.
     */
    protected void post(HttpServletRequest request, HttpServletResponse response,
                        AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        Document doc = null;
        Association association = null;
        try {
            doc = XmlUtil.getXmlDocument(request.getInputStream());
            association = new Association(doc, jfsClient);
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST); // Bad Request
            return;
        }

        // validateNewAssociation has already set 400 or 409 when it returns false, so nothing else
        // is written here.
        if (!validateNewAssociation(association, response, jfsClient)) {
        	return;
        }

        List<RDFXMLResource> resources = association.toRDFXMLResources();

        String lastModified = null;
        String eTag = null;

        RDFXMLResource resource = resources.get(0);
        // The resource URI is split at its last slash, so ".../associations/123" gives the storage
        // area ".../associations" and the id "123".
        int index = resource.getURI().lastIndexOf('/');
        String storageAreaURL = resource.getURI().substring(0, index);
        String resourceId = resource.getURI().substring(index + 1);
        HttpResponse createResponse = null;
        try {
	        createResponse =  jfsClient.createResource(storageAreaURL, resourceId, null, resource.getXML());
	        if (!isResponseOK(createResponse, jfsClient, response)) {
	            // A failed create is reported as 417, which overrides the status set by
	            // isResponseOK.
	            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED); // Expectation failed
	            return;
	        }
	        eTag = createResponse.getFirstHeader("ETag").getValue();
	        lastModified = createResponse.getFirstHeader("Last-Modified").getValue();
        } finally {
        	// The create response is finalized here even on the early return above.
        	jfsClient.finalizeResponse(createResponse);
        }
        response.setStatus(HttpServletResponse.SC_CREATED); // Created
        response.setHeader("ETag", jfsClient.getPublicETag(eTag));
        response.setHeader("Last-Modified", lastModified);
        // Location carries the front-side form of the storage URI, the form clients use for later
        // GET, PUT and DELETE calls.
        response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(resource.getURI()));
    }
}
