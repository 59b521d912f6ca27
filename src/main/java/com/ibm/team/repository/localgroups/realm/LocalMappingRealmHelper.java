/*
 * Resolves a user's roles through an IUserRoleMap fetched from the server's global JNDI naming
 * context, for Realm implementations to delegate to. start() must run before any lookup. It takes
 * the first registered MBean server, gets the StandardServer behind the Catalina Server MBean, and
 * looks up the map under mappingResource. Until then roleMap is null. hasRole and getRolesForUser
 * query that map on every call and keep no role data of their own.
 */
package com.ibm.team.repository.localgroups.realm;

import com.ibm.team.repository.localgroups.IUserRoleMap;
import com.ibm.team.repository.localgroups.UserRoleException;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardServer;

/**
 * A helper class that can be used in Realm implementations that require role lookups
 * to be delegated to the Local Groups Mapping implementation.  This is useful when more
 * than that offered by the provided {@link LocalMappingDatabaseRealm} and {@link LocalMappingJNDIRealm}
 * is required.
 */
public class LocalMappingRealmHelper {
  /**
   * Default JNDI name used by start(); setMappingResource only has an effect if it is called
   * before start().
   */
  private String mappingResource = "LocalRoleMap";
  private IUserRoleMap roleMap;

  public void setMappingResource(String mappingResource) {
    this.mappingResource = mappingResource;
  }

  /**
   * Returns false instead of throwing when the principal or its name is null, or when the map
   * lookup fails (the failure is printed); otherwise it tests the role against the user's role
   * set.
   */
  public boolean hasRole(Principal principal, String role) {
    if (principal == null) {
      return false;
    }
    String userId = principal.getName();
    if (userId == null) {
      return false;
    }
    try {
      Set<String> rolesForUser = roleMap.getRolesForUser(userId);
      return rolesForUser.contains(role);
    } catch (UserRoleException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * A null user gives an immutable empty list; otherwise the set is copied into a new ArrayList
   * that the caller may modify.
   */
  public List<String> getRolesForUser(String userId) throws UserRoleException {
    if (userId == null) {
      return Collections.emptyList();
    }
    return new ArrayList<String>(roleMap.getRolesForUser(userId));
  }

  public void start() throws LifecycleException {
    try {
      MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
      ObjectName name = new ObjectName("Catalina", "type", "Server");
      if (mBeanServer == null) {
        throw new LifecycleException("Could not find the MBeanServer");
      }
      StandardServer server = (StandardServer) mBeanServer.getAttribute(name, "managedResource");
      if (server == null) {
        throw new LifecycleException("Could not find the server object MBean from MBeanServer");
      }
      Context context = server.getGlobalNamingContext();
      if (context != null) {
        roleMap = (IUserRoleMap) context.lookup(mappingResource);
      }
      if (roleMap == null) {
        throw new LifecycleException(MessageFormat.format("A mapping resource was not found with the name \"{0}\"", mappingResource));
      }
    } catch (Exception e) {
      // The LifecycleExceptions thrown above are caught here too, so their messages reach the
      // caller only as the cause of this exception.
      throw new LifecycleException(MessageFormat.format("An error occurred while looking up mapping resource \"{0}\"", mappingResource), e);
    }
  }
}
