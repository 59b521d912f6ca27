/*
 * Writes one attribute value into a given work-item builder.
 */
package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;

public interface IAttributeGenerator {

	public void setAttribute(WorkItemBuilder workItemBuilder);
	
}
