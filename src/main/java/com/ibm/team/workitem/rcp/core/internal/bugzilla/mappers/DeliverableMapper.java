/*
 * Copies a mapped report value into a work item's deliverable attribute, finding a deliverable by
 * name in the work item's project area or creating and saving one if none exists. The source
 * string is first passed through the value mapping, and the raw string is used when no mapping
 * applies. The resolved target attribute and the name-to-handle cache are kept between calls and
 * are dropped together when a work item from a different project area arrives. copy returns null
 * on every path.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeliverableMapper extends AttributeMapper {

	/**
	 * Target attribute for the current project area. It is null until the first successful
	 * resolve, and reset by invalidateCachedValues.
	 */
	private IAttribute fAttribute;
	
	/**
	 * Deliverable handles keyed by target name. They are valid only for the project area of
	 * fAttribute, so repeated names skip the repository lookup.
	 */
	private Map<String, IDeliverableHandle> fDeliverables = new HashMap<String, IDeliverableHandle>(); 
	
	public DeliverableMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}
	
	/**
	 * Invalidation runs before resolution, so an attribute or deliverable cached for another
	 * project area is never reused here. A null or empty target name leaves the work item
	 * untouched.
	 */
	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = workItem.getProjectArea();

		invalidateCachedValues(projectArea);

		if (fAttribute == null) {
			fAttribute = getAttributeMapping().resolveTargetAttribute(projectArea, monitor);
		}

		if (fAttribute == null) {
			return null;
		}

		// A null source with no value mapping yields a null target name, so nothing is set.
		String sourceName = data.getString(getAttributeMapping().getSourceId());
		String targetName = getTargetName(sourceName);
		if (targetName != null && targetName.length() != 0) {
			IDeliverableHandle deliverable = findOrCreateDeliverable(projectArea, targetName, monitor);
			// The attribute is added first when the work item does not carry it yet, so that
			// setValue has a slot to write to.
			if (!workItem.hasAttribute(fAttribute))
				workItem.addCustomAttribute(fAttribute);
			workItem.setValue(fAttribute, deliverable);
		}

		return null;
	}

	private void invalidateCachedValues(IProjectAreaHandle projectArea) {
		if (fAttribute != null) {
			// Cached values belong to another project area
			if (!fAttribute.getProjectArea().sameItemId(projectArea)) {
				fAttribute = null;
				fDeliverables.clear();
			}
		}
	}

	/**
	 * Example: source "Release 1" mapped to "R1" gives "R1", and an unmapped "Release 1" stays
	 * "Release 1".
	 */
	private String getTargetName(String sourceName) {
		String targetName;
		BugzillaMapping.ValueMapping valueMapping = getValueMapping(sourceName);
		if (valueMapping != null) {
			targetName = valueMapping.getTargetId();
		} else {
			targetName = sourceName;
		}
		return targetName;
	}

	/**
	 * Lookup order is cache, then repository by name, then create. Whichever handle results is
	 * cached, so a second call with the same name returns without repository access.
	 */
	private IDeliverableHandle findOrCreateDeliverable(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor) throws TeamRepositoryException {
		IDeliverableHandle deliverable = fDeliverables.get(name);
		if (deliverable != null) {
			return deliverable;
		}

		ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		IDeliverable item = workItemClient.findDeliverableByName(projectArea, name, IDeliverable.SMALL_PROFILE, monitor);
		if (item == null) {
			item = workItemClient.createDeliverable(projectArea, name, monitor);
			// The new deliverable is saved before its handle is cached, so later rows with the
			// same name reuse it instead of creating another.
			workItemClient.saveDeliverable(item, monitor);
		}
		deliverable = (IDeliverableHandle) item.getItemHandle();
		fDeliverables.put(name, deliverable);
		return deliverable;
	}

}
