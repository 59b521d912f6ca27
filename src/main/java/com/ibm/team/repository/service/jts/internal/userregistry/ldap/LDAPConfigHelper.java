/*
 * Turns a JSON object of LDAP properties into calls on abstract setters that subclasses implement,
 * so one parsing routine feeds their configuration. setLDAPProperties reads and trims each
 * property. It then connects with the location, bind name and password to detect the directory
 * kind from root entry attributes, and passes that LDAPType to the setters whose mapping depends
 * on server kind. Group mappings are parsed into a Jazz-group-to-LDAP-groups map. Every exception
 * on the way is rethrown as TeamRepositoryException, built from its cause when it has one.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.jts.internal.userregistry.ConfigHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.DOMException;

/**
 * Configures an LDAP user registry from a set of LDAP properties.
 */
abstract public class LDAPConfigHelper extends ConfigHelper {

	public LDAPConfigHelper() throws TeamRepositoryException {
		super();
	}


	
	
	/**
	 * Substrings matched by detectType against the vendorName and vendorVersion values of the
	 * directory root entry.
	 */
	private static final String IBM = "IBM"; //$NON-NLS-1$
	private static final String NETSCAPE = "Netscape"; //$NON-NLS-1$
	private static final String SUN = "Sun"; //$NON-NLS-1$
	private static final String E_DIRECTORY = "eDirectory"; //$NON-NLS-1$
	private static final String NOVELL = "Novell"; //$NON-NLS-1$
	private static final String VENDOR_VERSION = "vendorVersion"; //$NON-NLS-1$
	private static final String VENDOR_NAME = "vendorName"; //$NON-NLS-1$
	/**
	 * If this attribute is on the root entry, the server is Active Directory and vendor attributes
	 * are not read.
	 */
	private static final String DOMAIN_CONTROLLER_FUNCTIONALITY = "domainControllerFunctionality"; //$NON-NLS-1$
	/**
	 * Referral value that setLDAPProperties sets only for Active Directory servers.
	 */
	private static final String FOLLOW = "follow"; //$NON-NLS-1$

	// these are the property names used in the property file.
	private static final String TSP_baseGroupDN = "ldap.baseGroupDN"; //$NON-NLS-1$
	private static final String TSP_baseUserDN = "ldap.baseUserDN"; //$NON-NLS-1$
	private static final String TSP_caseInsensitiveUserIds = "caseInsensitiveUserIds"; //$NON-NLS-1$
	private static final String TSP_groupMapping = "ldap.groupMapping"; //$NON-NLS-1$
	private static final String TSP_groupNameAttribute = "ldap.groupNameAttribute"; //$NON-NLS-1$
	private static final String TSP_hint_findGroupForUserQuery = "hint.findGroupsForUserQuery"; //$NON-NLS-1$
	private static final String TSP_membersOfGroup = "ldap.membersOfGroup"; //$NON-NLS-1$
	private static final String TSP_registryLocation= "ldap.registryLocation"; //$NON-NLS-1$
	private static final String TSP_registryPassword = "ldap.registryPassword"; //$NON-NLS-1$
	private static final String TSP_registryUserName = "ldap.registryUserName"; //$NON-NLS-1$
	private static final String TSP_userAttributesMapping = "ldap.userAttributesMapping"; //$NON-NLS-1$
	
	
	
	
    /**
     * Each value pairs a display name, returned by toString and compared by equalsName, with a
     * filter tag. CUSTOM is what detectType falls back to when it cannot identify the server.
     */
    public static enum LDAPType {
		IBM_TIVOLI_DIRECTORY_SERVER("IBM Tivoli Directory Server", "idsFilters"),
		MICROSOFT_ACTIVE_DIRECTORY("Microsoft Active Directory", "activedFilters"), 
		IBM_SECUREWAY_DIRECTORY_SERVER("IBM SecureWay Directory Server", "securewayFilters"), //$NON-NLS-1$ //$NON-NLS-2$
		SUN_JAVA_SYSTEM_DIRECTORY_SERVER("Sun Java System Directory Server", "iplanetFilters"), //$NON-NLS-1$ //$NON-NLS-2$
		NETSCAPE_DIRECTORY_SERVER("Netscape Directory Server", "netscapeFilters"), //$NON-NLS-1$ //$NON-NLS-2$
		IBM_LOTUS_DOMINO("IBM Lotus Domino", "domino50Filters"), //$NON-NLS-1$ //$NON-NLS-2$
		NOVELL_EDIRECTORY("Novell eDirectory", "edirectoryFilters"), //$NON-NLS-1$ //$NON-NLS-2$
		CUSTOM("Custom", "customFilters"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String serverName;
		private final String filterTag;
		
		private LDAPType(String name, String filter) {
			this.serverName = name;
			this.filterTag = filter;
		}

		/**
		 * Compares the display name, not the constant name, so equalsName("Custom") is true for
		 * CUSTOM and equalsName("CUSTOM") is false. Null gives false.
		 */
		public boolean equalsName(String otherName) {
			return (otherName == null) ? false:serverName.equals(otherName);
		}

		public String toString() {
			return this.serverName;
		}
		public String getFilterTag() {
			return this.filterTag;
		}
	}
    /**
     * Configures the LDAP attributes
     * 
     * @param ldapProperties new property values
     * @throws TeamRepositoryException
     */
    public void setLDAPProperties(JSONObject ldapProperties) throws TeamRepositoryException {
    	try {
    		//first check required connection properties and then generate the ldap registry
        	String ldapRegistryLocation = getProperty(ldapProperties, TSP_registryLocation);
            String userName = getProperty(ldapProperties, TSP_registryUserName);
            String password = getProperty(ldapProperties, TSP_registryPassword);
    		
    		// local cache the property location,bindDN and password
    		setLocation(ldapRegistryLocation);
    		setBindDN(userName);
    		setBindPassword(password);
    		
    		// Detection needs the connection values just read. It returns CUSTOM on any exception,
    		// so an unreachable server still yields a configuration.
    		LDAPType type = detectType(ldapRegistryLocation, userName, password);
			setType(type);
    		if (type == LDAPType.MICROSOFT_ACTIVE_DIRECTORY)
				setReferal(FOLLOW);
    		
    		// create map content using other ldap properties
			String userBase = getProperty(ldapProperties, TSP_baseUserDN);
			String roleBase = getProperty(ldapProperties, TSP_baseGroupDN);
			// User and group base DNs are set together, and recursive search is then always
			// switched on.
			setBaseDNs(userBase, roleBase);
			setRecursiveSearch(true);
			
			String caseInsensitive = getProperty(ldapProperties, TSP_caseInsensitiveUserIds);
			// A missing property means false, and Boolean.valueOf is true only for "true" in any
			// case, so "yes" also gives false.
			setIgnoreCase((caseInsensitive == null) ? false : Boolean.valueOf(caseInsensitive));
			// The user attribute mapping is reduced to one attribute name by getContributor before
			// it is passed with the detected type.
			String contributor = getContributor(getProperty(ldapProperties, TSP_userAttributesMapping));
			setUserIdMap(type, contributor);
			
			setGroupName(type, getProperty(ldapProperties, TSP_groupNameAttribute));
			setGroupMemberIdMap(type, getProperty(ldapProperties, TSP_membersOfGroup));
			setFindGroupsForUserQueryHint(getProperty(ldapProperties, TSP_hint_findGroupForUserQuery));
			 // Group mappings are optional. An absent property, or one that parses to no entries,
			 // adds no mappings.
			 if(getProperty(ldapProperties, TSP_groupMapping) != null){
		            String groupMapping = getProperty(ldapProperties, TSP_groupMapping);
		            //groupMapping is of the form:
		            //ibmTeamRepositoryAuthenticated=cn=domain users,cn=Users,dc=demo,dc=example,dc=com;name1
		            //^Jazz Group name          ^LDAP group DN                                                 ^LDAP group name
		            HashMap<String, Set<String>> jazzToLDAPGroupMapping = createJazzToLdapGroupMap(groupMapping);
		            if (!jazzToLDAPGroupMapping.isEmpty())
		            	addGroupMappings(jazzToLDAPGroupMapping);
		        }
		   } catch (Exception e) {
			   //we need to catch and wrap any exception thrown by the ConfigHelper
			   if (e.getCause() != null)
				   throw new TeamRepositoryException(e.getCause());
			   else
				   throw new TeamRepositoryException(e);
		   }
	}
    
	/**
	 * @param ldapProperties
	 * @param propName
	 * @return the value, trimmed if not null
	 */
	private String getProperty(JSONObject ldapProperties, String propName) {
		// Values are cast to String and trimmed, so " value " becomes "value". A missing property
		// stays null.
		String propValue = (String) ldapProperties.get(propName);
		if (propValue != null)
			propValue = propValue.trim();
		return propValue;
	}
    
    /**
     * Takes the first comma-separated pair and returns the part after its equals sign, so
     * userId=uid,name=cn gives uid.
     */
    private String getContributor(String contributorToLDAPEntryAttribute) {
    	//get the contributor name as, split on first comma to get contributor=uid
    	//then split on first = to get the known value: the attribute name
    	return contributorToLDAPEntryAttribute.split(",")[0].split("=")[1];// $NON-NLS-1$
    }
    
    /**
     * Each key and value entry from StringUtils.toMap becomes a Jazz group whose value is split on
     * semicolons. A value "admins; ops" adds admins and ops to that group's set.
     */
    private HashMap<String, Set<String>> createJazzToLdapGroupMap(String groupMappingAttributeValue) {
        //groupMapping is a string with this format:
        //Jazz Group name=LDAP group names separated by ;
        //Create a hashmap of jazzGroupName to LDAPGroupNames
        HashMap<String, Set<String>> m = new HashMap<String, Set<String>>();
        for (Map.Entry<String, String> e : StringUtils.toMap(groupMappingAttributeValue).entrySet()) {
            String jazzGroupName = e.getKey();
            Collection<String> ldapGroupNames = getLDAPGroupNames(e.getValue());
            for (String ldapGroupName : ldapGroupNames) {
                addJazzToLdapGroup(m, jazzGroupName, ldapGroupName);
            }
        }
        return m;
    }
    
    private Collection<String> getLDAPGroupNames(String ldapGroupNamesAsString) {
        Collection<String> l = new ArrayList<String>(3);
        // Each piece is trimmed but not filtered, so "a; b" gives a and b, and a repeated name
        // stays in this list until the set absorbs it.
        String t[] = ldapGroupNamesAsString.split(";"); //$NON-NLS-1$
        for (String s : t) {
            s = s.trim();
            l.add(s);
        }
        return l;
    }
    
    /**
     * Creates the set the first time a Jazz group is seen and then adds to it. Because it is a
     * set, an LDAP group listed twice for one Jazz group is stored once.
     */
    private void addJazzToLdapGroup(HashMap<String, Set<String>> jazzToLDAPGroupMapping, String jazzGroupName, String ldapGroupName) {
        boolean containsJazzGroup = jazzToLDAPGroupMapping.containsKey(jazzGroupName);
        if (!containsJazzGroup) {
            Set<String> ldapGroups = new HashSet<String>(3);
            jazzToLDAPGroupMapping.put(jazzGroupName, ldapGroups);
        }
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        ldapGroups.add(ldapGroupName);
    }
    
	/**
	 * A version containing 3.2, 3.2.1 or 3.2.2 is SecureWay, otherwise one containing Lotus is
	 * Domino, and anything else is Tivoli. Since matching uses indexOf, the 3.2 entry alone
	 * already matches 3.2.1 and 3.2.2.
	 */
	private LDAPType determineIBM(String vendorVersion) {
		// Some ISW directory servers report IBM for vendorName.
		// Differentiate by matching on version string
		String iswVersions[] = { "3.2", "3.2.1", "3.2.2" };//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String version : iswVersions) {
			if (vendorVersion.indexOf(version) > -1) {
				return LDAPType.IBM_SECUREWAY_DIRECTORY_SERVER;
			}
		}
		if (vendorVersion.contains("Lotus")) //$NON-NLS-1$
			return LDAPType.IBM_LOTUS_DOMINO;
		return LDAPType.IBM_TIVOLI_DIRECTORY_SERVER;
	}
	
    /**
     * The checks run in a fixed order: Active Directory by its root attribute, then Novell, Sun,
     * Netscape and finally IBM by vendor substrings. So a vendor string naming both Sun and
     * Netscape resolves to Sun. No vendorName, no match, or any exception gives CUSTOM.
     */
    private LDAPType detectType(String ldapRegistryLocation, String userName, String password) {
		try {
			DirContext dirContext = getLDAPDirContext(ldapRegistryLocation, userName, password);
			// The empty name addresses the root entry, whose attributes describe the server.
			Attributes attr = dirContext.getAttributes(""); //$NON-NLS-1$
			if (attr.get(DOMAIN_CONTROLLER_FUNCTIONALITY) != null)
				return LDAPType.MICROSOFT_ACTIVE_DIRECTORY;

			Attribute vendorName = attr.get(VENDOR_NAME);
			Attribute vendorVersion = attr.get(VENDOR_VERSION);
			if (vendorName != null) {
				String vendorNameValue = (String) vendorName.get();
				String vendorVersionValue = (String) vendorVersion.get();

				if (vendorNameValue.indexOf(NOVELL) > -1
						|| vendorVersionValue.indexOf(E_DIRECTORY) > -1)
					return LDAPType.NOVELL_EDIRECTORY;
				if (vendorNameValue.indexOf(SUN) > -1
						|| vendorVersionValue.indexOf(SUN) > -1)
					return LDAPType.SUN_JAVA_SYSTEM_DIRECTORY_SERVER;
				if (vendorNameValue.indexOf(NETSCAPE) > -1
						|| vendorVersionValue.indexOf(NETSCAPE) > -1)
					return LDAPType.NETSCAPE_DIRECTORY_SERVER;
				if (vendorNameValue.indexOf(IBM) > -1)
					return determineIBM(vendorVersionValue);

			}
		} catch (Exception e) {
			// Ignore
		}
		return LDAPType.CUSTOM;
	}
    /**
     * Gets an LDAP directory context through the server's JNDI service.
     */
    private DirContext getLDAPDirContext(String ldapRegistryLocation, String userName, String password) throws NamingException {
    	  // Resolves the JNDI service through the repository service bundle on every call. If no
    	  // service is registered, the IllegalStateException reaches detectType, which returns
    	  // CUSTOM.
    	  IJNDIService jndiService = null;
          Bundle b = Platform.getBundle("com.ibm.team.repository.service"); //$NON-NLS-1$
  		  BundleContext bundleContext = b.getBundleContext();
  		  ServiceReference reference = bundleContext.getServiceReference(IJNDIService.class.getName());
  		  if (reference == null) {
  			throw new IllegalStateException("Could not resolve " + IJNDIService.class.getName()); //$NON-NLS-1$
  		  }
  		  jndiService = (IJNDIService) bundleContext.getService(reference);
    	return jndiService.getLDAPDirContext(ldapRegistryLocation, userName, password);
    } 
    
/**
 * Subclasses decide how each value is stored. setLDAPProperties calls these setters in a fixed
 * order, with location, bind DN and password first and group mappings last.
 */
public abstract void setLocation(String location) throws URISyntaxException; public abstract void setBindDN(String bindDN); public abstract void setBindPassword(String password) throws DOMException, Exception; public abstract void setBaseDNs(String userBaseDN, String groupBaseDN); public abstract void setRecursiveSearch(boolean recursiveSearch); public abstract void setUserIdMap(LDAPType type, String userIdAttribute); public abstract void setGroupName(LDAPType type, String groupNameAttribute); public abstract void setGroupMemberIdMap(LDAPType type, String groupMemberAttribute); public abstract void setFindGroupsForUserQueryHint(String hint); public abstract void setReferal(String referal); public abstract void setType(LDAPType type); public abstract void setIgnoreCase(boolean ignoreCase); public abstract void addGroupMappings(Map<String,Set<String>> mappings) throws TeamRepositoryException; public abstract void save(List<IStatus> statuses) throws TeamRepositoryException;

}
