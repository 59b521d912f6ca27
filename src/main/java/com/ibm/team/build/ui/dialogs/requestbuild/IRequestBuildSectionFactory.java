package com.ibm.team.build.ui.dialogs.requestbuild;

/**
 * Each call should return a new section bound to the given dialog site.
 */
public interface IRequestBuildSectionFactory {

    /**
     * Creates a new request build section
     * 
     * @param site
     *            the site that defines the request build section
     * @return a new request build section
     */
    public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site);

}
