/*
 * Holds one UCDP build property from an Ant build file: its name, its value and an override flag.
 * The property is checked against the tables in BuildConfigurationDetailsUcdp. setDebugger must be
 * called first, because every setter and validator writes through dbg. validateName checks the
 * name, stores the property kind in kindEnum and registers this object with the data collector.
 * validateValue then checks the value against that kind, and also against fixed choices for two
 * specific properties. The other getters read alias, default, element, kind, visibility and
 * include entries from the same tables, keyed by the current name.
 */
package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.common.builddefinition.UDeployConfigurationElement;
import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigUcdpData;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationDetailsUcdp;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

public class CreateBuildDefinitionConfigUcdpType extends AbstractBuildDefinitionConfigType implements IBuildDefinitionProperty {

	/**
	 * Label for this element type, bound into every validation message so the log shows which kind
	 * of entry failed.
	 */
	private static final String	rule = Messages.CBD_TYPE_UCDPBUILDPROPERTY;

	private IDebugger dbg;
	private final String simpleName;
	private final Project project;   // needed to enable access to named builder properties

	private String		name;
	private String		value;
	/**
	 * Starts as false, so a property with no override attribute must be marked visible to pass
	 * validateName.
	 */
	private Boolean		override = false;

	public CreateBuildDefinitionConfigUcdpType(Project project) {
		simpleName = ( getClass()).getSimpleName();
		this.project = project;
	}

	/**
	 * Checks run in a fixed order, and the first failure logs a message and returns false, so a
	 * rejected name is never registered. On success this object is stored under its name in the
	 * collector's specified-property table.
	 */
	public final boolean validateName(IBuildDefinitionDataCollector dataCollector) {

		CreateBuildDefinitionConfigUcdpData dataCollectorUcdp = (CreateBuildDefinitionConfigUcdpData) dataCollector;

		if (name == null || name.equals("")) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NONBLANK, rule), 0);
			return(false);
		}
		// Rejects a name that is still a property reference, such as "${ucd.prop}", which Ant
		// leaves in place when the property is undefined.
		if (name.startsWith("${") || name.startsWith("$${")) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_PROPERTY, rule, LogString.valueOf(name)), 0);
			return(false);
		}

		Pattern p = Pattern.compile("\\s");  // verify that the property name does NOT contain whitespace
		Matcher m = p.matcher(name);
		// find succeeds on a whitespace character anywhere in the name, so "team.udeploy.url x"
		// fails here.
		if (m.find()) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_WHITESPC, rule, LogString.valueOf(name)), 0);
			return (false);
		}

		// validate that the property name is valid within the set of build engine properties supported by UCDP
		if (!BuildConfigurationDetailsUcdp.getName().contains(name)) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTFOUND, rule, LogString.valueOf(name)), 0);
			return (false);
		}

		// Within this class kindEnum is assigned only here, so the kind checks in validateValue
		// depend on validateName having run first.
		kindEnum = BuildConfigurationDetailsUcdp.getKind().get(name);  // obtain the enumeration for this property
		if (isKindNotDefinable()) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTRSRVD, rule, LogString.valueOf(name)), 0);
			return(false);
		}
		if (isKindNotSupported()) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTVALID, rule, LogString.valueOf(name)), 0);
			return(false);
		}
		// A property marked not visible in the table passes only when override is true. With
		// visible=false and override=false it is rejected as internal.
		if (!isVisible() & !isOverride()) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_INTERNAL, rule, LogString.valueOf(name)), 0);
			return(false);
		}

		dataCollectorUcdp.getPropertySpecified().put(name,this);

		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(name) });

		return (true);
	}

	/**
	 * Expects validateName to have succeeded for the same name, and the first failed check logs
	 * and returns false. An empty string passes the null check and is then judged by the kind
	 * rules below.
	 */
	public final boolean validateValue(IBuildDefinitionDataCollector dataCollector) {

		// validate that the input 'value' parameter on the 'BuildPropertyUcdp' type has been assigned
		if (value == null) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NONNULL, rule, LogString.valueOf(name)), 0);
			return(false);
		}

		if (isKindBoolean() && !Verification.isTrueFalseEmpty(value)) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
			return(false);
		}

		if (isKindInteger() && !Numerics.isInteger(value)) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTINTEGER, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
			return(false);
		}

		// For the trigger policy property, the value must exactly match the string form of ALWAYS,
		// NO_ERRORS or NO_WARNINGS. Every other property skips this check.
		if ("team.udeploy.triggerPolicy".equals(name) && !UDeployConfigurationElement.TriggerPolicy.ALWAYS.toString().equals(value) &&
				!UDeployConfigurationElement.TriggerPolicy.NO_ERRORS.toString().equals(value) &&
				!UDeployConfigurationElement.TriggerPolicy.NO_WARNINGS.toString().equals(value))   {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTTRIGGER, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
			return(false);
		}

		// The password type accepts only the empty string, "PASSWORD" or "PASSWORD_FILE". The
		// comparison is case-sensitive, so "password" fails.
		if ("team.udeploy.passwordType".equals(name) && !"".equals(value) && !"PASSWORD".equals(value) &&
				!"PASSWORD_FILE".equals(value))   {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTPWTYPE, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);
			return(false);
		}

		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(name) });

		return (true);
	}

	// BuildDefinitionProperty specific settings

	public final IBuildPropertyKindEnumeration.Kind getKindEnum()       { return kindEnum; }

	// UCDPConfig specific settings

	public final String getAlias()		  { return BuildConfigurationDetailsUcdp.getAlias().get(name);   }
	public final String getDefault()      { return BuildConfigurationDetailsUcdp.getDefaults().get(name);}
	public final String getElement()      { return BuildConfigurationDetailsUcdp.getElement().get(name); }
	/**
	 * Calls getKind(null) on the kind entry stored for the current name, so it is meant for a name
	 * already accepted by validateName.
	 */
	public final String getKind()         { return BuildConfigurationDetailsUcdp.getKind().get(name).getKind(null);}

	/**
	 * Constant element id, the same for every UCDP property, whatever its name.
	 */
	public final String getElementId()    { return "com.ibm.team.build.udeploy"; }

	public final Boolean isVisible()      { return BuildConfigurationDetailsUcdp.getVisible().get(name); }
	public final Boolean isInclude()      { return BuildConfigurationDetailsUcdp.getInclude().get(name); }
	public final Boolean isOverride()     { return override; }

	// AbstractBuildDefinitionConfig execution settings

	public final void setDebugger(IDebugger dbg) { super.setDebugger(dbg); this.dbg = dbg; }

	// BuildPropertyUcdp specific settings

	public final String getName()         { return name; }

	/**
	 * Logs through dbg, so setDebugger must have been called before Ant sets any attribute.
	 */
	public final void setName(String name) {
		this.name = name;

		if (dbg.isFlow())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), this.name });

	}

	public final String getValue()         { return value; }

	public final void setValue(String value) {
		this.value = value;

		if (dbg.isFlow())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), this.value });

	}

	public final Boolean getOverride()    { return override; }

	public final void setOverride(Boolean override) {
		this.override = override;

		if (dbg.isFlow())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), Boolean.toString(this.override) });
	}

	// support for internal ANT property reference expansion

    public void addText(String text) {
    		// Ant passes the element's nested text here. replaceProperties expands references
    		// against the project's properties, and the result replaces value instead of being
    		// appended, so whichever of setValue or addText runs last decides the value.
    		value = project.replaceProperties(text);

    		if (dbg.isFlow())
    			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), value });
    	}

}
