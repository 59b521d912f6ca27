/*
 * Declares the accessors of an auditable enterprise configuration item: name, description, project
 * area, code page, national characters, a properties map and a default-item flag. Each attribute
 * also has an unset and isSet pair, and @Override marks members that a supertype declares as well.
 */
package com.ibm.team.enterprise.internal.common.common.model;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.util.Map;

public interface EnterpriseConfiguration extends Auditable, EnterpriseConfigurationHandle, IEnterpriseConfiguration {
	@Override
	String getName();

	@Override
	void setName(String value);

	void unsetName();

	boolean isSetName();

	@Override
	String getDescription();

	@Override
	void setDescription(String value);

	void unsetDescription();

	boolean isSetDescription();

	@Override
	IProjectAreaHandle getProjectArea();

	@Override
	void setProjectArea(IProjectAreaHandle value);

	void unsetProjectArea();

	boolean isSetProjectArea();

	@Override
	CodePage getCodePage();

	@Override
	void setCodePage(CodePage value);

	void unsetCodePage();

	boolean isSetCodePage();

	@Override
	String getNationalCharacters();

	@Override
	void setNationalCharacters(String value);

	void unsetNationalCharacters();

	boolean isSetNationalCharacters();

	/**
	 * Properties has no setter here, and the Map is returned raw, so the compiler does not check
	 * its key and value types.
	 */
	Map getProperties();

	void unsetProperties();

	boolean isSetProperties();

	@Override
	boolean isDefaultItem();

	@Override
	void setDefaultItem(boolean value);

	void unsetDefaultItem();

	boolean isSetDefaultItem();

}
