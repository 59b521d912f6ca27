package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.build.common.promotion.build.PropertyParser;
import com.ibm.team.enterprise.build.common.promotion.nls.Messages;
import com.ibm.team.enterprise.common.common.feed.ChangeEventHelper;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;

import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to generate various promotion change events 
 * 
 */
public class PromotionChangeEventHelper implements IPromotionChangeEventConstants {

	/**
	 * @param promotionBuildDefinition
	 *            the build definition invoked to perform the promotion
	 * @param workItemIds
	 *            the IDs of the promoted work items
	 * @param isPreview
	 *            is the promotion a preview operation
	 * @param isSuccess
	 *            is the promotion successful
	 * @param isWorkItemPromotion
	 *            is the promotion a work item promotion
	 * @param buildResult
	 *            the build result produced by the build using
	 *            promotionBuildDefinition. Only supplied in the case of
	 *            build-result-to-build-result promotion
	 * @param changeEventService
	 * @return the change event that can be send to
	 *         IChangeEventService.queueChangeEvent
	 */
	static public IChangeEvent createPromotionChangeEvent(final IBuildDefinition promotionBuildDefinition,
			final int[] workItemIds,
            boolean isPreview, boolean isSuccess, boolean isWorkItemPromotion,
            final IBuildResult buildResult, final IChangeEventService changeEventService)
			throws TeamRepositoryException {

		// Starts as the definition id, and the build result label is appended only when a build
		// result is given. For example, id "def" with label "L1" gives "def L1".
		String message;
		// Initialize properties for a promotion event
		Properties properties = new Properties();

		// A null or empty array leaves the work item property out of the event entirely.
		if (workItemIds != null && workItemIds.length > 0) {
			properties.setProperty(EVENT_PROPERTY_WORK_ITEMS, PropertyParser.toString(workItemIds));
		}
		// promotionBuildDefinition must not be null. It is dereferenced here and again for the id
		// and the default creator below.
		properties.setProperty(EVENT_PROPERTY_BUILD_DEFINITION_HANDLE, promotionBuildDefinition.getItemHandle()
                .getItemId()
                .getUuidValue());
		properties.setProperty(EVENT_PROPERTY_IS_PREVIEW, Boolean.toString(isPreview));
		properties.setProperty(EVENT_PROPERTY_IS_SUCCESS, Boolean.toString(isSuccess));
		properties.setProperty(EVENT_PROPERTY_IS_WORK_ITEM_PROMOTION, Boolean.toString(isWorkItemPromotion));

        // Defaults to the definition and is replaced by the build result when one is given.
        // Build-result-to-build-result promotions are therefore attributed to the result.
        IItemHandle buildResultCreator = promotionBuildDefinition.getItemHandle();
		message = promotionBuildDefinition.getId();
		if (buildResult != null) {
			properties.setProperty(EVENT_PROPERTY_BUILD_RESULT_HANDLE, buildResult.getItemHandle()
					.getItemId().getUuidValue());
			message += " " + buildResult.getLabel(); //$NON-NLS-1$
			buildResultCreator = buildResult.getItemHandle();
		}
		// This key is a literal here, not one of the EVENT_PROPERTY constants.
		properties.setProperty("com.ibm.team.enterprise.event.message", message); //$NON-NLS-1$

        String label = isSuccess ? Messages.getCommonString("ChangeEvent.Label.PromotionSuccess") : Messages.getCommonString("Promotion failed"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Built from the same flags and ids as the properties, so the description matches them.
		String html = createHtmlDescription(promotionBuildDefinition, isPreview, isSuccess, isWorkItemPromotion, workItemIds, buildResult);
		
		return ChangeEventHelper.createChangeEvent(EVENTTYPE_PROMOTE_COMPLETE,
				label, html, buildResultCreator, properties, changeEventService);
	}

	/**
	 * Populate the html string to store with the change event
	 */
	static private String createHtmlDescription(final IBuildDefinition promotionBuildDefinition,
			boolean isPreview, boolean isSuccess, boolean isWorkItemPromotion,
            int[] workItemIds, IBuildResult buildResult) {
		// Every section appended below ends with "<p/>".
		StringBuffer resultHtml = new StringBuffer();

		resultHtml.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.PromotionDefinition"), promotionBuildDefinition.getId()))
				.append("<p/>"); //$NON-NLS-1$

		String promotionType;
		// Picks one of four labels, work item or component, each with a preview variant.
		if (isWorkItemPromotion)
			promotionType = isPreview ? Messages.getCommonString("ChangeEvent.Label.Type.WorkItemPreview") : Messages.getCommonString("ChangeEvent.Label.Type.WorkItem"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			promotionType = isPreview ? Messages.getCommonString("ChangeEvent.Label.Type.ComponentPreview") : Messages.getCommonString("ChangeEvent.Label.Type.Component"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Append promotion type to description
		resultHtml.append(promotionType).append("<p/>"); //$NON-NLS-1$

		if (isSuccess)
			resultHtml.append(Messages.getCommonString("ChangeEvent.Label.StatusSuccess")).append("<p/>"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			resultHtml.append(Messages.getCommonString("ChangeEvent.Label.StatusFailed")).append("<p/>"); //$NON-NLS-1$ //$NON-NLS-2$

		// Add in work item IDs for work item promotions
		if (isWorkItemPromotion)
			resultHtml.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.WorkItems"), PropertyParser.toString(workItemIds))) //$NON-NLS-1$
					.append("<p/>"); //$NON-NLS-1$

		// Add in build result label if present
		if (buildResult != null) {
			// Present only when a build result is given, the same condition that sets
			// EVENT_PROPERTY_BUILD_RESULT_HANDLE.
			resultHtml.append(NLS.bind(Messages.getCommonString("ChangeEvent.Label.BuildResult"), buildResult.getLabel())) //$NON-NLS-1$
					.append("<p/>"); //$NON-NLS-1$
		}

		// Sections appear in a fixed order: definition, type, status, work items, then build
		// result.
		return resultHtml.toString();
	}

}
