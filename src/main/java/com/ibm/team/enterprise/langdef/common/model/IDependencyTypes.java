/*
 * A list of dependency type strings together with a level.
 */
package com.ibm.team.enterprise.langdef.common.model;

import java.util.List;

public interface IDependencyTypes {
	
	/**
	 * setLevel takes any int, and these three constants name the values all, none and partial.
	 */
	static final int DEPENDENCY_TYPES_LEVEL_ALL  = 0;
	static final int DEPENDENCY_TYPES_LEVEL_NONE = 1;
	static final int DEPENDENCY_TYPES_LEVEL_PARTIAL = 2;
	
	List<IStringHelper> getTypes();

	int getLevel();

	void setLevel(int level);
}
