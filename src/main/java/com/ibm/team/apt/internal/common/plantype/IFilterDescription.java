package com.ibm.team.apt.internal.common.plantype;

/**
 * A filter of the elements that a plan shows.
 */
public interface IFilterDescription extends IPlanConfigurationElement {
}
