package com.ibm.team.scm.common.internal.dto.impl;

import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * The name filters of search criteria: how the criteria's name setters make them, and how their
 * getters read them back.
 */
final class CriteriaFilters {

	private CriteriaFilters() {
		// static helpers only
	}

	/**
	 * @return a new filter on the given pattern
	 */
	static NameFilter newNameFilter(String pattern, boolean exact, boolean ignoreCase) {
		NameFilter filter = ScmDtoFactory.eINSTANCE.createNameFilter();
		filter.setMatchPattern(pattern);
		filter.setExact(exact);
		filter.setIgnoreCase(ignoreCase);
		return filter;
	}

	/**
	 * @return the pattern of the filter where it is of the given kind, else null
	 */
	static String patternOf(NameFilter filter, boolean exact, boolean ignoreCase) {
		if (filter == null || filter.isExact() != exact || filter.isIgnoreCase() != ignoreCase) {
			return null;
		}
		return filter.getMatchPattern();
	}
}
