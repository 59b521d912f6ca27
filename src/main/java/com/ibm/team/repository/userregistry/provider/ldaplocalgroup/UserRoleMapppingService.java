/*
 * Answers role queries from a user-to-role map found through JNDI at java:comp/env under the name
 * LocalRoleMap. The map is located on first use, wrapped behind a private proxy interface, and
 * cached under this object's lock. Both public methods go through getUserRoleMap, and each turns a
 * missing map or a UserRoleException into a TeamRepositoryException. A failed lookup leaves the
 * cache empty, so the next call tries the lookup again.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.localgroups.UserRoleException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.invoke.InvocationHandlerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;

public class UserRoleMapppingService extends AbstractService implements IUserRoleMappingService
{
    private static final String USER_ROLE_MAPPING_FILE_IS_NOT_DEFINED_USE_A_LOCAL_MAPPING_JNDI_REALM_AND_SPECIFY_A_ROLE_MAPPING_FILE = "User Role Mapping file is not defined. Use a LocalMappingJNDIRealm and specify a role mapping file.";
    /**
     * This holds the cached wrapped map, which stays null until a JNDI lookup succeeds. It is
     * written only inside getUserRoleMap, under this object's lock.
     */
    private IUserRoleMapProxy userRoleMap;
    
    public Set<String> getRolesForUser(String userId)
        throws TeamRepositoryException
    {
    	IUserRoleMapProxy userRoleMapProxy = getUserRoleMap();
        if (userRoleMapProxy == null) {
            throw new TeamRepositoryException (USER_ROLE_MAPPING_FILE_IS_NOT_DEFINED_USE_A_LOCAL_MAPPING_JNDI_REALM_AND_SPECIFY_A_ROLE_MAPPING_FILE);
        }
        try {
            return userRoleMap.getRolesForUser(userId);
        } catch (UserRoleException e) {
            throw new TeamRepositoryException("Error fetching roles for user", e);
        }
    }
    

    public Set<String> getUsersInRole(String roleName)
        throws TeamRepositoryException
    {
    	IUserRoleMapProxy userRoleMapProxy = getUserRoleMap();
        if (userRoleMapProxy == null) {
            throw new TeamRepositoryException (USER_ROLE_MAPPING_FILE_IS_NOT_DEFINED_USE_A_LOCAL_MAPPING_JNDI_REALM_AND_SPECIFY_A_ROLE_MAPPING_FILE);
        }
        try {
            return userRoleMap.getUsersInRole(roleName);
        } catch (UserRoleException e) {
            String pattern = "Error fetching users in role \"{0}\"";
            // NLS.bind puts the role name into the {0} slot of the pattern.
            String message = NLS.bind(pattern, roleName);
            throw new TeamRepositoryException(message, e);
        }
    }
    
    
    private IUserRoleMapProxy getUserRoleMap()
    {
        // The lock stops concurrent first calls from each running the JNDI lookup. A null result
        // is not cached, so a later call retries the lookup.
        synchronized(this) {
            if (userRoleMap == null) {
                userRoleMap = initializeLocalGroupMapping(); 
            }
            return userRoleMap;
        }
    }


    private IUserRoleMapProxy initializeLocalGroupMapping()
    {
        InvocationHandlerFactory factory = createInvocationHandlerFactory();
        try {
            IJNDIService jndiService = (IJNDIService) getService(IJNDIService.class);
            // Each failure path returns null, and the public methods report that as the
            // missing-mapping TeamRepositoryException.
            if (jndiService == null ) {
				this.getLog().error( "JNDI server is null" );
				return null;
			}
            Context initCtx = jndiService.getInitialContext();
            if( initCtx == null ) {
            	return null;
            }
            // The role map is bound as LocalRoleMap inside the component environment context.
            Context envCtx = (Context) initCtx.lookup ("java:comp/env");
            if( envCtx == null ) {
            	return null;
            }
            Object object = envCtx.lookup ("LocalRoleMap");
            // The looked-up object is not cast to its own type. Instead, the handler factory wraps
            // it so that it can be called through IUserRoleMapProxy.
            return (IUserRoleMapProxy) factory.wrap(object);
        } catch (NamingException e) {
			// Naming failures are logged and end in the null return below.
			this.getLog().error( "Unable to find the \"local role mapping\" file", e );
        }
        return null;
    }


    private InvocationHandlerFactory createInvocationHandlerFactory()
    {
        @SuppressWarnings("unchecked")
		Map<Class,String> proxyClassToInstanceClassName = new HashMap<Class,String>(10);
        proxyClassToInstanceClassName.put(IUserRoleMapProxy.class, "com.ibm.team.repository.localgroups.IUserRoleMap");
        
        Map<String,Class> instanceClassNameToProxyClass = new HashMap<String,Class>(10);
        instanceClassNameToProxyClass.put("com.ibm.team.repository.localgroups.IUserRoleMap", IUserRoleMapProxy.class);
        
        InvocationHandlerFactory factory = new InvocationHandlerFactory(proxyClassToInstanceClassName, instanceClassNameToProxyClass);
        return factory;
    }


    /**
     * Declares the two methods this service calls on the wrapped role map.
     */
    private static interface IUserRoleMapProxy
    {
        Set<String> getRolesForUser(String userId)
            throws UserRoleException;

        Set<String> getUsersInRole(String roleName)
            throws UserRoleException;

    }

}
