/*
 * A configuration element for filters; QUICK_QUERY_CTOR holds one implementation name as a
 * constant.
 */
package com.ibm.team.apt.api.common.planning;

public interface IFilterDescription extends IConfigurationElement {

	public static final String QUICK_QUERY_CTOR = "com.ibm.team.apt.shared.ui.internal.filter.QuickQueryFilter"; //$NON-NLS-1$

}
