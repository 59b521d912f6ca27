/*
 * Turns one keyword's value from an earlier parse into a list of comma-separated parameters.
 * JclExecParm reads the "keywords" map left in the input's prior result and unwraps the value from
 * parentheses and then single quotes. It writes the unwrapped text back into that shared map and
 * stores a JclResultExecParm under the same key.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.parser.Parser;
import com.ibm.team.enterprise.common.common.parser.ParserInput;
import com.ibm.team.enterprise.common.common.parser.ParserRejected;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JclParserExecParm {

	private static final String ParmListRegex = "(.*?)(?:,|$)";
	private static final Pattern ParmListPattern = Pattern.compile(ParmListRegex);
	
	public static class JclExecParm extends Parser.AbstractParser<ParseResult> {

		private String errorMsg;
		private final String key;

		public JclExecParm(String key) {
			super();
			this.key = key;
		}

		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
			ParseResult result = null;
			// A missing prior keyword map, key or value yields null rather than a ParserRejected.
			if (in.pr == null || !in.pr.map.containsKey("keywords")) {
				return null;
			}
			@SuppressWarnings("unchecked")
			Map<String, String> keywords = (Map<String, String>) in.pr.map.get("keywords");
			if (!keywords.containsKey(key)) {
				return null;
			}
			String value = keywords.get(key);
			if (value == null || value.isEmpty()) {
				return null;
			}
			result = new ParseResult(this);
			
			// Parentheses are removed before quotes, so ('A,B') becomes A,B, and the map is
			// updated so later readers of it see the unwrapped value.
			if (value.startsWith("(") && value.endsWith(")")) {
				value = JclStringUtil.stripParenthesis(value);
				keywords.put(key, value);
			}

			if (value.startsWith("'") && value.endsWith("'")) {
				value = JclStringUtil.stripSingleQuotes(value);
				keywords.put(key, value);
			}

			IJclResultExecParm execParm = new JclResultExecParm();
			// Each match is the text up to the next comma, so "A,,B" gives A, an empty parameter
			// and B, while "A," gives only A because the last match starts at the end.
			Matcher m = ParmListPattern.matcher(value);
			// stop at the empty match that follows the last parameter
			while (m.find() && m.start() != value.length()) {
				execParm.getParameters().add(m.group(1));
			}
			result.map.put(key, execParm);
			
			return result;
		}

		@Override
		public String errorMessage() {
			return errorMsg;
		}

	}
}
