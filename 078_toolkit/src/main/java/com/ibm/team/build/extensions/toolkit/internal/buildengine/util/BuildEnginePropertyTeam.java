/*
 * Presents one build engine property whose attributes are not held on the object but are looked up
 * by property name in the team engine details that validateName takes from the data collector's
 * task. Every attribute getter, and validateValue through getDefault, reads that details object,
 * so validateName has to run first on each instance. The kind enum is cached at validation, while
 * custom kinds are resolved again from the custom-kind table on each call. Only name, value and
 * override are stored locally, and the attribute setters do nothing.
 */
package com.ibm.team.build.extensions.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.common.BuildEngineDetailsTeam;
import com.ibm.team.build.extensions.common.BuildEnginePropertyKindCustom;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.IBuildEngineTask;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;

public class BuildEnginePropertyTeam extends BuildEngineProperty implements IBuildEngineProperty {
	/**
	 * Debugger used for tracing; set by the first two constructors or by setDebugger.
	 */
	private IDebugger dbg;
	private final String simpleName;

	private String name;
	private String value;
	private Boolean override = false;
	/**
	 * Team engine details read by every attribute lookup; null until validateName runs.
	 */
	private BuildEngineDetailsTeam buildEngineDetailsTeam;

	/**
	 * Stores the name and debugger, the same as the two-argument constructor.
	 */
	public BuildEnginePropertyTeam(String name, IBuildEngineDetailsEnumeration.EngineTemplate templateSpecified, IDebugger dbg) {
		this.name = name;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
	}

	public BuildEnginePropertyTeam(String name, IDebugger dbg) {
		this.name = name;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
	}

	/**
	 * Leaves name and debugger unset, so setDebugger has to come before setName, whose trace check
	 * reads the debugger, and before validation.
	 */
	public BuildEnginePropertyTeam(Project project) {
		simpleName = getClass().getSimpleName();
	}

	/**
	 * Caches the task's team details and the kind for this name in the inherited kindEnum. It
	 * rejects nothing and always returns true. Calling it again after setName refreshes the cached
	 * kind for the new name.
	 */
	public final boolean validateName(IBuildEngineDataCollector dataCollector) {
		IBuildEngineTask task = dataCollector.getTask();
		buildEngineDetailsTeam = task.getBuildEngineDetailsTeam();
		kindEnum = buildEngineDetailsTeam.getKind().get(name);
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
		}
		return true;
	}

	/**
	 * Replaces any value given through setValue with the team default for this name, and always
	 * returns true.
	 */
	public final boolean validateValue(IBuildEngineDataCollector dataCollector) {
		value = getDefault();
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
		}
		return true;
	}

	//
	// Internal methods...
	//
	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		// For a custom kind, the enum comes from the custom-kind entry, looked up afresh.
		// Otherwise the value cached by validateName is returned, so a setName since then is not
		// reflected.
		IBuildEnginePropertyKindEnumeration.Kind result;
		if (buildEngineDetailsTeam.getKind().get(name).isKindCustom()) {
			result = ((BuildEnginePropertyKindCustom)buildEngineDetailsTeam.getKindCustom().get(name)).getKindEnum();
		} else {
			result = kindEnum;
		}
		return result;
	}

	public final String getAlias() {
		return buildEngineDetailsTeam.getAlias().get(name);
	}
	public final String getDefault() {
		return buildEngineDetailsTeam.getDefaults().get(name);
	}
	public final String getElement() {
		return buildEngineDetailsTeam.getElement().get(name);
	}
	public final String getDescription() {
		return buildEngineDetailsTeam.getDescription().get(name);
	}
	public final String getKind() {
		final String result;
		// Makes the same custom-or-standard choice as getKindEnum, but both branches read the
		// tables live and return the kind as text via getKind(true).
		if (buildEngineDetailsTeam.getKind().get(name).isKindCustom()) {
			result = buildEngineDetailsTeam.getKindCustom().get(name).getKind(true);
		} else {
			result = buildEngineDetailsTeam.getKind().get(name).getKind(true);
		}
		return result;
	}
	public final String getLabel() {
		return buildEngineDetailsTeam.getLabel().get(name);
	}
	/**
	 * getRequired and isRequired, like the other get/is pairs below, read the same table entry for
	 * the current name.
	 */
	public final Boolean getRequired() {
		return buildEngineDetailsTeam.getRequired().get(name);
	}
	public final Boolean getGenericEditAllowed() {
		return buildEngineDetailsTeam.getGenericEditAllowed().get(name);
	}
	public final Boolean getWellKnown() {
		return buildEngineDetailsTeam.getWellKnown().get(name);
	}
	public final Boolean getScheduleOverride() {
		return buildEngineDetailsTeam.getScheduleOverride().get(name);
	}

	//
	// Template Validation
	//
	public final Boolean isVisible() {
		return buildEngineDetailsTeam.getVisible().get(name);
	}
	public final Boolean isInclude() {
		return buildEngineDetailsTeam.getInclude().get(name);
	}
	public final Boolean isRequired() {
		return buildEngineDetailsTeam.getRequired().get(name);
	}
	public final Boolean isGenericEditAllowed() {
		return buildEngineDetailsTeam.getGenericEditAllowed().get(name);
	}
	public final Boolean isWellKnown() {
		return buildEngineDetailsTeam.getWellKnown().get(name);
	}
	public final Boolean isScheduleOverride() {
		return buildEngineDetailsTeam.getScheduleOverride().get(name);
	}
	public final Boolean isOverride() {
		// A local flag, unlike the table-backed is methods above; it defaults to false.
		return override;
	}

	//
	// Team-defined attributes come from the engine details and are not settable
	//
	public void setDescription(String description) {}
	public void setKind(String kind) {}
	public void setLabel(String label) {}
	public void setRequired(Boolean required) {}
	public void setGenericEditAllowed(Boolean genericEditAllowed) {}
	public void setWellKnown(Boolean wellKnown) {}
	public void setScheduleOverride(Boolean scheduleOverride) {}

	//
	// Setter Methods
	//
	public final void setDebugger(IDebugger dbg) {
		// Keeps the base class and this class's own copy of the debugger in step.
		super.setDebugger(dbg);
		this.dbg = dbg;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.name);
		}
	}
	public final String getValue() {
		return value;
	}
	public final void setValue(String value) {
		this.value = value;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.value);
		}
	}
	public final Boolean getOverride() {
		return override;
	}

	public final void setOverride(Boolean override) {
		this.override = override;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.override));
		}
	}
}
