/*
 * Holds one build property given as a nested Ant element, with name, value and override, and
 * validates it against the per-name catalogue in BuildConfigurationDetailsOrcb. Setters and
 * addText fill the fields. validateName checks the name, sets the inherited kindEnum from the
 * catalogue and records this object in the data collector, and validateValue then checks the
 * value. setDebugger has to come first, because every setter and check uses dbg.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.type;

import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.type.AbstractBuildDefinitionConfigType;
import com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigOrcbData;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util.BuildConfigurationDetailsOrcb;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

public class CreateBuildDefinitionConfigOrcbType extends AbstractBuildDefinitionConfigType
	implements IBuildDefinitionProperty
{
	private IDebugger			dbg;
	private final String		simpleName;
	private final Project 		project;
    /**
     * Message text naming this property type, bound as the first argument of every log message.
     */
    private static final String rule = Messages.CBD_TYPE_ORCBBUILDPROPERTY;

	private String		        name;
	private String		        value;
	/**
	 * False unless the build file sets it. Only true lets a name that the catalogue marks not
	 * visible through validation.
	 */
	private Boolean     		override = false;

	public CreateBuildDefinitionConfigOrcbType(final Project project)
	{
		// Class name cached for use as the caller in Debug.inout traces.
		simpleName      = this.getClass().getSimpleName();
		this.project	= project;
	}

	@Override
	public final boolean validateName(IBuildDefinitionDataCollector dataCollector)
	{
		// Throws ClassCastException for any collector other than the Orcb one, before any check
		// runs.
		final CreateBuildDefinitionConfigOrcbData dataCollectorOrcb = (CreateBuildDefinitionConfigOrcbData) dataCollector;

		// Each check below logs one message and returns false on failure. Nothing is recorded
		// unless all checks pass.
		if (name == null || name.equals(""))
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NONBLANK,
							 rule),
							 													0);
			return false;
		}
		// Unexpanded property references are refused. For example, "${name}" stops here.
		if (name.startsWith("${") || name.startsWith("${{"))
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_PROPERTY,
							 rule,
						     LogString.valueOf(name)),
						     												0);
			return false;
		}
		// Whitespace at any position fails. For example, "my prop" is rejected.
		final Pattern p = Pattern.compile("\\s");
		final Matcher m = p.matcher(name);
		if (m.find())
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_WHITESPC,
							 rule,
							 LogString.valueOf(name)),
							 													0);
			return false;
		}
		if (!BuildConfigurationDetailsOrcb.getName().contains(name))
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTFOUND,
							 rule,
							 LogString.valueOf(name)),
							 													0);
			return false;
		}
		// kindEnum is set here only for a catalogue name, and getKindEnum returns it afterwards.
		kindEnum = BuildConfigurationDetailsOrcb.getKind().get(name);
		if (isKindNotDefinable())
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTRSRVD,
							 rule,
							 LogString.valueOf(name)),
							 													0);
			return false;
		}
		if (isKindNotSupported())
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_NOTVALID,
							 rule,
							 LogString.valueOf(name)),
							 													0);
			return false;
		}
		// Rejects when the name is not visible and override is false. Setting override to true
		// lets the same name through.
		if (! isVisible() & ! isOverride())
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_NAME_INTERNAL,
							 rule,
							 LogString.valueOf(name)),
							 													0);
			return false;
		}
		// Records this object under its name in the collector's specified-property map.
		dataCollectorOrcb.getPropertySpecified().put(name, this);
		if (dbg.isDebug())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));

		return true;
	}

	@Override
	public final boolean validateValue(IBuildDefinitionDataCollector dataCollector)
	{
		// An empty string is not null, so it passes this check.
		if (value == null)
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NONNULL,
							 rule,
							 LogString.valueOf(name)),
																				0);
			return false;
		}
		// Format checks exist only for boolean and integer kinds; other kinds accept any non-null
		// value.
		if (isKindBoolean()
		&& ! Verification.isTrueFalseEmpty(value))
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN,
							 rule,
							 LogString.valueOf(name),
							 LogString.valueOf(value)),
																				0);
			return false;
		}
		if (isKindInteger()
		&& ! Numerics.isInteger(value))
		{
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_VALUE_NOTINTEGER,
							 rule,
							 LogString.valueOf(name),
							 LogString.valueOf(value)),
																				0);
			return false;
		}
		if (dbg.isDebug())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(name));

        return true;
	}

	public final IBuildPropertyKindEnumeration.Kind getKindEnum ()
	{
		return kindEnum;
	}

	/**
	 * These getters look up the current name in catalogue maps, so changing the name changes what
	 * they return.
	 */
	public final String getAlias()
	{
		return BuildConfigurationDetailsOrcb.getAlias().get(name);
	}

	public final String getDefault()
	{
		return BuildConfigurationDetailsOrcb.getDefaults().get(name);
	}

	public final String getElement()
	{
		return BuildConfigurationDetailsOrcb.getElement().get(name);
	}

	public final String getKind()
	{
		// Dereferences the catalogue kind directly, so it needs a name the catalogue lists.
		return BuildConfigurationDetailsOrcb.getKind().get(name).getKind(null);
	}

	public final String getElementId()
	{
		// Same fixed element id for every property of this type.
		return "com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"; //$NON-NLS-1$
	}

	public final Boolean isVisible()
	{
		return BuildConfigurationDetailsOrcb.getVisible().get(name);
	}

	public final Boolean isInclude()
	{
		return BuildConfigurationDetailsOrcb.getInclude().get(name);
	}

	public final Boolean isOverride()
	{
		return override;
	}

	@Override
	public final void setDebugger(final IDebugger dbg)
	{
		// The base class and this class share one debugger.
		super.setDebugger(dbg);
		this.dbg = dbg;
	}

	public final String getName ()
	{
		return name;
	}

	public final void setName (final String name)
	{
		this.name = name;
		if (dbg.isFlow())	Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.name);
	}
	public final String getValue ()
	{
		return value;
	}

	@Override
	public final void setValue (final String value)
	{
		this.value = value;
		if (dbg.isFlow())	Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.value);
	}

	public final Boolean getOverride ()
	{
		return override;
	}

	public final void setOverride (final Boolean override)
	{
		this.override = override;
		if (dbg.isFlow())	Debug.inout(dbg, simpleName, new MethodName() {}.getName(), Boolean.toString(this.override));
	}

	public void addText(String text)
	{
		// The value is the element text with ${...} expanded by the Ant project. For example,
		// "${dir}/x" with dir=/a becomes "/a/x". A later call overwrites the value instead of
		// appending to it.
		this.value = project.replaceProperties(text);
		if (dbg.isFlow())	Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.value);
	}

}
