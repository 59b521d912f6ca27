/*
 * Reads the component configuration versions a client requests in the
 * X-com-ibm-team-configuration-versions header of the current HTTP request. It can return them as
 * a map, look up one component's version, or compare that version against given version numbers.
 * Each call re-reads the header, and a call with no current HTTP request counts as no request.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ComponentConfigurationContext 
{
	private static final String LATEST_MAGIC_VALUE = "LATEST"; //$NON-NLS-1$

	// Returns null if not requesting a specific configuration
	public static Map<String, String> requestingConfiguration() 
	{
		TeamServiceContext context = TeamServiceContext.getCurrent();
    	HttpServletRequest httpServletRequest = context.getHttpServletRequest();
    	if (httpServletRequest == null) {
    		return null;
    	}
		String configurationsHeader = httpServletRequest.getHeader("X-com-ibm-team-configuration-versions"); //$NON-NLS-1$
		// A missing or empty header means no specific configuration is requested.
		if (configurationsHeader == null || configurationsHeader.length() == 0) {
			return null;
		}
		
		// The value LATEST returns the registry's full version map instead of parsing the header.
		if (LATEST_MAGIC_VALUE.equals(configurationsHeader)) {
			return ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap();
		}
		
		// The header holds comma-separated id=version pairs with whitespace trimmed. For example,
		// "a=1.0, b=2" gives {a=1.0, b=2}, and a repeated id keeps its last version.
		String[] configurations = configurationsHeader.split(","); //$NON-NLS-1$
		// Size the map up front so it does not have to grow while being filled.
		int hashmapSize = configurations.length * 4 / 3 + 1;
		Map<String, String> configMap = new HashMap<>(hashmapSize);
		for (String configuration: configurations) {
			String[] split = configuration.split("="); //$NON-NLS-1$
			String configurationComponentId = split[0].trim();
			String configurationVersion = split[1].trim();
			configMap.put(configurationComponentId, configurationVersion);
		}
		return configMap;
	}
	
	// Returns null if not requesting a specific configuration
	public static String requestingConfiguration(String componentId)
	{		
		Map<String, String> configurations = requestingConfiguration();
		if (configurations == null) {
			return null;
		}
		return configurations.get(componentId);
	}
	
	
	/**
	 * Compares dot-separated parts left to right, and the first unequal part decides; missing
	 * compare parts count as 0. Example: "6.0.2" against (6,0,1) returns true at the third part,
	 * while "6.0" against (6,0,1) runs out of parts and the trailing 1 makes it false.
	 */
	public static boolean requestingConfigurationGreaterOrEqual(String componentId, int... compareVersionParts)
	{
		String versionString = requestingConfiguration(componentId);
		if (versionString == null) {
			return false;
		}
		String[] versionPartStrings = versionString.split("\\."); //$NON-NLS-1$
		int count = 0;
		for (String versionPartString : versionPartStrings) {
			try {
				Integer versionPart = Integer.parseInt(versionPartString);
				int compareVersionPart = 0;
				if (count < compareVersionParts.length) {
					compareVersionPart = compareVersionParts[count];
				}
				if (versionPart < compareVersionPart) {
					return false;
				}
				if (versionPart > compareVersionPart) {
					return true;
				}
				count++;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		while (count < compareVersionParts.length) {
			// Zero is assumed if no more parts are specified
			if (compareVersionParts[count++] != 0) {
				// Compared version is greater
				return false;
			}
		}
		// Equal
		return true;
	}
}
