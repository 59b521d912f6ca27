/*
 * Shared names for promotion templates, the promotion XML file and a filesystem property.
 */
package com.ibm.team.enterprise.promotion.ui;

public interface IPromotionConstants {
    /**
     * PromotionNode matches template ids against this prefix to choose which definitions it shows.
     */
    public static final String PROMOTION_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.promotion"; //$NON-NLS-1$
    public static final String PROMOTION_XML = "promotion.xml"; //$NON-NLS-1$
    public static final String PROMOTION_FILE_SYSTEM_PROPERTY_NAME = "team.promotion.filesystem"; //$NON-NLS-1$
}
