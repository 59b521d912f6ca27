package com.ibm.team.apt.internal.common.plantype;

/**
 * How a plan groups its elements.
 */
public interface IGroupModeDescription extends IPlanConfigurationElement {
}
