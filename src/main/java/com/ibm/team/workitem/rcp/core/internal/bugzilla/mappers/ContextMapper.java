/*
 * Reads the attribute's report value, parses it as a UUID and sets it as the work item's context
 * id. On every path that returns, copy returns null, so it never produces an XMLString.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContextMapper extends AttributeMapper {

	public ContextMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData reportData, boolean isUpdate,
			LocalizationContext localizationContext, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		String context = reportData.getString(getAttributeMapping().getSourceId());
		// A missing or empty value leaves the work item's context id as it was.
		if (context == null || context.length() == 0) {
			return null;
		}
		try {
			UUID contextId = UUID.valueOf(context);
			workItem.setContextId(contextId);
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
