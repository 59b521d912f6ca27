/*
 * Typed view of a Tomcat group. The provider's invocation handler factory maps this interface to
 * org.apache.catalina.Group, so calls reach the container object through a proxy. Its raw
 * iterators declare no element types.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import java.util.Iterator;

/**
 * Proxies a Group object within the Tomcat UserDatabase.
 */
public interface GroupProxy
{

    public abstract java.lang.String getGroupname();

    public abstract void setGroupname(java.lang.String groupname);

    public abstract java.lang.String getDescription();

    public abstract void setDescription(java.lang.String description);

    public abstract java.lang.String getName();

    public abstract void addRole(RoleProxy role);

    public abstract Iterator getRoles();

    public abstract void removeRole(RoleProxy role);

    public abstract void removeRoles();

    public abstract boolean isInRole(RoleProxy role);

    public abstract UserDatabaseProxy getUserDatabase();

    public abstract Iterator getUsers();

}
