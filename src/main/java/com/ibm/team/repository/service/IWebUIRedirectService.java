package com.ibm.team.repository.service;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service that sends the request for a resource to the web UI that shows
 * it. Each is contributed through a web UI redirector extension; the first
 * one that claims a location handles it.
 */
public interface IWebUIRedirectService {

    /**
     * @param loc the location of the resource
     * @return whether this service has a web UI for the resource at
     *         <code>loc</code>
     */
    public boolean hasWebUI(Location loc);

    /**
     * @param loc the location of a resource for which {@link #hasWebUI(Location)}
     *        is true
     * @return the URI of the web UI page for the resource, or null when this
     *         service has none for it
     */
    public String getWebUIURI(Location loc) throws TeamRepositoryException;
}
