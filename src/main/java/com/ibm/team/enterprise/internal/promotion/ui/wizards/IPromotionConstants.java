package com.ibm.team.enterprise.internal.promotion.ui.wizards;

/**
 * Shared string constants for the promotion wizards; NON-NLS marks each value as exempt from
 * translation.
 */
public interface IPromotionConstants {
	
	public static final String PROMOTION_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.promotion"; //$NON-NLS-1$

	public static final String PROMOTION_XML = "promotion.xml"; //$NON-NLS-1$
	
	/*
	 * The java property name which indicates the promotion file system.
	 */
	public static final String PROMOTION_FILE_SYSTEM_PROPERTY_NAME = "team.promotion.filesystem"; //$NON-NLS-1$
}
