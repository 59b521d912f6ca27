/*
 * Rewrites the OAuth trusted-callback whitelist when server URLs change. It reads the whitelist
 * property of TrustedCallbackService and splits it into decoded entries. Each entry is compared
 * against the old URLs in the change map, and matched entries are rewritten toward their new URL.
 * The list is then joined back into one value and returned as a property-file change. Null is
 * returned whenever there is nothing to write.
 */
package com.ibm.team.repository.service.internal.oauth.serverrename;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.oauth.TrustedCallbackService;
import com.ibm.team.repository.service.internal.oauth.serverrename.nls.Messages;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server rename listener for updating the OAuth trusted authorized callback
 * service configuration properties
 */
public class TrustedCallbackServiceConfigPropertyUpdater extends
		AbstractServerRenameHandler {


	private static final String PROPERTY_TRUSTED_CALLBACKS = "oauth.trustedAuthorizedCallbacks";
	private static final String URL_RENAME_FAILED = "TrustedCallbackRenameFailed";

	private static final Log LOGGER = LogFactory
			.getLog(TrustedCallbackServiceConfigPropertyUpdater.class);

	public void handleRenameEvent(Map<String, String> urlChanges) throws TeamRepositoryException {
		// no-op
	}

	/**
	 * Returns null both when the whitelist is empty and when no entry matched an old URL, so an
	 * unchanged property is never rewritten.
	 */
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(
			Map<String, String> urlChanges) throws TeamRepositoryException {
		String[] trustedWhiteListURLs = getTrustedAuthorizedCallbackURLs();

		if (trustedWhiteListURLs.length == 0) {
			return null;
		}

		List<String> newWhiteListURLs = getNewTrustedCallbackURLValues(trustedWhiteListURLs, urlChanges);
		if (newWhiteListURLs == null) {
			return null;
		}
		String newValue = getCommaSeparatedValue(newWhiteListURLs);
		return setNewConfigPropertyValue(TrustedCallbackService.class,
				PROPERTY_TRUSTED_CALLBACKS, newValue);
	}
	
	/**
	 * Parses the property the same way TrustedCallbackService does: StringTokenizer skips empty
	 * tokens, so "a,,b " yields two entries, a and b, each trimmed and then URL-decoded.
	 */
	protected String[] getTrustedAuthorizedCallbackURLs() throws TeamRepositoryException {
		ArrayList<String> whitelist = new ArrayList<String>(5);

		String whitelistProp = getStringConfigProperty(TrustedCallbackService.class, PROPERTY_TRUSTED_CALLBACKS);

		if (whitelistProp == null || whitelistProp.length() == 0) {
			return new String[0];
		}

		StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ",");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			whitelist.add(UriUtil.decode(token));
		}

		String[] urls = whitelist.toArray(new String[whitelist.size()]);

		return urls;
	}

	/**
	 * With two entries where only the first matches an old URL, the list holds the adjusted first
	 * entry and the trimmed second, a warning is logged for the second, and the list is returned;
	 * with no match at all the result is null.
	 */
	protected final List<String> getNewTrustedCallbackURLValues(String[] values,
			Map<String, String> urlChanges) {
		List<String> newValues = new ArrayList<String>(values.length);
		boolean valueChanged = false;
		for (String value : values) {
			Set<String> oldUrls = urlChanges.keySet();
			String oldUrlMatched = getPrefixMatchedValue(oldUrls, value);
			if (oldUrlMatched != null) {
				valueChanged = true;
				String newURL = getPrefixAdjustedNewValue(value, oldUrlMatched, urlChanges.get(oldUrlMatched));
				newValues.add(newURL);
			} else {
				newValues.add(value.trim());
				LOGGER.warn(NLS.bind(Messages.getServerString(URL_RENAME_FAILED), value, new Object[0]));
			}
		}
		return valueChanged ? newValues : null;
	}
}
