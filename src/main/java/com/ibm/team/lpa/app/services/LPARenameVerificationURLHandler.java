/*
 * Builds the list of URLs to check after a server rename: one entry for each lifecycle project in
 * the project model, and one for each context that project links to. Only the Jazz Team Server
 * collects URLs; any other server gets an empty list. If walking the model fails at any point, the
 * error is logged. A single warning entry is then added after the URLs gathered so far, so the
 * caller still gets a partial list instead of an exception.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.clients.ProjectClient;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaService;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.rename.verification.IRenameVerificationURLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class LPARenameVerificationURLHandler extends AbstractLpaService implements IRenameVerificationURLHandler {
	static ProjectClient _projectClient;
	static Object _projectClientLock = new Object();
	private final static String CATEGORY_LIFECYCLE_PROJECTS = "LPARenameVerificationURLProviderService.LifecycleProjects";  //$NON-NLS-1$
	private final static String EXCEPTION_GATHERING_URLS = "LPARenameVerificationURLProviderService.ExceptionGatheringUrls"; //$NON-NLS-1$

	/**
	 * Creates the shared client on the first call, under the lock, so concurrent callers all get
	 * the one instance stored in the static field.
	 */
	static ProjectClient getProjectClient(HttpParams httpParams, HttpContext httpContext) {
		synchronized (_projectClientLock) {
			if (_projectClient == null) {
				_projectClient = new ProjectClient();
			}
		}
		return _projectClient;
	}

	@Override
	public List<VerificationURL> gatherVerificationURLs() throws TeamRepositoryException {
		// The service context has to be built from the current servlet request before
		// LPAServiceContext.getCurrent() is read on the next step.
		setUpServiceContext(((TeamServiceContext) TeamServiceContext.getCurrent()).getHttpServletRequest());

		boolean isJTS = LPAServiceContext.getCurrent().getServerDescriptionService().isThisJazzTeamServer();
		if (!isJTS) {
			// A list with no entries signals that this server has nothing to verify.
			return new ArrayList<VerificationURL>(0);
		}

		List<VerificationURL> urls = new ArrayList<VerificationURL>();
		try {
			Model projectModel = ProjectService.getProjectModel(null, null, null, false);
			for (Resource projectResource : projectModel.listResourcesWithProperty(RDF.type, LPASchema.Project).toList()) {
				String lifecycleProjectUrl = projectResource.getURI();
				String category = Messages.getServerString(CATEGORY_LIFECYCLE_PROJECTS);
				// Jena's getProperty returns null when a project has no title, so an untitled
				// project raises an exception here. That ends gathering through the catch block,
				// unlike contexts below, which fall back to an empty name.
				String lifecycleProjectName = projectResource.getProperty(DCTerms.title).getLiteral().getValue().toString();
				urls.add(new VerificationURL(lifecycleProjectUrl, category, lifecycleProjectName));
				for (Statement projectContext : projectResource.listProperties(LPASchema.context).toList()) {
					String contextUrl = projectContext.getResource().getURI();
					// The category switches from the localized project label to the context-links
					// constant for every context entry.
					category = PROJECT_AREA_LINKS;
					String contextName = projectContext.getResource().hasProperty(DCTerms.title) ? projectContext.getProperty(DCTerms.title).getLiteral().getValue().toString() : ""; //$NON-NLS-1$
					urls.add(new VerificationURL(contextUrl, category, contextName));
				}
			}
		} catch (Exception e) {
			LoggingConcerns.APPLICATIONS.warn(Messages.getServerString(EXCEPTION_GATHERING_URLS), e);
			// "#warning" is not a real address; it is a marker entry carrying the localized error
			// text as its name.
			urls.add(new VerificationURL("#warning", PROJECT_AREA_LINKS, Messages.getServerString(EXCEPTION_GATHERING_URLS))); //$NON-NLS-1$
		}
		return urls;
	}
}
