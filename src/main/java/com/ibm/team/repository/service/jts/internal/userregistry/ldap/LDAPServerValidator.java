/*
 * Checks an LDAP user-registry configuration, held in a properties map, against a live directory
 * and records findings as IStatus entries in a status map the caller supplies, keyed by property
 * name. The entry points either open a DirContext through the IJNDIService registered in OSGi or
 * use one the caller passes in. User attribute mapping is checked by a wildcard search on the
 * user-id attribute, and each Jazz-to-LDAP group mapping by an OR filter over group names.
 * validateUser resolves a user's DN and tests JazzAdmins membership. Naming failures are caught
 * and turned into warnings or errors, and a later status on the same key replaces an earlier one.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class LDAPServerValidator {
    
    private final static JazzLog log = JazzLog.getLog(LDAPServerValidator.class);
	/**
	 * Messages are looked up against LDAPUserRegistry rather than this class, so every NLS_ key
	 * below has to resolve there.
	 */
	private static Messages messages = Messages.getMessages(LDAPUserRegistry.class);
	
	/**
	 * NLS_ constants are message keys for messages.getClientString; the extra arguments given to
	 * addError and addWarning fill the message's placeholders in order.
	 */
	private static final String NLS_userDoesNotExist = "LDAPServerValidator.userDoesNotExist"; 
	private static final String NLS_baseGroupDNNotReachable = "LDAPServerValidator.baseGroupDNNotReachable";
	private static final String NLS_baseUserDNNotReachable = "LDAPServerValidator.baseUserDNNotReachable";
	private static final String NLS_cannotAuthenticateToLDAPRegistry = "LDAPServerValidator.cannotAuthenticateToLDAPRegistry";
	private static final String NLS_cannotConnectToLDAPRegistry = "LDAPServerValidator.cannotConnectToLDAPRegistry";
	private static final String NLS_caseIsNotMatch = "LDAPServerValidator.caseIsNotMatch";
	private static final String NLS_emailAddressProperty = "LDAPServerValidator.emailAddressProperty";
	private static final String NLS_errorOccurredValidatingLDAPConfigInfo = "LDAPServerValidator.errorOccurredValidatingLDAPConfigInfo";
	private static final String NLS_groupMemberProperty = "LDAPServerValidator.groupMemberProperty";
	private static final String NLS_groupNameProperty = "LDAPServerValidator.groupNameProperty";
	private static final String NLS_invalidGroupNameProperty = "LDAPServerValidator.invalidGroupNameProperty";
	private static final String NLS_invalidUserIdProperty = "LDAPServerValidator.invalidUserIdProperty";
	private static final String NLS_nameProperty = "LDAPServerValidator.nameProperty";
	private static final String NLS_propertyNotPresentInLDAPRegistry = "LDAPServerValidator.propertyNotPresentInLDAPRegistry";
	private static final String NLS_propertyNotPresentInLDAPRegistryWithId = "LDAPServerValidator.propertyNotPresentInLDAPRegistryWithId";
	private static final String NLS_unableToValidateGroupInfo = "LDAPServerValidator.unableToValidateGroupInfo";
	private static final String NLS_unableToValidateUserInfo = "LDAPServerValidator.unableToValidateUserInfo";
	private static final String NLS_userIdProperty = "LDAPServerValidator.userIdProperty";
	private static final String NLS_userIsNotAdmin = "LDAPServerValidator.userIsNotAdmin"; 
	
	/**
	 * TSP_ constants are keys read from the properties map, and they also serve as the keys under
	 * which statuses are stored, so a second status for the same property overwrites the first.
	 */
	private static final String TSP_baseGroupDN = "ldap.baseGroupDN";
	private static final String TSP_baseUserDN = "ldap.baseUserDN";
    private static final String TSP_groupMapping = "ldap.groupMapping";
    private static final String TSP_groupNameAttribute = "ldap.groupNameAttribute";
    private static final String TSP_hint_findGroupsForUserQuery= "hint.findGroupsForUserQuery";
    private static final String TSP_membersOfGroup = "ldap.membersOfGroup";
    private static final String TSP_registryLocation = "ldap.registryLocation";
    private static final String TSP_registryPassword = "ldap.registryPassword";
    private static final String TSP_registryUserName = "ldap.registryUserName";
    private static final String TSP_userAttributesMapping = "ldap.userAttributesMapping";
	
    /**
     * AuthenticationException is a subclass of NamingException, so its catch has to come first.
     * That is what lets a bad bind get its own message apart from an unreachable server. Both
     * failures stop before any attribute is checked.
     */
    static void validateAll(Map<String, IStatus> status, Map<String, Object> properties) {
        String registryLocation = (String) properties.get(TSP_registryLocation);
        DirContext ctx = null;
        try {
            ctx = getLDAPDirContext(registryLocation, properties);
        } catch (AuthenticationException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
            addWarning(status, TSP_registryLocation, NLS_cannotAuthenticateToLDAPRegistry, registryLocation);
            return;
        } catch (NamingException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
            addWarning(status, TSP_registryLocation, NLS_cannotConnectToLDAPRegistry, registryLocation);
            return;
        }
        validateAll(status, properties, ctx);
    }
    
	/**
	 * User checks run before group checks. A NamingException from the user checks ends validation,
	 * so group checks are skipped. NameNotFoundException is handled inside each check, so only
	 * other naming failures reach these catches.
	 */
	public static void validateAll(Map<String, IStatus> status, Map<String, Object> properties, DirContext ctx) {

	    String ldapRegistryLocation = (String) properties.get(TSP_registryLocation);
	    
		try {
			validateUserInformation(ctx, ldapRegistryLocation, properties, status);
		} catch (NamingException e) {
			log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
			addWarning(status, TSP_userAttributesMapping, NLS_unableToValidateUserInfo, ldapRegistryLocation);
			return;
		}
		
		try {
			validateGroupInformation(ctx, ldapRegistryLocation, properties, status);
		} catch (NamingException e) {
			log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
			addWarning(status, TSP_groupMapping, NLS_unableToValidateGroupInfo, ldapRegistryLocation);
			return;
		}
	}

    /**
     * Opens a context exactly as the three-argument validateAll does, with the same connection and
     * authentication warnings, before delegating.
     */
    static void validateUser(String userId, String password, boolean caseInsensitive, Map<String, IStatus> status, Map<String, Object> properties){
        
        String registryLocation = (String) properties.get(TSP_registryLocation);
        DirContext ctx = null;
        try {
            ctx = getLDAPDirContext(registryLocation, properties);
        } catch (AuthenticationException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
            addWarning(status, TSP_registryLocation, NLS_cannotAuthenticateToLDAPRegistry, registryLocation);
            return;
        } catch (NamingException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
            addWarning(status, TSP_registryLocation, NLS_cannotConnectToLDAPRegistry, registryLocation);
            return;
        }
        validateUser(userId, password, caseInsensitive, status, properties, ctx);
    }
    
    /**
     * A null DN covers several cases: no matching entry, a naming failure, or a case mismatch. A
     * case mismatch has already stored its own caseIsNotMatch warning under
     * ldap.userAttributesMapping, so both that and usernotfound can appear. Membership is tested
     * first with the DN as the member value and then with the raw id. The form that finds
     * JazzAdmins is recorded as an OK "groupsquery" hint naming {USER-DN} or {USER-ID}. JazzAdmins
     * is found only if it is a Jazz key in ldap.groupMapping.
     */
    static void validateUser(String userId, String password, boolean caseInsensitive, Map<String, IStatus> status, Map<String, Object> properties, DirContext ctx) {
        String userDN = getUserInformation(ctx, properties, userId, caseInsensitive, status);
        if (userDN == null){
            addWarning(status, "usernotfound", NLS_userDoesNotExist, userId);
            return;
        }
        // Holds the Jazz group names (keys of the group mapping) whose LDAP groups list the given
        // value in the member attribute.
        Set<String> jazzGroups = getGroupsForUser(ctx, properties, userDN);
        if (jazzGroups.contains("JazzAdmins")){
            status.put("groupsquery", createOK("{'"+TSP_hint_findGroupsForUserQuery+"':'{USER-DN}'}"));
        }
        else{
            jazzGroups = getGroupsForUser(ctx, properties, userId);
            if (!jazzGroups.contains("JazzAdmins")) {
                addWarning(status, "usernotadmin", NLS_userIsNotAdmin, userId);
            }
            else {
                status.put("groupsquery", createOK("{'"+TSP_hint_findGroupsForUserQuery+"':'{USER-ID}'}"));
            }
        }
    }
    
    /**
     * The returned context comes from IJNDIService.getLDAPDirContext, which receives the location
     * and the configured user name and password unchanged, including when they are empty.
     */
    private static DirContext getLDAPDirContext(String registryLocation, Map<String, Object> properties) throws NamingException {
        String userName =  (String) properties.get(TSP_registryUserName);
        String password = (String) properties.get(TSP_registryPassword);
        
        boolean userNameNotEmpty = !StringUtils.isEmpty(userName);
        boolean passwordNotEmpty = !StringUtils.isEmpty(password);
        
        // setup the environment to create the DirContext
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
        env.put(Context.PROVIDER_URL, registryLocation);

        // if user name and password are specified setup the username, password
        // if user name and password are not specified, anonymous connection
        if (userNameNotEmpty && passwordNotEmpty) {
            env.put(Context.SECURITY_PRINCIPAL, userName);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }

        // get the DirContext factory
        IJNDIService jndiService = null;
        Bundle bundle = Platform.getBundle("com.ibm.team.repository.service");
        BundleContext bundleContext = bundle.getBundleContext();
        // The service is resolved through the com.ibm.team.repository.service bundle's context. If
        // it is not registered, an IllegalStateException is thrown, and callers do not catch it.
        ServiceReference reference = bundleContext.getServiceReference(IJNDIService.class.getName());
        if (reference == null) {
            throw new IllegalStateException("Could not resolve "+IJNDIService.class.getName());
        }
        jndiService =  (IJNDIService) bundleContext.getService(reference);
        
        return jndiService.getLDAPDirContext(registryLocation, userName, password);
    }
    
    /**
     * Asks for every mapped LDAP attribute on up to five entries whose user-id attribute is
     * present. Validation succeeds on the first entry that carries the id, name and email
     * attributes together. For example, if the user-id property maps to uid, the filter is uid=*.
     */
    private static void validateUserInformation(DirContext ctx, String registryLocation, Map<String, Object> properties, Map<String, IStatus> status) throws NamingException {
    	String baseUserDN = getBaseUserDN(properties);
    	String userAttributeMapping = (String) properties.get(TSP_userAttributesMapping); 
    	Map<String, String> contributorNameToLDAPAttributeMapping = StringUtils.toMap(userAttributeMapping);
    
    	// construct query
    	Collection<String> externalUserAttributes = contributorNameToLDAPAttributeMapping.values();
    	SearchControls sc = new SearchControls();
    	sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    	String[] returningAttributes = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
    	sc.setReturningAttributes(returningAttributes);
    	sc.setCountLimit(5);

    	String userIdProperty = contributorNameToLDAPAttributeMapping.get(IContributor.USERID_PROPERTY);
    	String nameProperty = contributorNameToLDAPAttributeMapping.get(IContributor.NAME_PROPERTY);
        String mailProperty = contributorNameToLDAPAttributeMapping.get(IContributor.EMAIL_ADDRESS_PROPERTY);
    	
        // The wildcard is the point of this filter: any entry with the user-id attribute
        // qualifies, so no escaping is wanted here.
        String userIdQuery = userIdProperty + "="  + "*";
    	try {
    	    LDAPUserRegistry.logLDAPQuery("Query to validate LDAP user attributes", registryLocation, baseUserDN, userIdQuery);
            NamingEnumeration<SearchResult> results = ctx.search(baseUserDN, userIdQuery, sc);
            // No entry at all has the user-id attribute, so the mapping for it is reported as
            // invalid.
            if (!results.hasMoreElements()){
            	addWarning(status, TSP_userAttributesMapping, NLS_invalidUserIdProperty, userIdProperty);
            	return;
            }

            boolean userIdExists = false;
            boolean userNameExists = false;
            boolean emailExists = false;
            
            // Remembers the id of the latest entry that had a user id but lacked the name or email
            // attribute, so the warning can name a real user. Only String values are kept.
            String lastErroneusUserId = null;
            // The three flags are overwritten on each pass, so after the loop they describe only
            // the last entry examined.
            while(results.hasMoreElements()) {
            	SearchResult result = results.next();
            	Attributes attributes = result.getAttributes();
            	userIdExists = attributeExists(attributes, userIdProperty);
            	userNameExists = attributeExists(attributes, nameProperty);
                emailExists = attributeExists(attributes, mailProperty);
                if (userIdExists && userNameExists && emailExists) {
            		// success
            		return;
            	} 
            	if (userIdExists) {
            	    // Attribute.get() returns the attribute's first value, so a multi-valued id
            	    // yields only one sample.
            	    Object attribValue = attributes.get(userIdProperty).get();
            	    if (attribValue != null && attribValue instanceof String){
            	       lastErroneusUserId = (String) attribValue;
            	    }
            	}
            }
            
            // Only one finding is reported, in priority order: a missing user id is an error, then
            // a missing name, then a missing email, both warnings. For example, if the last entry
            // has uid=jdoe and a cn but no mail, the result is the WithId warning with the email
            // label, the mail attribute and jdoe.
            if (!userIdExists) {
            	addError(status, TSP_userAttributesMapping, NLS_propertyNotPresentInLDAPRegistry, messages.getClientString(NLS_userIdProperty), userIdProperty);           	
            	return;
            } else if (!userNameExists) {
            	if (lastErroneusUserId == null ){
                    addWarning(status, TSP_userAttributesMapping, NLS_propertyNotPresentInLDAPRegistry, messages.getClientString(NLS_nameProperty), nameProperty);                                
                    return;
            	} else {
                    addWarning(status, TSP_userAttributesMapping, NLS_propertyNotPresentInLDAPRegistryWithId, messages.getClientString(NLS_nameProperty), nameProperty, lastErroneusUserId);
            	}
            } else if (!emailExists) { 
                if (lastErroneusUserId == null) {
                    addWarning(status, TSP_userAttributesMapping, NLS_propertyNotPresentInLDAPRegistry, messages.getClientString(NLS_emailAddressProperty), mailProperty);
                    return;
                } else {
                    addWarning(status, TSP_userAttributesMapping, NLS_propertyNotPresentInLDAPRegistryWithId, messages.getClientString(NLS_emailAddressProperty), mailProperty, lastErroneusUserId);
                }
            }
        } catch (NameNotFoundException e){
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo);
            addError(status, TSP_baseUserDN, NLS_baseUserDNNotReachable, baseUserDN);            
        }		
    }
    
    /**
     * A missing base DN becomes the empty name, so searches start at the context itself.
     */
    private static String getBaseUserDN(Map<String, Object> properties) {
    	String baseUserDN = (String) properties.get(TSP_baseUserDN);
    	return baseUserDN == null ? "" : baseUserDN;
    }
    
    /**
     * Each Jazz group is validated on its own. A status under ldap.groupNameAttribute or
     * ldap.baseGroupDN stops the loop, and this check looks at the whole status map, so such an
     * entry left there earlier also stops it. The member-attribute warning is added only when no
     * mapped group reported the member attribute.
     */
    private static void validateGroupInformation(DirContext ctx, String registryLocation, Map<String, Object> properties, Map<String, IStatus> status) throws NamingException {
    	String groupMapping = (String) properties.get(TSP_groupMapping);
    	Map<String, Set<String>> jazzToLDAPGroupMapping = getJazzToLDAPGroupMapping(groupMapping);
    	
    	if (jazzToLDAPGroupMapping.size() == 0) { // no group mappings
    		return;
    	}

    	/* 
    	 * groups present in LDAP may or may not be in jazz directory. Because we map the member 
    	 * property only if the user is in a group. If all group mapped attributes are valid 
    	 * Jazz and one of those groups contain the member property then this validation is
    	 * successful. 
    	 * 
    	 * we do not know if the first group contains the member property that is valid in 
    	 * Jazz.
    	 */
    	Set<Map.Entry<String, Set<String>>> jazzGroupEntries = jazzToLDAPGroupMapping.entrySet();
    	boolean groupMemberAttributePresent = false;
    	for (Map.Entry<String, Set<String>> jazzGroupEntry: jazzGroupEntries){
    		String jazzGroupName = jazzGroupEntry.getKey();
    		Set<String> ldapGroupNames = jazzGroupEntry.getValue();
    		boolean tempGroupMemberExists = doValidateGroupInformation(ctx, registryLocation, jazzGroupName, ldapGroupNames, properties, status);
    		// fatal error
    		if (status.containsKey(TSP_groupNameAttribute)||status.containsKey(TSP_baseGroupDN)){
    		    return;
    		}
            // OR-accumulation: a single group that carries the member attribute is enough for the
            // whole mapping.
            groupMemberAttributePresent |= tempGroupMemberExists;
    	}
    	
    	if (!groupMemberAttributePresent) {
            String groupMemberProperty = (String) properties.get(TSP_membersOfGroup);
            addWarning(status, TSP_membersOfGroup, NLS_propertyNotPresentInLDAPRegistry, messages.getClientString(NLS_groupMemberProperty), groupMemberProperty);
    	}
    }
    
    /**
     * Parses entries separated by commas, each a Jazz name, "=", and LDAP names separated by
     * semicolons. For example, "A=x;y, B=z" gives {A:{x,y}, B:{z}}. Jazz names are trimmed. A null
     * mapping yields an empty map, which callers treat as no groups to check.
     */
    private static Map<String, Set<String>> getJazzToLDAPGroupMapping(String groupMapping) {
		Map<String, Set<String>> jazzToLDAPGroupMapping = new HashMap<String, Set<String>>(10);
		if (groupMapping == null) {
			return jazzToLDAPGroupMapping;
		}
		String groupMappingAttributeValue = groupMapping.trim();
        String[] tokens = groupMappingAttributeValue.split(",");
        for (String token: tokens) {
        	String[] pair = token.split("=");
        	String jazzGroupName = pair[0].trim();
        	Collection<String> ldapGroupNames = StringUtils.split(pair[1], ";");
        	for (String ldapGroupName: ldapGroupNames){
        	    addJazzToLdapGroup(jazzToLDAPGroupMapping, jazzGroupName, ldapGroupName);
        	}
        }
        return jazzToLDAPGroupMapping;
	}
    
    /**
     * The set is created the first time a Jazz name is seen, so a Jazz name repeated in the
     * mapping merges its LDAP groups, and duplicate LDAP names collapse.
     */
    private static void addJazzToLdapGroup(Map<String, Set<String>> jazzToLDAPGroupMapping, String jazzGroupName, String ldapGroupName) {
        boolean containsJazzGroup = jazzToLDAPGroupMapping.containsKey(jazzGroupName); 
        if (!containsJazzGroup) {
            Set<String> ldapGroups = new HashSet<String>(3);
            jazzToLDAPGroupMapping.put(jazzGroupName, ldapGroups);
        }
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        ldapGroups.add(ldapGroupName);
    }
    
    /**
     * Returns whether the member attribute was seen. It also returns true on the paths that record
     * a status the caller treats as fatal, so those paths do not also trigger the missing-member
     * warning. Only the group-name and member attributes are requested, for at most five groups.
     */
    private static boolean doValidateGroupInformation(DirContext ctx, String registryLocation, String jazzGroupName, Set<String> ldapGroupNames, Map<String, Object> properties, Map<String, IStatus> status) throws NamingException {
    	String baseGroupDN = getBaseGroupDN(properties);
    	String groupNameProperty = (String) properties.get(TSP_groupNameAttribute);
    	String groupMember = (String) properties.get(TSP_membersOfGroup);
    	String[] returnAttrs = new String[] {groupNameProperty, groupMember};
    	
    	SearchControls sc = new SearchControls();
    	sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
    	sc.setReturningAttributes(returnAttrs);
    	sc.setCountLimit(5L);
    	
    	String groupNameQuery = constructLDAPGroupSearch(groupNameProperty, ldapGroupNames);
    	
    	try {
    	    LDAPUserRegistry.logLDAPQuery("Query to validate LDAP group attributes", registryLocation, baseGroupDN, groupNameQuery);
    		NamingEnumeration<SearchResult> results = ctx.search(baseGroupDN, groupNameQuery, sc);
    		if (!results.hasMoreElements()){
    			addWarning(status, TSP_groupNameAttribute, NLS_invalidGroupNameProperty, groupNameProperty, jazzGroupName);
    			return true;
    		}

    		// The flags start true and are overwritten by each entry, so when no entry has both
    		// attributes, the last entry decides which problem is reported.
    		boolean groupNameExists = true;
    		boolean groupMemberExists = true;
    		while (results.hasMoreElements()){
    			SearchResult result = results.next();
    			Attributes attributes = result.getAttributes();
    			groupNameExists = attributeExists(attributes, groupNameProperty);
    			groupMemberExists = attributeExists(attributes, groupMember);
    			
    			if (groupNameExists && groupMemberExists) {
    			    // success
    			    return true;
    			}
    		}
    		// A missing group-name attribute is stored as an error under ldap.groupNameAttribute,
    		// which makes validateGroupInformation stop after this group.
    		if (!groupNameExists) {
    			addError(status, TSP_groupNameAttribute, NLS_propertyNotPresentInLDAPRegistry, messages.getClientString(NLS_groupNameProperty), groupNameProperty);
    		} 
    		
    		if (!groupMemberExists) {
    			return false;
    		}
    		// success
    		return true;
    	} catch (NameNotFoundException e) {
    		log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo,e);
    		addError(status, TSP_baseGroupDN, NLS_baseGroupDNNotReachable, baseGroupDN);
    		// just to return
    		return true;
		}
    }
    
    /**
     * Builds an OR filter over the LDAP names, in HashSet iteration order and without escaping.
     * For example, cn with {A,B} gives "(| (cn=A)(cn=B))".
     */
    private static String constructLDAPGroupSearch(String groupName, Set<String> ldapGroupNames){
        StringBuilder sb = new StringBuilder(120);
        sb.append("(| ");
        for (String ldapGroupName: ldapGroupNames){
            sb.append('(').append(groupName).append('=').append(ldapGroupName).append(')');    
        }
        sb.append(')');
        return sb.toString();
    }
 
    /**
     * Same empty-name default as getBaseUserDN, applied to the group base.
     */
    private static String getBaseGroupDN(Map<String, Object> properties) {
    	String baseGroupDN =  (String) properties.get(TSP_baseGroupDN); 
    	return baseGroupDN == null ? "" : baseGroupDN;
    }
    
    /**
     * Returns the full DN of the first entry whose user-id attribute matches, or null. Naming
     * failures are logged and swallowed as null, so callers cannot tell them from "not found". The
     * count limit of 1 means only the first match is considered.
     */
    private static String getUserInformation(DirContext ctx, Map<String, Object> properties, String userId, boolean caseInsensitive, Map<String, IStatus> status) {
        String baseUserDN = getBaseUserDN(properties);
        String userAttributeMapping = (String) properties.get(TSP_userAttributesMapping); 
        Map<String, String> contributorNameToLDAPAttributeMapping = StringUtils.toMap(userAttributeMapping);
        String userIdProperty = contributorNameToLDAPAttributeMapping.get(IContributor.USERID_PROPERTY);
        
        // construct query
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        sc.setReturningAttributes(new String[]{userIdProperty});
        sc.setCountLimit(1L);
    
        // the user id is passed as a filter argument so it gets escaped
        String userIdQuery = userIdProperty + "="  + "{0}";
        try {
            NamingEnumeration<SearchResult> results = ctx.search(baseUserDN, userIdQuery, new Object[]{userId}, sc);
            if (!results.hasMoreElements()){
               return null;
            }
            SearchResult result = results.next();
            Attribute attr = result.getAttributes().get(userIdProperty);
            if (attr == null) {
                return null;
            }
            Object userIdInLDAP = attr.get();
            // The comparison is exact unless caseInsensitive is set. For example, "JDoe" against a
            // directory value of "jdoe" stores caseIsNotMatch and returns null.
            if (!caseInsensitive && !userId.equals(userIdInLDAP)) {
            	addWarning(status, TSP_userAttributesMapping, NLS_caseIsNotMatch, userId, userIdInLDAP);
            	return null;
            }
            return result.getNameInNamespace();
        } catch (NamingException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);  
        }        
        return null;
    }
    
    /**
     * Runs one membership search per Jazz group and collects the Jazz names whose LDAP groups
     * contain the member value. It returns an empty set when no mapping is configured.
     */
    private static Set<String> getGroupsForUser(DirContext ctx, Map<String, Object> properties, String userId){
        Set<String> resp = new HashSet<String>();
        String groupMapping = (String) properties.get(TSP_groupMapping);
        Map<String, Set<String>> jazzToLDAPGroupMapping = getJazzToLDAPGroupMapping(groupMapping);
        
        if (jazzToLDAPGroupMapping.size() == 0) { // no group mappings
            return resp;
        }

        Set<Map.Entry<String, Set<String>>> jazzGroupEntries = jazzToLDAPGroupMapping.entrySet();
        for (Map.Entry<String, Set<String>> jazzGroupEntry: jazzGroupEntries){
            String jazzGroupName = jazzGroupEntry.getKey();
            Set<String> ldapGroupNames = jazzGroupEntry.getValue();
            if (isUserInGroup(ctx, properties, userId, ldapGroupNames)){
                resp.add(jazzGroupName);
            }
        }
        return resp;
    }
    
    /**
     * Combines the group OR filter with a member test. With cn, {A} and member, the filter becomes
     * "(&((| (cn=A)))(member={0}))", and userId is passed as the filter argument for {0}. Any
     * match means membership. Naming failures are logged and read as not a member.
     */
    private static boolean isUserInGroup(DirContext ctx, Map<String, Object> properties, String userId, Set<String> ldapGroupNames) {
        String baseGroupDN = getBaseGroupDN(properties);
        String groupNameProperty = (String) properties.get(TSP_groupNameAttribute);
        String groupMemberProperty = (String) properties.get(TSP_membersOfGroup);
        
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        sc.setCountLimit(5L);
        
        String groupNameQuery = constructLDAPGroupSearch(groupNameProperty, ldapGroupNames);
        groupNameQuery = new StringBuilder("(&(").append(groupNameQuery).append(")(").
                            append(groupMemberProperty.trim()).append("={0}))").toString();
        try {
            NamingEnumeration<SearchResult> results = ctx.search(baseGroupDN, groupNameQuery, new Object[]{userId}, sc);
            if (!results.hasMoreElements()){
                return false;
            }
            return true;
        } catch (NamingException e) {
            log.warnMsg(NLS_errorOccurredValidatingLDAPConfigInfo, e);
            return false;
        }
    }

	/**
	 * A null result means the search did not return that attribute for the entry.
	 */
	private static boolean attributeExists(Attributes attributes, String attributeName){
    	if (attributes.get(attributeName) != null) {
    		return true;
    	} 
    	return false;
    }
    
  	/**
  	 * Statuses are put rather than merged, so only the last message per property survives.
  	 */
  	private static void addError(Map<String, IStatus> status, String propertyName, String msgKey, Object ... args) {
    	status.put(propertyName, createError(messages.getClientString(msgKey, args)));
    }
    
    private static IStatus createError(String message) {
    	return new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message);
    }
    
    private static void addWarning(Map<String, IStatus> status, String propertyName, String msgKey, Object ... args) {
    	status.put(propertyName, createWarning(messages.getClientString(msgKey, args)));
    }
    
    private static IStatus createWarning(String message) {
        return new Status(IStatus.WARNING, RepoServiceBundleActivator.getBundleSymbolicName(), message);
    }
    
    /**
     * Used only for the groupsquery hint, where the message text carries the query hint instead of
     * a translated message.
     */
    private static IStatus createOK(String message) {
        return new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message);
    }
}
