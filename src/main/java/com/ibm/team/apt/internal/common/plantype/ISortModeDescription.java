package com.ibm.team.apt.internal.common.plantype;

/**
 * How a plan sorts its elements.
 */
public interface ISortModeDescription extends IPlanConfigurationElement {
}
