package com.ibm.team.projectmove.common;

import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.IItemType;

/**
 * Stack trace recorded for a project move error. ITEM_TYPE is looked up by the model class name in
 * the com.ibm.team.projectmove namespace.
 */
public interface IStackTrace {
    /**
     * Item type for this item.
     */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ProjectmovePackage.eINSTANCE.getStackTrace().getName(), "com.ibm.team.projectmove"); //$NON-NLS-1$

    /**
     * Return flattened stack trace
     * 
     * @return stack trace
     */
    public String getFlattened();

    /**
     * Return the component that caused the error
     * 
     * @return Component id
     */
    public String getComponent();

}
