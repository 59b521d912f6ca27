/*
 * Builds an RDF model of the role catalog fetched through one shared RoleClient, and returns it as
 * a JSON entity. The client is created lazily under _roleClientLock from the first context's
 * repository address, and every instance reuses it. getRoleModel asks the client for roles and
 * turns an IOException into a 500 error. When a catalog comes back, it links each role to one
 * shared context resource through addRole. The static methods are public or package-visible, so
 * other handlers can build the same model with their own filter.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.clients.Role;
import com.ibm.team.lpa.clients.RoleClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import unnamed.DCTerms;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;
import unnamed.JSONEntity;
import unnamed.Model;
import unnamed.ModelFactory;
import unnamed.RDF;
import unnamed.RDFS;
import unnamed.Resource;

public class RoleService extends AbstractLpaRestHandler {
	static RoleClient _roleClient;
	static Object _roleClientLock = new Object();

	@Override
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		synchronized (_roleClientLock) {
			_roleClient = getClient(context);
		}
	}

	static RoleClient getClient(HttpContext context) {
		synchronized (_roleClientLock) {
			if (_roleClient == null) {
				_roleClient = new RoleClient(getRepositoryAddress(context));
			}
		}
		
		return _roleClient;
	}

	@Override
	public void doGet(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		List<String> rolesFilter = null;
		
		// A null filter is passed to getRoles.
		response.setEntity(JSONEntity.create(context, getRoleModel(request, context, rolesFilter, this)));
	}

	public static Model getRoleModel(HttpRequest request, HttpContext context, List<String> contextFilter, Object receiver) throws HttpException, IOException {
		Model roles = null;
		
		Collection<Role> roleCatalog = null;
		try {
			roleCatalog = getClient(context).getRoles(contextFilter);
		} catch (IOException ex) {
			// Only an IOException becomes a 500 response; other exceptions from the client
			// propagate unchanged.
			throw new HttpInternalServerErrorException(ex);
		}
		
		// A null catalog leaves roles null, and that null is returned; an empty catalog yields a
		// model with no role statements.
		if (roleCatalog != null) {
			roles = ModelFactory.createDefaultModel();
			String baseUri = Helper.getRequestUri(request);
			int end = baseUri.lastIndexOf('/');
			baseUri = baseUri.substring(0, end + 1);
			Resource context0 = roles.createResource(baseUri + "all");
			
			for (Role role : roleCatalog) {
				addRole(roles, context0, role);
			}
		}
		
		return roles;
	}
	
	static void addRole(Model roles, Resource context, Role role) {
		addRole(roles, context, role.getUrl(), role.getEntityId(), role.getLabel(), role.getDescription());
	}

	static void addRole(Model roles, Resource context, String url, String id, String label, String description) {
		Resource role = roles.createResource(url);
		
		role.addProperty(RDF.type, DCTerms.Agent);
		role.addProperty(DCTerms.isPartOf, context);
		role.addProperty(RDFS.seeAlso, roles.createResource(url + ".rdf"));
		
		// Literal values go through Util.setProperty, while the three resource-valued properties
		// above are added directly.
		Util.setProperty(roles, role, DCTerms.identifier, id);
		Util.setProperty(roles, role, RDFS.label, label);
		Util.setProperty(roles, role, RDFS.comment, description);
	}
}
