package com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.util.BuildEngineConfigurationProperty;

/**
 * Class to implement the build engine configuration properties.
 *
 */
public class BuildEngineConfigurationPropertyBorc
extends BuildEngineConfigurationProperty implements IBuildEngineProperty {

	/** Debugger. */
	private IDebugger dbg;

	/** Class name. */
	private final String simpleName;

	/** The name of the property. */
	private String name;

	/** The value of the property. */
	private String value;

	/** Flag of whether it is overridden property or not. */
	private Boolean override = false;

	/**
	 * Constructor to be used when name and debugger are set.
	 * 
	 * @param name Property name.
	 * @param dbg Debugger.
	 */
	public BuildEngineConfigurationPropertyBorc(String name, IDebugger dbg) {
		this.name = name;
		this.dbg = dbg;
		simpleName = this.getClass().getSimpleName();
	}

	/**
	 * Constructor.
	 */
	public BuildEngineConfigurationPropertyBorc() {
		// The debugger stays null here, so setDebugger must run before validateName, validateValue
		// or any setter.
		simpleName = this.getClass().getSimpleName();
	}

	/** {@inheritDoc} */
	@Override
	public final boolean validateName(IBuildEngineDataCollector dataCollector) {
		// This is the only place kindEnum is assigned, so getKindEnum returns it only after
		// validateName has run. The collector is never read and the method always returns true.
		kindEnum = BuildEngineConfigurationDetailsBorc.getKind()
				.get(this.name);
		if (dbg.isDebug())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.name));
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean validateValue(IBuildEngineDataCollector dataCollector) {
		// Any earlier setValue is discarded here in favour of the table default. Callers that need
		// a specific value must set it after validation.
		value = getDefault();
		if (dbg.isDebug())
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.name));
		return true;
	}

	/** {@inheritDoc} */
	public final IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {
		return kindEnum;
	}

	/** {@inheritDoc} */
	public final String getAlias() {
		return BuildEngineConfigurationDetailsBorc.getAlias().get(this.name);
	}

	/** {@inheritDoc} */
	public final String getDefault() {
		return BuildEngineConfigurationDetailsBorc.getDefaults().get(this.name);
	}

	/** {@inheritDoc} */
	public final String getElement() {
		return BuildEngineConfigurationDetailsBorc.getElement().get(this.name);
	}

	/** {@inheritDoc} */
	public final String getKind() {
		// A name that is missing from the kind table makes this throw NullPointerException.
		return BuildEngineConfigurationDetailsBorc.getKind().get(this.name)
				.getKind(null);
	}

	/** {@inheritDoc} */
	public final Boolean isVisible() {
		return BuildEngineConfigurationDetailsBorc.getVisible().get(this.name);
	}

	/** {@inheritDoc} */
	public final Boolean isInclude() {
		return BuildEngineConfigurationDetailsBorc.getInclude().get(this.name);
	}

	/** {@inheritDoc} */
	public final Boolean isOverride() {
		return this.override;
	}

	/** {@inheritDoc} */
	@Override
	public final void setDebugger(IDebugger dbg) {
		super.setDebugger(dbg);
		this.dbg = dbg;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;
		// The debugger must be set before this call, or the flow check dereferences null.
		if (this.dbg.isFlow())
			Debug.inout(this.dbg, simpleName, new MethodName() {}.getName(),
					this.name);
	}

	/**
	 * @return the value
	 */
	public final String getValue() {
		return this.value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public final void setValue(String value) {
		this.value = value;
		if (this.dbg.isFlow())
			Debug.inout(this.dbg, simpleName, new MethodName() {}.getName(),
					this.value);
	}

	/**
	 * @return the override
	 */
	public final Boolean getOverride() {
		return this.override;
	}

	/**
	 * @param override
	 *            the override to set
	 */
	public final void setOverride(Boolean override) {
		this.override = override;
		// When flow tracing is on, override must not be null, because it is unboxed for the log.
		if (this.dbg.isFlow())
			Debug.inout(this.dbg, simpleName, new MethodName() {}.getName(),
					Boolean.toString(this.override.booleanValue()));
	}

}
