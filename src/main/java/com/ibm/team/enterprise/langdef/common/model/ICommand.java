/*
 * Model of a build command: name, description, default options, DD name list, maximum return code
 * and owning project area, plus lists of concatenation URIs, DD allocation URIs and special types.
 */
package com.ibm.team.enterprise.langdef.common.model;

import java.util.List;

public interface ICommand {

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	String getProjectAreaUUID();

	void setProjectArea(String projectArea);
	
	String getDefaultOptions();

	void setDefaultOptions(String defaultOptions);

	/**
	 * The list-valued properties have only getters in this interface.
	 */
	List<String> getConcatenationURIs();

	List<String> getDDAllocationURIs();

	void setDdnamelist(String ddnamelist);

	String getDdnamelist();

	void setMaxRC(int maxRC);
	
	int getMaxRC();

	List<IStringHelper> getSpecialTypes();
	
}
