package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.ScopeFolder;

/**
 * Keeps a query when its label, description or enclosing scope folder label matches the criteria.
 * Scope folders are rejected here, and other element types always pass.
 */
public class QueryFilter extends DojoObject implements IViewEntryFilter {

	private WordMatcher fMatcher;

	/**
	 * Sets this filter's criteria.
	 * 
	 * @param filterCriteria
	 *            the new criteria
	 */
	public void setFilterCriteria(String filterCriteria) {
		// Null or blank criteria give a null matcher, which select treats as accepting every
		// entry.
		fMatcher = WordMatcher.create(filterCriteria);
	}

	/*
	 * @see
	 * com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter#isFilterProperty
	 * (IViewEntry, java.lang.String)
	 */
	public boolean isFilterProperty(IViewEntry<?> parentEntry, String propertyId) {
		return true;
	}

	/*
	 * @see
	 * com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter#select(IViewEntry
	 * ,com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
	 */
	public boolean select(IViewEntry<?> parentEntry, IViewModelReader readAccessor) {

		if (fMatcher == null) {
			return true;
		}

		Object parent = parentEntry.getElement();
		if (parent instanceof Query) {
			if (fMatcher.matches(((Query) parent).getLabel()) || fMatcher.matches(((Query) parent).getDescription()))
				return true;
			else {
				// A query whose own text does not match still passes when its scope folder's label
				// matches, so typing a folder name keeps all of that folder's queries.
				IViewEntry<ScopeFolder> scopeFolder =
						readAccessor.getEntryNavigator(true).parentEntryOfType(parentEntry, ScopeFolder.class);
				if (scopeFolder != null && fMatcher.matches(scopeFolder.getElement().getLabel()))
					return true;
			}
			return false;
		} else if (parent instanceof ScopeFolder) {
			// Filtering query scopes

			return false;
		}
		return true;
	}

	/**
	 * Matches candidates by case-insensitive substring or camel-case pattern.
	 */
	private static class WordMatcher extends DojoObject {

		private String fInput = null;

		private JSRegExp fCamelCaseMatcher = null;

		/**
		 * Constructs a new <code>WordMatcher</code> with the given input
		 * pattern.
		 * 
		 * @param input
		 *            this matcher's input pattern
		 */
		private WordMatcher(String input) {

			if ((input == null) || (input.length() <= 0)) {
				return;
			}

			// Builds a case-sensitive pattern with one segment per capital in the input. For
			// example, "MyQ" becomes "^My[^A-Z]*Q[^A-Z]*.*$", which matches "MyQuery" but not
			// "MySharedQuery".
			String camelCaseRegExp = "^";
			for (int i = 0; i < input.length(); i++) {
				int start = i;
				do {
					i++;
				} while (((i < input.length())
						&& (String.valueOf(input.charAt(i)) == String.valueOf(input.charAt(i)).toLowerCase())));
				// The post-decrement steps back so the loop's i++ lands on the capital that ended
				// this segment. Escaping keeps regexp metacharacters in the input literal.
				camelCaseRegExp += escapeString(input.substring(start, i--));
				camelCaseRegExp += "[^A-Z]*";
			}
			camelCaseRegExp += ".*$";

			fCamelCaseMatcher = new JSRegExp(camelCaseRegExp);

			// The input is lowercased but not trimmed, so leading or trailing spaces take part in
			// the substring test.
			fInput = input.toLowerCase();
		}

		/**
		 * Creates a new <code>WordMatcher</code> with the given input pattern
		 * or returns <code>null</code> if <code>input</code> is empty or
		 * <code>null</code>
		 * 
		 * @param input
		 *            the input pattern
		 * @return a new <code>WordMatcher</code> or <code>null</code> if input
		 *         is empty or <code>null</code>
		 */
		public static WordMatcher create(String input) {

			if ((input == null) || (dojo.trim(input).length() == 0)) {

				return null;
			}

			return new WordMatcher(input);
		}

		/**
		 * Returns whether the given candidate matches this matcher's input
		 * pattern.
		 * 
		 * @param candidate
		 *            the candidate to match
		 * @return <code>true</code> if <code>candidate</code> matches the input
		 *         pattern; <code>false</code> otherwise.
		 */
		public boolean matches(String candidate) {

			if (fInput == null) {
				return true;
			}
			// The case-insensitive substring test runs first, and the camel-case pattern is only a
			// fallback.
			if (candidate.toLowerCase().indexOf(fInput) != -1) {
				return true;
			}

			return fCamelCaseMatcher.test(candidate);
		}

		@Inline("@{dojo.regexp}.escapeString(${in})")
		private native String escapeString(String in);
	}

}
