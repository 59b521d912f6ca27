package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->An implementation of the model object '<em><b>Change Log Patch Entry Handle</b></em>'.<!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class ChangeLogPatchEntryHandleImpl extends ChangeLogEntryHandleImpl implements ChangeLogPatchEntryHandle {
	/**
	 * Constructs a new Change Log Patch Entry Handle object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ChangeLogPatchEntryHandleImpl() {
		super();
	}

	/**
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
    @Override
    protected EClass eStaticClass() {
        return TrsPackage.Literals.CHANGE_LOG_PATCH_ENTRY_HANDLE;
    }

} // ChangeLogPatchEntryHandleImpl
