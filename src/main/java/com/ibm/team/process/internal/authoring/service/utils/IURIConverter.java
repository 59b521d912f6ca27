package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * Interface used to convert storage URI (non customer facing) to front side URI (exposed to client through REST API) and vice versa
 * 
 * 
 */
public interface IURIConverter {
    /**
     * toFrontSideURI and toStorageURI convert in opposite directions between the storage form and
     * the REST-facing form.
     */
    public String toFrontSideURI(String storageURI);

    public String toStorageURI(String frontSideURI);

    public IJPIMappingService getMappingService();

    public String getStorageBaseURL();

    public String getFrontSideBaseURL();

    public String getFrontSideBasePath();

    public int getResourceTypeFromStorageURL(final String eclipseMappedURL);

    public int getResourceTypeFromFrontSideURL(final String frontSideURI);

}
