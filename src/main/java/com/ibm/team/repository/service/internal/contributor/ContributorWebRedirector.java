/*
 * Sends contributor locations to a web page. hasWebUI accepts only contributor-type locations that
 * carry a named id, and getWebUIURI appends "users/" and the URL-encoded named id to the request's
 * repository URL.
 */
package com.ibm.team.repository.service.internal.contributor;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;

public class ContributorWebRedirector extends AbstractWebUIRedirectService implements
        IContributorWebRedirector {

    @Override
    public boolean hasWebUI(Location loc) {
        IType type = loc.getType();
        if (type != null
                && type.equals(IContributor.ITEM_TYPE)
                && loc.getNamedId() != null)
            return true;

        return false;
    }

    @Override
    public String getWebUIURI(Location loc)
            throws TeamRepositoryException {
        
        // Callers should check hasWebUI first, since it is what guarantees a non-null named id.
        String newUrl = getRequestRepositoryURL() + "users/"
                + UriUtil.encode(loc.getNamedId());

        return newUrl;
    }
}
