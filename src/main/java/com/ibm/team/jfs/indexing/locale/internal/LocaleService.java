/*
 * Resolves the indexing locale once, at activation, from the "language" configuration property by
 * matching it against the platform's available locales by language code. getLocale falls back to
 * the JVM default when no property is set or nothing matched. An unmatched value sets a flag and
 * logs a warning that lists every ISO language code.
 */
package com.ibm.team.jfs.indexing.locale.internal;

import com.ibm.team.jfs.indexing.locale.ILocaleService;
import com.ibm.team.jfs.indexing.locale.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

import java.util.Locale;

/**
 * {@link ILocaleService} implementation obtaining the 
 * configured language property.
 * 
 *
 */
public class LocaleService extends AbstractService implements ILocaleService {
	
	private static final String CFG_LANGUAGE = "language"; //$NON-NLS-1$
	
	private Locale indexingLocale;
	private boolean invalidLocale = false;

	@Override
	public void activate() {
		super.activate();
		
		String language = getStringConfigProperty(CFG_LANGUAGE);
		
		if (language != null) {
			Locale[] locales = Locale.getAvailableLocales();
			// Keeps the first available locale, in the order the platform returns them, whose
			// language code equals the value exactly; the match is case-sensitive, so "DE" matches
			// nothing.
			for (int i = 0, length = locales.length; i < length; i++) {
				if (locales[i].getLanguage().equals(language)) {
					indexingLocale = locales[i];
					break;
				}
			}
			// Reached only with a non-null property, so a missing property never counts as
			// invalid.
			if (indexingLocale == null) {
				invalidLocale = true;
				getLog().warn(getInvalidLocaleWarningMessage(language));
			}
		}
	}

	@Override
	public Locale getLocale() {
		if (indexingLocale != null) {
			return indexingLocale;
		}
		return Locale.getDefault();
	}

	@Override
	public String getInvalidLocaleWarningMessage() {
		// Rereads the property on each call, so the message is built even when the configured
		// language is valid.
		String language = getStringConfigProperty(CFG_LANGUAGE);
		return getInvalidLocaleWarningMessage(language);
	}
	
	private String getInvalidLocaleWarningMessage(String language) {
		String[] languages = Locale.getISOLanguages();
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		for (int i = 0, length = languages.length; i < length; i++) {
			buffer.append(languages[i]);
			// Skips the separator after the last code, giving "[x, y]" rather than "[x, y, ]".
			if (i != (length-1)) {
				buffer.append(',').append(' ');
			}
		}
		buffer.append(']');
		return NLS.bind(Messages.getServerString("LocaleService.InvalidLanguage"), language, new Object[]{buffer.toString()}); //$NON-NLS-1$
	}

	@Override
	public boolean isInvalidLocaleConfigured() {
		return invalidLocale;
	}
}
