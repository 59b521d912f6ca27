package com.ibm.team.integration.lqe.lib.usergroup;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupLdapException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;

/**
 * This interface represents a connection to an LDAP server. It allows test
 * queries to be executed against the server.
 */
public interface ILDAPConnection extends IRestResource {
  /**
   * Plain holder for the settings that the getters below expose. The fields have no initial values
   * and no checks, so any of them can be null.
   */
  public static class Params {
    public String serverURL;
    /**
     * Decides how authUser and authPassword are used. With SIMPLE, authUser is the username, which
     * is probably a DN.
     */
    public AuthType authType;
    public String authUser;
    public String authPassword;
    public String groupMembersAttr;
    public String userIdAttr;
    /**
     * Every user must sit somewhere below this DN, so queries for all users on the server start
     * here.
     */
    public String baseUserDN;
    public String userNameAttr;
    public String groupNameAttr;
  }
  
  /**
   * @return the URL for the server, e.g. ldap://myserver:389
   */
  public String getServerURL();
  
  /** 
   * If using simple auth, this is the username (probably a DN)
   */
  public String getAuthUser();
  
  public String getAuthPassword();
  
  public AuthType getAuthType();
  
  public String getGroupMembersAttr();
  
  public String getGroupNameAttr();
  
  public String getUserIdAttr();
  
  public String getUserNameAttr();
  
  /**
   * All users must be contained somewhere below baseUserDN, so queries for all
   * users on the server should start with this DN.
   */
  public String getBaseUserDN();
  
  public static enum AuthType { NONE, SIMPLE, STRONG };
  
  
  
  /**
   * The outcome of testConnection or testGroup. Status has only two values, OK and FAILED.
   */
  public static interface ITestResults {
    public static enum Status { OK, FAILED };
    
    public Status getStatus();
    /**
     * @param localeStack a stack of Locales (in order of preference, most
     * preferred first). The receiving method is expected to go through the
     * stack and use the first language in which it has a translated message, or
     * use a default if it has none.
     */
    public String getMessage(Enumeration<Locale> localeStack);
    
    /**
     * This overload takes no locale preferences, unlike the one that takes a locale stack.
     */
    public String getMessage();
    
    public String getName();
    
    /**
     * Takes the same locale stack as getMessage, with the most preferred locale first. It can
     * throw JSONException while the object is being built.
     */
    public JSONObject toJson(Enumeration<Locale> localeStack) throws JSONException;
  }
  
  /**
   * Test whether this LDAP server definition can contact the server. The
   * authentication information from this server definition will be used.
   */
  public ITestResults testConnection();
  
  /**
   * Test whether this LDAP server definition can find users from a given group.
   */
  public ITestResults testGroup(ILDAPUserGroup group);
  
  
  /**
   * Get a group given its DN.
   * 
   * @throws UserGroupResourceNotFoundException if this group does not exist or
   * is not configured as a valid group on this server
   * @throws UserGroupLdapException if something is wrong with the LDAP
   * communication
   */
  ILDAPUserGroup getGroupByDN(String dn) throws UserGroupResourceNotFoundException, UserGroupLdapException;
  
  /**
   * Get the user associated with this DN.
   * 
   * @throws UserGroupResourceNotFoundException if this user does not exist or
   * is in a directory that is inaccessible to the current user
   * @throws UserGroupLdapException if something is wrong with the LDAP
   * communication
   */
  public ILDAPUser getUserByDN(String userDN) throws UserGroupResourceNotFoundException, UserGroupLdapException;
  
  /**
   * Get the DNs of the users in a group.
   * 
   * @throws UserGroupResourceNotFoundException if this group does not exist or
   * is not configured as a valid group on this server
   * @throws UserGroupLdapException if something is wrong with the LDAP
   * communication
   */
  public Set<String> getGroupMembers(String groupDN) throws UserGroupResourceNotFoundException, UserGroupLdapException;
  
  /**
   * Search an LDAP server for users based on a query.
   * @throws UserGroupLdapException if something is wrong with the LDAP
   * communication
   */
  public Set<IUser> executeUserQuery(UserQuery query) throws UserGroupLdapException;
}
