package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Move Data Descriptor Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ProjectMoveDataDescriptorHandleImpl extends SimpleItemHandleImpl implements ProjectMoveDataDescriptorHandle 
{
	// Bit set recording which features have been explicitly set.
	protected int ALL_FLAGS = 0;

	protected ProjectMoveDataDescriptorHandleImpl ()
	{
		super();
	}

	@Override
	protected EClass eStaticClass ()
	{
		return ProjectmovePackage.Literals.PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE;
	}

} //ProjectMoveDataDescriptorHandleImpl
