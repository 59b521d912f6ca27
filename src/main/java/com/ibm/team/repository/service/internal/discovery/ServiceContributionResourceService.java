/*
 * Serves scr.xml through the inherited template, substitution and ETag logic, and reads its
 * location from the scr.document.location property.
 */
package com.ibm.team.repository.service.internal.discovery;

public class ServiceContributionResourceService extends RootServicesService {
    private static final String SCR_RESOURCE = "scr.xml"; //$NON-NLS-1$

    private static final String SCR_LOCATION_PROPERTY = "scr.document.location"; //$NON-NLS-1$

    @Override
    protected String getDefaultResourceFilename() {
        return SCR_RESOURCE;
    }

    @Override
    protected String getLocationProperty() {
        return SCR_LOCATION_PROPERTY;
    }
}
