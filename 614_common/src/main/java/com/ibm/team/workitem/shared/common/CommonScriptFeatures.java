/*
 * Defines the two script type features, one wrapping work items and one wrapping configuration
 * parameters, so a feature-based script environment can expose both types to scripts as one
 * ready-made list.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.team.rtc.common.scriptengine.environment.IScriptEnvironmentFeature;
import com.ibm.team.rtc.common.scriptengine.environment.ScriptTypeFeature;
import com.ibm.team.workitem.shared.common.internal.scripting.facades.ConfigurationParametersScriptType;
import com.ibm.team.workitem.shared.common.internal.scripting.facades.WorkItemScriptType;

import java.util.Arrays;
import java.util.List;

public class CommonScriptFeatures {
	
	public static final IScriptEnvironmentFeature WORK_ITEM_FEATURE = new ScriptTypeFeature(WorkItemScriptType.class);
	
	public static final IScriptEnvironmentFeature CFG_PARAMETERS_FEATURE = new ScriptTypeFeature(ConfigurationParametersScriptType.class);
	
	/**
	 * The fields are initialized in textual order, so both entries are already set here.
	 * Arrays.asList gives a fixed-size list, so callers cannot add or remove features.
	 */
	public static final List<IScriptEnvironmentFeature> ALL_FEATURES = Arrays.asList(WORK_ITEM_FEATURE, CFG_PARAMETERS_FEATURE);
	
}
