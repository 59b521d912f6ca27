package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.Map;
import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A search path: where a build looks for dependencies.
 */
public interface ISearchPath extends ISystemDefinition, ISearchPathHandle {

	/**
	 * The item type of SearchPath items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("SearchPath", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	List<IStringHelper> getPath();

	Map<String, Object> getProperties();
}
