package com.ibm.team.repository.userregistry.provider.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Create the abstract LDAP User Registry. Define all the LDAP based query APIS and other methods which can work across different LDAP
 * based sources. The LDAP implementation class which extends this abstract LDAP User Registry needs to provide the LDAP queries and
 * also needs to implement the methods which are LDAP source specific.
 */
public abstract class AbstractLDAPUserRegistry extends AbstractUserRegistry {
	
	public static final String NLS_DUPICATE_USERS_EXIST = "LDAPUserRegistry.DuplicateUsersExist"; //$NON-NLS-1$
	public static final String NLS_ERROR_FETCHING_GROUPS2 = "LDAPUserRegistry.ErrorFetchingGroups2"; //$NON-NLS-1$
	public static final String NLS_ERROR_FETCHING_USER_INFORMATION = "LDAPUserRegistry.ErrorFetchingUserInformation"; //$NON-NLS-1$
	public static final String NLS_ERROR_FETCHING_USER_INFORMATION2 = "LDAPUserRegistry.ErrorFetchingUserInformation2"; //$NON-NLS-1$
	public static final String NLS_ERROR_RETRIEVING_USERS = "LDAPUserRegistry.ErrorRetrievingUsers"; //$NON-NLS-1$
	public static final String NLS_ERROR_RETRIEVING_USERS2 = "LDAPUserRegistry.ErrorRetrievingUsers2"; //$NON-NLS-1$
	
    private static final String USER_ID = IContributor.USERID_PROPERTY; 
    private static final String NAME = IContributor.NAME_PROPERTY; 
    private static final String EMAIL_ADDRESS = IContributor.EMAIL_ADDRESS_PROPERTY; 
  
    public static final String ERROR_INITIALIZING_DIRECTORY_CONTEXT = "LDAPUserRegistry.ErrorInitializingDirectoryContext"; //$NON-NLS-1$

 
	static final String STRING_SUBSTITUTION1 = "?1"; //$NON-NLS-1$
	static final String COMMA = ","; //$NON-NLS-1$
	static final String EQUALS = "="; //$NON-NLS-1$
	static final String SEMI_COLON = ";";//$NON-NLS-1$

	public static final String DEFAULT_FILTER = "(objectclass=*)"; //$NON-NLS-1$

	static final String USER_DN_PATTERN = "{USER-DN}"; //$NON-NLS-1$
	static final String USER_ID_PATTERN = "{USER-ID}"; //$NON-NLS-1$

	private String ldapRegistryLocation = null;
    private String userName = null;
    private String password = null;
	private String contributorToLDAPEntryAttribute;
	private DirContext context = null;
	private Map<String, String> contributorToLDAPEntryAttributeMapping;
		
	
	private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(3);
	static {
		ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY); 
		ATTRIBUTES_LIST.add(IContributor.NAME_PROPERTY); 
		ATTRIBUTES_LIST.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	}

	protected AbstractLDAPUserRegistryProvider service;
	

	private static final Log LOGGER = LogFactory.getLog(AbstractLDAPUserRegistry.class);
	
	
	private Object  DIR_CONTEXT_LOCK = new Object();
	private Object  lock = new Object();	

	/**
	 * Context information logged with the find user by user id query
	 */
	public static final String FIND_USER_BY_USER_ID_QUERY_INFO = Messages.getServerString("_NoId.LDAPUserRegistry.FindUserByUserIdQueryInfo"); //$NON-NLS-1$
	
	/**
	 * Context information logged with the find users by name query
	 */
	private static final String FIND_USERS_BY_NAME_QUERY_INFO = Messages.getServerString("_NoId.LDAPUserRegistry.FindUserByNameQueryInfo"); //$NON-NLS-1$

	/**
	 * Least recently used cache from user id to DN, so that the DN does not have to be fetched again for the same user id.
	 * It holds at most ID_TO_DN_CACHE_SIZE entries.
	 */
	
	private static final int ID_TO_DN_CACHE_SIZE = 150;
	
	private final Map<String, String> idToDnCache = new LinkedHashMap<String, String>(
			ID_TO_DN_CACHE_SIZE, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			if (size() > ID_TO_DN_CACHE_SIZE) {
				return true;
			}
			return false;
		}
	};
	
	/*
	 * Creates a new instance of this class.
	 * 
	 * @param The LDAP Provider service
	 * 
	 */
	public AbstractLDAPUserRegistry(AbstractLDAPUserRegistryProvider userRegistryProviderService)
	{
		this.service = userRegistryProviderService;
		
		// Now initialize the directory context 
		initializeContext();		
	}

	public DirContext getDirContext()
	{
		synchronized(DIR_CONTEXT_LOCK)
		{
			return this.context;
		}
	}

	private void  setDirContext(DirContext context)
	{
		synchronized(DIR_CONTEXT_LOCK)
		{
			this.context = context;
		}
	}
	
	private void closeContext()
	{
		synchronized(DIR_CONTEXT_LOCK)
		{		  
          try {
	         if (this.context != null)
	         {
	            this.context.close();
	         }
          }
          catch (NamingException ne) 
          {
             // ignore since we are reacquiring a new context
          }
		  this.context = null;	
		}		
	}

	/*
	 * Initialize the directory context based on the LDAP registry location, user name, and password When this happens, we also initialize the
	 * contributor to LDAP attribute mapping
	 */
	private void initializeContext() {
		try {
			createDirContext();
			// Only the first time initializing the user attribute mapping
			initializeContributorToLDAPEntryAttributeMapping();
			initializeGroupMapping();
		} catch (TeamRepositoryException e) {
			setDirContext(null);
			LOGGER.error(e.getMessage(), e);
		}
	}

	private void createDirContext() throws TeamRepositoryException
	{
		synchronized(DIR_CONTEXT_LOCK)
		{
		  try {
		    ldapRegistryLocation = getLDAPRegistryLocation();
		    userName = getLDAPRegistryUserName();
		    password = getLDAPRegistryPassword();
		    DirContext dirContext = getLDAPDirContext(ldapRegistryLocation,
				userName, password);
		    // Close old dir context if it exists
		    closeContext();
		    setDirContext(dirContext);
		    String message = NLS
				.bind(
					Messages.getServerString("_NoId.LDAPUserRegistry.LDAPRegistryConnectionInfo"), //$NON-NLS-1$
							ldapRegistryLocation);
		    LOGGER.info(message);
		   } catch (CommunicationException e) {
			setDirContext(null);
			throw new TeamRepositoryException(
					Messages.getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
	    } catch (ServiceUnavailableException e) {
			setDirContext(null);
			throw new TeamRepositoryException(
					Messages.getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
	    } catch (NamingException e) {
			setDirContext(null);
			throw new TeamRepositoryException(
					Messages.getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
	    }
	  }
	}

	public DirContext getLDAPDirContext(String ldapRegistryLocation, String userName,
			String password) throws NamingException {
		IJNDIService jndiService = (IJNDIService) service.getService(IJNDIService.class);
		return jndiService.getLDAPDirContext(ldapRegistryLocation, userName, password);
	}

   /*
	* The contributorToLDAPEntryAttribute is a comma separated list of contributorAttribute=ldapAttribute pairs,
	* e.g. "userId=uid,name=cn" represents 2 attribute mappings: (userId, uid) (name, cn)
	*/
	protected void initializeContributorToLDAPEntryAttributeMapping() {

		createContributorToLDAPEntryAttributeMapping();
		contributorToLDAPEntryAttribute = getUserAttributeMapping();
		// Construct a hash map based on the mapping string
		StringTokenizer tokenizer = new StringTokenizer(contributorToLDAPEntryAttribute,
				COMMA);
		while (tokenizer.hasMoreElements()) {
			String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
			StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute,
					EQUALS);
			String contributorAttributeName = token.nextToken().trim();
			String ldapEntryAttributeName = token.nextToken().trim();
			contributorToLDAPEntryAttributeMapping.put(contributorAttributeName,
					ldapEntryAttributeName);
		}
	}
	
	/**
	 * Initialize the group mapping for supporting group memberships. It is only required for LDAP implementation which
	 * supports group / group member related search.
	 */
	private void initializeGroupMapping()
	{
		if (!isGroupMappingSupported())
			return;
		this.doInitializeGroupMapping();
	}
	
	/**
	 * Initialize the group mapping for supporting group memberships.
	 * It is only called if the group mapping is supported 
	 */
	protected void doInitializeGroupMapping()
	{
		// Does nothing by default; subclasses supporting group searches may override
	}

	/*
	 * Reset the old directory context. Create a new dir context.
	 */
	private void resetDirContext() throws TeamRepositoryException {
		synchronized(DIR_CONTEXT_LOCK)
		{
	      createDirContext();
		}
	}

	/*
	 * Refresh the mapping between contributor and LDAP attribute
	 */
	private void refreshUserAttributeMapping() {
		this.initializeContributorToLDAPEntryAttributeMapping();
	}
	
	/**
	 * Refresh the group mapping
	 */
	private void refreshGroupMapping() {
		 if (!this.isGroupMappingSupported())
			 return;
		 this.doRefreshGroupMapping();
	}
	
	/**
	 * Refresh the group mapping
	 * It is only called when the group mapping is supported
	 */
	protected void doRefreshGroupMapping() {
		// Does nothing by default; subclasses supporting group searches may override
	}

	/*
	 * Allow config change from the properties panel.
	 */
	public void refreshConfigProperties() {
		synchronized(lock)
		{
		       
		  // String temp values
		  String tempLocation, tempUserName, tempPassword, tempUserAttributeMapping;		
		 
		  tempLocation = getLDAPRegistryLocation();
		  tempUserName = getLDAPRegistryUserName();
		  tempPassword = getLDAPRegistryPassword();
	      boolean registrySettingChanged = hasLDAPRegistrySettingChanged(tempLocation, tempUserName, tempPassword);
		
		  // When the location, user name, or password changed, need to refresh the directory context
		  // At the same time, update the contributor attribute & LDAP attribute mapping.
		  try {
			if (registrySettingChanged) {
					createDirContext();				
					initializeContributorToLDAPEntryAttributeMapping();
				    initializeGroupMapping();
			    } else {
					tempUserAttributeMapping = getUserAttributeMapping();
					boolean sameUserAttributeMapping = sameUserAttributeMapping(tempUserAttributeMapping);
				
					// Otherwise, just need to specifically handle the case for refreshing user attribute mapping
					if (!sameUserAttributeMapping) {
						this.refreshUserAttributeMapping();
					}
					
					if (this.shouldRefreshGroupMapping())
					{
						refreshGroupMapping();
					}
				}		
		  } catch(TeamRepositoryException e) {
			setDirContext(null);
			LOGGER.error(e.getMessage(), e);		
			throw new RuntimeException(e.getMessage());
		  }
	    }
	}

	private boolean shouldRefreshGroupMapping() {
	
		 if (!this.isGroupMappingSupported())
			 return false;
		 return true;
	}
	
	private boolean hasLDAPRegistrySettingChanged(String tempLocation, String tempUserName, String tempPassword) {

		if (hasValueChanged(ldapRegistryLocation, tempLocation)) {
			return true;
		}

		if (hasValueChanged(userName, tempUserName)	|| hasValueChanged(password, tempPassword)) {
			return true;
		}
		return false;
	}

	private boolean hasValueChanged(String oldValue, String newValue)
	{
		if (oldValue == newValue) return false;
		if (  (oldValue == null && newValue != null) || ( oldValue != null && newValue == null))
			return true;
		if (  (oldValue != null) && (oldValue.equals(newValue)) ) return false;
	    return true;
	}
	
	
 
	/*
	 * Whether the new contributor attribute LDAP attribute mapping is the same as the old mapping.
	 */
	private boolean sameUserAttributeMapping(String tempUserAttributeMapping) {
		if (contributorToLDAPEntryAttribute != null && tempUserAttributeMapping != null
				&& contributorToLDAPEntryAttribute.equals(tempUserAttributeMapping)) {
			return true;
		}
		return false;
	}

	protected Map<String, String> getContributorToLDAPEntryAttributeMapping()
	{
		synchronized(this)
		{
		  return this.contributorToLDAPEntryAttributeMapping;
		}
	}
	
	private void createContributorToLDAPEntryAttributeMapping()
	{
		synchronized(this)
		{	
		  contributorToLDAPEntryAttributeMapping = new HashMap<String, String>(10);
		}		
	}

		
	/*
	 * Retrieve a string configuration property from the provider service.
	 */
	protected String getStringConfigProperty(String property) {
		return service.getStringProperty(property);
	}
	
	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
	{
		return ATTRIBUTES_LIST.toArray(new String[3]);
	}

	/**
	 * Within a synchronized block allow only one thread to reset the RegistryLocation if necessary.
	 * 
	 * @throws TeamRepositoryException 
	 */
	private void validateRegistryLocation() throws TeamRepositoryException 
	{
	   synchronized(lock)
	   {
		if (getDirContext() == null) 
		{
	      	resetDirContext();
	      	if (getDirContext() == null) 
	      	{
	      	  String message = Messages.getServerString("LDAPUserRegistry.UnableToConnectToLDAPRegistry"); //$NON-NLS-1$
      	      throw new TeamRepositoryException(message);
	      	}
		}		
	 }
		
	}

	/*
	 * <p>Fetch the user information</p>
	 * 
	 * <p>The user id filter is constructed as "(& (<i>user id query filter</i>)(<i>user search object class filter</i>))".
	 */
	public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
		validateRegistryLocation();		
		return doFetchUser(userId, 0);
	}
	
	private IExternalUser doFetchUser(String userId, int retryCount) throws TeamRepositoryException {
		retryCount++;
		String baseUserDN = getBaseUserDN();
		String userIdQueryFilter = constructUserIdFilter(userId);
		SearchControls searchControl = new SearchControls();
		searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		// Get all the attributes defined in the contributor to the LDAP attribute mapping.
		// Set the returning attributes. If nothing is set, then the search
		// will return all the attributes
		Collection<String> externalUserAttributes = getUserAttributes();
		String[] returnAttributesValue = externalUserAttributes
				.toArray(new String[externalUserAttributes.size()]);
		searchControl.setReturningAttributes(returnAttributesValue);
		
		DirContext dirContext = getDirContext();
		if (dirContext == null) {
			throw new TeamRepositoryException(Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
		}

		try {
			logLDAPQuery(FIND_USER_BY_USER_ID_QUERY_INFO, ldapRegistryLocation, baseUserDN,
					userIdQueryFilter);
			NamingEnumeration<SearchResult> results = dirContext.search(baseUserDN,
					userIdQueryFilter, searchControl);

			if (!results.hasMoreElements()) {
				return null;
			}

			SearchResult result = (SearchResult) results.next();
			if (results.hasMoreElements()) {
			    String pattern = Messages.getClientString("LDAPUserRegistry.DuplicateUsersExist");
		        String message = NLS.bind(pattern, userId);
				throw new TeamRepositoryException(message);
			}
          	return constructExternalUserFromSearchResult(result, externalUserAttributes);
		  } catch (CommunicationException e) {
			logErrorFetchingUserInformationServerMessage(userId, e);
			String clientErrorMessage = constructErrorFetchingUserInformationClientMessage(userId);			
			if (retryCount == 1) { // Only retry once
				try {
					resetDirContext();
					if (getDirContext() != null) {
						return doFetchUser(userId, retryCount);
					}
				} catch (TeamRepositoryException e1) {
					clientErrorMessage = constructErrorFetchingUserInformationClientMessage2(userId);
				}

			}
			throw new TeamRepositoryException(clientErrorMessage, e);
		  } catch (NamingException e) {
			  logErrorFetchingUserInformationServerMessage(userId, e);
			  String clientErrorMessage = constructErrorFetchingUserInformationClientMessage(userId);
			  throw new TeamRepositoryException(clientErrorMessage, e);
		}
	}

	
	 public static void logLDAPQuery(String queryContextInfo, String ldapRegistryLocation,
			String baseDN, String queryFilter) {
			
		    String pattern = Messages.getServerString("_NoId.LDAPUserRegistry.LDAPQueryInfo"); //$NON-NLS-1$
			String message = NLS.bind(pattern, queryContextInfo, new Object[] {ldapRegistryLocation, baseDN, queryFilter});
			LOGGER.debug(message);
       }

	 void logErrorFetchingUserInformationServerMessage(String userId, Exception e)
	 {
	    String serverPattern  = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation");
	    String serverMessage  = NLS.bind(serverPattern, userId);
		LOGGER.error(serverMessage, e);		
	 }
	 
	 String constructErrorFetchingUserInformationClientMessage(String userId)
	 {
	     String clientPattern  = Messages.getClientString("LDAPUserRegistry.ErrorFetchingUserInformation");
	     String clientMessage = NLS.bind(clientPattern, userId);
	     return clientMessage;
	 }
	 
	 String constructErrorFetchingUserInformationClientMessage2(String userId)
	 {
	    String clientPattern = Messages.getClientString("LDAPUserRegistry.ErrorFetchingUserInformation2");
	    String clientMessage = NLS.bind(clientPattern, userId);
	    return clientMessage;

	 }
	 

	 public String constructUserIdFilter(String userId)
	 {
			StringBuffer userIdQueryFilter = new StringBuffer(50);
			String userIdQueryFilterProperty = getUserIdQueryFilter();
			String userIdFilter = userIdQueryFilterProperty.replace(
					STRING_SUBSTITUTION1, escapeFilterValue(userId));
			String userSearchObjectClassFilter = getUserSearchObjectClassFilter();
			userIdQueryFilter.append("(& ");
			userIdQueryFilter.append("("); 
			userIdQueryFilter.append(userIdFilter); 
			userIdQueryFilter.append(")");
			userIdQueryFilter.append("(");
			userIdQueryFilter.append(userSearchObjectClassFilter); 
			userIdQueryFilter.append(")");
			userIdQueryFilter.append(")");
			
			return userIdQueryFilter.toString();
	}

	/*
	 * Escape the characters which have a special meaning in an LDAP search filter value.
	 */
	private static String escapeFilterValue(String value)
	{
		return escapeFilterValue(value, false);
	}

	/*
	 * Escape the characters which have a special meaning in an LDAP search filter value,
	 * optionally leaving '*' in place so that it still acts as a substring wildcard.
	 */
	private static String escapeFilterValue(String value, boolean keepWildcards)
	{
		if (value == null) return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': escaped.append("\\5c"); break;
			case '*': escaped.append(keepWildcards ? "*" : "\\2a"); break;
			case '(': escaped.append("\\28"); break;
			case ')': escaped.append("\\29"); break;
			case '\0': escaped.append("\\00"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
			
	public IExternalUser constructExternalUserFromSearchResult(SearchResult result,	Collection<String> externalUserAttributes)
	     throws NamingException
	{
	    	// Convert search result into hashmap from attributes to values 
			Map<String, List<String>> attributeToValues = new HashMap<String, List<String>>(
					externalUserAttributes.size() * 2 + 1);
			for (String attributeName : externalUserAttributes)  {
				List<String> value = getStringAttributeValues(result, attributeName);
				attributeToValues.put(attributeName, value);
			}
			return createExternalUser(attributeToValues);

	}
	
    static List<String> getStringAttributeValues(SearchResult result, String attributeId) throws NamingException {
		Attributes attributes = result.getAttributes();
		if (attributes == null) return null;
		Attribute attribute = attributes.get(attributeId);
		if (attribute == null) return null;		
		List<String> valuesList = new ArrayList<String>(2);
		NamingEnumeration<?> values = attribute.getAll();
		while(values.hasMoreElements()) {
			String value = (String)values.next();
			valuesList.add(value.trim());
		}
		if (valuesList.size() == 0) return null;
		return valuesList;
	}

	/**
	 * Find users by name.
	 * 
	 * The name replaces "?1" within the find users by name query.
	 */
	public IExternalUser[] findUsersByName(String name)
			throws TeamRepositoryException {
		    // Throw exception if LDAP registry is not reachable
			validateRegistryLocation();
			String findUsersByNameQuery = constructFindUsersByNameFilter(name);
			return doFindUsersByName(findUsersByNameQuery, 0);
	}
	
	private String constructFindUsersByNameFilter(String name)
	{
		String findUsersByNameQuery = getFindUsersByNameQuery();
		return findUsersByNameQuery.replace(STRING_SUBSTITUTION1, escapeFilterValue(name, true));
	}
	
	/**
	 * Find user by any name
	 */
	public IExternalUser[] findUsersByAnyName(String name)
			throws TeamRepositoryException {
		   // Throw exception if LDAP registry is not reachable
			validateRegistryLocation();
			String findUsersByAnyNameQuery = constructFindUsersByAnyNameFilter(name);
			return doFindUsersByName(findUsersByAnyNameQuery, 0);
	}
	
	private String constructFindUsersByAnyNameFilter(String name)
	{
          String findUsersByAnyNameQuery = getFindUsersByAnyNameQuery();
          return findUsersByAnyNameQuery.replace(STRING_SUBSTITUTION1, escapeFilterValue(name, true));
	}
	
	public IExternalUser[] doFindUsersByName(String findUsersByNameQuery, int retryCount) 
		throws TeamRepositoryException 
	{
		retryCount++;
		String userBaseDN = getBaseUserDN();
		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Get all the attributes defined in the contributor to the LDAP attribute mapping.
		// Set the returning attributes. If nothing is set, then the search
		// will return all the attributes
		Collection<String> externalUserAttributes = getUserAttributes();
		String[] returnAttributesValue = externalUserAttributes
				.toArray(new String[externalUserAttributes.size()]);
		searchControls.setReturningAttributes(returnAttributesValue);
		
		int maxLimit = getMaxLimitForUserSearchQuery();
		// Set the count limit to be max size + 1 so that we can find out
		// before we iterate over the results whether we are exceeding the count limit
		searchControls.setCountLimit(maxLimit+1);
			
		DirContext dirContext = getDirContext();
		if (dirContext == null) {
			throw new TeamRepositoryException(Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
		}
		 
		try 
		{
			logLDAPQuery(FIND_USERS_BY_NAME_QUERY_INFO, this.ldapRegistryLocation, userBaseDN,
					findUsersByNameQuery);
			NamingEnumeration<SearchResult> results = dirContext.search(userBaseDN,
					findUsersByNameQuery, searchControls);

			if (!results.hasMoreElements()) {
				return null;
			}

			List<IExternalUser> users = new ArrayList<IExternalUser>(20);
			while (results.hasMoreElements()) 
			{
		
				SearchResult result = (SearchResult) results.next();
				IExternalUser user = constructExternalUserFromSearchResult(result, externalUserAttributes);
				users.add(user);
			}
			return users.toArray(new IExternalUser[users.size()]);
			
	   } catch (CommunicationException e)  
	   {
		 logErrorRetrievingUsersServerMessage(e);
		 String clientErrorMessage = Messages.getClientString("LDAPUserRegistry.ErrorRetrievingUsers");
		 if (retryCount == 1) 
		 { // Only retry once
			try 
			{
				resetDirContext();
				if (getDirContext() != null) 
				{
					return doFindUsersByName(findUsersByNameQuery, retryCount);
				}
			} catch (TeamRepositoryException e1) 
			  {
				clientErrorMessage = Messages.getClientString("LDAPUserRegistry.ErrorRetrievingUsers2");
			  }

		    }
		    throw new TeamRepositoryException(clientErrorMessage, e);
		  } 		
		  catch (NamingException e)  
		  {
		    logErrorRetrievingUsersServerMessage(e);
		    String clientMessage = constructErrorRetrievingUsersClientMessage();
		  	throw new TeamRepositoryException(clientMessage, e);
		  } 
	}
	

	
	 private void logErrorRetrievingUsersServerMessage(Exception e)
	 {
	     String message = Messages.getServerString("LDAPUserRegistry.ErrorRetrievingUsers");
	 	 LOGGER.error(message, e);		
	 }
	 
	 private String constructErrorRetrievingUsersClientMessage()
	 {
       String clientErrorMessage  = Messages.getClientString("LDAPUserRegistry.ErrorRetrievingUsers");
    
       return clientErrorMessage;
	 }
		  
	
	/**
	 * Perform a query using the userId against the LDAP user registry in order to retrieve the full DN of the user
	 * 
	 * @param userId the userId from the user registry
	 * @return the full DN of the user
	 * @throws TeamRepositoryException
	 */
    private String fetchUserDN(String userId) throws TeamRepositoryException
    {
        return  doFetchUserDN(userId, 0);
    }
    
    private String  doFetchUserDN(String userId, int retryCount) throws TeamRepositoryException
    {
    	retryCount++;
    	String userBaseDN = getBaseUserDN();
     	String userIdQueryFilter = constructUserIdFilter(userId);
     	SearchControls searchControl = new SearchControls();
     	searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);

     	DirContext dirContext = getDirContext();
     	if (dirContext == null) {
    		throw new TeamRepositoryException(Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
    	}
    	
    	try 
    	{
           logLDAPQuery(FIND_USER_BY_USER_ID_QUERY_INFO, this.ldapRegistryLocation, userBaseDN, userIdQueryFilter);
    	   NamingEnumeration<SearchResult> results = dirContext.search(userBaseDN, userIdQueryFilter,	searchControl);

    	    if (!results.hasMore()) 
    	    {
    	    	String pattern = Messages.getServerString("LDAPUserRegistry.UserDoesNotExist");
    	    	String message = NLS.bind(pattern, userId);
    	    	throw new UnknownUserException(message);
    	    }

    	    SearchResult result = (SearchResult) results.next();
         	if (results.hasMoreElements()) {
    		  String pattern = Messages.getClientString("LDAPUserRegistry.DuplicateUsersExist");
    		  String message = NLS.bind(pattern, userId);
    		  throw new TeamRepositoryException(message);
    	    }
         	
         	return getFullName(result, userBaseDN);    	
     	} 
    	catch (CommunicationException e) 
    	{
    		String clientErrorMessage  = Messages.getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser"); 
    		if (retryCount == 1) 
    		{ // Only retry once
    			try 
    			{
    				resetDirContext();
    				if (getDirContext() != null) 
    				{
    					return doFetchUserDN(userId, retryCount);
    				}
    		     } catch (TeamRepositoryException e1) 
    		       {
    		    	 clientErrorMessage = Messages.getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser2");
    		       }
    		  
    		}
    		throw new TeamRepositoryException(clientErrorMessage, e);
    	} catch (NamingException e) 
    	{
    	    throw new TeamRepositoryException(Messages.getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser"), e); 
    	}
    	
    }
    
    private String getFullName(SearchResult result, String baseContext)
    {
        try
        {
        	String fullName = result.getNameInNamespace(); // this returns the name with the default context included
        	return fullName;
        } catch (UnsupportedOperationException e) 
          {
        	String name = result.getName(); // this returns just the relative name
        	if (name.endsWith(baseContext)) return name;
        	return name + COMMA + baseContext;
          }
    }
    
    public boolean isQueryable()
	{
		return true;
    }

    public boolean isWriteable() 
    {
		return false;
    }
    
    public void addToGroup(String userId, String groupName)
    {
	   	throw new UnsupportedOperationException();
    }
    
    public void removeFromGroup(String userId, String groupName)
    {
	    throw new UnsupportedOperationException();
    }

    public String getPassword(String userId) throws TeamRepositoryException
    {
		throw new UnsupportedOperationException();
    }

    public void changePassword(String userId, String oldPassword, String pswd) throws TeamRepositoryException
    {
		throw new UnsupportedOperationException();
    }
    
    public void changePassword(String userId, String pswd, String newPassword, boolean passwordIsDigested) throws TeamRepositoryException
    {
		throw new UnsupportedOperationException();
    }

    public String resetPassword(String userId) throws TeamRepositoryException
    {
		throw new UnsupportedOperationException();
    }
    
    public void addExternalUser(String userId, String pswd, String name, String emailAddress, String[] groups) throws TeamRepositoryException 
    {
	    throw new UnsupportedOperationException();
    }
    
    public void addExternalUser(String userId, String pswd, String name, String emailAddress, String[] groups, boolean passwordIsDigested) throws TeamRepositoryException 
    {
	    throw new UnsupportedOperationException();
    }
    
    public void updateExternalUser(String userId, String name, String emailAddress, String[] groups) throws TeamRepositoryException 
    {
	    throw new UnsupportedOperationException();
    }
    
    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException 
    {
	    throw new UnsupportedOperationException();
    }
    
    public void removeExternalUser(String userId) throws TeamRepositoryException
    {
		throw new UnsupportedOperationException();
    }
     
	private IExternalUser createExternalUser(Map<String, List<String>> attributeToValues) {
		Map<String, String> contributorToLDAPEntryAttrib = getContributorToLDAPEntryAttributeMapping();
		String ldapUserIdProperty = contributorToLDAPEntryAttrib.get(USER_ID);
		String ldapNameProperty = contributorToLDAPEntryAttrib.get(NAME);
		String ldapEMailAddressProperty = contributorToLDAPEntryAttrib.get(EMAIL_ADDRESS);

		List<String> userIds = attributeToValues.get(ldapUserIdProperty);
		List<String> fullNames = attributeToValues.get(ldapNameProperty);
		List<String> emailAddresses = attributeToValues.get(ldapEMailAddressProperty);

		return createExternalUser(userIds, fullNames, emailAddresses, ATTRIBUTES_LIST);
	}
 
	public boolean validateUserCredentials(String userId, String pswd) {

		if (userId == null)
			throw new IllegalArgumentException("userId must not be null");
		if (pswd == null)
			throw new IllegalArgumentException("password must not be null");
		
		String dn;
   		if (idToDnCache.containsKey(userId)) {
			boolean cacheSuccess = isValidLDAPCredentials(idToDnCache.get(userId), pswd);
			
			if (cacheSuccess)
				return true;
		}

		try {  
		    dn = fetchUserDN(userId);
		}
		catch (TeamRepositoryException e) {
			idToDnCache.remove(userId);
			return false;
		}
 		
		idToDnCache.put(userId, dn);
		
		return isValidLDAPCredentials(dn, pswd);
	}

	private boolean isValidLDAPCredentials(String dn, String pswd) {
		String ldapLoc = getLDAPRegistryLocation();

		DirContext dirContext = null;
		try {
			dirContext = getLDAPDirContext(ldapLoc, dn, pswd) ;
		} catch (NamingException e) {
			return false;
		}
		finally {
			if (dirContext != null) {
				try {
					dirContext.close();
				} catch (NamingException e) {
				}
			}
		}
		return true;
	}
	
   	public Collection<String> getUserAttributes() {
		Collection<String> externalUserAttributes =  getContributorToLDAPEntryAttributeMapping()
				.values();
		return externalUserAttributes;
	}

	protected Object getProperty(String property)
	{
	   return service.getProperty(property);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//  Following are the methods which can be specific to the LDAP source
    //  so they need to be implemented by the subclass of 
	//  the Abstract LDAP User Registry
	//////////////////////////////////////////////////////////////////////////////////////////
    
 
    /**
	 * Return the LDAP registry location (or context)
	 * @return the LDAP registry location
	 */
    public abstract String getLDAPRegistryLocation();
	
    /**
	 * Get the user name required to connect to the LDAP registry
	 */
     public abstract String getLDAPRegistryUserName();
	
    /**
	  * Return the password required to connect to the LDAP registry 
	  */
     public abstract String getLDAPRegistryPassword();
	
     /**
      * Get the base user DN (or search context)
      */
    public abstract String getBaseUserDN();
 	   	 		 	    
    /**
 	 * Defines a mapping between the user information in the repository and
 	 * the attributes in the LDAP user record.
 	 * 
 	 * The format of the map information is a comma separated list of
 	 * 
 	 * <i>contributorProperty=ldapAttribute</i>
 	 * 
 	 * The order of the attributes is irrelevant. The key (on the left of the equals sign) must be the 
 	 * (case sensitive) IContributor property name and the value right of the equals sign 
 	 *  is the LDAP property name.
 	 */
    protected abstract String getUserAttributeMapping();    		
   	
    /**
 	 * Defines the query filter to find users by any name,
     * where "?1" is replaced with the search string.
 	 * 
 	 * @return the query for the search users
 	 */
    protected abstract String getFindUsersByAnyNameQuery();
    
    /**
     * Defines the query filter to find of user by name
     */
    protected abstract String getFindUsersByNameQuery();
    
    /**
     * Defines the query filter for searching user by the user id
     */
    protected abstract String getUserIdQueryFilter();
        
    /**
     * Defines the object class filter to search  the user object
     */
    protected abstract String getUserSearchObjectClassFilter();
    
    /**
     * Whether group mapping is supported
     */
    protected abstract boolean isGroupMappingSupported();
  
    ////////////////////////////////////////////////////////////////////////
    // These APIs need to be implemented by the subclass for the LDAP source
    ////////////////////////////////////////////////////////////////////////
    
	/**
	 * Fetch all the groups which a user is a direct member 
	 * @param userId
	 * @throws TeamRepositoryException
	 */
	public abstract String[] fetchGroupsForUser(String userId) throws TeamRepositoryException;
	
	/**
	 * Determine if a userId is a member of a group name.
	 * 
	 * @param userId
	 * @param groupName
	 * @return true only if the userId corresponds to a user registry entry that is a member of the group specified.
	 */
	public abstract boolean isMember(String userId, String groupName) throws TeamRepositoryException;
		
}
