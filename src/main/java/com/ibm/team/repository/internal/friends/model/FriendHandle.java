package com.ibm.team.repository.internal.friends.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * A representation of the model object '<em><b>Friend Handle</b></em>'.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage#getFriendHandle()
 * @generated
 */
public interface FriendHandle extends SimpleItemHandle {
} // FriendHandle
