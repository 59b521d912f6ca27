package com.ibm.team.repository.common.util;

import com.ibm.icu.text.Collator;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one collator per locale, since making a collator is costly.
 */
public class CollatorCache {

	private static final ConcurrentMap<Locale, Collator> COLLATORS = new ConcurrentHashMap<Locale, Collator>();

	private CollatorCache() {
		// static methods only
	}

	/**
	 * @return the collator of the default locale; it must not be changed, since it is shared
	 */
	public static Collator getInstance() {
		Locale locale = Locale.getDefault();
		Collator collator = COLLATORS.get(locale);
		if (collator == null) {
			collator = Collator.getInstance(locale).freeze();
			Collator known = COLLATORS.putIfAbsent(locale, collator);
			if (known != null) {
				collator = known;
			}
		}
		return collator;
	}
}
