/*
 * Adds one comment to each work item linked to a promotion operation. execute picks the comment
 * text from the participant configuration. It looks under the first child element for a
 * buildDefinition element whose uuid equals the operation's build definition, falls back to the
 * first buildDefinition marked default, and reads the value of its comment child. It then resolves
 * all of the parameter's work item handles and saves the comment on each one through
 * saveWorkItemComment.
 */
package com.ibm.team.enterprise.internal.process.participants;

import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AddWorkItemCommentParticipant extends AbstractPromotionParticipant  implements IOperationParticipant {

	protected void execute(final AdvisableOperation operation, final IProcessConfigurationElement participantConfig,
			final IParticipantInfoCollector collector, final IAdditionalProcessDataParameter param,
			final IProgressMonitor monitor) throws TeamRepositoryException {
		// get the build definition UUID value
		String buildUUID = param.getBuildDefinition().getItemId().getUuidValue();

		// get the first child configuration element
		IProcessConfigurationElement modifyWorkItemStateConfig = participantConfig.getChildren()[0];
		// go through all <buildDefinition> elements to get the comment for the matching build definition
		IProcessConfigurationElement[] buildDefinitionConfigs = modifyWorkItemStateConfig.getChildren();
		// Only non-default entries are matched here, so an element that has both a default
		// attribute and a matching uuid is reached only through the fallback below.
		IProcessConfigurationElement buildDefinitionConfig = getConfiguration(buildUUID, buildDefinitionConfigs); // get the
																													// matching
																													// buildDefinition
																													// element
		if (buildDefinitionConfig == null) {
			// Example: the entries are uuid=_A and default=true, and the build uuid is _B. Nothing
			// matches _A, so the default entry's comment is used. The result stays null when
			// neither kind of entry exists.
			buildDefinitionConfig = getDefaultConfiguration(buildDefinitionConfigs); // get the default buildDefinition
																						// element
		}
		// A null element, or one without a comment child, gives an empty string, and that empty
		// string is still posted as a comment.
		String commentString = getCommentInConfiguration(buildDefinitionConfig); // get the comment from the <comment>
																					// element

		IWorkItemServer workItemService = (IWorkItemServer) this.getService(IWorkItemServer.class);
		IWorkItemHandle[] workItemHandles = param.getWorkItems();
		// All handles are resolved together with the full profile before any item is changed.
		List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(Arrays.asList(workItemHandles),
				IWorkItem.FULL_PROFILE, null);
		for (IWorkItem workItem : workItems) {
			saveWorkItemComment(workItem, commentString, workItemService);
		}
	}

	/**
	 * Each item is saved separately. A TeamRepositoryException on one item drops only that item's
	 * comment, and the loop in execute goes on with the rest.
	 */
	private void saveWorkItemComment(IWorkItem workItem, String commentString, IWorkItemServer workItemService) {
		try {
			IWorkItem workingCopy = (IWorkItem) workItem.getWorkingCopy();
			// The comment is authored by this service's authenticated contributor, and its text is
			// stored as plain text, not as markup.
			IComment comment = workingCopy.getComments().createComment(this.getAuthenticatedContributor(),
					XMLString.createFromPlainText(commentString));
			workingCopy.getComments().append(comment);
			workItemService.saveWorkItem2(workingCopy, null, null);
		} catch (TeamRepositoryException e) {
			return;
		}

	}

	/**
	 * Returns the first buildDefinition element that has a default attribute at all. The
	 * attribute's value is not inspected, so default=false also counts.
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
	 * Scans in document order and returns the first non-default buildDefinition whose uuid
	 * attribute equals buildUUID exactly, or null when none does.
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
	 * Takes the value attribute of the first comment child; any later comment children are
	 * ignored.
	 */
	private String getCommentInConfiguration(IProcessConfigurationElement buildDefinitionElement) {
		if (buildDefinitionElement != null) {
			for (IProcessConfigurationElement commentElement : buildDefinitionElement.getChildren()) {
				if (commentElement.getName().equals("comment")) {
					return commentElement.getAttribute("value");
				}
			}
			return "";
		}
		return "";

	}

}
