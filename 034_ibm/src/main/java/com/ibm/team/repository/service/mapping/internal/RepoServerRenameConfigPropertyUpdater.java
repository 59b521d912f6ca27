package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.UrlAliasMappingService;
import com.ibm.team.repository.service.internal.xdomain.DynamicProxyFrameService;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handle updating server properties in repoServer.properties.
 * <p>
 * Updates are made to the <code>service.xdomain.whitelist</code> config property from DynamicProxyFrameService and the <code>url.aliases</code> config property
 * from the UrlAliasMappingService.
 */
public class RepoServerRenameConfigPropertyUpdater extends AbstractServerRenameHandler {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.repository.service.mapping.AbstractServerRenameHandler#getTeamServerPropertiesConfigurationFileChanges(java.util.Map)
	 */
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> urlChanges) throws TeamRepositoryException {
		// Outer key is the service class that owns the property, inner map is property name to new
		// value. Each update step adds an entry only after finding a change, so an empty map means
		// nothing to write.
		Map<Class, Map<String, String>> newPropertyValuesMap = new HashMap<Class, Map<String, String>>(2);
		doCrossRepoConfigPropertyUpdates(newPropertyValuesMap, urlChanges);
		doURLAliasMappingConfigPropertyUpdates(newPropertyValuesMap, urlChanges);
		return newPropertyValuesMap;
	}

	/**
	 * Update the cross-repository allowed proxy URL property.
	 * 
	 * @param newPropertyValuesMap - Map of map with new property values already made to be accumulated to.
	 * @param urlChanges - Map of changed urls.
	 * @throws TeamRepositoryException
	 */
	private void doCrossRepoConfigPropertyUpdates(Map<Class, Map<String, String>> newPropertyValuesMap, Map<String, String> urlChanges) throws TeamRepositoryException {
		// first look for whitelist from DynamicProxyFrameService
		String value = getStringConfigProperty(DynamicProxyFrameService.class, "service.xdomain.whitelist"); //$NON-NLS-1$
		// An unset or blank whitelist has nothing to rewrite, so no entry is added for it.
		if (value == null || value.trim().length() == 0) {
			return;
		}

		String[] oldURLValues = getStringArrayFromDelimitedString(value, ","); //$NON-NLS-1$

		// iterate over the old urls, adjusting any prefix matches
		List<String> newURLValues = getNewURLValues(oldURLValues, urlChanges);
		// A null list is taken as no change, and the whitelist is left out of the result.
		if (newURLValues == null) {
			return;
		}

		// join the new url values together
		String newValue = getCommaSeparatedValue(newURLValues);

		// update the value in the map
		setNewConfigPropertyValueInMap(newPropertyValuesMap, DynamicProxyFrameService.class, "service.xdomain.whitelist", newValue); //$NON-NLS-1$
	}

	/**
	 * Update the url aliases mapping property.
	 * 
	 * @param newPropertyValuesMap - Map of map with new property values already made to be accumulated to.
	 * @param urlChanges - Map of changed urls.
	 * @throws TeamRepositoryException
	 */
	private void doURLAliasMappingConfigPropertyUpdates(Map<Class, Map<String, String>> newPropertyValuesMap, Map<String, String> urlChanges) throws TeamRepositoryException {
		// first look for URL Alias Mapping
		String value = getStringConfigProperty(UrlAliasMappingService.class, "url.aliases"); //$NON-NLS-1$
		if (value == null || value.trim().length() == 0) {
			return;
		}

		// calculate the new values
		String newValue = updateURLAliasValuesString(value, urlChanges);
		// Null means no pair matched a changed URL, so the property is not rewritten.
		if (newValue == null) {
			return;
		}

		// update the value in the map
		setNewConfigPropertyValueInMap(newPropertyValuesMap, UrlAliasMappingService.class, "url.aliases", newValue); //$NON-NLS-1$
	}

	/**
	 * Nothing happens on the event itself; this handler's changes are returned from
	 * getTeamServerPropertiesConfigurationFileChanges.
	 */
	@Override
	public void handleRenameEvent(Map<String, String> urlChanges) throws TeamRepositoryException {
		// Empty.
	}

	/**
	 * Take a semicolon separated list of urls to urls. The format of that example expected is:
	 * <ul>
	 * <li><code>RealNotesServerUrl=AliasUrl</code></li>
	 * <li><code>https://oldhostname:nnn/bluemix/rnotes/=https://lcservername:port/bluemix/rnotes/</code></li>
	 * </ul>
	 * 
	 * @param propertyValue - String containing the old url alias mappings.
	 * @param urlChanges - Map of changed urls.
	 * @return String - New url aliases mapping values or <code>null</code> if no changes were made.
	 */
	private String updateURLAliasValuesString(String propertyValue, Map<String, String> urlChanges) {
		String[] oldPairs = getStringArrayFromDelimitedString(propertyValue, ";"); //$NON-NLS-1$

		// calculate the new value, adjusting for any changes in one or both parts of the pair
		boolean valueChanged = false;
		List<String> updatedPairs = new ArrayList<String>(oldPairs.length);
		for (String aliasPair : oldPairs) {
			// Each pair is split on "=": the first part is the real URL, the second the alias.
			// Each side is matched against the old URLs on its own.
			String[] separatedPair = getStringArrayFromDelimitedString(aliasPair, "="); //$NON-NLS-1$
			String url = separatedPair[0];
			String alias = separatedPair[1];

			String oldUrlMatched = getPrefixMatchedValue(urlChanges.keySet(), url);
			String oldAliasMatched = getPrefixMatchedValue(urlChanges.keySet(), alias);
			// A pair where neither side matched is kept as its original text, in its original
			// position.
			if (oldUrlMatched == null && oldAliasMatched == null) {
				// if there are no matches, just use the current value and continue the loop
				updatedPairs.add(aliasPair);
				continue;
			}

			// mark that a change was made to the value
			valueChanged = true;

			// calculate the new alias pair and add to accumulator list
			String newPair = ""; //$NON-NLS-1$
			// Only a side that matched is rebuilt, from its matched old key and that key's new
			// URL. The other side is copied as is, so a pair can change on one side only.
			if (oldUrlMatched == null) {
				newPair += url;
			} else {
				newPair += getPrefixAdjustedNewValue(url, oldUrlMatched, urlChanges.get(oldUrlMatched));
			}
			newPair += "="; //$NON-NLS-1$
			if (oldAliasMatched == null) {
				newPair += alias;
			} else {
				newPair += getPrefixAdjustedNewValue(alias, oldAliasMatched, urlChanges.get(oldAliasMatched));
			}
			updatedPairs.add(newPair);
		}

		// Returning null when no pair matched lets the caller skip the property instead of writing
		// back an equal value.
		if (valueChanged) {
			return getDelimiterSeparatedValue(updatedPairs, ";"); //$NON-NLS-1$
		}

		return null;
	}

}
