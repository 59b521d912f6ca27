package com.ibm.team.build.common.model;

/**
 * A handle to the averages kept for the builds of a definition (time taken, number of activities).
 */
public interface IBuildAverageDataHandle extends IBuildItemHandle {
}
