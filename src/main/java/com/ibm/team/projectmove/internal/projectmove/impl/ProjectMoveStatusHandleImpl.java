package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * 
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Move Status Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ProjectMoveStatusHandleImpl extends SimpleItemHandleImpl implements ProjectMoveStatusHandle {
	
	protected int ALL_FLAGS = 0;
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ProjectMoveStatusHandleImpl() {
		super();
	}
	

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ProjectmovePackage.Literals.PROJECT_MOVE_STATUS_HANDLE;
	}

} //ProjectMoveStatusHandleImpl
