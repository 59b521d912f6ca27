package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * <!-- begin-model-doc -->
 * 				
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItem com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle"
 */
public interface ItemStatesProcessedCount extends com.ibm.team.repository.common.model.SimpleItem, com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle {
    public static final IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.IRegistry.INSTANCE.getItemType(com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage.eINSTANCE.getItemStatesProcessedCount().getName(), "com.ibm.team.projectmove");

    /**
     * Returns the value of the '<em><b>Processed Item Count</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Processed Item Count</em>' attribute.
     * @see #isSetProcessedItemCount()
     * @see #unsetProcessedItemCount()
     * @see #setProcessedItemCount(long)
     * @generated
     */
    long getProcessedItemCount();

    /**
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProcessedItemCount <em>Processed Item Count</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Processed Item Count</em>' attribute.
     * @see #isSetProcessedItemCount()
     * @see #unsetProcessedItemCount()
     * @see #getProcessedItemCount()
     * @generated
     */
    void setProcessedItemCount(long value);

    /**
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProcessedItemCount <em>Processed Item Count</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetProcessedItemCount()
     * @see #getProcessedItemCount()
     * @see #setProcessedItemCount(long)
     * @generated
     */
    void unsetProcessedItemCount();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProcessedItemCount <em>Processed Item Count</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Processed Item Count</em>' attribute is set.
     * @see #unsetProcessedItemCount()
     * @see #getProcessedItemCount()
     * @see #setProcessedItemCount(long)
     * @generated
     */
    boolean isSetProcessedItemCount();

    /**
     * Returns the value of the '<em><b>Project Move Status</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Project Move Status</em>' reference.
     * @see #isSetProjectMoveStatus()
     * @see #unsetProjectMoveStatus()
     * @see #setProjectMoveStatus(IProjectMoveStatusHandle)
     * @generated
     */
    IProjectMoveStatusHandle getProjectMoveStatus();

    /**
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProjectMoveStatus <em>Project Move Status</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Project Move Status</em>' reference.
     * @see #isSetProjectMoveStatus()
     * @see #unsetProjectMoveStatus()
     * @see #getProjectMoveStatus()
     * @generated
     */
    void setProjectMoveStatus(IProjectMoveStatusHandle value);

    /**
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProjectMoveStatus <em>Project Move Status</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetProjectMoveStatus()
     * @see #getProjectMoveStatus()
     * @see #setProjectMoveStatus(IProjectMoveStatusHandle)
     * @generated
     */
    void unsetProjectMoveStatus();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount#getProjectMoveStatus <em>Project Move Status</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Project Move Status</em>' reference is set.
     * @see #unsetProjectMoveStatus()
     * @see #getProjectMoveStatus()
     * @see #setProjectMoveStatus(IProjectMoveStatusHandle)
     * @generated
     */
    boolean isSetProjectMoveStatus();

} // ItemStatesProcessedCount
