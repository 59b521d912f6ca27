/*
 * Serves the projects and containers visible to the current user as RDF/XML. `doGet` collects
 * "container" and "project" query filters. `getMenuModel` merges project data with the user's
 * membership data, keeping only containers the user belongs to. `createRDFEntity` then writes
 * projects first and containers second as hand-built XML. Member, project and user clients are
 * static and shared by all instances, each created once under its own lock.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.lpa.clients.MemberClient;
import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.jfs.resources.UserEntry;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class UserProjectsService extends AbstractLpaRestHandler {

	/**
	 * Falls back to "\n" when the line separator property is missing.
	 */
	public static final String NL = System.getProperty("line.separator", "\n");
	public static final String TAB = "  ";
	protected final static String USER_PARAM = "user";
	protected final static String CONTAINER_PARAM = "container";
	protected final static String PROJECT_PARAM = "project";

	/**
	 * Static clients shared by every handler instance; each has its own lock object, so creating
	 * one never blocks creating another.
	 */
	static ProjectClient _projectClient;
	static Object _projectClientLock = new Object();
	static MemberClient _memberClient;
	static Object _memberClientLock = new Object();
	static JfsUserClient _userClient;
	static Object _userClientLock = new Object();

	/**
	 * Creates the three shared clients eagerly so the first request does not have to build them.
	 */
	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		getMemberClient(context);
		getProjectClient(params, context);
		getUserClient(params, context);
	}

	/**
	 * Lazy creation under the lock ensures only one `MemberClient` is ever assigned, even if
	 * threads race here.
	 */
	static MemberClient getMemberClient(HttpContext context) {
		synchronized (_memberClientLock) {
			if (_memberClient == null) {
				_memberClient = new MemberClient();
			}
		}

		return _memberClient;
	}

	static ProjectClient getProjectClient(HttpParams params, HttpContext context) {
		synchronized (_projectClientLock) {
			if (_projectClient == null) {
				_projectClient = new ProjectClient(params, context);
			}
		}
		return _projectClient;
	}

	static JfsUserClient getUserClient(HttpParams params, HttpContext context) {
		synchronized (_userClientLock) {
			if (_userClient == null) {
				_userClient = new JfsUserClient();
			}
		}
		return _userClient;
	}

	// Escapes text for use in XML element content and attribute values.
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// "&" is replaced first so the entities added afterwards are not escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Only resources typed `LPASchema.Project` or `LPASchema.Context` are written; any other
	 * statements in the model are left out of the output.
	 */
	protected static RDFEntity createRDFEntity(Model model, String baseUri, String contentType) throws IOException {
		if (model == null)
			throw new IllegalArgumentException("Model argument 'model' must not be null");

		// A null content type defaults to RDF/XML; any other value is checked by
		// `RDFEntity.validateContentType` first.
		if (contentType == null)
			contentType = "application/rdf+xml";
		else
			RDFEntity.validateContentType(contentType);

		StringBuffer sb = new StringBuffer();
		sb.append(TAB + "").append(NL);

		sb.append("<rdf:RDF").append(NL);
		sb.append(TAB).append(TAB).append("xmlns:lpa=\"http://galbenia.net/xmlns/foundation/lpa/1.0/\"").append(NL);
		sb.append(TAB).append(TAB).append("xmlns:dcterms=\"http://purl.org/dc/terms/\"").append(NL);
		sb.append(TAB).append(TAB).append("xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">").append(NL);

		ResIterator projects = model.listResourcesWithProperty(RDF.type, LPASchema.Project);
		while (projects.hasNext()) {
			Resource project = projects.next();
			sb.append(TAB).append(MessageFormat.format("<lpa:Project rdf:about=\"{0}\">", escapeXml(project.getURI()))).append(NL);
			if (project.hasProperty(DCTerms.title)) {
				sb.append(TAB).append(TAB)
						.append(MessageFormat.format("<dcterms:title>{0}</dcterms:title>", escapeXml(project.getProperty(DCTerms.title).getString()))).append(NL);
			}
			// Each context link becomes an `lpa:container` reference. The cast throws
			// `ClassCastException` if a context value is a literal rather than a resource.
			StmtIterator containers = project.listProperties(LPASchema.context);
			while (containers.hasNext()) {
				sb.append(TAB).append(TAB)
						.append(MessageFormat.format("<lpa:container rdf:resource=\"{0}\"/>", escapeXml(((Resource) containers.next().getObject()).getURI())))
						.append(NL);
			}
			sb.append(TAB).append("</lpa:Project>").append(NL);
		}

		// Containers are written in a separate pass, so each appears once as its own element,
		// however many projects refer to it.
		ResIterator containers = model.listResourcesWithProperty(RDF.type, LPASchema.Context);
		while (containers.hasNext()) {
			Resource container = containers.next();
			sb.append(TAB).append(MessageFormat.format("<lpa:Container rdf:about=\"{0}\">", escapeXml(container.getURI()))).append(NL);
			if (container.hasProperty(DCTerms.title)) {
				sb.append(TAB).append(TAB)
						.append(MessageFormat.format("<dcterms:title>{0}</dcterms:title>", escapeXml(container.getProperty(DCTerms.title).getString()))).append(NL);
			}
			sb.append(TAB).append("</lpa:Container>").append(NL);
		}

		sb.append("</rdf:RDF>");

		// The text is encoded as UTF-8, and the declared charset matches that encoding.
		StringEntity entity = new StringEntity(sb.toString(), "UTF-8");
		entity.setContentType(contentType + "; charset=" + "UTF-8");
		return new RDFEntity(entity);
	}

	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		List<String> containerFilter = new ArrayList<String>();
		List<String> projectFilter = new ArrayList<String>();

		// Repeated parameters build up, so "?project=a&project=b" filters on both. Names other
		// than "container" and "project" are ignored.
		List<NameValuePair> queryParams = URLEncodedUtils.parse(URI.create(request.getRequestLine().getUri()), "UTF-8");
		for (NameValuePair nvp : queryParams) {
			if (CONTAINER_PARAM.equals(nvp.getName())) {
				containerFilter.add(nvp.getValue());
			} else if (PROJECT_PARAM.equals(nvp.getName())) {
				projectFilter.add(nvp.getValue());
			}
		}
		response.setEntity(createRDFEntity(getMenuModel(request, context, containerFilter, projectFilter, this), null, null));
	}

	/**
	 * Builds a new model from the projects matching the filters. Each project keeps its title and
	 * links only to containers found in the member model for the current user. Null filter lists
	 * are treated as empty.
	 */
	public static Model getMenuModel(HttpRequest request, HttpContext context, List<String> containerFilter, List<String> projectFilter, Object receiver)
			throws HttpException, IOException {
		if (containerFilter == null)
			containerFilter = new ArrayList<String>();
		if (projectFilter == null)
			projectFilter = new ArrayList<String>();

		// Membership is always checked for the current user alone, whoever calls this method.
		List<String> userFilter = new ArrayList<String>();
		JfsUserClient jfsUserClient = new JfsUserClient();
		UserEntry userEntry = jfsUserClient.getCurrentUserEntry(context);
		userFilter.add(userEntry.getUserUri());

		Model menuModel = ModelFactory.createDefaultModel();
		menuModel.setNsPrefixes(LPASchema.PREFIX_MAP);
		Model memberModel = MemberService.getMemberModel(request, context, userFilter, containerFilter, projectFilter, receiver);
		Model projectModel = ProjectService.getProjectModel(request.getParams(), context, containerFilter, projectFilter, null, false);

		// `toList()` takes a snapshot of the project resources before the loop adds resources to
		// the menu model.
		for (Resource project : projectModel.listResourcesWithProperty(RDF.type, LPASchema.Project).toList()) {
			Resource projectL0 = menuModel.createResource(project.getURI(), LPASchema.Project);
			menuModel.add(project.getProperty(LPASchema.title));
			StmtIterator containerIterator = project.listProperties(LPASchema.context);
			while (containerIterator.hasNext()) {
				RDFNode ctxt = containerIterator.nextStatement().getObject();
				if (memberModel.containsResource(ctxt)) {
					// The first project to reach a container creates it in the menu model and
					// copies its title from the member model; later projects only add a link to
					// it.
					if (!menuModel.containsResource(ctxt)) {
						Resource containerL0 = menuModel.createResource(ctxt.asResource().getURI(), LPASchema.Context);
						menuModel.add(memberModel.getProperty(ctxt.asResource(), LPASchema.title));
						projectL0.addProperty(LPASchema.context, containerL0);
					} else {
						projectL0.addProperty(LPASchema.context, ctxt);
					}
				}
			}
		}
		return menuModel;
	}
}
