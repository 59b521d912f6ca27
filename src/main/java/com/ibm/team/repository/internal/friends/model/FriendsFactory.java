package com.ibm.team.repository.internal.friends.model;

import com.ibm.team.repository.internal.friends.model.impl.FriendsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.friends.model.FriendsPackage
 * @generated
 */
public interface FriendsFactory extends EFactory {

	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	FriendsFactory eINSTANCE = FriendsFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Friend</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Friend</em>'.
	 * @generated
	 */
	Friend createFriend();

	/**
	 * Returns a new object of class '<em>Friend Handle</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Friend Handle</em>'.
	 * @generated
	 */
	FriendHandle createFriendHandle();

	/**
	 * Returns a new object of class '<em>URL</em>'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>URL</em>'.
	 * @generated
	 */
	URL createURL();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	FriendsPackage getFriendsPackage();

} // FriendsFactory
