/*
 * Serves role descriptions as JSON built from RDF. It starts from the context model given by
 * ContextService, and for each context resource in it fetches that context's roles from the
 * context URI with "/roles" appended, through one lazily created RoleClient. addRole records each
 * role as a typed resource that is linked both ways to its context, and leaves out an ID, label or
 * description that is null or empty. A failure for any context aborts the whole model with an HTTP
 * 500 exception.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.clients.Role;
import com.ibm.team.lpa.common.clients.RoleClient;
import com.ibm.team.lpa.common.clients.Roles;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

public class RoleService extends AbstractLpaResource {

    /**
     * Shared by all instances; getClient creates it once, under _roleClientLock.
     */
    static RoleClient _roleClient = null;
    static Object _roleClientLock = new Object();
    
    static RoleClient getClient() {
        synchronized (_roleClientLock) {
            if (_roleClient == null)
                _roleClient = new RoleClient();            
        }
        return _roleClient;
    }
    
    public void get(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {
        try {
            // A null context list is passed on, so ContextService decides which contexts are
            // described.
            writeEntityResponse(response, 
                    JSONEntity.createJSONEntity(getRoleModel(request, null)));
        } catch (Exception ex) {
            throw new TeamRepositoryException(ex);
        }
    }
    
    public static Model getRoleModel(HttpServletRequest request, List<String> contextUris) 
        throws HttpException, IOException  
    {
        Model roleModel = ContextService.getContextModel(contextUris);

        // fetch all roles from all contexts
        List<Resource> contexts = roleModel.listResourcesWithProperty(RDF.type, 
                LPASchema.Context).toList();
        // Only resources typed LPASchema.Context in the context model are queried for roles.
        for (Resource pa : contexts) {
            Roles rs;
            try {
                // For a context with URI C, the roles are read from C + "/roles".
                rs = getClient().getRoles(pa.getURI() + "/roles");
                for (Role role : rs.getRoles())
                    addRole(roleModel, pa, role);
            } catch (Exception ex) {
                // One failing context fails the whole response, and the underlying exception is
                // kept as the cause.
                throw new HttpInternalServerErrorException(
                        Messages.getClientString("RoleService.ContextRoleError", request),
                        ex);
            }
        }
        
        return roleModel;
    }
    
    /**
     * Unpacks the Role's fields and hands them to the string-based overload.
     */
    static void addRole(Model roles, Resource context, Role role) {
        String url = role.getUrl();
        String id = role.getRoleId();
        String label = role.getLabel();
        String description = role.getDescription();
        addRole(roles, context, url, id, label, description);
    }
    
    /**
     * Register one role and associate it with a context.  The first 
     * parameter is the model to augment, the second identifies the 
     * context resource, and then all of the other properties.
     */ 
    static void addRole(Model roles, Resource context, String url, 
            String id, String label, String description)
    {
        // createResource with a URI that already exists returns the same node, so a role URL
        // shared by two contexts collects both context properties.
        Resource role = roles.createResource(url, LPASchema.Role);
        role.addProperty(LPASchema.context, context);
        if (id != null && id.length() > 0)
            role.addProperty(LPASchema.roleId, id);
        if (label != null && label.length() > 0)
            role.addProperty(LPASchema.title, label);
        if (description != null && description.length() > 0)
            role.addProperty(LPASchema.description, description);
        // isDefault is true only when the role ID is exactly "default"; a null ID gives false.
        role.addLiteral(LPASchema.isDefault, "default".equals(id));
        
        // Also link the context to the role.
        context.addProperty(LPASchema.role, role);
    }
}
