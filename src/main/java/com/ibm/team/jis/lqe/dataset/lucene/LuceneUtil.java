/*
 * Reads Lucene analysis settings from an optional Commons Configuration.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LuceneUtil {

	private static final Log _log = LogFactory.getLog(LuceneUtil.class);

	/**
	 * Picks the first installed locale whose language code equals lqe.fts.lang. A null
	 * configuration or a missing key falls back to the JVM default silently, while an unmatched
	 * code logs a warning first.
	 */
	public static Locale getLocale(Configuration configuration) {
		String luceneLanguage = configuration == null ? null : configuration.getString("lqe.fts.lang");
		if (luceneLanguage != null) {
			for (Locale locale : Locale.getAvailableLocales())
				if (locale.getLanguage().equals(luceneLanguage))
					return locale;
			_log.warn(MessageFormat.format(Messages.getServerString("LuceneUtil.langNotFound"), luceneLanguage));
		}
		return Locale.getDefault();
	}

	public static boolean expandUmlaut(Configuration configuration) {

		return true;
	}
}
