package com.ibm.team.repository.internal.friends.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Friend Handle</b></em>'. <!-- end-user-doc -->
 * 
 * @generated
 */
public class FriendHandleImpl extends SimpleItemHandleImpl implements FriendHandle {

	/**
	 * The flags representing which features have been explicitly set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc --> This method is for internal use only, the caller should use the respective factory method.
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected FriendHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return FriendsPackage.Literals.FRIEND_HANDLE;
	}

} // FriendHandleImpl
