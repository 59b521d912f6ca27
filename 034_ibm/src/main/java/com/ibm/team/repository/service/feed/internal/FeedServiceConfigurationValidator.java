/*
 * Checks the feed.render.scheme configuration property against the accepted feed format names and
 * returns error statuses keyed by property name, empty when the property is absent or valid.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class FeedServiceConfigurationValidator extends AbstractRepositoryConfigurationPropertyValidator {

	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> statuses = new HashMap<String, IStatus>(1);
		String scheme = (String) properties.get("feed.render.scheme"); //$NON-NLS-1$

		if (scheme != null) {
			// Accepted names are the four literal spellings plus the toString of each Feed.Format
			// constant; the contains test is an exact, case-sensitive match.
			ArrayList<String> validFormats = new ArrayList<String>();

			validFormats.add("atom"); //$NON-NLS-1$
			validFormats.add("rss"); //$NON-NLS-1$
			validFormats.add("atom1.0"); //$NON-NLS-1$
			validFormats.add("rss2.0"); //$NON-NLS-1$
			
			Feed.Format[] formats = Feed.Format.values();
			
			for (Feed.Format format : formats) {
				validFormats.add(format.toString());
			}
			
			if (!validFormats.contains(scheme)) {
				String msg = Messages.getClientString("FeedServiceConfigurationValidator.InvalidFeedScheme"); //$NON-NLS-1$
				// The message is filled with the rejected scheme and the Format constants as
				// listed by Arrays.toString.
				msg = NLS.bind(msg, scheme, Arrays.toString(formats));
				IStatus st = createError(msg);
				statuses.put("feed.render.scheme", st); //$NON-NLS-1$
			}
		}
		return statuses;
	}
}
