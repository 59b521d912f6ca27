/*
 * Represents one configured LDAP directory and uses JNDI to check it, resolve groups and users by
 * DN, list a group's member values and search users by pattern. Every lookup goes through
 * getContext, which builds one LdapContext from the stored URL, auth settings and socket options
 * and keeps it in a field for later calls. The DN lookups and getContext are synchronized on the
 * instance, so at most one context is built at a time. testConnection and testGroup reuse these
 * lookups and wrap the outcome in TestResults, which renders localized messages and JSON. JNDI
 * naming failures are turned into UserGroup exceptions that carry message keys, the server URL and
 * a detail string.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupLdapException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages.MsgKey;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LDAPConnection extends RestResourceBase implements ILDAPConnection {

    /**
     * Immutable outcome of one test; a null exception means the test passed, and isGroup picks
     * between the group and the connection success message.
     */
    private static class TestResults implements ILDAPConnection.ITestResults {

        private final Status status;

        private final String name;

        private final UserGroupException exception;

        private final boolean isGroup;

        public TestResults(boolean isGroup, String name, Status status,
                UserGroupException exception) {
            this.isGroup = isGroup;
            this.name = name;
            this.status = status;
            this.exception = exception;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public String getMessage(Enumeration<Locale> locales) {
            // On success the text names the tested connection or group; on failure the exception's
            // own localized message is used instead.
            if (exception == null) {
                if (isGroup) {
                    return MsgKey.LDAP_GROUP_TEST_SUCCEEDED.getClientString(locales,
                            name);
                } else {
                    return MsgKey.LDAP_CONNECTION_TEST_SUCCEEDED.getClientString(
                            locales, name);
                }
            } else {
                return exception.getLocalizedMessage(locales);
            }
        }

        @Override
        public String getMessage() {
            if (exception == null) {
                if (isGroup) {
                    return MsgKey.LDAP_GROUP_TEST_SUCCEEDED.format(name);
                } else {
                    return MsgKey.LDAP_CONNECTION_TEST_SUCCEEDED.format(name);
                }
            } else {
                return exception.getLocalizedMessage();
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public JSONObject toJson(Enumeration<Locale> locales) throws JSONException {
            String message = getMessage(locales);
            JSONObject results = new JSONObject();
            results.put("status", status.toString());
            results.put("name", name);
            // The message key is left out when no text was produced, so consumers must treat it as
            // optional.
            if (message != null) {
                results.put("message", message);
            }
            return results;
        }

        @Override
        public String toString() {
            try {
                // An empty locale enumeration is passed, so getClientString gets no preferred
                // locales; the true flag asks json4j for its verbose form.
                Vector<Locale> empty = new Vector<Locale>();
                Enumeration<Locale> emptyEnum = empty.elements();
                return toJson(emptyEnum).toString(true);
            } catch (JSONException e) {
                return "toString: JSON exception";
            }
        }
    }

    // initial context factory
    private static final String LDAP_CONTEXT_FACTORY =
            "com.sun.jndi.ldap.LdapCtxFactory";

    // custom socket factory name for ldaps:// connections
    private static final String LDAP_CONTEXT_SOCKET_FACTORY =
            "java.naming.ldap.factory.socket";

    /**
     * JNDI takes the socket factory as a class name string, so the name is computed once from the
     * class literal.
     */
    private static final String CUSTOM_SOCKET_FACTORY_NAME = MySocketFactory.class
            .getName();

    private static final String LDAP_CN_ATTR = "cn";

    private static final String ASTERISK = "*";

    private static final Log logger = LogFactory.getLog(LDAPConnection.class);

    protected final String serverURL;

    protected final AuthType authType;

    protected final String authUser;

    private final ObscuredValue authPassword;

    private final String groupMembersAttr;

    private final String userIdAttr;

    private final String baseUserDN;

    private final String groupNameAttr;

    private final String userNameAttr;

    /**
     * Built lazily by getContext and reused by every lookup; it stays null until a build succeeds.
     */
    protected LdapContext ldapContext;

    /**
     * Read only by toJsonSub to decide whether the password is written as a fixed mask.
     */
    private boolean obscurePassword;

    /**
     * New connections get a freshly generated resource id; the package-private constructors let an
     * existing id be reused.
     */
    public LDAPConnection(String name, Params params) throws JSONException {

        this(generateResourceId(), name, params);
    }

    LDAPConnection(String id, String name, Params params) throws JSONException {

        this(toJson(id, name), params);
    }

    /**
     * The base class receives only the id and name; every setting is trimmed, and the password is
     * held in an ObscuredValue whose clear form is read back through getAuthPassword.
     */
    LDAPConnection(JSONObject json, Params params) throws JSONException {

        super(json);
        serverURL = trim(params.serverURL);
        authType = params.authType;
        authUser = trim(params.authUser);
        authPassword = new ObscuredValue(trim(params.authPassword));
        baseUserDN = trim(params.baseUserDN);
        groupMembersAttr = trim(params.groupMembersAttr);
        userIdAttr = trim(params.userIdAttr);
        groupNameAttr = trim(params.groupNameAttr);
        userNameAttr = trim(params.userNameAttr);
    }

    @Override
    public String getServerURL() {

        return serverURL;
    }

    @Override
    public AuthType getAuthType() {

        return authType;
    }

    @Override
    public String getAuthUser() {

        return authUser;
    }

    @Override
    public String getAuthPassword() {

        return authPassword.getClear();
    }

    @Override
    public String getBaseUserDN() {

        return baseUserDN;
    }

    @Override
    public String getGroupMembersAttr() {

        return groupMembersAttr;
    }

    @Override
    public String getGroupNameAttr() {

        // An empty attribute name falls back to "cn", so a group with groupNameAttr "" is read by
        // its cn value.
        return groupNameAttr.isEmpty() ? LDAP_CN_ATTR : groupNameAttr;
    }

    @Override
    public String getUserIdAttr() {

        return userIdAttr;
    }

    @Override
    public String getUserNameAttr() {

        return userNameAttr.isEmpty() ? LDAP_CN_ATTR : userNameAttr;
    }

    @Override
    public IResourceType getResourceType() {

        return IResourceType.LDAP_CONNECTION;
    }

    @Override
    public ITestResults testConnection() {

        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder("testConnection: ").append(getServerURL()).toString());
        }
        // A null group tells doTest to check the connection and base DN instead of a group.
        return doTest(null);
    }

    @Override
    public ITestResults testGroup(ILDAPUserGroup group) {

        if (logger.isTraceEnabled()) {
            logger.trace(new StringBuilder("testGroup: ").append(group.getDN()).toString());
        }
        return doTest(group);
    }

    private ITestResults doTest(ILDAPUserGroup group) {

        // Reading the base DN also forces getContext, so a bad URL or bad credentials show up here
        // as a FAILED result rather than an exception.
        if (group == null) {
            try {
                validateBaseUserDN();
                return new TestResults(false, getName(), ITestResults.Status.OK,
                        null);
            } catch (UserGroupLdapException e) {
                return new TestResults(false, getName(),
                        ITestResults.Status.FAILED, e);
            }
        } else {
            try {
                // Check that DN references a valid group.
                group = getGroupByDN(group.getDN());
                // If the group has members, check that one of them really
                // exists.
                Set<String> members = getGroupMembers(group.getDN());
                // Only the first member in HashSet order is checked, so which member is tried is
                // arbitrary; a group with no member values passes without a user lookup.
                if (members.iterator().hasNext()) {
                    String aMember = members.iterator().next();
                    getUserByDN(aMember);
                }
                return new TestResults(true, group.getName(), ITestResults.Status.OK,
                        null);
            } catch (UserGroupLdapException e) {
                return new TestResults(true, group.getName(),
                        ITestResults.Status.FAILED, e);
            } catch (UserGroupResourceNotFoundException e) {
                return new TestResults(true, group.getName(),
                        ITestResults.Status.FAILED, e);
            }
        }
    }

    /**
     * Only cn is requested to keep the reply small; the call succeeds as long as the entry exists,
     * whether or not it has a cn.
     */
    private void validateBaseUserDN() throws UserGroupLdapException {

        try {
            String[] wanted = new String[] { LDAP_CN_ATTR };
            getContext().getAttributes(getBaseUserDN(), wanted);
        } catch (NameNotFoundException e) {
            throw new UserGroupLdapException(MsgKey.LDAP_BASE_USER_DN_NOT_FOUND,
                    getBaseUserDN());
        } catch (NamingException e) {
            throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                    utilGetDetails(e));
        }
    }

    // LDAP group is looked up by its DN; the group name is read from the
    // group name attribute.
    @Override
    public synchronized ILDAPUserGroup getGroupByDN(String groupDN)
            throws UserGroupResourceNotFoundException,
            UserGroupLdapException {
        // A blank DN is rejected with an unchecked exception that the UserGroup exception handlers
        // do not translate.
        if (groupDN == null || groupDN.trim().isEmpty()) {
            throw new IllegalArgumentException("null or empty group DN");
        } else {
            try {
                String[] wanted = new String[] { getGroupNameAttr() };
                Attributes groupAttrs = getContext().getAttributes(groupDN, wanted);
                String groupName;
                Attribute nameAttr = groupAttrs.get(getGroupNameAttr());
                // With no usable name value the DN doubles as the name, e.g. "cn=devs,ou=groups"
                // with no name attribute gets that whole string as its name.
                if (nameAttr == null || nameAttr.size() <= 0 || nameAttr.get(0) == null) {
                    // use group DN as name if name cannot be found, or is
                    // null/empty
                    groupName = groupDN;
                } else {
                    groupName = (String) nameAttr.get(0);
                }
                // ldapConnId links the new group back to this connection's resource id.
                try {
                    JSONObject json = new JSONObject();
                    json.put("dn", groupDN);
                    json.put("name", groupName);
                    json.put("ldapConnId", getResourceId());
                    return LDAPUserGroup.createNew(json);
                } catch (JSONException e) {
                    // Should not get here.
                    throw new IllegalStateException();
                } catch (UserGroupInvalidInputException e) {
                    // Should not get here.
                    throw new IllegalStateException();
                }
            } catch (NameNotFoundException e) {
                // Catch order matters: NameNotFound and Communication are subclasses of
                // NamingException and get their own message keys before the generic LDAP_ERROR
                // case.
                throw new UserGroupResourceNotFoundException(MsgKey.LDAP_GROUP_NOT_FOUND,
                        groupDN, serverURL);
            } catch (CommunicationException e) {
                throw new UserGroupLdapException(MsgKey.LDAP_COMMUNICATION_ERROR,
                        serverURL, utilGetDetails(e));
            } catch (NamingException e) {
                throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                        utilGetDetails(e));
            }
        }
    }

    // LDAP user can only be identified by DN.
    @Override
    public synchronized ILDAPUser getUserByDN(String userDN)
            throws UserGroupResourceNotFoundException,
            UserGroupLdapException {
        if (userDN == null || userDN.trim().isEmpty()) {
            throw new IllegalArgumentException("null or empty user DN");
        } else {
            Attributes userAttrs;
            // getContext runs outside the try, so its own UserGroupLdapException reaches the
            // caller unchanged.
            LdapContext context = getContext();
            String idAttr = getUserIdAttr();
            String nameAttr = getUserNameAttr();
            String[] wantedAttrs = new String[] { idAttr, nameAttr };
            try {
                userAttrs = context.getAttributes(userDN, wantedAttrs);
            } catch (NameNotFoundException e) {
                MsgKey key = MsgKey.LDAP_USER_NOT_FOUND;
                logger.warn(key.format(userDN));
                throw new UserGroupResourceNotFoundException(key, userDN);
            } catch (NamingException e) {
                throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                        utilGetDetails(e));
            }
            // The entry exists at this point, so a missing id or name value is reported as an LDAP
            // data problem, not as not-found.
            String userId = getAttrValue(userAttrs, idAttr);
            if (userId == null) {
                MsgKey key = MsgKey.MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_USER;
                logger.warn(key.format(idAttr, userDN));
                throw new UserGroupLdapException(key, idAttr, userDN);
            }
            String userName = getAttrValue(userAttrs, nameAttr);
            if (userName == null) {
                MsgKey key = MsgKey.MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_USER;
                logger.warn(key.format(nameAttr, userDN));
                throw new UserGroupLdapException(key, nameAttr, userDN);
            }
            try {
                JSONObject user = new JSONObject();
                user.put("id", userId);
                user.put("name", userName);
                user.put("dn", userDN);
                user.put("ldapConnId", getResourceId());
                return new LDAPUser(user);
            } catch (JSONException e) {
                // Should not get here.
                throw new IllegalStateException("unexpected JSON exception", e);
            }
        }
    }

    /**
     * Returns the first value cast to String, or null when the attribute is absent or has no
     * values, which getUserByDN treats as missing.
     */
    private String getAttrValue(Attributes attrs, String attrName)
            throws UserGroupLdapException {
        try {
            Attribute attr = attrs.get(attrName);
            if (attr == null || attr.size() == 0) {
                return null;
            } else {
                return (String) attr.get();
            }
        } catch (NamingException e) {
            throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                    utilGetDetails(e));
        }
    }

    /**
     * Returns the raw member values as stored, normally DNs, without checking them; duplicates
     * collapse in the set, and an attribute with no values gives an empty set.
     */
    @Override
    public synchronized Set<String> getGroupMembers(String groupDN)
            throws UserGroupResourceNotFoundException,
            UserGroupLdapException {
        try {
            Set<String> userDNs = new HashSet<String>();
            Attributes groupAttrs;
            String membersAttrName = getGroupMembersAttr();
            String[] wantedAttrs = new String[] { membersAttrName };
            try {
                // The inner catch maps a missing group to not-found before the outer
                // NamingException handler can turn it into a generic LDAP error.
                groupAttrs = getContext().getAttributes(groupDN, wantedAttrs);
            } catch (NameNotFoundException e) {
                throw new UserGroupResourceNotFoundException(MsgKey.LDAP_GROUP_NOT_FOUND,
                        groupDN, serverURL);
            }
            Attribute membersAttr = groupAttrs.get(membersAttrName);
            // A group entry without the members attribute is reported as not-found, so testGroup
            // fails such a group.
            if (membersAttr == null) {
                MsgKey key = MsgKey.MISSING_OR_INVALID_ATTRIBUTE_ON_LDAP_GROUP;
                logger.warn(key.format(membersAttrName, groupDN));
                throw new UserGroupResourceNotFoundException(key, membersAttrName,
                        groupDN);
            } else {
                logger.debug(String.format("LDAP group '%s' has %d members",
                        groupDN, membersAttr.size()));
                // getAll enumerates every value of the attribute, not just the first.
                NamingEnumeration<?> membersIter = membersAttr.getAll();
                while (membersIter.hasMore()) {
                    userDNs.add((String) membersIter.next());
                }
            }
            return userDNs;
        } catch (NamingException e) {
            throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                    utilGetDetails(e));
        }
    }

    /**
     * Searches the whole subtree under the base DN and asks only for the id and name attributes;
     * this method takes no instance lock itself, only getContext does.
     */
    @Override
    public Set<IUser> executeUserQuery(UserQuery query)
            throws UserGroupLdapException {
        try {
            Set<IUser> users = new HashSet<IUser>();
            SearchControls controls = new SearchControls();
            String[] wantedAttrs = new String[] { getUserIdAttr(),
                    getUserNameAttr() };
            String searchBaseDN = getBaseUserDN();
            String filter = utilConstructUserQueryFilter(query);
            controls.setReturningAttributes(wantedAttrs);
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setCountLimit(query.getMaxResults());
            // The query gives seconds but JNDI wants milliseconds, e.g. 30 becomes 30000.
            controls.setTimeLimit(query.getSearchTimeoutSecs() * 1000);
            NamingEnumeration<SearchResult> results = getContext().search(searchBaseDN, filter,
                                controls);
            // Each hit becomes a user through utilSearchResultToUser; the HashSet drops hits its
            // equality treats as duplicates.
            while (results.hasMoreElements()) {
                SearchResult sr = results.next();
                users.add(utilSearchResultToUser(sr));
            }
            return users;
        } catch (NamingException e) {
            throw new UserGroupLdapException(e, MsgKey.LDAP_ERROR,
                    utilGetDetails(e));
        }
    }

    /**
     * Matches the pattern against either the name or the id attribute, e.g. pattern "smith" with
     * cn and uid gives "(|(cn=*smith*)(uid=*smith*))".
     */
    private String utilConstructUserQueryFilter(UserQuery query) {
        String userPattern = processQueryString(query.getUserPattern());
        String idAttr = getUserIdAttr();
        String nameAttr = getUserNameAttr();
        return String.format("(|(%s=%s)(%s=%s))", nameAttr, userPattern, idAttr,
                userPattern);
    }

    // escape backslashes and parentheses, and prefix and suffix wildcard
    // characters if necessary
    protected static String processQueryString(String s) {
        // Backslashes are doubled first so the backslashes added for parentheses below are not
        // doubled again; e.g. "a(b)" becomes "a\(b\)" and then "*a\(b\)*".
        s = s.replaceAll("[\\\\]", "\\\\\\\\");
        s = s.replaceAll("[(]", "\\\\(");
        s = s.replaceAll("[)]", "\\\\)");
        // An empty pattern stays empty, giving a filter such as "(|(cn=)(uid=))".
        if (!s.isEmpty()) {
            // Existing wildcards are kept rather than doubled, e.g. "*smith" becomes "*smith*".
            if (!s.startsWith(ASTERISK)) {
                s = new StringBuilder(ASTERISK).append(s).toString();
            }
            if (!s.endsWith(ASTERISK)) {
                s = new StringBuilder(s).append(ASTERISK).toString();
            }
        }
        return s;
    }

    /**
     * The DN comes from getNameInNamespace, the entry's full name, and missing id or name values
     * become empty strings rather than errors, unlike getUserByDN.
     */
    private ILDAPUser utilSearchResultToUser(SearchResult sr)
            throws NamingException {
        try {
            JSONObject userJson = new JSONObject();
            userJson.put("dn", sr.getNameInNamespace());
            userJson.put("ldapConnId", getResourceId());
            Attributes attrs = sr.getAttributes();
            userJson.put("id", utilGetAttrValue(getUserIdAttr(), attrs));
            userJson.put("name", utilGetAttrValue(getUserNameAttr(), attrs));
            return LDAPUser.createNew(userJson);
        } catch (JSONException e) {
            // JSON or input failures while building a user are rethrown unchecked, so they bypass
            // the UserGroupLdapException mapping in executeUserQuery.
            throw new IllegalStateException(e);
        } catch (UserGroupInvalidInputException e) {
            throw new IllegalStateException(e);
        }
    }

    private String utilGetAttrValue(String attrName, Attributes attrs)
            throws NamingException {
        Attribute attr = attrs.get(attrName);
        // Uses the first value's toString, so non-string values are also accepted; an absent
        // attribute yields "".
        return attr == null ? "" : attr.get().toString();
    }

    /**
     * Equality uses only the resource id, so two objects with the same id but different settings
     * are equal; hashCode uses the same id to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof LDAPConnection) {
            LDAPConnection other = (LDAPConnection) o;
            return getResourceId().equals(other.getResourceId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getResourceId().hashCode();
    }

    /**
     * Raw fields are written, so an empty name attribute is saved as empty rather than as the "cn"
     * fallback the getters return.
     */
    @Override
    public synchronized JSONObject toJsonSub() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("serverURL", serverURL);
        json.put("groupMembersAttr", groupMembersAttr);
        json.put("userIdAttr", userIdAttr);
        json.put("userNameAttr", userNameAttr);
        json.put("groupNameAttr", groupNameAttr);
        json.put("baseUserDN", baseUserDN);
        json.put("authType", authType.name());
        // Credentials are written only when authentication is used; the clear password is not
        // written, only the mask or the ObscuredValue's obscured form.
        if (authType != AuthType.NONE) {
            json.put("authUser", authUser);
            if (obscurePassword) {
                json.put("authPassword", "********");
            } else {
                json.put("authPassword", authPassword.getObscured());
            }
        }
        return json;
    }

    /**
     * Checks run in a fixed order and the first empty setting throws, with the connection name in
     * the message.
     */
    @Override
    public void validate() throws UserGroupInvalidInputException {
        super.validate();
        if (serverURL.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_SERVER_URL, getName());
        }
        if (baseUserDN.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_BASE_USER_DN, getName());
        }
        if (groupMembersAttr.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_GROUP_MEMBERS_ATTR,
                    getName());
        }
        // The raw field is tested, so the "cn" fallback in getGroupNameAttr does not satisfy this
        // check.
        if (groupNameAttr.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_GROUP_NAME_ATTR, getName());
        }
        if (userIdAttr.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_USER_ID_ATTR, getName());
        }
        if (userNameAttr.isEmpty()) {
            throw new UserGroupInvalidInputException(MsgKey.MISSING_USER_NAME_ATTR, getName());
        }
    }

    /**
     * serverURL, groupMembersAttr, userIdAttr and authType are read with getString, which throws
     * JSONException when a key is absent; the name attributes default to "cn" and baseUserDN to
     * empty.
     */
    static Params utilParamsFromJSON(JSONObject json)
            throws JSONException {
        Params params = new ILDAPConnection.Params();
        params.serverURL = trim(json.getString("serverURL"));
        params.groupMembersAttr = trim(json.getString("groupMembersAttr"));
        params.userIdAttr = trim(json.getString("userIdAttr"));
        params.userNameAttr = trim(json.optString("userNameAttr",
                LDAP_CN_ATTR));
        params.groupNameAttr = trim(json.optString("groupNameAttr",
                LDAP_CN_ATTR));
        params.baseUserDN = trim(json.optString("baseUserDN"));
        params.authType = utilGetAuthType(json);
        // With no authentication the credential fields keep their Params defaults and are not read
        // from the JSON.
        if (params.authType != AuthType.NONE) {
            params.authPassword = trim(json.optString("authPassword"));
            params.authUser = trim(json.optString("authUser"));
        }
        return params;
    }

    private static AuthType utilGetAuthType(JSONObject json)
            throws JSONException {
        String typeStr = trim(json.getString("authType"));
        try {
            // Matching ignores case, e.g. "simple" maps to SIMPLE; an unknown value becomes a
            // JSONException naming it.
            return AuthType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new JSONException(new StringBuilder(
                    "invalid LDAP authentication type: ").append(typeStr).toString());
        }
    }

    /**
     * On any failure the field stays null, so the next call tries to build the context again.
     */
    protected synchronized LdapContext getContext()
            throws UserGroupLdapException {

        if (ldapContext == null) {
            try {
                ldapContext = new InitialLdapContext(getLdapEnv(), null);
            } catch (CommunicationException e) {
                throw new UserGroupLdapException(MsgKey.LDAP_COMMUNICATION_ERROR,
                        serverURL, utilGetDetails(e));
            } catch (AuthenticationNotSupportedException e) {
                throw new UserGroupLdapException(MsgKey.LDAP_AUTH_NOT_SUPPORTED,
                        serverURL, utilGetDetails(e));
            } catch (AuthenticationException e) {
                throw new UserGroupLdapException(MsgKey.LDAP_AUTH_ERROR,
                        serverURL, utilGetDetails(e));
            } catch (NamingException e) {
                // Unlike the other lookups, the generic case passes the server URL as well as the
                // detail to LDAP_ERROR.
                throw new UserGroupLdapException(MsgKey.LDAP_ERROR, serverURL,
                        utilGetDetails(e));
            }
        }
        return ldapContext;
    }

    private Hashtable<String, String> getLdapEnv() {

        Hashtable<String, String> env = new Hashtable<String, String>();

        env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
        // The enum constant's name is passed as the authentication mechanism value.
        env.put(Context.SECURITY_AUTHENTICATION, getAuthType().name());
        // Principal and credentials are set only for SIMPLE and STRONG; other types bind without
        // them.
        if (getAuthType() == AuthType.SIMPLE || getAuthType() == AuthType.STRONG) {
            env.put(Context.SECURITY_PRINCIPAL, getAuthUser());
            env.put(Context.SECURITY_CREDENTIALS, getAuthPassword());
        }
        env.put(Context.PROVIDER_URL, getServerURL());
        // Only URLs starting with "ldaps" switch on the ssl protocol and the custom socket
        // factory; other URLs use JNDI's default sockets.
        if (getServerURL().startsWith("ldaps")) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            env.put(LDAP_CONTEXT_SOCKET_FACTORY, CUSTOM_SOCKET_FACTORY_NAME);
        }
        return env;
    }

    /**
     * Prefers the wrapped cause's message, such as an underlying socket error inside a
     * CommunicationException, and falls back to the exception's own message.
     */
    private String utilGetDetails(Exception e) {
        if ((e.getCause() != null) && e.getCause().getLocalizedMessage() != null) {
            return e.getCause().getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Synchronized like toJsonSub, so a serialization in progress finishes before the flag
     * changes.
     */
    public synchronized void obscurePassword(boolean obscure) {
        obscurePassword = obscure;
    }

    /**
     * Builds the id and name JSON the base class constructor reads.
     */
    private static JSONObject toJson(String id, String name) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        return json;
    }

}
