/*
 * Appends configured tags to each work item linked to a promotion operation. execute chooses the
 * tag string the same way the comment participant chooses its text. It uses the buildDefinition
 * element under the first configuration child whose uuid matches the operation's build definition,
 * or else the first one carrying a default attribute, and reads the value of its tags child.
 * TagParser splits the string, the parts are added to each resolved work item's existing tags, and
 * each item is saved on its own.
 */
package com.ibm.team.enterprise.internal.process.participants;

import com.ibm.team.enterprise.internal.process.common.TagParser;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adds tags to the related work items of the operation.
 * @see IOperationParticipant
 * @see ModifyWorkItemStateParticipant
 */
public class AddWorkItemTagsParticipant  extends AbstractPromotionParticipant  implements IOperationParticipant {

	protected void execute(final AdvisableOperation operation, final IProcessConfigurationElement participantConfig,
			final IParticipantInfoCollector collector, final IAdditionalProcessDataParameter param,
			final IProgressMonitor monitor) throws TeamRepositoryException {
		// get the build definition UUID value
		String buildUUID = param.getBuildDefinition().getItemId().getUuidValue();

		// get the tags from the configuration, if any
		String tags = null;
		// A missing configuration, or one without children, is accepted here and yields an empty
		// tag string instead of failing.
		if(participantConfig!=null && participantConfig.getChildren().length!=0) {
			IProcessConfigurationElement modifyWorkItemStateConfig = participantConfig.getChildren()[0];
			// go through all <buildDefinition> elements to get the tags for the matching build definition
			IProcessConfigurationElement[] buildDefinitionConfigs = modifyWorkItemStateConfig.getChildren();
			// get the matching buildDefinition element
			IProcessConfigurationElement buildDefinitionConfig = getConfiguration(buildUUID, buildDefinitionConfigs);
			// Falls back to the default entry. If there is none either, getTagsInConfiguration
			// receives null and returns an empty string.
			if (buildDefinitionConfig == null) {
				buildDefinitionConfig = getDefaultConfiguration(buildDefinitionConfigs); // get the default buildDefinition
																							// element
			}
			tags = getTagsInConfiguration(buildDefinitionConfig); // get the tags from the <tags> element
		} else {
			tags = "";
		}

		IWorkItemServer workItemService = (IWorkItemServer) this.getService(IWorkItemServer.class);
		IWorkItemHandle[] workItemHandles = param.getWorkItems();
		// All handles are resolved in one call, with the full profile, before any item is
		// modified.
		List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(Arrays.asList(workItemHandles),
				IWorkItem.FULL_PROFILE, null);
		for (IWorkItem workItem : workItems) {
			addWorkItemTags(workItem, tags, workItemService);
		}
	}

	/**
	 * A TeamRepositoryException while saving one item ends only that item's update; the loop in
	 * execute continues with the next item.
	 */
	private void addWorkItemTags(IWorkItem workItem, String newTags, IWorkItemServer workItemService) {
		try {
			IWorkItem workingCopy = (IWorkItem) workItem.getWorkingCopy();

			// The existing tag list is extended and written back, so tags already on the item stay
			// and the parsed ones are appended after them.
			List<String> tags = workingCopy.getTags2();
			tags.addAll(TagParser.toList(newTags));
			workingCopy.setTags2(tags);
			workItemService.saveWorkItem2(workingCopy, null, null);
		} catch (TeamRepositoryException e) {
			return;
		}
	}

	/**
	 * Picks the first buildDefinition with any default attribute, whatever its value.
	 */
	private IProcessConfigurationElement getDefaultConfiguration(IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			if (buildDefinitionElement.getName().equals("buildDefinition")
					&& buildDefinitionElement.getAttribute("default") != null) {
				return buildDefinitionElement;
			}
		}

		return null;
	}

	/**
	 * Returns the first non-default buildDefinition, in document order, whose uuid attribute
	 * equals buildUUID; returns null when none matches.
	 */
	private IProcessConfigurationElement getConfiguration(String buildUUID,
			IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			// not a default build definition
			if (buildDefinitionElement.getName().equals("buildDefinition")
					&& buildDefinitionElement.getAttribute("default") == null) {
				if (buildDefinitionElement.getAttribute("uuid").equals(buildUUID)) {
					return buildDefinitionElement;
				}
			}
		}

		return null;
	}

	/**
	 * Only the first tags child counts, and a buildDefinition without one contributes no tags.
	 */
	private String getTagsInConfiguration(IProcessConfigurationElement buildDefinitionElement) {
		if (buildDefinitionElement == null) {
			return "";
		}
		for (IProcessConfigurationElement tagsElement : buildDefinitionElement.getChildren()) {
			if (tagsElement.getName().equals("tags")) {
				return tagsElement.getAttribute("value");
			}
		}
		return "";
	}

}
