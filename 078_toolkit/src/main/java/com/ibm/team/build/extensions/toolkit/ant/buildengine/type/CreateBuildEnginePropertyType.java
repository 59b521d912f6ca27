/*
 * Describes a build engine property defined entirely in the build file, with description, kind,
 * label and flags taken from attributes and fixed values returned for alias, default, element,
 * visibility and inclusion. validateAttr turns the kind text into a kind enumeration, replaces the
 * stored text with that enumeration's own form, and rejects kinds that cannot be defined or are
 * not supported. validateName checks only the name's form, and validateValue checks the value
 * against the resolved kind, so validateAttr must come first for those kind checks to apply. The
 * value comes from either the value attribute or nested element text with Ant properties expanded,
 * whichever is set last.
 */
package com.ibm.team.build.extensions.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.BuildEnginePropertyKind;
import com.ibm.team.build.extensions.common.IBuildEngineConstants;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.util.BuildEngineProperty;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

public class CreateBuildEnginePropertyType extends BuildEngineProperty implements IBuildEngineProperty {
	
	private static final String rule = Messages.CBE_TYPE_ENGINEPROPERTY;

	private IDebugger dbg;
	private final String simpleName;
	/**
	 * Kept only so addText can expand property references against the running project.
	 */
	private final Project project; 
	
	private String name;
	private String value; 
	/**
	 * Defaults to "", so validateAttr rejects the description only when it has been set to null
	 * explicitly.
	 */
	private String description = ""; 
	/**
	 * Defaults to "", so an element with no kind attribute fails validateAttr with the non-blank
	 * kind message.
	 */
	private String kind = ""; 
	/**
	 * Has no default and stays null unless a label is given.
	 */
	private String label;
	private Boolean required = false; 
	/**
	 * Generic editing is allowed by default, while required, wellKnown, scheduleOverride and
	 * override all start false.
	 */
	private Boolean genericEditAllowed = true;
	private Boolean wellKnown = false; 
	private Boolean scheduleOverride = false; 
	private Boolean override = false; 
	
	public CreateBuildEnginePropertyType(Project project) {
		this.simpleName = this.getClass().getSimpleName();
		this.project = project; 
	}
	
	public final boolean validateAttr(IBuildEngineDataCollector dataCollector) throws TeamRepositoryException {
		
		// A null description is rejected, but an empty one is accepted.
		if (description == null) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_DESC_NONNULL, 
					rule,
					new Object[] { LogString.valueOf(name) }), 
					0);
			return false;
		}

		if (kind == null || kind.equals("")) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_KIND_NONBLANK, 
					rule,
					new Object[] {LogString.valueOf(name) }),
					0);
			return false;
		}
		// Resolves the kind text to a kind enumeration; a null result means no kind matches the
		// given text.
		kindEnum = BuildEnginePropertyKind.getKind(kind); 
		if (kindEnum == null) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_KIND_NOTFOUND, 
					rule,
					new Object[] {
							LogString.valueOf(name),
							LogString.valueOf(kind) }),
					0);
			return false;
		}
		// Replaces the typed text with the enumeration's own form from getKind(null), so getKind
		// afterwards returns that form rather than what the build file said.
		kind = kindEnum.getKind(null); 
		
		// These checks read kindEnum, which was just resolved, so they run only after the kind
		// text has been matched.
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
		
		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;
	}


	/**
	 * Checks only the name's form: unlike the team variant, it does no lookup against engine
	 * details and registers nothing in the collector.
	 */
	public final boolean validateName(IBuildEngineDataCollector dataCollector) {
		
		if (name == null || name.equals("")) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NONBLANK, 
					rule),
					0);
			return false;
		} else {
			// Only a leading "${" or "$${" is rejected, so "${p}" fails while "a${p}" passes.
			if (name.startsWith("${") || name.startsWith("$${")) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_PROPERTY,
						rule, 
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			// Any whitespace character anywhere, such as the space in "my prop", fails the name.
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
		}
		
		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;		
	}
	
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
		// Properties defined in the build file have no alias, default or element of their own, so
		// these three getters return fixed values.
		String alias = ""; 
		return alias;  
	}
	
	public final String getDefault() {
		String dfault = ""; 
		return dfault;
	}

	public final String getElement() {
		String element = IBuildEngineConstants.SETTING_NULL; 
		return element; 
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final String getKind() {
		return kind;  
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final Boolean getRequired() {
		return required;
	}
	
	public final Boolean getGenericEditAllowed() {
		return genericEditAllowed;
	}
	
	public final Boolean getWellKnown() {
		return wellKnown;
	}
	
	public final Boolean getScheduleOverride() {
		return scheduleOverride;
	}
	
	public final Boolean isVisible() {
		// isVisible and isInclude return false for every property of this type.
		Boolean visible = false; 
		return visible; 
	}

	public final Boolean isInclude() {
		Boolean include = false; 
		return include; 
	}

	/**
	 * Each is method below returns the same field as its matching get method.
	 */
	public final Boolean isRequired() {
		return required;
	}
	
	public final Boolean isGenericEditAllowed() {
		return genericEditAllowed;
	}
	
	public final Boolean isWellKnown() {
		return wellKnown;
	}
	
	public final Boolean isScheduleOverride() {
		return scheduleOverride; 
	}

	public final Boolean isOverride() {
		return override; 
	}

	//===================================================
	// Getters and Setters
	//===================================================
	
	
	public final void setDebugger(IDebugger dbg) {
		super.setDebugger(dbg);
		this.dbg = dbg;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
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
	
	public void addText(String text) {
		// Ant hands nested element text here; property references are expanded against the project
		// before storing, and the result replaces any value set through setValue, just as a later
		// setValue replaces it.
		value = project.replaceProperties(text); 
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					value);
		}
	}

	public final void setDescription(String description) {
		this.description = description;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.description);
		}
	}

	public final void setKind(String kind) {
		// Stores the raw text; validateAttr later overwrites it with the resolved kind's own form.
		this.kind = kind;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.kind);
		}
	}

	public final void setLabel(String label) {
		this.label = label;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.label);
		}
	}

	public final void setRequired(Boolean required) {
		// dbg is dereferenced on every call, so setDebugger must run before this and the other
		// setters.
		this.required = required;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					Boolean.toString(this.required));
		}
	}

	public final void setGenericEditAllowed(Boolean genericEditAllowed) {
		this.genericEditAllowed = genericEditAllowed;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					Boolean.toString(this.genericEditAllowed));
		}
	}
	
	public final void setWellKnown(Boolean wellKnown) {
		this.wellKnown = wellKnown;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					Boolean.toString(this.wellKnown));
		}
	}

	public final void setScheduleOverride(Boolean scheduleOverride) {
		this.scheduleOverride = scheduleOverride;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					Boolean.toString(this.scheduleOverride));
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
