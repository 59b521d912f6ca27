/*
 * Splits a keyword's value, taken from the "keywords" map of an earlier parse, into structured JCL
 * subparameters. JclParameters strips the value with JclStringUtil, writes it back into that
 * shared map, then cuts it into subparameters with ParmListPattern. A parenthesised subparameter,
 * or one of the form NAME=value, is parsed further with Parser.parameters and the shared
 * SubparmKeywords parser. This yields positional values, keywords and, for parenthesised keyword
 * values, a nested keyword map or value list. The list of subparameters is stored under the same
 * key.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import com.ibm.team.enterprise.common.common.parser.ParseResult;
import com.ibm.team.enterprise.common.common.parser.Parser;
import com.ibm.team.enterprise.common.common.parser.ParserInput;
import com.ibm.team.enterprise.common.common.parser.ParserRejected;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JclParserParameters {

	/**
	 * Each match is one subparameter ending at a comma, blank or end: a plain token, NAME=value, a
	 * quoted string, a parenthesised group holding at most two inner groups one level deep, or an
	 * empty match through the lookahead, so ",A" yields an empty entry and then A.
	 */
	private static final String ParmListRegex = "([^,\\(']+|[A-Z@#$][A-Z0-9@#$]+=([^,\\('](?:[^,]+)?|'.*?(?:(?<!')'|''')|\\([^\\(]+\\)|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\))|'.*?(?:(?<!')'|''')|\\([^\\(]+\\)|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)|(?=[\\s\\S]))(?:,| |$)";
	private static final Pattern ParmListPattern = Pattern.compile(ParmListRegex);

	private static final String SKClassifier = "subparmKeywords";
	/**
	 * Shared parser for NAME=... subparameters that reads keywords and then any trailing
	 * positional parameters.
	 */
	private static Parser<ParseResult> SubparmKeywords = Parser.sequence(Parser.keywords(), Parser.optional(Parser.parameters())).classifier(SKClassifier);

	public static class JclParameters extends Parser.AbstractParser<ParseResult> {

		private String errorMsg;
		private final String key;

		public JclParameters(String key) {
			super();
			this.key = key;
		}

		@SuppressWarnings("unchecked")
		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
			ParseResult result = null;
			if (in.pr == null || !in.pr.map.containsKey("keywords")) {
				return null;
			}

			Map<String, String> keywords = (Map<String, String>) in.pr.map.get("keywords");
			if (!keywords.containsKey(key)) {
				return null;
			}

			String value = keywords.get(key);
			// When JclStringUtil.isSpecial does not accept the value, null is returned and the
			// keyword map is left unchanged.
			if (!JclStringUtil.isSpecial(value)) {
				return null;
			}

			result = new ParseResult(this);
			List<IJclResultSubParm> valueList = new ArrayList<IJclResultSubParm>();

			value = JclStringUtil.stripSpecial(value);
			keywords.put(key, value);

			Matcher m = ParmListPattern.matcher(value);
			while (m.find()) {
				String sp = JclStringUtil.stripSpecial(m.group(1));
				IJclResultSubParm subParameter = new JclResultSubParm();
				subParameter.setValue(sp);

				// group(1) is tested because sp has already lost its enclosing parentheses. Each
				// inner value that changes on stripping is also replaced inside sp, so the NAME=
				// check below sees the stripped text.
				if (m.group(1).startsWith("(")) {
					ParseResult prm = (ParseResult)Parser.parameters().parse(sp);
					subParameter.setValues((List<String>)prm.get("parameters"));

					for (int i = 0; i < subParameter.getValues().size(); i++) {
						String getValue = subParameter.getValues().get(i);
						String stripped = JclStringUtil.stripSpecial(getValue);
						if (!getValue.equals(stripped)) {
							subParameter.getValues().set(i, stripped);
							sp = sp.replace(getValue, stripped);
						}
					}
					
				}
				// Positional values read after the keywords are appended to any already taken from
				// a parenthesised group instead of replacing them.
				if (sp.matches("[A-Z@#$][A-Z0-9@#$]+=.*$")) {

					ParseResult pr = (ParseResult) SubparmKeywords.parse(sp);
					ParseResult prKey = (ParseResult) pr.get("keywords");
					ParseResult prPrm = (ParseResult) pr.get("parameters");
					
					subParameter.setKeywords((Map<String, String>) prKey.get("keywords"));
					if (prPrm != null) {
						
						List<String> values = (List<String>) prPrm.get("parameters");
						if (values != null && !values.isEmpty()) {
							if (subParameter.getValues() == null) {
								subParameter.setValues(values);
							} else {
								subParameter.getValues().addAll(values);
							}
						}
					}

					for (Map.Entry<String, String> entry : subParameter.getKeywords().entrySet()) {
						
						Map<String, List<String>> keywordValues = new HashMap<String, List<String>>();
						Map<String, Map<String, String>> keywordKeywords = new HashMap<String, Map<String, String>>();

						// A parenthesised keyword value has its parentheses removed in place in
						// the keyword map. Its inside is then read as nested keywords if it starts
						// with NAME=, and otherwise as a parameter list.
						if (entry.getValue().startsWith("(")) {
							String entryValue = JclStringUtil.stripParenthesis(entry.getValue());
							subParameter.getKeywords().put(entry.getKey(), entryValue);

							if (entryValue.matches("[A-Z@#$][A-Z0-9@#$]+=.*$")) {
								ParseResult epr = (ParseResult)Parser.keywords().parse(entryValue);
								keywordKeywords.put(entry.getKey(), (Map<String, String>)epr.get("keywords"));
							} else {
								ParseResult epr = (ParseResult)Parser.parameters().parse(entryValue);
								keywordValues.put(entry.getKey(), (List<String>)epr.get("parameters"));
							}
						}

						if (!keywordValues.isEmpty()) {
							subParameter.setKeywordValues(keywordValues);
						}
						if (!keywordKeywords.isEmpty()) {
							subParameter.setKeywordKeywords(keywordKeywords);
						}
					}

				}
				valueList.add(subParameter);
			}
			// The pattern needs at least one character left to match, so a trailing comma produces
			// no match of its own. For "A,B," the loop adds A and B, and this adds the empty third
			// entry.
			if (value.endsWith(",")) {
				IJclResultSubParm subParameter = new JclResultSubParm();
				subParameter.setValue("");
				valueList.add(subParameter);
			}
			result.map.put(key, valueList);

			return result;
		}

		@Override
		public String errorMessage() {
			return errorMsg;
		}

	}

}
