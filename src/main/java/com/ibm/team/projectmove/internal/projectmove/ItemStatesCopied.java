package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * <!-- begin-model-doc -->
 * 				
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItem com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle"
 */
public interface ItemStatesCopied extends com.ibm.team.repository.common.model.SimpleItem, com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle {
    public static final IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.IRegistry.INSTANCE.getItemType(com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage.eINSTANCE.getItemStatesCopied().getName(), "com.ibm.team.projectmove");

    /**
     * Returns the value of the '<em><b>Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #setId(long)
     * @generated
     */
    long getId();

    /**
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #getId()
     * @generated
     */
    void setId(long value);

    /**
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetId()
     * @see #getId()
     * @see #setId(long)
     * @generated
     */
    void unsetId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getId <em>Id</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Id</em>' attribute is set.
     * @see #unsetId()
     * @see #getId()
     * @see #setId(long)
     * @generated
     */
    boolean isSetId();

    /**
     * Returns the value of the '<em><b>Copied Item Id</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Copied Item Id</em>' reference.
     * @see #isSetCopiedItemId()
     * @see #unsetCopiedItemId()
     * @see #setCopiedItemId(UUID)
     * @generated
     */
    com.ibm.team.repository.common.UUID getCopiedItemId();

    /**
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedItemId <em>Copied Item Id</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Copied Item Id</em>' reference.
     * @see #isSetCopiedItemId()
     * @see #unsetCopiedItemId()
     * @see #getCopiedItemId()
     * @generated
     */
    void setCopiedItemId(com.ibm.team.repository.common.UUID value);

    /**
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedItemId <em>Copied Item Id</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetCopiedItemId()
     * @see #getCopiedItemId()
     * @see #setCopiedItemId(UUID)
     * @generated
     */
    void unsetCopiedItemId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedItemId <em>Copied Item Id</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Copied Item Id</em>' reference is set.
     * @see #unsetCopiedItemId()
     * @see #getCopiedItemId()
     * @see #setCopiedItemId(UUID)
     * @generated
     */
    boolean isSetCopiedItemId();

    /**
     * Returns the value of the '<em><b>Copied State Id</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Copied State Id</em>' reference.
     * @see #isSetCopiedStateId()
     * @see #unsetCopiedStateId()
     * @see #setCopiedStateId(UUID)
     * @generated
     */
    com.ibm.team.repository.common.UUID getCopiedStateId();

    /**
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedStateId <em>Copied State Id</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Copied State Id</em>' reference.
     * @see #isSetCopiedStateId()
     * @see #unsetCopiedStateId()
     * @see #getCopiedStateId()
     * @generated
     */
    void setCopiedStateId(com.ibm.team.repository.common.UUID value);

    /**
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedStateId <em>Copied State Id</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetCopiedStateId()
     * @see #getCopiedStateId()
     * @see #setCopiedStateId(UUID)
     * @generated
     */
    void unsetCopiedStateId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getCopiedStateId <em>Copied State Id</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Copied State Id</em>' reference is set.
     * @see #unsetCopiedStateId()
     * @see #getCopiedStateId()
     * @see #setCopiedStateId(UUID)
     * @generated
     */
    boolean isSetCopiedStateId();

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
     * Sets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getProjectMoveStatus <em>Project Move Status</em>}' reference.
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
     * Unsets the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getProjectMoveStatus <em>Project Move Status</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetProjectMoveStatus()
     * @see #getProjectMoveStatus()
     * @see #setProjectMoveStatus(IProjectMoveStatusHandle)
     * @generated
     */
    void unsetProjectMoveStatus();

    /**
     * Returns whether the value of the '{@link com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied#getProjectMoveStatus <em>Project Move Status</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Project Move Status</em>' reference is set.
     * @see #unsetProjectMoveStatus()
     * @see #getProjectMoveStatus()
     * @see #setProjectMoveStatus(IProjectMoveStatusHandle)
     * @generated
     */
    boolean isSetProjectMoveStatus();

} // ItemStatesCopied
