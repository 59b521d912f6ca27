/*
 * Base for server rename handlers, holding a name and a repository root id and offering helpers
 * that subclasses chain together. Configured string properties are read by service or
 * implementation class. Delimited values are split into trimmed tokens. Tokens that start with an
 * old URL prefix are rewritten with the new prefix, and the result is joined again. The new values
 * are collected in a map of class to property name and value. Any value carrying an unknown.*
 * entry is rejected there.
 */
package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.osgi.util.NLS;

public abstract class AbstractServerRenameHandler extends AbstractService implements IServerRenameEventHandler {
	private String name;
	/**
	 * Written through setRootRootId and read through the final getRepoRootId.
	 */
	private UUID repoRootId;

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
    public final UUID getRepoRootId() {
		return repoRootId;
	}

	@Override
    public final void setRootRootId(UUID repoRootId) {
		this.repoRootId = repoRootId;
	}

    protected final String getPublicURL() throws TeamServiceRegistryException {
        // Reads "server.webapp.url" from the IBaseServerDescriptionService configuration, and an
        // unset property gives null.
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IBaseServerDescriptionService.class);
        @SuppressWarnings("unchecked")
		Map<String,Object> propertyValues = config.getPropertiesMap();
        Object value = propertyValues.get("server.webapp.url"); //$NON-NLS-1$
        return (String)value; 
    }
	
	protected final String getStringConfigProperty(Class clazz, String property) throws TeamRepositoryException {
		try {
			// The lookup uses the implementation class name, and a registry failure is rethrown as
			// a TeamRepositoryException whose message names the property.
			ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(clazz.getName());
			@SuppressWarnings("unchecked")
			Map<String,Object> propertyValues = config.getPropertiesMap();
			Object value = propertyValues.get(property); 
			return (String)value; 
		} catch (TeamServiceRegistryException e) {
			String pattern = Messages.getServerString("AbstractServerRenameHandler.ErrorRetrievingConfigProperty"); //$NON-NLS-1$
			String message = NLS.bind(pattern, property);
			throw new TeamRepositoryException(message, e);
		}
	}

	protected final Map<Class, Map<String, String>> setNewConfigPropertyValue(Class clazz, String propertyName, String propertyValue) throws TeamRepositoryException {
		// The map is sized for the single class entry filled in below.
		Map<Class, Map<String, String>> newPropertyValuesMap = new HashMap<Class, Map<String, String>>(1);
		setNewConfigPropertyValueInMap(newPropertyValuesMap, clazz, propertyName, propertyValue);
		return newPropertyValuesMap;
	}
	
	protected final void setNewConfigPropertyValueInMap(Map<Class, Map<String, String>> newPropertyValuesMap, Class clazz, String propertyName, String propertyValue) throws TeamRepositoryException {
		// unknown.* values, alone or as part of a comma separated value, are rejected
		// so that they never get written to the configuration.
		if (propertyValue.startsWith("unknown.") || propertyValue.matches(".*\\,\\s*unknown\\..*")) { //$NON-NLS-1$ //$NON-NLS-2$
			String msg = Messages.getServerString("AbstractServerRenameHandler.UnknownURIDetected"); //$NON-NLS-1$
			msg = NLS.bind(msg, new Object[] { propertyName, propertyValue });
			throw new TeamRepositoryException(msg);
		}
		// An existing inner map is reused, so repeated calls for the same class add properties
		// side by side, and a later value for the same property name replaces an earlier one.
		Map<String, String> propertyMap = newPropertyValuesMap.get(clazz);
		if (propertyMap == null) {
			propertyMap = new HashMap<String, String>(1);
		}
		propertyMap.put(propertyName, propertyValue);
		newPropertyValuesMap.put(clazz, propertyMap);
	}
	
	@Override
    public Map<Class,Map<String,String>> getTeamServerPropertiesConfigurationFileChanges(Map<String,String> urlChanges) throws TeamRepositoryException {
        // The base reports no configuration file changes by returning null.
        return null;
    }

	/**
	 * StringTokenizer skips empty runs between delimiters, so "a, b,,c" with "," gives ["a", "b",
	 * "c"], and a null or empty value gives an empty array.
	 */
	protected final String[] getStringArrayFromDelimitedString(String value, String delimiter){
    	if (value == null || value.length() == 0) {
    		return new String[0];
    	}
    	StringTokenizer tokenizer = new StringTokenizer(value, delimiter);
    	List<String> tokenizedStrings = new ArrayList<String>(tokenizer.countTokens());
    	while (tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken().trim();
    		tokenizedStrings.add(token);
    	}
    	return tokenizedStrings.toArray(new String[tokenizedStrings.size()]);
    }
	
	protected final List<String> getNewURLValues(String[] values, Map<String, String> urlChanges ){
		List<String> newValues = new ArrayList<String>(values.length);
		boolean valueChanged = false;
		for (String value : values) {
			String oldUrlMatched = getPrefixMatchedValue(urlChanges.keySet(), value);
			if (oldUrlMatched != null) {
				valueChanged = true;
				String newURL = getPrefixAdjustedNewValue(value, oldUrlMatched, urlChanges.get(oldUrlMatched));
				newValues.add(newURL);
			} else {
				newValues.add(value.trim());
			}
		}
		// Returning null rather than an unchanged list tells callers that no value matched any old
		// URL.
		if (!valueChanged) {
			// There was no change made to the values, so don't return the list
			return null;
		}
		return newValues;
	}

	protected final String getCommaSeparatedValue(List<String> newValues) {
		return getDelimiterSeparatedValue(newValues, ", "); //$NON-NLS-1$
	}
	
	/**
	 * ["a", "b"] with ", " gives "a, b", and a null or empty list gives null, not an empty string.
	 */
	protected final String getDelimiterSeparatedValue(List<String> newValues, String delimiter) {
		if (newValues == null || newValues.size() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(100);
		int i = 0;
		for (String newValue : newValues) {
			buffer.append(newValue);
			i++;
			if (i != newValues.size())
				buffer.append(delimiter);
		}
		return buffer.toString();
	}

	protected final String getPrefixMatchedValue(Set<String> prefixes, String toMatch){
		// The first match in the set's iteration order wins, so when two old URLs are prefixes of
		// the same value, which one is used depends on that order.
		for (String currentString : prefixes) {
			if (toMatch.startsWith(currentString)) {
				// This value matches: we found a prefix match
				return currentString;
			}
		}
		return null;
	}

    protected final String getPrefixAdjustedNewValue(String oldValue, String prefixMatchedValue, String newValue) {
    	// If the old value equals the matched prefix, the new value is the replacement value
    	if (oldValue.equals(prefixMatchedValue)) {
    		return newValue;
    	}
    	// Otherwise, the old value is longer than the URL that matched.  In this case, replace
    	// the matched portion with the replacement value and return it.
    	return oldValue.replace(prefixMatchedValue, newValue);
    }

}
