/*
 * Base for mappers that carry one Bugzilla report attribute into a work item, holding both the
 * per-attribute mapping and the mapping for its attribute type. Subclasses do the transfer in
 * copy, and the value lookup and value recording below read or update those two mappings.
 * getValueMapping prefers the attribute mapping over the type mapping and an exact value over the
 * "*" wildcard, while record notes each source value seen in a report.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AttributeMapper {

	/**
	 * Wildcard source value, used as a fallback when no mapping exists for the exact value.
	 */
	private static final String ALL = "*"; //$NON-NLS-1$

	private BugzillaMapping.AttributeMapping fAttributeMapping;

	private BugzillaMapping.AttributeTypeMapping fAttributeTypeMapping;

	public AttributeMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		fAttributeMapping = attributeMapping;
		fAttributeTypeMapping = attributeTypeMapping;
	}

	public abstract XMLString copy(IWorkItem workItem, ReportData reportData, boolean isUpdate,
			LocalizationContext localizationContext, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	public BugzillaMapping.AttributeMapping getAttributeMapping() {
		return fAttributeMapping;
	}

	public BugzillaMapping.AttributeTypeMapping getAttributeTypeMapping() {
		return fAttributeTypeMapping;
	}

	/**
	 * Tries four lookups and returns the first non-null one, or null if all miss. For source value
	 * "P1", the order is attribute "P1", type "P1", attribute "*", then type "*".
	 */
	public BugzillaMapping.ValueMapping getValueMapping(String sourceValue) {
		BugzillaMapping.ValueMapping valueMapping = getAttributeMapping().getValueMapping(sourceValue);
		if (valueMapping != null) {
			return valueMapping;
		}
		valueMapping = getAttributeTypeMapping().getValueMapping(sourceValue);
		if (valueMapping != null) {
			return valueMapping;
		}
		valueMapping = getAttributeMapping().getValueMapping(ALL);
		if (valueMapping != null) {
			return valueMapping;
		}
		return getAttributeTypeMapping().getValueMapping(ALL);
	}

	public void record(ReportData reportData, IProgressMonitor monitor) {
		String sourceValueId = reportData.getString(getAttributeMapping().getSourceId());
		// A report without this attribute records nothing.
		if (sourceValueId == null) {
			return;
		}
		String targetId = getAttributeMapping().getTargetId();
		// The value is recorded on the type mapping only when that mapping has a non-empty target
		// id and this attribute does not target state or resolution; otherwise it is recorded on
		// the attribute mapping itself.
		if (fAttributeTypeMapping.getTargetId().length() > 0 &&
				!WorkItemAttributes.STATE.getStringIdentifier().equals(targetId) && !WorkItemAttributes.RESOLUTION.getStringIdentifier().equals(targetId)) {
			fAttributeTypeMapping.recordValueMapping(sourceValueId);
		} else {
			fAttributeMapping.recordValueMapping(sourceValueId);
		}
	}

}
