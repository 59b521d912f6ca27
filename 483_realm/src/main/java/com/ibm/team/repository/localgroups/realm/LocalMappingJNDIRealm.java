package com.ibm.team.repository.localgroups.realm;

import com.ibm.team.repository.localgroups.UserRoleException;

import java.security.Principal;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.realm.JNDIRealm;

/**
 * A Realm that extends the behaviour of the JNDIRealm.  Role checks are first made against the
 * JNDIRealm implementation and, if the role is not found there, delegated to the local groups
 * mapping impl via the {@link LocalMappingRealmHelper}.  The roles of a user are always taken
 * from the local groups mapping.
 */
public class LocalMappingJNDIRealm extends JNDIRealm {

  private LocalMappingRealmHelper helper = new LocalMappingRealmHelper();

  @SuppressWarnings("unused") //To be called using reflection by tomcat to configure the resource name.
  public void setMappingResource(String mappingResource) {
    helper.setMappingResource(mappingResource);
  }

  @Override
  public boolean hasRole(Wrapper wrapper, Principal principal, String role) {
    // Directory roles take precedence. The local mapping is only asked when the directory grants
    // nothing.
    boolean hasRole = super.hasRole(wrapper, principal, role);
    if (hasRole) {
      return true;
    } else {
      return helper.hasRole(principal, role);
    }
  }

  /**
   * This replaces the directory role search entirely: the user's roles come only from the local
   * mapping, and ctx is not used. A mapping failure is rethrown as NamingException, the one
   * checked type this signature allows.
   */
  protected List<String> getRoles(DirContext ctx, JNDIRealm.User user) throws NamingException {
    try {
      String username = user.getUserName();
      List<String> rolesForUser = helper.getRolesForUser(username);
      return rolesForUser;
    } catch (UserRoleException e) {
      e.printStackTrace();
      throw new NamingException(e.getLocalizedMessage());
    }
  }

  @Override
  public void startInternal() throws LifecycleException {
    // The helper's role map is only set here, so this must run before roles are looked up through
    // it.
    super.startInternal();
    helper.start();
  }
}
