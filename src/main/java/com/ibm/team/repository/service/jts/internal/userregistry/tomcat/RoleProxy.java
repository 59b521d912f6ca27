/*
 * Typed view of a Tomcat role, which the provider maps to org.apache.catalina.Role. The registry
 * caches one instance per known role name.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

/**
 * Proxies a Role object within the Tomcat UserDatabase.
 */
public interface RoleProxy
{

    public abstract java.lang.String getRolename();

    public abstract void setRolename(java.lang.String RoleName);

    public abstract java.lang.String getDescription();

    public abstract void setDescription(java.lang.String description);

    public abstract UserDatabaseProxy getUserDatabase();

    public abstract java.lang.String getName();

}
