package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Collection of utility methods usable in both the client and the server
 */
public class IBuildUtility {
    private static final String HTTPS = "https://"; //$NON-NLS-1$
    private static final String COLON = ":"; //$NON-NLS-1$
    private static final String HTTPS_LOCALHOST = "https://localhost" + COLON; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$
    private static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$


	/**
	 * Split a string that is formatted in the way like "name1=value1;;name2=value2 ..." to put in a hashMap.
	 * For instance,  com.ibm.tst=/123;;com.ibm.tst2=/1234
	 * @param concatedNameValuePairs string in the name-value format
	 * @return a map of project mapping
	 */
	public static Hashtable<String, String> parseNameValuePairFormat(String concatedNameValuePairs) {
		// Duplicate names keep the last value, because put replaces. A null input throws from trim
		// rather than returning an empty map.
		Hashtable<String, String> projectNameMap= new Hashtable<String, String>();
		
		// String empty check
		if (concatedNameValuePairs.trim().length() == 0)
			return projectNameMap;
		
		//Split the name-value pair into multiple string arrays
		String[] projects = concatedNameValuePairs.split(IBuildConstants.PROJECT_BUILD_PROPERTY_DELIMITER);
		
		//Split name/value pairs into a map
		for (String projectName : projects) {
			// String.split drops trailing empty strings. So "a=" gives one part and is skipped,
			// "=b" gives an empty name and is skipped, and "a=b=c" gives three parts and is
			// skipped.
			String[] nameValue = projectName.split(IBuildConstants.PROJECT_BUILD_PROPERTY_NAME_VALUE_DELIMITER);
			// Names are checked for blankness but stored untrimmed, so " a" and "a" are distinct
			// keys.
			if (nameValue.length==2 && nameValue[0].trim().length()>0)
					projectNameMap.put(nameValue[0], nameValue[1]);
		}
		
		return projectNameMap;
	}
	
    /**
     * Detection is by the presence of the configuration element with this ID on the definition.
     */
    public static boolean isIBMiDependencyBuild(IBuildDefinition buildDefinition) {
    	  return (buildDefinition.getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement") != null); //$NON-NLS-1$
    }
    
    public static boolean isZOSDependencyBuild(IBuildDefinition buildDefinition) {
    	  return (buildDefinition.getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement") != null); //$NON-NLS-1$
    }

    public static boolean isDependencyBuild(IBuildDefinition buildDefinition) {
    	return isIBMiDependencyBuild(buildDefinition)||isZOSDependencyBuild(buildDefinition);
    }    

    /**
     * This older element ID is separate from the two checked by isDependencyBuild, so an old
     * dependency build is not counted there.
     */
    public static boolean isOldDependencyBuild(IBuildDefinition buildDefinition) {
    	  return (buildDefinition.getConfigurationElement("com.ibm.teamz.build.dependency") != null); //$NON-NLS-1$
    }
    
    /**
     * The Map overloads read the template ID property instead. A missing key yields null, and
     * comparing the constant with null gives false rather than throwing.
     */
    public static boolean isIBMiDependencyBuild(Map<String, String> buildProperties) {
    	  return "com.ibm.team.enterprise.ibmi.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }    
    
    public static boolean isZOSDependencyBuild(Map<String, String> buildProperties) {
    	  return "com.ibm.team.enterprise.zos.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static boolean isDependencyBuild(Map<String, String> buildProperties) {
    	  return isIBMiDependencyBuild(buildProperties) || isZOSDependencyBuild(buildProperties);
    }    

    public static boolean isOldDependencyBuild(Map<String, String> buildProperties) {
	      return "com.ibm.teamz.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Properties.get returns Object, so the value only matches if it was stored as a String.
     */
    public static boolean isIBMiDependencyBuild(Properties buildProperties) {
    	  return "com.ibm.team.enterprise.ibmi.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static boolean isZOSDependencyBuild(Properties buildProperties) {
    	  return "com.ibm.team.enterprise.zos.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static boolean isDependencyBuild(Properties buildProperties) {
    	  return isIBMiDependencyBuild(buildProperties) || isZOSDependencyBuild(buildProperties);
    }    

    public static boolean isOldDependencyBuild(Properties buildProperties) {
	      return "com.ibm.teamz.build.dependency.template".equals(buildProperties.get("com.ibm.team.build.internal.template.id")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Look up the value of a given buildProperty in List<IBuildProperty>
     * @param name property name
     * @param buildProperties list of all property definitions 
     * @return String value associated with the given property name
     */
    public static String getPropertyValue(String name, List<IBuildProperty> buildProperties) {
    	// The first property with a matching name wins.
    	for (IBuildProperty buildProperty: buildProperties) {
                if (buildProperty.getName().equals(name))
                	return buildProperty.getValue();
    	}

    	// Returns "" when no property matches, so an absent property and an empty value look the
    	// same to callers.
    	return "" ; //$NON-NLS-1$
    }

    /**
     * Replace "localhost" in the repository address (supplied in the property "repositoryAddress") with the best IP address
     * of this host if the property "team.enterprise.build.resolve.localhost" is set to true.
     *  
     * @param properties the properties with the repository address
     * @throws TeamRepositoryException if any error occurs
     */
    public static void resolveLocalhostIfNecessary ( Map<String,String> properties ) throws TeamRepositoryException {
        try {        
            // Boolean.parseBoolean is true only for "true", ignoring case; a missing value counts
            // as false.
            String resolveLocalhost = properties.get( "team.enterprise.build.resolve.localhost" ); //$NON-NLS-1$

            if ( Boolean.parseBoolean( resolveLocalhost ) ) {
                // Once the flag is true, repositoryAddress must be present; startsWith is called
                // on the result of get.
                String repositoryAddress = properties.get( REPOSITORY_ADDRESS );

                if ( repositoryAddress.startsWith( HTTPS_LOCALHOST ) ) {
                    byte[] ipBytes = IBuildUtility.findBestInetAddress().getAddress(); 
                    repositoryAddress = new StringBuilder( HTTPS ).append( ipBytes[0] & 0xFF ).append( DOT ).append( ipBytes[1] & 0xFF )
                        .append( DOT ).append( ipBytes[2] & 0xFF ).append( DOT ).append( ipBytes[3] & 0xFF ).append( COLON )
                        .append( repositoryAddress.substring( HTTPS_LOCALHOST.length() )).toString(); 
                    // The caller's map is updated in place, so it must be mutable.
                    properties.put( REPOSITORY_ADDRESS, repositoryAddress );
                }
            }           
        } catch( IOException ioe ) {
            // Network lookup failures surface as TeamRepositoryException, the only checked
            // exception declared.
            throw new TeamRepositoryException( ioe );
        }
    }

    /**
     * Method that finds our "best" IP address for use when running against localhost.  It iterates through all the
     * addresses and returns the first IPv4 address that is not a loopback and not a 192.168 address.
     * 
     * @return the best InetAddress, a 192.168 address if no other was found, or localhost otherwise
     * @throws IOException
     */
    public static java.net.InetAddress findBestInetAddress() throws IOException {
        // Holds the most recently seen 192.168 address; it is returned only when no other
        // non-loopback IPv4 address exists.
        InetAddress possibleRouter = null;
                
        // The result depends on the order in which the platform enumerates interfaces and their
        // addresses.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface nextInterface = interfaces.nextElement();
            Enumeration<InetAddress> addrs = nextInterface.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                // IPv6 addresses are never chosen by this loop.
                if (addr instanceof java.net.Inet4Address) {
                    if ( addr.isLoopbackAddress() ) {
                        continue;
                    }
                    byte address[] = addr.getAddress();
                    
                    /**
                     * A 192.168 address is only used when nothing better is found
                     */
                    if ((address[0] & 0xFF) == 192 && (address[1] & 0xFF) == 168) {
                        // A later 192.168 address overwrites an earlier one.
                        possibleRouter = addr;
                    }
                    else {
                        // The first non-loopback IPv4 address outside 192.168 is returned
                        // immediately.
                        return addr;
                    }
                }
            }
        }        
        if ( possibleRouter != null ) {
            return possibleRouter;
        }
        // Falls back to the local host address when no non-loopback IPv4 address is found at all.
        return InetAddress.getLocalHost();
    }
    
	/**
	 * Returns false for null, and for any string that UUID.valueOf rejects with
	 * IllegalArgumentException.
	 */
	public static boolean isValidUuidValue(String uuidValue) {
		if( uuidValue != null) {
			try {
				UUID.valueOf(uuidValue);
				return true;
			} catch(IllegalArgumentException e) {
				return false;
		  }
		}
		return false;
	}

}
