/*
 * Pairs a condition id with its provider configuration and derives a display name from them, which
 * the nested comparator uses to sort wrappers in locale order.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.ProvidersConfiguration;

public class ConditionProviderWrapper extends DojoObject {

	public String conditionId;
	public ProvidersConfiguration.ProviderType conditionprovider;

	public static class ConditionProviderComparator extends DojoObject implements JSArray.IComparator<ConditionProviderWrapper> {

		private static final String BLANK_STRING = ""; //$NON-NLS-1$

		@Override
		public int compare(ConditionProviderWrapper o1, ConditionProviderWrapper o2) {
			// A null wrapper is compared as the blank string, so it sorts before any wrapper with
			// a non-empty name.
			String l1 = BLANK_STRING;
			String l2 = BLANK_STRING;

			if (o1 != null) {
				l1 = o1.getConditionName();
			}

			if (o2 != null) {
				l2 = o2.getConditionName();
			}

			return com.ibm.jdojo.util.JSStrings.localeCompare(l1, l2);
		}
	}

	public String getConditionName() {
		// The provider's name wins, then the id; with no provider, the id is tagged, so "abc"
		// becomes "abc (unknown)".
		String conditionName = conditionId;
		if (conditionprovider != null) {
			conditionName = (conditionprovider.name != null) ? conditionprovider.name : conditionName;
		} else {
			conditionName = com.ibm.jdojo.util.JSStrings.substitute("${0} (unknown)", new String[] { conditionId }); //$NON-NLS-1$
		}
		return conditionName;
	}
}
