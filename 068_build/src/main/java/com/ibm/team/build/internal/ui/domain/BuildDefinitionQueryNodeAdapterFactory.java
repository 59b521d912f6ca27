/*
 * Adapts a BuildDefinitionQueryNode to an IBuildDefinitionStatusRecord by building a new record
 * from the node's definition and the name of its status on every request; any other object or
 * adapter type gets null.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter Factory for BuildDefinitionQueryNode.
 * 
 */
@SuppressWarnings("unchecked")
public class BuildDefinitionQueryNodeAdapterFactory implements IAdapterFactory {

	/**
	 * This is the single adapter type the factory advertises, and it matches the one type
	 * getAdapter handles.
	 */
	private static final Class[] fSupportedTypes = new Class[] { IBuildDefinitionStatusRecord.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof BuildDefinitionQueryNode) {
			BuildDefinitionQueryNode node = (BuildDefinitionQueryNode) adaptableObject;
			if (adapterType == IBuildDefinitionStatusRecord.class) {
				BuildDefinitionStatusRecord record = DtoFactory.eINSTANCE.createBuildDefinitionStatusRecord();
				record.setInternalBuildDefinition(node.getBuildDefinition());
				// The status is stored by its enum constant name rather than as a BuildStatus.
				record.setLastCompletedBuildStatus(node.getStatus().name());
				return record;
			}
		}
		return null;

	}

	public Class[] getAdapterList() {
		return fSupportedTypes;
	}

}
