/*
 * Supplies tooltips for nodes of the build query tree. convertToDomainObject accepts any
 * BuildDomainQueryNode, and getGenerator then picks a generator by the node's concrete type: an
 * engine node yields its engine status record plus project area, a definition node yields its
 * build definition, and any other node yields its BuildQuery. Each branch goes through one of
 * three protected createHTMLGenerator overloads, which a subclass can override to change the
 * generator for one kind of node.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode;
import com.ibm.team.build.internal.ui.domain.BuildEngineQueryNode;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildDefinitionHTMLGenerator;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildEngineStatusRecordHTMLGenerator;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildQueryHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		Object result = null;
		if (object instanceof BuildDomainQueryNode)
			result = object;
		return result;
	}

	@Override
	protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
		HTMLGenerator generator = null;
		if (input instanceof BuildEngineQueryNode) {
			IBuildEngineStatusRecord buildEngineStatusRecord = ((BuildEngineQueryNode) input).getBuildEngineStatusRecord();
			IProjectAreaHandle projectAreaHandle = ((BuildEngineQueryNode) input).getProjectAreaHandle();
			generator = createHTMLGenerator(buildEngineStatusRecord, projectAreaHandle);
		} else if (input instanceof BuildDefinitionQueryNode) {
			final IBuildDefinition buildDefinition = ((BuildDefinitionQueryNode) input).getBuildDefinition();
			generator = createHTMLGenerator(buildDefinition);
		} else {
			// This cast relies on convertToDomainObject having let only BuildDomainQueryNode
			// inputs through; any other input would throw ClassCastException here.
			final BuildDomainQueryNode buildDomainQueryNode = ((BuildDomainQueryNode)input);
			generator = createHTMLGenerator(buildDomainQueryNode.getQuery());
		}
		return generator;
	}
	
	protected HTMLGenerator createHTMLGenerator(IBuildEngineStatusRecord buildEngineStatusRecord, IProjectAreaHandle projectAreaHandle) {
		// A null status record is rejected here before any generator is built, while a null
		// project area handle is passed on unchecked.
		ValidationHelper.validateNotNull("record", buildEngineStatusRecord); //$NON-NLS-1$
		return new BuildEngineStatusRecordHTMLGenerator(buildEngineStatusRecord, projectAreaHandle);
	}
	
	protected HTMLGenerator createHTMLGenerator(IBuildDefinition buildDefinition) {
		return new BuildDefinitionHTMLGenerator(buildDefinition);
	}
	
	protected HTMLGenerator createHTMLGenerator(BuildQuery buildDomainQueryNode) {
		return new BuildQueryHTMLGenerator(buildDomainQueryNode);
	}	

}
