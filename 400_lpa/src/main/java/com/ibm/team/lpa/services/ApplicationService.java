/*
 * Builds an RDF model of every supported application and the domains it covers, and serves it as
 * JSON. getApplicationModel walks the applications from AppHelper and adds each one as an
 * Application resource named by its root services URL, with its title, its domains and, when
 * present, its version. doGet only wraps that model in a JSON entity. getAppDomain separately maps
 * a list of domain URIs to one of three LPASchema domain resources by URL prefix.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

public class ApplicationService extends AbstractLpaRestHandler {
	public static Resource getAppDomain(HttpParams params, HttpContext context, List<String>domains) throws HttpException, IOException{
		HttpParams tempParams = new DefaultedHttpParams(new BasicHttpParams(), params);
		JfsAppParams.setAppJfsStorageAreaName(tempParams, JfsAppParams.getAppJfsStorageAreaName(params).replaceFirst("\\.projects", ""));
		
		RootServicesUtil jfsRsu = CommonContextUtil.getJfsRootServicesUtil(context);
		
		// Any of these capability roots may be null, and its branch is then skipped.
		final String devCapRoot = LpaParams.getBaseUrl("http://open-services.net/ns/cm#", jfsRsu);
		final String qmCapRoot = LpaParams.getBaseUrl("http://open-services.net/ns/qm#", jfsRsu);
		final String rmCapRoot = LpaParams.getBaseUrl("http://open-services.net/ns/rm#", jfsRsu);

		// The first domain that matches any root decides the result, and within one domain change
		// management is tried first, then quality, then requirements. An empty list or no match
		// returns null. For example, ["x", cmRoot + "/p"] returns ChangeConfigurationManagement on
		// the second entry.
		for(String domain : domains){
			if (devCapRoot != null && domain.startsWith(devCapRoot)) {
				return LPASchema.ChangeConfigurationManagement;
			} else if (qmCapRoot != null && domain.startsWith(qmCapRoot)){
				return LPASchema.QualityManagement;
			} else if (rmCapRoot != null && domain.startsWith(rmCapRoot)){
				return LPASchema.RequirementsManagement;
			}
		}
		return null;
	}
	
	@Override
	public void doGet(HttpRequest request, HttpResponse response, final HttpContext context) throws HttpException, IOException {
		try {
			// Parser and SAX failures become an HttpException with the same localized message,
			// while IOException and HttpException pass through.
			response.setEntity(JSONEntity.createJSONEntity(getApplicationModel(request.getParams(),context)));
		} catch (ParserConfigurationException e) {
			throw new HttpException(Messages.getClientString("ApplicationService.ErrorFetchingApps",request),e);
		} catch (SAXException e) {
			throw new HttpException(Messages.getClientString("ApplicationService.ErrorFetchingApps",request),e);
		}
	}

	public static Model getApplicationModel(HttpParams params, HttpContext context) throws HttpException, IOException, ParserConfigurationException, SAXException {
		AppHelper ah = AppHelper.instance(CommonContextUtil.getJfsRootServicesUtil(context));
		 
		
		Model model = ModelFactory.createDefaultModel();
		
		model.setNsPrefixes(LPASchema.PREFIX_MAP);
		
		model.add(LPASchema.Domains);
		
		
		for (Application app : ah.getSupportedApplications()) {

				String rootUrl = app.getRootServicesUrl();

				Resource resource = model.createResource(rootUrl, LPASchema.Application);
				String title = app.getTitle();
				resource.addProperty(LPASchema.title, title);
				for(Domain domainObj: app.getDomains()){
					Resource domain = ResourceFactory.createResource(domainObj.getUri());
					// containsResource is true once the domain URI appears in any statement. A
					// domain shared by several applications therefore gets its type and label only
					// once, from the first application that lists it.
					if(!model.containsResource(domain)){
						model.add(domain,RDF.type,LPASchema.Domain);
						model.add(domain,LPASchema.title,domainObj.getLabel());
					}
					resource.addProperty(LPASchema.domain, domain);
				}
				
				// The version property is added only when both the version object and its value
				// are non-null.
				String version = null;
				if (app.getVersion() != null) {
					version = app.getVersion().getValue();
				}
				if (version != null){
					resource.addProperty(LPASchema.version, version);
				}
			}

		
		return model;
	}


}
