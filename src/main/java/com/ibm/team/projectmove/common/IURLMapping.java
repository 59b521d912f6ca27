package com.ibm.team.projectmove.common;

import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

/**
 * This object represents a URL mapping from a source repository url to target
 * repository url.
 * 
 */
public interface IURLMapping extends IURLMappingHandle, ISimpleItem {

    /** Stores the item type for this particular URLMapping */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ProjectmovePackage.eINSTANCE.getURLMapping().getName(), "com.ibm.team.projectmove"); //$NON-NLS-1$

    /**
     * Get the source repository url
     * 
     * @return the source repository url
     */
    public String getSourceURL();

    /**
     * Get the target repository url
     * 
     * @return the target repository url
     */
    public String getTargetURL();

    /**
     * Set the source repository url
     * 
     * @param sourceURL
     *            the repository url
     */
    public void setSourceURL(String sourceURL);

    /**
     * Set the target repository url
     * 
     * @param targetURL
     *            the repository url
     */
    public void setTargetURL(String targetURL);

}
