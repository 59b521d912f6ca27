package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Move Component Descriptor Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ProjectMoveComponentDescriptorHandleImpl extends SimpleItemHandleImpl implements ProjectMoveComponentDescriptorHandle 
{
	// Bit set recording which features have been explicitly set.
	protected int ALL_FLAGS = 0;

	protected ProjectMoveComponentDescriptorHandleImpl ()
	{
		super();
	}

	@Override
	protected EClass eStaticClass ()
	{
		return ProjectmovePackage.Literals.PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE;
	}

} //ProjectMoveComponentDescriptorHandleImpl
