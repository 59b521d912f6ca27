package com.ibm.team.lpa.common.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;

/**
 * Utility class for dealing with server renames.
 */
public class ServerRenameUtil {

    private IJPIMappingService jpiMappingService;

    private IRdfJPIMappingService rdfJPIMappingService;

    /**
     * Both services are looked up once, at construction, from LPAServiceContext.getCurrent().
     */
    public ServerRenameUtil() {
        LPAServiceContext context = LPAServiceContext.getCurrent();
        this.jpiMappingService = context.getService(IJPIMappingService.class);
        this.rdfJPIMappingService = context.getService(IRdfJPIMappingService.class);
    }

    /**
     * Converts the specified JPI URI to a public URI.
     *
     * @param jpiUri
     *            The URI to convert
     * @return The converted URI or the given URI unchanged if an error
     *         occurred.
     */
    public String getPublicUri(String jpiUri) {
        try {
            // On a mapping failure the input comes back unchanged, so callers always get a string
            // back, converted or not.
            return jpiMappingService.jpiToUrl(jpiUri);
        } catch (TeamRepositoryException e) {
            return jpiUri;
        }
    }

    /**
     * Converts a public URI to a JPI URI.
     *
     * @param frontsideUrl
     *            The public URI to convert
     * @return The converted URI or the given URI unchanged if an error
     *         occurred.
     */
    public String getJpiUrl(String frontsideUrl) {
        try {
            // Failure behaves as in getPublicUri: the input is returned unchanged.
            return jpiMappingService.urlToJpi(frontsideUrl);
        } catch (TeamRepositoryException e) {
            return frontsideUrl;
        }
    }

    /**
     * Converts the specified model to the specified mapping direction.
     *
     * @param model
     *            The model to a convert.
     * @param mappingDirection
     *            the mapping direction for the specified model.
     */
    public void convertModel(Model model,
            com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection mappingDirection) {
        try {
            // The outcome is not checked, and a TeamRepositoryException gives the caller no
            // signal.
            rdfJPIMappingService.convertRdfModel(model, mappingDirection, null, false);
        } catch (TeamRepositoryException e) {
            // conversion errors are ignored
        }
    }

    /**
     *
     * @return the mapping service that maps jpi to public URIs and back.
     */
    public IJPIMappingService getJPIMappingService() {
        return jpiMappingService;
    }

}
