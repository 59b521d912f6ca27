/*
 * Declares the stored form of a build engine. It joins the auditable item, the engine handle and
 * the public engine interface. For each stored attribute, from id to configuration elements, it
 * adds methods to unset the attribute and to ask whether it is set.
 */
package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivityHandle;
import com.ibm.team.repository.common.model.Auditable;

/**
 * A build engine as stored.
 */
public interface BuildEngine extends Auditable, BuildEngineHandle, IBuildEngine {
	void unsetId();

	boolean isSetId();

	void unsetDescription();

	boolean isSetDescription();

	void unsetProcessArea();

	boolean isSetProcessArea();

	void unsetActive();

	boolean isSetActive();

	void unsetRequestProcessingEnabled();

	boolean isSetRequestProcessingEnabled();

	void unsetMonitoringThreshold();

	boolean isSetMonitoringThreshold();

	void unsetSupportedBuildDefinitions();

	boolean isSetSupportedBuildDefinitions();

	void unsetProperties();

	boolean isSetProperties();

	void unsetConfigurationElements();

	boolean isSetConfigurationElements();

	/**
	 * The engine's activity is held as a handle, not as the activity item. It has a getter, a
	 * setter and the same unset/isSet pair.
	 */
	IBuildEngineActivityHandle getBuildEngineActivity();

	void setBuildEngineActivity(IBuildEngineActivityHandle value);

	void unsetBuildEngineActivity();

	boolean isSetBuildEngineActivity();
}
