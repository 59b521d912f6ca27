/*
 * Fetches the about-service document at a stored URL through the friends admin REST service,
 * running the call as admin, and parses the text as RDF/XML into a Jena model. A null response or
 * any TeamRepositoryException yields null.
 */
package com.ibm.team.repository.service.internal.discovery.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;

import java.io.IOException;

import org.apache.http.entity.StringEntity;

public class ScrUtil {

	private String scrURL;

	public ScrUtil(String scrURL) {
		this.scrURL = scrURL;
	}

	public Model getAboutServiceContent(final IFriendsAdminRestService friendsAdminRestService) {
		final IFriendsAdminRestService.ParamsURL params = new IFriendsAdminRestService.ParamsURL();
		params.url = scrURL;
		String aboutServiceContent = null;
		try {
			// A TeamRepositoryException from the fetch or from parsing in getModel is caught below
			// and turned into null.
			aboutServiceContent = TeamServiceContext.runAsAdmin(new ITransactionRunnable<String>() {
				@Override
				public String run() throws TeamRepositoryException {
					return friendsAdminRestService.getAboutServiceContent(params);
				}
			});
			if (aboutServiceContent == null)
			{
				return null;
			}
			return getModel(aboutServiceContent);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	private Model getModel(String content) throws TeamRepositoryException {
		try {
			// The text is encoded as UTF-8 and labelled application/rdf+xml for RDFEntity; an
			// IOException is wrapped so callers see only TeamRepositoryException.
			StringEntity stringEntity = new StringEntity(content, "UTF-8");
			stringEntity.setContentType("application/rdf+xml");
			RDFEntity rdfEntity = new RDFEntity(stringEntity);
			return rdfEntity.getModel();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
