/*
 * Builds an RDF model of contexts with their roles. getRoleModel starts from ContextService's
 * context model and, for each resource typed Context, fetches the roles at the context URI plus
 * "/roles" through a shared RoleClient. Each role is added as a Role resource linked both ways to
 * its context. GET returns that model for all contexts as JSON. The RoleClient is created once,
 * lazily under a lock, and kept in a static field.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.clients.Role;
import com.ibm.team.lpa.clients.RoleClient;
import com.ibm.team.lpa.clients.Roles;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class RoleService extends AbstractLpaRestHandler {
    
    static RoleClient _roleClient;
    static Object _roleClientLock = new Object();
    public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
        getClient(context);
    }
    
    static RoleClient getClient(HttpContext context) {
        synchronized (_roleClientLock) {
            if (_roleClient == null) {
            	_roleClient = new RoleClient();
            }
        }
        return _roleClient;
    }
    
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		// A null filter asks ContextService for every context.
		response.setEntity(JSONEntity.createJSONEntity(getRoleModel(request, context, null, this)));
    }
	
	public static Model getRoleModel(HttpRequest request, HttpContext context, List<String> contextFilter, Object receiver) throws HttpException, IOException {
		/*
		 * Get all contexts and add the roles of each context
		 */
		Model roleModel = ContextService.getContextModel(request.getParams(), context, contextFilter);
		
		
		// The context resources are copied to a list first, because addRole adds statements to the
		// same model during the loop.
		for (Resource pa : roleModel.listResourcesWithProperty(RDF.type, LPASchema.Context).toList()) {
			try {
				/*
				 * Get all roles included in the context
				 */
				Roles rs =  getClient(context).getRoles(new StringBuilder(String.valueOf(pa.getURI())).append("/roles").toString(), context); //$NON-NLS-1$
				for (Role role : rs.getRoles()) {
					addRole(roleModel, pa, role);
				}
			} catch (Exception e) {
				// A failure fetching or adding roles for any context aborts the whole model with a
				// 500 that keeps the cause.
				throw new HttpInternalServerErrorException(Messages.getClientString("RoleService.ContextRoleError", request), e); //$NON-NLS-1$
			}
		}
		return roleModel;
	}


	static void addRole(Model roles, Resource context, Role role) {
		String url = role.getUrl();
		String id = role.getRoleId();
		String label = role.getLabel();
		String description = role.getDescription();
		addRole(roles, context, url, id, label, description);
	}

	static void addRole(Model roles, Resource context, String url, String id, String label, String description) {
		// A role URL already in the model reuses that resource, so a role repeated across contexts
		// collects properties from each call.
		Resource role = roles.createResource(url, LPASchema.Role);
		role.addProperty(LPASchema.context, context);
		
		// A null or empty id, label or description is left out rather than stored as an empty
		// literal.
		if (id != null && id.length() > 0) {
			role.addProperty(LPASchema.roleId, id);							
		}
		if (label != null && label.length() > 0) {
			role.addProperty(LPASchema.title, label);
		}
		if (description != null && description.length() > 0) {
			role.addProperty(LPASchema.description, description);
		}
		// For example, id "default" sets isDefault to true; any other id, null included, sets it
		// to false.
		role.addLiteral(LPASchema.isDefault, "default".equals(id)); //$NON-NLS-1$
		// The link is added on the context too, so the context resource lists its roles.
		context.addProperty(LPASchema.role, role);
	}

}
