/*
 * Maps symbol names to values and replaces &NAME references in strings with their values. A
 * reference is & plus 1 to 16 letters, digits, @, $ or #, with an optional ending period consumed;
 * an & right after another & never starts one. putAll resolves every stored value after inserting.
 */
package com.ibm.team.enterprise.common.common.utils;

import com.ibm.team.enterprise.common.common.ISymbolsMap;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

public class SymbolsMap<K, V> extends HashMap<K, V> implements ISymbolsMap<K, V> {

	private static final long serialVersionUID = 4592537231383335383L;

	// & followed by 1 to 16 alphanumeric or national chars, optionally ended by a period; && is not a symbol
	private static final String SymbolRegex = "(?<!&)&([a-zA-Z0-9@$#]{1,16})(?:\\.)?"; //$NON-NLS-1$

	// Precompile Pattern object for efficiency
	private static final Pattern SymbolPattern = Pattern.compile(SymbolRegex);

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		super.putAll(m);
		resolve(); // in-position nested substitution
	}

	@Override
	@SuppressWarnings("unchecked")
	public void resolve() {
		// One pass in iteration order, so a value naming a symbol that is resolved later receives
		// that symbol's unresolved text; values must be Strings.
		for (Entry<? extends K, ? extends V> entry : entrySet()) {
			put((K) entry.getKey(), (V) resolveValue((String) entry.getValue()));
		}
	}

	@Override
	public String resolveValue(String value) {
		Assert.isNotNull(value);
		Matcher matcher = SymbolPattern.matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String keyword = matcher.group(1);
			if (containsKey(keyword)) {
				// Unknown names stay as written; with A=X, "&A.B&C" becomes "XB&C".
				matcher.appendReplacement(result, Matcher.quoteReplacement((String) get(keyword)));
			}
		}
		matcher.appendTail(result);
		return result.toString();
	}

	@Override
	public String substitute(String value) {
		Assert.isNotNull(value);
		String result = value;
		if (!isEmpty()) {
			Matcher m = SymbolPattern.matcher(value);
			StringBuffer s = new StringBuffer();
			while (m.find()) {
				String key = m.group(1);
				if (containsKey(key)) {
					// getString turns a key mapped to null into an empty replacement.
					m.appendReplacement(s, Matcher.quoteReplacement(getString(key)));
				}
			}
			result = m.appendTail(s).toString();
		}
		return result;
	}

	private String getString(String key) {
		String initialValue;
		return (initialValue = (String) get(key)) == null ? "" : initialValue; //$NON-NLS-1$
	}

}
