package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.BuildPropertyKind;
import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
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

/**
 * The BuildDefinitionPropertyUser class provides a mechanism to represent build
 * definition property information provided by the build definition operation
 * build users.
 * <p>
 * The BuildDefinitionPropertyUser class extends the BuildDefinitionProperty
 * class, which in turn implements IBuildDefinitionProperty.
 * 
 */
public class BuildDefinitionPropertyUser extends BuildDefinitionProperty implements IBuildDefinitionProperty {

	/**
	 * Dbg instance representing runtime debug options.
	 */
	private IDebugger dbg;

	/**
	 * Convenience constant representing the simple class name.
	 */
	private final String className = this.getClass().getSimpleName();

	/**
	 * String representing common exception information.
	 */
	private String exception;

	/**
	 * String representing the property name.
	 */
	private String name;

	/**
	 * String representing the property value.
	 */
	private String value;

	/**
	 * String representing the property description.
	 */
	private String description = "";

	/**
	 * String representing the property data type.
	 */
	private String kind = "";

	/**
	 * String representing a short description for the property.
	 */
	private String label;

	/**
	 * Boolean indicating whether the property value is required to be
	 * validated during build definition create and modify operations.
	 */
	private Boolean required = false;

	/**
	 * Boolean indicating whether the property value is allow to be edited via
	 * build definition modify operations.
	 */
	private Boolean genericEditAllowed = true;

	/**
	 * Boolean indicating whether the property name is included in the well-know
	 * list.
	 */
	private Boolean wellKnown = false;

	/**
	 * Boolean indicating whether the property will be managed internally/by the
	 * extended build definition scheduler.
	 */
	private Boolean scheduleOverride = false;

	/**
	 * Boolean indicating whether the property name or value will or has
	 * overridden the corresponding property definition existing in the
	 * repository.
	 */
	private Boolean override = false;

	/**
	 * Constructor for a blank property bean representation. Property builder
	 * methods may be used to populate the bean and consequently used invoke
	 * build definition create or modify operations.
	 * 
	 * @param dbg
	 *            Dbg instance representing runtime debug options.
	 */
	public BuildDefinitionPropertyUser(IDebugger dbg) {
		// Both validate methods and every setter call dbg without a null check, so dbg must be
		// non-null, whether given here or through setDebugger.
		this.dbg = dbg;
	}

	/**
	 * Verify that the input build property name is properly formed.
	 * <p>
	 * Ensure that the property is not null and length is greater than zero.
	 * Ensure that property does not begin with "${" or "$${".
	 * Ensure that property name does not contain white spaces.
	 * Ensures that the property kind is one of valid values.
	 * Ensure that the property description is not null.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#validateName()
	 */
	public final boolean validateName(IBuildDefinitionDataCollector dataCollector) {
		// Checks run in a fixed order and stop at the first failure, so exception holds one
		// message per call. A true return leaves exception unchanged, so read getException only
		// after a false return.
		if (getName() == null || getName().equals("")) {
			/* Property name cannot be blank or empty string. */
			exception = Common.COMMON_BUILDPROPERTY_NAME_REQUIRED;
			return false;
		} else if (getName().startsWith("${") || getName().startsWith("$${")) {
			/* Property name cannot begin with ${ or $${ */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_PROPERTY, LogString.valueOf(getName()));
			return false;
		} else {
			// Only prefixes are rejected above: "${x}" and "$${x}" fail, while "a${x}" reaches
			// this point. Both prefixes are tested because "$${" does not start with "${". The
			// pattern matches any single whitespace character, so "my prop" and "a\tb" are both
			// rejected, as is a name of only spaces that passed the empty test.
			Pattern p = Pattern.compile("\\s");
			Matcher m = p.matcher(getName());
			if (m.find()) {
				/* Property name cannot contain whitespace. */
				exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_WHITESPC, LogString.valueOf(getName()));
				return false;
			}
		}

		/* Kind value validation. */
		if (kind == null) {
			/* Property kind must be specified. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_KIND_REQUIRED, LogString.valueOf(getName()));
			return false;
		}
		/* Validate kind by short text or id */
		kindEnum = BuildPropertyKind.getKind(kind);
		// kind starts as "", so the null test above fails only after setKind(null). kindEnum is
		// assigned before this test, so after a failed lookup getKindEnum returns null.
		if (kindEnum == null) {
			/* Property kind must be specified. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_KIND_NOTFOUND, LogString.valueOf(getName()));
			return false;
		}
		/* Always use the kind key or id */
		kind = kindEnum.getKind(null);
		// kind was just replaced by the matched enum's own key, so from here on getKind returns
		// that normalized form, not the text passed to setKind. The reserved check runs before the
		// supported check, so a kind failing both reports the reserved-kind message.
		if (isKindNotDefinable()) {
			/* Property with reserved kind cannot be defined */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_NOTRSRVD, LogString.valueOf(getName()));
			return false;
		}
		if (isKindNotSupported()) {
			/* Property with kind not supported cannot be defined. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_NAME_NOTVALID, LogString.valueOf(getName()));
			return false;
		}
		/* Description must be provided */
		if (description == null) {
			/* Property description required. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_DESC_REQUIRED, LogString.valueOf(getName()));
			// Reached only after setDescription(null). description starts as "", and an empty
			// description passes.
			return false;
		}

		// Traced only on success; each failed check returns before reaching this point.
		if (dbg.isDebug())
			Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(getName()));

		return true;
	}

	/**
	 * Verify that the input build property value is properly formed.
	 * <p>
	 * Ensure that the property is not null.
	 * Ensure that the property value matches the kind of data as defined by the
	 * property kind attribute.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#validateValue()
	 */
	public final boolean validateValue(IBuildDefinitionDataCollector dataCollector) {
		// value has no default, so this fails until setValue is given a non-null string. The kind
		// branches are exclusive, and any non-null value passes for kinds other than boolean and
		// integer, including an empty string.
		if (value == null) {
			/* Property value cannot be null. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_REQUIRED, LogString.valueOf(getName()));
			return false;
		} else if (isKindBoolean() && !Verification.isTrueFalseEmpty(value)) {
			/* Property value with kind of boolean must be true, false or blank. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_NOTBOOLEAN, LogString.valueOf(getName()));
			return false;
		} else if (isKindInteger() && !Numerics.isInteger(value)) {
			/* Property value with kind of integer must be numeric. */
			exception = NLS.bind(Common.COMMON_BUILDPROPERTY_VALUE_NOTINTEGER, LogString.valueOf(getName()));
			return false;
		}

		if (dbg.isDebug())
			Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(getName()));

		return true;
	}

	/**
	 * Retrieve the exception which occurred during property validation logic.
	 * 
	 * @return String representing the exception informaton.
	 */
	public final String getException() {
		// Holds the message from the most recent failed check in either validate method. It is
		// null if no check has failed on this instance.
		return exception;
	}

	/**
	 * Retrieve the property kind enumeration.
	 * 
	 * @return Kind enum instance representing the build property kind.
	 */
	public final IBuildPropertyKindEnumeration.Kind getKindEnum() {
		// Assigned only by validateName. It is null until validateName reaches the kind lookup,
		// and null again when that lookup fails.
		return kindEnum;
	}

	/**
	 * Retrieve the property alias attribute.
	 * 
	 * @return String representing the alias. For compliance with the bean model
	 *         only, this value is always empty.
	 */
	public final String getAlias() {
		return "";
	}

	/**
	 * Retrieve the property default value.
	 * 
	 * @return String representing the default value. For compliance with the
	 *         bean model only, this value is always empty.
	 */
	public final String getDefault() {
		return "";
	}

	/**
	 * Retrieve the property element attribute.
	 * 
	 * @return String representing the element.
	 */
	public final String getElement() {
		// A fixed constant for every user property, independent of its name, kind or value.
		return IBuildDefinitionConstants.SETTING_NULL;
	}

    /**
     * Retrieve the property visibility.
     * 
     * @return Boolean indicating whether this property should be included with 
     *         build definition operations.
     */
    public final Boolean isVisible() {
        // Always FALSE for user properties, whatever their other attributes; isInclude below does
        // the same.
        return Boolean.FALSE;
    }

    /**
     * Retrieve the property inclusion in the generic attributes.
     * 
     * @return Boolean indicating whether this property should be included with 
     *         build definition operations.
     */
    public final Boolean isInclude() {
        return Boolean.FALSE;
    }
    
	/**
	 * Retrieve the required attribute.
	 * 
	 * @return Boolean indicating whether the property value is required to be
	 *         validated during build definition create and modify operations.
	 */
	public final Boolean isRequired() {
		// isRequired and getRequired read the same field, as do the other is and get pairs for the
		// Boolean attributes below.
		return required;
	}

	/**
	 * Retrieve the generic edit allowed attribute.
	 * 
	 * @return Boolean indicating whether the property value is allow to be
	 *         edited via build definition modify operations.
	 */
	public final Boolean isGenericEditAllowed() {
		return genericEditAllowed;
	}

	/**
	 * Retrieve the well known attribute.
	 * 
	 * @return Boolean indicating whether the property name is included in the
	 *         well-know list.
	 */
	public final Boolean isWellKnown() {
		return wellKnown;
	}

	/**
	 * Retrieve the schedule override attribute.
	 * 
	 * @return Boolean indicating whether the property will be managed
	 *         internally/by the extended build definition scheduler.
	 */
	public final Boolean isScheduleOverride() {
		return scheduleOverride;
	}

	/**
	 * Retrieve the override attribute.
	 * 
	 * @return Boolean indicating whether the property name or value will or has
	 *         overridden the corresponding property definition existing in the
	 *         repository.
	 */
	public final Boolean isOverride() {
		return override;
	}

	/**
	 * Retrieve the property name.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getName()
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Assign the property name.
	 * 
	 * @param name
	 *            String representing the property name.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setName(java.lang.String)
	 */
	public final void setName(String name) {
		this.name = name;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), this.name);
	}

	/**
	 * Retrieve the property value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getValue()
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * Assign the property value.
	 * 
	 * @param value
	 *            String representing the property value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setValue(java.lang.String)
	 */
	public final void setValue(String value) {
		this.value = value;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), this.value);
	}

	/**
	 * Retrieve the property description.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getDescription()
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Assign the property description.
	 * 
	 * @param description
	 *            String representing the property description.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setDescription(java.lang.String)
	 */
	public final void setDescription(String description) {
		this.description = description;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), this.description);
	}

	/**
	 * Retrieve the property kind.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getKind()
	 */
	public final String getKind() {
		return kind;
	}
	
	/**
	 * Assign the property kind.
	 * 
	 * @param kind
	 *            String representing the property kind.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setKind(java.lang.String)
	 */
	public final void setKind(String kind) {
		// Stored exactly as given. A successful validateName later overwrites it with the
		// canonical key of the matched kind.
		this.kind = kind;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), this.kind);
	}

	/**
	 * Retrieve the property label.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getLabel()
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Assign the property label.
	 * 
	 * @param label
	 *            String representing the property label.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setLabel(java.lang.String)
	 */
	public final void setLabel(String label) {
		this.label = label;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), this.label);
	}

	/**
	 * Retrieve the required value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getRequired()
	 */
	public final Boolean getRequired() {
		return required;
	}

	/**
	 * Assign the property required value.
	 * 
	 * @param required
	 *            Boolean indicating whether the property value is required to
	 *            be validated during build definition create and modify
	 *            operations.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setRequired(java.lang.Boolean)
	 */
	public final void setRequired(Boolean required) {
		this.required = required;

		// A null argument is stored, but with flow tracing on, Boolean.toString unboxes it and
		// throws NullPointerException. The same holds for every Boolean setter below.
		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), Boolean.toString(this.required));
	}

	/**
	 * Retrieve the generic edit allowed value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getGenericEditAllowed()
	 */
	public final Boolean getGenericEditAllowed() {
		return genericEditAllowed;
	}

	/**
	 * Assign the generic edit allowed value.
	 * 
	 * @param genericEditAllowed
	 *            Boolean indicating whether the property value is allow to be
	 *            edited via build definition modify operations.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setGenericEditAllowed(java.lang.Boolean)
	 */
	public final void setGenericEditAllowed(Boolean genericEditAllowed) {
		this.genericEditAllowed = genericEditAllowed;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), Boolean.toString(this.genericEditAllowed));
	}

	/**
	 * Retrieve the well known value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getWellKnown()
	 */
	public final Boolean getWellKnown() {
		return wellKnown;
	}

	/**
	 * Assign the well known value.
	 * 
	 * @param wellKnown
	 *            Boolean indicating whether the property name is included in
	 *            the well-know list.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setWellKnown(java.lang.Boolean)
	 */
	public final void setWellKnown(Boolean wellKnown) {
		this.wellKnown = wellKnown;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), Boolean.toString(this.wellKnown));
	}

	/**
	 * Retrieve the schedule override value.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#getScheduleOverride()
	 */
	public final Boolean getScheduleOverride() {
		return scheduleOverride;
	}

	/**
	 * Assign the schedule override value.
	 * 
	 * @param scheduleOverride
	 *            Boolean indicating whether the property will be managed
	 *            internally/by the extended build definition scheduler.
	 * 
	 * @see com.ibm.team.build.extensions.common.IBuildDefinitionProperty#setScheduleOverride(java.lang.Boolean)
	 */
	public final void setScheduleOverride(Boolean scheduleOverride) {
		this.scheduleOverride = scheduleOverride;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), Boolean.toString(this.scheduleOverride));
	}

	/**
	 * Retrieve the override value.
	 */
	public final Boolean getOverride() {
		return override;
	}

	/**
	 * Assign the override value.
	 * 
	 * @param override
	 *            Boolean indicating whether the property name or value will or
	 *            has overridden the corresponding property definition existing
	 *            in the repository.
	 */
	public final void setOverride(Boolean override) {
		this.override = override;

		if (dbg.isFlow())
			Debug.inout(dbg, className, new MethodName() {}.getName(), Boolean.toString(this.override));
	}

	/**
	 * Assign the dbg value.
	 * 
	 * @param dbg
	 *            IDebugger instance representing runtime debug options.
	 */
	public final void setDebugger(IDebugger dbg) {
		// Updates the superclass as well as this class's own dbg field, so both trace through the
		// same debugger instance.
		super.setDebugger(dbg);
		this.dbg = dbg;
	}

}
