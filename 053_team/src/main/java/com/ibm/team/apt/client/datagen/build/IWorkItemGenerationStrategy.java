/*
 * Configures work-item generation through chained setters: the project area, the hierarchy, the
 * link type, the work-item type id and any number of added attribute generators.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectArea;

public interface IWorkItemGenerationStrategy extends IDataGenerationStrategy {

	public IWorkItemGenerationStrategy projectArea(IProjectArea projectArea);

	public IWorkItemGenerationStrategy heirarchy(IHierarchy heirarchy);

	public IWorkItemGenerationStrategy linkType(IEndPointDescriptor linkType);

	public IWorkItemGenerationStrategy addAttributeGenerator(IAttributeGenerator attribPair);

	public IWorkItemGenerationStrategy type(String workItemTypeId);

}
