package com.ibm.team.apt.internal.common.plantype;

/**
 * How a plan lays out its elements (a tree, a board ...).
 */
public interface IViewModeDescription extends IPlanConfigurationElement {
}
