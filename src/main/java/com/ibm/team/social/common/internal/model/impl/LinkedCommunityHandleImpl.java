package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.SocialPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Linked Community Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class LinkedCommunityHandleImpl extends SimpleItemHandleImpl implements LinkedCommunityHandle {

	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected LinkedCommunityHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return SocialPackage.Literals.LINKED_COMMUNITY_HANDLE;
	}

} // LinkedCommunityHandleImpl
