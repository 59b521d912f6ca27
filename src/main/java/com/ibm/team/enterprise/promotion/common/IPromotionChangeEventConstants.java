/*
 * Event type and property keys for promotion-complete change events. PromotionChangeEventHelper
 * writes these keys and stores identifiers as UUID strings and flags as "true" or "false".
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPromotionChangeEventConstants {
	public static final String EVENTTYPE_PROMOTE_COMPLETE = "com.ibm.team.enterprise.eventtype.promotionComplete"; //$NON-NLS-1$

	public static final String EVENT_PROPERTY_WORK_ITEMS = "team.enterprise.promotion.event.property.workItems"; //$NON-NLS-1$

	public static final String EVENT_PROPERTY_BUILD_DEFINITION_HANDLE = "team.enterprise.promotion.event.property.buildDefinitionHandle"; //$NON-NLS-1$

	public static final String EVENT_PROPERTY_IS_PREVIEW = "team.enterprise.promotion.event.property.isPreview"; //$NON-NLS-1$
	
	public static final String EVENT_PROPERTY_IS_SUCCESS = "team.enterprise.promotion.event.property.isSuccess"; //$NON-NLS-1$

	public static final String EVENT_PROPERTY_IS_WORK_ITEM_PROMOTION = "team.enterprise.promotion.event.property.isWorkItemPromotion"; //$NON-NLS-1$
	
	/**
	 * Set only when a build result exists. Without it, the event points at the build definition.
	 */
	public static final String EVENT_PROPERTY_BUILD_RESULT_HANDLE = "team.enterprise.promotion.event.property.buildResultHandle"; //$NON-NLS-1$

}
