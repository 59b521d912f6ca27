package com.ibm.team.build.internal.common.model.dto;

import java.sql.Timestamp;

import com.ibm.team.build.common.model.IBuildEngine;

/**
 * The state of a build engine as the build views show it: the engine, the builds it runs and when it last
 * made contact.
 */
public interface IBuildEngineStatusRecord {

	IBuildEngine getBuildEngine();

	IInProgressBuild[] getInProgressBuilds();

	Timestamp getLastContactTime();

	/**
	 * Whether the engine has not made contact within its monitoring threshold.
	 */
	boolean isMonitoringThresholdExceeded();

	/**
	 * Whether the engine is to be shown with a warning (it is active and over its monitoring threshold).
	 */
	boolean isEngineInWarningState();
}
