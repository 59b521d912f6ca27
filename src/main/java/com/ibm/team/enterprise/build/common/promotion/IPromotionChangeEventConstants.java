package com.ibm.team.enterprise.build.common.promotion;

/**
 * Constants used with promotion change events. These should be stable.
 * 
 */
public interface IPromotionChangeEventConstants {

	/*
	 * Event Property constants The value of the properties are of String type
	 */
	
	/**
	 * Type ID for promotion completion change event.
	 */
	public static final String EVENTTYPE_PROMOTE_COMPLETE = "com.ibm.team.enterprise.eventtype.promotionComplete"; //$NON-NLS-1$

	// change event properties

	/**
	 * Property key. String value is the work item IDs, comma-separated.
	 */
	public static final String EVENT_PROPERTY_WORK_ITEMS = "team.enterprise.promotion.event.property.workItems"; //$NON-NLS-1$
	/**
	 * Property key. String value is the UUID of the build definition to which
	 * the promotion was initiated.
	 */
	public static final String EVENT_PROPERTY_BUILD_DEFINITION_HANDLE = "team.enterprise.promotion.event.property.buildDefinitionHandle"; //$NON-NLS-1$
	/**
	 * Property key. String value is a Boolean indicating whether the event was
	 * triggered from a preview promotion.
	 */
	public static final String EVENT_PROPERTY_IS_PREVIEW = "team.enterprise.promotion.event.property.isPreview"; //$NON-NLS-1$
	/**
	 * Property key. String value is a Boolean indicating whether the event was
	 * triggered from a successful promotion.
	 */
	public static final String EVENT_PROPERTY_IS_SUCCESS = "team.enterprise.promotion.event.property.isSuccess"; //$NON-NLS-1$
	/**
	 * Property key. String value is a Boolean indicating whether the event was
	 * triggered from a work item promotion.
	 */
	public static final String EVENT_PROPERTY_IS_WORK_ITEM_PROMOTION = "team.enterprise.promotion.event.property.isWorkItemPromotion"; //$NON-NLS-1$
	/**
	 * Property key. String value is the UUID of the promoted build result. Only
	 * supplied in the case of build-result-to-build-result promotions
	 */
	public static final String EVENT_PROPERTY_BUILD_RESULT_HANDLE = "team.enterprise.promotion.event.property.buildResultHandle"; //$NON-NLS-1$
}
