package com.ibm.team.repository.service.rename.rest;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.rename.verification.IRenameVerificationURLHandler;
import com.ibm.team.repository.service.rename.verification.RenameVerificationURLExtensionRegistryReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerRenameVerificationURLService extends TeamRawService implements IServerRenameVerificationURLService {

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // The admin check runs before any output, so a denied caller gets a 403 and the
            // extension handlers are never queried.
            assertJazzAdminPermission();
        } catch (PermissionDeniedException e1) {
            responsePermissionDenied(response, e1);
            return;
        }

        // gather the extension provided verification URLs
        Set<VerificationURL> allVerificationURLs;
        try {
            // A failure from any one handler aborts the whole request with a 500. No partial list
            // is returned.
            allVerificationURLs = this.gatherVerificationURLs();
        } catch (TeamRepositoryException e) {
            responseErrorReadingExtensions(response, e);
            return;
        }

        // Status and content headers are set only while the response is uncommitted. The RDF body
        // is written either way.
        if (!response.isCommitted()) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/rdf+xml");
            response.setCharacterEncoding("UTF-8");
        }

        serializeURLs(response, allVerificationURLs);
    }

    private Set<VerificationURL> gatherVerificationURLs() throws TeamRepositoryException {
        Set<VerificationURL> verificationURLs = gatherURLExtensions();
        return verificationURLs;
    }

    /**
     * Returns the base URI used for the RDF root resource. The URI stored in the database is
     * preferred, and a read failure is treated like a missing value. If neither source yields a
     * URL, null is returned.
     */
    private String getPublicUrl() {
        String publicURL = null;

        try {
            publicURL = getServerDescriptionService().getPublicUriInDatabase();
        } catch (TeamRepositoryException e) {
            // fall back to the public repository URL below
        }

        if (publicURL == null) {
            publicURL = this.getPublicRepositoryURL();
        }

        if (publicURL != null && !publicURL.endsWith("/")) {
            publicURL = new StringBuilder(publicURL).append("/").toString();
        }

        return publicURL;
    }

    private Set<VerificationURL> gatherURLExtensions() throws TeamRepositoryException {
        // A set is used, so its iteration order, and therefore the order in the RDF output, does
        // not follow handler order.
        Set<VerificationURL> extensionProvidedURLs = new HashSet<VerificationURL>();

        // use the extension registry reader to obtain all handlers for
        // verification urls
        List<IRenameVerificationURLHandler> handlers = RenameVerificationURLExtensionRegistryReader.INSTANCE.getRenameVerificationURLHandlers();

        for (IRenameVerificationURLHandler handler : handlers) {
            List<VerificationURL> urls = handler.gatherVerificationURLs();
            for (VerificationURL url : urls) {
                extensionProvidedURLs.add(url);
            }
        }

        return extensionProvidedURLs;
    }

    private void serializeURLs(HttpServletResponse response, Set<VerificationURL> verificationURLs) throws IOException {

        // serialize the verification URLs as RDF.
        serializeToRDF(response, verificationURLs);
    }

    private void serializeToRDF(HttpServletResponse response, Set<VerificationURL> verificationURLs) throws IOException {
        Model rdfModel = ModelFactory.createMemModelMaker().createFreshModel();

        String publicURL = this.getPublicUrl();

        // start with public Url
        Resource rootResource = rdfModel.createResource(publicURL);

        // for each Verification URL in the list create a resource and add it as
        // property of the root resource

        for (VerificationURL veriURL : verificationURLs) {

            Property veriUrlProp = rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/verificationURL");

            Property veriDescProp = rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/urlLabel");

            Property veriCategoryProp = rdfModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/urlCategory");

            // Each verification URL becomes its own resource carrying a label and a category. The
            // root resource links to it through the verificationURL property.
            Resource veriUrlResource = rdfModel.createResource(veriURL.getURL());

            veriUrlResource.addProperty(veriDescProp, veriURL.getLabel());
            veriUrlResource.addProperty(veriCategoryProp, veriURL.getCategory());
            rootResource.addProperty(veriUrlProp, veriUrlResource);
        }

        try {
            // If the model cannot be written, the caller gets a 500 instead of an IOException
            // propagating.
            writeModelToResponse(response, rdfModel);
        } catch (IOException e) {
            // report that the model could not be written
            responseServiceError(response, e);
        }

    }

    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    private void writeModelToResponse(HttpServletResponse response, Model rdfModel) throws IOException {
        Map<String, String> nsMap = new HashMap<String, String>();
        // The "jfs" prefix must match the namespace of the three properties created in
        // serializeToRDF. That lets the abbreviated RDF/XML output use jfs-qualified names.
        nsMap.put("jfs", "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/");

        rdfModel.setNsPrefixes(nsMap);
        ServletOutputStream os = response.getOutputStream();
        rdfModel.write(os, "RDF/XML-ABBREV");
    }

    /**
     * Raises a PermissionDenied exception if the logged in user is not a member
     * of the 'JazzAdmins' group.
     * 
     * @throws PermissionDeniedException
     */
    protected void assertJazzAdminPermission() throws PermissionDeniedException {
        IPermissionService service = getService(IPermissionService.class);
        // Only members of the "JazzAdmins" group pass this check.
        service.assertPermission("JazzAdmins");
    }

    private void responsePermissionDenied(HttpServletResponse response, PermissionDeniedException e) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
    }

    private void responseServiceError(HttpServletResponse response, IOException e) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }

    private void responseErrorReadingExtensions(HttpServletResponse response, TeamRepositoryException e) throws IOException {
        ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }

    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Only GET is supported. The exception is thrown and caught straight away so
            // serializeError produces the method-not-allowed response.
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
            return;
        }
    }

    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Rejected the same way as POST.
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
            return;
        }
    }

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Rejected the same way as POST.
            throw new HttpMethodNotAllowedException();
        } catch (Exception e) {
            serializeError(request, response, e);
            return;
        }
    }

}
