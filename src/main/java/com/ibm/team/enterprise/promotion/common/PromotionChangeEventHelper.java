/*
 * Builds a promotion-complete change event for a finished or previewed promotion. The public
 * method packs work item ids, the build definition UUID, an optional build result UUID and status
 * flags into string properties. It picks a success or failure category, asks the private helper
 * for an HTML summary, and passes everything to the shared change event helper. The event links to
 * the build result when one exists, otherwise to the build definition.
 */
package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.common.common.feed.ChangeEventHelper;
import com.ibm.team.enterprise.internal.promotion.common.helper.Messages;
import com.ibm.team.enterprise.promotion.common.build.PropertyParser;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;

public class PromotionChangeEventHelper implements
		IPromotionChangeEventConstants {

	public static IChangeEvent createPromotionChangeEvent(
			IBuildDefinition promotionBuildDefinition, int[] workItemIds,
			boolean isPreview, boolean isSuccess, boolean isWorkItemPromotion,
			IBuildResult buildResult,
			IChangeEventService changeEventService) throws TeamRepositoryException {
		Properties properties = new Properties();

		// A null or empty id array leaves the work items property unset rather than storing empty
		// text.
		if (workItemIds != null && workItemIds.length > 0) {
			String workItemIdsString = PropertyParser.toString(workItemIds);
			properties.setProperty(EVENT_PROPERTY_WORK_ITEMS,
					workItemIdsString);
		}

		properties.setProperty(EVENT_PROPERTY_BUILD_DEFINITION_HANDLE,
				promotionBuildDefinition.getItemHandle().getItemId()
						.getUuidValue());

		// Flags are stored as "true" or "false" text because Properties holds only strings.
		properties.setProperty(EVENT_PROPERTY_IS_PREVIEW, Boolean
				.toString(isPreview));
		properties.setProperty(EVENT_PROPERTY_IS_SUCCESS, Boolean
				.toString(isSuccess));
		properties.setProperty(EVENT_PROPERTY_IS_WORK_ITEM_PROMOTION, Boolean
				.toString(isWorkItemPromotion));

		String notificationMessage = promotionBuildDefinition.getId();
		IItemHandle itemHandle = promotionBuildDefinition.getItemHandle();
		// If build result wasn't created - event message will include build
		// definition Id only, and itemHandle of build definition to be
		// resolved as a hyperlink
		if (buildResult != null) {
			// With a result, a definition id "promo.def" and a label "20" give the message
			// "promo.def 20", and the event's item handle switches from the definition to the
			// result.
			properties.setProperty(EVENT_PROPERTY_BUILD_RESULT_HANDLE,
					buildResult.getItemHandle().getItemId().getUuidValue());

			notificationMessage = promotionBuildDefinition.getId() + " " //$NON-NLS-1$
					+ buildResult.getLabel();
			itemHandle = buildResult.getItemHandle();
		}

		properties.setProperty("com.ibm.team.enterprise.event.message", //$NON-NLS-1$
				notificationMessage);

		String category;
		String description;

		if (isSuccess) {
			category = Messages.getCommonString("ChangeEvent.Label.PromotionSuccess"); //$NON-NLS-1$
		} else {
			category = Messages.getCommonString("Promotion failed"); //$NON-NLS-1$
		}

		description = createHtmlDescription(promotionBuildDefinition, isPreview,
				isSuccess, isWorkItemPromotion, workItemIds, buildResult);

		// The event type is the same for success and failure; only the category and the flag
		// properties tell them apart.
		return ChangeEventHelper.createChangeEvent(
				EVENTTYPE_PROMOTE_COMPLETE, category, description, itemHandle,
				properties, changeEventService);
	}

	/**
	 * Each summary line ends with an empty paragraph tag so it renders as a separate line in HTML,
	 * and localized templates are filled in through NLS.bind.
	 */
	private static String createHtmlDescription(IBuildDefinition promotionBuildDefinition,
			boolean isPreview, boolean isSuccess, boolean isWorkItemPromotion, 
			int[] workItemIds, IBuildResult buildResult) {
		StringBuffer sb = new StringBuffer();

		String nl = "<p/>"; //$NON-NLS-1$

		sb.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.PromotionDefinition"), promotionBuildDefinition.getId())).append(nl); //$NON-NLS-1$

		String promotionType;
		// Four type labels come from crossing work item versus component promotion with preview
		// versus real run.
		if (isWorkItemPromotion) {
			if (isPreview) {
				promotionType = Messages.getCommonString("ChangeEvent.Label.Type.WorkItemPreview"); //$NON-NLS-1$
			}
			else {
				promotionType = Messages.getCommonString("ChangeEvent.Label.Type.WorkItem"); //$NON-NLS-1$
			}
		}
		else {
			if (isPreview) {
				promotionType = Messages.getCommonString("ChangeEvent.Label.Type.ComponentPreview"); //$NON-NLS-1$
			}
			else {
				promotionType = Messages.getCommonString("ChangeEvent.Label.Type.Component"); //$NON-NLS-1$

			}
		}
		sb.append(promotionType).append(nl);
		if (isSuccess) {
			sb.append(Messages.getCommonString("ChangeEvent.Label.StatusSuccess")).append(nl); //$NON-NLS-1$
		} else {
			sb.append(Messages.getCommonString("ChangeEvent.Label.StatusFailed")).append(nl); //$NON-NLS-1$
		}

		// The work item line depends only on the flag, not on whether any ids were supplied,
		// unlike the property set in the public method.
		if (isWorkItemPromotion) {
			sb.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.WorkItems"), PropertyParser.toString(workItemIds))).append(nl); //$NON-NLS-1$
		}
		
		// The build result line is left out when no result was created, which matches the shorter
		// notification message.
		if (buildResult != null) {
			sb.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.BuildResult"), buildResult.getLabel())).append(nl); //$NON-NLS-1$
		}

		return sb.toString();
	}

}
