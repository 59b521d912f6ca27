/*
 * Supplies the URLs to check after a server rename: every lifecycle project URL and each of its
 * context URLs. They are read from ProjectService's project model, using the admin context and
 * HTTP parameters from CommonInitializer. If gathering fails, the error is logged and a warning
 * URL under the fronting application's web home is added. A static ProjectClient can be created
 * lazily under its own lock.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.util.renameurlprovider.BaseRenameVerificationURLProviderService;
import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.CommonInitializer;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class LPARenameVerificationURLProviderService extends BaseRenameVerificationURLProviderService {
	/**
	 * Created once by getProjectClient with the first caller's params and context; later callers
	 * get that same instance and their arguments are not used.
	 */
	static ProjectClient _projectClient;
	static Object _projectClientLock  = new Object(); 

	private static final String CATEGORY_LIFECYCLE_PROJECTS = "LPARenameVerificationURLProviderService.LifecycleProjects";
	private static final String EXCEPTION_GATHERING_URLS = "LPARenameVerificationURLProviderService.ExceptionGatheringUrls";
	
	static ProjectClient getProjectClient(HttpParams params, HttpContext context) {
		synchronized(_projectClientLock) {
			if (_projectClient == null) {
				_projectClient = new ProjectClient(params, context);
			}
		}
		
		return _projectClient;
	}

	/**
	 * Appends "/web" to the front-side URL, adding the slash only when missing, so both "x" and
	 * "x/" become "x/web". It returns null when the properties cannot be read.
	 */
	public String getFrontingAppHomeUrl() {
		String location;
		try {
			location = LpaPropertiesClient.instance().getLpaProperties()
					.getProperty("com.ibm.team.jfs.app.context.frontside.url");
		} catch (IOException e) {
			return null;
		}

		if (!location.endsWith("/")) { //$NON-NLS-1$
			location += "/"; //$NON-NLS-1$
		}

		location += "web"; //$NON-NLS-1$
		return location;
	}

	@Override
	protected List<VerificationURL> gatherOtherURLs() throws Exception {
		
		/*
		 * Return Project URLs and project context URLs
		 * */
		List<VerificationURL> urls = new ArrayList<VerificationURL>();
		try {
			HttpContext adminContext = CommonInitializer.instance().getAdminContext();
			HttpParams httpParams = CommonInitializer.instance().getHttpParams();
			
			Model projectModel = ProjectService.getProjectModel(httpParams, adminContext, null, null, null, false);
			
			// Iterator on projects
			for (Resource projectResource : projectModel.listResourcesWithProperty(RDF.type, LPASchema.Project).toList()) {
				
				// Add Project URL
				String lifecycleProjectUrl = projectResource.getURI();
				String category = Messages.getServerString(CATEGORY_LIFECYCLE_PROJECTS) ;
				// The project's title literal becomes the display name shown next to its URL.
				String lifecycleProjectName = projectResource.getProperty(DCTerms.title).getLiteral().getValue().toString();
				urls.add(new VerificationURL(lifecycleProjectUrl, category, lifecycleProjectName));

				// Add Context URLs
				for (Statement projectContext : projectResource.listProperties(LPASchema.context).toList()) {
					String contextUrl = projectContext.getResource().getURI();
					category = CATEGORY_PROJECT_AREA_LINKS;
					// A context without a DCTerms title gets an empty name instead of being left
					// out.
					String contextName = projectContext.getResource().hasProperty(DCTerms.title) ? projectContext.getProperty(DCTerms.title).getLiteral().getValue().toString() : ""; //$NON-NLS-1$
					urls.add(new VerificationURL(contextUrl, category, contextName));
				}
			}
		} catch (Exception e) {
			/*
			 * The exception is logged, not thrown; a warning URL
			 * is returned instead.
			 * */
			LoggingConcerns.APPLICATIONS.warn(new Object[] {
					Messages.getServerString(EXCEPTION_GATHERING_URLS),
					e});
			// URLs added before the failure stay in the list, and the warning entry is appended
			// after them under the project-area links category.
			urls.add(new VerificationURL(getFrontingAppHomeUrl() + "#warning", CATEGORY_PROJECT_AREA_LINKS, Messages.getServerString(EXCEPTION_GATHERING_URLS)));
		}
		
		return urls;
	}
}
