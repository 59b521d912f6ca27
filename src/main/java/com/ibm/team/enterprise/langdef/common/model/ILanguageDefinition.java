/*
 * Model of a language definition: name, description, language code and owning project area, plus
 * three lists, one of translators and two of scanner strings.
 */
package com.ibm.team.enterprise.langdef.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.List;

public interface ILanguageDefinition {

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract IProjectAreaHandle getProjectArea();

	public abstract void setProjectArea(IProjectAreaHandle projectArea);

	public abstract String getLanguageCode();

	public abstract void setLanguageCode(String languageCode);

	/**
	 * Translators are command entries, so each one carries a kind, a value and a dependency-types
	 * URI.
	 */
	public abstract List<ICommandEntry> getTranslators();

	public abstract List<IStringHelper> getMetadataScanners();

	public abstract List<IStringHelper> getSourceCodeDataScanners();

}
