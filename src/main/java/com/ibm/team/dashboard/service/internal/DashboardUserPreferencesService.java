/*
 * Saves the authenticated user's default dashboard. It handles only PUT on "default-dashboard",
 * and every other verb keeps the base class's 501 answer. The text/plain body must parse as a URL,
 * which the JPI mapping service converts before storing it as a string extension on the
 * contributor's details. Details are created when the contributor has none, and a concurrent
 * change to them is reported as 409 Conflict.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.ResourceUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class DashboardUserPreferencesService extends DashboardServiceBase {

	/**
	 * The only sub-path this service accepts; any other path, or a null one, gets 404.
	 */
	private String URI_DEFAULT_DASHBOARD = "default-dashboard"; //$NON-NLS-1$

	/**
	 * Passed to fetchItem so that the fetched contributor carries its details reference.
	 */
	private String[] PROPERTY_DETAILS = new String[] { IContributor.DETAILS_PROPERTY };

	@Override
	protected void doPut(String uri, HttpServletRequest request,
			HttpServletResponse response) throws HttpException,
			IllegalStateException, IOException, NoSuchAlgorithmException,
			OAuthException, ParserConfigurationException, SAXException,
			TeamRepositoryException, TransformerException, URISyntaxException {

		if (uri != null) {
			if (uri.equals(URI_DEFAULT_DASHBOARD)) {
				// get the dashboard URL from the request
				if (!ServletRequestUtil.isMimeTypeMatchesContentType(request,	"text/plain", null)) {
					throw new HttpUnsupportedMediaTypeException(
							"The Content-Type \""
									+ request.getContentType()
									+ "\" is not allowed. It must be "
									+ "text/plain");
				}
				// The whole body is read as one string and only checked for URL syntax. For
				// example, "not a url" throws MalformedURLException and gets 400, while any
				// well-formed URL is accepted.
				String url = ResourceUtil.readString(request.getReader());
				try {
					new URL(url);
				} catch (MalformedURLException e) {
					throw new HttpBadRequestException("The entity \"" + url
							+ "\" is not a valid URL");
				}

				IContributorHandle contributorHandle = getAuthenticatedContributor();
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IContributorService contributorService = (IContributorService) getService(IContributorService.class);
				IContributor contributor = (IContributor) itemService.fetchItem(
						contributorHandle, PROPERTY_DETAILS);
				
				try {
					IContributorDetailsHandle contributorDetailsHandle = contributor.getDetails();
					IContributorDetails contributorDetailsWorkingCopy;
					// A contributor with no details gets a new working copy from the repository
					// factory. Otherwise the stored details are fetched and copied, because only a
					// working copy can be changed and saved.
					if(contributorDetailsHandle==null){
						RepositoryFactory factory = RepositoryPackage.eINSTANCE.getRepositoryFactory();
						contributorDetailsWorkingCopy = (IContributorDetails) factory.createContributorDetails().getWorkingCopy();
					}else{
						contributorDetailsWorkingCopy = (IContributorDetails) itemService.fetchItem(contributorDetailsHandle, null).getWorkingCopy();
					}
					IJPIMappingService mappingService = (IJPIMappingService) getService(IJPIMappingService.class);
					// The URL is stored in its JPI form, not as the raw string.
					String jpi = mappingService.urlToJpi(url);
					contributorDetailsWorkingCopy.setStringExtension("com.ibm.team.dashboard.default", jpi);
					// Saving replaces the contributor's details with this working copy, including
					// any extensions copied from the fetched item.
					contributorService.setContributorDetails(contributorHandle, contributorDetailsWorkingCopy);
					response.setStatus(HttpServletResponse.SC_OK);
				} catch (StaleDataException e) {
					throw new HttpConflictException(e.getMessage());
				}
			} else {
				throw new HttpNotFoundException();
			}
		} else {
			throw new HttpNotFoundException();
		}
	}
}
