package com.ibm.team.repository.localgroups.realm;

import java.security.Principal;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.realm.UserDatabaseRealm;

/**
 * A Realm that extends the behaviour of the UserDatabaseRealm.  Role checks are first made
 * against the UserDatabaseRealm.  If the role is not found there, the hasRole check will be
 * delegated to the local groups mapping impl via the {@link LocalMappingRealmHelper}.
 */
public class LocalMappingDatabaseRealm extends UserDatabaseRealm {

  private LocalMappingRealmHelper helper = new LocalMappingRealmHelper();

  @SuppressWarnings("unused") //To be called using reflection by tomcat to configure the resource name.
  public void setMappingResource(String mappingResource) {
    helper.setMappingResource(mappingResource);
  }

  @Override
  public boolean hasRole(Wrapper wrapper, Principal principal, String role) {
    // The user database is asked first, and the mapping only when it grants nothing. A role found
    // there is never hidden by the mapping.
    boolean hasRole = super.hasRole(wrapper, principal, role);
    if (hasRole) {
      return true;
    } else {
      return helper.hasRole(principal, role);
    }
  }

  @Override
  public void startInternal() throws LifecycleException {
    // The helper's role map is only set by start, so it must run before any role check falls
    // through to the helper.
    super.startInternal();
    helper.start();
  }
}
