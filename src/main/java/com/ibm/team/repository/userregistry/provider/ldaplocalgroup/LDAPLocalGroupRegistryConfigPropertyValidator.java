/*
 * Checks the configuration properties of an LDAP-backed user registry and reports each problem as
 * an Eclipse IStatus in a map keyed by the property it concerns. validateProperties first runs
 * local checks on the raw values: presence, a 1 to 500 search limit, and the format of the
 * contributor-to-LDAP attribute mapping. Only when none of these produced an ERROR, and the caller
 * did not ask for a fast check, does it contact the directory. The server phase gets a DirContext
 * from an OSGi-registered JNDI service, searches under the configured base DN for entries that
 * carry the mapped user id attribute, and checks that an entry also carries the mapped name and
 * mail attributes. Every check writes into the same map, so a later status for a key replaces an
 * earlier one.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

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

/**
 * Each check records at most one status per property key, because statuses live in a map keyed by
 * the property-name constants below; callers can therefore match a status to the field that caused
 * it.
 */
public class LDAPLocalGroupRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    /**
     * Message keys passed to Messages.getClientString, which supplies the localized text placed in
     * each status.
     */
    private static final String NLS_REGISTRY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.RegistryMustNotBeNull"; //$NON-NLS-1$

    private static final String NLS_CANNOT_CONNECT_TO_LDAP_REGISTRY = "_NoId.LDAPUserRegistryConfigPropertyValidator.CannotConnectToLDAPRegistry"; //$NON-NLS-1$
    
    private static final String NLS_FIND_USER_BY_USER_ID_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByUserIdQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_FIND_USER_BY_NAME_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByNameQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_FIND_USER_BY_ANY_NAME_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByAnyNameQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_PASSWORD_MUST_NOT_BE_EMPTY = "_NoId.LDAPUserRegistryConfigPropertyValidator.PasswordMustNotBeEmpty"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_USER_NAME_MUST_NOT_BE_EMPTY = "_NoId.LDAPUserRegistryConfigPropertyValidator.UserNameMustNotBeEmpty"; //$NON-NLS-1$

    private static final String NLS_MAX_LIMIT_MUST_NOT_BE_NULL  = "_NoId.LDAPUserRegistryConfigPropertyValidator.MaxLimitMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_MAX_LIMIT_RANGE_ERROR = "_NoId.LDAPUserRegistryConfigPropertyValidator.MaxLimitRangeError"; //$NON-NLS-1$
    private static final String NLS_CONTRIBUTOR_ATTRIBUTE_NAMES_TO_LDAP_ENTRY_ATTRIBUTE_MAPPING_MUST_NOT_BE_NULL  = "_NoId.LDAPUserRegistryConfigPropertyValidator.ContributorAttributeNamesToLdapEntryAttributeMappingMustNotBeNull"; //$NON-NLS-1$

    private static final String NLS_INVALID_CONTRIBUTOR_TO_LDAP_ENTRY_MAPPING = "_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidContributorToLdapEntryMapping"; //$NON-NLS-1$
    private static final String NLS_CONTRIBUTOR_PROPERTY_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.ContributorPropertyNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_LDAP_ENTRY_PROPERTY_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.LdapEntryPropertyNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_USER_ID_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.UserIdMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_NAME_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.NameMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_MAIL_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.MailMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_USER_SEARCH_OBJECTCLASS_FILTER_MUST_NOT_BE_NULL = "LDAPUserRegistryConfigPropertyValidator.UserSearchObjectClassFilterMustNotBeNull"; //$NON-NLS-1$


    /**
     * Keys read from the incoming properties map; the same strings key the returned status map, so
     * each status points back at its property.
     */
    private static final String LDAP_REGISTRY_LOCATION_URL = "ldaplocalgroup.registryLocation"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_USER_NAME = "ldaplocalgroup.registryUserName"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_PASSWORD = "ldaplocalgroup.registryPassword"; //$NON-NLS-1$
    private static final String MAX_LIMIT_FOR_USER_SEARCH = "ldaplocalgroup.maxLimitForUserSearch"; //$NON-NLS-1$

    private static final String BASE_USER_DN = "ldaplocalgroup.baseUserDN"; //$NON-NLS-1$
    private static final String USER_ATTRIBUTES_MAPPING = "ldaplocalgroup.userAttributesMapping"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_USER_ID_QUERY = "ldaplocalgroup.findUsersByUserIdQuery"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_NAME_QUERY = "ldaplocalgroup.findUsersByNameQuery"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_ANY_NAME_QUERY = "ldaplocalgroup.findUsersByAnyNameQuery"; //$NON-NLS-1$
    private static final String USER_SEARCH_OBJECTCLASS_FILTER = "ldaplocalgroup.userSearchObjectClassFilter"; //$NON-NLS-1$

    
    /**
     * Delimiters of the attribute mapping string, which holds contributorName=ldapAttribute pairs
     * separated by commas.
     */
    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String EQUALS = "="; //$NON-NLS-1$
    
    //Allow any attributes
    static final String DEFAULT_FILTER = "(objectclass=*)"; //$NON-NLS-1$
    
    /**
     * Contributor property names that must appear as left-hand keys in the mapping;
     * validateExternalUserMapping checks for them and validateUserInformation looks up their LDAP
     * attribute names.
     */
    private static final String USER_ID= com.ibm.team.repository.common.IContributor.USERID_PROPERTY;
    private static final String NAME= com.ibm.team.repository.common.IContributor.NAME_PROPERTY;
    private static final String EMAIL_ADDRESS= com.ibm.team.repository.common.IContributor.EMAIL_ADDRESS_PROPERTY;

    
    /**
     * Returns the local statuses, plus the server results when allowed. Only ERROR severity stops
     * the server phase, so a WARNING from the local checks still lets it run. With fast set to
     * true, no network access happens.
     */
    public Map<String, IStatus>  validateProperties(Map<String, Object> properties, boolean fast) {
        Map<String, IStatus> statuses = doSimpleValidation(properties);
        boolean noErrors = true;
        for (IStatus status : statuses.values()) {
            if (status.getSeverity() == IStatus.ERROR) {
                noErrors = false;
                break;
            }
        }
        // The server phase depends on the local checks having passed, because it re-parses the
        // mapping without any format checks.
        if (noErrors && !fast)
            doServerValidation(statuses, properties);
        return statuses;
    }

    /**
     * Each property is read with a cast to its expected type, so a value of another type, such as
     * a String for the search limit, raises ClassCastException instead of producing a status.
     */
    private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties) {
        Map<String, IStatus> statuses = new HashMap<String, IStatus>(5);
        String ldapRegistryLocation = (String) properties.get(LDAP_REGISTRY_LOCATION_URL);
        String userName = (String) properties.get(LDAP_REGISTRY_USER_NAME);
        String password = (String) properties.get(LDAP_REGISTRY_PASSWORD);
        validateLDAPRegistryLocation(ldapRegistryLocation,userName,password, statuses);
        
        
        String contributorToLDAPEntryAttributeMapping = (String)properties.get(USER_ATTRIBUTES_MAPPING);
        validateUserAttributesMapping(contributorToLDAPEntryAttributeMapping,statuses);
        
        String findUserByUserIdQuery = (String)properties.get(FIND_USERS_BY_USER_ID_QUERY);
        validateFindUserByUserIdQuery(findUserByUserIdQuery, statuses);
        
        String userSearchObjectClassFilter = (String)properties.get(USER_SEARCH_OBJECTCLASS_FILTER);
        validateUserSearchObjectClassFilter(userSearchObjectClassFilter, statuses);

        String findUserByNameQuery = (String)properties.get(FIND_USERS_BY_NAME_QUERY);
        validateFindUserByNameQuery(findUserByNameQuery, statuses);
        
        String findUserByAnyNameQuery = (String)properties.get(FIND_USERS_BY_ANY_NAME_QUERY);
        validateFindUserByAnyNameQuery(findUserByAnyNameQuery, statuses);

        // A missing key yields null here, which validateMaxLimitForUserSearch reports as an error
        // rather than unboxing it.
        Integer maxLimitForUserSearch= (Integer)properties.get(MAX_LIMIT_FOR_USER_SEARCH);
        validateMaxLimitForUserSearch(maxLimitForUserSearch, statuses);
        return statuses;
    }

    /**
     * Credentials are checked only when a location is present; an empty location records one error
     * and returns, so no user name or password status appears alongside it.
     */
    private void validateLDAPRegistryLocation(String value,String userName, String password, Map<String, IStatus> status) {
        if (value == null || value.length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_REGISTRY_MUST_NOT_BE_NULL));
            status.put(LDAP_REGISTRY_LOCATION_URL, errorStatus);
            return;
        }
        // user name and password
        validateUserNameAndPassword(userName, password, status);
    }
    
    /**
     * Parses the mapping and stops at the first malformed pair. Example: "userid=uid,
     * name=cn,,emailAddress=mail" yields three pairs, because StringTokenizer skips the empty
     * segment between commas. "userid=" has one token and "a=b=c" has three, so both produce the
     * format error with the sample text and end parsing. Repeated equals signs collapse, so "a==b"
     * is accepted as a and b.
     */
    private void validateUserAttributesMapping(String attributeMapping, Map<String, IStatus> status) {
        if (attributeMapping == null || attributeMapping.trim().length() == 0) {
            String message = Messages.getClientString(NLS_CONTRIBUTOR_ATTRIBUTE_NAMES_TO_LDAP_ENTRY_ATTRIBUTE_MAPPING_MUST_NOT_BE_NULL);
            IStatus errorStatus = createError(message);
            status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            return;
        }
        StringTokenizer tokenizer = new StringTokenizer(attributeMapping, COMMA);
        Map<String, String> contributorToLDAPEntryAttributeMapping= new HashMap<String, String>(7);
        while(tokenizer.hasMoreElements()) {
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
            if(token.countTokens() != 2) {
                String pattern = Messages.getClientString(NLS_INVALID_CONTRIBUTOR_TO_LDAP_ENTRY_MAPPING);
                String sample = "contributorAttributeName1=LDAPEntryName1, contributorAttributeName2=LDAPEntryName2, ..."; //$NON-NLS-1$
                String message= NLS.bind(pattern, sample);
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
                return;
            }
            String contributorAttributeName = token.nextToken().trim();
            String ldapEntryAttributeName = token.nextToken().trim();
            if(contributorAttributeName == null || contributorAttributeName.trim().length() == 0) {
                String message= Messages.getClientString(NLS_CONTRIBUTOR_PROPERTY_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            if(ldapEntryAttributeName == null || ldapEntryAttributeName.trim().length() == 0) {
                String message= Messages.getClientString(NLS_LDAP_ENTRY_PROPERTY_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            // A duplicate contributor name overwrites the earlier pair, so "userid=uid,userid=cn"
            // keeps cn.
            contributorToLDAPEntryAttributeMapping.put(contributorAttributeName, ldapEntryAttributeName);
        }
        // Reached only when every pair parsed, so the required-key check sees the complete
        // mapping.
        validateExternalUserMapping(contributorToLDAPEntryAttributeMapping, status);
    }

    /**
     * user id, name and mail should be mapped
     */
    private void validateExternalUserMapping(Map<String, String> contributorToLDAPEntryAttributeMapping, Map<String, IStatus> status) {
        // All three checks write the same key, so when several mappings are absent, only the
        // message of the last failing check is kept, in the order user id, name, mail.
        boolean ldapUserIdProperty = contributorToLDAPEntryAttributeMapping.containsKey(USER_ID);
        boolean ldapNameProperty = contributorToLDAPEntryAttributeMapping.containsKey(NAME);
        boolean ldapEMailAddressProperty = contributorToLDAPEntryAttributeMapping.containsKey(EMAIL_ADDRESS);
        if(!ldapUserIdProperty) {
            String message= Messages.getClientString(NLS_USER_ID_MAPPING_NOT_SPECIFIED);
            IStatus errorStatus = createError(message);
            status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
        if(!ldapNameProperty) {
            String message= Messages.getClientString(NLS_NAME_MAPPING_NOT_SPECIFIED);
            IStatus errorStatus = createError(message);
            status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
        if(!ldapEMailAddressProperty) {
            String message= Messages.getClientString(NLS_MAIL_MAPPING_NOT_SPECIFIED);
            IStatus errorStatus = createError(message);
            status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }        
    }

    /**
     * Only presence is checked; the query text is neither parsed nor sent to the server by this
     * validator.
     */
    private void validateFindUserByUserIdQuery(String userId, Map<String, IStatus> status) {
        if (userId == null || userId.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_USER_ID_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_USER_ID_QUERY, errorStatus);
        }
    }

    /**
     * Same presence rule as the user id query: null or whitespace-only is an error.
     */
    private void validateFindUserByNameQuery(String name, Map<String, IStatus> status) {
        if (name == null || name.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_NAME_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_NAME_QUERY, errorStatus);
        }
    }

    /**
     * Same presence rule, applied to the any-name query key.
     */
    private void validateFindUserByAnyNameQuery(String name, Map<String, IStatus> status) {
        if (name == null || name.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_ANY_NAME_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_ANY_NAME_QUERY, errorStatus);
        }
    }
    
    /**
     * Requires a non-blank object class filter; its LDAP syntax is not examined here.
     */
    private void validateUserSearchObjectClassFilter(String userSearchQueryFilter, Map<String, IStatus> status) {
        if (userSearchQueryFilter == null || userSearchQueryFilter.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_USER_SEARCH_OBJECTCLASS_FILTER_MUST_NOT_BE_NULL));
            status.put(USER_SEARCH_OBJECTCLASS_FILTER, errorStatus);
        }
    }

    /**
     * The user name and password must be given together or not at all. Both empty passes, a user
     * name alone reports a missing password, and a password alone reports a missing user name.
     * Whitespace-only values count as empty. The boolean result matches whether a status was
     * added.
     */
    private boolean validateUserNameAndPassword(String userName, String password, Map<String, IStatus> status) {
        boolean userNameNotEmpty = userName != null && userName.trim().length() != 0;
        boolean passwordNotEmpty = password != null && password.trim().length() != 0;

        if (userNameNotEmpty && !passwordNotEmpty) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_PASSWORD_MUST_NOT_BE_EMPTY));
            status.put(LDAP_REGISTRY_PASSWORD, errorStatus);
            return false;
        }

        if (!userNameNotEmpty && passwordNotEmpty) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_USER_NAME_MUST_NOT_BE_EMPTY));
            status.put(LDAP_REGISTRY_USER_NAME, errorStatus);
            return false;
        }
        return true;
    }

    /**
     * Accepts 1 to 500 inclusive: 0 and 501 fail with the range message, and 500 passes. The
     * comparisons auto-unbox the Integer, which is why null is handled first; unboxing null would
     * throw NullPointerException.
     */
    private boolean validateMaxLimitForUserSearch(Integer maxLimitForUserSearch, Map<String, IStatus> status) {
        if (maxLimitForUserSearch == null) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_MAX_LIMIT_MUST_NOT_BE_NULL));
            status.put(MAX_LIMIT_FOR_USER_SEARCH, errorStatus);
            return false;
        }
        
        if(maxLimitForUserSearch<1 || maxLimitForUserSearch>500) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_MAX_LIMIT_RANGE_ERROR));
            status.put(MAX_LIMIT_FOR_USER_SEARCH, errorStatus);
            return false;
        }
        return true;
    }
    
    /**
     * Connects to the directory and checks the user attribute mapping against real entries.
     * Connection and query failures become WARNING statuses, so an unreachable server alone does
     * not count as an error for callers that look only at ERROR severity.
     */
    private void doServerValidation(Map<String, IStatus> statuses, Map<String, Object> properties) {
        // user name and password
        String ldapRegistryLocation = (String) properties.get(LDAP_REGISTRY_LOCATION_URL);
        String userName = (String) properties.get(LDAP_REGISTRY_USER_NAME);
        String password = (String) properties.get(LDAP_REGISTRY_PASSWORD);

        boolean userNameNotEmpty = userName != null && userName.trim().length() != 0;
        boolean passwordNotEmpty = password != null && password.trim().length() != 0;
        
        Hashtable env = new Hashtable(); 
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$			
        env.put(Context.PROVIDER_URL, ldapRegistryLocation);
        if(userNameNotEmpty && passwordNotEmpty) {
            env.put(Context.SECURITY_PRINCIPAL, userName);
            env.put(Context.SECURITY_CREDENTIALS,password);
        }
        
        DirContext dirContext = null;
        try {
            // The bind goes through getLDAPDirContext with the raw location and credentials. A
            // NamingException there records a warning on the location key and skips the user
            // checks entirely.
            dirContext = getLDAPDirContext(ldapRegistryLocation,userName,password);  
        }
        catch(NamingException e) {
            String message= NLS.bind(Messages.getClientString(NLS_CANNOT_CONNECT_TO_LDAP_REGISTRY), ldapRegistryLocation);
            IStatus errorStatus = createWarning(message);
            statuses.put(LDAP_REGISTRY_LOCATION_URL, errorStatus);
            return;
        }
        
        
        try {
            // NameNotFoundException is handled inside validateUserInformation and reported on the
            // base DN; any other NamingException from the search lands here and is reported on the
            // mapping key.
            validateUserInformation(dirContext,ldapRegistryLocation,properties,statuses);
        }
        catch (NamingException e) {
            String message= NLS.bind(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.UnableToValidateUserInfo"), ldapRegistryLocation); //$NON-NLS-1$
            IStatus errorStatus = createWarning(message);
            statuses.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
        
        
    }

    /**
     * Resolves the JNDI service from the OSGi registry through the repository service bundle's
     * context on every call, then delegates the bind to it. A missing registration throws
     * IllegalStateException, which is not a NamingException, so it propagates out of
     * validateProperties to the caller.
     */
    private DirContext getLDAPDirContext(String ldapRegistryLocation,String userName,String password) throws NamingException {
        IJNDIService jndiService = null;
        Bundle b = Platform.getBundle("com.ibm.team.repository.service");                       //$NON-NLS-1$
        BundleContext bundleContext = b.getBundleContext();
        ServiceReference reference = bundleContext.getServiceReference("com.ibm.team.repository.jndi.IJNDIService");    //$NON-NLS-1$
        if (reference == null)
            throw new IllegalStateException("could not resolve com.ibm.team.repository.jndi.IJNDIService");             //$NON-NLS-1$
        jndiService = (IJNDIService) bundleContext.getService(reference);
        
        DirContext dirContext = jndiService.getLDAPDirContext(ldapRegistryLocation, userName, password);
        return dirContext;
    }

    /**
     * Checks that users matching the mapped user id attribute exist and carry the mapped attributes.
     * @param dirContext
     * @param ldapRegistryLocation
     * @param properties
     * @param statuses
     * @throws NamingException
     */
    private void validateUserInformation(DirContext dirContext, String ldapRegistryLocation, Map<String, Object> properties,
                     Map<String, IStatus> statuses) throws NamingException {
        // An absent base DN becomes the empty string, which roots the search at the context the
        // connection points to.
        String baseUserDN = getBaseUserDN(properties); 
        String userAttributeMapping = (String)properties.get(USER_ATTRIBUTES_MAPPING);
        // Reached only after the local checks found no errors, so every pair here has exactly two
        // parts.
        Map<String, String> contributorNameToLDAPAttributeMapping = getContributorToLDAPAttributeMapping(userAttributeMapping);
        
        Collection<String> externalUserAttributes = contributorNameToLDAPAttributeMapping.values(); 
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        // Asks the server to return only the mapped attributes, so the presence checks below see
        // just those attributes.
        String[] returnAttributesValue= (String[])externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
        searchControl.setReturningAttributes(returnAttributesValue);
        /**
         * Setting count limit to 5 so that LDAP server can return after finding first 5 results
         */
        searchControl.setCountLimit(5);
        
        //Find user by user Id
        String userIdProperty = contributorNameToLDAPAttributeMapping.get(com.ibm.team.repository.common.IContributor.USERID_PROPERTY);
        String nameProperty = contributorNameToLDAPAttributeMapping.get(com.ibm.team.repository.common.IContributor.NAME_PROPERTY);
        String mailProperty = contributorNameToLDAPAttributeMapping.get(com.ibm.team.repository.common.IContributor.EMAIL_ADDRESS_PROPERTY);
        
        // For a mapping containing userid=uid, this builds the filter uid=*, which matches any
        // entry that has a uid attribute.
        String userIdQuery = generateFindUserByUserIdQuery(userIdProperty);
        try {
            String messagePattern = Messages.getServerString("_NoId.LDAPUserRegistryConfigPropertyValidator.ValidateUserAttributesQueryInfo");  //$NON-NLS-1$
            // The query is logged before it runs, so the log shows the location, base DN and
            // filter even when the search fails.
            LDAPLocalGroupRegistry.logLDAPQuery(messagePattern, ldapRegistryLocation, baseUserDN, userIdQuery); 
            NamingEnumeration<SearchResult> results = (NamingEnumeration<SearchResult>)dirContext.search(baseUserDN, userIdQuery, searchControl);
            // No match means no entry under the base DN uses the mapped user id attribute; this is
            // a warning, and name and mail are not checked.
            if(!results.hasMoreElements()) //No user with specified user id found  in LDAP registry 
            {                
                String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidUserIdProperty");   //$NON-NLS-1$ 
                String message= NLS.bind(pattern, userIdProperty ); 
                IStatus warningStatus = createWarning(message);
                statuses.put(USER_ATTRIBUTES_MAPPING, warningStatus);
                return;
            }
            // The three flags are overwritten for each entry, so after the loop they describe only
            // the last entry examined. The loop returns as soon as one entry carries all three
            // attributes, leaving no status.
            boolean userIdExists = false;
            boolean userNameExists = false;
            boolean emailExists = false;
            while(results.hasMoreElements()) {
                SearchResult result = (SearchResult)results.next();
                Attributes attributes = result.getAttributes();

                userIdExists = attributeExists(attributes,userIdProperty);
                userNameExists = attributeExists(attributes,nameProperty);
                emailExists = attributeExists(attributes,mailProperty);
                if(userIdExists && userNameExists && emailExists)
                    return;
            }
            // A missing user id attribute is an error, while a missing name or mail is a warning.
            // All three write the same key, so the last one added wins: mail over name over user
            // id.
            if(!userIdExists) {
                IStatus errorStatus = createErrorStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.UserIdProperty"),userIdProperty);  //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING,errorStatus);
            }
            if(!userNameExists) {
                IStatus errorStatus = createWarningStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.NameProperty"),nameProperty);  //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING,errorStatus);
            }
            if(!emailExists) {
                IStatus errorStatus = createWarningStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.EmailAddressProperty"),mailProperty);  //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING,errorStatus);
            }
        }
        catch(NameNotFoundException e) {
            // The search root does not exist on the server; this is reported as an error on the
            // base DN key rather than on the mapping.
            String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.BaseUserDNNotReachable"); //$NON-NLS-1$ 
            String message= NLS.bind(pattern, baseUserDN); 
            IStatus errorStatus = createError(message);
            statuses.put(BASE_USER_DN ,errorStatus);
        }        
    }

   
    private String getBaseUserDN( Map<String, Object> properties) {
        String baseUserDN= (String) properties.get(BASE_USER_DN);
        // Null maps to the empty string so the search call always receives a name.
        return baseUserDN==null ? "" : baseUserDN; //$NON-NLS-1$
    }

    /**
     * The argument is non-null on this path because the local checks required a userid mapping
     * before the server phase could run.
     */
    private String generateFindUserByUserIdQuery(String userIdProperty) {
        StringBuffer buffer = new StringBuffer(30);
        buffer.append(userIdProperty);  
        buffer.append(EQUALS);
        buffer.append('*'); 
        return buffer.toString(); 
    }
    
    /**
     * Uses the same tokenizing as validateUserAttributesMapping but without checks. A pair without
     * two parts would make nextToken throw NoSuchElementException, which the local phase rules out
     * before this is called.
     */
    private Map<String, String> getContributorToLDAPAttributeMapping(String userAttributeMapping) {
        Map<String, String> contributorNameToLDAPAttributeMapping = new HashMap<String,String>(7);
        StringTokenizer tokenizer = new StringTokenizer(userAttributeMapping, COMMA);
        
        while(tokenizer.hasMoreElements()) {
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
            String contributorAttributeName = token.nextToken().trim();
            String ldapEntryAttributeName = token.nextToken().trim();
            contributorNameToLDAPAttributeMapping.put(contributorAttributeName,ldapEntryAttributeName);
        }
        return contributorNameToLDAPAttributeMapping;
    }
    
    /**
     * True when the result holds the attribute at all, whatever its values; absence shows as null
     * from Attributes.get.
     */
    private boolean attributeExists(Attributes attributes, String attributeName) {
        Attribute attribute= attributes.get(attributeName); 
        if(attribute != null)
            return true;
        else
            return false;
    }

    /**
     * Binds the localized attribute label and the mapped LDAP attribute name into the not-present
     * message; it differs from createWarningStatus only in severity.
     */
    private IStatus createErrorStatus(String attributeName,String attributeValue) {
        String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.PropertyNotPresentInLDAPRegistry"); //$NON-NLS-1$ 
        String message= NLS.bind(pattern, attributeName,new Object[]{attributeValue});
        IStatus errorStatus = createError(message);
        return errorStatus;
    }
    
    /**
     * Warning variant, used for the name and mail attributes, whose absence does not block the
     * configuration.
     */
    private IStatus createWarningStatus(String attributeName,String attributeValue) {
        String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.PropertyNotPresentInLDAPRegistry"); //$NON-NLS-1$ 
        String message= NLS.bind(pattern, attributeName,new Object[]{attributeValue});
        IStatus errorStatus = createWarning(message);
        return errorStatus;
    }

    /**
     * Both factories tag statuses with the repository plug-in id; being protected, they can be
     * overridden to change how every status in this validator is built.
     */
    protected IStatus createError(String message) {
        return new Status(IStatus.ERROR, "com.ibm.team.repository", message); //$NON-NLS-1$
    }
    
    protected IStatus createWarning(String message) {
        return new Status(IStatus.WARNING, "com.ibm.team.repository", message); //$NON-NLS-1$
    }
}
