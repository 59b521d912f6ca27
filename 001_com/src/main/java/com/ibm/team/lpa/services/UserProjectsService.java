/*
 * Serves a projects menu as RDF. doGet picks an output format and writes the model returned by
 * getMenuModel, which holds one container resource labelled "Repository". That resource's URI is
 * the request URI with "/userProjects" removed. Three shared clients, for projects, members and
 * users, are each created lazily under their own lock, and init seeds all three before the
 * superclass initialises. The project and user clients are built with JFS credentials read from
 * the handler parameters through Configuration. createRDFEntity chooses a JSON entity for the JSON
 * media type and an RDF entity for any other type.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.clients.MemberClient;
import com.ibm.team.lpa.clients.ProjectClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import unnamed.BasicHttpContext;
import unnamed.HTTP;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;
import unnamed.JSONEntity;
import unnamed.Model;
import unnamed.ModelFactory;
import unnamed.NameValuePair;
import unnamed.RDF;
import unnamed.RDFEntity;
import unnamed.RDFS;
import unnamed.Resource;
import unnamed.URLEncodedUtils;

/**
 * Projects menu service
 */
public class UserProjectsService extends AbstractLpaRestHandler {
	
	/**
	 * Platform line separator, read once when the class loads.
	 */
	public static String NL = System.getProperty("line.separator");
	public static final String TAB = "  ";
		
	/**
	 * Query parameter names; doGet looks up the "user" parameter by exact match.
	 */
	protected static final String USER_PARAM = "user";
	protected static final String CONTAINER_PARAM = "container";
	protected static final String PROJECT_PARAM = "project";
	
	/**
	 * Each client has a matching lock object, which guards both its lazy creation and its
	 * assignment in init.
	 */
	static ProjectClient _projectClient;
	static Object _projectClientLock = new Object();
	
	static MemberClient _memberClient;
	static Object _memberClientLock = new Object();
	
	static JfsUserClient _userClient;
	static Object _userClientLock = new Object();
	
	public UserProjectsService() {
		super();
	}

	@Override
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		// The three clients are set up in this order, and super.init runs only after all of them
		// exist.
		synchronized (_projectClientLock) {
			_projectClient = getProjectClient(params, context);
		}
		synchronized (_memberClientLock) {
			_memberClient = getMemberClient(context);
		}
		synchronized (_userClientLock) {
			_userClient = getUserClient(params, context);
		}
		super.init(params, context);
	}

	static MemberClient getMemberClient(HttpContext context) {
		synchronized (_memberClientLock) {
			if (_memberClient == null) {
				_memberClient = new MemberClient(getRepositoryAddress(context));
			}
		}
		
		return _memberClient;
	}


	static ProjectClient getProjectClient(HttpParams params, HttpContext context) {
		synchronized (_projectClientLock) {
			// Credentials and the repository address are read only on first creation; later calls
			// return the cached client and ignore the params and context they are given.
			if (_projectClient == null) {
				String jfsUserId = Configuration.getJfsUserId(params);
				String jfsPassword = Configuration.getJfsPassword(params);				
				_projectClient = new ProjectClient(getRepositoryAddress(context), jfsUserId, jfsPassword);
			}
		}
	
		return _projectClient;
	}

	static JfsUserClient getUserClient(HttpParams params, HttpContext context) {
		synchronized (_userClientLock) {
			if (_userClient == null) {
				String jfsUserId = Configuration.getJfsUserId(params);
				String jfsPassword = Configuration.getJfsPassword(params);				
				_userClient = new JfsUserClient(getRepositoryAddress(context), jfsUserId, jfsPassword);
			}
		}
	
		return _userClient;
	}

	protected static RDFEntity createRDFEntity(Model model, String baseUri, String contentType) throws IOException {
		RDFEntity entity;
		// The constant is on the left of equals, so a null contentType is allowed and falls
		// through to the RDFEntity branch.
		if (com.ibm.team.lpa.common.Constants.JSON_MEDIA_TYPE.equals(contentType)) {
			entity = new JSONEntity(null);
		} else {
			entity = new RDFEntity(new BasicHttpContext(), contentType);
		}
		
		entity.setContent(model);
		
		return entity;
	}

	@Override
	public void doGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		// Extract the user to query
		List<NameValuePair> parameters = URLEncodedUtils.parse(URI.create(request.getRequestLine().getUri()), HTTP.UTF_8);
		String user = null;
		for (NameValuePair parameter : parameters) {
			if (USER_PARAM.equals(parameter.getName())) {
				user = parameter.getValue();
				// If "user" appears more than once, the first value wins.
				break;
			}
		}
		
		// Helper decides the response media type for this request and is also given the N3 media
		// type.
		String contentType = Helper.getWriteableContentType(request, RDFConstants.N3_MEDIA_TYPE);

		List<String> containersFilter = null;
		List<String> projectsFilter = null;
		
		response.setEntity(createRDFEntity(getMenuModel(request, context, containersFilter, projectsFilter, this),
				Helper.getRequestUri(request), contentType));
	}	

	public static Model getMenuModel(HttpRequest request, HttpContext context, List<String> containerFilter,
			List<String> projectFilter, Object receiver) throws HttpException, IOException {
		Model menuModel = null;
		
		String requestURI = Helper.getRequestUri(request);
		String menuBaseURI = requestURI.replace("/userProjects", "");

		// A fresh model is always created, so getMenuModel never returns null.
		menuModel = ModelFactory.createDefaultModel();
		
		Resource menu = menuModel.createResource(menuBaseURI);
		menu.addProperty(RDF.type, SIOC.Container);
		menu.addProperty(RDFS.label, "Repository");
		
		return menuModel;
	}

}
