/*
 * Serves an RDF model of contexts: the project areas of every supported application, each linked
 * to its application and domain, with a title, access modes and other metadata. getContextModel
 * starts from ApplicationService's application model and fetches each application's project areas
 * through one shared ProjectAreaClient. It can keep only project areas whose URL appears in a
 * context filter, and it adds each one through addContext. The three-argument form can narrow the
 * result with a DESCRIBE query built from request parameters. GET serves the model as JSON, but
 * only to administrators and project administrators; everyone else receives an empty JSON object.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.sparql.QueryHelper;
import com.ibm.team.lpa.common.clients.ProjectArea;
import com.ibm.team.lpa.common.clients.ProjectAreaClient;
import com.ibm.team.lpa.common.clients.ProjectAreas;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.resources.AppVersion;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.eclipse.osgi.util.NLS;

public class ContextService extends AbstractLpaResource {
	
    protected static final String USE_INDEX_PARAM = "useIndex"; //$NON-NLS-1$
    protected static final String CONTEXT_PARAM = "context"; //$NON-NLS-1$
    
    /**
     * This pattern matches the query parameter name "q" or "query" in any letter case; the next
     * one matches "ns" or "namespaces" the same way.
     */
    protected static final String QUERY_PARAM_PATTERN = "(?i)^(q|query)$"; //$NON-NLS-1$
    protected static final String NS_PARAM_PATTERN = "(?i)^(ns|namespaces)$"; //$NON-NLS-1$
    
    /**
     * A single client, created lazily under _projectAreaClientLock and shared by all calls.
     */
    static ProjectAreaClient _projectAreaClient;
    static Object _projectAreaClientLock = new Object();
    static ProjectAreaClient getProjectAreaClient() {
    	synchronized(_projectAreaClientLock) {
    		if(_projectAreaClient == null) {
    			_projectAreaClient = new ProjectAreaClient();
    		}
    	}
    	return _projectAreaClient;
    }
    
    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
    	try {
    		LPAServiceContext context = LPAServiceContext.getCurrent();
    		
    		// Callers who have neither role get an empty object in a normal response, not an
    		// error.
    		if(!context.isProjectAdmin() && !context.isAdmin()) {
    			writeJsonResponse(response, new JSONObject());
    			return;
    		}

    		List<String> contextFilter = new ArrayList<String>();
    		String pattern = null;
    		String namespaces = null;
    		// Every value of "context" is collected. For the query and namespace parameters the
    		// last value seen wins, following the container's enumeration order, and all other
    		// parameter names are ignored.
    		Enumeration<String> paramName = request.getParameterNames();
    		while(paramName.hasMoreElements()) {
    			String name = paramName.nextElement();
    			String[] values = request.getParameterValues(name);
    			for(String value: values) { 
    				if(CONTEXT_PARAM.equals(name)) {
    					contextFilter.add(value);
    				} else if(name.matches(QUERY_PARAM_PATTERN)) {
    					pattern = value;
    				} else if(name.matches(NS_PARAM_PATTERN)) {
    					namespaces = value;
    				}
    			}
    		}
    		
    		
    		writeEntityResponse(response, JSONEntity.createJSONEntity(getContextModel(contextFilter, pattern, namespaces)));
       } catch(Exception e) {
    	   throw new TeamRepositoryException(e);
       }
    }
    
    /**
     * A null or empty filter means no filtering, so every project area is included.
     */
    public static Model getContextModel(List<String> contextFilter) throws HttpException, IOException {
    	if(contextFilter == null) {
    		contextFilter = new ArrayList<String>();
    	}
        Model applications = null;
		try {
			// Failing to build the application model is fatal here. It is reported as an internal
			// server error whose sub-status carries the cause's message.
			applications = ApplicationService.getApplicationModel();
		} catch(Exception e) {
			HttpInternalServerErrorException httpInternalServerErrorException = new HttpInternalServerErrorException(Messages
				.getServerString("ContextService.ErrorProcessingApplication"), e); //$NON-NLS-1$
	        httpInternalServerErrorException.setSubStatus(e.getMessage());
	        throw httpInternalServerErrorException;
		}
        Model contexts = ModelFactory.createDefaultModel();
        contexts.setNsPrefixes(LPASchema.PREFIX_MAP);

        // Each application is handled on its own. If one fails, the error is logged as a warning
        // and the remaining applications still contribute their contexts.
        for(Resource application: applications.listResourcesWithProperty(RDF.type, LPASchema.Application).toList()) {
            try {
                RootServicesUtil rootServices = RootServicesUtil.instance(application.getURI());
                // Archived project areas are requested too; addContext marks their titles.
                String projectAreasUrl = rootServices.getProjectAreasService() + "?includeArchived=true"; //$NON-NLS-1$
                if(application.hasProperty(LPASchema.version)) {
                    AppVersion appVersion = new AppVersion(application.getProperty(LPASchema.version).getLiteral().getValue().toString());
                    // For an application reporting a version below 4, the project areas URL is
                    // passed through its process proxy service when root services advertise one.
                    // Example: with a proxy at P, the request goes to P?uri= followed by the
                    // URL-encoded project areas URL. Without a proxy, the direct URL is used.
                    if(appVersion.getVersion() < 4) {
                        String processProxyUrl = rootServices.getService("http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/", "processProxy");
                        if (processProxyUrl != null) { 
                            projectAreasUrl = processProxyUrl + "?uri=" + URLEncoder.encode(projectAreasUrl, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
                ProjectAreas projectAreas = getProjectAreaClient().getProjectAreas(projectAreasUrl);
                for(ProjectArea pa: projectAreas.getProjectAreas()) {
                	// Filter membership compares each project area URL exactly against the given
                	// strings.
                	if(contextFilter.size() != 0 && !contextFilter.contains(pa.getUrl())) {
                		// Only do those in the context filter
                		continue;
                	}
                    ContextService.addContext(contexts, application, pa);
                }
            } catch(Exception e) {
            	LoggingConcerns.APPLICATIONS.warn(NLS.bind(Messages.getServerString("ContextService.ErrorRetrievingArtifactContainers"), application.getURI()), e); //$NON-NLS-1$
            }
        }
        // LPASchema.Domains is merged in at the end, as in the application model.
        contexts.add(LPASchema.Domains);
        return contexts;
    }
    
    
    /**
     * Without a pattern the full context model is returned. With one, the result is only the
     * DESCRIBE output of the query run over that model, and the namespaces are passed to
     * QueryHelper along with the pattern.
     */
    public static Model getContextModel(List<String> contextFilter, String pattern, String namespaces) throws HttpException, IOException {
    	Model contexts = getContextModel(contextFilter);
    	if(pattern != null) {
    		 Query query = QueryHelper.createDescribeQuery(null, pattern, namespaces);
             QueryExecution qe = QueryExecutionFactory.create(query, contexts);
             contexts = qe.execDescribe();
    	}
    	return contexts;
    }

    /**
     * The context is keyed by the project area URL, so a project area listed by two applications
     * collects both applications' properties on one resource.
     */
    static void addContext(Model contexts, Resource application, ProjectArea pa) throws ClientProtocolException, IOException {
        Resource paContext = contexts.createResource(pa.getUrl(), LPASchema.Context);

        paContext.addProperty(LPASchema.jp06_modified, pa.getModified());
        // getRequiredProperty below throws when the application has no domain. That exception ends
        // the loop for the whole application in getContextModel, where it is logged.
        paContext.addProperty(LPASchema.application, application);
        // Copy the domain from the application
        paContext.addProperty(LPASchema.domain, application.getRequiredProperty(LPASchema.domain).getObject());

        if(pa.getName() != null) {
        	// The name of an archived project area is formatted into a localized archived-name
        	// template. The client's locales are used when the current context has them, otherwise
        	// the server's.
        	if (pa.getArchived()) {
        		Enumeration<Locale> locales = LPAServiceContext.getCurrent().getLocales();
        		if (locales == null) {
        			// Use server locale
        			paContext.addProperty(LPASchema.title,
        					NLS.bind(Messages.getServerString("ContextService.ArchivedProjectAreaName"), pa.getName()));
        		} else {
        			// Use client locale
        			paContext.addProperty(LPASchema.title,
        					NLS.bind(Messages.getClientString("ContextService.ArchivedProjectAreaName", locales), pa.getName()));
        		}
        	} else {
        		paContext.addProperty(LPASchema.title, pa.getName());
        	}
        }
        if(pa.getSummary() != null) {
            paContext.addProperty(LPASchema.summary, pa.getSummary());
        }
        if(pa.getDescription() != null) {
            paContext.addProperty(LPASchema.description, pa.getDescription());
        }
        if(pa.getMembersUrl() != null) {
            paContext.addProperty(LPASchema.jp06_membersUrl, contexts.createResource(pa.getMembersUrl()));
        }

        // The access flags are independent, so a context may carry no access value, one, or
        // several.
        boolean publicAccess = pa.isPublicAccess();
        boolean memberAccess = pa.isMemberAccess();
        boolean aclAccess = pa.isAclAccess();

        if(publicAccess) {
            paContext.addProperty(LPASchema.access, LPASchema.PublicAccess);
        }
        if(memberAccess) {
            paContext.addProperty(LPASchema.access, LPASchema.MemberAccess);
        }
        if(aclAccess) {
            paContext.addProperty(LPASchema.access, LPASchema.ACL);
        }
    }
}
