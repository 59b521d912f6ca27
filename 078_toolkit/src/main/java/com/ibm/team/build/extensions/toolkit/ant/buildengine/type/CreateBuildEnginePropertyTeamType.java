/*
 * Describes one property of a team build engine whose description, kind, label and flags come from
 * a BuildEngineDetailsTeam rather than from the build file; only name, value and override are held
 * locally. validateName gets the engine details from the collector's task, checks the name's form,
 * and requires the name to be known to those details. It then looks up the kind and registers this
 * object in the collector's specified-property map under the name. validateValue checks the value
 * against that kind, and every lookup getter indexes the details' maps by name, so both depend on
 * validateName having run first.
 */
package com.ibm.team.build.extensions.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.BuildEngineDetailsTeam;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.buildengine.data.CreateBuildEnginePropertyTeamData;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.util.BuildEngineProperty;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

/**
 * kindEnum is inherited from BuildEngineProperty, and the inherited isKind tests used below read
 * it, so it must be assigned before any of them is called.
 */
public class CreateBuildEnginePropertyTeamType extends BuildEngineProperty implements IBuildEngineProperty {
	
	private static final String rule = Messages.CBE_TYPE_ENGINEPROPERTYTEAM;

	private IDebugger dbg;
	private final String simpleName;
	private String name;
	private String value; 
	/**
	 * Defaults to false and is the only attribute besides name and value kept locally; isOverride
	 * and getOverride both return it.
	 */
	private Boolean override = false;
	/**
	 * Stays null until validateName runs, so every details-backed getter throws
	 * NullPointerException if it is called earlier.
	 */
	private BuildEngineDetailsTeam buildEngineDetailsTeam; 
	
	public CreateBuildEnginePropertyTeamType(Project project) {
		simpleName = this.getClass().getSimpleName();
	}

	public final boolean validateName(IBuildEngineDataCollector dataCollector) {

		// The collector must be a CreateBuildEnginePropertyTeamData, otherwise this cast throws
		// ClassCastException.
		CreateBuildEnginePropertyTeamData dataCollectorTeam = (CreateBuildEnginePropertyTeamData) dataCollector;
		
		// Retrieve elements from build engine
		buildEngineDetailsTeam = dataCollectorTeam.getTask().getBuildEngineDetailsTeam(); 
		
		// Perform attribute validation
		if (name == null || name.equals("")) {
			// Both null and "" are rejected here, before any string method is called on the name.
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NONBLANK, 
					rule),
					0);
			return false;
		} else {
			// Rejects a name that is still an unexpanded property reference: "${build.x}" fails,
			// while "x${y}" passes because only the prefix is tested.
			if (name.startsWith("${") || name.startsWith("$${")) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_PROPERTY,
						rule, 
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			// Any whitespace character anywhere fails, so "my prop" and a name holding a tab are
			// both rejected.
			Pattern p = Pattern.compile("\\s");  
			Matcher m = p.matcher(name);  
			boolean result = m.find();
			if (result) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_WHITESPC, 
						rule,
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			// The name must be one that the engine details already know; team properties cannot
			// introduce new names.
			if (! buildEngineDetailsTeam.getName().contains(name)) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTFOUND, 
						rule,
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			// The kind comes from the details' kind map, not from the build file, and is kept in
			// the inherited kindEnum for the two checks below and for validateValue.
			kindEnum = ((IBuildEnginePropertyKindEnumeration.Kind) buildEngineDetailsTeam.getKind().get(name));
			if (isKindNotDefinable()) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTRSRVD, 
						rule,
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			if (isKindNotSupported()) { 
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTVALID, 
						rule,
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
		}
				
		// This object is registered under its name only after every check has passed, so a
		// rejected property never reaches the collector.
		dataCollectorTeam.getPropertySpecified().put(name, this); 
		
		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;		
	}
	
	/**
	 * The kind tests here read kindEnum, which validateName sets, so validateName must run first
	 * for the kind checks to have effect.
	 */
	public final boolean validateValue(IBuildEngineDataCollector dataCollector) {
		// Verify that value is set (can be blank)
		if (value == null) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NONNULL, 
					rule,
					new Object[] { LogString.valueOf(name) }), 
					0);
			return false;
		}
		// Verify Boolean type
		if (isKindBoolean()) {
			if (!Verification.isTrueFalseEmpty(value)) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN, 
						rule,
						new Object[] { 
							LogString.valueOf(name), 
							LogString.valueOf(value) }), 
						0);
				return false;
			}
		}
		// Verify Integer type
		if (isKindInteger()) {
			if (!Numerics.isInteger(value)) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTINTEGER, 
						rule,
						new Object[] { 
							LogString.valueOf(name), 
							LogString.valueOf(value) }), 
						0);
				return false;
			}
		}
				
		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;		
	}
			
	//===================================================
	// API Methods 
	//===================================================	
	
	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		return kindEnum;
	}

	public final String getAlias() {
		// Like the getters below, this returns whatever the details map holds for the name, which
		// may be null when the map has no entry.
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
		// The kind map's entry is cast to a Kind and rendered with getKind(true); if the lookup
		// yields null, that call throws NullPointerException.
		String kindText = ((IBuildEnginePropertyKindEnumeration.Kind) buildEngineDetailsTeam.getKind().get(name)).getKind(true);
		return kindText;  
	}
	
	public final String getLabel() {
		return buildEngineDetailsTeam.getLabel().get(name);
	}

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
	
	public final Boolean isVisible() {
		return buildEngineDetailsTeam.getVisible().get(name); 
	}

	public final Boolean isInclude() {
		return buildEngineDetailsTeam.getInclude().get(name); 
	}

	//===================================================
	// Bean Utility Methods 
	//===================================================	
	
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
		return override; 
	}

	/**
	 * Team properties take this attribute from the engine details, so any value given in the build
	 * file is discarded, as in each setter below.
	 */
	@Override
	public void setDescription(String description) {
		// No-op
	}

	@Override
	public void setKind(String kind) {
		// No-op
	}
	
	@Override
	public void setLabel(String label) {
		// No-op
	}

	@Override
	public void setRequired(Boolean required) {
		// No-op
	}

	@Override
	public void setGenericEditAllowed(Boolean genericEditAllowed) {
		// No-op
	}

	@Override
	public void setWellKnown(Boolean wellKnown) {
		// No-op
	}

	@Override
	public void setScheduleOverride(Boolean scheduleOverride) {
		// No-op
	}
	
	//===================================================
	// Getters and Setters 
	//===================================================

	public final void setDebugger(IDebugger dbg) {
		// The debugger is stored both in the superclass and locally; the local copy is the one
		// this class logs through.
		super.setDebugger(dbg);
		this.dbg = dbg;
	}
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
		// dbg is dereferenced on every call, so setDebugger must run before this and the other
		// setters.
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.name);
		}
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.value);
		}
	}
	
	public final Boolean getOverride() {
		return override; 
	}

	public final void setOverride(Boolean override) {
		this.override = override;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					Boolean.toString(this.override));
		}
	}

}
