/*
 * Decides whether a repository location has a web page and builds that page's URI. Only
 * contributor-typed locations that carry a named id qualify. The URI is the current request's
 * repository URL followed by "users/" and the encoded named id. getWebUIURI does not repeat the
 * hasWebUI check and reads the named id directly.
 */
package com.ibm.team.repository.service.internal.contributor;

import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.KnownClients;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;

@ServiceName("Contributor Web Redirector")
@ServiceDescription("Retrieves a Web UI URI for a given contributor location.<br/> This class extends AbstractWebUIRedirectService.<br/>This class implements IContributorWebRedirector.<br/>")
@ServiceMotivation("Created to ensure UI requests for contributor information are directed to a UI, not a json download.")
@Visibility("private")
@KnownClients({Client.Web})
public class ContributorWebRedirector extends AbstractWebUIRedirectService implements IContributorWebRedirector
{

	public ContributorWebRedirector()
	{
		super();
	}
	
	@Override
	public boolean hasWebUI(Location loc) {
		//We have a web UI for contributors using a named Id.
		IType type = loc.getType();
		// The null test on the type comes before equals so that untyped locations give false
		// rather than an exception. The named id is required because getWebUIURI builds the path
		// from it.
		if (type != null && type.equals(IContributor.ITEM_TYPE) && loc.getNamedId() != null)
			return true;
		
		return false;
	}

	@Override
	public String getWebUIURI(Location loc) throws TeamRepositoryException {
		// The named id is percent-encoded so that characters such as spaces or slashes cannot
		// alter the path. No separator is added between the repository URL and "users/".
		String newUrl = getRequestRepositoryURL() + "users/" + UriUtil.encode(loc.getNamedId()); //$NON-NLS-1$
		return newUrl;
	}
}
