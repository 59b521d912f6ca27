/*
 * Customises RootServicesService through only two overridden hooks, a default resource file name
 * and a location property key; everything else is inherited unchanged.
 */
package com.ibm.team.repository.service.internal.discovery;

public class NavigateScrService extends RootServicesService {

    private static final String SCR_RESOURCE = "navigate-scr.xml"; //$NON-NLS-1$
    private static final String SCR_LOCATION_PROPERTY = "navigate.scr.document.location"; //$NON-NLS-1$

    @Override
    protected String getDefaultResourceFilename() {
        return SCR_RESOURCE;
    }

    @Override
    protected String getLocationProperty() {
        return SCR_LOCATION_PROPERTY;
    }
}
