/*
 * Defines the contract for one build engine property: its name, value, description, kind, label
 * and override flags are read and written through paired getters and setters. validateName and
 * validateValue each check the property against an IBuildEngineDataCollector and return the
 * outcome as a boolean. The kind is carried both as a plain string (getKind, setKind) and as an
 * enumerated value (getKindEnum), and the isKind methods each answer for a single kind.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.IDebugger;

public interface IBuildEngineProperty {

	public boolean validateName(IBuildEngineDataCollector dataCollector);

	public boolean validateValue(IBuildEngineDataCollector dataCollector);

	/**
	 * Returns the kind as an IBuildEnginePropertyKindEnumeration.Kind value rather than the raw
	 * string that getKind and setKind carry.
	 */
	public IBuildEnginePropertyKindEnumeration.Kind getKindEnum();

	public String getAlias();

	public String getDefault();

	public String getElement();

	public String getException();

	public String getSeparator();

	/**
	 * These methods return a boxed Boolean, which by its type may be null, so a caller that
	 * unboxes the result into a boolean must allow for that case.
	 */
	public Boolean isVisible();

	public Boolean isInclude();

	public Boolean isRequired();

	public Boolean isGenericEditAllowed();

	public Boolean isWellKnown();

	public Boolean isScheduleOverride();

	public Boolean isOverride();

	public Boolean isKindBoolean();

	public Boolean isKindBuild();

	public Boolean isKindBuildResult();

	public Boolean isKindComponent();

	public Boolean isKindCustom();

	public Boolean isKindDataset();

	public Boolean isKindInteger();

	public Boolean isKindLanguage();

	public Boolean isKindLibrary();

	public Boolean isKindLibraryList();

	public Boolean isKindNotDefinable();

	public Boolean isKindNotSupported();

	public Boolean isKindSearchPath();

	public Boolean isKindStream();

	public Boolean isKindString();

	public Boolean isKindTimestamp();

	public Boolean isKindTranslator();

	public Boolean isKindWorkitem();

	public Boolean isKindWorkspace();

	public void setDebugger(IDebugger debugger);

	public String getName();

	public void setName(String name);

	public String getValue();

	public void setValue(String value);

	public String getDescription();

	public void setDescription(String description);

	public String getKind();

	public void setKind(String kind);

	public String getLabel();

	public void setLabel(String label);

	public Boolean getRequired();

	public void setRequired(Boolean required);

	public Boolean getGenericEditAllowed();

	public void setGenericEditAllowed(Boolean genericEditAllowed);

	public Boolean getWellKnown();

	public void setWellKnown(Boolean wellKnown);

	public Boolean getScheduleOverride();

	public void setScheduleOverride(Boolean scheduleOverride);

	public Boolean getOverride();

	public void setOverride(Boolean override);

	public Boolean getAsis();

	public void setAsis(Boolean asis);

}
