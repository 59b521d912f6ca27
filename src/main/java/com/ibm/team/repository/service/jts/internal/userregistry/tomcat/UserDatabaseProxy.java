package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import java.util.Iterator;

/**
 * The program's view of the container's user database (org.apache.catalina.UserDatabase), which
 * it reaches through an InvocationHandlerFactory proxy rather than linking to it.
 */
public interface UserDatabaseProxy
{

    public abstract RoleProxy findRole(java.lang.String rolename);

    public abstract RoleProxy createRole(java.lang.String rolename, java.lang.String description);

    public abstract UserProxy findUser(java.lang.String username);

    public abstract UserProxy createUser(java.lang.String username, java.lang.String password, java.lang.String fullName);

    public abstract void removeUser(UserProxy user);

    public abstract Iterator<UserProxy> getUsers();

    public abstract void save() throws Exception;

}
