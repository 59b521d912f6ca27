package com.ibm.team.enterprise.deployment.common;

/**
 * Constants for a build definition's property
 */
public interface IDeploymentBuildPropertyConstants {

    /**
     * Prefix for an property that's used as a parameter for a deployment build
     */
    public static final String PACKAGING_PREFIX = "team.enterprise.deployment"; //$NON-NLS-1$

    /**
     * UUID of a summary work item
     */
    public static final String SUMMARY_WORK_ITEM_UUID = PACKAGING_PREFIX + ".summaryWorkItemUUID"; //$NON-NLS-1$

    /**
     * ID of a summary work item
     */
    public static final String SUMMARY_WORK_ITEM_ID = PACKAGING_PREFIX + ".summaryWorkItemId"; //$NON-NLS-1$

}
