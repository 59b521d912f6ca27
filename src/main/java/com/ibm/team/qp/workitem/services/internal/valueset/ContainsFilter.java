package com.ibm.team.qp.workitem.services.internal.valueset;

import java.util.Locale;

/**
 * The "contains" filter of value sets: a value passes when it holds the filter text, ignoring case
 * (as the contributor value set's query matches names with an ignore-case like "%filter%"). An
 * empty filter lets every value pass; a null value never passes.
 */
public class ContainsFilter {

	/**
	 * @param value the value, e.g. a display name
	 * @param filter the text the value must contain
	 * @return whether the value contains the filter text, ignoring case
	 */
	public boolean apply(String value, String filter) {
		if (value == null) {
			return false;
		}
		return value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
	}
}
