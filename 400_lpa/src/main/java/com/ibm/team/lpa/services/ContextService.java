/*
 * Builds an RDF model of contexts, one resource for each project area of each registered
 * application, and serves it as JSON. doGet collects context filters and optional SPARQL
 * parameters from the query string. getContextModel takes the applications from ApplicationService
 * and asks each one's project areas service through one static ProjectAreaClient. addContext then
 * turns each project area that passes the filter into a typed resource. When a query pattern is
 * given, a SPARQL DESCRIBE over that model narrows the result. init creates the shared client
 * early, and getProjectAreaClient creates it lazily otherwise.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.clients.ProjectArea;
import com.ibm.team.lpa.clients.ProjectAreaClient;
import com.ibm.team.lpa.clients.ProjectAreas;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.http.client.cache.ChangeEventMonitor;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.resources.AppVersion;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;
import com.ibm.team.lpa.sparql.QueryHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class ContextService extends AbstractLpaRestHandler {
	
	/**
	 * Case-insensitive whole-name matches, so "q", "Q" and "QUERY" all match but "queryx" does
	 * not.
	 */
	protected static final String QUERY_PARAM_PATTERN = "(?i)^(q|query)$";
	protected static final String NS_PARAM_PATTERN = "(?i)^(ns|namespaces)$";
	
	protected static final String USE_INDEX_PARAM = "useIndex";
	protected static final String CONTEXT_PARAM = "context";
	
	/**
	 * One client is shared by every instance and request; it is created once under
	 * _projectAreaClientLock.
	 */
	static ProjectAreaClient _projectAreaClient;
	static Object _projectAreaClientLock = new Object();	
	
	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		getProjectAreaClient(context);
	}
	
	static ProjectAreaClient getProjectAreaClient(HttpContext context) {
		synchronized(_projectAreaClientLock) {
			if (_projectAreaClient == null) {
				_projectAreaClient = new ProjectAreaClient();
			}
		}
		
		return _projectAreaClient;
	}	
	
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

		List<String> contextFilter = new ArrayList<String>();
		String pattern = null;
		String namespaces = null;
		
		// Values are URL-decoded as UTF-8. Repeated "context" parameters accumulate, while for
		// q/query and ns/namespaces the last occurrence wins.
		List<NameValuePair> queryParams = URLEncodedUtils.parse(URI.create(request.getRequestLine().getUri()),
				"UTF-8");

		for (NameValuePair nvp : queryParams) {
			
			if (USE_INDEX_PARAM.equals(nvp.getName())) {
				boolean useIndex = Boolean.TRUE.equals(nvp.getValue());
			} else if (CONTEXT_PARAM.equals(nvp.getName())) {
				contextFilter.add(nvp.getValue());
			} else if (nvp.getName().matches(QUERY_PARAM_PATTERN)) {
				pattern = nvp.getValue();
			} else if (nvp.getName().matches(NS_PARAM_PATTERN)) {
				namespaces = nvp.getValue();
			}
		}

		response.setEntity(JSONEntity.createJSONEntity(getContextModel(request.getParams(), context, contextFilter, pattern, namespaces)));
	}
	
	/**
	 * A null or empty filter keeps every project area; otherwise only project areas whose URL is
	 * in the filter are added.
	 */
	public static Model getContextModel(HttpParams params, HttpContext context, List<String> contextFilter) throws HttpException, IOException {
		
		if (contextFilter == null) {
			contextFilter = new ArrayList<String>();
		}
		
		Model applications;
		
		try {
			// Any failure loading applications becomes an HttpInternalServerErrorException whose
			// sub-status is the cause's message, so no partial model is returned.
			applications = ApplicationService.getApplicationModel(params, context);
		} catch (Exception e) {
			HttpInternalServerErrorException httpInternalServerErrorException = new HttpInternalServerErrorException(Messages.getServerString("ContextService.ErrorProcessingApplication"), e);  //$NON-NLS-1$
			httpInternalServerErrorException.setSubStatus(e.getMessage());
			throw httpInternalServerErrorException;
		}
		
		Model contexts = ModelFactory.createDefaultModel();
		contexts.setNsPrefixes(LPASchema.PREFIX_MAP);
		// A monitor may not exist; when it does, it is refreshed before any project areas are
		// fetched.
		ChangeEventMonitor changeEventMonitor = ChangeEventMonitor.get();
		if (null != changeEventMonitor) {
			changeEventMonitor.refresh();
		};

    	List<Resource> appList = applications.listResourcesWithProperty(RDF.type, LPASchema.Application)
		.toList();

    	for (Resource application : appList) {
			// Each application has its own try block: a failure is logged with the application's
			// URI, and the loop moves on, so the other applications still contribute contexts.
			try {

				RootServicesUtil rootServices = RootServicesUtil.instance(application.getURI());
				String projectAreasUrl = rootServices.getProjectAreasService();
				
				if (application.hasProperty(LPASchema.version)) {
					AppVersion appVersion = new AppVersion(application.getProperty(LPASchema.version).getLiteral()
							.getValue().toString());

					// apps before version 4 are reached through the fronting app's process proxy, if it has one
					if (appVersion.getVersion() < 4) {
						String processProxyUrl = rootServices
								.getService("http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/", "processProxy");

						if (processProxyUrl != null) {
							// The original URL is URL-encoded as a query value, for example
							// "a/b?c" becomes "a%2Fb%3Fc" after "?uri=".
							projectAreasUrl = processProxyUrl + "?uri=" + URLEncoder.encode(projectAreasUrl, "UTF-8");
						}
					}
				}
				
				ProjectAreas projectAreas = getProjectAreaClient(context).getProjectAreas(projectAreasUrl, CommonContextUtil.getAdminContext(context), false);

				for (ProjectArea pa : projectAreas.getProjectAreas()) {
					
					// Matching is exact string equality on the project area URL.
					if (contextFilter.size() == 0 || contextFilter.contains(pa.getUrl())) {
						addContext(context, contexts, application, pa);
					}
				}
			} catch (Exception e) {
				LoggingConcerns.APPLICATIONS.warn(new Object[] { NLS
						.bind(Messages.getServerString("ContextService.ErrorRetrievingArtifactContainers"), //$NON-NLS-1$
								application.getURI()), e });
			}
		}
    	
    	// the Domains carry no further information, so they are simply added to the model
    	contexts.add(LPASchema.Domains);
    	
		return contexts;
	}
	
	/**
	 * With a null pattern the full context model is returned. Otherwise the DESCRIBE result, built
	 * with the given namespaces, replaces it.
	 */
	public static Model getContextModel(HttpParams params, HttpContext context, List<String> contextFilter, String pattern, String namespaces) throws HttpException, IOException {
		Model contexts = getContextModel(params, context, contextFilter);
		if (pattern != null) {
			// Evaluate SPARQL DESCRIBE on the model
			Query query = QueryHelper.createDescribeQuery(null, pattern, namespaces);
			QueryExecution qe = QueryExecutionFactory.create(query, contexts);
			contexts = qe.execDescribe();
		}
		return contexts;
	}
	
	/**
	 * The context resource's URI is the project area URL, so the filter value and the resource URI
	 * are the same string. getRequiredProperty throws when the application has no domain. That
	 * exception is caught per application in getContextModel, so the rest of that application's
	 * project areas are skipped.
	 */
	static void addContext(HttpContext context, Model contexts, Resource application,
		ProjectArea pa) throws ClientProtocolException, IOException {
		
		Resource paContext = contexts.createResource(pa.getUrl(), LPASchema.Context);
		paContext.addProperty(LPASchema.jp06_modified, pa.getModified());
		paContext.addProperty(LPASchema.application, application);
		paContext.addProperty(LPASchema.domain, application.getRequiredProperty(LPASchema.domain).getObject());
		if (pa.getName() != null) {
			paContext.addProperty(LPASchema.title, pa.getName());
		}

		if (pa.getSummary() != null) {
			paContext.addProperty(LPASchema.summary, pa.getSummary());
		}
		if (pa.getDescription() != null) {
			paContext.addProperty(LPASchema.description, pa.getDescription());
		}
		if (pa.getMembersUrl() != null) {
			paContext.addProperty(LPASchema.jp06_membersUrl, contexts.createResource(pa.getMembersUrl()));
		}
		
		// The three access flags are checked on their own, so a context can carry several access
		// values or none.
		boolean publicAccess = pa.isPublicAccess();
		boolean memberAccess = pa.isMemberAccess();
		boolean aclAccess = pa.isAclAccess();
		if (publicAccess) {
			paContext.addProperty(LPASchema.access, LPASchema.PublicAccess);
		}
		if (memberAccess) {
			paContext.addProperty(LPASchema.access, LPASchema.MemberAccess);
		}
		if (aclAccess) {
			paContext.addProperty(LPASchema.access, LPASchema.ACL);
		}
	}
}
