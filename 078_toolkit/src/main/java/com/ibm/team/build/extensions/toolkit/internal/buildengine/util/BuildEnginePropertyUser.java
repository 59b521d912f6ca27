/*
 * Holds a property the user defines, with every attribute kept on the object and filled in through
 * its setters, and checks it in two steps. validateName checks the name, resolves the kind text to
 * a kind enum and normalizes the text, and requires a description. validateValue then checks the
 * value against the kind. Each check stops at its first failure, stores a bound message for
 * getException and returns false. Alias and default are empty, the element is SETTING_NULL, and
 * the property is neither visible nor included.
 */
package com.ibm.team.build.extensions.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.common.BuildEnginePropertyKind;
import com.ibm.team.build.extensions.common.IBuildEngineConstants;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildEnginePropertyUser extends BuildEngineProperty implements IBuildEngineProperty {
	private IDebugger dbg;
	private final String simpleName;

	/**
	 * Message from the latest failed validation. A successful validation leaves it unchanged, so
	 * it is meaningful only after a false return.
	 */
	private String exception;
	private String name;
	private String value;
	/**
	 * Empty rather than null by default, so the null checks in validateName pass unless a setter
	 * stores null.
	 */
	private String description = "";
	private String kind = "";
	private String label;
	/**
	 * Attribute defaults: generic editing is allowed, and the other flags are off.
	 */
	private Boolean required = false;
	private Boolean genericEditAllowed = true;
	private Boolean wellKnown = false;
	private Boolean scheduleOverride = false;
	private Boolean override = false;

	public BuildEnginePropertyUser(IDebugger dbg) {
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
	}

	public final boolean validateName(IBuildEngineDataCollector dataCollector) {
		//
		// PROPERTY/Name ...
		//
		if (name == null || name.equals("")) {
			exception = Common.COMMON_BUILDPROPERTY_NAME_REQUIRED;
			return false;
		} else if (name.startsWith("${") || name.startsWith("$${")) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_PROPERTY, LogString.valueOf(name));
			return false;
		} else { // No white-space is allowed...
			// Any whitespace character fails, for example "my prop" or a name containing a tab.
			Pattern p = Pattern.compile("\\s");
			Matcher m = p.matcher(name);
			if (m.find()) {
				exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_WHITESPC, LogString.valueOf(name));
				return false;
			}
		}
		//
		// PROPERTY/Kind ...
		//
		if (kind == null) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_KIND_REQUIRED, LogString.valueOf(name));
			return false;
		} else {
			// Resolves the text to a kind enum, stored in the inherited kindEnum and returned by
			// getKindEnum; null means the text matched no kind.
			kindEnum = BuildEnginePropertyKind.getKind(kind);
			if (kindEnum == null) {
				exception = NLS.bind(Common.COMMON_BUILDPROPERTY_KIND_NOTFOUND, LogString.valueOf(name));
				return false;
			} else {
				// Replaces the user's text with the enum's own form, so getKind returns the
				// normalized kind after a successful resolve.
				kind = kindEnum.getKind(null);
				// A recognised kind can still be refused, first if it may not be user-defined and
				// then if it is not supported, each with its own message.
				if (isKindNotDefinable()) {
					exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_NOTRSRVD, LogString.valueOf(name));
					return false;
				} else if (isKindNotSupported()) {
					exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_NOTVALID, LogString.valueOf(name));
					return false;
				}
			}
		}
		//
		// PROPERTY/Description ...
		//
		if (description == null) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_DESC_REQUIRED, LogString.valueOf(name));
			return false;
		}
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
		}
		return true;
	}

	public final boolean validateValue(IBuildEngineDataCollector dataCollector) {
		//
		// PROPERTY/Value ...
		//
		if (value == null) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_REQUIRED, LogString.valueOf(name));
			return false;
		} else if (isKindBoolean() && !Verification.isTrueFalse(value)) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_NOTBOOLEAN, LogString.valueOf(name));
			return false;
		} else if (isKindInteger() && !Numerics.isInteger(value)) {
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_NOTINTEGER, LogString.valueOf(name));
			return false;
		}
		if (dbg.isDebug()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));
		}
		return true;
	}
	public final String getException() {
		return exception;
	}

	//
	// Internal methods...
	//
	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		return kindEnum;
	}
	public final String getAlias() {
		// A user property has no alias or default, and its element is the SETTING_NULL constant.
		return "";
	}
	public final String getDefault() {
		return "";
	}
	public final String getElement() {
		return IBuildEngineConstants.SETTING_NULL;
	}

	//
	// Template Validation
	//
	public final Boolean isVisible() {
		// Never visible or included, unlike the team property, which reads these from its details
		// tables.
		return false;
	}
	public final Boolean isInclude() {
		return false;
	}
	public final Boolean isRequired() {
		// These return the stored attributes, which keep the defaults above until set.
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

	//
	// Setter Methods
	//
	public final void setDebugger(IDebugger dbg) {
		// Updates the base class and the local copy used for tracing in the setters.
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
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.description);
		}
	}
	public final String getKind() {
		return kind;
	}
	/**
	 * The stored text is overwritten by the normalized form once validateName resolves it.
	 */
	public final void setKind(String kind) {
		this.kind = kind;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.kind);
		}
	}
	public final String getLabel() {
		return label;
	}
	public final void setLabel(String label) {
		this.label = label;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.label);
		}
	}
	public final Boolean getRequired() {
		return required;
	}
	public final void setRequired(Boolean required) {
		this.required = required;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.required));
		}
	}
	public final Boolean getGenericEditAllowed() {
		return genericEditAllowed;
	}
	public final void setGenericEditAllowed(Boolean genericEditAllowed) {
		this.genericEditAllowed = genericEditAllowed;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.genericEditAllowed));
		}
	}
	public final Boolean getWellKnown() {
		return wellKnown;
	}
	public final void setWellKnown(Boolean wellKnown) {
		this.wellKnown = wellKnown;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.wellKnown));
		}
	}
	public final Boolean getScheduleOverride() {
		return scheduleOverride;
	}
	public final void setScheduleOverride(Boolean scheduleOverride) {
		this.scheduleOverride = scheduleOverride;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.scheduleOverride));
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
