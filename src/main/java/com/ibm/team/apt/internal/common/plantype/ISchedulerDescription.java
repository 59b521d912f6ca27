package com.ibm.team.apt.internal.common.plantype;

/**
 * How a plan schedules the work of its elements.
 */
public interface ISchedulerDescription extends IPlanConfigurationElement {
}
