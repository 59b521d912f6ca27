/*
 * Copies one source field of a report into one target work item attribute, with subclasses
 * supplying the conversion (findValue) and the accuracy check (isAccurate). copy resolves the
 * target attribute and caches it per project area, skips internal or read-only attributes except
 * state, resolution, creation date and resolution date, then picks a target value id. That id
 * comes from an explicit value mapping, a workflow name lookup for state and resolution, or the
 * raw source text. copy stores the converted value and returns a localized note when the
 * conversion was not accurate, while shortenValue trims text to the cached attribute type's length
 * limit.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class SimpleMapper extends AttributeMapper {

	/**
	 * Cached target attribute, resolved again whenever a work item from another project area
	 * arrives; getAttribute and shortenValue read it, so they see null until copy has resolved it.
	 */
	private IAttribute fAttribute;

	public SimpleMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	/**
	 * Turns the chosen target value id into the object stored on the work item.
	 */
	protected abstract Object findValue(String valueId);
	/**
	 * Returning false makes copy return a note that quotes the original source value.
	 */
	protected abstract boolean isAccurate(ValueMapping valueMapping, String valueId);
	
	protected IAttribute getAttribute() {
		return fAttribute;
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		// The cache is keyed only by project area, so consecutive work items from the same area
		// reuse one resolved attribute.
		if (fAttribute == null || !fAttribute.getProjectArea().sameItemId(workItem.getProjectArea()))
			fAttribute = getAttributeMapping().resolveTargetAttribute(workItem.getProjectArea(), monitor);
		if (fAttribute == null)
			return null;
		boolean isState = WorkItemAttributes.getAttributeId(WorkItemAttributes.STATE).equals(fAttribute.getIdentifier());
		boolean isResolution = WorkItemAttributes.getAttributeId(WorkItemAttributes.RESOLUTION).equals(fAttribute.getIdentifier());
		boolean isCreationDate = WorkItemAttributes.getAttributeId(WorkItemAttributes.CREATION_DATE).equals(fAttribute.getIdentifier());
		boolean isResolutionDate = WorkItemAttributes.getAttributeId(WorkItemAttributes.RESOLUTION_DATE).equals(fAttribute.getIdentifier());
		// Internal or read-only attributes are skipped, except the four built-in attributes tested
		// above, which are still written.
		if (!isState && !isResolution && !isCreationDate && !isResolutionDate && (fAttribute.isInternal() || fAttribute.isReadOnly()))
			return null;
		String sourceValue = data.getString(getAttributeMapping().getSourceId());
		// A missing source field leaves the work item untouched, while an empty string still goes
		// through findValue.
		if (sourceValue == null)
			return null;
		ValueMapping valueMapping = getValueMapping(sourceValue);
		String targetValueId;
		// An explicit value mapping wins over the workflow lookup, so mapped state or resolution
		// values skip the name search.
		if (valueMapping != null)
			targetValueId = valueMapping.getTargetId();
		else if (isState)
			targetValueId = findValueForState(workItem, sourceValue, monitor);
		else if (isResolution)
			targetValueId = findValueForResolution(workItem, sourceValue, monitor);
		else
			targetValueId = sourceValue;
		Object targetValue = findValue(targetValueId);
		// The attribute is added as a custom attribute first when the work item does not have it
		// yet.
		if (!workItem.hasAttribute(fAttribute))
			workItem.addCustomAttribute(fAttribute);
		workItem.setValue(fAttribute, targetValue);
		// Accuracy is judged on the target value id, but the message reports the source value.
		if (!isAccurate(valueMapping, targetValueId))
			return XMLString.createFromPlainText(NLS.bind(Messages.getString(localization, "EnumerationMapper_ATTRIBUTE_WAS_VALUE"), fAttribute.getDisplayName(), new Object[] { sourceValue })); //$NON-NLS-1$
		else
			return null;
	}

	/**
	 * Returns the state identifier whose display name equals the source text exactly
	 * (case-sensitive); with no match or no workflow info the source text is returned unchanged.
	 */
	private String findValueForState(IWorkItem item, String sourceValue, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkflowInfo workFlowInfo = getWorkFlowInfo(item, monitor);
		if (workFlowInfo != null) {
			for (Identifier<IState> state : workFlowInfo.getAllStateIds()) {
				String name = workFlowInfo.getStateName(state);
				if (name.equals(sourceValue))
					return state.getStringIdentifier();
			}
			return sourceValue;
		} else {
			return sourceValue;
		}
	}

	/**
	 * Same lookup as for states, matching resolution display names to resolution identifiers.
	 */
	private String findValueForResolution(IWorkItem item, String sourceValue, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkflowInfo workFlowInfo = getWorkFlowInfo(item, monitor);
		if (workFlowInfo != null) {
			for (Identifier<IResolution> resolution : workFlowInfo.getAllResolutionIds()) {
				String name = workFlowInfo.getResolutionName(resolution);
				if (name.equals(sourceValue))
					return resolution.getStringIdentifier();
			}
			return sourceValue;
		} else {
			return sourceValue;
		}
	}

	/**
	 * Expects the work item's origin to be a team repository; tries the cached workflow info first
	 * and fetches it through the monitor only when none is cached.
	 */
	private IWorkflowInfo getWorkFlowInfo(IWorkItem item, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) item.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		IWorkflowInfo workFlowInfo = workItemClient.findCachedWorkflowInfo(item);
		if (workFlowInfo == null) {
			workFlowInfo = workItemClient.findWorkflowInfo(item, monitor);
		}
		return workFlowInfo;
	}
	
	/**
	 * Limits by type: smallString to 250, mediumString and mediumHtml to 1000, string and html to
	 * 32768; any other type, or no resolved attribute, returns the value unchanged.
	 */
	protected String shortenValue(String value) {
		String attributeType = fAttribute != null ? fAttribute.getAttributeType() : null;
		if ("smallString".equals(attributeType)) //$NON-NLS-1$
			return Utils.shorten(value, 250);
		else if ("mediumString".equals(attributeType) || "mediumHtml".equals(attributeType)) //$NON-NLS-1$ //$NON-NLS-2$
			return Utils.shorten(value, 1000);
		else if ("string".equals(attributeType) || "html".equals(attributeType)) //$NON-NLS-1$ //$NON-NLS-2$
			return Utils.shorten(value, 32768);
		else
			return value;
	}

}
