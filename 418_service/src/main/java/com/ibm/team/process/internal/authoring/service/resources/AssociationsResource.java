/*
 * Serves the association collection: GET lists a reference for each association, HEAD finds one
 * association by its source and target and returns its location, and POST, PUT and DELETE always
 * answer 405. Both lookups go through QueryHelper and pass on the caller's If-Modified-Since
 * header.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AssociationReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AssociationsRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AssociationsResource extends BaseResource {

    public AssociationsResource() {
        super(JfsClientFactory.INSTANCE);
    }

    @Override
    public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); // Method Not Allowed
    }

    @Override
    public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); // Method Not Allowed
    }

    @Override
    public void doGet(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        try {
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            String modifiedSince = request.getHeader("If-Modified-Since");
            // modifiedSince is the raw header value and is null when the header is absent.
            List<ElementView> views = QueryHelper.getAssociations(jfsClient, modifiedSince, -1);

            AssociationsRepresentation associaitons = new AssociationsRepresentation();
            int size = views.size();
            // The array has exactly one slot per view, and each slot holds the view's URI
            // converted to its front-side form.
            associaitons.associations = new AssociationReferenceRepresentation[size];
            for (int i = 0; i < size; i++) {
                String resourceURI = jfsClient.getURIConverter().toFrontSideURI(views.get(i).getUri());
                AssociationReferenceRepresentation associationReferenceRepresentation = new AssociationReferenceRepresentation();
                associationReferenceRepresentation.resource = resourceURI;
                associaitons.associations[i] = associationReferenceRepresentation;
            }

            response.setStatus(HttpServletResponse.SC_OK); //OK
            doWriteXmlResponse(response, associaitons.toXmlString());
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST); // Bad Request
        }
    }

    @Override
    public void doHead(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        String modifiedSince = request.getHeader("If-Modified-Since");

        String target = request.getParameter("target");
        String source = request.getParameter("source");
        // source and target come straight from the query parameters and may be null when a
        // parameter is missing.
        List<ElementView> views = QueryHelper.getAssociationBySourceTarget(source, target, jfsClient, modifiedSince, -1);

        // No match gives 404; with several matches only the first view's URI is returned in
        // Location.
        if (views.size() == 0) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND); //Not found
            return;
        } else {
            response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(views.get(0).getUri()));
            response.setStatus(HttpServletResponse.SC_OK); //OK
        }
    }

    @Override
    public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); //Method not allowed
    }
}
