package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Git Repository Descriptor Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated NOT
 */
public class GitRepositoryDescriptorHandleImpl extends SimpleItemHandleImpl implements GitRepositoryDescriptorHandle {

	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected GitRepositoryDescriptorHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EClass eStaticClass() {
		return GitPackage.Literals.GIT_REPOSITORY_DESCRIPTOR_HANDLE;
	}

} // GitRepositoryDescriptorHandleImpl
