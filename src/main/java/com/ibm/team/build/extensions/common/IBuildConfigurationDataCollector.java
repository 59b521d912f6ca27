/*
 * Entries are added as IBuildDefinitionConfigType but read back as a list of T.
 */
package com.ibm.team.build.extensions.common;

import java.util.List;

public interface IBuildConfigurationDataCollector<T> {

	public List<T> getDataTypeInstances();
	public void addDataTypeInstance(IBuildDefinitionConfigType dtEntry);
}
