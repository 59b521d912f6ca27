package com.ibm.team.enterprise.common.common.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser input in which variable references (by default ${name}) are replaced through a Resolver
 * before parsing. Unresolved variables are replaced by an empty string.
 */

public class ParserInputSubstitutable extends ParserInput {

	private final Resolver r;

	private final Pattern pattern;

	public ParserInputSubstitutable(String in, Resolver r) {
		this(in, "${", "}", r); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ParserInputSubstitutable(String in, String prefix, String suffix, Resolver r) {
		super(in);
		this.r = r;
		// prefix and suffix are quoted so "${" matches literally, and a null one is left out.
		// Names must be word characters, so "${a-b}" is left as it is.
		this.pattern = Pattern.compile(new StringBuilder().append((prefix == null) ? "" : Pattern.quote(prefix)) //$NON-NLS-1$
				.append("(\\w+)").append((suffix == null) ? "" : Pattern.quote(suffix)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// Runs during construction, so every key is resolved once, before any parsing.
		substitute();
	}

	public void substitute() {
		final Matcher matcher = pattern.matcher(this.string);
		final StringBuffer b = new StringBuffer();
		boolean matches = false;
		for (;;) {
			if (matcher.find()) {
				matches = true;
				final String key = matcher.group(1);
				final String val = r.resolve(key);
				// quoteReplacement keeps "$" and "\" in resolved values literal. An unresolved key
				// becomes "".
				matcher.appendReplacement(b, Matcher.quoteReplacement((val == null) ? "" : val)); //$NON-NLS-1$
			} else {
				break;
			}
		}
		// With no match, string, size and cursor stay as they were. Otherwise size and cursor are
		// reset for the new text; for example, "x=${v}" with v resolving to "12" becomes "x=12"
		// with size 4.
		if (matches) {
			matcher.appendTail(b);
			string = b.toString();
			this.size = string.length();
			this.cursor = 0;
		}
	}

	public static interface Resolver {
		public String resolve(String key);
	}

}
